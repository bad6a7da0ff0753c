/*
 * Caches user records by uid in a process-wide static map so repeated lookups skip the database.
 * getInstance must run first, since it creates the sole instance and blanks the placeholder's name
 * and thumbnail. getInfoUser answers from the map when possible; otherwise it reads the people
 * node once and stores the parsed user, or the placeholder when the node is missing. Results
 * arrive only through UserInterface.
 */
package co.selvevia.poli.infoServices;

import androidx.annotation.NonNull;

import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.models.User;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * small user info cache to avoid many calls to database
 */

public class UserInfoService {
    private static final String TAG = "User info service";

     /**
      * Shared by every uid without a record, so changing it changes what all such lookups return.
      */
     private static final User dummyUser = new User();
    private static UserInfoService sSoleInstance;
    /**
     * Entries are only ever added, so a user's data stays as first read until the process ends.
     */
    public static Map<String, User> users = new HashMap<>();

    //private constructor.
    private UserInfoService(){
        if (sSoleInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static UserInfoService getInstance(){
        if (sSoleInstance == null){
            sSoleInstance = new UserInfoService();
            dummyUser.name = "";
            dummyUser.pic_url_thumb = "";
        }
        return sSoleInstance;
    }



    //method to get User info and return thought User Interface
    public void getInfoUser(String uid, UserInterface callback){
        if(uid == null){
            callback.onError();
            return;
        }
        if(users.containsKey(uid)){
            callback.onSuccess(users.get(uid));
        } else {
            UtilFirebase.getPeopleReference().child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        User userTemp = dataSnapshot.getValue(User.class);
                        // The callback fires before caching, so a re-entrant lookup for the same
                        // uid inside it queries the database again.
                        callback.onSuccess(userTemp);
                        users.put(uid, userTemp);
                    } else {
                        // Caching the placeholder stops repeated reads for absent users, but hides
                        // a record created later.
                        users.put(uid, dummyUser);
                        callback.onSuccess(dummyUser);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Cancelled reads leave no cache entry, so a retry reaches the database.
                    callback.onError();
                }
            });
        }

    }

}
