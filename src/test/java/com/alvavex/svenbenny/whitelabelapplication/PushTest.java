/*
 * Drives a push message from start to finish: it broadcasts a push-style intent, checks that the
 * receiver queued exactly one job for WhiteLabelJobIntentService, then runs that job's
 * onHandleWork by reflection on a service built with Robolectric. It asserts a single notification
 * naming the issue, launches the activity with the notification's saved intent, and expects the
 * issue preview to show Summer Edition. The backend starts inside the test and tearDown stops it.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuePreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewFragment;
import com.alvavex.svenbenny.whitelabelapplication.gcm.WhiteLabelJobIntentService;
import java.lang.reflect.Method;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aNewIssuePushIsNotifiedAndItsNotificationOpensTheIssuesPreview() throws Exception {
        backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
        Application app = RuntimeEnvironment.getApplication();
        // A message as Google's push service delivers it.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", "gcm")
                .putExtra("payload", "{\"issue\": {\"id\": 2, \"title\": \"Summer Edition\"}}");
        // The payload names issue 2 by id and title, and the notification text is expected to
        // repeat that title.
        app.sendBroadcast(message);
        // Idles the main looper so the receiver has run before the scheduler's pending jobs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // From Android O on, the receiver hands it to the app's job; the job runs as the scheduler would run it.
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(WhiteLabelJobIntentService.class.getName(), jobs.get(0).getService().getClassName());
        // The job is not run through the scheduler; a created service instance gets the same
        // broadcast intent.
        WhiteLabelJobIntentService job = Robolectric.buildService(WhiteLabelJobIntentService.class).create().get();
        // onHandleWork is not public, so it is looked up as a declared method and made accessible
        // before being invoked.
        Method onHandleWork = WhiteLabelJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(job, message);

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        String text = notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text is passed as the failure message, so a mismatch shows what was notified.
        assertTrue(text, text.contains("Summer Edition"));

        // The saved intent is the one the notification's PendingIntent wraps, so launching with it
        // acts like tapping the notification.
        Intent opened = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        WhiteLabelActivity activity = AppHost.launch(WhiteLabelActivity.class, opened).get();
        assertTrue(AppHost.await(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.issue_preview_title)) instanceof IssuePreviewFragment));
        ViewPager pager = activity.findViewById(R.id.issue_preview_item_pager);
        // The preview is checked only once its adapter holds more than one item, so showing Summer
        // Edition means the pager was positioned on it rather than just holding one item.
        assertTrue(AppHost.await(() -> pager.getAdapter().getCount() > 1));
        assertEquals("Summer Edition", ((IssuePreviewAdapter) pager.getAdapter()).getProductInfo(pager.getCurrentItem()).getTitle());
    }
}
