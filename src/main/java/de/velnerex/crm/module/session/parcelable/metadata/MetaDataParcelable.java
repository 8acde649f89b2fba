/*
 * Sends a key/value string pair through a Parcel by writing the key, then the value, and reading
 * them back in that order.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaDataParcelable implements Parcelable {
    public String key, value;


    public MetaDataParcelable() {
    }

    /**
     * Either string may be null, because writeString and readString carry null through unchanged.
     */
    protected MetaDataParcelable(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MetaDataParcelable> CREATOR = new Creator<MetaDataParcelable>() {
        @Override
        public MetaDataParcelable createFromParcel(Parcel in) {
            return new MetaDataParcelable(in);
        }

        @Override
        public MetaDataParcelable[] newArray(int size) {
            return new MetaDataParcelable[size];
        }
    };
}
