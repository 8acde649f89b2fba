package de.velnerex.crm.core.level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;

/** C2: behind the licence check, the main screen opens and the classic cockpit runs its default search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    @Test
    public void theMainScreenOpensWithTheDefaultCockpitSearch() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();

        AppTestSupport.waitUntil("the cockpit lists the user's open activities from the server",
                () -> AppTestSupport.shows(main, "Call about the spring offer"));
    }
}
