/*
 * Wraps the root folder so the whole tree can be passed as one parcelable. The root is written
 * with writeParcelable, which records its class, and read back with this package's class loader,
 * so the folder's CREATOR and its nested nodes can be resolved. A null root is written and read
 * back as null.
 */
package de.velnerex.crm.module.mycrm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class MyCrmContainerParcelable implements Parcelable {
	public MyCrmFolderParcelable root;

	public MyCrmContainerParcelable() {

	}

	private MyCrmContainerParcelable(Parcel pInMe) {
		readFromParcel(pInMe);
	}

	public void writeToParcel(Parcel pParcel, int i) {
		pParcel.writeParcelable(root, i);
	}

	public void readFromParcel(Parcel pInMe) {
		root = pInMe.readParcelable(MyCrmContainerParcelable.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MyCrmContainerParcelable> CREATOR = new Parcelable.Creator<MyCrmContainerParcelable>() {

		public MyCrmContainerParcelable createFromParcel(Parcel pInMe) {
			return new MyCrmContainerParcelable(pInMe);
		}

		public MyCrmContainerParcelable[] newArray(int pArg0) {
			return new MyCrmContainerParcelable[pArg0];
		}

	};
}
