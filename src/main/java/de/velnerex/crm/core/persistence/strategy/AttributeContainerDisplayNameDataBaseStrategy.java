/*
 * Converts rows of the DISPLAYNAMES table to AttributeContainerDisplayNameParcelable objects and
 * back, one column per field (DISLAYNAME, acPK and wspID), through one lazily created shared
 * instance.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.search.parcelable.AttributeContainerDisplayNameParcelable;

public class AttributeContainerDisplayNameDataBaseStrategy extends DefaultDataBaseStrategy<AttributeContainerDisplayNameParcelable> {

    public static AttributeContainerDisplayNameDataBaseStrategy INSTANCE;

    private AttributeContainerDisplayNameDataBaseStrategy() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AttributeContainerDisplayNameDataBaseStrategy getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttributeContainerDisplayNameDataBaseStrategy();
        }
        return INSTANCE;
    }

    @Override
    public String getTableName() {
        return "DISPLAYNAMES";
    }

    @Override
    public AttributeContainerDisplayNameParcelable createDataBaseObject(SQLiteDatabase database, Cursor cursor) {
        final AttributeContainerDisplayNameParcelable displayName = new AttributeContainerDisplayNameParcelable();
        // The column name must match the key used in getContentValues exactly, including its
        // spelling, or reads will not find the stored value.
        displayName.displayName = cursor.getString(cursor.getColumnIndex("DISLAYNAME"));
        displayName.acPk = cursor.getString(cursor.getColumnIndex("acPK"));
        displayName.wspId = cursor.getString(cursor.getColumnIndex("wspID"));
        return displayName;
    }

    @Override
    public ContentValues getContentValues(AttributeContainerDisplayNameParcelable displayName) {
        // Only these three columns are written; the column names here must stay in step with the
        // ones read in createDataBaseObject.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("DISLAYNAME", displayName.displayName);
        contentValues.put("acPK", displayName.acPk);
        contentValues.put("wspID", displayName.wspId);
        return contentValues;
    }
}
