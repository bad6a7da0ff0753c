/*
 * Lets the signed-in user edit their profile name, status and picture. onCreate reads the stored
 * profile once into myLocalUser and fills the form. A picked image is uploaded through
 * ImageUploadInteractor, and its two URLs are kept in myLocalUser. Saving runs from the update
 * menu item, the toolbar arrow or the back key. It calls updateName then updateStatus, and each
 * one that finds text writes the whole myLocalUser to the profile node through updateUser. Leaving
 * is blocked with a toast while the name field is empty.
 */
package co.selvevia.poli.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivityFileAccess;
import co.selvevia.poli.base.FileAccessInterfaces.FileErrorInterface;
import co.selvevia.poli.base.FileAccessInterfaces.SingleImagePickInterface;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.helpers.UtilString;
import co.selvevia.poli.models.User;
import co.selvevia.poli.uploadServices.images.ImageType;
import co.selvevia.poli.uploadServices.images.ImageUploadInteractor;
import co.selvevia.poli.uploadServices.images.ImageUploadService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * The implemented interfaces route view clicks, file errors, the picked image and upload results
 * back to this activity.
 */
public class EditProfileActivity extends BaseActivityFileAccess implements View.OnClickListener,
        FileErrorInterface, SingleImagePickInterface, ImageUploadService.ImageUploadServiceResultCallback {

    private EditText editTextStatus, editTextName;
    private Toolbar toolbar;
    private MenuItem itemUpdate;
    private ImageView imageViewProfile, button;
    /**
     * The one copy of the profile that every save sends whole. It is replaced by the stored
     * profile when the first read returns, then filled from the form and from upload results.
     */
    private User myLocalUser;
    private ImageUploadInteractor interactor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        myLocalUser = new User();
        interactor = new ImageUploadInteractor();
        configureToolbar();
        configureView();
        configureWidgetProgress();
        // Registers this activity to receive the base class's file errors and picked-image
        // results.
        configureFileErrorInterface(this);
        configureSingleImagePickInterface(this);
        // Read once, so coming back to the screen (from the picker too) keeps what was typed and
        // the new picture's URLs in myLocalUser.
        getPersonInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        // Kept so that updateUser can disable and re-enable the item around a write started from
        // it.
        itemUpdate = menu.findItem(R.id.item_update);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_update) {
            // True marks the save as coming from the menu item: the item is disabled during the
            // write, and the screen stays open afterwards.
            updateProfile(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both the change-picture icon and the picture itself lead here, and the aspect-ratio flag
        // is set before the picker opens.
        isProfilePicAspectRatio(true);
        showImagePicker();
    }
    @Override
    public void onBackPressed() {
        // The typed name is copied in before the check, so an empty name is refused with a toast
        // and the screen stays open.
        myLocalUser.name = editTextName.getText().toString();
        if (myLocalUser.name == null || TextUtils.isEmpty(myLocalUser.name)) {
            UtilDialogs.showToast(getString(R.string.txt_put_uname), this, Toast.LENGTH_LONG);
        } else {
            // False means a successful write closes the activity instead of showing a toast.
            updateProfile(false);
            super.onBackPressed();
        }

    }

    /**
     * File callbacks
     */

    @Override
    public void onErrorFile(String message) {
        UtilDialogs.showAlertDialogError(message, this);
    }

    /**
     * Single Image Pick
     */

    @Override
    public void resultUri(Uri uri) {
        showProgressBar();
        ArrayList<Uri> images = new ArrayList<>();
        // Clears the current picture while the upload runs.
        imageViewProfile.setImageResource(0);
        images.add(uri);
        // Sends a one-image list as a high-quality profile picture under the user's uid. The
        // result comes back to onImageUploaded or onErrorUploadImage.
        interactor.uploadImages(this, images, ImageUploadService.HIGH_QUALITY, UtilFirebase.getUid(), ImageType.PROFILE_PIC, this);
    }

    /**
     * Image Services callbacks
     */
    @Override
    public void onImageUploaded(Map<String, String> urls) {
        // A missing "full_url" or "thumb_url" key leaves that field null. The URLs are held only
        // in myLocalUser and reach the database with the next save.
        myLocalUser.pic_url = urls.get("full_url");
        myLocalUser.pic_url_thumb = urls.get("thumb_url");
        UtilPicasso.setImageUser(myLocalUser.pic_url, imageViewProfile);
        hideProgresBar();
        UtilDialogs.showToast(getString(R.string.txt_profile_updt), this, Toast.LENGTH_SHORT);
    }

    @Override
    public void onErrorUploadImage(String errorMsg) {
        // The picture cleared in resultUri comes back.
        hideProgresBar();
        // After an earlier successful upload this is the new thumbnail, because onImageUploaded
        // stored it here.
        UtilPicasso.setImageUser(myLocalUser.pic_url_thumb, imageViewProfile);
        UtilDialogs.showAlertDialogError(errorMsg, this);
    }

    private void configureView() {

        editTextStatus = findViewById(R.id.edit_text_bio);
        editTextName = findViewById(R.id.edit_text_name);
        button = findViewById(R.id.imageChangPic);
        button.setOnClickListener(this);
        imageViewProfile = findViewById(R.id.image_view_user);
        imageViewProfile.setOnClickListener(this);
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same rule as onBackPressed, but closes the activity with finish().
                myLocalUser.name = editTextName.getText().toString();
                if (myLocalUser.name != null && !TextUtils.isEmpty(myLocalUser.name)) {
                    updateProfile(false);
                    finish();
                } else {
                    UtilDialogs.showToast(getString(R.string.txt_put_uname), EditProfileActivity.this, Toast.LENGTH_LONG);
                }

            }
        });
        getSupportActionBar().setTitle(getString(R.string.text_edit_profile_title));
    }

    private void getPersonInfo() {
        UtilFirebase.getProfileRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Replaces the blank User made in onCreate, so stored fields the form
                            // never edits, such as pic_url, are kept in later saves. If no stored
                            // profile exists, myLocalUser stays blank and the form stays empty.
                            myLocalUser = dataSnapshot.getValue(User.class);
                            setPersonInfo(myLocalUser);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Saving the empty myLocalUser would replace the stored profile.
                        UtilDialogs.showToast(databaseError.getMessage(), EditProfileActivity.this, Toast.LENGTH_LONG);
                        finish();
                    }
                });
    }

    private void setPersonInfo(User user) {
        // Form fields are overwritten only by non-empty stored values, and the picture is set only
        // when a thumbnail URL exists.
        if (user.name != null && !user.name.isEmpty()) {
            editTextName.setText(user.name);
        }
        if (user.status != null && !user.status.isEmpty()) {
            editTextStatus.setText(user.status);
        }
        if (user.pic_url_thumb != null) {
            UtilPicasso.setImageUser(user.pic_url_thumb, imageViewProfile);
        }
    }

    private void updateProfile(final boolean buttonPressed) {
        // Both steps write the whole myLocalUser, so when name and status are both filled two
        // writes go out, and the second carries both changes.
        updateName(buttonPressed);
        updateStatus(buttonPressed);
    }

    private void updateName(final boolean buttonPressed) {
        String name = editTextName.getText().toString();
        // An empty name skips both the field update and the write.
        if (TextUtils.isEmpty(name)) return;
        // The lowercased copy, passed through UtilString.wordWithoutAccents, is stored alongside
        // the name in name_lowercased.
        String name_no_accents = UtilString.wordWithoutAccents(name.toLowerCase());
        myLocalUser.name = name;
        myLocalUser.name_lowercased = name_no_accents;
        updateUser(buttonPressed);
    }

    private void updateStatus(final boolean buttonPressed) {
        String status = editTextStatus.getText().toString();
        // An empty status leaves the stored status as it was and skips this write.
        if (TextUtils.isEmpty(status)) return;
        myLocalUser.status = status;
        updateUser(buttonPressed);
    }

    private void updateUser(final boolean buttonPressed) {
        if (buttonPressed) {
            // Re-enabled when the write completes, so a failed one can be tried again.
            itemUpdate.setEnabled(false);
        }
        // setValue replaces the whole profile node with myLocalUser. The completion listener is
        // bound to this activity.
        UtilFirebase.getProfileRef()
                .setValue(myLocalUser)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (buttonPressed) {
                                itemUpdate.setEnabled(true);
                                UtilDialogs.showToast(getString(R.string.txt_profile_updt), EditProfileActivity.this, Toast.LENGTH_SHORT);
                            } else {
                                // With buttonPressed false, the first successful write closes the
                                // screen.
                                finish();
                            }

                        } else {
                            if (buttonPressed) itemUpdate.setEnabled(true);
                            UtilDialogs.showAlertDialogError(task.getException().getMessage()
                                    , EditProfileActivity.this);
                        }
                    }
                });
    }
}
