/*
 * Sends a map from string keys to lists of DependentMaskConfigParcelable through a Parcel by
 * wrapping it in a MapParcelableArray. A presence byte is written before the wrapper, so a null
 * map comes back as null and nothing else is read.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapParcelableArray;

import java.util.List;
import java.util.Map;

public class RelationMetaDataMapParcelable implements Parcelable {

    public Map<String, List<DependentMaskConfigParcelable>> dependentMaskConfigs;


    public RelationMetaDataMapParcelable() {
    }

    /**
     * When the first byte is 1, the wrapped map is read and unwrapped through getDataMap. Any
     * other value leaves the map null and reads nothing more.
     */
    private RelationMetaDataMapParcelable(Parcel in) {
        dependentMaskConfigs = in.readByte() == 1 ? ((MapParcelableArray) in.readParcelable(RelationMetaDataMapParcelable.class.getClassLoader()))
                .getDataMap()
                : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag must come before the payload, because the reader decides from it whether a
        // parcelable follows.
        dest.writeByte((byte) (dependentMaskConfigs != null ? 1 : 0));
        if (dependentMaskConfigs != null) {
            dest.writeParcelable(new MapParcelableArray<>(dependentMaskConfigs), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelationMetaDataMapParcelable> CREATOR = new Creator<RelationMetaDataMapParcelable>() {
        @Override
        public RelationMetaDataMapParcelable createFromParcel(Parcel in) {
            return new RelationMetaDataMapParcelable(in);
        }

        @Override
        public RelationMetaDataMapParcelable[] newArray(int size) {
            return new RelationMetaDataMapParcelable[size];
        }
    };
}
