package com.alvavex.svenbenny.applib.events

/**
 * Event carrying whether left drawer items should be hidden, defaulting to false.
 */
class HideLeftDrawerItemsFullPageIssueLayout(var hide:Boolean = false)
