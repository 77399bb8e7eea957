package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Holds a single show flag that must be passed to the primary constructor, since it has no
 * default.
 */
class ShowLoaderForIssuesEvent (var show:Boolean)
