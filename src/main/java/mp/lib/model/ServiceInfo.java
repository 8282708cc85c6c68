/*
 * Request values are final from construction; outcome fields stay null or 0 until set. One
 * column-keyed ContentValues feeds both storage and messaging: save inserts it as a new payments
 * row, putExtras copies it onto an intent, and broadcast sends that intent under
 * ACTION_PAYMENT_STATUS. servicePath is kept for callers but is never stored or sent.
 */
package mp.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.drarevik.telrevo.android.bingo.Manifest;

import java.io.Serializable;
import java.util.Map;

import mp.lib.DbHelper;

/**
 * One payment: what the game asked for and, once the widget reports it, how it ended.
 */
public class ServiceInfo {
    public static final String ACTION_PAYMENT_STATUS = "mp.PAYMENT_STATUS";
    /**
     * status is compared against this value to decide success; a fresh instance has status 0.
     */
    public static final int STATUS_BILLED = 2;

    private final String serviceId;
    private final String userId;
    private final String productName;
    private final String paymentCode;
    private final String servicePath;
    private String creditName;
    private String amount;
    private String currency;
    private String price;
    private int status;

    public ServiceInfo(String serviceId, String userId, String productName, String paymentCode, String servicePath) {
        this.serviceId = serviceId;
        this.userId = userId;
        this.productName = productName;
        this.paymentCode = paymentCode;
        this.servicePath = servicePath;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getServicePath() {
        return servicePath;
    }

    public int getStatus() {
        return status;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Unset outcome fields go in as nulls, so a stored row or the extras carry null for them
     * rather than leaving the key out.
     */
    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        values.put("user_id", userId);
        values.put("product_name", productName);
        values.put("payment_code", paymentCode);
        values.put("status", status);
        values.put("price", price);
        values.put("currency", currency);
        values.put("credit_name", creditName);
        values.put("amount", amount);
        return values;
    }

    public void save(SQLiteDatabase db) {
        // This always inserts and never updates, so saving the same payment twice stores two rows.
        db.insert(DbHelper.TABLE_PAYMENTS, null, toValues());
    }

    /**
     * The payment's values as extras of the given intent, under the names of the table's columns.
     */
    public Intent putExtras(Intent intent) {
        for (Map.Entry<String, Object> value : toValues().valueSet()) {
            // Every value here is a String, an Integer or null, all of which the Serializable cast
            // accepts. So status arrives as an Integer extra and the other fields as String
            // extras.
            intent.putExtra(value.getKey(), (Serializable) value.getValue());
        }
        return intent;
    }

    public void broadcast(Context context) {
        // The second argument is a receiver permission: only receivers holding PAYMENT_BROADCAST
        // are delivered the intent.
        context.sendBroadcast(putExtras(new Intent(ACTION_PAYMENT_STATUS)), Manifest.permission.PAYMENT_BROADCAST);
    }
}
