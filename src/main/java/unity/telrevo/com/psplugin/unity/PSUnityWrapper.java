/*
 * Static helpers called from Unity: a pause flag driven by activity lifecycle, device locale,
 * keep-screen-on, a Google Play services check, the external storage path, and default
 * SharedPreferences access. Every preference is stored as a string; the int and JSON getters parse
 * that string back and fall back to the caller's default on failure. IsPaused tracks the lifecycle
 * only after Initialize has subscribed.
 */
package unity.telrevo.com.psplugin.unity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telrevo.common.PSUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PSUnityWrapper {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "PSUnityWrapper";

	public static void Initialize() {
		// Each call adds another subscription; only resume and pause are forwarded, activity
		// results are ignored.
		PSUnityActivity.subscribeToLifecycle(new PSUnityActivity.LifecycleCallbacks() {
			@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
			@Override public void onResume() { PSUnityWrapper.onResume(); }
			@Override public void onPause() { PSUnityWrapper.onPause(); }
		});
	}

    /**
     * Read by PSMessage.Send to log each outgoing message; nothing in this class sets it.
     */
    public static boolean IsDebug;

	/**
	 * Stays false until the first onPause after Initialize.
	 */
	public static boolean IsPaused;

	public static void onPause() {
		IsPaused = true;
	}

	public static void onResume() {
		IsPaused = false;
	}

	public static String GetDeviceLocale() {
		Locale loc = Locale.getDefault();
		// Joins language and country with an underscore, for example "en_US"; a locale with no
		// country gives "en_".
		return String.format("%s_%s", loc.getLanguage(), loc.getCountry());
	}

	public static void KeepScreenAlwaysOn()
	{
		// Window flags may only be changed on the UI thread, so the change is posted there.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * Returns true only for SUCCESS. A user-recoverable error shows Google's dialog yet still
	 * returns false, and any exception also yields false.
	 */
	public static boolean CheckPlayServices() {
		try {
			int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

			if(resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					GooglePlayServicesUtil.getErrorDialog(resultCode,
							UnityPlayer.currentActivity,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					Log.i(TAG, "This device is not supported.");
				}
				return false;
			}
			return true;
		}
		catch(Exception e) {
		    Log.e(TAG, "CheckPlayServices failed" + e.getMessage());
			return false;
		}
	}

	public static String GetSdCardPath()
	{
		File sdcard = Environment.getExternalStorageDirectory();
		return sdcard.getAbsolutePath();
	}	
	
	/**
	 * Stores value.toString(), so int 5 becomes "5" and a JSONObject its JSON text. A null value
	 * is written as a null string. commit writes synchronously before returning.
	 */
	public static void setPreference(Context activity, String key, Object value) {
		SharedPreferences preference;
		preference = PreferenceManager.getDefaultSharedPreferences(activity);		
		Editor editor = preference.edit();
		if (value != null) editor.putString(key, value.toString());
		else editor.putString(key, null);
		editor.commit();
	}

	public static SharedPreferences getPreference(Context activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public static void setPreferenceString(Context activity, String key, String value) {
		setPreference(activity, key, value);
	}

	/**
	 * A key stored with a non-string type makes getString throw; the catch returns the default.
	 */
	public static String getPreferenceString(Context activity, String key, String defaultValue) {
		try {							
			SharedPreferences preference = getPreference(activity);
			return preference.getString(key, defaultValue);				
		}
		catch(Exception e) {
			return defaultValue;
		}
	}

	public static void setPreferenceInt(Context activity, String key, int value) {		
		setPreference(activity, key, value);
	}

	public static int getPreferenceInt(Context activity, String key, int defaultValue) {
		try {
			// The default travels as a string so a missing key parses straight back to it. Stored
			// text that is not a number throws in parseInt and also yields the default.
			String value = PSUnityWrapper.getPreferenceString(activity, key, Integer.toString(defaultValue));		
			return Integer.parseInt(value);
		}
		catch(Exception e) {
			Log.e(TAG, "getPreferenceInt failed", e);
			return defaultValue;
		}
	}
	
	public static void setPreferenceJSON(Context activity, String key, JSONObject value) {		
		setPreference(activity, key, value);
	}
	
	public static JSONObject getPreferenceJSON(Context activity, String key, JSONObject defaultValue) {
		try {
			// With no stored value and a null default, "{}" is parsed, giving an empty JSONObject
			// rather than null. Only text that fails to parse returns defaultValue.
			String value = PSUnityWrapper.getPreferenceString(activity, key, defaultValue != null ? defaultValue.toString() : "{}");		
			return new JSONObject(value);
		}
		catch(JSONException e) {
			return defaultValue;
		}
	}
}
