/*
 * Builds the launch intent from system properties, runs the splash, then builds each activity it
 * started, in start order. After waiting for network replies, it prints the last screen's visible
 * texts and renders its decor view to a PNG.
 */
package com.app.aplustore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.aplustore.activities.ActivitySplash;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test (the build's test run leaves it out): runs the app from its launcher,
 * ActivitySplash, under Robolectric as its host and against the stub server, with the launcher's
 * extras from -Dnid and -Dexternal_link; prints the activity showing and its texts, and draws its
 * screen into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the splash is built, so Stub's server is already running when the app
        // sends its first request.
        Stub.start();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class);
        if (System.getProperty("nid") != null) {
            // nid must be a whole number, or Long.parseLong throws and the run ends.
            launch.putExtra("nid", Long.parseLong(System.getProperty("nid")));
        }
        if (System.getProperty("external_link") != null) {
            launch.putExtra("external_link", System.getProperty("external_link"));
        }
        Activity shown = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        // Moves the main looper's clock on by two seconds, which runs anything the splash posted
        // with a delay inside that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // what the splash started, the last one on top
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity hands back the most recent start first. Inserting each intent at
        // index 0 restores start order, so shown ends as the last activity started.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null) {
                System.out.println("opens outside the app: " + intent.getAction() + " " + intent.getDataString());
            } else {
                shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            }
        }
        // Three seconds of wall-clock time, so replies reach the screen before it is read.
        long until = System.currentTimeMillis() + 3000;
        Stub.waitUntil(() -> System.currentTimeMillis() > until);

        View screen = shown.getWindow().getDecorView();
        System.out.println("showing: " + shown.getClass().getSimpleName());
        printTexts(screen);
        // The decor view needs a non-zero size, because createBitmap throws on a zero width or
        // height. The target folder must exist, or the file cannot be opened.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their labels print as well.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
