/*
 * Stand-in for the server-managed licence policy of the Play licensing library
 * (ServerManagedPolicy), which no registry serves. It keeps nothing: the stand-in checker refuses
 * every check without consulting a policy.
 */
package com.google.android.a.a;

import android.content.Context;

public class t {
    public t(Context context, a_2 obfuscator) {
    }
}
