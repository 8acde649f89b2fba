/*
 * Compound view that inflates an edit text and a clear button into this relative layout, shows the
 * button only while the text is non-empty, and empties the text when the button is tapped. Every
 * constructor chains to initViews, which wires both listeners before applying the optional XML
 * attributes for hint, IME action label and background colour.
 */
package de.velnerex.crm.module.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.velnerex.crm.R;

public class CustomTextView extends RelativeLayout {
    EditText edit_text;
    ImageButton btn_clear;
    LayoutInflater inflater = null;

    public CustomTextView(final Context context) {
        this(context, null);
    }

    public CustomTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    protected void initViews(final Context context, final AttributeSet attrs, final int defStyle) {

        inflater = LayoutInflater.from(getContext());
        // attachToRoot true makes the inflated children direct children of this layout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.clearable_filter_text, this, true);

        edit_text = findViewById(R.id.clearable_search);
        btn_clear = findViewById(R.id.clearable_button_clear);
        // Starts hidden because the field is empty at creation; the text watcher only reacts to
        // later changes.
        btn_clear.setVisibility(View.INVISIBLE);

        clearText();
        showHideClearButton();

        // Bekommen noch xml Einträge mit
        if (attrs != null) {
            // Attributes are read by index from the styleable; for the colour, 0x02 serves as a
            // default marker, and the background is set only when the attribute yields a different
            // value.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyle, 0);
            final String clearableHint = typedArray.getString(1);
            final String clearableActionLabel = typedArray.getString(2);
            final int clearableColor = typedArray.getColor(0, 0x02);
            edit_text.setHint(clearableHint);
            edit_text.setImeActionLabel(clearableActionLabel, EditorInfo.IME_ACTION_GO);
            if (clearableColor != 0x02)
                edit_text.setBackgroundColor(clearableColor);

            // The typed array is recycled once all values are read, so the framework can reuse it.
            typedArray.recycle();
        }
    }

    void clearText() {
        btn_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                edit_text.setText("");
            }
        });
    }

    void showHideClearButton() {
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Visibility follows the full current length, e.g. deleting the last character
                // gives length 0 and hides the button again.
                if (s.length() > 0)
                    btn_clear.setVisibility(View.VISIBLE);
                else
                    btn_clear.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    /**
     * Returns the live Editable, so changes made to it change the field directly.
     */
    public Editable getText() {
        return edit_text.getText();
    }

    public EditText getEditText() {
        return edit_text;
    }
}
