/*
 * Launches the splash screen with either the launcher intent or an invite link, and follows it to
 * the next screen. The launch helper advances the main looper in two steps to pin the splash
 * delay: nothing is started at 1900 ms, and the splash is finishing by 2000 ms. The tests cover a
 * signed-out user reaching the welcome screen, a signed-in user reaching the main screen, the
 * invite link passing its group id, and leaving during the splash delaying the move to the next
 * screen.
 */
package co.selvevia.poli.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;
import co.selvevia.poli.welcome.WelcomeActivity;

public class StartTest extends PoliTestCase {

    /** Launches the app as the launcher or a link does; returns the screen it reached after the splash. */
    private Activity launch(Intent intent) {
        SplashActivity splash = start(SplashActivity.class, intent);
        // After 1900 ms nothing may be started yet; the next 100 ms must start the next screen and
        // finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Activity next = follow(splash);
        System.out.println("The app reached " + next.getClass().getSimpleName());
        return next;
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent inviteLink() {
        // Setting the package keeps resolution inside this app, so the check below tests the app's
        // own link filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/poli/groups/?gid=g1"));
        return link.setPackage(app.getPackageName());
    }

    @Test
    public void leavingDuringSplashOpensNothingUntilItShowsAgainThenOpensOnce() {
        // The splash is paused one second in, and three more seconds pass while it is stopped with
        // nothing started. After it resumes, two seconds start exactly one screen: the second call
        // finds the queue empty.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void signedOutReachesWelcome() {
        Activity next = launch(launcher());
        assertTrue(next instanceof WelcomeActivity);
    }

    @Test
    public void signedInReachesMainWithTabsUnderToolbar() {
        signIn("+573001234567");
        // The contact-permission flag is set before every launch that is expected to reach the
        // main screen.
        new SharedPreferencesManager(app).setContactPermsToTrue();
        Activity main = launch(launcher());
        assertTrue(main instanceof MainActivity);
        Toolbar toolbar = main.findViewById(R.id.app_bar);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Poli", toolbar.getTitle().toString());
    }

    @Test
    public void inviteLinkReachesMainOrWelcomeWithItsGroup() {
        // The link must resolve to the same activity as the launcher intent.
        assertEquals(launcher().getComponent(), app.getPackageManager().resolveActivity(inviteLink(), 0)
                .activityInfo.getComponentName());
        // While signed out, the link reaches a screen whose intent carries the group id "g1" as
        // groupInvite.
        assertEquals("g1", launch(inviteLink()).getIntent().getStringExtra("groupInvite"));
        signIn("+573001234567");
        new SharedPreferencesManager(app).setContactPermsToTrue();
        Activity main = launch(inviteLink());
        assertTrue(main instanceof MainActivity);
        assertEquals("g1", main.getIntent().getStringExtra("groupInvite"));
    }
}
