/*
 * Query of type PK naming an entity and a list of primary keys. The parent handles the type
 * string, which is written and read first, and this class then appends the entity and the key list
 * in that order. Reading must therefore call super(in) before reading its own fields.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PksQueryParameterParcelable extends QueryParcelable {


    public String               entity;
    public ArrayList<String>    pks;

    public PksQueryParameterParcelable() {

    }

    /**
     * Sets the type to PK through the parent; the key list is stored by reference, so later
     * changes the caller makes to it show up here.
     */
    public PksQueryParameterParcelable(String entity, ArrayList<String> pks) {

        super("PK");

        this.entity = entity;
        this.pks = pks;
    }

    protected PksQueryParameterParcelable(Parcel in) {

        super(in);

        // pks is always a fresh list after unparcelling; a null list written reads back empty.
        entity = in.readString();
        pks = new ArrayList<String>();
        in.readList(pks, PksQueryParameterParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        dest.writeString(entity);
        dest.writeList(pks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PksQueryParameterParcelable> CREATOR = new Creator<PksQueryParameterParcelable>() {
        @Override
        public PksQueryParameterParcelable createFromParcel(Parcel in) {
            return new PksQueryParameterParcelable(in);
        }

        @Override
        public PksQueryParameterParcelable[] newArray(int size) {
            return new PksQueryParameterParcelable[size];
        }
    };
}
