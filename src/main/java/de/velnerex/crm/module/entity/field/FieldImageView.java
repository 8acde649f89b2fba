/*
 * Shows an image or signature attribute as a field made of a constraint layout that stacks the
 * image, a centred progress spinner and a centred disconnected icon. getFieldView builds these
 * views and registers the field with DefaultObservable. update then switches which of the three is
 * visible as NetworkStatus and ImageStatus events arrive. The drawable comes from
 * ImageCacheController, keyed by the value, the attribute and the primary key given through setPk,
 * with a placeholder when nothing resolves. Values survive a detach and re-attach through a
 * retained fragment's save-state cache, while the primary key travels in the view's saved-instance
 * Bundle. A tap without a drag, caught in onInterceptTouchEvent, asks the observable to open the
 * image viewer.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.command.SaveStateCache;
import de.velnerex.crm.core.command.SaveStateParcelableCacheAccessor;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.localCache.ImageCacheController;
import de.velnerex.crm.module.entity.localCache.ImageStatus;
import de.velnerex.crm.module.session.NetworkStatus;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.FieldType;
import de.velnerex.crm.util.Utilities;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class FieldImageView extends AbstractFieldView<AttributeValueDataDimensionParcelable> implements Observer {

    /**
     * Field initialisers run after super(context) returns, so getContext() already works here; the
     * result of dp2px for 20 is compared against MotionEvent coordinates, which are pixels.
     */
    private final float MOVE_THRESHOLD_DP = Utilities.dp2px(getContext(), 20);

    private ImageView mDisconnectedImage;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    /**
     * Gesture state for onInterceptTouchEvent: reset and anchored on each ACTION_DOWN, set once
     * the finger drifts past the threshold, and read on ACTION_UP to tell a tap from a drag.
     */
    private boolean mMoveOccured;
    private float mDownPosX;
    private float mDownPosY;
    /**
     * Only the FieldType constructor sets these two flags; the other constructors leave both
     * false, so such fields get the plain image placeholder and open the viewer as a non-signature
     * image.
     */
    private boolean mIncludeTimestamp;
    private boolean mIsSignatureField;
    /**
     * Primary key passed to every ImageCacheController lookup and removal; it comes from setPk or
     * from the saved-instance Bundle.
     */
    private String mPk;
    /**
     * Attribute id captured in getFieldView; ImageStatus events for other field names are ignored
     * by comparing against it.
     */
    private String mFieldName;
    /**
     * Loading flag from the last matching ImageStatus; it gates network handling in update and
     * drives the spinner in initImageView.
     */
    private boolean mIsLoading;
    private ImageStatus mImageStatus;

    public FieldImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldImageView(Context context, FieldType fieldType) {
        super(context);
        mIncludeTimestamp = fieldType.name().equals(FieldType.SIGNATURE_TIMESTAMP_FIELD.name());
        // A timestamp signature counts as a signature too, so it gets the signature placeholder
        // and reports itself as a signature when the viewer opens.
        mIsSignatureField = fieldType.name().equals(FieldType.SIGNATURE_FIELD.name()) || this.mIncludeTimestamp;
    }

    public FieldImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getFieldView(int position) {
        // Paired with deleteObserver in onDetachedFromWindow; java.util.Observable ignores a
        // second addObserver for the same instance, so rebuilding the view does not register it
        // twice.
        DefaultObservable.getInstance().addObserver(this);
        mFieldName = getAttributeProperties().id;

        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        // Ids carry the position so each field's children get their own generated ids, which
        // ConstraintSet needs in order to address them.
        constraintLayout.setId(Utilities.generateViewId("constraintLayout" + position));
        // image
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clickable so the image is a touch target, but not focusable, so touching it never moves
        // input focus.
        mImageView.setClickable(true);
        mImageView.setFocusable(false);
        mImageView.setFocusableInTouchMode(false);
        mImageView.setId(Utilities.generateViewId("fieldImageView" + position));

        ConstraintLayout.LayoutParams fieldImagetViewLayoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AbstractFieldView.getViewHeight(getContext(), position));

        mImageView.setLayoutParams(fieldImagetViewLayoutParams);

        constraintLayout.addView(mImageView, fieldImagetViewLayoutParams);

        // progressbar
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        mProgressBar.setId(Utilities.generateViewId("progressBar" + position));

        ConstraintLayout.LayoutParams progressBarLayoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mProgressBar.setLayoutParams(progressBarLayoutParams);
        mProgressBar.setVisibility(INVISIBLE);

        constraintLayout.addView(mProgressBar, progressBarLayoutParams);

        // The disconnected icon is a square at 40 percent of the field height, e.g. a height of
        // 200 px gives 80 by 80 px.
        int disconnectedWidth = (int) Math.round(AbstractFieldView.getViewHeight(getContext(), position) * 0.4);
        int disconnectedHeight = (int) Math.round(AbstractFieldView.getViewHeight(getContext(), position) * 0.4);
        // clone captures the constraints of the children already added, so applyTo keeps them
        // while adding the spinner's; pinning opposite edges to the parent with zero margin
        // centres it both ways.
        ConstraintSet progressBarConstraintSet = new ConstraintSet();
        progressBarConstraintSet.clone(constraintLayout);
        progressBarConstraintSet.connect(mProgressBar.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, 0);
        progressBarConstraintSet.connect(mProgressBar.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT, 0);
        progressBarConstraintSet.connect(mProgressBar.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
        progressBarConstraintSet.connect(mProgressBar.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
        progressBarConstraintSet.applyTo(constraintLayout);

        // disconnected image
        mDisconnectedImage = new ImageView(getContext());
        mDisconnectedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDisconnectedImage.setClickable(false); // Diese View ist nicht klickbar
        mDisconnectedImage.setFocusable(false);
        mDisconnectedImage.setFocusableInTouchMode(false);
        mDisconnectedImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_disconnected));
        mDisconnectedImage.setVisibility(INVISIBLE);
        mDisconnectedImage.setId(Utilities.generateViewId("fieldImageViewDisconnected"));

        ConstraintLayout.LayoutParams disconnectedImagetViewLayoutParams = new ConstraintLayout.LayoutParams(
                disconnectedWidth,
                disconnectedHeight);
        mDisconnectedImage.setLayoutParams(disconnectedImagetViewLayoutParams);

        constraintLayout.addView(mDisconnectedImage, disconnectedImagetViewLayoutParams);

        // Cloned again after the spinner's constraints were applied, so they survive this second
        // applyTo, which centres the icon the same way.
        ConstraintSet disconnectedConstraintSet = new ConstraintSet();
        disconnectedConstraintSet.clone(constraintLayout);
        disconnectedConstraintSet.connect(mDisconnectedImage.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, 0);
        disconnectedConstraintSet.connect(mDisconnectedImage.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT, 0);
        disconnectedConstraintSet.connect(mDisconnectedImage.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
        disconnectedConstraintSet.connect(mDisconnectedImage.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, 0);
        disconnectedConstraintSet.applyTo(constraintLayout);

        // set layout
        ConstraintLayout.LayoutParams parentLayoutParams =  new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        constraintLayout.setLayoutParams(parentLayoutParams);

        return constraintLayout;
    }

    @Override
    public void init(String pFragmentTag) {
        // Zeroed before the base initialisation runs, so super.init starts with no status image id
        // for this field.
        mStatusImageId = 0;
        super.init(pFragmentTag);
    }

    @Override
    public AttributeMetaDataParcelable getAttributeProperties() {
        return mAttributeProperties;
    }

    /**
     * Updates editability from the read-only flag, redraws the image from the incoming value, then
     * hands the value on to the base class.
     */
    @Override
    public void setValue(AttributeValueDataDimensionParcelable value, FieldChangeReason reason) {

        // enable/disable editing
        setEditable(!mAttributeProperties.isReadOnly(false));

        // image
        initImageView(value);

        super.setValue(value, reason);
    }

    @Override
    public Parcelable onSaveInstanceState() {

        // Per-attribute, per-fragment key; the base class state is wrapped under "instanceState"
        // next to it so restore can unwrap both.
        String keyForPk = getCacheKeyForPk(getAttributeProperties(), mWorkSpaceTableModel.fragmentTag);

        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putString(keyForPk, mPk);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) { // implicit null check
            Bundle bundle = (Bundle) state;
            String keyForPk = getCacheKeyForPk(getAttributeProperties(), mWorkSpaceTableModel.fragmentTag);

            // The base class must receive its own unwrapped state, not this Bundle; a state that
            // is not a Bundle is passed on unchanged.
            state = bundle.getParcelable("instanceState");
            mPk = bundle.getString(keyForPk);
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Asks the cache for a drawable for this value and primary key, and uses the signature or
     * image placeholder when it returns null; the spinner follows mIsLoading, so a rebuild during
     * a load keeps it showing.
     */
    private void initImageView(AttributeValueDataDimensionParcelable value) {

        Drawable imageView = ImageCacheController.resolveImage(getContext(), getResources(), value, getAttributeProperties(), mPk);

        if (imageView == null) {
            // fall back to the default placeholder
            int defaultImage = mIsSignatureField ? R.drawable.ic_signature_default : R.drawable.ic_image_default;
            imageView = ContextCompat.getDrawable(getContext(), defaultImage);
        }
        mProgressBar.setVisibility(mIsLoading ? VISIBLE : INVISIBLE);
        mImageView.setImageDrawable(imageView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only inside CursorMainActivity is the stash from the last detach read; elsewhere mValue
        // stays as it is.
        if (getContext() instanceof CursorMainActivity) {
            String valueKey = getCacheKeyForValue(getAttributeProperties(), mWorkSpaceTableModel.fragmentTag);
            String baseValueKey = getCacheKeyForBaseValue(getAttributeProperties(), mWorkSpaceTableModel.fragmentTag);

            CursorMainActivity activity = (CursorMainActivity) getContext();
            RetainedFragment retainedFragment = (RetainedFragment) activity.getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
            SaveStateCache stringSaveStateCache = new SaveStateParcelableCacheAccessor<>(retainedFragment).getCache();

            // Overwrites the current values with what onDetachedFromWindow stored under the same
            // keys.
            mValue = (AttributeValueDataDimensionParcelable) stringSaveStateCache.get(valueKey);
            mBaseValue = (AttributeValueDataDimensionParcelable) stringSaveStateCache.get(baseValueKey);

            // Clearing right after reading makes each stash one-shot, so a later attach cannot
            // pick up stale values.
            stringSaveStateCache.clearCacheEntry(valueKey);
            stringSaveStateCache.clearCacheEntry(baseValueKey);
        }

        // assign the correct AbstractAttributeValueParcelable
        initImageView(mValue);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof CursorMainActivity) {
            CursorMainActivity activity = (CursorMainActivity) getContext();
            RetainedFragment retainedFragment = (RetainedFragment) activity.getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");

            SaveStateCache stringSaveStateCache = new SaveStateParcelableCacheAccessor<>(retainedFragment).getCache();

            String cacheKeyForValue = getCacheKeyForValue(getAttributeProperties(), mWorkSpaceTableModel.fragmentTag);
            String cacheKeyForBaseValue = getCacheKeyForBaseValue(getAttributeProperties(), mWorkSpaceTableModel.fragmentTag);

            // Stores clones under the keys onAttachedToWindow reads back, and stores null for a
            // null value.
            stringSaveStateCache.put(cacheKeyForValue, mValue != null ? mValue.clone() : null);
            stringSaveStateCache.put(cacheKeyForBaseValue, mBaseValue != null ? mBaseValue.clone() : null);
        }

        if (mValue != null && !Utilities.isEmpty(mValue.value)) {
            mImageView.setImageBitmap(null);
        } else {
            mImageView.setImageDrawable(null);
        }

        // Cleared after stashing, so on the next attach the values come back only through the
        // cache.
        mValue = null;
        mBaseValue = null;
        // After this the detached view no longer gets network or image events.
        DefaultObservable.getInstance().deleteObserver(this);
    }

    private static String getCacheKeyForValue(AttributeMetaDataParcelable attribute, String tag) {
        return "value_" + attribute.id + tag;
    }

    private static String getCacheKeyForBaseValue(AttributeMetaDataParcelable attribute, String tag) {
        return "baseValue_" + attribute.id + tag;
    }

    /**
     * Example: attribute id "photo" and tag "detail" give the key "imageFieldPkphotodetail"; the
     * value keys follow the same pattern with their own prefixes.
     */
    private static String getCacheKeyForPk(AttributeMetaDataParcelable attribute, String tag) {
        return "imageFieldPk" + attribute.id + tag;
    }

    /**
     * Intercepting sees events meant for the children, so a tap anywhere in the field counts. It
     * returns super's result, so it only watches the stream and never takes it over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoveOccured = false;
                mDownPosX = ev.getX();
                mDownPosY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis alone is enough: with a threshold of 60 px, a drift of 70 px on X
                // marks a drag even if Y never changed, and that tap then opens nothing.
                if (Math.abs(ev.getX() - mDownPosX) > MOVE_THRESHOLD_DP || Math.abs(ev.getY() - mDownPosY) > MOVE_THRESHOLD_DP) {
                    mMoveOccured = true;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (!mMoveOccured) {
                    // The keyboard is hidden before the viewer event is sent; the event carries
                    // this view, both signature flags and the fragment tag.
                    Utilities.hideKeyBoardFrom(getContext(), getRootView());
                    DefaultObservable.getInstance().handleOpenImageView(new ImageViewEvent(this, mIsSignatureField, mIncludeTimestamp, mFragmentTag));
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Über den Base Value wird hier der Changed Status geholt
     *
     * @return 'true' wenn das aktuelle Feld verändert wurde
     */
    @Override
    public boolean isChangedFromBaseValue() {

        // Check the Image
        boolean changed = super.isChangedFromBaseValue();

        // Check the Value
        if (!changed) {
            // A change is either a differing checksum or a differing value; Objects.equals treats
            // two nulls as equal, so null against null counts as unchanged.
            changed = !(Objects.equals(getBaseValue().checksum, getValue().checksum) &&
                    Objects.equals(getBaseValue().value, getValue().value));
        }

        // Imageviewer wurde verändert und es existiert ein altes Image
        if (changed && getBaseValue().checksum != null) {
            // Each call that finds a change while the base has a checksum removes the cached base
            // image, so this check has a side effect on the cache.
            ImageCacheController.removeImage(getContext(), getBaseValue().checksum, getAttributeProperties().entityName, mPk, getAttributeProperties().id);
        }

        return changed;
    }

    /**
     * Must be set before the image is resolved, since initImageView and the cache removal both use
     * mPk.
     */
    public void setPk(String pExternalPk) {
        this.mPk = pExternalPk;
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof NetworkStatus) {
            NetworkStatus status = (NetworkStatus) data;
            // Non-null network info counts as connected. Only a loading field reacts: offline it
            // hides the spinner and image and shows the disconnected icon, and online it reverses
            // that.
            boolean isConnected = status.getNetworkInfo() != null;
            if (mIsLoading) {
                mProgressBar.setVisibility(isConnected ? VISIBLE : INVISIBLE);
                mImageView.setVisibility(isConnected ? VISIBLE : INVISIBLE);
                mDisconnectedImage.setVisibility(isConnected ? INVISIBLE : VISIBLE);
            }
        } else {

            // The null check skips ImageStatus events that arrive before getFieldView has built
            // the views.
            if (this.mProgressBar != null) {
                if (data instanceof ImageStatus) {
                    ImageStatus status = (ImageStatus) data;
                    if (status.getFieldName().equals(mFieldName)) {
                        mImageStatus = status;
                        mIsLoading = mImageStatus.isLoading();
                        mProgressBar.setVisibility(mIsLoading ? VISIBLE : INVISIBLE);
                        // When loading ends the image is shown and the disconnected icon hidden,
                        // undoing anything network handling hid while offline.
                        if (!mIsLoading) {
                            mImageView.setVisibility(VISIBLE);
                            mDisconnectedImage.setVisibility(INVISIBLE);
                        }
                    }
                }
            }
        }
    }
}
