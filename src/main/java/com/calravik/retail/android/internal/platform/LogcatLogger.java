/*
 * Maps the core logger's three levels onto Android's Log debug, warn and error calls. An absent
 * optional throwable is unwrapped to null, so only the message is logged.
 */
package com.calravik.retail.android.internal.platform;

import android.util.Log;

import com.calravik.retail.android.internal.core.Logger;
import com.calravik.retail.android.internal.util.Optional;

public final class LogcatLogger implements Logger {
    @Override
    public void debug(String tag, String message, Optional<Throwable> error) {
        Log.d(tag, message, error.orElse(null));
    }

    @Override
    public void warn(String tag, String message, Optional<Throwable> error) {
        Log.w(tag, message, error.orElse(null));
    }

    @Override
    public void error(String tag, String message, Optional<Throwable> error) {
        Log.e(tag, message, error.orElse(null));
    }
}
