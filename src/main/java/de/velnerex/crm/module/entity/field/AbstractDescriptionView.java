package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.util.Utilities;

/**
 * This class is the base class for a view, which could be pressed to open another view.
 * If the view is pressed, this has to be saved and changed to the drawn in the correct
 * Kind. Furthermore we need to open the new view.
 *
 * This class defines every thing that has to be done for this special views.
 */
public abstract class AbstractDescriptionView<T extends View> extends AbstractFieldView<AttributeValueStringParcelable> {

    /**
     * Set by getFieldView from the subclass's getView.
     */
    protected T memoView;

    /**
     * Methode getView()
     *
     * Has to be implemented by the child class and has to return the view to open
     *
     * @return having a view related to this class
     */
    protected abstract T getView();


    /**
     * Methode getKind()
     *
     * has to be implemented by the child class and has to return the Kind related to this field
     *
     * @return This Kind which should be opened later on
     */
    protected abstract DescriptionViewEvent.Kind getKind();


    // to enable the navigation via scrolling if this view is touched we need to intercept the touch event and
    // need to send it to the parent. For this we need to save the point where the user touched the screen
    // and later we need to recalculate the pos, and the diff to the point we hitted down
    private float mDownPosX;
    private float mDownPosY;
    private boolean mMoveOccured;
    /**
     * 20 dp in pixels from the context at construction; a finger moving more than this on either
     * axis counts as a scroll, not a tap.
     */
    private final float MOVE_THRESHOLD_DP = Utilities.dp2px(getContext(), 20);


    public AbstractDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractDescriptionView(Context context) {
        this(context, null);
    }


    @Override
    protected View getFieldView(final int layoutId) {
        memoView = getView();

        memoView.setEnabled(true);
        memoView.setClickable(true);
        // Not focusable, so a touch opens the description view rather than putting focus on it.
        memoView.setFocusable(false);
        memoView.setFocusableInTouchMode(false);
        memoView.setContentDescription(mAttributeProperties.displayName);
        // Tag and content description both use the display name.
        memoView.setTag(mAttributeProperties.displayName);
        memoView.setId(Utilities.generateViewId(mName));

        return memoView;
    }


    /**
     * Methode onInterceptTouchEvent()
     *
     * Here we intercept the whole screen interaction that we could see if the user hits this
     * field. Know we need to send the event now to the mainFragment, where we have then the
     * chance to open the correct view for this field.
     * A tap without movement beyond the threshold opens the description view.
     *
     * @param ev The event that is send of the dispatchTouch which was led through all the parents
     *
     * @return the value from the super implementation
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh; the down point is the origin for the move check.
                mMoveOccured = false;
                mDownPosX = ev.getX();
                mDownPosY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Only a release without a move beyond the threshold opens the description view.
                if (!mMoveOccured) {
                    DefaultObservable.getInstance().handleOpenDescriptionView(new DescriptionViewEvent(this, getKind(), mFragmentTag));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float myMovement_x = Math.abs(ev.getX() - mDownPosX);
                float myMovement_y = Math.abs(ev.getY() - mDownPosY);

                // The axes are checked apart: 15 px right and 15 px down at a 20 px threshold is
                // still a tap.
                if (myMovement_x > MOVE_THRESHOLD_DP || myMovement_y > MOVE_THRESHOLD_DP) {
                    mMoveOccured = true;
                }
                break;

            default:
                break;
        }

        // The event is never consumed here, so parents can still scroll.
        return super.onInterceptTouchEvent(ev);
    }



    /**
     * Saves the base value and the current value together with the super state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle myState = new Bundle();

        // Keys must match those read in onRestoreInstanceState.
        myState.putParcelable("instanceState", super.onSaveInstanceState());
        myState.putParcelable("mBaseValue", mBaseValue);
        myState.putParcelable("mValue", mValue);

        return myState;
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable mySavedState = state;
        if (state instanceof Bundle) {
            Bundle myState = (Bundle) state;

            // A non-Bundle state is passed on to super unchanged.
            mySavedState = myState.getParcelable("instanceState");

            // get the saved values from the bundle and set them if needed
            mBaseValue = myState.getParcelable("mBaseValue");
            mValue = myState.getParcelable("mValue");
        }

        super.onRestoreInstanceState(mySavedState);
    }


    /**
     * An empty value and an empty base value count as unchanged.
     */
    @Override
    public boolean isChangedFromBaseValue() {

        // Two non-null values that are both empty count as unchanged even if super says otherwise;
        // if either is null super decides.
        return (getValue() == null || getBaseValue() == null || !Utilities.isEmpty(getValue().value) || !Utilities.isEmpty(getBaseValue().value)) && super.isChangedFromBaseValue();

    }
}
