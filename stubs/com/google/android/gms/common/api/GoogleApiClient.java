// Stand-in for Google Play services (a sign-in service, not rebuilt here): connecting signs in
// with the device's first Google account, or fails with a resolution that asks to add one.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores its argument, as addScope does; the real builder records both, and its build
         * throws when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    private final Context context;
    private final Set<ConnectionCallbacks> connectionCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnConnectionFailedListener> failedListeners = new CopyOnWriteArraySet<>();
    private Account account;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.add(callbacks);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    /**
     * Calls back at once on the calling thread, before connect returns; the real client connects
     * in the background and calls back later.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            account = accounts[0];
            for (ConnectionCallbacks callbacks : connectionCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{ACCOUNT_TYPE});
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** The signed-in account, or null; what the Plus API reads. */
    public Account getAccount() {
        return account;
    }
}
