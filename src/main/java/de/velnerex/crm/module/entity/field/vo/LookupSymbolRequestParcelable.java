/*
 * Carries a set of image pks across a Parcel as a map from each pk to a placeholder value. A
 * leading presence byte lets a null map survive the round trip: writeToParcel writes 1 followed by
 * the map wrapped in MapString, or writes 0 alone, and the Parcel constructor reads in that same
 * order.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapString;

import java.util.HashMap;
import java.util.Map;

public class LookupSymbolRequestParcelable implements Parcelable {

    public Map<String, String> images;

    /**
     * Every pk maps to an empty string, and duplicate pks collapse into one entry, so
     * {"a","a","b"} gives two entries.
     */
    public LookupSymbolRequestParcelable(String[] imagePks) {
        images = new HashMap<>(imagePks.length);
        for (String pk : imagePks) {
            images.put(pk, "");
        }
    }

    public LookupSymbolRequestParcelable() {
    }

    protected LookupSymbolRequestParcelable(Parcel in) {
        if (in.readByte() == 1) {
            MapString mapParcelable = in.readParcelable(LookupSymbolRequestParcelable.class.getClassLoader());
            images = mapParcelable.getDataMap();
        } else {
            images = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (images != null ? 1 : 0));
        if (images != null) {
            dest.writeParcelable(new MapString(images), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LookupSymbolRequestParcelable> CREATOR = new Creator<LookupSymbolRequestParcelable>() {
        @Override
        public LookupSymbolRequestParcelable createFromParcel(Parcel in) {
            return new LookupSymbolRequestParcelable(in);
        }

        @Override
        public LookupSymbolRequestParcelable[] newArray(int size) {
            return new LookupSymbolRequestParcelable[size];
        }
    };
}
