/*
 * Flips the task list's sort direction, then repaints the main floating button with the icon for
 * the new direction, tinted white. The action is not offered offline.
 */
package de.velnerex.crm.core.level.action;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.module.bpm.TaskListAdapter;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;

public class SortTaskListAction extends AbstractEntryAction<TaskListItemParcelable> {

    private TaskListAdapter mAdapter;
    private RelativeLayout mFabContainer;

    public SortTaskListAction(EntryActionDelegate<TaskListItemParcelable> entryActionDelegate, TaskListAdapter adapter, RelativeLayout fabContainer) {
        super(entryActionDelegate);
        mAdapter = adapter;
        mFabContainer = fabContainer;
    }

    @Override
    public void execute(RetainedFragment retainedFragment) {
        // Passes the opposite of the current flag. If it is ascending now, the adapter is asked
        // for descending.
        mAdapter.sortItems(!mAdapter.mAscSorting);
        // getDrawableRes reads mAscSorting after sortItems has run, so the icon follows the flag
        // as it stands after sorting.
        Drawable drawable = ContextCompat.getDrawable(retainedFragment.getContext(), getDrawableRes());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(retainedFragment.getContext(), R.color.white));
        ((ImageView)mFabContainer.findViewById(R.id.fab_main)).setImageDrawable(drawable);
    }

    @Override
    public int getStringRes(){
        return R.string.doublet_merge_message;
    }

    @Override
    public boolean isAvailableOffline() {
        return false;
    }

    @Override
    public int getDrawableRes() {
        // Picks the ascending icon when the flag is true and the descending icon when it is false.
        return mAdapter.mAscSorting ? R.drawable.ic_ascending_sorting : R.drawable.ic_descending_sorting;
    }
}
