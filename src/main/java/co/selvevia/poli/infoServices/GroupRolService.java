/*
 * Reads one user's role in one group from the group-members node at groupId then uid, with one
 * database read per call and no caching of the result. A missing node counts as success with an
 * empty string. Callers therefore tell "no membership record" apart from a failed read by an empty
 * role, and they see onError only when the read is cancelled.
 */
package co.selvevia.poli.infoServices;

import androidx.annotation.NonNull;

import co.selvevia.poli.helpers.UtilFirebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * looks up the role of a user in a group
 */

public class GroupRolService {
    private static final String TAG = "Group rol info service";

    private static GroupRolService sSoleInstance;

    private static Map<String, Object> mapUidGroups = new HashMap<>();
    private static Map<String, String> mapGroupIdRole = new HashMap<>();

    //private constructor.
    private GroupRolService(){
        if (sSoleInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }
    public static GroupRolService getInstance(){
        if (sSoleInstance == null){
            sSoleInstance = new GroupRolService();
        }
        return sSoleInstance;
    }


    /**
     * Unlike the info services' lookups, neither id is checked for null before it is used as a
     * path segment.
     */
    public void getRolesOfUserInGroup(String uid, String groupId, GroupRolCallbacks callback){
            UtilFirebase.getGroupMembersReference().child(groupId).child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // The member node is expected to hold the role directly as a string value.
                        String role = dataSnapshot.getValue(String.class);
                        callback.onSuccess(role);
                    } else {
                        // An empty string stands for "no membership record", not an error.
                        callback.onSuccess("");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Only the error's message text reaches the caller.
                    callback.onError(databaseError.getMessage());
                }
            });
    }

}
