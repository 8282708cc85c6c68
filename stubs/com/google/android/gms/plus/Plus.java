// Stand-in for Google Play services' Plus API (a sign-in service, not rebuilt here).
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            Account account = client.getAccount();
            return account == null ? null : account.name;
        }

        /** The stand-in keeps no default account beyond the connection, which disconnect ends. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
