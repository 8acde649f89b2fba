/*
 * Adds activity date rules on top of the default mask logic, acting only on events whose fragment
 * tag equals the delegate's tag. After the inherited verification of a changed value, it schedules
 * date handling on the UI thread. Moving the start carries the end along, an end before the start
 * is reset to the start, and the duration is recomputed in whole minutes. The reminder is placed
 * before the start at its previous distance or 15 minutes, or cleared when the activity type needs
 * none. Fields are found by view tag in the delegate's current view and their values are read back
 * from the views each time; after an insert it either prefills start and end locally or falls back
 * to the inherited reload.
 */
package de.velnerex.crm.module.masklogic.entity;

import android.view.View;

import de.velnerex.crm.core.level.action.EntryActionDelegate;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.util.Utilities;

import java.sql.Timestamp;

/**
 * Date Logic Controller for Create Activity and Edit Activity
 */
public class ActivityMaskLogicController extends DefaultMaskLogicController {

    public ActivityMaskLogicController(EntryActionDelegate delegate) {
        super(delegate);
    }

    @Override
    public void fieldValueChanged(final MaskEventLogicController.ValueChangeEvent valueChangeEvent) {
        // The observer is a single shared instance, so events from every open mask arrive here;
        // this check ignores those from other fragments.
        if (this.mDelegate.getDelegateContext().getTag().equals(valueChangeEvent.mWorkSpaceTableModel.fragmentTag)) {
            super.fieldValueChanged(valueChangeEvent);

            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise; either way the date rules run after the base verification above.
            this.mDelegate.getDelegateContext().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityMaskLogicController.this.handleStartEndDate(valueChangeEvent);
                }
            });
        }
    }

    @Override
    public void afterInsert(MaskEventLogicController.AfterInsert afterInsert) {
        if (this.mDelegate.getDelegateContext().getTag().equals(afterInsert.mWorkSpaceTableModel.fragmentTag)) {

            // When Utilities.isReachable returns false, start and end are filled in locally;
            // otherwise the inherited after-insert handling reloads the mask.
            if (!Utilities.isReachable(this.mDelegate.getDelegateContext().getActivity())) {
                Timestamp now = new Timestamp(System.currentTimeMillis());
                // end date defaults to 15 minutes after the start
                Timestamp after15 = new Timestamp(now.getTime() + 900000L);

                // Each field is set only if its view exists in the current layout; a missing view
                // is skipped silently.
                IFieldView<AttributeValueTimeStampParcelable> theStartDateView = this.resolveField("StartDate.Activity");
                if (theStartDateView != null) {
                    theStartDateView.setValue(new AttributeValueTimeStampParcelable(now), FieldChangeReason.PROGRAMMATIC_CHANGE);
                }
                IFieldView<AttributeValueTimeStampParcelable> theEndDateView = this.resolveField("EndDate.Activity");
                if (theEndDateView != null) {
                    theEndDateView.setValue(new AttributeValueTimeStampParcelable(after15), FieldChangeReason.PROGRAMMATIC_CHANGE);
                }
            } else {
                super.afterInsert(afterInsert);
            }
        }
    }

    /**
     * checks if the start and enddate has to be updated
     *
     * @param valueChangeEvent the ValueChangeEvent object
     */
    private void handleStartEndDate(MaskEventLogicController.ValueChangeEvent valueChangeEvent) {

        // Values are read from the views when the task runs, so they reflect the already-changed
        // field; the previous value comes only from the event, and only when it is a timestamp.
        AttributeValueTimeStampParcelable theEndDate = this.resolveTimeStampParcelable("EndDate.Activity");
        AttributeValueTimeStampParcelable theStartDate = this.resolveTimeStampParcelable("StartDate.Activity");
        AttributeValueTimeStampParcelable theRemindDate = this.resolveTimeStampParcelable("RemindDate.Activity");

        String fieldName = valueChangeEvent.mFieldName;

        Timestamp theStartDateValue = theStartDate != null ? theStartDate.value : null;
        Timestamp theEndDateValue = theEndDate != null ? theEndDate.value : null;
        Timestamp theRemindDateValue = theRemindDate != null ? theRemindDate.value : null;

        Timestamp theOldDate = null;
        if (valueChangeEvent.mOldValue instanceof AttributeValueTimeStampParcelable) {
            theOldDate = ((AttributeValueTimeStampParcelable) valueChangeEvent.mOldValue).value;
        }

        if ("StartDate.Activity".equals(fieldName)) {
            Timestamp theNewEndDateValue = null;
            if (theStartDateValue != null) {

                // The gap is measured from the old start when known; otherwise it is measured from
                // the current start, which leaves an end at or after the start where it is.
                Timestamp theParamOne = theOldDate != null ? theOldDate : theStartDateValue;

                long theOld = 0;
                if (theEndDateValue != null) {
                    theOld = theEndDateValue.getTime() - theParamOne.getTime();
                }

                // Example: old start 10:00, end 11:00 and new start 14:00 give a gap of 60 minutes
                // and a new end of 15:00. An end already before the old start, or no end at all,
                // gives a gap of 0, so the end lands on the new start.
                if (theOld < 0) {
                    theOld = 0;
                }

                theNewEndDateValue = new Timestamp(theStartDateValue.getTime() + theOld);
                // The end parcelable taken from the view is changed in place and then written back
                // below.
                theEndDate.value = theNewEndDateValue;

            }

            if (theNewEndDateValue != null) {
                IFieldView<AttributeValueTimeStampParcelable> theEndView = this.resolveField("EndDate.Activity");
                if (theEndView != null) {
                    // This write uses USER_CHANGE, while every other write in this class uses
                    // PROGRAMMATIC_CHANGE.
                    theEndView.setValue(theEndDate, FieldChangeReason.USER_CHANGE);
                }
            }

            this.calculateDuration(theStartDateValue, theNewEndDateValue);

            // Passing the old start lets the reminder keep its previous distance to the start.
            this.handleRemindDate(fieldName, theOldDate);
        } else if ("EndDate.Activity".equals(fieldName)) {

            // The && binds tighter than ||, so the reset happens when the end lies before the
            // start, or when the end is now empty and had no earlier timestamp.
            if ((theStartDateValue != null && theEndDateValue != null && theEndDateValue.compareTo(theStartDateValue) == -1) || theEndDateValue == null && theOldDate == null) {

                IFieldView<AttributeValueTimeStampParcelable> theEndView = this.resolveField(fieldName);
                if (theEndView != null) {
                    // The end view receives the start parcelable itself. The duration uses the end
                    // value read before this reset, so an end of 09:00 against a start of 10:00
                    // gives -60 minutes, clamped to 0; an empty end makes calculateDuration return
                    // without writing.
                    theEndView.setValue(theStartDate, FieldChangeReason.PROGRAMMATIC_CHANGE);
                    this.calculateDuration(theStartDateValue, theEndDateValue);
                }
            }
        } else if ("RemindDate.Activity".equals(fieldName)) {

            // A cleared reminder stays cleared; only a set reminder is recomputed.
            if (theRemindDateValue != null) {
                this.handleRemindDate(fieldName, theOldDate);
            }
        } else if ("ActTypeKey.Activity".equals(fieldName)) {
            // A new activity type may enable or disable the reminder, so it is re-evaluated
            // against the current start.
            this.handleRemindDate(fieldName, theOldDate);
        }
    }

    /**
     * checks if the remindDate has to be updated
     */
    public void checkRemindDateUpdate() {
        // The name passed matches none of the field names tested in handleRemindDate. The reminder
        // is therefore cleared when the type needs none, or else recomputed from the current start
        // and reminder.
        this.handleRemindDate("Start.Activity", null);
    }

    /**
     * resolves the timestamp Parcelable of the given field
     *
     * @return the resolved AttributeValueTimeStampParcelable else null
     */
    private AttributeValueTimeStampParcelable resolveTimeStampParcelable(String fieldName) {

        // Returns null both when the view is missing and when the view holds no value.
        IFieldView<AttributeValueTimeStampParcelable> theFieldView = this.resolveField(fieldName);
        if (theFieldView != null) {
            return theFieldView.getValue();
        }

        return null;
    }

    /**
     * searches for the given field by the tag key.
     *
     * @param key the tag
     * @return the found {@link IFieldView}, else null
     */
    @SuppressWarnings("unchecked")
    private <T extends AbstractAttributeValueParcelable> IFieldView<T> resolveField(String key) {
        // A mask without a view yields null instead of a lookup.
        if (this.mDelegate.getDelegateContext().getView() != null) {
            View theView = this.mDelegate.getDelegateContext().getView().findViewWithTag(key);

            if (theView instanceof IFieldView) {
                // The cast does not check T; a view holding another value type fails only when its
                // value is used as T.
                return (IFieldView<T>) theView;
            }
        }

        return null;
    }

    /**
     * updates the remindDate depending on the activity type and the start date
     *
     * @param fieldName the field name (MaskId)
     * @param oldDate   the previous value of the changed field
     */
    private void handleRemindDate(String fieldName, Timestamp oldDate) {

        // First the reminder is cleared when the type needs none, unless the reminder itself was
        // edited. Otherwise the gap between start and reminder is computed and the reminder is
        // placed that far before the start.
        IFieldView<AttributeValueTimeStampParcelable> theRemindView = this.resolveField("RemindDate.Activity");
        // if remIndate is not needed just reset it
        if (!this.isRemindDateNeeded() && !"RemindDate.Activity".equals(fieldName) && theRemindView != null) {
            theRemindView.setValue(new AttributeValueTimeStampParcelable(), FieldChangeReason.PROGRAMMATIC_CHANGE);
            return;
        }

        AttributeValueTimeStampParcelable theStartDate = this.resolveTimeStampParcelable("StartDate.Activity");
        AttributeValueTimeStampParcelable theRemindDate = this.resolveTimeStampParcelable("RemindDate.Activity");

        Timestamp theStartDateValue = theStartDate != null ? theStartDate.value : null;
        Timestamp theRemindDateValue = theRemindDate != null ? theRemindDate.value : null;

        long theOld = 0;
        if (theRemindDateValue != null) {
            // When the start moved, the gap is taken from its previous value so the reminder
            // follows the start.
            if (fieldName.equals("StartDate.Activity") && oldDate != null) {
                theOld = oldDate.getTime() - theRemindDateValue.getTime();
            } else if (theStartDateValue != null) {
                // Otherwise the gap is taken from the current start, when one is set.
                theOld = theStartDateValue.getTime() - theRemindDateValue.getTime();
            }
        }

        // No reminder, or a reminder at or after the reference start, falls back to a 15-minute
        // gap. Example: old start 10:00, reminder 09:30 and new start 14:00 give a gap of 30
        // minutes and a reminder at 13:30; with no reminder, a start of 14:00 gives 13:45.
        if (theOld <= 0) {
            theOld = 900000L;
        }

        Timestamp theDate = theStartDateValue != null ? new Timestamp(theStartDateValue.getTime() - theOld) : null;


        // For the W, B and T types, a reminder later than the start is set to the start itself.
        // Example, when the start was not the changed field: start 10:00 and reminder 10:20 give
        // 10:00 for these types, but 09:45 for the others.
        if (this.isAppMeetRemType() && theStartDateValue != null && theRemindDateValue != null && theStartDateValue.compareTo(theRemindDateValue) == -1) {
            theDate = theStartDateValue;
        }

        // Without a start nothing is written, so the reminder keeps its current value.
        if (theDate != null) {
            // A fresh parcelable is written rather than changing the one read from the view.
            theRemindDate = new AttributeValueTimeStampParcelable();
            theRemindDate.value = theDate;

            if (theRemindView != null) {
                theRemindView.setValue(theRemindDate, FieldChangeReason.PROGRAMMATIC_CHANGE);
            }
        }
    }

    /**
     * calculate the duration as long value.
     *
     * @param start start date of the activity
     * @param end   end date of the activity
     */
    private void calculateDuration(Timestamp start, Timestamp end) {

        if (start == null || end == null) return;

        // Integer division truncates to whole minutes, so 10:00:00 to 11:30:59 gives 90; negative
        // spans are clamped to 0 below.
        long theDuration = (end.getTime() - start.getTime()) / 1000 / 60;
        IFieldView<AttributeValueLongParcelable> theDurationView = this.resolveField("Duration.Activity");

        theDuration = theDuration <= 0 ? 0 : theDuration;

        AttributeValueLongParcelable theParcelable = new AttributeValueLongParcelable();
        theParcelable.value = theDuration;

        if (theDurationView != null) {
            theDurationView.setValue(theParcelable, FieldChangeReason.PROGRAMMATIC_CHANGE);
        }
    }

    /**
     * checks if the remindDate has to be set.
     *
     * @return {@code true} if field ActTypeKey has S_ACTTYPE-A, S_ACTTYPE-W, S_ACTTYPE-B, S_ACTTYPE-T or S_ACTTYPE-E
     */
    private boolean isRemindDateNeeded() {
        return this.isTaskType() || this.isAppMeetRemType() || this.isRemindType();
    }

    /**
     * checks if field ActTypeKey has S_ACTTYPE-W, S_ACTTYPE-B, S_ACTTYPE-T
     *
     * @return {@code true} if field ActTypeKey has S_ACTTYPE-W, S_ACTTYPE-T, S_ACTTYPE-B
     */
    private boolean isAppMeetRemType() {
        // Only the lookup's pk is compared; a value of any other type counts as no match.
        AbstractAttributeValueParcelable theParcelable = this.resolveField("ActTypeKey.Activity").getValue();

        if (theParcelable instanceof AttributeValueLookupVOParcelable) {
            LookupVOParcelable theLookup = ((AttributeValueLookupVOParcelable) theParcelable).value;
            return "S_ACTTYPE-W".equals(theLookup.pk) || "S_ACTTYPE-B".equals(theLookup.pk) || "S_ACTTYPE-T".equals(theLookup.pk);
        }

        return false;
    }

    /**
     * checks if field ActTypeKey has S_ACTTYPE-A
     *
     * @return {@code true} if field ActTypeKey has S_ACTTYPE-A
     */
    private boolean isTaskType() {
        AbstractAttributeValueParcelable theParcelable = this.resolveField("ActTypeKey.Activity").getValue();

        if (theParcelable instanceof AttributeValueLookupVOParcelable) {
            return "S_ACTTYPE-A".equals(((AttributeValueLookupVOParcelable) theParcelable).value.pk);
        }

        return false;
    }

    /**
     * checks if field ActTypeKey has S_ACTTYPE-E
     *
     * @return {@code true} if field ActTypeKey has S_ACTTYPE-E, false otherwise
     */
    private boolean isRemindType() {
        AbstractAttributeValueParcelable theParcelable = this.resolveField("ActTypeKey.Activity").getValue();

        if (theParcelable instanceof AttributeValueLookupVOParcelable) {
            return "S_ACTTYPE-E".equals(((AttributeValueLookupVOParcelable) theParcelable).value.pk);
        }

        return false;
    }
}
