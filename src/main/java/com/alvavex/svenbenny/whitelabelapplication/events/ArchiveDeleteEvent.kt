/*
 * Mutable holder for one flag; the no-argument constructor leaves isDeleted false.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class ArchiveDeleteEvent {
    var isDeleted = false

    constructor()

    constructor(isDeleted: Boolean) {
        this.isDeleted = isDeleted
    }
}
