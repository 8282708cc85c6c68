/*
 * Shows a payment page in a WebView dialog and turns the page's JavaScript calls into payment
 * outcomes for an MpActivity. createDialog builds the dialog and loads a URL carrying service,
 * price, operator and device details; attachHandlers must run afterwards, since it finds that
 * WebView by its id and wires in the JavaScript bridge, the cancel listener and the clients. The
 * page then calls the bridge to report success, failure or close, or to send an SMS. Each ending
 * removes the dialog, tears down the WebView on the UI thread and closes or completes the payment.
 */
package mp.lib.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import mp.Analytics;
import mp.MpActivity;
import mp.lib.DbHelper;
import mp.lib.Listener;
import mp.lib.Logger;
import mp.lib.Sms;
import mp.lib.Telephony;
import mp.lib.UrlBuilder;
import mp.lib.Urls;

public class Widget {
    public static boolean enabled = false;

    /**
     * Per-dialog holder shared by attachHandlers and CancelListener, so the listener can reach the
     * bridge that attachHandlers creates.
     */
    static class WidgetState {
        FortumoAndroid bridge;
        DbHelper dbHelper;
        Listener listener;
    }

    public static class FortumoAndroid {
        private final MpActivity activity;
        private final Purchase purchase;
        private final ServiceInfo serviceInfo;
        final WebView webView;

        public FortumoAndroid(MpActivity activity, Purchase purchase, ServiceInfo serviceInfo,
                              WebView webView) {
            this.activity = activity;
            this.purchase = purchase;
            this.serviceInfo = serviceInfo;
            this.webView = webView;
        }

        @JavascriptInterface
        public void onClose() {
            Logger.debug.log("FortumoAndroid.onClose");
            // The dialog is removed before teardown and before the payment is closed; onFailed
            // keeps the same order after logging its analytics event.
            this.activity.removeDialog(MpActivity.DIALOG_WIDGET);
            closeWidget();
            this.activity.closePayment();
        }

        @JavascriptInterface
        public void onFailed() {
            Logger.debug.log("FortumoAndroid.onFailed");
            Analytics.event("Widget payment failed");
            this.activity.removeDialog(MpActivity.DIALOG_WIDGET);
            closeWidget();
            this.activity.closePayment();
        }

        @JavascriptInterface
        public void onSuccess(String id,
                              String amount, String price, String currency, String creditName) {
            Logger.debug.log("FortumoAndroid.onSuccess");

            HashMap<String, String> map = new HashMap<>();
            map.put("price", price);
            map.put("currency", currency);
            Analytics.event("Widget payment succesful", map);
            Logger.debug.log("\tid: " + id);
            Logger.debug.log("\tamount: " + amount);
            Logger.debug.log("\tprice: " + price);
            Logger.debug.log("\tcurrency: " + currency);
            Logger.debug.log("\tcredit_name: " + creditName);

            // Credit details are recorded only for a real credit name and an amount other than
            // "1": creditName "coins" with amount "100" sets them, while amount "1" or creditName
            // "undefined" leaves the purchase without credits and stores only currency and price.
            if ((!TextUtils.isEmpty(creditName)) && (!"undefined".equals(creditName)) && (!"1".equals(amount))) {
                this.purchase.setHasCredits(true);

                // Assumes the purchase holds at least one item.
                this.purchase.getItem(0).setCreditName(creditName);

                this.serviceInfo.setCreditName(creditName);
                this.serviceInfo.setAmount(amount);
            }

            this.serviceInfo.setCurrency(currency);
            this.serviceInfo.setPrice(price);

            // Set before the save and broadcast below, so both carry the billed state.
            this.serviceInfo.setStatus(ServiceInfo.STATUS_BILLED);

            DbHelper dbHelper = DbHelper.getInstance(this.activity.getApplicationContext());
            // The database is opened and closed around this single save.
            SQLiteDatabase db = dbHelper.open();
            this.serviceInfo.save(db);
            dbHelper.close();

            this.serviceInfo.broadcast(this.activity);

            this.activity.removeDialog(MpActivity.DIALOG_WIDGET);

            // The activity receives the result before teardown; closeWidget below only queues the
            // WebView's destruction.
            this.activity.onPaymentResult(this.serviceInfo);

            closeWidget();
        }

        @JavascriptInterface
        public boolean sendSms(String destAddr, String text) {
            Logger.debug.log("FortumoAndroid.sendSms");
            // Rejects a null address or text and an empty address, though empty text passes; false
            // tells the page no SMS was sent.
            if ((destAddr == null) || (text == null) || (destAddr.length() == 0)) {
                Logger.error("Required parameters are empty");
                return false;
            }
            if (this.activity.checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                Logger.error(
                        "Required permission \"android.permission.SEND_SMS\" is NOT granted.");
                return false;
            }
            Telephony.Operator operator = Telephony.getOperator(this.activity);
            // An operator reporting both mcc and mnc as "0" counts as no network, so no SMS is
            // attempted.
            if ((operator.getMnc().equals("0")) && (operator.getMcc().equals("0"))) {
                Logger.warn("Cannot send SMS. No mcc/mnc");
                return false;
            }
            // True means only that sending was requested; delivery is not reported back here.
            Sms.send(destAddr, text, null, null);
            return true;
        }

        /**
         * JavaScript interface calls do not arrive on the UI thread, so the WebView teardown is
         * posted there instead of run directly.
         */
        private void closeWidget() {
            Logger.debug.log("Tearing down widget.");
            this.activity.runOnUiThread(new CloseTask(this));
        }
    }

    public static Dialog createDialog(Context context, ServiceInfo serviceInfo, String price, String currency,
                                      String displayString, double multiplier,
                                      int deviceType) {
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();

        // Window features must be requested before setContentView below.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // A single transparent pixel as background, so only the page content is visible.
        window.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        WebView webView = new WebView(context);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        enableDomStorage(webView);

        webView.setBackgroundColor(Color.TRANSPARENT);
        // attachHandlers finds this WebView again through id 1; the two must stay in step.
        webView.setId(1);
        webView.setPadding(0, 0, 0, 0);
        webView.setFocusable(true);
        webView.setOnTouchListener(new TouchListener());

        LinearLayout layout = new LinearLayout(context);
        layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Keeps the dialog at least 180 pixels tall while the page is still loading.
        layout.setMinimumHeight(180);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The window is hardware accelerated while the WebView itself is given a software
            // layer just below.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            enableSoftwareRendering(webView);
        }
        String url = buildUrl(context, serviceInfo, multiplier, serviceInfo.getPaymentCode(), price, currency, displayString, deviceType);
        Logger.debug.log(url);
        Analytics.event("Starting to load widget");
        Analytics.setAttribute("widget", "true");
        webView.loadUrl(url);

        return dialog;
    }

    public static void attachHandlers(Dialog dialog, ServiceInfo serviceInfo, MpActivity activity, Purchase purchase) {
        WidgetState state = new WidgetState();

        // Depends on createDialog having given the WebView id 1; any other dialog yields null here
        // and the next calls throw.
        WebView webView = dialog.findViewById(1);

        state.bridge = new FortumoAndroid(activity, purchase, serviceInfo, webView);
        webView.requestFocus();
        // The page's JavaScript calls the bridge by this name, and CloseTask removes the same
        // name.
        webView.addJavascriptInterface(state.bridge, "FortumoAndroid");

        // Cancelling the dialog, for example with the back button, ends the payment through
        // CancelListener.
        dialog.setOnCancelListener(new CancelListener(state, activity, serviceInfo));
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new ViewClient(activity));
    }

    public static Purchase newPurchase(String serviceId, String productName) {
        Purchase purchase = new Purchase(serviceId, productName);
        purchase.setMode(3);

        return purchase;
    }

    private static void enableDomStorage(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setDomStorageEnabled(true);
        }
    }

    private static void enableSoftwareRendering(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Logger.debug.log("Software rendering enabled.");
        }
    }

    private static String buildUrl(Context context, ServiceInfo serviceInfo, double multiplier,
                                   String paymentCode, String price, String currency, String displayString,
                                   int deviceType) {
        UrlBuilder urlBuilder = new UrlBuilder(Urls.resolve("https://a.fortumo.com/"));

        urlBuilder.setPath("mobile_widget");
        urlBuilder.appendPath(serviceInfo.getServicePath());
        urlBuilder.addParam("service_id", serviceInfo.getServiceId());
        urlBuilder.addParam("user_id", serviceInfo.getUserId());
        // Price and currency are sent only as a pair: if either is empty, neither is added.
        if ((!TextUtils.isEmpty(price)) && (!TextUtils.isEmpty(currency))) {
            urlBuilder.addParam("tc_price", price);
            urlBuilder.addParam("tc_currency", currency);
        }
        urlBuilder.addParam("product_name", serviceInfo.getProductName());
        if (!TextUtils.isEmpty(displayString)) {
            urlBuilder.addParam("display_string", displayString);
        }
        // Always two decimals: a multiplier of 1.5 is sent as "1.50".
        urlBuilder.addParam("multiplier", String.format("%.2f", multiplier));
        urlBuilder.addParam("payment_code", paymentCode);
        urlBuilder.addParam("inapp", getDeviceClass(deviceType));

        Telephony.Operator operator = Telephony.getOperator(context);
        urlBuilder.addParam("mnc", operator.getMnc());
        urlBuilder.addParam("mcc", operator.getMcc());

        String msisdn = Telephony.getMsisdn(context);
        // The phone number is added only when one is available.
        if (!TextUtils.isEmpty(msisdn)) {
            urlBuilder.addParam("msisdn", msisdn);
        }

        urlBuilder.addParam("android", "9.1.2-u");

        String channelId = Analytics.getChannelId(context);
        if (channelId != null) {
            urlBuilder.addParam("channel_id", channelId);
        }

        return urlBuilder.build().toString();
    }

    public static String getDeviceClass(int deviceType) {
        // Maps the numeric type to a class: -73, -71, -7 and 0 give "tablet"; 51, 72, 5, 6, 7, 31
        // and 32 give "not_supported"; any other value gives "unknown". Cases 5 to 7 break out of
        // the switch and so reach the "not_supported" return after it.
        if ((deviceType != -73) && (deviceType != -71) && (deviceType != -7) && (deviceType != 0)) {
            if ((deviceType != 51) && (deviceType != 72)) {
                switch (deviceType) {
                    case 5:
                    case 6:
                    case 7:
                        break;
                    case 31:
                    case 32:
                        return "not_supported";

                    default:
                        return "unknown";
                }
            }
            return "not_supported";
        }
        return "tablet";
    }

    /**
     * Posted to the UI thread; removes the JavaScript name first, then destroys the WebView, which
     * must not be used afterwards.
     */
    static class CloseTask implements Runnable {
        private final FortumoAndroid bridge;

        CloseTask(FortumoAndroid bridge) {
            this.bridge = bridge;
        }

        @Override
        public void run() {
            bridge.webView.removeJavascriptInterface("FortumoAndroid");
            bridge.webView.destroy();
        }
    }

    /**
     * Focuses the touched view, so that the page's fields take input.
     */
    static class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
                view.requestFocus();
            }
            // Returning false leaves the touch unconsumed, so the WebView still handles it as
            // usual.
            return false;
        }
    }

    /**
     * The dialog was cancelled: the payment ends unpaid.
     */
    static class CancelListener implements DialogInterface.OnCancelListener {
        private final WidgetState state;
        private final MpActivity activity;
        private final ServiceInfo serviceInfo;

        CancelListener(WidgetState state, MpActivity activity, ServiceInfo serviceInfo) {
            this.state = state;
            this.activity = activity;
            this.serviceInfo = serviceInfo;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Logger.debug.log("Widget cancelled, payment code " + serviceInfo.getPaymentCode());
            // Needs attachHandlers to have run, since that is where state.bridge is set.
            state.bridge.closeWidget();
            activity.closePayment();
        }
    }

    /**
     * Adds no overrides, so the default WebChromeClient behaviour applies.
     */
    static class ChromeClient extends WebChromeClient {
    }

    /**
     * A page that fails to load ends the payment as failed.
     */
    static class ViewClient extends WebViewClient {
        private final MpActivity activity;

        ViewClient(MpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error("Widget failed to load " + failingUrl + ": " + description);
            activity.removeDialog(MpActivity.DIALOG_WIDGET);
            activity.closePayment();
        }
    }
}
