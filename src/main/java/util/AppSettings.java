package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;

/**
 * Settings of the idiom screens, kept in the app's preferences file (named after the package),
 * with the checks the screens make before showing ads or fetching audio.
 */
public class AppSettings {
    private final Context context;
    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /** Banners need the network and show only to users who have not bought premium. */
    public boolean shouldShowBanner() {
        return isNetworkAvailable() && prefs.getInt("IS_PREMIUM", 0) != 1;
    }

    /** An interstitial also waits until the time stored as "lastclickad" has passed. */
    public boolean isAdAllowed() {
        return shouldShowBanner() && System.currentTimeMillis() >= prefs.getLong("lastclickad", 0L);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The folder the idioms' audio is kept in, or null when it cannot be made. */
    public static String getAudioDir(Context context) {
        File dir = new File(context.getFilesDir(), "idiom_audio");
        return dir.isDirectory() || dir.mkdirs() ? dir.getPath() : null;
    }

    /** Tabs become spaces and the surrounding white space goes. */
    public static String cleanHtml(String html) {
        return html.replaceAll("\t", " ").trim();
    }
}
