/*
 * Holds a type string, a list of rows as attribute containers and a list of column metadata, and
 * moves them across a Parcel. Values are read in the order they are written: type, then rows, then
 * column info. Both lists go through writeList, which records each element's type, and readList
 * restores them with the given class loader.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.ArrayList;

public class JsonDataContainerParcelable implements Parcelable {

    public String                                   _type;
    public ArrayList<AttributeContainerParcelable>  rows;
    public ArrayList<AttributeMetaDataParcelable>   columnInfo;

    public JsonDataContainerParcelable() {

    }

    protected JsonDataContainerParcelable(Parcel in) {

        _type = in.readString();

        // Both lists are always created, so an unparcelled instance has non-null lists even when
        // null ones were written.
        rows = new ArrayList<AttributeContainerParcelable>();
        in.readList(rows, WorkSpaceParcelable.class.getClassLoader());

        columnInfo = new ArrayList<AttributeMetaDataParcelable>();
        in.readList(columnInfo, WorkSpaceParcelable.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(_type);
        dest.writeList(rows);
        dest.writeList(columnInfo);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JsonDataContainerParcelable> CREATOR = new Creator<JsonDataContainerParcelable>() {
        @Override
        public JsonDataContainerParcelable createFromParcel(Parcel in) {
            return new JsonDataContainerParcelable(in);
        }

        @Override
        public JsonDataContainerParcelable[] newArray(int size) {
            return new JsonDataContainerParcelable[size];
        }
    };
}
