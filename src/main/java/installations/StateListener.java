/*
 * Callbacks that receive either a persisted installation entry or an exception, each returning a
 * boolean to the caller.
 */
package installations;

import com.google.firebase.installations.local.PersistedInstallationEntry;

public interface StateListener {
    boolean onStateReceived(PersistedInstallationEntry PersistedInstallationEntry);
    boolean onException(Exception e);
}
