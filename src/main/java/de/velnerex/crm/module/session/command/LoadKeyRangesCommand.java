/*
 * Requests lookup key ranges for each key range that the attribute metadata uses. It stores each
 * returned range as JSON and queues image-symbol loads where symbols should be shown.
 * executeRestRequest builds the "range" parameter and fills mFieldNames. writeToOfflineStorage
 * then uses mFieldNames to map each returned range back to its attribute id, so the request must
 * run before storage. Follow-up LoadLookupSymbolCommand instances are appended to this command
 * through CommandLogicController.
 */
package de.velnerex.crm.module.session.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.entity.command.LoadLookupSymbolCommand;
import de.velnerex.crm.module.entity.field.vo.KeytabSetParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupSymbolParcelable;
import de.velnerex.crm.module.lookup.parcelable.KeyRangeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoadKeyRangesCommand extends AbstractLoginCommand<KeyRangeContainerParcelable> {

    /**
     * Maps key range to attribute id. If two attributes share a key range, the later one
     * overwrites the earlier mapping.
     */
    private Map<String, String> mFieldNames;

    public LoadKeyRangesCommand() {
        super("lookup/v1/keyranges", RestHttpRequestMethod.GET, KeyRangeContainerParcelable.class, "");
        mFieldNames = new HashMap<>();
    }

    @Override
    protected void executeRestRequest() throws IOException {
        ArrayList<String> usedKeyRanges = new ArrayList<>();
        for (AttributeMetaDataParcelable attributeMetaData : AttributeMetaDataLogicController.resolveLookupKeyRanges()) {
            usedKeyRanges.add(attributeMetaData.keyRange);
            mFieldNames.put(attributeMetaData.keyRange, attributeMetaData.id);
        }
        // The range list can hold the same key range more than once, because each attribute adds
        // its own entry.
        mQueryParams.put("range", usedKeyRanges);
        super.executeRestRequest();
    }

    @Override
    protected void writeToOfflineStorage(String _responseString) {
        // When the response has no keyRanges map, nothing is stored and no dependent commands are
        // queued.
        if (mResultParcelable.keyRanges == null) {
            return;
        }
        ArrayList<AbstractCommand> dependentCommands = new ArrayList<>();
        SQLiteDatabase lWritableDatabase = DatabaseManager.getInstance().openTransaction();
        for (Map.Entry<String, ArrayList<KeytabSetParcelable>> entry : mResultParcelable.keyRanges.entrySet()) {
            String keyRange = entry.getKey();
            // Each range's entry list is serialized to JSON and saved under the key range name
            // itself.
            MetaDataLogicController.set(keyRange, ObjectMapperHelper.INSTANCE.getMappedJson(entry.getValue()), false);
            // Symbol loading is decided per attribute, looked up through the id that
            // executeRestRequest stored for this range.
            if (AttributeMetaDataLogicController.shouldDisplayLookupSymbol(mFieldNames.get(keyRange))) {
                ArrayList<KeytabSetParcelable> lKeytabSetParcelables = entry.getValue();
                ArrayList<String> lImageIds = new ArrayList<>();
                for (KeytabSetParcelable k : lKeytabSetParcelables) {
                    if (k.symbol.type == LookupSymbolParcelable.LookupSymbolType.IMAGE_ID) {
                        // The image id is read from the symbol's data map under the IMAGE_ID enum
                        // name.
                        lImageIds.add(k.symbol.data.get(LookupSymbolParcelable.LookupSymbolType.IMAGE_ID.toString()).toString());
                    }
                }
                // One LoadLookupSymbolCommand per key range carries all of that range's image ids.
                // For example, a range with three image symbols and two others yields one command
                // with three ids.
                if (lImageIds.size() > 0) {
                    String[] imageIds = lImageIds.toArray(new String[lImageIds.size()]);
                    dependentCommands.add(new LoadLookupSymbolCommand(imageIds, mContext));
                }
            }
        }
        // Dependent commands are appended only after the transaction is closed, and only when at
        // least one was built.
        DatabaseManager.getInstance().closeTransaction(lWritableDatabase);
        if (dependentCommands.size() != 0) {
            CommandLogicController.getINSTANCE().appendCommandsTo(this, dependentCommands);
        }
    }

    @Override
    protected boolean shouldShowProgressIndicator() {
        // This load runs without a progress indicator.
        return false;
    }

}
