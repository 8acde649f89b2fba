/*
 * Moves the level container that is currently shown to the level at a given position. The switch
 * itself is handed to that container's level pager adapter.
 */
package de.velnerex.crm.core.level.command;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class SwitchToLevelCommand extends AbstractCommand {

    private final int mPosition;

    public SwitchToLevelCommand(int position) {
        mPosition = position;
    }

    @Override
    protected boolean handleResultInUI() {
        Fragment currentFragment = mRetainedFragment.getTargetFragment();
        // Only the container currently selected in the main fragment is affected, and the target
        // fragment is cast to CursorMainFragment without a check.
        LevelContainerFragment levelContainerFragment = ((CursorMainFragment) currentFragment).mLevelContainerPagerAdapter.getCurrentFragment();
        levelContainerFragment.mLevelPagerAdapter.switchToLevel(levelContainerFragment, mPosition);

        return super.handleResultInUI();
    }
}
