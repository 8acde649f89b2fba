/*
 * Carries a primary key and an entity name across a Parcel as two strings, read back in the order
 * they are written, pk first. Both fields carry Jackson's JsonIgnore, so they travel through
 * parcels but are left out when the object is turned into JSON.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class FavoriteParcelable implements Parcelable {

    @JsonIgnore
    public String pk;

    @JsonIgnore
    public String entity;

    public FavoriteParcelable() {

    }

    protected FavoriteParcelable(Parcel in) {

        pk = in.readString();
        entity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(pk);
        dest.writeString(entity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FavoriteParcelable> CREATOR = new Creator<FavoriteParcelable>() {
        @Override
        public FavoriteParcelable createFromParcel(Parcel in) {
            return new FavoriteParcelable(in);
        }

        @Override
        public FavoriteParcelable[] newArray(int size) {
            return new FavoriteParcelable[size];
        }
    };
}
