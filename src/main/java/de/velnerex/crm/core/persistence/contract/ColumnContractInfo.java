/*
 * Keeps an ordered list of tag, column name and type triples that contract classes fill and then
 * read back, either as a whole or by tag.
 */
package de.velnerex.crm.core.persistence.contract;

import de.velnerex.crm.util.Triple;

import java.util.ArrayList;

public class ColumnContractInfo {
    private ArrayList<Triple<String, String, String>> columnContractInfo = new ArrayList<>();

    public void addColumnInfo(String pTag, String pName, String pType) {
        columnContractInfo.add( new Triple<>(pTag, pName, pType) );
    }

    /**
     * Scans the list from the start, so the first matching tag wins, and returns null when no tag
     * matches.
     */
    public String getColumnName(String pTag) {
        for( Triple<String, String, String> tItem : columnContractInfo ) {
            if( tItem.getFirst().equals(pTag)) {
                return tItem.getSecond();
            }
        }
        return null;
    }

    /**
     * Hands out the list itself, so changes a caller makes show up in later lookups and in later
     * generated statements.
     */
    public ArrayList<Triple<String, String, String>> getColumnContractInfo() {
        return columnContractInfo;
    }
}
