// Stand-in for Account Kit (a sign-in service, not rebuilt here).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
