/*
 * Sets up and manages the entity-selection grid of the command search screen. openSearch puts
 * selected entities first, maps them to display names, attaches a grid adapter and wires the
 * more/less toggle. Collapsed, the grid is just tall enough for the checked entries at 60dp per
 * row. Expanded, it fits all entities at 62dp per row. The expanded flag and last collapsed height
 * are static, so they are shared by every search screen and survive between openSearch calls: a
 * grid left expanded reopens expanded.
 */
package de.velnerex.crm.module.commandsearch;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.view.GridViewSelectableEntriesAdapter;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class CommandViewController {
    /**
     * Static state shared across openSearch calls; set by expandMoreView and cleared by
     * collapseMoreView.
     */
    public static boolean mIsMoreViewExpanded = false;
    /**
     * Last collapsed height in pixels, written by calculateRowHeight and read by openSearch when
     * it restores the collapsed state.
     */
    public static int mRowHeight = 0;

    public static void openSearch(final ArrayList<String> pSelectedEntities, final CommandSearchLevelFragment pCommandSearchLevelFragment) {

        // The transaction covers only the two metadata reads and is closed before names are built.
        SQLiteDatabase database = DatabaseManager.getInstance().openTransaction();

        // sortEntities reorders the returned list in place, putting selected entities first.
        final List<String> entities = sortEntities(EntityMetaDataLogicController.availableEntities(null), pSelectedEntities);
        ArrayList<EntityMetaDataParcelable> metaDataParcelables = EntityMetaDataLogicController.resolveEntityMetaDatas((RetainedFragment) pCommandSearchLevelFragment.getActivity().getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN"));
        DatabaseManager.getInstance().closeTransaction(database);
        ArrayList<String> displayNames = new ArrayList<>();
        // displayNames lines up with entities only when each entity has exactly one metadata entry
        // with that id; names are added in sorted entity order.
        for (String entityName : entities) {
            for (EntityMetaDataParcelable metaData : metaDataParcelables) {
                if (metaData.id.equals(entityName)) {
                    displayNames.add(metaData.displayName);
                }
            }
        }

        // After the default click handling, a collapsed grid is resized to the new checked count;
        // for example, checking a 4th entry with 3 columns grows it from 1 to 2 rows.
        pCommandSearchLevelFragment.mCommandSearchEntitiesAdapter = new GridViewSelectableEntriesAdapter(entities, pSelectedEntities, displayNames, entities, pCommandSearchLevelFragment.getContext(), pCommandSearchLevelFragment.mIsEntitySearch) {
            @Override
            protected void handleGridEntryClicked(List<String> pSelectedEntities) {
                super.handleGridEntryClicked(pSelectedEntities);

                if (!mIsMoreViewExpanded) {
                    GridView gridView = pCommandSearchLevelFragment.getView().findViewById(R.id.command_entities_grid);
                    final TextView moreView = pCommandSearchLevelFragment.getView().findViewById(R.id.command_entities_more);

                    int rowHeight = calculateRowHeight(gridView, moreView);
                    CommandViewController.collapseMoreView(moreView, gridView, rowHeight);
                }
            }
        };

        final GridView gridView = pCommandSearchLevelFragment.getView().findViewById(R.id.command_entities_grid);
        gridView.setAdapter(pCommandSearchLevelFragment.mCommandSearchEntitiesAdapter);


        final TextView moreView = pCommandSearchLevelFragment.getView().findViewById(R.id.command_entities_more);
        // Called for its side effect of storing mRowHeight, which the collapsed branch below
        // reads.
        calculateRowHeight(gridView, moreView);
        if (!mIsMoreViewExpanded) {
            handleMoreEntitiesViewState(moreView, gridView, mRowHeight, R.string.COMMANDView_selectedEntities_more);
        } else {
            expandMoreView(moreView, entities.size(), gridView, pCommandSearchLevelFragment);
        }

        // The toggle is hidden in entity-search mode but still takes up its space, since INVISIBLE
        // is used rather than GONE.
        moreView.setVisibility(!pCommandSearchLevelFragment.mIsEntitySearch ? View.VISIBLE : View.INVISIBLE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle state is read from its label, so the label must only be set through
                // handleMoreEntitiesViewState.
                if (moreView.getText().equals(pCommandSearchLevelFragment.getString(R.string.COMMANDView_selectedEntities_more))) {
                    expandMoreView(moreView, entities.size(), gridView, pCommandSearchLevelFragment);
                } else {
                    // The adapter drops back to checked entries and the views are refreshed before
                    // the collapsed height is measured.
                    pCommandSearchLevelFragment.mCommandSearchEntitiesAdapter.showAll(false);
                    pCommandSearchLevelFragment.mCommandSearchEntitiesAdapter.notifyDataSetChanged();
                    gridView.invalidateViews();

                    int rowHeight = calculateRowHeight(gridView, moreView);
                    collapseMoreView(moreView, gridView, rowHeight);
                }
            }
        });
    }

    /**
     * Sets the collapsed height to the rows needed for checked entries at 60dp each. Rows are
     * rounded up: 7 checked in 3 columns gives ceil(2.33) = 3 rows.
     */
    private static int calculateRowHeight(GridView pGridView, TextView pMoreView) {
        float colNum = getColumnNum(pGridView);
        float checkeds = ((GridViewSelectableEntriesAdapter) pGridView.getAdapter()).getCheckedSize();
        // Fewer checked entries than columns, including none, still gives one row, so the
        // collapsed grid is never shorter than 60dp.
        final int rows = checkeds > colNum ? (int) Math.ceil(checkeds / colNum) : 1;
        int rowHeight = Utilities.dp2px(pMoreView.getContext(), 60);
        mRowHeight = rows * rowHeight;
        return mRowHeight;
    }

    /**
     * Uses the grid's column count, or when it reports AUTO_FIT, screen width divided by the item
     * size with integer division; for example 1080px / 320px gives 3.
     */
    private static float getColumnNum(GridView pGridView) {
        float colNum = pGridView.getNumColumns();
        if (colNum == GridView.AUTO_FIT) {
            int screenWidth = pGridView.getResources().getDisplayMetrics().widthPixels;
            int colWidth = pGridView.getResources().getDimensionPixelSize(R.dimen.command_search_item_size);
            colNum = screenWidth / colWidth;
        }
        return colNum;
    }

    /**
     * Clears the expanded flag, applies the given height and sets the label back to "more".
     */
    public static void collapseMoreView(TextView pMoreView, View pTargetView, int pViewHeightInPixel) {
        mIsMoreViewExpanded = false;
        handleMoreEntitiesViewState(pMoreView, pTargetView, pViewHeightInPixel, R.string.COMMANDView_selectedEntities_more);
    }


    /**
     * Shows all entities and sizes the grid for every one of them; it does not change mRowHeight.
     */
    private static void expandMoreView(TextView pMoreView, int pEntitiesNum, GridView pTargetView, CommandSearchLevelFragment pCommandSearchLevelFragment) {
        pCommandSearchLevelFragment.mCommandSearchEntitiesAdapter.showAll(true);
        pTargetView.invalidateViews();

        mIsMoreViewExpanded = true;

        float columnNum = getColumnNum(pTargetView);
        float rowCount = pEntitiesNum / columnNum;
        int rowHeight = Utilities.dp2px(pMoreView.getContext(), 62);
        // Rows are rounded up: 10 entities in 3 columns give ceil(3.33) = 4 rows at 62dp each.
        final int targetViewHeight = (int) Math.ceil(rowCount) * rowHeight;

        handleMoreEntitiesViewState(pMoreView, pTargetView, targetViewHeight, R.string.COMMANDView_selectedEntities_less);
    }


    /**
     * Sets the target height and the toggle label together, keeping the label the click listener
     * compares in step with the grid.
     */
    private static void handleMoreEntitiesViewState(TextView pMoreView, View pTargetView, int pViewHeightInPixel, @StringRes int pResId) {

        ViewGroup.LayoutParams laytoutParams = pTargetView.getLayoutParams();
        laytoutParams.height = pViewHeightInPixel;
        pTargetView.setLayoutParams(laytoutParams);
        pMoreView.setText(pMoreView.getContext().getString(pResId));
    }

    /**
     * Stable partition: selected entities come first and each group keeps its original order; for
     * example [A, B, C, D] with selected [C, A] gives [A, C, B, D]. The given list is changed in
     * place and returned, so it must be modifiable.
     */
    public static List<String> sortEntities(List<String> pEntities, List<String> pSelectedEntities) {
        List<String> selectedEntries = new ArrayList<>();
        List<String> unselectedEntries = new ArrayList<>();
        for (String entity : pEntities) {
            if (pSelectedEntities.contains(entity)) {
                selectedEntries.add(entity);
            } else {
                unselectedEntries.add(entity);
            }
        }
        pEntities.clear();
        pEntities.addAll(selectedEntries);
        pEntities.addAll(unselectedEntries);

        return pEntities;
    }
}
