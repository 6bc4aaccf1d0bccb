package com.app.aplustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.aplustore.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // MainActivity, its profile tab ready once both spinners are filled
    Activity profile() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stub.waitUntil(() -> ((Spinner) main.findViewById(R.id.spinner_ville)).getCount() > 0
                && ((Spinner) main.findViewById(R.id.spinner_statut)).getCount() > 0);
        return main;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void toast(String text) throws Exception {
        Stub.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void opensMain(Activity activity) throws Exception {
        assertEquals(MainActivity.class.getName(), Stub.nextIntent().getComponent().getClassName());
        assertEquals("YES", prefs.getString("etat_connection", ""));
    }

    @Test
    public void newPhoneIsSavedAndConnected() throws Exception {
        Activity main = profile();
        ((Spinner) main.findViewById(R.id.spinner_ville)).setSelection(1);
        type(main, R.id.m_nom, "Paul Eto");
        type(main, R.id.m_tel, "690000601");
        main.findViewById(R.id.btn_save).performClick();
        opensMain(main);
        assertEquals("Paul Eto", prefs.getString("menage_name", ""));
        assertEquals("690000601", prefs.getString("menage_tel", ""));
        assertEquals("Yaoundé", prefs.getString("ville", ""));
        assertEquals("Elève", prefs.getString("statut", ""));
        assertTrue(prefs.getString("code", "").matches("\\d+"));
    }

    @Test
    public void savingWithoutTheListsKeepsTheSavedCityAndStatus() throws Exception {
        prefs.edit().putString("ville", "Bafoussam").putString("statut", "Enseignant").apply();
        Stub.httpsOnly();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.m_nom, "Marie Ngo");
        type(main, R.id.m_tel, "690000604");
        main.findViewById(R.id.btn_save).performClick();
        opensMain(main);
        assertEquals("Bafoussam", prefs.getString("ville", ""));
        assertEquals("Enseignant", prefs.getString("statut", ""));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity main = profile();
        type(main, R.id.m_tel, "690000602");
        main.findViewById(R.id.btn_save).performClick();
        assertEquals("Vous devez entrer un nom et un numéro de téléphoe valide", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_savecode).performClick();
        assertEquals("Vous devez entrer le numéro de téléphone et le code recu par sms!", ShadowToast.getTextOfLatestToast());
        type(main, R.id.m_tel, "");
        main.findViewById(R.id.btn_sendcode).performClick();
        assertEquals("Vous devez entrer votre numéro de téléphone!", ShadowToast.getTextOfLatestToast());
    }

    void sendCode(Activity main) {
        main.findViewById(R.id.btn_sendcode).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void takenPhoneIsVerifiedBySmsCode() throws Exception {
        Activity main = profile();
        type(main, R.id.m_nom, "Awa");
        type(main, R.id.m_tel, "690000001");
        main.findViewById(R.id.btn_save).performClick();
        Stub.waitUntil(() -> main.findViewById(R.id.btn_sendcode).getVisibility() == View.VISIBLE);
        assertTrue(text(main, R.id.titre_menage).startsWith("Un utilisateur a déja ce numéro"));
        assertEquals(View.GONE, main.findViewById(R.id.btn_save).getVisibility());

        sendCode(main);
        Stub.waitUntil(() -> main.findViewById(R.id.m_code).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_savecode).getVisibility());
        assertTrue(text(main, R.id.t_info_code).startsWith("Reception du SMS... "));

        type(main, R.id.m_code, "x");
        main.findViewById(R.id.btn_savecode).performClick();
        toast("Code ou numéro de téléhone incorrect!");
        type(main, R.id.m_code, Stub.smsCode("690000001"));
        main.findViewById(R.id.btn_savecode).performClick();
        opensMain(main);
        assertEquals("1001", prefs.getString("code", ""));
        assertEquals("690000001", prefs.getString("menage_tel", ""));
    }

    @Test
    public void unknownPhoneGetsNoCode() throws Exception {
        Activity main = profile();
        type(main, R.id.m_tel, "690000603");
        sendCode(main);
        toast("Votre numéro de téléhone incorrect!");
    }

    @Test
    public void spinnersSelectTheSavedCityAndStatus() throws Exception {
        prefs.edit().putString("ville", "Bafoussam").putString("statut", "Enseignant").apply();
        Activity main = profile();
        assertEquals("Bafoussam", ((Spinner) main.findViewById(R.id.spinner_ville)).getSelectedItem());
        assertEquals("Enseignant", ((Spinner) main.findViewById(R.id.spinner_statut)).getSelectedItem());
    }

    @Test
    public void supportNumbersAreSavedShownAndDialled() throws Exception {
        prefs.edit().putString("menage_name", "Awa").putString("menage_tel", "690000001").apply();
        profile();
        Stub.waitUntil(() -> !prefs.getString("me_tel1", "").isEmpty() && !prefs.getString("me_tel2", "").isEmpty());
        Activity main = profile();
        assertEquals("(+237) 699112233", text(main, R.id.btn_tel1));
        assertEquals("(+237) 677445566", text(main, R.id.btn_tel2));
        main.findViewById(R.id.btn_tel2).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+237677445566", dial.getDataString());
    }

    @Test
    public void policyLinkOpensThePolicyPage() throws Exception {
        Activity main = profile();
        main.findViewById(R.id.btn_share).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://store.example/policy/index.php", view.getDataString());
    }

    @Test
    public void boutiqueLoginStoresTheBoutiqueOrFails() throws Exception {
        Activity main = profile();
        Stub.httpsOnly();
        type(main, R.id.e_login, "chez_paul");
        type(main, R.id.e_pass, "mauvais");
        main.findViewById(R.id.btn_connect).performClick();
        toast("Echec de connexion");
        type(main, R.id.e_pass, "secret1");
        main.findViewById(R.id.btn_connect).performClick();
        toast("Connection REUSSI - ");
        assertEquals("1", prefs.getString("boutique_id", ""));
        assertEquals("Akwa", prefs.getString("boutique_district", ""));
        assertEquals("YES", prefs.getString("etat_connection", ""));
    }

    @Test
    public void boutiqueIsCreatedThenEdited() throws Exception {
        Activity main = profile();
        type(main, R.id.m_login, "chez_paul");
        main.findViewById(R.id.btn_creer).performClick();
        toast("Echec de connexion");

        type(main, R.id.m_login, "chez_mado");
        type(main, R.id.m_pass, "mado1");
        type(main, R.id.m_boutique_name, "Chez Mado");
        type(main, R.id.m_boutique_city, "Douala");
        main.findViewById(R.id.btn_creer).performClick();
        toast("Création REUSSI - ");
        String id = prefs.getString("boutique_id", "");
        assertEquals("Chez Mado", prefs.getString("boutique_name", ""));

        // the ripple layout hands its click listener to its child
        ((android.view.ViewGroup) main.findViewById(R.id.btn_edit_user)).getChildAt(0).performClick();
        assertEquals("MODIFIER", text(main, R.id.btn_creer));
        assertEquals("Chez Mado", text(main, R.id.m_boutique_name));
        type(main, R.id.m_boutique_name, "Chez Mado et Fils");
        main.findViewById(R.id.btn_creer).performClick();
        toast("Modification REUSSI ! ");
        assertEquals(id, prefs.getString("boutique_id", ""));
        assertEquals("Chez Mado et Fils", prefs.getString("boutique_name", ""));
        assertEquals("Douala", prefs.getString("boutique_city", ""));
    }

    @Test
    public void headerShowsTheBoutiqueUntilLogout() throws Exception {
        prefs.edit().putString("etat_connection", "YES").putString("boutique_name", "Chez Paul").apply();
        Activity main = profile();
        assertEquals("Chez Paul", text(main, R.id.txt_user_name));
        main.findViewById(R.id.btn_deconnect).performClick();
        assertEquals("NO", prefs.getString("etat_connection", ""));
        assertEquals("Boutique Rapide", text(profile(), R.id.txt_user_name));
    }
}
