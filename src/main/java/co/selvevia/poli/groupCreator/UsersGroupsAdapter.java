/*
 * Adapter for a list of users with two modes. With a callback it is a selection list:
 * addOrRemoveUser toggles a user, tapping an item removes it, and the callback is told about
 * removals. With a fixed list and touchAction false it only displays users. Three structures are
 * kept in step: selectedUsers, uids at the same indexes, and groupMap from uid to name.
 */
package co.selvevia.poli.groupCreator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.models.User;
import co.selvevia.poli.viewHolders.UserGroupViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsersGroupsAdapter extends RecyclerView.Adapter<UserGroupViewHolder> {
    private static final String TAG = "Users group adapter";

    /**
     * Parallel to uids: index i in both lists belongs to the same user, and removals use the index
     * found in uids.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();
    private List<String> uids = new ArrayList<>();
    private HashMap<String, String> groupMap = new HashMap<>();

    private Boolean touchAction = true;
    private UsersGroupsAdapterInterface callback;

    private int imageResId;

    public UsersGroupsAdapter(UsersGroupsAdapterInterface callback) {
        this.callback = callback;
    }

    /**
     * Uses the caller's list directly. uids and groupMap stay empty in this mode, and no callback
     * is set.
     */
    public UsersGroupsAdapter(ArrayList<User> users, Boolean touchAction){
        this.selectedUsers = users;
        this.touchAction = touchAction;
    }

    @Override
    public UserGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_user_name_below, parent, false);
        return new UserGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserGroupViewHolder holder, final int position) {
        holder.bindToUser(selectedUsers.get(position));
        if (!touchAction){
            holder.hideRemoveIcon();
            return;
        } else {
            holder.showRemoveIcon();
            // The captured position is refreshed because every change calls notifyDataSetChanged,
            // which rebinds all rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItemLocally(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return selectedUsers.size();
    }



    public void addOrRemoveUser(User user, String uid) {
        // For example, with uids [a, b, c], toggling b removes index 1 from both lists and from
        // the map, while toggling d appends it to both lists.
        if(uids.contains(uid)){
            int index = uids.indexOf(uid);
            selectedUsers.remove(index);
            uids.remove(index);
            removeFromMap(uid);
        } else {
            uids.add(uid);
            selectedUsers.add(user);
            addToMap(uid, user);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onViewRecycled(UserGroupViewHolder holder) {
        super.onViewRecycled(holder);
        holder.restoreViewHolder();
    }



    //Adapter and data manage
    private void removeItemLocally(int position){
        selectedUsers.remove(position);
        // The uid must be read before it is removed from uids, since the map removal needs it.
        removeFromMap(uids.get(position));
        uids.remove(position);
        notifyDataSetChanged();
        // Only the callback constructor sets this field.
        callback.removedUser();
        if (selectedUsers.size() == 0){
            callback.emptyListListener();
        }
    }

    private void addToMap(String uid, User user){
        groupMap.put(uid,user.name);
    }

    private void removeFromMap(String uid){
        groupMap.remove(uid);
    }

    public boolean getSelectedState(String uid){
        return uids.contains(uid);
    }

    /**
     * Returns the live map, so later toggles change what the caller holds.
     */
    public HashMap<String, String> retriveGroupMap() {
        return groupMap;
    }

    public ArrayList<User> retriveUsers(){
        return selectedUsers;
    }
}
