package com.alvavex.svenbenny.applib.events

/**
 * Event describing which MIB to open and where reading starts.
 */
class LoadNewMIBEvent {
    var mUrl: String? = null
    var mMIBPath: String? = null
    /** -1: none asked for, the reader starts where it was left. */
    var mStartVertical: Int = -1
    var mStartVerticalId: String? = null
    var mStartBlockId: String? = null
    var mReadMibBackwards: Boolean = false
}
