/*
 * Downloads field metadata for the APP preset and replaces the local ATTRIBUTEMETADATA table with
 * it inside one database transaction. The entity name of each field is derived from its id before
 * the fields are bulk-inserted entity by entity.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataMapParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadAttributeMetaDataCommand extends AbstractLoginCommand<AttributeMetaDataMapParcelable> {

  public LoadAttributeMetaDataCommand() {
    super("metadata/v1/fields", RestHttpRequestMethod.GET, AttributeMetaDataMapParcelable.class, "");
    // The preset is passed as a nested matrix parameter map under the key filter.
    Map<String, String> matrixParams = new HashMap<>();
    matrixParams.put("preset", "APP");
    mMatrixParams.put("filter", matrixParams);
  }


  @Override
  protected void writeToOfflineStorage(String result) {
    // A null result leaves the existing table untouched.
    if (mResultParcelable != null) {
      SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
      // Truncating first means fields that are absent from the response disappear locally.
      DatabaseManager.getInstance().truncateTable("ATTRIBUTEMETADATA", db);
      for (Map.Entry<String, List<AttributeMetaDataParcelable>> entry : mResultParcelable.metaData.entrySet()) {
        for (AttributeMetaDataParcelable attributeMetaData : entry.getValue()) {
          String id = attributeMetaData.id;
          // Keeps the part of the id after the first dot, so "a.b" gives "b". With no dot, indexOf
          // returns -1 and the whole id is kept.
          attributeMetaData.entityName = id.substring(id.indexOf(".") + 1, id.length());
        }
        DatabaseManager.getInstance().createBulk(db, entry.getValue(), AttributeMetaDataContract.columnInfo);
      }
      DatabaseManager.getInstance().closeTransaction(db);
    }
  }
}
