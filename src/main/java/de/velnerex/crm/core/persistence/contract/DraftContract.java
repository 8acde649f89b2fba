/*
 * Names the DRAFT table's columns and holds the statements that create and drop the table.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class DraftContract {
    public static abstract class DraftEntry implements BaseColumns {
        public static final String TABLE_NAME_DRAFT = "DRAFT";
        public static final String COLUMN_NAME_PK = "PK";
        public static final String COLUMN_NAME_ENTITYNAME = "ENTITYNAME";
        public static final String COLUMN_NAME_WRITABLE = "WRITABLE";
        public static final String COLUMN_NAME_DRAFT_DATE = "DRAFT_DATE";
        public static final String COLUMN_NAME_UPDATE_DATE = "UPDATE_DATE";
        public static final String COLUMN_NAME_DOWNLOAD_DATE = "DOWNLOAD_DATE";
        public static final String COLUMN_NAME_FAILURE_DATE = "FAILURE_DATE";
        public static final String COLUMN_NAME_VALUES = "AC_VALUES";
        public static final String COLUMN_NAME_WSP_CONFIG = "CONFIG";
        public static final String COLUMN_NAME_STATUS = "STATUS";
        public static final String COLUMN_NAME_LOCKED = "LOCKED";
        public static final String COLUMN_NAME_BASE_AC = "AC";
        public static final String COLUMN_NAME_BASE_WSP_ID = "WSP_ID";

        /**
         * The columns are created in a different order from the constants: AC and WSP_ID come
         * right after PK, which matters to any code that reads columns by position. PK is the
         * primary key with default conflict handling, while AC carries UNIQUE ON CONFLICT REPLACE.
         * Saving a draft whose AC matches an existing row therefore deletes that row first,
         * keeping one draft per AC. Several rows with a NULL AC never conflict.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_DRAFT +
            " (" +
                COLUMN_NAME_PK + " TEXT PRIMARY KEY, " +
                COLUMN_NAME_BASE_AC + " TEXT, " +
                COLUMN_NAME_BASE_WSP_ID + " TEXT, " +
                COLUMN_NAME_ENTITYNAME + " TEXT, " +
                COLUMN_NAME_WRITABLE + " NUMERIC, " +
                COLUMN_NAME_DRAFT_DATE + " TEXT, " +
                COLUMN_NAME_UPDATE_DATE + " TEXT, " +
                COLUMN_NAME_FAILURE_DATE + " TEXT, " +
                COLUMN_NAME_DOWNLOAD_DATE + " TEXT, " +
                COLUMN_NAME_VALUES + " TEXT, " +
                COLUMN_NAME_WSP_CONFIG + " TEXT, " +
                COLUMN_NAME_STATUS + " TEXT, " +
                COLUMN_NAME_LOCKED + " INTEGER, " +
                "UNIQUE (" + COLUMN_NAME_BASE_AC + ") ON CONFLICT REPLACE" +
                ")";
        /**
         * Dropping with IF EXISTS avoids an error when the table is missing.
         */
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_DRAFT;
    }
}
