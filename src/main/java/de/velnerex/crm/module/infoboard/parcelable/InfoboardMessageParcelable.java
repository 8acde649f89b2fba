/*
 * Carries one infoboard message text and an optional client update task across a Parcel, using the
 * standard Parcelable constructor and CREATOR pattern.
 */
package de.velnerex.crm.module.infoboard.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.bpm.parcelable.AbstractClientUpdateTaskParcelable;

public class InfoboardMessageParcelable implements Parcelable {

	public String _crmMessage;
	public AbstractClientUpdateTaskParcelable clientUpdate;

	public InfoboardMessageParcelable() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them (string first, then the nested
	 * parcelable); changing one order without the other breaks unparcelling.
	 */
	protected InfoboardMessageParcelable(Parcel in) {
		_crmMessage = in.readString();
		clientUpdate = in.readParcelable(
				InfoboardMessageParcelable.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_crmMessage);
		dest.writeParcelable(clientUpdate, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<InfoboardMessageParcelable> CREATOR =
			new Creator<InfoboardMessageParcelable>() {
				@Override
				public InfoboardMessageParcelable createFromParcel(Parcel in) {
					return new InfoboardMessageParcelable(in);
				}

				@Override
				public InfoboardMessageParcelable[] newArray(int size) {
					return new InfoboardMessageParcelable[size];
				}
			};
}
