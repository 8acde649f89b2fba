/*
 * A preference row whose widget shows two version strings, one for the app and one for the server.
 * Each string is set by its own setter and written into its TextView whenever the row view is
 * bound.
 */
package de.velnerex.crm.module.view.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.velnerex.crm.R;

public class CustomTextViewVersionPreference extends Preference {

    private String mAppVersion;
    private String mServerVersion;

    public CustomTextViewVersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.textview_pref_version);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Both views come from the widget layout set in the constructor.
        TextView appVersion = (TextView)view.findViewById(R.id.pref_app_version);
        TextView serverVersion = (TextView)view.findViewById(R.id.pref_server_version);

        // A field that no setter has filled is null, and the view then stays empty.
        appVersion.setText(mAppVersion);
        serverVersion.setText(mServerVersion);
    }

    /**
     * Storing a value does not rebind the row, so the text updates on the next bind.
     */
    public void setAppVerion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public void setServerVersion(String mServerVersion) {
        this.mServerVersion = mServerVersion;
    }
}
