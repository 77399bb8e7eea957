/*
 * Holds a single refresh flag that the primary constructor requires and that stays mutable
 * afterwards.
 */
package com.alvavex.svenbenny.whitelabelapplication.events

class RefreshBaseAdapterEvent(var refresh: Boolean)
