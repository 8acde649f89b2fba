/*
 * Carries a String-to-String map across a Parcel as an entry count followed by alternating key and
 * value strings. CREATOR sends the Parcel to the private constructor, which reads them back in the
 * same order into a new HashMap.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MapString implements Parcelable {
    public static final Creator<MapString> CREATOR
            = new Creator<MapString>() {
        @Override
        public MapString createFromParcel(Parcel in) {
            return new MapString(in);
        }

        @Override
        public MapString[] newArray(int size) {
            return new MapString[size];
        }
    };

    private Map<String, String> data_map = new HashMap<>();

    private MapString(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The key is read before the value to match the write order, and swapping them would
            // mix keys and values. A null key or value written by writeString comes back as null.
            data_map.put(in.readString(), in.readString());
        }
    }

    public MapString(Map<String, String> data_map) {
        this.data_map = data_map;
    }

    public Map<String, String> getDataMap() {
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
            for (Map.Entry<String, String> map_entry : data_map.entrySet()) {
                out.writeString(map_entry.getKey());
                out.writeString(map_entry.getValue());
            }
        }
    }
}
