/*
 * Shows one level of the MyCrm tree as a list: either the root, created from app settings, or a
 * folder whose children are passed in. Tapping a folder opens a new instance of this fragment for
 * its children as a further level. Any other item is turned into a command item and run through
 * the command search controller, and in offline mode such items do nothing. The list survives
 * recreation through a retained list-state cache, and an observer on the shared observable swaps
 * in freshly loaded MyCrm data once an update reports it is finished.
 */
package de.velnerex.crm.module.mycrm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.SaveListStateCache;
import de.velnerex.crm.core.command.SaveListStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.command.OpenEntityLevelCommand;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.mycrm.parcelable.AbstractMyCrmParcelable;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmContainerParcelable;
import de.velnerex.crm.module.mycrm.parcelable.MyCrmFolderParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.module.view.ItemClickSupport;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
* Fragment zum Anzeigen der MyCrm-Liste
*/
public class MyCrmLevelFragment extends AbstractLevelFragment implements ItemClickSupport.OnItemClickListener, Observer
{
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private MyCrmRecyclerViewAdapter mAdapter;

    /**
     * Root level: children_list is null and appSettings is present, which getLevelIcon uses to
     * pick the root icon; the display name is the configured MyCrm title.
     */
    public static MyCrmLevelFragment newInstance(int fragmentTag, AppSettingsParcelable appSettings)
    {
	MyCrmLevelFragment result = new MyCrmLevelFragment();

	Bundle bundle = new Bundle();
	bundle.putString("fragmentTag", String.valueOf(fragmentTag));
	bundle.putParcelableArrayList("children_list", null);
	bundle.putString("root_folder_displayname", appSettings.myCrmTitle);
	bundle.putParcelable("appSettings", appSettings);
	result.setArguments(bundle);

	return result;
    }

    /**
     * Folder level: no appSettings argument is stored, so getLevelIcon shows the folder icon.
     */
    public static MyCrmLevelFragment newInstance(int fragmentTag, String displayName, ArrayList<AbstractMyCrmParcelable> childElements)
    {
	MyCrmLevelFragment result = new MyCrmLevelFragment();

	Bundle bundle = new Bundle();
	bundle.putString("fragmentTag", String.valueOf(fragmentTag));
	bundle.putParcelableArrayList("children_list", childElements);
	bundle.putString("root_folder_displayname", displayName);
	result.setArguments(bundle);

	return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
	View rootView = inflater.inflate(R.layout.fragment_level_mycrm, container, false);
	mRecyclerView = (RecyclerView)rootView.findViewById(R.id.mycrmlist);

	mLinearLayoutManager = new LinearLayoutManager(getContext());
	mRecyclerView.setLayoutManager(mLinearLayoutManager);

	// Children saved by onSaveInstanceState are taken from the retained cache and removed at once,
	// so a later view creation does not reuse them.
	SaveListStateCache saveListState = new SaveListStateParcelableCacheAccessor<>(getRetainedVO().mRetainedFragment).getCache();

	ArrayList<AbstractMyCrmParcelable> children = (ArrayList<AbstractMyCrmParcelable>)saveListState.get("children_list");
	saveListState.clearCacheEntry("children_list");

	// Cached items win; a missing or empty cache falls back to the arguments, which for the root
	// level hold null and give an adapter with zero items.
	if(children == null || children.size() == 0)
	    children = getArguments().getParcelableArrayList("children_list");

	// The offline flag is the inverse of Utilities.isReachable at the time the view is created.
	mAdapter = new MyCrmRecyclerViewAdapter(children, !Utilities.isReachable(getActivity()));
	mRecyclerView.setAdapter(mAdapter);
	ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);

	return rootView;
    }

    @Override
    public void onDestroyView()
    {
	Utilities.hideKeyBoardFrom(getContext(), getView());
	super.onDestroyView();
    }

    @Override
    public String getDisplayName(Context context)
    {
	return getArguments().getString("root_folder_displayname");
    }

    @Override
    public Drawable getLevelIcon(Context context)
    {
	if(getArguments().getParcelable("appSettings") != null)
	    return ContextCompat.getDrawable(context, R.drawable.ic_mycrm);
	else
	    return ContextCompat.getDrawable(context, R.drawable.ic_mycrmfolder);
    }

    @Override
    public LevelType getLevelType()
    {
	return LevelType.SINGLETON_MYCRM;
    }

    @Override
    protected void onPauseFragment()
    {
	super.onPauseFragment();
	// Observer and click listener are removed while paused and restored in onResumeFragment, so a
	// paused level neither reacts to clicks nor reloads its list.
	DefaultObservable.getInstance().deleteObserver(this);
	if(mRecyclerView != null)
	    ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(null);
    }

    @Override
    protected void onResumeFragment()
    {
	super.onResumeFragment();
	if(mRecyclerView != null)
	    ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(this);
	DefaultObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy()
    {
	DefaultObservable.getInstance().deleteObserver(this);
	super.onDestroy();
	mRecyclerView = null;
	mLinearLayoutManager = null;
	mAdapter = null;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v)
    {
	AbstractMyCrmParcelable myCrmItem = mAdapter.mItems.get(position);

	// Offline, only folders respond; any other item returns here without action, matching its
	// grayed look in the adapter.
	if(mAdapter.mOfflineState && !(myCrmItem instanceof MyCrmFolderParcelable))
	    return;

	if(myCrmItem instanceof MyCrmFolderParcelable)
	{
	    RetainedVO retainedVO = getRetainedVO();
	    // The current tag index is passed to the new fragment and then incremented, so each opened
	    // level gets its own tag; for example index 5 yields tag "5" and leaves 6 for the next.
	    retainedVO.mRetainedFragment
		    .getCommandLogicController()
		    .createCommandChain(
			    retainedVO.mRetainedFragment,
			    new OpenEntityLevelCommand(newInstance(retainedVO.mCursorMainFragment.mFragmentTagIndex++, myCrmItem.displayName, ((MyCrmFolderParcelable)myCrmItem).children), retainedVO.mLevelContainerFragment));

	    //update offlineState of the adapter
	    mAdapter.setOfflineStateEnabled(!Utilities.isReachable(retainedVO.mCursorMainFragment.getActivity()));
	}
	else
	{
	    // convertTo may return null, in which case the click does nothing.
	    CommandItemParcelable item = myCrmItem.convertTo();
	    if(item != null)
		new CommandSearchController(CommandSearchStrategy.valueOf(item.actionType)).doAction(item, getRetainedVO());
	}
    }

    @Override
    protected void setOfflineEnabled(boolean offlineEnabled)
    {
	super.setOfflineEnabled(offlineEnabled);
	// The adapter rebinds every row with the new offline state.
	mAdapter.setOfflineStateEnabled(offlineEnabled);
    }

    @Override
    public void update(Observable o, Object arg)
    {
	super.update(o, arg);
	// Only a MyCrmStatus reporting a finished update triggers a reload. The adapter is replaced
	// with the root children of the freshly resolved MyCrm container, so a folder level also shows
	// the root items afterwards.
	if(arg instanceof MyCrmStatus && ((MyCrmStatus)arg).isUpdateFinished())
	{
	    //laden des neuen MyCrm data
	    MyCrmContainerParcelable myCrmContainer = MetaDataLogicController.resolve("MyCrm", MyCrmContainerParcelable.class);
	    mAdapter = new MyCrmRecyclerViewAdapter(myCrmContainer.root.children, !Utilities.isReachable(getActivity()));
	    mRecyclerView.setAdapter(mAdapter);
	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
	super.onSaveInstanceState(outState);
	// The current items go to the retained cache rather than the bundle; onCreateView reads and
	// clears them.
	new SaveListStateParcelableCacheAccessor<AbstractMyCrmParcelable>(getRetainedVO().mRetainedFragment).getCache().put("children_list", mAdapter.mItems);
    }
}
