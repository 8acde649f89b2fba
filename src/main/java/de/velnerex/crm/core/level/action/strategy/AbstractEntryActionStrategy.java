/*
 * Turns lists of button actions into menu items and floating buttons on a level fragment.
 * Subclasses override the three resolve methods to choose the actions. initCABs adds them as
 * action-bar menu entries, and initFABs lays out a main button, a second "more" button and up to
 * five hidden sub-buttons stacked above it. Clicks on every view run the action's execute with a
 * retained fragment. The sub-button views are handed to the fragment, which toggles them with
 * handleFabAnimation.
 */
package de.velnerex.crm.core.level.action.strategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractFabLevelFragment;
import de.velnerex.crm.core.level.AbstractListLevelFragment;
import de.velnerex.crm.core.level.action.AbstractEntryAction;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEntryActionStrategy {

    /**
     * Each default returns a new mutable empty list, so subclasses can call super and add to the
     * result.
     */
    protected List<AbstractEntryAction> resolveListViewCABs(boolean isOfflineMode) {
        return new ArrayList<>();
    }

    protected List<IButtonAction> resolveListLevelFragmentFABs(boolean isOfflineMode) {
        return new ArrayList<>();
    }

    protected List<IButtonAction> resolveLevelFragmentFABs(boolean isOfflineMode) {
        return new ArrayList<>();
    }

    /**
     * The offline flag comes from a reachability check on the fragment's activity. The action list
     * is taken from the fragment's own actionResolverStrategy, not necessarily from this instance.
     */
    public Map<Integer, AbstractEntryAction> initCABs(final AbstractFabLevelFragment fragment, Menu menu){
        boolean isOfflineMode = !Utilities.isReachable(fragment.getActivity());
        List<AbstractEntryAction> actions = fragment.actionResolverStrategy.resolveListViewCABs(isOfflineMode);
        // The order starts at 1. Because i++ runs inside add before the flag argument is read, the
        // first three actions see i as 2, 3 and 4 and are always shown. The fourth sees 5 and is
        // shown only if there is room.
        int i = 1;
        Map<Integer, AbstractEntryAction> actionMap = new HashMap<>();
        for (final AbstractEntryAction action : actions) {
            Drawable iconDrawable  = ContextCompat.getDrawable(fragment.getContext(), action.getDrawableRes());
            // The drawable resource doubles as menu item id and map key, so two actions with the
            // same icon share an id. The later one replaces the earlier in the returned map.
            int id = action.getDrawableRes();
            MenuItem item = menu.add(Menu.NONE, id, i++, fragment.getString(action.getStringRes()))
                    .setIcon(DrawableCompat.wrap(iconDrawable))
                    .setActionView(R.layout.menu_cab)
                    .setShowAsActionFlags(i <= 4 ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
            ((TextView) item.getActionView().findViewById(R.id.text_view_title_cab)).setText(action.getStringRes());
            ((ImageView)item.getActionView().findViewById(R.id.image_view_title_cab)).setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), action.getDrawableRes()));
            item.getActionView().findViewById(R.id.view_title_cab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks run only on list level fragments. On other fragments the custom view
                    // ignores taps.
                    if(fragment instanceof AbstractListLevelFragment) {
                        // The retained fragment is looked up by its tag at click time, not when
                        // the menu is built.
                        RetainedFragment retainedFragment = (RetainedFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
                        action.execute(retainedFragment);
                    }
                }
            });
            actionMap.put(action.getDrawableRes(), action);
        }
        return actionMap;
    }

    /**
     * Returns null when the fragment reference is null or cleared. Otherwise it returns the full
     * action list, including actions past the sixth, which get no button.
     */
    public List<IButtonAction> initFABs(final WeakReference<AbstractFabLevelFragment> fragmentReference, final RelativeLayout fabContainer, boolean isOfflineMode) {
        if(fragmentReference != null && fragmentReference.get() != null) {
            final AbstractFabLevelFragment fragment = fragmentReference.get();
            LayoutInflater fabViewInflater = (LayoutInflater) fabContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int fabMargin = (int) fragment.getResources().getDimension(R.dimen.fab_margin);
            final int fabSize = (int) fragment.getResources().getDimension(R.dimen.fab_size);
            final int fabPadding = (int) fragment.getResources().getDimension(R.dimen.fab_padding);
            // List fragments and other level fragments draw from different resolve methods.
            List<IButtonAction> fabActions = fragment instanceof AbstractListLevelFragment ? resolveListLevelFragmentFABs(isOfflineMode) : resolveLevelFragmentFABs(isOfflineMode);
            final RetainedFragment mRetainedFragment = fragment.getRetainedVO().mRetainedFragment;
            List<RelativeLayout> mFabSubViews = new ArrayList<>();
            for(int i = 0; i < fabActions.size(); i++) {
                final IButtonAction action = fabActions.get(i);
                // Main and more buttons hold the action only weakly. A tap does nothing once it
                // has been collected.
                final WeakReference<IButtonAction> weakAction = new WeakReference<>(action);
                // Index 0 becomes the main button, pinned to the bottom end corner. Its layout id
                // fab_main is what the other buttons align above.
                if(i == 0) {
                    ImageButton mainFab = (ImageButton)fabViewInflater.inflate(R.layout.fabview_main, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fabSize, fabSize);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMargins(0, fabPadding, fabMargin, fabMargin);
                    mainFab.setLayoutParams(params);
                    fabContainer.addView(mainFab);
                    mainFab.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), action.getDrawableRes()));
                    mainFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(weakAction.get() != null) {
                                weakAction.get().execute(mRetainedFragment);
                            }
                        }
                    });
                } else if(i == 1) {
                    ImageButton moreFab = (ImageButton)fabViewInflater.inflate(R.layout.fabview_more, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fabSize, fabSize);
                    params.addRule(RelativeLayout.ABOVE, R.id.fab_main);
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMargins(0, fabPadding, fabMargin, fabPadding);
                    moreFab.setLayoutParams(params);
                    fabContainer.addView(moreFab);
                    // With exactly two actions, the second button runs the second action directly.
                    // With three or more it becomes a toggle for the sub-button stack, and the
                    // second action moves into the first sub-button.
                    if(fabActions.size() == 2) {
                        moreFab.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), action.getDrawableRes()));
                        moreFab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(weakAction.get() != null) {
                                    weakAction.get().execute(mRetainedFragment);
                                }
                            }
                        });
                    } else {
                        moreFab.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_more, null));
                        moreFab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.handleFabAnimation();
                            }
                        });
                        fragment.setFabSub(moreFab);
                        // The first sub-button sits above fab_more. Each later index stacks above
                        // the one before, from fab_sub_first through fab_sub_fifth.
                        mFabSubViews.add(initSubFab(fragmentReference, fabContainer, action, R.id.fab_sub_first, R.id.fab_more, mRetainedFragment));
                    }
                } else if(i == 2) {
                    mFabSubViews.add(initSubFab(fragmentReference, fabContainer, action, R.id.fab_sub_second, R.id.fab_sub_first, mRetainedFragment));
                } else if(i == 3) {
                    mFabSubViews.add(initSubFab(fragmentReference, fabContainer, action, R.id.fab_sub_third, R.id.fab_sub_second, mRetainedFragment));
                } else if(i == 4) {
                    mFabSubViews.add(initSubFab(fragmentReference, fabContainer, action, R.id.fab_sub_fourth, R.id.fab_sub_third, mRetainedFragment));
                } else if(i == 5) {
                    mFabSubViews.add(initSubFab(fragmentReference, fabContainer, action, R.id.fab_sub_fifth, R.id.fab_sub_fourth, mRetainedFragment));
                }
            }
            // The fragment receives only the sub-button views, not the main or more buttons, for
            // its expand and collapse animation.
            fragment.setFabSubViews(mFabSubViews);
            return fabActions;
        }
        return null;
    }

    /**
     * Inflates one sub-button, gives it the id the next sub-button will align above, places it
     * above alignAbove, and end-aligns it with the more button. Returns null when the fragment is
     * gone.
     */
    private RelativeLayout initSubFab(final WeakReference<AbstractFabLevelFragment> fragmentReference, final RelativeLayout fabContainer, final IButtonAction entryAction, @IdRes int fabId, int alignAbove, final RetainedFragment mRetainedFragment) {
        if(fragmentReference != null && fragmentReference.get() != null) {
            final AbstractFabLevelFragment fragment = fragmentReference.get();
            LayoutInflater fabSubViewInflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout subFab = (RelativeLayout) fabSubViewInflater.inflate(R.layout.fabview_sub, null);
            subFab.setId(fabId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, alignAbove);
            params.addRule(RelativeLayout.ALIGN_END, R.id.fab_more);
            subFab.setLayoutParams(params);
            fabContainer.addView(subFab);
            // The view is fetched again by id from the container after adding it. If that lookup
            // yields nothing, no listener or icon is set.
            subFab = (RelativeLayout) fabContainer.findViewById(fabId);
            if(subFab != null) {
                // Sub-buttons start invisible until the fragment expands the stack.
                subFab.setVisibility(View.INVISIBLE);
                subFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stack is collapsed before the action runs, so an action that opens
                        // new content does not leave the menu open.
                        if(fragment.mExpanded) {
                            fragment.handleFabAnimation();
                        }
                        entryAction.execute(mRetainedFragment);
                    }
                });
                int drawableRes = entryAction.getDrawableRes();
                Drawable drawable = ContextCompat.getDrawable(fragment.getContext(), drawableRes);
                setSubFab(subFab, drawable, drawableRes, fragment.getString(entryAction.getStringRes()));
            }
            return subFab;
        }
        return null;
    }

    private void setSubFab(View subFabView, Drawable subFabDrawable, int tag, String tvText) {
        ((TextView) subFabView.findViewById(R.id.fab_sub_tv)).setText(tvText);
        AppCompatImageButton fabSubImageButton = (AppCompatImageButton) subFabView.findViewById(R.id.fab_sub_ib);
        // The inner image button is made non-clickable so taps reach the sub-button container's
        // listener. Its tag holds the drawable resource id.
        fabSubImageButton.setClickable(false);
        fabSubImageButton.setImageDrawable(subFabDrawable);
        fabSubImageButton.setTag(tag);
    }
}
