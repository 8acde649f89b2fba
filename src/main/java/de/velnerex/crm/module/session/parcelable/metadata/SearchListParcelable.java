/*
 * Wraps a list of SearchParcelable so that the whole list goes through a Parcel with writeList and
 * readList.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SearchListParcelable implements Parcelable {

    /**
     * Starts as an empty list rather than null, so callers can add to it straight away.
     */
    public List<SearchParcelable> searchParcelables = new ArrayList<>();

    public SearchListParcelable() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SearchListParcelable(Parcel parcel) {
        // readList appends into the fresh list and uses this class's loader to find each element's
        // class.
        searchParcelables = new ArrayList<>();
        parcel.readList(searchParcelables, SearchListParcelable.class.getClassLoader());
    }

    public static final Parcelable.Creator<SearchListParcelable> CREATOR = new Parcelable.Creator<SearchListParcelable>() {

        @Override
        public SearchListParcelable createFromParcel(Parcel in) {
            return new SearchListParcelable(in);
        }

        @Override
        public SearchListParcelable[] newArray(int size) {
            return new SearchListParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(searchParcelables);
    }
}
