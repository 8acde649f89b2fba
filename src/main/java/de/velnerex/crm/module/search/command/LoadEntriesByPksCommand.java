/*
 * Loads a fixed list of records of one entity by primary key into a workspace result. Online, it
 * posts a pk query to the workspace search endpoint; offline, it reads the records from the local
 * database into mResultParcelable.elements. After a result arrives, handleResultCommandCall picks
 * the current entry through getElementByPk. That method tries mSelectedPk first and falls back to
 * the position mSelectedEntry. With the defaults here (no selected pk, position 0), the selection
 * aims at the record of the first pk in mPks. The favorites subclass sets both selection fields
 * after this constructor has run.
 */
package de.velnerex.crm.module.search.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.PksQueryParameterParcelable;
import de.velnerex.crm.module.search.parcelable.QueryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;

public class LoadEntriesByPksCommand extends AbstractWorkSpaceCommand {

    protected final String mEntity;
    protected ArrayList<String> mPks;

    protected int mSelectedEntry = 0;
    protected String mSelectedPk;

    /**
     * Builds the POST payload once: a result config for the entity whose display names come from
     * its ID fields, wrapped with a query naming the given pks. The list is kept by reference in
     * mPks, which the offline path and the fallback selection read later.
     */
    public LoadEntriesByPksCommand(String entity, ArrayList<String> pks, String wsId) {
        super("workspace/v1/search", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, wsId,
                false, null);

        mEntity = entity;
        mPks = pks;

        PksQueryParameterParcelable pksQuery = new PksQueryParameterParcelable(entity, mPks);

        mConfig = AttributeMetaDataLogicController.createConfigForEntity(entity, false);
        mConfig.displayNameType = ResultConfigParcelable.FieldConfigType.ID_FIELDS;
        
        mPayload = new QueryContainerParcelable(mConfig, pksQuery);
    }

    @Override
    public boolean executeOfflineRequest() {
        mResultParcelable = WorkSpaceLogicController.createOfflineWorkSpace(mEntity);

        Predicate predicate = new Predicate();
        predicate.usedInOfflineWsp = true;

        // quoted, comma separated pk list; embedded quotes are doubled
        String inParameter = "";
        // With pks [a1, b"2] the loop yields "a1","b""2". Each pk is wrapped in double quotes with
        // inner quotes doubled, and a comma follows every pk but the last.
        for (int i = 0; i < mPks.size(); i++){
            inParameter = inParameter + "\"" + String.valueOf(mPks.get(i)).replace("\"", "\"\"")
                    + (i == mPks.size() - 1 ? "\"" : "\",");
        }

        // Rows come back in rowid order, not in mPks order, so positions in elements need not
        // match positions in mPks; getElementByPk matches by pk for that reason.
        predicate.setPlainSql("PK IN (" + inParameter + ") order by rowid");

        // The read runs between openTransaction and closeTransaction on the shared DatabaseManager
        // instance, and the handle returned here is the one handed to closeTransaction.
        SQLiteDatabase db = DatabaseManager.getInstance().openTransaction();
        ArrayList<AttributeContainerParcelable> entries =
                DatabaseManager.getInstance().readEntries(AttributeContainerParcelable.class, predicate);

        mResultParcelable.elements = new ArrayList<AttributeContainerParcelable>();

        // Walks from the end so that remove(i) does not shift entries still to be visited. Rows
        // with a null values map are dropped, and every kept row gets its display name resolved by
        // pk with the "Favorite" argument.
        for (int i = entries.size() - 1; i >= 0; i--) {
            AttributeContainerParcelable attributeContainerParcelable = entries.get(i);
            if (attributeContainerParcelable.values == null) {
                entries.remove(i);
            } else {
                attributeContainerParcelable.displayName =
                        AttributeContainerLogicController.resolveAttributeContainerDisplayName(attributeContainerParcelable.pk, "Favorite");
            }
        }
        mResultParcelable.elements = entries;
        DatabaseManager.getInstance().closeTransaction(db);

        // The result is written to offline storage before the superclass offline handling runs.
        writeToOfflineStorage("");

        return super.executeOfflineRequest();
    }

    @Override
    protected void handleResultCommandCall(boolean success) {
        super.handleResultCommandCall(success);

        // Only a non-empty list gets a current entry, which getElementByPk relies on: its clamped
        // index and elements.get(index) need at least one element.
        if (mResultParcelable != null
                && mResultParcelable.elements != null
                && mResultParcelable.elements.size() > 0) {
            mResultParcelable.mCurrentEntry = getElementByPk(mResultParcelable.elements);
        }
    }

    /**
     * Picks the entry matching mSelectedPk and records its index. Otherwise it falls back to the
     * entry whose pk sits at position mSelectedEntry in mPks, or the nearest valid position.
     */
    private AttributeContainerParcelable getElementByPk(ArrayList<AttributeContainerParcelable> elements) {
        if (mSelectedPk != null) {
            for (int i = 0; i < elements.size(); i++) {
                AttributeContainerParcelable attributeContainerParcelable = elements.get(i);
                if (mSelectedPk.equals(attributeContainerParcelable.pk)) {
                    mResultParcelable.mCurrentIndex = i;
                    return attributeContainerParcelable;
                }
            }

        }
        // Example: mPks is [p1, p2, p3], mSelectedEntry is 2, and elements holds only p1 and p3
        // after the null-values filter. fallbackPk is p3, index starts at min(2, 1) = 1, and the
        // loop finds p3 at 1. If mSelectedEntry were 5, fallbackPk is null, the loop is skipped
        // and index clamps to the last element.
        String fallbackPk = mPks != null && mSelectedEntry >= 0 && mSelectedEntry < mPks.size()
                ? mPks.get(mSelectedEntry) : null;
        int index = Math.max(0, Math.min(mSelectedEntry, elements.size() - 1));
        for (int i = 0; fallbackPk != null && i < elements.size(); i++) {
            if (fallbackPk.equals(elements.get(i).pk)) {
                index = i;
                break;
            }
        }
        mResultParcelable.mCurrentIndex = index;
        return elements.get(index);
    }
}
