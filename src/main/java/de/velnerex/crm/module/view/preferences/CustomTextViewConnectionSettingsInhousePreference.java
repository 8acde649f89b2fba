/*
 * A preference row with a widget holding two text fields. They show a server name and a port range
 * that are set from outside before the row is bound.
 */
package de.velnerex.crm.module.view.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.velnerex.crm.R;

public class CustomTextViewConnectionSettingsInhousePreference extends Preference {

    private String mServerName;
    private String mPortRange;

    public CustomTextViewConnectionSettingsInhousePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This widget layout supplies both TextViews that onBindView looks up by id.
        setWidgetLayoutResource(R.layout.textview_pref_connection_settings_inhouse);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView serverName = (TextView)view.findViewById(R.id.pref_inhouse_servername);
        TextView portRange = (TextView)view.findViewById(R.id.pref_inhouse_portrange);

        // Until the setters run, the fields are null and the views show no text.
        serverName.setText(mServerName);
        portRange.setText(mPortRange);
    }

    /**
     * The setters only store a value; the shown text changes on the next bind of the row view.
     */
    public void setServerName(String mServerName) {
        this.mServerName = mServerName;
    }

    public void setPortRange(String mPortRange) {
        this.mPortRange = mPortRange;
    }
}
