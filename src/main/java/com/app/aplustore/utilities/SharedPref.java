/*
 * Reads and writes the string preference "etat_connection", which reads as "NO" until a value is
 * stored.
 */
package com.app.aplustore.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's connection state ("YES" or "NO"), kept in the default preferences.
 */
public class SharedPref {

    private SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getEtatConnection() {
        return preferences.getString("etat_connection", "NO");
    }

    public void setEtatConnection(String etat) {
        // apply updates the value in memory at once and writes it to disk in the background.
        preferences.edit().putString("etat_connection", etat).apply();
    }
}
