/*
 * Parcelable resolver for a saved extended search. It keeps the search, a cost flag and the result
 * field configuration used to name the rows. It builds an ExecuteSearchCommand from the search ID
 * plus base fields such as the refresh flag and the workspace ID. The two-argument constructor
 * defaults the configuration to LIST_FIELDS.
 */
package de.velnerex.crm.module.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.command.ExecuteSearchCommand;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

public class ExtendedSearchWorkSpaceResolverParcelable extends WorkSpaceResolverParcelable<ExecuteSearchCommand> {

    public static final Parcelable.Creator<ExtendedSearchWorkSpaceResolverParcelable> CREATOR = new Parcelable.Creator<ExtendedSearchWorkSpaceResolverParcelable>() {
        public ExtendedSearchWorkSpaceResolverParcelable createFromParcel(Parcel in) {
            return new ExtendedSearchWorkSpaceResolverParcelable(in);
        }

        public ExtendedSearchWorkSpaceResolverParcelable[] newArray(int size) {
            return new ExtendedSearchWorkSpaceResolverParcelable[size];
        }
    };

    public SearchParcelable mSearch;
    public boolean mIsUseCost;
    public ResultConfigParcelable.FieldConfigType mDisplayNameType;

    public ExtendedSearchWorkSpaceResolverParcelable() {
    }

    public ExtendedSearchWorkSpaceResolverParcelable(SearchParcelable search, boolean useCost) {
        this(ResultConfigParcelable.FieldConfigType.LIST_FIELDS, search, useCost);
    }

    public ExtendedSearchWorkSpaceResolverParcelable(ResultConfigParcelable.FieldConfigType displayNameType, SearchParcelable search, boolean useCost) {
        mSearch = search;
        mIsUseCost = useCost;
        mDisplayNameType = displayNameType;
    }

    private ExtendedSearchWorkSpaceResolverParcelable(Parcel in) {
        super.readParcel(in);
        // Reads follow the write order: base state, search, cost byte, then the enum name.
        this.mSearch = (SearchParcelable) in.readParcelable(ExtendedSearchWorkSpaceResolverParcelable.class.getClassLoader());
        this.mIsUseCost = in.readByte() == 1;
        // valueOf expects a constant name exactly as name() wrote it; an unknown name throws
        // IllegalArgumentException.
        this.mDisplayNameType = ResultConfigParcelable.FieldConfigType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base display and entity names are taken from the search before the base state is
        // written, so what the base writes for them comes from the current search; this requires
        // mSearch to be set.
        mDisplayName = mSearch.displayName;
        mEntityName = mSearch.entity;
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mSearch, flags);
        // Booleans travel as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mIsUseCost ? 1 : 0));
        dest.writeString(this.mDisplayNameType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ExecuteSearchCommand getWorkSpaceCommand() {
        return new ExecuteSearchCommand(mSearch.id, mFragmentTag, mIsUseCost, mRefreshWsp, mSelfWorkSpaceId, mDisplayNameType);
    }
}
