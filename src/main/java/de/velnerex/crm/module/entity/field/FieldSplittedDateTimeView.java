/*
 * A form field for a timestamp attribute. It shows the date in the base field's edit text and,
 * when the attribute's time field is visible, the hour and minute in a second edit text to its
 * right, followed by a clear button. Neither text takes typed input: clicks publish date or time
 * selection events through DefaultObservable, and new values arrive through setValue. setValue
 * fills both texts from the timestamp and passes the parcelable to the superclass. getValue and
 * isChangedFromBaseValue read it back from the superclass at second precision.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Timestamp field splitted into Date and Time field
 */
public class FieldSplittedDateTimeView extends FieldButtonView<AttributeValueTimeStampParcelable> implements View.OnClickListener {

    /**
     * Time text; stays null when the attribute's timeFieldVisible flag is false, so every use
     * checks for null.
     */
    private AppCompatEditText splittedField;
    /**
     * Created in every create call, but only shown once setValue gets a non-null value while the
     * field is editable.
     */
    private ImageButton mClearDateButton;

    public FieldSplittedDateTimeView(Context context) {
        super(context);
    }

    public FieldSplittedDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldSplittedDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Create view
     */
    @Override
    public void create(AttributeMetaDataParcelable attributeProperties, WorkSpaceTableModelParcelable tableModel, @Nullable List<String> permittedFields) {
        // Runs before the new views are added, since they are positioned relative to field's id
        // and get ids built from name.
        super.create(attributeProperties, tableModel, permittedFields);

        // create time field view
        if (attributeProperties.timeFieldVisible) {
            // Not focusable and with TYPE_NULL input, so no keyboard opens and only clicks reach
            // it.
            splittedField = new AppCompatEditText(getContext());
            splittedField.setFocusable(false);
            splittedField.setFocusableInTouchMode(false);
            splittedField.setInputType(InputType.TYPE_NULL);
            splittedField.setSingleLine(true);
            splittedField.setEllipsize(TextUtils.TruncateAt.END);
            splittedField.setGravity(Gravity.BOTTOM);
            splittedField.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
            splittedField.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.color_grey_300));
            // 66dp wide, with the height taken from the attribute's fieldHeight, placed right of
            // the date field with a 16dp gap and aligned to the bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utilities.dp2px(getContext(), 66), getViewHeight(getContext(), attributeProperties.fieldHeight));
            params.setMargins(Utilities.dp2px(getContext(), 16), 0, 0, 0);
            params.addRule(RelativeLayout.RIGHT_OF, field.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            splittedField.setLayoutParams(params);
            // The id comes from name so that the clear button's RIGHT_OF rule below can refer to
            // it.
            splittedField.setId(Utilities.generateViewId(name + "_splittedDateTimeField"));
            this.addView(splittedField);
        }

        // create date reset button
        mClearDateButton = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_date);
        mClearDateButton.setImageDrawable(drawable);

        mClearDateButton.setId(Utilities.generateViewId(name + "_deleteButton"));

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                Utilities.dp2px(getContext(), 48),
                Utilities.dp2px(getContext(), 48));

        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // splittedField is non-null exactly when timeFieldVisible is true, because both depend on
        // the same flag, so the button follows the last visible text.
        buttonParams.addRule(RelativeLayout.RIGHT_OF, attributeProperties.timeFieldVisible
                ? splittedField.getId()
                : field.getId());

        mClearDateButton.setLayoutParams(buttonParams);
        // INVISIBLE rather than GONE keeps the button's 48dp slot in the layout.
        mClearDateButton.setVisibility(View.INVISIBLE);

        this.addView(mClearDateButton);

        this.setTag("dateField" + name);
    }


    /**
     * Allow 132 dp for field
     */
    @Override
    public int initFieldWidth(AttributeMetaDataParcelable attributeProperties) {
        // Fixed width; the attribute's properties are ignored.
        return Utilities.dp2px(getContext(), 132);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        // Reapplied after super.setEditable so the date text never becomes typeable, whatever the
        // superclass sets.
        getEditTextView().setFocusable(false);
        getEditTextView().setFocusableInTouchMode(false);
        getEditTextView().setInputType(InputType.TYPE_NULL);

        if (splittedField != null) {
            // Black when editable, grey when read-only.
            splittedField.setTextColor(ContextCompat.getColor(getContext(), isEditable() ? R.color.black : R.color.color_grey));
        }

        // Click listeners are attached only for editable fields; read-only fields never open a
        // selector.
        if (isEditable()) {
            mClearDateButton.setOnClickListener(this);
            getEditTextView().setOnClickListener(this);

            if (splittedField != null) {
                splittedField.setOnClickListener(this);
            }
        }
    }

    /**
     * Clear listeners
     */
    @Override
    public void dispose() {
        super.dispose();

        // Mirrors setEditable and removes listeners only when the field is currently editable.
        if (isEditable()) {
            mClearDateButton.setOnClickListener(null);
            getEditTextView().setOnClickListener(null);
            if (splittedField != null) {
                splittedField.setOnClickListener(null);
            }
        }
    }

    @Override
    public void init(String baseValue) {
        super.init(baseValue);

        // Editability comes from the attribute metadata's read-only flag.
        this.setEditable(!attributeProperties.isReadOnly(false));
    }

    @Override
    public boolean isChangedFromBaseValue() {

        // Compares at second precision. If the base parcelable itself is null, all three branches
        // are false and the field counts as unchanged.
        Timestamp localTimeStamp = stringToTimeStamp(super.getValue());

        if (localTimeStamp == null && getBaseValue() != null && getBaseValue().value != null) {
            // local empty and base not
            return true;
        } else if (localTimeStamp != null && getBaseValue() != null && getBaseValue().value == null) {
            // local set and base empty
            return true;
        } else
            // check if different
            return (localTimeStamp != null && getBaseValue() != null && getBaseValue().value != null && localTimeStamp.getTime() != getBaseValue().value.getTime());
    }


    /**
     * convert the parcelable's value to a Timestamp with second precision
     *
     * @return the Timestamp, or null if there is no value
     */
    private Timestamp stringToTimeStamp(AttributeValueTimeStampParcelable tStr) {

        if (tStr == null || tStr.value == null) {
            return null;
        } else {
            try {
                // Formats the date part, then appends hour, minute and second from a Calendar
                // without zero padding and parses the result again. For 9:05:07.450 it appends
                // "9:5:7", and the parse yields the same date and time with the 450 ms dropped.
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                String dateToStr = formatter.format(tStr.value);

                if (!Utilities.isEmpty(dateToStr)) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(tStr.value.getTime());
                    dateToStr += " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
                    SimpleDateFormat btsFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    return new Timestamp(btsFormat.parse(dateToStr).getTime());
                } else {
                    return null;
                }

            } catch (ParseException pe) {
                // A parse failure is logged and treated as an empty value.
                pe.printStackTrace();
                return null;
            }

        }
    }

    @Override
    public void setValue(AttributeValueTimeStampParcelable value, FieldChangeReason source) {
        this.setEditable(!attributeProperties.isReadOnly(false));

        // An empty parcelable, or a null value, clears both texts.
        if (value != null && value.value != null) {
            // date
            Timestamp tStamp = value.value;

            // time
            if (splittedField != null) {
                // Only hours and minutes are shown; seconds stay in the stored timestamp only.
                String timeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(tStamp);
                splittedField.setText(timeStr);
            }

            String dateStr = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(tStamp);
            getEditTextView().setText(dateStr);

        } else {
            getEditTextView().setText("");
            if (splittedField != null) {
                splittedField.setText("");
            }
        }
        // clear date button
        if (isEditable() && value != null) {
            mClearDateButton.setVisibility(View.VISIBLE);
        }

        // Stores the value in the superclass after both texts have been updated.
        super.setValue(value, source);
    }

    /**
     * @return An object that can be used to set the datafield's value
     */
    @Override
    public AttributeValueTimeStampParcelable getValue() {
        // Always returns a new parcelable; its value stays null when nothing is set, and writable
        // reflects the current editability.
        Timestamp tStamp = stringToTimeStamp(super.getValue());
        AttributeValueTimeStampParcelable timeStampParcelable = new AttributeValueTimeStampParcelable();
        timeStampParcelable.writable = isEditable();

        if (tStamp != null) {
            timeStampParcelable.value = tStamp;
        }

        return timeStampParcelable;
    }

    @Override
    public void onClick(View view) {

        if (view == mClearDateButton) {
            setValue(new AttributeValueTimeStampParcelable(), FieldChangeReason.USER_CHANGE);
            mClearDateButton.setVisibility(View.INVISIBLE);

        } else {
            // Defaults to the current time when the field has no value, so the selector starts
            // from now.
            Calendar c = Calendar.getInstance(Locale.getDefault());

            // getValue never returns null, so only the inner value decides whether the calendar is
            // moved.
            if (getValue() != null && getValue().value != null) {
                c.setTimeInMillis(getValue().value.getTime());
            }

            if (view == getEditTextView()) {
                // date button
                DateSelectionEvent dateSelectionEvent = new DateSelectionEvent(this, c, mFragmentTag);
                // The event carries this view, the start calendar and mFragmentTag so the selected
                // date can be routed back.
                DefaultObservable.getInstance().handleDateSelected(dateSelectionEvent);

            } else if (view == splittedField) {
                // time button
                DateTimeSelectionEvent dateSelectionEvent = new DateTimeSelectionEvent(this, c, mFragmentTag);
                // A time click sends the same calendar, including the date, through the
                // time-selection path.
                DefaultObservable.getInstance().handleTimeSelected(dateSelectionEvent);
            }

        }
    }

    private DefaultEditTextView getEditTextView() {
        // Returns the inner edit text when field is a FieldTextView, otherwise null.
        if (field instanceof FieldTextView) {
            return ((FieldTextView) field).mEditText;
        }
        return null;
    }

    @Override
    public String getFieldType() {
        // This field reports an empty type string.
        return "";
    }

}
