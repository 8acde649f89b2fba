/*
 * Stores one draft in the local drafts workspace. It updates the draft's date, display name and
 * lock flag, and places the draft in the drafts list. It also copies the draft's values into the
 * workspace being edited. Both workspaces are written inside one database transaction. It then
 * appends a doublet-notification close when reachable, or else an info refresh, and in the UI
 * reports the draft count and, when not reachable, a "saved as draft" notice.
 */
package de.velnerex.crm.module.entity.command;

import android.database.sqlite.SQLiteDatabase;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.command.CloseDoubletNotificationCommand;
import de.velnerex.crm.core.notification.SuccessNotificationMessage;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.DraftsLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.NotificationMessageEvent;
import de.velnerex.crm.module.entity.field.ValidVO;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class SaveEntryCommand extends AbstractCommand
	{
		private DraftParcelable         mDraft;
		private WorkSpaceParcelable     mWorkSpace;
		private WorkSpaceParcelable     mDraftsWorkSpace;
		/**
		 * Decides whether an info refresh is chained when not reachable.
		 */
		private boolean                 mUpdateMask;

		/*-------------------------------------------------------------------------------------------*/
		public SaveEntryCommand(DraftParcelable draft, WorkSpaceParcelable workSpace, boolean updateMask, String fragmentTag)
			{
				super();
				mDraft = draft;
				mWorkSpace = workSpace;
				mUpdateMask = updateMask;
				mFragmentTag = fragmentTag;
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		protected boolean runCommandCall()
			{
				boolean returnValue = super.runCommandCall();
				// In a batch the saves run after the builder's loop, so each makes its own draft
				// the current entry.
				mWorkSpace.mCurrentEntry = mDraft;
				WorkSpaceLogicController.clearStatusMessages(mDraft);
				mDraft.draftDate = Utilities.getTime(System.currentTimeMillis());
				// A new entry gets a display name built from the draft; an existing one keeps the
				// name shown in the workspace.
				mDraft.displayName = AttributeContainerLogicController.isNewEntry(mWorkSpace.mCurrentEntry) ? DraftsLogicController.resolveAttributeContainerDisplayName(mDraft)
						: mWorkSpace.mCurrentEntry.displayName;
				// Drafts saved from the drafts workspace itself keep their base workspace id and
				// are locked. Saves from any other workspace record that id as base and are
				// unlocked.
				if (!"Drafts_WorkSpace".equals(mWorkSpace.metaData.id)) mDraft.baseWspId = mWorkSpace.metaData.id;
				mDraft.isLocked = "Drafts_WorkSpace".equals(mWorkSpace.metaData.id);
				mDraftsWorkSpace = DraftsLogicController.resolveDraftsWorkSpace();
				// An existing draft with the same pk is replaced in place, and a new one goes to
				// the front; for example, drafts [A,B] plus new C gives [C,A,B].
				if (mDraftsWorkSpace.elements.size() != 0)
					{
						int index = -1;
						for (int i = 0; i < mDraftsWorkSpace.elements.size(); i++)
							if (mDraftsWorkSpace.elements.get(i).pk.equals(mDraft.pk)) {
								index = i;
								break;
							}
						if (index != -1)
							{
								mDraftsWorkSpace.elements.remove(index);
								mDraftsWorkSpace.elements.add(index, mDraft);
							} else
							mDraftsWorkSpace.elements.add(0, mDraft);
					} else
					mDraftsWorkSpace.elements.add(mDraft);
				mDraftsWorkSpace.mCurrentEntry = mDraft;
				// Only the values are copied, so the edited entry keeps its own pk and other
				// fields.
				mWorkSpace.mCurrentEntry.values = mDraft.values;
				// Both workspace writes below share this transaction, which is closed after the
				// drafts workspace is saved.
				SQLiteDatabase transaction = DatabaseManager.getInstance().openTransaction();
				if (!"Drafts_WorkSpace".equals(mWorkSpace.metaData.id))
					{
						// entries of the base workspace that also exist as drafts are moved to the end of the drafts list
						ArrayList<AttributeContainerParcelable> intersections = new ArrayList<AttributeContainerParcelable>();
						AttributeContainerParcelable existingItem;
						// Both loops run backwards, so removing drafts at j does not shift entries
						// still to be checked. Example: workspace [X,Y] and drafts [Y,Z] give
						// drafts [Z] plus intersections [Y], which becomes [Z,Y] after the addAll.
						for (int i = mWorkSpace.elements.size() - 1; i >= 0; i--)
							{
								existingItem = mWorkSpace.elements.get(i);
								for (int j = mDraftsWorkSpace.elements.size() - 1; j >= 0; j--)
									if (existingItem.pk.equals(mDraftsWorkSpace.elements.get(j).pk))
										{
											intersections.add(existingItem);
											mDraftsWorkSpace.elements.remove(j);
										}
								// The workspace's copy of the current entry is swapped for the
								// current entry object itself, so the list position is kept.
								if (existingItem.pk.equals(mWorkSpace.mCurrentEntry.pk))
									{
										mWorkSpace.elements.remove(i);
										mWorkSpace.elements.add(i, mWorkSpace.mCurrentEntry);
									}
							}
						mDraftsWorkSpace.elements.addAll(intersections);
						DatabaseManager.getInstance().create(mWorkSpace, false);
					}
				// Each element with the current draft's pk is replaced by the draft object,
				// including one moved to the end above.
				for (int i = mDraftsWorkSpace.elements.size() - 1; i >= 0; i--)
					{
						if (mDraftsWorkSpace.elements.get(i).pk.equals(mDraftsWorkSpace.mCurrentEntry.pk))
							{
								mDraftsWorkSpace.elements.remove(i);
								mDraftsWorkSpace.elements.add(i, mDraftsWorkSpace.mCurrentEntry);
							}
					}
				DatabaseManager.getInstance().create(mDraftsWorkSpace, false);
				DatabaseManager.getInstance().closeTransaction(transaction);
				ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
				// When reachable, only the doublet notification is closed. When not reachable, the
				// refresh is added only if mUpdateMask is set, flagged by whether the draft has a
				// base entry.
				if (this.mReachable) commands.add(new CloseDoubletNotificationCommand());
				else if (mUpdateMask)
				    commands.add(new ChangeInfoCommand(mDraft.pk, mWorkSpace.metaData.id, mFragmentTag, !Utilities.isEmpty(mDraft.baseAC)));
				if (commands.size() > 0) CommandLogicController.getINSTANCE().appendCommandsTo(this, commands);
				return returnValue;
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		protected boolean handleResultInUI()
			{
				// mDraftsWorkSpace is set in runCommandCall, so that call must have run first.
				DefaultObservable.getInstance().handleDraftList(mDraftsWorkSpace.elements.size());
				// The "saved as draft" info message appears only when not reachable.
				if (!this.mReachable)
					{
						ValidVO result = new ValidVO();
						result.mIsUserChange = true;
						result.status = ValidVO.STATUS.INFO;
						NotificationMessageEvent evt = new NotificationMessageEvent(result,
								new SuccessNotificationMessage(this.mContext.getString(R.string.detailView_savedAsDraft_message), "draftSaved"), mFragmentTag, "", true);
						DefaultObservable.getInstance().handleNotificationMessage(evt);
					}
				return super.handleResultInUI();
			}
	}
