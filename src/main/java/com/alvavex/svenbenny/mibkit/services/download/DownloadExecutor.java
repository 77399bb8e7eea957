/*
 * Runs DownloadTask runnables on a pausable pool whose core and maximum size are both one, keeping
 * the task in progress in tasks. beforeExecute adds each task there. afterExecute removes it,
 * reads its outcome, reports a cancellation to the service, checks connectivity and may then fire
 * queueCompleteListener. Both finder methods search the running task first and then the waiting
 * queue. Any runnable that is not a DownloadTask makes beforeExecute and afterExecute throw
 * IllegalArgumentException.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.PausableThreadPoolExecutor;

import tasks.DownloadRequest;
import tasks.DownloadTask;
import tasks.MetadataRequest;
import tasks.VerticalRequest;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class DownloadExecutor extends PausableThreadPoolExecutor {
    /**
     * A concurrent queue, so the finders can iterate it from other threads while the worker thread
     * adds and removes entries.
     */
    public ConcurrentLinkedQueue<DownloadTask> tasks = new ConcurrentLinkedQueue<>();
    public OnQueueComplete queueCompleteListener;
    public final MIBDownloadService service;

    public DownloadExecutor(MIBDownloadService service, BlockingQueue<Runnable> workQueue) {
        super(1, 1, 0, TimeUnit.SECONDS, workQueue);

        this.service = service;
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (!(r instanceof DownloadTask)) {
            throw new IllegalArgumentException();
        }
        DownloadTask future = (DownloadTask) r;
        // Removed before get(), so the finders stop seeing the task and isWaitingToStart sees no
        // running task when the listener check below runs.
        tasks.remove(future);
        try {
            // Called only to learn the outcome: a failure is logged, and a cancelled task is
            // reported to the service with reason 4.
            future.get();

        } catch (InterruptedException e) {
            LogUtils.e("DownloadExecutor", "Execution was interrupted", e);
        } catch (ExecutionException e) {
            LogUtils.e("DownloadExecutor", "Execution failed", e);

        } catch (CancellationException e) {
            service.failDownloadFutureTask(future, 4);

        } finally {
            // Runs after every outcome; when the service reports no connection, its flag is set
            // false and onDisconnected is called.
            if (!service.isConnectionAvailable()) {
                service.setConnectionAvailable(false);
                service.onDisconnected();
            }
        }

        // With one worker and the finished task already removed, tasks is empty here, so the
        // listener fires only when nothing is left waiting. Two queued tasks make isWaitingToStart
        // true and give no callback; an empty queue gives the callback.
        if (queueCompleteListener != null && !isWaitingToStart()) {
            queueCompleteListener.onQueueComplete();
        }
    }

    @Override
    public final void beforeExecute(Thread t, Runnable r) {
        if (!(r instanceof DownloadTask)) {
            throw new IllegalArgumentException();
        }
        tasks.add((DownloadTask) r);
        super.beforeExecute(t, r);
    }

    public final DownloadTask findTaskByUrl(String url) {
        for (DownloadTask task : tasks) {
            DownloadRequest request = task.request;
            // Only metadata requests match, so an issue or vertical task with the same issue URL
            // is skipped. A null url throws NullPointerException.
            if (request instanceof MetadataRequest && url.equals(request.issueUrl))
                return task;
        }
        // Tasks not yet started; the cast assumes the queue holds only DownloadTasks.
        for (Runnable runnable : getQueue()) {
            DownloadTask task = (DownloadTask) runnable;
            DownloadRequest request = task.request;
            if (request instanceof MetadataRequest && url.equals(request.issueUrl))
                return task;
        }
        return null;
    }

    public final DownloadTask findVerticalTask(String issueUrl, String verticalPlistUrl) {
        for (DownloadTask dt : tasks) {
            if (dt.request instanceof VerticalRequest) {
                VerticalRequest vr = (VerticalRequest) dt.request;
                if (issueUrl.equals(vr.issueUrl) && verticalPlistUrl.equals(vr.verticalUrl)) {
                    return dt;
                }
            }
        }

        for (Runnable r : getQueue()) {
            DownloadTask dt = (DownloadTask) r;
            if (dt.request instanceof VerticalRequest) {
                VerticalRequest vr = (VerticalRequest) dt.request;
                if (issueUrl.equals(vr.issueUrl) && verticalPlistUrl.equals(vr.verticalUrl)) {
                    return dt;
                }
            }
        }

        return null;
    }

    public final boolean isWaitingToStart() {
        return !getQueue().isEmpty() && tasks.isEmpty();
    }

    public interface OnQueueComplete {
        void onQueueComplete();
    }
}
