/*
 * Carries paging and size figures for a search result together with its search id and query text,
 * parcelled as five ints then two strings.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class LuceneResultConfigParcelable implements Parcelable {

    public int maxRecordSize;
    public int maxRecordSizeForLevel;
    public int pageOffset;
    public int pageSize;
    public int totalRecordSize;

    public String searchId;
    public String query;

    /**
     * Leaves all ints at 0 and both strings null.
     */
    public LuceneResultConfigParcelable() {
    }

    /**
     * Reads in the same order writeToParcel writes: maxRecordSize, maxRecordSizeForLevel,
     * pageOffset, pageSize, totalRecordSize, searchId, query. A new field must be added at the
     * same spot in both methods.
     */
    protected LuceneResultConfigParcelable(Parcel in) {
        maxRecordSize = in.readInt();
        maxRecordSizeForLevel = in.readInt();
        pageOffset = in.readInt();
        pageSize = in.readInt();
        totalRecordSize = in.readInt();

        searchId = in.readString();
        query = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxRecordSize);
        dest.writeInt(maxRecordSizeForLevel);
        dest.writeInt(pageOffset);
        dest.writeInt(pageSize);
        dest.writeInt(totalRecordSize);
        dest.writeString(searchId);
        dest.writeString(query);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LuceneResultConfigParcelable> CREATOR = new Creator<LuceneResultConfigParcelable>() {
        @Override
        public LuceneResultConfigParcelable createFromParcel(Parcel in) {
            return new LuceneResultConfigParcelable(in);
        }

        @Override
        public LuceneResultConfigParcelable[] newArray(int size) {
            return new LuceneResultConfigParcelable[size];
        }
    };
}
