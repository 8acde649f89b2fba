/*
 * Maps attribute metadata records to and from rows of one SQLite table, plugging into the shared
 * DefaultDataBaseStrategy. A single lazily created instance supplies four things: the table name,
 * a positional array of field values, a ContentValues map for writes, and a factory that rebuilds
 * a record from the current cursor row. The same 45 fields appear in all three conversions. Column
 * names are never written inline but looked up by key in AttributeMetaDataContract.columnInfo, so
 * the contract must hold every key used here. Writes and reads must agree on each field's type:
 * flags go in as booleans and come back as integers compared to 1.
 */
package de.velnerex.crm.core.persistence.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.io.Serializable;

/**
 * T bounds the record type accepted by getContentValues and returned by createDataBaseObject,
 * while getRawValues takes the plain parcelable type and so accepts any attribute metadata record.
 */
public class AttributeMetaDataBaseStrategy<T extends AttributeMetaDataParcelable> extends DefaultDataBaseStrategy<T> {

    /**
     * Holds the one shared instance once getInstance has run; it stays null before that, so code
     * reading this field directly instead of calling getInstance can see null.
     */
    public static AttributeMetaDataBaseStrategy INSTANCE;

    /**
     * Private so that instances only come from getInstance.
     */
    private AttributeMetaDataBaseStrategy() {}

    /**
     * Synchronized so two threads calling for the first time cannot each create an instance; later
     * calls just return the stored one. The return type is raw, so callers make unchecked generic
     * calls on it.
     */
    public static synchronized AttributeMetaDataBaseStrategy getInstance() {

        if(INSTANCE == null) {
            INSTANCE = new AttributeMetaDataBaseStrategy();
        }

        return INSTANCE;
    }

    @Override
    public String getTableName() {
        // Every instance reports the same fixed table, so all attribute metadata shares one table
        // whatever T is.
        return "ATTRIBUTEMETADATA";
    }

    /**
     * Returns the 45 field values as one array; primitive fields are autoboxed so they fit the
     * Serializable element type.
     */
    @Override
    public Serializable[] getRawValues(AttributeMetaDataParcelable object) {

        // Positions are fixed only by this literal and differ from the order in getContentValues:
        // here id is first and _type is the 40th of 45 entries, while getContentValues writes
        // _type first. Anything that reads this array by index depends on this order, so inserting
        // a field in the middle shifts every later index.
        Serializable[] values = new Serializable[] {
                object.id, object.entityName, object.displayName, object.inputMask, object.inputMaskError,
                object.inputMaskExample, object.readable, object.readOnly, object.readOnlyApp, object.required,
                object.useUpperCase, object.writeOnce, object.calculated, object.confidential, object.visible,
                object.unique, object.uniqueWarning, object.doubletCheckField, object.maxLength, object.horizontalAlignment,
                object.lookupRelation, object.lookupEntity, object.keyRange, object.picklist, object.emptyKeyAllowed,
                object.numericLookup, object.keyFieldVisible, object.keyFieldInListVisible, object.descriptionFieldVisible,
                object.descriptionFieldInListVisible, object.largeKeyField, object.integerInputOnly, object.unit,
                object.useGrouping, object.minimum, object.maximum, object.displayDigits, object.editDigits,
                object.timeFieldVisible, object._type, object.displayLookupSymbol, object.displayLookupSymbolInList,
                object.maxFileSize, object.maxWidth, object.maxHeight
        };

        return values;
    }

    /**
     * Builds the write map with one entry per field, under the column name the contract returns
     * for each key. ContentValues keeps only the last value per column, so two keys resolving to
     * the same column would overwrite each other without error.
     */
    @Override
    public ContentValues getContentValues(T object) {

        ContentValues values = new ContentValues();
        // Each key string must exist in columnInfo. The column name it yields is also what the
        // cursor lookups in createDataBaseObject search for, so write and read keys have to stay
        // paired.
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_TYPE"), object._type);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ID"), object.id);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITYNAME"), object.entityName);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME"), object.displayName);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INPUTMASK"), object.inputMask);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INPUTMASK_ERROR"), object.inputMaskError);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INPUTMASK_EXAMPLE"), object.inputMaskExample);
        // Flags such as calculated are put as booleans; Android's SQLite binding stores them as 1
        // or 0, which is why createDataBaseObject tests each flag with == 1.
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_CALCULATED"), object.calculated);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_CONFIDENTIAL"), object.confidential);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXLENGTH"), object.maxLength);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HORIZONTAL_ALIGNMENT"), object.horizontalAlignment);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_READABLE"), object.readable);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_READONLY"), object.readOnly);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_READONLY_APP"), object.readOnlyApp);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_REQUIRED"), object.required);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UPPERCASE"), object.useUpperCase);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_WRITEONCE"), object.writeOnce);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_VISIBLE"), object.visible);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UNIQUE"), object.unique);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UNIQUEWARNING"), object.uniqueWarning);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DOUBLETCHECKFIELD"), object.doubletCheckField);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_TIMEFIELD_VISIBLE"), object.timeFieldVisible);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAY_DIGITS"), object.displayDigits);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_EDIT_DIGITS"), object.editDigits);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXIMUM"), object.maximum);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MINIMUM"), object.minimum);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_USE_GROUPING"), object.useGrouping);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UNIT"), object.unit);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_RELATION"), object.lookupRelation);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_ENTITY"), object.lookupEntity);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_KEY_RANGE"), object.keyRange);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_PICKLIST"), object.picklist);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_EMPTYKEY_ALLOWED"), object.emptyKeyAllowed);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_NUMERIC_LOOKUP"), object.numericLookup);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INTEGER_INPUT_ONLY"), object.integerInputOnly);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_KEYFIELD_VISIBLE"), object.keyFieldVisible);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_KEYFIELD_INLIST_VISIBLE"), object.keyFieldInListVisible);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DESC_VISIBLE"), object.descriptionFieldVisible);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DESC_INLIST_VISIBLE"), object.descriptionFieldInListVisible);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LARGE_KEYFIELD"), object.largeKeyField);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYLOOKUPSYMBOL"), object.displayLookupSymbol);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYLOOKUPSYMBOLINLIST"), object.displayLookupSymbolInList);
        // maxFileSize, maxWidth and maxHeight are read back with getInt, so a value outside the
        // int range would not survive a write and read round trip.
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXFILESIZE"), object.maxFileSize);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXWIDTH"), object.maxWidth);
        values.put(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXHEIGHT"), object.maxHeight);

        return values;
    }

    /**
     * Rebuilds one record from the row the cursor currently points at, so the cursor must already
     * sit on a row. Each column is found by name through getColumnIndex, which returns -1 for a
     * name the query did not select. Reading index -1 throws, so the query must include every
     * column named below.
     */
    @Override
    public T createDataBaseObject(SQLiteDatabase database, Cursor cursor) {

        // Always instantiates the plain parcelable class, whatever T the caller uses.
        final AttributeMetaDataParcelable object = new AttributeMetaDataParcelable();
        // _type is read first as in getContentValues, but the order of reads has no effect because
        // each column is located by name, not position.
        object._type = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_TYPE")));
        object.id = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ID")));
        object.entityName = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_ENTITYNAME")));
        object.displayName = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME")));
        object.inputMask = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INPUTMASK")));
        object.inputMaskError = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INPUTMASK_ERROR")));
        object.inputMaskExample = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INPUTMASK_EXAMPLE")));
        object.maxLength = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXLENGTH")));
        object.horizontalAlignment = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_HORIZONTAL_ALIGNMENT")));
        // Flags are decoded by comparing to 1: a stored 1 gives true, 0 gives false, and any other
        // integer such as 2 or -1 also gives false.
        object.readable = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_READABLE"))) == 1;
        object.readOnly = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_READONLY"))) == 1;
        object.readOnlyApp = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_READONLY_APP"))) == 1;
        object.required = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_REQUIRED"))) == 1;
        object.useUpperCase = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UPPERCASE"))) == 1;
        object.writeOnce = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_WRITEONCE"))) == 1;
        object.calculated = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_CALCULATED"))) == 1;
        object.confidential = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_CONFIDENTIAL"))) == 1;
        object.visible = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_VISIBLE"))) == 1;
        object.unique = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UNIQUE"))) == 1;
        object.uniqueWarning = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UNIQUEWARNING"))) == 1;
        object.doubletCheckField = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DOUBLETCHECKFIELD"))) == 1;
        object.timeFieldVisible = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_TIMEFIELD_VISIBLE"))) == 1;
        object.editDigits = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_EDIT_DIGITS")));
        object.displayDigits = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAY_DIGITS")));
        object.unit = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_UNIT")));
        object.useGrouping = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_USE_GROUPING"))) == 1;
        // Bounds are read as text, so a bound stored as the number 10 comes back as the string
        // "10" and a caller comparing numbers has to parse it.
        object.minimum = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MINIMUM")));
        object.maximum = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXIMUM")));
        object.lookupRelation = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_RELATION")));
        object.lookupEntity = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LOOKUP_ENTITY")));
        object.keyRange = cursor.getString(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_KEY_RANGE")));
        object.picklist = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_PICKLIST"))) == 1;
        object.emptyKeyAllowed = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_EMPTYKEY_ALLOWED"))) == 1;
        object.numericLookup = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_NUMERIC_LOOKUP"))) == 1;
        object.integerInputOnly = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_INTEGER_INPUT_ONLY"))) == 1;
        object.keyFieldVisible = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_KEYFIELD_VISIBLE"))) == 1;
        object.keyFieldInListVisible = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_KEYFIELD_INLIST_VISIBLE"))) == 1;
        object.descriptionFieldVisible = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DESC_VISIBLE"))) == 1;
        object.descriptionFieldInListVisible = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DESC_INLIST_VISIBLE"))) == 1;
        object.largeKeyField = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_LARGE_KEYFIELD"))) == 1;
        object.displayLookupSymbol = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYLOOKUPSYMBOL"))) == 1;
        object.displayLookupSymbolInList = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYLOOKUPSYMBOLINLIST"))) == 1;
        object.maxFileSize = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXFILESIZE")));
        object.maxWidth = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXWIDTH")));
        object.maxHeight = cursor.getInt(cursor.getColumnIndex(AttributeMetaDataContract.columnInfo.getColumnName("COLUMN_NAME_MAXHEIGHT")));

        // The cast is unchecked at runtime because of erasure, so this line itself never fails.
        return (T) object;
    }
}
