/*
 * Payload for the OPEN_ENTITY update type: an entity name and the string list pks. The Parcel
 * constructor delegates to readFromParcel, which reads the name and then the list, matching
 * writeToParcel.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OpenEntityClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String entity;
    public ArrayList<String> pks;

    public OpenEntityClientUpdateTaskParcelable() {
        super();
    }

    public OpenEntityClientUpdateTaskParcelable(final Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(final Parcel in) {
        entity = in.readString();
        // readList appends into the list it is given, so a new list is made first; this also drops
        // old contents when an instance is refilled.
        pks = new ArrayList<>();
        in.readList(pks, OpenEntityClientUpdateTaskParcelable.class.getClassLoader());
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
    public static final Parcelable.Creator<OpenEntityClientUpdateTaskParcelable> CREATOR = new Parcelable.Creator<OpenEntityClientUpdateTaskParcelable>() {

        @Override
        public OpenEntityClientUpdateTaskParcelable createFromParcel(final Parcel in) {
            return new OpenEntityClientUpdateTaskParcelable(in);
        }

        @Override
        public OpenEntityClientUpdateTaskParcelable[] newArray(final int size) {
            return new OpenEntityClientUpdateTaskParcelable[size];
        }
    };
}
