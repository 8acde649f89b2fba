/*
 * Selects the level container at a position in the main fragment, then rebuilds that container's
 * tab view.
 */
package de.velnerex.crm.core.level.command;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.DefaultFragmentPagerAdapter;

/**
 * Switches the visible LevelContainer
 */
public class SwitchToLevelContainerCommand extends AbstractCommand {

    private final int mPosition;

    public SwitchToLevelContainerCommand(int position) {
        mPosition = position;
    }

    @Override
    protected boolean handleResultInUI() {
        Fragment fragment = mRetainedFragment.getTargetFragment();

        CursorMainFragment cursorMainFragment = (CursorMainFragment) fragment;

        // A container list that exists but is empty stops here with false, so no position is
        // looked up when there is nothing to switch to.
        if (cursorMainFragment.mLevelContainerPagerAdapter.mFragments != null &&
                cursorMainFragment.mLevelContainerPagerAdapter.mFragments.size() == 0) {
            return false;
        }
        // After the switch, the tab at mPosition gets its custom view rebuilt from the container
        // at the same index, so mPosition must be a valid index into both the tab layout and the
        // fragment list.
        cursorMainFragment.mLevelContainerPagerAdapter.switchToLevel(cursorMainFragment, mPosition);

        ((DefaultFragmentPagerAdapter) cursorMainFragment.mLevelContainerPagerAdapter).setTabCustomView(cursorMainFragment.mTabLayout.getTabAt(mPosition),
                (Fragment) cursorMainFragment.mLevelContainerPagerAdapter.mFragments.get(mPosition),
                cursorMainFragment.getContext());

        return super.handleResultInUI();
    }

}
