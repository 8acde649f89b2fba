/*
 * A bookmark node that points to one record by entity and primary key. It parcels both fields
 * after the base fields and converts to a command item of type CRM_BOOKMARK.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

@JsonTypeName("BOOKMARK")
public class MyCrmBookmarkParcelable extends AbstractMyCrmParcelable{
	public String entity;
	public String pk;

	public MyCrmBookmarkParcelable(){
		// Sets _type so a node built in code carries the same type name Jackson would use.
		_type = "BOOKMARK";
	}

	private MyCrmBookmarkParcelable(Parcel pInMe) {
		// Used only by CREATOR; reads in the same order writeToParcel writes: base fields, then
		// entity and pk.
		readFromParcel(pInMe);
	}

	@Override
	public void writeToParcel(Parcel pParcel, int i) {
		super.writeToParcel(pParcel, i);
		pParcel.writeString(this.entity);
		pParcel.writeString(this.pk);
	}

	@Override
	public void readFromParcel(Parcel pInMe) {
		super.readFromParcel(pInMe);
		this.entity = pInMe.readString();
		this.pk= pInMe.readString();
	}

	@Override
	public CommandItemParcelable convertTo() {
		CommandItemParcelable lResult = new CommandItemParcelable();
		lResult.entity = entity;
		// The primary key becomes the command item's id, the one field a mask item leaves unset.
		lResult.id = pk;
		lResult.displayName = displayName;
		lResult.actionType = CommandSearchStrategy.CRM_BOOKMARK.name();
		return lResult;
	}

	public int describeContents() {
		return 0;
	}


	/**
	 * Android finds this CREATOR by reflection to rebuild the node from a parcel, including when
	 * it sits in a folder's child list.
	 */
	public static final Parcelable.Creator<MyCrmBookmarkParcelable> CREATOR = new Parcelable.Creator<MyCrmBookmarkParcelable>() {

		public MyCrmBookmarkParcelable createFromParcel(Parcel pInMe) {
			return new MyCrmBookmarkParcelable(pInMe);
		}

		public MyCrmBookmarkParcelable[] newArray(int pArg0) {
			return new MyCrmBookmarkParcelable[pArg0];
		}

	};
}
