/*
 * Shows the replies under one post and lets the user add one. The post id from the intent selects
 * the replies node. A FirebaseRecyclerAdapter listens on that node between onStart and onStop, and
 * each row looks up its author through UserInfoService before binding. Sending writes a Comment
 * under a new push key; only once that write succeeds does a transaction on the post add one to
 * count_comments and set has_new_replies. When the viewer wrote the post, every onStart clears
 * has_new_replies.
 */
package co.selvevia.poli.replies;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivity;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.infoServices.UserInfoService;
import co.selvevia.poli.infoServices.UserInterface;
import co.selvevia.poli.models.Comment;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.models.User;
import co.selvevia.poli.viewHolders.CommentViewHolder;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

public class RepliesActivity extends BaseActivity {

    /**
     * Intent extras read in initActivity. The post id is required; the author id only decides
     * isAuthor.
     */
    public static final String KEY_POST_ID = "postId";
    public static final String KEY_POST_AUTHOR_ID = "postAuthorId";

    private Toolbar toolbar;
    private String postId, uid, postAuthorId;

    /**
     * True only when the signed-in uid equals the author id from the intent; a missing author id
     * leaves it false.
     */
    private Boolean isAuthor;


    private EditText editTextComment;
    private ImageButton buttonSend;

    private RecyclerView recyclerViewFirebase;
    private FirebaseRecyclerAdapter<Comment, CommentViewHolder> adapter;
    private LinearLayoutManager manager;
    private View widgetSpinnerCombo;
    private ProgressBar spinner;
    private TextView textViewNoData;
    private String indexUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        initActivity();
        configureView();
        configureToolbar();
        configureRecyclerViewFirebase();
        configureAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAdapter();
        // Runs on every start, so the author's new-replies flag is cleared again each time they
        // come back.
        setReadReplies();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAdapter();
    }

    private void initActivity() {
        isAuthor = false;
        postId = getIntent().getStringExtra(KEY_POST_ID);
        postAuthorId = getIntent().getStringExtra(KEY_POST_AUTHOR_ID);
        // Without a post id there is no replies node to read, so creating the activity fails at
        // once.
        if (postId == null) {
            throw new IllegalArgumentException("Must pass Mode param");
        }
        uid = UtilFirebase.getUid();
        // postAuthorId is the argument of equals, so a null author id gives false instead of an
        // exception.
        if (uid.equals(postAuthorId)) {
            isAuthor = true;
        }
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.txt_title_replies);

    }

    private void configureRecyclerViewFirebase() {
        recyclerViewFirebase = findViewById(R.id.comments_list);
        recyclerViewFirebase.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        // Without reversal the oldest reply stays on top. Stacking from the end pins a short list
        // to the bottom, next to the input field.
        manager.setReverseLayout(false);
        manager.setStackFromEnd(true);
        recyclerViewFirebase.setLayoutManager(manager);
    }


    private FirebaseRecyclerOptions configureFirebaseQuery() {
        // Reads every child under the post's replies node in key order. Push keys sort by creation
        // time, so replies appear in the order they were sent.
        DatabaseReference query = UtilFirebase.getRepliesReference()
                .child(postId);
        return new FirebaseRecyclerOptions.Builder<Comment>()
                .setQuery(query, Comment.class)
                .build();
    }

    private void configureView() {
        editTextComment = findViewById(R.id.edit_text_comment);
        buttonSend = findViewById(R.id.buttonComment);
        buttonSend.setOnClickListener(configureCommentButtonClick());

        widgetSpinnerCombo = findViewById(R.id.progressWidget);
        textViewNoData = findViewById(R.id.textViewEmptyListMsg);
        textViewNoData.setText(R.string.txt_no_replies);
        spinner = widgetSpinnerCombo.findViewById(R.id.spinner);
        // Stays visible until the adapter's first onDataChanged.
        spinner.setVisibility(View.VISIBLE);
    }

    private void configureAdapter() {
        adapter = new FirebaseRecyclerAdapter<Comment, CommentViewHolder>
                (configureFirebaseQuery()) {
            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Called after each batch of changes, including the first load. An empty node
                // shows the no-replies message.
                spinner.setVisibility(View.INVISIBLE);
                if (getItemCount() == 0) {
                    textViewNoData.setVisibility(View.VISIBLE);
                } else {
                    textViewNoData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onViewRecycled(CommentViewHolder holder) {
                super.onViewRecycled(holder);
                // Resets the row before the holder is reused for another reply.
                holder.restoreViewHolder();
            }

            @Override
            protected void onBindViewHolder(final CommentViewHolder holder, int position, final Comment model) {
                // Author info is fetched asynchronously. The row is bound only when the lookup
                // succeeds while it still shows this reply, and stays unbound on error.
                final String key = getRef(position).getKey();
                holder.itemView.setTag(key);
                UserInfoService.getInstance().getInfoUser(model.id_author, new UserInterface() {
                    @Override
                    public void onSuccess(User user) {
                        // Example: a holder bound to reply A and then reused for reply B carries
                        // tag B. When A's lookup finishes late, it returns here without
                        // overwriting B's row.
                        if (!key.equals(holder.itemView.getTag())) return;
                        holder.bindToComment(model, user);
                    }

                    @Override
                    public void onError() {

                    }
                });

            }

            @Override
            public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows use item_reply. attachToRoot is false because RecyclerView adds the view
                // itself.
                return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reply, parent, false));
            }
        };
        recyclerViewFirebase.setAdapter(adapter);
    }

    private void startAdapter() {
        // Listening runs only between onStart and onStop, so no updates arrive while the screen is
        // stopped.
        if (adapter != null) {
            adapter.startListening();
        }
    }

    private void stopAdapter() {
        if (adapter != null) {
            adapter.stopListening();
        }
    }

    private void setReadReplies() {
        if (isAuthor) {
            // Only the author clears the flag, and the write's result is not checked.
            UtilFirebase.getPostsReference()
                    .child(postId).child("has_new_replies")
                    .setValue(false)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            //nologic
                        }
                    });
        }
    }

    private View.OnClickListener configureCommentButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        };
    }

    private void sendComment() {
        String text = editTextComment.getText().toString();
        // An empty field shows a toast and writes nothing.
        if (text == null || TextUtils.isEmpty(text)) {
            UtilDialogs.showToast("Please write a comment", RepliesActivity.this, Toast.LENGTH_SHORT);
            return;
        }
        DatabaseReference databaseReference = UtilFirebase
                .getRepliesReference()
                .child(postId);
        // push().getKey() makes a unique, time-ordered key locally without a round trip, so the
        // reply can be written to a known child.
        String key = databaseReference.push().getKey();
        final Comment comment = new Comment();
        comment.text_content = text;
        comment.id_author = uid;
        // The timestamp comes from the device clock, in milliseconds.
        comment.timestamp = System.currentTimeMillis();

        databaseReference.child(key)
                .setValue(comment)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            editTextComment.setText("");
                            // Scrolls to the last index; for example, 5 replies gives position 4.
                            recyclerViewFirebase.smoothScrollToPosition(adapter.getItemCount() - 1);
                            // The post counter is bumped only after the reply itself is saved, so
                            // a failed send leaves count_comments unchanged.
                            sendTransaction();
                        } else {
                            UtilDialogs.showToast("Error sending comment", RepliesActivity.this, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private void sendTransaction() {
        // Starts the transaction from a background thread pool instead of the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                UtilFirebase.getPostsReference().
                        child(postId).
                        runTransaction(new Transaction.Handler() {
                    // Firebase may run doTransaction more than once, again with the server's value
                    // when it differs from the local copy, so the handler derives the new post
                    // only from the data it is given.
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        Integer countComments = 0;
                        Post postTemp = mutableData.getValue(Post.class);
                        // Firebase may first call this with null when nothing is cached. Returning
                        // it unchanged lets the server value come back for another run, and a post
                        // that truly does not exist stays absent.
                        if (postTemp == null) {
                            return Transaction.success(mutableData);
                        }
                        // Example: count_comments 3 becomes 4 and has_new_replies becomes true,
                        // whoever sent the reply, the post author included.
                        postTemp.count_comments++;
                        postTemp.has_new_replies = true;

                        mutableData.setValue(postTemp);
                        return Transaction.success(mutableData);
                    }
                    // The outcome is ignored, so a failed or aborted increment is not reported.
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                        //nologic
                    }
                });
            }
        });
    }
}
