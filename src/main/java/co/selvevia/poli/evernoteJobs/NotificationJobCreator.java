/*
 * Maps a job tag to a new job for android-job: only NotificationJob's tag yields one, and any
 * other tag gets null.
 */
package co.selvevia.poli.evernoteJobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class NotificationJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case NotificationJob.TAG:
                return new NotificationJob();
            default:
                return null;
        }
    }
}
