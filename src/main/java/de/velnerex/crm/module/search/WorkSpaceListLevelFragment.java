/*
 * Hosts a workspace list level for one entity, driven by a WorkSpaceTableModelParcelable.
 * newInstance puts the model, entity name and fragment tag into the arguments. The first
 * onCreateView moves the model into a retained save-state cache keyed "fragmentTag_entity" and
 * removes it from the arguments; a recreated view reads it back from that cache. beforeClose
 * schedules removal of that cache entry. handleWorkSpace opens the selected entry once when
 * auto-open is set and then reveals the list panel.
 */
package de.velnerex.crm.module.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.SaveStateCache;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.RemoveFromCacheCommand;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.resolver.CreateNewEntryInWorkSpaceResolver;
import de.velnerex.crm.module.resolver.SingleEntryWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.view.command.ShowHiddenViewCommand;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;

public class WorkSpaceListLevelFragment extends AbstractWorkSpaceLevelFragment {

    /**
     * Assigned in onCreateView, from the arguments on first creation or from the cache afterwards;
     * the same object is what gets put into the cache.
     */
    public WorkSpaceTableModelParcelable mWorkSpaceTableModel;

    /**
     * Entity and tag are stored as separate strings so the cache key can be rebuilt after the
     * model itself has been removed from the arguments, e.g. tag "list" and entity "Account" give
     * the key "list_Account".
     */
    public static WorkSpaceListLevelFragment newInstance(WorkSpaceTableModelParcelable wspTableModel) {
        WorkSpaceListLevelFragment fragment = new WorkSpaceListLevelFragment();
        Bundle result = new Bundle();
        result.putParcelable("wspTableModel", wspTableModel);
        result.putString("entityName", wspTableModel.entity);
        result.putString("fragmentTag", wspTableModel.fragmentTag);
        fragment.setArguments(result);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Taken only on a fresh start with an inflated view; a restore, or a null view from the
        // base class, goes to the cache lookup below.
        if (savedInstanceState == null && result != null) {
            String entity = getArguments().getString("entityName");
            String fragmentTag = getArguments().getString("fragmentTag");
            mWorkSpaceTableModel = (WorkSpaceTableModelParcelable) getArguments().getParcelable("wspTableModel");
            SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable> saveStateParcelableCacheAccessor = new SaveStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment);
            SaveStateCache<WorkSpaceTableModelParcelable> fragArgumentsMap = saveStateParcelableCacheAccessor.getCache();
            // The same key is rebuilt in beforeClose, getDisplayName and getExtendedLevelIcon, so
            // all four must keep the "tag_entity" format.
            fragArgumentsMap.put(fragmentTag + "_" + entity, mWorkSpaceTableModel);
            // After this, getDisplayName and getExtendedLevelIcon no longer find the model in the
            // arguments and fall back to the cache.
            getArguments().remove("wspTableModel");

            View listViewPanel = result.findViewById(R.id.sliding_content_view_list);
            // With auto-open the list starts invisible; handleWorkSpace shows it again after
            // opening the selected entry.
            listViewPanel.setVisibility(mWorkSpaceTableModel.isAutoOpen ? View.INVISIBLE : View.VISIBLE);

            // Arguments handed to the context fragment; it receives the selected index and the
            // dependent context.
            Bundle arguments = new Bundle();
            arguments.putString("entityName", mWorkSpaceTableModel.entity);
            arguments.putInt("selectedListIndex", mWorkSpaceTableModel.selectedIndex);

            if (mWorkSpaceTableModel.context != null) {
                arguments.putParcelable("dependentContext", mWorkSpaceTableModel.context);
                if (mWorkSpaceTableModel.context.contextFragmentName != null) {
                    Fragment contextFragment = Fragment.instantiate(getActivity(), mWorkSpaceTableModel.context.contextFragmentName, arguments);
                    // Reads the shared counter and then advances it, so the next context fragment
                    // created this way gets the next number as its tag.
                    Integer fragmentTagIndex = getRetainedVO().mCursorMainFragment.mFragmentTagIndex++;
                    getChildFragmentManager().beginTransaction().replace(R.id.sliding_context_view, contextFragment, String.valueOf(fragmentTagIndex)).commit();
                }
            } else {
                // Without a dependent context the context panel is collapsed so the list uses the
                // full width.
                handleContextView(result);
            }

        } else {
            String entity = getArguments().getString("entityName");
            String fragmentTag = getArguments().getString("fragmentTag");
            SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable> saveStateParcelableCacheAccessor = new SaveStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment);
            SaveStateCache<WorkSpaceTableModelParcelable> fragArgumentsMap = saveStateParcelableCacheAccessor.getCache();
            // Can be null if nothing was cached under the key. Every later use of the model is
            // then guarded, except in the overrides below.
            mWorkSpaceTableModel = fragArgumentsMap.get(fragmentTag + "_" + entity);
            // On a restore the collapsed layout is applied again, but only when the model was
            // found and has no context.
            if (mWorkSpaceTableModel != null && mWorkSpaceTableModel.context == null) {
                handleContextView(result);
            }
        }
        // Keeps the resolver's fragment tag in line with this fragment's actual tag, which can
        // change across recreation.
        if (mWorkSpaceTableModel != null)
            mWorkSpaceTableModel.mContextWorkSpaceResolver.mFragmentTag = getTag();

        return result;
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        // Redraws every row on resume; the adapter is assumed to be set whenever the RecyclerView
        // exists.
        if (mRecyclerView != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean beforeClose(AbstractCommand command) {
        String entity = getArguments().getString("entityName");
        String fragmentTag = getArguments().getString("fragmentTag");
        RemoveFromCacheCommand removeFromCacheCommand = new RemoveFromCacheCommand(getRetainedVO().mRetainedFragment, fragmentTag + "_" + entity);
        // The cache removal is linked after the current end command of the closing chain, so the
        // entry is dropped only once the chain reaches that point.
        command.getCommandChain().getEndCommand().nextCommand = removeFromCacheCommand;
        return super.beforeClose(command);
    }

    @Override
    public void onDestroy() {
        // Unregisters the model's resolver from the shared observable.
        if (mWorkSpaceTableModel != null)
            DefaultObservable.getInstance().deleteObserver(mWorkSpaceTableModel.mContextWorkSpaceResolver);
        super.onDestroy();
    }

    // Collapses the context panel and lets the content container take the full width
    private void handleContextView(View result) {
        View contextPanel = result.findViewById(R.id.sliding_context_view);
        ViewGroup.LayoutParams layoutParams = contextPanel.getLayoutParams();
        // Width 0 hides the context panel; -1 below is ViewGroup.LayoutParams.MATCH_PARENT for the
        // content container.
        layoutParams.width = 0;
        contextPanel.setLayoutParams(layoutParams);
        View sb = result.findViewById(R.id.sliding_content_view_container);
        ViewGroup.LayoutParams layoutparams = sb.getLayoutParams();
        layoutparams.width = -1;
        sb.setLayoutParams(layoutparams);
    }

    @Override
    public WorkSpaceResolverParcelable getWorkSpaceResolver() {
        // For a create-new-entry resolver with a loaded current entry, a single-entry resolver is
        // built from the workspace; in every other case the model's own resolver is returned.
        if (mWorkSpaceTableModel.mContextWorkSpaceResolver instanceof CreateNewEntryInWorkSpaceResolver && mWorkSpace != null && mWorkSpace.mCurrentEntry != null) {
            SingleEntryWorkSpaceResolverParcelable singleEntryWorkSpaceResolver = new SingleEntryWorkSpaceResolverParcelable();
            singleEntryWorkSpaceResolver.mEntity = mWorkSpaceTableModel.entity;
            singleEntryWorkSpaceResolver.mFragmentTag = getTag();
            ArrayList<String> pks = new ArrayList<>();
            // Collects the pk of every element in the workspace, not only the current one, e.g.
            // elements with pks a, b, c give mPks [a, b, c].
            for (AttributeContainerParcelable pk : mWorkSpace.elements) {
                pks.add(pk.pk);
            }
            singleEntryWorkSpaceResolver.mPks = pks;
            return singleEntryWorkSpaceResolver;

        } else {
            return mWorkSpaceTableModel.mContextWorkSpaceResolver;
        }
    }

    @Override
    protected void handleWorkSpace(@Nullable WorkSpaceParcelable workSpaceVO) {
        super.handleWorkSpace(workSpaceVO);
        // Runs only while auto-open is set and the workspace has at least one element; an empty or
        // null workspace leaves the flag set for a later update.
        if (mWorkSpaceTableModel.isAutoOpen && workSpaceVO != null && workSpaceVO.elements != null && workSpaceVO.elements.size() > 0) {
            // A current index from the workspace overrides the stored selection unless it is -1,
            // e.g. stored 0 and workspace 2 opens index 2, while workspace -1 opens index 0.
            if (workSpaceVO.mCurrentIndex != -1 && workSpaceVO.mCurrentIndex != mWorkSpaceTableModel.selectedIndex) {
                mWorkSpaceTableModel.selectedIndex = workSpaceVO.mCurrentIndex;
            }
            openWorkSpaceAt(workSpaceVO, mWorkSpaceTableModel.selectedIndex);
            mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry = workSpaceVO.mCurrentEntry;
            if (getView() != null) {
                // Reveals the list panel that onCreateView made invisible.
                executeCommand(new ShowHiddenViewCommand(getView().findViewById(R.id.sliding_content_view_list), null));
            }
            // Clearing the flag stops later workspace updates from opening the entry again.
            mWorkSpaceTableModel.isAutoOpen = false;
        }
    }

    @Override
    public String getDisplayName(Context context) {
        String displayName;
        // The model is still in the arguments until the first onCreateView removes it; after that
        // it comes from the cache, and the name is null when neither holds it.
        if (getArguments().getParcelable("wspTableModel") instanceof WorkSpaceTableModelParcelable) {
            displayName = ((WorkSpaceTableModelParcelable) getArguments().getParcelable("wspTableModel")).displayName;
        } else {
            String entity = getArguments().getString("entityName");
            String fragmentTag = getArguments().getString("fragmentTag");
            WorkSpaceTableModelParcelable tableModel = (WorkSpaceTableModelParcelable) new SaveStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache().get(fragmentTag + "_" + entity);
            displayName = tableModel != null ? tableModel.displayName : null;
        }
        return displayName;
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_listview);
    }

    @Override
    public Drawable getExtendedLevelIcon(Context context) {
        String drawableId;
        // Same lookup order as getDisplayName; a missing model or drawable id yields a null icon.
        if (getArguments().getParcelable("wspTableModel") instanceof WorkSpaceTableModelParcelable) {
            drawableId = ((WorkSpaceTableModelParcelable) getArguments().getParcelable("wspTableModel")).drawableId;
        } else {
            String entity = getArguments().getString("entityName");
            String fragmentTag = getArguments().getString("fragmentTag");
            WorkSpaceTableModelParcelable tableModel = (WorkSpaceTableModelParcelable) new SaveStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache().get(fragmentTag + "_" + entity);
            drawableId = tableModel != null ? tableModel.drawableId : null;
        }
        return drawableId == null ? null : Utilities.resolveDrawable(context, drawableId);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.ENTITY;
    }
}
