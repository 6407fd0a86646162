/*
 * Runs the app once for viewing rather than checking anything. The settings property is split on
 * whitespace into key=value pairs and committed to the default SharedPreferences. MainActivity is
 * then created and shown, and the main looper is pumped in 50 ms steps for the requested seconds.
 * Finally the decor view is drawn into a bitmap and saved as PNG.
 */
package net.dalvaza.showviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric (not a test; README's start command runs it):
 * presets the settings given in -Dsettings="key=value ...", creates MainActivity as a phone
 * would, keeps the main looper going for -Dseconds while the network threads work, and writes
 * what the screen shows to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w840dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // An unset or blank property splits to one empty string, which has no "=" and is skipped;
        // the limit of 2 keeps any later "=" in the value, so "name=a=b" stores "a=b".
        for (String setting : System.getProperty("settings", "").trim().split("\\s+")) {
            String[] pair = setting.split("=", 2);
            if (pair.length < 2) continue;
            // Only the German key is stored as a boolean; every other key is stored as a string,
            // as list and text preferences keep them.
            if (MainActivity.PREF_KEY_GERMAN.equals(pair[0])) editor.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
            else editor.putString(pair[0], pair[1]);
        }
        // commit writes synchronously, so the values are in place before MainActivity reads them
        // during create.
        editor.commit();

        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's own clock 50 ms and runs what is due, while the sleep
            // gives the network threads real time; the loop itself ends on wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
