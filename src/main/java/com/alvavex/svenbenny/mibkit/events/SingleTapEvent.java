package com.alvavex.svenbenny.mibkit.events;

/**
 * A single tap on content that has no link of its own.
 */
public class SingleTapEvent {
}
