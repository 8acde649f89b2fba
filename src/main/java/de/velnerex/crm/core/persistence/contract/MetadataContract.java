/*
 * Defines the METADATA table, which stores pairs of text names and values.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class MetadataContract {
    public static abstract class MetadataEntry implements BaseColumns {
        public static final String TABLE_NAME_METADATA = "METADATA";
        /**
         * The constant is called ID, but the column it names is NAME. UNIQUE with REPLACE on that
         * column means that setting an existing name replaces its previous value.
         */
        public static final String COLUMN_NAME_ID = "NAME";
        public static final String COLUMN_NAME_VALUE = "VALUE";
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_METADATA +
            " (" +
                COLUMN_NAME_ID + " TEXT, " +
                COLUMN_NAME_VALUE + " TEXT, " +
                "UNIQUE (" + COLUMN_NAME_ID + ") ON CONFLICT REPLACE" +
            ")";
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_METADATA;
    }
}
