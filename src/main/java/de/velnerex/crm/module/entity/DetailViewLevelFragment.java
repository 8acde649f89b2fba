/*
 * Shows one record of an entity in an editable mask beside a list of the records around it, and
 * sends every load, save and close step through command chains. On first creation the table model
 * is put in a retained cache under "fragmentTag_entityName" and a child list fragment is built. On
 * recreation the model is read back from that cache. The shown record is
 * mDetailViewWorkSpace.mCurrentEntry, and the mask, the subview tiles, the lookup overlay, the
 * date and time pickers and the save dialogs all act on it. Shared-observable events are matched
 * by class simple name to a DetailViewEventStrategy and handled by DetailViewEventLogicController,
 * which can call back into handleUpdate. Listeners and the mask logic controller are attached in
 * onResumeFragment and detached in onPauseFragment and onDestroyView.
 */
package de.velnerex.crm.module.entity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.AbstractEntryLevelFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.LevelContainerFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.CloseDoubletNotificationCommand;
import de.velnerex.crm.core.level.command.MaskDataInitCommand;
import de.velnerex.crm.core.level.command.MaskDisposeCommand;
import de.velnerex.crm.core.level.command.MaskReloadCommand;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.RemoveFilesFromCacheCommand;
import de.velnerex.crm.core.level.command.RemoveFromCacheCommand;
import de.velnerex.crm.core.persistence.DatabaseManager;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.RelationMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.circumSearch.LocationUtilities;
import de.velnerex.crm.module.entity.command.ChangeInfoCommand;
import de.velnerex.crm.module.entity.command.DeleteNewEntryCommand;
import de.velnerex.crm.module.entity.command.LoadDependentOfflineDataCommand;
import de.velnerex.crm.module.entity.command.LoadDependentWorkSpaceCountCommand;
import de.velnerex.crm.module.entity.command.LoadEntryCommand;
import de.velnerex.crm.module.entity.command.SaveBuilderCommand;
import de.velnerex.crm.module.entity.command.SaveEntriesBuilderCommand;
import de.velnerex.crm.module.entity.command.UpdateDraftLockedStateCommand;
import de.velnerex.crm.module.entity.field.CheckFieldRuleEvent;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.FieldChangeReason;
import de.velnerex.crm.module.entity.field.FieldMarkLocationView;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.lookup.LookupActionModeCallback;
import de.velnerex.crm.module.lookup.LookupFragment;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.masklogic.FieldUtils;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.masklogic.MaskEventLogicProtocol;
import de.velnerex.crm.module.masklogic.MaskLogicObserver;
import de.velnerex.crm.module.masklogic.entity.ActivityMaskLogicController;
import de.velnerex.crm.module.masklogic.entity.ContactPersonMaskLogicController;
import de.velnerex.crm.module.masklogic.entity.CustomerMaskLogicController;
import de.velnerex.crm.module.masklogic.entity.DefaultMaskLogicController;
import de.velnerex.crm.module.resolver.SubViewWorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.DependentSubDataListLevelFragment;
import de.velnerex.crm.module.search.DependentWorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;
import de.velnerex.crm.module.view.FabHandler;
import de.velnerex.crm.module.view.HidingViewScrollListener;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;
import de.velnerex.crm.util.Utilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The fragment is itself the listener for the observable, subview clicks, scroll and layout
 * changes, both pickers, scroll-view touches and the confirm dialog, so it must register and
 * unregister itself in step with its lifecycle.
 */
public class DetailViewLevelFragment extends AbstractEntryLevelFragment<AttributeContainerParcelable>
        implements Observer, ItemClickSupport.OnItemClickListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnTouchListener, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener
{
    /**
     * Relation counts shown on the subview tiles. They are saved as "dependentWspCount" and, when
     * present after recreation, handed straight to the SubViewImageAdapter.
     */
    protected ArrayList<RelationMetaDataParcelable> mDepCountsParcelable;
    private View                                  mDependentContentView;
    /**
     * Tag of the child fragment in sliding_context_view. handleUpdate and onDialogNegativeClick
     * use it to find the DependentWorkSpaceListLevelFragment, and it is kept across recreation as
     * "depFragmentTag".
     */
    public String                                 mDependentFragmentTag;
    /**
     * Saved with the instance state under "lookupFieldName".
     */
    protected String                    mLookupFieldName;
    /**
     * After first creation, the single copy of this model lives in the retained cache.
     * getDisplayName and getLevelIcon reassign this field from that cache on each call.
     */
    public WorkSpaceTableModelParcelable                                    mWorkSpaceTableModel;
    /**
     * Read from the retained cache under the caller fragment tag plus "_workSpace", so it is
     * shared with the fragment that opened this level. Its mCurrentEntry is the record the mask
     * edits.
     */
    private WorkSpaceParcelable                                   mDetailViewWorkSpace;
    /**
     * Tag of the field whose date or time picker is open. onTimeSet and onDateSet find the field
     * view by this tag, and it survives recreation as "viewId".
     */
    protected String                     mDateTimeFieldTag;
    protected LookupResultContainerParcelable                                    mLookupResult;
    private HorizontalGridView                                  mSubview;
    private NestedScrollView mScrollView;
    public String mMask;
    /**
     * True while the lookup overlay is open. onTouch returns it, so touches on the scroll view are
     * consumed and the mask cannot scroll away from the focused field.
     */
    private boolean                     mIsBlockedScrollView;
    /**
     * Cleared in beforeClose so that handleUpdate ignores responses that arrive while the level is
     * closing. It is also passed to SaveEntriesBuilderCommand.
     */
    private boolean                     mUpdateMask = true;
    /**
     * Entity-specific mask logic, created anew on each resume and registered with
     * MaskLogicObserver only while the fragment is resumed.
     */
    private MaskEventLogicProtocol      mMaskEventLogicProtocol;
    /**
     * Non-null while the lookup action mode runs. onSaveInstanceState stores only whether it was
     * set.
     */
    public ActionMode                       mLookupActionMode;
    /**
     * Remembers whether the last layout pass judged the keyboard visible, so that its hiding is
     * acted on once, on the change.
     */
    private boolean                     mIsKeyPadShown;
    /**
     * Field that asked for a location and waits for the permission result. It is cleared after a
     * granted result has been delivered to it.
     */
    private FieldMarkLocationView       mMarkLocationField;

    /**
     * Which mask variant is built: true for the quick-entry mask, false for the full one.
     * createMask compares it with the type of the current entry.
     */
    public boolean mIsQuickEntryMaskActivated;

    /**
     * Packs the table model into the arguments together with its entity and fragment tag. Those
     * two strings later form the cache key, because onCreateView removes the model from the
     * arguments.
     */
    public static DetailViewLevelFragment newInstance(WorkSpaceTableModelParcelable inputParcelable)
    {
        DetailViewLevelFragment detailViewLevelFragment = new DetailViewLevelFragment();

        Bundle args = new Bundle();
        args.putParcelable("wspTableModel", inputParcelable);
        args.putString("entityName", inputParcelable.entity);
        args.putString("fragmentTag", inputParcelable.fragmentTag);
        detailViewLevelFragment.setArguments(args);

        return detailViewLevelFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The base class inflates getLayoutResourceId, so the ids looked up below come from
        // fragment_level_detail.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        mScrollView = (NestedScrollView) contentView.findViewById(R.id.mask_view_container);
        mDependentContentView = contentView.findViewById(R.id.dependent_content_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.detail_content_swipe_view);
        if (mSwipeRefreshLayout != null)
        {
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        // First creation only: register as observer, cache the model and build the child fragment.
        // On recreation the child manager restores the child fragment, so only its tag and flags
        // are read back here.
        if (savedInstanceState == null)
        {
            DefaultObservable.getInstance().addObserver(this);

            String entityName = getArguments().getString("entityName");
            String fragmentTag = getArguments().getString("fragmentTag");
            mWorkSpaceTableModel = getArguments().getParcelable("wspTableModel");

            SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable> cacheAccessor = new SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable>(getRetainedVO().mRetainedFragment);
            // Cache key example: fragment tag "7" and entity "Customer" give "7_Customer".
            // beforeClose removes the same key at the end of the close chain.
            cacheAccessor.getCache().put(fragmentTag + "_" + entityName, mWorkSpaceTableModel);

            // From here on the arguments hold only the key strings, and the model must be read
            // from the retained cache.
            getArguments().remove("wspTableModel");

            Bundle bundle = new Bundle();
            bundle.putInt("selectedListIndex", mWorkSpaceTableModel.selectedIndex);
            bundle.putParcelable("dependentContext", mWorkSpaceTableModel.context);

            // The child class is named by the context. It receives the list position to select and
            // the context itself.
            Fragment dependentFragment = Fragment.instantiate(getActivity(), mWorkSpaceTableModel.context.contextFragmentName, bundle);
            // Post-increment: the current value of the shared counter becomes this tag and the
            // counter moves on, so the next fragment given a tag from it gets a different one.
            mDependentFragmentTag = String.valueOf(getRetainedVO().mCursorMainFragment.mFragmentTagIndex++);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.sliding_context_view, dependentFragment, mDependentFragmentTag);
            transaction.commit();
        }
        else
        {
            String entityName = getArguments().getString("entityName");
            String fragmentTag = getArguments().getString("fragmentTag");
            // Same key as at creation, so the restored instance gets the model that was cached
            // then.
            mWorkSpaceTableModel = new SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable>(getRetainedVO().mRetainedFragment).getCache().get(fragmentTag + "_" + entityName);

            mDateTimeFieldTag = savedInstanceState.getString("viewId");
            mDependentFragmentTag = savedInstanceState.getString("depFragmentTag");

            mIsBlockedScrollView = savedInstanceState.getBoolean("blockScrolling");
            mIsQuickEntryMaskActivated = savedInstanceState.getBoolean("isQuickMask");
        }

        // The workspace is shared through the cache under the caller's tag. Its current entry is
        // then set from the resolver, so both objects start on the same record.
        mDetailViewWorkSpace = new SaveStateParcelableCacheAccessor<WorkSpaceParcelable>(getRetainedVO().mRetainedFragment).getCache().get(mWorkSpaceTableModel.context.contextCallerFragmentTag + "_workSpace");
        mDetailViewWorkSpace.mCurrentEntry = mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry;

        HidingViewScrollListener.HidingListenerVO hidingListenerVO = new HidingViewScrollListener.HidingListenerVO();
        hidingListenerVO.scrollingView = mScrollView;

        // These views slide out of the way while the mask scrolls: the relation strip and the fab
        // container.
        hidingListenerVO.hidingDownViews.add(mDependentContentView);
        hidingListenerVO.hidingDownViews.add(contentView.findViewById(R.id.fab_container));

        HidingViewScrollListener.DependingSizeView sizingView = new HidingViewScrollListener.DependingSizeView();
        sizingView.dependingView = mDependentContentView;
        sizingView.oldValue = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The relation strip's height is switched between wrap_content and 0 by the scroll
        // listener.
        sizingView.newValue = 0;
        hidingListenerVO.dependentSizingView = sizingView;

        // Offset is the grid_height dimension in pixels plus what Utilities.dp2px gives for 48.
        // For example, 120 px plus 96 gives an offset of 216.
        float actionBarHeight = this.getResources().getDimensionPixelSize(R.dimen.grid_height) + Utilities.dp2px(this.getActivity(), 48);
        int dependingSlidingPanOffset = (int) (actionBarHeight);
        // Scroll distance, from Utilities.dp2px of 12, that the listener uses as its threshold.
        int scrollThreshold = Utilities.dp2px(this.getActivity(), 12);
        mHidingScrollListener = new HidingViewScrollListener(hidingListenerVO, dependingSlidingPanOffset, scrollThreshold);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // No view means nothing to build, so the mask and subview set-up is skipped.
        View view = getView();
        if (view == null)
        {
            return;
        }

        // Forced build, so the mask variant always matches the current entry on every creation and
        // recreation.
        createMask(view, true);

        mSubview = (HorizontalGridView) view.findViewById(R.id.subview_container);

        // One tile per relation of the entity. The tiles open relation lists through
        // onItemClicked.
        mSubview.setAdapter(new SubViewImageAdapter(this, RelationMetaDataLogicController.resolveRelationMetaData(mWorkSpaceTableModel.entity)));

        if (savedInstanceState == null)
        {
            // First run loads the current entry. After recreation, the values are instead restored
            // into the existing fields through MaskReloadCommand.
            loadDetailEntry(false, false, mDetailViewWorkSpace.mCurrentEntry);
        }
        else
        {
            FieldUtils fieldUtils = new FieldUtils(mWorkSpaceTableModel);
            MaskReloadCommand reloadMaskCommand = new MaskReloadCommand(fieldUtils.getAllFieldNames(), this);
            executeCommand(reloadMaskCommand);

            initFabActions(view);

            // Counts loaded before recreation are restored directly instead of being queried
            // again.
            mDepCountsParcelable = savedInstanceState.getParcelableArrayList("dependentWspCount");
            if (mDepCountsParcelable != null)
            {
                SubViewImageAdapter sadapter = (SubViewImageAdapter) mSubview.getAdapter();
                sadapter.setItems(mDepCountsParcelable);
            }

            if (savedInstanceState.getBoolean("actionModeEnabled"))
            {
                // The new instance has no action mode, so an overlay that was open is closed: the
                // lookup fragment is removed and the fabs are shown again.
                closeLookupSuggestionList();
            }
        }
    }

    /**
     * Rebuilds the mask only when the entry type and the built variant differ, or when createMask
     * forces it. For example, an entry that is a quick entry while mIsQuickEntryMaskActivated is
     * false leads to a quick-entry rebuild, but with createMask false and the flag already true
     * nothing happens.
     */
    public void createMask(View fragmentView, boolean createMask)
    {
        if (fragmentView == null)
        {
            return;
        }

        View maskLayout = fragmentView.findViewById(R.id.mask_layout);
        // Without a ConstraintLayout under mask_layout the method does nothing and mMask keeps its
        // value.
        if (maskLayout instanceof ConstraintLayout)
        {
            ConstraintLayout mask = (ConstraintLayout) maskLayout;
            if (AttributeContainerLogicController.isQuickEntry(mDetailViewWorkSpace.mCurrentEntry))
            {
                if (!mIsQuickEntryMaskActivated || createMask)
                {
                    mIsQuickEntryMaskActivated = true;

                    // The layout is emptied and detached from fragmentView before MaskBuilder
                    // fills it. The returned string is kept in mMask and passed to every
                    // MaskDataInitCommand.
                    mask.removeAllViews();
                    ((ViewGroup) fragmentView).removeView(mask);
                    mMask = MaskBuilder.generateMask(mask, this.getActivity(), mWorkSpaceTableModel, true);
                }
            }
            else
            {
                if (mIsQuickEntryMaskActivated || createMask)
                {
                    // Full-mask path: same steps as above, with the quick-entry flag false.
                    mIsQuickEntryMaskActivated = false;

                    mask.removeAllViews();
                    ((ViewGroup) fragmentView).removeView(mask);
                    mMask = MaskBuilder.generateMask(mask, this.getActivity(), mWorkSpaceTableModel, false);
                }
            }
        }
    }


    @Override
    protected void onPauseFragment()
    {
        super.onPauseFragment();

        if  (mSubview != null)
        {
            // ItemClickSupport.addTo returns the support attached to the subview, and clearing its
            // listener stops tile clicks while paused.
            ItemClickSupport.addTo(mSubview).setOnItemClickListener(null);
        }
        // Each resume creates a new controller, so the one from the last resume has to be removed
        // here to keep one controller per fragment on the observer.
        MaskLogicObserver.getInstance().deleteObserver(mMaskEventLogicProtocol);

        DefaultObservable.getInstance().deleteObserver(this);

        if (mScrollView != null)
        {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
            mScrollView.setOnTouchListener(null);
        }
        if (getView() != null)
        {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onResumeFragment()
    {
        super.onResumeFragment();

        if (mSubview != null)
        {
            ItemClickSupport.addTo(mSubview).setOnItemClickListener(this);
        }

        // Entity names other than Activity, Customer and ContactPerson get
        // DefaultMaskLogicController.
        if ("Activity".equals(this.getEntityName()))
        {
            mMaskEventLogicProtocol = new ActivityMaskLogicController(this);
        }
        else if ("Customer".equals(this.getEntityName()))
        {
            mMaskEventLogicProtocol = new CustomerMaskLogicController(this);
        }
        else if ("ContactPerson".equals(this.getEntityName()))
        {
            mMaskEventLogicProtocol = new ContactPersonMaskLogicController(this);
        }
        else
        {
            mMaskEventLogicProtocol = new DefaultMaskLogicController(this);
        }

        MaskLogicObserver.getInstance().addObserver(mMaskEventLogicProtocol);

        // Removing first means a registration left from onCreateView, or from an earlier resume,
        // does not give two calls per event.
        DefaultObservable.getInstance().deleteObserver(this);
        DefaultObservable.getInstance().addObserver(this);
        if (mScrollView != null)
        {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
            // Touches go to onTouch, which consumes them while the lookup overlay is open.
            mScrollView.setOnTouchListener(this);
        }
        if (getView() != null)
        {
            // Each layout pass runs onGlobalLayout, which detects the on-screen keyboard.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys must match the reads in onCreateView ("viewId", "depFragmentTag",
        // "blockScrolling", "isQuickMask") and onActivityCreated ("dependentWspCount",
        // "actionModeEnabled").
        outState.putParcelableArrayList("dependentWspCount", mDepCountsParcelable);
        outState.putString("viewId", mDateTimeFieldTag);
        outState.putString("lookupFieldName", mLookupFieldName);
        outState.putBoolean("blockScrolling", mIsBlockedScrollView);
        outState.putBoolean("actionModeEnabled", mLookupActionMode != null);
        outState.putBoolean("isQuickMask", mIsQuickEntryMaskActivated);
        outState.putString("depFragmentTag", mDependentFragmentTag);
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the fragment, the workspace and the resolver from the shared observable, all
        // before super.onDestroyView runs.
        DefaultObservable.getInstance().deleteObserver(this);
        DefaultObservable.getInstance().deleteObserver(mDetailViewWorkSpace);
        DefaultObservable.getInstance().deleteObserver(mWorkSpaceTableModel.mContextWorkSpaceResolver);

        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (mScrollView != null)
        {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
            mScrollView.setOnTouchListener(null);
            mScrollView = null;
        }

        if (mSubview != null)
        {
            // removeFrom may return null. When it does not, both click listeners are cleared
            // before the adapter is disposed and the reference dropped.
            ItemClickSupport clickSupport = ItemClickSupport.removeFrom(mSubview);
            if (clickSupport != null)
            {
                clickSupport.setOnItemClickListener(null);
                clickSupport.setOnItemLongClickListener(null);
            }
            if (mSubview.getAdapter() instanceof SubViewImageAdapter)
            {
                ((SubViewImageAdapter) mSubview.getAdapter()).dispose();
            }
            mSubview = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mLookupActionMode != null)
        {
            // cleared first: finishing the mode calls back here through onDestroyActionMode
            ActionMode lookupActionMode = mLookupActionMode;
            mLookupActionMode = null;
            lookupActionMode.finish();
        }

        // References to shared models are dropped at destruction, so any later use of these fields
        // is on null.
        mWorkSpaceTableModel = null;
        mDetailViewWorkSpace = null;

        if (mLookupResult != null)
        {
            // The lookup result is disposed before its reference is dropped.
            mLookupResult.dispose();
            mLookupResult = null;
        }

        mDependentContentView = null;
    }

    /**
     * Builds one ordered command list for showing currentEntry. First comes a draft-state command
     * for the previous entry, then the optional refresh save and tab reload, then an init or load
     * of the new entry, and last a draft-state command for the new entry.
     */
    public void loadDetailEntry(boolean refresh, boolean clearCaches, AttributeContainerParcelable currentEntry)
    {
        List<AbstractCommand> commandList = new ArrayList<>();

        // Checked before the current entry is replaced at 455, so it acts on the entry being left,
        // and only inside the "Drafts_WorkSpace" workspace.
        if (mDetailViewWorkSpace.mCurrentEntry instanceof DraftParcelable && "Drafts_WorkSpace".equals(mDetailViewWorkSpace.metaData.id))
        {
            UpdateDraftLockedStateCommand lockOldDraftCommand = new UpdateDraftLockedStateCommand(mDetailViewWorkSpace.mCurrentEntry.pk, false);
            commandList.add(lockOldDraftCommand);
        }

        mWorkSpaceTableModel.displayName = currentEntry.getDisplay();

        mDetailViewWorkSpace.mCurrentEntry = currentEntry;

        AbstractLevelFragment.RetainedVO vo = getRetainedVO();

        if (refresh)
        {
            // The swipe spinner is stopped once the refresh has been queued as a save command
            // tagged "REFRESH_ACTION". onDialogNegativeClick compares that same string with the
            // dialog tag.
            mSwipeRefreshLayout.setRefreshing(false);
            commandList.add(new SaveBuilderCommand(this, mDetailViewWorkSpace, true, true, "REFRESH_ACTION"));
        }

        if (clearCaches)
        {
            // Position of this level's container among the pager fragments. indexOf gives -1 if it
            // is not there.
            commandList.add(new ReloadLevelContainerTabsCommand(vo.mCursorMainFragment.mLevelContainerPagerAdapter.mFragments.indexOf(vo.mLevelContainerFragment)));
        }

        if (AttributeContainerLogicController.isNewEntry(currentEntry))
        {
            // A new entry has nothing on the server to load, so its own data fills the mask. The
            // subview is put into offline state and the fabs are initialised at once.
            commandList.add(new MaskDataInitCommand(this, mDetailViewWorkSpace.mCurrentEntry, FieldChangeReason.INITIAL_CHANGE, mMask, null));

            this.resetSubview();
            initFabActions(getView());
        }
        else
        {
            // Existing entries are loaded by LoadEntryCommand. Its result reaches the mask through
            // the observer path.
            commandList.add(new LoadEntryCommand(mDetailViewWorkSpace, this.getTag()));
        }

        // Same test as at 447, now on the new entry, so switching between two drafts queues
        // commands for both.
        if (mDetailViewWorkSpace.mCurrentEntry instanceof DraftParcelable && "Drafts_WorkSpace".equals(mDetailViewWorkSpace.metaData.id))
        {
            UpdateDraftLockedStateCommand unlockNewDraftCommand = new UpdateDraftLockedStateCommand(mDetailViewWorkSpace.mCurrentEntry.pk, true);
            commandList.add(unlockNewDraftCommand);
        }

        if (commandList.size() > 0)
        {
            // The list is passed as a whole, so the commands run in the order they were added.
            this.executeCommand(commandList);
        }
    }

    @Override
    public void update(Observable observable, Object o)
    {
        // Events with no payload are ignored, and they are not passed to the base class either.
        if (o == null)
        {
            return;
        }

        super.update(observable, o);
        DetailViewEventStrategy matchingEventStrategy = null;
        // The payload's simple class name is matched to an enum constant of the same name. For
        // example, a payload class named X finds constant X, and an unmatched class is handled
        // only by super.update.
        for (DetailViewEventStrategy listViewEventStrategy : DetailViewEventStrategy.values())
        {
            if (listViewEventStrategy.name().equals(o.getClass().getSimpleName()))
            {
                matchingEventStrategy = listViewEventStrategy;
                break;
            }
        }
        if (matchingEventStrategy != null)
        {
            new DetailViewEventLogicController(matchingEventStrategy).handleEvent(this, o);
        }
    }

    void handleUpdate(AbstractLevelFragment.RetainedVO vo, WorkSpaceParcelable responseElement)
    {
        this.handleUpdate(vo, responseElement, false);
    }

    /**
     * keepCurrentRelData true leaves the child list and its selection as they are and only
     * refreshes metadata, elements and fabs.
     */
    void handleUpdate(AbstractLevelFragment.RetainedVO vo, WorkSpaceParcelable responseElement, boolean keepCurrentRelData)
    {
        // Once beforeClose has started closing, late responses must not rebuild the mask or queue
        // more commands.
        if (!mUpdateMask)
        {
            return;
        }

        WorkSpaceLogicController.updateWspMetadata(mDetailViewWorkSpace, responseElement);
        mDetailViewWorkSpace.elements = responseElement.elements;
        if (mDetailViewWorkSpace.elements != null)
        {
            Fragment frag = this.getChildFragmentManager().findFragmentByTag(mDependentFragmentTag);
            if (frag instanceof DependentWorkSpaceListLevelFragment && !keepCurrentRelData)
            {
                // The position of the response's current entry is found by pk. For example, pks A,
                // B, C with current B give mSelectedPos 1. If no pk matches, the old selection is
                // kept, and the child list is then refilled with the new elements.
                int index = 0;
                for (AttributeContainerParcelable element : responseElement.elements)
                {
                    if ((responseElement.mCurrentEntry != null) && (element.pk.equals(responseElement.mCurrentEntry.pk)))
                    {
                        ((DependentWorkSpaceListLevelFragment) frag).mSelectedPos = index;
                        break;
                    }
                    index++;
                }

                ((DependentWorkSpaceListLevelFragment) frag).updateListContent(responseElement.elements, false);

                List<AbstractCommand> commandList = new ArrayList<>();

                if (responseElement.mCurrentEntry != null)
                {
                    // The new current entry is written into both the workspace and the resolver,
                    // because other code reads it from either one.
                    mDetailViewWorkSpace.mCurrentEntry = responseElement.mCurrentEntry;
                    mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry = responseElement.mCurrentEntry;

                    commandList.add(new MaskDataInitCommand(this, mDetailViewWorkSpace.mCurrentEntry, FieldChangeReason.INITIAL_CHANGE, mMask, null));

                    mWorkSpaceTableModel.displayName = mDetailViewWorkSpace.mCurrentEntry.getDisplay();

                    commandList.add(new ReloadLevelContainerTabsCommand(vo.mCursorMainFragment.mLevelContainerPagerAdapter.mFragments.indexOf(vo.mLevelContainerFragment)));
                    // Not forced, so the mask is rebuilt only if the new record needs the other
                    // variant.
                    createMask(getView(), false);

                    if (!AttributeContainerLogicController.isNewEntry(mDetailViewWorkSpace.mCurrentEntry))
                    {
                        // Lade die Offline-Information der Relationen
                        commandList.add(new LoadDependentOfflineDataCommand(mDetailViewWorkSpace.mCurrentEntry, this.getTag()));

                        // One count command per relation tile, so each tile gets its own count.
                        List<RelationMetaDataParcelable> relationList = ((SubViewImageAdapter) mSubview.getAdapter()).getItems();
                        for (RelationMetaDataParcelable relationData : relationList)
                        {
                            LoadDependentWorkSpaceCountCommand loadDependentCountCommand = new LoadDependentWorkSpaceCountCommand(mDetailViewWorkSpace, relationData.name, this.getTag());
                            commandList.add(loadDependentCountCommand);
                        }
                    }
                    else
                    {
                        // A new entry has no relations stored yet, so the tiles go into offline
                        // state instead of being counted.
                        this.resetSubview();
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                else if ("Drafts_WorkSpace".equals(mDetailViewWorkSpace.metaData.id))
                {
                    // With no current entry in the drafts workspace, the tab before the last one
                    // is selected. For example, with four level fragments, tab 2 is selected.
                    LevelContainerFragment levelContainerFragment = (LevelContainerFragment) this.getParentFragment();
                    levelContainerFragment.onTabSelected(levelContainerFragment.mTabLayout.getTabAt(levelContainerFragment.mLevelPagerAdapter.mFragments.size() - 2));
                }

                if (commandList.size() > 0)
                {
                    this.executeCommand(commandList);
                }
            }
        }

        // Reached on every path except the early return, including when elements is null.
        initFabActions(getView());
    }

    /**
     * Reused by focusOn, so measuring a field does not allocate a new rectangle each time.
     */
    private final Rect mTmpRect = new Rect();

    /**
     * Moves the mask up so the lookup field sits just under the top of slidingpane, then shows the
     * suggestion list beneath it. The field's rectangle is first turned into slidingpane
     * coordinates.
     */
    private void focusOn(FieldSplittedLookupView view, LookupResultContainerParcelable lookupResult, boolean animated)
    {
        view.getDrawingRect(mTmpRect);

        ViewGroup slidingPanel = (ViewGroup) getView().findViewById(R.id.slidingpane);
        slidingPanel.offsetDescendantRectToMyCoords(view, mTmpRect);

        // Translation is minus the field top plus dp2px of 12. For example, a top of 400 with a
        // gap of 24 gives -376. Without animation the duration is 0 and the jump is immediate.
        getView().findViewById(R.id.mask_layout).animate()
                .translationY(-mTmpRect.top + Utilities.dp2px(getContext(), 12))
                .setDuration(animated ? getResources().getInteger(android.R.integer.config_mediumAnimTime) : 0)
                .setInterpolator(new DecelerateInterpolator(2f))
                .start();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        // The tag "fragment_lookup" is how focusOff and openLookupSuggestionList find this
        // fragment again.
        transaction.replace(R.id.edit_mode_container, LookupFragment.newInstance(lookupResult, view.getAttributeProperties().id), "fragment_lookup").commit();
    }

    private void focusOff()
    {
        // The fragment is removed only when it is present, so this also works when no list was
        // shown.
        Fragment frag = getChildFragmentManager().findFragmentByTag("fragment_lookup");

        if (frag != null)
        {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.exit, R.anim.exit);
            transaction.remove(frag).commit();
        }

        if (getView() != null)
        {
            // No start() call is needed, since a ViewPropertyAnimator starts on its own. The mask
            // slides back to translation 0.
            getView().findViewById(R.id.mask_layout).animate()
                    .translationY(0)
                    .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    /**
     * The first call opens the overlay, starts the action mode, blocks scrolling and hides the
     * relation strip and fabs. Later calls, while the mode exists, only refresh the results in the
     * existing LookupFragment.
     */
    void openLookupSuggestionList(FieldSplittedLookupView lookupField, LookupResultContainerParcelable lookupResult)
    {
        if (mLookupActionMode == null)
        {
            focusOn(lookupField, lookupResult, true);
            mIsBlockedScrollView = true;
            mLookupActionMode = ((CursorMainActivity) getActivity()).startSupportActionMode(new LookupActionModeCallback(this, lookupField));
            FabHandler.onHide(getView().findViewById(R.id.dependent_content_view));
            FabHandler.onHide(getView().findViewById(R.id.fab_container));
        }
        else
        {
            // A later result goes into the list view of the fragment already shown, so typing does
            // not rebuild the overlay.
            Fragment frag = getChildFragmentManager().findFragmentByTag("fragment_lookup");
            if (frag instanceof LookupFragment)
            {
                ((LookupFragment) frag).updateListResults((ListView) getView().findViewById(R.id.list_layout_view), lookupResult);
            }
        }
    }

    /**
     * Works whether or not the overlay is open: the fabs are shown, scrolling is unblocked and the
     * lookup fragment is removed if present. The mode is finished only when one is held.
     */
    public void closeLookupSuggestionList()
    {
        focusOff();
        mIsBlockedScrollView = false;
        FabHandler.onShow(getView().findViewById(R.id.fab_container));
        FabHandler.onShow(getView().findViewById(R.id.dependent_content_view));
        if (mLookupActionMode != null)
        {
            // cleared first: finishing the mode calls back here through onDestroyActionMode
            ActionMode lookupActionMode = mLookupActionMode;
            mLookupActionMode = null;
            lookupActionMode.finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true consumes the touch, which keeps the scroll view still while the overlay
        // is open.
        return mIsBlockedScrollView;
    }

    /**
     * Handles taps in the lookup suggestion list by writing the chosen value into the field and
     * then closing the overlay.
     */
    public static class LookupResultListClickListener implements AdapterView.OnItemClickListener
    {
        private DetailViewLevelFragment    mFragment;
        private FieldSplittedLookupView mFieldView;

        public LookupResultListClickListener(DetailViewLevelFragment fragment, FieldSplittedLookupView field)
        {
            mFragment = fragment;
            mFieldView = field;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Object selectedItem = parent.getAdapter().getItem(position);
            if (selectedItem instanceof LookupSelectItemParcelable)
            {
                LookupSelectItemParcelable item = (LookupSelectItemParcelable) selectedItem;
                // Items without a lookupValue do nothing, and the overlay stays open.
                if (item.lookupValue != null)
                {
                    if (Utilities.isEmpty(item.picklistValue))
                    {
                        mFieldView.setValue(item.lookupValue, FieldChangeReason.USER_CHANGE);
                    }
                    else
                    {
                        // With a picklist value, a new lookup value is built whose pk and key are
                        // both that picklist value. It is used in place of item.lookupValue.
                        AttributeValueLookupVOParcelable auxLookupValue = new AttributeValueLookupVOParcelable();
                        LookupVOParcelable lookupVOParcelable = new LookupVOParcelable();
                        lookupVOParcelable.pk = item.picklistValue;
                        lookupVOParcelable.key = item.picklistValue;
                        auxLookupValue.value = lookupVOParcelable;

                        mFieldView.setValue(auxLookupValue, FieldChangeReason.USER_CHANGE);
                    }
                    mFragment.closeLookupSuggestionList();
                }
            }
        }
    }

    @Override
    protected void setOfflineEnabled(boolean offlineEnabled)
    {
        // Offline puts the relation tiles into offline state. Online recomputes the sub-fab
        // offsets, and a new entry still has its tiles put into offline state, as loadDetailEntry
        // does.
        super.setOfflineEnabled(offlineEnabled);
        if (offlineEnabled)
        {
            resetSubview();
        }
        else
        {
            initSubFabsOffset();
            if (AttributeContainerLogicController.isNewEntry(mDetailViewWorkSpace.mCurrentEntry))
            {
                this.resetSubview();
                initFabActions(getView());
            }
        }
    }

    @Override
    public String getEntityName()
    {
        // Read from the workspace metadata, not from the "entityName" argument.
        return mDetailViewWorkSpace.metaData.entity;
    }

    private void resetSubview()
    {
        if (mSubview != null && (mSubview.getAdapter() instanceof SubViewImageAdapter))
        {
            SubViewImageAdapter adapter = (SubViewImageAdapter) mSubview.getAdapter();
            adapter.setOfflineStateEnabled(true);
        }
    }

    @Override
    public WorkSpaceParcelable getWorkSpace()
    {
        return mDetailViewWorkSpace;
    }

    @Override
    public List<AttributeContainerParcelable> getSelectedEntries()
    {
        // The detail level always reports exactly one selected entry: the one in the mask.
        List<AttributeContainerParcelable> list = new ArrayList<>();
        list.add(mDetailViewWorkSpace.mCurrentEntry);
        return list;
    }

    @Override
    public void onRefreshRunning()
    {
        // Reloads the same entry with refresh true, which first queues a save tagged
        // "REFRESH_ACTION".
        loadDetailEntry(true, false, mDetailViewWorkSpace.mCurrentEntry);
    }

    @Override
    public String getDisplayName(Context context)
    {
        String entityName = getArguments().getString("entityName");
        String fragmentTag = getArguments().getString("fragmentTag");
        // Read from the retained cache using only the arguments. The result is also stored back
        // into mWorkSpaceTableModel.
        mWorkSpaceTableModel = new SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable>(getRetainedVO().mRetainedFragment).getCache().get(fragmentTag + "_" + entityName);
        return mWorkSpaceTableModel.displayName;
    }

    @Override
    public Drawable getLevelIcon(Context context)
    {
        String entityName = getArguments().getString("entityName");
        String fragmentTag = getArguments().getString("fragmentTag");
        mWorkSpaceTableModel = new SaveStateParcelableCacheAccessor<WorkSpaceTableModelParcelable>(getRetainedVO().mRetainedFragment).getCache().get(fragmentTag + "_" + entityName);
        // The icon is resolved from the drawableId of the cached model.
        return Utilities.resolveDrawable(context, mWorkSpaceTableModel.drawableId);
    }

    @Override
    public Drawable getExtendedLevelIcon(Context context)
    {
        // A favourite entry gets the "favorite_mark" drawable, and any other entry gets no extra
        // icon.
        return (mDetailViewWorkSpace.mCurrentEntry.favorite ? Utilities.resolveDrawable(context, "favorite_mark") : null);
    }

    @Override
    public LevelType getLevelType()
    {
        return LevelType.ENTITY_COCKPIT;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_level_detail;
    }

    @Override
    public boolean isListLevel()
    {
        return false;
    }

    @Override
    public boolean isClosable()
    {
        return true;
    }

    /**
     * A tile tap opens a new list level for that relation of the current entry, after the current
     * entry has been saved.
     */
    @Override
    public void onItemClicked(RecyclerView view, int position, View v)
    {
        Fragment parentFragment = this.getParentFragment();
        // Taps are ignored outside a LevelContainerFragment, or before a current entry exists.
        if (!(parentFragment instanceof LevelContainerFragment))
        {
            return;
        }
        if ((mDetailViewWorkSpace == null) || (mDetailViewWorkSpace.mCurrentEntry == null))
        {
            return;
        }

        AbstractLevelFragment.RetainedVO vo = getRetainedVO();

        SubViewImageAdapter adapter = (SubViewImageAdapter) mSubview.getAdapter();
        RelationMetaDataParcelable relationData = adapter.getItems().get(position);

        WorkSpaceTableModelParcelable tableModelData = new WorkSpaceTableModelParcelable();

        // Erstellen Sie eine neue Dependent Context List und keine DependentWspTableModelParcel
        // Somit wird ein neuer Context initialisiert
        DependentContextListParcelable dependentContext = new DependentContextListParcelable();
        dependentContext.contextFragmentName = DependentSubDataListLevelFragment.class.getCanonicalName();
        dependentContext.contextCallerFragmentTag = mWorkSpaceTableModel.fragmentTag;

        // The adapter's relation list is stored under this level's fragment tag plus the canonical
        // name of DependentSubDataListLevelFragment, which is the class the new context names.
        persistLocalContent(this, mWorkSpaceTableModel.fragmentTag + "_" + dependentContext.contextFragmentName, adapter.getItems());

        tableModelData.context = dependentContext;
        tableModelData.drawableId = relationData.getEntityName();
        tableModelData.displayName = relationData.getDisplay();
        tableModelData.selectedIndex = position;
        // A new tag from the shared counter, post-increment, as in onCreateView.
        tableModelData.fragmentTag = String.valueOf(vo.mCursorMainFragment.mFragmentTagIndex++);
        tableModelData.entity = relationData.getEntityName();

        SubViewWorkSpaceResolverParcelable subViewWorkSpaceResolverParcelable = new SubViewWorkSpaceResolverParcelable();
        // The resolver carries the master workspace id, or "" without metadata, together with the
        // current entry and the chosen relation.
        subViewWorkSpaceResolverParcelable.mMasterWorkSpaceId = mDetailViewWorkSpace != null && mDetailViewWorkSpace.metaData != null ? mDetailViewWorkSpace.metaData.id : "";
        subViewWorkSpaceResolverParcelable.mCurrentEntry = mDetailViewWorkSpace.mCurrentEntry;
        subViewWorkSpaceResolverParcelable.mRelation = relationData;
        tableModelData.mContextWorkSpaceResolver = subViewWorkSpaceResolverParcelable;

        List<AbstractCommand> commandList = new ArrayList<>();
        // The save tagged "SELECT_DEPVIEW" is queued before the open, and onDialogNegativeClick
        // matches that tag to reload the entry.
        commandList.add(new SaveBuilderCommand(this, mDetailViewWorkSpace, true, false, "SELECT_DEPVIEW"));
        commandList.add(new OpenEntityLevelCommand(WorkSpaceListLevelFragment.newInstance(tableModelData), vo.mLevelContainerFragment));

        this.executeCommand(commandList);
    }

    @Override
    public void onScrollChanged()
    {
        if (mScrollView != null && mSwipeRefreshLayout != null)
        {
            // Pull-to-refresh is enabled only at the very top. For example, scrollY 0 enables it
            // and scrollY 1 disables it.
            mSwipeRefreshLayout.setEnabled(mScrollView.getScrollY() == 0);
        }
    }

    @Override
    public void onGlobalLayout()
    {
        if (getView() == null)
        {
            return;
        }

        // Keyboard test: the part of the root view below the visible frame is taken as keypad
        // height. For example, root 2000 with frame bottom 1200 gives 800, above 300 (15%), so the
        // keyboard is shown; a bottom of 1900 gives 100, so it is not.
        Rect r = new Rect();
        getView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getView().getRootView().getHeight();

        int keypadHeight = screenHeight - r.bottom;
        if (keypadHeight > screenHeight * 0.15)
        {
            // While the keyboard is up, the relation strip is removed from layout.
            mDependentContentView.setVisibility(View.GONE);
            mIsKeyPadShown = true;
        }
        else
        {
            if (mIsKeyPadShown)
            {
                // Only on the change from shown to hidden is the overlay closed. It is posted, so
                // it runs after the current layout pass.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        closeLookupSuggestionList();
                    }
                });
            }
            mDependentContentView.setVisibility(View.VISIBLE);
            mIsKeyPadShown = false;
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute)
    {
        // Takes hour and minute from the picker. When the field already holds a timestamp, its
        // year, month and day are kept; otherwise the date is today's.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        // The field is found by the tag saved when the picker opened. If it is not an IFieldView,
        // nothing changes.
        View fieldView = getView().findViewWithTag(mDateTimeFieldTag);
        if (fieldView instanceof IFieldView)
        {
            IFieldView field = (IFieldView) fieldView;
            AbstractAttributeValueParcelable fieldValue = field.getValue();
            if (fieldValue instanceof AttributeValueTimeStampParcelable)
            {
                AttributeValueTimeStampParcelable timeStampValue = (AttributeValueTimeStampParcelable) fieldValue;
                if (timeStampValue.value != null)
                {
                    Calendar fieldCal = Calendar.getInstance();
                    fieldCal.setTimeInMillis(timeStampValue.value.getTime());

                    cal.set(Calendar.YEAR, fieldCal.get(Calendar.YEAR));
                    cal.set(Calendar.MONTH, fieldCal.get(Calendar.MONTH));
                    cal.set(Calendar.DAY_OF_MONTH, fieldCal.get(Calendar.DAY_OF_MONTH));
                }
            }
            AttributeValueTimeStampParcelable value = new AttributeValueTimeStampParcelable();
            value.value = new Timestamp(cal.getTime().getTime());
            field.setValue(value, FieldChangeReason.USER_CHANGE);

            // A rule check is fired only for fields whose id is in their own getFieldsWithRule
            // list.
            if (field.getFieldsWithRule().contains(field.getAttributeProperties().id))
            {
                MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, field.getAttributeProperties().id, CheckFieldRuleEvent.ChangeType.LOOKUP);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        // The picker's month is zero-based, as Calendar.MONTH is. For example, March arrives as 2
        // and is stored unchanged.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);

        View fieldView = getView().findViewWithTag(mDateTimeFieldTag);
        if (fieldView instanceof IFieldView)
        {
            IFieldView field = (IFieldView) fieldView;
            AbstractAttributeValueParcelable fieldValue = field.getValue();
            if (fieldValue instanceof AttributeValueTimeStampParcelable)
            {
                AttributeValueTimeStampParcelable timeStampValue = (AttributeValueTimeStampParcelable) fieldValue;
                if (timeStampValue.value != null)
                {
                    Calendar fieldCal = Calendar.getInstance();
                    fieldCal.setTimeInMillis(timeStampValue.value.getTime());

                    // Keeps the hour and minute of an existing value, so picking a date does not
                    // reset the time. Without a value, the time is the current time.
                    cal.set(Calendar.HOUR_OF_DAY, fieldCal.get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, fieldCal.get(Calendar.MINUTE));
                }
            }
            AttributeValueTimeStampParcelable value = new AttributeValueTimeStampParcelable();
            value.value = new Timestamp(cal.getTime().getTime());
            field.setValue(value, FieldChangeReason.USER_CHANGE);

            if (field.getFieldsWithRule().contains(field.getAttributeProperties().id))
            {
                MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, field.getAttributeProperties().id, CheckFieldRuleEvent.ChangeType.LOOKUP);
            }
        }
    }

    @Override
    public boolean beforeClose(AbstractCommand command)
    {
        List<AbstractCommand> commandList = new ArrayList<>();

        // Cleared first, so responses to the closing save no longer update the mask through
        // handleUpdate.
        mUpdateMask = false;

        SaveBuilderCommand saveBuilderCommand = new SaveBuilderCommand(this, mDetailViewWorkSpace, true, true, "CLOSE_ACTION");
        commandList.add(saveBuilderCommand);

        String draftPk = null;
        if (mDetailViewWorkSpace.mCurrentEntry instanceof DraftParcelable)
        {
            draftPk = mDetailViewWorkSpace.mCurrentEntry.pk;
        }
        else
        {
            // When the entry is not a draft itself, the draft whose "AC" column holds the entry's
            // pk is looked up.
            DraftParcelable draft = DatabaseManager.getInstance().readSingleEntry(DraftParcelable.class, new Predicate(new Condition("AC", mDetailViewWorkSpace.mCurrentEntry.pk)));
            if (draft != null)
            {
                draftPk = draft.pk;
            }
        }

        // Draft commands are added only if a draft pk was found and either the workspace is
        // "Drafts_WorkSpace" or the entry counts as a draft. ChangeInfoCommand is added only in
        // the drafts workspace.
        if (!Utilities.isEmpty(draftPk) && ("Drafts_WorkSpace".equals(mDetailViewWorkSpace.metaData.id) || AttributeContainerLogicController.isDraft(mDetailViewWorkSpace.mCurrentEntry)))
        {
            commandList.add(new UpdateDraftLockedStateCommand(draftPk, false));

            if ("Drafts_WorkSpace".equals(mDetailViewWorkSpace.metaData.id))
            {
                commandList.add(new ChangeInfoCommand(draftPk, "Drafts_WorkSpace", this.getTag(), false));
            }
        }

        // Der Cache des Doublettenhinweis muss geloescht werden
        commandList.add(new CloseDoubletNotificationCommand());

        // The mask is disposed after all other close steps, listing every field name of this
        // model.
        FieldUtils fieldUtils = new FieldUtils(mWorkSpaceTableModel);
        MaskDisposeCommand disposeMaskCommand = new MaskDisposeCommand(fieldUtils.getAllFieldNames(), getRetainedVO().mRetainedFragment);
        commandList.add(disposeMaskCommand);

        // Cache key example: pk "42" and tag "3" give "42_3".
        RemoveFilesFromCacheCommand removeFilesFromCache = new RemoveFilesFromCacheCommand(getContext(), mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry.pk + "_" + this.getTag());
        commandList.add(removeFilesFromCache);

        // All these commands are inserted after the close command, so they run as part of its
        // chain.
        CommandLogicController.getINSTANCE().appendCommandsTo(command, commandList);

        String entityName = getArguments().getString("entityName");
        String fragmentTag = getArguments().getString("fragmentTag");
        RemoveFromCacheCommand removeFromCacheCommand = new RemoveFromCacheCommand(getRetainedVO().mRetainedFragment, fragmentTag + "_" + entityName);
        // Cache removal is hooked after the chain's last command. The table model stays cached
        // until every earlier command, including the appended ones, has run.
        command.getCommandChain().getEndCommand().nextCommand = removeFromCacheCommand;

        return false;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment frag)
    {
        frag.dismiss();

        AbstractLevelFragment.RetainedVO vo = getRetainedVO();
        // A copy, since a resumed chain that finishes is removed from the live list meanwhile.
        List<CommandChain> commandChainList = new ArrayList<>(vo.mRetainedFragment.getCommandLogicController().getCommandChains());
        // Every suspended chain is resumed. Unless the dialog is "DOCUMENT_TOO_LARGE", the mask is
        // first written into the entry, and a save of its draft is appended after the command
        // where the chain stopped.
        for (CommandChain commandChain : commandChainList)
        {
            if (commandChain.isSuspended())
            {
                if (!"DOCUMENT_TOO_LARGE".equals(frag.getTag()))
                {
                    mDetailViewWorkSpace.updateCurrentEntry(this);

                    DraftParcelable draft = WorkSpaceLogicController.resolveDraft(mDetailViewWorkSpace.mCurrentEntry);
                    List<DraftParcelable> draftList = new ArrayList<>();
                    draftList.add(draft);

                    List<AbstractCommand> saveDraftCommandList = new ArrayList<>();
                    saveDraftCommandList.add(new SaveEntriesBuilderCommand(draftList, mDetailViewWorkSpace, true, mUpdateMask, this.getTag()));
                    vo.mRetainedFragment.getCommandLogicController().appendCommandsTo(commandChain.getCurrentCommand(), saveDraftCommandList);
                }
                commandChain.resume();
            }
        }

        // Started in any case, even when no chain was suspended, so the mask is refilled from the
        // current entry after the dialog.
        MaskDataInitCommand initMaskDataCommand = new MaskDataInitCommand(this, mDetailViewWorkSpace.mCurrentEntry, FieldChangeReason.INITIAL_CHANGE, mMask, null);
        CommandLogicController.getINSTANCE().createCommandChain(vo.mRetainedFragment, initMaskDataCommand);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment frag)
    {
        boolean selectDepView = false;
        boolean refreshView = false;

        frag.dismiss();

        AbstractLevelFragment.RetainedVO vo = getRetainedVO();

        // For "DOCUMENT_TOO_LARGE" all command chains are disposed, and nothing is resumed or
        // reloaded.
        if ("DOCUMENT_TOO_LARGE".equals(frag.getTag()))
        {
            vo.mRetainedFragment.getCommandLogicController().disposeCommandChains();
            return;
        }

        // A copy, since a resumed chain that finishes is removed from the live list meanwhile.
        List<CommandChain> commandChainList = new ArrayList<>(vo.mRetainedFragment.getCommandLogicController().getCommandChains());
        // For a new entry, the test at 1093 comes before the tag checks. Its delete is appended at
        // the chain's end, and only the first element with a matching pk is used.
        for (CommandChain commandChain : commandChainList)
        {
            if (commandChain.isSuspended())
            {
                if (AttributeContainerLogicController.isNewEntry(mDetailViewWorkSpace.mCurrentEntry))
                {
                    List<AbstractCommand> deleteCommands = new ArrayList<>();

                    for (AttributeContainerParcelable dataVO : mDetailViewWorkSpace.elements)
                    {
                        if (dataVO.pk.equals(mDetailViewWorkSpace.mCurrentEntry.pk))
                        {
                            // The child list's selection is set to the position of the entry being
                            // deleted.
                            int index = mDetailViewWorkSpace.elements.indexOf(dataVO);
                            Fragment dependentListFragment = getChildFragmentManager().findFragmentByTag(mDependentFragmentTag);
                            if (dependentListFragment instanceof DependentWorkSpaceListLevelFragment)
                            {
                                ((DependentWorkSpaceListLevelFragment) dependentListFragment).mSelectedPos = index;
                            }

                            DeleteNewEntryCommand deleteCommand = new DeleteNewEntryCommand(mDetailViewWorkSpace, dataVO);
                            deleteCommands.add(deleteCommand);
                            vo.mRetainedFragment.getCommandLogicController().appendCommandsTo(commandChain.getEndCommand(), deleteCommands);
                            break;
                        }
                    }
                }
                else if ("SELECT_DEPVIEW".equals(frag.getTag()))
                {
                    selectDepView = true;
                }
                else if ("REFRESH_ACTION".equals(frag.getTag()))
                {
                    refreshView = true;
                }

                commandChain.resume();
            }
        }

        // The load chain is started once, after the loop, and not again for each chain that
        // follows.
        if (selectDepView)
        {
            // "SELECT_DEPVIEW" leads to a fresh load of the current entry in a new chain.
            List<AbstractCommand> commandList = new ArrayList<>();
            LoadEntryCommand loadCommand = new LoadEntryCommand(mDetailViewWorkSpace, this.getTag());
            commandList.add(loadCommand);

            vo.mRetainedFragment.getCommandLogicController().createCommandChain(vo.mRetainedFragment, commandList);
        }

        if (refreshView)
        {
            // "REFRESH_ACTION" refills the mask from the current entry in a new chain.
            MaskDataInitCommand initMaskDataCommand = new MaskDataInitCommand(this, mDetailViewWorkSpace.mCurrentEntry, FieldChangeReason.INITIAL_CHANGE, mMask, null);
            CommandLogicController.getINSTANCE().createCommandChain(vo.mRetainedFragment, initMaskDataCommand);
        }
    }

    @Override
    public void onDialogNeutralClick(DialogFragment frag)
    {
        boolean resumed = false;

        frag.dismiss();

        AbstractLevelFragment.RetainedVO vo = getRetainedVO();

        if ("DOCUMENT_TOO_LARGE".equals(frag.getTag()))
        {
            vo.mRetainedFragment.getCommandLogicController().disposeCommandChains();
            return;
        }

        // This is the live list. Suspended chains are collected first and disposed afterwards, so
        // the list is not changed while it is iterated.
        List<CommandChain> commandChainList = vo.mRetainedFragment.getCommandLogicController().getCommandChains();

        List<CommandChain> disposeList = new ArrayList<>();
        for (CommandChain commandChain : commandChainList)
        {
            if (commandChain.isSuspended())
            {
                disposeList.add(commandChain);
                resumed = true;
            }
        }

        for (CommandChain commandChain : disposeList)
        {
            vo.mRetainedFragment.getCommandLogicController().disposeCommandChain(commandChain);
        }

        // A tab reload chain is started only when at least one suspended chain was disposed.
        if (resumed)
        {
            List<AbstractCommand> commandList = new ArrayList<>();

            ReloadLevelContainerTabsCommand reloadTabsCommand = new ReloadLevelContainerTabsCommand();
            commandList.add(reloadTabsCommand);

            vo.mRetainedFragment.getCommandLogicController().createCommandChain(vo.mRetainedFragment, commandList);
        }
    }

    public void setMarkLocationField(FieldMarkLocationView markLocation)
    {
        // Stored until onRequestPermissionsResult delivers the current location to this field.
        mMarkLocationField = markLocation;
    }

    @Override
    public AbstractLevelFragment getDelegateContext()
    {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == LocationUtilities.PERMISSION_ACCESS_FINE_LOCATION)
        {
            // Only a granted fine-location result is acted on, and only once, since the field is
            // cleared afterwards. A denial leaves it set.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (mMarkLocationField != null)
                {
                    LocationUtilities.getCurrentLocation(getActivity(), mMarkLocationField);
                    mMarkLocationField = null;
                }
            }
        }
    }
}
