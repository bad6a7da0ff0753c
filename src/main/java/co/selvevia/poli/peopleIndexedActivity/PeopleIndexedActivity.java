/*
 * Shows a list of people read through a Firebase indexed query. The keys under an index path (the
 * user's contacts, a group's members or a post's seen list, chosen by the mode extra) are ordered
 * by value, and each key is looked up under the people reference to load a User. onCreate reads
 * the extras and builds the toolbar, views and adapter. The adapter listens only between onStart
 * and onStop. Rows bind differently per mode: seen rows fetch a view time and member rows fetch
 * the member's role, and each async result is checked against the row's tag before it is shown.
 * For a founder or admin in members mode, a map from uid to role is kept for the edit-group
 * dialog.
 */
package co.selvevia.poli.peopleIndexedActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.dialogs.UtilDialogMember;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.dialogs.UtilDialogsEditGroup;
import co.selvevia.poli.helpers.DateConverter;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilImage;
import co.selvevia.poli.helpers.UtilLinks;
import co.selvevia.poli.helpers.UtilSharePoli;
import co.selvevia.poli.infoServices.GroupRolCallbacks;
import co.selvevia.poli.infoServices.GroupRolService;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.User;
import co.selvevia.poli.viewHolders.UserViewHolder;

import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class PeopleIndexedActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "people indexed act";
    /**
     * Intent extra keys that callers use to start this screen. KEY_MODE is required; the others
     * are read only by the modes that need them.
     */
    public static final String
            KEY_MODE = "mode",
            KEY_GROUP_ID = "groupId",
            KEY_POST_ID = "postId",
            KEY_ROL = "userRol",
            KEY_GROUP = "group";
    /**
     * Values for KEY_MODE. Each one selects a title, an index path and a row binding in
     * configureActivityBasics and onBindViewHolder.
     */
    public static final String
            MODE_CONTACTS = "contacts",
            MODE_SEEN = "seen",
            MODE_CHAT = "chat",
            MODE_MEMBERS = "members",
            MODE_LIKES = "likes",
            MODE_NO_LIKED = "no_like";

    private String mode;
    private String titleToolbar;
    private String postId;
    private String groupId;
    private String rolInGroup;
    private String uid;
    private String textNoData;
    private String textButton;
    private Group group;
    private Button buttonInvite;
    /**
     * Database path under the base reference whose child keys are the user IDs to list.
     */
    private String indexUrl;
    private RecyclerView recyclerViewFirebase;
    private LinearLayoutManager manager;
    private Toolbar toolbar;
    private TextView textViewNoData;
    private ProgressBar spinner;
    private View widgetCombo;

    private DateConverter dateConverter;


    private FirebaseRecyclerAdapter<User, UserViewHolder> adapter;
    /**
     * Maps member uid to role. It is filled only in members mode when the viewer is founder or
     * admin, and it is handed to the edit-group dialog.
     */
    private HashMap<String, String> groupMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_indexed);
        // The order matters. initActivity sets the mode, texts and indexUrl that the toolbar,
        // views and query read. configureView must run before configureAdapter, because the
        // adapter callbacks use the spinner, the empty-state text and the invite button.
        initActivity();
        configureToolbar();
        configureView();
        configureRecyclerViewFirebase();
        configureAdapter();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (rolInGroup != null) {
            if (rolInGroup.equals("founder") || rolInGroup.equals("admin")) {
                getMenuInflater().inflate(R.menu.menu_more_invite, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();

        boolean autorized = rolInGroup.equals("founder") || rolInGroup.equals("admin");

        // For other roles the selection is consumed without acting.
        if (!autorized) return true;


        if (id == R.id.item_invite) {
            UtilLinks.createInviteLink(groupId, this);
        } else if (id == R.id.item_settings) {
            // Passes groupMap, so the dialog sees the member roles collected so far; lookups still
            // in flight are missing from it.
            UtilDialogsEditGroup.showEditGroupDialog(this, group, groupId, rolInGroup, groupMap);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter listens only while the screen is started, so the list stops updating when
        // the screen is hidden and reloads when it returns.
        startAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAdapter();
    }

    private void initActivity() {
        mode = getIntent().getStringExtra(KEY_MODE);
        groupId = getIntent().getStringExtra(KEY_GROUP_ID);
        postId = getIntent().getStringExtra(KEY_POST_ID);
        rolInGroup = getIntent().getStringExtra(KEY_ROL);
        group = getIntent().getParcelableExtra(KEY_GROUP);

        // Without a mode the screen cannot pick its data source, so creation fails at once.
        if (mode == null) {
            throw new IllegalArgumentException("Must pass Mode param");
        } else {
            configureActivityBasics(mode);
        }
    }

    private void configureActivityBasics(String postMode) {
        // Defaults for every mode. Contacts and chat then replace the empty-list text with the
        // invite text.
        textButton = getString(R.string.txt_invite_bton);
        textNoData = getString(R.string.txt_no_data);

        // The current user's ID is needed because the contacts and chat index paths are keyed by
        // it.
        uid = UtilFirebase.getUid();
        // Setear los strings de texto de layout y el ref donde leer
        switch (postMode) {
            case MODE_CONTACTS:
                titleToolbar = getString(R.string.txt_title_contacts);
                textNoData = getString(R.string.txt_invite_txt);
                // For example, uid "u1" gives "my_contacts/u1". Chat mode reads the same index,
                // with a different title and row click.
                indexUrl = "my_contacts/" + uid;

                break;
            case MODE_CHAT:
                titleToolbar = getString(R.string.txt_title_chat_c_list);
                textNoData = getString(R.string.txt_invite_txt);
                indexUrl = "my_contacts/" + uid;
                break;
            case MODE_MEMBERS:
                this.titleToolbar = getString(R.string.txt_ti_members);
                // The group ID comes from the KEY_GROUP_ID extra.
                indexUrl = "group_members/" + groupId;
                break;
            case MODE_LIKES:
                titleToolbar = getString(R.string.txt_ti_like);
                break;

            case MODE_NO_LIKED:
                titleToolbar = getString(R.string.txt_ti_disl);
                break;

            case MODE_SEEN:
                dateConverter = new DateConverter();
                titleToolbar = getString(R.string.txt_ti_seen);
                // For example, postId "p9" gives "posts/p9/list_seen". bindViewHolderModeSeen
                // reads each entry's value as a timestamp, and dateConverter is created here only
                // for that mode.
                indexUrl = "posts/" + postId + "/list_seen";
                break;
        }
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // titleToolbar was set by configureActivityBasics. If the mode matches no case, it stays
        // null.
        getSupportActionBar().setTitle(titleToolbar);
    }

    private void configureView() {
        textViewNoData = findViewById(R.id.textViewEmptyListMsg);
        textViewNoData.setText(textNoData);
        // Progress widget inside the main widget. It is brought to the front when the list is
        // empty.
        widgetCombo = findViewById(R.id.main_widget).findViewById(R.id.progressWidget);
        spinner = findViewById(R.id.spinner);
        // The spinner stays visible until the adapter's first onDataChanged.
        spinner.setVisibility(View.VISIBLE);
        buttonInvite = findViewById(R.id.buttonActionEmptyList);
        buttonInvite.setText(textButton);
        buttonInvite.setOnClickListener(this);
    }

    private void configureRecyclerViewFirebase() {
        recyclerViewFirebase = findViewById(R.id.people_list);
        recyclerViewFirebase.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        manager.setReverseLayout(false);
        manager.setStackFromEnd(false);
        recyclerViewFirebase.setLayoutManager(manager);
    }

    private FirebaseRecyclerOptions configureFirebaseQuery() {
        DatabaseReference queryRef = UtilFirebase.getBaseRef().child(indexUrl);
        // orderByValue sorts the index entries by their stored values, so rows follow that order.
        // Each key is then read as a child of the people reference and mapped to User.
        Query indexQuery = queryRef.orderByValue();
        DatabaseReference users = UtilFirebase.getPeopleReference();
        return new FirebaseRecyclerOptions.Builder<User>().setIndexedQuery(indexQuery, users, User.class).build();
    }

    private void configureAdapter() {
        adapter =
                new FirebaseRecyclerAdapter<User, UserViewHolder>(configureFirebaseQuery()) {
                    @Override
                    public void onDataChanged() {
                        super.onDataChanged();
                        // onDataChanged also runs after an empty initial load, so the spinner
                        // hides even when there are no rows.
                        spinner.setVisibility(View.INVISIBLE);
                        // With no rows, the progress widget is raised above the list so the
                        // empty-state views can be seen.
                        if (getItemCount() == 0) widgetCombo.bringToFront();
                        textViewNoData.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        // The invite button shows only in chat and contacts modes, and only while
                        // the list is empty.
                        if (mode.equals(MODE_CHAT) || mode.equals(MODE_CONTACTS)) {
                            buttonInvite.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onChildChanged(@NonNull ChangeEventType type, @NonNull DataSnapshot snapshot, int newIndex, int oldIndex) {
                        super.onChildChanged(type, snapshot, newIndex, oldIndex);

                        switch (type) {
                            case ADDED:
                                // On ADDED, only members mode with a founder or admin viewer looks
                                // up the new member's role for groupMap. REMOVED always drops the
                                // key, which does nothing if the key was never added.
                                if (!mode.equals(MODE_MEMBERS)) break;
                                if (!"admin".equals(rolInGroup) && !"founder".equals(rolInGroup)) break;
                                String uid = snapshot.getKey();
                                addToGroupMap(uid);
                                break;
                            case CHANGED:
                                break;
                            case MOVED:
                                break;
                            case REMOVED:
                                groupMap.remove(snapshot.getKey());
                                break;
                        }

                    }

                    @Override
                    public void onViewRecycled(@NonNull UserViewHolder holder) {
                        super.onViewRecycled(holder);
                        // Lets the holder reset its per-row state before it is reused for another
                        // user.
                        holder.restoreViewHolder();
                    }

                    @Override
                    protected void onBindViewHolder(@NonNull final UserViewHolder userViewHolder, int i, @NonNull final User user) {

                        // The index key is also the user's key under the people reference. The
                        // seen and members binders bind only while the row still shows this key.
                        final String uid = getRef(i).getKey();
                        // The tag is set before any async lookup starts, so a late callback
                        // compares against the latest user bound to this view.
                        userViewHolder.itemView.setTag(uid);

                        //Set click listener for user image
                        userViewHolder.imageViewUser.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // user is captured for each bind, so the click shows this
                                        // row's picture.
                                        UtilImage.showLargeImage(user.pic_url, PeopleIndexedActivity.this);
                                    }
                                });

                        // Set correct bind and click listener
                        switch (mode) {
                            case MODE_CONTACTS:
                                userViewHolder.bindToUser(user);
                                break;
                            case MODE_SEEN:
                                bindViewHolderModeSeen(userViewHolder, uid, user);
                                break;
                            case MODE_MEMBERS:
                                bindViewHolderModeMembers(userViewHolder, uid, user);
                                break;
                            case MODE_CHAT:
                                // A new listener is attached on each bind. In chat mode a click
                                // only shows a toast.
                                userViewHolder.itemView.setOnClickListener(configureItemClickModeChat());
                                userViewHolder.bindToUser(user);
                                break;
                        }
                    }

                    @Override
                    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                        return new UserViewHolder(LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.widget_user_card, viewGroup, false));
                    }


                };
        recyclerViewFirebase.setAdapter(adapter);
    }

    private void startAdapter() {
        if (adapter != null) {
            adapter.startListening();
        }
    }

    private void stopAdapter() {
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the empty-list invite button is registered with this listener. It opens sharing.
        if (id == R.id.buttonActionEmptyList) {
            UtilSharePoli.sharePoli(PeopleIndexedActivity.this);
        }
    }

    private void bindViewHolderModeSeen(final UserViewHolder userViewHolder, String uid, User user) {
        // Reads one index entry once. For example, "posts/p9/list_seen" plus uid "u1" reads
        // "posts/p9/list_seen/u1".
        UtilFirebase.getBaseRef().child(indexUrl + "/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!uid.equals(userViewHolder.itemView.getTag())) return;
                String date = "";
                Object timestampObj = dataSnapshot.getValue(Object.class);
                // If the value is missing or is not a Long, the cast throws, the exception is
                // ignored, and the row binds with empty date text.
                try {
                    long timestamp = (long) timestampObj;
                    dateConverter.setTimestamp(timestamp);
                    date = dateConverter.getStringDateFormated("dd MMM hh:mm a");
                } catch (Exception e) {
                }
                userViewHolder.bindToUserSeen(user, date);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void bindViewHolderModeMembers(@NonNull final UserViewHolder userViewHolder, final String uid, final User user) {

        // A role lookup runs on every bind. The result can arrive after the view has been
        // recycled, which is why the tag is checked.
        GroupRolService.getInstance().getRolesOfUserInGroup(uid, groupId, new GroupRolCallbacks() {
            @Override
            public void onSuccess(String rol) {
                if (!uid.equals(userViewHolder.itemView.getTag())) return;
                userViewHolder.bindToUser(user);
                userViewHolder.setRolInGroup(rol, "", getString(R.string.txt_admin_rol), getString(R.string.txt_founder_rol));
                // Only a founder or admin viewer gets the per-member options button. Other viewers
                // see the name and role only.
                if (!"founder".equals(PeopleIndexedActivity.this.rolInGroup) && !"admin".equals(PeopleIndexedActivity.this.rolInGroup))
                    return;
                userViewHolder.showButtonOptions();
                // A click opens the member dialog with this member's uid, the group and the
                // member's role.
                userViewHolder.setClickListenerToOptionsButton(configureOptionsClickModeMembers(rol, uid, groupId));
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private void addToGroupMap(final String uid) {
        GroupRolService.getInstance().getRolesOfUserInGroup(uid, groupId , new GroupRolCallbacks() {
            @Override
            public void onSuccess(String rol) {
                // Filled asynchronously, so groupMap can lag behind the list. A failed lookup
                // leaves that member out of the map.
                groupMap.put(uid, rol);
            }
            @Override
            public void onError(String message) { }
        });

    }


    private View.OnClickListener configureItemClickModeChat() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDialogs.showToast("See Chat", PeopleIndexedActivity.this, Toast.LENGTH_SHORT);
            }
        };
    }

    private View.OnClickListener configureOptionsClickModeContacts(final User user) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Captures this member's values so each row's button acts on its own member.
     */
    private View.OnClickListener configureOptionsClickModeMembers(final String rol, final String uid, final String groupId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDialogMember.showMemberDialogs(PeopleIndexedActivity.this, uid, groupId, rol);
            }
        };
    }
}
