/*
 * Stand-in for the licence library's checker (com.android.vending.licensing), which no package
 * registry serves, and for the licence server behind it: it always refuses. It never calls the
 * callback's a(); the policy posts message 1 to its handler instead.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final ServerManagedPolicy policy;

    /**
     * The key is ignored here; the library's checker decodes it and throws on a malformed one.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
        this.policy = policy;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        policy.refuse();
    }
}
