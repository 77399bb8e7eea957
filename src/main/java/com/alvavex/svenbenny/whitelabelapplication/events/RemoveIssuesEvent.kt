package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Posted when local issues were removed; the value tells the receivers to refresh.
 */
class RemoveIssuesEvent {
    /**
     * Stays 0 unless the poster sets it.
     */
    var mRemoveIssuesButton: Int = 0
}
