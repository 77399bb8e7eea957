/*
 * Runs issue, issue.xml and vertical downloads as DownloadTasks on a DownloadExecutor backed by a
 * PriorityBlockingQueue, and reports progress, completion and failure to listeners and to an
 * optional DownloadNotifier. A task counts as live only while it is a key of mTasks; completeTask
 * and failDownloadFutureTask remove it under the service lock before reporting, so each task is
 * reported at most once. A whole-issue download is an IssueDownload that collects its tasks and,
 * through onIssueTaskEnded, ends when the last one is gone. mTasks and mIssues are guarded by the
 * service's monitor and saved to preferences after every change, while each listener map locks on
 * itself and callbacks run outside the service lock. restoreState in onCreate and saveState in
 * onDestroy carry the queue from one service instance to the next.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.UnzipPdfData;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tasks.DownloadRequest;
import tasks.DownloadTask;
import tasks.MetadataRequest;
import tasks.VerticalRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Downloads issues, their issue.xml and single verticals, one at a time in priority order
 * (higher first), for clients bound through {@link DownloadBinder}.
 * <p>
 * An issue's URL is that of its package, a ZIP (the .mib); its own files lie beside it on the
 * server in the folder named like the package: "…/issues/1.mib" has "…/issues/1/issue.xml" and
 * each vertical's folder zipped as "…/issues/1/verticals/&lt;link&gt;.zip".
 * <p>
 * A whole issue is fetched as its package and extracted into its directory; when progressive
 * download is allowed, issue.xml comes first and then each vertical's folder. Each extracted
 * vertical gets a ".downloaded" marker. Listeners are called on the download thread and stay
 * registered until removed. The queue is kept in the service's preferences and taken up again
 * when the service is created.
 */
public class MIBDownloadService extends Service {
    private static final String LOG_TAG = "MIBDownloadService";

    /**
     * Name of the private SharedPreferences file holding the queue and the notifier between
     * service instances.
     */
    private static final String PREFS_NAME = "MIBDownloadService";
    /**
     * Keys for the queue as JSON, the notifier's class name and the notifier's own JSON state.
     */
    private static final String QUEUE_KEY = "queue";
    private static final String NOTIFIER_KEY = "notifier";
    private static final String NOTIFIER_STATE_KEY = "notifier_state";
    /**
     * Empty file put into a vertical's folder only after its ZIP has been extracted without error.
     */
    private static final String DOWNLOADED_MARKER = ".downloaded";
    /**
     * Higher priorities run first, so 0 sits below any positive priority.
     */
    private static final int DEFAULT_PRIORITY = 0;

    /* Reasons passed to onFailed, as VerticalLoadingFailedFragment and DownloadExecutor use them. */
    private static final int REASON_UNKNOWN = 0;
    private static final int REASON_NO_NETWORK = 1;
    private static final int REASON_ERROR_DOWNLOADING = 2;
    private static final int REASON_ERROR_LOADING = 3;
    public static final int REASON_CANCELLED = 4;

    /**
     * Constructed with this service and returned by onBind.
     */
    private final DownloadBinder mBinder = new DownloadBinder(this);
    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private DownloadExecutor mExecutor;

    /* Guarded by this: every live task, with its queue entry (null for the parts of an issue). */
    private final Map<DownloadTask, Downloads.DownloadData> mTasks = new LinkedHashMap<>();
    /* Guarded by this: issue downloads by issue URL. */
    private final Map<String, IssueDownload> mIssues = new LinkedHashMap<>();

    /**
     * Per-issue listeners keyed by issue URL; mVerticalListeners keys by verticalKey, e.g.
     * "u#cover". Each map is its own lock, and the CopyOnWriteArrayList values can be iterated
     * while listeners add or remove themselves from a callback.
     */
    private final Map<String, CopyOnWriteArrayList<IssueDownloadListener>> mIssueListeners = new HashMap<>();
    /**
     * Global issue listeners, told about every issue in addition to the per-URL ones.
     */
    private final CopyOnWriteArrayList<IssueDownloadListener> mAllIssueListeners = new CopyOnWriteArrayList<>();
    private final Map<String, CopyOnWriteArrayList<DownloadListener>> mMetadataListeners = new HashMap<>();
    private final Map<String, CopyOnWriteArrayList<DownloadListener>> mVerticalListeners = new HashMap<>();

    /**
     * Volatile since clients set it and the download thread reads it; consulted only when an issue
     * download starts.
     */
    private volatile boolean mProgressiveDownloadAllowed;
    /**
     * Starts true; only the network callback's change from false to true resumes the executor.
     */
    private volatile boolean mConnectionAvailable = true;
    /**
     * Set under the lock right after the last save; run, completeTask, failDownloadFutureTask and
     * saveState check it and then do nothing.
     */
    private volatile boolean mDestroyed;
    /**
     * Read into a local before each use because setDownloadNotifier may replace it from another
     * thread.
     */
    private volatile DownloadNotifier mDownloadNotifier;

    private final BroadcastReceiver mDeleteNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadNotifier notifier = mDownloadNotifier;
            if (notifier != null) {
                // The dismissed notification's extras go to the current notifier; without one the
                // broadcast is ignored.
                notifier.onNotificationRemoved(context, intent.getExtras());
            }
        }
    };

    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Only a recorded outage resumes the queue; a further network appearing while
            // connected changes nothing.
            if (!mConnectionAvailable) {
                setConnectionAvailable(true);
            }
        }
    };

    /**
     * Told about downloads of an issue's metadata or of one vertical.
     */
    public interface DownloadListener {
        /** Bytes so far and the total, -1 while unknown. */
        void onProgress(String url, long downloaded, long total);

        void onComplete(String url);

        /** Reason 1 no network, 2 download failed, 3 not readable (extraction), 4 cancelled, 0 other. */
        void onFailed(String url, int reason);
    }

    /**
     * Told about the download of a whole issue; every callback gets the issue URL.
     */
    public interface IssueDownloadListener {
        /** The issue is extracted, or (progressive) all its verticals are in. */
        void onComplete(String issueUrl);

        /** The package is in; extraction into the directory starts. */
        void onExtractionStarted(String issueUrl);

        /** Bytes of the package so far and the total (-1 while unknown); progressive: verticals done and to do. */
        void onProgress(String issueUrl, long progress, long total);

        /** Progressive only: issue.xml is in the directory, so the issue can be opened. */
        void onMetadataDownloadComplete(String issueUrl);

        /** The same reasons as {@link DownloadListener#onFailed}. */
        void onFailed(String issueUrl, int reason);
    }

    /** One issue download and the tasks it still waits for. */
    private static final class IssueDownload {
        /**
         * The queue entry saved in place of the issue's own tasks.
         */
        final Downloads.DownloadData data;
        /**
         * Tasks the issue still waits for, guarded by the service lock; the issue ends when it is
         * empty.
         */
        final Set<DownloadTask> tasks = new HashSet<>();
        /**
         * -1 while every ended task succeeded; otherwise the first reason, which the issue reports
         * when it ends.
         */
        int failure = -1;
        /**
         * Verticals queued or adopted for a progressive issue; verticalsDone counts those ended,
         * failed ones included.
         */
        int verticals;
        int verticalsDone;
        /**
         * Bytes of the package, or verticals done for a progressive issue; volatile so
         * getIssueDownloadProgress reads them after leaving the lock.
         */
        volatile long progress;
        volatile long total = -1;

        IssueDownload(Downloads.DownloadData data) {
            this.data = data;
        }
    }

    /** The broadcast action of the intent sent when a download notification is dismissed. */
    public static String getDeleteNotificationAction(Context context) {
        // For an app package "a.b" this gives "a.b.mibkit.DELETE_DOWNLOAD_NOTIFICATION"; onCreate
        // registers the receiver for it.
        return context.getPackageName() + ".mibkit.DELETE_DOWNLOAD_NOTIFICATION";
    }

    /** Whether the vertical's folder in the issue directory holds the ".downloaded" marker. */
    public static boolean isVerticalDownloaded(String mibPath, String link) {
        // E.g. mibPath "/d/1" and link "cover" look for "/d/1/verticals/cover/.downloaded".
        return new File(verticalFolder(mibPath, link), DOWNLOADED_MARKER).exists();
    }

    //
    // Service
    //

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before restoreState, which queues the saved downloads on it.
        mExecutor = new DownloadExecutor(this, new PriorityBlockingQueue<Runnable>());

        IntentFilter filter = new IntentFilter(getDeleteNotificationAction(this));
        // From Android 13 a receiver for app broadcasts needs an export flag; this one is not
        // exported, so other apps cannot send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mDeleteNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mDeleteNotificationReceiver, filter);
        }
        // Only networks with the internet capability call onAvailable.
        getConnectivityManager().registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), mNetworkCallback);

        // Last, so the executor, receiver and network callback are ready before the saved
        // downloads start again.
        restoreState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Keeps the queue as it stands, including the running download, for the next start.
     */
    @Override
    public void onDestroy() {
        // Saved and flagged in one locked step, so no task that ends later can overwrite the saved
        // queue, and the running download stays in it.
        synchronized (this) {
            saveState();
            mDestroyed = true;
        }
        // Interrupts the running task; fetch notices at its next read, and no failure is reported
        // since mDestroyed is already set.
        mExecutor.shutdownNow();
        unregisterReceiver(mDeleteNotificationReceiver);
        getConnectivityManager().unregisterNetworkCallback(mNetworkCallback);
        super.onDestroy();
    }

    //
    // Listeners
    //

    public void addIssueDownloadListener(String issueUrl, IssueDownloadListener listener) {
        // A null listener is ignored; one added twice for the same URL is kept once.
        addListener(mIssueListeners, issueUrl, listener);
    }

    /** Told about every issue download, also those taken up from the saved queue. */
    public void addIssueDownloadListener(IssueDownloadListener listener) {
        mAllIssueListeners.addIfAbsent(listener);
    }

    public void addMetadataDownloadListener(String issueUrl, DownloadListener listener) {
        addListener(mMetadataListeners, issueUrl, listener);
    }

    public void addVerticalDownloadListener(String issueUrl, String verticalLink, DownloadListener listener) {
        addListener(mVerticalListeners, verticalKey(issueUrl, verticalLink), listener);
    }

    public void removeIssueDownloadListener(String issueUrl, IssueDownloadListener listener) {
        removeListener(mIssueListeners, issueUrl, listener);
    }

    /** Removes the listener wherever it was added; true if it was. */
    public boolean removeIssueDownloadListener(IssueDownloadListener listener) {
        // Searches the global list and every per-issue list, so callers need not know under which
        // URL it was added.
        boolean removed = mAllIssueListeners.remove(listener);
        synchronized (mIssueListeners) {
            for (CopyOnWriteArrayList<IssueDownloadListener> listeners : mIssueListeners.values()) {
                removed |= listeners.remove(listener);
            }
        }
        return removed;
    }

    public void removeMetadataDownloadListener(String issueUrl, DownloadListener listener) {
        removeListener(mMetadataListeners, issueUrl, listener);
    }

    public void removeVerticalDownloadListener(String issueUrl, String verticalLink, DownloadListener listener) {
        removeListener(mVerticalListeners, verticalKey(issueUrl, verticalLink), listener);
    }

    //
    // Downloads
    //

    public void allowProgressiveDownload(boolean allow) {
        // Read only when an issue download starts, so it does not change issues already running.
        mProgressiveDownloadAllowed = allow;
    }

    public boolean isProgressiveDownloadAllowed() {
        return mProgressiveDownloadAllowed;
    }

    public void downloadIssue(String issueUrl, String userAgent, String directory, IssueDownloadListener listener, String isbn, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays, boolean previewEnabled) {
        downloadIssue(issueUrl, userAgent, directory, listener, DEFAULT_PRIORITY, isbn, productPreviewEnabled, productPreviewApproved, productEntitlementChecked, productPreviewLocationInDays, previewEnabled);
    }

    /**
     * Fetches the issue at issueUrl into directory; a call for an issue already downloading only
     * adds the listener. The preview values are kept with the queue entry (isbn and
     * productPreviewApproved are not used).
     */
    public void downloadIssue(String issueUrl, String userAgent, String directory, IssueDownloadListener listener, int priority, String isbn, boolean productPreviewEnabled, boolean productPreviewApproved, boolean productEntitlementChecked, int productPreviewLocationInDays, boolean previewEnabled) {
        // Added before the duplicate check, so a second call for the same issue still gives its
        // listener the events.
        addIssueDownloadListener(issueUrl, listener);
        IssueDownload issue;
        DownloadTask task = null;
        synchronized (this) {
            if (mIssues.containsKey(issueUrl)) {
                return;
            }
            // productEntitlementChecked is stored as is_product_entitled and
            // productPreviewLocationInDays as product_preview_index; restoreState passes them back
            // in the same positions.
            issue = new IssueDownload(newData(DownloadNotifier.TYPE_ISSUE, issueUrl, userAgent, directory, null, priority,
                    previewEnabled, productPreviewEnabled, productEntitlementChecked, productPreviewLocationInDays));
            DownloadTask metadataTask = null;
            if (mProgressiveDownloadAllowed) {
                // A progressive issue adopts a live issue.xml download for its URL instead of
                // fetching it twice; that task keeps its own queue entry and listeners.
                metadataTask = live(mExecutor.findTaskByUrl(issueUrl));
            }
            if (metadataTask != null) {
                issue.tasks.add(metadataTask);
            } else {
                // A progressive issue starts with issue.xml and queues its verticals once that is
                // in; otherwise the whole package is fetched.
                DownloadRequest request = mProgressiveDownloadAllowed
                        ? new MetadataRequest(issueUrl, userAgent, directory)
                        : new DownloadRequest(issueUrl, userAgent, directory);
                task = newTask(request, priority);
                // Null data: the parts of an issue are saved through the issue's entry, not on
                // their own.
                mTasks.put(task, null);
                issue.tasks.add(task);
            }
            mIssues.put(issueUrl, issue);
            // Saved under the lock so the stored queue matches mIssues and mTasks.
            saveState();
        }
        // The notifier and the executor are called after the lock is released.
        DownloadNotifier notifier = mDownloadNotifier;
        if (notifier != null) {
            notifier.onDownloadAdded(this, new DownloadNotifier.DownloadItem(DownloadNotifier.TYPE_ISSUE, issueUrl, (long) priority));
        }
        // An adopted task is already queued and is not executed again.
        if (task != null) {
            mExecutor.execute(task);
        }
    }

    public void downloadMetadata(String issueUrl, String directory, String userAgent, DownloadListener listener, boolean previewEnabled, boolean productPreviewEnabled, boolean isProductEntitled, int productPreviewIndex) {
        downloadMetadata(issueUrl, directory, userAgent, listener, DEFAULT_PRIORITY, previewEnabled, productPreviewEnabled, isProductEntitled, productPreviewIndex);
    }

    /** Fetches the issue's issue.xml into directory; if it is already downloading, only adds the listener. */
    public void downloadMetadata(String issueUrl, String directory, String userAgent, DownloadListener listener, int priority, boolean previewEnabled, boolean productPreviewEnabled, boolean isProductEntitled, int productPreviewIndex) {
        addMetadataDownloadListener(issueUrl, listener);
        DownloadTask task;
        synchronized (this) {
            // Any live task for this URL counts as a duplicate; the new listener still gets its
            // events.
            if (live(mExecutor.findTaskByUrl(issueUrl)) != null) {
                return;
            }
            task = newTask(new MetadataRequest(issueUrl, userAgent, directory), priority);
            // A standalone entry, so after a restart issue.xml is fetched again with these values.
            mTasks.put(task, newData(Downloads.DownloadData.TYPE_METADATA, issueUrl, userAgent, directory, null, priority,
                    previewEnabled, productPreviewEnabled, isProductEntitled, productPreviewIndex));
            saveState();
        }
        added(task);
        mExecutor.execute(task);
    }

    public void downloadVertical(String issueUrl, String userAgent, String directory, String verticalLink, DownloadListener listener, boolean previewEnabled, boolean productPreviewEnabled, boolean isProductEntitled, int productPreviewIndex) {
        downloadVertical(issueUrl, userAgent, directory, verticalLink, listener, DEFAULT_PRIORITY, previewEnabled, productPreviewEnabled, isProductEntitled, productPreviewIndex);
    }

    /**
     * Fetches one vertical's folder into directory/verticals/verticalLink. If it is already
     * downloading, adds the listener and, while it still waits, gives it the new priority.
     */
    public void downloadVertical(String issueUrl, String userAgent, String directory, String verticalLink, DownloadListener listener, int priority, boolean previewEnabled, boolean productPreviewEnabled, boolean isProductEntitled, int productPreviewIndex) {
        addVerticalDownloadListener(issueUrl, verticalLink, listener);
        DownloadTask task;
        boolean added = false;
        synchronized (this) {
            task = live(mExecutor.findVerticalTask(issueUrl, verticalLink));
            if (task != null) {
                // remove succeeds only while the task still waits in the queue; false means it is
                // running, and it is left as it is.
                if (!mExecutor.remove(task)) {
                    return;
                }
                // The queue orders tasks as they are inserted, so the task is taken out, given the
                // new priority and executed again below; e.g. a waiting vertical at 0 requested
                // again at 5 moves ahead of waiting tasks below 5.
                task.priority = priority;
            } else {
                task = newTask(new VerticalRequest(issueUrl, userAgent, directory, verticalLink), priority);
                mTasks.put(task, newData(Downloads.DownloadData.TYPE_VERTICAL, issueUrl, userAgent, directory, verticalLink, priority,
                        previewEnabled, productPreviewEnabled, isProductEntitled, productPreviewIndex));
                saveState();
                added = true;
            }
        }
        if (added) {
            added(task);
        }
        // Runs both for a new task and for one taken out of the queue above.
        mExecutor.execute(task);
    }

    public void cancelIssueDownload(String issueUrl) {
        List<DownloadTask> tasks;
        synchronized (this) {
            IssueDownload issue = mIssues.get(issueUrl);
            if (issue == null) {
                return;
            }
            // Set before cancelling, so onIssueTaskEnded queues no more verticals and endIssue
            // reports reason 4.
            issue.failure = REASON_CANCELLED;
            // Copied because each cancel ends a task and removes it from issue.tasks.
            tasks = new ArrayList<>(issue.tasks);
        }
        for (DownloadTask task : tasks) {
            // Outside the lock, since cancelling calls listeners.
            cancel(task);
        }
    }

    public void cancelMetadataDownload(String issueUrl) {
        cancel(live(mExecutor.findTaskByUrl(issueUrl)));
    }

    public void cancelVerticalDownload(String issueUrl, String verticalLink) {
        cancel(live(mExecutor.findVerticalTask(issueUrl, verticalLink)));
    }

    /** Cancels every download; each reports reason 4. */
    public void clearTasks() {
        List<String> issueUrls;
        synchronized (this) {
            issueUrls = new ArrayList<>(mIssues.keySet());
        }
        // Issues first; their tasks then leave mTasks, and the second pass cancels the standalone
        // downloads that remain.
        for (String issueUrl : issueUrls) {
            cancelIssueDownload(issueUrl);
        }
        List<DownloadTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(mTasks.keySet());
        }
        for (DownloadTask task : tasks) {
            cancel(task);
        }
    }

    public synchronized boolean isDownloadingIssue(String issueUrl) {
        return mIssues.containsKey(issueUrl);
    }

    public boolean isDownloadingMetadata(String issueUrl) {
        return live(mExecutor.findTaskByUrl(issueUrl)) != null;
    }

    public boolean isDownloadingVertical(String issueUrl, String verticalLink) {
        return live(mExecutor.findVerticalTask(issueUrl, verticalLink)) != null;
    }

    /** Null when the issue is not downloading. */
    public DownloadProgress getIssueDownloadProgress(String issueUrl) {
        IssueDownload issue;
        synchronized (this) {
            issue = mIssues.get(issueUrl);
        }
        // A snapshot: bytes of the package, or verticals done and to fetch once a progressive
        // issue has its issue.xml.
        return issue == null ? null : new DownloadProgress(issue.progress, issue.total);
    }

    public DownloadProgress getMetadataDownloadProgress(String issueUrl) {
        return progressOf(live(mExecutor.findTaskByUrl(issueUrl)));
    }

    public DownloadProgress getVerticalDownloadProgress(String issueUrl, String verticalLink) {
        return progressOf(live(mExecutor.findVerticalTask(issueUrl, verticalLink)));
    }

    public DownloadNotifier getDownloadNotifier() {
        return mDownloadNotifier;
    }

    /** Makes an instance of the class (it needs a public no-argument constructor); false if that fails. */
    public boolean setDownloadNotifier(Class<? extends DownloadNotifier> clazz) {
        try {
            // Replaceable while downloads run; the new notifier hears only later events.
            mDownloadNotifier = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LogUtils.e(LOG_TAG, "Unable to create download notifier " + clazz, e);
            return false;
        }
        synchronized (this) {
            // Saved so restoreState can recreate the notifier by its class name.
            saveState();
        }
        return true;
    }

    //
    // Connection, as DownloadExecutor checks it after each task
    //

    public boolean isConnectionAvailable() {
        NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
        // Connecting counts as available; no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /** A connection that comes back lets the queue go on. */
    public void setConnectionAvailable(boolean available) {
        // false only records the outage; pausing is left to onDisconnected.
        mConnectionAvailable = available;
        if (available) {
            mExecutor.resume();
        }
    }

    /** Holds the queue until a connection is available again. */
    public void onDisconnected() {
        mExecutor.pause();
    }

    /**
     * Ends a task as failed with the given reason and tells its listeners; nothing happens for a
     * task that has already ended.
     */
    public void failDownloadFutureTask(DownloadTask task, int reason) {
        IssueDownload issue;
        synchronized (this) {
            // The removal below makes a task end once: a cancelled task that then fails in run, or
            // that completes, finds itself gone and returns. After destroy nothing is reported,
            // and the saved queue still holds the task.
            if (mDestroyed || !mTasks.containsKey(task)) {
                return;
            }
            mTasks.remove(task);
            // Looked up while the lock still guards mIssues.
            issue = issueOf(task);
            saveState();
        }
        DownloadRequest request = task.request;
        List<DownloadListener> listeners = taskListeners(request);
        // Only standalone downloads tell their own listeners and the notifier; a package task
        // reports through its issue alone.
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onFailed(request.issueUrl, reason);
            }
            DownloadNotifier notifier = mDownloadNotifier;
            if (notifier != null) {
                notifier.onDownloadFailed(this, itemOf(task), reason);
            }
        }
        // A standalone task adopted by an issue reports both ways.
        if (issue != null) {
            onIssueTaskEnded(issue, task, reason);
        }
    }

    //
    // Tasks
    //

    private DownloadTask newTask(DownloadRequest request, int priority) {
        // The callable needs the task that wraps it, which does not exist until the constructor
        // returns, so it reads it through this one-element array.
        final DownloadTask[] task = new DownloadTask[1];
        task[0] = new DownloadTask(new Callable<Void>() {
            @Override
            public Void call() {
                run(task[0]);
                return null;
            }
        }, request, priority);
        return task[0];
    }

    private void run(DownloadTask task) {
        // A task taken from the queue after onDestroy does nothing.
        if (mDestroyed) {
            return;
        }
        DownloadRequest request = task.request;
        File directory = new File(request.directory);
        // Stays 2 while fetching and becomes 3 once the file is in, so errors while extracting
        // report a loading failure.
        int reason = REASON_ERROR_DOWNLOADING;
        File zip = null;
        try {
            if (request instanceof MetadataRequest) {
                // E.g. ".../issues/1.mib" fetches ".../issues/1/issue.xml" into
                // directory/issue.xml.
                fetch(task, issueFolderUrl(request.issueUrl) + "/issue.xml", new File(directory, "issue.xml"));
            } else if (request instanceof VerticalRequest) {
                String link = ((VerticalRequest) request).verticalUrl;
                File folder = verticalFolder(request.directory, link);
                // With the trailing separator, a link such as "../x", or an empty link that
                // resolves to the verticals folder itself, fails the check and nothing is fetched.
                String verticalsBase = new File(directory, "verticals").getCanonicalPath() + File.separator;
                if (!folder.getCanonicalPath().startsWith(verticalsBase)) {
                    throw new IOException("Vertical outside of destination: " + link);
                }
                // The ZIP lies beside its folder as verticals/<link>.zip and is deleted in the
                // finally block whatever the outcome.
                zip = new File(folder.getPath() + ".zip");
                // Uri.encode escapes the link for the URL, "/" and spaces included, e.g. "a b"
                // becomes "a%20b".
                fetch(task, issueFolderUrl(request.issueUrl) + "/verticals/" + Uri.encode(link) + ".zip", zip);
                reason = REASON_ERROR_LOADING;
                extract(zip, folder);
                // Written only after extraction, so a failed or interrupted vertical has no marker
                // and a later progressive run fetches it again.
                new File(folder, DOWNLOADED_MARKER).createNewFile();
            } else {
                // Named after the URL's last segment, e.g. "1.mib" inside directory.
                zip = new File(directory, Uri.parse(request.issueUrl).getLastPathSegment());
                fetch(task, request.issueUrl, zip);
                reason = REASON_ERROR_LOADING;
                extractionStarted(task);
                extract(zip, directory);
                UnzipPdfData.UnzipPdfData(this, directory.getPath());
                // As ProgressiveMigrator marks issues downloaded whole: every vertical is in.
                File[] verticals = new File(directory, "verticals").listFiles(new DirectoryFilter());
                // listFiles gives null when there is no verticals folder, and then no marker is
                // written.
                if (verticals != null) {
                    for (File vertical : verticals) {
                        new File(vertical, DOWNLOADED_MARKER).createNewFile();
                    }
                }
            }
        } catch (IOException e) {
            // A cancelled task was already reported with reason 4 by cancel and is not reported
            // again.
            if (!task.isCancelled()) {
                LogUtils.e(LOG_TAG, "Download of " + request.issueUrl + " failed", e);
                // A download error with no connection becomes reason 1; extraction errors keep 3.
                if (reason == REASON_ERROR_DOWNLOADING && !isConnectionAvailable()) {
                    reason = REASON_NO_NETWORK;
                }
                failDownloadFutureTask(task, reason);
            }
            return;
        } catch (RuntimeException e) {
            // Unchecked errors end with reason 0 whether or not the task was cancelled;
            // failDownloadFutureTask drops the report if the task already ended.
            LogUtils.e(LOG_TAG, "Download of " + request.issueUrl + " failed", e);
            failDownloadFutureTask(task, REASON_UNKNOWN);
            return;
        } finally {
            // zip is set only for verticals and packages, so a fetched issue.xml stays.
            if (zip != null) {
                zip.delete();
            }
        }
        // Reached only when no exception was thrown.
        completeTask(task);
    }

    private void fetch(DownloadTask task, String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Sent only when non-empty; otherwise the connection's default User-Agent goes out.
            if (!TextUtils.isEmpty(task.request.userAgent)) {
                connection.setRequestProperty("User-Agent", task.request.userAgent);
            }
            int code = connection.getResponseCode();
            // Only 200 is accepted; any other code, 206 or an unfollowed redirect included, fails
            // as a download error.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // -1 when the server sends no length, which listeners take as an unknown total.
            long total = connection.getContentLengthLong();
            // The target may already exist; FileOutputStream overwrites it from the start.
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16384];
                long done = 0;
                int read;
                // A first report at 0 tells listeners the total before any bytes arrive.
                progress(task, done, total);
                while ((read = in.read(buffer)) != -1) {
                    // cancel(true) and shutdownNow interrupt this thread; the check between 16 KiB
                    // reads turns that into an IOException that run handles.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("Download of " + url + " interrupted");
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    progress(task, done, total);
                }
            } finally {
                // Closed even when the copy fails; the connection is released after them.
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Unzips into directory; as MibUtil.extractMib, an entry may not lead out of it. */
    private static void extract(File zip, File directory) throws IOException {
        // The trailing separator stops a sibling such as "/d/ab" passing for "/d/a"; an entry like
        // "../x" resolves outside and stops the whole extraction, leaving entries already written
        // on disk.
        String base = directory.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(directory, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Zip entry outside of destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made because a ZIP need not list directory entries before their
                // files.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
        } finally {
            zipFile.close();
        }
    }

    private void progress(DownloadTask task, long done, long total) {
        // Stored for getMetadataDownloadProgress and getVerticalDownloadProgress.
        task.progress = done;
        task.total = total;
        DownloadRequest request = task.request;
        List<DownloadListener> listeners = taskListeners(request);
        // Vertical and issue.xml tasks always get a list, possibly empty, so their bytes never
        // count as issue progress; only a package task, with null, feeds its issue's byte
        // progress.
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onProgress(request.issueUrl, done, total);
            }
        } else {
            IssueDownload issue;
            synchronized (this) {
                issue = issueOf(task);
            }
            if (issue != null) {
                issueProgress(issue, done, total);
            }
        }
        DownloadNotifier notifier = mDownloadNotifier;
        if (notifier != null) {
            // The notifier hears the bytes of every task, the parts of an issue included.
            notifier.onDownloadProgress(this, itemOf(task), done, total);
        }
    }

    private void extractionStarted(DownloadTask task) {
        // Reached for package tasks only; per-issue and global listeners are each called once.
        for (IssueDownloadListener listener : issueListeners(task.request.issueUrl)) {
            listener.onExtractionStarted(task.request.issueUrl);
        }
        DownloadNotifier notifier = mDownloadNotifier;
        if (notifier != null) {
            notifier.onExtractionStarted(this, itemOf(task));
        }
    }

    /** The listeners of a vertical's or an issue.xml's download; null for a whole package's. */
    private List<DownloadListener> taskListeners(DownloadRequest request) {
        if (request instanceof VerticalRequest) {
            // A list, possibly empty, for any vertical or issue.xml request; null only for a
            // package.
            return listeners(mVerticalListeners, verticalKey(request.issueUrl, ((VerticalRequest) request).verticalUrl));
        } else if (request instanceof MetadataRequest) {
            return listeners(mMetadataListeners, request.issueUrl);
        }
        return null;
    }

    private void completeTask(DownloadTask task) {
        IssueDownload issue;
        synchronized (this) {
            // The same once-only rule as failDownloadFutureTask; a task cancelled while finishing
            // returns here.
            if (mDestroyed || !mTasks.containsKey(task)) {
                return;
            }
            mTasks.remove(task);
            issue = issueOf(task);
            saveState();
        }
        DownloadRequest request = task.request;
        List<DownloadListener> listeners = taskListeners(request);
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onComplete(request.issueUrl);
            }
            DownloadNotifier notifier = mDownloadNotifier;
            if (notifier != null) {
                notifier.onDownloadComplete(this, itemOf(task));
            }
        }
        if (issue != null) {
            // -1 marks success for onIssueTaskEnded.
            onIssueTaskEnded(issue, task, -1);
        }
    }

    /**
     * One task of an issue download has ended (reason -1 when it succeeded). After a progressive
     * issue's issue.xml, each vertical not yet downloaded is queued; the issue ends with its last
     * task, failed with the first reason if any task failed.
     */
    private void onIssueTaskEnded(IssueDownload issue, DownloadTask task, int reason) {
        String issueUrl = issue.data.url;
        List<String> links = null;
        // Only a successful issue.xml opens the issue to readers and leads to its verticals.
        if (reason < 0 && task.request instanceof MetadataRequest) {
            for (IssueDownloadListener listener : issueListeners(issueUrl)) {
                listener.onMetadataDownloadComplete(issueUrl);
            }
            try {
                // The file the MetadataRequest has just written into the issue directory.
                links = verticalLinks(new File(issue.data.download_directory, "issue.xml"));
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "Unable to read issue.xml of " + issueUrl, e);
                // An unreadable issue.xml fails the issue with reason 3, and no verticals are
                // queued.
                reason = REASON_ERROR_LOADING;
            }
        }
        List<DownloadTask> queued = new ArrayList<>();
        boolean ended;
        long done;
        long total;
        synchronized (this) {
            // Keeps the first failure; later ones do not replace it.
            if (reason >= 0 && issue.failure < 0) {
                issue.failure = reason;
            }
            // No verticals are queued once the issue has failed or been cancelled.
            if (links != null && issue.failure < 0) {
                for (String link : links) {
                    // Verticals with a marker are skipped and not counted, so an issue started
                    // again after an interruption fetches only what is missing.
                    if (isVerticalDownloaded(issue.data.download_directory, link)) {
                        continue;
                    }
                    // A vertical already downloading on its own, e.g. through downloadVertical, is
                    // adopted rather than fetched twice.
                    DownloadTask vertical = live(mExecutor.findVerticalTask(issueUrl, link));
                    if (vertical == null) {
                        // Parts take the issue's saved priority; null data keeps them out of the
                        // saved queue.
                        vertical = newTask(new VerticalRequest(issueUrl, issue.data.user_agent, issue.data.download_directory, link), (int) issue.data.priority);
                        mTasks.put(vertical, null);
                        queued.add(vertical);
                    }
                    issue.tasks.add(vertical);
                    issue.verticals++;
                }
            }
            // Counted only while the task was still in the set, so an ended task is never counted
            // twice; failed verticals count as done too.
            if (issue.tasks.remove(task) && task.request instanceof VerticalRequest) {
                issue.verticalsDone++;
            }
            // E.g. issue.xml naming three verticals, one marked: after it ends, verticals is 2 and
            // the set holds 2, reported as 0/2; the verticals then give 1/2 and 2/2, and the
            // second ends the issue. If all are marked, the issue ends at once with 0/0.
            ended = issue.tasks.isEmpty();
            if (ended) {
                mIssues.remove(issueUrl);
                saveState();
            }
            done = issue.verticalsDone;
            total = issue.verticals;
        }
        // Progressive: verticals done of those to fetch (the package reports its bytes instead).
        boolean progressive = task.request instanceof MetadataRequest || task.request instanceof VerticalRequest;
        // Progress stops once the issue has failed, though its remaining verticals still run to
        // the end.
        if (progressive && issue.failure < 0) {
            issueProgress(issue, done, total);
        }
        // Executed outside the lock.
        for (DownloadTask vertical : queued) {
            mExecutor.execute(vertical);
        }
        if (ended) {
            // Called after queuing; an issue only ends with an empty task set, so it has no tasks
            // waiting.
            endIssue(issue);
        }
    }

    private void endIssue(IssueDownload issue) {
        String issueUrl = issue.data.url;
        // An issue item with the issue's own priority, as onDownloadAdded got it.
        DownloadNotifier.DownloadItem item = new DownloadNotifier.DownloadItem(DownloadNotifier.TYPE_ISSUE, issueUrl, issue.data.priority);
        DownloadNotifier notifier = mDownloadNotifier;
        for (IssueDownloadListener listener : issueListeners(issueUrl)) {
            // The failure is the first recorded reason, 4 when cancelled.
            if (issue.failure < 0) {
                listener.onComplete(issueUrl);
            } else {
                listener.onFailed(issueUrl, issue.failure);
            }
        }
        if (notifier != null) {
            if (issue.failure < 0) {
                notifier.onDownloadComplete(this, item);
            } else {
                notifier.onDownloadFailed(this, item, issue.failure);
            }
        }
    }

    private void issueProgress(IssueDownload issue, long progress, long total) {
        // Volatile fields, so readers outside the lock see the latest values.
        issue.progress = progress;
        issue.total = total;
        for (IssueDownloadListener listener : issueListeners(issue.data.url)) {
            listener.onProgress(issue.data.url, progress, total);
        }
    }

    private void cancel(DownloadTask task) {
        // Lookups with no live task pass null here.
        if (task == null) {
            return;
        }
        // true interrupts a running task; fetch then stops at its next read.
        task.cancel(true);
        // Takes it out of the queue if it still waits; reason 4 is reported at once, before a
        // running thread has stopped.
        mExecutor.remove(task);
        failDownloadFutureTask(task, REASON_CANCELLED);
    }

    private void added(DownloadTask task) {
        DownloadNotifier notifier = mDownloadNotifier;
        if (notifier != null) {
            notifier.onDownloadAdded(this, itemOf(task));
        }
    }

    /** The task itself while it is live (neither ended nor cancelled), else null. */
    private synchronized DownloadTask live(DownloadTask task) {
        // A task the executor still holds after it ended counts as none, so lookups and duplicate
        // checks rely on mTasks.
        return task != null && mTasks.containsKey(task) ? task : null;
    }

    /** The issue download the task works for; call holding the lock. */
    private IssueDownload issueOf(DownloadTask task) {
        IssueDownload issue = mIssues.get(task.request.issueUrl);
        // The same URL is not enough: a standalone vertical of the issue's URL belongs to it only
        // once adopted into issue.tasks.
        return issue != null && issue.tasks.contains(task) ? issue : null;
    }

    private static DownloadProgress progressOf(DownloadTask task) {
        return task == null ? null : new DownloadProgress(task.progress, task.total);
    }

    private static DownloadNotifier.DownloadItem itemOf(DownloadTask task) {
        DownloadRequest request = task.request;
        if (request instanceof VerticalRequest) {
            // The priority is the task's current one, which downloadVertical may have changed.
            return new DownloadNotifier.DownloadItem(DownloadNotifier.TYPE_VERTICAL, request.issueUrl, ((VerticalRequest) request).verticalUrl, (long) task.priority);
        }
        int type = request instanceof MetadataRequest ? DownloadNotifier.TYPE_METADATA : DownloadNotifier.TYPE_ISSUE;
        return new DownloadNotifier.DownloadItem(type, request.issueUrl, (long) task.priority);
    }

    /** Every vertical issue.xml names (its verticals, table of contents and overlays), once each. */
    private static List<String> verticalLinks(File issueXml) throws Exception {
        // Every vertical element anywhere in the document counts, whatever its parent.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(issueXml).getElementsByTagName("vertical");
        Set<String> links = new LinkedHashSet<>();
        for (int index = 0; index < nodes.getLength(); index++) {
            String link = ((Element) nodes.item(index)).getAttribute("link");
            // getAttribute gives "" when link is missing, so such elements are skipped.
            if (!link.isEmpty()) {
                links.add(link);
            }
        }
        // The LinkedHashSet kept first-seen order and dropped repeats.
        return new ArrayList<>(links);
    }

    /** ".../issues/1.mib" gives ".../issues/1", the folder of the issue's own files. */
    private static String issueFolderUrl(String issueUrl) {
        int dot = issueUrl.lastIndexOf('.');
        return dot > issueUrl.lastIndexOf('/') ? issueUrl.substring(0, dot) : issueUrl;
    }

    private static File verticalFolder(String mibPath, String link) {
        // The link is appended as it is; run checks for a VerticalRequest that the result stays
        // inside verticals.
        return new File(mibPath + File.separator + "verticals" + File.separator + link);
    }

    private static String verticalKey(String issueUrl, String verticalLink) {
        // E.g. issue "u" and link "cover" give "u#cover".
        return issueUrl + "#" + verticalLink;
    }

    private List<IssueDownloadListener> issueListeners(String issueUrl) {
        // Per-issue listeners first, then global ones not already among them, so each is called
        // once; the copy allows removal during callbacks.
        List<IssueDownloadListener> listeners = new ArrayList<>(listeners(mIssueListeners, issueUrl));
        for (IssueDownloadListener listener : mAllIssueListeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return listeners;
    }

    private static <L> List<L> listeners(Map<String, CopyOnWriteArrayList<L>> map, String key) {
        synchronized (map) {
            List<L> listeners = map.get(key);
            // Returns the live list, whose iterators ignore later changes.
            return listeners == null ? Collections.<L>emptyList() : listeners;
        }
    }

    private static <L> void addListener(Map<String, CopyOnWriteArrayList<L>> map, String key, L listener) {
        // Null listeners, as restoreState passes, register nothing.
        if (listener == null) {
            return;
        }
        synchronized (map) {
            CopyOnWriteArrayList<L> listeners = map.get(key);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                map.put(key, listeners);
            }
            listeners.addIfAbsent(listener);
        }
    }

    private static <L> void removeListener(Map<String, CopyOnWriteArrayList<L>> map, String key, L listener) {
        synchronized (map) {
            List<L> listeners = map.get(key);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //
    // Saved state
    //

    private static Downloads.DownloadData newData(int type, String url, String userAgent, String directory, String vertical, int priority,
                                                  boolean previewEnabled, boolean productPreviewEnabled, boolean isProductEntitled, int productPreviewIndex) {
        Downloads.DownloadData data = new Downloads.DownloadData();
        data.type = type;
        data.url = url;
        data.user_agent = userAgent;
        data.download_directory = directory;
        data.vertical = vertical;
        data.priority = priority;
        data.preview_enabled = previewEnabled;
        data.product_preview_enabled = productPreviewEnabled;
        data.is_product_entitled = isProductEntitled;
        data.product_preview_index = productPreviewIndex;
        return data;
    }

    /** Writes the queue and the notifier's state; call holding the lock. */
    private void saveState() {
        // Keeps the queue that onDestroy saved.
        if (mDestroyed) {
            return;
        }
        // Issues first, then standalone entries; parts of issues carry null data and are left out,
        // since the issue's entry brings them back.
        List<Downloads.DownloadData> queue = new ArrayList<>();
        for (IssueDownload issue : mIssues.values()) {
            queue.add(issue.data);
        }
        for (Downloads.DownloadData data : mTasks.values()) {
            if (data != null) {
                queue.add(data);
            }
        }
        Downloads downloads = new Downloads();
        downloads.setQueue(queue);
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        try {
            editor.putString(QUEUE_KEY, downloads.toJson().toString());
            DownloadNotifier notifier = mDownloadNotifier;
            if (notifier != null) {
                JSONObject state = notifier.onSaveState();
                editor.putString(NOTIFIER_KEY, notifier.getClass().getName());
                // A null state removes the key, as putString with null does in SharedPreferences.
                editor.putString(NOTIFIER_STATE_KEY, state == null ? null : state.toString());
            }
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "Unable to save the download queue", e);
            // Nothing is written when JSON fails, so the previously saved queue stays.
            return;
        }
        // apply writes to disk in the background; the in-memory preferences change at once.
        editor.apply();
    }

    /** Takes up the saved notifier and queue; the downloads start again without listeners. */
    private void restoreState() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Read before the notifier is set up, since setDownloadNotifier saves the state, still
        // without downloads, over it.
        String queue = prefs.getString(QUEUE_KEY, null);
        String notifierClass = prefs.getString(NOTIFIER_KEY, null);
        String notifierState = prefs.getString(NOTIFIER_STATE_KEY, null);
        try {
            // The notifier gets its state back only if it could be recreated; a class that is gone
            // or not a DownloadNotifier is logged, and the queue is restored without one.
            if (notifierClass != null && setDownloadNotifier(Class.forName(notifierClass).asSubclass(DownloadNotifier.class)) && notifierState != null) {
                mDownloadNotifier.onRestoreState(new JSONObject(notifierState));
            }
        } catch (ClassNotFoundException | ClassCastException | JSONException e) {
            LogUtils.e(LOG_TAG, "Unable to restore the download notifier", e);
        }
        if (queue == null) {
            return;
        }
        List<Downloads.DownloadData> entries;
        try {
            entries = new Downloads(queue).getQueue();
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "Unable to restore the download queue", e);
            return;
        }
        for (Downloads.DownloadData data : entries) {
            // Saved priorities are long and are cast back.
            int priority = (int) data.priority;
            // Issue entries are matched on DownloadNotifier.TYPE_ISSUE, the type newData stored
            // for them.
            if (data.type == DownloadNotifier.TYPE_ISSUE) {
                // Each entry goes through the public methods with a null listener, so duplicates
                // merge as for a client call and the queue is saved again; isbn and
                // productPreviewApproved get null and false, which downloadIssue does not use.
                downloadIssue(data.url, data.user_agent, data.download_directory, null, priority, null,
                        data.product_preview_enabled, false, data.is_product_entitled, data.product_preview_index, data.preview_enabled);
            } else if (data.type == Downloads.DownloadData.TYPE_METADATA) {
                downloadMetadata(data.url, data.download_directory, data.user_agent, null, priority,
                        data.preview_enabled, data.product_preview_enabled, data.is_product_entitled, data.product_preview_index);
            } else if (data.type == Downloads.DownloadData.TYPE_VERTICAL) {
                downloadVertical(data.url, data.user_agent, data.download_directory, data.vertical, null, priority,
                        data.preview_enabled, data.product_preview_enabled, data.is_product_entitled, data.product_preview_index);
            }
        }
    }
}
