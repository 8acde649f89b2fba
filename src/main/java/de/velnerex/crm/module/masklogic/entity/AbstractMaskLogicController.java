/*
 * Base handler for mask events that works on the widgets of the delegate's current view. For a
 * typed, changed or rule-checked field it looks up the view whose tag equals the field name,
 * unwraps a FieldButtonView to its inner field view, and lets that field view verify the value or
 * check its rules. Unmatched or missing views are ignored. After an insert it asks the delegate
 * context to run a mask reload for every field name of the current entry. It does not filter
 * events by fragment, so every registered controller reacts to every event.
 */
package de.velnerex.crm.module.masklogic.entity;

import android.view.View;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.core.level.command.MaskReloadCommand;
import de.velnerex.crm.module.entity.field.AbstractFieldView;
import de.velnerex.crm.module.entity.field.FieldButtonView;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.masklogic.MaskEventLogicProtocol;

/**
 * AbstractMaskLogicController which extends the MaskEventLogicProtocol.
 */
public abstract class AbstractMaskLogicController extends MaskEventLogicProtocol {

    /**
     * the entry action delegate
     */
    EntryActionDelegate mDelegate;

    /**
     * Package-private, so only subclasses in this package can extend it; the delegate supplies
     * both the view that is searched and the context that runs commands.
     */
    AbstractMaskLogicController(EntryActionDelegate pDelegate) {
        this.mDelegate = pDelegate;
    }

    public void fieldValueTyped(MaskEventLogicController.ValueTypedEvent valueTypedEvent) {

        View theDetailView = mDelegate.getDelegateContext().getView();
        // findViewWithTag yields null when no view in the tree carries this tag; neither
        // instanceof test then matches and nothing is verified.
        View theView = theDetailView.findViewWithTag(valueTypedEvent.mFieldName);

        AbstractFieldView theFieldView = null;
        if (theView instanceof AbstractFieldView) {
            theFieldView = (AbstractFieldView) theView;
        } else if (theView instanceof FieldButtonView) {
            theFieldView = ((FieldButtonView) theView).getFieldView();
        }

        if (theFieldView != null) {
            // since the AttributeValueLookupVOParcelable have their own verification logic it is not allowed to verify them here.
            if (!(valueTypedEvent.mCurrentValue instanceof AttributeValueLookupVOParcelable)) {
                theFieldView.handleVerification(theFieldView.isValid(valueTypedEvent.mCurrentValue), valueTypedEvent.mFragmentTag, true);
            }
        }
    }

    @Override
    public void afterInsert(MaskEventLogicController.AfterInsert afterInsert) {
        EntryActionDelegate theEntryActionDelegate = this.mDelegate;
        // Field names come from the model carried by the event, not from the delegate. FieldUtils
        // returns an empty list when that model has no current entry.
        MaskReloadCommand theMaskReloadCommand = new MaskReloadCommand(new FieldUtils(afterInsert.mWorkSpaceTableModel).getAllFieldNames(), theEntryActionDelegate.getDelegateContext());
        theEntryActionDelegate.getDelegateContext().executeCommand(theMaskReloadCommand);
    }

    @Override
    public void fieldValueChanged(MaskEventLogicController.ValueChangeEvent valueChangeEvent) {
        View theDetailView = mDelegate.getDelegateContext().getView();
        View theView = theDetailView.findViewWithTag(valueChangeEvent.mFieldName);

        AbstractFieldView theFieldView = this.getFieldView(theView);

        // start verification
        if (theFieldView != null) {
            // The fragment tag comes from the event's table model here, while the typed event
            // supplies its own tag.
            theFieldView.handleVerification(theFieldView.isValid(valueChangeEvent.mNewValue), valueChangeEvent.mWorkSpaceTableModel.fragmentTag, true);
        }
    }

    /**
     * Same unwrapping as in fieldValueTyped; returns null for a null view or any other view type.
     */
    private AbstractFieldView getFieldView(View pView) {
        if (pView instanceof AbstractFieldView) {
            return (AbstractFieldView) pView;
        } else if (pView instanceof FieldButtonView) {
            return ((FieldButtonView) pView).getFieldView();
        }
        return null;
    }

    @Override
    public void fieldRuleCheck(MaskEventLogicController.CheckFieldRuleEvent checkFieldRuleEvent) {
        View theDetailView = mDelegate.getDelegateContext().getView();
        View theView = theDetailView.findViewWithTag(checkFieldRuleEvent.mFieldName);

        AbstractFieldView theFieldView = this.getFieldView(theView);
        if (theFieldView != null) {
            theFieldView.handleFieldRuleCheck(checkFieldRuleEvent.mWorkSpaceTableModel.fragmentTag, checkFieldRuleEvent.mChangeType);
        }
    }
}
