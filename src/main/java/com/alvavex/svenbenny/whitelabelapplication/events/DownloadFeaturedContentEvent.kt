/*
 * Holds two mutable values, id and download, both starting at zero.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class DownloadFeaturedContentEvent {
    var id: Long = 0
    var download: Int = 0
}
