/*
 * The index is resolved to a fragment only in the UI step, so it must still point at the intended
 * container when this command runs.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.CursorMainFragment;

/**
 * Close a level container.
 * Removes the level container at the given index from the DefaultFragmentPagerAdapter.
 */
public class CloseLevelContainerCommand extends AbstractCommand {

    private int mCurrentIndex;
    public CloseLevelContainerCommand(int currentIndex) {
        super();
        mCurrentIndex = currentIndex;
    }


    @Override
    protected boolean handleResultInUI() {
        CursorMainFragment mainFragment = (CursorMainFragment)mRetainedFragment.getTargetFragment();
        // The fragment is looked up by index and then removed by reference.
        mainFragment.mLevelContainerPagerAdapter.removeItem(mainFragment.mLevelContainerPagerAdapter
                .getItem(mCurrentIndex));
        return super.handleResultInUI();
    }

}
