/*
 * Main screen with three tabs in a ViewPager2 under a toolbar, plus a floating button that opens
 * the actions screen. It also accepts group invites passed as an intent extra. onCreate builds the
 * views and handles the launching intent's invite, and onNewIntent handles invites that arrive
 * while the screen exists. Handling writes the invite through Tasks, then shows a dialog that can
 * open the indexed groups screen.
 */
package co.selvevia.poli.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import co.selvevia.poli.R;
import co.selvevia.poli.asynctasks.Tasks;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.fragments.TabPagerAdapter;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.helpers.UtilStartActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity  extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * Extra key read from both the launching and any new intent to get an invited group id.
     */
    public static final String KEY_GROUP_INVITE = "groupInvite";

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;

    public Toolbar toolbar;

    /**
     * Holds an invite id only between checkForInviteLink and handleInviteLink; it is nulled once
     * handled.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        configurePreferencesManager();

        configureActivity();

        // A recreated screen has already handled its intent's invite.
        if (savedInstanceState == null) checkForInviteLink(getIntent());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent does not replace getIntent(), so a later recreation still sees the original
        // launch intent, which the savedInstanceState check in onCreate keeps from being handled
        // twice.
        checkForInviteLink(intent);
    }

    /**
     * Order matters: the adapter needs tabLayout and viewPager from configureView and the toolbar
     * from configureToolBar, so it runs last.
     */
    private void configureActivity() {
        configureView();
        configureToolBar();
        configureTabPagerAdapter();
    }

    private void configureView() {

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(configureClickFab());
    }

    private View.OnClickListener configureClickFab() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilStartActivity.startFabActionsActivity(MainActivity.this);

            }
        };
    }

    private void configureTabPagerAdapter() {
        TabPagerAdapter adapter = new TabPagerAdapter(this);
        // The title and icon lists line up by index: 0 home, 1 calendar, 2 notifications.
        adapter.configureTabPagerAdapter(tabLayout, toolbar, viewPager, configureTitleListTabs(), configureIconTabList());
    }

    private List<String> configureTitleListTabs() {

        List<String> titleTabList = new ArrayList<>();
        titleTabList.add(getString(R.string.app_name));
        titleTabList.add(getString(R.string.title_tab_calendar));
        titleTabList.add(getString(R.string.title_tab_noti));

        return titleTabList;
    }

    private void configureToolBar() {
        toolbar =  findViewById(R.id.app_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Needs an action bar, either from the toolbar set above or from the theme; with neither,
        // getSupportActionBar returns null and this call throws.
        getSupportActionBar().setTitle("Poli");
    }

    private List<Integer> configureIconTabList() {

        List<Integer> iconsTabList = new ArrayList<>();
        iconsTabList.add(R.drawable.ic_home_gray_24dp);
        iconsTabList.add(R.drawable.ic_date_range_gray_24dp);
        iconsTabList.add(R.drawable.ic_notifications_none_gray_24dp);

        return iconsTabList;
    }

    private void checkForInviteLink(Intent intent) {
        groupId = intent.getStringExtra(MainActivity.KEY_GROUP_INVITE);
        // Logs null when the intent carries no invite.
        UtilLog.LogToConsole(TAG,groupId);
        handleInviteLink();
    }

    private void handleInviteLink() {
        if(groupId != null){
            // The invite is written before the dialog appears, so it is recorded whichever button
            // the user presses.
            Tasks.taskWriteInviteGroup(groupId);

            groupId = null;

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.txt_invite_check).setMessage(R.string.txt_body_new_g_invite);
            // The positive button opens the indexed groups screen, and both buttons dismiss the
            // dialog.
            alert.setPositiveButton(R.string.txt_btn_dialog,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //make sure i am in that groups indexed
                    UtilStartActivity.startGroupIndexedActivity(MainActivity.this, "see",null, null);
                    dialog.cancel();
                }
            });
            alert.setNegativeButton(R.string.txt_dialog_go_back,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }

    }
}
