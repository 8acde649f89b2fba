/*
 * Loads the app masks and quick masks for the entities available in the retained fragment. Each
 * one is serialized to JSON onto that entity's metadata, and all changed metadata is written in
 * one bulk call inside a transaction. resolveParcelable parses the response into MasksParcelable
 * before writeToOfflineStorage reads it.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.mask.MasksParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.ArrayList;

public class LoadMasksCommand extends AbstractLoginCommand<MasksParcelable> {

    public LoadMasksCommand() {
        super("metadata/v1/masks/app", RestHttpRequestMethod.GET, MasksParcelable.class, "");
        mQueryParams.put("client", "ANDROID");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void executeRestRequest() throws IOException {
        // The entity list is read when the request runs, not in the constructor, so it reflects
        // the entities available at that moment.
        mQueryParams.put("entity", EntityMetaDataLogicController.availableEntities(mRetainedFragment));
        super.executeRestRequest();
    }

    @Override
    protected void resolveParcelable(String _responseString) {
        // The response is mapped straight into MasksParcelable with the shared ObjectMapperHelper.
        mResultParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(_responseString, MasksParcelable.class);
    }

    @Override
    protected void writeToOfflineStorage(String _responseString) {
        SQLiteDatabase lWritableDatabase = DatabaseManager.getInstance().openTransaction();
        ArrayList<EntityMetaDataParcelable> lUpdatedEntityMetaData = new ArrayList<>();
        // Only keys present in masks are visited. A quick mask whose entity has no entry in masks
        // is never stored.
        for (String key : mResultParcelable.masks.keySet()) {
            EntityMetaDataParcelable lMetaData = EntityMetaDataLogicController.resolveEntityMetaData(mRetainedFragment, key);
            AppMaskParcelable lMask = mResultParcelable.masks.get(key);
            // Entities without resolvable metadata are skipped, and their masks are dropped.
            if (lMetaData != null && lMask != null) {
                lMetaData.mask = ObjectMapperHelper.INSTANCE.getMappedJson(lMask);
            }
            AppMaskParcelable lQuickMask = mResultParcelable.quickMasks.get(key);
            if (lMetaData != null && lQuickMask != null) {
                lMetaData.quickMask = ObjectMapperHelper.INSTANCE.getMappedJson(lQuickMask);
            }
            // Metadata is queued even when neither mask was present, so it is rewritten with its
            // existing mask fields.
            if (lMetaData != null) {
                lUpdatedEntityMetaData.add(lMetaData);
            }
        }
        // The bulk write is skipped when nothing resolved, but the transaction is still opened and
        // closed.
        if (lUpdatedEntityMetaData.size() > 0) {
            DatabaseManager.getInstance().createBulk(lWritableDatabase, lUpdatedEntityMetaData, EntityMetadataContract.columnInfo);
        }
        DatabaseManager.getInstance().closeTransaction(lWritableDatabase);
    }

}
