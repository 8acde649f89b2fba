/*
 * Carries a map from String keys to values of any type that Parcel.writeValue supports. writeValue
 * writes each value with a type tag, so the private constructor can read it back with readValue
 * without knowing V and then casts it to V unchecked.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapStringGenericParcelable<V> implements Parcelable {
    /**
     * The creator is declared on the raw type, so a read object's V is whatever the caller assigns
     * it to.
     */
    public static final Creator<MapStringGenericParcelable> CREATOR
            = new Creator<MapStringGenericParcelable>() {
        @SuppressWarnings("unchecked")
        @Override
        public MapStringGenericParcelable createFromParcel(Parcel in) {
            return new MapStringGenericParcelable<>(in);
        }

        @Override
        public MapStringGenericParcelable[] newArray(int size) {
            return new MapStringGenericParcelable[size];
        }
    };

    private Map<String, V> data_map = new HashMap<>();

    @SuppressWarnings("unchecked")
    private MapStringGenericParcelable(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // This class's loader lets readValue find Parcelable and Serializable classes by name.
            // A value whose actual type differs from V fails only where it is used.
            data_map.put(in.readString(), (V) in.readValue(MapStringGenericParcelable.class.getClassLoader()));
        }
    }

    public MapStringGenericParcelable(Map<String, V> data_map) {
        this.data_map = data_map;
    }

    public Map<String, V> getDataMap() {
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
            for (Map.Entry<String, V> map_entry : data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                out.writeValue(map_entry.getValue());
            }
        }
    }
}
