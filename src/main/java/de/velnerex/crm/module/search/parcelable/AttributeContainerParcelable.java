/*
 * One record of an entity: its pk, rights pk, display data, flags and a map of attribute values
 * keyed by string. It is used as a list item (DependentContextListViewItem) and travels through
 * Parcel. All its fields except isOfflineAvailable also travel through JSON. The Parcel
 * constructor and writeToParcel keep one field order, with a presence byte guarding the values
 * map. The two copy paths differ: the copy constructor clones each value but leaves the display
 * name null, while clone() keeps the display name and shares the value objects.
 */
package de.velnerex.crm.module.search.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.MapParcelable;

import java.util.HashMap;
import java.util.Map;

public class AttributeContainerParcelable implements DependentContextListViewItem {

    public String pk;
    public String rightPk;
    public String entity;
    public String displayName;
    public String updateDate;

    @JsonIgnore
    public boolean isOfflineAvailable;

    public boolean writable;
    public boolean favorite;
    public boolean observed;
    /**
     * Starts as an empty map; after a Parcel round trip it is null if it was null when written.
     * The copy constructor iterates origin.values, so it needs a non-null map.
     */
    public Map<String, AbstractAttributeValueParcelable> values = new HashMap<>();
    public StatusParcelable status;

    public String luceneDescription;

    public AttributeContainerParcelable() {

    }

    protected AttributeContainerParcelable(Parcel in) {
        pk = in.readString();
        rightPk = in.readString();
        entity = in.readString();
        displayName = in.readString();
        updateDate = in.readString();
        status = in.readParcelable(AttributeContainerParcelable.class.getClassLoader());
        writable = in.readByte() == 1;
        favorite = in.readByte() == 1;
        isOfflineAvailable = in.readByte() == 1;
        observed = in.readByte() == 1;
        // A 1 byte means a MapParcelable follows and its data map is unwrapped; a 0 byte means
        // nothing was written for the map and values stays null.
        values = in.readByte() == 1 ? ((MapParcelable<AbstractAttributeValueParcelable>) in.readParcelable(AttributeContainerParcelable.class.getClassLoader())).getDataMap() : null;
        luceneDescription = in.readString();
    }

    /**
     * Copy constructor: each non-null attribute value is replaced by its clone() and null values
     * stay null. status is shared with origin, displayName starts null and isOfflineAvailable
     * keeps its default false.
     */
    public AttributeContainerParcelable(AttributeContainerParcelable origin) {
        this.pk = origin.pk;
        this.rightPk = origin.rightPk;
        this.entity = origin.entity;
        this.displayName = null;
        this.updateDate = origin.updateDate;
        this.writable = origin.writable;
        this.favorite = origin.favorite;
        this.observed = origin.observed;
        this.luceneDescription = origin.luceneDescription;

        for (Map.Entry<String, AbstractAttributeValueParcelable> value : origin.values.entrySet()) {
            values.put(value.getKey(), value.getValue() != null ? value.getValue().clone() : null);
        }
        this.status = origin.status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pk);
        dest.writeString(rightPk);
        dest.writeString(entity);
        dest.writeString(displayName);
        dest.writeString(updateDate);
        dest.writeParcelable(status, flags);
        dest.writeByte((byte) (writable ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (isOfflineAvailable ? 1 : 0));
        dest.writeByte((byte) (observed ? 1 : 0));
        // Presence byte for values, read back by the Parcel constructor before it decides whether
        // to read a MapParcelable.
        dest.writeByte((byte) (values != null ? 1 : 0));
        if (values != null) {
            dest.writeParcelable(new MapParcelable<>(values), flags);
        }
        dest.writeString(luceneDescription);
    }

    public static final Parcelable.Creator<AttributeContainerParcelable> CREATOR = new Parcelable.Creator<AttributeContainerParcelable>() {
        @Override
        public AttributeContainerParcelable createFromParcel(Parcel in) {
            return new AttributeContainerParcelable(in);
        }

        @Override
        public AttributeContainerParcelable[] newArray(int size) {
            return new AttributeContainerParcelable[size];
        }
    };

    @Override
    @JsonIgnore
    public String getDisplay() {
        // Falls back to the entity name when displayName is empty per Utilities.isEmpty, so a row
        // with entity Contact and no display name shows Contact.
        return Utilities.isEmpty(displayName) ? entity : displayName;
    }

    @Override
    public String getDisplayAppendix() {
        return "";
    }

    @Override
    public String getEntityName() {
        return entity;
    }

    @Override
    public boolean isAvailableOffline() {
        // A favorite counts as offline available even when isOfflineAvailable is false.
        return isOfflineAvailable || favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public AttributeContainerParcelable clone() {
        AttributeContainerParcelable result = null;

        try {
            // newInstance on the runtime class gives a subclass an instance of its own type, built
            // through its no-arg constructor, which must be accessible. Only the fields listed
            // here are copied. If creation fails, the error is logged and null is returned.
            result = this.getClass().newInstance();
            result.pk = pk;
            result.rightPk = rightPk;
            result.entity = entity;
            result.displayName = displayName;
            result.updateDate = updateDate;
            result.isOfflineAvailable = isOfflineAvailable;

            result.writable = writable;
            result.favorite = favorite;
            result.observed = observed;
            result.status = status != null ? status.clone() : null;
            // New map, same value objects: changing an attribute value inside the clone also
            // changes it here, though adding or removing keys in one map does not affect the
            // other.
            result.values = new HashMap<String, AbstractAttributeValueParcelable>(values);

        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(this.getClass().getName(), "Error while trying to clone attribute container [" + this + "]", e);
        }

        return result;
    }
}
