/*
 * Defines the HISTORY table, which stores data text keyed by pk.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class HistoryContract {
    public static abstract class HistoryEntry implements BaseColumns {
        public static final String TABLE_NAME_HISTORY = "HISTORY";
        public static final String COLUMN_NAME_PK = "pk";
        public static final String COLUMN_NAME_DATA = "data";
        /**
         * UNIQUE on pk with REPLACE keeps one row per pk, so writing an existing pk again
         * overwrites its data. Rows with a NULL pk never conflict.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_HISTORY +
                "(" +
                COLUMN_NAME_PK + " TEXT, " +
                COLUMN_NAME_DATA + " TEXT, " +
                "UNIQUE (" + COLUMN_NAME_PK + ") ON CONFLICT REPLACE" +
                ")";
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_HISTORY;
    }
}
