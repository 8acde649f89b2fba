/*
 * Removes a draft entry. When the command runs, the draft's stored record is deleted by its
 * primary key. On the UI thread, the draft is then taken out of the workspace's element list and
 * observers are told that the workspace changed.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

/**
 * Class for deleting newEntries.
 * <p/>
 */
public class DeleteNewEntryCommand extends AbstractCommand {
    private WorkSpaceParcelable mWorkSpace;
    private AttributeContainerParcelable mDraft;

    public DeleteNewEntryCommand(final WorkSpaceParcelable aWorkSpace,
                                 final AttributeContainerParcelable aDraft) {
        mWorkSpace = aWorkSpace;
        mDraft = aDraft;
    }

    @Override
    protected boolean runCommandCall() {

        AttributeContainerLogicController.deleteDraft(mDraft.pk);

        return super.runCommandCall();
    }

    @Override
    protected boolean handleResultInUI() {

        // Removal uses the list's equality check, so mDraft must match an element of the list; the
        // update is sent even if nothing was removed.
        mWorkSpace.elements.remove(mDraft);

        DefaultObservable.getInstance().handleWorkSpaceUpdate(mWorkSpace, "");
        return super.handleResultInUI();
    }
}
