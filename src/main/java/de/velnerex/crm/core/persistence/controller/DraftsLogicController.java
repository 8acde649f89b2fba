/*
 * Collects offline drafts from the locally stored drafts workspace and turns them into save
 * commands; it also builds short display names for attribute containers. handleDrafts loads the
 * workspace through resolveDraftsWorkSpace and filters its elements with getDrafts. It then
 * appends one SaveDraftCommand per remaining draft to the given command, using the retained
 * fragment's command controller. resolveAttributeContainerDisplayName is separate from that path
 * and only reads attribute metadata for the container's entity.
 */
package de.velnerex.crm.core.persistence.controller;

import android.util.Log;

import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.command.SaveDraftCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DraftsLogicController {
	public static final String DRAFT_ENTITY_NAME = "Drafts_WorkSpace";


	/**
	 * Attribute type names whose values are left out of display names; each metadata's _type
	 * string is compared against this list.
	 */
	private static String[] DISPLAYNAME_IGNORE_FIELDS = { AttributeType.EDITOR_PANE.name(), AttributeType.HTML_EDITOR.name(),
			AttributeType.IMAGE_SELECTION_FIELD.name(), AttributeType.JCHECK_BOX.name(),
			AttributeType.JRADIO_BUTTON.name(), AttributeType.LIST_VIEW.name(), AttributeType.PASSWORD_FIELD.name() };

	/**
	 * When no workspace is stored, an empty one that allows inserts and removals is built in
	 * memory only; nothing here writes it to the database. Either way, the workspace is removed
	 * from DefaultObservable's observers before it is returned.
	 */
	public static WorkSpaceParcelable resolveDraftsWorkSpace() {
		WorkSpaceParcelable workSpace = DatabaseManager.getInstance().readSingleEntry(WorkSpaceParcelable.class, new Predicate(new Condition("ID", DRAFT_ENTITY_NAME)));

		if (workSpace == null) {
			workSpace = new WorkSpaceParcelable();
			workSpace.elements = new ArrayList<>();
			workSpace.metaData = new WorkSpaceMetaDataParcelable();
			workSpace.metaData.insertAllowed = true;
			workSpace.metaData.removeAllowed = true;
			workSpace.metaData.entity = DRAFT_ENTITY_NAME;
			workSpace.metaData.id = DRAFT_ENTITY_NAME;
		}

		DefaultObservable.getInstance().deleteObserver(workSpace);

		return workSpace;
	}

	public static void handleDrafts(AbstractCommand core, RetainedFragment retainedFragment,
	        boolean deleteLocallyFromWorkspace, boolean deleteFromDrafts, boolean isFutureObjectStillAlive) {
		// When the future is no longer alive, nothing is read and no command is appended.
		if (!isFutureObjectStillAlive) return;

		WorkSpaceParcelable draftsWorkSpace = resolveDraftsWorkSpace();
		ArrayList<DraftParcelable> drafts = getDrafts(draftsWorkSpace, deleteFromDrafts);

		ArrayList<AbstractCommand> newCommands = new ArrayList<>();
		if (drafts != null) {
			for (final DraftParcelable draft : drafts) {
				newCommands.add(new SaveDraftCommand(retainedFragment.getActivity(), draft, deleteLocallyFromWorkspace,""));
			}
		}

		// Appending only when at least one draft exists leaves the command chain untouched
		// otherwise.
		if (newCommands.size() > 0) retainedFragment.getCommandLogicController().appendCommandsTo(core, newCommands);
	}

	private static ArrayList<DraftParcelable> getDrafts(WorkSpaceParcelable draftsWorkspace, boolean deleteFromDrafts) {
		// Null, not an empty list, stands for a workspace without elements; handleDrafts checks
		// for it.
		if (draftsWorkspace.elements == null || draftsWorkspace.elements.size() == 0) return null;

		ArrayList<DraftParcelable> result = new ArrayList<>();
		for (AttributeContainerParcelable ac : draftsWorkspace.elements) {
			if (ac instanceof DraftParcelable) {
				DraftParcelable draft = (DraftParcelable) ac;
				// Locked drafts are skipped unless deleteFromDrafts is set; elements that are not
				// DraftParcelable are always skipped.
				if (deleteFromDrafts || !draft.isLocked) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
					try {
						// A draft missing either timestamp is kept without parsing. With both
						// present, it is kept only if draftDate is strictly later than
						// failureDate: one saved a minute after its failure is kept, one saved in
						// the same second is dropped. Offsets must be written as Z expects, e.g.
						// +0100.
						if (draft.draftDate == null || draft.failureDate == null) {
							result.add(draft);
						} else {

							Date parsedDraft = simpleDateFormat.parse(draft.draftDate);
							Date parsedFailure = simpleDateFormat.parse(draft.failureDate);
							if (parsedDraft.after(parsedFailure)) {
								result.add(draft);
							}
						}
					} catch (ParseException e) {
						// A draft whose dates cannot be parsed is logged and left out of the
						// result.
						Log.e(DraftsLogicController.class.getName(), "Error while trying to resolve drafts where draftDate is later than downloadDate!", e);
					}

				}
			}
		}
		return result;
	}

	public static String resolveAttributeContainerDisplayName(AttributeContainerParcelable attributeContainer) {
		String displayName = "";
		int cntr = 0;

		List<AttributeMetaDataParcelable> metaDataInFamily = AttributeMetaDataLogicController.resolveAttributeMetaDataListFor(attributeContainer.entity);
		for (AttributeMetaDataParcelable metaData : metaDataInFamily) {
			// The counter is checked before each metadata entry, so at most five values are
			// joined. With seven eligible attributes, the first five in metadata order appear;
			// metadata order, not the value map's order, decides the sequence.
			if (cntr <= 4 && !Arrays.asList(DISPLAYNAME_IGNORE_FIELDS).contains(metaData._type)) {
				for (Map.Entry<String, AbstractAttributeValueParcelable> entry : attributeContainer.values.entrySet()) {
					// An entry counts when its key equals the metadata id and either its value
					// field is non-null or it is a string value that Utilities.isEmpty does not
					// treat as empty; && binds tighter than ||.
					if (entry.getKey().equals(metaData.id) && (entry.getValue().value != null
							 || entry.getValue() instanceof AttributeValueStringParcelable
							&& !Utilities.isEmpty(((AttributeValueStringParcelable) entry.getValue()).value))) {
						displayName += entry.getValue().toString() + ", ";
						cntr++;
					}
				}
			}
		}

		// strip the trailing separator
		if (displayName.endsWith(", ")) displayName = displayName.substring(0, displayName.length() - 2);
		// For example, values "A" and "B" give "A, B"; no usable value gives the fixed fallback
		// text.
		if (displayName.isEmpty()) displayName = "No DisplayName";

		return displayName;
	}
}
