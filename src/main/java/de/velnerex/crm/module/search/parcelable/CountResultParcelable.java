/*
 * Carries a count for a relation together with a flag telling that more data exists beyond it.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.FragmentFinderParcelable;

public class CountResultParcelable extends FragmentFinderParcelable {
    public String relation;
    public int count;
    public boolean moreData;

    public CountResultParcelable() {
    }

    /**
     * Only count and moreData go through Parcel, read in the order writeToParcel writes them.
     * relation and any superclass fields are not written, so relation is null after a round trip.
     */
    protected CountResultParcelable(Parcel in) {
        count = in.readInt();
        moreData = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeByte((byte) (moreData ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CountResultParcelable> CREATOR = new Parcelable.Creator<CountResultParcelable>() {
        @Override
        public CountResultParcelable createFromParcel(Parcel in) {
            return new CountResultParcelable(in);
        }

        @Override
        public CountResultParcelable[] newArray(int size) {
            return new CountResultParcelable[size];
        }
    };
}
