/*
 * Holds a fragment string, a content path and an isUpdated flag, all required by the primary
 * constructor.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class OpenHtmlContentEvent(var fragment: String, var contentPath: String, var isUpdated: Boolean)
