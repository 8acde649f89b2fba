/*
 * Base type of every MyCrm tree node. Jackson picks the subclass from the node's own "_type" value
 * (FOLDER, MASK, SEARCH or BOOKMARK). Because the type info is visible, the _type field is filled
 * as well. The shared fields are parceled here, and each subclass calls super first, so the base
 * fields always come before its own.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;

@JsonSubTypes(value = {
		@JsonSubTypes.Type(name = "FOLDER", value = MyCrmFolderParcelable.class),
		@JsonSubTypes.Type(name = "MASK", value = MyCrmMaskParcelable.class),
		@JsonSubTypes.Type(name = "SEARCH", value = MyCrmSearchParcelable.class),
		@JsonSubTypes.Type(name = "BOOKMARK", value = MyCrmBookmarkParcelable.class)
		})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, visible = true, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "_type")
public abstract class AbstractMyCrmParcelable implements Parcelable{
	public String _type;
	public String displayName;
	public boolean valid;

	public void readFromParcel(Parcel pInMe) {
		_type = pInMe.readString();
		displayName = pInMe.readString();
		// valid travels as a byte, 1 for true and 0 for false.
		valid = pInMe.readByte() == (byte) 1;
	}

	public void writeToParcel(Parcel pParcel, int i) {
		pParcel.writeString(_type);
		pParcel.writeString(displayName);
		pParcel.writeByte((byte) (valid ? 1 : 0));
	}

	// The default returns null, and folders keep it; the mask, search and bookmark subclasses
	// override it.
	public CommandItemParcelable convertTo() {
		return null;
	}
}
