/*
 * Holds the table name, the column names and the create and drop statements for the
 * ATTRIBUTECONTAINER table as compile-time string constants, so queries and schema setup share one
 * spelling of each name.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class AttributeContainerContract {
    public static abstract class AttributeContainerEntry implements BaseColumns {
        public static final String TABLE_NAME_AC = "ATTRIBUTECONTAINER";
        public static final String COLUMN_NAME_PK = "PK";
        public static final String COLUMN_NAME_RIGHT_PK = "RIGHT_PK";
        public static final String COLUMN_NAME_ENTITYNAME = "ENTITYNAME";
        public static final String COLUMN_NAME_WRITABLE = "WRITABLE";
        public static final String COLUMN_NAME_FAVORITE = "FAVORITE";
        public static final String COLUMN_NAME_IS_OBSERVED = "IS_OBSERVED";
        public static final String COLUMN_NAME_UPDATE_DATE = "UPDATE_DATE";
        public static final String COLUMN_NAME_DOWNLOAD_DATE = "DOWNLOAD_DATE";
        public static final String COLUMN_NAME_VALUES = "AC_VALUES";
        public static final String COLUMN_NAME_STATUS = "STATUS";
        public static final String COLUMN_NAME_LUCENE_DESCRIPTION = "LUCENEDESCRIPTION";

        /**
         * PK is the primary key, so a second row with the same PK fails under SQLite's default
         * conflict handling. LUCENEDESCRIPTION is declared without a type, so SQLite applies no
         * type affinity to it and keeps each value in the storage class it was given.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_AC +
            " (" +
            COLUMN_NAME_PK + " TEXT PRIMARY KEY, " +
            COLUMN_NAME_RIGHT_PK + " TEXT, " +
            COLUMN_NAME_ENTITYNAME + " TEXT, " +
            COLUMN_NAME_WRITABLE + " NUMERIC, " +
            COLUMN_NAME_FAVORITE +  " NUMERIC, " +
            COLUMN_NAME_IS_OBSERVED +  " NUMERIC, " +
            COLUMN_NAME_UPDATE_DATE + " TEXT, " +
            COLUMN_NAME_DOWNLOAD_DATE + " TEXT, " +
            COLUMN_NAME_VALUES + " TEXT, " +
            COLUMN_NAME_STATUS + " TEXT, " +
            COLUMN_NAME_LUCENE_DESCRIPTION + ")";

        /**
         * IF EXISTS lets the drop run without error when the table is missing.
         */
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_AC;
    }
}
