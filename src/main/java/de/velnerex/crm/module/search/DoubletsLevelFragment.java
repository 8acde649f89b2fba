/*
 * Shows a static list of duplicate records found for a write, and lets the user merge them. The
 * arguments set in newInstance feed the title counter, the resolver, the extended icon and the
 * merge action. Pull-to-refresh is disabled and single selection is on. Merging is the only
 * contextual action, and opening a row shows that single record in a new list level.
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

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.MergeDoubletEntryAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.DoubletsWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceWriteParameterParcelable;
import de.velnerex.crm.util.DrawableResolverHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * A fragment representing a list of items.
 * <p/>
 */
public class DoubletsLevelFragment extends AbstractWorkSpaceLevelFragment implements Observer {

    /**
     * When set, these button actions are disposed and released in onDestroy.
     */
    private List<IButtonAction> mFabActions;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DoubletsLevelFragment() {
    }

    /**
     * Creates a DoubletsLevelFragment with given arguments.
     */
    public static DoubletsLevelFragment newInstance(WorkSpaceTableModelParcelable tableModel,
                                            WorkSpaceWriteParameterParcelable writeParameter,
                                            int doublets, int fragmentTag, String sourceFragmentTag) {

        // These keys must match the getArguments lookups below. The fragment tag is stored as a
        // string, so 7 becomes "7".
        final Bundle arguments = new Bundle();
        arguments.putParcelable("workSpaceTableModel", tableModel);
        arguments.putParcelable("writeParameter", writeParameter);
        arguments.putInt("doublets", doublets);
        arguments.putString("sourceFragmentTag", sourceFragmentTag);
        arguments.putString("fragmentTag", String.valueOf(fragmentTag));

        DoubletsLevelFragment fragment = new DoubletsLevelFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView titleView = view.findViewById(R.id.textView_static_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.doubletsListView_title));
        TextView textCounter = view.findViewById(R.id.textView_static_count);
        // The counter shows the doublets count passed to newInstance, not the size of the resolved
        // list.
        textCounter.setText(String.valueOf(getArguments().getInt("doublets")));

        // The superclass may leave mSwipeRefreshLayout null, and refresh is turned off because the
        // list is fixed.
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
    public WorkSpaceResolverParcelable getWorkSpaceResolver() {
        // Each call builds a new resolver from the "writeParameter" argument and stamps it with
        // this fragment's tag.
        DoubletsWorkSpaceResolverParcelable resolver = new DoubletsWorkSpaceResolverParcelable((WorkSpaceWriteParameterParcelable) getArguments().getParcelable("writeParameter"));
        resolver.mFragmentTag = getTag();
        return resolver;
    }

    @Override
    protected boolean isSingleSelectionEnabled() {
        return true;
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getString(R.string.doubletsListView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.doublets);
    }

    @Override
    public Drawable getExtendedLevelIcon(Context context) {
        // The icon is looked up by the entity name of the write's metadata, with the prefix "ic_"
        // and no suffix.
        return DrawableResolverHelper.resolveMipmap(context, ((WorkSpaceWriteParameterParcelable) getArguments().getParcelable("writeParameter")).metaData.entity, "ic_", "");
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }

    @Override
    protected void resolveActionStrategy(View view) {
        // The merge action is the only contextual action, whatever the value of singleSelect. It
        // gets the table model, the write parameter and the source fragment tag from the
        // arguments.
        this.actionResolverStrategy = new AbstractEntryActionStrategy() {

            @Override
            protected List<AbstractEntryAction> resolveListViewCABs(boolean singleSelect) {

                WorkSpaceTableModelParcelable tableModel = DoubletsLevelFragment.this.getArguments().getParcelable("workSpaceTableModel");

                List<AbstractEntryAction> list = new ArrayList<>();

                list.add(new MergeDoubletEntryAction(DoubletsLevelFragment.this, tableModel, (WorkSpaceWriteParameterParcelable) DoubletsLevelFragment.this.getArguments().getParcelable("writeParameter"), DoubletsLevelFragment.this.getArguments().getString("sourceFragmentTag")));

                return list;
            }
        };
    }

    @Override
    protected void openWorkSpaceAt(WorkSpaceParcelable workSpace, int pos) {
        // Opens the clicked doublet on its own by giving a single-entry resolver exactly one pk,
        // the one at pos. The entity's display name comes from its metadata, and connectivity
        // comes from the host activity, which must be a CursorMainActivity.
        SingleEntryWorkSpaceResolverParcelable resolver = new SingleEntryWorkSpaceResolverParcelable();
        resolver.mEntity = workSpace.metaData.entity;
        ArrayList<String> pks = new ArrayList<>();
        pks.add(workSpace.elements.get(pos).pk);
        resolver.mPks = pks;
        executeCommand(new OpenWorkSpaceListLevelContainerCommand(workSpace.metaData.entity, EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment, resolver.mEntity).displayName, 0, ((CursorMainActivity) getActivity()).isConnected(), resolver, null, getRetainedVO().mCursorMainFragment));
    }

    @Override
    public void onDestroy() {
        // Each action is disposed, then the list is cleared and nulled, so a repeated call skips
        // the loop.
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
