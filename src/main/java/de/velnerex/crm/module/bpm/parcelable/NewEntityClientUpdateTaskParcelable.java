/*
 * Payload for the NEW_ENTITY update type: an entity name, an attribute container, a master key and
 * a relation name. readFromParcel, used by the Parcel constructor, reads them in the order
 * writeToParcel writes them: string, nested Parcelable, string, string.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class NewEntityClientUpdateTaskParcelable extends AbstractClientUpdateTaskParcelable {

    public String entity;
    public AttributeContainerParcelable container;
    public String masterPk;
    public String relation;

    public NewEntityClientUpdateTaskParcelable() {
        super();
    }

    public NewEntityClientUpdateTaskParcelable(final Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(final Parcel in) {
        entity = in.readString();
        // The container is a nested Parcelable found with this class's loader; one written as null
        // reads back as null.
        container = in.readParcelable(NewEntityClientUpdateTaskParcelable.class.getClassLoader());
        masterPk = in.readString();
        relation = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(entity);
        dest.writeParcelable(container, flags);
        dest.writeString(masterPk);
        dest.writeString(relation);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<NewEntityClientUpdateTaskParcelable> CREATOR = new Parcelable.Creator<NewEntityClientUpdateTaskParcelable>() {

        @Override
        public NewEntityClientUpdateTaskParcelable createFromParcel(final Parcel in) {
            return new NewEntityClientUpdateTaskParcelable(in);
        }

        @Override
        public NewEntityClientUpdateTaskParcelable[] newArray(final int size) {
            return new NewEntityClientUpdateTaskParcelable[size];
        }
    };
}
