/*
 * Checks the event reminders. Events in the user's feed that are 30 and 15 hours ahead lead
 * MainActivity to enqueue WorkManager works, with their delays, messages and notification ids
 * checked through the stored WorkSpec; running each work must show a notification that opens the
 * post. The second test schedules a reminder through android-job's NotificationJob, runs it as
 * WorkManager work, and shows that a job without a message fails and posts nothing.
 */
package co.selvevia.poli.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.detail.DetailPostActivity;
import co.selvevia.poli.evernoteJobs.NotificationJob;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

public class ReminderTest extends PoliTestCase {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Writes a post whose event is hoursAhead hours from now, and links it from the user's feed so
     * that MainActivity sees it.
     */
    private static void post(String uid, String id, long hoursAhead) {
        Map<String, Object> post = new HashMap<>();
        post.put("text_content", "Nos vemos");
        post.put("id_author", "someone");
        post.put("id_group", "g1");
        post.put("text_title_ev", "Asado");
        post.put("timestamp", 1L);
        post.put("timestampEvent", System.currentTimeMillis() + hoursAhead * HOUR);
        write("posts/" + id, post);
        write("feed/" + uid + "/" + id, 1L);
    }

    /** Asserts the notification shown under id carries the message and opens the post's detail. */
    private static void assertNotified(Context app, int id, String message, String postId) {
        // Fetches the notification shown under the given id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        assertEquals(message, shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Recordatorio de evento", shown.extras.getString(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DetailPostActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(postId, tap.getStringExtra("postId"));
    }

    @Test
    public void eventsInFeedEnqueueWorksThatPostTheirOwnReminders() throws Exception {
        String uid = signIn("+573001234567");
        post(uid, "p30", 30);
        post(uid, "p15", 15);
        post(uid, "p6", 6);
        start(MainActivity.class, new Intent(app, MainActivity.class));
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag("NotificationWorksCreator").get();
        // Three events lead to only two works; the 6-hour event gets none, and its notification id
        // stays unset (-1).
        assertEquals(2, works.size());
        SharedPreferencesManager prefs = new SharedPreferencesManager(app);
        assertEquals(-1, prefs.getIntNotificationId("p6"));
        Map<String, Data> inputs = new HashMap<>();
        for (WorkInfo work : works) {
            // The input data and initial delay are read from WorkManager's stored WorkSpec, since
            // WorkInfo does not expose them.
            WorkSpec spec = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString());
            String postId = spec.input.getString("postId");
            inputs.put(postId, spec.input);
            // 24 h before an event 30 h ahead, 12 h before one 15 h ahead.
            assertTrue(Math.abs(spec.initialDelay - ("p30".equals(postId) ? 6 : 3) * HOUR) < 60_000);
            // The notification id saved in preferences for each post must match the one the work
            // carries.
            assertEquals(spec.input.getInt("localNotificaitonId", -1), prefs.getIntNotificationId(postId));
            assertTrue(spec.input.getString("notificationmsg").contains(" no olvides el evento Asado el "));
            // Runs the work at once instead of waiting out its delay.
            WorkManagerImpl.getInstance(app).startWork(work.getId().toString());
        }
        idle();
        for (WorkInfo work : works)
            assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
        // Each reminder is shown under its own id, with the work's message, and opens its own
        // post.
        for (String postId : new String[] {"p30", "p15"})
            assertNotified(app, inputs.get(postId).getInt("localNotificaitonId", -1),
                    inputs.get(postId).getString("notificationmsg"), postId);
    }

    @Test
    public void notificationJobRunsThroughAndroidJobAndFailsWithoutMessage() throws Exception {
        signIn("+573001234567");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        Post event = new Post();
        event.text_title_ev = "Asado";
        // An event's time ending in 2345 ms: the notification's id.
        long when = System.currentTimeMillis() / 10_000 * 10_000 + 30 * HOUR + 2345;
        event.timestampEvent = when;
        NotificationJob.scheduleNotificationJob("p1", when, event, "Ana", main);
        Set<JobRequest> requests = JobManager.instance().getAllJobRequests();
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        // Half an hour before the event, counted from now.
        assertTrue(Math.abs(request.getStartMs() - (30 * HOUR - 1800_000)) < 60_000);
        // The job id is what gets saved as the post's notification id.
        assertEquals(request.getJobId(), main.preferencesManager.getIntNotificationId("p1"));
        // android-job 1.4.3 hands the request to WorkManager (its WORK_MANAGER api) as one PlatformWorker.
        assertEquals(WorkInfo.State.SUCCEEDED, run("android-job-" + request.getJobId()));
        String message = request.getExtras().getString("notificationmsg", null);
        assertTrue(message, message.startsWith("Ana no olvides el evento Asado el "));
        assertNotified(app, 2345, message, "p1");

        // A NotificationJob request with no extras, so it has no message.
        int silent = new JobRequest.Builder(NotificationJob.TAG).setExecutionWindow(HOUR, 2 * HOUR).build().schedule();
        assertEquals(WorkInfo.State.FAILED, run("android-job-" + silent));
        assertEquals(Job.Result.FAILURE, JobManager.instance().getAllJobResults().get(silent));
        // The failed job added no notification, and only the first one is shown.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /**
     * Starts the single work under tag as SystemJobService does when its job fires: WorkManager 2.7.1
     * times delays by the real clock, which Robolectric doesn't advance for androidx classes.
     */
    private WorkInfo.State run(String tag) throws Exception {
        // Exactly one work must carry the tag.
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
        assertEquals(1, works.size());
        WorkManagerImpl.getInstance(app).startWork(works.get(0).getId().toString());
        idle();
        // The state is read after idling, once the work has finished.
        return WorkManager.getInstance(app).getWorkInfoById(works.get(0).getId()).get().getState();
    }
}
