// Stand-in for Account Kit (a sign-in service, not rebuilt here): what a login came to, as its
// activity hands it back.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A concrete class here, where Account Kit has an interface; its parcel form keeps the error only
 * as text.
 */
public class AccountKitLoginResult implements Parcelable {
    private final String authorizationCode;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(String authorizationCode, AccountKitError error, boolean cancelled) {
        this.authorizationCode = authorizationCode;
        this.error = error;
        this.cancelled = cancelled;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public AccountKitError getError() {
        return error;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorizationCode);
        dest.writeString(error == null ? null : error.toString());
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String code = in.readString();
            String error = in.readString();
            return new AccountKitLoginResult(code, error == null ? null : new AccountKitError(error), in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
