package com.alvavex.svenbenny.applib.events

/**
 * Event reporting connection state, with a separate flag for starting a broadcast receiver.
 */
class NetworkConnectivityEvent(connected: Boolean = false) {
    var hasConnection: Boolean = connected

    var startBroadcastReceiver: Boolean = false
}
