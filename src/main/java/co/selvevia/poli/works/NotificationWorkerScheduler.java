/*
 * Schedules and cancels the delayed reminder notifications that NotificationWorker displays.
 * scheduleNotificationWork builds the reminder text from the post, enqueues a one-time work
 * request under a shared tag, and saves the derived notification id in preferences under the post
 * id. cancelAllNotificationWorks removes every request carrying that tag.
 */
package co.selvevia.poli.works;

import android.app.Activity;
import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.models.Post;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationWorkerScheduler {
    private static final String TAG = "NotificationWorksCreator";


    public static final String MESSAGE_NOTI = "notificationmsg";
    public static final String TITLE_NOTI = "notificationTitle";
    public static final String ID_NOTI = "localNotificaitonId";
    public static final String ID_POST = "postId";

    /**
     * @param postId                Id del post
     * @param time                  Retraso hasta la notificacion, en milisegundos
     * @param post                  Post del recordatorio
     * @param authorName            Nombre con el que empieza el mensaje
     * @param mActivity             Base activity desde la que se programa el recordatorio
     */

    public static void scheduleNotificationWork(String postId, long time, Post post, String authorName, BaseActivity mActivity) {

        // Thirty minutes in milliseconds (1,800,000). A delay shorter than this makes time_diff
        // negative and skips scheduling.
        long min30 = 1000 * 60 * 30;

        long time_diff = time - min30;
        long time_diff2 = time + min30;


        // The notification id is the last five decimal digits of the delay. For example, 1,234,567
        // ms gives "34567" and id 34567.
        String st_noti_id = Long.toString(time);

        int noti_id;
        try{
            String noti_id_lastfive = st_noti_id.substring(st_noti_id.length() - 5);
            noti_id = Integer.parseInt(noti_id_lastfive);

        } catch (Exception e){
            UtilLog.LogToConsole(TAG, "Excepcion => "+e.getLocalizedMessage());
            noti_id = 1307;


        }

        // For example, one hour (3,600,000 ms) gives time_diff 1,800,000 and is scheduled, while
        // 20 minutes gives a negative time_diff and nothing is enqueued.
        if (time_diff < 0 || time_diff2 < 0) {
            UtilLog.LogToConsole(TAG, "No se programo trabajo");
        } else {

            Data data = new Data.Builder()
                    .putString(NotificationWorkerScheduler.MESSAGE_NOTI, messageBuilder(post, authorName, mActivity))
                    .putString(NotificationWorkerScheduler.TITLE_NOTI, mActivity.getString(R.string.alert_title))
                    .putString(NotificationWorkerScheduler.ID_POST, postId)
                    .putInt(ID_NOTI, noti_id)
                    .build();
            // The initial delay is the full time value, and the tag lets
            // cancelAllNotificationWorks find this request.
            OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInitialDelay(time, TimeUnit.MILLISECONDS)
                    .setInputData(data)
                    .addTag(TAG)
                    .build();
            WorkManager
                    .getInstance(mActivity)
                    .enqueue(notificationWork);
            UtilLog.LogToConsole(TAG, "notification will be sent in " + time / (1000 * 60) + " minutes");
            UtilLog.LogToConsole(TAG, "local notification work id => "+noti_id);
            // Stores the notification id under the post id as key, one entry per post.
            mActivity.preferencesManager.writeIntPreference(postId, noti_id);


        }

    }

    public static void cancelAllNotificationWorks(Context context) {

        WorkManager.getInstance(context).cancelAllWorkByTag(TAG);

    }

    private static String messageBuilder(Post post, String authorName, Activity mActivity) {
        // The calendar is set to the event's timestamp. Adding zero days leaves it unchanged.
        Calendar calendarInit = Calendar.getInstance();
        calendarInit.setTimeInMillis(post.getTimestampEventLong());
        calendarInit.add(Calendar.DAY_OF_MONTH, 0);
        SimpleDateFormat dateformat = new SimpleDateFormat("EEE d", Locale.getDefault());
        // The date uses the device locale, while the hour uses the US locale, so AM/PM markers
        // always appear in English, as in "7:30 PM".
        SimpleDateFormat hoursformat = new SimpleDateFormat("h:mm a", Locale.US);
        String dateString_init_date = dateformat.format(calendarInit.getTime());
        String dateString_init_hour = hoursformat.format(calendarInit.getTime());


        // Joins author, first fragment, event title, second fragment, date, third fragment and
        // hour, each separated by one space.
        return authorName + " " + mActivity.getString(R.string.text_lNoti_a) + " " + post.text_title_ev + " " +
                mActivity.getString(R.string.text_lNoti_b) + " " + dateString_init_date + " " +
                mActivity.getString(R.string.text_lNoti_c) + " " + dateString_init_hour;

    }


}
