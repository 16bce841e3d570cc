/*
 * Stand-in for the licence library's policy (com.android.vending.licensing), which no package
 * registry serves. It keeps the handler that a(Handler) gives it; a refusal posts message 1 there.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

public class ServerManagedPolicy {
    private Handler handler;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void a(Handler handler) {
        this.handler = handler;
    }

    /** The licence is refused: message 1 goes to the handler. */
    void refuse() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
