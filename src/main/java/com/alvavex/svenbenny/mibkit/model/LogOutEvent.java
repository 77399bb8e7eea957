package com.alvavex.svenbenny.mibkit.model;

/**
 * Posted on the EventBus when the session was removed and the app should log out.
 */
public class LogOutEvent {
    /**
     * False unless whoever posts the event sets it.
     */
    public boolean enable;
}
