/*
 * Represents one row of a lookup result list. Its two main constructors turn a keytab set or a
 * favorite container into a lookup value plus a label. The DependentContextListViewItem methods
 * render that label, in italics when the item is disabled.
 */
package de.velnerex.crm.module.lookup.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.util.Utilities;

/**
 * Selectable item of a lookup result
 */
public class LookupSelectItemParcelable implements Parcelable, DependentContextListViewItem {
	/**
	 * Unique identifier of the item
	 */
	public String id;
	/**
	 * Label of the item
	 */
	public String label;
	/**
	 * Picklist value
	 */
	public String picklistValue;
	/**
	 * Disabled flag (item not selectable)
	 */
	public boolean disabled;
	/**
	 * Lookup value object representing the lookup choice
	 */
	public AttributeValueLookupVOParcelable lookupValue;

	/**
	 * The label joins key and description, e.g. key "A1" and description "Office" give "A1 -
	 * Office". The id stays null, and inactive sets become disabled.
	 */
	public LookupSelectItemParcelable(KeytabSetParcelable keytabSet) {
		lookupValue = new AttributeValueLookupVOParcelable();
		lookupValue.value = new LookupVOParcelable(keytabSet.pk, keytabSet.key, keytabSet.description);
		lookupValue.writable = true;
		lookupValue.value.symbol = keytabSet.symbol;
		label = keytabSet.key + " - " + keytabSet.description;
		disabled = !keytabSet.active;
		picklistValue = null;
	}

	public LookupSelectItemParcelable(AttributeContainerParcelable container) {
		lookupValue = new AttributeValueLookupVOParcelable();
		// Takes pk, lucene description and display name in that order, so displayName must be set
		// beforehand. Writability follows the container.
		lookupValue.value = new LookupVOParcelable(container.pk, container.luceneDescription, container.displayName);
		lookupValue.writable = container.writable;
		id = container.pk;
		label = container.luceneDescription;
		disabled = false;
		picklistValue = null;
	}

	public LookupSelectItemParcelable() {
	}

	private LookupSelectItemParcelable(Parcel in) {
		// Fields are read in exactly the order that writeToParcel writes them.
		id = in.readString();
		label = in.readString();
		picklistValue = in.readString();
		disabled = in.readByte() == 1;
		AttributeValueLookupVOParcelable lookupValue = in.readParcelable(LookupSelectItemParcelable.class.getClassLoader());
		// A missing lookup value is replaced by an empty one, so readers can access
		// lookupValue.value without a null check.
		if(lookupValue == null) {
			lookupValue = new AttributeValueLookupVOParcelable();
			lookupValue.value = new LookupVOParcelable();
		}

		this.lookupValue = lookupValue;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(label);
		dest.writeString(picklistValue);
		dest.writeByte((byte) (disabled ? 1 : 0));
		dest.writeParcelable(lookupValue, flags);
	}

	public static final Parcelable.Creator<LookupSelectItemParcelable> CREATOR = new Parcelable.Creator<LookupSelectItemParcelable>() {
		public LookupSelectItemParcelable createFromParcel(Parcel in) {
			return new LookupSelectItemParcelable(in);
		}

		public LookupSelectItemParcelable[] newArray(int size) {
			return new LookupSelectItemParcelable[size];
		}
	};

	@Override public boolean isAvailableOffline() {
		return true;
	}

	@Override public String getDisplay() {
		// A null or empty label is shown as an empty string.
		if(Utilities.isEmpty(label))
			return("");

		return(Utilities.text2Html(disabled ? "<i>" + label + "</i>" : label));
	}

	@Override public String getDisplayAppendix() {
		return null;
	}

	@Override public String getEntityName() {
		// Disabled items report an empty entity name instead of "search".
		return disabled ? "" : "search";
	}
}
