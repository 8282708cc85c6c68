/*
 * Checks the login bridge against a PSUnityActivity running under Robolectric. Each test inits the
 * bridge, starts a phone or email login, then either inspects the intent started for
 * AccountKitActivity or feeds a result back to the activity. Results go through the activity's
 * onActivityResult, which PSUnityActivity passes to its lifecycle subscribers. Outcomes are read
 * from a Calls recorder that turns each callback into a string.
 */
package com.telrevo.accountkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.telrevo.common.PSUnityActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountKitBridgeTest {
    private PSUnityActivity activity;
    private AccountKitBridge bridge;

    /** Unity's side of a login, as it hears it. */
    private static class Calls implements AccountKitBridge.LoginCallback {
        final List<String> heard = new ArrayList<>();
        @Override public void onLogin(String authorizationCode) { heard.add("login " + authorizationCode); }
        @Override public void onLoginCancelled() { heard.add("cancelled"); }
        @Override public void onLoginError(String errorMessage) { heard.add("error " + errorMessage); }
    }

    @Before
    public void initBridge() {
        activity = Robolectric.buildActivity(PSUnityActivity.class).setup().get();
        AccountKitBridge.init(new AccountKitBridge.InitCallback() {
            // The tests use bridge straight after init, so they rely on this callback running
            // before init returns.
            @Override public void onInitialized(AccountKitBridge instance) { bridge = instance; }
        });
    }

    private ShadowActivity.IntentForResult started() {
        // Takes the oldest pending started-for-result intent off Robolectric's queue, so each call
        // consumes one start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private AccountKitConfiguration configuration(ShadowActivity.IntentForResult started) {
        return (AccountKitConfiguration) started.intent.getSerializableExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
    }

    private List<String> deliver(AccountKitLoginResult result) {
        Calls calls = new Calls();
        bridge.loginWithEmail(null, calls);
        // receiveResult finds the request code this intent was started with and calls
        // onActivityResult with it, which PSUnityActivity then passes to each lifecycle
        // subscriber.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent().putExtra("account_kit_log_in_result", result));
        return calls.heard;
    }

    @Test
    public void initGivesTheSameBridgeAgain() {
        AccountKitBridge first = bridge;
        assertNotNull(first);
        // Calling init a second time must hand back the very same object, not a new bridge.
        initBridge();
        assertSame(first, bridge);
    }

    @Test
    public void phoneLoginStartsWithTheNumberAndCancelsAPendingOne() {
        Calls first = new Calls();
        // "1-5551234" is expected to split at the dash into country code "1" and number "5551234".
        bridge.loginWithPhone("1-5551234", first);
        AccountKitConfiguration configuration = configuration(started());
        assertEquals(LoginType.PHONE, configuration.loginType);
        assertEquals(AccountKitActivity.ResponseType.CODE, configuration.responseType);
        assertEquals("1", configuration.initialPhoneNumber.countryCode);
        assertEquals("5551234", configuration.initialPhoneNumber.number);
        // A number without a dash gives no initial phone number. Starting this second login while
        // the first is pending makes the first one hear a cancellation.
        bridge.loginWithPhone("5551234", new Calls());
        assertNull(configuration(started()).initialPhoneNumber);
        assertEquals(List.of("cancelled"), first.heard);
    }

    @Test
    public void emailLoginStartsWithTheEmail() {
        bridge.loginWithEmail("someone@example.com", new Calls());
        AccountKitConfiguration configuration = configuration(started());
        assertEquals(LoginType.EMAIL, configuration.loginType);
        assertEquals("someone@example.com", configuration.initialEmail);
    }

    @Test
    public void resultsReachTheLoginsCallback() {
        // Each deliver starts its own login with a fresh recorder. A code yields login, the
        // cancelled flag yields cancelled, and an AccountKitError yields its message.
        assertEquals(List.of("login code-1"), deliver(new AccountKitLoginResult("code-1", null, false)));
        assertEquals(List.of("cancelled"), deliver(new AccountKitLoginResult(null, null, true)));
        assertEquals(List.of("error bad code"), deliver(new AccountKitLoginResult(null, new AccountKitError("bad code"), false)));
    }

    @Test
    public void otherResultsReachNoCallbackAndOneWithoutDataAnError() {
        Calls calls = new Calls();
        bridge.loginWithEmail(null, calls);
        Intent login = started().intent;
        Intent other = new Intent("other");
        // This result carries a login-result extra but belongs to another request code, so
        // reaching no callback shows the bridge goes by request code, not by the data.
        activity.startActivityForResult(other, 99);
        Intent data = new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult("code-2", null, false));
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, data);
        assertTrue(calls.heard.isEmpty());
        // Null data on the login's own request is reported as an error, even though the result
        // code is RESULT_CANCELED.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("error Received no data from AccountKit activity"), calls.heard);
    }
}
