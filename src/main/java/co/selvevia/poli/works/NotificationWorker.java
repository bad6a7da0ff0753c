/*
 * Background WorkManager job that shows one local reminder notification. It reads the message,
 * title, post id and notification id that NotificationWorkerScheduler put in its input data. It
 * copies them under the same keys into a PersistableBundleCompat for NotificationSender, and
 * returns success once the send call returns.
 */
package co.selvevia.poli.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.selvevia.poli.localNotifications.NotificationSender;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String not_msg = getInputData().getString(NotificationWorkerScheduler.MESSAGE_NOTI);
        String not_title = getInputData().getString(NotificationWorkerScheduler.TITLE_NOTI);
        String postId = getInputData().getString(NotificationWorkerScheduler.ID_POST);
        // The 1307 default matches the scheduler's fallback id, so a missing value and an
        // unparsable time map to the same notification id.
        int id_localNoti = getInputData().getInt(NotificationWorkerScheduler.ID_NOTI, 1307);

        // NotificationSender takes this bundle type, so the input Data is copied key for key.
        // Strings that are absent stay null.
        PersistableBundleCompat args = new PersistableBundleCompat();
        args.putString(NotificationWorkerScheduler.MESSAGE_NOTI, not_msg);
        args.putString(NotificationWorkerScheduler.TITLE_NOTI, not_title);
        args.putInt(NotificationWorkerScheduler.ID_NOTI, id_localNoti);
        args.putString(NotificationWorkerScheduler.ID_POST, postId);

        NotificationSender sender = new NotificationSender(args, getApplicationContext());
        sender.sendLocalNotification();

        return Result.success();
    }
}
