/*
 * Declares one callback that takes an integer category id.
 */
package com.alvavex.svenbenny.whitelabelapplication;

public interface UpdateLib {

    void doUpdateLib(int categoryId);
}
