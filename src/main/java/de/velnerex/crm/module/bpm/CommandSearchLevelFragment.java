/*
 * Runs a command search screen: a search field in an options-menu action view, a history list, a
 * command result list and an entity selection grid. Each text change restarts a delay timer, and
 * when it fires, a command chain on the retained fragment loads either search items or command
 * items for the current query. Clicking a result records a history entry and runs the result's
 * action, while clicking a history entry replays its query through doSearch. Flags, lists and the
 * query are carried across recreation through onSaveInstanceState and onActivityCreated.
 * Collapsing the search field tears the screen down and removes the fragment.
 */
package de.velnerex.crm.module.bpm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.commandsearch.CommandResultListAdapter;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.CommandViewController;
import de.velnerex.crm.module.commandsearch.HistoryResultListAdapter;
import de.velnerex.crm.module.commandsearch.command.CreateSearchHistoryCommand;
import de.velnerex.crm.module.commandsearch.command.LoadCommandItemsCommand;
import de.velnerex.crm.module.commandsearch.command.LoadSearchItemsCommand;
import de.velnerex.crm.module.commandsearch.command.ResolveSearchHistoryCommand;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.LuceneQueryParcelable;
import de.velnerex.crm.module.commandsearch.parcelable.SearchHistoryParcelable;
import de.velnerex.crm.module.entity.field.DelayTimer;
import de.velnerex.crm.module.view.CustomTextView;
import de.velnerex.crm.module.view.GridViewSelectableEntriesAdapter;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimerTask;

/**
 * The fragment itself is the text watcher and focus listener of the search field and the click
 * listener of both result lists, so every callback lands in the shared fields below.
 */
public class CommandSearchLevelFragment extends AbstractLevelFragment implements View.OnFocusChangeListener, TextWatcher,
    ItemClickSupport.OnItemClickListener {

  /**
   * Stays null until restored from saved state, and onActivityCreated uses that null to decide
   * whether history must be resolved again by a command.
   */
  public ArrayList<SearchHistoryParcelable> mHistoryResultList;
  public RecyclerView mHistoryListView;
  /**
   * The card visibility flags below are written to saved state and applied to their cards again
   * after recreation.
   */
  public boolean mHistoryCardViewVisibility;
  public boolean mSearchResultCardViewVisibility;
  public ArrayList<CommandItemParcelable> mCommandResultList;
  public RecyclerView mCommandListView;
  /**
   * Starts true so the entity grid card shows on a fresh open; an empty query sets it back to
   * true.
   */
  public boolean mCommandEntitiesCardViewVisibility = true;
  /**
   * One entry means a single-entity search; more entries mean the user picks entities in the grid.
   */
  public ArrayList<String> mLuceneEntities;
  /**
   * Last text handled by handleSearchQuery, written back into the field when the action view
   * expands and reset to null by dismissView.
   */
  public String mSearchQuery;
  public boolean mIsEntitySearch;
  public boolean mCommandSearchViewVisibility;
  /**
   * Query used by the delayed search, either handed in by doSearch or rebuilt from typed text when
   * the timer fires.
   */
  public LuceneQueryParcelable mLuceneQuery;
  public GridViewSelectableEntriesAdapter mCommandSearchEntitiesAdapter;
  public MenuItem mMenuItemCommandSearch;
  /**
   * Pending search timer, or null when no search is scheduled.
   */
  private DelayTimer searchDelayTimer;
  /**
   * Armed by onTextChanged and cleared on focus loss or after a search is submitted;
   * handleSearchQuery schedules a search only while it is true.
   */
  private boolean startTimer;
  /**
   * True only while doSearch sets the field text, so the text watcher can tell a programmatic
   * change from typing.
   */
  private boolean mStartSearchProgramatically;
  /**
   * Delay for programmatic searches only; typed searches always wait 2000 ms.
   */
  private int mSearchDelay;
  /**
   * Selects LoadSearchItemsCommand when true, otherwise LoadCommandItemsCommand; only doSearch
   * sets it, so typed searches reuse the last value, false at first.
   */
  private boolean mDoLucene;

  /**
   * Stores the entities in the arguments so onActivityCreated can read them on a fresh start; the
   * fragment must be built here for getArguments to be non-null.
   */
  public static CommandSearchLevelFragment newInstance(ArrayList<String> luceneEntities) {
    Bundle args = new Bundle();
    args.putStringArrayList("luceneEntities", luceneEntities);

    CommandSearchLevelFragment fragment = new CommandSearchLevelFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_level_command_search, container, false);
    Utilities.showKeyBoard(getContext());

    // Needed so onCreateOptionsMenu runs, which is where the search field is opened and wired.
    setHasOptionsMenu(true);

    return rootView;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Keys match those written in onSaveInstanceState; a fresh start takes only the entity list
    // from the arguments.
    if (savedInstanceState != null) {
      mSearchQuery = savedInstanceState.getString("searchQuery");
      mLuceneQuery = savedInstanceState.getParcelable("luceneQuery");
      mSearchResultCardViewVisibility = savedInstanceState.getBoolean("searchResultVisibility");
      mCommandEntitiesCardViewVisibility = savedInstanceState.getBoolean("commandEntitiesVisibility");
      mHistoryCardViewVisibility = savedInstanceState.getBoolean("historyVisibility");
      mCommandSearchViewVisibility = savedInstanceState.getBoolean("commandSearchViewVisibility");
      mHistoryResultList = savedInstanceState.getParcelableArrayList("historyItems");
      mCommandResultList = savedInstanceState.getParcelableArrayList("commandItems");
      mLuceneEntities = savedInstanceState.getStringArrayList("luceneEntities");
    } else {
      mLuceneEntities = getArguments().getStringArrayList("luceneEntities");
    }

    mHistoryListView = getView().findViewById(R.id.result_history_list_view);
    mHistoryListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Adapter starts empty and is filled from the restored list or later by the history command.
    mHistoryListView.setAdapter(new HistoryResultListAdapter(getView().getContext(), new ArrayList<>()));

    // No restored history, so it is resolved through the retained fragment's command chain and the
    // history card keeps its layout visibility.
    if (mHistoryResultList == null) {
      AbstractLevelFragment.RetainedVO retainedVO = getRetainedVO();
      RetainedFragment fragment = retainedVO.mRetainedFragment;
      fragment.getCommandLogicController().createCommandChain(fragment, new ResolveSearchHistoryCommand());
    } else {
      HistoryResultListAdapter adapter = (HistoryResultListAdapter) mHistoryListView.getAdapter();
      adapter.addItems(mHistoryResultList);

      View cardView = getView().findViewById(R.id.command_history_cardview);
      cardView.setVisibility(mHistoryCardViewVisibility ? View.VISIBLE : View.GONE);
    }

    mCommandListView = getView().findViewById(R.id.command_result_list_view);
    mCommandListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mCommandListView.setAdapter(new CommandResultListAdapter(getView().getContext(), this, new ArrayList<>()));

    // Only restored state fills this list here, so savedInstanceState is expected to be non-null
    // inside this branch when the title is read.
    if (mCommandResultList != null) {
      TextView txtTitle = getView().findViewById(R.id.command_result_title);
      txtTitle.setText(savedInstanceState.getString("resultTitle"));

      CommandResultListAdapter adapter = (CommandResultListAdapter) mCommandListView.getAdapter();
      adapter.addItems(mCommandResultList);

      View cardView = getView().findViewById(R.id.search_result_cardview);
      cardView.setVisibility(mSearchResultCardViewVisibility ? View.VISIBLE : View.GONE);

      cardView = getView().findViewById(R.id.command_search_view);
      cardView.setVisibility(mCommandSearchViewVisibility ? View.VISIBLE : View.GONE);
    }

    // With several entities, a stored comma-separated selection replaces the passed list, e.g.
    // stored "A,B" gives [A, B]; an empty stored string keeps mLuceneEntities.
    mIsEntitySearch = mLuceneEntities.size() == 1;
    ArrayList<String> entities = mLuceneEntities;
    if (!mIsEntitySearch) {
      String selectedItemString = getSelectedItems();

      if (!Utilities.isEmpty(selectedItemString)) {
        entities = new ArrayList<>(Arrays.asList(selectedItemString.split(",")));
      }
    }

    CommandViewController.openSearch(entities, this);

    // Applied after openSearch so the restored or default flag decides the grid card's final
    // visibility.
    View cardView = getView().findViewById(R.id.command_entities_cardview);
    cardView.setVisibility(mCommandEntitiesCardViewVisibility ? View.VISIBLE : View.GONE);
  }

  /**
   * This level supplies no type, icon or display name; all three getters return null.
   */
  @Override
  public LevelType getLevelType() {
    return null;
  }

  @Override
  public Drawable getLevelIcon(Context context) {
    return null;
  }

  @Override
  public String getDisplayName(Context context) {
    return null;
  }

  @Override
  protected void onResumeFragment() {
    super.onResumeFragment();

    // Listeners are attached on resume and set to null on pause, so list clicks are handled only
    // while the fragment is resumed.
    ItemClickSupport.addTo(mHistoryListView).setOnItemClickListener(this);
    ItemClickSupport.addTo(mCommandListView).setOnItemClickListener(this);
  }

  @Override
  protected void onPauseFragment() {
    super.onPauseFragment();

    ItemClickSupport.addTo(mHistoryListView).setOnItemClickListener(null);
    ItemClickSupport.addTo(mCommandListView).setOnItemClickListener(null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // Each key here is read back in onActivityCreated, and the result title is taken from the
    // view's current text, so the view must exist at this point.
    outState.putBoolean("searchResultVisibility", mSearchResultCardViewVisibility);
    outState.putBoolean("commandEntitiesVisibility", mCommandEntitiesCardViewVisibility);
    outState.putBoolean("historyVisibility", mHistoryCardViewVisibility);
    outState.putBoolean("commandSearchViewVisibility", mCommandSearchViewVisibility);
    outState.putParcelable("luceneQuery", mLuceneQuery);
    outState.putParcelableArrayList("historyItems", mHistoryResultList);
    outState.putParcelableArrayList("commandItems", mCommandResultList);
    outState.putStringArrayList("luceneEntities", mLuceneEntities);
    outState.putString("searchQuery", mSearchQuery);
    outState.putString("resultTitle", ((TextView)getView().findViewById(R.id.command_result_title)).getText().toString());

    if (mCommandSearchEntitiesAdapter != null) {
      outState.putStringArrayList("searchViewEntities", mCommandSearchEntitiesAdapter.getSelectedItems());
    }
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Inbox item is hidden while searching and shown again when the search field collapses.
    menu.findItem(R.id.menu_open_inbox).setVisible(false);
    mMenuItemCommandSearch = menu.findItem(R.id.menu_open_command_search);
    // Expanding wires the field to this fragment; collapsing unwires it and then dismisses the
    // whole screen.
    mMenuItemCommandSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                                                             @Override
                                                             public boolean onMenuItemActionExpand(MenuItem item) {
                                                               View view = item.getActionView();
                                                               CustomTextView searchInput = view.findViewById(R.id.search_textfield);
                                                               // A single-entity search names the entity in the
                                                               // hint using its metadata display name; otherwise a
                                                               // generic hint is used.
                                                               boolean isSingleEntitySearch = mLuceneEntities.size() == 1;
                                                               String entityName = (isSingleEntitySearch ? EntityMetaDataLogicController.resolveEntityMetaData(null, mLuceneEntities.get(0)).displayName : "");
                                                               String inputPlaceholder =
                                                                   (isSingleEntitySearch ? getString(R.string.COMMANDView_inputEntity_placeholder, entityName) : getString(R.string.COMMANDView_inputField_placeholder));
                                                               view.setFocusable(true);
                                                               view.requestFocus();
                                                               EditText text = searchInput.getEditText();
                                                               text.setHint(inputPlaceholder);
                                                               // The previous query is restored before the text
                                                               // watcher is added on the next lines, so restoring
                                                               // it does not schedule a search.
                                                               text.setText(mSearchQuery != null ? mSearchQuery :
                                                                                "");
                                                               // Consumes every editor action, so the keyboard
                                                               // action key triggers nothing more; searches start
                                                               // only through the text watcher and timer.
                                                               text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                                 @Override
                                                                 public boolean onEditorAction(TextView v, final int actionID, final KeyEvent event) {
                                                                   return true;
                                                                 }
                                                               });
                                                               text.addTextChangedListener(CommandSearchLevelFragment.this);
                                                               text.setOnFocusChangeListener(CommandSearchLevelFragment.this);

                                                               // The drawer stays locked closed while the search
                                                               // field is open; dismissView unlocks it.
                                                               DrawerLayout mDrawerLayout =
                                                                   getRetainedVO().mCursorMainFragment.getView().findViewById(R.id.drawer_layout);
                                                               mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                                               return true;
                                                             }

                                                             @Override
                                                             public boolean onMenuItemActionCollapse(MenuItem item) {
                                                               // Listeners are removed before dismissView so no
                                                               // text or focus callbacks reach the fragment while
                                                               // it is being removed.
                                                               View view = item.getActionView();

                                                               view.clearFocus();
                                                               CustomTextView searchInput = view.findViewById(R.id.search_textfield);
                                                               EditText text = searchInput.getEditText();
                                                               Utilities.hideKeyBoardFrom(text.getContext(), text);
                                                               text.setOnEditorActionListener(null);
                                                               text
                                                                   .removeTextChangedListener(CommandSearchLevelFragment.this);
                                                               text.setOnFocusChangeListener(null);

                                                               menu.findItem(R.id.menu_open_inbox).setVisible(true);
                                                               item.setVisible(true);

                                                               dismissView();
                                                               return true;
                                                             }
                                                           }
    );

    // Expands at once so the search field opens as soon as the menu is built, which in turn runs
    // the expand listener above.
    mMenuItemCommandSearch.expandActionView();
  }

  /**
   * Called from the collapse listener; it undoes everything the expand step set up and then
   * removes this fragment, which must be registered under the tag "CommandSearchFragment".
   */
  public void dismissView() {
    // re-initialize/reset native search view attributes
    mSearchQuery = null;
    DrawerLayout mDrawerLayout =
        getRetainedVO().mCursorMainFragment.getView().findViewById(R.id.drawer_layout);
    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    // collapse the entity grid
    CommandViewController.collapseMoreView((TextView)(getView().findViewById(R.id.command_entities_more)),
        getView().findViewById(R.id.command_entities_grid), CommandViewController.mRowHeight);


    // Click support is detached for good here, unlike onPauseFragment, which keeps it and only
    // clears the listener.
    ItemClickSupport.removeFrom(mHistoryListView).setOnItemClickListener(null);
    ItemClickSupport.removeFrom(mCommandListView).setOnItemClickListener(null);
    HistoryResultListAdapter historyAdapter = (HistoryResultListAdapter) mHistoryListView.getAdapter();
    historyAdapter.dispose();
    CommandResultListAdapter commandAdapter = (CommandResultListAdapter) mCommandListView.getAdapter();
    commandAdapter.dispose();

    // set bottom sheet layout to hidden
    getRetainedVO().mCursorMainFragment.mBottomSheet
        .setState(BottomSheetBehavior.STATE_HIDDEN);

    // Only multi-entity searches store the grid selection, joined by commas, e.g. [A, B] becomes
    // "A,B", which onActivityCreated splits again on the next open.
    if (!mIsEntitySearch) {
      String selectedEntities = TextUtils.join(",", mCommandSearchEntitiesAdapter.getSelectedItems());
      persistSelectedItems(selectedEntities);
    }

    // dismiss fragment
    FragmentManager fm = getActivity().getSupportFragmentManager();
    Fragment csFragment = fm.findFragmentByTag("CommandSearchFragment");
    fm.beginTransaction()
        .remove(csFragment)
        .commit();
  }

  /**
   * Returns an empty string when nothing has been stored yet.
   */
  private String getSelectedItems() {
    return PersistenceLogicController.getString(getContext(), "selectedCommandEntities", "");
  }

  private void persistSelectedItems(String selectedItems) {
    PersistenceLogicController.persistString(getContext(), "selectedCommandEntities", selectedItems);
  }

  /**
   * Setting the field text calls the text watcher synchronously: onTextChanged arms the timer and
   * afterTextChanged reaches handleSearchQuery while the programmatic flag is still true, so the
   * given delay and query are used. The search field must already be expanded, or no watcher is
   * attached.
   */
  public void doSearch(LuceneQueryParcelable query, int delay, boolean luceneSearch) {
    mLuceneQuery = query;
    mSearchDelay = delay;
    mDoLucene = luceneSearch;
    mStartSearchProgramatically = true;

    CustomTextView searchInput = mMenuItemCommandSearch.getActionView().findViewById(R
        .id.search_textfield);
    EditText editText = searchInput.getEditText();
    editText.setText(query.query);

    // Reset once setText returns, so later typing is treated as user input again.
    mStartSearchProgramatically = false;
  }



  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Any edit, typed or programmatic, arms the timer for the afterTextChanged call that follows.
    startTimer = true;
  }

  @Override
  public void afterTextChanged(Editable s) {
    String currentSearchQuery = s.toString();

    handleSearchQuery(currentSearchQuery);
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus cancels any pending search and disarms the timer.
    if (!hasFocus) {
      startTimer = false;
      stopDelayTimer();
    }
  }

  /**
   * Empty text cancels the search, hides the results, shows the entity grid and reloads history.
   * Otherwise an armed timer is restarted, so typing debounces: each change cancels the previous
   * timer and the search runs 2000 ms after the last change, or after mSearchDelay for doSearch (0
   * for a history click).
   */
  private void handleSearchQuery(final String currentSearchQuery) {
    final RetainedFragment retainedFragment =
        getRetainedVO().mCursorMainFragment.mRetainedFragment;
    if (Utilities.isEmpty(currentSearchQuery)) {
      stopDelayTimer();

      View cardView = getView().findViewById(R.id.search_result_cardview);
      cardView.setVisibility(View.GONE);
      mSearchResultCardViewVisibility = false;

      cardView = getView().findViewById(R.id.command_entities_cardview);
      cardView.setVisibility(View.VISIBLE);
      mCommandEntitiesCardViewVisibility = true;

      retainedFragment.getCommandLogicController()
          .createCommandChain(retainedFragment, new ResolveSearchHistoryCommand());

      CommandResultListAdapter adapter = (CommandResultListAdapter) mCommandListView.getAdapter();
      // Clears the old command results so they do not reappear once the result card is shown
      // again.
      adapter.dispose();
    } else if (startTimer) {
      stopDelayTimer();

      searchDelayTimer = new DelayTimer(mStartSearchProgramatically ? mSearchDelay : 2000);

      // Copied to a final local because doSearch resets the field to false as soon as setText
      // returns, before the task runs.
      final boolean startSearchProg = mStartSearchProgramatically;
      searchDelayTimer.startDelayTimer("SearchDelayTimer", new TimerTask() {
        @Override
        public void run() {
          // For typed text, a new query is built from the text and the grid's current selection; a
          // programmatic search keeps the query that doSearch supplied.
          if (!startSearchProg) {
            mLuceneQuery = new LuceneQueryParcelable();
            mLuceneQuery.query = currentSearchQuery;
            mLuceneQuery.selectedEntities = mCommandSearchEntitiesAdapter.getSelectedItems();
          }

          ArrayList chain = new ArrayList<>();
          chain.add(mDoLucene ? new LoadSearchItemsCommand(mLuceneQuery) : new LoadCommandItemsCommand(mLuceneQuery.query, mLuceneQuery.selectedEntities));
          retainedFragment.getCommandLogicController()
              .createCommandChain(retainedFragment, chain);

          // Disarmed only after the chain is submitted, so a later edit arms a new search.
          startTimer = false;
        }
      });
    }

    // Recorded in every branch, including when the timer is not armed, so the field can be
    // refilled on the next expand.
    mSearchQuery = currentSearchQuery;
  }

  /**
   * Clears the reference after stopping, so handleSearchQuery sees no pending timer; with no timer
   * this does nothing.
   */
  public void stopDelayTimer() {
    if (searchDelayTimer != null) {
      searchDelayTimer.stopDelayClickTimer();
      searchDelayTimer = null;
    }
  }

  /**
   * A command result that is neither selectable nor marked moreMatches is ignored, and a
   * moreMatches-only item runs no action. A selectable item's actionType must name a
   * CommandSearchStrategy constant, because valueOf throws IllegalArgumentException otherwise.
   */
  @Override
  public void onItemClicked(RecyclerView recyclerView, int position, View v) {
    CommandItemParcelable item = null;
    CommandSearchController csController = null;
    if (recyclerView.getAdapter() instanceof CommandResultListAdapter) {
      item = ((CommandResultListAdapter)recyclerView.getAdapter()).getItem(position);
      if (!item.selectable && !item.moreMatches) {
        return;
      }
      if (item.selectable) {
        csController = new CommandSearchController(CommandSearchStrategy.valueOf(item.actionType));

      }

    }
    if (csController != null) {
      RetainedVO retainedVO = getRetainedVO();
      // History is recorded with the clicked entity and the query that produced the result, before
      // the action runs.
      CreateSearchHistoryCommand searchHistoryCommand =
        new CreateSearchHistoryCommand(new SearchHistoryParcelable(item.entity, null, mLuceneQuery, false));
      retainedVO.mRetainedFragment.getCommandLogicController()
        .createCommandChain(retainedVO.mRetainedFragment, searchHistoryCommand);
      csController.doAction(item, retainedVO);
      // A LUCENE_SEARCH action keeps the search field open; every other action collapses it, which
      // dismisses the fragment.
      if (!CommandSearchStrategy.LUCENE_SEARCH.name().equals(item.actionType)) {
        mMenuItemCommandSearch.collapseActionView();
      }

    }

    if (recyclerView.getAdapter() instanceof HistoryResultListAdapter) {
      SearchHistoryParcelable searchHistory = ((HistoryResultListAdapter)recyclerView.getAdapter()).getItem(position);

      // Replays the stored query at once with delay 0, as a search-items load when the entry's
      // type is LUCENE_SEARCH and otherwise as a command-items load.
      doSearch(searchHistory.data, 0, CommandSearchStrategy.LUCENE_SEARCH.name().equals(searchHistory.type));
    }
  }
}
