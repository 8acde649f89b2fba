/*
 * Single-line text field that masks its input as a password. The value lives in a
 * DefaultEditTextView, getValue reads it back, and isChangedFromBaseValue compares that reading
 * with the base value through CompareAttributes. The base and current values are saved and
 * restored with the view's instance state in one Bundle.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

public class FieldPasswordView extends AbstractFieldView<AttributeValueStringParcelable> {

	public FieldPasswordView(Context context) {
		this(context, null);
	}
	public FieldPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public FieldPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View getFieldView(int index) {
		mEditText = new DefaultEditTextView(getContext());
		mEditText.create(mAttributeProperties, mWorkSpaceTableModel);
		return mEditText;
	}

	@Override
	public void setEditable(boolean value) {
		super.setEditable(value);
		// Passes the editable flag to the inner edit text after the base class has handled it.
		mEditText.configure(value);
	}

	@Override
	public void init(String fragmentTag) {
		super.init(fragmentTag);
		mEditText.init(fragmentTag);
		// Applied after mEditText.init; the text class combined with the password variation shows
		// the characters masked.
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void setValue(final AttributeValueStringParcelable value, FieldChangeReason reason) {
		mEditText.setText(value != null && value.value != null ? value.value : "", reason, this);
		super.setValue(value, reason);
	}

	@Override
	public AttributeValueStringParcelable getValue() {
		// Empty text yields a parcelable whose value is never assigned, instead of one that holds
		// an empty string.
		if (Utilities.isEmpty(String.valueOf(mEditText.getText()))) {
			return new AttributeValueStringParcelable();
		} else {
			final AttributeValueStringParcelable current = new AttributeValueStringParcelable();
			current.value = mEditText.getText().toString();
			return current;
		}
	}

	@Override
	public boolean isChangedFromBaseValue() {
		return !CompareAttributes.areEqual(getValue(), getBaseValue());
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Wraps the superclass state together with both values so they survive recreation; these
		// keys must match the ones read in onRestoreInstanceState.
		Bundle state = new Bundle();
		Parcelable superState = super.onSaveInstanceState();
		state.putParcelable("instanceState", superState);
		state.putParcelable("mBaseValue", mBaseValue);
		state.putParcelable("mValue", mValue);
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable savedState) {
		if (savedState instanceof Bundle) {
			Bundle state = (Bundle) savedState;
			// The superclass must get back exactly the state it saved, so the inner state is
			// unwrapped before the call below; a state that is not a Bundle is passed on
			// unchanged.
			savedState = state.getParcelable("instanceState");
			mBaseValue = state.getParcelable("mBaseValue");
			mValue = state.getParcelable("mValue");
		}
		super.onRestoreInstanceState(savedState);
	}
}
