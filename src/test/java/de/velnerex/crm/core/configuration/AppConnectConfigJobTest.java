/*
 * Runs the managed-device configuration path from request to login. A client service is registered
 * in Robolectric's package manager, so creating the login screen starts a config request addressed
 * to it. The test then feeds the client's answer into AppConnectConfigService and checks the
 * stored preferences, the acknowledgement sent back to the client, and a login against the test
 * server with those settings. A second delivery after the login must still be acknowledged but
 * leave the settings alone. The @After hook clears the service's static received flag by
 * reflection, since a static outlives the test.
 */
package de.velnerex.crm.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** On a managed device the MobileIron client hands the admin's configuration to the app before the login. */
@RunWith(RobolectricTestRunner.class)
public class AppConnectConfigJobTest {

    /**
     * The component the package manager resolves for the request action; the request must go to
     * it, and the applied intent is aimed back at it.
     */
    private static final ComponentName CLIENT = new ComponentName("com.mobileiron", "com.mobileiron.AppConnectService");

    @After
    public void forgetTheDeliveredConfiguration() throws Exception {
        // the flag lives as long as the app's process; the next test is another device
        Field received = AppConnectConfigService.class.getDeclaredField("sConfigReceived");
        // The field is private and static, so access is forced and null serves as the target
        // object.
        received.setAccessible(true);
        received.setBoolean(null, false);
    }

    @Test
    public void theWrappersConfigurationIsTakenAndTheLoginUsesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Derived from the test server's port, e.g. port 9123 gives 9123 / 1000 - 8 = 1; the
        // stored preference must equal this exact string.
        String portSetting = String.valueOf(AppTestSupport.server().port() / 1000 - 8);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(CLIENT);
        // Without this filter the request action would not resolve to CLIENT, and the asserts on
        // the started service below would fail.
        shadowOf(app.getPackageManager()).addIntentFilterForService(CLIENT, new IntentFilter(AppConnectConfigService.ACTION_REQUEST_CONFIG));

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        // create() alone is enough to send the request; getNextStartedService takes it off the
        // queue, so the later checks see only newer starts.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(AppConnectConfigService.ACTION_REQUEST_CONFIG, request.getAction());
        assertEquals(CLIENT, request.getComponent());
        assertEquals(app.getPackageName(), request.getStringExtra("packageName"));

        Bundle config = new Bundle();
        config.putString("serverName", "127.0.0.1");
        config.putString("serverPort", portSetting);
        config.putString("userLogging", "TRUE");
        Intent applied = new Intent("com.mobileiron.CONFIG_APPLIED").setComponent(CLIENT);
        deliver(new Intent(AppConnectConfigService.ACTION_HANDLE_CONFIG).putExtra("config", config)
                .putExtra("configAppliedIntent", applied));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Storing runs asynchronously, so the test waits for one key to appear before reading the
        // others.
        AppTestSupport.waitUntil("the configuration is stored", () -> preferences.contains("userLogging"));
        assertEquals("127.0.0.1", preferences.getString("serverName", ""));
        assertEquals(portSetting, preferences.getString("serverPort", ""));
        assertTrue(preferences.getBoolean("userLogging", false));
        // filterEquals compares action, component and the like but not extras, so any start of the
        // applied intent counts.
        AppTestSupport.waitUntil("the client is told", () -> applied.filterEquals(shadowOf(app).getNextStartedService()));

        LoginActivity activity = login.start().resume().visible().get();
        AppTestSupport.waitUntil("the login form shows", () -> activity.findViewById(R.id.button_login).getVisibility() == View.VISIBLE);
        AppTestSupport.logIn(activity, "admin", "admin");
        // The test server refuses the licence check, so a module-failure dialog is the expected
        // end; the non-empty session token shows the login itself went through.
        AppTestSupport.waitUntil("the stand-in refuses the licence check",
                () -> AppTestSupport.fragment(activity, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        assertFalse(AppTestSupport.preference("sessionToken").isEmpty());

        // after the login a configuration no longer changes the settings
        assertNull(LoginActivity.CONFIG_ACTIVITY);
        // The same bundle is reused with only serverName changed, so any change to the stored
        // server name would come from this delivery.
        config.putString("serverName", "other.example");
        deliver(new Intent(AppConnectConfigService.ACTION_HANDLE_CONFIG).putExtra("config", config)
                .putExtra("configAppliedIntent", applied));
        AppTestSupport.waitUntil("the client is told again", () -> applied.filterEquals(shadowOf(app).getNextStartedService()));
        assertEquals("127.0.0.1", preferences.getString("serverName", ""));
    }

    /** The MobileIron client starts the app's config service with its answer. */
    private static void deliver(Intent handleConfig) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1, as the system
        // would for a started service.
        Robolectric.buildService(AppConnectConfigService.class, handleConfig).create().startCommand(0, 1);
    }
}
