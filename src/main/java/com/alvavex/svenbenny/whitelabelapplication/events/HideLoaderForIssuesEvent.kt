/*
 * Holds a single hide flag that must be given at construction, with no default constructor.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class HideLoaderForIssuesEvent {
    var hide: Boolean = false

    constructor(hide: Boolean) {
        this.hide = hide
    }
}
