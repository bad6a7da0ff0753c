package co.selvevia.poli.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.selvevia.poli.SenderActivity;
import co.selvevia.poli.detail.DetailPostActivity;
import co.selvevia.poli.fabActions.FabActionsActivity;
import co.selvevia.poli.groupCreator.CreateGroupActivity;
import co.selvevia.poli.groupsIndexedActivity.GroupIndexedActivity;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.models.User;
import co.selvevia.poli.peopleIndexedActivity.PeopleIndexedActivity;
import co.selvevia.poli.peopleSelector.PeopleSelectorActivity;
import co.selvevia.poli.postCreator.CreatePostActivity;
import co.selvevia.poli.profile.EditProfileActivity;
import co.selvevia.poli.replies.RepliesActivity;
import co.selvevia.poli.settings.SettingsActivity;
import co.selvevia.poli.showFiles.ImageGalleryActivity;
import co.selvevia.poli.showFiles.PdfViewerActivity;
import co.selvevia.poli.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Class to start activities and declare Intent and extras that have to be passed
 * via Intent for receiving activity.
 */

public class UtilStartActivity {

    /**
     * starts MainActivity
     * @param activity source activity to be referenced in Intent.
     */

    public static void  startMainActivity (Activity activity){
        activityStarter(activity, MainActivity.class);
    }

    /**
     * starts MainActivity from an invite link. Passes a key extra with the invitation to the activity.
     * @param activity source activity to be referenced in Intent.
     * @param inviteKey invite link key for the group
     */

    public static void startMainActivityInviteLink (Activity activity, String inviteKey){
        // The key "groupInvite" must match what MainActivity reads. startMainActivity sends no
        // such extra, so the receiver finds null there.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("groupInvite", inviteKey);
        activity.startActivity(intent);
    }

    /**
     * call for permission activity
     * @param activity source activity to be referenced in Intent.
     */

    public static void startPermissionsActivity (Activity activity){
        activityStarter(activity, WelcomeActivity.class);
    }

    /**
     * call for starting edit profile activity
     * @param activity source activity to be referenced in Intent.
     */

    public static void startEditProfileActivity (Activity activity){
        activityStarter(activity, EditProfileActivity.class);
    }

    /**
     * call for starting Fab Actions Activity
     * @param activity source activity to be referenced in Intent.
     */

    public static void startFabActionsActivity (Activity activity){
        activityStarter(activity, FabActionsActivity.class);
    }

    /**
     * call for starting Settings Activity
     * @param activity source activity to be referenced in Intent.
     */

    public static void startSettingsActivity (Activity activity){
        activityStarter(activity, SettingsActivity.class);
    }

    /**
     * called for starting an activity.
     * @param activity source activity to be referenced in Intent.
     * @param targetActivity destination activity to be referenced in Intent.
     */

    private static void  activityStarter(Activity activity, Class targetActivity){
        // The target gets no extras at all, so it has to start without any.
        Intent intent = new Intent(activity, targetActivity);
        activity.startActivity(intent);
    }

    /**
     * starts PeopleIndexedActivity
     * @param activity source activity to be referenced in Intent.
     * @param mode mode the activity is shown in
     * @param groupId group whose participants are referenced
     * @param postId post id
     * @param userRol role for user
     * @param group group passed to the activity
     */

    public static void startPeopleIndexedActivity (Activity activity, String mode, String groupId,
                                                   String postId, String userRol, Group group){
        Intent intent = new Intent(activity, PeopleIndexedActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("groupId", groupId);
        intent.putExtra("postId", postId);
        intent.putExtra("userRol", userRol);
        // Passing a Group here means Group is Parcelable or Serializable. All five extras are
        // always put, and null arguments arrive as null values.
        intent.putExtra("group", group);
        activity.startActivity(intent);
    }

    /**
     * starts GroupIndexedActivity
     * @param activity source activity to be referenced in Intent.
     * @param mode mode the activity is used in
     * @param postPath value passed as the "groupId" extra
     * @param postId post Id for reference
     */

    public static void startGroupIndexedActivity (Activity activity, String mode, String postPath, String postId){
        Intent intent = new Intent(activity, GroupIndexedActivity.class);
        intent.putExtra("mode", mode);
        // postPath travels under the "groupId" key, the same key the people screen uses for a
        // group id.
        intent.putExtra("groupId", postPath);
        intent.putExtra("postId", postId);
        activity.startActivity(intent);
    }

    /**
     * starts PeopleSelectorActivity
     * @param activity source activity to be referenced in Intent.
     * @param use what the activity is used for
     * @param groupId group key passed to the activity
     * @param map users passed to the activity
     */

    public static void startPeopleSelectorActivity(Activity activity, String use, String groupId, HashMap<String, String> map){
        Intent intent = new Intent(activity, PeopleSelectorActivity.class);
        intent.putExtra("use", use);
        // This key is spelled "groupID", not "groupId" as in the other starters.
        // PeopleSelectorActivity must read it with exactly this case.
        intent.putExtra("groupID", groupId);
        intent.putExtra("map", map);
        activity.startActivity(intent);
    }

    /**
     * starts CreatePostActivity
     * @param activity source activity to be referenced in Intent.
     * @param groupId passes group where activity will be executed
     * @param postId post id passed to the activity
     */

    public static void startCreatePostActivity(Activity activity, String groupId, String postId){
        Intent intent = new Intent(activity, CreatePostActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("postId", postId);
        activity.startActivity(intent);
    }

    /**
     * Opens the sender with a post and, optionally, one picture, a list of pictures, or both.
     */
    public static void startSenderActivity(Activity activity, Post post, Uri picUri, ArrayList<Uri> picUriList){
        Intent intent = new Intent(activity, SenderActivity.class);
        intent.putExtra("post", post);
        // The single picture is sent as a string, so the receiver must parse it back into a Uri.
        // The null check avoids calling toString on null, and the extra is then absent.
        if (picUri != null)
            intent.putExtra("pic_uri", picUri.toString());
        // A null list leaves the extra absent rather than empty.
        if (picUriList != null)
            intent.putParcelableArrayListExtra("pic_uri_array", picUriList);
        activity.startActivity(intent);
    }

    public static void startCreateGroupActivity(Activity activity, ArrayList<User> userList, HashMap<String, String> mapKeys, Group group, String groupKey){
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        // These keys contain spaces and must be matched exactly. Every User in the list must be
        // serializable, or writing the extras fails when the activity starts.
        intent.putExtra("map ids", mapKeys);
        intent.putExtra("users list", userList);
        // The edit extras are put only when a group is given, so groupKey is dropped when group is
        // null.
        if (group != null){
            intent.putExtra("group", group);
            intent.putExtra("edit_content", true);
            intent.putExtra("group_key", groupKey);
        }
        activity.startActivity(intent);
    }

    public static void startReplyActivity(Activity activity, String postId, String postAuthorId){
        Intent intent = new Intent(activity, RepliesActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("postAuthorId", postAuthorId);
        activity.startActivity(intent);
    }

    public static void startDetailActivity(Activity activity, String groupPostId, Post post, Group group){
        Intent intent = new Intent(activity, DetailPostActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("group", group);
        // The group post id goes under the plain "postId" key.
        intent.putExtra("postId", groupPostId);
        activity.startActivity(intent);
    }

    public static void startPdfViewrActivity(Activity activity, String filePathFirebase, String fileNameFirebase){
        Intent intent = new Intent(activity, PdfViewerActivity.class);
        // The path goes under "file_uri" and the name under "file_url". The viewer must read them
        // by these keys.
        intent.putExtra("file_uri", filePathFirebase);
        intent.putExtra("file_url", fileNameFirebase);
        activity.startActivity(intent);
    }

    public static void startGalleryActivity(Activity activity, ArrayList<String> picUrlList){
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        // The list goes as a Serializable ArrayList, and a null list arrives as null.
        intent.putExtra("urls", picUrlList);
        activity.startActivity(intent);
    }

}
