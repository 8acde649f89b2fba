/*
 * Wraps a work space result container and a message string for passing across a Parcel, result
 * first, then message. The Parcel constructor is private, so code outside this class builds
 * instances from a parcel only through CREATOR.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class RelationResultContainerParcelable implements Parcelable {

    public WorkSpaceResultContainerParcelable result;
    public String message;

    public RelationResultContainerParcelable() {

    }

    private RelationResultContainerParcelable(Parcel in) {

        // The cast needs the parcel to hold a WorkSpaceResultContainerParcelable or null at this
        // position; a null result written reads back as null.
        result = (WorkSpaceResultContainerParcelable) in.readParcelable(RelationResultContainerParcelable.class.getClassLoader());
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(result, flags);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RelationResultContainerParcelable> CREATOR = new Parcelable.Creator<RelationResultContainerParcelable>() {
        @Override
        public RelationResultContainerParcelable createFromParcel(Parcel source) {
            return new RelationResultContainerParcelable(source);
        }

        @Override
        public RelationResultContainerParcelable[] newArray(int size) {
            return new RelationResultContainerParcelable[size];
        }
    };
}
