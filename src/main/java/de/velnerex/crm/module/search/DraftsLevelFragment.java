/*
 * Shows the locally saved drafts in a static list. Every update ignores the workspace it is given
 * and reloads the drafts from DraftsLogicController. It then refreshes the list through the base
 * class, writes the count into the header and reports that count to DefaultObservable. Deleting a
 * draft is the only contextual action.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.DeleteDraftEntryAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.persistence.controller.DraftsLogicController;
import de.velnerex.crm.module.entity.DraftsListAdapter;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.resolver.DraftsWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of items.
 * <p/>
 */
public class DraftsLevelFragment extends AbstractWorkSpaceLevelFragment {

    private List<IButtonAction> mFabActions;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DraftsLevelFragment() {
    }

    /**
     * Creates a DraftsLevelFragment with given arguments.
     */
    public static DraftsLevelFragment newInstance(int fragmentTag) {
        final Bundle arguments = new Bundle();

        // Only the fragment tag is passed, stored as a string, for example 3 becomes "3".
        arguments.putString("fragmentTag", String.valueOf(fragmentTag));

        DraftsLevelFragment fragment = new DraftsLevelFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView titleView = view.findViewById(R.id.textView_static_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.draftsTableView_title));

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
        return view;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_static;
    }

    @Override
    protected int getListViewId() {
        return R.id.listView_static;
    }


    @Override
    protected int getListContainerId() {
        return R.id.static_list_container_id;
    }

    @Override
    protected RecyclerView.Adapter createListAdapter() {
        // The adapter starts empty, and handleUpdate fills it.
        return new DraftsListAdapter(new ArrayList<>());
    }

    @Override
    public WorkSpaceResolverParcelable getWorkSpaceResolver() {
        DraftsWorkSpaceResolverParcelable resolver = new DraftsWorkSpaceResolverParcelable();
        resolver.mFragmentTag = getTag();
        return resolver;
    }

    @Override
    void handleUpdate(WorkSpaceParcelable workSpace) {
        // The incoming workspace is ignored, so every update shows whatever drafts are currently
        // stored.
        WorkSpaceParcelable resolvedWsp = DraftsLogicController.resolveDraftsWorkSpace();

        super.handleUpdate(resolvedWsp);

        // The fragment's view must exist here. For example, 3 stored drafts set the counter to "3"
        // and call handleDraftList(3).
        TextView textCounter = getView().findViewById(R.id.textView_static_count);
        textCounter.setText(String.valueOf(resolvedWsp.elements.size()));
        DefaultObservable.getInstance().handleDraftList(resolvedWsp.elements.size());
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.draftsTableView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.drafts);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.SINGLETON_DRAFTS;
    }

    @Override
    protected void resolveActionStrategy(View view) {
        // The only contextual action offered is deleting a draft, for single or multiple
        // selection.
        actionResolverStrategy = new AbstractEntryActionStrategy() {

            @Override
            protected List<AbstractEntryAction> resolveListViewCABs(boolean singleSelect) {
                List<AbstractEntryAction> list = new ArrayList<>();

                list.add(new DeleteDraftEntryAction(DraftsLevelFragment.this));

                return list;
            }
        };
    }

    @Override
    public void onDestroy() {
        // The cleanup runs after the superclass; the list is cleared and nulled so that a repeated
        // call skips it.
        super.onDestroy();
        if (mFabActions != null) {
            for (IButtonAction action : mFabActions) {
                action.dispose();
            }
            mFabActions.clear();
            mFabActions = null;
        }
    }
}
