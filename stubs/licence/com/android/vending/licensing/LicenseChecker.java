// Stand-in for the Play licence checker, which no registry serves. It answers for the store's
// licence server, so it always refuses: checkAccess() answers dontAllow().
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }

    /**
     * Empty here; the library's version unbinds its licensing service and stops its handler
     * thread.
     */
    public synchronized void onDestroy() {
    }
}
