package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;

import java.text.DecimalFormat;

/**
 * Abstract class which needs only to be handled if the field is a decimal field where the
 * keyboard has not only to input a '-' in front and only one comma, which is needed for
 * decimal values.
 */
public abstract class AbstractFieldDecimalView<T extends AbstractAttributeValueParcelable> extends AbstractFieldNumberView<T> {

    public AbstractFieldDecimalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFieldDecimalView(Context context) {
        super(context);
    }

    public AbstractFieldDecimalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * This method returns a KeyListener that allows ony numbers plus one separator and minus as
     * the first letter.
     *
     * @return Signed KeyListener that filters the inputs
     */
    @Override
    protected KeyListener getNumberKeyListener() {
        // Allows digits, one decimal separator and a leading minus as set by the attribute
        // properties.
        return new SignedDecimalKeyListener(getAttributeProperties());
    }



    @Override
    protected String formatEditValue(@NonNull T value) {
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        // No grouping, so the edit text parses back; with editDigits 0 one fraction digit is still
        // forced, e.g. 5 shows as "5.0" in a locale using ".".
        format.setDecimalSeparatorAlwaysShown(mAttributeProperties.editDigits > 0);
        // With editDigits 2, 3.1 becomes "3.10"; min and max are equal so the width is fixed.
        format.setMaximumFractionDigits(mAttributeProperties.editDigits > 0 ? mAttributeProperties.editDigits : 1);
        format.setMinimumFractionDigits(mAttributeProperties.editDigits > 0 ? mAttributeProperties.editDigits : 1);
        return format.format(value.value);
    }


    /**
     * Here we create the message for the case that we are above the maximum value
     *
     * @param validVO Normal data to map to the label that shows it to the user.
     */
    protected void createPassMaximumMessage(ValidVO validVO) {
        // The message names the field and the detail shows the configured maximum.
        validVO.mValidationMessage = getResources().getString(R.string.validation_overMax_message) + ": " + getAttributeProperties().displayName;
        validVO.mValidationDetailMessage = getResources().getString(R.string.validation_overMax_detail, getAttributeProperties().maximum);
        validVO.mIsValid = false;
        // ERROR status makes ValidateEntryCommand treat the field as blocking.
        validVO.status = ValidVO.STATUS.ERROR;
        validVO.mIsUserChange = true;
        validVO.mValidationDrawableRes = R.drawable.ic_error;
    }


    /**
     * Here we create the message for the case that we are below the minimum value
     *
     * @param validVO Normal data to map to the label that shows it to the user.
     */
    protected void createPassMinimumMessage(ValidVO validVO) {
        validVO.mValidationMessage = getResources().getString(R.string.validation_belowMin_message) + ": " + getAttributeProperties().displayName;
        validVO.mValidationDetailMessage = getResources().getString(R.string.validation_belowMin_detail, getAttributeProperties().minimum);
        validVO.mIsValid = false;
        validVO.status = ValidVO.STATUS.ERROR;
        validVO.mIsUserChange = true;
        validVO.mValidationDrawableRes = R.drawable.ic_error;
    }
}
