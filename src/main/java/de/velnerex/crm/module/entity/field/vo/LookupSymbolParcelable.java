/*
 * Carries a lookup symbol, a kind tag plus a map of attributes, across an Android Parcel.
 * writeToParcel writes the type's enum name and then the map wrapped in MapStringObjectParcelable,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order, so both
 * sides must change together.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapStringObjectParcelable;

import java.util.Map;

public class LookupSymbolParcelable implements Parcelable {

    public Map<String, Object> data;
    /**
     * Defaults to NONE so a freshly built instance always has a name to write.
     */
    public LookupSymbolType type = LookupSymbolType.NONE;

    public LookupSymbolParcelable() {
    }

    protected LookupSymbolParcelable(Parcel in) {
        // valueOf throws IllegalArgumentException if the written name matches no constant of
        // LookupSymbolType.
        type = LookupSymbolType.valueOf(in.readString());
        MapStringObjectParcelable mapParcelable = in.readParcelable(LookupSymbolParcelable.class.getClassLoader());
        data = mapParcelable.getDataMap();
    }

    public static final Creator<LookupSymbolParcelable> CREATOR = new Creator<LookupSymbolParcelable>() {
        @Override
        public LookupSymbolParcelable createFromParcel(Parcel in) {
            return new LookupSymbolParcelable(in);
        }

        @Override
        public LookupSymbolParcelable[] newArray(int size) {
            return new LookupSymbolParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeParcelable(new MapStringObjectParcelable(data), flags);
    }

    public enum LookupSymbolType {
        NONE, IMAGE_ID, COLOR_CODE
    }
}
