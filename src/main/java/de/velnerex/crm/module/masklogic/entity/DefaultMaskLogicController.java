/*
 * Default mask logic whose duplicate check covers fields whose attribute metadata is marked unique
 * or uniqueWarning. It sends the typed value to a CheckDuplicateFieldValueCommand bound to that
 * field's view.
 */
package de.velnerex.crm.module.masklogic.entity;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.entity.command.CheckDuplicateFieldValueCommand;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;

public class DefaultMaskLogicController extends DefaultDoubletMaskLogicController<CheckDuplicateFieldValueCommand>
{
    public DefaultMaskLogicController(EntryActionDelegate actionDelegate)
    {
	super(actionDelegate);
    }

    @Override
    protected boolean allowDoubletCheck(MaskEventLogicController.ValueTypedEvent valueTypedEvent)
    {
	// Metadata is looked up by field name; with both flags false, no timer is started for the
	// event.
	AttributeMetaDataParcelable metaData = AttributeMetaDataLogicController.resolveAttributeMetaData(valueTypedEvent.mFieldName);
	return metaData.uniqueWarning || metaData.unique;
    }

    @Override
    protected CheckDuplicateFieldValueCommand resolveDoubletsCommand(MaskEventLogicController.ValueTypedEvent valueTypedEvent)
    {
	// The field name doubles as view tag, and the cast requires that view to be an
	// AbstractFieldView; the command also gets this fragment's tag.
	return new CheckDuplicateFieldValueCommand((AbstractFieldView) mDelegate.getDelegateContext().getView().findViewWithTag(valueTypedEvent.mFieldName), valueTypedEvent.mCurrentValue, mDelegate.getDelegateContext().getTag());
    }
}
