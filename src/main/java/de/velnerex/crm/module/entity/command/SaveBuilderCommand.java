/*
 * Checks, before a detail view is saved, whether anything needs saving and which command chain
 * follows. It compares each attribute field of the shown entry with its base value. Field views
 * are looked up by a tag equal to the attribute name, and map positions by a companion view tagged
 * with the name plus "_location". When the entry is new or an editable field changed, it appends
 * either a confirmation popup or a SaveEntriesBuilderCommand over one draft built from the updated
 * entry. Otherwise nothing is appended.
 */
package de.velnerex.crm.module.entity.command;

import android.util.Log;
import android.view.View;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.FieldMarkLocationView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All work happens in beforeCommandCall, which hands its follow-up commands to the command
 * controller for this command's chain.
 */
public class SaveBuilderCommand extends AbstractCommand
	{
		private DetailViewLevelFragment mLevelFragment;
		private WorkSpaceParcelable     mWorkSpace;
		/**
		 * When true the user is asked first; when false the entry is turned into a draft and saved
		 * straight away.
		 */
		private final boolean mShowSavePrompt;
		/**
		 * Forces a No button onto the prompt even for a new entry.
		 */
		private final boolean mShowNoOption;
		/**
		 * Goes into the dialog configuration as caller id, next to the fragment tag that is used
		 * as the listener tag.
		 */
		private String mDialogCallerIdTag;

		/*-------------------------------------------------------------------------------------------*/
		public SaveBuilderCommand(DetailViewLevelFragment levelFragment, WorkSpaceParcelable workSpace, boolean showSavePrompt, boolean showNoOption, String dialogCallerTag)
			{
				super();
				mLevelFragment = levelFragment;
				mWorkSpace = workSpace;
				mShowSavePrompt = showSavePrompt;
				mShowNoOption = showNoOption;
				mDialogCallerIdTag = dialogCallerTag;
			}

		/*-------------------------------------------------------------------------------------------*/
		@Override
		public void beforeCommandCall()
			{
				super.beforeCommandCall();
				HashMap<String, String> mChangedAttributes = new HashMap<String, String>();
				// An entry with an update conflict is left alone: returning here appends no
				// commands, so neither prompt nor save follows.
				if (AttributeContainerLogicController.hasUpdateConflict(mWorkSpace.mCurrentEntry)) return;
				// The attribute list depends on whether the entry is a quick entry, so only fields
				// of that layout are checked.
				List<String> attributeNames = AttributeMetaDataLogicController.resolveAttributeNamesFor(mWorkSpace.mCurrentEntry.entity,
						AttributeContainerLogicController.isQuickEntry(mWorkSpace.mCurrentEntry));
				for (String key : attributeNames)
					{
						// A name with no matching view, or whose view is not an IFieldView, is
						// skipped.
						View target = mLevelFragment.getView().findViewWithTag(key);
						if (target instanceof IFieldView)
							if (((IFieldView) target).isChangedFromBaseValue())
								{
									// Read-only fields are not counted as changes even when their
									// value differs.
									if (!((IFieldView) target).getAttributeProperties().readOnlyApp)
										{
											// Only the map's size matters later; the text is for
											// the log line. Fields that share a display name count
											// once.
											mChangedAttributes.put(((IFieldView) target).getAttributeProperties().displayName, "BaseValue [" + ((IFieldView) target).getBaseValue() + "] Value: [" + ((IFieldView) target).getValue() + "]");
											Log.e(getClass().getName(), "[" + ((IFieldView) target).getAttributeProperties().displayName + "] = " + mChangedAttributes.get(((IFieldView) target).getAttributeProperties().displayName));
										}
								}

						// A changed location view marks both its latitude and longitude field
						// names as changed, each logged with the view's whole value.
						View locationView = mLevelFragment.getView().findViewWithTag(key + "_location");
						if (locationView instanceof FieldMarkLocationView)
							if (((FieldMarkLocationView) locationView).isChangedFromBaseValue())
								{
									mChangedAttributes.put(((FieldMarkLocationView) locationView).mLatField, "BaseValue [" + ((FieldMarkLocationView) locationView).getBaseValue() + "] Value: [" + ((FieldMarkLocationView) locationView).getValue() + "]");
									mChangedAttributes.put(((FieldMarkLocationView) locationView).mLngField, "BaseValue [" + ((FieldMarkLocationView) locationView).getBaseValue() + "] Value: [" + ((FieldMarkLocationView) locationView).getValue() + "]");
									Log.e(getClass().getName(), "[" + ((FieldMarkLocationView) locationView).mLatField + "] = " + mChangedAttributes.get(((FieldMarkLocationView) locationView).mLatField));
									Log.e(getClass().getName(), "[" + ((FieldMarkLocationView) locationView).mLngField + "] = " + mChangedAttributes.get(((FieldMarkLocationView) locationView).mLngField));
								}
					}
				// A new entry is always saved or prompted for, even with zero edits; an existing
				// entry needs at least one counted change.
				if (AttributeContainerLogicController.isNewEntry(mWorkSpace.mCurrentEntry) || mChangedAttributes.size() > 0)
					{
						ArrayList<AbstractCommand> commands = new ArrayList<AbstractCommand>();
						if (mShowSavePrompt)
							{
								DialogConfigurationVO configuration = new DialogConfigurationVO();
								configuration.mDialogTagForListener = mLevelFragment.getTag();
								configuration.mDialogCallerId = mDialogCallerIdTag;
								configuration.mMessage = mLevelFragment.getString(R.string.detailView_savePrompt_message);
								configuration.mTitle = mLevelFragment.getString(R.string.detailView_savePrompt_title);
								configuration.mPositiveButtonText = mLevelFragment.getString(R.string.yes);
								configuration.mNeutralButtonText = mLevelFragment.getString(R.string.cancel);
								// Existing entries always get a No button; new entries get one
								// only when mShowNoOption is set, else just Yes and Cancel.
								if (this.mShowNoOption || !AttributeContainerLogicController.isNewEntry(mWorkSpace.mCurrentEntry))
									configuration.mNegativeButtonText = mLevelFragment.getString(R.string.no);
								commands.add(new HandlePopupCommand(configuration));
							} else
							{
								// Copies the fragment's field values into the current entry before
								// the draft is resolved from it, so the draft carries the edits.
								mWorkSpace.updateCurrentEntry(mLevelFragment);
								DraftParcelable draft = WorkSpaceLogicController.resolveDraft(mWorkSpace.mCurrentEntry);
								ArrayList<DraftParcelable> drafts = new ArrayList<DraftParcelable>();
								drafts.add(draft);
								// Validation is requested, and the builder gets a one-element
								// list.
								commands.add(new SaveEntriesBuilderCommand(drafts, mWorkSpace, true, mLevelFragment.getTag()));
							}
						CommandLogicController.getINSTANCE().appendCommandsTo(this, commands);
					}
			}
	}
