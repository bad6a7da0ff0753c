/*
 * Lets the user pick people from a Firebase-backed list in one of three modes, chosen by an intent
 * extra: creating a group, editing a group's members, or choosing recipients inside a group.
 * initActivity reads the mode and picks an index path, either the current user's contacts or a
 * group's members, and configureFirebaseOptions turns that path into an indexed query over the
 * people reference. Tapping a row toggles that user in UsersGroupsAdapter, whose horizontal list
 * slides in above the people list. The floating button then hands the selection on in a way that
 * depends on the mode. Setup order matters, because the toolbar, adapter and button steps read
 * use, indexUrl and toolbarName, which initActivity fills.
 */
package co.selvevia.poli.peopleSelector;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.groupCreator.UsersGroupsAdapter;
import co.selvevia.poli.groupCreator.UsersGroupsAdapterInterface;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilMap;
import co.selvevia.poli.helpers.UtilSharePoli;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.models.User;
import co.selvevia.poli.viewHolders.UserViewHolder;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives callbacks from groupsAdapter through UsersGroupsAdapterInterface, and handles clicks on
 * the empty-list invite button through its own onClick.
 */
public class PeopleSelectorActivity extends BaseActivity implements UsersGroupsAdapterInterface, View.OnClickListener {
    private static String TAG = "Select people activity";
    Toolbar toolbar;

    public static final String EXTRA_GROUP_ID = "groupID";
    public static final String EXTRA_USE_KEY = "use";
    public static final String EXTRA_CURRENT_GROUP_MAP = "map";
    /**
     * These three strings are the only modes the switches in initActivity and configureFab handle;
     * any other value matches no case there.
     */
    public static final String SELECT_DESTINY = "Destinatary select";
    public static final String CREATE_GROUP = "Create group";
    public static final String EDIT_GROUP = "Edit group";
    private RecyclerView recyclerViewFirebase;
    public RecyclerView recyclerViewGroups;
    public LinearLayoutManager managerGroups;
    private FloatingActionButton floatingActionButton;
    public FirebaseRecyclerAdapter<User, UserViewHolder> adapter;
    private LinearLayoutManager manager;
    public UsersGroupsAdapter groupsAdapter;
    private String indexUrl;
    private TextView textViewNoData;
    private ProgressBar spinner;
    private View widgetSpinnerCombo;
    private Button buttonInvite;
    private String groupId;
    private String toolbarName;
    private String use;
    /**
     * In edit mode this is replaced by the intent's map of current members, which editGroup merges
     * into the new selection before saving.
     */
    private HashMap<String, String> cGroupMap = new HashMap<>();
    // True while the people list is shifted down to make room for the selected users list
    private boolean translation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_selector);

        // initActivity must run first, since every later step reads the fields it sets; the people
        // RecyclerView is configured before its adapter so that configureFirebaseAdapter can
        // attach to it.
        initActivity();
        configureView();
        configureToolbar();

        configureRecyclerViewFirebase();
        configureFirebaseAdapter();
        configureRecyclerViewGroups();
        configureFab();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening runs only between onStart and onStop, so the adapter receives database updates
        // only while the screen is visible.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();

    }

    /**
     * Called by the groups adapter when its selection becomes empty; the people list slides back
     * only if it is currently shifted.
     */
    @Override
    public void emptyListListener() {
        hideCollectionView();
    }

    /**
     * Rebinding every row makes onBindViewHolder re-read each user's selected state, so a user
     * removed from the selected list loses its remove icon.
     */
    @Override
    public void removedUser() {
        if (null != adapter){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The indexed query reads the keys under indexUrl, ordered by their values, and loads each key
     * as a child of the people reference, parsed as a User; a key k under my_contacts/<uid>
     * becomes the row for child k.
     */
    private FirebaseRecyclerOptions configureFirebaseOptions(){
        final Query indexQuery = UtilFirebase.getBaseRef().child(indexUrl)
                .orderByValue();
        DatabaseReference databaseReferece = UtilFirebase.getPeopleReference();
        return new FirebaseRecyclerOptions.Builder<User>()
                .setIndexedQuery(indexQuery, databaseReferece, User.class).build();
    }

    private void configureFab(){
        floatingActionButton = findViewById(R.id.fab_next);
        // Edit and select modes finish on this screen, so they show a done icon; create mode keeps
        // the layout's icon.
        if (!use.equals(CREATE_GROUP)){
            floatingActionButton.setImageResource(R.drawable.ic_done_white_50dp);
        }
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupsAdapter == null) return;

                // There is no default case, so a tap does nothing if use matches none of the three
                // modes.
                switch (use){
                    case EDIT_GROUP:
                        editGroup();
                        break;

                    case SELECT_DESTINY:
                        returnToSenderActivity();
                        break;

                    case CREATE_GROUP:
                        startCreateGroup();
                        break;
                }
            }
        });
    }

    private void initActivity(){
        use = getIntent().getStringExtra(EXTRA_USE_KEY);
        // The mode extra is required, because every later setup step branches on it.
        if (null == use){
            throw new IllegalArgumentException("Must pass PARAMS");
        }

        String currentUser = UtilFirebase.getUid();

        switch (use){
            case EDIT_GROUP:
                toolbarName = getString(R.string.txt_menu_edit_gnm);
                groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
                // Unchecked cast; the caller is expected to put a HashMap<String, String> under
                // EXTRA_CURRENT_GROUP_MAP.
                cGroupMap = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_CURRENT_GROUP_MAP);
                // Both create and edit modes list the current user's contacts, while select mode
                // lists the members of the given group.
                indexUrl = "my_contacts/" + currentUser;
                break;

            case CREATE_GROUP:
                toolbarName = getString(R.string.txt_title_select_members);
                indexUrl = "my_contacts/" + currentUser;
                break;

            case SELECT_DESTINY:
                groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
                toolbarName = getString(R.string.txt_select_recipients);
                indexUrl = "group_members/" + groupId;
                break;
        }
    }

    private void configureRecyclerViewFirebase(){
        recyclerViewFirebase = findViewById(R.id.people_list);
        recyclerViewFirebase.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        manager.setReverseLayout(false);
        manager.setStackFromEnd(false);
        recyclerViewFirebase.setLayoutManager(manager);
    }

    private void configureRecyclerViewGroups(){
        managerGroups = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewGroups = findViewById(R.id.selected_people_list);
        recyclerViewGroups.setLayoutManager(managerGroups);
        groupsAdapter = new UsersGroupsAdapter(this);
        recyclerViewGroups.setAdapter(groupsAdapter);
    }

    private void configureToolbar(){
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setTitle(toolbarName);
    }

    private void configureView(){
        textViewNoData = findViewById(R.id.textViewEmptyListMsg);
        spinner = findViewById(R.id.spinner);
        // The spinner stays visible until the first onDataChanged hides it.
        spinner.setVisibility(View.VISIBLE);
        widgetSpinnerCombo = findViewById(R.id.progressWidget);
        buttonInvite = findViewById(R.id.buttonActionEmptyList);
        buttonInvite.setOnClickListener(this);
    }

    public void configureFirebaseAdapter() {
        adapter = new FirebaseRecyclerAdapter<User, UserViewHolder>(configureFirebaseOptions()) {

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                int collectionSize = getItemCount();
                spinner.setVisibility(View.INVISIBLE);

                // On an empty list the progress widget is brought to the front; create mode asks
                // the user to invite people, and the other modes show a plain no-data message.
                if (collectionSize == 0){
                    widgetSpinnerCombo.bringToFront();
                    if (!use.equals(CREATE_GROUP)){
                        textViewNoData.setText(getString(R.string.txt_no_data));
                    }
                    if (use.equals(CREATE_GROUP)){
                        textViewNoData.setText(getString(R.string.txt_invite_txt));
                        buttonInvite.setText(getString(R.string.txt_invite_bton));
                    }
                }

                // The invite button and the message show only while the list is empty; the button
                // shares the app through onClick.
                buttonInvite.setVisibility((collectionSize == 0) ? View.VISIBLE : View.GONE);
                textViewNoData.setVisibility((getItemCount() == 0) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onViewRecycled(UserViewHolder holder){
                super.onViewRecycled(holder);
                // Recycled holders are reset so that a row reused for another user does not keep
                // the previous user's view state.
                holder.restoreViewHolder();
            }

            @Override
            protected void onBindViewHolder(final UserViewHolder holder, final int position, final User model) {
                // The row key is the index key, the same id that groupsAdapter uses to track the
                // selection.
                final String uid = getRef(position).getKey();
                holder.bindToUser(model);

                // Holders are reused, so the icon must be set from the selection on every bind,
                // not only on click.
                if (groupsAdapter.getSelectedState(uid)){
                    holder.showRemoveIcon();
                } else {
                    holder.hideRemoveIcon();
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (uid == null) return;

                        if (groupsAdapter != null){
                            groupsAdapter.addOrRemoveUser(model, uid);
                        }

                        // The selection is read again after the toggle, so the icon matches the
                        // adapter's new state.
                        if (groupsAdapter.getSelectedState(uid)){
                            holder.showRemoveIcon();
                        } else {
                            holder.hideRemoveIcon();
                        }

                        handleCollectioViewStatus();
                    }
                });
            }

            @Override
            public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflatedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.widget_user_card, parent, false);
                return new UserViewHolder(inflatedView);
            }
        };

        if (null != recyclerViewFirebase){
            recyclerViewFirebase.setAdapter(adapter);
        }
    }

    private void handleCollectioViewStatus(){
        // Both calls run, but their conditions are opposite, so at most one acts: selecting a
        // first user (count 1, not shifted) makes only showCollectionView shift the list, and
        // removing the last user (count 0, shifted) makes only hideCollectionView reset it.
        hideCollectionView();
        showCollectionView();
    }

    private void hideCollectionView(){
        if (groupsAdapter.getItemCount() == 0 && translation){
            // Undoes both the animated shift and the bottom padding that showCollectionView added.
            recyclerViewFirebase.animate().translationY(0.0f);
            recyclerViewFirebase.setPadding(0, 0, 0, 0);
            translation = false;
        }
    }

    private void showCollectionView(){
        // The list moves down by the selected list's current height and gets the same bottom
        // padding, so its last rows can still scroll into view above the screen edge.
        int height = recyclerViewGroups.getHeight();
        if (groupsAdapter.getItemCount() > 0 && !translation){
            recyclerViewFirebase.animate().translationY(height);
            recyclerViewFirebase.setPadding(0, 0, 0, height);
            translation = true;
        }
    }

    private void startCreateGroup(){
        // A group needs at least one selected member; otherwise a toast is shown and nothing
        // starts.
        if (groupsAdapter.getItemCount() == 0){
            UtilDialogs.showToast(getString(R.string.txt_select_1_member), this, Toast.LENGTH_LONG);
            return;
        }
        UtilStartActivity.startCreateGroupActivity(this, groupsAdapter.retriveUsers(),
                groupsAdapter.retriveGroupMap(), null, null);
    }

    private void returnToSenderActivity(){
        if (groupsAdapter.getItemCount() == 0){
            UtilDialogs.showToast(getString(R.string.txt_toast_recipient), this, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent();
        // The caller receives the selection as a map and a user list under these two keys, with
        // RESULT_OK.
        intent.putExtra("key_map", groupsAdapter.retriveGroupMap());
        intent.putExtra("key_users", groupsAdapter.retriveUsers());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the empty-list invite button uses this listener.
        if (view.getId() == R.id.buttonActionEmptyList){
            UtilSharePoli.sharePoli(this);
        }
    }

    private void editGroup(){
        HashMap<String, String> map = groupsAdapter.retriveGroupMap();
        // With nothing newly selected, the method returns without writing and the screen stays
        // open.
        if (map.size() == 0) return;

        // Keep the members the group already had
        map.putAll(cGroupMap);
        ArrayList paths = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        // A single-path update sets group_members/<groupId> to the merged map, and updateChildren
        // replaces the whole value at that path, so the merge above keeps the existing members.
        paths.add("group_members/" + groupId);
        values.add(map);
        Map updates = UtilMap.getMyMap(paths, values);
        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops.
        UtilFirebase.getBaseRef().updateChildren(updates).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // On success the screen closes; on failure it stays open and shows the error
                // message in a dialog.
                if (task.isSuccessful()){
                    finish();
                } else {
                    UtilDialogs.showAlertDialogError(task.getException().getLocalizedMessage(),
                            PeopleSelectorActivity.this);
                }
            }
        });
    }
}
