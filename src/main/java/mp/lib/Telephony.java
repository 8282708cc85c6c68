/*
 * Reads the current network operator and the line number from the TelephonyManager, returning
 * fallbacks where the platform gives nothing usable.
 */
package mp.lib;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class Telephony {

    public static final class Operator {
        private final String mcc;
        private final String mnc;

        Operator(String mcc, String mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }

        public String getMcc() {
            return mcc;
        }

        public String getMnc() {
            return mnc;
        }
    }

    /**
     * The network operator's mcc and mnc; "0" and "0" where unknown.
     */
    public static Operator getOperator(Context context) {
        String operator = telephonyManager(context).getNetworkOperator();
        // The operator string is the mcc's three digits followed by the mnc, so a string shorter
        // than four characters cannot hold both.
        if (operator == null || operator.length() < 4) {
            return new Operator("0", "0");
        }
        // For example, "310260" splits into mcc "310" and mnc "260".
        return new Operator(operator.substring(0, 3), operator.substring(3));
    }

    /**
     * The line's number; null where unknown or not allowed.
     */
    public static String getMsisdn(Context context) {
        try {
            return telephonyManager(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static TelephonyManager telephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
