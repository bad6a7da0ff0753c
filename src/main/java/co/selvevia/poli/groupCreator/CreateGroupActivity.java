/*
 * Screen that builds a new group from users passed in the launching intent, or edits an existing
 * group's name and picture when the edit flag is set. onCreate reads the intent before building
 * views, because the views depend on the chosen mode and on the list of users. Tapping done checks
 * the name and fills the shared group object. In create mode it also makes a fresh group key. It
 * then either uploads the picked picture and continues in onImageUploaded, or goes straight to
 * sendData. sendData writes one multi-path update and closes the screen on success.
 */
package co.selvevia.poli.groupCreator;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivityFileAccess;
import co.selvevia.poli.base.FileAccessInterfaces.FileErrorInterface;
import co.selvevia.poli.base.FileAccessInterfaces.SingleImagePickInterface;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilMap;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.helpers.UtilString;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.User;
import co.selvevia.poli.uploadServices.images.ImageType;
import co.selvevia.poli.uploadServices.images.ImageUploadInteractor;
import co.selvevia.poli.uploadServices.images.ImageUploadService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Both image views use this class as their click listener, and the base class delivers picker
 * results and file errors through the two interfaces registered in
 * configureImageHandlingComponents.
 */
public class CreateGroupActivity extends BaseActivityFileAccess implements View.OnClickListener, FileErrorInterface, SingleImagePickInterface, ImageUploadService.ImageUploadServiceResultCallback {

    public static final String TAG = "Create group";
    public static final String EXTRA_USERS_LIST = "users list";
    public static final String EXTRA_ID_MAP = "map ids";
    /**
     * Boolean extra that switches between edit mode (key and group come from the intent) and
     * create mode (users and id map come from the intent).
     */
    public static final String KEY_EDIT_CONTENT = "edit_content";
    public static final String EXTRA_GROUP_KEY = "group_key";
    public static final String EXTRA_GROUP = "group";
    public static final String ROL_FOUNDER = "founder";
    public static final String ROL_ADMIN ="admin";


    private TextView textViewParticipants;
    private EditText editTextNameGroup;
    private ImageView imageViewGroup;
    private ImageView imageViewChangePic;
    private Toolbar toolbar;

    /**
     * In edit mode this comes from the intent; in create mode createGroup fills it with a new key.
     * It is also the id passed to the image upload.
     */
    String idGroup;
    /**
     * In create mode this map is replaced by the intent extra and gets the founder entry; in edit
     * mode it is set to null before saving.
     */
    private HashMap<String, String> groupMap = new HashMap<>();
    private ArrayList<User> selectedUsers = new ArrayList<>();
    private String groupName;
    private UsersGroupsAdapter adapter;
    private RecyclerView recyclerViewUsers;
    private GridLayoutManager manager;
    /**
     * Set only by resultUri; while it is null, createGroup skips the upload and saves the group
     * with its current picture URLs.
     */
    private Uri uriImage;
    private ImageUploadInteractor interactor;
    private Group group;
    /**
     * Assigned from getBooleanExtra with a false default, so it holds a value once initActivity
     * has run.
     */
    private Boolean editContent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_groups);
        configureImageHandlingComponents();
        // Must run before configureView, which reads selectedUsers and group.
        initActivity();
        configureView();
        configureWidgetProgress();
        configureToolbar();
        configureRecyclerViewGroups();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        getMenuInflater().inflate(R.menu.menu_done, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.item_done) {
            createGroup();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The aspect flag is set on every tap, just before the picker opens.
        isProfilePicAspectRatio(true);
        showImagePicker();
    }



    @Override
    public void onErrorFile(String errorMessage) {
        UtilDialogs.showAlertDialogError(errorMessage, this);
    }


    @Override
    public void resultUri(Uri result) {
        // The picture is only shown here; it is uploaded after done is tapped.
        uriImage = result;
        imageViewGroup.setImageURI(result);
    }


    private void initActivity(){
        editContent = getIntent().getBooleanExtra(KEY_EDIT_CONTENT, false);
        if (editContent){
            // In edit mode selectedUsers keeps its empty initial list, so the size call in
            // configureView still has a list to read.
            idGroup = getIntent().getStringExtra(EXTRA_GROUP_KEY);
            group = getIntent().getParcelableExtra(EXTRA_GROUP);
        } else {
            try {
                // Unchecked casts of serializable extras; these assignments replace the field
                // defaults with whatever the intent carries.
                selectedUsers = (ArrayList<User>) getIntent().getSerializableExtra(EXTRA_USERS_LIST);
                groupMap = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_ID_MAP);
                if (groupMap == null && selectedUsers == null) {
                    throw new IllegalArgumentException("Must pass PARAMS");
                }
                group = new Group();
            } catch (Exception e){}
        }
    }

    private void configureView(){
        textViewParticipants = findViewById(R.id.textViewParticipants);
        textViewParticipants.setText(getString(R.string.txt_people_in_group) + " " + selectedUsers.size());
        editTextNameGroup = findViewById(R.id.editTextNameGroup);

        imageViewGroup = findViewById(R.id.image_view_group);
        imageViewGroup.setOnClickListener(this);
        imageViewChangePic = findViewById(R.id.imageChangPic);
        imageViewChangePic.setOnClickListener(this);
        if (editContent){
            // Edit mode prefills the form from the passed group. The participant count is hidden
            // because no user list is passed in this mode.
            UtilPicasso.setImageUser(group.pic_url_thumb, imageViewGroup);
            editTextNameGroup.setText(group.name);
            textViewParticipants.setVisibility(View.INVISIBLE);
        }
    }

    private void configureToolbar(){
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getString(R.string.txt_btn_create_group);
        if (editContent.equals(true)){
            title = getString(R.string.txt_menu_edit_gi);
        }
        getSupportActionBar().setTitle(title);
    }

    private void configureRecyclerViewGroups(){
        manager = new GridLayoutManager(this, 4);
        // The spacer dimension resource is converted to pixels inside ItemOffsetDecoration.
        ItemOffsetDecoration smallMargin = new ItemOffsetDecoration(this, R.dimen.spacer_h3);

        recyclerViewUsers = findViewById(R.id.people_list);
        if (editContent){
            recyclerViewUsers.setVisibility(View.GONE);
        } else {
            recyclerViewUsers.setLayoutManager(manager);
            recyclerViewUsers.addItemDecoration(smallMargin);
            // With touchAction false the adapter shows no remove icons and sets no click listener.
            // Its callback, which this constructor leaves unset, is therefore never called.
            adapter = new UsersGroupsAdapter(selectedUsers, false);
            recyclerViewUsers.setAdapter(adapter);
        }
    }

    private void configureImageHandlingComponents(){
        configureFileErrorInterface(this);
        configureSingleImagePickInterface(this);
        interactor = new ImageUploadInteractor();
    }

    /**
     * Returns true when the form has an error. groupName is only set when there is none.
     */
    private boolean hasFormError(){
        // TextUtils.isEmpty only treats an empty string as missing, so a name made only of spaces
        // passes.
        boolean error = TextUtils.isEmpty(editTextNameGroup.getText().toString());
        if (error){
            editTextNameGroup.setError(getString(R.string.txt_field_required));
        }
        else {
            groupName = editTextNameGroup.getText().toString();
        }
        return error;
    }


    private void createGroup(){
        // Returning here leaves the progress bar hidden and nothing written.
        if (hasFormError()){
            return;
        }

        showProgressBar();
        String uid = UtilFirebase.getUid();
        group.name = groupName;
        // A normalized copy of the name is stored alongside it, built with UtilString and then
        // lowercased.
        group.name_lowercased = UtilString.wordWithoutAccents(groupName).toLowerCase();
        // Set to the current user in both modes, including edits.
        group.founderId = uid;
        // The founder role is added before the mode check, but edit mode then nulls the map, so
        // membership is only written when a group is created. A retry in edit mode finds it null.
        if (groupMap != null) groupMap.put(uid, ROL_FOUNDER);

        if(!editContent){
            // Firebase push().getKey() makes a unique key on the device without writing anything;
            // sendData later stores the group under it.
            idGroup = UtilFirebase.getGroupsReference().push().getKey();
        } else {
            groupMap = null;
        }

        if(uriImage != null) {
            ArrayList<Uri> imageList = new ArrayList<>();
            imageList.add(uriImage);
            // The outcome arrives in onImageUploaded or onErrorUploadImage, and each of them ends
            // the progress state.
            interactor.uploadImages(this, imageList, ImageUploadService.HIGH_QUALITY, idGroup, ImageType.GROUP_PIC, this);
        } else {
            sendData();
        }
    }

    @Override
    public void onImageUploaded(Map<String, String> map) {
        // Only the full and thumbnail URLs from the upload result are used; these keys must match
        // what the upload service puts in the map.
        group.pic_url = map.get("full_url");
        group.pic_url_thumb = map.get("thumb_url");
        sendData();
    }

    @Override
    public void onErrorUploadImage(final String message) {
        // Nothing is saved; the user sees why and can tap done again. A picture that can't be
        // decoded is reported from the upload's background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgresBar();
                UtilDialogs.showAlertDialogError(message, CreateGroupActivity.this);
            }
        });
    }

    private void sendData(){
        // Builds every database path for the group from the key, the group and the membership map.
        // In edit mode the map is null.
        Map<String, Object> updateMap = UtilMap.generateNewGroupCreationMap(idGroup, group, groupMap);

        final DatabaseReference ref = UtilFirebase.getBaseRef();
        // updateChildren applies all paths of the map as one atomic write. The activity-scoped
        // listener is removed when the activity stops.
        ref.updateChildren(updateMap).addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                hideProgresBar();

                if (task.isSuccessful()){
                    if (editContent){
                        finish();
                    } else {
                        // Clears this screen and the activities below it in the task before
                        // opening the main screen, so going back does not return to the selection
                        // flow.
                        finishAffinity();
                        UtilStartActivity.startMainActivity(CreateGroupActivity.this);
                    }
                } else {
                    // The form keeps its values so done can be tapped again. In create mode a
                    // retry makes a new key.
                    UtilDialogs.showAlertDialogError(task.getException().getMessage(), CreateGroupActivity.this);
                }
            }
        });
    }
}
