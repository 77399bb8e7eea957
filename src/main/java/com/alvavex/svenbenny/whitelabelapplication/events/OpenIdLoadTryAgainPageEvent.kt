/*
 * Holds a single loadPage flag that callers must pass, since there is no default constructor.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenIdLoadTryAgainPageEvent {

    var loadPage: Boolean = false

    constructor(loadPage: Boolean) {
        this.loadPage = loadPage
    }
}
