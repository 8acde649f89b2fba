/*
 * Describes a search that is run by a link string, with the query type fixed to "LINK" through the
 * superclass. Parceling writes the superclass state first and then the link, and the Parcel
 * constructor reads them back in that same order, so the superclass must be read before link.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonInclude;

public class SearchByLinkQueryParcelable extends QueryParcelable {


    public String link;
    // Sent only once set, after the server answered that the search is cost intensive.
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean ignoreUseCost = false;

    public SearchByLinkQueryParcelable() {
    }

    public SearchByLinkQueryParcelable(String link) {
        // Sets the query type in the superclass before storing the link; the no-arg constructor
        // leaves both unset.
        super("LINK");
        this.link = link;
    }

    protected SearchByLinkQueryParcelable(Parcel in) {
        super(in);
        link = in.readString();
    }

    public static final Creator<SearchByLinkQueryParcelable> CREATOR = new Creator<SearchByLinkQueryParcelable>() {
        @Override
        public SearchByLinkQueryParcelable createFromParcel(Parcel in) {
            return new SearchByLinkQueryParcelable(in);
        }

        @Override
        public SearchByLinkQueryParcelable[] newArray(int size) {
            return new SearchByLinkQueryParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(link);
    }
}
