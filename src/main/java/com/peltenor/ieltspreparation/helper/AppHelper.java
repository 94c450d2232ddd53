/*
 * Groups app-wide helpers around one Activity: reading and writing values in the package-named
 * private SharedPreferences, network and storage checks, custom toasts, two-state icon drawables,
 * store links and rating dialogs. Static methods need no instance, while every instance method
 * works through the Activity passed to the constructor. Ad decisions chain these pieces:
 * shouldShowAds and shouldShowInterstitial combine isOnline with isPremium, which reads the
 * IS_PREMIUM int, and the interstitial check also compares the clock with the stored lastclickad
 * long. The static prefs and prefsEditor fields are reassigned by every load or save call, so they
 * hold whatever the last call set.
 */
package com.peltenor.ieltspreparation.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.peltenor.ieltspreparation.R;

import app.database.VocabDatabase;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

@SuppressWarnings("deprecation")
public class AppHelper {
	private Activity activity;
	/**
	 * Static, so shared by all instances; each load and save method reloads it before use, so no
	 * call depends on an earlier one having run.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;

	/**
	 * Posts the vote asynchronously through Ion with type _like, the item id and the like value,
	 * so the method returns before any database change. The callback updates the database only
	 * when like is 1, passing the server's liked value and true to updateVote.
	 */
	public static void sendLike(Activity activity, final long id,
			final int like, final VocabDatabase db) {
		Ion.with(activity).load(AppConstants.apiUrl).setBodyParameter("type", "_like")
				.setBodyParameter("id", Long.toString(id)).setBodyParameter("like", Integer.toString(like))
				.asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
					@Override
					public void onCompleted(Exception e,
							Response<String> response) {
						// Only HTTP 200 with its body is handled. A failure or another status code
						// leaves the database unchanged.
						if (response != null && response.getResult() != null && response.getHeaders().code() == 200) {
							String json = response.getResult();
							try {
								// A body that is not JSON or lacks an int liked field throws
								// JSONException, which is printed and leaves the database as it
								// was.
								JSONObject object = new JSONObject(json);
								int liked = object.getInt("liked");
								if (like == 1) {
									db.updateVote(id, liked, true);
								}
							} catch (JSONException je) {
								je.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Upper-cases only the first character; for example "word" gives "Word". Null input (from the
	 * builder) or empty input (from setCharAt) throws, and the swallowed exception leaves the
	 * result as the empty string.
	 */
	public static String capitalizeFirst(String input) {
		String result = "";
		try {
			StringBuilder sb = new StringBuilder(input);
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Plain text as HTML: line breaks become <br>.
	 */
	public static String toHtml(String text) {
		return text.replace("\n", "<br>");
	}

	/**
	 * Returns the app's external files directory when external storage is mounted, otherwise the
	 * internal files directory; a null context returns null.
	 */
	public static String getStoragePath(Context context) {
		if (context == null) {
			return null;
		}
		File file;
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)
				|| !isExternalStorageMounted()) {
			file = context.getFilesDir();
		} else {
			file = context.getExternalFilesDir(null);
		}
		return file.toString();
	}

	public static boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception while querying is logged and reported as offline, and a null active network
	 * also counts as offline.
	 */
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Exception e) {
			Log.v("error", e.toString());
			return false;
		}
	}

	/**
	 * Every instance method uses this Activity for context, resources, preferences and starting
	 * activities, so it must not be null.
	 */
	public AppHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Resource-id variant: message is unboxed and used as a string resource id, so a null Integer
	 * throws. Inflates layout_toast, fills toast_text and shows it centered horizontally for the
	 * long duration.
	 */
	public void showToast(Integer message) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message.intValue());
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same custom toast as the resource-id variant, but shows the literal text.
	 */
	public void showToast(String message) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_toast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(message);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Builds a two-state icon: the pressed state shows the icon in the main_color resource, every
	 * other state a clone tinted normalColor. The pressed entry is added first because
	 * StateListDrawable picks the first matching entry, and the empty state set matches every
	 * state.
	 */
	public StateListDrawable createButtonDrawable(IIcon icon, int size,
			int normalColor) {
		IconicsDrawable iconDrawable = new IconicsDrawable(activity, icon)
				.sizeDp(size)
				.color(activity.getResources().getColor(R.color.main_color))
				.paddingDp(1);
		StateListDrawable actionMenuDrawable = new StateListDrawable();
		actionMenuDrawable.addState(
				new int[] { android.R.attr.state_pressed }, iconDrawable);
		// The clone is recolored so the pressed entry keeps its own color.
		actionMenuDrawable.addState(new int[] {}, iconDrawable.clone()
				.color(normalColor));
		return actionMenuDrawable;
	}

	/**
	 * Same as the three-argument version but tints the pressed state with pressedColor instead of
	 * main_color.
	 */
	public StateListDrawable createButtonDrawable(IIcon icon, int size,
			int normalColor, int pressedColor) {
		IconicsDrawable iconDrawable = new IconicsDrawable(activity, icon)
				.sizeDp(size)
				.color(pressedColor)
				.paddingDp(1);
		StateListDrawable actionMenuDrawable = new StateListDrawable();
		actionMenuDrawable.addState(
				new int[] { android.R.attr.state_pressed }, iconDrawable);
		actionMenuDrawable.addState(new int[] {}, iconDrawable.clone()
				.color(normalColor));
		return actionMenuDrawable;
	}

	/**
	 * All load and save methods use the preference file named after the package, so a key written
	 * by one is read by the matching other.
	 */
	public boolean loadBoolean(String key, boolean def) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		return prefs.getBoolean(key, def);
	}

	/**
	 * Keeps the text after the last slash, then cuts at the last "#"; for example "a/b/word#3"
	 * gives "word". A "#" at index 0 is kept, since the check needs an index above 0, so "#x"
	 * stays "#x".
	 */
	public String extractName(String str) {
		str = str.substring(str.lastIndexOf('/') + 1, str.length());
		return str.lastIndexOf("#") > 0 ? str.substring(0,
				str.lastIndexOf("#")) : str;
	}
	
	/**
	 * A missing key yields 0.
	 */
	public int loadInt(String key) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	public int loadInt(String key, int defValue) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	/**
	 * A missing key yields 0, so shouldShowInterstitial treats an unset lastclickad as already
	 * reached.
	 */
	public Long loadLong(String key) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		return prefs.getLong(key, 0L);
	}

	/**
	 * A missing key yields null.
	 */
	public String loadString(String key) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	/**
	 * Launches the package when it has a launch intent; otherwise opens its store page through the
	 * market scheme and, if no activity handles that, through the web store page.
	 */
	public void openApp(String packagename) {
		if (!isPackageInstalled(packagename)) {
			// open store
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packagename)));
			} catch (android.content.ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ packagename)));
			}
		} else {
			Intent intent = activity.getPackageManager()
					.getLaunchIntentForPackage(packagename);
			activity.startActivity(intent);
		}
	}

	/**
	 * Installed here means having a launch intent, so a package with no launchable activity counts
	 * as not installed.
	 */
	public boolean isPackageInstalled(String packagename) {
		Intent intent = activity.getPackageManager()
				.getLaunchIntentForPackage(packagename);
		return (intent != null);
	}

	/**
	 * Same result rules as the static isOnline, using the held Activity.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			boolean status = false;
			if (ni != null && ni.isConnected()) {
				status = true;
			}
			return status;
		} catch (Exception e) {
			Log.v("error", e.toString());
			return false;
		}
	}

	/**
	 * Premium only when the stored IS_PREMIUM int is exactly 1; a missing key or any other value
	 * means not premium.
	 */
	public boolean isPremium() {
		return loadInt("IS_PREMIUM", 0) == 1;
	}

	public boolean shouldShowAds() {
		return isOnline() && !isPremium();
	}

	/**
	 * Offline or premium users never get an interstitial. Otherwise true once the current time
	 * reaches the stored lastclickad value; for example stored 1000 and now 1500 gives true,
	 * stored 2000 and now 1500 gives false.
	 */
	public boolean shouldShowInterstitial() {
		if (!isOnline() || isPremium()) {
			return false;
		}
		Long currentTime = System.currentTimeMillis();
		Long lastTime = loadLong("lastclickad");
		boolean status = false;
		if (currentTime >= lastTime) {
			status = true;
		}
		return status;
	}

	/**
	 * Any exception, including a null Wi-Fi NetworkInfo, is swallowed and reported as not
	 * connected.
	 */
	public boolean isWifiConnected() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Opens the developer store page, falling back from the market scheme to the web page when no
	 * activity handles it.
	 */
	public void openDeveloperPage() {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://developer?id=Sample+Studio")));
		} catch (android.content.ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio")));
		}
	}

	/**
	 * The positive button opens this app's own store page through openPlayStore; the negative
	 * button closes the dialog with no other action.
	 */
	public void showRateDialog(String packName) {
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.rate_title)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								openPlayStore();
							}
						})
				.setNegativeButton(R.string.rate_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Targets the running app's package name; tries the market scheme first and the web page when
	 * no handler exists.
	 */
	private void openPlayStore() {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ activity.getPackageName())));
		}
	}

	/**
	 * Same prompt as showRateDialog, except that declining finishes the Activity.
	 */
	public void showExitDialog() {
		new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.rate_title)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								openPlayStore();
							}
						})
				.setNegativeButton(R.string.rate_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								activity.finish();
							}
						}).show();
	}

	public void saveBoolean(String key, boolean value) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putBoolean(key, value);

		// commit writes synchronously, so a load right after this returns sees the new value.
		prefsEditor.commit();
	}

	public void saveInt(String key, int value) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putInt(key, value);

		prefsEditor.commit();
	}

	/**
	 * value is unboxed for putLong, so a null Long throws.
	 */
	public void saveLong(String key, Long value) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putLong(key, value);

		prefsEditor.commit();
	}

	public void saveString(String key, String value) {
		prefs = activity.getSharedPreferences(activity.getPackageName(),
				Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putString(key, value);

		prefsEditor.commit();
	}

}
