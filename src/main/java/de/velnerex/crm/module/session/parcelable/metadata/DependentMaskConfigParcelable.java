/*
 * Pairs a relation's metadata with a hiddenInSubview flag for Parcel transfer. The nested relation
 * is written first and the flag as one byte after it.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

public class DependentMaskConfigParcelable implements Parcelable {
    public RelationMetaDataParcelable relation;
    public boolean hiddenInSubview;

    public DependentMaskConfigParcelable() {
    }

    protected DependentMaskConfigParcelable(Parcel in) {
        // readParcelable uses RelationMetaDataParcelable's class loader to load the class name
        // writeParcelable recorded, and a null relation reads back as null.
        relation = in.readParcelable(RelationMetaDataParcelable.class.getClassLoader());
        // Only byte 1 means true.
        this.hiddenInSubview = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(relation, flags);
        dest.writeByte((byte) (this.hiddenInSubview ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DependentMaskConfigParcelable> CREATOR = new Creator<DependentMaskConfigParcelable>() {
        @Override
        public DependentMaskConfigParcelable createFromParcel(Parcel in) {
            return new DependentMaskConfigParcelable(in);
        }

        @Override
        public DependentMaskConfigParcelable[] newArray(int size) {
            return new DependentMaskConfigParcelable[size];
        }
    };
}
