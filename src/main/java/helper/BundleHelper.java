package helper;

import android.os.Bundle;

/**
 * Bundles of the screens' extras.
 */
public final class BundleHelper {
    private BundleHelper() {
    }

    /** A bundle holding one string. */
    public static Bundle withString(String key, String value) {
        // Each call gives a new bundle holding only this key.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
