/*
 * A base RelativeLayout that shows and edits one attribute value of an entity. create() builds the
 * widget from getFieldView() and wraps it in one of two ways. A DefaultEditTextView goes inside a
 * Material TextInputLayout; any other view goes into a nested layout with an optional label and a
 * hidden status image. init() must run after create() and after the value is set, because it reads
 * the workspace model, mValue and the created field view. It then decides editability and
 * visibility, shows the result of isValid() and registers the focus listener. setValue() and focus
 * loss send events to MaskEventLogicController.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import de.velnerex.crm.R;
import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.parcelable.StatusMessageParcelable;
import de.velnerex.crm.module.masklogic.MaskEventLogicController;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.CompareAttributes;
import de.velnerex.crm.util.Utilities;

import java.util.List;
import java.util.regex.Pattern;

/**
 * T is the attribute value type that this field holds in mBaseValue and mValue.
 */
public abstract class AbstractFieldView<T extends AbstractAttributeValueParcelable> extends RelativeLayout implements IFieldView<T>,
        View.OnFocusChangeListener {

    protected String              mName;
    /**
     * The reason passed to the last setValue() call, exposed through getFieldChangeReason().
     */
    private   FieldChangeReason   mFieldChangeReason;
    protected WorkSpaceTableModelParcelable mWorkSpaceTableModel;
    protected AttributeMetaDataParcelable mAttributeProperties;
    /**
     * The value the field started from; isChangedFromBaseValue() and onFocusChange() compare
     * mValue against it.
     */
    protected T                   mBaseValue;
    protected T                   mValue;
    protected boolean             mEditable;
    protected String              mFragmentTag;
    /**
     * The view returned by getFieldView(); it receives the focus listener in init() and loses it
     * in dispose(), so both need create() to have run first.
     */
    private View mCurrentFieldView;

    /**
     * Stays 0 on the edit-text path. setFieldStatusDrawable() uses 0 versus non-zero to choose
     * between the status ImageView and the edit text's error drawable.
     */
    protected int mStatusImageId = 0;

    /**
     * Only set when the field view is a DefaultEditTextView; otherwise getTextInputLayout()
     * returns null.
     */
    private TextInputLayout mInputLayout;

    public DefaultEditTextView mEditText;

    /**
     * Attribute ids that have field rules; onFocusChange() calls contains() on this list, so it
     * must be non-null before the field can lose focus.
     */
    public List<String> mFieldsWithRule;


    public AbstractFieldView(final Context context) {
        super(context);
    }


    public AbstractFieldView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public AbstractFieldView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void create(AttributeMetaDataParcelable attributeProperties,
                       WorkSpaceTableModelParcelable workSpaceTableModel, List<String> fieldsWithRule) {
        mWorkSpaceTableModel = workSpaceTableModel;
        mAttributeProperties = attributeProperties;
        mFieldsWithRule = fieldsWithRule;

        // The name is set first because every generated view id below is derived from mName plus a
        // suffix.
        setName(attributeProperties.id);

        final View fieldView = getFieldView(attributeProperties.fieldHeight);

        RelativeLayout.LayoutParams fieldViewParams = null;
        if (fieldView instanceof DefaultEditTextView) {
            mEditText = (DefaultEditTextView) fieldView;
            // The bottom padding (12dp) is larger than the other sides; it is converted to pixels
            // with the same dp2px helper as the heights.
            mEditText.setPadding(Utilities.dp2px(getContext(), 6), Utilities.dp2px(getContext(), 4), Utilities.dp2px(getContext(), 4), Utilities.dp2px(getContext(), 12));
            mInputLayout = new TextInputLayout(getContext());
            mInputLayout.setHintTextAppearance(R.style.HintTextStyle);
            mInputLayout.setHint(attributeProperties.displayName);
            mInputLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The edit text gets the row-based height from getViewHeight(), while the
            // TextInputLayout around it wraps its content.
            mInputLayout.addView(mEditText, LayoutParams.MATCH_PARENT, getViewHeight(getContext(), attributeProperties.fieldHeight));
            addView(mInputLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        } else {
            final RelativeLayout mRelativeLayout = new RelativeLayout(getContext());
            mRelativeLayout.setId(Utilities.generateViewId(mName + "_layout"));

            final RelativeLayout.LayoutParams commonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            TextView labelView = null;
            // The label exists only for a non-empty display name; without it the field layout gets
            // no BELOW rule and sits directly at the parent's top-left.
            if (!Utilities.isEmpty(attributeProperties.displayName)) {
                commonParams.setMargins(Utilities.dp2px(getContext(), 4), 0, 0, 0);
                commonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                labelView = new TextView(getContext());
                labelView.setId(Utilities.generateViewId(mName + "_label"));
                labelView.setTextAppearance(getContext(), R.style.HintTextStyle);
                labelView.setLayoutParams(commonParams);

                labelView.setSingleLine();
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_grey));
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                labelView.setText(Utilities.text2Html(attributeProperties.displayName));
                labelView.setVisibility(VISIBLE);
                addView(labelView, commonParams);
            }

            // The field fills the inner layout, and the status image is laid over it at the bottom
            // end corner.
            final RelativeLayout.LayoutParams mFieldParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mFieldParams.addRule(ALIGN_PARENT_BOTTOM);

            mRelativeLayout.addView(fieldView, mFieldParams);

            // Storing a non-zero id here is what makes setFieldStatusDrawable() take the ImageView
            // branch for this field.
            mStatusImageId = Utilities.generateViewId(mName + "_statusImage");
            final ImageView statusImageView = new ImageView(getContext());
            statusImageView.setId(mStatusImageId);
            final RelativeLayout.LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            imageParams.addRule(ALIGN_PARENT_END);
            imageParams.addRule(ALIGN_PARENT_BOTTOM);
            // The image stays hidden until a failed validation makes it visible.
            statusImageView.setVisibility(GONE);

            mRelativeLayout.addView(statusImageView, imageParams);

            fieldViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, getViewHeight(getContext(),
                    attributeProperties.fieldHeight));
            fieldViewParams.addRule(ALIGN_PARENT_LEFT);
            fieldViewParams.addRule(ALIGN_PARENT_BOTTOM);
            if (labelView != null) {
                fieldViewParams.addRule(RelativeLayout.BELOW, labelView.getId());
            }

            addView(mRelativeLayout, fieldViewParams);
        }

        // Fields taller than one row drop their background drawable.
        if (attributeProperties.fieldHeight > 1) {
            fieldView.setBackgroundResource(0);
        }

        mCurrentFieldView = fieldView;
    }


    /**
     * The height is 40dp per row, plus, for more than one row, 8dp for each extra row minus 12dp.
     * For example, fieldHeight 3 gives 3*40 + (2*8 - 12) = 124dp, fieldHeight 2 gives 80 - 4 =
     * 76dp, and fieldHeight 1 gives 40dp. Each term is converted to pixels separately.
     */
    public static final int getViewHeight(final Context context, final int fieldHeight) {
        int blankHeight = 0;
        if (fieldHeight > 1) {
            blankHeight = ((fieldHeight - 1) * Utilities.dp2px(context, 8)) - Utilities.dp2px(context, 12);
        }

        int height = (fieldHeight * Utilities.dp2px(context, 40)) + blankHeight;
        return height;
    }


    @Override
    public void init(String fragmentTag) {
        mFragmentTag = fragmentTag;
        final String attributeId = getAttributeProperties()
                .id;
        // A field is editable only if all three hold: it is not READONLY in the workspace
        // properties, the current entry exists and is writable, and the value exists and is
        // writable. A null mValue therefore makes the field read-only.
        boolean editable = !PropertyType.READONLY.get(mWorkSpaceTableModel, attributeId);
        final Boolean visible = PropertyType.VISIBLE.get(mWorkSpaceTableModel, attributeId);

        if (editable) {
            editable = mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry != null && mWorkSpaceTableModel.mContextWorkSpaceResolver.mCurrentEntry.writable;
            if (editable) {
                editable = mValue != null && mValue.writable;
            }
        }

        setEditable(editable);
        setFocusable(editable);

        // INVISIBLE rather than GONE keeps the field's space in the layout.
        setVisibility(visible ? VISIBLE : INVISIBLE);
        // isValid() reads isEditable(), which was just set, so a read-only field shows the lock
        // icon here.
        setFieldStatusDrawable(isValid(mValue));
        mCurrentFieldView.setOnFocusChangeListener(this);
    }


    /**
     * Applies a ValidVO either to the status ImageView, which is hidden when valid, or to the edit
     * text's end drawable and notification.
     */
    public void setFieldStatusDrawable(final ValidVO validVO) {

        if (mStatusImageId != 0){
            final View imageView = findViewById(mStatusImageId);
            if (imageView instanceof ImageView){
                if (validVO.mIsValid){
                    imageView.setVisibility(GONE);
                } else {
                    ((ImageView)imageView).setImageResource(validVO.mValidationDrawableRes);
                    imageView.setVisibility(VISIBLE);
                }
            }
        } else if (mEditText != null){
            // A drawable resource of 0 leaves errorDrawable null, which clears the edit text's
            // icon.
            Drawable errorDrawable = null;
            if (validVO.mValidationDrawableRes != 0){
                errorDrawable = ContextCompat.getDrawable(getContext(), validVO.mValidationDrawableRes);
                errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
            }
            // The status must be stored before setError(), because DefaultEditTextView.setError()
            // reads it and dereferences it.
            mEditText.setValidationStatus(validVO);
            mEditText.setError(null,errorDrawable);
        }
    }


    @Override
    public AttributeMetaDataParcelable getAttributeProperties() {
        return mAttributeProperties;
    }


    @Override
    public List<String> getFieldsWithRule() {
        return mFieldsWithRule;
    }


    /**
     * A non-writable base value turns editing off, but a writable one never turns it back on.
     */
    @Override
    public void setBaseValue(final T baseValue, final FieldChangeReason fieldChangeReason) {
        mBaseValue = baseValue;
        if (baseValue != null) {
            if (!baseValue.writable) {
                setEditable(false);
            }
        }
    }


    @Override
    public T getBaseValue() {
        return mBaseValue;
    }

    /**
     * Subclasses return the concrete widget; height is the field height in rows, not pixels.
     */
    protected abstract View getFieldView(final int height);


    @Override
    public void setValue(final T value, final FieldChangeReason fieldChangeReason) {
        mFieldChangeReason = fieldChangeReason;
        // The old value is captured before it is overwritten so that the event can carry both the
        // old and the new value.
        final T oldVal = mValue;
        mValue = value;

        if (fieldChangeReason.isUserChange()) {
            // The event is sent only for user changes and carries clone() results rather than the
            // held instances; a null old or new value stays null.
            MaskEventLogicController.fireFieldValueChanged(mWorkSpaceTableModel, mAttributeProperties.id,
                    oldVal == null ? null : oldVal.clone(), this.mValue == null ? null : this.mValue.clone());
        }
    }


    public FieldChangeReason getFieldChangeReason() {
        return mFieldChangeReason;
    }


    @Override
    public T getValue() {
        return mValue;
    }


    @Override
    public void setName(final String label) {
        mName = label;
    }


    @Override
    public String getName() {
        return mName;
    }


    public void handleVerification(final ValidVO isValid, String fragmentTag, final boolean userChange) {
        // Wraps the validation result in a VerifyEvent and hands it to the DefaultObservable
        // singleton.
        DefaultObservable.getInstance()
                .handleVerifyInput(new VerifyEvent(this, isValid, fragmentTag, userChange));

    }

    public void handleFieldRuleCheck(String fragmentTag, CheckFieldRuleEvent.ChangeType type) {
        // The event carries the current value as returned by getValue() at the moment of the call.
        DefaultObservable.getInstance()
                .handleFieldRuleCheck(new CheckFieldRuleEvent(this, getValue(), fragmentTag, type));
    }


    /**
     * The first matching branch decides the result, in this order: read-only, input-mask mismatch,
     * required but empty, status messages from the value, confidential. A result with no match
     * stays valid with no message and drawable 0. For example, a read-only field with a mask
     * mismatch only reports the lock.
     */
    @Override
    public ValidVO isValid(final T value) {
        final ValidVO mValidVO = new ValidVO();
        mValidVO.mIsValid = true;
        mValidVO.mValidationMessage = null;
        mValidVO.mValidationDrawableRes = 0;

        if (!isEditable()) {

            mValidVO.mIsValid = false;
            mValidVO.mValidationMessage = getContext().getString(R.string.error_title);
            mValidVO.mValidationDrawableRes = R.drawable.ic_lock;

        } else if (!AttributeType.valueOf(mAttributeProperties._type).equals(AttributeType.LOOKUP_FIELD)
                && !Utilities.isEmpty(mAttributeProperties.inputMask) && !PropertyType.REQUIRED.get(
                mWorkSpaceTableModel, mAttributeProperties.id) && value instanceof AttributeValueStringParcelable
                && value.value != null
                // (?s) lets '.' in the input mask also match line breaks
                && !Pattern.matches("(?s)" + mAttributeProperties.inputMask, (String) value.value)) {

            // The mask message is the mask error, then a newline and the example if one is set. An
            // error "Invalid" with example "12345" gives "Invalid\n12345"; an example alone gives
            // a message that starts with the newline.
            mValidVO.mIsValid = false;
            final StringBuilder message = new StringBuilder();

            if (!Utilities.isEmpty(mAttributeProperties.inputMaskError)) {
                message.append(mAttributeProperties.inputMaskError);
            }
            if (!Utilities.isEmpty(mAttributeProperties.inputMaskExample)) {
                message.append("\n")
                        .append(mAttributeProperties.inputMaskExample);
            }

            mValidVO.mValidationMessage = message.toString();
            mValidVO.mValidationDrawableRes = R.drawable.ic_warning;
            mValidVO.status = ValidVO.STATUS.WARN;

        } else if (PropertyType.REQUIRED.get(mWorkSpaceTableModel, mAttributeProperties.id) && value != null &&
                value.isEmpty()) {

            // The required check applies only to a non-null value that reports isEmpty(); a null
            // value does not reach this branch.
            mValidVO.mIsValid = false;
            mValidVO.mValidationMessage = getResources().getString(R.string.detailView_emptyRequiredFields_message);
            mValidVO.mValidationDrawableRes = R.drawable.ic_error;
            mValidVO.status = ValidVO.STATUS.ERROR;

        } else if (value != null && value.status != null && value.status.messages != null) {
            // Each status message from the value is passed in turn to
            // convertStatusMessageToValidVO(), which updates the same ValidVO.
            for (final StatusMessageParcelable statusMessage : value.status.messages) {
                Utilities.convertStatusMessageToValidVO(mValidVO, statusMessage);
            }
        } else if(mAttributeProperties.confidential){
            // Confidential attributes are flagged only when no earlier branch matched.
            mValidVO.mIsValid = false;
            mValidVO.mValidationMessage = getContext().getString(R.string.error_title);
            mValidVO.mValidationDrawableRes = R.drawable.ic_invisible;
        }
        return mValidVO;
    }


    @Override
    public void setEditable(final boolean editable) {
        mEditable = editable;
    }


    @Override
    public boolean isEditable() {
        return mEditable;
    }


    @Override
    public void dispose() {
        // Undoes the listener registration made in init().
        mCurrentFieldView.setOnFocusChangeListener(null);
    }


    @Override
    public boolean isChangedFromBaseValue() {
        return !CompareAttributes.areEqual(getBaseValue(), getValue());
    }


    /**
     * Only the name, the editable flag and the status image id are saved, under keys that
     * onRestoreInstanceState() reads back.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putString("mName", mName);
        bundle.putBoolean("mEditable", mEditable);
        bundle.putInt("imageId", mStatusImageId);
        return bundle;
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A Bundle is unpacked to recover the nested super state; any other state goes to super
        // unchanged.
        if (state instanceof Bundle) {
            final Bundle savedState = (Bundle) state;
            state = savedState.getParcelable("instanceState");
            mName = savedState.getString("mName");
            mEditable = savedState.getBoolean("mEditable");
            mStatusImageId = savedState.getInt("imageId");
        }
        super.onRestoreInstanceState(state);
    }

    public TextInputLayout getTextInputLayout(){
        return mInputLayout;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The rule check runs when focus leaves a field that has rules and whose value differs
        // from the base. A null base value counts as differing from any non-null value.
        if (!hasFocus && mFieldsWithRule.contains((mAttributeProperties.id)) && (getBaseValue() == null
                ? getValue() != null : !getBaseValue().equals(getValue()))) {
            // Fires the check directly through MaskEventLogicController with ChangeType ENTER
            // instead of going through handleFieldRuleCheck().
            MaskEventLogicController.fireFieldRuleCheck(mWorkSpaceTableModel, mAttributeProperties.id,
                    CheckFieldRuleEvent.ChangeType.ENTER);
        }
    }

}
