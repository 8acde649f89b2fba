/*
 * Top level of a dependent-data result: it maps keys to per-entry containers, each of which maps
 * relations to their results. The map is parcelled through a MapParcelable behind a presence byte.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelable;

import java.util.HashMap;
import java.util.Map;

public class DependentDataResultContainerParcelable implements Parcelable {

    public Map<String, DependentDataEntryContainerParcelable> entries;

    public DependentDataResultContainerParcelable() {
        // Starts empty, so callers can add entries to a freshly built instance without a null
        // check.
        entries = new HashMap<>();
    }

    protected DependentDataResultContainerParcelable(Parcel in) {
        entries = in.readByte() == 1 ? ((MapParcelable<DependentDataEntryContainerParcelable>) in.readParcelable(DependentDataResultContainerParcelable.class.getClassLoader())).getDataMap() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 byte stands for a null map, and nothing else follows it. The Parcel constructor
        // reads the same byte to decide whether to unwrap a MapParcelable.
        dest.writeByte((byte) (entries != null ? 1 : 0));
        if (entries != null) {
            dest.writeParcelable(new MapParcelable<>(entries), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DependentDataResultContainerParcelable> CREATOR = new Creator<DependentDataResultContainerParcelable>() {
        @Override
        public DependentDataResultContainerParcelable createFromParcel(Parcel in) {
            return new DependentDataResultContainerParcelable(in);
        }

        @Override
        public DependentDataResultContainerParcelable[] newArray(int size) {
            return new DependentDataResultContainerParcelable[size];
        }
    };
}
