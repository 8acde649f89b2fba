/*
 * Sends an UpdateInGroupwareCommand with the HTTP DELETE method for the delegate's current
 * workspace, executed on the delegate's level fragment. The selected entries are not read, so the
 * outcome depends only on the workspace; the action is unavailable offline.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.module.groupware.command.UpdateInGroupwareCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class RemoveFromGroupwareAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public RemoveFromGroupwareAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        AbstractLevelFragment fragment = mEntryActionDelegate.getDelegateContext();
        // The command is built on each execute, so the workspace is read when the action runs
        // rather than at construction.
        fragment.executeCommand(new UpdateInGroupwareCommand(RestHttpRequestMethod.DELETE, mEntryActionDelegate.getWorkSpace()));
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_groupware_remove;
    }

    @Override
    public int getStringRes() {
        return R.string.RemoveCoPeFromGroupwareAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}
