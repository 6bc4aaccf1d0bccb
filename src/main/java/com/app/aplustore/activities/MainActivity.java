/*
 * Gives the pager an inline FragmentPagerAdapter that maps position 0 to a new FragmentCommande
 * and position 1 to a new FragmentProfile, with titles taken from tab_commande and tab_profile.
 */
package com.app.aplustore.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.aplustore.R;
import com.app.aplustore.fragments.FragmentCommande;
import com.app.aplustore.fragments.FragmentProfile;

/**
 * The main screen: the orders and the profile, one tab each.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // the default behaviour tells each fragment when its tab is shown (setUserVisibleHint)
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when it has no fragment for that position yet. Any
                // position but 0 yields the profile, and getCount keeps positions to 0 and 1.
                return position == 0 ? new FragmentCommande() : new FragmentProfile();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_commande : R.string.tab_profile);
            }
        });
    }
}
