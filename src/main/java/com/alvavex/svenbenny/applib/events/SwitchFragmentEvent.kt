package com.alvavex.svenbenny.applib.events

/**
 * Event naming the fragment to switch to by a string.
 */
class SwitchFragmentEvent(var fragment: String)
