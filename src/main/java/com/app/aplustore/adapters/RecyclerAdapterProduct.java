/*
 * Lists products in a RecyclerView, filters them by name, and turns each item's price label into
 * an action button: open, download or buy. The action depends on a per-product state kept in
 * SharedPreferences under "book_<id>". A download first registers an order with a GET to the shop
 * API. When the server replies "1", the document's pages are fetched one after another by chained
 * AsyncTasks into app storage under a folder named after the product id, and the item is marked
 * "1" once the last page is saved. A purchase asks for a payment phone and promo code, sends them
 * to a payment endpoint, and passes the JSON reply on to ActivityInfoAchat.
 */
package com.app.aplustore.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.aplustore.R;
import com.app.aplustore.activities.ActivityAfficheDoc;
import com.app.aplustore.activities.ActivityInfoAchat;
import com.app.aplustore.activities.MyApplication;
import com.app.aplustore.models.Product;
import com.app.aplustore.models.RepMonetbil;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two lists: productList is the full source and productListFiltered is what is displayed.
 * Both start as the same reference, and only the filter's publishResults replaces the displayed
 * one.
 */
public class RecyclerAdapterProduct extends RecyclerView.Adapter<RecyclerAdapterProduct.MyViewHolder> implements Filterable {

    /**
     * Replaced with a new instance each time a payment response arrives in getPay.
     */
    public RepMonetbil repMonetbil;
    private Context context;
    private List<Product> productList;
    /**
     * Every position taken from getAdapterPosition or onBindViewHolder indexes this list, not
     * productList, so it must stay in step with what the RecyclerView last drew.
     */
    private List<Product> productListFiltered;
    private ProductAdapterListener listener;
    /**
     * Set only by the four-argument constructor; binding, clicking, downloading and buying all
     * read it.
     */
    private SharedPreferences preferences;
    /**
     * Fields shared across callbacks: product_id is written by the price click and later read in
     * getPay's success callback, and menage_tel and menage_name are written by acheterDocument and
     * read when the dialog is confirmed and the reply arrives.
     */
    private String message,channel_name,channel_ussd,status,paymentId,product_id,menage_tel,menage_name,menage_tel_pay,payment_url,channel;

    /**
     * Copies every field of the displayed product at this position into extras and starts
     * ActivityAfficheDoc. The id is turned into a string by concatenation, and partie_doc is
     * always "ennoce".
     */
    public void ouvrirDocument(int position) {
        Intent intent = new Intent(context, ActivityAfficheDoc.class);
        intent.putExtra("product_id",""+ productListFiltered.get(position).getProduct_id());
        intent.putExtra("title", productListFiltered.get(position).getProduct_name());
        intent.putExtra("image",productListFiltered.get(position).getProduct_image());
        intent.putExtra("product_price", productListFiltered.get(position).getProduct_price());
        intent.putExtra("product_description", productListFiltered.get(position).getProduct_description());
        intent.putExtra("product_quantity", productListFiltered.get(position).getProduct_quantity());
        intent.putExtra("product_status", productListFiltered.get(position).getProduct_status());
        intent.putExtra("currency_code", productListFiltered.get(position).getCurrency_code());
        intent.putExtra("category_name", productListFiltered.get(position).getCategory_name());
        intent.putExtra("product_type", productListFiltered.get(position).getProduct_type());
        intent.putExtra("product_page", productListFiltered.get(position).getProduct_page());
        intent.putExtra("product_page2", productListFiltered.get(position).getProduct_page2());
        intent.putExtra("product_position", productListFiltered.get(position).getProduct_position());
        intent.putExtra("product_date", productListFiltered.get(position).getProduct_date());
        intent.putExtra("partie_doc", "ennoce");
        context.startActivity(intent);
    }

    /**
     * Hides the price button and shows the spinner, then starts two independent jobs: the order
     * request in getDoc, which may start the page chain, and a cover download into the "mini"
     * folder. The cover is saved whatever the order reply is.
     */
    public void telechargerDocument(TextView product_price_tw, String product_price, String product_name, ProgressBar progressBar, String product_image, String product_id,String product_page) {
        product_price_tw.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Log.d("erroriiA1","http://bookshop.example/upload/product/mini/" + product_image);
        // This local value shadows the field of the same name. It is empty when no phone has been
        // saved under "menage_tel".
        String menage_tel = preferences.getString("menage_tel", "");
        // Stores the price under "prix_<id>" before the order is sent, so it is recorded even if
        // the request then fails.
        preferences.edit().putString("prix_"+product_id,""+product_price).apply();
        getDoc(""+product_id,menage_tel,""+product_price,product_page,progressBar,product_price_tw);

        DownloadCouverture dc = new DownloadCouverture();
        dc.namefile=product_image;
        dc.dossier="mini";
        dc.execute("http://bookshop.example/upload/product/mini/" + product_image);
    }

    /**
     * Builds a two-field dialog, payment phone and promo code, and sends the purchase only when
     * the user confirms. The progress bar, image and page arguments are not used on this path.
     */
    public void acheterDocument(String product_price, String product_name,ProgressBar progressBar, String product_image, String product_id,String product_page) {
        menage_tel = preferences.getString("menage_tel", "");
        menage_name = preferences.getString("menage_name", "");
        menage_tel_pay = preferences.getString("menage_tel_pay", "");
        // When no payment number has been saved yet, the account number is proposed instead, so
        // the phone field is prefilled either way.
        if(menage_tel_pay.equalsIgnoreCase("")){
            menage_tel_pay=menage_tel;
        }

        final EditText phonePaye = new EditText(context);
        phonePaye.setText(menage_tel_pay);
        phonePaye.setGravity(Gravity.CENTER_HORIZONTAL);
        phonePaye.setTypeface(phonePaye.getTypeface(), Typeface.BOLD);
        phonePaye.setTextSize(25);
        final EditText codePromo = new EditText(context);
        codePromo.setText("");
        codePromo.setHint(R.string.pay_message3);
        codePromo.setGravity(Gravity.CENTER_HORIZONTAL);
        codePromo.setTypeface(phonePaye.getTypeface(), Typeface.ITALIC);
        codePromo.setTextSize(25);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phonePaye);
        layout.addView(codePromo);

        // Only "Valider" sends anything; "Annuler" just closes the dialog.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.omm)
                .setTitle(context.getResources().getString(R.string.pay_message1))
                .setMessage(context.getResources().getString(R.string.pay_message2))
                .setView(layout)
                .setPositiveButton("Valider", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        
                        // The price arrives as text such as "1500.0" and is truncated toward zero,
                        // so "1500.0" gives 1500 and "999.9" gives 999. Text that is not a number
                        // makes parseDouble throw.
                        double priced = Double.parseDouble(product_price);
                        int price = (int) priced;
                        Log.d("RRRRRRRRRPPP",""+price);
                        String buy_tel=""+phonePaye.getText();
                        String code_promo_ok=""+codePromo.getText();
                        // Remembers the number typed, so the next purchase prefills it through
                        // menage_tel_pay.
                        preferences.edit().putString("menage_tel_pay", ""+buy_tel).apply();
                        // Sends the account phone as id_user, the typed number as buy_tel, the
                        // whole-number price and a fixed value as codepays.
                        getPay(menage_tel,buy_tel,""+price,"237",product_id,product_name,menage_name,code_promo_ok);
                    }

                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Leaves preferences null, while binding and clicks read it.
     */
    public RecyclerAdapterProduct(Context context, List<Product> productList, ProductAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.productList = productList;
        this.productListFiltered = productList;
    }

    /**
     * Constructor that also supplies the preferences that binding and click handling read.
     */
    public RecyclerAdapterProduct(Context context, List<Product> productList, ProductAdapterListener listener,SharedPreferences preferences) {
        this.context = context;
        this.listener = listener;
        this.productList = productList;
        this.productListFiltered = productList;
        this.preferences = preferences;
    }

    @Override
    public RecyclerAdapterProduct.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);

        return new RecyclerAdapterProduct.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterProduct.MyViewHolder holder, int position) {
        Product product = productListFiltered.get(position);

        holder.product_name.setText(product.getProduct_name());
        String price = String.format(Locale.GERMAN, "%1$,.0f", product.getProduct_price());
        holder.product_price.setText(price + " " + product.getCurrency_code());

        // Only "1" is written in this adapter, at the end of a complete download. Any other value,
        // including the empty default, falls through to the price and type checks.
        String etatProduit = preferences.getString("book_"+product.getProduct_id(), "");
        String typeProduit=product.getProduct_type();
        // Views are recycled, so a holder hidden earlier for a type "2" item must be made visible
        // again before the checks below.
        holder.product_price.setVisibility(View.VISIBLE);

        // Checks run in the same order as the click handler, so the label always names the action
        // a click will take. Type "2" items hide the button in the "1" and "2" states.
        if(etatProduit.equalsIgnoreCase("1")){
            holder.product_price.setText("OUVRIR");
            holder.product_price.setBackgroundResource(R.drawable.mybutton_open);
            if(typeProduit.equalsIgnoreCase("2")){
                holder.product_price.setVisibility(View.GONE);
            }
        }
        else if(etatProduit.equalsIgnoreCase("2")){
            holder.product_price.setText("TELECHARGER");
            holder.product_price.setBackgroundResource(R.drawable.mybutton);
            if(typeProduit.equalsIgnoreCase("2")){
                holder.product_price.setVisibility(View.GONE);
            }
        }else if(product.getProduct_price()==0){
            holder.product_price.setText("TELECHARGER");
            holder.product_price.setBackgroundResource(R.drawable.mybutton);
        }else if(product.getProduct_type().equalsIgnoreCase("1")){
            holder.product_price.setText("TELECHARGER");
            holder.product_price.setBackgroundResource(R.drawable.mybutton);
        }else{
            // The raw number is joined to the text, so a price of 2500 shows as "2500.0 FCFA".
            holder.product_price.setText(product.getProduct_price() + " FCFA");
        }

        // Rounded corners with a thin light border are applied to the thumbnail; a new
        // transformation is built on each bind.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(6)
                .borderColor(Color.rgb(238,239,246))
                .borderWidthDp(1)
                .oval(false)
                .build();
        // Loads the thumbnail from the "mini" upload folder, shows a placeholder while it loads,
        // and crops it to 250 by 250 before rounding.
        Picasso.with(context)
                .load("http://bookshop.example/upload/product/mini/" + product.getProduct_image())
                .placeholder(R.drawable.ic_loading)
                .resize(250,250)
                .centerCrop()
                .transform(transformation)
                .into(holder.product_image);
    }

    /**
     * Resolves the name against the app's private files directory, so a name such as
     * "mini/cover.png" checks inside the "mini" folder.
     */
    public boolean isFilePresent(String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        Log.d("DESTINATION COUVERTURE0",path);
        File file = new File(path);
        return file.exists();
    }
    @Override
    public int getItemCount() {
        // Counts the displayed list, so positions handed to binding and clicks match what is on
        // screen.
        return productListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call, so no filter state is kept between calls.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs off the main thread. An empty query restores the full list reference;
                // otherwise names are matched case-insensitively as substrings, so "maths" matches
                // "Cahier de Maths".
                String charString = charSequence.toString();
                List<Product> filtered;
                if (charString.isEmpty()) {
                    filtered = productList;
                } else {
                    List<Product> filteredList = new ArrayList<>();
                    for (Product row : productList) {
                        if (row.getProduct_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, swaps the displayed list and redraws every item, so
                // earlier positions no longer apply.
                productListFiltered = (ArrayList<Product>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    // Tells whether file is base itself or lies below it
    private static boolean isInsideDir(File base, File file) {
        try {
            // Canonical paths resolve "." and ".." segments and links, so base ".../files" with
            // file ".../files/mini/../../x" resolves outside the base and gives false.
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Adding the separator stops a sibling such as ".../files2" from passing as inside
            // ".../files".
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // When a path cannot be resolved, it is treated as outside, and callers then skip the
            // write.
            return false;
        }
    }

    // URL-encodes a query parameter value
    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into the text "null"; spaces become "+", so "Jean Paul" is
            // sent as "Jean+Paul".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Sends the purchase request and, on a JSON reply, opens ActivityInfoAchat with the server's
     * answer together with the values sent. Any failure only shows the pay_echec toast.
     */
    private void getPay(String id_user,String buy_tel,String price,String codepays,String id_book,String product_name,String customerName,String code_promo_ok) {

        // Every parameter is URL-encoded, so names and promo codes with spaces or "&" cannot break
        // the query.
        String url = "https://bookshop.example/api/monetbil_app.php?id_user="+encodeParam(id_user)+"&buy_tel="+encodeParam(buy_tel)+"&price="+encodeParam(price)+"&codepays="+encodeParam(codepays)+"&id_book="+encodeParam(id_book)+"&product_name="+encodeParam(product_name)+"&customerName="+encodeParam(customerName)+"&code_promo_ok="+encodeParam(code_promo_ok);

        final Response.Listener<String> responseListener=new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RRRRRRRRRPPP",""+response.toString());
                repMonetbil = new RepMonetbil();
                try {
                    // All five keys are required: a missing key, or a reply that is not JSON,
                    // throws JSONException, so no activity opens and only the failure toast
                    // appears.
                    JSONObject resp = new JSONObject(response);
                    message = resp.get("message").toString();
                    channel_name = resp.get("channel_name").toString();
                    channel_ussd = resp.get("channel_ussd").toString();
                    status = resp.get("status").toString();
                    paymentId = resp.get("paymentId").toString();
                    Log.d("RRRRRRRRRPPP","S-"+status);
                    Log.d("RRRRRRRRRPPP","ID-"+paymentId);

                    // Forwards the reply fields and request values. product_id here is the adapter
                    // field set by the most recent price click, while id_book is this call's
                    // parameter.
                    Intent intent = new Intent( context, ActivityInfoAchat.class );
                    intent.putExtra("status", status);
                    intent.putExtra("message", message);
                    intent.putExtra("channel_ussd", channel_ussd);
                    intent.putExtra("channel_name", channel_name);
                    intent.putExtra("paymentId", paymentId);
                    // The extra named menage_tel carries id_user, which is the account phone read
                    // in acheterDocument.
                    intent.putExtra("menage_tel", id_user);
                    intent.putExtra("buy_tel", buy_tel);
                    intent.putExtra("price", price);
                    intent.putExtra("codepays", codepays);
                    intent.putExtra("product_id", product_id);
                    intent.putExtra("product_name", product_name);
                    intent.putExtra("menage_name", menage_name);
                    intent.putExtra("code_promo_ok", code_promo_ok);
                    context.startActivity( intent );

                } catch (JSONException e) {
                    Log.d("Error", e.toString());
                    Toast.makeText(context, context.getResources().getString(R.string.pay_echec), Toast.LENGTH_SHORT).show();
                }
            }
        };

        final Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors give the same toast as an unreadable reply.
                Toast.makeText(context, context.getResources().getString(R.string.pay_echec), Toast.LENGTH_SHORT).show();
            }
        };

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, responseListener, errorListener);
        // Goes on the application-wide Volley queue; Volley delivers both listeners on the main
        // thread, so they may touch views and start activities.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Registers the order for a product. Only a reply body equal to "1" starts the page downloads;
     * any other reply or an error restores the button.
     */
    private void getDoc(String product_id, String menage_tel,String prix,String product_page,ProgressBar progressBar,TextView product_price) {

        StringRequest sr = new StringRequest(Request.Method.GET, "https://bookshop.example/api/api.php?new_commande_livre="+product_id+"&menage_tel="+menage_tel+"&prix="+prix, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.toString().equalsIgnoreCase("1")){
                    // product_page lists page file names separated by ";", so
                    // "p1.jpg;p2.jpg;p3.jpg" gives three pages. An empty string still yields one
                    // empty name.
                    String[] split = product_page.split(";");
                    if(split.length>0){
                        // Only the first page task is started here; each task starts the next one
                        // after saving its page.
                        DownloadFile df = new DownloadFile();
                        df.dossier=""+product_id;
                        df.setPosition(0);
                        df.split=split;
                        df.progressBar=progressBar;
                        df.product_price=product_price;
                        df.execute("http://bookshop.example/upload/book/" + product_id + "/" + split[df.position]);
                    }
                }else{
                    // Any other reply leaves nothing downloaded and puts the price button back.
                    Log.d("errorii4", response.toString());
                    product_price.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error restores the button the same way as a refused order.
                product_price.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Callback the host supplies; it receives the tapped product when its image is clicked.
     */
    public interface ProductAdapterListener {
        void onProductSelected(Product product);
    }

    /**
     * Listeners are set once per holder and read getAdapterPosition at click time, so they follow
     * whatever item is bound now.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView product_name, product_price;
        public ImageView product_image;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            product_name                    = view.findViewById(R.id.product_name);
            product_price                   = view.findViewById(R.id.product_price);
            product_image                   = view.findViewById(R.id.category_image);
            progressBar                     = view.findViewById(R.id.customProgress);

            // The spinner stays hidden until a download starts.
            progressBar.setVisibility(View.GONE);

            product_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // send selected product in callback
                    listener.onProductSelected(productListFiltered.get(getAdapterPosition()));
                }
            });

            // Picks the action from the same stored state and price and type checks that
            // onBindViewHolder uses for the label.
            product_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String product_name = productListFiltered.get(getAdapterPosition()).getProduct_name();
                    String product_image = productListFiltered.get(getAdapterPosition()).getProduct_image();
                    String product_page = productListFiltered.get(getAdapterPosition()).getProduct_page();
                    // Writes the shared product_id field, which getPay's success callback later
                    // reads.
                    product_id = ""+productListFiltered.get(getAdapterPosition()).getProduct_id();
                    // The price becomes text from the number, so a free item gives "0.0" for a
                    // double, and both "0" and "0.0" count as free.
                    String product_pricee = ""+productListFiltered.get(getAdapterPosition()).getProduct_price();
                    String product_type = ""+productListFiltered.get(getAdapterPosition()).getProduct_type();

                    String etatProduit = preferences.getString("book_"+product_id, "");
                    if(etatProduit.equalsIgnoreCase("1")){
                        // FICHIER INSTALLE
                        ouvrirDocument(getAdapterPosition());
                    }
                    else if(etatProduit.equalsIgnoreCase("2")){
                        // FICHIER ENCOURS DE TELECHARGEMENT
                        telechargerDocument(product_price, product_pricee, product_name, progressBar, product_image, product_id, product_page);
                    }
                    else if(product_pricee.equalsIgnoreCase("0")||product_pricee.equalsIgnoreCase("0.0")){
                        // DOCUMENT GRATUIT
                        telechargerDocument(product_price, product_pricee, product_name, progressBar, product_image, product_id, product_page);
                    }
                    else{
                        // A priced item of type "1" is still downloaded without a payment step.
                        if(product_type.equalsIgnoreCase("1")){
                            // TELECHARGEMENT GRATUIT
                            telechargerDocument(product_price, product_pricee, product_name, progressBar, product_image, product_id, product_page);
                        }else{
                            // ACHAT
                            acheterDocument(product_pricee, product_name, progressBar, product_image, product_id, product_page);
                        }
                    }

                }
            });
        }
    }

    /**
     * Fetches one image, decodes it to a bitmap in the background, and saves it as PNG under
     * files/<dossier>/<namefile> on the main thread.
     */
    private class DownloadCouverture extends AsyncTask<String, Void, Bitmap> {
        public String dossier = "";
        public String namefile = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            // Any failure, such as a bad URL, network error or undecodable data, is printed and
            // gives null, and a null result skips the save.
            String imageURL = URL[0];
            Bitmap bitmap = null;
            try (InputStream input = new java.net.URL(imageURL).openStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // SAUVEGARDER L'IMAGE
            if (result != null) {
                // mkdir creates only one level, which is enough because dir is a direct child of
                // the files directory.
                File dir = new File(context.getFilesDir(), dossier);
                File destination = new File(dir, namefile);
                // namefile comes from server data and could hold path segments; the write is
                // skipped if the folder or file resolves outside app storage.
                if (!isInsideDir(context.getFilesDir(), dir) || !isInsideDir(dir, destination)) {
                    return;
                }
                if(!dir.exists()) {
                    dir.mkdir();
                }
                try {
                    destination.createNewFile();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 0 is ignored and the whole image is
                    // kept.
                    result.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    // FileOutputStream truncates an existing file, so a cover already saved is
                    // overwritten.
                    FileOutputStream fos = new FileOutputStream(destination);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();

                    Log.d("DESTINATION COUVERTURE1",destination.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("DESTINATION COUVERTURE2",destination.toString());
                }
            }
        }
    }

    /**
     * Downloads one page per task and then starts a new task for the next page, so pages arrive
     * strictly in order and a failure stops the rest.
     */
    private class DownloadFile extends AsyncTask<String, Void, Bitmap> {
        public String dossier = "images";
        public String namefile = "";
        public int nbrImg=0;
        public String[] split;
        public int valprogress=0;
        public ProgressBar progressBar;
        public TextView product_price;

        /**
         * Must be set before execute, since doInBackground reads it to pick the page name.
         */
        private int position=0;
        public void setPosition(int position) {
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            // The page is saved under the same name it has on the server.
            namefile = split[position];
            nbrImg = split.length;
            // Integer percent of pages done: with 3 pages, positions 0, 1 and 2 give 33, 66 and
            // 100.
            valprogress=((position+1)*100)/split.length;
            String imageURL = URL[0];
            Bitmap bitmap = null;
            try (InputStream input = new java.net.URL(imageURL).openStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // SAUVEGARDER L'IMAGE
            boolean saved = false;
            if (result != null) {
                File dir = new File(context.getFilesDir(), dossier);
                File destination = new File(dir, namefile);
                if (isInsideDir(context.getFilesDir(), dir) && isInsideDir(dir, destination)) {
                    if(!dir.exists()) {
                        dir.mkdir();
                    }
                    try {
                        destination.createNewFile();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        result.compress(Bitmap.CompressFormat.PNG, 0, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        FileOutputStream fos = new FileOutputStream(destination);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();
                        saved = true;

                        Log.d("DESTINATION", destination.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // PAGE MANQUANTE : le document n'est pas installé
            if (!saved) {
                // Puts the button back without writing "book_<id>", so pages saved earlier stay on
                // disk but the item is not marked installed.
                product_price.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return;
            }

            // Progress moves only after a page has been saved.
            progressBar.setProgress(valprogress);
            Log.d("INFO PROGRESS",""+valprogress);
            Log.d("INFO POSITION",""+position);

            // TELECHARGER L'IMAGE SUIVANTE
            if((position+1)<nbrImg){
                DownloadFile df = new DownloadFile();
                df.dossier=dossier;
                df.setPosition(position+1);
                df.split=split;
                df.progressBar=progressBar;
                df.product_price=product_price;
                df.execute("http://bookshop.example/upload/book/" + dossier + "/" + split[df.position]);
            }else{
                // FIN DU TELECHARGEMENT
                Log.d("INFO FIN","Fin du téléchargement");
                // Marks the product "1" only after the last page is saved, so later binds show the
                // open label and clicks open the document.
                preferences.edit().putString("book_"+dossier, "1").apply();
                product_price.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The label is changed directly because the adapter is not notified here, so the
                // row keeps its old text until it is bound again.
                product_price.setText("OUVRiR");
                product_price.setBackgroundResource(R.drawable.mybutton_open);
            }
        }
    }


}
