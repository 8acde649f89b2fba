package de.velnerex.crm.module.entity.field;

/**
 * Why a field's value is set. Only user changes are reported to the mask logic and shown as
 * notifications; programmatic and initial changes (loading, reloading, mask logic) are not.
 */
public enum FieldChangeReason {
    /**
     * The user typed, picked or cleared the value.
     */
    USER_CHANGE,
    /**
     * The app set the value, e.g. after a reload or from mask logic.
     */
    PROGRAMMATIC_CHANGE,
    /**
     * The value is set while the form is filled for the first time.
     */
    INITIAL_CHANGE;

    public boolean isUserChange() {
        // True only for USER_CHANGE, so programmatic and initial sets both count as not user
        // changes.
        return this == USER_CHANGE;
    }
}
