/*
 * Supplies grid cells for a list of string keys, each drawn with an icon, a display name and a
 * checked or unchecked overlay. The constructor pairs every key with a CommandEntity built from
 * parallel lists, marked checked when the key is in the checked list. Tapping a cell flips that
 * entity, adds or removes its key in the checked list the caller passed in, re-sorts the entries
 * unless all are forced visible, refreshes the grid, and hands the current selection to
 * handleGridEntryClicked. Unless showAll(true) was called, unchecked cells are drawn invisible.
 */
package de.velnerex.crm.module.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.commandsearch.CommandEntity;
import de.velnerex.crm.module.commandsearch.CommandViewController;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class GridViewSelectableEntriesAdapter extends BaseAdapter {

    private Context mContext;

    private List<String> mAllEntries;
    private List<String> mCheckedEntries;
    private List<CommandEntity> mEntityDataList;
    private boolean mForceVisibility;
    private boolean mIsEntitySearch;

    /**
     * drawableResList and displayNameList are read by the same index as listEntries, so each must
     * be at least as long as listEntries or get(i) throws IndexOutOfBoundsException.
     */
    public GridViewSelectableEntriesAdapter(List<String> listEntries, List<String> checkedEntries, List<String> drawableResList, List<String> displayNameList, Context c, boolean isEntitySearch) {
        this.mContext = c;
        this.mAllEntries = listEntries;
        this.mCheckedEntries = checkedEntries;
        this.mForceVisibility = false;
        this.mEntityDataList = new ArrayList<>(this.mAllEntries.size());
        this.mIsEntitySearch = isEntitySearch;

        int sizeOfEntries = this.mAllEntries.size();
        for (int i = 0; i < sizeOfEntries; i++) {
            boolean isChecked = this.mCheckedEntries.contains(this.mAllEntries.get(i));
            this.mEntityDataList.add(new CommandEntity(this.mAllEntries.get(i), drawableResList.get(i), isChecked, displayNameList.get(i)));
        }
    }

    public int getCount() {
        return mAllEntries.size();
    }

    public String getItem(int position) {
        return mAllEntries.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // create the grid cell for the item at the given position
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridCell;
        if (convertView == null) {
            // if it's not recycled, inflate a new cell
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            gridCell = layoutInflater.inflate(R.layout.gridview_cell, null);
        } else {
            gridCell = convertView;
        }

        final ImageView imageView = (ImageView) gridCell.findViewById(R.id.image_view_cell_grid);
        final ImageView overlayImageView = (ImageView) gridCell.findViewById(R.id.overlay_image_view_cell_grid);
        TextView textView = (TextView) gridCell.findViewById(R.id.text_view_cell_grid);

        // resortEntities keeps mEntityDataList in the same order as mAllEntries, so one position
        // indexes both lists.
        final CommandEntity currentEntity = mEntityDataList.get(position);
        Drawable drawable = Utilities.resolveDrawable(mContext, currentEntity.getDrawableRes());
        if (!currentEntity.isChecked()) {
            overlayImageView.setImageDrawable(ContextCompat.getDrawable(gridCell.getContext(), R.drawable.circle_grey));
        } else {
            overlayImageView.setImageDrawable(ContextCompat.getDrawable(gridCell.getContext(), R.drawable.ic_ok));
        }
        imageView.setImageDrawable(drawable);
        textView.setText(currentEntity.getDisplayName());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);


        gridCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position and currentEntity are fixed at bind time; notifyDataSetChanged below
                // makes the grid rebind, so each cell then gets a listener for its new position.
                final String clickedEntity = mAllEntries.get(position);

                // change the selection state
                if (currentEntity.isChecked()) {
                    mCheckedEntries.remove(clickedEntity);
                } else {
                    mCheckedEntries.add(clickedEntity);
                }

                // The flag is flipped only after the list update, because the branch above reads
                // the old state.
                currentEntity.setIsChecked(!currentEntity.isChecked());

                if (!mForceVisibility) {
                    resortEntities();
                }

                // and refresh the UI
                notifyDataSetChanged();

                // The selection handed on is read from the entity flags, not from mCheckedEntries.
                handleGridEntryClicked(GridViewSelectableEntriesAdapter.this.getSelectedItems());
            }
        });

        // Unchecked cells are made invisible, not gone, so they still take grid space. All other
        // cells are made visible, so a recycled cell never keeps a stale visibility.
        if (!mForceVisibility && !currentEntity.isChecked()) {
            gridCell.setVisibility(View.INVISIBLE);
        } else {
            gridCell.setVisibility(View.VISIBLE);
        }

        // A disabled View delivers no click from touch, so in entity-search mode taps do not
        // toggle the selection.
        gridCell.setEnabled(!mIsEntitySearch);

        return gridCell;
    }

    /**
     * Called after each toggle with the selected keys in the current order; subclasses override it
     * to react.
     */
    protected void handleGridEntryClicked(List<String> mSelectedItems) {
        // empty implementation
    }

    /**
     * true shows every cell and stops re-sorting on click; false re-sorts and hides unchecked
     * cells again.
     */
    public void showAll(boolean forceVisibility) {
        this.mForceVisibility = forceVisibility;
        if (!mForceVisibility) {
            resortEntities();
        }
        notifyDataSetChanged();
    }

    /**
     * The new key order comes from CommandViewController.sortEntities; each key is then matched to
     * its existing CommandEntity by equal getEntity(), so the checked flags carry over.
     */
    private void resortEntities() {
        mAllEntries = CommandViewController.sortEntities(mAllEntries, mCheckedEntries);
        ArrayList<CommandEntity> newEntityList = new ArrayList<>(this.mEntityDataList.size());
        for (int index = 0; index < mAllEntries.size(); index++) {
            String currentEntity = mAllEntries.get(index);
            for (CommandEntity entity : mEntityDataList) {
                if (currentEntity.equals(entity.getEntity())) {
                    newEntityList.add(index, entity);
                    break;
                }
            }
        }
        mEntityDataList = newEntityList;
    }

    /**
     * Example: entries [a, b, c] with only b checked gives [b].
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> selectedItems = new ArrayList<>();
        int max = getCount();
        for (int i = 0; i < max; i++) {
            if (this.mEntityDataList.get(i).isChecked()) {
                selectedItems.add(getItem(i));
            }
        }
        return selectedItems;
    }

    /**
     * This counts the shared checked list, which can include keys passed in that are not among the
     * entries.
     */
    public int getCheckedSize() {
        return this.mCheckedEntries.size();
    }
}
