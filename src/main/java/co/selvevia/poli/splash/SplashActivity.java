/*
 * Shows the splash layout and, on each start, reads an optional "gid" query parameter from the
 * launch intent's data URI. After a two-second delay it routes the user. If a Firebase user exists
 * and the stored contacts-permission flag is true, it opens the main screen. Otherwise it opens
 * the permission or welcome flow. The group id is passed along when present, and the splash then
 * closes itself. onCreate runs configurePreferencesManager before onStart schedules the check that
 * reads preferencesManager.
 */
package co.selvevia.poli.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.welcome.WelcomeActivity;

public class SplashActivity extends BaseActivity {

    /* Constants */

    private static final String TAG = "SplashActivity";

    /* Objects */

    private String groupId;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        configurePreferencesManager();
        checkForInviteLink();
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkForInviteLink();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasUser = UtilFirebase.getCurrentUser() != null;
                // The flag is only read when a user exists, so hasContactsPerm already implies
                // hasUser and the test below reduces to hasContactsPerm.
                boolean hasContactsPerm = hasUser && preferencesManager.getContactsPermStatus();
                if (hasUser && hasContactsPerm) {
                    UtilLog.LogToConsole(TAG, "There is a user");
                    handleMainActivityStart();
                } else {
                    UtilLog.LogToConsole(TAG, "There is no user or the user is not allowing us to access contacs");
                    handlePermissionsActivityStart();
                }
                // Removes the splash from the back stack, so pressing back from the next screen
                // does not return here.
                finish();
            }
        }, 2000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The delay starts again on the next start, so the next screen opens once, and only while
        // the splash is shown.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called from both onCreate and onStart. If the intent has data without a "gid" parameter,
     * groupId becomes null. If it has no data at all, the previous value is kept.
     */
    private void checkForInviteLink() {
        Uri data = this.getIntent().getData();
        if (data != null) {
            groupId = data.getQueryParameter("gid");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void handleMainActivityStart() {
        if (groupId != null) {
            UtilStartActivity.startMainActivityInviteLink(this, groupId);
            UtilLog.LogToConsole(TAG, "invite link => " + groupId);
        } else {
            UtilStartActivity.startMainActivity(this);
        }
    }

    /**
     * With an invite, WelcomeActivity receives the group id under the extra "groupInvite". Without
     * one, the permissions screen opens.
     */
    private void handlePermissionsActivityStart() {
        if (groupId != null) {
            Intent i = new Intent(this, WelcomeActivity.class);
            i.putExtra("groupInvite", groupId);
            startActivity(i);
        } else {
            UtilStartActivity.startPermissionsActivity(this);
        }

    }
}
