package de.velnerex.crm.core.level.command;

import androidx.fragment.app.Fragment;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

/**
 * Removes a tab from the current level container
 */
public class RemoveTabCommand extends AbstractCommand {

    private RetainedFragment mRetainedFragment;
    private int mIndex;

    public RemoveTabCommand(RetainedFragment retainedFragment, int index) {
        this.mRetainedFragment = retainedFragment;
        this.mIndex = index;
    }

    @Override
    protected boolean handleResultInUI() {
        Fragment fragmentFromRetainedFragment = mRetainedFragment.getTargetFragment();

        // When the target is not a CursorMainFragment nothing is removed, but the superclass
        // handling still runs.
        if (fragmentFromRetainedFragment instanceof CursorMainFragment) {
            CursorMainFragment cursorMainFragment = (CursorMainFragment) fragmentFromRetainedFragment;
            LevelContainerFragment levelContainerFragment = cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
            // mIndex must be a valid position in the current container's level adapter; the item
            // is looked up first and then removed by value.
            levelContainerFragment.mLevelPagerAdapter.removeItem(levelContainerFragment.mLevelPagerAdapter.getItem(mIndex));
        }
        return super.handleResultInUI();
    }

}
