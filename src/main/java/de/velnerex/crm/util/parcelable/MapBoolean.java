/*
 * Carries a String-to-Boolean map across an Android Parcel. writeToParcel writes the entry count,
 * then each key followed by its value as one byte. CREATOR hands the Parcel to the private
 * constructor, which reads the same count and pairs back into a new HashMap.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapBoolean implements Parcelable {
    public static final Creator<MapBoolean> CREATOR
            = new Creator<MapBoolean>() {
        @Override
        public MapBoolean createFromParcel(Parcel in) {
            return new MapBoolean(in);
        }

        @Override
        public MapBoolean[] newArray(int size) {
            return new MapBoolean[size];
        }
    };

    private Map<String, Boolean> data_map = new HashMap<>();

    private MapBoolean(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Any byte other than 1 reads as false, and keys and values are read in the order they
            // were written.
            data_map.put(in.readString(), in.readByte() == (byte) 1);
        }
    }

    public MapBoolean(Map<String, Boolean> data_map) {
        this.data_map = data_map;
    }

    public Map<String, Boolean> getDataMap() {
        return this.data_map;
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
            for (Map.Entry<String, Boolean> map_entry : data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                out.writeByte(map_entry.getValue() ? (byte) 1 : (byte) 0);
            }
        }
    }
}
