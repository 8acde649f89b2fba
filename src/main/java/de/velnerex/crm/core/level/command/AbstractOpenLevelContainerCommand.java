/*
 * Base for commands that open a level fragment in a new level container tab of the main fragment.
 * beforeCommandCall builds the fragment through the subclass hook and decides whether a container
 * is needed; a singleton level type whose tab already exists needs none. While below the limit, it
 * also queues a switch to the target index and a tab reload. handleResultInUI later adds the
 * container or shows a limit dialog. The shouldAddItem flag carries the decision from the first
 * phase to the second, so beforeCommandCall must run first.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic abstract class for commands that will cause a new LevelContainer to open
 * @param <L> LevelFragment to add to the LevelContainer
 */
public abstract class AbstractOpenLevelContainerCommand<L extends AbstractLevelFragment> extends AbstractCommand {

    /**
     * Upper bound on open level containers; once the count reaches it, a dialog is shown instead
     * of a new container.
     */
    public static final int MAX_LEVEL_CONTAINER_COUNT = 10;

    protected L mLevelFragment;
    /**
     * Set in beforeCommandCall; false when a singleton level of the same type is already open in a
     * tab.
     */
    private boolean shouldAddItem;

    /**
     * Checks whether a new LevelContainer can be opened. If the maximum number of
     * LevelContainers is reached, a DialogFragment is shown to the user instead.
     * @return true, if a new LevelContainer was to be added. false, if the level is
     * already open.
     */
    @Override
    protected boolean handleResultInUI() {
        if(shouldAddItem){
            CursorMainFragment mainFragment = (CursorMainFragment)
                    mRetainedFragment.getTargetFragment();
            // The count is checked again at UI time; at exactly the maximum nothing is added and a
            // closeable confirm dialog explains the limit.
            if(mainFragment.mLevelContainerPagerAdapter.getCount() == MAX_LEVEL_CONTAINER_COUNT){
                DialogConfigurationVO configurationVO = new DialogConfigurationVO();
                configurationVO.mIsCloseable = true;
                configurationVO.mTitle = mContext.getString(R.string.tooManyLevelContainers_title);
                configurationVO.mMessage = mContext.getString(R.string.tooManyLevelContainers_message);
                configurationVO.mPositiveButtonText = mContext.getString(R.string.ok);
                configurationVO.mDialogTagForListener = mainFragment.getTag();
                configurationVO.mDialogCallerId =
                        DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;


                ConfirmMessageDialogFragment.newInstance(configurationVO).show(mContext.getSupportFragmentManager(), "maxLevelContainerReachedTag");
            }else{
                // The tag index is incremented before use, so each container gets a new index,
                // e.g. 3 becomes 4 and the container is created with 4.
                mainFragment.mFragmentTagIndex++;
                LevelContainerFragment container = LevelContainerFragment
                        .newInstance(mLevelFragment, mainFragment.mFragmentTagIndex);
                mainFragment.mLevelContainerPagerAdapter.addItem(container, mainFragment);
            }
        }
        // Returns the decision flag, not whether a container was actually added; on the dialog
        // path it is still true.
        return shouldAddItem;
    }

    @Override
    public void beforeCommandCall() {
        super.beforeCommandCall();
        CursorMainFragment mainFragment = (CursorMainFragment)
                mRetainedFragment.getTargetFragment();
        mLevelFragment = getLevelFragment(mainFragment);
        shouldAddItem = true;
        // The default switch target is the index the new container will occupy, i.e. the current
        // count; with 2 containers the switch goes to index 2.
        int index = mainFragment.mLevelContainerPagerAdapter.getCount();

        // check if singleton level is open
        if(LevelType.isSingleton(mLevelFragment.getLevelType())) {
            int count = mainFragment.mTabLayout.getTabCount();
            for (int i = 0; i < count; i++) {
                // A tab whose tag equals the level type means the singleton is open: nextCommand
                // is cleared, adding is suppressed and the switch is redirected to that tab.
                if (mainFragment.mTabLayout.getTabAt(i).getTag().equals(mLevelFragment.getLevelType())) {
                    nextCommand = null;
                    shouldAddItem = false;
                    index = i;
                    break;
                }
            }
        }

        // At or above the limit no switch or reload is queued, so the dialog path leaves the
        // current tab selected.
        if(mainFragment.mLevelContainerPagerAdapter.getCount() < MAX_LEVEL_CONTAINER_COUNT){
            List<AbstractCommand> followUpCommands = new ArrayList<>();
            followUpCommands.add(new SwitchToLevelContainerCommand(index));
            followUpCommands.add(new ReloadLevelContainerTabsCommand());
            CommandLogicController.getINSTANCE().appendCommandsTo(this,
                    followUpCommands);
        }
    }

    /**
     * Supplies the level fragment to place in the container; called once from beforeCommandCall.
     */
    protected abstract L getLevelFragment(CursorMainFragment mainFragment);
}
