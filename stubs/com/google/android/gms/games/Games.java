// Stand-in for Google Play services' Games API (a sign-in service, not rebuilt here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    /** The stand-in keeps no games session beyond the client's connection, which disconnect ends. */
    public static void signOut(GoogleApiClient client) {
    }
}
