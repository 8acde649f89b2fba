/*
 * A preference row whose widget holds a switch that shows a stored logging flag, plus a fixed
 * description loaded from string resources.
 */
package de.velnerex.crm.module.view.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import de.velnerex.crm.R;

public class CustomTextViewLoggingPreference extends Preference {

    private boolean mChecked;
    private Context mContext;

    public CustomTextViewLoggingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mChecked = false;
        // The constructor's context is kept so the description string can be loaded at bind time.
        mContext = context;

        setWidgetLayoutResource(R.layout.textview_pref_logging);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        Switch logging = (Switch)view.findViewById(R.id.pref_logging_switch);
        TextView description = (TextView)view.findViewById(R.id.pref_logging_title);

        // The switch only mirrors mChecked. Nothing here listens to it, so toggling it does not
        // change the field.
        logging.setChecked(mChecked);
        description.setText(mContext.getResources().getString(R.string.debugSettings_sendUsageStats_desc));
    }

    /**
     * The new value appears only after the row view is bound again.
     */
    public void setLoggingCheck(boolean mChecked) {
        this.mChecked = mChecked;
    }
}
