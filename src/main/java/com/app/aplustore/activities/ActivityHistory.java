package com.app.aplustore.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aplustore.R;
import com.app.aplustore.fragments.FragmentCommande;

/**
 * The user's order history: the orders list of FragmentCommande on a screen of its own.
 */
public class ActivityHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentCommande()).commit();
        }
    }
}
