/*
 * Sets the device position, opens a customer whose location field shows a stored position, taps
 * the field's mark location button and grants the fine location permission that the tap requests.
 * The field's text and value must then hold the device position. locationField finds the first
 * shown location field in the form's view tree.
 */
package de.velnerex.crm.module.entity.field;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.module.entity.DetailViewLevelFragment;

/** Putting the device's current position into a record's location field. */
@RunWith(RobolectricTestRunner.class)
public class MarkLocationJobTest {

    @Test
    public void markLocationFillsTheFieldWithTheDevicePosition() throws Exception {
        // The position is set before the app starts, so the location lookup after the tap returns
        // it.
        AppTestSupport.devicePositionAt(49.012345, 8.404321);
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment record = AppTestSupport.openRecord(main, "Customers", "Active customers", "Müller Maschinenbau GmbH");
        FieldMarkLocationView[] field = new FieldMarkLocationView[1];
        // A one-element array lets the lambda store the found field, since a lambda can only
        // assign through effectively final locals.
        AppTestSupport.waitUntil("the record shows its location field", () -> (field[0] = locationField(record.getView())) != null);

        // The text view's parent holds the field's controls, in the order the comment below gives.
        ViewGroup layout = (ViewGroup) field[0].findViewWithTag("Latitude.Customer_txt").getParent();

        TextView text = field[0].findViewWithTag("Latitude.Customer_txt");
        assertEquals("49.0094, 8.4044", text.getText().toString()); // the record's stored position
        // Index 2 is the third child, the mark location button.
        layout.getChildAt(2).performClick(); // delete, map, mark location, text
        AppTestSupport.allowRequestedPermission(main, Manifest.permission.ACCESS_FINE_LOCATION);
        // Polling ends once the text no longer shows the stored position.
        AppTestSupport.waitUntil("the position is filled in", () -> !text.getText().toString().startsWith("49.0094,"));
        assertEquals("49.012345, 8.404321", text.getText().toString());
        assertEquals("49.012345, 8.404321", field[0].getValue().value);
    }

    private static FieldMarkLocationView locationField(View view) {
        // isShown skips location fields that are in the tree but not visible on screen.
        if (view instanceof FieldMarkLocationView && view.isShown()) {
            return (FieldMarkLocationView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FieldMarkLocationView found = locationField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
