/*
 * Robolectric tests of links opened from another app while the user is logged in. openLink builds
 * LoginActivity with a VIEW intent, takes the intent it started for CursorMainActivity and
 * delivers that intent to the main screen that is already open. Each test then waits for the
 * visible result: a record, an invalid-link toast, a stored-search list or an error dialog.
 */
package de.velnerex.crm.util;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.search.WorkSpaceListLevelFragment;
import de.velnerex.crm.module.session.LoginActivity;

/** A CRM link tapped in another app, while the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobTest {

    @Test
    public void aCrmLinkFromAnotherAppOpensTheRecord() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();

        openLink(main, "cursor-crm://ENTITY?Customer&pk=C-2");

        AppTestSupport.waitUntil("the linked customer opens", () -> AppTestSupport.shows(main, "10002")
                && AppTestSupport.shows(main, "Hafenweg 3"));
    }

    @Test
    public void aLinkWithoutARecordIsReportedAsInvalid() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();

        // The same entity link as above but without pk, so there is no record to open.
        openLink(main, "cursor-crm://ENTITY?Customer");

        AppTestSupport.waitUntil("the link is reported invalid", () -> "The link is not valid.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchLinksOfTheAppAndOfTheWebClientOpenTheStoredSearch() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();

        openLink(main, "carmen://SEARCH?CUST&pk=CUST_ALL");
        AppTestSupport.waitUntil("all customers are listed", () -> AppTestSupport.currentLevel(main) instanceof WorkSpaceListLevelFragment
                && AppTestSupport.shows(main, "Alpen Handel GmbH") && AppTestSupport.shows(main, "Weber Bau KG"));

        // The web client form, server URL plus crm/search/<type>/<key>, opens a list just as the
        // app scheme does.
        openLink(main, ConnectionSettings.getServerUrl(main) + "crm/search/ContactPerson/CP_ALL");
        AppTestSupport.waitUntil("all contact persons are listed", () -> AppTestSupport.shows(main, "Brandt") && AppTestSupport.shows(main, "Keller"));

        openLink(main, "carmen://SEARCH?CUST&pk=CUST_NONE");
        // An unknown search key ends in a dialog tagged HTTP_ERROR whose message quotes the link.
        String failure = AppTestSupport.message(AppTestSupport.dialog(main, "HTTP_ERROR"));
        assertTrue(failure, failure.contains("Unknown search link carmen://SEARCH?CUST&pk=CUST_NONE"));
    }

    /** The link starts LoginActivity (its VIEW filter), which hands it on to the running main screen. */
    private static void openLink(CursorMainActivity main, String link) {
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // The forwarded intent is taken from the started activities instead of being launched, so
        // the running main screen receives it as a new intent.
        Intent forwarded = AppTestSupport.startedActivity(CursorMainActivity.class);
        AppTestSupport.deliverNewIntent(main, forwarded);
    }
}
