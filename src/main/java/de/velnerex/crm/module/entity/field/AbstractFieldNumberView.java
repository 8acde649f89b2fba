package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Abstract class which is extended by all views showing only numbers (Integer, Double, Float, Long .....)
 * This class is needed to handle the special case to show the units in the same field and stop doing this
 * if the user is focusing the field and to start to show again the value together with the unit if he changed
 * and left the field...
 */
public abstract class AbstractFieldNumberView<T extends AbstractAttributeValueParcelable> extends FieldTextView<T> implements View.OnFocusChangeListener {

    public AbstractFieldNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFieldNumberView(Context context) {
        super(context);
    }

    public AbstractFieldNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * This method gets used for formatting the value that gets set into the text, if the user focused the view.
     *
     * @param value This type of value to show.
     * @return string where the given value has to be formatted into
     */
    protected String formatEditValue(@NonNull T value) {
        // Default locale, no grouping, so equal values give equal strings; isChangedFromBaseValue
        // relies on this.
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        return format.format(value.value);
    }


    /**
     * Here we need to register for the onFocusChanged Event
     *
     * @param fieldName This is the name that is passed on to the super implementation
     */
    @Override
    public void init(String fieldName) {
        super.init(fieldName);
        // The view listens to its own EditText to switch between edit and display format on focus.
        mEditText.setOnFocusChangeListener(AbstractFieldNumberView.this);
        mEditText.setKeyListener(getNumberKeyListener());
    }


    /**
     * Here we need to remove the listener for the onFocusChange Events
     */
    @Override
    public void dispose() {
        super.dispose();
        mEditText.setOnFocusChangeListener(null);
        // Listeners are removed in dispose so the EditText keeps no reference back to this view.
        mEditText.setKeyListener(null);
    }


    /**
     * Here we call the super implementation and then set up our own way of showiung the unit in case that we aren´t
     * edeting the text.
     *
     * @param value The value the user wants to be inserted into the Field.
     * @param changeReason This reason for the setValue call. This determines if the OnTextChangedListener should be called.
     */
    @Override
    public void setValue(T value, FieldChangeReason changeReason) {
        super.setValue(value, changeReason);

        // Shows the display form with unit; the edit form appears only on focus.
        mEditText.setText(formatRenderValue(mEditText.mAttributeProperties, (Number) (value != null ? value.value : null)), changeReason, this);
    }


    /**
     * This method checks if this views internal value is differing from the base value that we received at the begin
     * so that we could check if we have to save.
     *
     * @return bool state if both values differ (true) or are equal (false)
     */
    @Override
    public boolean isChangedFromBaseValue() {

        T internalValue = getValue();

        if (CompareAttributes.areEqual(getBaseValue(), internalValue)) {
            return false;
        } else if (!(getBaseValue() == null || getBaseValue().value == null || internalValue == null || internalValue.value == null)) {
            return !CompareAttributes.areEqual(formatEditValue(getBaseValue()), formatEditValue(internalValue));
        } else {
            // One side null or holding a null value while the other does not counts as changed.
            return true;
        }
    }


    /**
     * We need to call the super impl, for getting the value from a valid text|
     *
     * @param s The editable, where the user currently inserted some text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The typed text is parsed into the value before the base listener runs, so it sees the
        // new value.
        super.setValue(convertValueToNumber(mEditText.getText().toString()), FieldChangeReason.USER_CHANGE);

        super.afterTextChanged(s);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On focus the plain edit text replaces the unit text, so the unit is never parsed.
            super.setValue(mValue, FieldChangeReason.PROGRAMMATIC_CHANGE);
            mEditText.setText((mValue != null && mValue.value != null) ? formatEditValue(mValue) : "", FieldChangeReason.PROGRAMMATIC_CHANGE, this);
        } else {
            // On leaving, the text is parsed back and reformatted with unit and grouping.
            super.setValue(convertValueToNumber(mEditText.getText().toString()), FieldChangeReason.PROGRAMMATIC_CHANGE);
            mEditText.setText(formatRenderValue(mEditText.mAttributeProperties, (Number) (mValue != null ? mValue.value : null)), FieldChangeReason.PROGRAMMATIC_CHANGE, this);

            /*
             Emit FieldRule-Check event
             */
            if (mFieldsWithRule.contains(mAttributeProperties.id) && (getBaseValue() != null ? !getBaseValue().equals(getValue()) : getValue() != null)) {
                MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, mAttributeProperties.id, CheckFieldRuleEvent.ChangeType.ENTER);
            }
        }
    }


    /**
     * Here we format the given number into the render value, with the unit if present.
     *
     * @param attributeProperties
     *            Here is the attributeinfo needed for also printing the baseValue -> its maybe already changed
     * @param value
     *            The value that the user has changed -> in this form now we couldn't do this with {@link #mValue} because EditText also uses this field
     *
     * @return String where the value gets formated
     */
    private String formatRenderValue(AttributeMetaDataParcelable attributeProperties, Number value) {

        NumberFormat format;
        if (Utilities.isEmpty(mAttributeProperties.unit)) {
            // Grouping follows useGrouping below; at most three fraction digits unless
            // displayDigits is set.
            format = new DecimalFormat("###,###.###", new DecimalFormatSymbols(Locale.getDefault()));
        } else {
            // The unit is added as a literal suffix, e.g. 1234.5 with unit "kg" gives "1,234.5 kg"
            // with grouping in an English locale.
            format = new DecimalFormat("###,###.### '" + mAttributeProperties.unit.replace("'", "''") + "'", new DecimalFormatSymbols(Locale.getDefault()));
        }

        if (attributeProperties.displayDigits > 0) {
            format.setMaximumFractionDigits(attributeProperties.displayDigits);
            format.setMinimumFractionDigits(attributeProperties.displayDigits);
        }

        format.setGroupingUsed(attributeProperties.useGrouping);

        // A null value shows only the unit, or null when there is none.
        return value != null ? format.format(value) : mAttributeProperties.unit;
    }


    /**
     * This method is checking if the string representation of the field is a number too.
     * The super implementation is run first; only if it reports a valid value the number checks follow.
     *
     * @param value The value that the user inserted and that should be checked for his validity
     * @return This object where the State (error, warning...) and some messages are stored if a problem occured.
     */
    @Override
    public ValidVO isValid(T value) {
        ValidVO validVO = super.isValid(value);

        // if the super implementation has detected an error here we stop the validation and return immediately here..
        if (!validVO.mIsValid)
            return validVO;

        String valueStr = mEditText.getText().toString().trim();

        // Empty text or a lone minus sign skips the number checks and keeps super's result.
        if (!Utilities.isEmpty(valueStr) && !valueStr.equals("-")) {
            if (value != null &&  value.value != null) {
                // after the superimplementation the error message is build but know at work we handle also if the edit string could be transformed
                validVO = new ValidVO();
                try {
                    verifyNumberValidation(validVO, value);
                    // If no exception has been thrown above we could assume that the input has been in fact correct (or the user has not changed anything!)
                    mEditText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black_overlay));
                } catch (NumberFormatException e) {
                    validVO.mIsValid = false;
                    validVO.status = ValidVO.STATUS.ERROR;
                    // The message names the value's type, e.g. "Wert kann nicht zu einem Integer
                    // formatiert werden!".
                    validVO.mValidationMessage = "Wert kann nicht zu einem " + value._type + " formatiert werden!";
                    mEditText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_red));
                }
            }
        }

        return validVO;
    }



    /***************************************************** Abstract methods that needs to be overridden *******************************************************/




    /**
     * Here we should get a KeyListener that could be used for inserting right values...
     *
     * @return KeyListener that suits the not yet kown basic type, its just a placeholder here
     */
    protected abstract KeyListener getNumberKeyListener();


    /**
     * To validate the given value which is still a string we need to convert this string and,
     * if in fact the string could not be converted we need to verify the reason and know create
     * the message with more detail to show it to the user.
     *
     * @param validVO This is the internal VO that should be set with some data.
     * @param value This is the internal VO that that should contain right after this call the data that is saved in the string because it is a valid number
     *
     * @throws NumberFormatException if the string in fact could not be converted into a value because of some reasons
     */
    protected abstract void verifyNumberValidation(ValidVO validVO,  T value);


    /**
     * This method converts the valu of the teststring into an T of the below case.
     * This method needs to be implemented in the child, because we currently don't know the T
     *
     * @return Correct value converted to this value type.
     */
    protected abstract T convertValueToNumber(String text);

}
