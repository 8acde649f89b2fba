package de.velnerex.crm.module.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.bpm.TaskType;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter row of the task list (a HorizontalGridView): one cell per task type with its icon, its
 * display name and the number of tasks of that type. Several types can be selected at once;
 * ALL stands for "no filter" and clears the other selections, and it is shown as selected while
 * nothing else is. The three lists of the constructor are read by index, as TaskType builds them.
 */
public class TaskFilterSelectableAdapter extends RecyclerView.Adapter<TaskFilterSelectableAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> mTypes;
    private final List<String> mDisplayNames;
    private final List<String> mDrawables;
    private final List<String> mSelectedTypes = new ArrayList<>();
    private List<TaskListItemParcelable> mTasks;
    private int mLastSelectedPosition = 0;

    /**
     * @param types        the type names (TaskType names) in display order
     * @param selectedType the type selected at the start; null or ALL selects nothing
     * @param displayNames the display names, by index of types
     * @param drawables    the drawable names of the icons, by index of types
     * @param tasks        the tasks the counts are taken from
     */
    public TaskFilterSelectableAdapter(List<String> types, String selectedType, List<String> displayNames,
                                       List<String> drawables, List<TaskListItemParcelable> tasks, Context context) {
        mContext = context;
        mTypes = types;
        mDisplayNames = displayNames;
        mDrawables = drawables;
        mTasks = tasks != null ? tasks : new ArrayList<TaskListItemParcelable>();
        if (selectedType != null && !TaskType.ALL.name().equals(selectedType) && mTypes.contains(selectedType)) {
            mSelectedTypes.add(selectedType);
            mLastSelectedPosition = mTypes.indexOf(selectedType);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(mContext).inflate(R.layout.gridview_cell, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final String type = mTypes.get(position);
        final boolean selected = isSelected(type);

        holder.mImageView.setImageDrawable(Utilities.resolveDrawable(mContext, mDrawables.get(position)));
        holder.mOverlayImageView.setImageDrawable(ContextCompat.getDrawable(mContext,
                selected ? R.drawable.ic_ok : R.drawable.circle_grey));
        holder.mTextView.setText(mDisplayNames.get(position) + " (" + countTasks(type) + ")");
        holder.mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.itemView.setActivated(selected);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, as the holder may have been rebound.
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition != RecyclerView.NO_POSITION) {
                    toggle(clickedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }

    private boolean isSelected(String type) {
        return TaskType.ALL.name().equals(type) ? mSelectedTypes.isEmpty() : mSelectedTypes.contains(type);
    }

    private int countTasks(String type) {
        if (TaskType.ALL.name().equals(type)) {
            return mTasks.size();
        }
        return TaskType.resolveFilteredTasks(type, mTasks).size();
    }

    private void toggle(int position) {
        String type = mTypes.get(position);
        if (TaskType.ALL.name().equals(type)) {
            mSelectedTypes.clear();
        } else if (mSelectedTypes.contains(type)) {
            mSelectedTypes.remove(type);
        } else {
            mSelectedTypes.add(type);
        }
        mLastSelectedPosition = position;

        notifyDataSetChanged();
        handleGridEntryClicked(getSelectedItems());
    }

    /**
     * Hook for subclasses; it runs after every click and gets the current selection (empty for no
     * filter).
     */
    protected void handleGridEntryClicked(List<String> selectedItems) {
        // empty implementation
    }

    /**
     * @return the selected types in display order; empty when ALL is selected
     */
    public List<String> getSelectedItems() {
        List<String> selectedItems = new ArrayList<>();
        for (String type : mTypes) {
            if (mSelectedTypes.contains(type)) {
                selectedItems.add(type);
            }
        }
        return selectedItems;
    }

    /**
     * @return the position of the last clicked cell if it is selected, else of the first selected
     *         cell, else 0 (ALL)
     */
    public int getSelectedIndex() {
        if (mLastSelectedPosition >= 0 && mLastSelectedPosition < mTypes.size()
                && isSelected(mTypes.get(mLastSelectedPosition))) {
            return mLastSelectedPosition;
        }
        for (int i = 0; i < mTypes.size(); i++) {
            if (mSelectedTypes.contains(mTypes.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Replaces the tasks the counts are taken from; call notifyDataSetChanged afterwards.
     */
    public void setTasks(List<TaskListItemParcelable> tasks) {
        mTasks = tasks != null ? tasks : new ArrayList<TaskListItemParcelable>();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;
        final ImageView mOverlayImageView;
        final TextView mTextView;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view_cell_grid);
            mOverlayImageView = itemView.findViewById(R.id.overlay_image_view_cell_grid);
            mTextView = itemView.findViewById(R.id.text_view_cell_grid);
        }
    }
}
