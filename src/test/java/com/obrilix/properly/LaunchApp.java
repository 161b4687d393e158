/*
 * Launches the splash screen, lets it run for 800 ms of looper time until it hands over to the
 * login screen, then draws the login window into a bitmap and writes it out as a PNG.
 */
package com.obrilix.properly;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrilix.properly.MainActivity.LoginMain;
import com.obrilix.properly.MainActivity.Splash;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start command (start.sh): the app from its launcher until the login form shows, saved as target/login.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Splash splash = launch(Splash.class, null);
        // Advances the paused main looper's clock so the work the splash screen posted for that
        // span runs and starts the login activity before next() looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Activity login = next(splash, LoginMain.class);
        shadowOf(Looper.getMainLooper()).idle();
        View root = login.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out after idle(), and native graphics
        // mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
