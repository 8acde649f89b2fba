/*
 * Holds one map marker from a circum search result: its entity, key, display name, address,
 * coordinates and a list of extra field infos. Instances travel between components as Parcelables.
 * The field order in writeToParcel and in the Parcel constructor must match exactly.
 */
package de.velnerex.crm.module.circumSearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class CircumSearchMarkerParcelable implements Parcelable
{
	public static final Parcelable.Creator<CircumSearchMarkerParcelable> CREATOR = new Parcelable.Creator<CircumSearchMarkerParcelable>()
	{
		@Override
		public CircumSearchMarkerParcelable createFromParcel(Parcel source)
		{
			return new CircumSearchMarkerParcelable(source);
		}

		@Override
		public CircumSearchMarkerParcelable[] newArray(int size)
		{
			return new CircumSearchMarkerParcelable[size];
		}
	};

	public String entity;

	public String pk;

	public String displayName;

	public String composedAddress;

	public double lat;

	public double lng;

	public ArrayList<CircumSearchMetaInfoParcelable> metaInfo;

	public CircumSearchMarkerParcelable()
	{
		super();
	}

	/**
	 * The reads follow the same order as writeToParcel: four strings, two doubles, then the list.
	 * Reordering either side corrupts every later field.
	 */
	private CircumSearchMarkerParcelable(Parcel in)
	{
		this.entity = in.readString();
		this.pk = in.readString();
		this.displayName = in.readString();
		this.composedAddress = in.readString();
		this.lat = in.readDouble();
		this.lng = in.readDouble();

		// A new list is created first because readList only appends into an existing list.
		this.metaInfo = new ArrayList<>();
		in.readList(this.metaInfo, CircumSearchMarkerParcelable.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.entity);
		dest.writeString(this.pk);
		dest.writeString(this.displayName);
		dest.writeString(this.composedAddress);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeList(this.metaInfo);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		else if (o instanceof CircumSearchMarkerParcelable)
		{
			CircumSearchMarkerParcelable other = (CircumSearchMarkerParcelable) o;
			// Two markers are equal when the other marker has a non-empty pk that matches this pk.
			// If the other pk is empty, the check falls back to Object.equals, and since o is not
			// this, the result is false.
			return !Utilities.isEmpty(other.pk) ? other.pk.equals(this.pk) : super.equals(o);
		}
		else
		{
			return super.equals(o);
		}
	}

	@Override
	public int hashCode()
	{
		int hash = 0;
		// The hash is the sum of the string hashes, and a null field adds 0. For example, pk "a"
		// with all other fields null gives 97.
		hash += this.pk == null ? 0 : this.pk.hashCode();
		hash += this.entity == null ? 0 : this.entity.hashCode();
		hash += this.displayName == null ? 0 : this.displayName.hashCode();
		hash += this.composedAddress == null ? 0 : this.composedAddress.hashCode();
		return hash;
	}
}
