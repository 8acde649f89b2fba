/*
 * Pairs a search id with an entity name for parceling; both are strings, written and read in the
 * order searchId then entity.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class LuceneResultQueryParcelable implements Parcelable  {

    public String entity;
    public String searchId;

    public LuceneResultQueryParcelable() {
    }

    /**
     * Declaration order differs from parcel order, so keep this read sequence aligned with
     * writeToParcel rather than with the declarations.
     */
    protected LuceneResultQueryParcelable(Parcel in) {
        searchId = in.readString();
        entity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchId);
        dest.writeString(entity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LuceneResultQueryParcelable> CREATOR = new Creator<LuceneResultQueryParcelable>() {
        @Override
        public LuceneResultQueryParcelable createFromParcel(Parcel in) {
            return new LuceneResultQueryParcelable(in);
        }

        @Override
        public LuceneResultQueryParcelable[] newArray(int size) {
            return new LuceneResultQueryParcelable[size];
        }
    };

}
