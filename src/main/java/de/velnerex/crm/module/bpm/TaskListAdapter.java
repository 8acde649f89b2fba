/*
 * Binds task list items to list cells and orders them by date. handleSorting sorts mItems in
 * place, with undated items last. onBindViewHolder reads each item's availability, offline and
 * read state to set the text, colors, icon and selection markers. It fills the appendix with the
 * task's age from printDuration, which walks PERIODS from the largest unit to the smallest.
 * ViewHolder looks up the cell views once, when getViewHolder creates it, and the cell's trailing
 * icon comes from the first action TaskListActionLogicController resolves for the item's task
 * type.
 */
package de.velnerex.crm.module.bpm;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.util.Triple;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Custom adapter for TaskListView component.
 * Shows task list elements and provides some additional features as sorting
 * readable date format. In addition provides info if task related entry
 * is available offline.
 */
public class TaskListAdapter extends DefaultSelectableListAdapter<TaskListItemParcelable, TaskListAdapter.ViewHolder> {

    // name of the string resource, unit used for the displayed amount, threshold for using this period
    private static final List<Triple<String, Long, Long>> PERIODS = Arrays.asList(
            new Triple<>("Years", TimeUnit.DAYS.toMillis(365), TimeUnit.DAYS.toMillis(365 * 2)),
            new Triple<>("Months", TimeUnit.DAYS.toMillis(30), TimeUnit.DAYS.toMillis(30 * 2)),
            new Triple<>("Weeks", TimeUnit.DAYS.toMillis(7), TimeUnit.DAYS.toMillis(7 * 2)),
            new Triple<>("Days", TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(1 * 2)),
            new Triple<>("Hours", TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(2)),
            new Triple<>("Minutes", TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(60 * 2)),
            new Triple<>("Minute", TimeUnit.SECONDS.toMillis(60), TimeUnit.SECONDS.toMillis(60)),
            new Triple<>("Now", TimeUnit.MILLISECONDS.toMillis(1), TimeUnit.MILLISECONDS.toMillis(1))
    );

    TaskListAdapter(ArrayList<TaskListItemParcelable> items) {
        super(items, true);
    }

    /**
     * Sorts the list by date
     */
    @Override
    protected void handleSorting() {
        // Sorts mItems in place. Items without a sort date are placed after all dated items.
        Collections.sort(this.mItems, new Comparator<TaskListItemParcelable>() {

            @Override
            public int compare(TaskListItemParcelable obj1, TaskListItemParcelable obj2) {
                int res = 0;

                // Undated items are ordered the same way whatever mAscSorting holds. An undated
                // obj1 against a dated obj2 gives 1, so obj1 moves back; a dated obj1 against an
                // undated obj2 gives -1; two undated items compare equal.
                if (obj1.dateToSort() == null || obj2.dateToSort() == null) {
                    res = obj1.dateToSort() == null ? (obj2.dateToSort() == null ? 0 : 1) : -1;
                } else {
                    Date first = obj1.dateToSort();
                    Date second = obj2.dateToSort();

                    // With mAscSorting set, the arguments are swapped, so a later date sorts
                    // before an earlier one; without it, earlier dates come first.
                    if (mAscSorting) {
                        res = second.compareTo(first);
                    } else {
                        res = first.compareTo(second);
                    }
                }
                return res;
            }
        });
    }

    @Override
    protected TaskListAdapter.ViewHolder getViewHolder(View itemView) {
        TaskListAdapter.ViewHolder holder = new TaskListAdapter.ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TaskListItemParcelable currentItem = this.getItem(position);

        boolean isAvailable = true;

        // An explicit isAvailable entry in metaInfo wins. Without it, job tasks count as
        // unavailable and all others as available. The stored value is unboxed, so it must be a
        // Boolean. Unavailable items get grey text and a grayed icon.
        if (currentItem.metaInfo.containsKey("isAvailable")) isAvailable = (boolean) currentItem.metaInfo.get("isAvailable");
        else if (currentItem.taskType.isJobs()) isAvailable = false;

        holder.mTextView.setText(currentItem.title);
        // In offline mode the title is disabled for items not available offline; outside offline
        // mode it stays enabled.
        holder.mTextView.setEnabled(!mIsOfflineEnabled || currentItem.isAvailableOffline());
        holder.mTextView.setTextColor(ContextCompat.getColorStateList( holder.mTextView.getContext(), isAvailable ? R.color.offline_state_list_item_color : R.color.color_grey_disabled));
        // Unread tasks are shown in bold.
        holder.mTextView.setTypeface(null, currentItem.isRead ? Typeface.NORMAL : Typeface.BOLD);

        // Only the visibility set here lasts, because the appendix text is overwritten further
        // down with the task's age. In offline mode the appendix stays invisible but keeps its
        // space.
        if (!Utilities.isEmpty(currentItem.getDisplayAppendix())) {
            holder.mTextViewAppendix.setVisibility(mIsOfflineEnabled ? View.INVISIBLE : View.VISIBLE);
            holder.mTextViewAppendix.setText(currentItem.getDisplayAppendix());
        }

        Drawable icon =null;
        // The selection overlay and the itemView state are set for every item, whether or not an
        // entity icon resolves.
        if (!Utilities.isEmpty(currentItem.getEntityName())) {
            icon = Utilities.resolveDrawable(holder.mTextView.getContext(), currentItem.getEntityName());
            if (icon != null) {
                // While offline mode is on, items that are not available offline get a grayed copy
                // of their icon.
                icon = mIsOfflineEnabled && !currentItem.isAvailableOffline() ? Utilities.grayedDrawable(icon) : icon;
            }
        }
        // Selection is looked up by adapter position, defaulting to false. Activated marks members
        // of the multi-selection, while selected marks only the single position held in
        // mSelectedPos.
        boolean isSelected = mSelectedItems.get(position, false);
        holder.mImageViewSelected.setImageResource(R.drawable.ic_ok);
        // The check mark is visible only when check marks are enabled and this position is
        // selected. Every other position sets it invisible, so a reused cell drops a stale mark.
        holder.mImageViewSelected.setVisibility((mShowCheckMarks && isSelected) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setEnabled(!mIsOfflineEnabled || currentItem.isAvailableOffline());
        holder.itemView.setSelected(mSelectedPos == position);
        holder.itemView.setActivated(isSelected);

        if (!isAvailable){
            icon = Utilities.grayedDrawable(icon);
        }
        holder.mImageView.setImageDrawable(icon);

        holder.mTextViewDescription.setText(currentItem.description);
        holder.mTextViewDescription.setTextColor(ContextCompat.getColorStateList( holder.mTextView.getContext(), isAvailable ? R.color.offline_state_list_item_color : R.color.color_grey_disabled));
        // An empty sub-description is set to GONE, so it takes no space in the cell.
        holder.mTextViewSubDescription.setVisibility( Utilities.isEmpty(currentItem.subDescription) ? View.GONE : View.VISIBLE);
        holder.mTextViewSubDescription.setText(currentItem.subDescription);
        // The appendix shows the age of the task, for example 3 hours before now gives "Hours"
        // with 3. Items without a sort date show an empty appendix.
        holder.mTextViewAppendix.setText(currentItem.dateToSort() == null ? "" : printDuration(holder.mTextViewAppendix.getContext(), System.currentTimeMillis() - currentItem.dateToSort().getTime()));
        holder.mTextViewAppendix.setBackground(null);

        TaskListActionLogicController tlActionController = new TaskListActionLogicController(currentItem.taskType);
        List<AbstractEntryAction> actions = tlActionController.resolveActions();
        // The first resolved action's icon is used, so resolveActions must return at least one
        // action for every task type. mutate() gives this cell its own drawable state, so the grey
        // tint does not reach other users of the same resource.
        Drawable d = ContextCompat.getDrawable( holder.mImageViewAppendix.getContext(), actions.get(0).getDrawableRes()  ).mutate();
        d.setTint( ContextCompat.getColor(holder.mImageViewAppendix.getContext(), R.color.color_grey ));
        holder.mImageViewAppendix.setImageDrawable(d);
    }


    /**
     * Takes the first period whose threshold fits at least once into duration, then formats that
     * period's string resource with duration divided by its unit. The threshold of twice the unit
     * keeps small counts in the finer unit: 36 hours gives 36/48 = 0 for Days, so it reads Hours
     * with 36. 61 seconds gives Minute with 1. A negative duration selects the In-prefixed
     * resource with the absolute count, so -3 hours gives InHours with 3.
     */
    private static String printDuration(Context ctx, long duration) {

        for (Triple<String, Long, Long> period : PERIODS) {
            long amount = duration / period.getThird();
            if (amount == 0) continue;
            // The resource is found by name at run time, so a string resource must exist for every
            // period name and for its In-prefixed variant.
            return ctx.getString(ctx.getResources().getIdentifier((amount > 0) ? period.getFirst() : "In" + period.getFirst(), "string", ctx.getPackageName()), Math.abs(duration / period.getSecond()));
        }
        // Reached only for a duration of 0, since the 1 ms threshold of Now turns any other
        // duration into a nonzero amount. Now is then formatted without an argument.
        return ctx.getString(ctx.getResources().getIdentifier(PERIODS.get(PERIODS.size() - 1).getFirst(), "string", ctx.getPackageName()));
    }


    /**
     * Holds references to the UI components of a task list element
     * e.g. icon, text view title and text view appendix.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        TextView mTextViewAppendix;
        TextView mTextViewDescription;
        TextView mTextViewSubDescription;
        ImageView mImageView;
        ImageView mImageViewAppendix;
        ImageView mImageViewSelected;

        /**
         * Looks up all seven views once, so binding does not search the hierarchy again. The ids
         * must exist in the layout from getLayoutListResId.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            this.mTextView = (TextView) itemView.findViewById(R.id.textView_item);
            this.mTextViewAppendix = (TextView) itemView.findViewById(R.id.textView_appendix_item);
            this.mTextViewDescription = (TextView) itemView.findViewById(R.id.textView_description);
            this.mTextViewSubDescription = (TextView) itemView.findViewById(R.id.textView_sub_description);

            this.mImageView = (ImageView) itemView.findViewById(R.id.imageView_item);
            this.mImageViewAppendix = (ImageView) itemView.findViewById(R.id.image_view_appendix);
            this.mImageViewSelected = (ImageView) itemView.findViewById(R.id.overlay_image_view_item);
            this.mImageViewSelected.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutListResId() {
        return R.layout.listview_cell_tasks;
    }
}
