/*
 * Query of type LOAD naming a work space id and a list of primary keys. The parent writes and
 * reads the type string first, and this class appends the work space id and then the key list. The
 * Parcel constructor must therefore call super(in) before reading its own fields.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LoadEntriesQueryParcelable extends QueryParcelable {

    public String           workSpaceId;
    public ArrayList<String> pks;

    public LoadEntriesQueryParcelable() {

    }

    /**
     * Sets the type to LOAD through the parent; the given list is stored by reference, not copied.
     */
    public LoadEntriesQueryParcelable(String workSpaceId, ArrayList<String> pks) {

        super("LOAD");

        this.workSpaceId = workSpaceId;
        this.pks = pks;
    }

    protected LoadEntriesQueryParcelable(Parcel in) {

        super(in);

        workSpaceId = in.readString();
        // The list is always created, so pks is never null after unparcelling; a null list written
        // reads back empty.
        pks = new ArrayList<String>();
        in.readList(pks, LoadEntriesQueryParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(workSpaceId);
        dest.writeList(pks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoadEntriesQueryParcelable> CREATOR = new Creator<LoadEntriesQueryParcelable>() {
        @Override
        public LoadEntriesQueryParcelable createFromParcel(Parcel in) {
            return new LoadEntriesQueryParcelable(in);
        }

        @Override
        public LoadEntriesQueryParcelable[] newArray(int size) {
            return new LoadEntriesQueryParcelable[size];
        }
    };
}
