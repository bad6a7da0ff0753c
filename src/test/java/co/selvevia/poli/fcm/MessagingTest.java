/*
 * Tests the messaging service in four steps. First it checks that the manifest routes the
 * messaging event to this service. Then it checks that a new token is stored under tokens/<uid>
 * only while a user is signed in, and that removing the token deletes that entry. Finally it
 * checks that an incoming message is logged.
 */
package co.selvevia.poli.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.helpers.UtilFCM;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

public class MessagingTest extends PoliTestCase {

    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Builds, creates and starts the service with the given intent, then runs queued work so any
     * database writes are visible to read.
     */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void newTokenIsWrittenForSignedInUserAndMessagesAreLogged() {
        Intent event = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);

        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t1"));
        // A token that arrives before sign-in is dropped, not stored.
        assertNull(read("tokens"));
        String uid = signIn("+573001234567");
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t2"));
        // The stored map is keyed by the token itself.
        assertEquals(Collections.singletonMap("t2", "en"), read("tokens/" + uid));
        // Log out removes the token the device has now.
        UtilFCM.removeToken(new SharedPreferencesManager(app));
        idle();
        assertNull(read("tokens/" + uid));

        // The event intent resolved above is reused with a title extra, and the first log line
        // under the service tag must mention the arrival.
        deliver(event.putExtra("title", "Hola"));
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").get(0).msg.contains("Notification arrived"));
    }
}
