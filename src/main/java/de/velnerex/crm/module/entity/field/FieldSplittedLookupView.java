/*
 * Shows a lookup field as a key in the inherited text field, with the looked-up description in a
 * separate click-only text beside it and, if configured, a symbol image between the button and the
 * description. create builds that layout, init attaches listeners when the field is editable, and
 * dispose removes them again, while setValue fills the key, description, primary key and symbol.
 * Typing a key arms a delay timer whose task posts a VALIDATION lookup event, and losing focus
 * validates or clears at once. The image button posts a lookup request, and a click on the
 * description posts a linked-entity event when link mode is on. The link flag and symbol bitmap
 * are kept across saved state, and restoring calls init again.
 */
package de.velnerex.crm.module.entity.field;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupSymbolParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupResultContainerParcelable;
import de.velnerex.crm.module.lookup.parcelable.LookupSelectItemParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.Locale;

public class FieldSplittedLookupView extends FieldButtonView<AttributeValueLookupVOParcelable>
		implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener
{

	/**
	 * Description text; not focusable, with no input type, so it never takes keyboard input and
	 * only reacts to clicks.
	 */
	private AppCompatEditText splittedField;
	/**
	 * Whether a click on the description opens the linked entity; it also picks the description
	 * colour and is kept in saved state.
	 */
	private boolean mLinkLookupable;
	/**
	 * Non-null only while a delayed validation is pending; stopDelayTimer cancels it and clears
	 * it.
	 */
	private DelayTimer validationDelayTimer;
	/**
	 * Set by onTextChanged and consumed by afterTextChanged, so each edit arms the timer once.
	 */
	private boolean startTimer;
	/**
	 * Primary key from the last setValue, with null turned into an empty string; an empty key
	 * stops setSplittedFieldEditable from changing the listener or colour.
	 */
	private String mLookupPk;
	/**
	 * Bitmap currently shown, kept so that init and state restore can show it again.
	 */
	private Bitmap mSymbolBitmap;
	/**
	 * 20dp in pixels, used both as the image width and as both sides of the generated colour
	 * circle.
	 */
	private final int mSymbolSize = Utilities.dp2px(getContext(), 20);
	private ImageView mSymbolImage;

	public FieldSplittedLookupView(Context context)
	{
		super(context);
	}

	public FieldSplittedLookupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FieldSplittedLookupView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void create(AttributeMetaDataParcelable attrProperties, WorkSpaceTableModelParcelable wsModel,
			List<String> entitySelector)
	{
		super.create(attrProperties, wsModel, entitySelector);
		splittedField = new AppCompatEditText(getContext());
		splittedField.setEnabled(true);
		splittedField.setClickable(true);
		// Keyboard focus and input are switched off, but the view stays clickable so link clicks
		// still reach onClick.
		splittedField.setFocusable(false);
		splittedField.setFocusableInTouchMode(false);
		splittedField.setInputType(InputType.TYPE_NULL);
		splittedField.setSingleLine(true);
		splittedField.setEllipsize(TextUtils.TruncateAt.END);

		splittedField.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		splittedField.setGravity(Gravity.BOTTOM);
		splittedField.setBackgroundResource(0);

		field.mEditText.setGravity(Gravity.BOTTOM);

		splittedField.setId(Utilities.generateViewId(name + "_splittedField"));
		// Width is MATCH_PARENT when the description is visible, otherwise 0, which collapses the
		// view.
		int fieldHeight = AbstractFieldView.getViewHeight(getContext(), attrProperties.fieldHeight);
		LayoutParams layoutParams = new LayoutParams(initSplittedFieldWidth(attrProperties), fieldHeight);

		imageButton.setBackgroundColor(Color.TRANSPARENT);

		// With a symbol the order is button, symbol, description; without one the description sits
		// right of the button.
		if (attrProperties.displayLookupSymbol)
		{
			mSymbolImage = new ImageView(getContext());
			RelativeLayout.LayoutParams layoutParamsBitmap = new RelativeLayout.LayoutParams(mSymbolSize, fieldHeight);
			layoutParamsBitmap.addRule(RIGHT_OF, imageButton.getId());
			layoutParamsBitmap.addRule(ALIGN_PARENT_BOTTOM);
			layoutParamsBitmap.setMargins(0, 0, Utilities.dp2px(getContext(), 6), 0);
			mSymbolImage.setId(Utilities.generateViewId(name + "symbol_image"));
			addView(mSymbolImage, layoutParamsBitmap);
			layoutParams.addRule(RIGHT_OF, mSymbolImage.getId());
		}
		else
		{
			layoutParams.addRule(RIGHT_OF, imageButton.getId());
		}

		// When the key is hidden, a small grey caption with the display name goes top-left and the
		// description is bottom-aligned to it.
		if (!attrProperties.keyFieldVisible)
		{
			TextView fieldTextView = new TextView(getContext());
			fieldTextView.setFocusable(false);
			fieldTextView.setClickable(true);
			fieldTextView.setFocusableInTouchMode(false);
			fieldTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_little_smaller));
			fieldTextView.setTextColor(getResources().getColor(R.color.color_grey, null));
			fieldTextView.setGravity(Gravity.CENTER_VERTICAL);
			fieldTextView.setSingleLine();
			fieldTextView.setEllipsize(TextUtils.TruncateAt.END);
			fieldTextView.setId(Utilities.generateViewId("fieldTextView" + fieldHeight));
			fieldTextView.setPadding(Utilities.dp2px(getContext(), 6), 0, 0, 0);
			fieldTextView.setText(attrProperties.displayName);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					Utilities.dp2px(getContext(), 14));
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.addRule(ALIGN_PARENT_TOP);

			fieldTextView.setId(Utilities.generateViewId(name + "key_invisible_displayname"));
			addView(fieldTextView, lp);
			layoutParams.addRule(ALIGN_BOTTOM, fieldTextView.getId());
		}

		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		splittedField.setLayoutParams(layoutParams);
		addView(splittedField);
	}

	/**
	 * The context must be a CursorMainActivity, or the cast throws; the retained fragment found by
	 * tag is passed to the controller to check whether the lookup entity is available.
	 */
	private boolean isValidLookupEntity()
	{
		RetainedFragment retainedFragment = (RetainedFragment) ((CursorMainActivity) getContext()).getSupportFragmentManager()
				.findFragmentByTag("RETAINED_FRAGMENT_MAIN");
		return EntityMetaDataLogicController.isAvailable(attributeProperties.lookupEntity, retainedFragment);
	}

	@Override
	public boolean isChangedFromBaseValue()
	{
		// With no base value this always reports unchanged; otherwise it compares by equals.
		return getBaseValue() != null && !getBaseValue().equals(getValue());
	}

	@Override
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
	}

	/**
	 * The flag is always stored, but the listener and colour change only once the view exists and
	 * a primary key is set. The colour is indigo in link mode, otherwise black when editable and
	 * grey when not.
	 */
	public void setSplittedFieldEditable(boolean linkLookupable)
	{
		this.mLinkLookupable = linkLookupable;
		if (splittedField != null && !AttributeValueLookupVOParcelable.isEmptyKey(mLookupPk))
		{
			splittedField.setOnClickListener(mLinkLookupable ? this : null);
			splittedField.setTextColor(ContextCompat
					.getColor(getContext(), mLinkLookupable ? R.color.color_indigo_400 : isEditable() ? R.color.black : R.color.color_grey));
		}
	}

	@Override
	public void init(String fragmentTag)
	{
		super.init(fragmentTag);
		// Applies a link flag that was set before create or restored from state.
		setSplittedFieldEditable(mLinkLookupable);
		if (isEditable())
		{
			if (attributeProperties.keyFieldVisible)
			{
				// Removing before adding keeps a single registration when init runs again, as it
				// does after a state restore.
				getFieldTextView().mEditText.removeTextChangedListener(this);
				getFieldTextView().mEditText.addTextChangedListener(this);
				getFieldTextView().mEditText.setOnFocusChangeListener(this);
				getFieldTextView().mEditText.setSelectAllOnFocus(true);
			}
			imageButton.setOnClickListener(this);
		}
		// Shows a bitmap kept from an earlier setValue or restored from saved state.
		if (mSymbolBitmap != null)
			mSymbolImage.setImageBitmap(mSymbolBitmap);
	}

	@Override
	public void dispose()
	{
		super.dispose();

		// Mirrors init; stopping the timer here keeps a pending validation from firing after
		// disposal.
		if (getAttributeProperties() != null)
			if (attributeProperties.keyFieldVisible)
			{
				getFieldTextView().mEditText.removeTextChangedListener(this);
				getFieldTextView().mEditText.setOnFocusChangeListener(null);
				stopDelayTimer();
			}
		imageButton.setOnClickListener(null);
		if (splittedField != null)
			splittedField.setOnClickListener(null);
	}

	@Override
	public String getFieldType()
	{
		return AttributeType.LOOKUP_FIELD.name().toLowerCase(Locale.ROOT);
	}

	private int initSplittedFieldWidth(AttributeMetaDataParcelable attrProperties)
	{
		// A width of 0 hides the description when it is not to be shown.
		return attrProperties.descriptionFieldVisible ? LayoutParams.MATCH_PARENT : 0;
	}

	@Override
	public int initFieldWidth(AttributeMetaDataParcelable attrProperties)
	{
		// 132dp by default; largeKeyField is checked first, so it gives WRAP_CONTENT even when the
		// key is hidden, and a hidden key otherwise gets width 0.
		int width = Utilities.dp2px(getContext(), 132);
		if (attrProperties.largeKeyField)
			width = LayoutParams.WRAP_CONTENT;
		else if (!attrProperties.keyFieldVisible)
			width = 0;

		return width;
	}

	@Override
	public void setValue(AttributeValueLookupVOParcelable value, FieldChangeReason changeReason)
	{
		String key = "";
		String description = "";
		String pk = "";
		// A null value, or a null inner value, becomes a writable, readable placeholder whose
		// primary key comes from the controller. The local key, description and primary key stay
		// empty, so the display is cleared and mLookupPk is empty even if the placeholder has a
		// key.
		if (value == null || value.value == null)
		{
			value = new AttributeValueLookupVOParcelable();
			value.value = new LookupVOParcelable();
			value.value.pk = AttributeContainerLogicController
					.handleLookupPk(attributeProperties);
			value.value.key = "";
			value.value.description = "";
			value.writable = true;
			value.readable = true;
			mSymbolBitmap = null;
		}
		else
		{
			// Null parts turn into empty strings so the text views never receive null.
			key = value.value.key != null ? value.value.key : "";
			description = value.value.description != null ? value.value.description : "";
			pk = value.value.pk != null ? value.value.pk : "";
			value.writable = value.writable;
			value.readable = value.readable;
			value.status = value.status;
		}
		super.setValue(value, changeReason);
		getFieldTextView().mEditText.setText(key, changeReason, this, field);
		// Selects the whole key, so that for "1042" the range is 0 to 4.
		getFieldTextView().mEditText.setSelection(0, key.length());

		splittedField.setText(description);
		mLookupPk = pk;
		if (attributeProperties.displayLookupSymbol)
			setSymbol(value);

		// A rule check is fired only for user changes to fields listed in mFieldsWithRule.
		if (changeReason.isUserChange() && mFieldsWithRule.contains(attributeProperties.id))
			MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, attributeProperties.id,
					CheckFieldRuleEvent.ChangeType.LOOKUP);

		// Runs last so that any validation armed while the key text was being replaced is
		// cancelled.
		stopDelayTimer();
	}

	private void setSymbol(AttributeValueLookupVOParcelable value)
	{
		if (mSymbolImage != null)
		{
			// A previous bitmap is always cleared, so a value without a symbol shows the default.
			mSymbolBitmap = null;
			if (value.value != null && value.value.symbol != null)
			{
				mSymbolBitmap = null;
				// A colour code is read from the symbol data under the type's name.
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
				if (value.value.symbol.type == LookupSymbolParcelable.LookupSymbolType.COLOR_CODE)
				{
					String hexColorCode = value.value.symbol.data
							.get(LookupSymbolParcelable.LookupSymbolType.COLOR_CODE.toString()).toString();
					mSymbolBitmap = Utilities.createColoredCircleBitmap(mSymbolSize, mSymbolSize, Color.parseColor(hexColorCode));
				}
				else if (value.value.symbol.type == LookupSymbolParcelable.LookupSymbolType.IMAGE_ID)
				{
					// An image id is resolved through the metadata controller first and loaded
					// only if the result is not empty.
					String imageId = MetaDataLogicController.resolveValue(value.value.symbol.data
							.get(LookupSymbolParcelable.LookupSymbolType.IMAGE_ID.toString()).toString());
					if (!Utilities.isEmpty(imageId))
						mSymbolBitmap = Utilities.getImageAsBitmap(imageId);
				}
			}
			// Any case that produced no bitmap falls back to the default circle drawable.
			if (mSymbolBitmap == null)
				mSymbolBitmap = Utilities.getBitmap(getContext(), R.drawable.circle_symbol);

			mSymbolImage.setImageBitmap(mSymbolBitmap);
		}
	}

	@Override
	public void setBaseValue(AttributeValueLookupVOParcelable value, FieldChangeReason changeReason)
	{
		// Fills a missing primary key the same way setValue does for its placeholder, changing the
		// passed object; a null value goes to the superclass unchanged.
		if (value != null && value.value != null)
			value.value.pk = value.value.pk != null ? value.value.pk
					: AttributeContainerLogicController.handleLookupPk(attributeProperties);
		super.setBaseValue(value, changeReason);
	}

	@Override
	public void onClick(View v)
	{
		if (v == imageButton)
		{
			// The event kind depends on whether the lookup entity counts as an entity lookup:
			// LOOKUP_ENTITY if so, plain LOOKUP otherwise.
			DefaultObservable.getInstance().handleLookup(
					new LookupEvent(attributeProperties.id,
							AttributeValueLookupVOParcelable.isLookupEntity(attributeProperties.lookupEntity)
									? LookupEvent.Kind.LOOKUP_ENTITY
									: LookupEvent.Kind.LOOKUP, false, mFragmentTag));
		}
		else if (v == splittedField)
		{
			// Reached only when link mode attached this listener. The current value is wrapped as
			// the single item of a result container, and only if it is non-empty and its entity is
			// available.
			if (getValue() != null && !getValue().isEmpty() && isValidLookupEntity())
			{
				LookupResultContainerParcelable resultContainer = new LookupResultContainerParcelable();
				resultContainer.items = new ArrayList<>();
				LookupSelectItemParcelable lookupVO = new LookupSelectItemParcelable();
				lookupVO.lookupValue = getValue();
				resultContainer.items.add(lookupVO);
				DefaultObservable.getInstance()
						.handleLookup(new LookupEvent(attributeProperties.id, resultContainer,
								LookupEvent.Kind.LOOKUP_LINKED_ENTITY, false, mFragmentTag));
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		startTimer = true;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// An empty key does not arm the timer; clearing is handled when focus is lost.
		if (startTimer && s != null && !s.toString().equals(""))
		{
			startDelayTimer();
			startTimer = false;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// On losing focus the pending timer is cancelled first. Validation is posted when a value
		// exists, the activity is reachable, and the typed key differs from the stored key or the
		// primary key is empty: stored "A1" with typed "A2" validates. A null value instead posts
		// a LOOKUP_RESULT holding one null item. In any other case nothing is posted.
		if (!hasFocus)
		{
			startTimer = false;
			stopDelayTimer();
			AttributeValueLookupVOParcelable value = getValue();
			if (value != null && value.value != null && Utilities.isReachable((Activity) splittedField.getContext()) &&
					(!getFieldTextView().mEditText.getText().toString().equals(value.value.key)
							|| Utilities.isEmpty(value.value.pk)))
			{
				DefaultObservable.getInstance()
						.handleLookup(
								new LookupEvent(attributeProperties.id, LookupEvent.Kind.VALIDATION, true, mFragmentTag));
			}
			else if (value == null)
			{
				LookupResultContainerParcelable resultContainer = new LookupResultContainerParcelable();
				resultContainer.items = new ArrayList<>();

				LookupSelectItemParcelable lookupVO = new LookupSelectItemParcelable();
				lookupVO.lookupValue = null;
				resultContainer.items.add(lookupVO);
				DefaultObservable.getInstance()
						.handleLookup(new LookupEvent(attributeProperties.id, resultContainer,
								LookupEvent.Kind.LOOKUP_RESULT, true, mFragmentTag));
			}
		}
	}

	void startDelayTimer()
	{
		stopDelayTimer();

		// persist is fixed when the timer is scheduled, not when it runs: true if there is no
		// value or the typed text differs from the stored key.
		final boolean persist = getValue() == null || getValue().value == null
				|| !getFieldTextView().mEditText.getText().toString().equals(getValue().value.key);
		validationDelayTimer = new DelayTimer(getContext());
		validationDelayTimer.startDelayTimer(getName(), new TimerTask()
		{
			@Override
			public void run()
			{
				// The event is posted only when persist is true, so its flag argument is false
				// whenever an event is sent.
				if (persist)
					DefaultObservable.getInstance().handleLookup(new LookupEvent(attributeProperties.id, LookupEvent.Kind.VALIDATION,
							!persist, mFragmentTag));
			}
		});
	}

	public void stopDelayTimer()
	{
		// Can be called repeatedly; clearing the reference lets the next start create a new timer.
		if (validationDelayTimer != null)
		{
			validationDelayTimer.stopDelayClickTimer();
			validationDelayTimer = null;
		}
	}

	public FieldTextView getFieldTextView()
	{
		// Returns null for any other field type, but callers here use mEditText directly, so they
		// expect a FieldTextView.
		if (field instanceof FieldTextView)
			return (FieldTextView) field;

		return null;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			Parcelable p = b.getParcelable("instanceState");
			// Keys match those written in onSaveInstanceState; a missing symbol entry gives null.
			mLinkLookupable = b.getBoolean("linkLookup");
			mSymbolBitmap = b.getParcelable("symbol");
			super.onRestoreInstanceState(p);
		}
		// init runs even when the state is not a Bundle, so listeners, link state and symbol are
		// always applied again.
		init(mFragmentTag);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle b = new Bundle();
		b.putParcelable("instanceState", super.onSaveInstanceState());
		b.putBoolean("linkLookup", mLinkLookupable);

		if (mSymbolBitmap != null)
			b.putParcelable("symbol", mSymbolBitmap);
		return b;
	}
}
