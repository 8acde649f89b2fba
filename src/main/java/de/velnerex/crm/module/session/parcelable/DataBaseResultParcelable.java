/*
 * Carries a list of results together with the tag of the fragment they belong to. The elements
 * must extend FragmentFinderParcelable. The tag is parcelled first and the list second, and the
 * private constructor reads them back in that same order.
 */
package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DataBaseResultParcelable<T extends FragmentFinderParcelable> implements Parcelable {

    public String mFragmentTag;
    public ArrayList<T> mResult;

    /**
     * Leaves both the tag and the list null.
     */
    public DataBaseResultParcelable() { }

    private DataBaseResultParcelable(Parcel in) {
        mFragmentTag = in.readString();
        mResult = new ArrayList<T>();
        // The list is read into a fresh ArrayList, using this class's loader to resolve the
        // element types.
        in.readList(mResult, DataBaseResultParcelable.class.getClassLoader());
    }

    public static final Creator<DataBaseResultParcelable> CREATOR  = new Creator<DataBaseResultParcelable>() {
        @Override
        public DataBaseResultParcelable createFromParcel(Parcel parcel) {
            return new DataBaseResultParcelable(parcel);
        }

        @Override
        public DataBaseResultParcelable[] newArray(int i) {
            return new DataBaseResultParcelable[i];
        }
    };

    /**
     * Stores the given list reference itself rather than a copy.
     */
    public DataBaseResultParcelable(ArrayList<T> result, String fragmentTag) {
        mResult = result;
        mFragmentTag = fragmentTag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFragmentTag);
        dest.writeList(mResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
