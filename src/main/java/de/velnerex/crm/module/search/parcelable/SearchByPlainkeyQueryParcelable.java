/*
 * Describes a search run by a plainkey together with a list of attribute value parameters, with
 * the query type fixed to "PLAINKEY" through the superclass. The parcel holds the superclass
 * state, then plainkey, ignoreUseCost as one byte and the parameter list, and the Parcel
 * constructor reads them back in the same order.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;

import java.util.ArrayList;

public class SearchByPlainkeyQueryParcelable extends QueryParcelable {


    public String plainkey;
    public ArrayList<AbstractAttributeValueParcelable> parameters;
    public boolean ignoreUseCost = false;

    public SearchByPlainkeyQueryParcelable() {
    }

    public SearchByPlainkeyQueryParcelable(String plainkey) {
        // Only the type and plainkey are set here; parameters stays null until assigned.
        super("PLAINKEY");
        this.plainkey = plainkey;
    }

    protected SearchByPlainkeyQueryParcelable(Parcel in) {
        super(in);
        plainkey = in.readString();
        ignoreUseCost = in.readByte() == 1;
        parameters = new ArrayList<>();
        // The list is read with the class loader of WorkSpaceParcelable, a class in this same
        // package; readList needs a loader that can resolve each element's concrete Parcelable
        // class.
        in.readList(parameters, WorkSpaceParcelable.class.getClassLoader());
    }

    public static final Creator<SearchByPlainkeyQueryParcelable> CREATOR = new Creator<SearchByPlainkeyQueryParcelable>() {
        @Override
        public SearchByPlainkeyQueryParcelable createFromParcel(Parcel in) {
            return new SearchByPlainkeyQueryParcelable(in);
        }

        @Override
        public SearchByPlainkeyQueryParcelable[] newArray(int size) {
            return new SearchByPlainkeyQueryParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(plainkey);
        dest.writeByte((byte) (ignoreUseCost ? 1 : 0));
        dest.writeList(parameters);
    }
}
