/*
 * Shows the signed-in user's groups in a list built from a Firebase indexed query: group ids are
 * read under my_groups/<uid>, and each one's record is loaded from groups/<groupId>. onCreate
 * reads the intent mode, sets the title, views and recycler, then builds the adapter. onStart and
 * onStop turn the adapter's listening on and off. Each bound card asks GroupRolService for the
 * user's role in that group, and only then fills the card and sets click handlers, which depend on
 * the mode.
 */
package co.selvevia.poli.groupsIndexedActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.dialogs.UtilDialogMyGroups;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.helpers.Constants;
import co.selvevia.poli.helpers.FirebasePaths;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilImage;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.infoServices.GroupRolCallbacks;
import co.selvevia.poli.infoServices.GroupRolService;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.viewHolders.UserViewHolder;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class GroupIndexedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys and mode values read in initActivity; only MODE_CREATE_POST and
     * MODE_SEE_GROUPS set a toolbar title and card click handlers.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_POST_ID = "postId";
    public static final String MODE_CREATE_POST = "create";
    public static final String MODE_SEE_GROUPS = "see";
    private static final String TAG = "group indexed act";
    /**
     * Read again inside every role callback at bind time, not just during setup.
     */
    private String mode;
    private String groupId, postId;
    private String textNoData, textButton, titleToolbar;
    /**
     * Set once in initActivity as my_groups/<uid>; the adapter query is built from it only once,
     * in onCreate.
     */
    private String uid, indexUrl;
    private LinearLayoutManager manager;
    private RecyclerView recyclerViewFirebase;
    private FirebaseRecyclerAdapter<Group, UserViewHolder> adapter;
    private TextView textViewNoData;
    private Button buttonInvite;
    private ProgressBar spinner;
    private Toolbar toolbar;
    /**
     * Ends up pointing at the progress widget inside the main widget, which onDataChanged raises
     * when the list is empty.
     */
    private View widgetCombo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initActivity sets titleToolbar before configureToolbar uses it, and
        // configureView finds the views that onDataChanged later touches. The recycler must exist
        // before configureAdapter calls setAdapter on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_indexed);
        initActivity();
        configureToolbar();
        configureView();
        configureRecyclerViewFirebase();
        configureAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter listens only between onStart and onStop, so Firebase listeners are attached
        // only while the screen is visible.
        startAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAdapter();
    }

    @Override
    public void onClick(View v) {
        // Only the empty-list button registers this activity as its listener, so every click here
        // opens the people selector to create a group.
        UtilStartActivity.startPeopleSelectorActivity(this, "Create group",null, null);
    }

    //////////////////////////////////   CONFIGURE UI

    private void initActivity() {
        mode = getIntent().getStringExtra(KEY_MODE);
        groupId = getIntent().getStringExtra(KEY_GROUP_ID);
        postId = getIntent().getStringExtra(KEY_POST_ID);
        textButton = getString(R.string.txt_create_a_group);
        textNoData = getString(R.string.txt_creat_gr_txt);
        // Needs a signed-in user, since getUid dereferences the current Firebase user.
        uid = UtilFirebase.getUid();
        /** @param indexUrl contains the URL for the my_groups index of the current user */
        indexUrl = FirebasePaths.PATH_MY_GROUPS + "/" + uid;

        // Throws before any view is built when no mode extra is passed. The mode switch in the
        // role callback relies on this, because a switch on a null String throws.
        if (mode == null) {
            throw new IllegalArgumentException("Must pass Mode param");
        }
        configureActivityBasics(mode);
    }

    private void configureActivityBasics(String mode) {
        // Any other mode string matches no case and leaves titleToolbar null, so the toolbar gets
        // no title.
        switch (mode) {
            case MODE_CREATE_POST:
                titleToolbar = getString(R.string.txt_select_group);
                break;
            case MODE_SEE_GROUPS:
                titleToolbar = getString(R.string.txt_your_groups_title);
                break;
        }
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it for the title.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setTitle(titleToolbar);
    }

    private void configureView() {
        textViewNoData = findViewById(R.id.textViewEmptyListMsg);
        textViewNoData.setText(textNoData);
        widgetCombo = findViewById(R.id.main_widget);
        // Narrows the lookup from the main widget to the progress widget nested inside it.
        widgetCombo = widgetCombo.findViewById(R.id.progressWidget);
        spinner = findViewById(R.id.spinner);
        // Shown until the adapter's first onDataChanged, which hides it whether or not any groups
        // arrived.
        spinner.setVisibility(View.VISIBLE);

        buttonInvite = findViewById(R.id.buttonActionEmptyList);
        buttonInvite.setText(textButton);
        buttonInvite.setOnClickListener(this);
    }

    private void configureRecyclerViewFirebase(){
        recyclerViewFirebase = findViewById(R.id.people_list);
        recyclerViewFirebase.setHasFixedSize(true);

        manager = new LinearLayoutManager(this);
        // Rows run top to bottom in query order, with no reversal and no anchoring at the end.
        manager.setReverseLayout(false);
        manager.setStackFromEnd(false);

        recyclerViewFirebase.setLayoutManager(manager);
    }

    /**
     * orderByValue sorts index entries by their stored value. Where that value is a role string,
     * as UtilMap writes "founder" for a group's creator, an "admin" entry sorts before a "founder"
     * one.
     */
    private FirebaseRecyclerOptions configureFirebaseQuery(){
        /** @param indexUrl: my_groups/$uid/$groupId ; defines which node will be used as index
         * @param dataUrl groups/$groupId : the data of each group listed in the index
         * The keys of the index are linked to the keys of the groups node;
         * the index query is ordered by value */
        Query query = UtilFirebase.getBaseRef().child(indexUrl).orderByValue();
        DatabaseReference groupsRef = UtilFirebase.getGroupsReference();
        return new FirebaseRecyclerOptions.Builder<Group>()
                .setIndexedQuery(query, groupsRef, Group.class)
                .build();
    }

    //////////////////////////////////   CONFIGURE ADAPTER AND RECYCLERVIEW

    private void configureAdapter(){
        // The options are built once here, so the list stays tied to the uid read in onCreate.
        adapter = new FirebaseRecyclerAdapter<Group, UserViewHolder>(configureFirebaseQuery()) {
            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the card itself.
                View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_user_card, parent, false);
                return new UserViewHolder(cardView);
            }

            @Override
            public void onViewRecycled(UserViewHolder holder) {
                super.onViewRecycled(holder);
                // Runs the holder's restore and hide-role steps when a card is recycled, so the
                // next bind starts from that state before the role arrives.
                holder.restoreViewHolder();
                holder.hideRol();
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Called after each batch of changes, including the first load of an empty index.
                spinner.setVisibility(View.INVISIBLE);
                // With 0 items the progress widget is raised and both the empty-list text and the
                // create button become VISIBLE. With 3 items both become GONE.
                if (getItemCount() == 0) {
                    widgetCombo.bringToFront();
                }
                textViewNoData.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                buttonInvite.setVisibility(getItemCount() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void onBindViewHolder(final UserViewHolder holder, int position, final Group model) {
                // The key at this position is the group id, the same key used in the my_groups
                // index.
                final String groupId = adapter.getRef(position).getKey();
                holder.showRol();
                /* Click on Image for large view */
                holder.imageViewUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the model captured for this bind; an empty or null pic_url opens
                        // nothing.
                        UtilImage.showLargeImage(model.pic_url, GroupIndexedActivity.this);
                    }
                });

                // Card contents and click handlers are set only when the role lookup succeeds and
                // the card still shows this group. On error the card stays in its reset state.
                holder.itemView.setTag(groupId);
                // The lookup is asynchronous and runs on every bind, so scrolling back to a card
                // repeats it.
                GroupRolService.getInstance().getRolesOfUserInGroup(uid, groupId, new GroupRolCallbacks() {
                    @Override
                    public void onSuccess(String rolInGroup) {
                        // For example, if the card was rebound from group A to group B before A's
                        // role arrived, the tag now holds B and A's result is dropped.
                        if (!groupId.equals(holder.itemView.getTag())) return;
                        holder.bindToGroup(model, getString(R.string.txt_post_fix_members), rolInGroup);
                        holder.setRolInGroup(rolInGroup, getString(R.string.txt_pre_you_ar), getString(R.string.txt_admin_rol), getString(R.string.txt_founder_rol));
                        // mode cannot be null here because initActivity throws without it.
                        switch (mode) {
                            case MODE_CREATE_POST:
                                holder.itemView.setOnClickListener(configureItemClickModeCreate(rolInGroup, groupId));
                                break;
                            case MODE_SEE_GROUPS:
                                // The options button is shown and wired only in see mode.
                                holder.showButtonOptions();
                                holder.setClickListenerToOptionsButton(configureOptionsClickGroup(model, groupId, rolInGroup));
                                holder.itemView.setOnClickListener(configureItemClickModeSee(groupId, model, rolInGroup));
                                break;
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        };
        recyclerViewFirebase.setAdapter(adapter);
    }

    private void  startAdapter(){
        // Guards against starting before configureAdapter has run.
        if (adapter != null) {
            adapter.startListening();
        }
    }

    private void stopAdapter(){
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    private View.OnClickListener configureOptionsClickGroup(final Group group, final String groupId, final String rolInGroup) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the uid read in onCreate along with the role found for this card.
                UtilDialogMyGroups.showMyGroupsDialog(GroupIndexedActivity.this, group, groupId, uid, rolInGroup);
            }
        };
    }

    private View.OnClickListener configureItemClickModeCreate(final String rol, final String groupId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roles are compared as exact strings: "admin" or "founder" opens post creation
                // for this group, and any other role shows the no-admin-rights alert.
                if (rol.equals(Constants.ROL_ADMIN) || rol.equals(Constants.ROL_FOUNDER)) {
                    UtilStartActivity. startCreatePostActivity(GroupIndexedActivity.this, groupId, null);
                }
                else {
                    UtilDialogs.showAlertDialog(getString(R.string.txt_title_hello), getString(R.string.txt_sorry_admin_rights), GroupIndexedActivity.this);
                }

            }
        };
    }

    private View.OnClickListener configureItemClickModeSee(final String groupId, final Group group, final String rolInGroup) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the group id, role and model to the member list screen, with the literal
                // mode "members".
                UtilStartActivity.startPeopleIndexedActivity(GroupIndexedActivity.this, "members", groupId, null, rolInGroup, group);
            }
        };
    }
}
