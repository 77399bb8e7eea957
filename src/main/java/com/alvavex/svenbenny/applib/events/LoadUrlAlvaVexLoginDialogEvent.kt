package com.alvavex.svenbenny.applib.events

/**
 * Event carrying whether the URL for the login dialog should be loaded.
 */
class LoadUrlAlvaVexLoginDialogEvent(var loadUrl: Boolean)
