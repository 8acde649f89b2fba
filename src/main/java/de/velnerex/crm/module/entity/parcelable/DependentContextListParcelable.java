/*
 * Carries a title, a fragment name and a caller fragment tag as strings across Android Parcel
 * boundaries. Callers fill the public fields directly after the no-argument constructor. CREATOR
 * rebuilds an instance through the private Parcel constructor, which reads the strings back in the
 * order writeToParcel wrote them.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class DependentContextListParcelable implements Parcelable {

    public String contextTitle;
    public String contextFragmentName;
    public String contextCallerFragmentTag;

    public DependentContextListParcelable() {
    }

    /**
     * The read order must match writeToParcel exactly, because Parcel strings carry no field
     * names. Swapping any two reads would silently put each value into the wrong field.
     */
    private DependentContextListParcelable(Parcel in) {
        contextTitle = in.readString();
        contextFragmentName = in.readString();
        contextCallerFragmentTag = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contextTitle);
        dest.writeString(contextFragmentName);
        dest.writeString(contextCallerFragmentTag);
    }

    public static final Creator<DependentContextListParcelable> CREATOR = new Creator<DependentContextListParcelable>() {
        @Override
        public DependentContextListParcelable createFromParcel(Parcel in) {
            return new DependentContextListParcelable(in);
        }

        @Override
        public DependentContextListParcelable[] newArray(int size) {
            return new DependentContextListParcelable[size];
        }
    };
}
