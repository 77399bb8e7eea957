package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A queued download. Higher priorities run first, equal ones in the order they were made; the
 * priority may only change while the task is out of the executor's queue.
 */
public class DownloadTask extends FutureTask<Void> implements Comparable<DownloadTask> {
    private static final AtomicLong sSequence = new AtomicLong();

    public final DownloadRequest request;
    public volatile int priority;
    /** Bytes fetched so far and the total, -1 while unknown. */
    public volatile long progress;
    /**
     * -1 until the size is known; progress starts at 0.
     */
    public volatile long total = -1;
    /**
     * Taken from one counter shared by all tasks, so equal priorities keep creation order across
     * threads.
     */
    private final long mSequence = sSequence.getAndIncrement();

    public DownloadTask(Callable<Void> callable, DownloadRequest request, int priority) {
        super(callable);
        this.request = request;
        this.priority = priority;
    }

    @Override
    public int compareTo(DownloadTask other) {
        if (priority != other.priority) {
            // Reversed so a priority queue's head is the highest: priority 5 runs before priority
            // 1.
            return priority > other.priority ? -1 : 1;
        }
        // Equal only for a task with itself, since each task takes its own sequence number.
        return mSequence < other.mSequence ? -1 : (mSequence > other.mSequence ? 1 : 0);
    }
}
