package de.velnerex.crm.module.entity.field;

/**
 * Carries the current number of drafts, e.g. for the drafts badge.
 */
public class UpdateDraftListEvent {

    /**
     * Number of drafts when the event was created; it is not updated afterwards.
     */
    private final int mSize;

    public UpdateDraftListEvent(final int size) {
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }
}
