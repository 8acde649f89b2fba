/*
 * Names the WORKSPACE table's columns and holds the statements that create and drop the table.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class WorkSpaceContract {
    public static abstract class WorkSpaceEntry implements BaseColumns {
        public static final String TABLE_NAME_WSP = "WORKSPACE";
        public static final String COLUMN_NAME_ID = "ID";
        public static final String COLUMN_NAME_ENTITYNAME = "ENTITYNAME";
        public static final String COLUMN_NAME_INSERT_ALLOWED = "INSERT_ALLOWED";
        public static final String COLUMN_NAME_REMOVE_ALLOWED = "REMOVE_ALLOWED";
        public static final String COLUMN_NAME_CONFIG = "RESULT_CONFIG";
        public static final String COLUMN_NAME_STATUS = "STATUS";
        public static final String COLUMN_NAME_PARENT = "PARENT";
        public static final String COLUMN_NAME_ROLE_WORKSPACE = "ROLE_WORKSPACE";
        public static final String COLUMN_NAME_LINKABLE = "LINKABLE";
        public static final String COLUMN_NAME_LOOKUP_PARENT_PK = "LOOKUP_PARENT_PK";
        public static final String COLUMN_NAME_LOOKUP_RELATION = "LOOKUP_RELATION";
        /**
         * ID is not a primary key, but UNIQUE with ON CONFLICT REPLACE gives one row per ID:
         * storing a workspace whose ID already exists deletes the old row first, while rows with a
         * NULL ID can repeat. LINKABLE is created before ROLE_WORKSPACE, the reverse of the
         * constant order, which affects code that reads columns by position.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_WSP +
                " (" +
                COLUMN_NAME_ID + " TEXT, " +
                COLUMN_NAME_ENTITYNAME + " TEXT, " +
                COLUMN_NAME_INSERT_ALLOWED + " NUMERIC, " +
                COLUMN_NAME_REMOVE_ALLOWED + " NUMERIC, " +
                COLUMN_NAME_CONFIG + " TEXT, " +
                COLUMN_NAME_STATUS + " TEXT, " +
                COLUMN_NAME_PARENT + " TEXT, " +
                COLUMN_NAME_LINKABLE + " NUMERIC, " +
                COLUMN_NAME_ROLE_WORKSPACE + " NUMERIC, " +
                COLUMN_NAME_LOOKUP_PARENT_PK + " TEXT, " +
                COLUMN_NAME_LOOKUP_RELATION + " TEXT, " +
                "UNIQUE (" + COLUMN_NAME_ID + ") ON CONFLICT REPLACE" +
                ")";
        /**
         * IF EXISTS keeps the drop from failing when the table is absent.
         */
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_WSP;
    }
}
