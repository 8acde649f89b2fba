/*
 * Holds a text-search query and the entities to search in, parcelled as the query string followed
 * by the entity list.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LuceneQueryParcelable implements Parcelable  {

    public String query;
    public ArrayList<String> selectedEntities;

    public LuceneQueryParcelable() {
    }

    protected LuceneQueryParcelable(Parcel in) {
        query = in.readString();
        selectedEntities = new ArrayList<>();
        in.readList(selectedEntities, LuceneQueryParcelable.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeList(selectedEntities);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LuceneQueryParcelable> CREATOR = new Creator<LuceneQueryParcelable>() {
        @Override
        public LuceneQueryParcelable createFromParcel(Parcel in) {
            return new LuceneQueryParcelable(in);
        }

        @Override
        public LuceneQueryParcelable[] newArray(int size) {
            return new LuceneQueryParcelable[size];
        }
    };

    /**
     * Adds the query's hash to each entity's hash, so entity order does not matter: query "x" with
     * ["a","b"] gives 120 + 97 + 98 = 315, as does ["b","a"]. Sums wrap on int overflow. A null or
     * empty entity list leaves just the query hash, and query must be non-null.
     */
    @Override
    public int hashCode() {
        int tmpHashCode = query.hashCode();
        if(selectedEntities != null && selectedEntities.size() > 0) {
            for (String tmpItem : selectedEntities) {
                tmpHashCode += tmpItem.hashCode();
            }
        }

        return tmpHashCode;
    }
}
