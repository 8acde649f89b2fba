/*
 * Edits an integer attribute through the base number view. It parses the typed text into an
 * AttributeValueIntegerParcelable, limits key input to signed integers and checks the result
 * against the attribute's minimum and maximum.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;

import de.velnerex.crm.R;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.util.Utilities;

public class FieldIntegerView extends AbstractFieldNumberView<AttributeValueIntegerParcelable> {

    public FieldIntegerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldIntegerView(Context context) {
        super(context);
    }

    public FieldIntegerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AttributeValueIntegerParcelable convertValueToNumber(String userInputString) {
        AttributeValueIntegerParcelable newNumberValue = new AttributeValueIntegerParcelable();
        newNumberValue.readable = mAttributeProperties.readable;
        // Whether the value is writable depends on whether the current entry is new, which
        // isReadOnly receives as its argument.
        newNumberValue.writable = !mAttributeProperties.isReadOnly(AttributeContainerLogicController.isNewEntry(mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry));
        // Empty text or a lone "-" typed before any digits gives null instead of a parse error;
        // "-42" gives -42.
        newNumberValue.value = Utilities.isEmpty(userInputString) || userInputString.equals("-") ? null : Integer.valueOf(userInputString);
        return newNumberValue;
    }

    @Override
    protected KeyListener getNumberKeyListener() {
        return new SignedIntegerKeyListener<>(Integer.class);
    }

    @Override
    protected void verifyNumberValidation(ValidVO valid, AttributeValueIntegerParcelable value) {
        // Limits are parsed from the attribute's strings on each call, and value.value must be
        // non-null because intValue is called on it. The maximum is tested first, so only one
        // message is set: with maximum "100", a value of 150 fails as over the maximum.
        if (Integer.valueOf(getAttributeProperties().maximum) < value.value.intValue()) {
            valid.mValidationMessage = getResources().getString(R.string.validation_overMax_message) + ": " + getAttributeProperties().displayName;
            valid.mValidationDetailMessage = getResources().getString(R.string.validation_overMax_detail, getAttributeProperties().maximum);
            valid.mIsValid = false;
            valid.status = ValidVO.STATUS.ERROR;
            valid.mIsUserChange = true;
            valid.mValidationDrawableRes = R.drawable.ic_error;

        } else if (Integer.valueOf(getAttributeProperties().minimum) > value.value.intValue()) {
            valid.mValidationMessage = getResources().getString(R.string.validation_belowMin_message) + ": " + getAttributeProperties().displayName;
            valid.mValidationDetailMessage = getResources().getString(R.string.validation_belowMin_detail, getAttributeProperties().minimum);
            valid.mIsValid = false;
            valid.status = ValidVO.STATUS.ERROR;
            valid.mIsUserChange = true;
            valid.mValidationDrawableRes = R.drawable.ic_error;
        }
    }
}
