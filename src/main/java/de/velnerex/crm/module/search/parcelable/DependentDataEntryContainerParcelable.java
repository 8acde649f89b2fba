/*
 * Maps relation keys to their result containers for one entry, and parcels the map through a
 * MapParcelable wrapper behind a presence byte.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelable;

import java.util.HashMap;
import java.util.Map;

public class DependentDataEntryContainerParcelable implements Parcelable {

    public Map<String, RelationResultContainerParcelable> relations;

    public DependentDataEntryContainerParcelable() {
        // A new instance starts with an empty map; null relations come only from a Parcel holding
        // a 0 presence byte.
        relations = new HashMap<>();
    }

    protected DependentDataEntryContainerParcelable(Parcel in) {
        relations = in.readByte() == 1 ? ((MapParcelable<RelationResultContainerParcelable>) in.readParcelable(DependentDataEntryContainerParcelable.class.getClassLoader())).getDataMap() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 and then the wrapped map, or just 0 for a null map, so null and empty maps stay
        // distinct after a round trip.
        dest.writeByte((byte) (relations != null ? 1 : 0));
        if (relations != null) {
            dest.writeParcelable(new MapParcelable<>(relations), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DependentDataEntryContainerParcelable> CREATOR = new Creator<DependentDataEntryContainerParcelable>() {
        @Override
        public DependentDataEntryContainerParcelable createFromParcel(Parcel in) {
            return new DependentDataEntryContainerParcelable(in);
        }

        @Override
        public DependentDataEntryContainerParcelable[] newArray(int size) {
            return new DependentDataEntryContainerParcelable[size];
        }
    };
}
