/*
 * Base type that only carries a fragment tag. It is parcelled as a single string, and Jackson
 * skips it, so the tag never comes from or goes to JSON. DataBaseResultParcelable bounds its
 * element type to this class.
 */
package de.velnerex.crm.module.session.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class FragmentFinderParcelable implements Parcelable {

    /**
     * Tag to identify the target fragment of the data; not part of the JSON.
     */
    @JsonIgnore
    public String mFragmentTag;

    public FragmentFinderParcelable() {
    }

    /**
     * Consumes exactly one string, so it stays in step with writeToParcel.
     */
    protected FragmentFinderParcelable(Parcel in) {
        mFragmentTag = in.readString();
    }

    public static final Creator<FragmentFinderParcelable> CREATOR = new Creator<FragmentFinderParcelable>() {
        @Override
        public FragmentFinderParcelable createFromParcel(Parcel in) {
            return new FragmentFinderParcelable(in);
        }

        @Override
        public FragmentFinderParcelable[] newArray(int size) {
            return new FragmentFinderParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFragmentTag);
    }
}
