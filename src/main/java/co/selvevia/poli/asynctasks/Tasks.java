package co.selvevia.poli.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.contentProvider.ContacsProvider;
import co.selvevia.poli.helpers.UtilFCM;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilLog;
import co.selvevia.poli.helpers.UtilMap;
import co.selvevia.poli.helpers.UtilPhoneNumber;
import co.selvevia.poli.localNotifications.NotificationFactory;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.models.User;
import co.selvevia.poli.sharedPreferences.SharedPreferencesManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

//review this class
public class Tasks {
private static final String TAG = "Async Tasks";

/**
 * Runs on the shared AsyncTask executor and replaces the whole phone book node with the contacts
 * found now, so contacts no longer on the device are removed from it as well.
 */
public static void taskWriteMyContactsToFirebase(Context context){
    Runnable task = new Runnable() {
        @Override
        public void run() {
            UtilLog.LogToConsole(TAG,"Start writing contacts task");

            //get the contacts
            Integer countryCode = UtilPhoneNumber.getCurrentCountryPhoneCode(context);
            ContacsProvider cp = new ContacsProvider(context,countryCode);
            ArrayList<String> contactsList = cp.getAllContacts();

            // Both lists hold the same contacts in the same order, so each contact is paired with
            // itself (contact "5551234" is stored under key "5551234").
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<Object> values = new ArrayList<Object>();
            keys.addAll(contactsList);
            values.addAll(contactsList);
            Map<String,Object> update_map = UtilMap.getMyMap(keys, values);

            //update all in firebase
            UtilFirebase.getPhoneBookRef().
                setValue(update_map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only success is logged. A failed write reports nothing.
                        if(task.isSuccessful()){
                            UtilLog.LogToConsole(TAG,"Finish writing contacts task");
                        }
                    }
                });
        }
    };
    AsyncTask.execute(task);
}


public static void tastkUpdateProfilePics(Map<String,String> url_map){

    // Both URLs are read before the task is queued. Map.get returns null for a missing key, and a
    // null value in updateChildren deletes that path in the database.
    String full_url = url_map.get("full_url");
    String thumb_url = url_map.get("thumb_url");

    Runnable task = new Runnable() {
        @Override
        public void run() {

            final String uid = UtilFirebase.getUid();

            //Mapping
            ArrayList<String> keys = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();

            // Both paths go in one multi-path update, so the full picture and the thumbnail change
            // together or not at all.
            keys.add("people/" + uid + "/pic_url");
            keys.add("people/" + uid + "/pic_url_thumb");

            values.add(full_url);
            values.add(thumb_url);

            Map<String,Object> update_map = UtilMap.getMyMap(keys, values);

            //Update node
            UtilFirebase.getBaseRef().updateChildren(update_map);
        };
    };
    AsyncTask.execute(task);
}

//Review write first time users
public static void taskWriteFirsTimeUser(String my_phone){

    // The uid is read on the calling thread before the task is queued, not when the task runs.
    final String uid = UtilFirebase.getUid();

    Runnable task = new Runnable() {
        @Override
        public void run() {
            // The Firebase callbacks run on the main thread, not the worker thread that registered
            // them.
            UtilFirebase.getProfileRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    //only add users that dont exist
                    if(!dataSnapshot.exists()){
                        //create user
                        User my_user = new User();
                        // Empty strings instead of null, so the name fields start out as empty
                        // text.
                        my_user.name = "";
                        my_user.name_lowercased = "";

                        ArrayList<Object> values = new ArrayList<Object>();
                        ArrayList<String> keys = new ArrayList<String>();
                        // The profile and the active phone entry are written in one update so that
                        // neither exists without the other.
                        keys.add("people/" + uid);
                        values.add(my_user);

                        keys.add("phone_active_users/" + uid);
                        values.add(my_phone);

                        UtilFirebase.getBaseRef()
                            .updateChildren(UtilMap.getMyMap(keys, values));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    };

    AsyncTask.execute(task);
}


public static void taskWriteToken(SharedPreferencesManager preferencesManager, String locale){

    Runnable writeTokenTask = new Runnable() {
        @Override
        public void run() {
            //write the user token
            UtilFCM.writeToken(preferencesManager,locale);
        }
    };

    AsyncTask.execute(writeTokenTask);
}


/**
 * callingActivity.preferencesManager must already be set through configurePreferencesManager,
 * because it is read on the worker thread.
 */
public static void taskScheduleReminder(BaseActivity callingActivity, String post_id, Post my_post){
    Runnable scheduleReminderTask = new Runnable() {
        @Override
        public void run() {
            SharedPreferencesManager preferencesManager = callingActivity.preferencesManager;
            // A negative id means no notification is stored for this post. The check keeps one
            // reminder per post.
            int notifID = preferencesManager.getIntNotificationId(post_id);
            //if not created, than created
            if(notifID < 0){
                new NotificationFactory()
                        .createNotification(callingActivity, my_post,post_id,preferencesManager.getUserName());
            }
        }
    };

    AsyncTask.execute(scheduleReminderTask);
}


public static void taskMarkSeen(DatabaseReference post_ref, String my_uid){

    Runnable markSeenTask = new Runnable() {
        @Override
        public void run() {

            // A transaction is used so that viewers marking the post at the same time don't
            // overwrite each other's count. doTransaction can run again with fresher data.
            post_ref.runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                    Post post = mutableData.getValue(Post.class);

                    // The first call may see null before the server value is loaded. Committing
                    // the data unchanged lets the transaction retry against the real value.
                    if(post == null){
                        return Transaction.success(mutableData);
                    }

                    //Check if the user has uid, if not then that user is not there
                    if(!post.list_seen.containsKey(my_uid)){
                        post.count_seen++;
                        post.list_seen.put(my_uid,System.currentTimeMillis());
                    }

                    //Set value and report transaction success
                    mutableData.setValue(post);

                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

                }
            });

        }
    };
    AsyncTask.execute(markSeenTask);

}


public static void taskWriteInviteGroup(String group_id){

    String uid = UtilFirebase.getUid();

    Runnable task = new Runnable() {
        @Override
        public void run() {

            DatabaseReference check_ref =  UtilFirebase.getGroupMembersReference()
                    .child(group_id + "/" + uid);

            check_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    //check if user is already a member
                    if(!dataSnapshot.exists()){
                        // The member entry stores the uid as its own value.
                        check_ref.setValue(uid);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    };
    AsyncTask.execute(task);
}

}
