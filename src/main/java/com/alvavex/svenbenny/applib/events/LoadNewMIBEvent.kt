package com.alvavex.svenbenny.applib.events

/**
 * Event describing which MIB to open and where reading starts.
 */
class LoadNewMIBEvent {
    var mUrl: String? = null
    var mMIBPath: String? = null
    var mStartVertical: Int = 0
    var mStartVerticalId: String? = null
    var mStartBlockId: String? = null
    var mReadMibBackwards: Boolean = false
}
