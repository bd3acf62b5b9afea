/*
 * Stand-in for the Google+ part of Google Play services, which Google shut down and which is not
 * served any more. The login screens only ask for its sign-in scope, so that scope is all this
 * holds. The Scope class itself is the real one from play-services-basement.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {
    }
}
