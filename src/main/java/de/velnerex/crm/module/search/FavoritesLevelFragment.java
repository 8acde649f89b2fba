/*
 * Lists the user's favorites across entities as a workspace list, keeping only elements whose
 * entity appears in the app settings' main menu entities. A refresh first starts a command chain
 * that reloads the favorite keys and then runs the base refresh. Results pass through
 * handleUpdate, which also writes an element count into the header. updateListContent filters and
 * reorders the elements by main menu entity. A click opens that entity's favorites workspace,
 * positioned at the element's index among that entity's favorite keys.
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
import de.velnerex.crm.core.command.AbstractCommand;
import de.velnerex.crm.core.command.CommandLogicController;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.LevelType;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.FavoriteLogicController;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.module.entity.command.LoadFavoritePksCommand;
import de.velnerex.crm.module.entity.command.OpenWorkSpaceListLevelContainerCommand;
import de.velnerex.crm.module.resolver.EntityFavoritesWorkSpaceResolver;
import de.velnerex.crm.module.resolver.FavoritesWorkSpaceResolverParcelable;
import de.velnerex.crm.module.resolver.WorkSpaceResolverParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AppSettingsParcelable;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class FavoritesLevelFragment extends AbstractWorkSpaceLevelFragment implements Observer {
    private List<IButtonAction> mFabActions;

    /**
     * Only the tag index is stored; this level is not bound to any entity.
     */
    public static FavoritesLevelFragment newInstance(int fragmentTagIndex) {

        Bundle args = new Bundle();
        args.putString("fragmentTag", String.valueOf(fragmentTagIndex));
        FavoritesLevelFragment favoritesLevelFragment = new FavoritesLevelFragment();
        favoritesLevelFragment.setArguments(args);

        return favoritesLevelFragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_level_static;
    }

    @Override
    protected int getListContainerId() {
        return R.id.static_list_container_id;
    }

    @Override
    protected int getListViewId() {
        return R.id.listView_static;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView toolBarTitle = view.findViewById(R.id.textView_static_title);
        toolBarTitle.setVisibility(View.VISIBLE);
        toolBarTitle.setText(getString(R.string.favoritesCockpitView_title));

        return view;
    }

    @Override
    public void onRefreshRunning() {
        // The favorite-key reload chain is started before the base refresh runs.
        CommandLogicController.getINSTANCE().createCommandChain(getRetainedVO().mRetainedFragment, new LoadFavoritePksCommand(false));
        super.onRefreshRunning();
    }

    @Override
    public WorkSpaceResolverParcelable getWorkSpaceResolver() {
        // The resolver carries this fragment's tag so that results can be matched to this
        // fragment.
        FavoritesWorkSpaceResolverParcelable favoritesWorkSpaceResolverParcelable = new FavoritesWorkSpaceResolverParcelable();
        favoritesWorkSpaceResolverParcelable.mFragmentTag = getTag();
        return favoritesWorkSpaceResolverParcelable;
    }

    @Override
    void handleUpdate(WorkSpaceParcelable result) {
        // The header count is the size of result.elements as handleUpdate receives it.
        super.handleUpdate(result);

        ((TextView) getView().findViewById(R.id.textView_static_count)).setText(String.valueOf(result.elements.size()));
    }

    @Override
    /** keeps only favorites whose entity is a main menu entity **/
    public void updateListContent(ArrayList<AttributeContainerParcelable> result, boolean resetFilter) {
        // The outer loop runs over the main menu entities, so the output is grouped in menu order,
        // not the original order. Elements of unlisted entities are dropped, and a menu entity
        // listed twice would add its elements twice. Example: menu [Contact, Account] with
        // elements [Account a1, Contact c1, Note n1] gives [c1, a1].
        ArrayList<AttributeContainerParcelable> validFavorites = new ArrayList<>();
        AppSettingsParcelable appSettingsParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(PersistenceLogicController.getString(getContext(), "AppSettings", ""), AppSettingsParcelable.class);

        for (String entity : appSettingsParcelable.mainMenuEntities) {
            for (AttributeContainerParcelable element : result) {
                if (element.entity.equals(entity)) {
                    validFavorites.add(element);
                }
            }
        }

        // Replaces the contents of the caller's list in place, so the caller also holds the
        // filtered elements.
        result.clear();
        result.addAll(validFavorites);

        // Always passes false, whatever resetFilter the caller gave.
        super.updateListContent(result, false);
    }

    @Override
    protected boolean isMultiActionSupported() {
        // Multi-selection actions are offered only while the network is reachable.
        return Utilities.isReachable(getActivity());
    }

    @Override
    protected int handleItemClicked(RecyclerView recyclerView, int position, View view) {
        super.handleItemClicked(recyclerView, position, view);
        // After the base click handling, the selection is always reset to 0.
        return mSelectedPos = 0;
    }

    @Override
    protected void openWorkSpaceAt(WorkSpaceParcelable parcelable, int position) {
        AbstractLevelFragment.RetainedVO retainedVO = getRetainedVO();

        AttributeContainerParcelable element = parcelable.elements.get(position);

        /** determine favorite index for current element entity **/
        int index = 0;
        // Counts the keys that come before the first key equal to the element's pk. For keys [p3,
        // p9, p4] and element p9, index is 1. If the pk is absent, index ends as the number of
        // keys.
        for (String pk : FavoriteLogicController.fetchFavoritePksForEntity(element.entity)) {
            if (pk.equals(element.pk))
                break;
            index++;
        }
        /**
         * open the workspace list of the element's entity with a resolver restricted to its
         * favorites
         */
        executeCommand(new OpenWorkSpaceListLevelContainerCommand(element.entity,
                getString(R.string.entityFavoritesView_title,
                        EntityMetaDataLogicController.resolveEntityMetaData(getRetainedVO().mRetainedFragment,
                                element.entity).displayName),
                index, true,
                new EntityFavoritesWorkSpaceResolver(element.entity, index, element.pk), null,
                retainedVO.mCursorMainFragment)
        );
    }

    @Override
    public String getDisplayName(Context context) {
        return context.getResources().getString(R.string.favoritesCockpitView_title);
    }

    @Override
    public Drawable getLevelIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_favorite);
    }

    @Override
    public LevelType getLevelType() {
        return LevelType.SINGLETON_FAVORITES;
    }

    @Override
    public void onDestroy() {
        // Disposes every FAB action, then clears and nulls the list so it is released only once.
        super.onDestroy();

        if (mFabActions != null) {
            for (IButtonAction fabAction : mFabActions) {
                fabAction.dispose();
            }
            mFabActions.clear();
            mFabActions = null;
        }
    }

    @Override
    public boolean beforeClose(AbstractCommand command) {
        // Returns true for every command without checking its state.
        return true;
    }
}
