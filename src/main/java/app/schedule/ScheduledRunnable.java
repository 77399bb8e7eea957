/*
 * Abstract wrapper that holds a Runnable and keeps its scheduled Future as its own AtomicReference
 * value. That value is null before any future is set, a real future, or one of two sentinels:
 * FINISHED, after which dispose and setFuture leave it alone, or DISPOSED, set by dispose. Because
 * dispose and setFuture both go through compare-and-set, whichever comes second sees the other's
 * value and a future set after disposal is cancelled.
 */
package app.schedule;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.SchedulerRunnableIntrospection;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ScheduledRunnable
        extends AtomicReference<Future<?>>
        implements Disposable, SchedulerRunnableIntrospection {

    private static final long serialVersionUID = 1811839108042568751L;

    public final Runnable runnable;

    /**
     * Compared with the calling thread so that cancel interrupts only when the caller is a
     * different thread.
     */
    public Thread runner;

    public static final FutureTask<Void> FINISHED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);
    public static final FutureTask<Void> DISPOSED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);

    /**
     * Create a ScheduledRunnable by wrapping the given action.
     * @param runnable the action to execute
     */
    public ScheduledRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void dispose() {
        // shortcut if the future is already finished
        Future<?> current = get();
        if (current != FINISHED) {
            // When current is null no future exists yet, so only DISPOSED is stored; setFuture
            // later sees it and cancels the incoming future.
            if (current != DISPOSED && compareAndSet(current, DISPOSED) && current != null) {
                current.cancel(runner != Thread.currentThread());
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        Future<?> f = get();
        // A null value or a live future counts as not disposed.
        return f == FINISHED || f == DISPOSED;
    }

    /**
     * Associate a future to cancel asynchronously to a non-self thread.
     * @param f the future to associate
     */
    public final void setFuture(Future<?> f) {
        for (;;) {
            Future<?> o = get();
            // With FINISHED stored, the new future is dropped without being cancelled.
            if (o == FINISHED) {
                return;
            }
            if (o == DISPOSED) {
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (compareAndSet(o, f)) {
                return;
            }
        }
    }

    @Override
    public Runnable getWrappedRunnable() {
        return runnable;
    }
}
