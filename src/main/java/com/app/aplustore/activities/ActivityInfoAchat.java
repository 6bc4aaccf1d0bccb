/*
 * Shows the result of a mobile-money payment from the payment details passed in the launching
 * intent. onCreate reads those details, shows the dialing instructions, and when the status is
 * REQUEST_ACCEPTED starts validationPaiement. That method sends a validation request and
 * re-schedules itself through a Handler every three seconds until a final answer is seen. The
 * isCancelled flag, set in onDestroy, ends that chain. On an outcome the progress bar is hidden
 * and the confirmation views, each of which just finishes the activity, are revealed.
 */
package com.app.aplustore.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.aplustore.R;

public class ActivityInfoAchat extends AppCompatActivity   {
    private ProgressBar progressBar;
    private ImageView valider ;
    private ImageView indication ;
    public TextView info;
    private Button b_ok  ;
    private String status;
    private String message;
    private String paymentId;
    private String channel_ussd;
    private String channel_name;
    String menage_tel;
    String buy_tel;
    String codepays;
    String product_id;

    String product_name;
    String menage_name;
    String price;
    private  String status_validation;
    private String payment_url;
    private  String channel;

    /**
     * These defaults are overwritten in onCreate by getStringExtra, which yields null when the
     * extra is absent.
     */
    String code_promo = "";
    String code_promo_ok = "";



    Boolean isCancelled = false ;
    long id = 0 ;
    String url = "" ;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_achat);

        progressBar = findViewById(R.id.progressBar);
        valider = findViewById(R.id.valider);
        indication = findViewById(R.id.indication);
        b_ok = findViewById(R.id.b_ok);
        // All three closing views stay hidden until validationPaiement reaches a final answer.
        valider.setVisibility(View.GONE);
        indication.setVisibility(View.GONE);
        b_ok.setVisibility(View.GONE);

        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0);
            url =  getIntent().getStringExtra("external_link");
        }

        status = getIntent().getStringExtra("status");
        message = getIntent().getStringExtra("message");
        channel_ussd = getIntent().getStringExtra("channel_ussd");
        channel_name = getIntent().getStringExtra("channel_name");
        paymentId = getIntent().getStringExtra("paymentId");
        menage_tel = getIntent().getStringExtra("menage_tel");
        buy_tel = getIntent().getStringExtra("buy_tel");
        price = getIntent().getStringExtra("price");
        codepays = getIntent().getStringExtra("codepays");
        product_id = getIntent().getStringExtra("product_id");
        product_name = getIntent().getStringExtra("product_name");
        menage_name = getIntent().getStringExtra("menage_name");
        code_promo = getIntent().getStringExtra("code_promo");
        code_promo_ok = getIntent().getStringExtra("code_promo_ok");

        Log.d("RRRRRRRRRPPP" , "SS-"+status);
        Log.d("RRRRRRRRRPPP" , "IDD-"+paymentId);

        info = findViewById(R.id.textView);

        // Waiting text shown while polling; it is replaced by the outcome message, or by message
        // when the request was not accepted.
        info.setText("Pour valider votre paiement avec "+channel_name+" entrer le code "+channel_ussd+" \n _________________________________________ \n\n Shopline accepte votre paiement via MONET BIL \n\n Patientez ...");

        // Only an accepted request starts polling; any other status shows the intent's message,
        // and the progress bar stays visible with no closing button shown.
        if(status.equalsIgnoreCase("REQUEST_ACCEPTED"))
        {
            // "-2" is neither "1" nor "-1", so the first call always sends a request and schedules
            // the next poll.
            validationPaiement("-2", menage_tel, buy_tel, price,codepays,product_id, product_name,menage_name,  code_promo, code_promo_ok);
        }else
            info.setText(message);



        valider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        b_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    // Polls the validation endpoint every 3 seconds until it answers "1" (paid) or "-1" (failed),
    // or the screen is destroyed
    private void validationPaiement(final String repp , final  String id_user, final String buy_tel, final String price,
                                    final String codepays, final String id_book,  final String product_name, final String customerName,
                                    final String code_promo, final String code_promo_ok) {
        // One-element array so the anonymous response listener can write the server's answer back
        // into this final local.
        final String[] rep = {""};
        rep[0] = repp;
        // Every query value is URL-encoded; paymentId comes from the field, not from a parameter.
        StringRequest postRequest = new StringRequest(Request.Method.GET, "https://shopline.example/api/monetbil_app_validation.php?"+"paymentId="+Uri.encode(paymentId)+"&tel="+Uri.encode(id_user)+"&buy_tel="+Uri.encode(buy_tel)+"&price="+Uri.encode(price)+"&codepays="+Uri.encode(codepays)+"&id_book="+Uri.encode(id_book)+"&code_promo="+Uri.encode(code_promo)+"&product_name="+Uri.encode(product_name)+"&customerName="+Uri.encode(customerName)+"&code_promo_ok="+Uri.encode(code_promo_ok) , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                rep[0] = response;
            }}, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){      }
        });
        // The request is asynchronous, so the check below tests repp, the answer from the previous
        // poll, not this one. Trace: call one with "-2" sends and schedules; the server answers
        // "0"; call two with "0" sends and schedules; the server answers "1"; call three with "1"
        // still sends a request, then shows success. An error, or no answer within 3 s, leaves the
        // older value to be passed on.
        MyApplication.getInstance().addToRequestQueue(postRequest);

        // Any answer other than "1" or "-1", compared ignoring case, including an empty body,
        // keeps polling.
        if(!rep[0].equalsIgnoreCase("1") && !rep[0].equalsIgnoreCase("-1"))
        { new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                            // the screen is gone: stop polling
                            if (isCancelled)
                                return;
                            Log.d("RRRRRRRRRPPP" , "SSA-"+status);
                            validationPaiement(rep[0], id_user, buy_tel, price,codepays,id_book, product_name,customerName,  code_promo, code_promo_ok);
            }
        }, 3000);}else if((rep[0].equalsIgnoreCase("1")))
        {
            Log.d("RRRRRRRRRPPP" , "OKK-"+rep[0]);
            // Success reveals all three closing views; failure below reveals only b_ok.
            info.setText(getResources().getString(R.string.pay_succes)+"\n"+getResources().getString(R.string.pay_indic));
            valider.setVisibility(View.VISIBLE);
            indication.setVisibility(View.VISIBLE);
            b_ok.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else  {
            Log.d("RRRRRRRRRPPP" , "NOO-"+rep[0]);
            info.setText(getResources().getString(R.string.pay_echec));
            b_ok.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending runnable reads this flag and schedules nothing more, but a request already
        // queued is not cancelled here.
        isCancelled = true;
        super.onDestroy();
    }

}
