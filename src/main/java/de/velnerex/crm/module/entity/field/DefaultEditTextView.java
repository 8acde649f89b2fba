/*
 * An edit text that serves as an attribute field widget. create() stores the metadata and assigns
 * an id, and configure() then applies read-only or editable styling and input limits. Validation
 * results reach it through setValidationStatus(), which must come before setError(). setError()
 * turns the stored ValidVO into a notification event for DefaultObservable and shows the icon at
 * the end of the text. The three-argument setText() records a change reason and the owning field
 * views so that programmatic text changes are not reported to those views' text watchers.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import de.velnerex.crm.R;
import de.velnerex.crm.core.notification.AbstractNotificationMessage;
import de.velnerex.crm.core.notification.ErrorNotificationMessage;
import de.velnerex.crm.core.notification.InfoNotificationMessage;
import de.velnerex.crm.core.notification.WarningNotificationMessage;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.CheckReturnValue;

public class DefaultEditTextView extends AppCompatEditText {

    /**
     * Set by the three-argument setText() and kept for every later setText() call until it is
     * replaced.
     */
    private FieldChangeReason fieldChangeReason;

    /**
     * The owning field views that act as text watchers; null until the three-argument setText()
     * has run.
     */
    private IFieldView[] fieldView;
    public AttributeMetaDataParcelable mAttributeProperties;
    /**
     * Must be set through setValidationStatus() or restored state before setError() runs, since
     * setError() dereferences it.
     */
    private ValidVO              mValidVO;

    private WorkSpaceTableModelParcelable mWorkSpaceTableModel;
    private String mFragmentTag;
    /**
     * Assigned only when setError() builds a new message, so a call that builds none sends the
     * previous message again.
     */
    private AbstractNotificationMessage   mNotificationMessage;


    public DefaultEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DefaultEditTextView(Context context) {
        super(context, null);

    }

    public DefaultEditTextView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }


    /**
     * Reads mAttributeProperties when editable, so create() must run first. Non-editable text is
     * grey, cannot take focus and cannot be long-clicked.
     */
    public void configure(final boolean editable) {


       setEllipsize(TextUtils.TruncateAt.END);
       setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
       setTextColor(ContextCompat.getColor(getContext(), editable ? R.color.black : R.color.color_grey));
       setLongClickable(editable);
       setFocusable(editable);

       if (editable) {
           setFocusableInTouchMode(true);
           // The length filter must come before the AllCaps block, because setMaxLength() replaces
           // the whole filter array; in the reverse order the AllCaps filter would be lost.
           setMaxLength(mAttributeProperties.maxLength);
           setTextAlignment(getAlignment());

           if (mAttributeProperties.useUpperCase) {
               final InputFilter[] currentFilters = getFilters();
               final ArrayList<InputFilter> currentFiltersArray = new ArrayList<InputFilter>(Arrays.asList(currentFilters));
               currentFiltersArray.add(new InputFilter.AllCaps());
               final InputFilter[] finalFilters = currentFiltersArray.toArray(new InputFilter[currentFiltersArray.size()]);
               setFilters(finalFilters);
           }

           // The OR keeps the existing input type flags and only adds the no-suggestions flag.
           setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

           setImeOptions(EditorInfo.IME_ACTION_NEXT);
       }
    }


    /**
     * A negative limit leaves the filters unchanged; otherwise every existing filter is replaced
     * by a single length filter.
     */
    private void setMaxLength(final int maxLength) {
        if (maxLength >= 0) {
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            setFilters(new InputFilter[]{lengthFilter});
        }
    }


    public void create(final AttributeMetaDataParcelable attributeProperties, final WorkSpaceTableModelParcelable workSpaceTableModel) {
        mAttributeProperties = attributeProperties;
        mWorkSpaceTableModel = workSpaceTableModel;

        // The id is generated from the attribute id plus "_textView".
        setId(Utilities.generateViewId(mAttributeProperties.id + "_textView"));
    }


    /**
     * Maps horizontalAlignment 0 to centered text and 11 to view-end; every other value gives
     * view-start.
     */
    @CheckReturnValue
    private int getAlignment() {
        int alignment;
        switch (mAttributeProperties.horizontalAlignment) {
            case 0:
                alignment = View.TEXT_ALIGNMENT_CENTER;
                break;
            case 11:
                alignment = View.TEXT_ALIGNMENT_VIEW_END;
                break;
            default:
                alignment = View.TEXT_ALIGNMENT_VIEW_START;
                break;

        }
        return alignment;
    }


    /**
     * The error text argument is ignored; the message comes from mValidVO. mIsUserChange stays
     * true only while this view has focus.
     */
    @Override
    public void setError(final CharSequence error, final Drawable icon) {
        mValidVO.mIsUserChange = hasFocus() && mValidVO.mIsUserChange;
        // A new message is built only when there is a status, a user change and a non-empty
        // message. ERROR messages are keyed by display name, while INFO and WARN messages are
        // keyed by attribute id.
        if (mValidVO.status != null && mValidVO.mIsUserChange && !Utilities.isEmpty(mValidVO.mValidationMessage)) {
            switch (mValidVO.status) {
                case INFO:
                    mNotificationMessage = new InfoNotificationMessage(mValidVO.mValidationMessage,
                            mValidVO.mValidationDetailMessage, mAttributeProperties.id);
                    break;
                case WARN:
                    mNotificationMessage = new WarningNotificationMessage(mValidVO.mValidationMessage,
                            mValidVO.mValidationDetailMessage, mAttributeProperties.id);
                    break;
                case ERROR:
                    mNotificationMessage = new ErrorNotificationMessage(mValidVO.mValidationMessage,
                            mValidVO.mValidationDetailMessage, mAttributeProperties.displayName);
                    break;
            }
        }


        // The event is posted on every call, even when no new message was built; its last argument
        // tells whether an icon is shown.
        DefaultObservable.getInstance()
                .handleNotificationMessage(new NotificationMessageEvent(mValidVO, mNotificationMessage, mFragmentTag,
                        mAttributeProperties.id, icon != null));
        // setCompoundDrawables() uses the drawable's existing bounds, which is why callers call
        // setBounds() first.
        setCompoundDrawables(null, null, icon, null);
    }


    public void setValidationStatus(final ValidVO validVO) {
        mValidVO = validVO;
    }


    public void init(String fragmentTag) {
        mFragmentTag = fragmentTag;
    }


    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // The ValidVO is stored as a Parcelable so that the restore can show its icon again.
        bundle.putParcelable("validVO", mValidVO);
        return bundle;
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle savedState = (Bundle) state;
            final Parcelable superState = savedState.getParcelable("instanceState");
            mValidVO = savedState.getParcelable("validVO");
            // The icon is rebuilt with intrinsic bounds and applied through setError(), which is
            // safe to call here because mValidVO was just checked for null.
            if (mValidVO != null && mValidVO.mValidationDrawableRes != 0) {
                Drawable errorDrawable = ContextCompat.getDrawable(getContext(), mValidVO.mValidationDrawableRes);
                errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
                setError(null, errorDrawable);
            }
            super.onRestoreInstanceState(superState);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // fieldView is null until the three-argument setText() has been called, so plain setText()
        // calls skip the listener handling.
        if (fieldView != null) {
            for (IFieldView field : fieldView) {
                // Unless the change is a user change, each watcher is detached so that the
                // programmatic text is not reported to it.
                if (field instanceof TextWatcher && FieldChangeReason.USER_CHANGE != fieldChangeReason) {
                    removeTextChangedListener((TextWatcher) field);
                }
            }
        }
        super.setText(text, type);
        if (fieldView != null) {
            for (IFieldView field : fieldView) {
                // Each field is attached again after the text has been set, under the same
                // non-user-change condition as the removal.
                if (FieldChangeReason.USER_CHANGE != fieldChangeReason) {
                    addTextChangedListener((TextWatcher) field);
                }
            }
        }
    }

    /**
     * Stores the reason and the field views, then delegates to the overridden setText(). With
     * USER_CHANGE the watchers stay attached and see the new text.
     */
    public void setText(final String text, final FieldChangeReason reason, final IFieldView... fieldView) {
        this.fieldChangeReason = reason;
        this.fieldView = fieldView;
        setText(text, BufferType.NORMAL);
    }

}
