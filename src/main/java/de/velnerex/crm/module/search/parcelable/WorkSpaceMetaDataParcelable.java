/*
 * Carries a workspace's descriptive data: the entity it shows, its id, four flags and an optional
 * parent dependency. Parceling writes entity, id, the four flags as single bytes and then the
 * parent, and the Parcel constructor reads them in that order, which differs from the field
 * declaration order. dispose tears down the parent chain.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class WorkSpaceMetaDataParcelable implements Parcelable {

    public String entity;
    public boolean insertAllowed;
    public boolean removeAllowed;
    public boolean linkable;
    public boolean roleWorkSpace;

    public WorkspaceDependencyParcelable parent;

    public String id;

    public WorkSpaceMetaDataParcelable() {
    }

    public WorkSpaceMetaDataParcelable(String entity) {
        this.entity = entity;
    }

    protected WorkSpaceMetaDataParcelable(Parcel in) {
        entity = in.readString();
        id = in.readString();
        insertAllowed = in.readByte() == 1;
        removeAllowed = in.readByte() == 1;
        linkable = in.readByte() == 1;
        roleWorkSpace = in.readByte() == 1;
        // readParcelable gives null when a null parent was written, so a workspace without a
        // parent survives the round trip.
        parent = in.readParcelable(WorkSpaceMetaDataParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entity);
        dest.writeString(id);
        dest.writeByte((byte) (insertAllowed ? 1 : 0));
        dest.writeByte((byte) (removeAllowed ? 1 : 0));
        dest.writeByte((byte) (linkable ? 1 : 0));
        dest.writeByte((byte) (roleWorkSpace ? 1 : 0));
        dest.writeParcelable(parent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkSpaceMetaDataParcelable> CREATOR = new Creator<WorkSpaceMetaDataParcelable>() {
        @Override
        public WorkSpaceMetaDataParcelable createFromParcel(Parcel in) {
            return new WorkSpaceMetaDataParcelable(in);
        }

        @Override
        public WorkSpaceMetaDataParcelable[] newArray(int size) {
            return new WorkSpaceMetaDataParcelable[size];
        }
    };

    @JsonIgnore
    public void dispose() {
        if (parent != null) {
            parent.dispose();
            parent = null;
        }
    }
}
