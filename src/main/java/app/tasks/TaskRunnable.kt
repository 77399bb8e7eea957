/*
 * Runnable that defers one of two calls, chosen by kind: kind 0 passes target and argument to
 * ComponentRuntime.c, and any other kind passes them to
 * `ZipReaderFragment$printFullIssue$asyncTask$1`.runOnFragment.
 */
package app.tasks

import com.google.firebase.components.ComponentRuntime
import com.google.firebase.inject.Provider
import com.alvavex.svenbenny.applib.fragments.ZipReaderFragment
import com.alvavex.svenbenny.applib.fragments.`ZipReaderFragment$printFullIssue$asyncTask$1`
import kotlin.jvm.internal.Ref

class TaskRunnable(
        @JvmField val target: Any?,
        @JvmField val argument: Any?,
        @JvmField val kind: Int
) : Runnable {

    override fun run() {
        // The casts throw ClassCastException when target or argument do not match the types that
        // the chosen branch expects.
        when(kind) {
            TASK_ARGUMENT_RESOURCE -> ComponentRuntime.c(target as DeferredProvider<*>?, argument as Provider<*>?)
            else -> `ZipReaderFragment$printFullIssue$asyncTask$1`.runOnFragment(target as Ref.ObjectRef<*>?, argument as ZipReaderFragment?)
        }
    }

    companion object {

        /**
         * The only kind value that selects the ComponentRuntime branch.
         */
        @JvmField val TASK_ARGUMENT_RESOURCE = 0

    }

}
