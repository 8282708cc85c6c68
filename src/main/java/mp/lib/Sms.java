/*
 * Sends a text message through the default SmsManager. The null service-centre address means the
 * device's default centre is used.
 */
package mp.lib;

import android.app.PendingIntent;
import android.telephony.SmsManager;

public final class Sms {

    public static void send(String destination, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        SmsManager.getDefault().sendTextMessage(destination, null, text, sentIntent, deliveryIntent);
    }
}
