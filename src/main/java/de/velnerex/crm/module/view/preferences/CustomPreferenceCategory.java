/*
 * The category can be created in code or inflated from XML with or without a style. It changes
 * only how its title row is bound.
 */
package de.velnerex.crm.module.view.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.velnerex.crm.R;

/**
 * Preference category whose title is drawn in the primary color.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The colour is set after super binds the row, so it replaces the colour the framework
        // applied.
        super.onBindView(view);
        TextView title = ((TextView)view.findViewById(android.R.id.title));
        // Rows that have no standard title view are left unchanged.
        if (title != null)
            title.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
    }
}
