/*
 * Holds a single loadUrl flag that callers must pass, since there is no default constructor.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenIdLoadLogOutUrl {
    var loadUrl: Boolean = false

    constructor(loadUrl: Boolean) {
        this.loadUrl = loadUrl
    }
}
