/*
 * Payload for the REFRESH_ENTITY update type: an entity name and the string list pks, with the
 * same Parcel layout as the OPEN_ENTITY payload but its own class, so Jackson and the Creator keep
 * the two types apart.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RefreshEntityClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String entity;
    public ArrayList<String> pks;

    public RefreshEntityClientUpdateTaskParcelable() {
        super();
    }

    public RefreshEntityClientUpdateTaskParcelable(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the entity name and then a new pks list, mirroring writeToParcel; an empty list
     * written by writeList comes back empty.
     */
    public void readFromParcel(final Parcel in) {
        entity = in.readString();
        pks = new ArrayList<>();
        in.readList(pks, RefreshEntityClientUpdateTaskParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(entity);
        dest.writeList(pks);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<RefreshEntityClientUpdateTaskParcelable> CREATOR = new Parcelable.Creator<RefreshEntityClientUpdateTaskParcelable>() {

        @Override
        public RefreshEntityClientUpdateTaskParcelable createFromParcel(final Parcel in) {
            return new RefreshEntityClientUpdateTaskParcelable(in);
        }

        @Override
        public RefreshEntityClientUpdateTaskParcelable[] newArray(final int size) {
            return new RefreshEntityClientUpdateTaskParcelable[size];
        }
    };
}
