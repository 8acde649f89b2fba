/*
 * Adds a saved search entry, with display name, entity and id, on top of FragmentFinderParcelable,
 * and shows it as a dependent context list item. The parent's parcel data comes first in both
 * directions, followed by the three strings of this class. The display text falls back to the id,
 * there is no appendix, and the item reports itself as unavailable offline.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.util.Utilities;

public class SearchParcelable extends FragmentFinderParcelable implements DependentContextListViewItem {

    public String displayName, entity, id;


    public SearchParcelable() {
    }


    /**
     * super(in) must run first, because it consumes the parent's values before this class reads
     * its own.
     */
    protected SearchParcelable(Parcel in) {
        super(in);
        displayName = in.readString();
        entity = in.readString();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, matching the read order in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(displayName);
        dest.writeString(entity);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always empty, so search items show no count.
     */
    @Override
    public String getDisplayAppendix() {
        return "";
    }

    /**
     * When Utilities.isEmpty reports displayName empty, the id is shown instead; for example,
     * displayName "" with id "42" shows "42".
     */
    @Override
    public String getDisplay() {
        return Utilities.isEmpty(displayName) ? id : displayName;
    }

    @Override
    public String getEntityName() {
        return entity;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }

    public static final Parcelable.Creator<SearchParcelable> CREATOR = new Parcelable.Creator<SearchParcelable>() {
        @Override
        public SearchParcelable createFromParcel(Parcel in) {
            return new SearchParcelable(in);
        }

        @Override
        public SearchParcelable[] newArray(int size) {
            return new SearchParcelable[size];
        }
    };
}
