/*
 * Button action, not offered offline, that runs an UpdateInGroupwareCommand on the delegate's
 * context. The command is given the PUT request method and the delegate's work space.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.groupware.command.UpdateInGroupwareCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class AddToGroupwareAction extends AbstractEntryAction<AttributeContainerParcelable> {

    public AddToGroupwareAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_groupware_add;
    }

    @Override
    public int getStringRes() {
        return R.string.AddCoPeToGroupwareAction_title;
    }

    @Override
    public void execute(RetainedFragment aRetainedFragment) {
        // Only the request method and the work space are passed to the command; the selected
        // entries are not.
        mEntryActionDelegate.getDelegateContext().executeCommand(new UpdateInGroupwareCommand(RestHttpRequestMethod.PUT,mEntryActionDelegate.getWorkSpace()));
    }

}
