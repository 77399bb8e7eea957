/*
 * Forwards warning and error log calls to an event sink as "error" events tagged with the device
 * id and current time, and drops debug calls. Each event is built and sent inside a Task passed to
 * a LocationListeners instance rather than on the calling thread. A throwable is turned into
 * either its message or a full stack trace text. Failures while scheduling or while sending are
 * written to the Android log and never thrown to the caller.
 */
package com.calravik.retail.android.internal.storage;

import android.util.Log;

import com.calravik.retail.android.internal.core.Clock;
import com.calravik.retail.android.internal.core.DeviceInfo;
import com.calravik.retail.android.internal.core.ErrorUtils;
import com.calravik.retail.android.internal.core.EventSink;
import com.calravik.retail.android.internal.core.Logger;
import com.calravik.retail.android.internal.location.LocationListeners;
import com.calravik.retail.android.internal.location.Task;
import com.calravik.retail.android.internal.util.Optional;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * Writes warning and error events to the event log. Debug events are not written in DB.
 */
public class SqliteEventLogDao implements Logger {

    /**
     * Receives the Task that builds and sends each event.
     */
    private final LocationListeners executor;
    private final DeviceInfo deviceInfo;
    /**
     * Supplies the timestamp passed with each event.
     */
    private final Clock appInfo;
    private final EventSink eventSink;

    public SqliteEventLogDao(EventSink eventSink, DeviceInfo deviceInfo,
            LocationListeners executor, Clock appInfo) {
        this.eventSink = eventSink;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.executor = executor;
    }

    /**
     * Intentionally empty, so debug messages never reach the event sink.
     */
    @Override
    public final void logDebug(final String domain,
            final String message, Optional<Throwable> throwable) {
    }

    @Override
    public final void logWarning(final String domain,
            final String message, Optional<Throwable> throwable) {
        logEvent("WARN", domain, message, throwable);
    }

    @Override
    public final void logError(final String domain, final String message,
            Optional<Throwable> throwable) {
        logEvent("ERROR", domain, message, throwable);
    }

    /**
     * Both levels produce the same event type "error"; only the "level" entry of the data map
     * tells them apart.
     */
    private void logEvent(final String level, final String domain,
            final String message, Optional<Throwable> throwable) {
        // The outer catch covers failures to hand the Task over, and the inner catch covers
        // failures while the Task runs, so logging never throws into the caller.
        try {
            executor.addListener(new Task() {
                @Override
                public void run() {
                    try {
                        // The map holds level, message and domain, plus an "exception" entry only
                        // when a throwable is given.
                        HashMap<String, String> data = 
                                new HashMap<String, String>(4);
                        data.put("level", level);
                        data.put("message", message);
                        data.put("domain", domain);

                        if (!throwable.isAbsent()) {
                            Throwable t = throwable.get();
                            String logMessage;

                            // Errors that ErrorUtils recognises are logged by message alone, while
                            // any other throwable is logged as its toString line, a newline, then
                            // the full stack trace.
                            if (ErrorUtils.isKnownError(t)) {
                                logMessage = t.getMessage();
                            } else {
                                StringWriter stringWriter = new StringWriter();
                                stringWriter.write(t.toString());
                                stringWriter.write("\n");

                                PrintWriter printWriter = new PrintWriter(
                                        stringWriter);
                                t.printStackTrace(printWriter);

                                stringWriter.flush();
                                stringWriter.close();

                                logMessage = stringWriter.toString();
                            }

                            data.put("exception", logMessage);
                        }

                        // The event is keyed by the device id and stamped with the time read when
                        // the Task runs, not when the log call was made.
                        eventSink.log(deviceInfo.getDeviceId(),
                                "error",
                                appInfo.getTime(),
                                data);
                    } catch (Exception x) {
                        Log.e("Plot/SqLiteEventLogDao",
                                "Failed to log event in DB (2)", x);
                    }
                }
            });
        } catch (Exception x) {
            Log.e("Plot/SqLiteEventLogDao", "Failed to log event in DB (1)", x);
        }
    }

}
