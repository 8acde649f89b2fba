/*
 * Base query that carries only a _type string naming the query kind, which subclasses set through
 * the protected type constructor. Subclasses write it first and read it with super(in) before
 * their own fields. Its CREATOR builds only the base class, so each subclass supplies its own.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryParcelable implements Parcelable {

    public String _type;

    public QueryParcelable() {

    }

    protected QueryParcelable(String type) {

        this._type = type;
    }

    protected QueryParcelable(Parcel in) {

        _type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QueryParcelable> CREATOR = new Creator<QueryParcelable>() {
        @Override
        public QueryParcelable createFromParcel(Parcel in) {

            return new QueryParcelable(in);
        }

        @Override
        public QueryParcelable[] newArray(int size) {
            return new QueryParcelable[size];
        }
    };

}
