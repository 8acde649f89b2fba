/*
 * Wraps a list of search-history entries so the whole list can travel as one Parcelable. The list
 * is written with writeList and read back into a new ArrayList.
 */
package de.velnerex.crm.module.commandsearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchHistoryContainerParcelable implements Parcelable {

    public ArrayList<SearchHistoryParcelable> data;


    /**
     * Stores the caller's list itself, so later changes to that list are visible through data.
     */
    public SearchHistoryContainerParcelable(ArrayList<SearchHistoryParcelable> p_data) {
        this.data = p_data;

    }

    /**
     * Leaves data null until assigned.
     */
    public SearchHistoryContainerParcelable() {
    }

    /**
     * Uses this class's loader to resolve the parcelled entries.
     */
    protected SearchHistoryContainerParcelable(Parcel in) {
        data = new ArrayList<>();
        in.readList(data, SearchHistoryContainerParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchHistoryContainerParcelable> CREATOR = new Creator<SearchHistoryContainerParcelable>() {
        @Override
        public SearchHistoryContainerParcelable createFromParcel(Parcel in) {
            return new SearchHistoryContainerParcelable(in);
        }

        @Override
        public SearchHistoryContainerParcelable[] newArray(int size) {
            return new SearchHistoryContainerParcelable[size];
        }
    };
}
