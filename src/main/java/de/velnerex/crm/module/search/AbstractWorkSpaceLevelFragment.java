/*
 * Base list level that shows the elements of a workspace loaded through a resolver supplied by the
 * subclass. On first creation the resolver's command is executed. On restore, the workspace is
 * read back from the retained fragment's cache under tag + "_workSpace". Loaded workspaces arrive
 * as UpdateWorkSpaceEvent or ChangeInfoEvent from DefaultObservable, which the fragment observes
 * while resumed. handleWorkSpace then swaps which workspace observes, caches it and refills the
 * list. Clicking a row opens a detail level for that entry. Closing appends commands that delete
 * the workspace from the database and drop its cache entry.
 */
package de.velnerex.crm.module.search;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandChain;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.level.command.ReloadLevelContainerTabsCommand;
import de.velnerex.crm.core.level.command.RemoveFromCacheCommand;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.command.DeleteWspFromDataBaseCommand;
import de.velnerex.crm.module.entity.field.ChangeInfoEvent;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.entity.field.UpdateWorkSpaceEvent;
import de.velnerex.crm.module.entity.parcelable.DependentContextListParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.view.DefaultSelectableListAdapter;
import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Baseklasse fur WorkSpaces
 */
public abstract class AbstractWorkSpaceLevelFragment extends AbstractListLevelFragment<AttributeContainerParcelable>
    implements Observer, ConfirmMessageDialogFragment.ConfirmMessageDialogFragmentListener
{
    /**
     * Null until the first accepted event, or the cache read on restore; while set, it is also
     * registered as an observer.
     */
    protected WorkSpaceParcelable         mWorkSpace;
    /**
     * The resolver whose command loaded the current workspace; update reads its refresh flag.
     */
    protected WorkSpaceResolverParcelable mWorkSpaceResolver;

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState )
    {
        WorkSpaceResolverParcelable resolver = getWorkSpaceResolver();
        if ( savedInstanceState == null )
        {
            // First creation: run the load command at once, without reloading the container tabs.
            resolveWorkSpace( resolver, false );
        }
        else
        {
            mWorkSpaceResolver = resolver;
            SaveStateParcelableCacheAccessor<WorkSpaceParcelable> cache = new SaveStateParcelableCacheAccessor<>( getRetainedVO().mRetainedFragment );
            // The same key is written in handleWorkSpace and removed by the RemoveFromCacheCommand
            // in beforeClose.
            this.mWorkSpace = cache.getCache().get( this.getTag() + "_workSpace" );
        }
        // The workspace and resolver are in place before the base setup runs.
        super.onActivityCreated( savedInstanceState );
    }

    /**
     * muss in der Sub-Klasse geladen werden
     *
     * @return impl WorkSpaceResolver (in Abhangigkeit zur Fragment-Implementation)
     */
    public abstract WorkSpaceResolverParcelable getWorkSpaceResolver();

    @Override
    protected boolean isMultiActionSupported()
    {
        return true;
    }

    @Override
    protected int getListContainerId()
    {
        return R.id.sliding_content_view_list;
    }

    @Override
    protected void onPauseFragment()
    {
        super.onPauseFragment();
        // Events posted while the fragment is paused do not reach it through this registration.
        DefaultObservable.getInstance().deleteObserver( this );
    }

    @Override
    protected void onResumeFragment()
    {
        super.onResumeFragment();
        DefaultObservable.getInstance().addObserver( this );
    }

    @Override
    public void onDestroy()
    {
        // The fragment, its workspace and its resolver are each removed, so the singleton stops
        // referencing them after destruction.
        DefaultObservable.getInstance().deleteObserver( this );
        DefaultObservable.getInstance().deleteObserver( this.mWorkSpace );
        DefaultObservable.getInstance().deleteObserver( this.mWorkSpaceResolver );
        super.onDestroy();
    }

    @Override
    public boolean beforeClose( AbstractCommand command )
    {
        // Without a loaded workspace nothing is appended; closing is allowed in every case.
        if ( mWorkSpace != null )
        {
            ArrayList<AbstractCommand> extraAppendix = new ArrayList<>();
            extraAppendix.add( new DeleteWspFromDataBaseCommand( mWorkSpace ) );
            CommandLogicController.getINSTANCE().appendCommandsTo( command, extraAppendix );
            // The cache entry is removed only after the appended delete command, because it is
            // linked after the chain's end.
            command.getCommandChain().getEndCommand().nextCommand =  new RemoveFromCacheCommand( getRetainedVO().mRetainedFragment, this.getTag() + "_workSpace" );
        }
        return true;
    }

    @Override
    public void onRefreshRunning()
    {
        WorkSpaceResolverParcelable resolver = getWorkSpaceResolver();
        // The flag, together with this fragment's tag on the event, lets update accept the
        // reloaded workspace.
        resolver.mRefreshWsp = true;
        if ( mWorkSpace != null &&
                mWorkSpace.metaData != null )
        {
            // Reloading into the current workspace id keeps the refresh on the same workspace.
            resolver.mSelfWorkSpaceId = mWorkSpace.metaData.id;
        }
        resolveWorkSpace( resolver, false );
    }

    /**
     * WorkSpace wird nun geladen
     *
     * @param masterWorkSpace     der Resolver, der das WorkSpace-Command liefert
     * @param reloadLevelContents soll der Levelcontainer und alle seine Tabs neu geaden werden (nachladen)?
     */
    public ArrayList<AbstractCommand> resolveWorkSpace( WorkSpaceResolverParcelable masterWorkSpace, boolean reloadLevelContents )
    {
        return resolveWorkSpace( masterWorkSpace, reloadLevelContents, true );
    }

    /**
     * WorkSpace wird nun geladen
     *
     * @param masterWorkSpace     der Resolver, der das WorkSpace-Command liefert
     * @param reloadLevelContents soll der Levelcontainer und alle seine Tabs neu geaden werden (nachladen)?
     * @param sendImmediate       sollen die Commands sofort ausgefuhrt werden?
     */
    public ArrayList<AbstractCommand> resolveWorkSpace( WorkSpaceResolverParcelable masterWorkSpace, boolean reloadLevelContents, boolean sendImmediate )
    {
        // The previous resolver stops observing before it is replaced, unless it is the same one;
        // the new one keeps whatever registration its constructor made.
        if ( this.mWorkSpaceResolver != masterWorkSpace )
            DefaultObservable.getInstance().deleteObserver( this.mWorkSpaceResolver );
        this.mWorkSpaceResolver = masterWorkSpace;
        ArrayList<AbstractCommand> commands = new ArrayList<>();

        commands.add( this.mWorkSpaceResolver.getWorkSpaceCommand() );

        if ( reloadLevelContents )
        {
            AbstractLevelFragment.RetainedVO vo = getRetainedVO();
            // The container tab to reload is found by the position of the retained fragment in the
            // pager adapter's fragment list.
            commands.add( new ReloadLevelContainerTabsCommand( vo.mCursorMainFragment.mLevelContainerPagerAdapter.mFragments.indexOf( vo.mRetainedFragment ) ) );
        }
        // With sendImmediate false the caller gets the unsent list and decides when to execute it.
        if ( sendImmediate )
        {
            executeCommand( commands );
        }
        return commands;
    }

    @Override
    public void update( Observable o, Object arg )
    {
        super.update( o, arg );
        if ( arg instanceof UpdateWorkSpaceEvent )
        {
            UpdateWorkSpaceEvent event = (UpdateWorkSpaceEvent) arg;
            WorkSpaceParcelable workSpace = event.getWorkSpace();
            // An update is accepted if its fragment tag equals this fragment's tag, if it has the
            // same workspace id, or if this fragment shows the "Drafts_WorkSpace", which takes any
            // update. Example: tag "4" accepts a workspace tagged "4" even with a different id.
            if ( mWorkSpaceResolver != null && mWorkSpaceResolver.mRefreshWsp && getTag().equals( workSpace.mFragmentTag ) )
            {
                handleUpdate( workSpace );
            }
            else if ( getTag().equals( workSpace.mFragmentTag ) )
            {
                handleUpdate( workSpace );
            }
            else if ( WorkSpaceLogicController.hasEqualWorkSpaceIDs( mWorkSpace, workSpace ) )
            {
                handleUpdate( workSpace );
            }
            else if ( mWorkSpace != null && mWorkSpace.metaData != null && "Drafts_WorkSpace".equals( mWorkSpace.metaData.id ) )
            {
                handleUpdate( workSpace );
            }
        }
        else if ( arg instanceof ChangeInfoEvent )
        {
            ChangeInfoEvent event = (ChangeInfoEvent) arg;
            WorkSpaceParcelable workSpace = event.getWorkSpace();
            // Change info is applied only to the workspace with the same id.
            if ( WorkSpaceLogicController.hasEqualWorkSpaceIDs( workSpace, mWorkSpace ) )
            {
                handleUpdate( workSpace );
            }
        }
    }

    void handleUpdate( WorkSpaceParcelable workSpace )
    {
        handleWorkSpace( workSpace );
        // The floating action buttons are rebuilt for the current view after each new workspace.
        initFabActions( getView() );
        if ( mSwipeRefreshLayout != null )
        {
            // stop refresh animation
            mSwipeRefreshLayout.setRefreshing( false );
        }
    }

    /**
     * takes over the given WorkSpace, caches it and shows its elements
     *
     * @param workSpaceParcelable the freshly loaded WorkSpace
     */
    protected void handleWorkSpace( WorkSpaceParcelable workSpaceParcelable )
    {
        // Only the current workspace stays registered, so a replaced one no longer receives
        // events.
        DefaultObservable.getInstance().deleteObserver( this.mWorkSpace );
        this.mWorkSpace = workSpaceParcelable;
        DefaultObservable.getInstance().addObserver( this.mWorkSpace );
        // Tagging the workspace with this fragment lets later events about it pass the tag check
        // in update.
        this.mWorkSpace.mFragmentTag = this.getTag();

        SaveStateParcelableCacheAccessor<WorkSpaceParcelable> cache = new SaveStateParcelableCacheAccessor<>( getRetainedVO().mRetainedFragment );
        // The put overwrites the previous entry, leaving one cached workspace per fragment tag.
        cache.getCache().put( this.getTag() + "_workSpace", this.mWorkSpace );
        updateListContent( this.mWorkSpace.elements, false );
    }

    @Override
    public String getEntityName()
    {
        // A loaded workspace with metaData is required here.
        return mWorkSpace.metaData.entity;
    }

    @Override
    public WorkSpaceParcelable getWorkSpace()
    {
        return mWorkSpace;
    }

    @Override
    public List<AttributeContainerParcelable> getSelectedEntries()
    {
        List<AttributeContainerParcelable> elemList = new ArrayList<>();
        if ( mRecyclerView.getAdapter() instanceof DefaultSelectableListAdapter )
        {
            DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter<AttributeContainerParcelable, ?>) mRecyclerView.getAdapter();
            // Selected rows are adapter positions and are mapped to model indices before indexing
            // the elements. Example: selected rows [0, 2] mapped to [4, 1] return elements 4 and
            // 1. An adapter of another type yields an empty list.
            for ( Integer index : (ArrayList<Integer>) adapter.getSelectedItems() )
            {
                int modelIndex = adapter.getModelIndex( index );
                elemList.add( mWorkSpace.elements.get( modelIndex ) );
            }
        }
        return elemList;
    }

    @Override
    protected int handleItemClicked( RecyclerView parent, int position, View v )
    {
        // The position from the base class is used directly as the index into the workspace
        // elements.
        this.mSelectedPos = super.handleItemClicked( parent, position, v );
        this.openWorkSpaceAt( this.mWorkSpace, this.mSelectedPos );
        return this.mSelectedPos;
    }

    /**
     * displays the DetailView for @Param clickedEntryIndex
     *
     * @param workspace        the workspace for which the detailview should be opened
     * @param clickedEntryIndex index for wsp elements. current display.
     */
    protected void openWorkSpaceAt( WorkSpaceParcelable workspace, int clickedEntryIndex )
    {

        AttributeContainerParcelable currentEntry = workspace.elements.get( clickedEntryIndex );
        workspace.mCurrentEntry =currentEntry;


        AbstractLevelFragment.RetainedVO vo = getRetainedVO();

        WorkSpaceTableModelParcelable model = new WorkSpaceTableModelParcelable();

        DependentContextListParcelable dependentContext = new DependentContextListParcelable();
        dependentContext.contextFragmentName = DependentWorkSpaceListLevelFragment.class.getCanonicalName();
        dependentContext.contextCallerFragmentTag = this.getTag();

        String contentId = this.getTag() + "_" + dependentContext.contextFragmentName;
        // The elements are stored under tag + "_" + the dependent list class name, the id that the
        // dependent context list builds in getListContentId.
        AbstractLevelFragment.persistLocalContent( AbstractWorkSpaceLevelFragment.this, contentId, workspace.elements );

        model.context = dependentContext;
        model.drawableId = currentEntry.entity;
        model.selectedIndex = clickedEntryIndex;
        // Post-increment: a counter of 7 gives the tag "7" and leaves 8 for the next level.
        model.fragmentTag = String.valueOf( vo.mCursorMainFragment.mFragmentTagIndex++ );
        model.displayName = currentEntry.displayName;
        model.entity = currentEntry.entity;

        // The public constructor registers this resolver with DefaultObservable. The master id is
        // the empty string when the workspace has no metaData.
        WorkSpaceResolverParcelable resolver = new WorkSpaceResolverParcelable();
        resolver.mMasterWorkSpaceId = workspace.metaData != null ? workspace.metaData.id : "";
        model.mContextWorkSpaceResolver = resolver;
        model.mContextWorkSpaceResolver.mCurrentEntry = workspace.mCurrentEntry;

        OpenEntityLevelCommand command = new OpenEntityLevelCommand( DetailViewLevelFragment.newInstance( model ), vo.mLevelContainerFragment );
        executeCommand( command );
    }

    @Override
    protected void setOfflineEnabled( boolean enabled )
    {
        // Entries are only marked when offline mode is being enabled and the subclass allows it;
        // the base call runs in every case.
        if ( enabled && this.useSpecialOfflineHandling() )
        {
            ArrayList<AttributeContainerParcelable> allFulls = AttributeContainerLogicController.resolveAllFullAttributeContainer();
            RecyclerView recyclerView = mRecyclerView;
            if ( recyclerView.getAdapter() instanceof DefaultSelectableListAdapter )
            {
                // mark entries that are fully available offline
                DefaultSelectableListAdapter adapter = (DefaultSelectableListAdapter) recyclerView.getAdapter();
                ArrayList<AttributeContainerParcelable> elements = adapter.getItems();
                if ( elements != null )
                {
                    for ( AttributeContainerParcelable elem : elements )
                    {
                        for ( AttributeContainerParcelable fullRel : allFulls )
                        {
                            // Each list element is compared with every fully stored container by
                            // pk. Matches are set to true, and nothing here sets the flag back to
                            // false.
                            if ( elem.pk.equals( fullRel.pk ) )
                            {
                                elem.isOfflineAvailable = true;
                            }
                        }
                    }
                }
            }
        }
        super.setOfflineEnabled( enabled );
    }

    /**
     * dismisses the dialog and, if it belongs to this fragment,<br>
     * resumes all suspended command chains.
     *
     * @param dialog the clicked dialog
     */
    @Override
    public void onDialogPositiveClick( DialogFragment dialog )
    {
        dialog.dismiss();
        AbstractLevelFragment.RetainedVO vo = getRetainedVO();
        // Only dialogs opened for this fragment (its tag as their listener tag) resume suspended
        // chains; other dialogs are just dismissed.
        if ( this.getTag().equals( dialog.getArguments().getString( "fragmentCallerTag" ) ) )
        {
            // reactivate possible suspended commandChains
            for ( CommandChain chain : vo.mRetainedFragment.getCommandLogicController().getCommandChains() )
            {
                // Only suspended chains are resumed; running or finished chains are left alone.
                if ( chain.isSuspended() )
                {
                    chain.resume();
                }
            }

        }
    }

    @Override
    public void onDialogNegativeClick( DialogFragment dialog )
    {
        // Negative and neutral clicks only dismiss; suspended chains stay suspended.
        dialog.dismiss();
    }

    @Override
    public void onDialogNeutralClick( DialogFragment dialog )
    {
        dialog.dismiss();
    }

    @Override
    public AbstractLevelFragment getDelegateContext()
    {
        return this;
    }

    /**
     * whether setOfflineEnabled marks the list entries that are available offline
     */
    protected boolean useSpecialOfflineHandling()
    {
        // Subclasses return false to skip the offline marking in setOfflineEnabled.
        return true;
    }
}
