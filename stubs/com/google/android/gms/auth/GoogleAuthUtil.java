// Stand-in for Google Play services (a sign-in service, not rebuilt here): tokens and account ids
// come from the device's account store, as the device or a test sets them.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleAuthUtil {
    /** The account store's user-data key that holds an account's id. */
    public static final String KEY_ACCOUNT_ID = "accountId";

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException {
        AccountManager accounts = AccountManager.get(context);
        String id = accounts.getUserData(new Account(accountName, GoogleApiClient.ACCOUNT_TYPE), KEY_ACCOUNT_ID);
        if (id == null) {
            throw new GoogleAuthException("No account id for " + accountName);
        }
        return id;
    }

    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        // Only peeks a cached token; the real call fetches one and can throw IOException or
        // UserRecoverableAuthException.
        String token = AccountManager.get(context).peekAuthToken(account, scope);
        if (token == null) {
            throw new GoogleAuthException("No token for " + scope);
        }
        return token;
    }
}
