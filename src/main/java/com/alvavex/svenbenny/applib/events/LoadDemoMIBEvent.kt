package com.alvavex.svenbenny.applib.events

/**
 * Asked for when the issue being read is gone from the device: the reader falls back to the
 * library.
 */
class LoadDemoMIBEvent
