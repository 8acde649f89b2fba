/*
 * Multi-line text field: getView builds a top-aligned DefaultEditTextView, while setValue and
 * getValue go through the inherited memoView.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;

public class FieldMemoView extends AbstractDescriptionView<DefaultEditTextView> {

	public FieldMemoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FieldMemoView(Context context) {
		this(context, null);
	}

	public FieldMemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected DefaultEditTextView getView() {
		mEditText = new DefaultEditTextView(getContext());
		mEditText.create(mAttributeProperties, mWorkSpaceTableModel);
		// Top gravity starts the text at the first line of a taller box.
		mEditText.setGravity(Gravity.TOP);
		return mEditText;
	}

	@Override
	public void init(String fragmentTag) {
		super.init(fragmentTag);
		memoView.init(mFragmentTag);
	}

	@Override
	protected DescriptionViewEvent.Kind getKind() {
		return DescriptionViewEvent.Kind.MEMO;
	}

	@Override
	public void setValue(AttributeValueStringParcelable value, FieldChangeReason reason) {
		memoView.setText(value != null && value.value != null ? value.value : "");
		// The rule check fires only for user edits on fields listed in mFieldsWithRule, and only
		// when the text now in memoView differs from the base value. It runs before
		// super.setValue.
		if (reason.isUserChange() && mFieldsWithRule.contains(mAttributeProperties.id) && !getBaseValue().equals(getValue())) {
			MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, mAttributeProperties.id, CheckFieldRuleEvent.ChangeType.ENTER);
		}
		super.setValue(value, reason);
	}

	@Override
	public AttributeValueStringParcelable getValue() {
		// Builds a fresh parcelable from memoView's current text on every call and stores it as
		// mValue.
		mValue = new AttributeValueStringParcelable();
		mValue.value = String.valueOf(memoView.getText());
		return mValue;
	}
}
