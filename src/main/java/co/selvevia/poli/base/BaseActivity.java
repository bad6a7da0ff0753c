package co.selvevia.poli.base;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import co.selvevia.poli.R;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "Base activity";
    /**
     * Stays null until configurePreferencesManager is called. Tasks.taskScheduleReminder reads it
     * directly.
     */
    public SharedPreferencesManager preferencesManager;
    private View widgetProgress;

    /**
     * This overload is only called for activities that persist across reboots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    public void configurePreferencesManager(){
        preferencesManager = new SharedPreferencesManager(this);
    }

    public void configureWidgetProgress(){
        widgetProgress = findViewById(R.id.workingWidget);
        widgetProgress.bringToFront();
    }

    /**
     * widgetProgress is assigned only in configureWidgetProgress and is null until then.
     */
    public void showProgressBar(){
        widgetProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgresBar(){
        widgetProgress.setVisibility(View.GONE);
    }


}
