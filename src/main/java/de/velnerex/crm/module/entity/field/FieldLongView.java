/*
 * Edits a long attribute through the base number view. It parses the typed text into an
 * AttributeValueLongParcelable, restricts input to signed whole numbers, fills the edit text from
 * the value's toString, and checks the value against the attribute's minimum and maximum.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import de.velnerex.crm.R;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.util.Utilities;

public class FieldLongView extends AbstractFieldNumberView<AttributeValueLongParcelable> {

    public FieldLongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldLongView(Context context) {
        super(context);
    }

    public FieldLongView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AttributeValueLongParcelable convertValueToNumber(String userInputString) {
        AttributeValueLongParcelable newNumberValue = new AttributeValueLongParcelable();
        newNumberValue.readable = mAttributeProperties.readable;
        // Writability follows the read-only rule for whether the current entry is new.
        newNumberValue.writable = !mAttributeProperties.isReadOnly(AttributeContainerLogicController.isNewEntry(mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry));
        // Empty text or a lone "-" gives null; otherwise Long.valueOf parses it, so "-9000000000"
        // works where an int would overflow.
        newNumberValue.value = Utilities.isEmpty(userInputString) || userInputString.equals("-") ? null : Long.valueOf(userInputString);
        return newNumberValue;
    }

    @Override
    protected KeyListener getNumberKeyListener() {
        return new SignedIntegerKeyListener<>(Long.class);
    }

    @Override
    protected String formatEditValue(@NonNull AttributeValueLongParcelable value) {
        // The edit text is whatever the parcelable's toString returns; the caller guarantees a
        // non-null value.
        return value.toString();
    }

    @Override
    protected void verifyNumberValidation(ValidVO valid, AttributeValueLongParcelable value) {
        // Limits are parsed as longs on each call, and value.value must be non-null because
        // longValue is called on it. The maximum is tested first: with maximum "1000", a value of
        // 1500 fails as over the maximum.
        if (Long.valueOf(getAttributeProperties().maximum) < value.value.longValue()) {
            valid.mValidationMessage = getResources().getString(R.string.validation_overMax_message) + ": " + getAttributeProperties().displayName;
            valid.mValidationDetailMessage = getResources().getString(R.string.validation_overMax_detail, getAttributeProperties().maximum);
            valid.mIsValid = false;
            valid.status = ValidVO.STATUS.ERROR;
            valid.mIsUserChange = true;
            valid.mValidationDrawableRes = R.drawable.ic_error;

        } else if (Long.valueOf(getAttributeProperties().minimum) > value.value.longValue()) {
            valid.mValidationMessage = getResources().getString(R.string.validation_belowMin_message) + ": " + getAttributeProperties().displayName;
            valid.mValidationDetailMessage = getResources().getString(R.string.validation_belowMin_detail, getAttributeProperties().minimum);
            valid.mIsValid = false;
            valid.status = ValidVO.STATUS.ERROR;
            valid.mIsUserChange = true;
            valid.mValidationDrawableRes = R.drawable.ic_error;
        }
    }
}
