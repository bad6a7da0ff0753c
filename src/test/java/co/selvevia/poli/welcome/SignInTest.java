/*
 * Drives phone sign-in end to end through the splash, welcome screen, contacts permission and the
 * sign-in screen, then checks what the app stored for the new user. The contacts provider is faked
 * with fixed numbers, and the expected phone book is built from them in E.164 form. The second
 * test checks that the phone book is rewritten each time the app comes to the foreground, and not
 * when the application is only created.
 */
package co.selvevia.poli.welcome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;
import co.selvevia.poli.splash.SplashActivity;

public class SignInTest extends PoliTestCase {

    /** The device's contacts, served as the contacts provider serves them. */
    private static void contacts(String... numbers) {
        // Every query to the contacts authority returns one Phone.NUMBER column holding the given
        // numbers in order, whatever its uri, projection or selection; the provider's other
        // operations change nothing.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (String n : numbers) cursor.addRow(new Object[]{n});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /**
     * The phone_book node the assertions expect, with each number as both key and value, e.g.
     * book("+573001234567") gives {"+573001234567"="+573001234567"}.
     */
    private static Map<String, Object> book(String... numbers) {
        Map<String, Object> book = new HashMap<>();
        for (String n : numbers) book.put(n, n);
        return book;
    }

    /** Opens the sign-in screen `from` asked for, types the number (null: backs out) and hands back its result. */
    private static void signInScreen(Activity from, String number) {
        // getNextStartedActivity removes the intent from the queue, so the intent handed on to
        // receiveResult is the one this screen was started with.
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(PhoneSignInActivity.class.getName(), asked.getComponent().getClassName());
        Activity screen = start(PhoneSignInActivity.class, asked);
        if (number == null) {
            // No result is set on this path, so the result code sent back is the default
            // RESULT_CANCELED.
            screen.onBackPressed();
        } else {
            ((EditText) screen.findViewById(android.R.id.edit)).setText(number);
            screen.findViewById(android.R.id.button1).performClick();
        }
        // Both paths must close the screen; an empty number would leave it open and fail here.
        assertTrue(screen.isFinishing());
        // Sends the screen's own result code and intent back to `from` as the answer to that
        // request, then idles so the handling runs before the caller asserts.
        shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void signInFromInviteWritesUserTokenAndPhoneBookThenOpensMainWithInvite() {
        contacts("300 123 4567", "+1 650-253-0000");
        // The gid value g1 is expected at the end as the "groupInvite" extra on MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/poli/groups/?gid=g1"));
        SplashActivity splash = start(SplashActivity.class, link.setPackage(app.getPackageName()));
        // Moves the main looper's clock on two seconds so that delayed work posted by the splash
        // has run before follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WelcomeActivity welcome = (WelcomeActivity) follow(splash);
        shadowOf(welcome.getSystemService(TelephonyManager.class)).setNetworkCountryIso("co");

        welcome.findViewById(R.id.button_access).performClick();
        // Robolectric records the permission request and also starts the REQUEST_PERMISSIONS
        // intent checked below.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        Intent asked = shadowOf(welcome).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // Denied for good: the settings dialog shows, and leaving it asks nothing until the button does.
        shadowOf(welcome).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // The denied result opens the app-settings dialog instead of asking again.
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Cancelling the dialog must start nothing more.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        welcome.findViewById(R.id.button_access).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        // The grant has to be in place before the callback, since the callback is invoked directly
        // with the first request's code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Backing out keeps the welcome screen open with no user, and peekNextStartedActivity
        // confirms that nothing was started, without removing anything from the queue.
        signInScreen(welcome, null);
        assertFalse(welcome.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(welcome).peekNextStartedActivity());

        welcome.findViewById(R.id.button_access).performClick();
        signInScreen(welcome, "+573009998877");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A new person is stored with an empty name.
        Map<?, ?> person = (Map<?, ?>) read("people/" + uid);
        assertEquals("", person.get("name"));
        assertEquals("+573009998877", read("phone_active_users/" + uid));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The tokens node maps the current messaging token to "en".
        assertEquals(Collections.singletonMap(token, "en"), read("tokens/" + uid));
        // Both contacts are stored in +country form.
        assertEquals(book("+573001234567", "+16502530000"), read("phone_book/" + uid));
        SharedPreferencesManager preferences = new SharedPreferencesManager(app);
        assertTrue(preferences.getContactsPermStatus());
        assertEquals(token, preferences.getToken());
        // Only a completed sign-in closes the welcome screen and opens MainActivity with the
        // invite.
        assertTrue(welcome.isFinishing());
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("g1", main.getStringExtra("groupInvite"));
    }

    @Test
    public void everyComingToForegroundRewritesPhoneBook() {
        contacts("020 7946 0018", "+57 300 123 4567");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        String uid = signIn("+573009998877");
        // A stale book, so that a rewrite shows as a whole replacement.
        write("phone_book/" + uid, book("+15550000000"));
        new SharedPreferencesManager(app).setContactPermsToTrue();
        // As Android starts the process again: providers first, then the application, which reads the saved flag.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        app.onCreate();
        // Creating the application alone leaves the book as it was.
        assertEquals(book("+15550000000"), read("phone_book/" + uid));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // The first activity in the foreground replaces the whole book, and +15550000000 is gone.
        assertEquals(book("+442079460018", "+573001234567"), read("phone_book/" + uid));

        background(splash);
        // The contacts change while the app is in the background, and the next start must store
        // only the new number.
        contacts("+57 301 000 0000");
        splash.start();
        idle();
        assertEquals(book("+573010000000"), read("phone_book/" + uid));
        // ProcessLifecycleOwner is one per JVM: leave it in the background for later tests.
        background(splash);
    }

    /**
     * ProcessLifecycleOwner sends its pause and stop events only after a delay once the last
     * activity pauses; idling one second between pause and stop lets the process count as
     * backgrounded.
     */
    private static void background(ActivityController<?> activity) {
        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.stop();
    }
}
