/*
 * Carries a string-to-string map across Parcels. It writes a presence byte and, when the map is
 * set, the map inside a MapString wrapper.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapString;

import java.util.Map;

public class EntityIconsParcelable implements Parcelable {
    public Map<String, String> icons;

    public EntityIconsParcelable() {
    }

    /**
     * Keeps the given map reference as is, so later changes to that map show up here.
     */
    public EntityIconsParcelable(Map<String, String> icons) {
        this.icons = icons;
    }

    private EntityIconsParcelable(Parcel in) {
        // Byte 0 means null was written and no wrapper follows, so icons stays null. Byte 1 means
        // a MapString follows, and its getDataMap result is used.
        icons = in.readByte() == 1 ? ((MapString)
                in.readParcelable(EntityIconsParcelable.class.getClassLoader()))
                .getDataMap() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (icons != null ? 1 : 0));
        if (icons != null)
            dest.writeParcelable(new MapString(icons), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntityIconsParcelable> CREATOR = new Creator<EntityIconsParcelable>() {
        @Override
        public EntityIconsParcelable createFromParcel(Parcel in) {
            return new EntityIconsParcelable(in);
        }

        @Override
        public EntityIconsParcelable[] newArray(int size) {
            return new EntityIconsParcelable[size];
        }
    };
}
