/*
 * Shows a progress bar for two seconds and then routes according to the launching intent's "nid"
 * and "external_link" extras. Every branch starts MainActivity first and then, depending on the
 * extras, opens nothing more, a view of the link, the history screen or a notification detail,
 * before finishing. The delayed runnable checks isCancelled, set in onDestroy, so leaving the
 * splash early skips navigation.
 */
package com.app.aplustore.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aplustore.R;

public class ActivitySplash extends AppCompatActivity   {

    private ProgressBar progressBar;

    Boolean isCancelled = false ;
    long id = 0 ;
    String url = "" ;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);


        // Without "nid", id stays 0 and url stays "", which selects the plain main-screen branch.
        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0);
            url =  getIntent().getStringExtra("external_link");
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bar is hidden before the cancellation check, so it is hidden even when
                // navigation is skipped.
                progressBar.setVisibility(View.GONE);

                if (isCancelled)
                    return;

                // An id of 0 means no target item, and url then decides between the main screen
                // alone and the main screen plus an ACTION_VIEW of the link; "no_url" is treated
                // like an empty link.
                if (id == 0) {
                    if(url.equals("") || url.equals("no_url")) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // MainActivity is started first so that it sits beneath the link view, and
                        // the other screens below, in the back stack.
                        Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i1);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        finish();
                    }
                } else if (id == 1010101010) {
                    // special id that opens the history screen
                    Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i1);
                    Intent intent = new Intent(getApplicationContext(), ActivityHistory.class);
                    startActivity(intent);
                    finish();


                } else {
                    Intent i1 = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i1);

                    Intent intent = new Intent(getApplicationContext(), ActivityNotificationDetail.class);
                    // Any other non-zero id is passed on as the long extra "product_id".
                    intent.putExtra("product_id", id);
                    startActivity(intent);

                    finish();
                }
            }
        }, 2000);
    }

    // leaving the splash before the delay cancels the navigation
    @Override
    protected void onDestroy() {
        isCancelled = true;
        super.onDestroy();
    }


}
