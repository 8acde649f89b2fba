/*
 * Customer entry mask that keeps the inherited doublet check and runs the inherited after-insert
 * handling only for events whose fragment tag equals this delegate's tag.
 */
package de.velnerex.crm.module.masklogic.entity;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;

public class CustomerMaskLogicController extends DoubletCheckMaskLogicController
{
    public CustomerMaskLogicController(EntryActionDelegate actionDelegate)
    {
	super(actionDelegate);
    }

    @Override
    public void afterInsert(MaskEventLogicController.AfterInsert afterInsert)
    {
	if (!mDelegate.getDelegateContext().getTag().equals(afterInsert.mWorkSpaceTableModel.fragmentTag))
	    return;

	super.afterInsert(afterInsert);
    }
}
