/*
 * Shows a location attribute as a button field. The button's click listener is attached in init
 * and removed in dispose, and a click with a non-empty value starts a map intent for that text.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;

import java.util.Locale;

public class FieldLocationView extends FieldButtonView<AttributeValueStringParcelable> implements View.OnClickListener {

    public FieldLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldLocationView(Context context) {
        super(context);
    }

    public FieldLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getFieldType() {
        // The lowercased name is built with the root locale, so case mapping is the same in every
        // language.
        return AttributeType.LOCATION_FIELD.name().toLowerCase(Locale.ROOT);
    }


    @Override
    public void init(String pFragmentTag) {
        super.init(pFragmentTag);
        // Set after super.init, which has to create the button that getButton returns.
        getButton().setOnClickListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removing the listener lets a disposed field no longer react to clicks.
        getButton().setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        AttributeValueStringParcelable value = getValue();
        // An empty location does nothing when clicked.
        if (!Utilities.isEmpty(value.value)) {
            Utilities.startMapIntent(getContext(), value.value);
        }
    }
}
