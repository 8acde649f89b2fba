/*
 * List-based level that shows items in a RecyclerView backed by a DefaultSelectableListAdapter.
 * Text in a filter field narrows the rows by their display text, and a long click can start a
 * multi-row action mode. On state save the items go into the retained fragment's cache instead of
 * the bundle, and the field is set to null. After recreation they are read back and cleared,
 * either in onActivityCreated or in onResumeFragment. The bundle keeps the selected model index,
 * the sort flag, the action-mode flag and the selected rows. Click, long-click and text listeners
 * are attached in onResumeFragment and detached in onPauseFragment, and most methods need
 * onCreateView to have set mRecyclerView first.
 */
package de.velnerex.crm.core.level;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.view.DefaultActionModeCallback;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.module.view.DependentContextListViewItem;
import de.velnerex.crm.module.view.HidingViewScrollListener;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.module.view.SelectableListAdapter;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractListLevelFragment<T extends DependentContextListViewItem> extends AbstractEntryLevelFragment<T> implements TextWatcher, ItemClickSupport.OnItemClickListener, ItemClickSupport.OnItemLongClickListener {

    /**
     * Current items. onSaveInstanceState sets this to null, and onResumeFragment takes null as the
     * signal to reload the items from the cache.
     */
    public ArrayList<T> mListContentParcelables = new ArrayList<>();
    public boolean mUseRowSelection;
    /**
     * Holds a model index, which is what handleItemClicked returns. handleListRowSelection turns
     * it into a view index through the adapter.
     */
    public int mSelectedPos;
    public RecyclerView mRecyclerView;
    protected View mListContainerView;
    public ActionMode mLongTouchActionMode;
    protected TextView mRecyclerViewFilterCount;
    /**
     * Remembered so that onSaveInstanceState can write it into the bundle.
     */
    private boolean mDoSortList;

    /**
     * The fragment tag is the key under which this level's items are cached.
     */
    protected String getListContentId() {
        return getTag();
    }

    /**
     * Reads the cached items for the id and then calls clearCacheEntry for that id, so content
     * left by persistLocalContent is taken once.
     */
    public ArrayList<T> getListContent(String listContentId) {

        final RetainedFragment retainedFragment = getRetainedVO().mRetainedFragment;

        final ArrayList<T> cache = new SaveListStateParcelableCacheAccessor<T>(retainedFragment).getCache().get(listContentId);

        // clear entry
        new SaveListStateParcelableCacheAccessor<>(retainedFragment).getCache().clearCacheEntry(listContentId);

        return cache;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            // Without a view from the superclass there is nothing to wire up.
            return null;
        }
        mListContainerView = view.findViewById(getListContainerId());

        // With a list container, the filter count, swipe refresh and hiding scroll listener are
        // set up: the filter container is registered as a hidingUpViews entry and the fab
        // container as a hidingDownViews entry. Without a container, only the RecyclerView is
        // looked up and those fields stay unset.
        if (mListContainerView != null) {
            mRecyclerView = (RecyclerView) mListContainerView.findViewById(getListViewId());
            mRecyclerViewFilterCount = (TextView) mListContainerView.findViewById(R.id.listView_filter_count);
            HidingViewScrollListener.HidingListenerVO vo = new HidingViewScrollListener.HidingListenerVO();
            vo.scrollingView = mRecyclerView;
            if (mListContainerView.findViewById(R.id.listView_filter_container) != null) {
                vo.hidingUpViews.add(mListContainerView.findViewById(R.id.listView_filter_container));
            }
            vo.hidingDownViews.add(view.findViewById(R.id.fab_container));
            mHidingScrollListener = new HidingViewScrollListener(vo);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mListContainerView.findViewById(R.id.swipe_content_view_list);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }
        } else {
            mRecyclerView = (RecyclerView) view.findViewById(getListViewId());
        }

        // updateListContent and the click and filter handlers cast this adapter to
        // DefaultSelectableListAdapter.
        mRecyclerView.setAdapter(createListAdapter());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    protected abstract int getListContainerId();

    protected int getListViewId() {
        return R.id.listView_list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The list state is restored before calling super, so the superclass's message restore and
        // its offline check run on a list that is already filled.
        if (savedInstanceState != null) {
            mSelectedPos = savedInstanceState.getInt("selectedListIndex");
            ArrayList<T> listContent = getListContent(getListContentId());
            // With no cached items nothing is restored: the selection, sort flag and action mode
            // from the bundle are all ignored.
            if (listContent != null) {
                // The flags are stored as bytes, and 1 means true.
                boolean doSortList = savedInstanceState.getByte("doSortList") == 1;
                updateListContent(listContent, doSortList);
                initFabActions(getView());

                boolean multiSelect = savedInstanceState.getByte("isActionModeEnabled") == 1;
                if (multiSelect) {
                    // The action mode is started again first, and then each saved row is toggled
                    // so the adapter's selection matches the saved one. The saved list exists only
                    // if the adapter was non-null when the state was saved.
                    mLongTouchActionMode = ((CursorMainActivity) getActivity()).startSupportActionMode(resolveActionModeCallback());

                    DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();
                    // re-select rows
                    ArrayList<Integer> selection = savedInstanceState.getIntegerArrayList("selectedListItems");
                    for (int i = 0; i < selection.size(); i++) {
                        adapter.toggleSelection(selection.get(i));
                    }
                    ((TextView) mLongTouchActionMode.getCustomView()).setText(String.valueOf(adapter.getSelectedItemCount()));
                    // support reselecting additional items
                    mLongTouchActionMode.invalidate();
                }
            }
        } else {
            Bundle bundle = getArguments();
            // First creation needs arguments. getInt gives 0 when the key is missing, so the first
            // row is the default.
            mSelectedPos = bundle.getInt("selectedListIndex");
            // init fab actions when offline
            if (mOfflineEnabled) {
                // On first creation this only happens when the level is offline.
                initFabActions(getView());
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void updateListContent(ArrayList<T> listContentParcelables, boolean doSortList) {
        // Passes true, so a non-empty filter is applied again to the new items.
        updateListContent(listContentParcelables, doSortList, true);
    }

    /**
     * Replaces the items, sorts them if asked, sets the offline look, and restores the row
     * selection. A non-empty filter text is then reset: the listener is removed and the text is
     * cleared. When removeTextWatcher is true, the listener is added back before the text is
     * restored. For example, with "ab" typed, setText("ab") fires onTextChanged, which filters the
     * new items and writes the count. When it is false, the text comes back without filtering and
     * the listener is added afterwards.
     */
    public void updateListContent(ArrayList<T> listContentParcelables, boolean doSortList, boolean removeTextWatcher) {
        mListContentParcelables = listContentParcelables;
        mDoSortList = doSortList;
        DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();
        adapter.setItems(mListContentParcelables);
        if (doSortList) {
            // Sorts in the adapter's current direction.
            adapter.sortItems(adapter.mAscSorting);
        }
        // The offline look follows network reachability here, but it is forced on further down
        // when offline mode is enabled.
        adapter.setOfflineStateEnabled(!Utilities.isReachable(getActivity()));
        handleListRowSelection(adapter);

        if (mListContainerView != null) {
            View filterViewById = getListFilterView();
            if (filterViewById instanceof TextView) {
                TextView editText = (TextView) filterViewById;

                CharSequence text = editText.getText();
                boolean resetRequired = false;
                if (text != null && !Utilities.isEmpty(text.toString())) {
                    // re-set the filter text, re-applying the filter only if requested
                    editText.removeTextChangedListener(this);
                    editText.setText("");
                    if (removeTextWatcher) {
                        editText.addTextChangedListener(this);
                        resetRequired = true;
                    }
                    editText.setText(text);
                    if (!removeTextWatcher) {
                        editText.addTextChangedListener(this);
                    }
                }

                // Skipped when onTextChanged has already written the count. Otherwise it shows the
                // unfiltered plural, for example 5 items gives the plural form for 5.
                if (!resetRequired && mRecyclerViewFilterCount != null) {
                    int listContentSize = mListContentParcelables != null ? mListContentParcelables.size() : 0;

                    mRecyclerViewFilterCount.setText(String.format(getResources().getQuantityString(
                            R.plurals.workSpaceTableView_unfiltered, listContentSize),
                            listContentSize));
                }
            }
        }

        // The default is true. Subclasses can override shouldCloseActionMode to keep an open
        // action mode across content updates.
        if (shouldCloseActionMode()) {
            finishActionMode();
        }

        if (getRetainedVO().mCursorMainFragment.mIsOfflineModeEnabled) {
            setOfflineEnabled(true);
        }
    }

    protected View getListFilterView() {
        return mListContainerView.findViewById(R.id.listView_filter);
    }

    public void markListRowSelected(int selectedIndex) {
        DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();
        // Takes a view index, and then redraws every row.
        adapter.mSelectedPos = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The items go into the retained cache, not into the bundle. The field is set to null so
        // that onResumeFragment reloads them.
        persistLocalContent(this, getListContentId(), mListContentParcelables);
        mListContentParcelables = null;
        outState.putInt("selectedListIndex", mSelectedPos);
        outState.putByte("doSortList", (byte) (mDoSortList ? 1 : 0));
        // Saved as active only when the subclass supports multi actions.
        outState.putByte("isActionModeEnabled", (byte) (mLongTouchActionMode != null && isMultiActionSupported() ? 1 : 0));

        DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();
        if (adapter != null) {
            // The selected rows are recorded before the adapter is emptied and its selection
            // cleared.
            outState.putIntegerArrayList("selectedListItems", adapter.getSelectedItems());
            adapter.setItems(new ArrayList<T>());
            adapter.clearSelections();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initFabActions(View view) {
        // Removes and then sets the long-click listener so this fragment ends up as the listener.
        super.initFabActions(view);
        if (isLongTouchAvailable()) {
            ItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(null);
            ItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(this);
        }
    }

    @Override
    protected void onPauseFragment() {
        // Detaches the click, long-click and filter listeners so that a page that cannot be seen
        // does not react to input.
        super.onPauseFragment();
        if (mRecyclerView != null) {
            ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(null);
            if (isLongTouchAvailable()) {
                ItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(null);
            }
        }

        if (mListContainerView != null) {
            View editTextFilter = mListContainerView.findViewById(R.id.listView_filter);
            if (editTextFilter instanceof EditText) {
                ((EditText) editTextFilter).removeTextChangedListener(this);
            }
        }
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();

        if (mRecyclerView != null) {
            ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
            if (isLongTouchAvailable()) {
                ItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(this);
            }
        }

        if (mListContainerView != null) {
            View editTextFilter = mListContainerView.findViewById(R.id.listView_filter);
            if (editTextFilter instanceof EditText) {
                ((EditText) editTextFilter).addTextChangedListener(this);
            }
        }

        // restore list content from the cache
        if (getArguments() != null && mListContentParcelables == null) {
            ArrayList<T> listContentParcelableList = getListContent(getListContentId());
            if (listContentParcelableList != null && listContentParcelableList.size() > 0 && mRecyclerView != null) {
                updateListContent(listContentParcelableList, getArguments().getByte("doSortList") == 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ends the action mode, detaches the item listeners from the ItemClickSupport that
        // removeFrom returns, and drops the view references.
        super.onDestroy();
        finishActionMode();
        if (mRecyclerView != null) {
            ItemClickSupport itemClickSupport = ItemClickSupport.removeFrom(mRecyclerView);
            if (itemClickSupport != null) {
                itemClickSupport.setOnItemClickListener(null);
                itemClickSupport.setOnItemLongClickListener(null);
            }
            mRecyclerView = null;
        }
        mListContainerView = null;
    }

    // default callback for list item click, if onItemLongClicked is triggered it will call
    // active callback matching action mode
    @Override
    public void onItemClicked(RecyclerView recyclerView, int selectedIndex, View v) {
        DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();
        if (mLongTouchActionMode != null) {
            // clear selection
            if (isSingleSelectionEnabled()) {
                adapter.clearSelections();
            }
            // toggle selection on multiselection active
            adapter.toggleSelection(selectedIndex);
            ((TextView) mLongTouchActionMode.getCustomView()).setText(String.valueOf(adapter.getSelectedItemCount()));
            // support reselecting additional items
            mLongTouchActionMode.invalidate();
            // finish action mode if no selection active
            if (adapter.getSelectedItemCount() == 0) {
                finishActionMode();
            }
        } else {
            // highlight selected row
            adapter.toggleSelection(selectedIndex);
            // The row is highlighted only while handleItemClicked runs. The model index it returns
            // becomes the new selected position.
            mSelectedPos = handleItemClicked(recyclerView, selectedIndex, v);
            adapter.clearSelections();
        }
    }

    @Override
    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
        // attach multi row action mode on long click
        if (isMultiActionSupported() && mLongTouchActionMode == null) {
            ((DefaultSelectableListAdapter) mRecyclerView.getAdapter()).toggleSelection(position);
            mLongTouchActionMode = ((CursorMainActivity) getActivity()).startSupportActionMode(resolveActionModeCallback());
            return true;
        }
        return false;
    }

    protected boolean shouldCloseActionMode() {
        return true;
    }

    protected boolean isMultiActionSupported() {
        return false;
    }

    private ActionMode.Callback resolveActionModeCallback() {
        return new DefaultActionModeCallback(this, (DefaultSelectableListAdapter) mRecyclerView.getAdapter());
    }

    protected boolean isSingleSelectionEnabled() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Filters the adapter's getFilteredItemContainerList with the query, ends any action mode, and
     * selects the row again. The count reads "3 of 10" style when the filter hides rows, and the
     * unfiltered plural when all rows are shown.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mRecyclerView.getAdapter() instanceof DefaultSelectableListAdapter) {
            DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) mRecyclerView.getAdapter();
            List<T> filteredModelList = filter(adapter.getFilteredItemContainerList(), s.toString());
            finishActionMode();
            adapter.setFilter(filteredModelList);
            // reapply row selection on the filtered list
            handleListRowSelection(adapter);

            if (mRecyclerViewFilterCount != null) {
                if (adapter.getItemCount() == adapter.getItems().size()) {
                    mRecyclerViewFilterCount.setText(String.format(getResources().getQuantityString(
                            R.plurals.workSpaceTableView_unfiltered, adapter.getItemCount()), adapter.getItemCount()));
                } else {
                    mRecyclerViewFilterCount.setText(getString(R.string.workSpaceTableView_filtered, adapter.getItemCount(), adapter.getItems().size()));
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Does nothing on an empty adapter. Otherwise it turns the model index into a view index and
     * always scrolls to it, but highlights the row only when mUseRowSelection is set.
     */
    private void handleListRowSelection(DefaultSelectableListAdapter adapter) {
        if (adapter.getItemCount() > 0) {
            int idx = adapter.getViewIndex(mSelectedPos);
            if (mUseRowSelection) {
                markListRowSelected(idx);
            }
            mRecyclerView.scrollToPosition(idx);
        }
    }

    @Override
    protected void setOfflineEnabled(boolean offlineEnabled) {
        super.setOfflineEnabled(offlineEnabled);
        finishActionMode();
        if (mRecyclerView.getAdapter() instanceof DefaultSelectableListAdapter) {
            ((DefaultSelectableListAdapter) mRecyclerView.getAdapter()).setOfflineStateEnabled(offlineEnabled);
        }
    }

    /**
     * Case-insensitive substring match in the default locale. For example, query "IER" matches
     * display "Meier Service" through "ier". An empty query matches every item.
     */
    protected List<T> filter(List<T> itemContainerList, String query) {
        finishActionMode();

        final String lowerCaseQuery = query.toLowerCase(Locale.getDefault());

        final List<T> filteredModelList = new ArrayList<>();
        for (T model : itemContainerList) {
            final String text = model.getDisplay().toLowerCase(Locale.getDefault());
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Safe to call repeatedly, because the field is set to null after the first finish.
     */
    public void finishActionMode() {
        if (mLongTouchActionMode != null) {
            mLongTouchActionMode.finish();
            mLongTouchActionMode = null;
        }
    }

    /**
     * Turns the clicked view position into a model index when the adapter can map it. Otherwise
     * the position is returned as it is.
     */
    protected int handleItemClicked(RecyclerView recyclerView, int idx, View v) {
        if (recyclerView.getAdapter() instanceof DefaultSelectableListAdapter) {
            return ((DefaultSelectableListAdapter) recyclerView.getAdapter()).getModelIndex(idx);
        } else {
            return idx;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_list;
    }

    @Override
    public WorkSpaceParcelable getWorkSpace() {
        return null;
    }

    protected RecyclerView.Adapter createListAdapter() {
        return new SelectableListAdapter<>(new ArrayList<T>(), true);
    }

    @Override
    public List<T> getSelectedEntries() {
        return null;
    }

    @Override
    public boolean isListLevel() {
        return true;
    }

    /**
     * A list level acts as its own delegate context.
     */
    @Override
    public AbstractLevelFragment getDelegateContext() {
        return this;
    }
}
