/*
 * Describes one extra field shown with a marker: its name, localized name, value and attribute
 * metadata. The three predicates classify the field as phone, mail or URL by comparing the
 * metadata type string, which lets callers choose how to present the value.
 */
package de.velnerex.crm.module.circumSearch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

public class CircumSearchMetaInfoParcelable implements Parcelable
{
	public static final Parcelable.Creator<CircumSearchMetaInfoParcelable> CREATOR = new Parcelable.Creator<CircumSearchMetaInfoParcelable>()
	{
		@Override
		public CircumSearchMetaInfoParcelable createFromParcel(Parcel source)
		{
			return new CircumSearchMetaInfoParcelable(source);
		}

		@Override
		public CircumSearchMetaInfoParcelable[] newArray(int size)
		{
			return new CircumSearchMetaInfoParcelable[size];
		}
	};

	public String fieldName;

	public String i18nFieldName;

	public AbstractAttributeValueParcelable value;

	public AttributeMetaDataParcelable metaData;

	public CircumSearchMetaInfoParcelable()
	{
		super();
	}

	/**
	 * The reads mirror the write order: two strings, then the value, then the metadata.
	 */
	private CircumSearchMetaInfoParcelable(Parcel in)
	{
		this.fieldName = in.readString();
		this.i18nFieldName = in.readString();
		// readParcelable uses this class's loader to resolve the concrete value class recorded in
		// the parcel.
		this.value = in.readParcelable(CircumSearchMetaInfoParcelable.class.getClassLoader());
		this.metaData = in.readParcelable(CircumSearchMetaInfoParcelable.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.fieldName);
		dest.writeString(this.i18nFieldName);
		dest.writeParcelable(this.value, flags);
		dest.writeParcelable(this.metaData, flags);
	}

	public boolean isPhoneField()
	{
		// This requires metaData and its _type to be non-null. Otherwise the call throws a
		// NullPointerException.
		return this.metaData._type.equals("TELEPHONE_FIELD");
	}

	public boolean isMailField()
	{
		return this.metaData._type.equals("MAIL_FIELD");
	}

	public boolean isUrlField()
	{
		return this.metaData._type.equals("URL_FIELD");
	}
}
