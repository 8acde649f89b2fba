package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.util.Utilities;

/**
 * Check box field for boolean attributes (JCHECK_BOX). A tap is a user change of the value.
 */
public class FieldBooleanView extends AbstractFieldView<AttributeValueBooleanParcelable> implements CompoundButton.OnCheckedChangeListener {

    private AppCompatCheckBox mCheckBox;

    public FieldBooleanView(Context context) {
        this(context, null);
    }

    public FieldBooleanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FieldBooleanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getFieldView(int height) {
        mCheckBox = new AppCompatCheckBox(getContext());
        mCheckBox.setId(Utilities.generateViewId(mName + "_checkBox"));
        mCheckBox.setGravity(Gravity.CENTER_VERTICAL);
        return mCheckBox;
    }

    @Override
    public void init(String fragmentTag) {
        super.init(fragmentTag);
        // Removed first, so repeated init calls do not add the listener twice.
        mCheckBox.setOnCheckedChangeListener(null);
        // Detached after the base dispose, so later toggles no longer fire changes.
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        mCheckBox.setOnCheckedChangeListener(null);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // A disabled check box ignores taps, so no user change arrives while the field is not
        // editable.
        mCheckBox.setEnabled(editable);
    }

    /**
     * The check box follows the value without reporting it back as a user change; a missing value
     * shows as unchecked.
     */
    @Override
    public void setValue(AttributeValueBooleanParcelable value, FieldChangeReason reason) {
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(value != null && Boolean.TRUE.equals(value.value));
        mCheckBox.setOnCheckedChangeListener(this);
        // The base setValue gets the caller's reason, so a programmatic or initial set is never
        // turned into a user change.
        super.setValue(value, reason);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A copy keeps the value object shared with the entry unchanged.
        AttributeValueBooleanParcelable newValue = mValue != null ? mValue.clone() : new AttributeValueBooleanParcelable();
        newValue.value = isChecked;
        super.setValue(newValue, FieldChangeReason.USER_CHANGE);

        // A tap does not move the focus, so the rule check runs here instead of on focus loss.
        if (mFieldsWithRule != null && mFieldsWithRule.contains(mAttributeProperties.id) && isChangedFromBaseValue()) {
            MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, mAttributeProperties.id,
                    CheckFieldRuleEvent.ChangeType.ENTER);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // Base and current values are kept with the view state, so an unsaved toggle survives
        // recreation.
        state.putParcelable("instanceState", super.onSaveInstanceState());
        state.putParcelable("mBaseValue", mBaseValue);
        state.putParcelable("mValue", mValue);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle state = (Bundle) savedState;
            // These keys must match those written in onSaveInstanceState; the base class gets back
            // only its own state.
            savedState = state.getParcelable("instanceState");
            mBaseValue = state.getParcelable("mBaseValue");
            mValue = state.getParcelable("mValue");
        }
        // A state that is not a Bundle still reaches the base class unchanged.
        super.onRestoreInstanceState(savedState);
    }
}
