package co.selvevia.poli.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.helpers.UtilFCM;
import co.selvevia.poli.helpers.UtilSharePoli;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.helpers.UtilWebLinks;
import co.selvevia.poli.works.NotificationWorkerScheduler;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * App and account actions: share, rate, terms, privacy and log out.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingsActivity";

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // removeToken reads the stored token through preferencesManager.
        configurePreferencesManager();
        configureView();
        configureToolbar();
    }

    private void configureView() {
        findViewById(R.id.text_view_share).setOnClickListener(this);
        findViewById(R.id.text_view_rate).setOnClickListener(this);
        findViewById(R.id.text_view_terms).setOnClickListener(this);
        findViewById(R.id.text_view_priv).setOnClickListener(this);
        findViewById(R.id.text_view_logout).setOnClickListener(this);
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.txt_title_settings);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_share:
                UtilSharePoli.sharePoli(this);
                break;
            case R.id.text_view_rate:
                UtilWebLinks.showGooglePlayPage(this);
                break;
            case R.id.text_view_terms:
                UtilWebLinks.showTermsPage(this);
                break;
            case R.id.text_view_priv:
                UtilWebLinks.showPrivPage(this);
                break;
            case R.id.text_view_logout:
                logOut();
                break;
        }
    }

    /**
     * The token entry is removed while the user is still signed in, since its path needs the uid.
     */
    private void logOut() {
        UtilFCM.removeToken(preferencesManager);
        NotificationWorkerScheduler.cancelAllNotificationWorks(this);
        AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The back stack is cleared, so back can't return to a signed-in screen.
                finishAffinity();
                UtilStartActivity.startPermissionsActivity(SettingsActivity.this);
            }
        });
    }
}
