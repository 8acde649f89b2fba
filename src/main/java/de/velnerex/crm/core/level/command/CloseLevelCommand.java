package de.velnerex.crm.core.level.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to trigger the close process of the level fragment at the given index of a
 * level container.
 */
public class CloseLevelCommand extends AbstractCommand {

    /**
     * Position of the level to close inside the container's level pager adapter.
     */
    private int mIndex;
    private LevelContainerFragment mLevelContainerFragment;

    public CloseLevelCommand(int index, LevelContainerFragment levelContainerFragment) {
        super();
        mIndex = index;
        mLevelContainerFragment = levelContainerFragment;

    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        // Nothing is queued when the container or its adapter is missing, or when the adapter
        // holds no levels.
        if(mLevelContainerFragment != null &&
                mLevelContainerFragment.mLevelPagerAdapter != null
                && mLevelContainerFragment.mLevelPagerAdapter.getCount() > 0){
            AbstractLevelFragment currentLevel = mLevelContainerFragment.mLevelPagerAdapter.getItem(mIndex);
            List<AbstractCommand> followUpCommands = new ArrayList<>();
            // The tab removal is appended before close verification runs, so it always follows
            // this command in the chain.
            followUpCommands.add(new RemoveTabCommand(currentLevel.getRetainedVO().mRetainedFragment,
                    mIndex, mLevelContainerFragment));

            CommandLogicController.getINSTANCE().appendCommandsTo(this, followUpCommands);
            // The || short-circuits: a level flagged mCloseWithoutVerify skips beforeClose
            // entirely. The flag is reset whenever either side is true, so it applies to a single
            // close only.
            if(currentLevel.mCloseWithoutVerify || currentLevel.beforeClose(this)){
                currentLevel.mCloseWithoutVerify = false;
            }
        }
    }
}
