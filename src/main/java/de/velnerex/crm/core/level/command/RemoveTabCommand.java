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
    private LevelContainerFragment mLevelContainerFragment;

    public RemoveTabCommand(RetainedFragment retainedFragment, int index, LevelContainerFragment levelContainerFragment) {
        this.mRetainedFragment = retainedFragment;
        this.mIndex = index;
        this.mLevelContainerFragment = levelContainerFragment;
    }

    @Override
    protected boolean handleResultInUI() {
        Fragment fragmentFromRetainedFragment = mRetainedFragment.getTargetFragment();

        // When the target is not a CursorMainFragment nothing is removed, but the superclass
        // handling still runs.
        if (fragmentFromRetainedFragment instanceof CursorMainFragment) {
            CursorMainFragment cursorMainFragment = (CursorMainFragment) fragmentFromRetainedFragment;
            // the container of the closed level, which on leaving the app is not the current one
            LevelContainerFragment levelContainerFragment = mLevelContainerFragment;
            // mIndex must be a valid position in the container's level adapter; the item
            // is looked up first and then removed by value.
            levelContainerFragment.mLevelPagerAdapter.removeItem(levelContainerFragment.mLevelPagerAdapter.getItem(mIndex));
        }
        return super.handleResultInUI();
    }

}
