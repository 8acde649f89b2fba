/*
 * Carries a workspace, a flag for disabling list selection and a fragment tag; all three are set
 * only in the constructor and read back through getters.
 */
package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

public class ChangeInfoEvent {

    private WorkSpaceParcelable mWorkSpace;
    private boolean mDisableListSelection;
    private String mFragmentTag;

    public ChangeInfoEvent(final WorkSpaceParcelable workSpace, final boolean disableListSelection, final String fragmentTag){
        mWorkSpace = workSpace;
        mDisableListSelection = disableListSelection;
        mFragmentTag = fragmentTag;
    }

    public WorkSpaceParcelable getWorkSpace() {
        return mWorkSpace;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }

    public boolean isDisableListSelection() {
        return mDisableListSelection;
    }
}
