/*
 * Wraps a list of entity metadata for Parcel transfer, writing it with writeList and reading it
 * back into a new ArrayList.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EntityMetaDataListParcelable implements Parcelable {
    /**
     * Starts empty rather than null, so a default-constructed instance parcels as an empty list.
     */
    public ArrayList<EntityMetaDataParcelable> metaData = new ArrayList<>();

    public EntityMetaDataListParcelable() {
    }

    private EntityMetaDataListParcelable(Parcel in) {
        metaData = new ArrayList<>();
        // Elements are restored with this class's loader, which must be able to load each element
        // class recorded by writeList.
        in.readList(metaData, EntityMetaDataListParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(metaData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntityMetaDataListParcelable> CREATOR = new Creator<EntityMetaDataListParcelable>() {
        @Override
        public EntityMetaDataListParcelable createFromParcel(Parcel in) {
            return new EntityMetaDataListParcelable(in);
        }

        @Override
        public EntityMetaDataListParcelable[] newArray(int size) {
            return new EntityMetaDataListParcelable[size];
        }
    };
}
