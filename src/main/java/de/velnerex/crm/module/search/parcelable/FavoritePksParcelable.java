/*
 * Carries a map from string keys to lists of primary-key strings across a Parcel. For writing, the
 * map is wrapped in MapStringArrayParcelable behind a presence byte, and on reading it is
 * unwrapped with getDataMap, so a null map reads back as null.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapStringArrayParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoritePksParcelable implements Parcelable {

    public Map<String, ArrayList<String>> favoritePks = new HashMap<String, ArrayList<String>>();

    public FavoritePksParcelable() {

    }

    protected FavoritePksParcelable(Parcel in) {

        // A flag byte of 1 means the wrapped map follows; otherwise favoritePks stays null and
        // nothing more is read.
        favoritePks = in.readByte() == 1 ? ((MapStringArrayParcelable)in.readParcelable(AttributeContainerParcelable.class.getClassLoader())).getDataMap() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes 1 and then the wrapped map when the map is non-null, or only 0 when it is null;
        // the reader depends on this pairing.
        dest.writeByte((byte) (favoritePks != null ? 1 : 0));
        if (favoritePks != null) {
            dest.writeParcelable(new MapStringArrayParcelable(favoritePks), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FavoritePksParcelable> CREATOR = new Creator<FavoritePksParcelable>() {
        @Override
        public FavoritePksParcelable createFromParcel(Parcel in) {
            return new FavoritePksParcelable(in);
        }

        @Override
        public FavoritePksParcelable[] newArray(int size) {
            return new FavoritePksParcelable[size];
        }
    };
}
