package com.alvavex.svenbenny.whitelabelapplication.events

/**
 * Holds a single update flag that the primary constructor requires and that stays mutable
 * afterwards.
 */
class UpdateCategoryLanguageEvent (var update: Boolean)
