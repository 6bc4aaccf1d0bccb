package com.app.aplustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;

import com.app.aplustore.activities.ActivitySplash;
import com.app.aplustore.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashOpensMainActivityWithBothTabsAfterTwoSeconds() throws Exception {
        Stub.start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        MainActivity main = Stub.next(MainActivity.class);
        PagerTabStrip strip = main.findViewById(R.id.pager_tab_strip);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Mes documents", "Profil"), titles.subList(1, 3));
        assertNotNull(main.findViewById(R.id.recycler_view));
        assertNotNull(main.findViewById(R.id.btn_save));
    }

    @Test
    public void notificationLinkOpensOverTheMainScreen() throws Exception {
        Robolectric.buildActivity(ActivitySplash.class, new Intent().putExtra("nid", 0L)
                .putExtra("external_link", "http://store.example/policy/index.php")).setup();
        Intent link = Stub.nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://store.example/policy/index.php", link.getDataString());
        assertEquals(MainActivity.class.getName(), Stub.nextIntent().getComponent().getClassName());
    }
}
