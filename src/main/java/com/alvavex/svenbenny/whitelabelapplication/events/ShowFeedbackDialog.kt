package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Holds a single success flag, which is false when the object is built without an argument.
 */
class ShowFeedbackDialog (var success:Boolean = false)
