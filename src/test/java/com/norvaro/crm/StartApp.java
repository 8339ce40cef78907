package com.norvaro.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Run by the README's start command (scripts/start.sh; not part of the test run): starts the app from its launcher under
 * Robolectric, its host, follows the screens it opens, prints what each shows and saves a
 * screenshot of each under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // scripts/start.sh gives the stand-in's address; the licence-server setting points at it.
        String dataCenter = System.getProperty("norvaro.dataCenter");
        if (dataCenter != null)
            System.setProperty("norvaro.licence.url", "https://" + dataCenter + "/licence");
        Activity screen = Screens.launch();
        for (int i = 0; screen != null && i < 3; i++) {
            Screens.settle();
            show(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null || next.getComponent() == null ? null : Screens.start(next);
        }
    }

    private static void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finished)" : ""));
        System.out.print(Screens.text(root));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File dir = new File("target/screenshots");
            dir.mkdirs();
            File f = new File(dir, a.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screenshot: " + f.getPath() + ")");
        }
    }
}
