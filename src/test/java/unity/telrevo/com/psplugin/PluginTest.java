/*
 * Exercises the plug-in's Unity-facing pieces under Robolectric against a freshly set-up
 * PSUnityActivity. It covers the lifecycle relay and request codes, the wrapper's paused flag,
 * device queries, preferences, messages to Unity, vibration and manifest meta-data. Messages sent
 * to Unity are read back from the log through unityMessage, which other tests reuse.
 */
package unity.telrevo.com.psplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.view.WindowManager;

import com.telrevo.common.PSUnityActivity;
import com.telrevo.common.PSUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unity.telrevo.com.psplugin.unity.PSUnityWrapper;
import unity.telrevo.com.psplugin.utils.PSMessage;
import unity.telrevo.com.psplugin.utils.PSVibrator;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private ActivityController<PSUnityActivity> controller;
    private PSUnityActivity activity;

    /** The payload of the last message that reached Unity's UnitySendMessage for the given method, or null. */
    public static String unityMessage(String method) {
        String found = null;
        String prefix = "TelreVoPlugin.PSPluginController." + method + ": ";
        // Scans every entry logged under the "Unity" tag. Later matches overwrite earlier ones, so
        // if payloads "a" then "b" were sent to the same method, the result is "b".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) found = item.msg.substring(prefix.length());
        }
        return found;
    }

    @Before
    public void startUnityActivity() {
        controller = Robolectric.buildActivity(PSUnityActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void lifecycleRelayHandsOnResultsPausesAndResumes() {
        final List<String> calls = new ArrayList<>();
        PSUnityActivity.subscribeToLifecycle(new PSUnityActivity.LifecycleCallbacks() {
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add(requestCode + ":" + resultCode); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onPause() { calls.add("pause"); }
        });
        int requestCode = PSUnityActivity.getUniqueIntentRequestCode();
        // Consecutive calls must give different codes from the shared counter.
        assertNotEquals(requestCode, PSUnityActivity.getUniqueIntentRequestCode());
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, requestCode);
        // receiveResult matches the intent to requestCode. RESULT_OK is -1, so the subscriber
        // records requestCode followed by ":-1".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().resume();
        // Order matters: the result comes first, then pause and resume in the order the controller
        // drove them.
        assertEquals(List.of(requestCode + ":" + Activity.RESULT_OK, "pause", "resume"), calls);
    }

    @Test
    public void isPausedFollowsTheActivityOnceInitialized() {
        // Initialize is called before the activity is paused; after that, IsPaused must follow
        // pause and resume.
        PSUnityWrapper.Initialize();
        controller.pause();
        assertTrue(PSUnityWrapper.IsPaused);
        controller.resume();
        assertFalse(PSUnityWrapper.IsPaused);
    }

    @Test
    public void deviceQueries() {
        // Robolectric's default locale is en_US.
        assertEquals("en_US", PSUnityWrapper.GetDeviceLocale());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), PSUnityWrapper.GetSdCardPath());
        PSUnityWrapper.KeepScreenAlwaysOn();
        // Only the FLAG_KEEP_SCREEN_ON bit of the window flags is tested, since other flags may be
        // set too.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void preferencesKeepStringsIntsAndJson() throws Exception {
        PSUnityWrapper.setPreferenceString(activity, "name", "ada");
        assertEquals("ada", PSUnityWrapper.getPreferenceString(activity, "name", null));
        PSUnityWrapper.setPreferenceInt(activity, "level", 42);
        assertEquals(42, PSUnityWrapper.getPreferenceInt(activity, "level", 0));
        PSUnityWrapper.setPreferenceString(activity, "level", "high");
        // "level" now holds a string, so reading it as an int returns the default 7 instead of
        // failing.
        assertEquals(7, PSUnityWrapper.getPreferenceInt(activity, "level", 7));
        PSUnityWrapper.setPreferenceJSON(activity, "save", new JSONObject().put("coins", 5));
        assertEquals(5, PSUnityWrapper.getPreferenceJSON(activity, "save", null).getInt("coins"));
        // A missing JSON key gives an empty object, not the null default, while stored text that
        // does not parse gives null.
        assertEquals(0, PSUnityWrapper.getPreferenceJSON(activity, "missing", null).length());
        PSUnityWrapper.setPreferenceString(activity, "save", "{broken");
        assertNull(PSUnityWrapper.getPreferenceJSON(activity, "save", null));
        // Setting null removes the key rather than storing a null.
        PSUnityWrapper.setPreference(activity, "name", null);
        assertFalse(PSUnityWrapper.getPreference(activity).contains("name"));
    }

    @Test
    public void messagesReachUnity() throws Exception {
        assertTrue(new PSMessage("OnReady", "ok").Send());
        assertEquals("ok", unityMessage("OnReady"));
        // The callback payload is the given JSON with callback_id added, so "success" survives
        // next to the id 7.
        assertTrue(PSMessage.SendCallback((short) 7, new JSONObject().put("success", true)));
        JSONObject callback = new JSONObject(unityMessage("InvokeCallback"));
        assertEquals(7, callback.getInt("callback_id"));
        assertTrue(callback.getBoolean("success"));
    }

    @Test
    public void vibratorGetsDurationsAndPatterns() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        PSVibrator.vibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // A null context makes the call do nothing, so the last duration stays 300.
        PSVibrator.vibrate((Context) null, 900);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        long[] pattern = {0, 200, 100, 200};
        // A repeat index of -1 plays the pattern once.
        PSVibrator.vibrate(pattern, -1);
        assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
    }

    @Test
    public void manifestMetaDataIsRead() {
        // Both values come from the test manifest's meta-data.
        assertEquals("Telrevo Bingo", PSUtils.getGameName(activity));
        assertEquals("123456789012", PSUtils.getGoogleProjectConsoleId(activity));
    }
}
