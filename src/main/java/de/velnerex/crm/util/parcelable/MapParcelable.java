/*
 * Carries a map from String keys to Parcelable values through a Parcel. Each value goes through
 * writeParcelable, which records the value's class, so the private constructor can rebuild it with
 * readParcelable without knowing V.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapParcelable<V extends Parcelable> implements Parcelable {
    /**
     * The creator is declared on the raw type, so a map read back has Parcelable values and
     * callers cast it to the element type they expect.
     */
    public static final Creator<MapParcelable> CREATOR
            = new Creator<MapParcelable>() {
        @SuppressWarnings("unchecked")
        @Override
        public MapParcelable<Parcelable> createFromParcel(Parcel in) {
            return new MapParcelable<>(in);
        }

        @Override
        public MapParcelable[] newArray(int size) {
            return new MapParcelable[size];
        }
    };

    private Map<String, V> data_map = new HashMap<>();

    @SuppressWarnings("unchecked")
    private MapParcelable(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // This class's loader is used to find each value's class by name. The cast to V is
            // unchecked, so a value of another type fails only where the caller uses it.
            data_map.put(in.readString(), (V) in.readParcelable(MapParcelable.class.getClassLoader()));
        }
    }

    public MapParcelable(Map<String, V> data_map) {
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
                out.writeParcelable(map_entry.getValue(), flags);
            }
        }
    }
}
