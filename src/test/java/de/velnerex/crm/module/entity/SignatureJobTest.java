/*
 * Opens an activity's signature field, draws a stroke on the signature canvas with synthetic touch
 * events, applies the drawing as the field's image and saves the form. The checksum the field gets
 * on apply must equal the MD5 of the bytes the stub server then stores, which ties the drawing to
 * the saved image.
 */
package de.velnerex.crm.module.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.AppTestSupport;
import de.velnerex.crm.R;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.level.action.ApplyImageAction;
import de.velnerex.crm.core.level.action.SaveEntryAction;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.util.Utilities;
import stub.server.CrmStubServer;

/** A signature is drawn on the T1Autograph canvas, applied as the field's image and saved. */
@RunWith(RobolectricTestRunner.class)
public class SignatureJobTest {

    @Test
    public void aSignatureDrawnOnTheCanvasBecomesTheFieldsImageOnTheServer() throws Exception {
        CrmStubServer server = AppTestSupport.server();
        CursorMainActivity main = AppTestSupport.openMainScreen();
        DetailViewLevelFragment form = AppTestSupport.openFoundRecord(main, "Activity", "A-3", "Workshop product training");

        AppTestSupport.touch(form.getView().findViewWithTag("Signature.Activity"));
        SignatureViewLevelFragment signatureLevel = AppTestSupport.waitForLevel(main, SignatureViewLevelFragment.class);
        View canvas = signatureLevel.getView().findViewById(R.id.signature_t1_view);
        // The canvas is touched once before drawing, and it must be visible afterwards, since the
        // stroke is dispatched to this view.
        AppTestSupport.touch(canvas);
        assertEquals(View.VISIBLE, canvas.getVisibility());
        sign(canvas);
        AppTestSupport.tapFab(signatureLevel, ApplyImageAction.class);

        form = AppTestSupport.waitForLevel(main, DetailViewLevelFragment.class);
        // The checksum set on apply is compared below with the MD5 of the server's stored bytes.
        String checksum = ((FieldImageView) form.getView().findViewWithTag("Signature.Activity")).getValue().checksum;
        assertNotNull(checksum);
        AppTestSupport.tapFab(form, SaveEntryAction.class);
        AppTestSupport.waitUntil("the server stores the signature", () -> server.storedBytes("A-3", "Signature.Activity") != null);
        assertEquals(checksum, Utilities.md5(server.storedBytes("A-3", "Signature.Activity")));
    }

    /** A stroke across the canvas, as a finger draws it. */
    private static void sign(View canvas) {
        // Every event shares t as its down time, and each later event's time is offset from it.
        long t = SystemClock.uptimeMillis();
        // The stroke runs along the vertical middle of the canvas.
        float y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves step x by 15 from 25 to 160, 20 ms apart, with y swinging 10 above and below
        // the middle; for i = 3 that is x 55, y at the middle minus 10, at t + 60.
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, y + (i % 2 == 0 ? 10 : -10), 0));
        }
        // The up event ends the stroke at x 170 and t + 240, after the last move at t + 200.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, y, 0));
    }
}
