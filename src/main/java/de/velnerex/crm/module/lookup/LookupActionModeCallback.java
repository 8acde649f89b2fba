/*
 * Drives the contextual action bar shown while a lookup field in a detail view is being edited.
 * When the action mode is created, it shows a white title naming the field and switches the status
 * bar to the dark primary color. When the mode ends, it closes the lookup suggestion list and
 * restores the status bar color that was saved at creation.
 */
package de.velnerex.crm.module.lookup;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;

public class LookupActionModeCallback implements ActionMode.Callback {

	private int mStatusBarColor;
	private final DetailViewLevelFragment mDetailViewLevelFragment;
	private FieldSplittedLookupView mFieldView;

	public LookupActionModeCallback(final DetailViewLevelFragment detailViewLevelFragment,
			FieldSplittedLookupView fieldView) {
		mDetailViewLevelFragment = detailViewLevelFragment;
		mFieldView = fieldView;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Saves the current status bar color before overwriting it, so onDestroyActionMode can put
		// back exactly this value.
		mStatusBarColor = mDetailViewLevelFragment.getActivity().getWindow().getStatusBarColor();
		final TextView title = new TextView(mDetailViewLevelFragment.getContext());
		title.setTextSize(18F);
		title.setText(mDetailViewLevelFragment.getString(R.string.lookupBrowser_title, mFieldView.getAttributeProperties().displayName));
		title.setTextColor(ContextCompat.getColor(mDetailViewLevelFragment.getContext(), R.color.white));
		mode.setCustomView(title);
		mDetailViewLevelFragment.getActivity().getWindow().setStatusBarColor(
				ContextCompat.getColor(mDetailViewLevelFragment.getContext(), R.color.colorPrimaryDark));
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returns false because the menu is never changed after creation, so nothing needs to be
		// redrawn.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// If the fragment has already lost its view, neither the suggestion list is closed nor the
		// saved status bar color restored.
		if (mDetailViewLevelFragment.getView() != null) {
			mDetailViewLevelFragment.closeLookupSuggestionList();
			mDetailViewLevelFragment.getActivity().getWindow().setStatusBarColor(mStatusBarColor);
		}
	}
}
