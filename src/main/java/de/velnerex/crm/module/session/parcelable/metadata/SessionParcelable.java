/*
 * Sends a session token, shortcut and locale through a Parcel as three strings. CREATOR calls the
 * private constructor, which delegates to readFromParcel.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionParcelable implements Parcelable {

    public String sessionToken, shortCut, locale;


    public SessionParcelable() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    private SessionParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<SessionParcelable> CREATOR = new Parcelable.Creator<SessionParcelable>() {
        @Override
        public SessionParcelable createFromParcel(Parcel source) {
            return new SessionParcelable(source);
        }

        @Override
        public SessionParcelable[] newArray(int size) {
            return new SessionParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionToken);
        dest.writeString(shortCut);
        dest.writeString(locale);
    }

    /**
     * Must read in the write order of token, shortcut, locale. All three are strings, so swapping
     * two reads would not fail and would only mix up the values.
     */
    private void readFromParcel(Parcel source) {
        sessionToken = source.readString();
        shortCut = source.readString();
        locale = source.readString();
    }
}
