/*
 * Carries three values, acPk, wspId and an int order, across a Parcel, read back in the order they
 * are written: the two strings first, then the int. Parcel reads by position, not by name, so a
 * new field must go at the same place in the constructor and in writeToParcel. order is 0 when
 * never set.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class RelationWspAcParcelable implements Parcelable {

    public String acPk;
    public String wspId;
    public int    order;

    public RelationWspAcParcelable() {

    }

    protected RelationWspAcParcelable(Parcel in) {

        acPk    = in.readString();
        wspId   = in.readString();
        order   = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(acPk);
        dest.writeString(wspId);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelationWspAcParcelable> CREATOR = new Creator<RelationWspAcParcelable>() {
        @Override
        public RelationWspAcParcelable createFromParcel(Parcel in) {
            return new RelationWspAcParcelable(in);
        }

        @Override
        public RelationWspAcParcelable[] newArray(int size) {
            return new RelationWspAcParcelable[size];
        }
    };

}
