/*
 * Holds permission name strings as constants, so code can refer to them without repeating the
 * literals.
 */
package com.drarevik.telrevo.android.bingo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.drarevik.telrevo.android.bingo.permission.C2D_MESSAGE";
        public static final String PAYMENT_BROADCAST="com.drarevik.telrevo.android.bingo.permissions.PAYMENT_BROADCAST";
    }
}
