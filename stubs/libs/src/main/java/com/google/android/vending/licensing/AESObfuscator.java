// Stand-in for Google Play Licensing (LVL, not served here): the obfuscator of the policy's stored answers.
package com.google.android.vending.licensing;

/**
 * Obfuscates what the policy stores, keyed to the salt, the app and the device. The stand-in
 * policy stores nothing, so there is nothing to obfuscate.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
