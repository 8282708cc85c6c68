// Stand-in for Google Play services (not rebuilt here): a token or account id could not be had.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
