/*
 * Replaces the parent's load from extras with a network fetch: it asks the API for the product by
 * its "product_id" extra, turns the JSON reply into a Product with Gson and passes it to the
 * inherited afficher. The screen therefore fills in only when the reply arrives, on Volley's
 * main-thread callback, through MyApplication's shared queue.
 */
package com.app.aplustore.activities;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.aplustore.R;
import com.app.aplustore.models.Product;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The product that a notification names ("product_id"), loaded from the API and shown as
 * ActivityProductDetail shows a product.
 */
public class ActivityNotificationDetail extends ActivityProductDetail {

    @Override
    protected void chargerProduit() {
        // Read as a long, so an id stored as an int extra reads as 0.
        long product_id = getIntent().getLongExtra("product_id", 0);
        JsonObjectRequest request = new JsonObjectRequest("https://store.example/api/api.php?get_product=" + product_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        afficher(new Gson().fromJson(response.toString(), Product.class));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is displayed; the log line and a long toast are the only
                // signs.
                Log.e("INFO", "Error: " + error.getMessage());
                Toast.makeText(ActivityNotificationDetail.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
