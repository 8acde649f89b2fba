/*
 * Shows a latitude/longitude pair as one read-only text line with three icons: mark the current
 * location, open the location on a map, and clear it. The pair lives in two other decimal fields
 * named by mLatField and mLngField. getFieldView reads their values from the current workspace
 * entry, and updateValue and clearValue write back into those fields' views, which are found by
 * tag in the window's view tree. The combined text is kept in mValue as "lat, lng", with the
 * literal "null, null" standing for no location. Marking a location checks GPS, walks from the
 * retained fragment to the visible detail fragment, and then either asks for the fine-location
 * permission or requests the current location.
 */
package de.velnerex.crm.module.entity.field;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static de.velnerex.crm.util.Utilities.dp2px;
import static de.velnerex.crm.util.Utilities.isEmpty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.module.circumSearch.LocationUtilities;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FieldMarkLocationView  extends AbstractFieldView<AttributeValueStringParcelable> {

	/**
	 * Attribute names of the latitude and longitude fields. They double as view tags for those
	 * fields' views and, with "_txt" appended, for this view's text box. Only the (Context,
	 * String, String) constructor sets them, together with mContext.
	 */
	public String mLatField;
	public String mLngField;
	private Context mContext;
	/**
	 * Kept as a field so setValue can rebind the icon's click listener to the newest address.
	 */
	private ImageView mMapImageView;

	public FieldMarkLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FieldMarkLocationView(Context context, String latField, String lngField) {
		super(context);
		mLatField = latField;
		mLngField = lngField;
		mContext = context;
	}
	public FieldMarkLocationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View getFieldView(int index) {
		// Stays empty unless both field names are set, so the text box starts blank and mValue
		// starts as "null, null".
		String locationDisplayText = "";
		if (!isEmpty(mLatField) && !isEmpty(mLngField)) {
			locationDisplayText = getLocationDisplayText();
		}

		// Icons are laid out right to left: delete at the right edge, map 16dp left of it, mark
		// 16dp left of the map, and the text box fills what remains. Each ConstraintSet is cloned
		// after its view is added so the new child is part of the set, and each set refers only to
		// ids added before it.
		ConstraintLayout layout = new ConstraintLayout(getContext());
		layout.setId(Utilities.generateViewId("constraintLayout"+index));

		ImageView imageDelete = new ImageView(getContext());
		imageDelete.setScaleType(ScaleType.FIT_CENTER);
		imageDelete.setClickable(true);
		imageDelete.setFocusable(false);
		imageDelete.setFocusableInTouchMode(false);
		imageDelete.setId(Utilities.generateViewId("fieldDeleteImageView"+index));
		Drawable drawableDelete = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete);
		imageDelete.setImageDrawable(drawableDelete);			
		// The delete icon is fixed at 24dp square, while the map and mark icons take their
		// drawables' intrinsic size.
		ConstraintLayout.LayoutParams deleteImageViewLayoutParams = new ConstraintLayout.LayoutParams(dp2px(getContext(), 24), dp2px(getContext(), 24));
		imageDelete.setLayoutParams(deleteImageViewLayoutParams);
		imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearValue();
			}
		});
		layout.addView(imageDelete, deleteImageViewLayoutParams);
		ConstraintSet constraintSetDelete = new ConstraintSet();
		constraintSetDelete.clone(layout);
		constraintSetDelete.connect(imageDelete.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT, dp2px(getContext(), 0));
		constraintSetDelete.connect(imageDelete.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
		constraintSetDelete.connect(imageDelete.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 0);
		constraintSetDelete.applyTo(layout);

		mMapImageView = new ImageView(getContext());
		mMapImageView.setScaleType(ScaleType.FIT_CENTER);
		mMapImageView.setClickable(true);
		mMapImageView.setFocusable(false);
		mMapImageView.setFocusableInTouchMode(false);
		mMapImageView.setId(Utilities.generateViewId("fieldMapImageView"+index));
		Drawable drawableMap = ContextCompat.getDrawable(getContext(), R.drawable.ic_location_field);
		mMapImageView.setImageDrawable(drawableMap);			
		ConstraintLayout.LayoutParams mapImageViewLayoutParams = new ConstraintLayout.LayoutParams(drawableMap.getIntrinsicWidth(), drawableMap.getIntrinsicHeight());
		mMapImageView.setLayoutParams(mapImageViewLayoutParams);
		// Captured at build time; setValue replaces this listener when a new location arrives.
		final String address = locationDisplayText;
		mMapImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.startMapIntent(getContext(), address);
			}
		});
		layout.addView(mMapImageView, mapImageViewLayoutParams);
		ConstraintSet constraintSetMap = new ConstraintSet();
		constraintSetMap.clone(layout);
		constraintSetMap.connect(mMapImageView.getId(), ConstraintSet.RIGHT, imageDelete.getId(), ConstraintSet.LEFT, dp2px(getContext(), 16));
		constraintSetMap.connect(mMapImageView.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
		constraintSetMap.connect(mMapImageView.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 0);
		constraintSetMap.applyTo(layout);

		ImageView imageMark = new ImageView(getContext());
		imageMark.setScaleType(ScaleType.FIT_CENTER);
		imageMark.setClickable(true);
		imageMark.setFocusable(false);
		imageMark.setFocusableInTouchMode(false);
		imageMark.setId(Utilities.generateViewId("fieldMarkImageView"+index));
		Drawable drawableMark = ContextCompat.getDrawable(getContext(), R.drawable.ic_mark_location);
		imageMark.setImageDrawable(drawableMark);			
		ConstraintLayout.LayoutParams markImageViewLayoutParams = new ConstraintLayout.LayoutParams(drawableMark.getIntrinsicWidth(), drawableMark.getIntrinsicHeight());
		imageMark.setLayoutParams(markImageViewLayoutParams);
		imageMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNewLocation();				
			}
		});
		layout.addView(imageMark, markImageViewLayoutParams);
		ConstraintSet constraintSetMark = new ConstraintSet();
		constraintSetMark.clone(layout);
		constraintSetMark.connect(imageMark.getId(), ConstraintSet.RIGHT, mMapImageView.getId(), ConstraintSet.LEFT, dp2px(getContext(), 16));
		constraintSetMark.connect(imageMark.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
		constraintSetMark.connect(imageMark.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM, 0);
		constraintSetMark.applyTo(layout);

		// Disabled, not focusable and with no input type, so the text changes only through
		// setValue or clearValue.
		AppCompatEditText valueTextView = new AppCompatEditText(getContext());
		valueTextView.setEnabled(false);
		valueTextView.setFocusable(false);
		valueTextView.setFocusableInTouchMode(false);
		valueTextView.setInputType(InputType.TYPE_NULL);
		valueTextView.setSingleLine(true);
		valueTextView.setEllipsize(TextUtils.TruncateAt.END);
		valueTextView.setGravity(Gravity.BOTTOM);
		valueTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		valueTextView.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.color_grey));
		valueTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey));
		// clearValue and setValue find this box again by this tag through
		// getRootView().findViewWithTag, which returns the first match in the whole window.
		valueTextView.setTag(mLatField + "_txt");
		valueTextView.setId(Utilities.generateViewId("fieldTitleView"+index));
		valueTextView.setText(locationDisplayText);
		mValue = new AttributeValueStringParcelable();
		// An empty display text is stored as the sentinel "null, null", the same string setValue
		// checks for.
		mValue.value = isEmpty(locationDisplayText) ? "null, null" : locationDisplayText;
		setBaseValue(mValue, FieldChangeReason.INITIAL_CHANGE);

		// A width of 0dp lets the left and right constraints set the width, from the layout's left
		// edge to 16dp before the mark icon; the height comes from getViewHeight for this index.
		ConstraintLayout.LayoutParams postCodeLayoutParams = new ConstraintLayout.LayoutParams(dp2px(getContext(), 0), getViewHeight(getContext(), index));
		valueTextView.setLayoutParams(postCodeLayoutParams);
		layout.addView(valueTextView, postCodeLayoutParams);
		ConstraintSet constraintSetPostCode = new ConstraintSet();
		constraintSetPostCode.clone(layout);
		constraintSetPostCode.connect(valueTextView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT, dp2px(getContext(), 0));
		constraintSetPostCode.connect(valueTextView.getId(), ConstraintSet.RIGHT, imageMark.getId(), ConstraintSet.LEFT, dp2px(getContext(), 16));
		constraintSetPostCode.connect(valueTextView.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
		constraintSetPostCode.applyTo(layout);

		ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		
		return layout;
	}

	/**
	 * Empties the text, resets mValue to the sentinel and passes 0 to both coordinate fields,
	 * which setValueToReferenceField turns into an unset decimal value.
	 */
	private void clearValue() {
		AppCompatEditText valueTextView = (AppCompatEditText) getRootView().findViewWithTag(mLatField + "_txt");
		valueTextView.setText("");
		mValue.value ="null, null";
		setValueToReferenceField(mLatField, 0);
		setValueToReferenceField(mLngField, 0);
	}

	@Override
	public void init(String fragmentTag) {
		super.init(fragmentTag);
	}

	@Override
	public AttributeMetaDataParcelable getAttributeProperties() {
		return mAttributeProperties;
	}

	@Override
	public void setValue(final AttributeValueStringParcelable value, FieldChangeReason reason) {
		AppCompatEditText valueTextView = (AppCompatEditText) getRootView().findViewWithTag(mLatField + "_txt");
		if (!value.value.equals("null, null")) {
			valueTextView.setText(value.value);
			mValue = value;
			mMapImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.startMapIntent(getContext(), value.value);
				}
			});
		} else {
			valueTextView.setText("");
			if (mValue != null) {
				mValue.value ="null, null";
			}
		}
	}

	/**
	 * Does nothing unless both field names are set. Example with displayDigits 3 on both fields:
	 * 48.137154 and 11.576124 become the text "48.137, 11.576", while the coordinate fields
	 * receive the unrounded doubles.
	 */
	public void updateValue(double latitude, double longitude) {
		if (!isEmpty(mLatField) && !isEmpty(mLngField)) {
			AttributeValueStringParcelable value = new AttributeValueStringParcelable();
			value.value = formatCoordinate(mLatField, latitude) + ", " + formatCoordinate(mLngField, longitude);
			setValue(value, FieldChangeReason.USER_CHANGE);
			setValueToReferenceField(mLatField, latitude);
			setValueToReferenceField(mLngField, longitude);
		}
	}

	/**
	 * Looks up the view tagged with the field name anywhere in the window and skips any view that
	 * is not a FieldDecimalView. A coordinate of exactly 0 leaves the new parcelable's value
	 * unassigned, which is how clearValue empties the field.
	 */
	private void setValueToReferenceField(String field, double value) {
		View fieldView = getRootView().findViewWithTag(field);
		if (fieldView instanceof FieldDecimalView) {
			AttributeValueDoubleParcelable tmpValue = new AttributeValueDoubleParcelable();
			if (value != 0) {
				tmpValue.value = value;
			}
			((FieldDecimalView) fieldView).setValue(tmpValue, FieldChangeReason.USER_CHANGE);
		}
	}

	/**
	 * Reads both doubles from the workspace's current entry. If either parcelable or its value is
	 * null, or a formatted part is empty or "null", the result is the empty string; otherwise it
	 * is "lat, lng".
	 */
	private String getLocationDisplayText() {
		AttributeContainerParcelable entry = mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry;
		AttributeValueDoubleParcelable lat = (AttributeValueDoubleParcelable) entry.values.get(mLatField);
		AttributeValueDoubleParcelable lng = (AttributeValueDoubleParcelable) entry.values.get(mLngField);

		String displayLatText = null;
		String displayLngText = null;
		if (lat != null && lng != null) {
			if (lat.value != null && lng.value != null) {
				displayLatText = formatCoordinate(mLatField, lat.value);
				displayLngText = formatCoordinate(mLngField, lng.value);
			}
		}

		if (isEmpty(displayLatText) || displayLatText.equals("null") || 
				isEmpty(displayLngText) || displayLngText.equals("null")) {
			return "";
		} else {
			return displayLatText + ", " + displayLngText;
		}
	}

	/**
	 * Locale.US keeps the decimal separator a dot, so it can't be confused with the comma that
	 * joins the pair. The maximum number of fraction digits comes from the field's displayDigits
	 * metadata, and trailing zeros are dropped: 52.520008 with 4 digits formats as "52.52".
	 */
	private String formatCoordinate(String field, double coordinate) {
		NumberFormat nf = DecimalFormat.getInstance(Locale.US);
		AttributeMetaDataParcelable fieldMetaData = AttributeMetaDataLogicController.resolveAttributeMetaData(field);
		nf.setMaximumFractionDigits(fieldMetaData.displayDigits);
		return nf.format(coordinate);		
	}

	private void handleNewLocation() {
		LocationUtilities.checkGps(mContext);

		// Walks from the activity's retained fragment to its target fragment, then to the level
		// container pager's current page and that page's current level fragment. A location is
		// only requested when this chain ends at a DetailViewLevelFragment.
		RetainedFragment retainedFragment = (RetainedFragment) ((CursorMainActivity) mContext).getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
		Fragment mMainFragement = retainedFragment.getTargetFragment();
		if (mMainFragement instanceof CursorMainFragment) {
			CursorMainFragment cursorMainFragement = (CursorMainFragment) mMainFragement;
			AbstractLevelFragment mDetailAbs = cursorMainFragement.mLevelContainerPagerAdapter
					.getCurrentFragment().mLevelPagerAdapter.getCurrentFragment();

			if (mDetailAbs instanceof DetailViewLevelFragment) {
				DetailViewLevelFragment mDetail = (DetailViewLevelFragment) mDetailAbs;

				// Without the permission, the request is made only when Utilities.isReachable
				// accepts the activity, and this field is registered on the detail fragment before
				// the request; no location is fetched in this click.
				if (ContextCompat.checkSelfPermission(getContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					if (Utilities.isReachable(mDetail.getActivity())) {
						mDetail.setMarkLocationField(this);
						mDetail.requestPermissions(new String[]{ACCESS_FINE_LOCATION}, LocationUtilities.PERMISSION_ACCESS_FINE_LOCATION);
					}
				} else { // has permission
					LocationUtilities.getCurrentLocation(mDetail.getActivity(), this);
				}
			}
		}
	}
}
