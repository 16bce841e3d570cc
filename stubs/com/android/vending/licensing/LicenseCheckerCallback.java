/*
 * Stand-in for the licence library's callback (com.android.vending.licensing), which no package
 * registry serves: only the member the app calls. a() means "licensed".
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void a();
}
