/*
 * Carries a map from String keys to lists of one Parcelable type through a Parcel. writeToParcel
 * writes the entry count, a single class name for all elements, then each key with its list. The
 * private constructor reads the name back, finds that class's static CREATOR field by reflection
 * and uses it to read every list.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapParcelableArray<T extends Parcelable> implements Parcelable {
    public static final Creator<MapParcelableArray> CREATOR
            = new Creator<MapParcelableArray>() {
        @SuppressWarnings("unchecked")
        @Override
        public MapParcelableArray createFromParcel(Parcel in) {
            return new MapParcelableArray<>(in);
        }

        @Override
        public MapParcelableArray[] newArray(int size) {
            return new MapParcelableArray[size];
        }
    };

    private Map<String, List<T>> data_map = null;

    @SuppressWarnings("unchecked")
    public MapParcelableArray(Map<String, ? extends List<T>> data_map) {
        // The wildcard map is stored as is under a cast, so a map whose values are ArrayLists can
        // be passed without copying.
        this.data_map = (Map<String, List<T>>) data_map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int size = this.data_map.size();
        out.writeInt(size);

        if (size > 0) {
            // this class will write the class_name of the parcelable
            // objects the map holds to decide which creator to use
            String class_name = null;
            // The name is overwritten for each non-empty list, so it comes from the first element
            // of the last non-empty list in iteration order. If every list is empty or null, it
            // stays null.
            for (Map.Entry<String, List<T>> map_entry : this.data_map.entrySet()) {
                List<T> arrayOfT = map_entry.getValue();
                if (arrayOfT != null && arrayOfT.size() > 0) {
                    class_name = arrayOfT.get(0).getClass().getName();
                }
            }

            // The class name comes only after the count and is written only when the count is
            // above 0, and the reader reads it only then; both sides must keep this order.
            out.writeString(class_name);

            for (Map.Entry<String, List<T>> map_entry : this.data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                out.writeTypedList(map_entry.getValue());
            }
        }
    }

    private MapParcelableArray(Parcel in) {
        int size = in.readInt();
        String class_name = size > 0 ? in.readString() : null;
        this.data_map = new HashMap<>();

        for (int i = 0; i < size; i++) {
            ArrayList<T> list = new ArrayList<>();
            String map_value = in.readString();
            try {
                if (class_name != null) {
                    // With a class name, the creator comes from its CREATOR field, which is
                    // static, so get is given null.
                    Class<?> cls = Class.forName(class_name);
                    Field creator = cls.getDeclaredField("CREATOR");
                    creator.setAccessible(true);
                    Parcelable.Creator<T> tmp_creator = (Parcelable.Creator<T>) creator.get(null);
                    in.readTypedList(list, tmp_creator);
                } else {
                    // A null name means no list had elements, so each list read here holds no
                    // elements and needs no creator.
                    in.readTypedList(list, null);
                }
            } catch (IllegalAccessException | NoSuchFieldException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            } catch (ClassNotFoundException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            data_map.put(map_value, list);
        }
    }

    public Map<String, List<T>> getDataMap() {
        return this.data_map;
    }
}
