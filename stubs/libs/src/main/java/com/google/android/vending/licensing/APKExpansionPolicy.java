// Stand-in for Google Play Licensing (LVL, not served here): the policy that keeps the expansion files a licence names.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Keeps what a licensed answer of the server says of the app's expansion files. The licensing
 * server here never gives a licensed answer, so it names no file.
 */
public class APKExpansionPolicy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    /** The name of expansion file {@code index}, null when the server named none. */
    public String getExpansionFileName(int index) {
        return null;
    }

    /** The size of expansion file {@code index}, -1 when the server named none. */
    public long getExpansionFileSize(int index) {
        return -1;
    }
}
