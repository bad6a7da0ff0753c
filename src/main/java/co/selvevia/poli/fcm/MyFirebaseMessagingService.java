package co.selvevia.poli.fcm;

import android.content.SharedPreferences;

import co.selvevia.poli.helpers.UtilFCM;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

/**
 * Receives FCM token refreshes and incoming messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**Tag para generar los Logs*/
    private static final String TAG = "MyFirebaseMsgService";

    /**SharedPreferences para la escritura de informacion*/
    public SharedPreferences sharedPreferences;

    /**Editor de SharedPreferences para escribir la preferencia*/
    public SharedPreferences.Editor editor;


    /**
     * Called when a new token is generated.
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        // Every new token is stored again, together with the device language.
        sendRegistrationToServer(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Incoming messages are only logged. Nothing is shown to the user from here.
        UtilLog.LogToConsole(TAG, "Notification arrived => " + remoteMessage);
    }


    /**
     * Stores the token together with the device language.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // This is the locale's language code, for example "es" or "en".
        String defaultLn = Locale.getDefault().getLanguage();
        UtilFCM.writeTokenOnRefresh(new SharedPreferencesManager(this), token, defaultLn);

    }

}
