/*
 * Runs queued Task objects one after another on a single background HandlerThread, with a database
 * connection held open for each batch. addListener starts the thread lazily and enqueues the task.
 * The thread's Handler is created once its looper is ready; it drains the queue under one
 * connection and closes that connection afterwards. The task list and the busy flag are shared
 * between callers and the worker and are touched only while holding lock. As a result,
 * hasPendingUpdates reports a task as pending from the moment it is enqueued until its batch's
 * connection is closed.
 */
package com.calravik.retail.android.internal.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteClosable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calravik.retail.android.internal.service.storage.Database;
import com.calravik.retail.android.internal.util.PlotLog;

import java.util.LinkedList;

public class DatabaseTaskQueue implements LocationListeners {
  private final Database database;
  private final LinkedList<Task> tasks = new LinkedList();
  /**
   * Assigned on the worker thread in onLooperPrepared and null until then, so wakeUp does nothing
   * before the looper is ready.
   */
  private Handler handler;
  private HandlerThread handlerThread;
  /**
   * True from the moment a task is taken from the queue until the connection for that batch
   * closes.
   */
  private boolean busy = false;
  private final Object lock = new Object();
  private final Context context;

  public DatabaseTaskQueue(Database database, Context context) {
    this.context = context;
    this.database = database;
  }

  private void startThreadIfNeeded() {
    // Always called with lock held, so two concurrent first calls to addListener cannot start two
    // threads.
    if(this.handlerThread != null) {
      return;
    }

    this.handlerThread = new QueueThread();
    this.handlerThread.start();
  }

  // Runs the queued tasks on its own looper while a database connection is open.
  public final class QueueThread extends HandlerThread {

    @Override
    @SuppressLint("HandlerLeak")
    public final void onLooperPrepared() {
      // The no-argument Handler constructor binds to the current thread's looper, which here is
      // this worker thread, so messages are handled off the caller's thread.
      handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
          synchronized(lock) {
            // Returns before opening the database when a wake-up arrives after an earlier message
            // has already drained the queue.
            if (tasks.isEmpty()) {
              return;
            }
          }
          try {
            SQLiteClosable connection = database.open();
            try {
              while(true) {
                Task task;
                // Each task is removed under the lock but run outside it, so addListener and
                // hasPendingUpdates are not blocked while a task runs. Tasks added in the meantime
                // are picked up by the same loop.
                synchronized(lock) {
                  if (tasks.isEmpty()) {
                    break;
                  }
                  task = tasks.removeFirst();
                  busy = true;
                }
                task.run();
              }
            }
            finally {
              if (connection != null) {
                try {
                  connection.close();
                  synchronized(lock) {
                    busy = false;
                  }
                } catch (Exception e) {
                  PlotLog.logError(context, "Plot/BasicDatabaseInitializationService", "Failed to close DB connection", e);
                }
              }
            }
          }
          catch(Throwable t) {
            PlotLog.logError(context, "Plot/BasicDatabaseInitializationService", "Unhandled exception in onPostExecute", t);
          }
        }
      };

      // Drains any tasks added before the handler existed, since wakeUp skipped them while handler
      // was null.
      handler.sendEmptyMessage(0);
    }

    public QueueThread() {
      super("plot");
    }
  }

  private void wakeUp() {
    if (handler != null) {
      handler.sendEmptyMessage(0);
    }
  }

  @Override
  public final boolean hasPendingUpdates() {
    synchronized(lock) {
      return busy || !tasks.isEmpty();
    }
  }

  @Override
  public final void addListener(Task task) {
    synchronized(lock) {
      startThreadIfNeeded();
      tasks.add(task);
    }

    wakeUp();
  }

  @Override
  public final void removeListener(Task task) {
    // Enqueues the task and wakes the worker like addListener, but does not start the thread, so
    // the task waits until the thread exists.
    synchronized(lock) {
      tasks.add(task);
    }

    wakeUp();
  }
}
