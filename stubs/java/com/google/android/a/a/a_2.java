/*
 * Stand-in for the licence-data obfuscator of the Play licensing library (AESObfuscator), which
 * no registry serves. Nothing is stored, so nothing is obfuscated.
 */
package com.google.android.a.a;

public class a_2 {
    public a_2(byte[] salt, String applicationId, String deviceId) {
    }
}
