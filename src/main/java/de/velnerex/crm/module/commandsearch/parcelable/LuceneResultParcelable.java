/*
 * Full text-search response: timing, hit counts per entity, paging metadata and the list of hits.
 * The parcel order is searchTime, the resultPerEntity map wrapped in MapInt, metaData, then
 * resultEntries via writeList.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapInt;

import java.util.ArrayList;
import java.util.Map;

public class LuceneResultParcelable implements Parcelable {
    public LuceneResultConfigParcelable metaData;
    public ArrayList<LuceneResultEntryParcelable> resultEntries;
    public Map<String, Integer> resultPerEntity;

    public int searchTime;

    public LuceneResultParcelable() {
    }

    protected LuceneResultParcelable(Parcel in) {
        searchTime = in.readInt();
        // A MapInt wrapper is always written, so the cast reads back a wrapper and getDataMap
        // yields the map.
        resultPerEntity =  ((MapInt)in.readParcelable(LuceneResultParcelable.class.getClassLoader())).getDataMap();
        metaData = in.readParcelable(LuceneResultParcelable.class.getClassLoader());
        resultEntries = new ArrayList<>();
        // resultEntries is a fresh list after unparceling, even if nothing was read into it.
        in.readList(resultEntries, LuceneResultParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(searchTime);
        dest.writeParcelable(new MapInt(resultPerEntity), flags);
        dest.writeParcelable(metaData, flags);
        dest.writeList(resultEntries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LuceneResultParcelable> CREATOR = new Creator<LuceneResultParcelable>() {
        @Override
        public LuceneResultParcelable createFromParcel(Parcel in) {
            return new LuceneResultParcelable(in);
        }

        @Override
        public LuceneResultParcelable[] newArray(int size) {
            return new LuceneResultParcelable[size];
        }
    };

}
