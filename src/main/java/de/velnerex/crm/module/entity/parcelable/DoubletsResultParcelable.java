/*
 * Carries a count and a fragment tag through a Parcel. writeToParcel writes the int and then the
 * string. The protected Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class DoubletsResultParcelable implements Parcelable {

    public int mCount;
    public String mFragmentTag;

    public DoubletsResultParcelable(int count, String fragmentTag) {
        this.mCount = count;
        this.mFragmentTag = fragmentTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mCount);
        dest.writeString(this.mFragmentTag);
    }

    /**
     * This must read the int first and the string second, as writeToParcel writes them. Reading
     * the string first would misalign the parcel and produce a wrong count and tag.
     */
    protected DoubletsResultParcelable(Parcel in) {
        this.mCount = in.readInt();
        this.mFragmentTag = in.readString();

    }

    public static final Creator<DoubletsResultParcelable> CREATOR = new Creator<DoubletsResultParcelable>() {
        @Override
        public DoubletsResultParcelable createFromParcel(Parcel source) {
            return new DoubletsResultParcelable(source);
        }

        @Override
        public DoubletsResultParcelable[] newArray(int size) {
            return new DoubletsResultParcelable[size];
        }
    };
}
