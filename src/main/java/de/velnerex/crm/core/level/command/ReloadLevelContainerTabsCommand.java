/*
 * Rebuilds the custom tab views of the main fragment's level containers in the UI step, either for
 * one container position or, with -1 from the no-argument constructor, for every container. For
 * each container it redraws the outer tab and shows the close icon only on the selected tab. It
 * then redraws every inner level tab of that container. The retained fragment's target is cast to
 * CursorMainFragment without a check.
 */
package de.velnerex.crm.core.level.command;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

import java.util.Iterator;

/**
 * reloads the tabs on the toolbar of the MainFragment
 */
public class ReloadLevelContainerTabsCommand extends AbstractCommand {

    /**
     * Container index to reload; -1 means all of them.
     */
    private final int mPosition;

    public ReloadLevelContainerTabsCommand() {
        this(-1);
    }

    public ReloadLevelContainerTabsCommand(int position) {
        mPosition = position;
    }

    @Override
    protected boolean handleResultInUI() {
        final CursorMainFragment fragment = (CursorMainFragment) mRetainedFragment.getTargetFragment();
        LevelContainerFragment levelContainerFragment;

        // -1 reloads every level container tab
        if (mPosition == -1) {
            int i = 0;
            // i follows the list index, so each container is paired with the outer tab at the same
            // position; for example, the third fragment goes with tab 2.
            for (Iterator<LevelContainerFragment> iterator = fragment.mLevelContainerPagerAdapter.mFragments.iterator(); iterator.hasNext(); i += 1) {
                levelContainerFragment = iterator.next();
                reloadCustomView(fragment, levelContainerFragment, i);
            }
        } else {
            levelContainerFragment = fragment.mLevelContainerPagerAdapter.mFragments.get(mPosition);
            reloadCustomView(fragment, levelContainerFragment, mPosition);
        }

        return super.handleResultInUI();
    }

    private void reloadCustomView(CursorMainFragment fragment, LevelContainerFragment levelContainerFragment, int position) {
        fragment.mTabLayout.fullScroll(View.FOCUS_RIGHT);
        TabLayout.Tab tab = fragment.mTabLayout.getTabAt(position);
        fragment.mLevelContainerPagerAdapter.setTabCustomView(tab, levelContainerFragment, mRetainedFragment.getTargetFragment().getActivity());
        if (tab != null && tab.getCustomView() != null) {
            View closeItem = tab.getCustomView().findViewById(R.id.close_item);
            // The close icon is visible only on the selected tab and is INVISIBLE on the others,
            // so it still takes up its space.
            if (closeItem instanceof ImageView) {
                ((ImageView) closeItem).setVisibility(
                        position == fragment.mTabLayout.getSelectedTabPosition()
                                ? View.VISIBLE : View.INVISIBLE);
            }
        }

        int k = 0;
        // Same pairing by index: the k-th level fragment gets the k-th tab of the container's own
        // tab layout, built with the command's context.
        for (Iterator<AbstractLevelFragment> levelIterator = levelContainerFragment.mLevelPagerAdapter.mFragments.iterator(); levelIterator.hasNext(); k += 1) {
            AbstractLevelFragment levelFragment = levelIterator.next();
            levelContainerFragment.mLevelPagerAdapter.setTabCustomView(levelContainerFragment.mTabLayout.getTabAt(k), levelFragment, mContext);
        }
    }
}
