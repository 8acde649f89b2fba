/*
 * Holds a display name for an attribute container pk within a workspace id, and carries it between
 * Android components as a Parcelable.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AttributeContainerDisplayNameParcelable implements Parcelable {

    /**
     * All three fields are ignored by Jackson, so they travel only through Parcel and are neither
     * read from nor written to JSON.
     */
    @JsonIgnore
    public String acPk;

    @JsonIgnore
    public String wspId;

    @JsonIgnore
    public String displayName;

    public AttributeContainerDisplayNameParcelable() {

    }

    protected AttributeContainerDisplayNameParcelable(Parcel in) {
        // Reads acPk, wspId and displayName in the same order writeToParcel writes them, so a
        // reorder on one side must be mirrored on the other.
        acPk = in.readString();
        wspId = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acPk);
        dest.writeString(wspId);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttributeContainerDisplayNameParcelable> CREATOR = new Creator<AttributeContainerDisplayNameParcelable>() {
        @Override
        public AttributeContainerDisplayNameParcelable createFromParcel(Parcel in) {
            return new AttributeContainerDisplayNameParcelable(in);
        }

        @Override
        public AttributeContainerDisplayNameParcelable[] newArray(int size) {
            return new AttributeContainerDisplayNameParcelable[size];
        }
    };
}
