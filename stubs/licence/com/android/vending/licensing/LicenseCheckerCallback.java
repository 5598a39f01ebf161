// Stand-in for the Play licence checker's callback, which no registry serves.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    /**
     * Has no constants here, unlike the library's enum of error codes.
     */
    enum ApplicationErrorCode {
    }
}
