/*
 * Describes a named relation between a master and a slave entity and serves as an item in
 * dependent context lists. It parcels its fields in a fixed order and shows a count appendix taken
 * from an optional CountResultParcelable. getEntityName returns the entity on the far side of the
 * relation from entity. Items of this type always report themselves as available offline.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;

public class RelationMetaDataParcelable implements DependentContextListViewItem {


    public String name, master, slave, displayName, entity;
    public CountResultParcelable depCountParcelable;

    /**
     * Jackson skips this flag, but it still goes through the Parcel.
     */
    @JsonIgnore
    public boolean hiddenInSubView;
    public boolean forwardObservations;


    public RelationMetaDataParcelable() {
    }


    /**
     * Must read in write order: four strings, two flag bytes, the count parcelable, and entity
     * last.
     */
    protected RelationMetaDataParcelable(Parcel in) {
        name = in.readString();
        master = in.readString();
        slave = in.readString();
        displayName = in.readString();
        hiddenInSubView = in.readByte() == 1;
        forwardObservations = in.readByte() == 1;
        // A null depCountParcelable is written as a null marker, and readParcelable returns null
        // for it.
        depCountParcelable = (CountResultParcelable) in.readParcelable(RelationMetaDataParcelable.class.getClassLoader());
        entity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(master);
        dest.writeString(slave);
        dest.writeString(displayName);
        dest.writeByte((byte) (hiddenInSubView ? 1 : 0));
        dest.writeByte((byte) (forwardObservations ? 1 : 0));
        dest.writeParcelable(depCountParcelable, flags);
        dest.writeString(entity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelationMetaDataParcelable> CREATOR = new Creator<RelationMetaDataParcelable>() {
        @Override
        public RelationMetaDataParcelable createFromParcel(Parcel in) {
            return new RelationMetaDataParcelable(in);
        }

        @Override
        public RelationMetaDataParcelable[] newArray(int size) {
            return new RelationMetaDataParcelable[size];
        }
    };

    @Override
    public String toString() {
        return "workSpaceID [" + entity + "], name [" + name + "]; "
                + "master [" + master + "}; "
                + "slave [" + slave + "]; "
                + "displayName [" + displayName + "]; "
                + "isHidden [" + hiddenInSubView + "]";
    }

    /**
     * Always true, whereas SearchParcelable always returns false.
     */
    @Override
    public boolean isAvailableOffline() {
        return true;
    }

    /**
     * Gives "0" when there is no count. Otherwise it gives the count, with "+" added when moreData
     * is set, so count 25 with moreData true gives "25+".
     */
    @Override
    public String getDisplayAppendix() {
        String countAppendixStr = "0";
        if (depCountParcelable != null) {
            countAppendixStr = String.valueOf(depCountParcelable.count) + (depCountParcelable.moreData ? "+" : "");
        }
        return countAppendixStr;
    }

    @Override
    public String getDisplay() {
        return displayName;
    }

    /**
     * Returns slave when entity equals master, and master otherwise. For example, with master "A"
     * and slave "B", entity "A" gives "B" and entity "B" gives "A".
     */
    @Override
    public String getEntityName() {
        return entity.equals(master) ? slave : master;
    }
}
