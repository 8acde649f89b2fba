/*
 * Checks what the buttons beside a record's contact fields start: a dial for a phone number, a
 * send-to with the address in the extras for e-mail, a view of the web address, and a geo query
 * for an employee's office address. A second test makes the device report no phone type, after
 * which the phone field is built as plain text with no button.
 */
package de.velnerex.crm.module.entity.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;

/** The buttons beside phone, e-mail, web and address fields start the phone, mail, browser and maps apps. */
@RunWith(RobolectricTestRunner.class)
public class FieldButtonsJobTest {

    @Test
    public void theFieldButtonsStartThePhoneMailAndBrowserApps() throws Exception {
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-1", "Müller Maschinenbau GmbH");

        ((FieldButtonView<?>) form.getView().findViewWithTag("Phone.Customer")).getButton().performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Uri.encode escapes the spaces and the plus of the number, so the expected data is
        // encoded the same way.
        assertEquals("tel:" + Uri.encode("+49 721 123450"), dial.getDataString());

        ((FieldButtonView<?>) form.getView().findViewWithTag("Email.Customer")).getButton().performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto: data carries no address; the address goes in EXTRA_EMAIL as a one-element
        // array.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"info@mueller-mb.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        ((FieldButtonView<?>) form.getView().findViewWithTag("Web.Customer")).getButton().performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://mueller-mb.example", browse.getDataString());

        // The office address belongs to an employee record, so the test opens a second form.
        form = AppTestSupport.openFoundRecord(main, "Employee", "E-1", "Admin");
        ((FieldButtonView<?>) form.getView().findViewWithTag("Office.Employee")).getButton().performClick();
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // geo:0,0 with a q query asks the maps app to search for the encoded address rather than
        // show a coordinate.
        assertEquals("geo:0,0?q=" + Uri.encode("Kaiserstraße 12, 76133 Karlsruhe"), navigate.getDataString());
    }

    @Test
    public void onADeviceThatCannotCallAPhoneFieldIsPlainText() throws Exception {
        // The permissions and the phone type are set before the main screen opens, so the form is
        // built on a device that grants the phone permissions but reports no phone radio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Customer", "C-1", "Müller Maschinenbau GmbH");

        // getClass is compared exactly, so only a plain FieldTextView passes, not any subclass.
        assertEquals(FieldTextView.class, form.getView().findViewWithTag("Phone.Customer").getClass());
    }
}
