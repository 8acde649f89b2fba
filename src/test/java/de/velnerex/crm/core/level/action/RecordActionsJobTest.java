/*
 * Exercises the floating action button of a record's detail form against the stub server. The
 * covered actions are marking an activity finished, observing and un-observing, mailing a link,
 * opening the relation graph on a large screen, and saving over a conflicting server change. Each
 * test opens the main screen and opens one record with AppTestSupport.openFoundRecord. It then
 * triggers an action by its class through tapFab. Finally it polls the server values, the form's
 * work space or the started intents until the expected effect shows. Writes are verified by
 * reading stored values back from the CrmStubServer that AppTestSupport.server returns.
 */
package de.velnerex.crm.core.level.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;
import de.velnerex.crm.module.entity.RelationGraphLevelFragment;
import stub.server.CrmStubServer;

/** The actions of a record's action button. */
@RunWith(RobolectricTestRunner.class)
public class RecordActionsJobTest {

    @Test
    public void finishedSetsTheActivityStatusToDoneOnTheServer() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Activity", "A-5", "Follow-up Weber Bau");

        AppTestSupport.tapFab(form, MarkActivityAsFinishedAction.class);
        // The finished action must store the status key "S_ACTSTATUS-E" in the activity's
        // ActStatusKey field. The test checks the server, not the form.
        AppTestSupport.waitUntil("the server stores status E", () -> "S_ACTSTATUS-E".equals(server.storedValue("A-5", "ActStatusKey.Activity")));
    }

    @Test
    public void observingAndNoLongerObservingARecordSwitchesItsAction() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-3", "Alpen Handel GmbH");

        AppTestSupport.tapFab(form, AddObserveAction.class);
        // After observing, the record is reloaded. Its observed flag must be true, and the button
        // must offer RemoveObserveAction in place of AddObserveAction. The second step checks the
        // opposite pair.
        AppTestSupport.waitUntil("the reloaded record is observed", () -> form.getWorkSpace().mCurrentEntry.observed
                && AppTestSupport.fabActions(form).stream().anyMatch(a -> a instanceof RemoveObserveAction));
        AppTestSupport.tapFab(form, RemoveObserveAction.class);
        AppTestSupport.waitUntil("the reloaded record is no longer observed", () -> !form.getWorkSpace().mCurrentEntry.observed
                && AppTestSupport.fabActions(form).stream().anyMatch(a -> a instanceof AddObserveAction));
    }

    @Test
    public void sendingALinkOpensTheMailAppWithTheServersLinks() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-2", "Schneider Logistik AG");

        AppTestSupport.tapFab(form, GenerateCrmLinkAction.class);
        // A one-element array lets the polling lambda keep the intent it found, since a lambda can
        // capture only effectively final locals.
        Intent[] mail = new Intent[1];
        AppTestSupport.waitUntil("the mail app is started", () -> (mail[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SENDTO, mail[0].getAction());
        // The data is a bare "mailto:" with no recipient, and the links travel as HTML in
        // EXTRA_HTML_TEXT.
        assertEquals("mailto:", mail[0].getDataString());
        String html = mail[0].getStringExtra(Intent.EXTRA_HTML_TEXT);
        // Two links, both labelled with the record's name, are expected. One is a web link to the
        // server's relation graph page for pk C-2 and entity type Customer, and the other a
        // cursor-crm link naming entity and pk. The html is the assertion message, so a failure
        // prints the whole mail body.
        assertTrue(html, html.contains("<a href=\"" + server.url() + "infoboard/relationGraph/relationGraph.html?pk=C-2&entityType=Customer\">Schneider Logistik AG</a>"));
        assertTrue(html, html.contains("<a href=\"cursor-crm://open?entity=Customer&pk=C-2\">Schneider Logistik AG</a>"));
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletTheRelationGraphOpensTheServersPageForTheRecord() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "ContactPerson", "P-4", "Huber");

        AppTestSupport.tapFab(form, RelationGraphAction.class);
        RelationGraphLevelFragment graph = AppTestSupport.waitForLevel(main, RelationGraphLevelFragment.class);
        String url = shadowOf((WebView) graph.getView().findViewById(graph.getWebViewResourceID())).getLastLoadedUrl();
        // The URL must start with the local server's relation graph page, the record's pk and
        // entity type, and must also carry shortCut=adm and a non-empty token. The regex allows
        // any port and any further parameters between them.
        assertTrue(url, url.matches("https://127\\.0\\.0\\.1:\\d+/infoboard/relationGraph/relationGraph\\.html\\?pk=P-4&entityType=ContactPerson&.*&shortCut=adm&.*&token=[^&]+&.*"));
        // Fetching the loaded URL shows that the server accepts the generated parameters and
        // returns a relation graph page naming the record.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Relation graph: ") && page.contains("Huber"));
        }
    }

    @Test
    public void aConflictingChangeOffersOnlyTheOriginalRecordAndOpensIt() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-4", "Weber Bau KG");
        // meanwhile another user changes the record on the server
        AppTestSupport.server().change("C-4", "City.Customer", "Ettlingen");

        // The local edit changes the street while the server changed the city, yet the save is
        // expected to be refused as a conflict.
        AppTestSupport.type(form, "Street.Customer", "Lindenallee 7");
        AppTestSupport.tapFab(form, SaveEntryAction.class);
        // After the refused save, the button offers exactly one action, OpenOriginalEntryAction.
        AppTestSupport.waitUntil("only the original can be opened", () -> AppTestSupport.fabActions(form).size() == 1
                && AppTestSupport.fabActions(form).get(0) instanceof OpenOriginalEntryAction);
        // The server keeps the other user's city and never receives the typed street.
        assertEquals("Ettlingen", storedCity());
        assertTrue(!"Lindenallee 7".equals(AppTestSupport.server().storedValue("C-4", "Street.Customer")));
        // After AppTestSupport.settle no fragment may be found under "HTTP_ERROR", so the conflict
        // is handled without an HTTP error dialog.
        AppTestSupport.settle();
        assertNull(AppTestSupport.fragment(main, "HTTP_ERROR"));
        // the kept draft's relation tiles count the stored record's relations: Weber Bau's one contact person
        List<String> texts = AppTestSupport.visibleTexts(form.getView());
        // A tile's value is the visible text right after its label. If "Contact persons" were
        // missing, indexOf would give -1 and the first text would be read instead.
        assertEquals("1", texts.get(texts.indexOf("Contact persons") + 1));

        // Opening the original must show a different DetailViewLevelFragment from the draft form,
        // and that fragment must show the server's city.
        AppTestSupport.tapFab(form, OpenOriginalEntryAction.class);
        AppTestSupport.waitUntil("the original shows the server's city", () -> AppTestSupport.currentLevel(main) instanceof DetailViewLevelFragment
                && AppTestSupport.currentLevel(main) != form && AppTestSupport.shows(AppTestSupport.currentLevel(main).getView(), "Ettlingen"));
    }

    /**
     * Turns the checked IOException of storedValue into an AssertionError, so a failed server read
     * fails the test.
     */
    private static String storedCity() {
        try {
            return AppTestSupport.server().storedValue("C-4", "City.Customer");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
