package de.velnerex.crm.module.entity.field;

/**
 * Reports whether a draft handled in the background was published successfully.
 */
public class DraftResultEvent {

    /**
     * False when the draft could not be published.
     */
    private final boolean mIsSuccessful;

    public DraftResultEvent(final boolean isSuccessful) {
        mIsSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }
}
