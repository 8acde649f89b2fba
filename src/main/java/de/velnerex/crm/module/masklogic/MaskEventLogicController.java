/*
 * Static fire methods wrap each mask notification (a value change, a typed value, a rule check, an
 * insert) in a small event object and pass it to the single MaskLogicObserver instance, which
 * marks itself changed and notifies its observers. Delivery goes through java.util.Observable, so
 * every registered observer runs on the caller's thread before the fire method returns. Observers
 * built on MaskEventLogicProtocol choose the handler by the event's runtime class, so each event
 * type here maps to one handler method.
 */
package de.velnerex.crm.module.masklogic;

import de.velnerex.crm.module.entity.field.CheckFieldRuleEvent.ChangeType;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;

/**
 * MaskListenerController
 * Handles changes on Masks
 */
public class MaskEventLogicController {

    /**
     * Fire if a field value is changed
     */
    public static <T extends AbstractAttributeValueParcelable> void fireFieldValueChanged(WorkSpaceTableModelParcelable workSpaceTableModel, String pFieldName, T pOldValue, T pNewValue) {
        // The old value travels with the new one, so a handler can compare them even though the
        // mask now shows only the new value.
        MaskLogicObserver.getInstance().handleValueChangeEvent(new ValueChangeEvent<>(workSpaceTableModel, pFieldName, pOldValue, pNewValue));
    }

    /**
     * Fire if a field value is typed
     */
    public static <T extends AbstractAttributeValueParcelable> void fireFieldValueTyped(String pFieldName, T pCurrentValue, String fragmentTag) {
        // Unlike the other events this one carries no table model, only the fragment tag, so
        // handlers must identify the mask by that tag.
        MaskLogicObserver.getInstance().handleFieldValueTypedEvent(new ValueTypedEvent<>(pFieldName, pCurrentValue, fragmentTag));
    }

    /**
     * Fire if a field rule is to check
     */
    public static <T extends AbstractAttributeValueParcelable> void fireFieldRuleCheck(WorkSpaceTableModelParcelable workSpaceTableModel, String pFieldName, ChangeType pChangeType) {
        // The change type is passed through unchanged to whatever rule check the handler runs.
        MaskLogicObserver.getInstance().handleFieldRuleCheckEvent(new CheckFieldRuleEvent<>(workSpaceTableModel, pFieldName, pChangeType));
    }

    public static void fireAfterInsert(WorkSpaceTableModelParcelable workSpaceTableModel) {
        MaskLogicObserver.getInstance().afterInsert(new AfterInsert(workSpaceTableModel));
    }

    /**
     * The ValueChangeEvent is fired
     */
    public static class ValueChangeEvent<T extends AbstractAttributeValueParcelable> {

        /**
         * Fields are public and mutable, and every observer receives the same event object, so a
         * change made by one handler is visible to the next.
         */
        public WorkSpaceTableModelParcelable mWorkSpaceTableModel;
        public String mFieldName;
        public T mOldValue;
        public T mNewValue;

        /**
         * Package-private, so only code in this package can create these events.
         */
        ValueChangeEvent(WorkSpaceTableModelParcelable workSpaceTableModel, String pFieldName, T pOldValue, T pNewValue) {
            this.mWorkSpaceTableModel = workSpaceTableModel;
            this.mFieldName = pFieldName;
            this.mOldValue = pOldValue;
            this.mNewValue = pNewValue;
        }
    }


    /**
     * The ValueTypedEvent is fired
     */
    public static class ValueTypedEvent<T extends AbstractAttributeValueParcelable> {

        public String mFieldName;
        public T mCurrentValue;
        public String mFragmentTag;

        ValueTypedEvent(String pFieldName, T pCurrentValue, String pFragmentTag) {
            this.mFieldName = pFieldName;
            this.mCurrentValue = pCurrentValue;
            this.mFragmentTag = pFragmentTag;
        }

    }

    /**
     * The CheckFieldRuleEvent is fired
     */
    public static class CheckFieldRuleEvent<T extends AbstractAttributeValueParcelable> {

        public WorkSpaceTableModelParcelable mWorkSpaceTableModel;
        public String mFieldName;
        public ChangeType mChangeType;

        CheckFieldRuleEvent(WorkSpaceTableModelParcelable workSpaceTableModel, String pFieldName, ChangeType pChangeType) {
            this.mWorkSpaceTableModel = workSpaceTableModel;
            this.mFieldName = pFieldName;
            this.mChangeType = pChangeType;
        }
    }

    /**
     * The AfterInsertEvent is fired
     */
    public static class AfterInsert {

        public WorkSpaceTableModelParcelable mWorkSpaceTableModel;

        /**
         * Public, unlike the other event constructors, so code outside this package can build this
         * event directly.
         */
        public AfterInsert(WorkSpaceTableModelParcelable workSpaceTableModelParcelable) {
            this.mWorkSpaceTableModel = workSpaceTableModelParcelable;
        }
    }
}
