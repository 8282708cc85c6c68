/*
 * Drives the payment activity under Robolectric with a fixed network operator. startWidget
 * launches it with a full set of payment extras and grabs the dialog, its WebView and the page's
 * callback object, which the tests call as the page would. The tests then check the address the
 * page loads and what each ending does to the result, the database and the broadcast. They also
 * check when an SMS may be sent.
 */
package mp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import mp.lib.DbHelper;
import mp.lib.model.ServiceInfo;
import mp.lib.model.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MpActivityTest {
    private Application app;
    private MpActivity activity;
    private Dialog dialog;
    private WebView webView;
    private Widget.FortumoAndroid page;

    @Before
    public void setOperator() {
        app = RuntimeEnvironment.getApplication();
        // "310260" gives mcc 310 and mnc 260 in the widget's address.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
    }

    /** Starts the widget as the game does. */
    private void startWidget() {
        Intent intent = new Intent(app, MpActivity.class)
                .putExtra("service_id", "svc1").putExtra("user_id", "user9").putExtra("product_name", "Coins")
                .putExtra("payment_code", "pc42").putExtra("service_path", "path7").putExtra("price", "1.99")
                .putExtra("currency", "EUR").putExtra("display_string", "100 coins").putExtra("multiplier", 1.5)
                .putExtra("device_class", 0);
        // setup runs onCreate, which shows the widget dialog, so it is the latest dialog once this
        // returns.
        activity = Robolectric.buildActivity(MpActivity.class, intent).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        // The test expects the page's WebView under view id 1, and reaches the callback object
        // through that WebView's registered JavaScript interfaces.
        webView = dialog.findViewById(1);
        page = (Widget.FortumoAndroid) shadowOf(webView).getJavascriptInterface("FortumoAndroid");
    }

    @Test
    public void widgetOpensTheAddressBuiltFromTheExtras() {
        startWidget();
        assertSame(dialog, shadowOf(activity).getDialogById(13));
        assertTrue(dialog.isShowing());
        assertNotNull(page);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/mobile_widget/path7", url.getPath());
        // The expected mapping works like this. service_path becomes the path segment, and price
        // and currency become tc_price and tc_currency. The multiplier 1.5 is written with two
        // decimals as "1.50", and device_class 0 becomes inapp "tablet". The operator supplies mcc
        // and mnc.
        String[][] params = {{"service_id", "svc1"}, {"user_id", "user9"}, {"tc_price", "1.99"}, {"tc_currency", "EUR"},
                {"product_name", "Coins"}, {"display_string", "100 coins"}, {"multiplier", "1.50"}, {"payment_code", "pc42"},
                {"inapp", "tablet"}, {"mcc", "310"}, {"mnc", "260"}, {"android", "9.1.2-u"}};
        for (String[] param : params) {
            assertEquals(param[0], param[1], url.getQueryParameter(param[0]));
        }
    }

    @Test
    public void successIsStoredBroadcastAndReported() {
        final List<Intent> heard = new ArrayList<>();
        // The receiver demands the same permission the broadcast is sent with, and it is not
        // exported.
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { heard.add(intent); }
        }, new IntentFilter(ServiceInfo.ACTION_PAYMENT_STATUS), com.drarevik.telrevo.android.bingo.Manifest.permission.PAYMENT_BROADCAST, null, Context.RECEIVER_NOT_EXPORTED);
        startWidget();
        page.onSuccess("t1", "100", "1.99", "EUR", "Gold");
        // This is a second widget session on a new activity. The DbHelper singleton keeps both
        // sessions' rows in one database.
        startWidget();
        page.onSuccess("t2", "1", "0.99", "USD", "Gold");
        // Broadcasts are queued on the main looper, so they are delivered only when it idles.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor rows = DbHelper.getInstance(app).open().rawQuery("SELECT status, price, currency, credit_name, amount FROM payments ORDER BY _id", null);
        assertTrue(rows.moveToNext());
        // status 2 is STATUS_BILLED. onSuccess's arguments after the first are amount, price,
        // currency and credit name, so "100", "1.99", "EUR" and "Gold" are stored in their
        // columns.
        assertEquals("2 1.99 EUR Gold 100", rows.getInt(0) + " " + rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + " " + rows.getString(4));
        assertTrue(rows.moveToNext());
        // The second payment is expected to store a null credit name and amount.
        assertEquals("2 0.99 USD null null", rows.getInt(0) + " " + rows.getString(1) + " " + rows.getString(2) + " " + rows.getString(3) + " " + rows.getString(4));
        rows.close();
        assertEquals(2, heard.size());
        assertEquals(2, heard.get(0).getIntExtra("status", 0));
        // activity now refers to the second session, so its result carries that payment's 0.99
        // price.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0.99", shadowOf(activity).getResultIntent().getStringExtra("price"));
        assertNull(shadowOf(activity).getDialogById(13));
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void failureCloseAndBackEndUnpaid() {
        // way 0 is the page reporting failure, 1 is the page closing, and 2 is the dialog being
        // cancelled as by the back key. Each must finish the activity unpaid and destroy the
        // WebView.
        for (int way = 0; way < 3; way++) {
            startWidget();
            if (way == 0) page.onFailed();
            else if (way == 1) page.onClose();
            else dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            assertTrue(shadowOf(webView).wasDestroyCalled());
        }
    }

    @Test
    public void sendSmsNeedsInputPermissionAndOperator() {
        startWidget();
        assertFalse(page.sendSms("1234", "PAY"));
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Once permission is granted, an empty destination or a null text still refuses to send,
        // and nothing reaches the SmsManager.
        assertFalse(page.sendSms("", "PAY"));
        assertFalse(page.sendSms("1234", null));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(page.sendSms("1234", "PAY"));
        assertEquals("1234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("PAY", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // With no known operator the send is refused, even with permission and valid input.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
        assertFalse(page.sendSms("1234", "PAY"));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void deviceClasses() {
        assertEquals("tablet", Widget.getDeviceClass(-7));
        assertEquals("not_supported", Widget.getDeviceClass(31));
        assertEquals("not_supported", Widget.getDeviceClass(6));
        assertEquals("unknown", Widget.getDeviceClass(3));
    }
}
