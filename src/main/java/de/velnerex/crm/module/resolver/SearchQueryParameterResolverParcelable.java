/*
 * Parcelable resolver that keeps an entity name and a query string and builds an
 * ExecuteSearchByQueryCommand from them, the fragment tag and the base refresh flag. Both strings
 * are parcelled after the base state, entity first, and read back in that order.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.command.ExecuteSearchByQueryCommand;

public class SearchQueryParameterResolverParcelable extends WorkSpaceResolverParcelable<ExecuteSearchByQueryCommand> {

    public static final Parcelable.Creator<SearchQueryParameterResolverParcelable> CREATOR = new Parcelable.Creator<SearchQueryParameterResolverParcelable>() {
        public SearchQueryParameterResolverParcelable createFromParcel(Parcel in) {
            return new SearchQueryParameterResolverParcelable(in);
        }

        public SearchQueryParameterResolverParcelable[] newArray(int size) {
            return new SearchQueryParameterResolverParcelable[size];
        }
    };

    public String mEntity;
    public String mQuery;

    public SearchQueryParameterResolverParcelable() {
    }

    private SearchQueryParameterResolverParcelable(Parcel in) {
        super.readParcel(in);
        this.mEntity = in.readString();
        this.mQuery = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Entity goes before query; the parcel constructor reads them in this order, so reordering
        // one side alone would swap the two values.
        dest.writeString(mEntity);
        dest.writeString(mQuery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ExecuteSearchByQueryCommand getWorkSpaceCommand() {
        return new ExecuteSearchByQueryCommand(mEntity, mQuery, mFragmentTag, mRefreshWsp, null);
    }
}
