/*
 * Describes a dependent-data request: a representation string and the list of relation configs to
 * load, parcelable for passing between components.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DependentDataQueryParcelable implements Parcelable {
    public String representation;
    public ArrayList<RelationConfigParcelable> relations;

    public DependentDataQueryParcelable() {
        // WORKSPACE is only the no-arg default; the Parcel constructor takes whatever string was
        // written.
        representation = "WORKSPACE";
    }

    protected DependentDataQueryParcelable(Parcel in) {
        representation = in.readString();
        // The list is created before readList because readList appends into the list it is given;
        // this class's loader resolves the RelationConfigParcelable elements.
        relations = new ArrayList<RelationConfigParcelable>();
        in.readList(relations, DependentDataQueryParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(representation);
        dest.writeList(relations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DependentDataQueryParcelable> CREATOR = new Creator<DependentDataQueryParcelable>() {
        @Override
        public DependentDataQueryParcelable createFromParcel(Parcel in) {
            return new DependentDataQueryParcelable(in);
        }

        @Override
        public DependentDataQueryParcelable[] newArray(int size) {
            return new DependentDataQueryParcelable[size];
        }
    };
}
