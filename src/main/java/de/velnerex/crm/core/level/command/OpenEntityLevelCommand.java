/*
 * Adds a level fragment as a new level to a level container, capped at MAX_LEVEL_COUNT. Before it
 * runs, a switch to the new level's position and a reload of the container's tabs are appended to
 * its command chain. When run, a full container gets a confirmation dialog instead. A container
 * already holding an entity board page level returns false without adding anything.
 */
package de.velnerex.crm.core.level.command;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.module.entity.EntityBoardPageLevelFragment;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class OpenEntityLevelCommand extends AbstractCommand {

	/**
	 * Number of levels at which no further level is added and the dialog is shown instead.
	 */
	public static final int MAX_LEVEL_COUNT = 10;

	private AbstractLevelFragment mLevelFragment;
	private final LevelContainerFragment mCurrentFragment;

	public OpenEntityLevelCommand(AbstractLevelFragment fragment, LevelContainerFragment currentFragment) {
		mLevelFragment = fragment;
		mCurrentFragment = currentFragment;
	}

	@Override
	protected boolean handleResultInUI() {

		if (mCurrentFragment.mLevelPagerAdapter.getCount() == MAX_LEVEL_COUNT) {
			DialogConfigurationVO dialogVO = new DialogConfigurationVO();
			dialogVO.mIsCloseable = true;
			dialogVO.mTitle = mCurrentFragment.getString(R.string.tooManyLevels_title);
			dialogVO.mMessage = mCurrentFragment.getString(R.string.tooManyLevels_message);
			dialogVO.mPositiveButtonText = mCurrentFragment.getString(R.string.yes);
			dialogVO.mNegativeButtonText = mCurrentFragment.getString(R.string.no);
			dialogVO.mDialogTagForListener = mCurrentFragment.getTag();
			dialogVO.mDialogCallerId = "LEVEL_MAX_COUNT";
			ConfirmMessageDialogFragment.newInstance(dialogVO).show(mCurrentFragment.getChildFragmentManager(), "maxLevelReachedTag");
		} else if (mCurrentFragment.mLevelPagerAdapter.mFragments.stream().filter(new Predicate<AbstractLevelFragment>() {
			@Override
			public boolean test(AbstractLevelFragment abstractLevelFragment) {
				return abstractLevelFragment instanceof EntityBoardPageLevelFragment;
			}
		}).collect(Collectors.toList()).size() > 0) {
			// Unlike the other branches, this one returns without calling the superclass method.
			return false;
		} else {
			mCurrentFragment.mLevelPagerAdapter.addItem(mLevelFragment, mCurrentFragment);
		}

		return super.handleResultInUI();
	}

	@Override
	public void beforeCommandCall() {
		super.beforeCommandCall();

		// The new level will sit at the index equal to the current count. With three levels open
		// it becomes index 3.
		int targetPosition = mCurrentFragment.mLevelPagerAdapter.getCount();

		if (targetPosition == MAX_LEVEL_COUNT) {
			return;
		}

		ArrayList<AbstractCommand> mCommandChain = new ArrayList<>();

		mCommandChain.add(new SwitchToLevelCommand(targetPosition));

		CursorMainFragment mainFragment = (CursorMainFragment) mCurrentFragment.getParentFragment();

		// The tab reload gets this container's index within the parent CursorMainFragment's pager
		// adapter.
		mCommandChain.add(new ReloadLevelContainerTabsCommand(mainFragment.mLevelContainerPagerAdapter.mFragments.indexOf(mCurrentFragment)));

		CommandLogicController.getINSTANCE().appendCommandsTo(this, mCommandChain);

	}
}
