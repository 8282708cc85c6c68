/*
 * Checks the login's connection flow against accounts planted in Robolectric's AccountManager.
 * Each test resets the singleton and optionally adds a device account with its tokens. It then
 * calls Connect with a callback id and waits for the matching result that the login's worker
 * thread sends to Unity. The tests cover a normal connect and disconnect, the add-account
 * resolution, silent connects, the Play services check and the advertising id.
 */
package unity.telrevo.com.psplugin.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.telrevo.common.PSUnityActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unity.telrevo.com.psplugin.PluginTest;
import unity.telrevo.com.psplugin.unity.PSUnityWrapper;
import unity.telrevo.com.psplugin.utils.PSUtils;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusLoginTest {
    private static final Account PLAYER = new Account("player@example.com", "com.google");
    /**
     * Used as the auth token type under which the access token is planted.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/games";

    private PSUnityActivity activity;
    private GooglePlusLogin login;

    @Before
    public void startWithFreshLogin() throws Exception {
        activity = Robolectric.buildActivity(PSUnityActivity.class).setup().get();
        // The singleton keeps the activity it was first made with; each test has a new one.
        Field instance = GooglePlusLogin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field.
        instance.set(null, null);
        login = GooglePlusLogin.GetInstance();
    }

    private void addPlayer(boolean withIdToken) {
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(PLAYER);
        // The login is expected to report this user-data value as accountId.
        accounts.setUserData(PLAYER, "accountId", "1187");
        accounts.setAuthToken(PLAYER, SCOPE, "access-token");
        if (withIdToken) {
            // The id token is stored under a separate token type built from the login's
            // ServerClientId. Leaving it out makes the id-token lookup fail.
            accounts.setAuthToken(PLAYER, "audience:server:client_id:" + GooglePlusLogin.ServerClientId, "id-token");
        }
    }

    /** Waits for the callback that the login's worker thread sends to Unity. */
    private JSONObject callback(int callbackId) throws Exception {
        // Polls up to 200 rounds of 20 ms, about four seconds. Each round idles the main looper so
        // that messages posted from the worker thread get to run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = PluginTest.unityMessage("InvokeCallback");
            // Matching on callback_id keeps an older callback from a previous Connect from being
            // taken as this one's.
            if (message != null && new JSONObject(message).getInt("callback_id") == callbackId) {
                return new JSONObject(message);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no callback " + callbackId);
    }

    @Test
    public void connectsWithTheDeviceAccountAndDisconnects() throws Exception {
        addPlayer(true);
        login.Connect(false, (short) 1);
        JSONObject result = callback(1);
        assertTrue(result.getBoolean("success"));
        assertEquals(SCOPE, result.getString("scope"));
        assertEquals("player@example.com", result.getString("accountName"));
        assertEquals("1187", result.getString("accountId"));
        assertEquals("access-token", result.getString("token"));
        assertEquals("id-token", result.getString("idToken"));
        assertTrue(login.IsConnected());
        // A second Connect while already connected must also succeed.
        login.Connect(false, (short) 2);
        assertTrue(callback(2).getBoolean("success"));
        login.Disconnect();
        assertFalse(login.IsConnected());
    }

    @Test
    public void resolutionAddsAnAccountThenConnects() throws Exception {
        login.Connect(false, (short) 3);
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        // With no account, a non-silent Connect starts the add-account settings screen for a
        // result, under request code 12245.
        assertEquals(12245, resolution.requestCode);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, resolution.intent.getAction());
        // Cancelling the resolution makes callback 3 fail.
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertFalse(callback(3).getBoolean("success"));

        login.Connect(false, (short) 4);
        resolution = shadowOf(activity).getNextStartedActivityForResult();
        // The account is added before the OK result arrives, so the retried connection finds it.
        addPlayer(true);
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        assertTrue(callback(4).getBoolean("success"));
    }

    @Test
    public void silentConnectAndMissingTokenReportErrors() throws Exception {
        login.Connect(true, (short) 5);
        assertFalse(callback(5).getBoolean("success"));
        // A silent connect fails without starting any resolution activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        addPlayer(false);
        login.Connect(true, (short) 6);
        JSONObject result = callback(6);
        assertFalse(result.getBoolean("success"));
        // With an account but no id token, the failure comes from building the success parameters.
        assertTrue(result.getString("error").startsWith("error getting success callback parameters"));
    }

    @Test
    public void playServicesCheckFollowsTheDevice() {
        // Without the Play services package installed, the check fails and shows a dialog.
        assertFalse(PSUnityWrapper.CheckPlayServices());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package under that name is enough for the check to pass.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertTrue(PSUnityWrapper.CheckPlayServices());
    }

    @Test
    public void advertisingIdIsKept() {
        String id = PSUtils.GetAdvertisingId(activity);
        assertFalse(id.isEmpty());
        // The id must stay the same across calls.
        assertEquals(id, PSUtils.GetAdvertisingId(activity));
    }
}
