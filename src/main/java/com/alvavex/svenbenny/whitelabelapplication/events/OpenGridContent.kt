/*
 * Holds a fragment string, a grid path and an isUpdated flag, all required by the primary
 * constructor.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenGridContent(var fragment: String, var gridPath: String, var isUpdated: Boolean)
