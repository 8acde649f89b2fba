/*
 * Pairs a query with a result config and moves both across a Parcel, query first. writeParcelable
 * records each object's concrete class, so a query subclass such as a search or primary-key query
 * is rebuilt through its own CREATOR rather than as a plain QueryParcelable. A null field
 * round-trips as null.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryContainerParcelable implements Parcelable {


    public QueryParcelable query;
    public ResultConfigParcelable config;

    public QueryContainerParcelable() {

    }

    /**
     * The parameters come as config then query, while the parcel order is query then config.
     */
    public QueryContainerParcelable(ResultConfigParcelable config, QueryParcelable query) {

        this.config = config;
        this.query = query;
    }

    protected QueryContainerParcelable(Parcel in) {

        query = in.readParcelable(QueryContainerParcelable.class.getClassLoader());
        config = in.readParcelable(QueryContainerParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(query, flags);
        dest.writeParcelable(config, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QueryContainerParcelable> CREATOR = new Creator<QueryContainerParcelable>() {
        @Override
        public QueryContainerParcelable createFromParcel(Parcel in) {
            return new QueryContainerParcelable(in);
        }

        @Override
        public QueryContainerParcelable[] newArray(int size) {
            return new QueryContainerParcelable[size];
        }
    };
}
