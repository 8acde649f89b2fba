/*
 * Slides a set of views off screen when the user scrolls far enough in one direction, and slides
 * them back on the reverse scroll. addListener attaches an inner listener to the scrolling view
 * when it is a RecyclerView or a NestedScrollView. That listener sums the scroll distance and
 * calls onHide or onShow once the sum passes a threshold. Views in hidingUpViews move up, those in
 * hidingDownViews move down, and an optional DependingSizeView has its height swapped while the
 * enclosing SwipeRefreshLayout changes its sizing. removeListener detaches what addListener
 * attached.
 */
package de.velnerex.crm.module.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HidingViewScrollListener {

    /**
     * Default thresholds, compared with summed scroll deltas in pixels.
     */
    private static final int HIDE_THRESHOLD = 48;
    private static final int SHOW_THRESHOLD = 20;
    private static final String TRANSLATION_Y = "translationY";

    private int mHideThreshold;
    private int mShowThreshold;
    private RecyclerViewScrollListener mRecyclerViewScrollListener;
    private HidingListenerVO mHidingListenerVO;

    public HidingViewScrollListener(HidingListenerVO hidingListenerVO) {
        this(hidingListenerVO, HIDE_THRESHOLD, SHOW_THRESHOLD);
    }

    public HidingViewScrollListener(HidingListenerVO hidingListenerVO, int hideThreshold, int showThreshold) {
        this.mHidingListenerVO = hidingListenerVO;
        this.mHideThreshold = hideThreshold;
        this.mShowThreshold = showThreshold;
    }

    /**
     * Other view types get no listener. Each call creates a new RecyclerView listener, and only
     * the latest one is kept for removeListener.
     */
    public void addListener() {
        if (mHidingListenerVO.scrollingView instanceof RecyclerView) {
            mRecyclerViewScrollListener = new RecyclerViewScrollListener(this);
            ((RecyclerView) mHidingListenerVO.scrollingView).addOnScrollListener(mRecyclerViewScrollListener);
        } else if (mHidingListenerVO.scrollingView instanceof NestedScrollView) {
            NestedScrollViewScrollListener nestedScrollViewScrollListener = new NestedScrollViewScrollListener(this);
            ((NestedScrollView) mHidingListenerVO.scrollingView).setOnScrollChangeListener(nestedScrollViewScrollListener);
        }
    }

    /**
     * For a NestedScrollView this clears whatever scroll-change listener is set, including one set
     * elsewhere.
     */
    public void removeListener() {
        if (mHidingListenerVO.scrollingView instanceof RecyclerView) {
            ((RecyclerView) mHidingListenerVO.scrollingView).removeOnScrollListener(mRecyclerViewScrollListener);
        } else if (mHidingListenerVO.scrollingView instanceof NestedScrollView) {
            ((NestedScrollView) mHidingListenerVO.scrollingView).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
        }
    }

    /**
     * Visibility state and distance belong to each listener instance, so they start over after
     * every addListener.
     */
    private static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        private int scrolledDistance = 0;
        private boolean controlsVisible = true;
        private HidingViewScrollListener mHidingViewScrollListener;

        public RecyclerViewScrollListener(HidingViewScrollListener hidingViewScrollListener) {
            this.mHidingViewScrollListener = hidingViewScrollListener;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The check uses the distance summed before this event. With threshold 48 and dy of 30
            // per event, the sum is 30, then 60, and the third event hides.
            if (scrolledDistance > mHidingViewScrollListener.mHideThreshold && controlsVisible) {
                mHidingViewScrollListener.onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -mHidingViewScrollListener.mShowThreshold && !controlsVisible) {
                mHidingViewScrollListener.onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // Only scrolling that would change the state adds to the sum; scrolling the other way
            // is ignored, not subtracted.
            if ((controlsVisible && dy > 0) ||
                (!controlsVisible && dy < 0)) {
                scrolledDistance += dy;
            }
        }
    }

    /**
     * The delta is derived from scrollY minus oldScrollY, since this callback gives positions
     * rather than deltas.
     */
    private static class NestedScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {

        private int scrolledDistance = 0;
        private boolean controlsVisible = true;
        private HidingViewScrollListener mHidingViewScrollListener;

        public NestedScrollViewScrollListener(HidingViewScrollListener hidingViewScrollListener) {
            this.mHidingViewScrollListener = hidingViewScrollListener;
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (scrolledDistance > mHidingViewScrollListener.mHideThreshold && controlsVisible) {
                mHidingViewScrollListener.onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance > mHidingViewScrollListener.mShowThreshold && !controlsVisible) {
                mHidingViewScrollListener.onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }

            // While visible, scrolling down adds and scrolling up subtracts. While hidden, only
            // upward scrolling adds its size. Example: visible, down 30 then up 50 gives -20,
            // clamped to 0.
            if ((controlsVisible && scrollY > oldScrollY)) {
                scrolledDistance += scrollY - oldScrollY;
            } else if ((controlsVisible && scrollY < oldScrollY)) {
                scrolledDistance += scrollY - oldScrollY;
            } else if (!controlsVisible && scrollY < oldScrollY) {
                scrolledDistance += oldScrollY - scrollY;
            }

            if (scrolledDistance < 0) {
                scrolledDistance = 0;
            }
        }
    }

    /**
     * Each non-null view slides from 0 by its height plus vertical margins over the platform short
     * animation time. Example: height 56 with 8 top margin moves up to -64.
     */
    private void onHide() {
        for (View hidingUpView : mHidingListenerVO.hidingUpViews) {
            if (hidingUpView != null) {
                int bottomMargin = 0;
                int topMargin = 0;

                if (hidingUpView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    bottomMargin = ((ViewGroup.MarginLayoutParams) hidingUpView.getLayoutParams()).bottomMargin;
                    topMargin = ((ViewGroup.MarginLayoutParams) hidingUpView.getLayoutParams()).topMargin;
                }
                ObjectAnimator
                    .ofFloat(hidingUpView, TRANSLATION_Y, 0, -(hidingUpView.getHeight() + bottomMargin + topMargin))
                    .setDuration(hidingUpView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .start();
            }
        }

        for (View hidingDownView : mHidingListenerVO.hidingDownViews) {
            if (hidingDownView != null) {
                int bottomMargin = 0;
                int topMargin = 0;

                if (hidingDownView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    bottomMargin = ((ViewGroup.MarginLayoutParams) hidingDownView.getLayoutParams()).bottomMargin;
                    topMargin = ((ViewGroup.MarginLayoutParams) hidingDownView.getLayoutParams()).topMargin;
                }

                ObjectAnimator
                    .ofFloat(hidingDownView, TRANSLATION_Y, 0, hidingDownView.getHeight() + bottomMargin + topMargin)
                    .setDuration(hidingDownView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .start();
            }
        }

        // The scrolling view's grandparent must be a SwipeRefreshLayout with
        // LinearLayout.LayoutParams, or the casts throw ClassCastException.
        if (mHidingListenerVO.dependentSizingView != null) {
            mHidingListenerVO.dependentSizingView.dependingView.getLayoutParams().height = mHidingListenerVO.dependentSizingView.newValue;
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).getLayoutParams());
            // MATCH_PARENT with weight 0 lets the refresh layout fill its parent; onShow restores
            // height 0 with weight 1 so it shares space by weight again.
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.weight = 0;
            ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).setLayoutParams(layoutParams);
        }
    }

    private void onShow() {
        for (View hidingUpView : mHidingListenerVO.hidingUpViews) {
            if (hidingUpView != null) {
                // ViewPropertyAnimator starts on its own, so no start() call is needed; the
                // default duration applies here.
                hidingUpView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        }

        for (View hidingDownView : mHidingListenerVO.hidingDownViews) {
            if (hidingDownView != null) {
                hidingDownView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
            }
        }

        if (mHidingListenerVO.dependentSizingView != null) {
            mHidingListenerVO.dependentSizingView.dependingView.getLayoutParams().height = mHidingListenerVO.dependentSizingView.oldValue;
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).getLayoutParams());
            layoutParams.height = 0;
            layoutParams.weight = 1;
            ((SwipeRefreshLayout) mHidingListenerVO.scrollingView.getParent().getParent()).setLayoutParams(layoutParams);
        }
    }

    /**
     * Fields are set before addListener. The lists start empty, so unused directions are simply
     * skipped, and a null scrollingView attaches nothing.
     */
    public static class HidingListenerVO {
        public View scrollingView;
        public DependingSizeView dependentSizingView;
        public List<View> hidingDownViews = new ArrayList<>();
        public List<View> hidingUpViews = new ArrayList<>();

        public HidingListenerVO() {
        }
    }
    /**
     * newValue is applied as the layout height on hide and oldValue on show.
     */
    public static class DependingSizeView {
        public View dependingView;
        public int oldValue;
        public int newValue;

        public DependingSizeView() {
        }
    }
}
