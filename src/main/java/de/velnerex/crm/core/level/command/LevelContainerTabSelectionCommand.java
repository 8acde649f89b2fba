/*
 * Closes levels when a level container tab is selected. The given level fragment is flagged to
 * close without verification. Before the command runs, the close commands for the second-to-last
 * level are appended to its chain.
 */
package de.velnerex.crm.core.level.command;

import com.google.android.material.tabs.TabLayout;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;

public class LevelContainerTabSelectionCommand extends AbstractCommand {

	private LevelContainerFragment levelContainerFragment;

	public LevelContainerTabSelectionCommand(AbstractLevelFragment fragment, LevelContainerFragment levelContainerFragment) {
		fragment.mCloseWithoutVerify = true;
		this.levelContainerFragment = levelContainerFragment;
	}

	@Override
	public void beforeCommandCall() {
		super.beforeCommandCall();

		// The index is the pager's fragment count minus two. With three open levels it is 1, the
		// tab of the level just before the newest.
		TabLayout.Tab previousTab = levelContainerFragment.mTabLayout.getTabAt(levelContainerFragment.mLevelPagerAdapter.mFragments.size() - 2);
		CommandLogicController.getINSTANCE().appendCommandsTo(this, levelContainerFragment.resolveCloseLevelCommands(previousTab.getPosition()));

	}

}
