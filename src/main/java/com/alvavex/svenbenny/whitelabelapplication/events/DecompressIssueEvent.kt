/*
 * Holds a required file path and an optional destination directory as mutable fields.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class DecompressIssueEvent {

    var mMIBFilePath: String
    var mDestinationDirectory: String? = null

    /**
     * Both values are stored exactly as passed, and the destination directory may be null.
     */
    constructor(mMIBFilePath: String, destinationDirectory: String?) {
        this.mMIBFilePath = mMIBFilePath
        this.mDestinationDirectory = destinationDirectory
    }
}
