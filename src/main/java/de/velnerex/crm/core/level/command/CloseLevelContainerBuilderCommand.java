/*
 * All work happens in beforeCommandCall by appending follow-up commands to this one. The container
 * fragment is taken from the adapter at mCurrentIndex and passed to every queued level close.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.DefaultFragmentPagerAdapter;
import de.velnerex.crm.core.level.LevelContainerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The CloseLevelContainerBuilderCommand triggers a CloseLevelCommand for all levels of the
 * level container at the given index in {@code mLevelContainerPagerAdapter}, then closes
 * that level container and switches to the previous one.
 */
public class CloseLevelContainerBuilderCommand extends AbstractCommand {

    /**
     * Number of levels in the container; one CloseLevelCommand is queued per level.
     */
    private int mLevelCount;
    private int mCurrentIndex;

    public CloseLevelContainerBuilderCommand(int levelCount, int currentIndex) {
        super();
        mLevelCount = levelCount;
        mCurrentIndex = currentIndex;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        List<AbstractCommand> followUpCommands = new ArrayList<>();
        DefaultFragmentPagerAdapter adapter = ((CursorMainFragment)mRetainedFragment
                .getTargetFragment()).mLevelContainerPagerAdapter;

        // Levels are closed from the highest index down, e.g. with 3 levels the order is 2, 1, 0.
        // Removing a tab therefore does not shift the index of a level still waiting to close.
        for(int i = mLevelCount - 1; i >= 0; i--){
            followUpCommands.add(new CloseLevelCommand(i, (LevelContainerFragment) adapter
                    .mFragments.get(mCurrentIndex)));
        }
        followUpCommands.add(new CloseLevelContainerCommand(mCurrentIndex));
        // After removal, the view switches to the preceding container, e.g. closing container 3
        // selects container 2.
        followUpCommands.add(new SwitchToLevelContainerCommand(mCurrentIndex - 1));
        followUpCommands.add(new ReloadLevelContainerTabsCommand());
        CommandLogicController.getINSTANCE().appendCommandsTo(this, followUpCommands);
    }


}
