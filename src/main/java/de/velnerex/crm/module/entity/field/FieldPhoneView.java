/*
 * Phone-number field shown as a button that starts a call intent with the field's current value.
 * The click listener is attached in init and removed in dispose, so the two calls are meant to be
 * paired.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;
import java.util.Locale;

public class FieldPhoneView extends FieldButtonView<AttributeValueStringParcelable> implements View.OnClickListener {

	public FieldPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FieldPhoneView(Context context) {
		super(context);
	}

	public FieldPhoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init(String fragmentTag) {
		super.init(fragmentTag);
		getButton().setOnClickListener(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		getButton().setOnClickListener(null);
	}

	@Override
	public String getFieldType() {
		// Locale.ROOT makes the lowercase type name independent of the device language.
		return AttributeType.TELEPHONE_FIELD.name().toLowerCase(Locale.ROOT);
	}

	@Override
	public void onClick(View ignored) {
		Utilities.startCallIntent(getContext(), getValue().value);
	}
}
