/*
 * Shows the signed-in user's home feed: a header with the user's name, status, picture and group
 * count, and below it a list of posts that updates as the database changes. The list comes from a
 * FirebaseUI adapter whose indexed query takes post keys from the feed index and loads each post
 * from the posts location. onCreateView finds the views, onActivityCreated builds and starts the
 * adapter, onStart reloads the profile header, and onDestroy stops the adapter. Each row shows its
 * group only once an asynchronous group lookup returns, and a view tag guards against binding into
 * a row that has since been reused.
 */
package co.selvevia.poli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.asynctasks.Tasks;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.base.BaseFragment;
import co.selvevia.poli.dialogs.UtilDialogPost;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilImage;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.infoServices.GroupInfoService;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.models.User;
import co.selvevia.poli.viewHolders.PostViewHolder;

import com.firebase.ui.common.ChangeEventType;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FeedFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "Feed Fragment";

    private RecyclerView recyclerViewFirebase;
    private FirebaseRecyclerAdapter<Post, PostViewHolder> adapter;
    private LinearLayoutManager manager;
    private BaseActivity activity;
    /**
     * Read once when the fragment is constructed; rows compare each post's author with it to
     * choose between marking the post seen and offering the seen-by list.
     */
    private String uid = UtilFirebase.getUid();
    private TextView textViewUserName, textViewUserTitle, textViewGroups, textViewNoData,
            textViewGroupCount;
    private ImageView imageViewProfile, buttonChangeImg;
    private ProgressBar spinner;
    private View widgetCombo;
    private Button buttonInvite;


    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        configureView(view);
        configureRecyclerViewFirebase(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity must be set before the adapter receives ADDED events, since those pass it to
        // the reminder scheduler; preferencesManager must be ready before setPersonInfo writes the
        // user name into it.
        configureBaseActivity();
        configureFirebaseAdapter();
        configurePreferencesManager();
        startAdapter();
    }

    private void configureBaseActivity() {
        try {
            activity = (BaseActivity) getActivity();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_more, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item id is not checked, so any menu entry opens settings.
        UtilStartActivity.startSettingsActivity(getActivity());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile is read again on every start, so changes made in the edit-profile screen
        // show up on return.
        getPersonInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listening runs from onActivityCreated to onDestroy, so the list keeps receiving updates
        // while the fragment is stopped.
        stopAdapter(); //stop listening
    }

    @Override
    public void onClick(View v) {

        // Name, status, picture and change-picture icon all open the profile editor; the group
        // count and label open the group list in "see" mode; the empty-list button opens it in
        // "create" mode.
        switch (v.getId()) {
            case R.id.buttonActionEmptyList:
                UtilStartActivity.startGroupIndexedActivity(getActivity(), "create", null, null);
                break;

            case R.id.textSenderRecp:
                UtilStartActivity.startEditProfileActivity(getActivity());
                break;

            case R.id.text_view_status_user:
                UtilStartActivity.startEditProfileActivity(getActivity());
                break;
            case R.id.textViewGroupCount:
                UtilStartActivity.startGroupIndexedActivity(getActivity(), "see", null, null);
                break;
            case R.id.textViewMyGroups:
                UtilStartActivity.startGroupIndexedActivity(getActivity(), "see", null, null);
                break;
            case R.id.imageChangPic:
                UtilStartActivity.startEditProfileActivity(getActivity());
                break;
            case R.id.image_view_user:
                UtilStartActivity.startEditProfileActivity(getActivity());
                break;
        }
    }

    //region ADAPTER CALLS

    private FirebaseRecyclerOptions configureFirebaseQuery() {
        DatabaseReference indexRef = UtilFirebase.getFeedReference();
        int limit = 170;
        // Index entries are sorted by their stored value in ascending order, and at most the first
        // 170 are loaded.
        Query query = indexRef.orderByValue().limitToFirst(limit);
        DatabaseReference refData = UtilFirebase.getPostsReference();

        // With an indexed query each key returned by the index query is looked up under the posts
        // reference, so the rows follow the index order but hold full post data.
        return new FirebaseRecyclerOptions.Builder<Post>()
                .setIndexedQuery(query, refData, Post.class)
                .build();
    }

    private void configureRecyclerViewFirebase(View view) {
        recyclerViewFirebase = view.findViewById(R.id.posts_list);
        recyclerViewFirebase.setHasFixedSize(true);

        // Set up Layout Manager
        manager = new LinearLayoutManager(getActivity());
        // Rows are laid out top to bottom in the query order, with the first result at the top.
        manager.setReverseLayout(false);
        manager.setStackFromEnd(false);

        recyclerViewFirebase.setLayoutManager(manager);
    }

    private void configureFirebaseAdapter() {
        // Keeps a single adapter, and so a single set of database listeners, if this runs again
        // for the same instance; a recreated view is given that adapter.
        if (adapter != null) {
            recyclerViewFirebase.setAdapter(adapter);
            return;
        }
        FirebaseRecyclerOptions options = configureFirebaseQuery();

        adapter = new FirebaseRecyclerAdapter<Post, PostViewHolder>(options) {

            @Override
            public void onViewRecycled(@NonNull PostViewHolder holder) {
                super.onViewRecycled(holder);
                // Reset on recycle so the next post bound here does not keep the filled reply
                // style, because handleReplyIcon leaves the button unchanged when has_new_replies
                // is null.
                holder.restoreViewHolder();

                //handle reply icon
                restoreButtonReply(holder);
            }

            @Override
            public int getItemViewType(int position) {
                // The post chooses its own view type; onCreateViewHolder turns that number into a
                // layout.
                return getItem(position).getPostViewType();
            }

            @Override
            public void onChildChanged(@NonNull ChangeEventType type, @NonNull DataSnapshot snapshot, int newIndex, int oldIndex) {
                super.onChildChanged(type, snapshot, newIndex, oldIndex);

                final Post post = snapshot.getValue(Post.class);
                final String postRefKey = snapshot.getKey();

                switch (type) {
                    case ADDED:

                        // A reminder is scheduled only for added posts with an event timestamp;
                        // posts present at first load also arrive as ADDED, so they are scheduled
                        // too.
                        if (post.timestampEvent != null) {
                            Tasks.taskScheduleReminder(activity, postRefKey, post);
                        }
                }

            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();

                // Keeps the progress and empty-list widget drawn above the list.
                widgetCombo.bringToFront();
                spinner.setVisibility(View.INVISIBLE);
                // Runs after each batch of changes: the spinner hides after the first load, and
                // the empty message and button show only while the list has no items.
                textViewNoData.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                buttonInvite.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onBindViewHolder(@NonNull final PostViewHolder holder,
                                            final int position,
                                            @NonNull Post post) {

                // getRef gives the index-side reference for this position; its key is used as the
                // post id for replies, options, seen list and detail.
                final DatabaseReference postRef = getRef(position); // Get ref from position
                final String postRefKey = postRef.getKey(); // Get key from ref
                final String id_group = post.id_group; // Get id_group from post

                //Configure click listener
                holder.buttonComment.setOnClickListener(configureReplyClick(postRefKey, post.id_author));


                // Only image layouts have imageViewImg, so both the URL and the view must be
                // present.
                if (post.pic_url != null && holder.imageViewImg != null) {
                    holder.imageViewImg.setOnClickListener(configureImageClick(post.pic_url));
                }

                //Mark post as seen, or let the author see who has seen it
                if (!post.id_author.equals(uid)) {
                    // Viewers other than the author mark the post as seen; the author instead gets
                    // a button that opens the list of who has seen it.
                    Tasks.taskMarkSeen(postRef, uid);
                } else {
                    holder.setClickListenerToSeenButton(configureSeenClick(postRefKey));
                }

                //update reply icon
                handleReplyIcon(holder, post);

                //Get Info Group from id_group, binding only if the holder still shows this post
                holder.itemView.setTag(postRefKey);
                GroupInfoService.getInstance().getInfoGroup(id_group, new GroupInfoService.GroupInterface() {
                    @Override
                    public void onSuccess(Group group) {
                        // Example: a holder bound to post A gets tag A, is scrolled away and
                        // rebound to post B with tag B; when A's group lookup returns, the tag is
                        // B, so nothing is bound.
                        if (!postRefKey.equals(holder.itemView.getTag())) return;
                        holder.bindToPost(post, group);
                        // The options button and row click are only wired once the group is known,
                        // since the detail screen receives the group.
                        holder.setClickListenerToOptionsButton(configureOptionsClick(postRefKey, post.id_author, uid));

                        //Configure item click listener
                        holder.itemView.setOnClickListener(configureItemClick(group, post, postRefKey));
                    }

                    @Override
                    public void onError() {
                    }
                });
            }

            @Override
            public PostViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

                // Any view type outside 0 to 5 falls back to the simple post layout.
                int layoutId = R.layout.item_post_simple;

                switch (viewType) {
                    case 0:
                        layoutId = R.layout.item_post_simple;
                        break;

                    case 1:
                        layoutId = R.layout.item_post_attc;
                        break;

                    case 2:
                        layoutId = R.layout.item_post_ev;
                        break;

                    case 3:
                        layoutId = R.layout.item_post_img;
                        break;

                    case 4:
                        layoutId = R.layout.item_post_ev_img;
                        break;

                    case 5:
                        layoutId = R.layout.item_post_ev_attc;
                        break;
                }

                return new PostViewHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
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

    //endregion

    //region HANDLE NOTIFICATIONS COUNTER

    private void handleReplyIcon(PostViewHolder holder, Post post) {

        // Null leaves the button as it is; onViewRecycled is what restores the default style for
        // reused rows.
        if (post.has_new_replies == null) {
            return;
        } else if (post.has_new_replies) {
            holder.buttonComment.setText(R.string.txt_reply_see_replies); //text
            holder.buttonComment.setBackground(getResources().getDrawable(R.drawable.background_reply_filled)); //background
            holder.buttonComment.setTextColor(getResources().getColor(R.color.white));//text color

        } else {
            restoreButtonReply(holder);
        }
    }

    private void restoreButtonReply(PostViewHolder holder) {
        holder.buttonComment.setText(R.string.txt_reply); //text
        holder.buttonComment.setBackground(getResources().getDrawable(R.drawable.background_reply)); //background
        holder.buttonComment.setTextColor(getResources().getColor(R.color.purple_brand));//text color
    }

    //endregion

    //region BUTTONS & ITEMS CLICKS

    private View.OnClickListener configureSeenClick(final String idPost) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the people list in "seen" mode for this post id.
                UtilStartActivity.startPeopleIndexedActivity(getActivity(), "seen",
                        null, idPost, null, null);
            }
        };
    }

    private View.OnClickListener configureImageClick(final String url_pic) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards clicks on a listener built without a URL, although the caller already
                // checks pic_url.
                if (url_pic != null) {
                    UtilImage.showLargeImage(url_pic, getActivity());
                }
            }
        };
    }

    private View.OnClickListener configureReplyClick(final String postId, final String uidAuthor) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilStartActivity.startReplyActivity(getActivity(), postId, uidAuthor);
            }
        };
    }

    private View.OnClickListener configureOptionsClick(final String postId, final String uidAuthor, final String uidCurrent) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author id and current uid both go to the dialog, which can use them to tell
                // whether the viewer owns the post.
                UtilDialogPost.showDialogOptions(getActivity(), uidAuthor, postId, uidCurrent);
            }
        };
    }

    private View.OnClickListener configureItemClick(final Group group,
                                                    final Post post,
                                                    final String postRefKey) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the post and group already loaded, together with the key, to the detail
                // screen.
                UtilStartActivity.startDetailActivity(getActivity(), postRefKey, post, group);
            }
        };
    }

    //endregion

    //region CONFIGURE VIEWS & USER DATA

    private void configureView(View view) {
        textViewUserName = view.findViewById(R.id.textSenderRecp);
        textViewUserName.setOnClickListener(this);

        textViewUserTitle = view.findViewById(R.id.text_view_status_user);
        textViewUserTitle.setOnClickListener(this);

        textViewGroups = view.findViewById(R.id.textViewMyGroups);
        textViewGroups.setOnClickListener(this);

        textViewGroupCount = view.findViewById(R.id.textViewGroupCount);
        textViewGroupCount.setOnClickListener(this);

        imageViewProfile = view.findViewById(R.id.image_view_user);
        imageViewProfile.setOnClickListener(this);

        buttonChangeImg = view.findViewById(R.id.imageChangPic);
        buttonChangeImg.setOnClickListener(this);

        widgetCombo = view.findViewById(R.id.progressWidget);
        spinner = widgetCombo.findViewById(R.id.spinner);
        // Stays visible until the adapter's first onDataChanged hides it.
        spinner.setVisibility(View.VISIBLE);

        textViewNoData = widgetCombo.findViewById(R.id.textViewEmptyListMsg);
        // The empty-list text and button label are set here once; onDataChanged only toggles their
        // visibility.
        textViewNoData.setText(getString(R.string.txt_emty_list_create_gr));

        buttonInvite = widgetCombo.findViewById(R.id.buttonActionEmptyList);
        buttonInvite.setText(R.string.txt_btn_create_post);
        buttonInvite.setOnClickListener(this);

        configureWigetProgress(view);
    }

    private void getPersonInfo() {

        // A single read, not a live listener, so the header updates only when onStart runs again.
        UtilFirebase.getProfileRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // The read is asynchronous and the fragment may have been detached by the time
                    // it returns; this check covers only the branch that updates views.
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }

                    User user = dataSnapshot.getValue(User.class);
                    setPersonInfo(user);
                } else {
                    // A user with no profile record is sent straight to the profile editor.
                    UtilStartActivity.startEditProfileActivity(getActivity());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void setPersonInfo(User user) {

        if (user.name != null) {
            // An empty name sends the user to the editor and returns before status, picture and
            // group count are set; a null name just skips the name.
            if (user.name.isEmpty()) {
                UtilStartActivity.startEditProfileActivity(getActivity());
                return;
            } else {
                textViewUserName.setText(user.name);
                preferencesManager.setUserName(user.name);
            }
        }

        if (user.status != null) {
            if (!user.status.isEmpty()) {
                textViewUserTitle.setText(user.status);
            }
        }

        if (user.pic_url_thumb != null) {
            UtilPicasso.setImageUser(user.pic_url_thumb, imageViewProfile);
        }

        // Concatenating with an empty string turns the count into text, for example 3 becomes "3".
        textViewGroupCount.setText(user.count_my_groups + "");
    }

    //endregion

}
