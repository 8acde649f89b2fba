package de.velnerex.crm.module.masklogic;

import java.util.Observable;
import java.util.Observer;

/**
 * This class implements Observer to handle the update() methods and
 * mapping types to methods.
 */
public abstract class MaskEventLogicProtocol implements Observer {

    /**
     * Dispatches on the event's runtime type; data of any other type, including null, is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof MaskEventLogicController.ValueChangeEvent) {
            this.fieldValueChanged((MaskEventLogicController.ValueChangeEvent) data);
        } else if (data instanceof MaskEventLogicController.ValueTypedEvent) {
            this.fieldValueTyped((MaskEventLogicController.ValueTypedEvent) data);
        } else if (data instanceof MaskEventLogicController.CheckFieldRuleEvent) {
            this.fieldRuleCheck((MaskEventLogicController.CheckFieldRuleEvent) data);
        } else if (data instanceof MaskEventLogicController.AfterInsert) {
            this.afterInsert((MaskEventLogicController.AfterInsert) data);
        }

    }

    /**
     * Override this method to handle the ValueChangeEvent
     */
    public abstract void fieldValueChanged(MaskEventLogicController.ValueChangeEvent valueChangeEvent);

    /**
     * Override this method to handle the ValueTypedEvent
     */
    public abstract void fieldValueTyped(MaskEventLogicController.ValueTypedEvent valueTypedEvent);

    /**
     * Override this method to handle the CheckFieldRuleEvent
     */
    public abstract void fieldRuleCheck(MaskEventLogicController.CheckFieldRuleEvent checkFieldRuleEvent);

    /**
     * Override this method to handle the AfterInsert
     */
    public abstract void afterInsert(MaskEventLogicController.AfterInsert afterInsert);
}
