/*
 * Tests biometric login and the device-credential fallback. Before each test the app is granted
 * the biometric permission, the biometric manager reports that it can authenticate and the
 * prompt's recorded state is reset. Each test logs in through the form, where the user's server
 * policy is stored, and proceeds past the refused licence check. Later restarts of the login
 * activity show the biometric prompt. Success, or a confirmed screen lock after three failed
 * fingers, must log in with a fresh session token that reaches the licence check again. Cancelling
 * brings back the form and keeps the old token.
 */
package de.velnerex.crm.module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.persistence.controller.PersistenceLogicController;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/**
 * Biometric or device-credential login, and the offer to switch biometric login on. The stand-in's users
 * bwolf (credential option "with biometric") and fkrause ("force biometric") carry the server's policy; the
 * device has a fingerprint sensor with an enrolled finger (Robolectric's BiometricManager and prompt).
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricLoginJobTest {

    @Before
    public void deviceWithFingerprint() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The prompt's recorded sessions are static, so they are cleared to keep one test's prompt
        // from leaking into the next.
        ShadowBiometricPrompt.reset();
    }

    @Test
    public void afterALoginWithStayLoggedInTheAppOffersBiometricLoginAndYesSwitchesItOn() throws Exception {
        // With "stay logged in" switched on, the user whose policy offers biometric login is asked
        // to switch it on after logging in.
        CursorMainActivity main = logInBehindLicenceCheck("bwolf", true);

        AlertDialog dialog = AppTestSupport.dialog(main, DialogConfigurationVO.DIALOG_TAG_ASK_BIOMETRIC_AUTHENTICATION_ACTION);
        assertEquals("Use biometric login from now on?", AppTestSupport.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The choice is stored as a preference, so polling it confirms that the positive button
        // saved it.
        AppTestSupport.waitUntil("biometric login is on",
                () -> PersistenceLogicController.getBoolean(main, "biometric_login_enabled", false));
    }

    @Test
    public void whenTheServerForcesBiometricLoginTheNextStartLogsInAfterTheFingerprint() throws Exception {
        // This user's policy forces biometric login, so no "stay logged in" switch is needed for
        // the restart to prompt.
        logInBehindLicenceCheck("fkrause", false);
        String firstToken = AppTestSupport.preference("sessionToken");
        // The stored option is what makes the next start show the prompt instead of the form.
        assertEquals("FORCE", AppTestSupport.preference("credential_option_type"));

        LoginActivity restarted = AppTestSupport.startLoginActivity();
        // The progress bar shows that the restarted activity is waiting on the prompt rather than
        // showing the login form.
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.progressBar_login).getVisibility());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        AppTestSupport.waitUntil("the stored login reaches the licence check",
                () -> AppTestSupport.fragment(restarted, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        // A new token proves that a fresh login ran with the stored credentials and did not just
        // reuse the old session.
        assertNotEquals(firstToken, AppTestSupport.preference("sessionToken"));
        assertTrue(AppTestSupport.server().hasSession(AppTestSupport.preference("sessionToken")));
    }

    @Test
    public void threeWrongFingersAskForTheScreenLockWhoseConfirmationLogsIn() throws Exception {
        logInBehindLicenceCheck("fkrause", false);
        String firstToken = AppTestSupport.preference("sessionToken");
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard lets the app fall back to confirming the device credential.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);

        LoginActivity restarted = AppTestSupport.startLoginActivity();
        // Three failed attempts are what make the app turn to the screen lock.
        for (int i = 0; i < 3; i++) {
            ShadowBiometricPrompt.failCurrentSessionOnce();
        }
        // The screen-lock intent is started asynchronously after the failures, so it is peeked
        // until present and only then taken.
        AppTestSupport.waitUntil("the screen lock is asked for", () -> shadowOf(restarted).peekNextStartedActivityForResult() != null);
        Intent screenLock = shadowOf(restarted).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, screenLock.getAction());

        // A positive result with no data from the confirmation screen is enough to go on with the
        // stored login.
        shadowOf(restarted).receiveResult(screenLock, Activity.RESULT_OK, null);
        AppTestSupport.waitUntil("the stored login reaches the licence check",
                () -> AppTestSupport.fragment(restarted, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        assertNotEquals(firstToken, AppTestSupport.preference("sessionToken"));
    }

    @Test
    public void cancellingThePromptBringsBackTheForm() throws Exception {
        logInBehindLicenceCheck("fkrause", false);
        String firstToken = AppTestSupport.preference("sessionToken");

        LoginActivity restarted = AppTestSupport.startLoginActivity();
        // Cancelling must stop the automatic login, so the token stays the same and no
        // licence-check dialog appears.
        ShadowBiometricPrompt.cancelCurrentSession();
        AppTestSupport.waitUntil("the form is back", () -> restarted.findViewById(R.id.button_login).getVisibility() == View.VISIBLE);
        assertEquals(firstToken, AppTestSupport.preference("sessionToken"));
        assertFalse(AppTestSupport.fragment(restarted, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
    }

    /** Logs the user in through the screen (password = user name) and goes on behind the licence check. */
    private static CursorMainActivity logInBehindLicenceCheck(String user, boolean stayLoggedIn) throws Exception {
        // The app is pointed at the test server before the login activity starts, so the login
        // goes to that server.
        AppTestSupport.pointAppAtServer();
        LoginActivity login = AppTestSupport.startLoginActivity();
        ((SwitchCompat) login.findViewById(R.id.switch_autologin)).setChecked(stayLoggedIn);
        AppTestSupport.logIn(login, user, user);
        // The test server's licence check refuses the modules, and the failure dialog is the sign
        // that the login itself succeeded.
        AppTestSupport.waitUntil("the licence check is refused",
                () -> AppTestSupport.fragment(login, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);
        // Continuing past the refusal yields the main activity that the other tests use.
        return AppTestSupport.continueBehindLicenceCheck(login);
    }
}
