/*
 * Parcelable resolver that keeps a search link and builds an ExecuteSearchByLinkCommand from it,
 * the fragment tag and the base refresh flag. The link is parcelled after the base state and read
 * back in the same order.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.command.ExecuteSearchByLinkCommand;

public class SearchLinkWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<ExecuteSearchByLinkCommand> {

    public static final Parcelable.Creator<SearchLinkWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<SearchLinkWorkSpaceResolverParcelable>() {
        public SearchLinkWorkSpaceResolverParcelable createFromParcel(Parcel in) {
            return new SearchLinkWorkSpaceResolverParcelable(in);
        }

        public SearchLinkWorkSpaceResolverParcelable[] newArray(int size) {
            return new SearchLinkWorkSpaceResolverParcelable[size];
        }
    };

    public String mLink;

    public SearchLinkWorkSpaceResolverParcelable() {
    }

    private SearchLinkWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
        this.mLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ExecuteSearchByLinkCommand getWorkSpaceCommand() {
        // A new command is made on each call from the current link and refresh flag; the last
        // argument is passed as null.
        return new ExecuteSearchByLinkCommand(mLink, mFragmentTag, mRefreshWsp, null);
    }
}
