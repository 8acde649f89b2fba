/*
 * Sends a version name and three integer release numbers through a Parcel, writing and reading
 * them in the same order.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfoParcelable implements Parcelable {

    public String versionName;
    /**
     * All three default to 0 when they are not set before writing.
     */
    public int mainRelease, subRelease, serviceRelease;

    public VersionInfoParcelable() {
    }


    /**
     * The name is read first, then main, sub and service in that order, to match writeToParcel.
     */
    protected VersionInfoParcelable(Parcel in) {
        versionName = in.readString();
        mainRelease = in.readInt();
        subRelease = in.readInt();
        serviceRelease = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeInt(mainRelease);
        dest.writeInt(subRelease);
        dest.writeInt(serviceRelease);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersionInfoParcelable> CREATOR = new Creator<VersionInfoParcelable>() {
        @Override
        public VersionInfoParcelable createFromParcel(Parcel in) {
            return new VersionInfoParcelable(in);
        }

        @Override
        public VersionInfoParcelable[] newArray(int size) {
            return new VersionInfoParcelable[size];
        }
    };
}
