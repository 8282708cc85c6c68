/*
 * Hosts the payment dialog. onCreate turns the launching intent's extras into a ServiceInfo and
 * asks for the managed dialog. Creating that dialog builds the widget from the same intent's
 * price, currency and display extras, then wires its handlers with this activity as the listener.
 * A reported outcome only sets the activity's result; finishing is left to closePayment.
 */
package mp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import mp.lib.Listener;
import mp.lib.model.ServiceInfo;
import mp.lib.model.Widget;

/**
 * The payment widget's start: the game starts it with the payment's values as extras.
 */
public class MpActivity extends Activity implements Listener {
    public static final int DIALOG_WIDGET = 13;

    private ServiceInfo serviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        serviceInfo = new ServiceInfo(intent.getStringExtra("service_id"), intent.getStringExtra("user_id"),
                intent.getStringExtra("product_name"), intent.getStringExtra("payment_code"), intent.getStringExtra("service_path"));
        // serviceInfo must be assigned before this line, because showDialog calls onCreateDialog,
        // which reads it.
        showDialog(DIALOG_WIDGET);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != DIALOG_WIDGET) {
            return super.onCreateDialog(id);
        }
        Intent intent = getIntent();
        // When the extras are missing, multiplier defaults to 1 and device_class to 0.
        Dialog dialog = Widget.createDialog(this, serviceInfo, intent.getStringExtra("price"), intent.getStringExtra("currency"),
                intent.getStringExtra("display_string"), intent.getDoubleExtra("multiplier", 1), intent.getIntExtra("device_class", 0));
        Widget.attachHandlers(dialog, serviceInfo, this, Widget.newPurchase(serviceInfo.getServiceId(), serviceInfo.getProductName()));
        return dialog;
    }

    public void closePayment() {
        finish();
    }

    @Override
    public void onPaymentResult(ServiceInfo serviceInfo) {
        // Only STATUS_BILLED counts as success. Any other status, including the initial 0, gives
        // RESULT_CANCELED.
        int resultCode = serviceInfo.getStatus() == ServiceInfo.STATUS_BILLED ? RESULT_OK : RESULT_CANCELED;
        setResult(resultCode, serviceInfo.putExtras(new Intent()));
    }
}
