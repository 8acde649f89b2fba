/*
 * Drives the contact-person entry mask around its customer key field, on top of the inherited
 * doublet check. After an insert, and whenever that field changes on a new entry, it reads the
 * field's lookup value from the view. A non-empty key is written into the current entry and sent
 * as a merge-doublet command. Otherwise the read-only and required caches are cleared, the field's
 * read-only and required flags are set again, and the parent's after-insert handling runs. Events
 * are handled only when their fragment tag matches this delegate's tag.
 */
package de.velnerex.crm.module.masklogic.entity;

import android.view.View;

import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.command.MergeDoubletEntryCommand;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonMaskLogicController extends DoubletCheckMaskLogicController
{
    /**
     * Parent entity name that makes the customer key field read-only in
     * handleCustomerKeyReadOnlyState.
     */
    private static final String CUSTOMER = "Customer";
    /**
     * One string serves as field name, view tag and entry value key of the customer key lookup.
     */
    private static final String CUSTOMER_KEY_CONTACT_PERSON = "CustomerKey.ContactPerson";

    public ContactPersonMaskLogicController(EntryActionDelegate actionDelegate)
    {
	super(actionDelegate);
    }

    @Override
    public void afterInsert(MaskEventLogicController.AfterInsert afterInsert)
    {
	if(!mDelegate.getDelegateContext().getTag().equals(afterInsert.mWorkSpaceTableModel.fragmentTag))
	    return;

	updateInsertionState(afterInsert.mWorkSpaceTableModel);
    }

    @Override
    public void fieldValueChanged(MaskEventLogicController.ValueChangeEvent changeEvent)
    {
	if(!mDelegate.getDelegateContext().getTag().equals(changeEvent.mWorkSpaceTableModel.fragmentTag))
	    return;

	super.fieldValueChanged(changeEvent);

	AttributeContainerParcelable attributeContainer = changeEvent.mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry;
	// Only new entries react to a change of the customer key; edits of a stored entry get just the
	// inherited handling.
	if(attributeContainer != null && AttributeContainerLogicController.isNewEntry(attributeContainer) && CUSTOMER_KEY_CONTACT_PERSON.equals(changeEvent.mFieldName))
	    updateInsertionState(changeEvent.mWorkSpaceTableModel);
    }

    private void updateInsertionState(WorkSpaceTableModelParcelable workSpaceTableModel)
    {
	// The value is read from the on-screen field, not from the event, so both callers work from
	// the same current input.
	View fieldView = mDelegate.getDelegateContext().getView().findViewWithTag(CUSTOMER_KEY_CONTACT_PERSON);

	AttributeValueLookupVOParcelable newValue = fieldView instanceof IFieldView ? (AttributeValueLookupVOParcelable)((IFieldView)fieldView).getValue() : null;

	// A missing view, a view that is not an IFieldView, or a lookup with an empty key all give
	// shouldInsert false.
	boolean shouldInsert = newValue != null && !AttributeValueLookupVOParcelable.isEmptyKey(newValue.getPk());

	if(!shouldInsert)
	{
	    PropertyType.READONLY.getCache(workSpaceTableModel).clearCache();
	    PropertyType.REQUIRED.getCache(workSpaceTableModel).clearCache();
	}

	ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
	if(shouldInsert)
	{
	    // The lookup is stored in the entry before the write parameter is built, so the merge
	    // command carries the chosen key.
	    workSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry.values.put(CUSTOMER_KEY_CONTACT_PERSON, newValue);
	    WorkSpaceWriteParameterParcelable writeParameter = WorkSpaceLogicController.createWriteParameter(mDelegate.getWorkSpace(), workSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry);
	    commands.add(new MergeDoubletEntryCommand(workSpaceTableModel, "", writeParameter, mDelegate.getDelegateContext().getTag()));

	    mDelegate.getDelegateContext().executeCommand(commands);
	}
	else
	{
	    handleCustomerKeyReadOnlyState(mDelegate.getWorkSpace(), workSpaceTableModel);
	    super.afterInsert(new MaskEventLogicController.AfterInsert(workSpaceTableModel));
	}
    }

    public static void handleCustomerKeyReadOnlyState(WorkSpaceParcelable workSpace, WorkSpaceTableModelParcelable workSpaceTableModel)
    {
	FieldUtils fieldUtils = new FieldUtils(workSpaceTableModel);
	List<String> path = new ArrayList<String>();
	path.add(CUSTOMER_KEY_CONTACT_PERSON);
	// Read-only only when the workspace has a parent whose entity is Customer; a null parent
	// leaves it editable. Required is set in every case.
	fieldUtils.setReadOnly(workSpace.metaData.parent != null && CUSTOMER.equals(workSpace.metaData.parent.entity), path);
	fieldUtils.setRequired(true, path);

    }
}
