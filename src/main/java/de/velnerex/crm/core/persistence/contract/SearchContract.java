/*
 * Defines the SEARCH table, which stores a display name and an entity name for each PLAINKEY
 * value.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class SearchContract {
    public static abstract class SearchEntry implements BaseColumns {
        public static final String TABLE_NAME_SEARCH = "SEARCH";
        public static final String COLUMN_NAME_PLAINKEY = "PLAINKEY";
        public static final String COLUMN_NAME_DISPLAYNAME = "DISPLAYNAME";
        public static final String COLUMN_NAME_ENTITYNAME = "ENTITYNAME";

        /**
         * PLAINKEY is created as the last column although its constant is declared first. It is
         * the unique key, and inserting a known key replaces the earlier row.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_SEARCH +
            " (" +
            COLUMN_NAME_DISPLAYNAME + " TEXT, " +
            COLUMN_NAME_ENTITYNAME + " TEXT, " +
            COLUMN_NAME_PLAINKEY + " TEXT, " +
            "UNIQUE (" + COLUMN_NAME_PLAINKEY + ") ON CONFLICT REPLACE" +
            ")";
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_SEARCH;
    }
}
