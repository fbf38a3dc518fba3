/*
 * Stand-in for the licence checker of the Play licensing library (LicenseChecker), which no
 * registry serves. It stands in for a licence server that never grants a licence: every check is
 * answered at once with m.b(NOT_LICENSED). No key, setting, date or start makes it pass.
 */
package com.google.android.a.a;

import android.content.Context;

public class i {
    /** The policy's "not licensed" reason (291 would mean "retry"). */
    public static final int NOT_LICENSED = 561;

    public i(Context context, t policy, String encodedPublicKey) {
    }

    /** checkAccess: always refuses. */
    public synchronized void a(m callback) {
        callback.b(NOT_LICENSED);
    }

    /** onDestroy: there is no service connection to release. */
    public synchronized void a() {
    }
}
