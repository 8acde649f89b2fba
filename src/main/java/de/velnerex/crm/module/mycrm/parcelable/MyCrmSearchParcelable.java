/*
 * A saved search node holding an entity and a search link. It parcels both after the base fields
 * and converts to a command item of type CRM_SEARCH that carries the link in its metaInfo.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

import java.util.HashMap;

@JsonTypeName("SEARCH")
public class MyCrmSearchParcelable extends AbstractMyCrmParcelable {
	public String entity;
	public String searchLink;

	public MyCrmSearchParcelable(){
		_type = "SEARCH";
	}

	private MyCrmSearchParcelable(Parcel pInMe) {
		// Used only by CREATOR; the read order must match writeToParcel: base fields, entity, then
		// searchLink.
		readFromParcel(pInMe);
	}

	@Override
	public void writeToParcel(Parcel pParcel, int i) {
		super.writeToParcel(pParcel, i);
		pParcel.writeString(this.entity);
		pParcel.writeString(this.searchLink);
	}

	@Override
	public void readFromParcel(Parcel pInMe) {
		super.readFromParcel(pInMe);
		this.entity = pInMe.readString();
		this.searchLink = pInMe.readString();
	}

	@Override
	public CommandItemParcelable convertTo() {
		CommandItemParcelable lResult = new CommandItemParcelable();
		lResult.entity = entity;
		lResult.displayName = displayName;
		// A new map is created for each conversion, and the link is its single "searchLink" entry;
		// a null link is still put under that key.
		lResult.metaInfo = new HashMap<>();
		lResult.metaInfo.put("searchLink", searchLink);
		lResult.actionType = CommandSearchStrategy.CRM_SEARCH.name();
		return lResult;
	}

	public int describeContents() {
		return 0;
	}


	/**
	 * Android finds this CREATOR by reflection to rebuild the node from a parcel, including when
	 * it sits in a folder's child list.
	 */
	public static final Parcelable.Creator<MyCrmSearchParcelable> CREATOR = new Parcelable.Creator<MyCrmSearchParcelable>() {

		public MyCrmSearchParcelable createFromParcel(Parcel pInMe) {
			return new MyCrmSearchParcelable(pInMe);
		}

		public MyCrmSearchParcelable[] newArray(int pArg0) {
			return new MyCrmSearchParcelable[pArg0];
		}

	};
}
