package co.selvevia.poli.base;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import co.selvevia.poli.asynctasks.Tasks;
import co.selvevia.poli.evernoteJobs.NotificationJobCreator;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.lifecycleManager.LifeCycleObserver;
import co.selvevia.poli.lifecycleManager.LifecycleCallbacks;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

import com.evernote.android.job.JobManager;

public class PoliApp extends MultiDexApplication implements LifecycleCallbacks {

    private LifeCycleObserver manager;
    private SharedPreferencesManager sharedPreferencesManager;
    private Boolean contactsPermission;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        contactsPermission = false;
        manager = new LifeCycleObserver(this);

        //get contacts permission
        sharedPreferencesManager = new SharedPreferencesManager(this);
        // Read once per process, so a later change to the stored status takes effect only after a
        // restart.
        contactsPermission = sharedPreferencesManager.getContactsPermStatus();

        // The JobManager is created here so that it exists before any scheduled notification job
        // runs.
        JobManager.create(this).addJobCreator(new NotificationJobCreator());
        setupListener(manager);
    }

    private void setupListener(LifeCycleObserver manager){
        // This observes the whole process, so onForeground fires each time the app comes to the
        // foreground, and contacts are uploaded again each time.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(manager);
    }


    private void writeContacts(){
        // The upload needs both the saved permission and a signed-in user.
        if (contactsPermission && UtilFirebase.getCurrentUser() != null) {
                Tasks.taskWriteMyContactsToFirebase(this);
            }
    }


    @Override
    public void onForeground() { writeContacts(); }

    @Override
    public void onBackground() {}
}
