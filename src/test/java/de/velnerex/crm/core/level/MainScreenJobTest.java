package de.velnerex.crm.core.level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.module.session.LoginActivity;
import de.velnerex.crm.util.vo.DialogConfigurationVO;

/** C2: behind the licence check, the main screen opens and the classic cockpit runs its default search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Test
    public void theMainScreenOpensWithTheDefaultCockpitSearch() throws Exception {
        AppTestSupport.pointAppAtServer();
        LoginActivity login = AppTestSupport.startLoginActivity();
        AppTestSupport.logIn(login, "admin", "admin");
        AppTestSupport.waitUntil("the licence check is refused",
                () -> AppTestSupport.fragment(login, DialogConfigurationVO.DIALOG_TAG_MODULE_FAILURE) != null);

        CursorMainActivity main = AppTestSupport.continueBehindLicenceCheck(login);

        AppTestSupport.waitUntil("the cockpit lists the user's open activities from the server",
                () -> AppTestSupport.shows(main, "Call about the spring offer"));
    }
}
