package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

/**
 * Carries an updated workspace. The workspace's fragment tag names the fragment it is meant for;
 * an empty tag ties it to none.
 */
public class UpdateWorkSpaceEvent {

    /**
     * The target fragment is read from the workspace, since the event has no tag of its own.
     */
    private final WorkSpaceParcelable mWorkSpace;

    public UpdateWorkSpaceEvent(final WorkSpaceParcelable workSpace) {
        mWorkSpace = workSpace;
    }

    public WorkSpaceParcelable getWorkSpace() {
        return mWorkSpace;
    }
}
