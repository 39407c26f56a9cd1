/*
 * Checks sale reminders from adding a reminder through to opening its notification. addRemind
 * stores the reminder and schedules JobScheduler jobs whose ids are request codes built from the
 * product, store and activity ids. runJob plays the system's part by passing a pending job's id
 * and extras to RemindService.onStartJob. The first job raises a notification under its request
 * code and marks the reminder opened, so the later job before the start raises none.
 */
package com.norberel.eat.global.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norberel.eat.entry.EntryActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.params.ProductDetailParams;

import com.norberel.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Sale reminders: stored, scheduled, the job raises the notification once, and opening it shows the product. */
@RunWith(RobolectricTestRunner.class)
public class RemindHelperTest {

    private Context app;
    /**
     * The app's JobScheduler; its pending jobs are the ones addRemind scheduled.
     */
    private JobScheduler jobs;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        jobs = app.getSystemService(JobScheduler.class);
        RemindDao.getInstance().deleteReminds(null, null);
        // the start's requests go to the stub server
        server = StubServer.current;
    }


    /**
     * remindIn and startIn are milliseconds from now, and the sale ends one hour (3600000 ms)
     * after it starts: remind(60000, 600000) reminds in one minute for a sale starting in ten.
     */
    private static RemindParams remind(long remindIn, long startIn) {
        long now = System.currentTimeMillis();
        RemindParams params = new RemindParams();
        params.setProductId(3001);
        params.setStoreId(101);
        params.setActivityId(9);
        params.setProductName("草莓蛋糕");
        params.setRemindTime(now + remindIn);
        params.setStartTime(now + startIn);
        params.setEndTime(now + startIn + 3600000);
        return params;
    }

    /**
     * The job must be pending, or getPendingJob returns null; its extras go into a JobParameters
     * built by hand, as the system would pass them when the job falls due.
     */
    private void runJob(int jobId) {
        JobInfo job = jobs.getPendingJob(jobId);
        RemindService service = Robolectric.setupService(RemindService.class);
        service.onStartJob(new JobParameters(null, null, jobId, job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
    }

    @Test
    public void reminderIsStoredScheduledAndRaisesNotificationOnce() {
        assertTrue(RemindHelper.addRemind(app, remind(60000, 600000)));
        assertTrue(RemindHelper.isRemindSet(3001, 101, 9));
        // The last argument tells the two jobs of one reminder apart: false for the job at the
        // remind time, true for the job before the start.
        int first = RemindHelper.buildRequestCode(3001, 101, 9, false);
        int next = RemindHelper.buildRequestCode(3001, 101, 9, true);
        assertEquals(2, jobs.getAllPendingJobs().size());
        // the first job runs at the remind time, the second 10 s before the start
        assertEquals(60000, jobs.getPendingJob(first).getMinLatencyMillis(), 1000);
        // 600000 to the start minus 10000 gives 590000; both latencies allow 1000 ms because now
        // is read at slightly different moments.
        assertEquals(590000, jobs.getPendingJob(next).getMinLatencyMillis(), 1000);

        runJob(first);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is found under the same request code as the job that raised it.
        Notification notification = shadowOf(manager).getNotification(first);
        assertEquals("草莓蛋糕 马上开抢了", shadowOf(notification).getContentText().toString());
        assertTrue(RemindHelper.isRemindOpened(3001, 101, 9));

        // the job before the start finds it shown already
        runJob(next);
        // Still one notification: the second job sees the reminder already opened and shows
        // nothing.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void openedReminderShowsTheProduct() throws Exception {
        assertTrue(RemindHelper.addRemind(app, remind(60000, 600000)));
        int first = RemindHelper.buildRequestCode(3001, 101, 9, false);
        runJob(first);
        // a later reminder of another product is shown too
        RemindParams other = remind(60000, 600000);
        // Another product id gives other request codes, so its job and notification do not replace
        // the first.
        other.setProductId(3002);
        assertTrue(RemindHelper.addRemind(app, other));
        runJob(RemindHelper.buildRequestCode(3002, 101, 9, false));
        // The content intent of the first product's notification, sent twice below under different
        // app states.
        PendingIntent opened = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(first).contentIntent;

        // the app in front: the product opens at once
        opened.send();
        // Idling the main looper lets the activity start caused by the pending intent be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(ProductDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3001, ((ProductDetailParams) detail.getSerializableExtra("k_product_detail_params")).productId);

        // the app in the background: through EntryActivity to the product
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // A cached-importance process for this package is the state the app treats as being in the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.pkgList = new String[]{app.getPackageName()};
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        opened.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toEntry = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), toEntry.getComponent().getClassName());
        // The intent that reached EntryActivity is replayed into a real EntryActivity, which must
        // pass on to the product detail for product 3001 in store 101.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, toEntry).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detail = shadowOf(entry).getNextStartedActivity();
        assertEquals(ProductDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        ProductDetailParams params = (ProductDetailParams) detail.getSerializableExtra("k_product_detail_params");
        assertEquals(3001, params.productId);
        assertEquals(101, params.storeId);
    }

    @Test
    public void pastReminderIsRejectedAndCancelRemovesIt() {
        // -1000 puts the remind time in the past: addRemind returns false and nothing is stored.
        assertFalse(RemindHelper.addRemind(app, remind(-1000, 600000)));
        assertFalse(RemindHelper.isRemindSet(3001, 101, 9));

        // a start less than 10 s after the remind time gets no second job
        assertTrue(RemindHelper.addRemind(app, remind(60000, 65000)));
        // Start at 65000 and reminder at 60000 would put the second job at 55000, before the
        // reminder, so only one job is scheduled.
        assertEquals(1, jobs.getAllPendingJobs().size());
        // Cancelling removes both the stored reminder and its pending job.
        assertTrue(RemindHelper.cancelRemind(app, 3001, 101, 9));
        assertFalse(RemindHelper.isRemindSet(3001, 101, 9));
        assertEquals(0, jobs.getAllPendingJobs().size());
    }
}
