package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBigDecimalParcelable;
import de.velnerex.crm.util.Utilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Decimal field for BigDecimal attributes. Like FieldDecimalView, but the typed text is parsed
 * into a BigDecimal, so no digits are lost to double rounding, and the bounds are compared as
 * BigDecimal.
 */
public class FieldBigDecimalView extends AbstractFieldDecimalView<AttributeValueBigDecimalParcelable> {

    public FieldBigDecimalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldBigDecimalView(Context context) {
        super(context);
    }

    public FieldBigDecimalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AttributeValueBigDecimalParcelable convertValueToNumber(String currentText) {
        AttributeValueBigDecimalParcelable value = new AttributeValueBigDecimalParcelable();
        value.readable = mAttributeProperties.readable;
        // Writability is worked out on every call from whether the current entry is new.
        value.writable = !mAttributeProperties.isReadOnly(AttributeContainerLogicController
                .isNewEntry(mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry));
        // Empty text or a lone minus sign gives a null value.
        if (Utilities.isEmpty(currentText) || currentText.equals("-")) {
            value.value = null;
            return value;
        }

        // The default locale sets the separators, as in FieldDecimalView. If parsing fails, the
        // value stays null and the error is only logged.
        DecimalFormat formatter = new DecimalFormat();
        // Without this, DecimalFormat.parse returns a Long or a Double, and the cast below would
        // fail.
        formatter.setParseBigDecimal(true);
        try {
            // Parsing stops at the first character it cannot read, so "12abc" gives 12 without an
            // error.
            value.value = (BigDecimal) formatter.parse(currentText);
        } catch (ParseException e) {
            Log.e(this.getClass().getName(), "Error while trying to parse " + currentText + " to BigDecimal!", e);
        }

        return value;
    }

    @Override
    protected void verifyNumberValidation(ValidVO valid, AttributeValueBigDecimalParcelable number) {
        // Bounds that are not set are not checked. The maximum is checked first, so only one
        // message is set.
        if (!Utilities.isEmpty(getAttributeProperties().maximum)
                && new BigDecimal(getAttributeProperties().maximum).compareTo(number.value) < 0) {
            createPassMaximumMessage(valid);

        } else if (!Utilities.isEmpty(getAttributeProperties().minimum)
                && new BigDecimal(getAttributeProperties().minimum).compareTo(number.value) > 0) {
            createPassMinimumMessage(valid);
        }
    }
}
