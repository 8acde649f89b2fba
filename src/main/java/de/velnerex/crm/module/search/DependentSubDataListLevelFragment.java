/*
 * Lists the relations of a parent WorkSpaceListLevelFragment together with their dependent record
 * counts. Clicking a relation deletes the parent's current workspace from the database, points a
 * resolver copy at that relation and asks the parent to resolve the workspace again. While
 * resumed, the fragment observes DefaultObservable and attaches each incoming count result to the
 * relation row it names. The resolver is copied from the parent on first creation and restored
 * from saved state after that.
 */
package de.velnerex.crm.module.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.command.DeleteWspFromDataBaseCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.SubViewWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.CountResultParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;

import java.util.Observable;
import java.util.Observer;

public class DependentSubDataListLevelFragment extends AbstractContextListLevelFragment<RelationMetaDataParcelable>
        implements Observer {

    /**
     * The resolver this fragment owns is a copy of the parent's resolver. It is retargeted to the
     * clicked relation and saved under "resolver" across recreation.
     */
    private SubViewWorkSpaceResolverParcelable mResolverParcelable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // On first creation the parent must be a WorkSpaceListLevelFragment whose resolver is a
        // SubViewWorkSpaceResolverParcelable. On recreation the copy written in
        // onSaveInstanceState is used, so the last chosen relation is kept.
        if (savedInstanceState == null) {
            WorkSpaceListLevelFragment fragment = (WorkSpaceListLevelFragment) getParentFragment();
            mResolverParcelable = new SubViewWorkSpaceResolverParcelable((SubViewWorkSpaceResolverParcelable) fragment.mWorkSpaceResolver);
        } else {
            mResolverParcelable = savedInstanceState.getParcelable("resolver");
        }

        View filterView = view.findViewById(R.id.listView_filter_container);

        if (filterView != null) {
            ((RecyclerView) view.findViewById(getListViewId())).setPadding(0, 0, 0, 0);
            filterView.setVisibility(View.GONE);
        }
        TextView titleView = view.findViewById(R.id.tv_title_list);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.dependentWorkSpaceCounts_title));
        return view;
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();
        // The observer is registered only between resume and pause, so count results that arrive
        // while paused are not applied to the list.
        DefaultObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Observable.deleteObserver does nothing for an observer that is not registered, so
        // removing both here is fine whether or not a pause ran first.
        DefaultObservable.getInstance().deleteObserver(this);
        DefaultObservable.getInstance().deleteObserver(mResolverParcelable);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("resolver", mResolverParcelable);
    }

    @Override
    protected int handleItemClicked(RecyclerView parent, int position, View view) {
        // With any other parent nothing happens and the previous mSelectedPos is returned.
        if (getParentFragment() instanceof WorkSpaceListLevelFragment) {
            mSelectedPos = super.handleItemClicked(parent, position, view);

            markListRowSelected(position);

            WorkSpaceListLevelFragment fragment = (WorkSpaceListLevelFragment) getParentFragment();
            // The parent's current workspace is deleted before its display name, selected index
            // and resolver relation are changed and the workspace is resolved again.
            executeCommand(new DeleteWspFromDataBaseCommand(fragment.getWorkSpace()));

            RelationMetaDataParcelable relation = mListContentParcelables.get(mSelectedPos);

            // set the WSP display name accordingly
            fragment.mWorkSpaceTableModel.displayName = relation.displayName;

            // set the selected Item in the LEF WSP
            fragment.mWorkSpaceTableModel.selectedIndex = mSelectedPos;
            mResolverParcelable.mRelation = relation;
            fragment.resolveWorkSpace(mResolverParcelable, true);
        }
        return mSelectedPos;
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // Only CountResultParcelable updates are handled, and only those whose mFragmentTag equals
        // the contextCallerFragmentTag of this list's dependentContext.
        if ((arg instanceof CountResultParcelable)) {
            CountResultParcelable result = (CountResultParcelable) arg;

            if (!((DependentContextListParcelable) getArguments().getParcelable("dependentContext")).contextCallerFragmentTag.equals(result.mFragmentTag)) {
                return;
            }

            DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) ((RecyclerView) getView().findViewById(getListViewId())).getAdapter();
            int size = mListContentParcelables.size();
            RelationMetaDataParcelable updateEntity = null;
            RelationMetaDataParcelable currentEntity;

            // This is a linear search by relation name, and the first match receives the count.
            // For example, a result for relation "orders" attaches to the row named "orders" and
            // that row is redrawn. With no match, updateItem receives null.
            for (int i = 0; i < size; i++) {
                currentEntity = mListContentParcelables.get(i);
                if (currentEntity.name.equals(result.relation)) {
                    currentEntity.depCountParcelable = result;
                    updateEntity = currentEntity;
                    break;
                }
            }

            adapter.updateItem(updateEntity);
        }
    }
}
