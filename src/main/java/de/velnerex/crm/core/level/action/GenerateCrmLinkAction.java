/*
 * Starts a link-generation command chain for the first selected entry, using the delegate's entity
 * name and the entry's pk and display name. It implements IButtonAction directly rather than
 * extending AbstractEntryAction, so it keeps its own delegate reference and has an empty dispose.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.command.GenerateCrmLinkCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class GenerateCrmLinkAction implements IButtonAction {

    private EntryActionDelegate<AttributeContainerParcelable> mActionDelegate;

    public GenerateCrmLinkAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        mActionDelegate = delegate;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // Without a hosting level fragment nothing happens; with one, the selection must hold at
        // least one entry or get(0) throws.
        if(mActionDelegate.getDelegateContext() != null){
            String entity = mActionDelegate.getEntityName();
            AttributeContainerParcelable container = mActionDelegate.getSelectedEntries().get(0);
            retainedFragment.getCommandLogicController().createCommandChain(retainedFragment, new GenerateCrmLinkCommand(entity, container.pk, container.displayName));
        }

    }

    @Override
    public void dispose() {

    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_send_link;
    }

    @Override
    public int getStringRes() {
        return R.string.sendLink;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }
}
