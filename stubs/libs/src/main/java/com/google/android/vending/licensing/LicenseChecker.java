// Stand-in for Google Play Licensing (LVL, not served here): a licence check whose server always refuses.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;

/**
 * Asks the licensing server whether the user holds a licence for this app. There is no Play Store
 * here to ask, so the answer is always no: {@link LicenseCheckerCallback#dontAllow} with
 * NOT_LICENSED, given later on the main thread as a server's answer would be. The policy and the
 * public key are not used.
 */
public class LicenseChecker {
    /** Policy.NOT_LICENSED: the server knows of no licence of this user for the app. */
    private static final int NOT_LICENSED = 0x0231;

    private final Handler mHandler;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
        // In the library's constructor, a key that cannot be decoded throws
        // IllegalArgumentException; this stub never throws.
        mHandler = new Handler(context.getMainLooper());
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        mHandler.post(() -> callback.dontAllow(NOT_LICENSED));
    }
}
