/*
 * Turns one save request for several drafts into a command chain. The chain is an optional
 * validation of the workspace's current entry, one SaveEntryCommand per draft in list order, and a
 * final HandleDraftsCommand. The commands are appended to this command's chain when it runs; the
 * builder saves nothing itself.
 */
package de.velnerex.crm.module.entity.command;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;
import java.util.List;

public class SaveEntriesBuilderCommand extends AbstractCommand
	{
		private List<DraftParcelable>      mDrafts;
		private WorkSpaceParcelable        mWorkSpace;
		private boolean                    mValidate;
		/**
		 * Passed on to every save command; the four-argument constructor sets it to true.
		 */
		private boolean                    mUpdateMask;

		/*-------------------------------------------------------------------------------------------*/
		public SaveEntriesBuilderCommand(List<DraftParcelable> drafts, WorkSpaceParcelable workSpace,
		                                 boolean validate, String fragmentTag)
			{
				this(drafts, workSpace, validate, true, fragmentTag);
			}

		/*-------------------------------------------------------------------------------------------*/
		public SaveEntriesBuilderCommand(List<DraftParcelable> drafts, WorkSpaceParcelable workSpace,
		                                 boolean validate, boolean updateMask, String fragmentTag)
			{
				super();
				mDrafts = drafts;
				mWorkSpace = workSpace;
				mValidate = validate;
				mUpdateMask = updateMask;
				mFragmentTag = fragmentTag;
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		protected boolean runCommandCall()
			{
				ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
				if (mValidate)
					commands.add(new ValidateEntryCommand(mWorkSpace.mCurrentEntry, mRetainedFragment));
				for (DraftParcelable item : mDrafts)
					{
						// Each save command sets its own draft as current again when it runs;
						// once the loop ends the last draft is the current entry.
						mWorkSpace.mCurrentEntry = item;
						commands.add(new SaveEntryCommand(item, mWorkSpace, mUpdateMask, mFragmentTag));
					}
				// Draft handling is added once after all saves, even for an empty draft list.
				commands.add(new HandleDraftsCommand(false, true));
				CommandLogicController.getINSTANCE().appendCommandsTo(this, commands);
				return super.runCommandCall();
			}
	}
