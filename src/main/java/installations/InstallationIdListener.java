/*
 * Completes a String task with the installation id once an entry is unregistered, registered or
 * errored, and returns true only in those cases.
 */
package installations;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.installations.local.PersistedInstallationEntry;

/**
 * 监听Installations服务的状态
 * <p>
 */
public final class InstallationIdListener implements StateListener {
    public final TaskCompletionSource<String> taskCompletionSource;

    public InstallationIdListener(TaskCompletionSource<String> taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final boolean onStateReceived(PersistedInstallationEntry PersistedInstallationEntry) {
        if (PersistedInstallationEntry.isUnregistered() || PersistedInstallationEntry.isRegistered() || PersistedInstallationEntry.isErrored()) {
            // trySetResult leaves a task that is already complete unchanged instead of throwing,
            // so repeated matching entries are harmless.
            taskCompletionSource.trySetResult(PersistedInstallationEntry.getFirebaseInstallationId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exceptions are not passed on to the task; this always answers false.
     */
    @Override
    public final boolean onException(Exception exception) {
        return false;
    }
}
