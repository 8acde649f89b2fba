package de.velnerex.crm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.velnerex.crm.module.session.LoginActivity;

/**
 * The start of the program under Robolectric: the stand-in server on 127.0.0.1, the app's settings pointed at
 * it, CursorApplication and then LoginActivity as the launcher starts them. Prints what the login screen shows
 * and writes a picture of it to target/login-screen.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        AppTestSupport.pointAppAtServer();
        LoginActivity activity = AppTestSupport.startLoginActivity();
        // The decor view has width 0 until laid out, and createBitmap below throws for a width or
        // height of 0.
        AppTestSupport.waitUntil("the login screen is laid out", () -> activity.getWindow().getDecorView().getWidth() > 0);

        System.out.println("Login screen of " + activity.getString(R.string.app_name) + ", server " + AppTestSupport.server().url());
        for (String text : AppTestSupport.visibleTexts(activity)) {
            System.out.println("  " + text);
        }

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must exist or
        // the stream cannot be opened.
        File file = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
