/*
 * Requests document metadata for the first selected entry by running a DocumentMetaDataCommand on
 * the delegate's level fragment, passing the entry's pk, its "DocumentName.Document" value and the
 * fragment's tag.
 */
package de.velnerex.crm.core.level.action;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.DocumentMetaDataCommand;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;

public class OpenDocAction extends AbstractEntryAction<AttributeContainerParcelable>{

    public OpenDocAction(EntryActionDelegate<AttributeContainerParcelable> delegate) {
        super(delegate);
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // The action only works from a DetailViewLevelFragment; from any other context it does
        // nothing.
        if(mEntryActionDelegate.getDelegateContext() instanceof DetailViewLevelFragment){
            DetailViewLevelFragment levelFragment = (DetailViewLevelFragment)mEntryActionDelegate.getDelegateContext();
            AttributeContainerParcelable entry = getSelectedEntries().get(0);
            // The stored document-name value must be an AttributeValueStringParcelable or null,
            // otherwise the cast throws ClassCastException.
            DocumentMetaDataCommand command = new DocumentMetaDataCommand(entry.pk, (AttributeValueStringParcelable)entry.values.get("DocumentName.Document"), levelFragment.getTag());
            levelFragment.executeCommand(command);
        }
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_download;
    }

    @Override
    public int getStringRes() {
        return R.string.DownloadDocumentAction_title;
    }

    @Override
    public boolean isAvailableOffline() {
        return true;
    }
}
