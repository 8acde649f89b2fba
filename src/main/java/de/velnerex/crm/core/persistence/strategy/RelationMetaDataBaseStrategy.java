/*
 * Maps relation metadata records onto rows of the RELATIONMETADATA table for the generic
 * DefaultDataBaseStrategy it extends, supplying raw values, ContentValues for writes, object
 * construction from a cursor row and the table name. Every column name is resolved by key through
 * RelationMetaDataContract.columnInfo, so writes and reads share one mapping and a renamed column
 * only has to change there.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import java.io.Serializable;

public class RelationMetaDataBaseStrategy extends DefaultDataBaseStrategy<RelationMetaDataParcelable> {

    private RelationMetaDataBaseStrategy() {
        super();
    }

    /**
     * Creates the single instance on first use; the method is synchronized so two threads calling
     * it at the same time cannot both find INSTANCE null and build two objects.
     */
    public static synchronized RelationMetaDataBaseStrategy getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RelationMetaDataBaseStrategy();
        return INSTANCE;
    }

    public static RelationMetaDataBaseStrategy INSTANCE;

    @Override
    public Serializable[] getRawValues(RelationMetaDataParcelable entry) {
        // Values follow the same order as the columns written in getContentValues: entity,
        // relation name, master, slave, display name, hidden flag.
        Serializable[] values =
                new Serializable[]{entry.entity, entry.name, entry.master, entry.slave, entry.displayName, entry.hiddenInSubView};
        return values;
    }

    @Override
    public ContentValues getContentValues(RelationMetaDataParcelable entry) {
        ContentValues values = new ContentValues();
        values.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITY"), entry.entity);
        values.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_RELATION_NAME"), entry.name);
        values.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MASTER"), entry.master);
        values.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_SLAVE"), entry.slave);
        values.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME"), entry.displayName);
        // SQLite binds the boolean flag as 1 or 0, and createDataBaseObject compares against that
        // 1 when reading it back.
        values.put(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HIDDEN_IN_SUBVIEW"), entry.hiddenInSubView);
        return values;
    }

    @Override
    public RelationMetaDataParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        RelationMetaDataParcelable object = new RelationMetaDataParcelable();
        object.entity = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITY")));
        object.name =
                cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_RELATION_NAME")));
        object.master = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MASTER")));
        object.slave = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_SLAVE")));
        object.displayName = cursor.getString(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName
                ("COLUMN_NAME_DISPLAYNAME")));
        // Only a stored 1 yields true; 0 or any other integer, such as 2, reads back as false.
        object.hiddenInSubView = cursor.getInt(cursor.getColumnIndex(RelationMetaDataContract.columnInfo.getColumnName
                ("COLUMN_NAME_HIDDEN_IN_SUBVIEW"))) == 1;
        return object;
    }

    @Override
    public String getTableName() {
        return "RELATIONMETADATA";
    }
}
