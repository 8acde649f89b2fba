package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Same layout as MapParcelableArray, but the lists hold Strings and are written and read as
 * string lists.
 */
public class MapStringArrayParcelable implements Parcelable {
    public static final Creator<MapStringArrayParcelable> CREATOR
            = new Creator<MapStringArrayParcelable>() {
        @Override
        public MapStringArrayParcelable createFromParcel(Parcel in) {
            return new MapStringArrayParcelable(in);
        }

        @Override
        public MapStringArrayParcelable[] newArray(int size) {
            return new MapStringArrayParcelable[size];
        }
    };

    private Map<String, ArrayList<String>> data_map = null;

    public MapStringArrayParcelable(Map<String, ArrayList<String>> data_map) {
        this.data_map = data_map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeToParcel(Parcel out, int flags) {
        int size = this.data_map.size();
        out.writeInt(size);

        if (size > 0) {
            // this class will write the class_name of the
            // objects the map holds to decide which creator to use
            String class_name = null;
            for (Map.Entry<String, ArrayList<String>> map_entry : this.data_map.entrySet()) {
                ArrayList<String> arrayOfT = map_entry.getValue();
                if (arrayOfT != null && arrayOfT.size() > 0) {
                    // For non-empty lists this resolves to java.lang.String; the last non-empty
                    // list wins.
                    class_name = arrayOfT.get(0).getClass().getName();
                }
            }

            out.writeString(class_name);

            for (Map.Entry<String, ArrayList<String>> map_entry : this.data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                // String elements are not Parcelable, so the list is written as a string list.
                out.writeStringList(map_entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private MapStringArrayParcelable(Parcel in) {
        int size = in.readInt();
        // The writer only writes the class name when the count is above 0, so it is only read
        // then.
        String class_name = size > 0 ? in.readString() : null;
        this.data_map = new HashMap<>();

        for (int i = 0; i < size; i++) {
            ArrayList<String> list = new ArrayList<>();
            String map_value = in.readString();
            try {
                if (class_name != null && !String.class.getName().equals(class_name)) {
                    Class<?> cls = Class.forName(class_name);
                    // Reflection looks for a static CREATOR on the recorded class; a class without
                    // one lands in the NoSuchFieldException branch.
                    Field creator = cls.getDeclaredField("CREATOR");
                    creator.setAccessible(true);
                    Parcelable.Creator<String> tmp_creator = (Parcelable.Creator<String>) creator.get(null);
                    in.readTypedList(list, tmp_creator);
                } else {
                    in.readStringList(list);
                }
            } catch (IllegalAccessException | NoSuchFieldException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            } catch (ClassNotFoundException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            // The key is stored with whatever the list holds after a caught error, possibly empty.
            data_map.put(map_value, list);
        }
    }

    public Map<String, ArrayList<String>> getDataMap() {
        return this.data_map;
    }
}
