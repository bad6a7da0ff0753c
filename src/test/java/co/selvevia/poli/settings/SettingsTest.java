/*
 * Tests the settings screen, reached the way a user reaches it: through the settings item in the
 * main screen's toolbar menu. The click helper returns the next intent the screen started, so each
 * row check sees only what its own tap started. One test checks the share, rate, terms and privacy
 * rows and the toolbar's back button. The other checks that logging out removes only this device's
 * token, cancels the scheduled reminder, signs out and opens the welcome screen.
 */
package co.selvevia.poli.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.helpers.Constants;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;
import co.selvevia.poli.welcome.WelcomeActivity;
import co.selvevia.poli.works.NotificationWorkerScheduler;

public class SettingsTest extends PoliTestCase {

    private SettingsActivity open() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        Toolbar bar = main.findViewById(R.id.app_bar);
        // Performing the menu action runs the main screen's menu handling, which is expected to
        // start the settings screen, and follow then returns that screen.
        bar.getMenu().performIdentifierAction(R.id.item_settings, 0);
        return (SettingsActivity) follow(main);
    }

    private Intent click(SettingsActivity settings, int row) {
        settings.findViewById(row).performClick();
        idle();
        // Taking the intent removes it from the queue, so the next click sees only what its own
        // tap started.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void opensFromFeedMenuAndEachRowStartsItsIntent() {
        signIn("+573001234567");
        SettingsActivity settings = open();
        // Sharing is expected to open a chooser that wraps a send intent whose text is the share
        // message, a space, then the store link.
        Intent chooser = click(settings, R.id.text_view_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(settings.getString(R.string.txt_share_app_msg) + " " + Constants.URL_PLAY,
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The rows and the expected addresses are parallel arrays, paired by index.
        int[] rows = {R.id.text_view_rate, R.id.text_view_terms, R.id.text_view_priv};
        String[] urls = {Constants.URL_PLAY, "https://www.company.example/app/terminos",
                "https://www.company.example/app/privacidad"};
        for (int i = 0; i < rows.length; i++) {
            Intent view = click(settings, rows[i]);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        Toolbar bar = settings.findViewById(R.id.nav_bar);
        assertEquals("Ajustes", bar.getTitle().toString());
        assertNotNull(bar.getNavigationIcon());
        // The toolbar's navigation button is its ImageButton child, and clicking it is expected to
        // finish the settings screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logOutRemovesTokenCancelsRemindersSignsOutAndOpensWelcome() throws Exception {
        String uid = signIn("+573001234567");
        // The user has two tokens. The preferences hold tok1 as this device's token, so logout
        // must delete tok1 and keep tok2.
        write("tokens/" + uid, Collections.singletonMap("tok1", "es"));
        write("tokens/" + uid + "/tok2", "en");
        SharedPreferencesManager prefs = new SharedPreferencesManager(app);
        prefs.setToken("tok1");
        SettingsActivity settings = open();
        Post event = new Post();
        // The event is set 30 hours ahead, and the scheduler is given a six-hour value, so one
        // reminder work is queued before logout.
        event.timestampEvent = System.currentTimeMillis() + 30 * 3600_000L;
        NotificationWorkerScheduler.scheduleNotificationWork("p1", 6 * 3600_000L, event, "Ana", settings);
        idle();
        Intent welcome = click(settings, R.id.text_view_logout);
        assertEquals(Collections.singletonMap("tok2", "en"), read("tokens/" + uid));
        assertNull(prefs.getToken());
        // Exactly one work carries the tag, and logout must leave it cancelled, not removed.
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag("NotificationWorksCreator").get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.CANCELLED, works.get(0).getState());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    }
}
