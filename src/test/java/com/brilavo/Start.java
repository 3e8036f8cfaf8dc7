/*
 * Boots the app the way a launcher would and follows each activity it starts until no further one
 * is started, then reports the last. Each loop pass builds the started activity through its full
 * lifecycle, waits for it to start another, and takes that intent; a null intent ends the loop.
 * The final screen's texts are printed, and its view is drawn into a bitmap and saved as a PNG.
 * NATIVE graphics mode is what makes that drawing produce real pixels.
 */
package com.brilavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the program under Robolectric, its host here: the back-end stand-in, then the launcher
 * activity by its launcher intent, following each screen the app opens until it settles. Prints
 * the front screen's class and texts and saves its picture as target/screen.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHost {

    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front;
        do {
            front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The await result is ignored on purpose. If nothing starts in time,
            // getNextStartedActivity returns null and the loop stops with the current activity in
            // front.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null);

        View screen = front.getWindow().getDecorView();
        System.out.println("Front activity: " + front.getClass().getName());
        System.out.println(texts(screen));
        save(screen, "target/screen.png");
        System.out.println("Saved target/screen.png");
    }

    static void save(View screen, String path) throws IOException {
        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
