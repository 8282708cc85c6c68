// Stand-in for Account Kit (a sign-in service, not rebuilt here): what a login asks for, carried
// to AccountKitActivity in its Intent.
package com.facebook.accountkit.ui;

import com.facebook.accountkit.PhoneNumber;

import java.io.Serializable;

/**
 * Serializable here, where Account Kit's configuration is Parcelable and its builder takes many
 * more settings.
 */
public class AccountKitConfiguration implements Serializable {
    public final LoginType loginType;
    public final AccountKitActivity.ResponseType responseType;
    public final PhoneNumber initialPhoneNumber;
    public final String initialEmail;

    private AccountKitConfiguration(AccountKitConfigurationBuilder builder) {
        loginType = builder.loginType;
        responseType = builder.responseType;
        initialPhoneNumber = builder.initialPhoneNumber;
        initialEmail = builder.initialEmail;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private PhoneNumber initialPhoneNumber;
        private String initialEmail;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setInitialPhoneNumber(PhoneNumber phoneNumber) {
            initialPhoneNumber = phoneNumber;
            return this;
        }

        public AccountKitConfigurationBuilder setInitialEmail(String email) {
            initialEmail = email;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(this);
        }
    }
}
