/*
 * Holds a single logIn flag that callers must pass, since there is no default constructor.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenIdLogInEvent {

    var logIn: Boolean = false

    constructor(logIn: Boolean) {
        this.logIn = logIn
    }
}
