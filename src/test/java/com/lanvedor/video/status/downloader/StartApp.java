package com.lanvedor.video.status.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import statusserver.ContentServer;

/**
 * The start command (see README), not part of the test run: starts the content server, launches SplashScreen
 * under Robolectric, follows it to MainActivity, lets each section's first list load and saves a PNG of every
 * screen reached under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String[] SECTIONS = {"video", "pictures", "text", "gif"};

    @Test
    public void start() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            SplashScreen splash = TestSupport.layout(Robolectric.buildActivity(SplashScreen.class).setup().get());
            save(splash, "splash");
            MainActivity main = TestSupport.launchMain();
            for (int i = 0; i < SECTIONS.length; i++) {
                TestSupport.selectSection(main, i);
                for (int t = 0; t < 40; t++) {
                    TestSupport.idle();
                    Thread.sleep(50);
                }
                save(TestSupport.layout(main), "main_" + SECTIONS[i]);
            }
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts Glide's cross-fades; the saved draw comes once they have run.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
