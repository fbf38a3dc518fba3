/*
 * Stand-in for the licence checker callback of the Play licensing library
 * (LicenseCheckerCallback), which no registry serves.
 */
package com.google.android.a.a;

public interface m {
    /** allow(reason) */
    void a(int reason);

    /** dontAllow(reason) */
    void b(int reason);

    /** applicationError(errorCode) */
    void c(int errorCode);
}
