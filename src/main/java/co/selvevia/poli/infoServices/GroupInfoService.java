/*
 * Caches group records by id in a process-wide static map so repeated lookups skip the database.
 * getInstance creates the sole instance and sets the shared placeholder's name and thumbnail to
 * empty strings. getInfoGroup answers from the map when the id is present; otherwise it reads the
 * group node once and caches either the parsed group or the placeholder. Results come only through
 * GroupInterface, directly on a cache hit and from the database listener otherwise.
 */
package co.selvevia.poli.infoServices;

import androidx.annotation.NonNull;

import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.models.Group;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * small Group info cache to avoid many calls to database
 */


public class GroupInfoService {
    private static final String TAG = "Group info service";

    /**
     * One instance is returned for every group id with no database node, so callers must not
     * modify it; its fields are filled only once getInstance has run.
     */
    private static final Group dummyGroup = new Group();
    private static GroupInfoService sSoleInstance;
    /**
     * Entries are only added here, never removed, so a group stays cached as first read for the
     * life of the process.
     */
    public static Map<String, Group> groups = new HashMap<>();

    //private constructor.
    private GroupInfoService(){
        if (sSoleInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static GroupInfoService getInstance(){
        if (sSoleInstance == null){
            sSoleInstance = new GroupInfoService();
            dummyGroup.name = "";
            dummyGroup.pic_url_thumb = "";

        }
        return sSoleInstance;
    }



    // interface to return group info on GroupInterface callback
    public interface GroupInterface{

        void onSuccess(Group group);
        void onError();
    }

    //method to get Group info and return it through GroupInterface
    public void getInfoGroup(final String groupId, final GroupInterface callback){
        if(groupId == null){
            callback.onError();
            return;
        }
        if(groups.containsKey(groupId)){
            callback.onSuccess(groups.get(groupId));
        } else {
            UtilFirebase.getGroupsReference().child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()) {
                        Group g = dataSnapshot.getValue(Group.class);

                        // The callback runs before the put, so if it asks for the same id again,
                        // that lookup still misses the cache.
                        callback.onSuccess(g);
                        groups.put(groupId, g);
                    } else {
                        // Missing groups are cached as the placeholder, so a group created later
                        // is not seen until the map is cleared.
                        groups.put(groupId, dummyGroup);
                        callback.onSuccess(dummyGroup);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Failed reads are not cached, so the next call for this id queries again.
                    callback.onError();
                }
            });
        }

    }

}
