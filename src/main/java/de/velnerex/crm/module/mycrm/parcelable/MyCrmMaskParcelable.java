/*
 * A mask node that names only an entity. It parcels that entity after the base fields and converts
 * to a command item of type ENTITY.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

@JsonTypeName("MASK")
public class MyCrmMaskParcelable extends AbstractMyCrmParcelable{
	public String entity;

	public MyCrmMaskParcelable(){
		_type = "MASK";
	}

	private MyCrmMaskParcelable(Parcel pInMe) {
		// Used only by CREATOR; the base fields are read before entity, matching writeToParcel.
		readFromParcel(pInMe);
	}

	@Override
	public void writeToParcel(Parcel pParcel, int i) {
		super.writeToParcel(pParcel, i);
		pParcel.writeString(this.entity);
	}

	@Override
	public void readFromParcel(Parcel pInMe) {
		super.readFromParcel(pInMe);
		this.entity = pInMe.readString();
	}

	@Override
	public CommandItemParcelable convertTo() {
		// Sets entity, display name and action type but no id, since a mask points to an entity
		// rather than a record.
		CommandItemParcelable lResult = new CommandItemParcelable();
		lResult.entity = entity;
		lResult.displayName = displayName;
		lResult.actionType = CommandSearchStrategy.ENTITY.name();
		return lResult;
	}

	public int describeContents() {
		return 0;
	}


	public static final Parcelable.Creator<MyCrmMaskParcelable> CREATOR = new Parcelable.Creator<MyCrmMaskParcelable>() {

		public MyCrmMaskParcelable createFromParcel(Parcel pInMe) {
			return new MyCrmMaskParcelable(pInMe);
		}

		public MyCrmMaskParcelable[] newArray(int pArg0) {
			return new MyCrmMaskParcelable[pArg0];
		}

	};
}
