/*
 * Carries lists of keytab sets, keyed by string, through Android parcels. The map is wrapped in a
 * MapParcelableArray when written and unwrapped when read.
 */
package de.velnerex.crm.module.lookup.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.parcelable.MapParcelableArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Container object wrapping keytab sets for lookups from server.
 *
 */
public class KeyRangeContainerParcelable implements Parcelable {

	public Map<String, ArrayList<KeytabSetParcelable>> keyRanges = new HashMap<String, ArrayList<KeytabSetParcelable>>();

	public KeyRangeContainerParcelable() {
	}

	/**
	 * Reads a presence byte first: 1 means a wrapped map follows, and any other value restores a
	 * null map, mirroring writeToParcel.
	 */
	protected KeyRangeContainerParcelable(Parcel in) {
		if(in.readByte() == 1) {
			keyRanges = ((MapParcelableArray) in.readParcelable
					(AttributeContainerParcelable.class.getClassLoader())).getDataMap();
		}
		else {
			keyRanges = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The presence byte must come before the map so the parcel constructor can tell a null map
		// from a present one.
		dest.writeByte((byte) (keyRanges != null ? 1 : 0));
		if(keyRanges != null) {
			dest.writeParcelable(new MapParcelableArray<KeytabSetParcelable>(keyRanges), flags);
		}
	}

	public static final Parcelable.Creator<KeyRangeContainerParcelable> CREATOR = new Parcelable.Creator<KeyRangeContainerParcelable>() {
		public KeyRangeContainerParcelable createFromParcel(Parcel in) {
			return new KeyRangeContainerParcelable(in);
		}

		public KeyRangeContainerParcelable[] newArray(int size) {
			return new KeyRangeContainerParcelable[size];

		}
	};
}
