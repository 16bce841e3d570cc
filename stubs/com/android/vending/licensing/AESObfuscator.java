/*
 * Stand-in for the licence library's obfuscator (com.android.vending.licensing), which no package
 * registry serves: the app only makes one.
 */
package com.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
