/*
 * Schedules a local notification through AlarmManager, which later broadcasts to
 * NotificationReceiver to build and post it; it also clears notifications, shows toasts and reads
 * the advertising id. Every alarm uses one PendingIntent (same receiver and request code), so a
 * new ShowNotification replaces a still-pending one and its extras. Every posted notification uses
 * id 1, so a newer one replaces the one shown.
 */
package unity.telrevo.com.psplugin.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telrevo.common.PSUnityActivity;
import com.telrevo.psconfig.R;
import com.unity3d.player.UnityPlayer;

public class PSUtils {
	private static final int ID_NOTIFICATION = 1;
	private static final int REQUEST_CODE = 1001;
	private static final int NOTIFICATION_ID = 1;
	private static final String TAG = "PSUnityWrapper";

	private static final String CHANNEL_ID = "ps_notifications";

	/**
	 * A null Boolean counts as false. The delay is multiplied by 1000L so the sum is done in long;
	 * 60 seconds schedules now plus 60000 ms. RTC_WAKEUP wakes the device when the time is
	 * reached.
	 */
	public static void ShowNotification(Context context, String title, String text, String tickerText, int delayInSeconds, String payload, Boolean sound, Boolean vibrate, Boolean lights) {
		Intent intent = new Intent(context, NotificationReceiver.class)
				.putExtra("title", title).putExtra("text", text).putExtra("tickerText", tickerText).putExtra("payload", payload)
				.putExtra("sound", Boolean.TRUE.equals(sound)).putExtra("vibrate", Boolean.TRUE.equals(vibrate)).putExtra("lights", Boolean.TRUE.equals(lights));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayInSeconds * 1000L, alarmIntent(context, intent));
	}

	public static void ClearAllNotifications(){
		Context context = UnityPlayer.currentActivity;
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context, new Intent(context, NotificationReceiver.class)));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void ShowToast(final String msg) {
		final Activity activity = UnityPlayer.currentActivity;
		// Toasts must be shown from the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static PendingIntent alarmIntent(Context context, Intent intent) {
		// FLAG_UPDATE_CURRENT swaps in the new extras on the shared PendingIntent.
		return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Posts the notification that ShowNotification scheduled; a tap opens Unity's activity with the payload.
	 */
	public static class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Created on every receipt so the channel exists before posting; creating an existing
			// channel again keeps the user's settings for it.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, com.telrevo.common.PSUtils.getGameName(context), NotificationManager.IMPORTANCE_DEFAULT));
			Intent open = new Intent(context, PSUnityActivity.class).putExtra("payload", intent.getStringExtra("payload"));
			// Builds the defaults bitmask from the flags; sound and lights on with vibrate off
			// gives DEFAULT_SOUND | DEFAULT_LIGHTS.
			int defaults = (intent.getBooleanExtra("sound", false) ? Notification.DEFAULT_SOUND : 0)
					| (intent.getBooleanExtra("vibrate", false) ? Notification.DEFAULT_VIBRATE : 0)
					| (intent.getBooleanExtra("lights", false) ? Notification.DEFAULT_LIGHTS : 0);
			Notification notification = new Notification.Builder(context, CHANNEL_ID)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("text"))
					.setTicker(intent.getStringExtra("tickerText"))
					.setSmallIcon(R.drawable.ic_stat_ic_notification)
					.setColor(context.getColor(R.color.colorAccent))
					.setDefaults(defaults)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
					.build();
			manager.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Not assigned anywhere in this class, so it holds the int default 0.
	 */
	private static int REQUEST_CODE_UNITY_ACTIVITY;

	/**
	 * getAdvertisingIdInfo blocks, so this must be called off the main thread. Any failure, for
	 * example Google Play services being unavailable, returns an empty string.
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
