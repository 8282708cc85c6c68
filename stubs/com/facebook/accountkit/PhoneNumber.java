// Stand-in for Account Kit (a sign-in service, not rebuilt here): a phone number by its parts.
package com.facebook.accountkit;

import java.io.Serializable;

public class PhoneNumber implements Serializable {
    public final String countryCode;
    public final String number;

    public PhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }
}
