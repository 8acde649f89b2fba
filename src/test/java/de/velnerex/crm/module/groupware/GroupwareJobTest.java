/*
 * Exports a contact person from its detail level through the floating action button and then
 * removes it again. After each step the test checks the confirming toast and that the offered
 * action has flipped between add and remove. Every check polls because the server call and the
 * refresh of the action list happen asynchronously.
 */
package de.velnerex.crm.module.groupware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.AddToGroupwareAction;
import de.velnerex.crm.core.level.action.RemoveFromGroupwareAction;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;

/** A contact person is exported to the groupware and removed from it again. */
@RunWith(RobolectricTestRunner.class)
public class GroupwareJobTest {

    @Test
    public void aContactPersonIsExportedToTheGroupwareAndRemoved() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        // The record is found by entity, key and a displayed name, and opened as a detail level
        // whose floating actions drive the rest of the test.
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "ContactPerson", "P-5", "Weber");

        AppTestSupport.tapFab(form, AddToGroupwareAction.class);
        AppTestSupport.waitUntil("the export is confirmed", () -> "Exported to groupware.".equals(ShadowToast.getTextOfLatestToast()));
        // Seeing the remove action in the list shows that the level refreshed its state after the
        // export, not just that a toast appeared.
        AppTestSupport.waitUntil("removing is offered", () -> AppTestSupport.fabActions(form).stream().anyMatch(a -> a instanceof RemoveFromGroupwareAction));

        AppTestSupport.tapFab(form, RemoveFromGroupwareAction.class);
        AppTestSupport.waitUntil("the removal is confirmed", () -> "Removed from groupware.".equals(ShadowToast.getTextOfLatestToast()));
        // The add action reappearing confirms that the level's state follows the server again
        // after the removal.
        AppTestSupport.waitUntil("exporting is offered again", () -> AppTestSupport.fabActions(form).stream().anyMatch(a -> a instanceof AddToGroupwareAction));
    }
}
