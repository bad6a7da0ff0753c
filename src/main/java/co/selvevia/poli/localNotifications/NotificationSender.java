/*
 * Builds and posts a local notification from a job's extras. The constructor reads title, message,
 * notification id and post id, using defaults for missing keys. sendLocalNotification registers
 * the channel on Android O and later, then posts a high-priority, auto-cancelling notification
 * whose tap opens DetailPostActivity with the post id. The constructor must run first, since it
 * supplies every value the notification shows.
 */
package co.selvevia.poli.localNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import co.selvevia.poli.R;
import co.selvevia.poli.detail.DetailPostActivity;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * Builds and shows a local notification that opens the post detail.
 */

public class NotificationSender {
    private final String TAG = "Notification sender";
    private String notificationTitle, notificationMessage;
    private int notificationId;
    private Context context;
    private String postId;


    /**
     * Null extras throw, but a null context is not checked and fails only when the notification is
     * sent.
     */
    public NotificationSender(PersistableBundleCompat extras, Context context) {
        if (extras == null)
            throw new IllegalArgumentException("Must pass EXTRAS");
        this.context = context;
        String defaultMessage = "Your time is limited, get out go and experience something new!";
        notificationMessage = extras.getString("notificationmsg", defaultMessage);
        notificationTitle =extras.getString("notificationTitle","Hello my friend");
        // Without this key every notification gets id 1234, so each new one replaces the last. The
        // key string must match the one used when the extras are built.
        notificationId = extras.getInt("localNotificaitonId", 1234);
        // May stay null; the detail screen then receives a null postId.
        postId = extras.getString("postId", null);

    }

    public void sendLocalNotification() {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(notificationTitle);
        bigTextStyle.bigText(notificationMessage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // TAG is both the channel id and its name, and the builder below posts to the channel
            // id TAG, so the two must stay equal or notifications go to an unregistered channel.
            String name = TAG;
            String description = "Job demo job";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Re-creating a channel that already exists is allowed, so this runs on every send.
            NotificationChannel mChannel = new NotificationChannel(name, name, importance);
            mChannel.setDescription(description);
            NotificationManager mNotificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent intent = new Intent(context.getApplicationContext(), DetailPostActivity.class);
        intent.putExtra("postId", postId);
        // The request code is the notification id, so each notification keeps its own postId.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id is ignored below Android O, where the priority and defaults set here
        // apply instead.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), TAG)
                .setSmallIcon(R.drawable.ic_statusbar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_statusbar_icon))
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setStyle(bigTextStyle);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());

        // Posting with an id already shown replaces that notification rather than adding another.
        notificationManager.notify(notificationId, mBuilder.build());
    }

}
