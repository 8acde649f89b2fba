/*
 * Pairs a web link string with a desktop link string and moves both through a Parcel. CREATOR
 * rebuilds an instance through the protected constructor.
 */
package de.velnerex.crm.module.entity.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkParcelable implements Parcelable {

    public String webLink;
    public String desktopLink;

    public LinkParcelable() {
    }

    /**
     * Reads webLink before desktopLink, matching the write order in writeToParcel. Either value
     * may be null, because Parcel writes and reads null strings.
     */
    protected LinkParcelable(Parcel in) {
        webLink = in.readString();
        desktopLink = in.readString();
    }

    public static final Creator<LinkParcelable> CREATOR = new Creator<LinkParcelable>() {
        @Override
        public LinkParcelable createFromParcel(Parcel in) {
            return new LinkParcelable(in);
        }

        @Override
        public LinkParcelable[] newArray(int size) {
            return new LinkParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webLink);
        dest.writeString(desktopLink);
    }
}
