package de.velnerex.crm.module.masklogic;

import java.util.Observable;

/**
 * Class implements a Singleton (Observer) - Pattern to notify listeners
 * if a field value has changed
 */
public class MaskLogicObserver extends Observable {

    private static MaskLogicObserver INSTANCE;

    //private constructor to avoid client applications to use constructor
    private MaskLogicObserver() {}

    /**
     * Returns a instance of the class
     *
     * @return MaskLogicObserver the listener instance
     */
    public static MaskLogicObserver getInstance() {
        // Lazy creation is not synchronized, so concurrent first calls could create two instances.
        if (INSTANCE == null) {
            INSTANCE = new MaskLogicObserver();
        }
        return INSTANCE;
    }

    /**
     * The {@link MaskEventLogicController.ValueChangeEvent} is fired
     *
     * @param pEvent            the event object
     *                          {@link MaskEventLogicController.ValueChangeEvent}
     */
    void handleValueChangeEvent(MaskEventLogicController.ValueChangeEvent pEvent) {
        // Observable only notifies after setChanged, and notifyObservers clears the flag again, so
        // this pair is needed on every fire.
        setChanged();
        notifyObservers(pEvent);
    }

    /**
     * The {@link MaskEventLogicController.ValueTypedEvent} is fired
     *
     * @param pEvent            the event object
     *                          {@link MaskEventLogicController.ValueTypedEvent}
     */
    void handleFieldValueTypedEvent(MaskEventLogicController.ValueTypedEvent pEvent) {
        setChanged();
        notifyObservers(pEvent);
    }

    /**
     * The {@link MaskEventLogicController.CheckFieldRuleEvent} is fired
     *
     * @param pEvent            the event object
     *                          {@link MaskEventLogicController.CheckFieldRuleEvent}
     */
    void handleFieldRuleCheckEvent(MaskEventLogicController.CheckFieldRuleEvent pEvent) {
        setChanged();
        notifyObservers(pEvent);
    }

    /**
     * The {@link MaskEventLogicController.AfterInsert} is fired
     *
     * @param afterInsert  the event object
     *                          {@link MaskEventLogicController.AfterInsert}
     */
    void afterInsert(MaskEventLogicController.AfterInsert afterInsert) {
        setChanged();
        notifyObservers(afterInsert);
    }
}
