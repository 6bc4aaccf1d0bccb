/*
 * Checks the order list that FragmentCommande shows in MainActivity and ActivityHistory, against
 * the server Stub starts. Each test stores a phone under "menage_tel", builds the screen, waits
 * for rows, and then checks names, stored marks, toasts, visibilities or the intent a tap starts.
 * The helpers read row names, tap rows, search the view tree and enter a code.
 */
package com.app.aplustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.aplustore.activities.ActivityAfficheDoc;
import com.app.aplustore.activities.ActivityHistory;
import com.app.aplustore.activities.ActivityProductDetail;
import com.app.aplustore.activities.ActivitySplash;
import com.app.aplustore.activities.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        // The app reads these same default preferences, so anything written here before an
        // activity is built is what it sees.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void online() {
        // One test sends HTTPS through a local proxy address. Clearing both properties after every
        // test, failed ones too, lets later tests reach Stub's server again.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    Activity main(String tel) {
        // Stored before the activity is built, so the list is requested for this phone from the
        // start.
        prefs.edit().putString("menage_tel", tel).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Counts attached row views, not adapter items, so a test must wait for layout. Every row
        // needs a commande_name TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.commande_name)).getText().toString());
        }
        return names;
    }

    static void tap(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for a row not laid out, so callers tap only
        // after waiting for the list.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order and depth-first: the root itself can match, the first match wins, and null
        // means no such view.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void code(Activity activity, String code) {
        // Order matters: bca opens the code field, then the text is set, then bca_valid submits
        // it.
        activity.findViewById(R.id.bca).performClick();
        ((TextView) activity.findViewById(R.id.tx_ca)).setText(code);
        activity.findViewById(R.id.bca_valid).performClick();
    }

    @Test
    public void listsThePhonesOrdersAndMarksThem() throws Exception {
        Activity main = main("690000001");
        Stub.waitUntil(() -> names(main).size() == 2);
        assertEquals(List.of("Mathématiques 6e", "Physique Terminale"), names(main));
        // Listing leaves "2" under book_1 and under bookcorr_2, with bookcorr_1 unset. It also
        // caches the raw list under list_commande, the key the offline test seeds.
        assertEquals("2", prefs.getString("book_1", ""));
        assertEquals("", prefs.getString("bookcorr_1", ""));
        assertEquals("2", prefs.getString("bookcorr_2", ""));
        assertTrue(prefs.getString("list_commande", "").contains("Physique Terminale"));
    }

    @Test
    public void offlineShowsTheCachedList() throws Exception {
        prefs.edit().putString("list_commande", "[{\"product_id\":\"3\",\"product_name\":\"Annales BAC\",\"product_image\":\"cover3.png\",\"product_price\":\"1500\"}]").apply();
        // With no active network and HTTPS sent to a local proxy, the single row can only come
        // from the cached list.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        Activity main = main("690000001");
        Stub.waitUntil(() -> names(main).size() == 1);
        assertEquals(List.of("Annales BAC"), names(main));
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        prefs.edit().putString("menage_tel", "690000001").apply();
        Activity history = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        Stub.waitUntil(() -> names(history).size() == 2);
        // The phone changes after the first load. The list empties only if the refresh reads the
        // phone again.
        prefs.edit().putString("menage_tel", "690000002").apply();
        // a pull ends in the layout's refresh listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        Stub.waitUntil(() -> names(history).isEmpty());
    }

    @Test
    public void searchFiltersByName() throws Exception {
        Activity main = main("690000001");
        Stub.waitUntil(() -> names(main).size() == 2);
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // Filtering ignores letter case: "physique" keeps "Physique Terminale". A query with no
        // match empties the list, and an empty query brings both rows back.
        search.setQuery("physique", false);
        Stub.waitUntil(() -> names(main).equals(List.of("Physique Terminale")));
        search.setQuery("chimie", false);
        Stub.waitUntil(() -> names(main).isEmpty());
        search.setQuery("", false);
        Stub.waitUntil(() -> names(main).size() == 2);
    }

    @Test
    public void tappingAnOrderOpensItOrItsDetail() throws Exception {
        // Product 1 is marked "1" before loading. Row 0 then opening ActivityAfficheDoc shows that
        // listing keeps an existing "1".
        prefs.edit().putString("book_1", "1").apply();
        Activity main = main("690000001");
        Stub.waitUntil(() -> names(main).size() == 2);
        tap(main, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAfficheDoc.class.getName(), open.getComponent().getClassName());
        // The document screen gets the id as a String. ActivityProductDetail gets it as a long and
        // the price as a double, each matching the getter that screen calls.
        assertEquals("1", open.getStringExtra("product_id"));

        tap(main, 1);
        assertEquals("Téléchargez votre document avant de l'ouvrir.", ShadowToast.getTextOfLatestToast());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("product_id", 0));
        assertEquals(2500.0, detail.getDoubleExtra("product_price", 0), 0);
    }

    @Test
    public void giftCodeAddsItsProductOnceThenOnlyReloads() throws Exception {
        Activity main = main("690000401");
        // The first valid gift code adds its product, shows the success toast and hides the field.
        // The same code again only reloads, with no toast and no second row.
        code(main, "CADEAU4");
        Stub.waitUntil(() -> names(main).equals(List.of("Histoire 3e")));
        assertEquals("Code validé avec succès1", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.tx_ca).getVisibility());

        ShadowToast.reset();
        code(main, "CADEAU4");
        Stub.waitUntil(() -> main.findViewById(R.id.tx_ca).getVisibility() == View.GONE && names(main).size() == 1);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void promoCodeOpensTheProductAtItsPromoPrice() throws Exception {
        Activity main = main("690000402");
        code(main, "PROMO2");
        // The promo code starts ActivityProductDetail with the code and the promo price as String
        // extras, and that screen parses prix_promo into its price.
        Intent detail = Stub.nextIntent();
        assertEquals(ActivityProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("product_id", 0));
        assertEquals("PROMO2", detail.getStringExtra("code_promo"));
        assertEquals("1250", detail.getStringExtra("prix_promo"));
        assertEquals("XAF", detail.getStringExtra("currency_code"));
    }

    @Test
    public void wrongCodeIsRefusedAndCancelRestoresTheList() throws Exception {
        Activity main = main("690000403");
        code(main, "FAUX");
        Stub.waitUntil(() -> "Le code est incorrect !".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused code, cancel shows the code button and the list again and hides the
        // field.
        main.findViewById(R.id.bca_annule).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bca).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tx_ca).getVisibility());
    }

    @Test
    public void splashOpensTheHistoryWithTheOrders() throws Exception {
        prefs.edit().putString("menage_tel", "690000001").apply();
        Robolectric.buildActivity(ActivitySplash.class,
                new Intent().putExtra("nid", 1010101010L)).setup();
        // A splash given a nid starts MainActivity and ActivityHistory, and the history then loads
        // the stored phone's two orders.
        ActivityHistory history = Stub.next(ActivityHistory.class);
        assertEquals(MainActivity.class.getName(), Stub.nextIntent().getComponent().getClassName());
        Stub.waitUntil(() -> names(history).size() == 2);
    }
}
