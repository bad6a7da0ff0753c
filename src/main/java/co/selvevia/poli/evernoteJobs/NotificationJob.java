package co.selvevia.poli.evernoteJobs;

import android.app.Activity;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.localNotifications.NotificationSender;
import co.selvevia.poli.models.Post;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Job run by the android-job library for one post; scheduleNotificationJob fills the extras that
 * onRunJob hands to NotificationSender.
 */
public class NotificationJob extends Job {

    public static final String TAG = "Notification sending job";
    //ids que se guardan como parametros
    public static final String MESSAGE_NOTI = "notificationmsg";
    public static final String TITLE_NOTI = "notificationTitle";
    public static final String ID_NOTI = "localNotificaitonId";
    public static final String ID_POST = "postId";

    @Override
    protected Result onRunJob(Params params) {
        // A job with no message fails and shows nothing.
        if(params.getExtras().get(MESSAGE_NOTI) == null)
        {
            return Result.FAILURE;
        }
        NotificationSender notifications = new NotificationSender(params.getExtras(), getContext());
        notifications.sendLocalNotification();
        return Result.SUCCESS;
    }

    public static void scheduleNotificationJob(String postId,long postDate, Post post, String senderName, BaseActivity activity)
    {

        // postDate is the event's time in epoch ms. 1800000 ms is 30 minutes, so the window spans an
        // hour centred on postDate, counted from now as android-job takes it.
        long now = System.currentTimeMillis();
        long startNot = postDate - 1800000 - now;//media hora antes del evento
        long end = postDate + 1800000 - now;//media hora después del evento
        String num = Long.toString(postDate);
        // For example, postDate 1700000012345 gives "2345", so id 2345. Two dates with the same
        // last four digits get the same notification id.
        String numLess = num.substring(num.length()-4);//se toman los ultimos 4 digitos como id de la notificacion
        int idNoti;
        try{
            idNoti = Integer.parseInt(numLess);
        }catch (Exception e)
        {
            UtilLog.LogToConsole(TAG, "Excepcion => " + e.getLocalizedMessage());
            //si no se puede convertir el valor se deja el id de notificacion por defecto 1307
            idNoti = 1307;
        }
        // When either bound is negative, nothing is scheduled and no job id is stored for the
        // post.
        if(startNot >=0 && end >= 0)//solo se programa si la ventana de ejecucion no es negativa
        {
            PersistableBundleCompat extras = new PersistableBundleCompat();
            extras.putString(MESSAGE_NOTI,messageBuilder(post, senderName, activity));
            extras.putString(TITLE_NOTI, activity.getString(R.string.alert_title));//titulo de la notificacion
            extras.putInt(ID_NOTI, idNoti);
            extras.putString(ID_POST, postId);


            // The tag must match the case in NotificationJobCreator, or no job can be built to run
            // this request.
            int newJobId = new JobRequest.Builder(NotificationJob.TAG)
                    .setExecutionWindow(startNot,end)
                    .setExtras(extras)
                    .build()
                    .schedule();
            UtilLog.LogToConsole(TAG, "local notification id => " + idNoti);
            UtilLog.LogToConsole(TAG, "new job id => " + newJobId);
            //se guarda el jobId por medio de preferencias
            activity.preferencesManager.writeIntPreference(postId, newJobId);
        }else
        {
            UtilLog.LogToConsole(TAG, "No se programo trabajo");
        }
    }

    //metodo para cancelar el job, cuando el id es igual a 0 no se creo ninguna notificación
    public static void cancelJob(int jobId)
    {
        // 0 means no job was stored for the post, so the job manager is not called.
        if (jobId == 0)
        {
            return;
        }
        UtilLog.LogToConsole(TAG, "Canceling job => " + jobId);
        JobManager.instance().cancel(jobId);

    }

    public static void cancelAllJobs()
    {
        // Cancels every job known to JobManager, not only notification jobs.
        JobManager.instance().cancelAll();
    }

    /**
     * Builds the notification text from the sender name, the event title and the event day and
     * time.
     */
    private static String messageBuilder(Post post, String name_sender,Activity activity)
    {
        Calendar docDate = Calendar.getInstance();
        docDate.setTimeInMillis(post.getTimestampEventLong());
        // Adding 0 days leaves the date unchanged.
        docDate.add(Calendar.DATE, 0);
        SimpleDateFormat dateformat = new SimpleDateFormat("EEE d", Locale.getDefault());
        // The day part uses the device locale, while the hour always uses Locale.US, giving for
        // example "3:07 PM".
        SimpleDateFormat hoursformat = new SimpleDateFormat("h:mm a", Locale.US);
        String strDate = dateformat.format(docDate.getTime());
        String strHour = hoursformat.format(docDate.getTime());

        return name_sender + " " + activity.getString(R.string.text_lNoti_a)
                + " " +post.text_title_ev + " " + activity.getString(R.string.text_lNoti_b) + " " +
                strDate+" "+activity.getString(R.string.text_lNoti_c) + " " + strHour;
    }

}
