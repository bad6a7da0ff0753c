/*
 * Shows upcoming events as a live list backed by a Firebase indexed query. Event keys from today
 * onward are looked up under the posts node, and each post found becomes a row. Views are built in
 * onCreateView, the adapter in onActivityCreated, and listening follows onResume and onStop. A
 * shared progress widget shows a spinner until the first data arrives, then hides it and shows an
 * empty-list message and a button only when there are no rows. Each row loads its group before it
 * is filled and made clickable.
 */
package co.selvevia.poli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseFragment;
import co.selvevia.poli.helpers.UtilDate;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.infoServices.GroupInfoService;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.viewHolders.EventViewHolder;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class CalendarFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "Calendar Fragment";

    private View widgetCombo;
    private ProgressBar spinner;
    private TextView textViewNoData;

    private Button buttonInvite;
    private RecyclerView recyclerViewFirebase;

    /**
     * Kept across view recreation so configureFirebaseAdapter can reuse it. It is null until
     * onActivityCreated, which is why startAdapter and stopAdapter check it first.
     */
    private FirebaseRecyclerAdapter<Post, EventViewHolder> adapter;

    private LinearLayoutManager manager;

    public CalendarFragment() {
    }

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the progress widget and the RecyclerView must exist before onActivityCreated,
        // because the adapter's callbacks write to them.
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        configureView(view);
        configureRecyclerViewFirebase(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built after the views exist and is created only once per fragment
        // instance; a recreated view is given the same adapter.
        configureFirebaseAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The empty-state button opens the same group screen in "create" mode that the
            // post-creation shortcut uses.
            case R.id.buttonActionEmptyList:
                UtilStartActivity.startGroupIndexedActivity(getActivity(), "create", null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts in onResume and stops in onStop, so a stopped fragment or a destroyed
        // view is not updated.
        startAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAdapter();
    }

    /**
     * The spinner, the empty message and the button all live inside the included progress widget.
     * The spinner starts visible and is hidden in onDataChanged.
     */
    private void configureView(View view) {
        widgetCombo = view.findViewById(R.id.progressWidget);
        spinner = widgetCombo.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        textViewNoData = widgetCombo.findViewById(R.id.textViewEmptyListMsg);
        textViewNoData.setText(getString(R.string.txt_emty_list_create_gr));
        buttonInvite = widgetCombo.findViewById(R.id.buttonActionEmptyList);
        buttonInvite.setText(R.string.txt_btn_create_post);
        buttonInvite.setOnClickListener(this);

    }

    /**
     * setIndexedQuery reads each key returned by the index query as a child of the posts reference
     * and turns that child into a Post. Rows therefore follow the index query's order, not the
     * order of the posts node.
     */
    private FirebaseRecyclerOptions configureFirebaseQuery() {
        // Event keys whose values are at or after the start of today. limitToFirst(170) keeps the
        // 170 lowest values, so with more entries the most distant ones are dropped.
        Query indexQuery = UtilFirebase.getEventsReference().startAt(UtilDate.startOfDayInLong()).orderByValue().limitToFirst(170);
        DatabaseReference dataReference = UtilFirebase.getPostsReference();

        return new FirebaseRecyclerOptions.Builder<Post>()
                .setIndexedQuery(indexQuery, dataReference, Post.class).build();

    }

    private void configureRecyclerViewFirebase(View rootView) {
        recyclerViewFirebase = rootView.findViewById(R.id.posts_list);
        // The RecyclerView's own size does not depend on how many rows it has, so changes to the
        // items do not force a relayout of the list itself.
        recyclerViewFirebase.setHasFixedSize(true);
        manager = new LinearLayoutManager(getActivity());
        // Neither reversed nor stacked from the end, so the first result, the one with the
        // smallest value, is shown at the top.
        manager.setReverseLayout(false);
        manager.setStackFromEnd(false);

        recyclerViewFirebase.setLayoutManager(manager);

    }

    private void configureFirebaseAdapter(){
        if(adapter != null)
        {
            recyclerViewFirebase.setAdapter(adapter);
            return;
        }
        adapter = new FirebaseRecyclerAdapter<Post, EventViewHolder>(configureFirebaseQuery()) {

            @Override
            public void onViewRecycled(EventViewHolder holder) {
                super.onViewRecycled(holder);
                holder.restoreViewHolder();
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Brings the widget above the list within their parent, so the empty message and
                // the button are drawn on top.
                widgetCombo.bringToFront();
                spinner.setVisibility(View.INVISIBLE);
                // With 0 items the message and the button are both VISIBLE. With any items both
                // are GONE, leaving only the list.
                textViewNoData.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                buttonInvite.setVisibility(getItemCount() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            protected void onBindViewHolder(final EventViewHolder holder, final int position, final Post model) {
                // The key comes from the index query and is the post's id. It is used both as the
                // row tag and as the id passed to the detail screen.
                final String postRefKey = getRef(position).getKey();
                final String id_group = model.id_group;
                // The row is filled and made clickable only after the group loads, and only if it
                // still shows this item. On error it stays as last restored.
                holder.itemView.setTag(postRefKey);
                GroupInfoService.getInstance().getInfoGroup(id_group, new GroupInfoService.GroupInterface() {
                    @Override
                    public void onSuccess(final Group group) {
                        // Example: a row bound to key A is rebound to key B before A's group
                        // arrives. Its tag is then B, so A's late result is dropped.
                        if (!postRefKey.equals(holder.itemView.getTag())) return;
                        holder.bindToEvent(model, group);
                        holder.itemView.setOnClickListener(configureItemClick(group, model, postRefKey));
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            @Override
            public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // only supplies layout params.
                return new EventViewHolder(inflater.inflate(R.layout.item_event, parent, false));
            }
        };

        recyclerViewFirebase.setAdapter(adapter);

    }

    private void startAdapter()
    {
        if(adapter != null)
        {
            adapter.startListening();
        }
    }
    private void stopAdapter()
    {
        if(adapter != null)
        {
            adapter.stopListening();
        }
    }

    /**
     * The listener captures this binding's group, post and key, so each click opens the detail
     * screen for the row as it was last filled.
     */
    private View.OnClickListener configureItemClick(final Group group, final Post post, final String postId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilStartActivity.startDetailActivity(getActivity(), postId, post, group);

            }
        };
    }

}
