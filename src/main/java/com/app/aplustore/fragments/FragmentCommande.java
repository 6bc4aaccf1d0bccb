/*
 * Shows the products ordered for the phone number stored under "menage_tel" in default shared
 * preferences, loaded from the store API as a JSON array and cached under "list_commande" so the
 * same list can be rebuilt without a network. onCreateView wires the views and starts the first
 * online fetch. Becoming visible, a swipe, or a reply to a code entry clears the list and, 1.5
 * seconds later, fetches online or falls back to the cache, depending on the network. A code panel
 * sends a typed code to the API; the reply either reloads the list or opens a product detail
 * screen with a promo price. Tapping a row opens the document viewer or the product detail screen,
 * depending on that product's "book_" preference.
 */
package com.app.aplustore.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.aplustore.R;
import com.app.aplustore.activities.ActivityAfficheDoc;
import com.app.aplustore.activities.ActivityProductDetail;
import com.app.aplustore.activities.MyApplication;
import com.app.aplustore.adapters.RecyclerAdapterCommande;
import com.app.aplustore.models.ProductCmd;
import com.app.aplustore.utilities.MyDividerItemDecoration;
import com.app.aplustore.utilities.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter calls back into onCommandeSelected when a row is tapped, which is why the fragment
 * passes itself as the listener.
 */
public class FragmentCommande extends Fragment implements RecyclerAdapterCommande.CommandeAdapterListener {


    private RecyclerView recyclerView;
    /**
     * Handed to the adapter at construction and afterwards only cleared and refilled in place,
     * followed by notifyDataSetChanged, so the adapter and the fragment keep working on the same
     * list object.
     */
    private List<ProductCmd> commandeList;
    private RecyclerAdapterCommande mAdapter;
    private SearchView searchView;
    /**
     * Stays null until onCreateView finds the layout, which is why onRefresh checks for null
     * before attaching its listener.
     */
    SwipeRefreshLayout swipeRefreshLayout=null;

    String info_promo="";
    SharedPreferences preferences;
    TextView t_info_promo;


    LinearLayout lyt_root;
    /**
     * bca opens the code-entry panel, while bca_valid, bca_annule and tx_ca are shown only while
     * that panel is open.
     */
    Button bca;
    Button bca_valid;
    Button bca_annule;
    EditText tx_ca;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_commande, container, false);


        swipeRefreshLayout= root.findViewById(R.id.swipeRefreshLayout);
        // Only installs the swipe listener; it does not load anything by itself.
        onRefresh();
        setHasOptionsMenu(true);

        // Must be set before fetchCommandes runs below and before any click, because both read
        // "menage_tel" from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        lyt_root = root.findViewById(R.id.lyt_root);

        bca = root.findViewById(R.id.bca);
        bca_valid = root.findViewById(R.id.bca_valid);
        bca_annule = root.findViewById(R.id.bca_annule);
        tx_ca = root.findViewById(R.id.tx_ca);

        // The code panel starts hidden, so only bca and the list are visible at first.
        bca_valid.setVisibility(View.GONE);
        bca_annule.setVisibility(View.GONE);
        tx_ca.setVisibility(View.GONE);


        bca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                bca_valid.setVisibility(View.VISIBLE);
                bca_annule.setVisibility(View.VISIBLE);
                tx_ca.setVisibility(View.VISIBLE);
                bca.setVisibility(View.GONE);
                // Hiding the swipe layout also hides the list while a code is being typed; annuler
                // and recharger show it again.
                swipeRefreshLayout.setVisibility(View.GONE);

            }
        });

        bca_valid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Falls back to an empty string when no phone has been stored, and the request is
                // still sent with it.
                String ptel = preferences.getString("menage_tel", "");

                // Appending "" turns the EditText's Editable into a plain String before it goes
                // into the request URL.
                getDocCode(tx_ca.getText()+"",ptel);

            }
        });


        bca_annule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                annuler();

            }
        });


        t_info_promo = root.findViewById(R.id.info_promo);
        info_promo = preferences.getString("info_promo", "");
        // Shows the promo text saved in preferences, or nothing when the key is absent.
        t_info_promo.setText(info_promo);

        recyclerView = root.findViewById(R.id.recycler_view);
        commandeList = new ArrayList<>();
        mAdapter = new RecyclerAdapterCommande(getActivity(), commandeList, this, getActivity());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 74));
        recyclerView.setAdapter(mAdapter);

        // This first load always tries the network; only the delayed reloads check connectivity
        // and fall back to the cached list.
        fetchCommandes();


        return root;
    }


    /**
     * Puts the screen back in list mode: hides the panel, shows bca and the list again. The typed
     * text in tx_ca is left as it is.
     */
    public void annuler(){

        bca_valid.setVisibility(View.GONE);
        bca_annule.setVisibility(View.GONE);
        tx_ca.setVisibility(View.GONE);
        bca.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

    }



    @Override
    public void setUserVisibleHint(boolean visible) {
        // Runs when the fragment is reported visible or hidden; only the visible case reloads.
        super.setUserVisibleHint(visible);
        if (visible) {

            onRefresh();
            // The null check covers a call that arrives before onCreateView has created the list.
            if(commandeList != null) {
                commandeList.clear();
            }
            // After 1500 ms the refresh spinner is stopped and the list is loaded from the API
            // when Utils reports a network, otherwise from the JSON cached by the last successful
            // fetch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        swipeRefreshLayout.setRefreshing(false);
                        fetchCommandes();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        fetchCommandesOffline();
                    }
                }
            }, 1500);


        }
    }


    /**
     * Same screen reset as annuler, followed by the same delayed online-or-cached reload used by
     * the swipe handler. Called when the code request answers "1" or "2".
     */
    private void recharger(){
        bca_valid.setVisibility(View.GONE);
        bca_annule.setVisibility(View.GONE);
        tx_ca.setVisibility(View.GONE);
        bca.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);

        if(commandeList != null) {
            commandeList.clear();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isNetworkAvailable(getActivity())) {
                    swipeRefreshLayout.setRefreshing(false);
                    fetchCommandes();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    fetchCommandesOffline();
                }
            }
        }, 1500);
    }

    /**
     * Attaches the swipe-to-refresh listener; the guard makes a call before the layout exists do
     * nothing.
     */
    private void onRefresh() {

        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The list is emptied at once, but the adapter is told only when the delayed
                    // load finishes and calls notifyDataSetChanged.
                    commandeList.clear();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isNetworkAvailable(getActivity())) {
                                swipeRefreshLayout.setRefreshing(false);
                                fetchCommandes();
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                fetchCommandesOffline();
                            }
                        }
                    }, 1500);
                }
            });

        }
    }


    /**
     * fetching commandes json by making http call
     */
    private void fetchCommandes() {

        String menage_tel = preferences.getString("menage_tel", "");

        // GET request whose reply is expected to be a JSON array of ordered products for this
        // phone number.
        JsonArrayRequest request  = new JsonArrayRequest("https://store.example/api/api.php?get_commande_menage_product="+menage_tel, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {


                // A null reply shows the failure message and leaves the current list untouched.
                if (response == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                    return;
                }

                // Gson maps each array element onto a ProductCmd by matching JSON keys to field
                // names.
                List<ProductCmd> items = new Gson().fromJson(response.toString(), new TypeToken<List<ProductCmd>>() {
                }.getType());


                // The raw JSON is stored so fetchCommandesOffline can rebuild the same list later
                // without a network.
                preferences.edit().putString("list_commande", response.toString()).apply();

                for (ProductCmd book : items) {


                    // Marks each ordered product as "2" unless it is already "1", so a "1" is
                    // never overwritten. For example, with no "book_42" stored, product 42 gets
                    // "2"; with "1" stored it keeps "1", which is the value onCommandeSelected
                    // needs to open the document viewer.
                    String etat =preferences.getString("book_"+book.getProduct_id(),"");
                    if(!etat.equalsIgnoreCase("1"))
                    {
                        preferences.edit().putString("book_"+book.getProduct_id(),"2").apply();
                    }


                    String etatProduitCorr =preferences.getString("bookcorr_"+book.getProduct_id(),"");
                    // Only products whose price parses above zero get "bookcorr_" set to "2"; a
                    // price of "0" or "0.00" leaves it unchanged, and a price Double.parseDouble
                    // cannot read throws NumberFormatException.
                    if(Double.parseDouble(book.getProduct_price())>0 && !etatProduitCorr.equalsIgnoreCase("1"))
                    {
                        preferences.edit().putString("bookcorr_"+book.getProduct_id(),"2").apply();
                    }



                }

                // Replaces the contents of the shared list in place so the adapter sees the new
                // rows.
                commandeList.clear();
                commandeList.addAll(items);

                // refreshing recycler view
                mAdapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are logged and shown briefly, and the existing list
                // stays as it was.
                Log.e("INFO", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * fetching commandes en offline
     */
    private void fetchCommandesOffline() {



        // Returns an empty string when nothing has been cached yet.
        String list_commande = preferences.getString("list_commande", "");

        // Gson returns null for empty input, which the check below turns into an empty list
        // instead of an exception.
        List<ProductCmd> items = new Gson().fromJson(list_commande, new TypeToken<List<ProductCmd>>() {
        }.getType());

        commandeList.clear();
        if (items != null) {
            commandeList.addAll(items);
        }

        // refreshing recycler view
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);


        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The SearchView comes from the "search" item in the inflated menu and is tied to the
        // activity's searchable configuration.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the search field stretch across the whole toolbar instead of being capped at its
        // default width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                mAdapter.getFilter().filter(query);
                // Returning false lets the SearchView carry out its default handling after the
                // adapter filter is applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                mAdapter.getFilter().filter(query);
                return false;


            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCommandeSelected(ProductCmd commande) {

        // The id is parsed to a long, so an id that is not numeric throws before either screen
        // opens.
        long product_id = Long.parseLong(commande.getProduct_id());


        String etat =preferences.getString("book_"+product_id,"");
        // "1" opens the document viewer; any other value, including "2" set by fetchCommandes or
        // no value at all, shows a download prompt and opens the product detail screen instead.
        if(etat.equalsIgnoreCase("1"))
        {

            // The document viewer receives every field as the raw String from ProductCmd.
            Intent intent = new Intent(getActivity(), ActivityAfficheDoc.class);

            intent.putExtra("product_id", commande.getProduct_id());
            intent.putExtra("title", commande.getProduct_name());
            intent.putExtra("image", commande.getProduct_image());
            intent.putExtra("product_price", commande.getProduct_price());
            intent.putExtra("product_description",  commande.getProduct_description());
            intent.putExtra("product_quantity", commande.getProduct_quantity());
            intent.putExtra("product_status",  commande.getProduct_status());
            intent.putExtra("currency_code",  commande.getCurrency_code());
            intent.putExtra("category_name", commande.getCategory_name());
            intent.putExtra("product_type", commande.getProduct_type());
            intent.putExtra("product_page", commande.getProduct_page());
            intent.putExtra("product_page2", commande.getProduct_page2());
            intent.putExtra("product_position", commande.getProduct_position());
            intent.putExtra("product_date", commande.getProduct_date());
            intent.putExtra("partie_doc", "ennoce");
            startActivity(intent);
        }
        else {

            Toast.makeText(getActivity(), "Téléchargez votre document avant de l'ouvrir.", Toast.LENGTH_LONG).show();


            // The detail screen receives the id as long, the price as double and the quantity as
            // int, so each of these fields must parse or this call throws.
            Intent intent = new Intent(getActivity(), ActivityProductDetail.class);

            intent.putExtra("product_id", Long.parseLong(commande.getProduct_id()));
            intent.putExtra("title", commande.getProduct_name());
            intent.putExtra("image", commande.getProduct_image());
            intent.putExtra("product_price", Double.parseDouble(commande.getProduct_price()));
            intent.putExtra("product_description",  commande.getProduct_description());
            intent.putExtra("product_quantity", Integer.parseInt(commande.getProduct_quantity()));
            intent.putExtra("product_status",  commande.getProduct_status());
            intent.putExtra("currency_code",  commande.getCurrency_code());
            intent.putExtra("category_name", commande.getCategory_name());
            intent.putExtra("product_type", commande.getProduct_type());
            intent.putExtra("product_page", commande.getProduct_page());
            intent.putExtra("product_page2", commande.getProduct_page2());
            intent.putExtra("product_position", commande.getProduct_position());
            intent.putExtra("product_date", commande.getProduct_date());
            intent.putExtra("partie_doc", "ennoce");
            startActivity(intent);

        }

    }


    // code reduction
    private void getDocCode(String code,String phone) {


        // GET request; the code and the phone are passed through Uri.encode so spaces or "&" in
        // the typed code cannot break the query string.
        StringRequest postRequest = new StringRequest(Request.Method.GET, "https://store.example/api/api.php?new_commande_livre_code="+Uri.encode(code)+"&menage_tel="+Uri.encode(phone),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // "1": code accepted, "2": reload only, otherwise "<product json>@@@@@<promo price>"

                        if(response.toString().equalsIgnoreCase("1")) {

                            // The toast text ends with the raw response, so the user sees the
                            // message followed by "1".
                            Toast.makeText(getActivity(), "Code validé avec succès" + response.toString(), Toast.LENGTH_SHORT).show();

                            // Closes the panel and reloads the list so the newly granted order
                            // appears.
                            recharger();

                        }
                        else if(response.toString().equalsIgnoreCase("2")) {


                            recharger();


                        }
                        else {

                            // For example "{...}@@@@@4.99" gives the product JSON in part[0] and
                            // "4.99" in part[1]. A reply without the separator leaves produit_json
                            // empty, so new JSONObject("") throws and the catch reports the code
                            // as incorrect.
                            String[] part=response.split("@@@@@");

                            String prix_promo = "";
                            String produit_json = "";

                            if(part.length>=2) {
                                produit_json = part[0];
                                prix_promo = part[1];
                            }

                            try {
                                // A missing key or an id or price that will not parse also throws
                                // here and ends up in the same catch, so no screen opens.
                                JSONObject jsonObj = new JSONObject(produit_json);

                                Toast.makeText(getActivity(), "Promotion!", Toast.LENGTH_LONG).show();


                                Intent intent = new Intent(getActivity(), ActivityProductDetail.class);
                                intent.putExtra("product_id", Long.parseLong(jsonObj.getString("product_id")));
                                intent.putExtra("title", jsonObj.getString("product_name"));
                                intent.putExtra("image", jsonObj.getString("product_image"));
                                intent.putExtra("product_price", Double.parseDouble(jsonObj.getString("product_price")));
                                intent.putExtra("product_description",  jsonObj.getString("product_description"));
                                // The promo purchase is always for a quantity of 1, whatever the
                                // server sent.
                                intent.putExtra("product_quantity", 1);
                                intent.putExtra("product_status",  jsonObj.getString("product_status"));
                                intent.putExtra("currency_code",  jsonObj.getString("currency_code"));
                                // category_name is filled from the "category_id" key of the reply.
                                intent.putExtra("category_name", jsonObj.getString("category_id"));
                                intent.putExtra("product_type", jsonObj.getString("product_type"));
                                intent.putExtra("product_page", jsonObj.getString("product_page"));
                                intent.putExtra("product_page2", jsonObj.getString("product_page2"));
                                intent.putExtra("product_position", jsonObj.getString("product_position"));
                                intent.putExtra("product_date", jsonObj.getString("product_date"));
                                intent.putExtra("partie_doc", "ennoce");
                                // The typed code and the promo price go to the detail screen; the
                                // price is passed as the unparsed String from after the separator.
                                intent.putExtra("code_promo",  code);
                                intent.putExtra("prix_promo", prix_promo);
                                startActivity(intent);


                                // Only closes the panel; unlike the "1" and "2" replies, the list
                                // is not reloaded here.
                                annuler();
                            } catch (Throwable t) {
                                // Catching Throwable means any failure while building the intent
                                // is reported to the user as an incorrect code.
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                Toast.makeText(getActivity(), "Le code est incorrect !", Toast.LENGTH_SHORT).show();

                            }


                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the panel stays open with the typed code, so
                        // the user can try again.
                        Log.d("error code ", error.toString());
                        Toast.makeText(getActivity(), getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Queued on the application-wide Volley queue.
        MyApplication.getInstance().addToRequestQueue(postRequest);

    }

}
