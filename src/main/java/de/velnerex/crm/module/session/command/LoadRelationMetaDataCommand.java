/*
 * Fetches dependent-mask relations for the available entities and replaces the whole
 * RELATIONMETADATA table with them. Each relation gets the owning entity key and its
 * hidden-in-subview flag before being written in bulk per entity. The truncate and all inserts
 * share one transaction.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.DependentMaskConfigParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataMapParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadRelationMetaDataCommand extends AbstractLoginCommand<RelationMetaDataMapParcelable> {

    public LoadRelationMetaDataCommand() {
        super("metadata/v1/masks/dependent", RestHttpRequestMethod.GET, RelationMetaDataMapParcelable.class, "");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void executeRestRequest() throws IOException {
        // The same entity list limits both the master and the slave parameter.
        ArrayList<String> lAvailableEntities = EntityMetaDataLogicController.availableEntities(mRetainedFragment);
        mQueryParams.put("master", lAvailableEntities);
        mQueryParams.put("slave", lAvailableEntities);
        super.executeRestRequest();
    }

    @Override
    protected void writeToOfflineStorage(String _responseString) {
        if (mResultParcelable != null) {
            SQLiteDatabase lWritableDatabase = DatabaseManager.getInstance().openTransaction();
            // The table is truncated first, so it holds only this response. If the response has an
            // empty map, the table is left empty.
            DatabaseManager.getInstance().truncateTable("RELATIONMETADATA", lWritableDatabase);
            for (Map.Entry<String, List<DependentMaskConfigParcelable>> entry : mResultParcelable.dependentMaskConfigs.entrySet()) {
                List<DependentMaskConfigParcelable> dependentList = entry.getValue();
                List<RelationMetaDataParcelable> metaDataparcels = new ArrayList<>();
                for (DependentMaskConfigParcelable dependent : dependentList) {
                    // The relation objects from the response are modified in place. The map key
                    // becomes their entity, and the wrapper's hiddenInSubview flag is copied onto
                    // them.
                    dependent.relation.entity = entry.getKey();
                    dependent.relation.hiddenInSubView = dependent.hiddenInSubview;
                    metaDataparcels.add(dependent.relation);
                }
                // Both lists have the same size here, since each dependent adds one relation. The
                // check only skips empty entries.
                if (dependentList.size() > 0 && metaDataparcels.size() > 0) {
                    DatabaseManager.getInstance().createBulk(lWritableDatabase, metaDataparcels, RelationMetaDataContract.columnInfo);
                }
            }
            DatabaseManager.getInstance().closeTransaction(lWritableDatabase);
        }
    }

}
