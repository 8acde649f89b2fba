/*
 * Shows a mail attribute as a button field. A click with a non-empty value opens a mail composer
 * addressed to that value, and the listener is attached in init and removed in dispose.
 */
package de.velnerex.crm.module.entity.field;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.util.Utilities;
import java.util.Locale;

public class FieldMailView extends FieldButtonView<AttributeValueStringParcelable> implements View.OnClickListener {

    public FieldMailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FieldMailView(Context context) {
        super(context);
    }

    public FieldMailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getFieldType() {
        // toLowerCase(Locale.ROOT) here, the same as the location field.
        return AttributeType.MAIL_FIELD.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public void init(String pFragmentTag) {
        super.init(pFragmentTag);
        // Attached after super.init has set up the button.
        getButton().setOnClickListener(this);
    }

    @Override
    public void dispose() {
        super.dispose();
        getButton().setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        AttributeValueStringParcelable value = getValue();
        // An empty address does nothing when clicked.
        if (!Utilities.isEmpty(value.value)) {
            sendMail(value.value, getContext());
        }
    }

    /**
     * Static, so other code can open a composer without a field view; the input becomes the only
     * recipient in EXTRA_EMAIL of an ACTION_SENDTO intent, which Utilities.startMailIntent then
     * starts.
     */
    public static void sendMail(String userInput, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{userInput});
        Utilities.startMailIntent(context, intent);
    }
}
