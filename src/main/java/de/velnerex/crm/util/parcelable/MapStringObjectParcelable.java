/*
 * Carries a String-to-Object map through a Parcel. writeToParcel writes the entry count and then
 * each key with a type-tagged value from writeValue. The private constructor reads the same count
 * and pairs back with readValue into a new HashMap.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapStringObjectParcelable implements Parcelable {
    public static final Creator<MapStringObjectParcelable> CREATOR
            = new Creator<MapStringObjectParcelable>() {
        @Override
        public MapStringObjectParcelable createFromParcel(Parcel in) {
            return new MapStringObjectParcelable(in);
        }

        @Override
        public MapStringObjectParcelable[] newArray(int size) {
            return new MapStringObjectParcelable[size];
        }
    };

    /**
     * The map starts empty for the Parcel constructor, and the public constructor replaces it with
     * the caller's map.
     */
    private Map<String, Object> data_map = new HashMap<>();

    private MapStringObjectParcelable(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // readValue picks how to read each value from the tag that writeValue stored, so
            // values of mixed types can share one map. This class's loader is used to find
            // Parcelable and Serializable classes.
            data_map.put(in.readString(), in.readValue(MapStringObjectParcelable.class.getClassLoader()));
        }
    }

    public MapStringObjectParcelable(Map<String, Object> data_map) {
        this.data_map = data_map;
    }

    public Map<String, Object> getDataMap() {
        return this.data_map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null map is written as a count of zero, so it is read back as an empty map.
        if (this.data_map == null) {
            out.writeInt(0);
            return;
        }
        int size = this.data_map.size();
        out.writeInt(size);
        if (size > 0) {
            for (Map.Entry<String, Object> map_entry : data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                out.writeValue(map_entry.getValue());
            }
        }
    }
}
