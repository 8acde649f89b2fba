/*
 * Refreshes every cached workspace that contains a given attribute container after that container
 * changed, then hands the refreshed workspaces to the shared observable. runCommandCall fills
 * mWorkSpaces. For each workspace linked to the container's pk, it swaps the stale element for a
 * freshly resolved one at the same index and makes it the current entry. For an offline-edited
 * entry it also copies a draft's values and display name onto the draft's base entry in the
 * current workspace and persists that entry. handleResultInUI expects that list to be filled,
 * dispatches change infos for each workspace and then drops the list.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.DraftsLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.RelationWspAcParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;

public class ChangeInfoCommand extends AbstractCommand {

    private String mAcPk;
    private String mCurrentWspId;
    private boolean mIsOfflineEditEntry;

    private String mFragmentTag;
    private ArrayList<WorkSpaceParcelable> mWorkSpaces;

    /**
     * Passed unchanged to handleChangeInfos for every collected workspace; the four-argument
     * constructor sets it to false.
     */
    private final boolean mDisableListSelection;

    public ChangeInfoCommand(String acPk, String workSpacePk, String fragmentTag, boolean isOfflineEditEntry) {
        this(acPk, workSpacePk, fragmentTag, false, isOfflineEditEntry);
    }

    public ChangeInfoCommand(String acPk, String workSpacePk, String fragmentTag, boolean disableListSelection, boolean isOfflineEditEntry) {
        super();
        mAcPk = acPk;
        mFragmentTag = fragmentTag;
        mCurrentWspId = workSpacePk;
        mDisableListSelection = disableListSelection;
        mIsOfflineEditEntry = isOfflineEditEntry;
    }

    @Override
    protected boolean runCommandCall() {
        // Each relation entry pairs a workspace id with a container pk; one container can appear
        // in several workspaces.
        ArrayList<RelationWspAcParcelable> workSpaceIDsFor = AttributeContainerLogicController.resolveWspIDsFor(mAcPk);
        mWorkSpaces = new ArrayList<>();
        for (RelationWspAcParcelable relationWspAcParcelable : workSpaceIDsFor) {
            WorkSpaceParcelable workSpaceParcelable = WorkSpaceLogicController.resolveWorkSpace(relationWspAcParcelable.wspId);
            // Detaches the resolved workspace from the shared observable before its element list
            // is modified.
            DefaultObservable.getInstance().deleteObserver(workSpaceParcelable);
            if (workSpaceParcelable != null) {
                if (workSpaceParcelable.elements != null) {
                    for (AttributeContainerParcelable attributeContainerParcelable : workSpaceParcelable.elements) {
                        if (attributeContainerParcelable.pk.equals(mAcPk)) {
                            // Removing and re-inserting at the same index keeps the list order.
                            // For example, the stale entry at index 3 is replaced by the freshly
                            // resolved container, which stays at index 3.
                            int index = workSpaceParcelable.elements.indexOf(attributeContainerParcelable);
                            workSpaceParcelable.elements.remove(index);
                            AttributeContainerParcelable ac =
                                    AttributeContainerLogicController.resolveAttributeContainer(relationWspAcParcelable.acPk, relationWspAcParcelable.wspId);

                            workSpaceParcelable.elements.add(index, ac);
                            workSpaceParcelable.mCurrentEntry = ac;
                            // The offline branch acts only when the resolved container is a
                            // DraftParcelable; for any other type the loop over the current
                            // workspace changes nothing.
                            if (mIsOfflineEditEntry) {
                                WorkSpaceParcelable currentWsp = WorkSpaceLogicController.resolveWorkSpace(mCurrentWspId);
                                DefaultObservable.getInstance().deleteObserver(currentWsp);
                                for (AttributeContainerParcelable currentWspAC : currentWsp.elements) {
                                    if (ac instanceof DraftParcelable) {
                                        // The base entry is found by comparing each element's pk
                                        // with the draft's baseAC.
                                        if (currentWspAC.pk.equals(((DraftParcelable) ac).baseAC)) {
                                            index = currentWsp.elements.indexOf(currentWspAC);
                                            DraftParcelable draftParcelable = (DraftParcelable) ac;
                                            AttributeContainerParcelable updateAC = currentWsp.elements.get(index);
                                            updateAC.values = draftParcelable.values;
                                            updateAC.displayName = DraftsLogicController.resolveAttributeContainerDisplayName(draftParcelable);
                                            currentWsp.mCurrentEntry = updateAC;
                                            // The updated base entry is persisted under the
                                            // current workspace id, and that workspace is queued
                                            // for notification as well.
                                            AttributeContainerLogicController.persistAttributeContainer(mContext, updateAC, mCurrentWspId, mFragmentTag);
                                            mWorkSpaces.add(currentWsp);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Leaves the loop right after the element list was modified during its
                            // own iteration, so that iterator is not advanced again.
                            break;
                        }
                    }
                }
                // Added even when its elements are null or no element matched the pk, so every
                // workspace that resolved to non-null is notified.
                mWorkSpaces.add(workSpaceParcelable);
            }
        }
        return super.runCommandCall();
    }

    @Override
    protected boolean handleResultInUI() {
        for (WorkSpaceParcelable workSpaceParcelable : mWorkSpaces) {
            DefaultObservable.getInstance().handleChangeInfos(workSpaceParcelable, mDisableListSelection, mFragmentTag);
            DefaultObservable.getInstance().deleteObserver(workSpaceParcelable);
        }
        // Clearing and nulling the list releases the workspace references once they have been
        // dispatched.
        if (mWorkSpaces != null) {
            mWorkSpaces.clear();
            mWorkSpaces = null;
        }
        return super.handleResultInUI();
    }
}
