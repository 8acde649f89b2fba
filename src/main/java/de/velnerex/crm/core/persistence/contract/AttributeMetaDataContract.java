/*
 * Describes the ATTRIBUTEMETADATA table as an ordered list of tag, column name and type entries,
 * filled in a static block, from which createTable builds the CREATE TABLE statement. The tags let
 * other code look up a column name through columnInfo.getColumnName instead of repeating the
 * string. Registration order is the column order of the created table.
 */
package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

public final class AttributeMetaDataContract {
    public static final String TABLE_NAME_AMD = "ATTRIBUTEMETADATA";
    /**
     * Public and not final, so anything added to or swapped into this list before createTable runs
     * changes the generated schema. The static block fills it when the class is first initialized.
     */
    public static ColumnContractInfo columnInfo = new ColumnContractInfo();
    static {
        // Tags must stay unique: getColumnName returns the first entry with a matching tag, so a
        // repeated tag would hide the later column's name.
        columnInfo.addColumnInfo("COLUMN_NAME_ID", "ID", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_ENTITYNAME", "ENTITYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYNAME", "DISPLAYNAME", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_INPUTMASK", "INPUTMASK", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_INPUTMASK_ERROR", "INPUTMASKERROR", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_INPUTMASK_EXAMPLE", "INPUTMASKEXAMPLE", "TEXT");

        columnInfo.addColumnInfo("COLUMN_NAME_READABLE", "READABLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_READONLY", "READONLY", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_READONLY_APP", "READONLYAPP", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_REQUIRED", "REQUIRED", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_UPPERCASE", "USEUPPERCASE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_WRITEONCE", "WRITEONCE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_CALCULATED", "CALCULATED", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_CONFIDENTIAL", "CONFIDENTIAL", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_VISIBLE", "VISIBLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_UNIQUE", "UNIQUEFIELD", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_UNIQUEWARNING", "UNIQUEFIELDWARNING", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_DOUBLETCHECKFIELD", "DOUBLETCHECKFIELD", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_MAXLENGTH", "MAXLENGTH", "INTEGER");
        columnInfo.addColumnInfo("COLUMN_NAME_HORIZONTAL_ALIGNMENT", "HORIZONTALALIGNMENT", "INTEGER");

        columnInfo.addColumnInfo("COLUMN_NAME_LOOKUP_RELATION", "LOOKUPRELATION", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_LOOKUP_ENTITY", "LOOKUPENTITY", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_KEY_RANGE", "KEYRANGE", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_PICKLIST", "PICKLIST", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_EMPTYKEY_ALLOWED", "EMPTYKEYALLOWED", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_NUMERIC_LOOKUP", "NUMERICLOOKUP", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_KEYFIELD_VISIBLE", "KEYFIELDVISIBLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_KEYFIELD_INLIST_VISIBLE", "KEYFIELDVISIBLEINLIST", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_DESC_VISIBLE", "DESCRIPTIONFIELDVISIBLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_DESC_INLIST_VISIBLE", "DESCRIPTIONFIELDVISIBLEINLIST", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_LARGE_KEYFIELD", "LARGEKEYFIELD", "NUMERIC");

        columnInfo.addColumnInfo("COLUMN_NAME_INTEGER_INPUT_ONLY", "INTEGERINPUTONLY", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_UNIT", "UNIT", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_USE_GROUPING", "USEROUPING", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_MINIMUM", "MINIMUM", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_MAXIMUM", "MAXIMUM", "TEXT");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAY_DIGITS", "DISPLAYDIGITS", "INTEGER");
        columnInfo.addColumnInfo("COLUMN_NAME_EDIT_DIGITS", "EDITDIGITS", "INTEGER");

        columnInfo.addColumnInfo("COLUMN_NAME_TIMEFIELD_VISIBLE", "TIMEFIELDVISIBLE", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_TYPE", "TYPE", "TEXT");

        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYLOOKUPSYMBOL", "DISPLAYLOOKUPSYMBOL", "NUMERIC");
        columnInfo.addColumnInfo("COLUMN_NAME_DISPLAYLOOKUPSYMBOLINLIST", "DISPLAYLOOKUPSYMBOLINLIST", "NUMERIC");

        columnInfo.addColumnInfo("COLUMN_NAME_MAXFILESIZE", "MAXFILESIZE", "INTEGER");
        columnInfo.addColumnInfo("COLUMN_NAME_MAXWIDTH", "MAXWIDTH", "INTEGER");
        columnInfo.addColumnInfo("COLUMN_NAME_MAXHEIGHT", "MAXHEIGHT", "INTEGER");
    }

    /**
     * Appends each entry as name, space, type and a comma, so a trailing comma and space follow
     * the last column and the UNIQUE table constraint comes after them. With only ID TEXT and
     * ENTITYNAME TEXT registered, the result would be CREATE TABLE ATTRIBUTEMETADATA (ID TEXT,
     * ENTITYNAME TEXT,  UNIQUE (ID) ON CONFLICT REPLACE), and SQLite ignores the double space.
     */
    public static String createTable() {
        StringBuilder tBuilder = new StringBuilder();
        for( Triple<String, String, String> tItem : columnInfo.getColumnContractInfo() ) {
            tBuilder.append(tItem.getSecond());
            tBuilder.append(" ");
            tBuilder.append(tItem.getThird());
            tBuilder.append(", ");
        }
        // ON CONFLICT REPLACE on ID means that reinserting metadata for an existing ID deletes the
        // old row first. If the COLUMN_NAME_ID tag were removed, getColumnName would return null
        // and the statement would read UNIQUE (null).
        return "CREATE TABLE " + TABLE_NAME_AMD + " (" + tBuilder +
            " UNIQUE (" + columnInfo.getColumnName("COLUMN_NAME_ID") + ")" +
            " ON CONFLICT REPLACE" +
            ")";
    }

    /**
     * Returns a statement that drops the table, with IF EXISTS so that it runs without error when
     * the table is absent.
     */
    public static String createDropTable() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME_AMD;
    }
}
