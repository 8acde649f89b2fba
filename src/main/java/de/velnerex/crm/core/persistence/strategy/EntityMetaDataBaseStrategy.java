/*
 * Persists entity metadata rows in the ENTITYMETADATA table, with each column name resolved by key
 * through EntityMetadataContract.columnInfo. It supplies the ContentValues used by single inserts
 * and the positional raw values used by the inherited insertBulk. Rows are rebuilt from the cursor
 * with the four flag columns read as true only for 1. One lazily created instance is shared by all
 * callers.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.io.Serializable;

public class EntityMetaDataBaseStrategy extends DefaultDataBaseStrategy<EntityMetaDataParcelable>
	{
	public static EntityMetaDataBaseStrategy INSTANCE;

	private EntityMetaDataBaseStrategy()
		{
		}

	/**
	 * Synchronized so that concurrent first calls through this method create only one instance.
	 */
	public synchronized static EntityMetaDataBaseStrategy getInstance()
		{
		if (INSTANCE == null)
			{
			INSTANCE = new EntityMetaDataBaseStrategy();
			}

		return INSTANCE;
		}

	/**
	 * insertBulk binds rawValues[i] to column i of the ColumnContractInfo it is given and casts by
	 * that column's type, so this order must match the contract's column order: the four flags
	 * must sit at NUMERIC columns, where true becomes 1 and false or null becomes 0, and the eight
	 * strings at TEXT columns. Overriding this is what lets insertBulk store this type at all,
	 * because the inherited version returns null and insertBulk then skips each object.
	 */
	@Override
	public Serializable[] getRawValues(EntityMetaDataParcelable parcelable)
		{
		return new Serializable[] { parcelable.creatable, parcelable.editable, parcelable.favoritable, parcelable.observable, parcelable.id,
				parcelable.displayName, parcelable.shortCut, parcelable.searchShortCut, parcelable.mask, parcelable.maskIcon, parcelable.quickMask,
				parcelable.luceneFields };
		}

	@Override
	public ContentValues getContentValues(EntityMetaDataParcelable parcelable)
		{
		final ContentValues cv = new ContentValues();
		// SQLite stores these booleans as 1 or 0, which is what the == 1 checks in
		// createDataBaseObject rely on.
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_CREATABLE"), parcelable.creatable);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_EDITABLE"), parcelable.editable);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_FAVORITABLE"), parcelable.favoritable);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_IS_OBSERVABLE"), parcelable.observable);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_ID"), parcelable.id);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME"), parcelable.displayName);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SHORTCUT"), parcelable.shortCut);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SEARCH_SHORTCUT"), parcelable.searchShortCut);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK"), parcelable.mask);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK_ICON"), parcelable.maskIcon);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_QUICKMASK"), parcelable.quickMask);
		cv.put(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_LUCENEDESCRIPTIONFIELDS"), parcelable.luceneFields);

		return cv;
		}

	@Override
	public EntityMetaDataParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor)
		{
		final EntityMetaDataParcelable parcelable = new EntityMetaDataParcelable();
		// Rows from insertBulk and from insertOrUpdateEntry both hold 1 for true, so flags read
		// back the same whichever path wrote them.
		parcelable.creatable = cursor.getInt(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_CREATABLE"))) == 1;
		parcelable.editable = cursor.getInt(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_EDITABLE"))) == 1;
		parcelable.favoritable = cursor.getInt(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_FAVORITABLE"))) == 1;
		parcelable.observable = cursor.getInt(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_IS_OBSERVABLE"))) == 1;
		// The string columns are read back as stored, with no conversion.
		parcelable.id = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_ID")));
		parcelable.displayName = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME")));
		parcelable.shortCut = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SHORTCUT")));
		parcelable.searchShortCut = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SEARCH_SHORTCUT")));
		parcelable.mask = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK")));
		parcelable.maskIcon = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_MASK_ICON")));
		parcelable.quickMask = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_QUICKMASK")));
		parcelable.luceneFields = cursor.getString(cursor.getColumnIndex(EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_LUCENEDESCRIPTIONFIELDS")));

		return parcelable;
		}

	@Override
	public String getTableName() {
		return "ENTITYMETADATA";
	}
	}
