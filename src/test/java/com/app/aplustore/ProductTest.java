/*
 * Drives the product screens against the server Stub starts. It opens a product from the orders
 * list or by id, reads the price button's label, downloads pages and cover into the files
 * directory, and buys through the confirmation dialog into ActivityInfoAchat, whose payment Stub
 * settles. Each helper stores the phone first and waits for the asynchronous load.
 */
package com.app.aplustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import com.app.aplustore.activities.ActivityAfficheDoc;
import com.app.aplustore.activities.ActivityInfoAchat;
import com.app.aplustore.activities.ActivityNotificationDetail;
import com.app.aplustore.activities.ActivityProductDetail;
import com.app.aplustore.activities.ActivitySplash;
import com.app.aplustore.activities.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // the product's screen as the orders list opens it for an order not yet downloaded
    ActivityProductDetail orderDetail(String tel, int position) throws Exception {
        prefs.edit().putString("menage_tel", tel).apply();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Waits until the row at position is attached, so the view holder below is not null.
        Stub.waitUntil(() -> list.getChildCount() > position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Stub.next(ActivityProductDetail.class);
    }

    // the product's screen as a notification opens it
    ActivityNotificationDetail notified(String tel, long id) throws Exception {
        prefs.edit().putString("menage_tel", tel).apply();
        // Passed as a long because chargerProduit reads it with getLongExtra; an int extra would
        // read as 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotificationDetail.class).putExtra("product_id", id);
        ActivityNotificationDetail detail = Robolectric.buildActivity(ActivityNotificationDetail.class, intent).setup().get();
        // The product comes from the API, so its single row appears only after the reply.
        Stub.waitUntil(() -> ((RecyclerView) detail.findViewById(R.id.recycler_view)).getChildCount() == 1);
        return detail;
    }

    static TextView priceButton(Activity detail) {
        return detail.findViewById(R.id.product_price);
    }

    ActivityInfoAchat buy(Activity detail) throws Exception {
        priceButton(detail).performClick();
        // For a product to buy, the price button asks for confirmation, and the positive button
        // starts ActivityInfoAchat.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Stub.next(ActivityInfoAchat.class);
    }

    @Test
    public void detailShowsTheOrderedProductWithItsDownloadButton() throws Exception {
        ActivityProductDetail detail = orderDetail("690000001", 1);
        assertEquals("Physique Terminale", detail.getTitle().toString());
        assertEquals("Physique Terminale", ((TextView) detail.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Lycée", ((TextView) detail.findViewById(R.id.category_name)).getText().toString());
        assertEquals("Le programme complet de physique de Terminale.",
                ((TextView) detail.findViewById(R.id.product_description)).getText().toString());
        // An ordered but undownloaded product shows TELECHARGER. A tap on its cover only toasts,
        // because its book_ mark is not "1".
        assertEquals("TELECHARGER", priceButton(detail).getText().toString());

        detail.findViewById(R.id.category_image).performClick();
        assertEquals("Téléchargez votre document avant de l'ouvrir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceButtonOpensDownloadsOrBuys() throws Exception {
        // For this phone, product 3 is ordered and shows TELECHARGER. Product 2 is not ordered, so
        // its double price prints as 2500.0 followed by FCFA. Storing book_2 as "1" turns the
        // label into OUVRIR.
        assertEquals("TELECHARGER", priceButton(notified("690000511", 3)).getText().toString());
        assertEquals("2500.0 FCFA", priceButton(notified("690000511", 2)).getText().toString());
        prefs.edit().putString("book_2", "1").apply();
        assertEquals("OUVRIR", priceButton(notified("690000511", 2)).getText().toString());
    }

    @Test
    public void downloadSavesThePagesAndTheCoverThenOpensTheDocument() throws Exception {
        ActivityNotificationDetail detail = notified("690000501", 1);
        assertEquals("TELECHARGER", priceButton(detail).getText().toString());
        priceButton(detail).performClick();
        // A finished download stores "1" under book_1 and writes one file per page name under
        // files/1. The cover is saved to files/mini, which may happen after the pages.
        Stub.waitUntil(() -> "1".equals(prefs.getString("book_1", "")));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "1/p1.png").exists());
        assertTrue(new File(files, "1/p2.png").exists());
        Stub.waitUntil(() -> new File(files, "mini/cover1.png").exists());
        // The progress bar ends at 100 and the button shows again, now opening the document.
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.customProgress)).getProgress());
        assertEquals(View.VISIBLE, priceButton(detail).getVisibility());

        priceButton(detail).performClick();
        ActivityAfficheDoc doc = Stub.next(ActivityAfficheDoc.class);
        assertEquals("Mathématiques 6e", doc.getTitle().toString());
        LinearLayout pages = doc.findViewById(R.id.pages);
        // Two page names give two image views, each holding a decoded bitmap.
        assertEquals(2, pages.getChildCount());
        assertEquals(60, ((ImageView) pages.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void pageThatCannotBeSavedLeavesTheDocumentUndownloaded() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A directory sitting where p2.png must be written makes that page fail. The download is
        // then not marked, the label stays TELECHARGER and the progress bar is hidden.
        assertTrue(new File(files, "1/p2.png").mkdirs());
        ActivityNotificationDetail detail = notified("690000507", 1);
        priceButton(detail).performClick();
        Stub.waitUntil(() -> priceButton(detail).getVisibility() == View.VISIBLE);
        assertEquals("", prefs.getString("book_1", ""));
        assertEquals("TELECHARGER", priceButton(detail).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.customProgress).getVisibility());
    }

    @Test
    public void refusedDownloadLeavesTheDocumentUndownloaded() throws Exception {
        // With "2" already stored and the pages refused, only the cover is saved. One more second
        // passes so a late write would show, yet book_2 keeps "2" and no files/2 exists.
        prefs.edit().putString("book_2", "2").apply();
        ActivityNotificationDetail detail = notified("690000502", 2);
        priceButton(detail).performClick();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Stub.waitUntil(() -> new File(files, "mini/cover2.png").exists());
        long later = System.currentTimeMillis() + 1000;
        Stub.waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals("2", prefs.getString("book_2", ""));
        assertFalse(new File(files, "2").exists());
    }

    @Test
    public void paidPurchaseShowsTheSuccess() throws Exception {
        Stub.httpsOnly();
        ActivityInfoAchat achat = buy(notified("690000503", 2));
        // The purchase intent carries the status and the price as the text "2500", unlike the
        // 2500.0 on the button.
        assertEquals("REQUEST_ACCEPTED", achat.getIntent().getStringExtra("status"));
        assertEquals("2500", achat.getIntent().getStringExtra("price"));
        assertTrue(achat.info.getText().toString().contains("#150*50#") || achat.info.getText().toString().contains("*126#"));
        // Settling with "1" shows the success text along with valider, indication and b_ok.
        Stub.settle(achat.getIntent().getStringExtra("paymentId"), "1");
        Stub.waitUntil(() -> achat.findViewById(R.id.valider).getVisibility() == View.VISIBLE);
        assertTrue(achat.info.getText().toString().startsWith("Paiement réussi"));
        assertEquals(View.VISIBLE, achat.findViewById(R.id.indication).getVisibility());
        assertEquals(View.VISIBLE, achat.findViewById(R.id.b_ok).getVisibility());
    }

    @Test
    public void failedPurchaseShowsTheFailure() throws Exception {
        ActivityInfoAchat achat = buy(notified("690000504", 2));
        // Settling with "-1" shows the failure text and b_ok and keeps valider hidden.
        Stub.settle(achat.getIntent().getStringExtra("paymentId"), "-1");
        Stub.waitUntil(() -> achat.findViewById(R.id.b_ok).getVisibility() == View.VISIBLE);
        assertEquals("Le paiement a échoué. Veuillez réessayer.", achat.info.getText().toString());
        assertEquals(View.GONE, achat.findViewById(R.id.valider).getVisibility());
    }

    // Volley's network threads alive in this JVM
    static long dispatchers() {
        // Every started Volley RequestQueue runs its own NetworkDispatcher threads, so this count
        // grows whenever a new queue starts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    // lets the main looper's clock run on that long
    static void elapse(long millis) throws InterruptedException {
        long until = SystemClock.uptimeMillis() + millis;
        // This turns true only as the main looper's uptime clock moves, not with wall time.
        Stub.waitUntil(() -> SystemClock.uptimeMillis() > until);
    }

    @Test
    public void pendingPaymentPollsOnTheSharedQueueUntilTheScreenCloses() throws Exception {
        priceButton(notified("690000508", 2)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = Stub.nextIntent();
        // The test builds the purchase screen itself and keeps the controller so it can destroy
        // the screen later.
        ActivityController<ActivityInfoAchat> achat = Robolectric.buildActivity(ActivityInfoAchat.class, intent).setup();
        long threads = dispatchers();
        elapse(10000);
        // Ten seconds of polling add no dispatcher threads, so the polls go through the shared
        // queue.
        assertEquals(threads, dispatchers());

        achat.destroy();
        // The payment is settled only after destroy. Ten more seconds leave valider hidden, so the
        // closed screen shows no result.
        Stub.settle(intent.getStringExtra("paymentId"), "1");
        elapse(10000);
        assertEquals(View.GONE, achat.get().findViewById(R.id.valider).getVisibility());
    }

    @Test
    public void rejectedPaymentShowsItsMessage() throws Exception {
        // The rejection message quotes the stored menage_tel_pay number, and b_ok stays hidden.
        prefs.edit().putString("menage_tel_pay", "12345").apply();
        ActivityInfoAchat achat = buy(notified("690000505", 2));
        assertEquals("Le numéro 12345 n'est pas un numéro Mobile Money valide.", achat.info.getText().toString());
        assertEquals(View.GONE, achat.findViewById(R.id.b_ok).getVisibility());
    }

    @Test
    public void promoPriceIsShownAndCharged() throws Exception {
        prefs.edit().putString("menage_tel", "690000506").apply();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bca).performClick();
        ((TextView) main.findViewById(R.id.tx_ca)).setText("PROMO2");
        main.findViewById(R.id.bca_valid).performClick();
        ActivityProductDetail detail = Stub.next(ActivityProductDetail.class);
        // The promo price replaces the product's price: the button shows 1250.0 FCFA and the
        // purchase is sent with "1250".
        assertEquals("1250.0 FCFA", priceButton(detail).getText().toString());
        assertEquals("1250", buy(detail).getIntent().getStringExtra("price"));
    }

    @Test
    public void splashOpensTheNotifiedProduct() throws Exception {
        // A nid makes the splash start MainActivity and an ActivityNotificationDetail, whose title
        // becomes the fetched product's name.
        Robolectric.buildActivity(ActivitySplash.class, new Intent().putExtra("nid", 4L)).setup();
        ActivityNotificationDetail detail = Stub.next(ActivityNotificationDetail.class);
        assertEquals(MainActivity.class.getName(), Stub.nextIntent().getComponent().getClassName());
        Stub.waitUntil(() -> "Histoire 3e".equals(detail.getTitle().toString()));

        // An id the API gives no product for goes down the request's error path, which only shows
        // the failure toast.
        Robolectric.buildActivity(ActivityNotificationDetail.class, new Intent().putExtra("product_id", 99L)).setup();
        Stub.waitUntil(() -> "Échec du chargement des données".equals(ShadowToast.getTextOfLatestToast()));
    }
}
