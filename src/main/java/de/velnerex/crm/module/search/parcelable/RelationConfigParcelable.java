/*
 * Describes a relation by name, with a top count and a nested result config, and moves them across
 * a Parcel. The int, the name and the config are read in the order they are written. The config
 * goes through writeParcelable, so its concrete class is restored and null stays null. topCount is
 * a plain int and is 0 when never set.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class RelationConfigParcelable  implements Parcelable {

    public int      topCount;
    public String   relationName;

    public ResultConfigParcelable config;

    public RelationConfigParcelable() {

    }

    protected RelationConfigParcelable(Parcel in) {
        topCount = in.readInt();
        relationName = in.readString();

        config = in.readParcelable(RelationConfigParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topCount);
        dest.writeString(relationName);

        dest.writeParcelable(config, flags);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public static final Creator<RelationConfigParcelable> CREATOR = new Creator<RelationConfigParcelable>() {
        @Override
        public RelationConfigParcelable createFromParcel(Parcel in) {
            return new RelationConfigParcelable(in);
        }

        @Override
        public RelationConfigParcelable[] newArray(int size) {
            return new RelationConfigParcelable[size];
        }
    };
}
