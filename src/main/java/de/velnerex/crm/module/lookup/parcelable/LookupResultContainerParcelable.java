/*
 * Holds the ordered item list of a lookup result and parcels it as a plain list.
 */
package de.velnerex.crm.module.lookup.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

/**
 * Value object for lookup container fields.
 *
 */
public class LookupResultContainerParcelable implements Parcelable {

	/**
	 * Items of the container
	 */
	public ArrayList<LookupSelectItemParcelable> items;

	/**
	 * Standard constructor
	 */
	public LookupResultContainerParcelable() {
	}

	/**
	 * Private parcel constructor
	 */
	private LookupResultContainerParcelable(Parcel in) {
		// The list is created before reading, so an unparceled container has a non-null items
		// list; if null was written, the list is simply empty.
		items = new ArrayList<>();
		in.readList(items, LookupResultContainerParcelable.class.getClassLoader());
	}

	@Override public int describeContents() {
		return(0);
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(items);
	}

	/**
	 * The null check makes repeated calls harmless. Afterwards items is null, so later users must
	 * check it.
	 */
	@JsonIgnore public void dispose() {
		if(items != null) {
			items.clear();
			items = null;
		}
	}

	public static final Parcelable.Creator<LookupResultContainerParcelable> CREATOR = new Parcelable.Creator<LookupResultContainerParcelable>() {
		public LookupResultContainerParcelable createFromParcel(Parcel in) {
			return(new LookupResultContainerParcelable(in));
		}

		public LookupResultContainerParcelable[] newArray(int size) {
			return new LookupResultContainerParcelable[size];
		}
	};
}
