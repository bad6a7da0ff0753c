/*
 * Welcome screen that asks for contacts access before letting the user sign in by phone number,
 * then hands off to the main screen. Tapping log-in runs askForContactsPermission, which either
 * launches the FirebaseUI sign-in directly or asks EasyPermissions for the permission; once the
 * permission is granted, the annotated method runs again and reaches showAuth. A successful
 * sign-in result calls startMainActivity, which writes the user's data, records the permission in
 * preferences, opens the main screen (with the invited group when one arrived) and finishes. A
 * permanent denial shows the app-settings dialog, whose result is checked again in
 * onActivityResult.
 */
package co.selvevia.poli.welcome;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selvevia.poli.R;
import co.selvevia.poli.asynctasks.Tasks;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.helpers.UtilWebLinks;

import com.firebase.ui.auth.AuthUI;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "PermissionsActivity";


    /**
     * Both request codes route results. The sign-in code is matched in onActivityResult, and the
     * contacts code is shared by the request call and the annotation so that a grant re-runs the
     * right method.
     */
    private static final int RC_SIGN_IN = 707;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private static final int RC_CONTACTS_PERM = 701;


    Button buttonLogIn;
    Button buttonTerms;

    /**
     * Set in onCreate and again by onNewIntent from the "groupInvite" extra; null sends
     * startMainActivity down the plain path.
     */
    String groupId;

    /**
     * Only phone-number sign-in is offered, which is what lets writePersonFirstTime read a phone
     * number from the signed-in user.
     */
    List<AuthUI.IdpConfig> providers = Arrays.asList(
            new AuthUI.IdpConfig.PhoneBuilder().build()
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_permissions);
        configurePreferencesManager();
        groupId = getIntent().getStringExtra("groupInvite");

        configureView();


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent still returns the launching intent here, so the invite is taken from the new
        // intent directly.
        groupId = intent.getStringExtra("groupInvite");

    }

    private void configureView() {
        buttonLogIn = findViewById(R.id.button_access);
        buttonTerms = findViewById(R.id.button_terms);

        // Sign-in is reached only through the permission check, so on API 23 and later it never
        // starts before contacts access is granted.
        buttonLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askForContactsPermission();
            }
        });
        buttonTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilWebLinks.showTermsPage(WelcomeActivity.this);
            }
        });
    }

    /**
     * The result returns to onActivityResult under RC_SIGN_IN.
     */
    private void showAuth() {

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(false)
                        .build(),
                RC_SIGN_IN);
    }


    /**
     * EasyPermissions calls this method again when every permission requested under
     * RC_CONTACTS_PERM is granted, so a grant continues straight to showAuth without a second tap.
     */
    @AfterPermissionGranted(RC_CONTACTS_PERM)
    private void askForContactsPermission() {
        // Below API 23 the permission is granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showAuth();
        } else {
            if (hasContactsPermissions()) {
                showAuth();
            } else {
                showRationale();
            }
        }

    }

    private void showRationale() {
        EasyPermissions.requestPermissions(this, "Para que Poli funcione correctamente, danos acceso a tus contactos", RC_CONTACTS_PERM, Manifest.permission.READ_CONTACTS);
    }

    private boolean hasContactsPermissions() {
        return EasyPermissions.hasPermissions(WelcomeActivity.this, CONTACTS);
    }

    private void startMainActivity() {

        // This must run only after a successful sign-in, because writePersonFirstTime reads the
        // current user's phone number.
        writePersonFirstTime();
        preferencesManager.setContactPermsToTrue();

        if (groupId != null) {
            UtilStartActivity.startMainActivityInviteLink(this, groupId);
        } else {
            UtilStartActivity.startMainActivity(this);
        }
        // Finishing removes the welcome screen, so pressing back from the main screen does not
        // return here.
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                startMainActivity();
                // Successfully signed in
            } else {
                // Sign in failed or was cancelled
                UtilLog.LogToConsole(TAG, "Show message error");
            }
        }
        // Returning from the system settings screen re-checks the permission, since the user may
        // or may not have granted it there. Without it, the log-in button asks again.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasContactsPermissions()) {
                UtilLog.LogToConsole(TAG, "tiene permisos");
                showAuth();
            }

        }
    }

    private void writeUidAndPhone(String phone) {
        UtilFirebase.getPhonesRef().setValue(phone);
    }

    private void writePersonFirstTime() {
        // Assumes a signed-in user, which holds because this path starts only from a RESULT_OK
        // sign-in.
        Tasks.taskWriteFirsTimeUser(UtilFirebase.getCurrentUser().getPhoneNumber());

        // The token is stored with the device's two-letter language code, such as "es".
        Tasks.taskWriteToken(preferencesManager, Locale.getDefault().getLanguage());
        Tasks.taskWriteMyContactsToFirebase(this);


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied
        // and re-invoke the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotated askForContactsPermission already handles the granted case.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * The request is not shown again here, as the log-in button asks again; once the permission
     * is permanently denied, the settings dialog is shown, and its result comes back through
     * onActivityResult.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        UtilLog.LogToConsole(TAG, "Rationale denied");


        // After a permanent denial the system no longer shows the request, so the only route left
        // is the app's settings page.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this)
                    .setTitle("Hola")
                    .setRationale("Para que poli funcione necesitamos acceder a tus contactos")
                    .build().show();

        }

    }
}
