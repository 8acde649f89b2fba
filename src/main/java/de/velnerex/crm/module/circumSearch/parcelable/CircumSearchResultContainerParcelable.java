/*
 * Wraps the list of markers returned by the circum search request. This is the type the request
 * command parses its response into, and the list is the only state parcelled.
 */
package de.velnerex.crm.module.circumSearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CircumSearchResultContainerParcelable implements Parcelable
{
	public static final Parcelable.Creator<CircumSearchResultContainerParcelable> CREATOR = new Parcelable.Creator<CircumSearchResultContainerParcelable>()
	{
		@Override
		public CircumSearchResultContainerParcelable createFromParcel(Parcel source)
		{
			return new CircumSearchResultContainerParcelable(source);
		}

		@Override
		public CircumSearchResultContainerParcelable[] newArray(int size)
		{
			return new CircumSearchResultContainerParcelable[size];
		}
	};

	public ArrayList<CircumSearchMarkerParcelable> marker;

	public CircumSearchResultContainerParcelable()
	{
		super();
	}

	private CircumSearchResultContainerParcelable(Parcel in)
	{
		this.marker = new ArrayList<>();
		// readList appends into the new list and rebuilds each element through
		// CircumSearchMarkerParcelable's CREATOR, which this class's loader finds.
		in.readList(this.marker, CircumSearchResultContainerParcelable.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// writeList writes each marker as a Parcelable value, which the reading constructor
		// mirrors.
		dest.writeList(this.marker);
	}
}
