/*
 * Hosts the login screen and routes incoming intents. handleStart runs from both onCreate and
 * onNewIntent. It first lets handleLinks forward link or share intents to CursorMainActivity when
 * the app is in login mode, then finishes on an EXIT extra, and otherwise installs LoginFragment
 * into the content frame. The static CONFIG_ACTIVITY field holds the most recently started
 * instance, so the static handleConfig can write managed configuration values into the default
 * shared preferences.
 */
package de.velnerex.crm.module.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.velnerex.crm.R;
import de.velnerex.crm.core.configuration.AppConnectConfigService;
import de.velnerex.crm.core.connectivity.ConnectionChangeReceiverActivity;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.util.LinkHandler;

/**
 * Activity for handling Authentication
 */
public class LoginActivity extends ConnectionChangeReceiverActivity {

	/**
	 * Set in handleStart. handleConfig returns without doing anything while this is still null, so
	 * configuration delivered before any instance has started is dropped.
	 */
	public static LoginActivity CONFIG_ACTIVITY;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleStart(savedInstanceState, getIntent());

	}

    private void handleStart(Bundle savedInstanceState, Intent intent) {

        // A forwarded link or share ends handling here, so neither the EXIT check nor the fragment
        // setup runs for that intent.
        if (handleLinks(getBaseContext(), intent)) {
            return;
        }

	    // Reads the intent parameter, so on onNewIntent the EXIT check sees the delivered intent.
	    if(intent.getBooleanExtra("EXIT", false)) {
	    	
	    	finish();
	    	
	    }
	    
	    else {
        
    		CONFIG_ACTIVITY = this;
    		setContentView(R.layout.activity_view);

            // onNewIntent passes null here, so a redelivered intent also requests configuration
            // again and replaces the fragment, not only a fresh creation.
            if (savedInstanceState == null) {
                if( AppConnectConfigService.isAppWrapped() ) {
                    AppConnectConfigService.requestConfig(this);
                }
            
                if (findViewById(R.id.content_frame) != null) {
                    // Create a new Fragment to be placed in the activity layout
                    LoginFragment fragment = LoginFragment.newInstance();
            
                    // Add the fragment to the content frame
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment, LoginFragment.class.getName());
                    fragmentTransaction.commit();
                }  
            }
            
	    }
    }


	/**
	 * Copies each string entry of appConfig into default preferences. A value equal to true or
	 * false ignoring case, such as TRUE, is stored as a boolean, and anything else as a string.
	 * Keys whose getString is null, including non-string entries, are skipped. All edits are
	 * written together with a single apply.
	 */
	public static  void handleConfig(Bundle appConfig) {
        if (CONFIG_ACTIVITY == null) {
		    return;
        }
        
		if( appConfig != null && appConfig.keySet() != null ) {

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CONFIG_ACTIVITY).edit();
			
			for( String key: appConfig.keySet() ) {
				String value = appConfig.getString(key);
				
				if( value != null ) {
					
					if( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ) {
						editor.putBoolean(key, Boolean.valueOf(value));
					}
					else {
						editor.putString(key, value);
					}
					
				}
				
			}
			
			editor.apply();
			
		}
		
	}

    private boolean handleLinks(Context baseContext, Intent intent) {
        boolean isLink = false;

        // if we are in app mode, i.e. everyone needs to login first
        if(PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean("appIsInLoginMode", false)) {
            if(intent != null) {
                // A view link counts only when its data string is non-null and LinkHandler accepts
                // it; a share counts only when it carries clip data.
                boolean isCursorCrmLink = intent.getDataString() != null && LinkHandler.isCrmLink(intent.getDataString(), baseContext) && Intent.ACTION_VIEW.equals(intent.getAction());
                boolean isShareLink = (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) && intent.getClipData() != null;

                if(isCursorCrmLink || isShareLink) {
                    Intent i = new Intent(baseContext, CursorMainActivity.class);

                    i.setAction(intent.getAction());

                    // in case of Links this intent provides the link
                    i.setData(intent.getData());

                    // in case of Shares this intent provides the shared data parcelables
                    // go ahead and establish the right transfers in CursorMainActivity
                    i.setClipData(intent.getClipData());

                    // CLEAR_TOP with SINGLE_TOP reuses a running CursorMainActivity rather than
                    // stacking a new copy. NEW_TASK is required because the start goes through the
                    // base context, not an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // lets go!
                    baseContext.startActivity(i);
                    isLink = true;
                }
            }
        }
        return isLink;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null saved state makes handleStart treat every redelivered intent as a fresh
        // start.
        handleStart(null, intent);
    }
}
