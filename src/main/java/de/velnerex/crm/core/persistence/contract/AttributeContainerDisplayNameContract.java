/*
 * Defines the DISPLAYNAMES table, which stores one display name text for each pair of wspID and
 * acPK.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class AttributeContainerDisplayNameContract {
    public static abstract class AttributeContainerDisplayNameEntry implements BaseColumns {
        public static final String TABLE_NAME_AC_DISPLAYNAME = "DISPLAYNAMES";
        public static final String COLUMN_NAME_AC_DISPLAYNAME = "DISLAYNAME";
        public static final String COLUMN_NAME_WSP_ID = "wspID";
        public static final String COLUMN_NAME_AC_ID = "acPK";
        /**
         * The UNIQUE pair with ON CONFLICT REPLACE makes an insert for an existing wspID and acPK
         * pair delete the old row first, so the newest name wins. Rows with a NULL in either
         * column never collide.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_AC_DISPLAYNAME +
                "(" +
                    COLUMN_NAME_AC_DISPLAYNAME + " TEXT," +
                    COLUMN_NAME_WSP_ID + " TEXT, " +
                    COLUMN_NAME_AC_ID + " TEXT, " +

                    "UNIQUE (" + COLUMN_NAME_WSP_ID + "," + COLUMN_NAME_AC_ID + ") ON CONFLICT REPLACE" +
                ")";
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_AC_DISPLAYNAME;
    }
}
