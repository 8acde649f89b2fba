/*
 * Text-based field whose input is a DefaultEditTextView built in getFieldView; for string values
 * the edit text holds the live value, which getValue copies back into mValue. init registers the
 * view as a text watcher, and as an integer-only key listener if configured, and dispose undoes
 * both. Each edit reports the current value through fireFieldValueTyped, and the base and current
 * values are saved in a bundle with the superclass state.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

public class FieldTextView<T extends AbstractAttributeValueParcelable> extends AbstractFieldView<T> implements TextWatcher
{

	public FieldTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FieldTextView(Context context)
	{
		this(context, null);
	}

	public FieldTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Gravity is TOP for more than one line and BOTTOM for one; setLines sets both the minimum and
	 * the maximum, so the height is fixed.
	 */
	@Override
	protected View getFieldView(int lines)
	{
		mEditText = new DefaultEditTextView(getContext());
		mEditText.create(mAttributeProperties, mWorkSpaceTableModel);
		mEditText.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.color_grey_300));
		mEditText.setEms(20);
		mEditText.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		mEditText.setGravity(lines > 1 ? Gravity.TOP : Gravity.BOTTOM);

		setLines(lines);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mEditText.setLayoutParams(layoutParams);

		return mEditText;
	}

	private void setLines(int lines)
	{
		mEditText.setSingleLine(lines == 1);
		mEditText.setMaxLines(lines);
		mEditText.setMinLines(lines);
		mEditText.setHorizontallyScrolling(lines == 1);
	}

	@Override
	public void init(String fragmentTag)
	{
		mEditText.init(fragmentTag);
		// Removing first keeps a single registration if init is called more than once.
		mEditText.removeTextChangedListener(this);
		mEditText.addTextChangedListener(this);
		// DigitsKeyListener with sign true and decimal false accepts signed integers: "-42" is
		// allowed, "4.2" is not.
		if (mAttributeProperties.numericLookup || mAttributeProperties.integerInputOnly)
			mEditText.setKeyListener(DigitsKeyListener.getInstance(true, false));

		super.init(fragmentTag);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (mAttributeProperties.numericLookup || mAttributeProperties.integerInputOnly)
			mEditText.setKeyListener(null);
		mEditText.removeTextChangedListener(this);
	}

	@Override
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		mEditText.configure(editable);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void setValue(T value, FieldChangeReason changeReason)
	{
		// Only string values are written into the edit text; other value types just go to the
		// superclass.
		if (value instanceof AttributeValueStringParcelable)
			mEditText.setText(((AttributeValueStringParcelable) value).value, changeReason, this);
		super.setValue(value, changeReason);
	}

	@Override
	public T getValue()
	{
		// Each call copies the current text into mValue in place; null text falls back to the
		// superclass value.
		if (mValue instanceof AttributeValueStringParcelable)
		{
			mValue.value = mEditText.getText() == null ? super.getValue().value : mEditText.getText().toString();
			return mValue;
		}
		return super.getValue();
	}

	@Override
	public boolean isChangedFromBaseValue()
	{
		// Null and empty count as equal, so a null base with "" typed is not a change; every other
		// case, including non-string values, uses CompareAttributes.
		return mValue instanceof AttributeValueStringParcelable && mBaseValue != null && getValue() != null &&
			   ((mBaseValue.value == null && Utilities.isEmpty(((AttributeValueStringParcelable) mValue).value)) ||
					   (((AttributeValueStringParcelable) mValue).value == null &&
							   Utilities.isEmpty(((AttributeValueStringParcelable) mBaseValue).value)))
				? false : !CompareAttributes.areEqual(getBaseValue(), getValue());
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// Fires on each edit, and getValue has already copied the text into the value it reports.
		MaskEventLogicController.fireFieldValueTyped(mAttributeProperties.id, getValue(), mFragmentTag);
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		// Keys must match those read in onRestoreInstanceState.
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putParcelable("mBaseValue", mBaseValue);
		bundle.putParcelable("mValue", mValue);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle tmpBundle = (Bundle) state;
			Parcelable parcelable = tmpBundle.getParcelable("instanceState");
			mBaseValue = tmpBundle.getParcelable("mBaseValue");
			mValue = tmpBundle.getParcelable("mValue");
			state = parcelable;
		}
		super.onRestoreInstanceState(state);
	}
}
