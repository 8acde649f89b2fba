/*
 * Shows the candidates for one lookup attribute as a selectable list level, keeping only ids and
 * tags in its arguments and resolving metadata and the workspace again from them when needed.
 * Typing in the filter field either filters locally through the superclass or, for an entity
 * lookup while online, arms a delay timer. When that timer fires, it posts a VALIDATION event
 * through the shared DefaultObservable. update() accepts only events carrying this fragment's tag:
 * a VALIDATION event runs a Lucene lookup on the filter text, and a LOOKUP_RESULT event replaces
 * the list. Clicking an enabled item sends a LOOKUP_RESULT addressed to the source tag, so the
 * selection goes back to the field that opened the browser.
 */
package de.velnerex.crm.module.lookup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.LevelContainerTabSelectionCommand;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.entity.field.LookupEvent;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.lookup.command.HandleLookupSelectionCommand;
import de.velnerex.crm.module.lookup.command.LookupLuceneCommand;
import de.velnerex.crm.module.lookup.command.LookupPreselectionCommand;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

public class LookupBrowserLevelFragment extends AbstractListLevelFragment<LookupSelectItemParcelable> implements Observer {

	private AppCompatEditText mFilterView;
	private DelayTimer mValidationDelayTimer;
	private boolean mStartTimer;

	/**
	 * Stores only strings and an index, so the fragment can be recreated from its arguments. The
	 * workspace and field metadata are looked up again by id later on.
	 */
	public static LookupBrowserLevelFragment newInstance(final WorkSpaceParcelable workSpace,
			AttributeMetaDataParcelable attributeMetaData, String kind, int fragmentTag, String sourceTag) {
		final LookupBrowserLevelFragment result = new LookupBrowserLevelFragment();

		Bundle args = new Bundle();
		args.putString("fragmentTag", String.valueOf(fragmentTag));
		args.putString("sourceTag", sourceTag);
		args.putString("lookupKind", kind);

		if (workSpace != null && workSpace.metaData != null) {
			args.putString("workSpace", workSpace.metaData.id);

			// Records where the current entry sits in the workspace list by comparing pks: with
			// elements A, B, C and current entry B, selectedListIndex is 1. If nothing matches,
			// the key is missing and getInt later yields 0.
			for (int i = 0, s = workSpace.elements.size(); i < s; i++) {
				if (workSpace.elements.get(i).pk.equals(workSpace.mCurrentEntry.pk)) {
					args.putInt("selectedListIndex", i);
					break;
				}
			}
		}

		args.putString("fieldName", attributeMetaData.id);

		result.setArguments(args);

		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// The filter widgets live inside the list container that super.onCreateView has just set
		// up, so they can only be looked up after that call.
		View _filterContainer = mListContainerView.findViewById(R.id.listView_filter_container);
		mFilterView = _filterContainer.findViewById(R.id.listView_filter);

		final AttributeMetaDataParcelable amd = AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName"));

		final TextInputLayout til = _filterContainer.findViewById(R.id.listView_filter_input);
		til.setHint(amd.displayName);

		// Passes this fragment's tag so the preselection result can be routed back to this
		// browser.
		executeCommand(new LookupPreselectionCommand(getWorkSpace(), amd.id, getTag()));

		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setEnabled(false);
		}
		return root;
	}

	@Override
	protected void onPauseFragment() {
		super.onPauseFragment();
		// Listens for lookup events only while resumed. Events posted while the fragment is paused
		// are not received.
		DefaultObservable.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResumeFragment() {
		super.onResumeFragment();
		DefaultObservable.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		// Also unregisters here in case the fragment is destroyed without passing through
		// onPauseFragment. The pending timer is then stopped and disposed so its task cannot post
		// for a dead fragment.
		DefaultObservable.getInstance().deleteObserver(this);
		super.onDestroy();
		if (mValidationDelayTimer != null) {
			mValidationDelayTimer.stopDelayClickTimer();
			mValidationDelayTimer.dispose();
			mValidationDelayTimer = null;
		}
		mFilterView = null;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For entity lookups with a connection, the superclass's immediate filtering is skipped
		// and only a flag is set. The cast requires the hosting activity to be a
		// ConnectionChangeReceiverActivity.
		String lookupKind = this.getArguments().getString("lookupKind");
		if (LookupEvent.Kind.LOOKUP_ENTITY.name().equals(lookupKind)
				&& ((ConnectionChangeReceiverActivity) getActivity()).isConnected()) {
			mStartTimer = true;
		} else {
			super.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// The timer is started once per edit, after the text change is complete, and the flag is
		// cleared so the next edit decides again.
		if (mStartTimer) {
			startDelayTimer();
			mStartTimer = false;
		}
	}

	/**
	 * Any running timer is cancelled first, so each keystroke restarts the delay and only the last
	 * edit in a quick burst triggers a lookup. The event is sent with fieldFocusLost false and
	 * this fragment's tag.
	 */
	void startDelayTimer() {
		stopDelayTimer();
		final AttributeMetaDataParcelable amd = AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName"));
		mValidationDelayTimer = new DelayTimer(getContext());
		mValidationDelayTimer.startDelayTimer(amd.id, new TimerTask() {
			@Override
			public void run() {
				DefaultObservable.getInstance().handleLookup(new LookupEvent(
						amd.id,
						LookupEvent.Kind.VALIDATION,
						false,
						LookupBrowserLevelFragment.this.getTag()));
			}
		});
	}

	/**
	 * Only stops the timer and drops the reference; onDestroy additionally disposes it.
	 */
	public void stopDelayTimer() {
		if (mValidationDelayTimer != null) {
			mValidationDelayTimer.stopDelayClickTimer();
			mValidationDelayTimer = null;
		}
	}

	@Override
	public String getDisplayName(Context context) {
		return Utilities.text2Html(
				AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName")).displayName);
	}

	@Override
	public Drawable getLevelIcon(Context context) {
		return ContextCompat.getDrawable(context, R.drawable.ic_search_12_4);
	}

	@Override
	public Drawable getExtendedLevelIcon(Context context) {
		// Uses the lookup entity as the icon key when the attribute has one, and otherwise the
		// attribute's own entity name.
		final AttributeMetaDataParcelable lAttributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName"));
		final String iconTag;
		if (AttributeValueLookupVOParcelable.isLookupEntity(lAttributeMetaData.lookupEntity)) {
			iconTag = lAttributeMetaData.lookupEntity;
		} else {
			iconTag = lAttributeMetaData.entityName;
		}
		return Utilities.resolveDrawable(context, iconTag);
	}

	@Override
	public AbstractLevelFragment getDelegateContext() {
		return null;
	}

	@Override
	public LevelType getLevelType() {
		return LevelType.ENTITY;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_level_search;
	}

	@Override
	public List<LookupSelectItemParcelable> getSelectedEntries() {
		return null;
	}

	@Override
	protected int getListContainerId() {
		return R.id.sliding_content_view_list;
	}

	@Override
	public String getEntityName() {
		final AttributeMetaDataParcelable lAttributeMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName"));
		return lAttributeMetaData.lookupEntity;
	}

	@Override
	public WorkSpaceParcelable getWorkSpace() {
		// Returns null when no workspace id was stored. Otherwise each call resolves the workspace
		// again and sets its current entry from the stored index (0 when none was found in
		// newInstance).
		WorkSpaceParcelable result = null;

		if (!Utilities.isEmpty(this.getArguments().getString("workSpace"))) {
			result = WorkSpaceLogicController.resolveWorkSpace(this.getArguments().getString("workSpace"));
			result.mCurrentEntry = result.elements.get(this.getArguments().getInt("selectedListIndex"));
		}
		return result;
	}

	@Override
	protected int handleItemClicked(RecyclerView listView, int position, View target) {

		// The item is read from the adapter before the superclass handles the click.
		final LookupSelectItemParcelable item =
				(LookupSelectItemParcelable) ((DefaultSelectableListAdapter) mRecyclerView.getAdapter()).getItem(position);

		final int result = super.handleItemClicked(listView, position, target);

		// Disabled items still go through the superclass click handling, but no selection is sent.
		if (item.disabled) {

			// ignoreClick

		} else {

			// A single clicked item is wrapped in a result container, which is the shape
			// LOOKUP_RESULT events carry.
			final LookupResultContainerParcelable lookupContainer = new LookupResultContainerParcelable();
			lookupContainer.items = new ArrayList<>();
			lookupContainer.items.add(item);

			final AbstractLevelFragment.RetainedVO retainedVO = getRetainedVO();

			final ArrayList<AbstractCommand> commands = new ArrayList<>();

			// The commands run in list order: first the tab selection on the retained level
			// container, then the selection event. That event is tagged with sourceTag rather than
			// this fragment's tag, so this browser's own update() ignores it and the originating
			// field receives it.
			commands.add(new LevelContainerTabSelectionCommand(this, retainedVO.mLevelContainerFragment));
			commands.add(new HandleLookupSelectionCommand(
					new LookupEvent(
							AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName")).id,
							lookupContainer,
							LookupEvent.Kind.LOOKUP_RESULT,
							true,
							getArguments().getString("sourceTag"))
			));

			executeCommand(commands);
		}

		return result;
	}

	@Override
	public void update(final Observable observable, final Object data) {
		super.update(observable, data);
		if (data instanceof LookupEvent) {
			final LookupEvent event = (LookupEvent) data;
			// Every fragment observes the same DefaultObservable, so events meant for other
			// fragments are filtered out by tag.
			if (!getTag().equals(event.getFragmentTag())) {
				return;
			}
			if (event.getKind().equals(LookupEvent.Kind.VALIDATION)) {

				// The workspace is resolved through getWorkSpace, which returns null when no id
				// was stored.
				final WorkSpaceParcelable workSpace = getWorkSpace();

				// Searches with the current filter text and the attribute's picklist, tagging the
				// command with this fragment so the answer can be matched in update().
				executeCommand(new LookupLuceneCommand(
						workSpace,
						event.getFieldName(),
						mFilterView.getText().toString(),
						event.isFieldFocusLost(),
						AttributeMetaDataLogicController.resolveAttributeMetaData(this.getArguments().getString("fieldName")).picklist,
						LookupBrowserLevelFragment.this.getTag()));

			} else if (event.getKind().equals(LookupEvent.Kind.LOOKUP_RESULT)) {
				final ArrayList<LookupSelectItemParcelable> items = event.getLookupResult().items;
				if (items != null) {
					// Selection is reset to the first row whenever new results arrive. A result
					// with null items leaves the list unchanged.
					mSelectedPos = 0;
					updateListContent(items, false, false);
				}
			}
		}
	}
}
