/*
 * Schedules a reminder for a post's event. It computes a delay that fires one day before the
 * event, or twelve hours before when less than a day remains, then passes it to
 * NotificationWorkerScheduler.
 */
package co.selvevia.poli.localNotifications;

import android.app.Activity;

import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.works.NotificationWorkerScheduler;

public class NotificationFactory {

    private final static long timeMin = (60 * 1000);
    private final static long timeHour = (60 * timeMin);
    private final static long timeDay = (24*timeHour);
    private final static long timeMonth = (28*timeDay);
    private final static long timeWeek = (7*timeDay);

    public void createNotification(final Activity activity, Post post, String postId, String authorName){

        // get current time in milliseconds
        long currentTime = System.currentTimeMillis();

        // Milliseconds from now until the event; negative for past events.
        long time2sent = post.getTimestampEventLong() - currentTime;
        // The activity must be a BaseActivity or this cast throws.
        final BaseActivity baseActivity = (BaseActivity) activity;
        // then get delta time from now to next
        long delta = time2sent - timeDay;
        if (delta > 0){
            System.out.println("Se va a enviar en 1 d antes del ev");
        } else {
            // Example: event 20 h away gives 20 - 24 = -4 h, so the delta falls back to 20 - 12 =
            // 8 h.
            System.out.println("Se va a enviar en 12 h antes del ev");
            delta = time2sent - (12 * timeHour);
        }
        // Example: event 10 h away gives 10 - 12 = -2 h, so nothing is scheduled; past events are
        // skipped the same way.
        if (delta > 0) {
            scheduleNotification(postId, delta, post, authorName, baseActivity);
        }
    }


    public void scheduleNotification(String postId, long delay, Post post, String authorName, BaseActivity baseActivity){
        NotificationWorkerScheduler.scheduleNotificationWork(postId, delay, post, authorName, baseActivity);
    }


}
