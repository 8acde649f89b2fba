package de.velnerex.crm.module.entity.field;

import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

/**
 * Carries the result of merging a doublet into the draft shown by the fragment with the tag.
 */
public class MergeEntryEvent {

    public final WorkSpaceParcelable mWsp;
    /**
     * Tag of the fragment showing the draft that this merge result belongs to.
     */
    public final String mFragmentTag;

    public MergeEntryEvent(final WorkSpaceParcelable wsp, final String fragmentTag) {
        mWsp = wsp;
        mFragmentTag = fragmentTag;
    }
}
