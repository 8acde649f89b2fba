/*
 * Keeps name/value string pairs in the METADATA table, mapping the key field to the NAME column
 * and the value field to the VALUE column in both directions. Reads and writes go through the
 * inherited CRUD methods, using one lazily created instance.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.session.parcelable.metadata.MetaDataParcelable;

public class MetaDataBaseStrategy extends DefaultDataBaseStrategy<MetaDataParcelable>
	{
	public static MetaDataBaseStrategy INSTANCE;

	private MetaDataBaseStrategy() {
	}

	/**
	 * Synchronized so that concurrent first calls through this method share a single instance.
	 */
	public synchronized static MetaDataBaseStrategy getInstance()
		{
		if (INSTANCE == null)
			{
			INSTANCE = new MetaDataBaseStrategy();
			}

		return INSTANCE;
		}

	@Override
	public ContentValues getContentValues(MetaDataParcelable parcelable)
		{
		final ContentValues cv = new ContentValues();
		cv.put("NAME", parcelable.key);
		cv.put("VALUE", parcelable.value);

		return cv;
		}

	@Override
	public MetaDataParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor)
		{
		final MetaDataParcelable parcelable = new MetaDataParcelable();
		parcelable.key = cursor.getString(cursor.getColumnIndex("NAME"));
		parcelable.value = cursor.getString(cursor.getColumnIndex("VALUE"));
		return parcelable;
		}

	@Override
	public String getTableName() {
		return "METADATA";
		}
	}
