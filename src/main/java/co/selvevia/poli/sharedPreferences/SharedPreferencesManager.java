package co.selvevia.poli.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local settings of the app: contacts permission flag, messaging token, user name and the
 * reminder id stored per post id.
 */
public class SharedPreferencesManager {

    private static final String PREFS_NAME = "poli_preferences";
    private static final String KEY_CONTACTS_PERM = "contacts_permission";
    private static final String KEY_TOKEN = "fcm_token";
    private static final String KEY_USER_NAME = "user_name";

    private SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getContactsPermStatus() {
        return preferences.getBoolean(KEY_CONTACTS_PERM, false);
    }

    public void setContactPermsToTrue() {
        preferences.edit().putBoolean(KEY_CONTACTS_PERM, true).apply();
    }

    /**
     * null when no token is stored.
     */
    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * A null token removes the stored one.
     */
    public void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String name) {
        preferences.edit().putString(KEY_USER_NAME, name).apply();
    }

    /**
     * Negative when no reminder id is stored for the post.
     */
    public int getIntNotificationId(String postId) {
        return preferences.getInt(postId, -1);
    }

    public void writeIntPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
