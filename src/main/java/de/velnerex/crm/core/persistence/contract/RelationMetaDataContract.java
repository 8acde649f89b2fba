/*
 * Describes the RELATIONMETADATA table as a tag, name and type list filled in a static block,
 * which createTable turns into the schema in registration order.
 */
package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

public final class RelationMetaDataContract {
    public static final String TABLE_NAME_RMD = "RELATIONMETADATA";
    public static ColumnContractInfo columnInfo = new ColumnContractInfo();
    static {
        columnInfo.addColumnInfo("COLUMN_NAME_ENTITY", "ENTITY", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_RELATION_NAME", "RELATION", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MASTER", "MASTER", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_SLAVE", "SLAVE", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYNAME", "DISPLAYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_HIDDEN_IN_SUBVIEW", "HIDDEN_IN_SUBVIEW", "NUMERIC");
    }

    public static String createTable() {
        StringBuilder tBuilder = new StringBuilder();
        for( Triple<String, String, String> tItem : columnInfo.getColumnContractInfo() ) {
            tBuilder.append(tItem.getSecond());
            tBuilder.append(" ");
            tBuilder.append(tItem.getThird());
            tBuilder.append(", ");
        }
        // The key is the pair ENTITY and RELATION, so two rows may share an entity or a relation
        // name but not both, and inserting an existing pair replaces the old row. The statement
        // ends with HIDDEN_IN_SUBVIEW NUMERIC,  UNIQUE (ENTITY, RELATION) ON CONFLICT REPLACE).
        return "CREATE TABLE " + TABLE_NAME_RMD + " (" + tBuilder +
            " UNIQUE (" +
            columnInfo.getColumnName("COLUMN_NAME_ENTITY") + ", " +
            columnInfo.getColumnName("COLUMN_NAME_RELATION_NAME") +
            ") ON CONFLICT REPLACE" +
            ")";
    }

    public static String createDropTable() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME_RMD;
    }
}
