package co.selvevia.poli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import co.selvevia.poli.infoServices.GroupInfoService;
import co.selvevia.poli.infoServices.UserInfoService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The app as Android starts it: Robolectric makes PoliApp from the manifest. What Android itself
 * would set up at start (WorkManager's initialisation) is set up here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PoliTestCase {

    protected Application app;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // A new process starts with empty caches; the tests' JVM would keep them from test to test.
        GroupInfoService.groups.clear();
        UserInfoService.users.clear();
    }

    /** Signs in as the stand-in's sign-in screen does; returns the uid. */
    protected static String signIn(String phone) {
        return FirebaseAuth.getInstance().signInWithPhoneNumber(phone).getUid();
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    protected static void write(String path, Object value) {
        ref(path).setValue(value);
        idle();
    }

    protected static Object read(String path) {
        Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** Runs what the main thread and the AsyncTask threads have queued, until both are quiet. */
    protected static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Picasso, which loads on its own threads and hands over after a 200 ms batch delay, to show a picture of that size. */
    protected static void awaitPicture(Supplier<ImageView> view, int width, int height) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ImageView shown = view.get();
            if (shown != null && shown.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
                if (bitmap.getWidth() == width && bitmap.getHeight() == height) return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the picture is not shown");
    }

    /** Takes the fragment's view away and makes a new one for the same fragment, as coming back from the back stack does. */
    protected static void recreateView(Fragment fragment) {
        View old = fragment.getView();
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        ((ViewGroup) old.getParent()).removeView(old);
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        idle();
    }

    /** Starts, resumes and shows the activity that the intent names, as Android would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity that the given one started, started in turn. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
