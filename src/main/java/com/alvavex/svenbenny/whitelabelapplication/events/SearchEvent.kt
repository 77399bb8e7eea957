package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Posted when the library search opens (true) or closes (false).
 */
class SearchEvent(var searchIsOpen: Boolean)
