/*
 * Shows, for one entity type, the saved searches read from the database, topped by two fixed rows:
 * an extended-search row and a favorites row. onCreateView configures the view and, on first
 * creation only, issues a database read tagged with this fragment's tag. The answer comes back
 * through update, which this fragment receives only while it is registered with the
 * DefaultObservable singleton, from resume until pause. update sorts the rows and puts the fixed
 * rows first, and handleItemClicked relies on that order: position 0 opens a command search sheet,
 * position 1 the entity's favorites, and any other position a stored search.
 */
package de.velnerex.crm.module.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.CreateNewEntryAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.command.ReadFromDataBaseCommand;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.bpm.CommandSearchLevelFragment;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.EntityFavoritesWorkSpaceResolver;
import de.velnerex.crm.module.resolver.ExtendedSearchWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.DataBaseResultParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.SearchParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EntitySearchLevelFragment extends AbstractListLevelFragment<SearchParcelable> implements Observer {
    /**
     * Disposed, cleared and nulled in onDestroy whenever it is non-null.
     */
    private List<IButtonAction> mFabActions;

    /**
     * Keeps only the metadata id, not the metadata object; the id is resolved back through
     * EntityMetaDataLogicController every time it is needed. The tag index is stored as a string,
     * so 3 becomes "3".
     */
    public static EntitySearchLevelFragment newInstance(EntityMetaDataParcelable entityMetaDataParcelable,
                                                        String displayName, int fragmentTagIndex) {

        Bundle args = new Bundle();
        args.putString("displayName", displayName);
        args.putString("entityName", entityMetaDataParcelable.id);
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        EntitySearchLevelFragment entitySearchLevelFragment = new EntitySearchLevelFragment();
        entitySearchLevelFragment.setArguments(args);

        return entitySearchLevelFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater infl, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(infl, container, savedInstanceState);

        // If the base class builds no view, nothing below is configured.
        if (v == null)
            return null;

        TextView toolBarTitle = v.findViewById(R.id.tv_title_list);
        toolBarTitle.setVisibility(View.VISIBLE);

        toolBarTitle.setText(getString(R.string.entityCockpitView_title, getArguments().getString("displayName")));

        View searchFilterContainer = v.findViewById(R.id.listView_filter_container);
        // Hides the filter container and also removes the list padding, but only when this layout
        // contains that container.
        if (searchFilterContainer != null) {
            mRecyclerView.setPadding(0, 0, 0, 0);
            searchFilterContainer.setVisibility(View.GONE);
        }

        EntityMetaDataParcelable entityMetaDataParcelable =
                EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment,
                        getArguments().getString("entityName"));

        // The read runs only on first creation, so a recreated fragment does not issue a second
        // query. If the metadata does not resolve, no query runs and the list stays empty. The
        // command carries getTag() so that update can recognise its own result.
        if (savedInstanceState == null && entityMetaDataParcelable != null) {
            Condition filterCondition = new Condition("ENTITYNAME", entityMetaDataParcelable.id);
            executeCommand(new ReadFromDataBaseCommand<>(SearchParcelable.class,
                    new Predicate(filterCondition), getTag()));
        }

        if (mSwipeRefreshLayout != null) {
            // Pull-to-refresh is switched off, so the list is filled only by the initial read.
            mSwipeRefreshLayout.setEnabled(false);
        }

        initFabActions(v);

        return v;
    }

    @Override
    protected void resolveActionStrategy(View view) {
        // Yields at most one FAB, the create-new-entry action. It is added only when the metadata
        // resolves, the entity is creatable, and either the app is online or the action works
        // offline; otherwise the list is empty.
        actionResolverStrategy = new AbstractEntryActionStrategy() {
            @Override
            protected List<IButtonAction> resolveListLevelFragmentFABs(boolean offlineModusActive) {
                List<IButtonAction> fabActions = new ArrayList<>();

                EntityMetaDataParcelable entityMetaDataParcelable =
                        EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment,
                                getArguments().getString("entityName"));
                if (entityMetaDataParcelable != null && EntityMetaDataLogicController.isCreatable(entityMetaDataParcelable.id)) {
                    CreateNewEntryAction newEntryAction = new CreateNewEntryAction(EntitySearchLevelFragment.this, entityMetaDataParcelable.id);
                    if (!offlineModusActive || newEntryAction.isAvailableOffline())
                        fabActions.add(newEntryAction);
                }

                return fabActions;
            }
        };
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        // Stops database results from reaching update while paused; onResumeFragment registers the
        // observer again.
        DefaultObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Deregisters again so the singleton keeps no reference to a destroyed fragment, whether
        // or not a pause came first.
        DefaultObservable.getInstance().deleteObserver(this);
        super.onDestroy();

        // Disposes every FAB action, then drops the list so a later call does nothing more.
        if (mFabActions != null) {
            for (IButtonAction fabAction : mFabActions) {
                fabAction.dispose();
            }
            mFabActions.clear();
            mFabActions = null;
        }
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.entityCockpitView_title,
                getArguments().getString("displayName"));
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        // The icon is looked up by the entity id stored in the arguments.
        return Utilities.resolveDrawable(context, getArguments().getString("entityName"));
    }

    @Override
    public Drawable getExtendedLevelIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_cockpit);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY_COCKPIT;
    }

    @Override
    protected int handleItemClicked(RecyclerView recyclerView, int position, View view) {
        // Builds a workspace description from the clicked row. Rows 0 and 1 are the fixed rows
        // added in update; every later row is a stored search.
        AbstractLevelFragment.RetainedVO retainedVO = getRetainedVO();

        DefaultSelectableListAdapter<SearchParcelable, ?> defaultSelectableListAdapter =
                (DefaultSelectableListAdapter<SearchParcelable, ?>) recyclerView.getAdapter();

        SearchParcelable entry = defaultSelectableListAdapter.getItem(position);

        WorkSpaceTableModelParcelable parcelable = new WorkSpaceTableModelParcelable();

        DependentContextListParcelable context = new DependentContextListParcelable();
        context.contextFragmentName = DependentEntitySearchLevelFragment.class.getCanonicalName();
        context.contextCallerFragmentTag = getTag();
        // Saves all adapter items under the key getTag() + "_" + the dependent fragment's
        // canonical name, which is the same name recorded in the context.
        AbstractLevelFragment.persistLocalContent(this, getTag() + "_" + context.contextFragmentName,
                defaultSelectableListAdapter.getItems());

        parcelable.context = context;
        // Row 0 uses this fragment's entity for the icon; other rows use the row's own entity. For
        // the favorites row that entity is "Favorite".
        parcelable.drawableId = position == 0 ? getEntityName() : entry.getEntityName();
        parcelable.displayName = entry.getDisplay();
        parcelable.selectedIndex = position;
        // Post-increments the shared counter, so each opened level gets its own tag: if the index
        // is 7, the tag is "7" and the counter becomes 8. The counter also advances when row 0
        // returns early below.
        parcelable.fragmentTag = String.valueOf(retainedVO.mCursorMainFragment.mFragmentTagIndex++);
        parcelable.entity = getArguments().getString("entityName");

        // The extended-search row opens a command search limited to this one entity in a bottom
        // sheet. It returns 0 without executing the command and without changing mSelectedPos.
        if (position == 0) {
            ArrayList<String> mSelectedEntities = new ArrayList<>();
            mSelectedEntities.add(getEntityName());
            getRetainedVO().mCursorMainFragment.openLevelInBottomSheet(CommandSearchLevelFragment.newInstance(mSelectedEntities), "CommandSearchFragment");
            return 0;
        } else {
            // Row 1 resolves the entity's favorites; any later row resolves the clicked stored
            // search.
            parcelable.mContextWorkSpaceResolver = position == 1 ?
                    new EntityFavoritesWorkSpaceResolver(getEntityName()) :
                    new ExtendedSearchWorkSpaceResolverParcelable(entry, false);
        }

        AbstractCommand command = new
                OpenEntityLevelCommand(WorkSpaceListLevelFragment.newInstance(parcelable),
                retainedVO.mLevelContainerFragment);

        executeCommand(command);

        // Recorded only for rows that open a workspace list.
        mSelectedPos = position;
        return mSelectedPos;
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (arg instanceof DataBaseResultParcelable) {
            DataBaseResultParcelable<SearchParcelable> result = (DataBaseResultParcelable<SearchParcelable>) arg;

            // Only the result of this fragment's own read is handled; results tagged for other
            // fragments are ignored.
            if (getTag().equals(result.mFragmentTag)) {
                // Both fixed rows report themselves as available offline, so they stay usable
                // without a connection.
                SearchParcelable favorites = new SearchParcelable() {
                    @Override
                    public boolean isAvailableOffline() {
                        return true;
                    }
                };
                favorites.displayName = getString(R.string.entityFavoritesView_title, getArguments().getString("displayName"));
                favorites.entity = "Favorite";
                favorites.id = getEntityName();

                SearchParcelable extendedSearch = new SearchParcelable() {
                    @Override
                    public boolean isAvailableOffline() {
                        return true;
                    }
                };
                extendedSearch.displayName = getResources().getString(R.string.entitySearchView_search_placeholder, getArguments().getString("displayName"));
                extendedSearch.entity = "search";
                // The id is the entity id plus "Search", so "Account" gives "AccountSearch".
                extendedSearch.id = getEntityName() + "Search";

                // Sorts in place by display text, ignoring case, so "beta", "Alpha" becomes
                // "Alpha", "beta". The sort happens before the fixed rows are inserted, which
                // keeps those rows at the top.
                Collections.sort(result.mResult, new Comparator<SearchParcelable>() {
                    @Override
                    public int compare(SearchParcelable o1, SearchParcelable o2) {
                        return o1.getDisplay().compareToIgnoreCase(o2.getDisplay());
                    }
                });

                // Inserts extendedSearch at 0 and then favorites at 1; handleItemClicked depends
                // on exactly this order.
                result.mResult.add(0, extendedSearch);
                result.mResult.add(1, favorites);

                updateListContent(result.mResult, false);

            }
        }
    }

    @Override
    public String getEntityName() {
        // Re-resolves the metadata on each call. If resolveEntityMetaData returns null, reading
        // .id throws a NullPointerException.
        return EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment,
                getArguments().getString("entityName"))
                .id;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_search;
    }

    @Override
    protected int getListContainerId() {
        return R.id.sliding_content_view_list;
    }
}
