/*
 * Duplicate check for whole entries. While a new entry is edited, typing in a field flagged as a
 * doublet check field leads to a GetDoubletsCountCommand built from the entry's full write
 * parameter.
 */
package de.velnerex.crm.module.masklogic.entity;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.command.GetDoubletsCountCommand;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

public class DoubletCheckMaskLogicController extends DefaultDoubletMaskLogicController<GetDoubletsCountCommand>
{
    DoubletCheckMaskLogicController(EntryActionDelegate actionDelegate)
    {
	super(actionDelegate);
    }

    @Override
    protected boolean allowDoubletCheck(MaskEventLogicController.ValueTypedEvent valueTypedEvent)
    {
	// Stored entries never get this check; isNewEntry is tested before the metadata lookup.
	return AttributeContainerLogicController.isNewEntry(mDelegate.getWorkSpace().mCurrentEntry) && AttributeMetaDataLogicController.resolveAttributeMetaData(valueTypedEvent.mFieldName).doubletCheckField;
    }

    @Override
    protected GetDoubletsCountCommand resolveDoubletsCommand(MaskEventLogicController.ValueTypedEvent valueTypedEvent)
    {
	// The current entry is refreshed from the delegate context first, so the write parameter holds
	// the latest typed values rather than those of an earlier refresh.
	mDelegate.getWorkSpace().updateCurrentEntry(mDelegate.getDelegateContext());
	WorkSpaceWriteParameterParcelable saveParameter = WorkSpaceLogicController.createWriteParameter(mDelegate.getWorkSpace(), mDelegate.getWorkSpace().mCurrentEntry);
	return new GetDoubletsCountCommand(saveParameter, mDelegate.getDelegateContext().getTag());
    }
}
