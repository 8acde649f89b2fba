/*
 * URL field whose button opens the current string value through Utilities.startUrlIntent; init
 * attaches the click listener and dispose removes it.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;
import java.util.Locale;

public class FieldUrlView extends FieldButtonView<AttributeValueStringParcelable> implements View.OnClickListener
{

	public FieldUrlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FieldUrlView(Context context)
	{
		super(context);
	}

	public FieldUrlView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public String getFieldType()
	{
		return AttributeType.URL_FIELD.name().toLowerCase(Locale.ROOT);
	}

	@Override
	public void init(String fragmentTag)
	{
		super.init(fragmentTag);
		getButton().setOnClickListener(this);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		getButton().setOnClickListener(null);
	}

	@Override
	public void onClick(View v)
	{
		// Nothing happens without a value; a value whose string is null is still handed to
		// startUrlIntent.
		if (getValue() != null)
			Utilities.startUrlIntent(getContext(), getValue().value);
	}
}
