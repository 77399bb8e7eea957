/*
 * Supplies a fresh random UUID string on each call, in the standard 36-character hyphenated form.
 */
package com.calravik.retail.android.internal.platform;

import com.calravik.retail.android.internal.core.DeviceInfo;

import java.util.UUID;

public final class UuidGenerator implements DeviceInfo {
    @Override
    public String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
