/*
 * Requests symbol images for a list of entities at a size scaled to the screen density, and stores
 * the returned value per entity in the metadata store, without showing a progress indicator.
 */
package de.velnerex.crm.module.entity.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.AbstractRestCommand;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.entity.field.vo.LookupSymbolRequestParcelable;

import java.util.Map;

/**
 * Loads the symbols of the given entities from the backend
 *
 */
public class LoadLookupSymbolCommand extends AbstractRestCommand<LookupSymbolRequestParcelable, String> {

    public LoadLookupSymbolCommand(String[] entities, Context context) {
        super("image/v1/images/repository/list", RestHttpRequestMethod.POST, LookupSymbolRequestParcelable.class, "");
        // The icon size is 20 density-independent pixels converted to pixels and truncated; for
        // example, density 2.625 gives 52.5 and size 52.
        float scale = context.getResources().getDisplayMetrics().density;
        double iconSize = scale * 20.0;
        mQueryParams.put("size", String.valueOf((int) iconSize));
        mPayload = new LookupSymbolRequestParcelable(entities);
    }

    @Override
    protected void writeToOfflineStorage(String result) {
        if (mResultParcelable != null) {
            // All entries are written in one transaction, opened before the loop and closed after
            // it.
            SQLiteDatabase connection = DatabaseManager.getInstance().openTransaction();
            for (Map.Entry<String, String> entry : mResultParcelable.images.entrySet()) {
                // Each value must contain a comma. Only the second comma-separated segment is
                // stored, and a value without a comma throws ArrayIndexOutOfBoundsException.
                String[] resultArray = entry.getValue().split(",");
                MetaDataLogicController.set(entry.getKey(), resultArray[1], false);
            }
            DatabaseManager.getInstance().closeTransaction(connection);
        }
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        return false;
    }
}
