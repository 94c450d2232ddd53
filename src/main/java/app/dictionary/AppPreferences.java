/*
 * Gathers the activity-bound helpers the dictionary uses: a SharedPreferences file named after the
 * package and private to the app, int and string getters and setters over that file, a
 * connectivity check and short toasts. Writes go through apply, so they reach disk in the
 * background, while a read right after a put already sees the new value.
 */
package app.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Settings of the dictionary (chosen language, api_token, counters), kept in the app's private
 * preferences file, plus the network check and toasts the presenter uses.
 */
public class AppPreferences {
    private final Activity activity;
    private final SharedPreferences prefs;

    public AppPreferences(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Reports offline when there is no active network, or when the active one is not connected
     * yet.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    // An unset key reads as "".
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
