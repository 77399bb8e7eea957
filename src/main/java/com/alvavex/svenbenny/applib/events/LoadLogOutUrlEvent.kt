package com.alvavex.svenbenny.applib.events

/**
 * Event carrying whether the log-out URL should be loaded.
 */
class LoadLogOutUrlEvent(var loadUrl: Boolean)
