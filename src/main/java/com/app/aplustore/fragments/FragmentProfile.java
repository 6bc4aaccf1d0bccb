/*
 * Runs a profile screen that keeps two identities in the default shared preferences. One is a user
 * (name, phone, city, status), registered directly or confirmed by an SMS code. The other is a
 * boutique account that can log in, be created or be edited. onCreateView binds the views,
 * prefills fields from preferences, wires the buttons, and picks the visible groups from the
 * connection flag in SharedPref. It then queues Volley requests for two contact numbers and for
 * the city and status lists behind the spinners. Every server call is a GET queued through
 * MyApplication; boutique replies copy the first Boutique into preference keys, while user replies
 * store the returned code and start MainActivity.
 */
package com.app.aplustore.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.aplustore.R;
import com.app.aplustore.activities.MainActivity;
import com.app.aplustore.activities.MyApplication;
import com.app.aplustore.models.Boutique;
import com.app.aplustore.models.Ville;
import com.app.aplustore.utilities.SharedPref;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {

    Button btn_connect, btn_creer, btn_deconnect, btn_save, btn_savecode, btn_sendcode;
    /**
     * Holds the connection flag. userConnect reads it. It becomes "YES" after a successful login,
     * creation, edit, registration or code check, and "NO" after the disconnect button.
     */
    private SharedPref sharedPref;
    /**
     * Default shared preferences act as the single store for profile state. They hold the user
     * keys (menage_name, menage_tel, ville, statut, code), the boutique_* keys plus entrepot_id,
     * and the fetched contact numbers me_tel1 and me_tel2.
     */
    SharedPreferences preferences;
    /**
     * Shared by the three boutique callbacks. Each reply clears and refills it, and only element 0
     * is ever copied into preferences.
     */
    private List<Boutique> boutiqueList;
    Boutique b = new Boutique();
    TextView titre_menage, btn_bar;
    MaterialRippleLayout btn_order_history, btn_edit_user, btn_edit_gps_user, btn_privacy, btn_share, btn_rate;

    EditText e_login, e_pass, m_boutique_name, m_boutique_seller_name,
            m_boutique_tel1, m_boutique_tel2, m_boutique_email, m_boutique_city,
            m_boutique_district, m_boutique_location;
    EditText m_login, m_pass, m_nom, m_tel, m_ville, m_quartier, m_code;
    TextView t_code;
    TextView link_tel1, link_tel2, t_ville, t_villee, t_quartier, t_nom, t_tel, t_statut, link_share, t_info_tel, t_info_code;
    ImageView logo_menage;
    private Spinner spinnerVille;
    private Spinner spinnerStatut;
    /**
     * Holds city names in server order. It backs the spinner's adapter and is also indexed by the
     * save buttons with the selected position, so the shown name and the saved name match. Names
     * are appended on each parse and never cleared.
     */
    List<String> listVille = new ArrayList<>();
    List<String> listStatut = new ArrayList<>();
    /**
     * Index of the stored city inside listVille, found during parsing. It stays 0 when nothing
     * matches, so the first city is preselected.
     */
    int positionDefautVille = 0;
    int positionDefautStatut = 0;
    LinearLayout zone_info, zone_connect, zone_edit, zone_menage;

    TextView txt_user_name;
    TextView txt_user_email;
    TextView txt_user_phone;
    TextView txt_user_phone2;
    TextView txt_user_address;
    LinearLayout lyt_root;

    private Location mLocation;

    public FragmentProfile() {
        // Required empty public constructor
    }

    /**
     * Builds and wires the whole screen in one pass. The save listeners read spinnerVille and
     * spinnerStatut, which are assigned near the end; that works because the listeners only run on
     * a later click. Visibility set in later blocks overrides earlier blocks, so reordering the
     * blocks changes what the user sees.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        sharedPref = new SharedPref(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lyt_root = view.findViewById(R.id.lyt_root);

        // Both numbers arrive asynchronously into me_tel1 and me_tel2. The dial links further down
        // read those keys right away, so they show values stored by an earlier run (empty on first
        // launch). Fresh values appear only when the view is created again.
        getTel1();
        getTel2();

        // get & set data to view
        boutiqueList = new ArrayList<>();
        txt_user_name = view.findViewById(R.id.txt_user_name);
        txt_user_email = view.findViewById(R.id.txt_user_email);
        txt_user_phone = view.findViewById(R.id.txt_user_phone);
        txt_user_phone2 = view.findViewById(R.id.txt_user_phone2);
        txt_user_address = view.findViewById(R.id.txt_user_address);


        e_login = view.findViewById(R.id.e_login);
        e_pass = view.findViewById(R.id.e_pass);

        m_login = view.findViewById(R.id.m_login);
        m_pass = view.findViewById(R.id.m_pass);
        m_boutique_name = view.findViewById(R.id.m_boutique_name);
        m_boutique_seller_name = view.findViewById(R.id.m_boutique_seller_name);
        m_boutique_tel1 = view.findViewById(R.id.m_boutique_tel1);
        m_boutique_tel2 = view.findViewById(R.id.m_boutique_tel2);
        m_boutique_email = view.findViewById(R.id.m_boutique_email);
        m_boutique_city = view.findViewById(R.id.m_boutique_city);
        m_boutique_district = view.findViewById(R.id.m_boutique_district);
        m_boutique_location = view.findViewById(R.id.m_boutique_location);

        m_nom = view.findViewById(R.id.m_nom);
        m_tel = view.findViewById(R.id.m_tel);
        m_ville = view.findViewById(R.id.m_ville);
        m_quartier = view.findViewById(R.id.m_quartier);
        m_code = view.findViewById(R.id.m_code);

        // Stored user values prefill the edit fields. pname and ptel later decide whether the
        // welcome text is shown. pville and pstatut are the fallbacks used when a spinner has no
        // selection.
        String pname = preferences.getString("menage_name", "");
        m_nom.setText(pname);
        String ptel = preferences.getString("menage_tel", "");
        m_tel.setText(ptel);
        String pville = preferences.getString("ville", "");
        m_ville.setText(pville);
        String pstatut = preferences.getString("statut", "");

        zone_info = view.findViewById(R.id.zone_info);
        zone_connect = view.findViewById(R.id.zone_connect);
        zone_edit = view.findViewById(R.id.zone_edit);
        zone_menage = view.findViewById(R.id.zone_menage);

        t_villee = view.findViewById(R.id.t_villee);
        t_quartier = view.findViewById(R.id.t_quartier);
        t_code = view.findViewById(R.id.t_code);
        titre_menage = view.findViewById(R.id.titre_menage);
        t_info_tel = view.findViewById(R.id.t_info_tel);
        t_info_code = view.findViewById(R.id.t_info_code);



        userConnect();

        // Connexion a la boutique
        btn_connect = view.findViewById(R.id.btn_connect);
        // Passes the typed login and password to fetchBoutique. The outcome is reported only
        // later, by that request's callbacks.
        btn_connect.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBoutique(e_login.getText()+"",e_pass.getText()+"");
            }
        });

        // creation du compte
        btn_creer = view.findViewById(R.id.btn_creer);
        btn_creer.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both creation and editing. btn_edit_user relabels it
                // "MODIFIER", and this case-insensitive label check then routes to editBoutique
                // with the stored boutique_id and no password. Any other label calls
                // creatBoutique, which also sends the password field.
                if (btn_creer.getText().toString().equalsIgnoreCase("MODIFIER")) {
                    editBoutique(preferences.getString("boutique_id", ""), m_login.getText()+"", m_boutique_name.getText()+"",
                            m_boutique_seller_name.getText()+"", m_boutique_tel1.getText()+"", m_boutique_tel2.getText()+"", m_boutique_email.getText()+"",
                            m_boutique_city.getText()+"", m_boutique_district.getText()+"", m_boutique_location.getText()+"");
                } else {
                    creatBoutique(m_login.getText()+"", m_pass.getText()+"", m_boutique_name.getText()+"",
                            m_boutique_seller_name.getText()+"", m_boutique_tel1.getText()+"", m_boutique_tel2.getText()+"", m_boutique_email.getText()+"",
                            m_boutique_city.getText()+"", m_boutique_district.getText()+"", m_boutique_location.getText()+"");
                }
            }
        });

        btn_deconnect = view.findViewById(R.id.btn_deconnect);
        btn_deconnect.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes; stored boutique values and current visibility stay as
                // they are. The header switches to the logged-out text the next time onResume
                // runs.
                sharedPref.setEtatConnection("NO");

            }
        });


         btn_edit_user = view.findViewById(R.id.btn_edit_user);
         btn_edit_user.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // Switches to the edit form by hiding the other zones and buttons. It fills the
                 // fields from the boutique_* keys written by the last successful login, creation
                 // or edit; a missing key leaves its field blank.
                 zone_info.setVisibility(View.GONE);
                 zone_connect.setVisibility(View.GONE);
                 zone_edit.setVisibility(View.VISIBLE);
                 btn_connect.setVisibility(View.GONE);
                 btn_creer.setVisibility(View.VISIBLE);
                 btn_edit_user.setVisibility(View.GONE);
                 btn_edit_gps_user.setVisibility(View.GONE);
                 btn_deconnect.setVisibility(View.GONE);
                 btn_creer.setText("MODIFIER");

                 m_login.setText(preferences.getString("boutique_login",""));
                 m_boutique_name.setText(preferences.getString("boutique_name",""));
                 m_boutique_seller_name.setText(preferences.getString("boutique_seller_name",""));
                 m_boutique_tel1.setText(preferences.getString("boutique_tel1",""));
                 m_boutique_tel2.setText(preferences.getString("boutique_tel2",""));
                 m_boutique_email.setText(preferences.getString("boutique_email",""));
                 m_boutique_city.setText(preferences.getString("boutique_city",""));
                 m_boutique_district.setText(preferences.getString("boutique_district",""));
                 m_boutique_location.setText(preferences.getString("boutique_location",""));


                }
         });

        btn_edit_gps_user = view.findViewById(R.id.btn_edit_gps_user);
        btn_edit_gps_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedItemPosition is -1 (INVALID_POSITION) while a spinner has no adapter
                // or no items, and then the stored value is used. Otherwise the name comes from
                // the list at that index: with listVille = [A, B] and selection 1, vville is "B".
                String vname = m_nom.getText()+"";
                String vtel = m_tel.getText()+"";
                String vville = spinnerVille.getSelectedItemPosition() < 0 ? pville : listVille.get(spinnerVille.getSelectedItemPosition()) + "";
                String vstatut = spinnerStatut.getSelectedItemPosition() < 0 ? pstatut : listStatut.get(spinnerStatut.getSelectedItemPosition()) + "";

                // Only name and phone are required; an empty city or status is still sent to
                // saveInfo.
                if (vname.equalsIgnoreCase("") || vtel.equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "Vous devez entrer un nom et un numéro de téléphoe valide", Toast.LENGTH_SHORT).show();
                } else {
                    saveInfo(vname, vtel, vville, vstatut);
                }
            }
        });


        btn_savecode = view.findViewById(R.id.btn_savecode);
        btn_savecode.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads all user fields now, but stores them only if the server accepts the code.
                // The name, city and status are never sent in this request; only the code and
                // phone are.
                String vname = m_nom.getText()+"";
                String vville = spinnerVille.getSelectedItemPosition() < 0 ? pville : listVille.get(spinnerVille.getSelectedItemPosition()) + "";
                String vstatut = spinnerStatut.getSelectedItemPosition() < 0 ? pstatut : listStatut.get(spinnerStatut.getSelectedItemPosition()) + "";
                String vcode = m_code.getText()+"";
                String vtel = m_tel.getText()+"";

                if (vcode.equalsIgnoreCase("") || vtel.equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "Vous devez entrer le numéro de téléphone et le code recu par sms!", Toast.LENGTH_SHORT).show();
                } else {
                    // Both values pass through encode so spaces, plus signs or ampersands cannot
                    // change the query's structure.
                    String url = "https://store.example/api/api.php?verifit_code=1&code=" + encode(vcode) +"&menage_tel=" + encode(vtel);
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The server signals rejection with the body "-1". Any other body
                            // counts as success and is kept as the user's code.
                            if (!response.toString().equalsIgnoreCase("-1")) {

                                // Each put opens its own editor. apply() updates the in-memory map
                                // at once and writes to disk in the background, so the next
                                // getString already sees the new value.
                                preferences.edit().putString("menage_name", vname).apply();
                                preferences.edit().putString("menage_tel", vtel).apply();
                                preferences.edit().putString("ville", vville).apply();
                                preferences.edit().putString("statut", vstatut).apply();

                                preferences.edit().putString("code", response.toString()).apply();
                                Log.d("CODE VERIF", response.toString());

                                // The flag is set before leaving, so userConnect returns true from
                                // now on, including when this fragment is rebuilt.
                                sharedPref.setEtatConnection("YES");
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);

                            } else {
                                Toast.makeText(getActivity(), "Code ou numéro de téléhone incorrect!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    // Timeouts, network failures and HTTP error statuses all arrive here. Nothing
                    // is stored and the flag is untouched.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("error", error.toString());
                            Toast.makeText(getActivity(), getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_SHORT).show();
                        }
                    };

                    // A StringRequest is used because the endpoint replies with a bare string
                    // rather than JSON.
                    StringRequest sr = new StringRequest(Request.Method.GET, url, responseListener, errorListener);

                    // Volley delivers both listeners on the main thread, so they may update views
                    // directly.
                    MyApplication.getInstance().addToRequestQueue(sr);
                }
            }
        });





        // Needs only the phone number. The request itself is sent from the confirmation dialog in
        // envoieDuCode, not here.
        btn_sendcode = view.findViewById(R.id.btn_sendcode);
        btn_sendcode.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                String vcode = m_code.getText()+"";
                String vtel = m_tel.getText()+"";

                if (vtel.equalsIgnoreCase("")){
                    Toast.makeText(getActivity(), "Vous devez entrer votre numéro de téléphone!", Toast.LENGTH_SHORT).show();
                } else {
                   envoieDuCode(vtel);
                }
            }
        });



        // Sets visibility from the connection flag. In both branches the boutique zones and
        // buttons are hidden. When connected, the user registration and code controls are hidden
        // too and t_info_tel is shown. When disconnected, the user form keeps its layout defaults
        // and t_info_tel is hidden.
        if (userConnect()) {
            zone_info.setVisibility(View.GONE);
            zone_connect.setVisibility(View.GONE);
            zone_edit.setVisibility(View.GONE);

            btn_connect.setVisibility(View.GONE);
            btn_creer.setVisibility(View.GONE);
            btn_edit_user.setVisibility(View.GONE);
            btn_edit_gps_user.setVisibility(View.GONE);
            btn_deconnect.setVisibility(View.GONE);
            t_info_tel.setVisibility(View.VISIBLE);
            t_info_code.setVisibility(View.GONE);

            t_villee.setVisibility(View.GONE);
            t_quartier.setVisibility(View.GONE);
            titre_menage.setVisibility(View.GONE);
            m_ville.setVisibility(View.GONE);
            m_quartier.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            t_code.setVisibility(View.GONE);
            m_code.setVisibility(View.GONE);
            btn_savecode.setVisibility(View.GONE);
            btn_sendcode.setVisibility(View.GONE);

        } else {
            zone_info.setVisibility(View.GONE);
            zone_connect.setVisibility(View.GONE);
            zone_edit.setVisibility(View.GONE);

            btn_connect.setVisibility(View.GONE);
            btn_creer.setVisibility(View.GONE);
            btn_edit_user.setVisibility(View.GONE);
            btn_edit_gps_user.setVisibility(View.GONE);
            btn_deconnect.setVisibility(View.GONE);

            t_info_tel.setVisibility(View.GONE);

        }

        // Opens the policy page in whatever app handles ACTION_VIEW for that URL.
        link_share = view.findViewById(R.id.btn_share);
        link_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://store.example/policy/index.php";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Numbers are stored without a prefix. Dialing prepends "tel:+237" and the label prepends
        // "(+237) ", so a stored "12345678" dials "tel:+23712345678". ACTION_DIAL only opens the
        // dialer with the number filled in; it places no call.
        String me_tel1 = preferences.getString("me_tel1", "");
        String me_tel2 = preferences.getString("me_tel2", "");
        link_tel1 = view.findViewById(R.id.btn_tel1);
        link_tel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+237" + me_tel1)));
            }
        });
        link_tel2 = view.findViewById(R.id.btn_tel2);
        link_tel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+237" + me_tel2)));
            }
        });
        link_tel1.setText("(+237) "+me_tel1);
        link_tel2.setText("(+237) "+me_tel2);

        titre_menage = view.findViewById(R.id.titre_menage);
        btn_bar = view.findViewById(R.id.btn_bar);
        t_ville = view.findViewById(R.id.t_ville);
        t_villee = view.findViewById(R.id.t_villee);
        t_quartier = view.findViewById(R.id.t_quartier);
        t_nom = view.findViewById(R.id.t_nom);
        t_tel = view.findViewById(R.id.t_tel);
        t_statut = view.findViewById(R.id.t_statut);
        logo_menage = view.findViewById(R.id.logo_menage);
        t_code = view.findViewById(R.id.t_code);
        // The logo starts hidden in every case; nothing in this class shows it again.
        logo_menage.setVisibility(View.GONE);

        // Not identified yet: show the welcome text and hide the code controls
        if (pname.equalsIgnoreCase("") || ptel.equalsIgnoreCase("")){
            t_ville.setVisibility(View.GONE);
            t_quartier.setVisibility(View.GONE);
            logo_menage.setVisibility(View.GONE);
            titre_menage.setText("Bienvenu ! \nIdentifiez vous avant de commencer. C'est utile pour ne pas perdre vos documents en changeant de téléphone");
            m_ville.setVisibility(View.GONE);
            m_quartier.setVisibility(View.GONE);
            link_tel1.setVisibility(View.GONE);
            btn_bar.setVisibility(View.GONE);
            link_tel2.setVisibility(View.GONE);
            t_code.setVisibility(View.GONE);
            m_code.setVisibility(View.GONE);
            btn_savecode.setVisibility(View.GONE);
            btn_sendcode.setVisibility(View.GONE);

        }

        // Must be assigned before the two list requests below are queued, because their callbacks
        // call setAdapter and setSelection on these fields.
        spinnerVille = view.findViewById(R.id.spinner_ville);
        spinnerStatut = view.findViewById(R.id.spinner_statut);

        // The two requests are independent. Each fills its own list and spinner when its reply
        // arrives, in either order.
        fetchJsonDataFromUrl();
        fetchJsonDataFromUrlStatut();
        return view;
    }

    /**
     * Asks the user to confirm the number; choosing OUI requests an SMS code. A reply of "1"
     * reveals the code entry, stores the number as provisional and starts a 90-second countdown
     * before resending is offered. "-1" shows an error toast. Any other reply changes nothing, and
     * network errors are only logged. NON just closes the dialog.
     */
    public void envoieDuCode(String vtel){

        new AlertDialog.Builder(getActivity())
                .setTitle("Envoie du code de vérification")
                .setMessage("Nous allons envoyer un sms de vérification au numéro " + vtel + " . Ce numéro est correct?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        StringRequest sr = new StringRequest(Request.Method.GET, "https://store.example/api/api.php?send_code=1&code=0000&menage_tel=" + encode(vtel), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response.toString().equalsIgnoreCase("1")) {

                                    Toast.makeText(getActivity(), "Un code a été envoyé par sms !", Toast.LENGTH_SHORT).show();
                                    m_code.setVisibility(View.VISIBLE);
                                    btn_savecode.setVisibility(View.VISIBLE);
                                    t_code.setVisibility(View.VISIBLE);
                                    btn_sendcode.setVisibility(View.GONE);
                                    // The number is stored under menage_tel_provisoire only after
                                    // the server confirms the send.
                                    preferences.edit().putString("menage_tel_provisoire", vtel).apply();
                                    t_info_code.setVisibility(View.VISIBLE);

                                    // The timer runs 90000 ms with 1000 ms ticks. The label shows
                                    // millisUntilFinished / 1000 truncated, a value near 90 that
                                    // drops by one each second. When it finishes, the send button
                                    // returns labelled for resending and the code label stays
                                    // visible.
                                    new CountDownTimer(90000, 1000) {

                                        public void onTick(long millisUntilFinished) {
                                            t_info_code.setText("Reception du SMS... " + millisUntilFinished / 1000);
                                        }

                                        public void onFinish() {
                                            btn_sendcode.setText("Renvoyer le code");
                                            btn_sendcode.setVisibility(View.VISIBLE);
                                            t_code.setVisibility(View.VISIBLE);
                                        }

                                    }.start();

                                } else if (response.toString().equalsIgnoreCase("-1")){
                                    Toast.makeText(getActivity(), "Votre numéro de téléhone incorrect!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("error", error.toString());

                            }
                        });
                        MyApplication.getInstance().addToRequestQueue(sr);

                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton("NON", null)
                .setIcon(R.drawable.ic_launcher)
                .show();

    }


    /**
     * Loads the city list as a JSON array and hands it to parseJson. A failure is only logged; the
     * spinner then has no adapter, and the save buttons fall back to the stored city.
     */
    private void fetchJsonDataFromUrl() {
        Log.d("AAAA = " , ">");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                "http://store.example/api/json/villes.json",
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseJson(response);
                Log.d("BBBBB = " , ">" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d("CCC = " , ">" + error);
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow for the status list, handing the array to parseJsonStatut. On failure the status
     * spinner stays empty and saves use the stored status.
     */
    private void fetchJsonDataFromUrlStatut() {
        Log.d("AAAA = " , ">");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                "http://store.example/api/json/statut.json",
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseJsonStatut(response);
                Log.d("BBBBB = " , ">" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d("CCC = " , ">" + error);
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Each element must provide id, nom and pays. A missing key throws JSONException, which ends
     * the loop and skips initSpinner, while names already appended stay in listVille.
     */
    private void parseJson(JSONArray response) {
        List<Ville> villes = new ArrayList<Ville>();
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.getJSONObject(i);


                String id = obj.getString("id");
                String nom = obj.getString("nom");
                String pays = obj.getString("pays");

                villes.add(new Ville(id, nom, pays));
                // villes and listVille grow together, so within one parse index i names the same
                // city in both.
                listVille.add(nom);


            }

            // The search keeps the last case-insensitive match. With no match, the default index
            // keeps its previous value (0 initially). Example: with list [X, Y] and stored "y",
            // positionDefautVille becomes 1.
            String oldVille = preferences.getString("ville", "");

            for (int i = 0; i < listVille.size(); i++) {
                if (listVille.get(i).equalsIgnoreCase(oldVille)) {
                    positionDefautVille = i;
                }
            }

            initSpinner(villes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like parseJson but keeps only nom. id is still read, so an element lacking it throws
     * and the status spinner is never set up.
     */
    private void parseJsonStatut(JSONArray response) {

        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.getJSONObject(i);
                String id = obj.getString("id");
                String nom = obj.getString("nom");

                listStatut.add(nom);
            }

            // Picks the default status the same way: the last case-insensitive match wins,
            // otherwise the index is unchanged.
            String oldStatut = preferences.getString("statut", "");
            for (int i = 0; i < listStatut.size(); i++) {
                if (listStatut.get(i).equalsIgnoreCase(oldStatut)) {
                    positionDefautStatut = i;
                }
            }

            initSpinnerStatut();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the adapter only when at least one city was parsed; with an empty array the stored
     * city is used on save. The adapter wraps listVille itself, so listVille.get(position) in the
     * save listeners returns the name shown.
     */
    private void initSpinner(final List<Ville> villes) {
        if (villes.size() > 0) {

            ArrayAdapter<String> villeAdapter =
                    new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listVille);
            spinnerVille.setAdapter(villeAdapter);
            spinnerVille.setSelection(positionDefautVille);
            spinnerVille.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    Ville ville = villes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Unlike initSpinner, it installs the adapter even for an empty list. The spinner then has no
     * selectable item, getSelectedItemPosition returns -1, and saves use the stored status.
     */
    private void initSpinnerStatut() {

        ArrayAdapter<String> statutAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listStatut);
        spinnerStatut.setAdapter(statutAdapter);
        spinnerStatut.setSelection(positionDefautStatut);
        spinnerStatut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String statut = listStatut.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Compares ignoring case, so "YES" or "yes" means connected and any other stored value counts
     * as disconnected.
     */
    public boolean userConnect() {
        return sharedPref.getEtatConnection().equalsIgnoreCase("YES");
    }
    /**
     * Runs whenever the fragment returns to the foreground, so the header follows flag changes
     * without rebuilding the view. When connected it shows the stored boutique name, email, both
     * phones and district; otherwise it shows fixed promotional text.
     */
    @Override
    public void onResume() {

        if (userConnect()) {
            String boutique_name = preferences.getString("boutique_name", "");
            String boutique_email = preferences.getString("boutique_email", "");
            String boutique_tel1 = preferences.getString("boutique_tel1", "");
            String boutique_tel2 = preferences.getString("boutique_tel2", "");
            String boutique_district = preferences.getString("boutique_district", "");

            txt_user_name.setText(boutique_name);
            txt_user_email.setText(boutique_email);
            txt_user_phone.setText(boutique_tel1);
            txt_user_phone2.setText(boutique_tel2);
            txt_user_address.setText(boutique_district);

        } else {
            txt_user_name.setText("Boutique Rapide");
            txt_user_email.setText("Connectez vous pour approvisionner votre Boutique au marché Mboppi sans vous deplacer.");
            txt_user_phone.setText("Vous ne paierez aucun frai de transport");
            txt_user_phone2.setText("Les prix de Mboppi sont les meilleurs prix de gros car c'est le plus grand marché d'Affrique central");
            txt_user_address.setText("Commandez et nous vennons vous livrer en quelques heures!");

        }
        super.onResume();
    }

    // encode a value for use in a query string
    private String encode(String value) {
        // String.valueOf turns a null argument into "null" before encoding. URLEncoder writes
        // spaces as "+" and escapes reserved characters, so "a b&c" becomes "a+b%26c". UTF-8 is a
        // required charset on Java, so the fallback branch returns the raw text only if that
        // lookup fails.
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // Log the boutique in and store its data
    private void fetchBoutique(String login, String pass) {

        // Sends login and password as encoded query parameters. The reply is a JSON array of
        // boutiques, and an empty array is treated as a failed login.
        JsonArrayRequest req = new JsonArrayRequest("https://store.example/api/api.php?login="+encode(login)+"&pass="+encode(pass),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Toast.makeText(getActivity(), "yyyy" + getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Gson maps each array element onto Boutique by field name. The anonymous
                        // TypeToken subclass keeps the List<Boutique> element type available at
                        // runtime.
                        List<Boutique> items = new Gson().fromJson(response.toString(), new TypeToken<List<Boutique>>() {}.getType());

                        // store the returned boutiques
                        boutiqueList.clear();
                        boutiqueList.addAll(items);


                        // Only the first boutique is used. Its fields go to the boutique_* keys
                        // and entrepot_id that the edit form and onResume read, and the flag turns
                        // "YES". Views are not redrawn here, so the header changes at the next
                        // onResume.
                        if (boutiqueList.size() > 0) {
                            sharedPref.setEtatConnection("YES");
                            // A getter returning null removes that key, because putString with a
                            // null value acts as remove; later reads then fall back to their ""
                            // default.
                            preferences.edit().putString("boutique_id", boutiqueList.get(0).getBoutique_id()).apply();
                            preferences.edit().putString("entrepot_id", boutiqueList.get(0).getEntrepot_id()).apply();
                            preferences.edit().putString("boutique_login", boutiqueList.get(0).getBoutique_login()).apply();
                            preferences.edit().putString("boutique_name", boutiqueList.get(0).getBoutique_name()).apply();
                            preferences.edit().putString("boutique_seller_name", boutiqueList.get(0).getBoutique_seller_name()).apply();
                            preferences.edit().putString("boutique_tel1", boutiqueList.get(0).getBoutique_tel1()).apply();
                            preferences.edit().putString("boutique_tel2", boutiqueList.get(0).getBoutique_tel2()).apply();
                            preferences.edit().putString("boutique_email", boutiqueList.get(0).getBoutique_email()).apply();
                            preferences.edit().putString("boutique_city", boutiqueList.get(0).getBoutique_city()).apply();
                            preferences.edit().putString("boutique_district", boutiqueList.get(0).getBoutique_district()).apply();
                            preferences.edit().putString("boutique_location", boutiqueList.get(0).getBoutique_location()).apply();
                            preferences.edit().putString("boutique_image", boutiqueList.get(0).getBoutique_image()).apply();
                            preferences.edit().putString("boutique_longitude", boutiqueList.get(0).getBoutique_longitude()).apply();
                            preferences.edit().putString("boutique_latitude", boutiqueList.get(0).getBoutique_latitude()).apply();
                            preferences.edit().putString("boutique_date", boutiqueList.get(0).getBoutique_date()).apply();
                            preferences.edit().putString("boutique_state", boutiqueList.get(0).getBoutique_state()).apply();
                            preferences.edit().putString("boutique_manager_me", boutiqueList.get(0).getBoutique_manager_me()).apply();

                            Toast.makeText(getActivity(), "Connection REUSSI - ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Echec de connexion", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null for some Volley errors, in which case the log and toast
                // show "Error2: null" and "Error3: null".
                Log.e("INFO1", "Error2: " + error.getMessage());
                Toast.makeText(getActivity(),"Error3: " + error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Registers a new boutique with every form value in the query. The reply is handled exactly as
     * in fetchBoutique: the first returned boutique becomes the stored account and the flag turns
     * "YES". An empty array shows the failure toast.
     */
    private void creatBoutique(String boutique_login, String boutique_pass, String boutique_name, String boutique_seller_name, String boutique_tel1,
                               String boutique_tel2, String boutique_email, String boutique_city, String boutique_district, String boutique_location) {

        JsonArrayRequest req = new JsonArrayRequest("https://store.example/api/api.php?new_boutique=1&boutique_login="+encode(boutique_login)+"&boutique_pass="+encode(boutique_pass)+
                                                                    "&boutique_name="+encode(boutique_name)+"&boutique_seller_name="+encode(boutique_seller_name)+""+
                                                                    "&boutique_tel1="+encode(boutique_tel1)+"&boutique_tel2="+encode(boutique_tel2)+"&boutique_email="+encode(boutique_email)+
                                                                    "&boutique_city="+encode(boutique_city)+"&boutique_district="+encode(boutique_district)+"&boutique_location="+encode(boutique_location),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Toast.makeText(getActivity(), "yyyy" + getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }

                        List<Boutique> items = new Gson().fromJson(response.toString(), new TypeToken<List<Boutique>>() {}.getType());

                        // store the returned boutiques
                        boutiqueList.clear();
                        boutiqueList.addAll(items);


                        if (boutiqueList.size() > 0) {
                            sharedPref.setEtatConnection("YES");
                            preferences.edit().putString("boutique_id", boutiqueList.get(0).getBoutique_id()).apply();
                            preferences.edit().putString("entrepot_id", boutiqueList.get(0).getEntrepot_id()).apply();
                            preferences.edit().putString("boutique_login", boutiqueList.get(0).getBoutique_login()).apply();
                            preferences.edit().putString("boutique_name", boutiqueList.get(0).getBoutique_name()).apply();
                            preferences.edit().putString("boutique_seller_name", boutiqueList.get(0).getBoutique_seller_name()).apply();
                            preferences.edit().putString("boutique_tel1", boutiqueList.get(0).getBoutique_tel1()).apply();
                            preferences.edit().putString("boutique_tel2", boutiqueList.get(0).getBoutique_tel2()).apply();
                            preferences.edit().putString("boutique_email", boutiqueList.get(0).getBoutique_email()).apply();
                            preferences.edit().putString("boutique_city", boutiqueList.get(0).getBoutique_city()).apply();
                            preferences.edit().putString("boutique_district", boutiqueList.get(0).getBoutique_district()).apply();
                            preferences.edit().putString("boutique_location", boutiqueList.get(0).getBoutique_location()).apply();
                            preferences.edit().putString("boutique_image", boutiqueList.get(0).getBoutique_image()).apply();
                            preferences.edit().putString("boutique_longitude", boutiqueList.get(0).getBoutique_longitude()).apply();
                            preferences.edit().putString("boutique_latitude", boutiqueList.get(0).getBoutique_latitude()).apply();
                            preferences.edit().putString("boutique_date", boutiqueList.get(0).getBoutique_date()).apply();
                            preferences.edit().putString("boutique_state", boutiqueList.get(0).getBoutique_state()).apply();
                            preferences.edit().putString("boutique_manager_me", boutiqueList.get(0).getBoutique_manager_me()).apply();

                            Toast.makeText(getActivity(), "Création REUSSI - ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Echec de connexion", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO1", "Error2: " + error.getMessage());
                Toast.makeText(getActivity(),"Error3: " + error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Updates the boutique identified by the stored boutique_id; no password is sent. The reply is
     * handled like a login, so stored values are replaced by what the server returns rather than
     * by the typed text.
     */
    private void editBoutique(String boutique_id, String boutique_login, String boutique_name, String boutique_seller_name, String boutique_tel1,
                               String boutique_tel2, String boutique_email, String boutique_city, String boutique_district, String boutique_location) {

        JsonArrayRequest req = new JsonArrayRequest("https://store.example/api/api.php?edit_boutique=1&boutique_login="+encode(boutique_login)+"&boutique_id="+encode(boutique_id)+
                                                                "&boutique_name="+encode(boutique_name)+"&boutique_seller_name="+encode(boutique_seller_name)+""+
                                                                "&boutique_tel1="+encode(boutique_tel1)+"&boutique_tel2="+encode(boutique_tel2)+"&boutique_email="+encode(boutique_email)+
                                                                "&boutique_city="+encode(boutique_city)+"&boutique_district="+encode(boutique_district)+"&boutique_location="+encode(boutique_location),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Toast.makeText(getActivity(), "yyyy" + getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }

                        List<Boutique> items = new Gson().fromJson(response.toString(), new TypeToken<List<Boutique>>() {}.getType());

                        // store the returned boutiques
                        boutiqueList.clear();
                        boutiqueList.addAll(items);


                        // On success the stored account is overwritten field by field from the
                        // server's copy, keeping the edit form and onResume in step with the
                        // server.
                        if (boutiqueList.size() > 0) {
                            sharedPref.setEtatConnection("YES");
                            preferences.edit().putString("boutique_id", boutiqueList.get(0).getBoutique_id()).apply();
                            preferences.edit().putString("entrepot_id", boutiqueList.get(0).getEntrepot_id()).apply();
                            preferences.edit().putString("boutique_login", boutiqueList.get(0).getBoutique_login()).apply();
                            preferences.edit().putString("boutique_name", boutiqueList.get(0).getBoutique_name()).apply();
                            preferences.edit().putString("boutique_seller_name", boutiqueList.get(0).getBoutique_seller_name()).apply();
                            preferences.edit().putString("boutique_tel1", boutiqueList.get(0).getBoutique_tel1()).apply();
                            preferences.edit().putString("boutique_tel2", boutiqueList.get(0).getBoutique_tel2()).apply();
                            preferences.edit().putString("boutique_email", boutiqueList.get(0).getBoutique_email()).apply();
                            preferences.edit().putString("boutique_city", boutiqueList.get(0).getBoutique_city()).apply();
                            preferences.edit().putString("boutique_district", boutiqueList.get(0).getBoutique_district()).apply();
                            preferences.edit().putString("boutique_location", boutiqueList.get(0).getBoutique_location()).apply();
                            preferences.edit().putString("boutique_image", boutiqueList.get(0).getBoutique_image()).apply();
                            preferences.edit().putString("boutique_longitude", boutiqueList.get(0).getBoutique_longitude()).apply();
                            preferences.edit().putString("boutique_latitude", boutiqueList.get(0).getBoutique_latitude()).apply();
                            preferences.edit().putString("boutique_date", boutiqueList.get(0).getBoutique_date()).apply();
                            preferences.edit().putString("boutique_state", boutiqueList.get(0).getBoutique_state()).apply();
                            preferences.edit().putString("boutique_manager_me", boutiqueList.get(0).getBoutique_manager_me()).apply();

                            Toast.makeText(getActivity(), "Modification REUSSI ! ", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "Echec de connexion", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO1", "Error2: " + error.getMessage());
                Toast.makeText(getActivity(),"Error3: " + error.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Registers the user. Any reply other than "-1" is taken as the new user's code: the four
     * values and the code are stored, the flag is set and MainActivity starts. "-1" means the
     * phone number is already registered. The name, city, status, save and code controls are then
     * hidden and only the send-code button is shown, leading into envoieDuCode and the code check.
     */
    private void saveInfo(final String vname, final String vtel, final String vville, final String vstatut){


        // Builds the URL in two steps, with each value passed through encode; an empty city or
        // status is sent as an empty parameter.
        String url = "https://store.example/api/api.php?new_user=1&menage_name=" + encode(vname) +"&menage_tel=" + encode(vtel);
        url = url + "&ville=" + encode(vville) +"&statut=" + encode(vstatut);

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Toast.makeText(getActivity(), "Informations enregistrés avec succès! > " + response.toString(), Toast.LENGTH_SHORT).show();
                Log.d("errorii", response.toString());
                Log.d("errorii2", response);

                // Reaching this branch means the number is not yet taken, and the response body is
                // the code to keep.
                if (!response.toString().equalsIgnoreCase("-1")) {

                    preferences.edit().putString("menage_name", vname).apply();
                    preferences.edit().putString("menage_tel", vtel).apply();
                    preferences.edit().putString("ville", vville).apply();
                    preferences.edit().putString("statut", vstatut).apply();

                    preferences.edit().putString("code", response.toString()).apply();
                    Log.d("CODE NEW USER", response.toString());
                    sharedPref.setEtatConnection("YES");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);

                } else {
                    // Switches into the verification path. The next step is envoieDuCode, which
                    // must succeed before the code field and confirm button reappear.
                    titre_menage.setText("Un utilisateur a déja ce numéro de téléphone! \nNous allons envoyer un code par sms pour verifier si c'est bien vous.");
                    t_nom.setVisibility(View.GONE);
                    t_villee.setVisibility(View.GONE);
                    t_statut.setVisibility(View.GONE);
                    m_nom.setVisibility(View.GONE);
                    spinnerVille.setVisibility(View.GONE);
                    spinnerStatut.setVisibility(View.GONE);
                    btn_save.setVisibility(View.GONE);
                    t_code.setVisibility(View.GONE);
                    m_code.setVisibility(View.GONE);
                    btn_savecode.setVisibility(View.GONE);
                    btn_sendcode.setVisibility(View.VISIBLE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures only show a toast. No preference or visibility
                // changes, so the user can press save again.
                Toast.makeText(getActivity(), getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(sr);

    }
    /**
     * Fetches a plain-text contact number and stores the body unchanged under me_tel1. Errors are
     * ignored, so any previously stored number stays.
     */
    private void getTel1(){


        String url = "http://store.example/api/tel1.txt";
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                preferences.edit().putString("me_tel1", response.toString()).apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MyApplication.getInstance().addToRequestQueue(sr);

    }
    /**
     * Same as getTel1 but stores under me_tel2. The dial link reads the value only when the view
     * is next created.
     */
    private void getTel2(){


        String url = "http://store.example/api/tel2.tx";
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                preferences.edit().putString("me_tel2", response.toString()).apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MyApplication.getInstance().addToRequestQueue(sr);

    }

}
