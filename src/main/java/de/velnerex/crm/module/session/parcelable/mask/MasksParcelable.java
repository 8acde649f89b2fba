/*
 * Holds two maps of masks keyed by string, regular and quick. Each map is parcelled inside a
 * MapParcelable wrapper and preceded by a presence byte: 1 means the wrapper follows, 0 means the
 * map is null. The parcel constructor reads the byte first and unwraps the map only when it is 1.
 */
package de.velnerex.crm.module.session.parcelable.mask;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelable;

import java.util.Map;

public class MasksParcelable implements Parcelable {

    public Map<String, AppMaskParcelable> masks;
    public Map<String, AppMaskParcelable> quickMasks;

    public MasksParcelable() {
    }

    private MasksParcelable(Parcel in) {
        // A byte of 1 means a wrapper follows, which is read and unwrapped to its map; any other
        // byte leaves the field null.
        masks = in.readByte() == 1 ? ((MapParcelable<AppMaskParcelable>) in.readParcelable(MasksParcelable.class.getClassLoader())).getDataMap() : null;
        quickMasks = in.readByte() == 1 ? ((MapParcelable<AppMaskParcelable>) in.readParcelable(MasksParcelable.class.getClassLoader())).getDataMap() : null;
    }

    public static final Creator<MasksParcelable> CREATOR = new Creator<MasksParcelable>() {
        @Override
        public MasksParcelable createFromParcel(Parcel in) {
            return new MasksParcelable(in);
        }

        @Override
        public MasksParcelable[] newArray(int size) {
            return new MasksParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: masks null and quickMasks set gives byte 0, then byte 1 and the wrapped quick
        // map.
        dest.writeByte((byte) (masks != null ? 1 : 0));
        if (masks != null) {
            dest.writeParcelable(new MapParcelable<AppMaskParcelable>(masks), flags);
        }
        // Produces the same byte as the masks check, only with the condition inverted.
        dest.writeByte((byte) (quickMasks == null ? 0 : 1));
        if (quickMasks != null) {
            dest.writeParcelable(new MapParcelable<AppMaskParcelable>(quickMasks), flags);
        }
    }
}
