/*
 * Keeps the device's FCM registration token recorded in Firebase under tokens/<uid>/<token>, with
 * the user's locale as the value, and mirrors the last written token in shared preferences.
 * writeToken fetches and writes a token only when preferences hold none. writeTokenOnRefresh
 * writes a token handed in from a refresh, and removeToken deletes the stored token and clears the
 * preference. The topic methods subscribe or unsubscribe and log the outcome.
 */
package co.selvevia.poli.helpers;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Map;

public class UtilFCM {

    private static final String TAG = "Util token";

    /** @param repo: is the repository to access Shared Prefs
     * @param locale: locale of the user, stored with the token */

    public static void writeToken(final SharedPreferencesManager repo, final String locale) {
        // A token already in preferences counts as written, so the method returns without
        // fetching. After removeToken clears it, the next call writes again.
        String mToken = repo.getToken();
        // Read before the early return and captured for the callbacks; requires a signed-in user.
        final String uid = UtilFirebase.getUid();
        if (mToken != null) {
            return;
        }

        final DatabaseReference reference = UtilFirebase.getBaseRef();
        // The token request starts on a background thread. Its completion listener, added without
        // an executor, runs on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // On failure nothing is written and preferences stay empty, so a
                                // later call tries again.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                final String token = task.getResult();
                                ArrayList keys = new ArrayList<>();
                                ArrayList<Object> values = new ArrayList<>();
                                // For example, uid "u1", token "t9" and locale "es" give
                                // {"tokens/u1/t9": "es"}. As a multi-path update, this leaves
                                // other tokens under tokens/u1 in place.
                                keys.add(FirebasePaths.PATH_TOKENS + "/" + uid + "/" + token);
                                values.add(locale);
                                Map mDataToUpate = UtilMap.getMyMap(keys, values);

                                reference.updateChildren(mDataToUpate)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Only a stored token counts as written.
                                                if (task.isSuccessful()) repo.setToken(token);
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                UtilLog.LogToConsole(TAG, "Error en escritura de token en DB" + e.getMessage());
                                            }
                                        });
                            }
                        });
            }
        });
    }

    public static void writeTokenOnRefresh(final SharedPreferencesManager repo, final String freshToken, final String locale) {
        FirebaseUser currentFirebaseUser = UtilFirebase.getCurrentUser();
        // Returns when nobody is signed in, which also keeps getUid from dereferencing a null
        // user.
        if (currentFirebaseUser == null) {
            return;
        }

        final String uid = UtilFirebase.getUid();

        // No token to write
        if (freshToken == null) {
            return;
        }

        final DatabaseReference reference = UtilFirebase.getBaseRef();
        // Write new token to Firebase
        ArrayList keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        // Same path layout as writeToken. Once written, the fresh token replaces the shared
        // preferences copy, which removeToken deletes at log out.
        keys.add(FirebasePaths.PATH_TOKENS + "/" + uid + "/" + freshToken);
        values.add(locale);
        Map mDataToUpate = UtilMap.getMyMap(keys, values);

        // As in writeToken, only the one token path is touched, and preferences change only on
        // success.
        reference.updateChildren(mDataToUpate)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) repo.setToken(freshToken);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        UtilLog.LogToConsole(TAG, "Error en escritura de token en DB");
                    }
                });
    }

    public static void subscribeToTopic(final String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The outcome is only logged; callers get no result back.
                        String msg = "User subscribed to topic " + topic;
                        if (!task.isSuccessful()) {
                            msg = "User fail to subscribe to topic " + topic;
                        }
                        UtilLog.LogToConsole(TAG, msg);
                    }
                });
    }

    public static void unsuscribeFromTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "User unsubscribed to topic " + topic;
                        if (!task.isSuccessful()) {
                            msg = "User fail to usubscribe to topic " + topic;
                        }
                        UtilLog.LogToConsole(TAG, msg);
                    }
                });
    }

    public static void removeToken(final SharedPreferencesManager repo) {
        String mToken = repo.getToken();
        // Call while the user is still signed in, since the path is built from the current uid.
        String uid = UtilFirebase.getUid();

        if (mToken == null) {
            return;
        }
        DatabaseReference reference = UtilFirebase.getBaseRef();
        ArrayList keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        keys.add(FirebasePaths.PATH_TOKENS + "/" + uid + "/" + mToken);
        // A null value in updateChildren deletes the node at that path.
        values.add(null);
        Map mDataToUpate = UtilMap.getMyMap(keys, values);
        reference.updateChildren(mDataToUpate)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // onComplete fires on success and on failure alike, so the stored
                        // preference is cleared in both cases.
                        repo.setToken(null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        UtilLog.LogToConsole(TAG, "Error en escritura de token en DB" + e.getMessage());
                    }
                });
    }
}
