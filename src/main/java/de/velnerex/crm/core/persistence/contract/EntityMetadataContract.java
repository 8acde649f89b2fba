/*
 * Describes the ENTITYMETADATA table as a tag, name and type list built in a static block.
 * createTable assembles the schema from this list, and other code can look names up by tag. Column
 * order follows registration, so ID is the fifth column.
 */
package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

public final class EntityMetadataContract {
    public static final String TABLE_NAME_EMD = "ENTITYMETADATA";
    public static ColumnContractInfo columnInfo = new ColumnContractInfo();
    static {
        columnInfo.addColumnInfo("COLUMN_NAME_CREATABLE", "CREATABLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_EDITABLE", "EDITABLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_FAVORITABLE", "FAVORITABLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_IS_OBSERVABLE", "ISOBSERVABLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_ID", "ID", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYNAME", "DISPLAYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_SHORTCUT", "SHORTCUT", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_SEARCH_SHORTCUT", "SEARCHSHORTCUT", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MASK", "MASK", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MASK_ICON", "ICON", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_QUICKMASK", "QUICKMASK", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_LUCENEDESCRIPTIONFIELDS", "LUCENEDESCRIPTIONFIELDS", "TEXT");
    }

    /**
     * Writes every column as name, type and a trailing comma, then adds a UNIQUE constraint on ID
     * with ON CONFLICT REPLACE, so storing metadata for an ID that is already present replaces
     * that row. The statement begins CREATE TABLE ENTITYMETADATA (CREATABLE NUMERIC, EDITABLE
     * NUMERIC, and continues in registration order.
     */
    public static String createTable() {
        StringBuilder tBuilder = new StringBuilder();
        for( Triple<String, String, String> tItem : columnInfo.getColumnContractInfo() ) {
            tBuilder.append(tItem.getSecond());
            tBuilder.append(" ");
            tBuilder.append(tItem.getThird());
            tBuilder.append(", ");
        }
        return "CREATE TABLE " + TABLE_NAME_EMD + " (" + tBuilder +
            " UNIQUE (" + columnInfo.getColumnName("COLUMN_NAME_ID") + ")" +
            " ON CONFLICT REPLACE" +
            ")";
    }

    public static String createDropTable() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME_EMD;
    }
}
