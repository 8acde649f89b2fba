/*
 * Maps each link between a workspace and one of its attribute containers, together with its
 * position, onto a row of the rWSPAC table, using hard-coded column names.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;

public class RelationWspAcDataBaseStrategy extends DefaultDataBaseStrategy<RelationWspAcParcelable> {

    private RelationWspAcDataBaseStrategy() {
        super();
    }

    public static synchronized RelationWspAcDataBaseStrategy getInstance() {
        if (INSTANCE == null)
            INSTANCE = new RelationWspAcDataBaseStrategy();
        return INSTANCE;
    }

    public static RelationWspAcDataBaseStrategy INSTANCE;

    @Override
    public RelationWspAcParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        RelationWspAcParcelable object = new RelationWspAcParcelable();
        object.acPk = cursor.getString(cursor.getColumnIndex("acPK"));
        object.wspId = cursor.getString(cursor.getColumnIndex("wspID"));
        // The order column is what WorkSpaceDataBaseStrategy sorts by when it rebuilds a
        // workspace's element list.
        object.order = cursor.getInt(cursor.getColumnIndex("orderCol"));
        return object;
    }

    @Override
    public ContentValues getContentValues(RelationWspAcParcelable entry) {
        ContentValues values = new ContentValues();
        // These column names must match the raw SQL in WorkSpaceDataBaseStrategy, which queries
        // wspID, acPK and orderCol by name.
        values.put("wspID", entry.wspId);
        values.put("acPK", entry.acPk);
        values.put("orderCol", entry.order);
        return values;
    }

    @Override
    public String getTableName() {
        return "rWSPAC";
    }
}
