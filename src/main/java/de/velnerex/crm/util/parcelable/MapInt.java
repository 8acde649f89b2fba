/*
 * Carries a String-to-Integer map across an Android Parcel. writeToParcel writes the count
 * followed by key and int pairs, and CREATOR rebuilds the map through the private constructor by
 * reading the same sequence.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapInt implements Parcelable {
    public static final Creator<MapInt> CREATOR
            = new Creator<MapInt>() {
        @Override
        public MapInt createFromParcel(Parcel in) {
            return new MapInt(in);
        }

        @Override
        public MapInt[] newArray(int size) {
            return new MapInt[size];
        }
    };

    private Map<String, Integer> data_map = new HashMap<>();

    private MapInt(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            data_map.put(in.readString(), in.readInt());
        }
    }

    public MapInt(Map<String, Integer> data_map) {
        // Keeps the caller's map itself rather than a copy, so any changes made to it before
        // writing are what gets parceled.
        this.data_map = data_map;
    }

    public Map<String, Integer> getDataMap() {
        return this.data_map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int size = this.data_map.size();
        // A count of 0 writes nothing more, and the reader then adds no entries.
        out.writeInt(size);
        if (size > 0) {
            for (Map.Entry<String, Integer> map_entry : data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                out.writeInt(map_entry.getValue());
            }
        }
    }
}
