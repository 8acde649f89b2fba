/*
 * One selectable option with an id and a display name, parceled as two strings in that order.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionsTaskParcelable implements Parcelable {

    public String id;
    public String displayName;


    public OptionsTaskParcelable() {
        super();
    }

    protected OptionsTaskParcelable(final Parcel in) {
        id = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
    }

    /**
     * Adapters that render items through toString, such as ArrayAdapter, show the display name; it
     * is null if displayName was never set.
     */
    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OptionsTaskParcelable> CREATOR = new Parcelable.Creator<OptionsTaskParcelable>() {

        @Override
        public OptionsTaskParcelable createFromParcel(final Parcel in) {
            return new OptionsTaskParcelable(in);
        }

        @Override
        public OptionsTaskParcelable[] newArray(final int size) {
            return new OptionsTaskParcelable[size];
        }
    };
}
