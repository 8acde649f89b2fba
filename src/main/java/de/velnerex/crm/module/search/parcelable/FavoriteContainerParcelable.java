/*
 * Carries the last sync time and two string-keyed maps, favorites and requested dependent-data
 * queries, across a Parcel. For writing, each map is wrapped in a MapParcelable behind a presence
 * byte, and on reading it is unwrapped with getDataMap, so a null map survives the round trip.
 * Fields are read in the order they are written: time, then the favorites flag and map, then the
 * dependent-data flag and map.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelable;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FavoriteContainerParcelable implements Parcelable {

    public Timestamp lastSyncDate;

    public Map<String, EntityFavoriteContainerParcelable> favorites                 = new HashMap<String, EntityFavoriteContainerParcelable>();
    public Map<String, DependentDataQueryParcelable>      requestedDependentData    = new HashMap<String, DependentDataQueryParcelable>();

    public FavoriteContainerParcelable() {

    }

    protected FavoriteContainerParcelable(Parcel in) {

        // The time is always read, so the writer always writes it; the stored value has its
        // milliseconds cleared.
        lastSyncDate = new Timestamp(in.readLong());
        // A flag byte of 1 means a wrapped map follows; any other value leaves the field null and
        // reads nothing further.
        favorites = in.readByte() == 1 ? ((MapParcelable<EntityFavoriteContainerParcelable>)in.readParcelable(FavoriteContainerParcelable.class.getClassLoader())).getDataMap() : null;
        requestedDependentData = in.readByte() == 1 ? ((MapParcelable<DependentDataQueryParcelable>)in.readParcelable(FavoriteContainerParcelable.class.getClassLoader())).getDataMap() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Clears the millisecond part before writing, so 12:00:00.789 is stored and read back as
        // 12:00:00.000, and only whole seconds survive the round trip. lastSyncDate must be set
        // before writing.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(lastSyncDate.getTime());
        c.set(Calendar.MILLISECOND, 0);

        dest.writeLong(c.getTime().getTime());
        dest.writeByte((byte) (favorites != null ? 1 : 0));
        if (favorites != null) {
            dest.writeParcelable(new MapParcelable<EntityFavoriteContainerParcelable>(favorites), flags);
        }
        dest.writeByte((byte) (requestedDependentData != null ? 1 : 0));
        if (requestedDependentData != null) {
            dest.writeParcelable(new MapParcelable<DependentDataQueryParcelable>(requestedDependentData), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FavoriteContainerParcelable> CREATOR = new Creator<FavoriteContainerParcelable>() {
        @Override
        public FavoriteContainerParcelable createFromParcel(Parcel in) {
            return new FavoriteContainerParcelable(in);
        }

        @Override
        public FavoriteContainerParcelable[] newArray(int size) {
            return new FavoriteContainerParcelable[size];
        }
    };
}
