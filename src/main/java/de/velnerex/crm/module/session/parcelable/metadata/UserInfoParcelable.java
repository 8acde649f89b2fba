/*
 * Sends a user's email, shortcut, full name and image data through a Parcel as four strings.
 * CREATOR calls the private constructor, which reads them through readFromParcel.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoParcelable implements Parcelable {


    /**
     * userImageData goes through as a plain string, like the other three fields.
     */
    public String email, shortCut, fullUserName, userImageData;

    public UserInfoParcelable() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    private UserInfoParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<UserInfoParcelable> CREATOR = new Parcelable.Creator<UserInfoParcelable>() {
        @Override
        public UserInfoParcelable createFromParcel(Parcel source) {
            return new UserInfoParcelable(source);
        }

        @Override
        public UserInfoParcelable[] newArray(int size) {
            return new UserInfoParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(shortCut);
        dest.writeString(fullUserName);
        dest.writeString(userImageData);
    }

    /**
     * Reads in the order writeToParcel writes. Every field is a string, so a wrong order would not
     * raise an error and would only put values in the wrong fields.
     */
    private void readFromParcel(Parcel source) {
        email = source.readString();
        shortCut = source.readString();
        fullUserName = source.readString();
        userImageData = source.readString();
    }
}
