/*
 * Logs in through LoginActivity and checks three outcomes of the login screen: a session that
 * stops at the refused licence check, a rejected password, and no server configured. The first two
 * tests call pointAppAtServer before starting the screen. The third does not, so no server name is
 * set. Each test waits with waitUntil for the asynchronous login to settle before it reads
 * preferences or view visibility.
 */
package de.velnerex.crm.module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** Logging in through the login screen against the stand-in, which refuses the licence check. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void loginGetsASessionAndStopsAtTheRefusedSmartphoneModule() throws Exception {
        AppTestSupport.pointAppAtServer();
        LoginActivity activity = AppTestSupport.startLoginActivity();

        AppTestSupport.logIn(activity, "admin", "admin");
        AppTestSupport.waitUntil("the module failure dialog shows",
                () -> AppTestSupport.fragment(activity, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);

        // A non-empty token means the server accepted the credentials before the licence check
        // failed.
        assertFalse(AppTestSupport.preference("sessionToken").isEmpty());
        // The stored Username is "adm", not the typed "admin", so the value stored differs from
        // the text that was entered.
        assertEquals("adm", AppTestSupport.preference("Username"));
        AppTestSupport.waitUntil("the credentials form is back",
                () -> activity.findViewById(R.id.button_login).getVisibility() == View.VISIBLE);
        // No activity was started, because the refused module keeps the user on the login screen.
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordKeepsTheUserOnTheLoginScreenWithoutASession() throws Exception {
        AppTestSupport.pointAppAtServer();
        LoginActivity activity = AppTestSupport.startLoginActivity();

        AppTestSupport.logIn(activity, "admin", "wrong");
        AppTestSupport.waitUntil("the credentials form is back",
                () -> activity.findViewById(R.id.button_login).getVisibility() == View.VISIBLE);

        // A wrong password shows the HTTP_ERROR dialog and stores no token. The licence check is
        // never reached, so no module-failure fragment exists.
        assertEquals("The user name or password is wrong.", AppTestSupport.message(AppTestSupport.dialog(activity, "HTTP_ERROR")));
        assertTrue(AppTestSupport.preference("sessionToken").isEmpty());
        assertNull(AppTestSupport.fragment(activity, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE));
    }

    @Test
    public void withoutAServerNameTheAppOffersOnlyTheDemo() {
        // No pointAppAtServer call here, so the app starts with no server name.
        LoginActivity activity = AppTestSupport.startLoginActivity();
        // Waiting for the progress bar to hide makes sure the visibilities checked below are the
        // settled state, not the loading one.
        AppTestSupport.waitUntil("the login screen settles", () -> activity.findViewById(R.id.progressBar_login).getVisibility() != View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDemoVersion).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_login).getVisibility());
        assertNotNull(activity.findViewById(R.id.button_globalsetttings));
    }
}
