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

        public FortumoAndroid(MpActivity paramMpActivity, Purchase paramPurchase, ServiceInfo paramServiceInfo,
                              WebView paramWebView) {
            this.activity = paramMpActivity;
            this.purchase = paramPurchase;
            this.serviceInfo = paramServiceInfo;
            this.webView = paramWebView;
        }

        @JavascriptInterface
        public void onClose() {
            Logger.debug.log("FortumoAndroid.onClose");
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

            HashMap map = new HashMap<>();
            map.put("price", price);
            map.put("currency", currency);
            Analytics.event("Widget payment succesful", map);
            Logger.debug.log("\tid: " + id);
            Logger.debug.log("\tamount: " + amount);
            Logger.debug.log("\tprice: " + price);
            Logger.debug.log("\tcurrency: " + currency);
            Logger.debug.log("\tcredit_name: " + creditName);

            if ((!TextUtils.isEmpty(creditName)) && (!"undefined".equals(creditName)) && (!"1".equals(amount))) {
                this.purchase.setHasCredits(true);

                this.purchase.getItem(0).setCreditName(creditName);

                this.serviceInfo.setCreditName(creditName);
                this.serviceInfo.setAmount(amount);
            }

            this.serviceInfo.setCurrency(currency);
            this.serviceInfo.setPrice(price);

            this.serviceInfo.setStatus(ServiceInfo.STATUS_BILLED);

            DbHelper dbHelper = DbHelper.getInstance(this.activity.getApplicationContext());
            SQLiteDatabase localSQLiteDatabase = dbHelper.open();
            this.serviceInfo.save(localSQLiteDatabase);
            dbHelper.close();

            this.serviceInfo.broadcast(this.activity);

            this.activity.removeDialog(MpActivity.DIALOG_WIDGET);

            this.activity.onPaymentResult(this.serviceInfo);

            closeWidget();
        }

        @JavascriptInterface
        public boolean sendSms(String destAddr, String text) {
            Logger.debug.log("FortumoAndroid.sendSms");
            if ((destAddr == null) || (text == null) || (destAddr.length() == 0)) {
                Logger.error(String.format("Required parameters are empty"));
                return false;
            }
            if (this.activity.checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
                Logger.error(
                        String.format("Required permission \"android.permission.SEND_SMS\" is NOT granted."));
                return false;
            }
            Telephony.Operator localOperator = Telephony.getOperator(this.activity);
            if ((localOperator.getMnc().equals("0")) && (localOperator.getMcc().equals("0"))) {
                Logger.warn(String.format("Cannot send SMS. No mcc/mnc"));
                return false;
            }
            Sms.send(destAddr, text, null, null);
            return true;
        }

        private void closeWidget() {
            Logger.debug.log("Widget downing tear.");
            this.activity.runOnUiThread(new CloseTask(this));
        }
    }

    public static Dialog createDialog(Context paramContext, ServiceInfo paramServiceInfo, String paramString1, String paramString2,
                                      String paramString3, double paramDouble,
                                      int paramInt) {
        Dialog dialog = new Dialog(paramContext);
        Window localWindow = dialog.getWindow();

        localWindow.requestFeature(Window.FEATURE_NO_TITLE);

        localWindow.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        WebView localWebView = new WebView(paramContext);

        WebSettings localWebSettings = localWebView.getSettings();

        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        enableDomStorage(localWebView);

        localWebView.setBackgroundColor(Color.TRANSPARENT);
        localWebView.setId(1);
        localWebView.setPadding(0, 0, 0, 0);
        localWebView.setFocusable(true);
        localWebView.setOnTouchListener(new TouchListener());

        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        localLinearLayout.addView(localWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(localLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        localLinearLayout.setMinimumHeight(180);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            localWindow.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            enableSoftwareRendering(localWebView);
        }
        String localUrl = buildUrl(paramContext, paramServiceInfo, paramDouble, paramServiceInfo.getPaymentCode(), paramString1, paramString2, paramString3, paramInt);
        Logger.debug.log(localUrl);
        Analytics.event("Starting to load widget");
        Analytics.setAttribute("widget", "true");
        localWebView.loadUrl(localUrl);

        return dialog;
    }

    public static void attachHandlers(Dialog paramDialog, ServiceInfo paramServiceInfo, MpActivity paramMpActivity, Purchase paramPurchase) {
        WidgetState localWidgetState = new WidgetState();

        WebView localWebView = (WebView) paramDialog.findViewById(1);

        localWidgetState.bridge = new FortumoAndroid(paramMpActivity, paramPurchase, paramServiceInfo, localWebView);
        localWebView.requestFocus();
        localWebView.addJavascriptInterface(localWidgetState.bridge, "FortumoAndroid");

        paramDialog.setOnCancelListener(new CancelListener(localWidgetState, paramMpActivity, paramServiceInfo));
        localWebView.setWebChromeClient(new ChromeClient());
        localWebView.setWebViewClient(new ViewClient(paramMpActivity));
    }

    public static Purchase newPurchase(String paramString1, String paramString2) {
        Purchase localPurchase = new Purchase(paramString1, paramString2);
        localPurchase.setMode(3);

        return localPurchase;
    }

    private static void enableDomStorage(WebView paramWebView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            paramWebView.getSettings().setDomStorageEnabled(true);
        }
    }

    private static void enableSoftwareRendering(View paramView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            paramView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            Logger.debug.log("Software rendering enabled.");
        }
    }

    private static String buildUrl(Context paramContext, ServiceInfo paramServiceInfo, double paramDouble,
                                   String paramString1, String paramString2, String paramString3, String paramString4,
                                   int paramInt) {
        UrlBuilder localUrlBuilder = new UrlBuilder(Urls.resolve("https://a.fortumo.com/"));

        localUrlBuilder.setPath("mobile_widget");
        localUrlBuilder.appendPath(paramServiceInfo.getServicePath());
        localUrlBuilder.addParam("service_id", paramServiceInfo.getServiceId());
        localUrlBuilder.addParam("user_id", paramServiceInfo.getUserId());
        if ((!TextUtils.isEmpty(paramString2)) && (!TextUtils.isEmpty(paramString3))) {
            localUrlBuilder.addParam("tc_price", paramString2);
            localUrlBuilder.addParam("tc_currency", paramString3);
        }
        localUrlBuilder.addParam("product_name", paramServiceInfo.getProductName());
        if (!TextUtils.isEmpty(paramString4)) {
            localUrlBuilder.addParam("display_string", paramString4);
        }
        localUrlBuilder.addParam("multiplier", String.format("%.2f", new Object[]{Double.valueOf(paramDouble)}));
        localUrlBuilder.addParam("payment_code", paramString1);
        localUrlBuilder.addParam("inapp", getDeviceClass(paramInt));

        Telephony.Operator localOperator = Telephony.getOperator(paramContext);
        localUrlBuilder.addParam("mnc", localOperator.getMnc());
        localUrlBuilder.addParam("mcc", localOperator.getMcc());

        String msisdn = Telephony.getMsisdn(paramContext);
        if (!TextUtils.isEmpty(msisdn)) {
            localUrlBuilder.addParam("msisdn", msisdn);
        }

        localUrlBuilder.addParam("android", "9.1.2-u");

        String channelId = Analytics.getChannelId(paramContext);
        if (channelId != null) {
            localUrlBuilder.addParam("channel_id", channelId);
        }

        return localUrlBuilder.build().toString();
    }

    public static String getDeviceClass(int paramInt) {
        if ((paramInt != -73) && (paramInt != -71) && (paramInt != -7) && (paramInt != 0)) {
            if ((paramInt != 51) && (paramInt != 72)) {
                switch (paramInt) {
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
            state.bridge.closeWidget();
            activity.closePayment();
        }
    }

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
