/*
 * Sends one stored draft to the server's entry save endpoint and merges the answer back into local
 * storage. The constructor builds the whole POST payload. It finds the workspace the draft came
 * from, records where the draft's entry sits in its element list, and fills in metadata, result
 * config and the entry itself. After the response, resolveParcelable turns the body into a
 * workspace result. writeToOfflineStorage or handleErrorInUI then put the returned entry into the
 * stored base workspace and persist it, and the UI handlers refresh the draft count and chain info
 * updates.
 */
package de.velnerex.crm.module.entity.command;

import android.app.Activity;

import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.core.command.rest.RestStatus;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.DraftsLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.search.command.AbstractWorkSpaceCommand;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.ResultConfigParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;

public class SaveDraftCommand extends AbstractWorkSpaceCommand
	{
		private DraftParcelable   mDraft;
		private WorkSpaceParcelable mExistingWorkSpace;
		private boolean             mBackgroundSave;
		/**
		 * Draft pk from before saving. It is compared with the returned pk to decide whether the
		 * local draft record is deleted, and it is the id of the info refresh after an
		 * invalid-workspace reply.
		 */
		private String              mOriginalDraftPk;
		/**
		 * Position of the draft's entry in the base workspace list found in the constructor; -1
		 * means no match or no elements, and then the result is appended instead of swapped in.
		 */
		private int                 mDraftIndex = -1;

		/*-------------------------------------------------------------------------------------------*/
		public SaveDraftCommand(Activity context, DraftParcelable attributeContainer, boolean backgroundSave, String fragmentTag)
			{
				// Every save is a POST to the fixed entry save path, expecting a
				// WorkSpaceParcelable back.
				super("workspace/v1/entry/save", RestHttpRequestMethod.POST, WorkSpaceParcelable.class, fragmentTag, false, null);
				mDraft = attributeContainer;
				mBackgroundSave = backgroundSave;
				mOriginalDraftPk = mDraft.pk;
				// Status messages are cleared from the draft before it is copied into the payload.
				WorkSpaceLogicController.clearStatusMessages(mDraft);
				WorkSpaceWriteParameterParcelable parameters = new WorkSpaceWriteParameterParcelable();
				WorkSpaceParcelable baseWorkSpace = WorkSpaceLogicController.resolveWorkSpace(mDraft.baseWspId);
				// Without a stored base workspace, metadata is built from the draft's entity alone
				// and no index is searched.
				if (baseWorkSpace == null)
					{
						baseWorkSpace = new WorkSpaceParcelable();
						baseWorkSpace.metaData = new WorkSpaceMetaDataParcelable(mDraft.entity);
					} else if (baseWorkSpace.elements != null && baseWorkSpace.elements.size() > 0)
					{
						// A workspace whose id counts as local gets fresh metadata from the
						// draft's entity instead of its own.
						if (WorkSpaceLogicController.isLocal(baseWorkSpace.metaData.id))
							baseWorkSpace.metaData = new WorkSpaceMetaDataParcelable(mDraft.entity);
						// Matches on baseAC when the draft has one, else on the draft's own pk.
						// For example, a draft with empty baseAC and pk "d1" matches an element
						// with pk "d1". Only the first match is kept.
						for (int i = 0; i < baseWorkSpace.elements.size(); i++)
							if (baseWorkSpace.elements.get(i).pk.equals(Utilities.isEmpty(mDraft.baseAC) ? mDraft.pk
									: mDraft.baseAC))
								{
									mDraftIndex = i;
									break;
								}
					}
				// Removes the base workspace from the shared observable's observers.
				DefaultObservable.getInstance().deleteObserver(baseWorkSpace);
				// The draft is replaced by the result of image resolution; later fields read from
				// this object, while mOriginalDraftPk keeps the pk taken before.
				mDraft = ImageCacheController.resolveChangedImagesForAttributeContainer(context, attributeContainer);
				parameters.metaData = baseWorkSpace.metaData;
				// Reuses the base workspace's result config or a new one, and overwrites its
				// additional fields with the attributes of the draft's layout.
				mConfig = baseWorkSpace.config != null ? baseWorkSpace.config : new ResultConfigParcelable();
				mConfig.additionalFields = AttributeMetaDataLogicController.resolveAttributeNamesFor(mDraft.entity,
						AttributeContainerLogicController.isQuickEntry(mDraft));
				parameters.config = mConfig;
				parameters.entry = new AttributeContainerParcelable(mDraft);
				// The entry is sent under its base entry pk and the draft's update date, not under
				// the draft pk.
				parameters.entry.pk = mDraft.baseAC;
				parameters.entry.updateDate = mDraft.updateDate;
				parameters.workSpaceConfig = mDraft.workSpaceConfig;
				mPayload = parameters;
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		protected void resolveParcelable(String resultContent)
			{
				// An invalid-workspace reply still carries an entry. It is merged into the draft
				// and wrapped in a one-element workspace, which handleErrorInUI reads through
				// elements.get(0).
				if (this.mResponseCode == RestStatus.INVALID_WORKSPACE.getStatusCode())
					{
						WorkSpaceParcelable result = new WorkSpaceParcelable();
						result.elements = new ArrayList<AttributeContainerParcelable>();
						DraftParcelable entry = WorkSpaceLogicController.updateDraft(mDraft,
								ObjectMapperHelper.INSTANCE.getMappedParcelable(resultContent, AttributeContainerParcelable.class));
						// The display name is recomputed from the merged entry.
						entry.displayName = DraftsLogicController.resolveAttributeContainerDisplayName(entry);
						result.elements.add(entry);
						result.metaData = new WorkSpaceMetaDataParcelable(entry.entity);
						DefaultObservable.getInstance().deleteObserver(result);
						mResultParcelable = result;
					} else if (this.mResponseCode == RestStatus.RESPONSE_OK.getStatusCode())
					{
						// For any other response code, mResultParcelable is not set here.
						mResultParcelable = new WorkSpaceParcelable(ObjectMapperHelper.INSTANCE.getMappedParcelable(resultContent, WorkSpaceResultContainerParcelable.class));
					}
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		protected void writeToOfflineStorage(String resultContent)
			{
				// Reads the first returned element, so a successful reply must hold at least one.
				AttributeContainerParcelable current = mResultParcelable.elements.get(0);
				// Re-reads the base workspace from storage; mDraftIndex from the constructor is
				// applied to this list as it is now.
				mExistingWorkSpace = WorkSpaceLogicController.resolveWorkSpace(mDraft.baseWspId);
				handleResultData(current);
				// When the server returns another pk, for example draft "local-1" saved as "42",
				// the old draft record is deleted; an unchanged pk keeps it.
				if (!mOriginalDraftPk.equals(current.pk)) AttributeContainerLogicController.deleteDraft(mOriginalDraftPk);
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		protected boolean handleResultInUI()
			{
				// Background saves only signal success. Foreground saves with a current entry in
				// the base workspace move the draft's image to that entry and chain an info
				// refresh for it.
				if (this.mBackgroundSave) DefaultObservable.getInstance().handleDraftResult(true);
				else if (mExistingWorkSpace != null && mExistingWorkSpace.mCurrentEntry != null)
					{
						ImageCacheController.moveDraftImage(this.mContext, mDraft.pk, mExistingWorkSpace.mCurrentEntry);
						CommandLogicController.getINSTANCE().createCommandChain(this.mRetainedFragment, new ChangeInfoCommand(
								this.mExistingWorkSpace.mCurrentEntry.pk, this.mExistingWorkSpace.metaData.id, this.mFragmentTag, false));
					}
				// The draft count is refreshed in both cases.
				DefaultObservable.getInstance().handleDraftList(
						DraftsLogicController.resolveDraftsWorkSpace().elements.size());
				return super.handleResultInUI();
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		public void handleErrorInUI()
			{
				// Only the invalid-workspace code is handled; other errors do nothing here.
				if (this.mResponseCode == RestStatus.INVALID_WORKSPACE.getStatusCode())
					{
						if (shouldShowProgressIndicator()) handleProgressIndicator(false);
						DraftParcelable current = WorkSpaceLogicController
								.resolveDraft(mResultParcelable.elements.get(0));
						// The failure time is stamped on the draft resolved from the returned
						// entry.
						current.failureDate = Utilities.getTime(System.currentTimeMillis());
						mExistingWorkSpace = WorkSpaceLogicController.resolveWorkSpace(mDraft.baseWspId);
						// The original element is deleted from the stored base workspace only when
						// the constructor found it.
						if (mExistingWorkSpace != null && mDraftIndex >= 0)
							AttributeContainerLogicController.deleteAttributeContainer(
									mExistingWorkSpace.elements.get(mDraftIndex), mExistingWorkSpace.metaData.id, false);
						handleResultData(current);
						if (this.mBackgroundSave) DefaultObservable.getInstance().handleDraftResult(false);
						// The info refresh uses the pre-save draft pk and an empty workspace id.
						CommandLogicController.getINSTANCE().createCommandChain(this.mRetainedFragment, new ChangeInfoCommand(
								mOriginalDraftPk, "", this.mFragmentTag, false));
					}
			}

		/*-------------------------------------------------------------------------------------------*/
		private void handleResultData(AttributeContainerParcelable current)
			{
				// Without a stored base workspace, the result only becomes current on the result
				// itself, and nothing is written here.
				if (mExistingWorkSpace == null)
					{
						// An unlocked background save leaves the current entry untouched;
						// foreground saves and locked drafts make the result current.
						if (!mBackgroundSave || mDraft.isLocked)
						    this.mResultParcelable.mCurrentEntry = current;
					}
				else
					{
						// The element at mDraftIndex is swapped for the result, which keeps its
						// position in the list; without a matching element the result is appended.
						if (mDraftIndex >= 0 && mExistingWorkSpace.elements.size() > 0)
							mExistingWorkSpace.elements.remove(mDraftIndex);
						if (mDraftIndex >= 0) mExistingWorkSpace.elements.add(mDraftIndex, current);
						else mExistingWorkSpace.elements.add(current);
						if (!mBackgroundSave || mDraft.isLocked)
						    mExistingWorkSpace.mCurrentEntry = current;
						// A draft result is tied to this workspace's id.
						if (current instanceof DraftParcelable)
						    ((DraftParcelable) current).baseWspId = mExistingWorkSpace.metaData.id;
						DefaultObservable.getInstance().deleteObserver(mResultParcelable);
						// The base workspace becomes the command result and is written to the
						// database.
						mResultParcelable = mExistingWorkSpace;
						DatabaseManager.getInstance().create(this.mResultParcelable, true);
					}
			}
	}
