/*
 * Callback through which the widget reports a payment's final state.
 */
package mp.lib;

import mp.lib.model.ServiceInfo;

/**
 * Hears how a payment ended.
 */
public interface Listener {
    void onPaymentResult(ServiceInfo serviceInfo);
}
