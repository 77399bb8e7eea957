package com.alvavex.svenbenny.mibkit.events;

/**
 * A link internal://&lt;destination&gt; into the app, for the host to open.
 */
public class InternalLinkEvent {
    public String mDestination;
}
