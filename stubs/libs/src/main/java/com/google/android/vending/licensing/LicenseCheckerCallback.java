// Stand-in for Google Play Licensing (LVL, not served here): the callback of a licence check.
package com.google.android.vending.licensing;

/**
 * Hears the answer of {@link LicenseChecker#checkAccess}.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
