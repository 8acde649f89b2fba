/*
 * Holds two lists of primary keys, named new and update, together with a result config, row data
 * and dependent data, and carries them across an Android Parcel; FavoriteContainerParcelable keeps
 * one of these for each map key. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, the two key lists first and then the three nested parcelables, so a
 * new field must be added at the same position in both.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EntityFavoriteContainerParcelable implements Parcelable {

    public List<String> newPks;
    public List<String> updatePks;

    public ResultConfigParcelable       config;
    public JsonDataContainerParcelable  data;

    public DependentDataResultContainerParcelable   dependentData;

    public EntityFavoriteContainerParcelable() {

    }

    /**
     * Both lists are always created here, so after unparcelling they are never null; a list
     * written as null reads back empty.
     */
    protected EntityFavoriteContainerParcelable(Parcel in) {
        newPks = new ArrayList<String>();
        in.readList(newPks, EntityFavoriteContainerParcelable.class.getClassLoader());

        updatePks = new ArrayList<String>();
        in.readList(updatePks, EntityFavoriteContainerParcelable.class.getClassLoader());

        // Each nested object is read through readParcelable, which finds the concrete class from
        // the name that writeParcelable recorded; a null field comes back as null.
        config = in.readParcelable(EntityFavoriteContainerParcelable.class.getClassLoader());
        data = in.readParcelable(EntityFavoriteContainerParcelable.class.getClassLoader());
        dependentData = in.readParcelable(EntityFavoriteContainerParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(newPks);
        dest.writeList(updatePks);

        dest.writeParcelable(config, flags);
        dest.writeParcelable(data, flags);
        dest.writeParcelable(dependentData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EntityFavoriteContainerParcelable> CREATOR = new Creator<EntityFavoriteContainerParcelable>() {
        @Override
        public EntityFavoriteContainerParcelable createFromParcel(Parcel in) {
            return new EntityFavoriteContainerParcelable(in);
        }

        @Override
        public EntityFavoriteContainerParcelable[] newArray(int size) {
            return new EntityFavoriteContainerParcelable[size];
        }
    };
}
