package de.velnerex.crm.util;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.session.LoginActivity;

/** F3: a CRM link tapped in another app, while the user is logged in. */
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

        openLink(main, "cursor-crm://ENTITY?Customer");

        AppTestSupport.waitUntil("the link is reported invalid", () -> "The link is not valid.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The link starts LoginActivity (its VIEW filter), which hands it on to the running main screen. */
    private static void openLink(CursorMainActivity main, String link) {
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent forwarded = AppTestSupport.startedActivity(CursorMainActivity.class);
        AppTestSupport.deliverNewIntent(main, forwarded);
    }
}
