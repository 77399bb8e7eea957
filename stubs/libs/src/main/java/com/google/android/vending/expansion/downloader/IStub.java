// Stand-in for the Play APK expansion downloader library (not served here): the client's end of the connection.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Connects a client to the download service and takes the service's messages to it.
 */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
