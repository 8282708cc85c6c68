/*
 * Runs PSUtils' notification and toast calls against a real PSUnityActivity under Robolectric,
 * whose shadow alarm and notification managers let each test see what is scheduled and what is
 * shown. Every test gets a fresh activity, makes one or more PSUtils calls, then fires alarms by
 * hand and idles the main looper so that posted work has run before it asserts. The tests expect a
 * notification to be scheduled through AlarmManager first and posted only once its alarm fires.
 */
package unity.telrevo.com.psplugin.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telrevo.common.PSUnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private PSUnityActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startUnityActivity() {
        // setup() drives the activity through create, start and resume before the shadows are
        // taken from its system services.
        activity = Robolectric.buildActivity(PSUnityActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void delayedNotificationShowsAndOpensUnityWithPayload() {
        long asked = System.currentTimeMillis();
        PSUtils.ShowNotification(activity, "Bonus", "Your coins are ready", "Coins!", 60, "bonus-7", true, false, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A delay of 60 seconds is expected as asked + 60000 ms, with 1000 ms of slack for the
        // time the call itself takes.
        assertEquals(asked + 60000, alarm.getTriggerAtMs(), 1000);
        // Nothing may be posted before the alarm fires.
        assertEquals(0, notifications.size());

        alarms.fireAlarm(alarm);
        // Idling runs whatever the fired alarm posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification(1);
        assertEquals("Bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coins are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        // Exactly sound and lights are expected among the defaults, nothing else such as
        // vibration.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, shown.defaults);
        // Tapping the notification must reopen PSUnityActivity carrying the payload given to
        // ShowNotification.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PSUnityActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("bonus-7", tap.getStringExtra("payload"));
    }

    @Test
    public void clearAllLeavesNoneShownOrScheduled() {
        // A zero delay still goes through an alarm, fired here by hand so the first notification
        // is posted.
        PSUtils.ShowNotification(activity, "First", "shown", "t", 0, "a", false, false, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // An hour's delay keeps the second one pending, so clearing must remove both a shown
        // notification and a scheduled alarm.
        PSUtils.ShowNotification(activity, "Second", "scheduled", "t", 3600, "b", false, false, false);
        assertEquals(1, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        PSUtils.ClearAllNotifications();
        assertEquals(0, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void toastShowsTheText() {
        PSUtils.ShowToast("Saved");
        // Idled so that a toast posted to the main thread appears before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
