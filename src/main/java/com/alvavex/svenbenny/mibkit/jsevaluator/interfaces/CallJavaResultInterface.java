package com.alvavex.svenbenny.mibkit.jsevaluator.interfaces;

/**
 * Receives what a script in a web view hands back to Java.
 */
public interface CallJavaResultInterface {
    /**
     * Gets the value the script handed back, as a string.
     */
    void jsCallFinished(String result);
}
