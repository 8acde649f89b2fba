/*
 * Base fragment for screens with an expandable floating action button, pull-to-refresh and a
 * hiding scroll listener. initFabActions asks the subclass for a strategy, lets it build buttons
 * into fab_container and registers a pre-draw listener. onPreDraw then measures each sub-button's
 * distance to mFabSub and shifts the sub-button onto it, so the menu starts collapsed. setFabSub
 * and setFabSubViews must supply those views before that pass. handleFabAnimation toggles
 * expansion using the offsets. Switching offline mode rebuilds the buttons the same way.
 */
package de.velnerex.crm.core.level;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.level.action.IButtonAction;
import de.velnerex.crm.core.level.action.strategy.AbstractEntryActionStrategy;
import de.velnerex.crm.module.entity.field.DefaultObservable;
import de.velnerex.crm.module.view.FabHandler;
import de.velnerex.crm.module.view.HidingViewScrollListener;
import de.velnerex.crm.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFabLevelFragment extends AbstractLevelFragment implements
                                                                             ViewTreeObserver.OnPreDrawListener,
                                                                             SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;

    protected HidingViewScrollListener mHidingScrollListener;

    /**
     * Sub-button rows, replaced by setFabSubViews and index-aligned with mSubFabsOffset.
     */
    private List<RelativeLayout> mSubFabViews = new ArrayList<>();
    private ImageButton         mFabSub;

    protected List<IButtonAction> mFabActions;

    /**
     * Current expansion state. Each handleFabAnimation call flips it before animating, so the
     * animation runs toward the new state.
     */
    public boolean mExpanded = false;
    /**
     * Vertical distance from each sub-button to mFabSub, computed in initSubFabsOffset; null until
     * the first pre-draw pass.
     */
    private float[] mSubFabsOffset;

    /**
     * Set by subclasses in resolveActionStrategy. While it is null no buttons are built and long
     * touch is unavailable.
     */
    public AbstractEntryActionStrategy actionResolverStrategy;

    protected abstract int getLayoutResourceId();
    protected abstract void resolveActionStrategy(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutResourceId(), container, false);

        SlidingPaneLayout pannel = view.findViewById(R.id.slidingpane);
        if (pannel != null) {
            // A transparent fade color keeps the sliding pane from dimming the content under the
            // slider.
            pannel.setSliderFadeColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

        return view;
    }

    protected void initFabActions(View rootView) {
        RelativeLayout parent = rootView.findViewById(R.id.fab_container);
        // Must run before the null check, since this is where the subclass sets
        // actionResolverStrategy.
        resolveActionStrategy(rootView);
        if (actionResolverStrategy != null && parent != null) {
            // Clears buttons from an earlier build so they are not duplicated.
            parent.removeAllViews();
            mFabActions = actionResolverStrategy.initFABs(new WeakReference<>(this), parent, mOfflineEnabled);
            // Positions are only known after layout, so the offsets are measured in the next
            // onPreDraw rather than here.
            parent.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    @Override
    protected void onPauseFragment() {
        super.onPauseFragment();

        // Listeners are removed while paused and re-added in onResumeFragment, so refresh and
        // scroll callbacks reach only a visible fragment.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
        if (mHidingScrollListener != null) {
            mHidingScrollListener.removeListener();
        }
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        if (mHidingScrollListener != null) {
            mHidingScrollListener.addListener();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RelativeLayout parent = (RelativeLayout) getView().findViewById(R.id.fab_container);
        if (parent != null) {
            parent.getViewTreeObserver().removeOnPreDrawListener(this);
            // Collapses an open menu so the fragment returns in the collapsed state.
            if (mExpanded) {
                handleFabAnimation();
            }
        }
    }

    public void handleFabAnimation() {
        RelativeLayout parent = (RelativeLayout) getView().findViewById(R.id.fab_container);
        if (parent != null) {
            // Flipped before the call, so animateFAB receives the target state; for example, false
            // becomes true and the menu expands.
            mExpanded = !mExpanded;
            FabHandler.animateFAB(this, getActivity(), parent, mSubFabViews, mExpanded, mSubFabsOffset);
        }
    }

    protected boolean isLongTouchAvailable() {
        return actionResolverStrategy != null;
    }

    @Override
    public boolean onPreDraw() {
        RelativeLayout parent = (RelativeLayout) getView().findViewById(R.id.fab_container);
        // Removes itself first so the measurement runs once per registration; returning true lets
        // the frame draw.
        parent.getViewTreeObserver().removeOnPreDrawListener(this);
        initSubFabsOffset();
        return true;
    }

    protected void initSubFabsOffset() {
        mSubFabsOffset = new float[mSubFabViews.size()];
        for (int i = 0; i < mSubFabsOffset.length; i++) {
            RelativeLayout subActionView = mSubFabViews.get(i);
            // Example: with mFabSub at y 600 and a row at y 450, the offset is 150, so the row is
            // translated down by 150 onto the main button.
            mSubFabsOffset[i] = mFabSub.getY() - subActionView.getY();
            subActionView.setTranslationY(mSubFabsOffset[i]);
        }
    }

    @Override
    public void onRefresh() {
        // When the device is unreachable no refresh runs; offline mode is switched on through the
        // shared observable instead.
        boolean online = Utilities.isReachable(getActivity());
        if (online) {
            onRefreshRunning();
        } else {
            DefaultObservable.getInstance().setOfflineEnabled(true);
        }
    }

    @Override
    protected void setOfflineEnabled(boolean offlineEnabled) {
        super.setOfflineEnabled(offlineEnabled);

        if (mSwipeRefreshLayout != null) {
            // Stops a spinner left running by a refresh; the pull gesture stays disabled for as
            // long as offline mode is on.
            if (offlineEnabled) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mSwipeRefreshLayout.setEnabled(!offlineEnabled);
        }

        if (getView() != null && getView().findViewById(R.id.fab_container) != null && actionResolverStrategy != null) {
            RelativeLayout parent = (RelativeLayout) getView().findViewById(R.id.fab_container);

            // Collapsing first resets mExpanded to false, matching the freshly built buttons.
            if (mExpanded) {
                handleFabAnimation();
            }
            parent.removeAllViews();

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    child.setOnClickListener(null);
                }
            }

            // Old actions are disposed before the strategy creates their replacements.
            if (mFabActions != null) {
                for (IButtonAction fabAction : mFabActions) {
                    fabAction.dispose();
                }
            }

            mFabActions = actionResolverStrategy.initFABs(new WeakReference<>(this), parent, offlineEnabled);
            // Offsets of the rebuilt sub-buttons are measured in the next onPreDraw.
            parent.getViewTreeObserver().removeOnPreDrawListener(this);
            parent.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the view still exists, before super tears it down.
        Utilities.hideKeyBoardFrom(getContext(), getView());

        RelativeLayout parent = (RelativeLayout) getView().findViewById(R.id.fab_container);
        if (parent != null) {
            parent.getViewTreeObserver().removeOnPreDrawListener(this);
            // Detaches click listeners so the children no longer call back into this fragment.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    child.setOnClickListener(null);
                }
            }
        }
        // super runs last so getView still returns the view for the cleanup above.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each action is disposed, then the list is cleared and released, so no later call sees
        // disposed actions.
        if (mFabActions != null) {
            for (IButtonAction fabAction : mFabActions) {
                fabAction.dispose();
            }
            mFabActions.clear();
            mFabActions = null;
        }
    }

    public void setFabSub(ImageButton mFabSub) {
        this.mFabSub = mFabSub;
    }

    /**
     * Hook for subclasses, called from onRefresh only when the device is reachable; it does
     * nothing by default.
     */
    protected void onRefreshRunning() {

    }

    /**
     * The list is stored by reference, not copied; initSubFabsOffset reads it at the next pre-draw
     * pass.
     */
    public void setFabSubViews(List<RelativeLayout> mSubFabViews) {
        this.mSubFabViews = mSubFabViews;
    }
}
