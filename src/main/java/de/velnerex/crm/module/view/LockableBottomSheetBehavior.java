/*
 * Extends BottomSheetBehavior so it can ignore all user drags and nested scrolling while locked.
 * Each overridden callback forwards to the superclass only when unlocked, and otherwise returns
 * false or does nothing. State can still be changed in code through setState. The XML-inflation
 * constructor starts the sheet locked, hideable and hidden; the no-argument one starts unlocked.
 */
package de.velnerex.crm.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private boolean mLocked;

    public LockableBottomSheetBehavior() {
        super();
        this.mLocked = false;
    }

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mLocked = false;
        this.setLocked(true);
        this.setHideable(true);
        // setHideable comes first, because the behavior accepts STATE_HIDDEN only for a hideable
        // sheet.
        this.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void setLocked(boolean locked){
        this.mLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event){
        boolean interceptTouchEvent = false;
        if(!mLocked) {
            interceptTouchEvent = super.onInterceptTouchEvent(parent,child,event);
        }
        return interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event){
        boolean onTouchEvent = false;
        if(!mLocked) {
            onTouchEvent = super.onTouchEvent(parent,child,event);
        }
        return onTouchEvent;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Declining here means the coordinator sends no further nested-scroll calls for this
        // gesture to the behavior.
        boolean onStartNestedScroll = false;
        if (!mLocked) {
            onStartNestedScroll = super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
        }
        return onStartNestedScroll;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        // Checked again in case the lock is set during a nested scroll that began unlocked.
        if (!mLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                   View target, int type) {
        if (!mLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child,
                                    View target, float velocityX, float velocityY) {
        boolean onNestedPreFling = false;
        if (!mLocked) {
            onNestedPreFling = super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
        }
        return onNestedPreFling;
    }
}
