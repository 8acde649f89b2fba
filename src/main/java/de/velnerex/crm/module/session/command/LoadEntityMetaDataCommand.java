/*
 * Fetches entity metadata from "metadata/v1/entities" for the app display and the Android client.
 * Once the response is parsed into mResultParcelable, writeToOfflineStorage updates the matching
 * ENTITYMETADATA rows field by field and stores the whole list in the retained fragment's cache.
 * All row updates and the cache write happen between openTransaction and closeTransaction on
 * DatabaseManager. Each update is a plain SQL string whose text values go through escapeSqlLiteral
 * and whose flags go through booleanToByte.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataListParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class LoadEntityMetaDataCommand extends AbstractLoginCommand<EntityMetaDataListParcelable> {

    public LoadEntityMetaDataCommand() {
        super("metadata/v1/entities", RestHttpRequestMethod.GET, EntityMetaDataListParcelable.class, "");
        // The filter map goes into mMatrixParams under "filter", separate from the "client" entry
        // in mQueryParams.
        Map<String, String> filter = new HashMap<>();
        filter.put("display", "app");
        mMatrixParams.put("filter", filter);
        mQueryParams.put("client", "ANDROID");
    }

    @Override
    protected void writeToOfflineStorage(String _responseString) {
        // With no parsed result, nothing is written: no rows change, no cache entry is stored, and
        // no transaction is opened.
        if (mResultParcelable != null) {
            /* update EntityMetaData */
            SQLiteDatabase lWritableDatabase = DatabaseManager.getInstance().openTransaction();
            for (EntityMetaDataParcelable entity : mResultParcelable.metaData) {
                // Reset to an empty string first, so an entity without description fields stores
                // '' instead of a value left from earlier. A list such as ["name","city"] joins to
                // "name,city".
                entity.luceneFields = "";
                if (entity.luceneDescriptionFields != null) {
                    entity.luceneFields = entity.luceneDescriptionFields.stream().collect(Collectors.joining(","));
                }
                // This is an UPDATE keyed on the entity id, so entities with no existing row are
                // not inserted. Text columns are quoted and escaped; editable, creatable and
                // favoritable are written unquoted as 1 or 0.
                String updateQuery = "UPDATE ENTITYMETADATA SET " + EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_DISPLAYNAME") + " = '" + escapeSqlLiteral(entity.displayName) +
                        "', " + EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SHORTCUT") + " = '" + escapeSqlLiteral(entity.shortCut) +
                        "', " + EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_SEARCH_SHORTCUT") + " = '" +
                        escapeSqlLiteral(entity.searchShortCut) + "', " + EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_EDITABLE") + " = " + booleanToByte(entity.editable) +
                        ", " + EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_CREATABLE") + " = " + booleanToByte(entity.creatable) + ", " +
                        EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_LUCENEDESCRIPTIONFIELDS") + " = '" + escapeSqlLiteral(entity.luceneFields) + "', " +
                        EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_FAVORITABLE") + " = " + booleanToByte(entity.favoritable) + " WHERE " +
                        EntityMetadataContract.columnInfo.getColumnName("COLUMN_NAME_ID") + " = '" + escapeSqlLiteral(entity.id) + "'";

                // The finished SQL is carried as a plain-SQL predicate for DatabaseManager.update.
                Predicate updatePredicate = new Predicate();
                updatePredicate.setPlainSql(updateQuery);
                DatabaseManager.getInstance().update(EntityMetaDataParcelable.class, updatePredicate, false);
            }
            /* store metadata cache */
            SaveListStateParcelableCacheAccessor<EntityMetaDataParcelable> saveStateParcelableAccessor = new SaveListStateParcelableCacheAccessor<>
                    (mRetainedFragment);
            // The full list is cached under "entityMetaData" before the transaction is closed.
            saveStateParcelableAccessor.getCache().put("entityMetaData", mResultParcelable.metaData);
            DatabaseManager.getInstance().closeTransaction(lWritableDatabase);
        }
    }

    private byte booleanToByte(boolean _flag) {
        // true maps to 1 and false to 0, the integer form the UPDATE writes for the flag columns.
        return (byte) (_flag ? 1 : 0);
    }

    /* doubles single quotes so the value can be placed inside a quoted SQL literal */
    private String escapeSqlLiteral(Object _value) {
        // String.valueOf turns a null value into the text "null". As an example, O'Neil becomes
        // O''Neil.
        return String.valueOf(_value).replace("'", "''");
    }

}
