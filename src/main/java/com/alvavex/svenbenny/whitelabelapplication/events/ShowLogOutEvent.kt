package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Holds one mutable integer, show, which starts at zero until a caller assigns it.
 */
class ShowLogOutEvent {

    var show:Int = 0
}
