/*
 * Stores search entries in the SEARCH table and reads them back, mapping the entry's id to
 * PLAINKEY and its display name and entity to DISPLAYNAME and ENTITYNAME.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;

public class SearchDataBaseStrategy extends DefaultDataBaseStrategy<SearchParcelable> {

    private SearchDataBaseStrategy() {
        super();
    }

    public static synchronized SearchDataBaseStrategy getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SearchDataBaseStrategy();
        return INSTANCE;
    }

    public static SearchDataBaseStrategy INSTANCE;


    @Override
    public ContentValues getContentValues(SearchParcelable entry) {
        ContentValues values = new ContentValues();
        // The entry's id is kept under PLAINKEY, so a predicate selecting an entry by id has to
        // name that column.
        values.put("PLAINKEY", entry.id);
        values.put("DISPLAYNAME", entry.displayName);
        values.put("ENTITYNAME", entry.entity);
        return values;
    }

    @Override
    public SearchParcelable createDataBaseObject(SQLiteDatabase db, Cursor cursor) {
        SearchParcelable object = new SearchParcelable();
        // Columns are located by name, so the query may return them in any order or alongside
        // extra columns.
        object.id = cursor.getString(cursor.getColumnIndex("PLAINKEY"));
        object.displayName = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
        object.entity = cursor.getString(cursor.getColumnIndex("ENTITYNAME"));
        return object;
    }

    @Override
    public String getTableName() {
        return "SEARCH";
    }
}
