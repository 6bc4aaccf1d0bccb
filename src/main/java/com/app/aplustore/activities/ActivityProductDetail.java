/*
 * Builds one Product and displays it. onCreate loads the default preferences and then calls
 * chargerProduit, which makes the product and hands it to afficher. afficher fills the title,
 * category and description and puts the product in a RecyclerAdapterProduct as its single row.
 * Subclasses replace only chargerProduit, and a tap on the row's cover comes back through
 * onProductSelected.
 */
package com.app.aplustore.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.aplustore.R;
import com.app.aplustore.adapters.RecyclerAdapterProduct;
import com.app.aplustore.models.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store, from its extras: its row (open, download or buy, as RecyclerAdapterProduct
 * decides), its category and its description. A promo code's price (prix_promo) replaces its price.
 */
public class ActivityProductDetail extends AppCompatActivity implements RecyclerAdapterProduct.ProductAdapterListener {

    /**
     * Handed to the adapter and read again in onProductSelected.
     */
    SharedPreferences preferences;
    RecyclerAdapterProduct mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // This must be set before chargerProduit, because afficher passes it to the adapter and a
        // subclass may reach afficher later from a callback.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        chargerProduit();
    }

    protected void chargerProduit() {
        String prix_promo = getIntent().getStringExtra("prix_promo");
        // A promo price overrides the product price and must parse as a number. For example,
        // "1250" gives 1250.0, whatever product_price says.
        double price = prix_promo != null ? Double.parseDouble(prix_promo) : getIntent().getDoubleExtra("product_price", 0);
        afficher(new Product(getIntent().getLongExtra("product_id", 0), getIntent().getStringExtra("title"),
                getIntent().getStringExtra("image"), price, getIntent().getStringExtra("product_description"),
                getIntent().getIntExtra("product_quantity", 0), getIntent().getStringExtra("product_status"),
                getIntent().getStringExtra("currency_code"), getIntent().getStringExtra("category_name"),
                getIntent().getStringExtra("product_type"), getIntent().getStringExtra("product_page"),
                getIntent().getStringExtra("product_page2"), getIntent().getStringExtra("product_position"),
                getIntent().getStringExtra("product_date")));
    }

    protected void afficher(Product product) {
        setTitle(product.getProduct_name());
        ((TextView) findViewById(R.id.category_name)).setText(product.getCategory_name());
        ((TextView) findViewById(R.id.product_description)).setText(product.getProduct_description());

        // Each call builds a new one-row list and adapter, so mAdapter always belongs to the
        // product shown last.
        List<Product> productList = new ArrayList<>();
        productList.add(product);
        mAdapter = new RecyclerAdapterProduct(this, productList, this, preferences);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    // a tap on the cover: opens the document once downloaded
    @Override
    public void onProductSelected(Product product) {
        // Only the mark "1", in any letter case, counts as downloaded. A missing key reads as "",
        // and other marks such as "2" lead to the toast. Position 0 is the only row.
        if (preferences.getString("book_" + product.getProduct_id(), "").equalsIgnoreCase("1")) {
            mAdapter.ouvrirDocument(0);
        } else {
            Toast.makeText(this, "Téléchargez votre document avant de l'ouvrir.", Toast.LENGTH_LONG).show();
        }
    }
}
