/*
 * Defines the rWSPAC table, which links wspID values to acPK values with an integer orderCol.
 */
package de.velnerex.crm.core.persistence.contract;

import android.provider.BaseColumns;

public final class RelationWspAcContract {
    public static abstract class RelationWspAcEntry implements BaseColumns {
        public static final String TABLE_NAME_R_WSPAC = "rWSPAC";
        public static final String COLUMN_NAME_WSP_ID = "wspID";
        public static final String COLUMN_NAME_AC_ID = "acPK";
        public static final String COLUMN_NAME_ORDER = "orderCol";
        /**
         * UNIQUE on the pair with REPLACE lets each acPK appear once per wspID, so linking an
         * existing pair again replaces its row and its orderCol value.
         */
        public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME_R_WSPAC +
                "(" +
                COLUMN_NAME_WSP_ID + " TEXT," +
                COLUMN_NAME_AC_ID + " TEXT, " +
                COLUMN_NAME_ORDER + " INTEGER, " +
                "UNIQUE (" + COLUMN_NAME_WSP_ID + "," + COLUMN_NAME_AC_ID + ") ON CONFLICT REPLACE" +
                ")";
        public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_R_WSPAC;
    }
}
