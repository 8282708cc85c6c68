package unity.telrevo.com.psplugin.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class PSUtils {
	private static final int ID_NOTIFICATION = 1;
	private static final int REQUEST_CODE = 1001;
	private static final int NOTIFICATION_ID = 1;
	private static final String TAG = "PSUnityWrapper";

	public static void ShowNotification(Context context, String title, String text, String tickerText, int delayInSeconds, String payload, Boolean sound, Boolean vibrate, Boolean lights) {
	}

	public static void ClearAllNotifications(){
	}

	public static void ShowToast(String msg) {
	}

	private static int REQUEST_CODE_UNITY_ACTIVITY;

	/**
	 * getAdvertisingIdInfo blocks and must run off the main thread; any failure returns "".
	 */
	public static String GetAdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
		}
		catch(Exception e) {
			Log.e(TAG, "Error getting advertising id:", e);
			return "";
		}
	}
}
