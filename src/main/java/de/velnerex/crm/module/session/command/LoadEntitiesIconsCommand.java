/*
 * Synchronises entity mask icons with the server. Before the request it sends a map from each
 * locally known entity id to an MD5 hash of its icon, or null when the entity has no icon. After
 * the response it writes the returned icons into the entity metadata table. Entities missing from
 * the response keep their stored icons.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.EntityIconsParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadEntitiesIconsCommand extends AbstractLoginCommand<EntityIconsParcelable> {

  public LoadEntitiesIconsCommand() {
    super("metadata/v1/entities/icons", RestHttpRequestMethod.GET, EntityIconsParcelable.class, "");
    mQueryParams.put("client", "ANDROID");
  }

  @Override
  protected void executeRestRequest() throws IOException {
    SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
    // Entity metadata is resolved between an opened and a closed transaction.
    ArrayList<EntityMetaDataParcelable> entities = EntityMetaDataLogicController.resolveEntityMetaDatas(mRetainedFragment);
    DatabaseManager.getInstance().closeTransaction(db);
    Map<String, String> iconHashs = new HashMap<>();
    for (EntityMetaDataParcelable entityMetaDataParcelable : entities) {
      // An empty or missing icon maps to null instead of a hash; otherwise the MD5 of the icon
      // string's bytes is upper-cased.
      String md5 = !Utilities.isEmpty(entityMetaDataParcelable.maskIcon) ? Utilities.md5(entityMetaDataParcelable.maskIcon.getBytes()).toUpperCase() : null;
      iconHashs.put(entityMetaDataParcelable.id, md5);
    }
    // The hash map becomes the request payload that the parent sends.
    mPayload = new EntityIconsParcelable(iconHashs);
    super.executeRestRequest();
  }

  @Override
  protected void writeToOfflineStorage(String result) {
    SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
    List<EntityMetaDataParcelable> updateList = new ArrayList<>();
    // Each returned entity is looked up locally, and its maskIcon is replaced with the returned
    // value.
    for (Map.Entry<String, String> icons : mResultParcelable.icons.entrySet()) {
      EntityMetaDataParcelable entityMetaDataParcelable = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, icons.getKey());
      entityMetaDataParcelable.maskIcon = icons.getValue();
      updateList.add(entityMetaDataParcelable);
    }
    // The bulk write is skipped for an empty response, but the transaction is still closed.
    if (updateList.size() > 0) {
      DatabaseManager.getInstance().createBulk(db, updateList, EntityMetadataContract.columnInfo);
    }
    DatabaseManager.getInstance().closeTransaction(db);
  }

}
