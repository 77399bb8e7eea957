/*
 * Runs a Runnable on an ExecutorService again and again, each call resubmitting this same object,
 * and lets the whole chain be cancelled as a Disposable. Two atomic slots hold futures: futureRef
 * for one handed in through setFuture, and executorFutureRef for the latest self-resubmission.
 * FINISHED is a sentinel meaning disposed; once a slot holds it, any future offered to that slot
 * is cancelled instead of stored. runner records the thread inside call so that cancelling from
 * that thread does not interrupt it.
 */
package app.schedule;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public final class CancellableTask implements Callable,
        Disposable {

    public final Runnable task;

    public final AtomicReference<Future<?>> futureRef;

    public final AtomicReference<Future<?>> executorFutureRef;

    public final ExecutorService executor;

    public Thread runner;

    /**
     * Sentinel compared by identity only; dispose never cancels it because it checks for FINISHED
     * first.
     */
    public static final FutureTask<Void> FINISHED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);

    public CancellableTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.futureRef = new AtomicReference<Future<?>>();
        this.executorFutureRef = new AtomicReference<Future<?>>();
        this.executor = executor;
    }

    /**
     * Retries the compare-and-set until it wins against concurrent updates; if dispose already
     * ran, f is cancelled at once, with interruption only when called from a thread other than
     * runner.
     */
    public final void setFuture(Future<?> f) {
        while (true) {
            Future<?> o = futureRef.get();
            if (o == FINISHED) {
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (futureRef.compareAndSet(o, f)) {
                return;
            }
        }
    }

    @Override
    public final Object call() throws Exception {
        runner = Thread.currentThread();
        try {
            task.run();

            // Resubmit itself so the task keeps running on the executor
            Future<?> d = executor.submit(this);

            // Same retry loop as setFuture but on the executor slot, so a dispose racing with this
            // resubmission still ends up cancelling the new future.
            while (true) {
                Future<?> s = executorFutureRef.get();
                if (s == FINISHED) {
                    d.cancel(runner != Thread.currentThread());
                    break;
                }
                if (executorFutureRef.compareAndSet(s, d)) {
                    break;
                }
            }
            runner = null;

        } catch (Throwable e) {
            // If the task or the submit throws, nothing is resubmitted, so the repetition stops
            // after the error is reported.
            runner = null;
            // Report the error to the global handler
            RxJavaPlugins.onError(e);
        }

        return null;
    }

    @Override
    public final void dispose() {
        {
            // getAndSet marks disposed and takes the old future in one atomic step, so each stored
            // future is cancelled at most once even if dispose is called repeatedly.
            Future<?> o = futureRef.getAndSet(FINISHED);
            if (o != null && o != FINISHED) {
                o.cancel(runner != Thread.currentThread());
            }
        }
        {
            Future<?> o = executorFutureRef.getAndSet(FINISHED);
            if (o != null && o != FINISHED) {
                o.cancel(runner != Thread.currentThread());
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        // Checks only futureRef; dispose sets both slots to FINISHED.
        return futureRef.get() == FINISHED;
    }
}
