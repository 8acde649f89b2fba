/*
 * Shows pending tasks as a list level, with a search field in the action bar and a horizontal grid
 * of task type filters. onCreateView loads the stored tasks, applies the type passed through
 * newInstance and wires up the filter grid. Selecting grid entries, or a TaskListEvent arriving
 * through update, rebuilds the filtered list from mListContentParcelables. The fragment listens to
 * TaskListObservable and to the search field only between onResumeFragment and onPauseFragment.
 * Clicking an available task runs the first action resolved for its type, and other tasks show a
 * notice. Selection actions and the sort button come from TaskListEntryActionStrategy.
 */
package de.velnerex.crm.module.bpm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.SortTaskListAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.bpm.action.TaskListActionLogicController;
import de.velnerex.crm.module.bpm.parcelable.TaskListItemParcelable;
import de.velnerex.crm.module.view.CustomTextView;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.module.view.TaskFilterSelectableAdapter;
import de.velnerex.crm.module.view.command.HandlePopupCommand;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Build list level for pending mobile tasks.
 */
public class TaskListLevelFragment extends AbstractListLevelFragment<TaskListItemParcelable> implements Observer {

    /**
     * Created in onCreateOptionsMenu and null before the menu exists, which is why the pause and
     * resume hooks check it.
     */
    private EditText mSearchTextView;

    /**
     * onCreateView reads back both argument keys written here.
     */
    public static TaskListLevelFragment newInstance(String type, boolean showCtiCalls) {
        Bundle args = new Bundle();
        args.putString("taskListType", type);
        args.putBoolean("showCtiCalls", showCtiCalls);
        TaskListLevelFragment fragment = new TaskListLevelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createListAdapter() {
        // Starts empty; onCreateView fills the content once the view exists.
        return new TaskListAdapter(new ArrayList<TaskListItemParcelable>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Runs before the null check, so the menu is requested even when no view is returned.
        setHasOptionsMenu(true);

        if (root == null) return null;
        if(mSwipeRefreshLayout != null) {
            // Pull to refresh is off; new task lists arrive through update instead.
            mSwipeRefreshLayout.setEnabled(false);
        }

        // Loads the tasks stored under the key tasklist. The filters below read the resulting
        // mListContentParcelables.
        ArrayList<TaskListItemParcelable> tasks = MetaDataLogicController.resolveArrayList("tasklist", TaskListItemParcelable.class);

        updateListContent(tasks, true);
        String taskListType = getArguments().getString("taskListType");

        ArrayList<TaskListItemParcelable> filteredTasks = TaskType.resolveFilteredTasks(taskListType, mListContentParcelables);
        TaskListAdapter adapter = (TaskListAdapter) mRecyclerView.getAdapter();

        // For the ALL type, an empty filter result falls back to the whole list. Any other type
        // with no matching tasks leaves the list empty: ALL with nothing matched shows every task,
        // while a specific type with no match shows none.
        adapter.setFilteredItemContainerList( filteredTasks.size() <= 0 && taskListType.equals(TaskType.ALL.name()) ? mListContentParcelables : filteredTasks );
        adapter.setFilter( filteredTasks.size() <= 0 && taskListType.equals(TaskType.ALL.name()) ? mListContentParcelables : filteredTasks );

        if (mRecyclerViewFilterCount != null) {
            // With no filter match, the count uses the unfiltered plural form with the visible
            // item count. Otherwise it shows the visible count against the size of
            // adapter.getItems().
            if (filteredTasks.size() == 0) {
                mRecyclerViewFilterCount.setText(String.format( getResources().getQuantityString(R.plurals.workSpaceTableView_unfiltered, adapter.getItemCount()),
                        adapter.getItemCount()));
            } else {
                mRecyclerViewFilterCount.setText(getString(R.string.workSpaceTableView_filtered, adapter.getItemCount(), adapter.getItems().size()));
            }
        }

        // The generic filter row is hidden; here, filtering goes through the type grid and the
        // search field in the menu.
        root.findViewById(R.id.listView_filter_container).setVisibility(View.GONE);
        root.findViewById(R.id.listView_list).setPadding(0,0,0,0);

        boolean showCtiCalls =  this.getArguments().getBoolean("showCtiCalls");

        final HorizontalGridView gridView = ((HorizontalGridView) root.findViewById(R.id.grid_view_tasklist_filter));
        // The type values, display names and drawables are each built with the same showCtiCalls
        // flag.
        gridView.setAdapter(new TaskFilterSelectableAdapter(
                TaskType.getStringValues(showCtiCalls),
                taskListType,
                TaskType.getDisplayNames(TaskListLevelFragment.this.getContext(), showCtiCalls),
                TaskType.getDrawables(showCtiCalls),
                mListContentParcelables, root.getContext()) {

            @Override
            protected void handleGridEntryClicked(List<String> selectedItems) {

                ArrayList<TaskListItemParcelable> filteredTasks = new ArrayList<TaskListItemParcelable>();

                for (String taskType : selectedItems) {
                    filteredTasks.addAll(TaskType.resolveFilteredTasks(taskType, TaskListLevelFragment.this.mListContentParcelables));
                }

                // Any running action mode is finished before the list contents change.
                TaskListLevelFragment.this.finishActionMode();
                adapter.setFilteredItemContainerList( selectedItems.size() > 0 ? filteredTasks : TaskListLevelFragment.this.mListContentParcelables );
                adapter.setFilter( selectedItems.size() <= 0 ? TaskListLevelFragment.this.mListContentParcelables : filteredTasks );

                TextView listFilterView = (TextView)TaskListLevelFragment.this.mListContainerView.findViewById(R.id.listView_filter);
                // Setting the same text fires the text-change listeners of that view without
                // changing what it shows.
                listFilterView.setText(listFilterView.getText());
                // The grid highlight follows the selected entry, or goes back to position 0 when
                // nothing is selected.
                gridView.setSelectedPosition(getSelectedItems().size() > 0 ? getSelectedIndex() : 0);
            }
        });

        initFabActions(root);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inbox item is turned into a search view that is always shown and expanded while the
        // task list is open.
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_open_inbox);
        searchMenuItem.setActionView(R.layout.searchview);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.expandActionView();

        CustomTextView customTextView = (CustomTextView)searchMenuItem.getActionView().findViewById(R.id.search_textfield);
        mSearchTextView = customTextView.getEditText();
        mSearchTextView.setHint(getString(R.string.COMMANDView_inputEntity_placeholder, getString(R.string.taskListView_title)));
        // Removing the listener before adding it keeps a single registration when the menu is
        // built again.
        mSearchTextView.removeTextChangedListener(this);
        mSearchTextView.addTextChangedListener(this);

        // The drawer is locked closed and the command search item is hidden while the list is
        // open; the collapse listener below undoes both.
        DrawerLayout mDrawer = (DrawerLayout)this.getRetainedVO().mCursorMainFragment.getView().findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menu.findItem(R.id.menu_open_command_search).setVisible(false);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search closes the list. It removes the fragment tagged
                // TaskListFragment, hides the bottom sheet, puts back the inbox action view and
                // reopens the drawer and command search.
                getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag("TaskListFragment")).commit();
                getRetainedVO().mCursorMainFragment.mBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                item.setActionView(R.layout.menu_inbox);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.expandActionView();
                menu.findItem(R.id.menu_open_command_search).setVisible(true);
                DrawerLayout mDrawer = (DrawerLayout)getRetainedVO().mCursorMainFragment.getView().findViewById(R.id.drawer_layout);
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Returning true lets the collapse go ahead.
                return true;
            }
        });
    }

    @Override
    protected int handleItemClicked(RecyclerView parent, int clickedIndex, View clickedView) {
        RecyclerView.Adapter taskListAdapter = parent.getAdapter();
        TaskListItemParcelable parcel = ((TaskListAdapter)taskListAdapter).getItem(clickedIndex);

        boolean isAvaliable     = true;
        // Availability follows the adapter's metaInfo rule, except that job tasks always get the
        // notice below, even when metaInfo marks them available.
        if (parcel.metaInfo.containsKey("isAvailable")) isAvaliable = (boolean)parcel.metaInfo.get("isAvailable");

        if (isAvaliable && !parcel.taskType.isJobs()) {
            //Get Task item action Logic controller
            List<AbstractEntryAction> availableActions = new TaskListActionLogicController(parcel.taskType).resolveActions(this);

            ArrayList<TaskListItemParcelable> tempList = new ArrayList<TaskListItemParcelable>();
            tempList.add(parcel);

            //select the default action of the task item.
            AbstractEntryAction defaultAction = availableActions.get(0);
            // resolveActions must return at least one action. The action runs against the retained
            // fragment.
            defaultAction.execute(getRetainedVO().mRetainedFragment);
        } else {

            // Builds a confirm dialog with a single OK button, using this fragment's tag as the
            // listener, and raises it through the command chain.
            DialogConfigurationVO popupVO = new DialogConfigurationVO();
            popupVO.mDialogTagForListener = TaskListLevelFragment.this.getTag();
            popupVO.mDialogCallerId = DialogConfigurationVO.DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT;
            popupVO.mMessage = TaskListLevelFragment.this.getString(R.string.taskList_entryNotAvailable);
            popupVO.mTitle = TaskListLevelFragment.this.getString(R.string.note);
            popupVO.mPositiveButtonText = TaskListLevelFragment.this.getString(R.string.ok);

            CommandLogicController.getINSTANCE().createCommandChain( getRetainedVO().mRetainedFragment, new HandlePopupCommand(popupVO));
        }

        return clickedIndex;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof TaskListEvent) {
            TaskListEvent taskListEvent = ((TaskListEvent)data);
            ArrayList<TaskListItemParcelable> tasks = taskListEvent.getTasks();

            updateListContent(tasks, false);

            HorizontalGridView gridView = ((HorizontalGridView) getView().findViewById(R.id.grid_view_tasklist_filter));
            TaskFilterSelectableAdapter taskFilter =  (TaskFilterSelectableAdapter) gridView.getAdapter();

            DefaultSelectableListAdapter listAdapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();

            ArrayList<TaskListItemParcelable> filteredTasks = new ArrayList<TaskListItemParcelable>();

            // Applies the grid's current type selection again to the new content, so the chosen
            // filter stays in effect after a refresh; an empty selection shows everything.
            for (String taskType : taskFilter.getSelectedItems()) {
                filteredTasks.addAll(TaskType.resolveFilteredTasks(taskType, mListContentParcelables));
            }

            listAdapter.setFilter( taskFilter.getSelectedItems().size() <= 0 ? mListContentParcelables : filteredTasks );
            gridView.setSelectedPosition(taskFilter.getSelectedItems().size() > 0 ? taskFilter.getSelectedIndex() : 0);
            // The filter grid also receives the new list before it redraws.
            taskFilter.setTasks(mListContentParcelables);
            taskFilter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getListFilterView() {
        // Returns the search field from the menu, which is null until onCreateOptionsMenu has run.
        return mSearchTextView;
    }

    @Override
    protected void resolveActionStrategy(View fragmentContainer) {

        // If the layout has no fab_container, no strategy is created and actionResolverStrategy
        // keeps its previous value.
        RelativeLayout fabContainer = (RelativeLayout) fragmentContainer.findViewById(R.id.fab_container);
        if (fabContainer != null) {
            this.actionResolverStrategy = new TaskListEntryActionStrategy(this, (TaskListAdapter) mRecyclerView.getAdapter(), fabContainer);
        }

    }

    @Override
    public List<TaskListItemParcelable> getSelectedEntries() {
        // Selected positions refer to the filtered adapter, so each is mapped through
        // getModelIndex to its index in mListContentParcelables. An adapter of another type yields
        // an empty list.
        List<TaskListItemParcelable> entries = new ArrayList<TaskListItemParcelable>();

        if (mRecyclerView.getAdapter() instanceof TaskListAdapter) {
            TaskListAdapter taskListAdapter = (TaskListAdapter) mRecyclerView.getAdapter();

            for (Integer selectedIndex : taskListAdapter.getSelectedItems()) {
                entries.add(mListContentParcelables.get(taskListAdapter.getModelIndex(selectedIndex)));
            }
        }
        return entries;
    }

    /**
     * Supplies the actions for the current multi-selection and the single floating button for this
     * level.
     */
    private static class TaskListEntryActionStrategy extends AbstractEntryActionStrategy {

        private TaskListLevelFragment mLevel;
        private TaskListAdapter mAdapter;
        private RelativeLayout mFabContainer;

        public TaskListEntryActionStrategy(TaskListLevelFragment level, TaskListAdapter adapter, RelativeLayout fabContainer) {
            this.mLevel = level;
            this.mAdapter = adapter;
            this.mFabContainer = fabContainer;
        }

        @Override
        protected List<AbstractEntryAction> resolveListViewCABs(boolean excludeCall) {

            List<TaskListItemParcelable> selectedItems = mLevel.getSelectedEntries();

            // No selection yields no actions.
            if(selectedItems != null && selectedItems.size() != 0) {
                boolean typeMatches = true;

                // Each entry is compared with the one before it, so typeMatches stays true only
                // when all selected tasks share one type; for types A, A, B the loop stops at
                // index 2.
                for (int i=0, n=selectedItems.size(); i<n; i++) {
                    if (i > 0 && !(selectedItems.get(i).taskType == selectedItems.get(i - 1).taskType)) {
                        typeMatches = false;
                        break;
                    }
                }

                // Actions are resolved for the first entry's type, with typeMatches passed along.
                return new TaskListActionLogicController(selectedItems.get(0).taskType).resolveActions(mLevel, typeMatches);
            }
            return new ArrayList<AbstractEntryAction>();
        }

        @Override
        protected List<IButtonAction> resolveListLevelFragmentFABs(boolean filterCalls) {
            List<IButtonAction> actions = new ArrayList<>();
            // The only floating button is a SortTaskListAction bound to this level's adapter and
            // FAB container.
            actions.add( new SortTaskListAction(mLevel, mAdapter, mFabContainer));
            return actions;
        }
    }

    @Override
    protected void onPauseFragment() {
        // While paused, search input and task list events are not received; onResumeFragment
        // registers both again.
        super.onPauseFragment();

        if (mSearchTextView != null) {
            mSearchTextView.removeTextChangedListener(this);
        }
        TaskListObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();

        if (mSearchTextView != null) {
            mSearchTextView.addTextChangedListener(this);
        }
        TaskListObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Deleting an observer that is not registered has no effect, so repeating
        // onPauseFragment's call here changes nothing if it already ran.
        TaskListObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected int getListContainerId() {
        return R.id.sliding_content_view_list;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.taskListView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_inbox_color);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.SINGLETON_TASKLIST;
    }

    @Override
    public String getEntityName() {
        return null;
    }

    @Override
    protected boolean isMultiActionSupported() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_tasklist;
    }

    @Override
    protected boolean shouldCloseActionMode() {
        return false;
    }

}
