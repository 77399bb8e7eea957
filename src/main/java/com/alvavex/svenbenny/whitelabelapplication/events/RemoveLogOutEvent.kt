package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Holds one mutable integer, remove, which starts at zero until a caller assigns it.
 */
class RemoveLogOutEvent {

    var remove:Int = 0
}
