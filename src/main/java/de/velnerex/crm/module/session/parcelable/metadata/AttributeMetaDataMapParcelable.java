/*
 * Wraps a map from string keys to lists of attribute metadata so it can cross a Parcel. A leading
 * presence byte says whether a map follows. When it does, the map is written inside a
 * MapParcelableArray and unwrapped with getDataMap on read.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelableArray;

import java.util.List;
import java.util.Map;

public class AttributeMetaDataMapParcelable implements Parcelable {
    public Map<String, List<AttributeMetaDataParcelable>> metaData;

    public AttributeMetaDataMapParcelable() {}

    private AttributeMetaDataMapParcelable(Parcel in) {
        // Byte 0 means writeToParcel saw a null map and wrote nothing more, so the field comes
        // back null. Byte 1 means a MapParcelableArray follows.
        metaData = in.readByte() == 1 ? ((MapParcelableArray<AttributeMetaDataParcelable>)
                in.readParcelable(AttributeMetaDataMapParcelable.class
                        .getClassLoader()))
                .getDataMap() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (metaData != null ? 1 : 0));
        if (metaData != null)
            dest.writeParcelable(new MapParcelableArray<AttributeMetaDataParcelable>(metaData), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttributeMetaDataMapParcelable> CREATOR = new Creator<AttributeMetaDataMapParcelable>() {
        @Override
        public AttributeMetaDataMapParcelable createFromParcel(Parcel in) {
            return new AttributeMetaDataMapParcelable(in);
        }

        @Override
        public AttributeMetaDataMapParcelable[] newArray(int size) {
            return new AttributeMetaDataMapParcelable[size];
        }
    };
}
