package com.alvavex.svenbenny.applib.events

/**
 * Event asking the activity to show (View.VISIBLE) or hide (View.GONE) its option menu items.
 */
class ToggleMenuItemVisibilityEvent(var visibility: Int)
