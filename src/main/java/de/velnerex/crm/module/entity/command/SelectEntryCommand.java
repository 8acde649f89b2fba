/*
 * Moves the detail view to another entry of its dependent list. beforeCommandCall turns the
 * clicked adapter position into a model index, and handleResultInUI uses that index to mark the
 * entry as selected in the dependent list fragment and to load and redraw its detail mask. Both
 * steps act only when the retained fragment's target is a CursorMainFragment whose current level
 * is a DetailViewLevelFragment.
 */
package de.velnerex.crm.module.entity.command;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.search.DependentWorkSpaceListLevelFragment;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;

public class SelectEntryCommand extends AbstractCommand {

    private final int mNewPosition;

    private final RecyclerView mRecyclerView;

    /**
     * Set only in beforeCommandCall, and only for a DefaultSelectableListAdapter and a detail
     * level; otherwise it keeps its default 0, so handleResultInUI would select the first list
     * entry.
     */
    private int mModelIndex;

    private RetainedFragment mRetainedFragment;

    public SelectEntryCommand(RetainedFragment retainedFragment, RecyclerView recyclerView, int newPosition) {
        mRetainedFragment = retainedFragment;
        mRecyclerView = recyclerView;
        mNewPosition = newPosition;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        if (mRecyclerView.getAdapter() instanceof DefaultSelectableListAdapter) {
            Fragment targetFragment = mRetainedFragment.getTargetFragment();
            if (targetFragment instanceof CursorMainFragment) {
                // Walks two pagers: first the current page of the level container, then the
                // current level of that page.
                AbstractLevelFragment levelFragment = ((CursorMainFragment) targetFragment).mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
                if (levelFragment instanceof DetailViewLevelFragment) {
                    mModelIndex = ((DefaultSelectableListAdapter) mRecyclerView.getAdapter()).getModelIndex(mNewPosition);
                }
            }
        }
    }

    @Override
    protected boolean handleResultInUI() {
        final Fragment targetFragment = mRetainedFragment.getTargetFragment();
        if (targetFragment instanceof CursorMainFragment) {
            AbstractLevelFragment detailViewFragment = ((CursorMainFragment) targetFragment).mLevelContainerPagerAdapter.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();
            if (detailViewFragment instanceof DetailViewLevelFragment) {
                FragmentManager childFragmentManager = detailViewFragment.getChildFragmentManager();
                final DetailViewLevelFragment detailFragment = ((DetailViewLevelFragment) detailViewFragment);
                // The dependent list lives in the detail fragment's child fragment manager, under
                // the tag the detail fragment keeps in mDependentFragmentTag.
                final DependentWorkSpaceListLevelFragment listFragment = (DependentWorkSpaceListLevelFragment) childFragmentManager.findFragmentByTag(detailFragment.mDependentFragmentTag);
                listFragment.mSelectedPos = mModelIndex;

                detailFragment.loadDetailEntry(false, true, listFragment.mListContentParcelables.get(mModelIndex));
                detailFragment.createMask(detailViewFragment.getView(), false);
            }
        }

        return super.handleResultInUI();
    }
}
