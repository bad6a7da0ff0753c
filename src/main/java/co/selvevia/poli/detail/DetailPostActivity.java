/*
 * Shows one post: its text, the group avatar and name, the date, any attached file or event, and
 * the comment count. The post and group normally arrive as extras from the launching screen. When
 * both are missing, the activity is treated as opened from a notification. It then loads both from
 * Firebase by post id before binding, and back or up navigation clears the task and restarts the
 * main screen. The onCreate order matters: views are looked up before binding runs, because
 * binding writes straight into them.
 */
package co.selvevia.poli.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.DateConverter;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilImage;
import co.selvevia.poli.helpers.UtilPicasso;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.infoServices.GroupInfoService;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class DetailPostActivity extends AppCompatActivity {
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_GROUP = "group";
    public static final String EXTRA_POSTID = "postId";

    private static final String TAG = "DetailPostActivity";

    TextView textViewSenderRecip,textViewContent, textViewAddedFile, textViewDate, textViewCountComment,textViewAddedEv;
    ImageButton imageButtonOptions;
    ImageView imageViewAvatar;
    TextView buttonComment;
    View widgetComment,widgetEvent,widgetFile;
    private Toolbar toolbar;

    /**
     * These start as the intent extras and are replaced by the database read in notification mode.
     */
    Post post;
    Group group;
    String postId;

    /**
     * Set once in initActivity. It decides both the data source and how leaving the screen
     * behaves.
     */
    private boolean isNotificationOpen;
    /**
     * Compared with the post author to decide whether the recipients line is shown.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_post);

        initActivity();
        configureView();
        configureToolbar();
        postBinder();
    }

    private void initActivity() {
        // The post id is required in both modes. It is the database key for the notification read
        // and is passed to the reply screen.
        postId = getIntent().getStringExtra(EXTRA_POSTID);
        post = getIntent().getParcelableExtra(EXTRA_POST);
        group = getIntent().getParcelableExtra(EXTRA_GROUP);
        uid = UtilFirebase.getUid();

        if(postId == null ){
            throw new IllegalArgumentException("Must pass " + "Post id");
        }

        // Notification mode is chosen only when both extras are absent. Having just one of them
        // still counts as the normal path.
        if(post == null && group == null){
            isNotificationOpen = true;
        } else {
            isNotificationOpen = false;
        }
    }

    private void configureView() {
        imageViewAvatar = findViewById(R.id.imageViewAvatar);
        textViewSenderRecip = findViewById(R.id.textSenderRecip);
        textViewDate = findViewById(R.id.text_view_date);
        textViewContent = findViewById(R.id.text_view_content);
        imageButtonOptions = findViewById(R.id.buttonOptionsPost);
        // The options button is always hidden on this screen.
        imageButtonOptions.setVisibility(View.INVISIBLE);

        widgetComment = findViewById(R.id.widgetComment);
        buttonComment = widgetComment.findViewById(R.id.textViewReply);
        textViewCountComment = findViewById(R.id.textViewCountComment);

        textViewAddedFile = findViewById(R.id.textViewAddedFile);
        textViewAddedEv = findViewById(R.id.textViewAddedEv);

        widgetEvent = findViewById(R.id.middleWidget);
        widgetFile = findViewById(R.id.middleWidget2);
    }

    /**
     * finishAffinity closes this activity and those below it in the same task, so a fresh main
     * activity becomes the only screen to return to.
     */
    public void finishNotificationOpen(){
        finishAffinity();
        UtilStartActivity.startMainActivity(this);
    }

    @Override
    public void onBackPressed() {
        // In notification mode there may be nothing underneath to go back to, so the main screen
        // is rebuilt instead of simply popping this one.
        if(isNotificationOpen){
            finishNotificationOpen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Must run after setSupportActionBar, since getSupportActionBar would otherwise have no bar to
     * title.
     */
    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNotificationOpen){
                    finishNotificationOpen();
                } else {
                    finish();
                }
            }
        });
        getSupportActionBar().setTitle(R.string.txt_tile_post_detail);
    }

    /**
     * In the normal path the extras are already in the fields, so binding happens at once.
     */
    public void postBinder(){
        if(isNotificationOpen){
            // Single read. The group lookup needs post.id_group, so it waits for the post. On
            // cancel, a deleted post or a group error nothing is bound and the views stay empty.
            UtilFirebase.getPostsReference().child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    post = dataSnapshot.getValue(Post.class);
                    if (post == null) return;
                    GroupInfoService.getInstance().getInfoGroup(post.id_group, new GroupInfoService.GroupInterface() {
                        @Override
                        public void onSuccess(Group groupResult) {
                            group = groupResult;
                            bindToPost();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            bindToPost();
        }
    }

    /**
     * Needs both post and group to be non-null, and is called only after they are set.
     */
    public void bindToPost(){
        textViewContent.setText(post.text_content);
        UtilPicasso.setImageUser(group.pic_url_thumb,imageViewAvatar);

        setDate(post);
        setSendRecipText(post,group);

        // The file row stays visible when either a document or a picture URL exists.
        if(post.doc_url == null && post.pic_url == null ){
            widgetFile.setVisibility(View.GONE);
        } else {
            textViewAddedFile.setText(R.string.txt_open_file);
            configureShowFile(post.doc_url,post.pic_url);
        }

        if(post.text_title_ev != null){
            setEventInfo(post);
        } else {
            widgetEvent.setVisibility(View.GONE);
        }

        // The post id comes from the intent; the author id is read from the post field when the
        // button is clicked.
        buttonComment.setOnClickListener(configureReplyClick(postId));
        setCommentCount(post);
    }

    /**
     * When both URLs are present, a single tap opens the PDF viewer and also shows the large
     * image.
     */
    private void configureShowFile(final String url_doc, final String url_pic){
        widgetFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(url_doc != null){
                    UtilStartActivity.startPdfViewrActivity(DetailPostActivity.this,null,url_doc);
                }

                if(url_pic != null){
                    UtilImage.showLargeImage(url_pic,DetailPostActivity.this);
                }
            }
        });
    }

    private void setCommentCount(Post post) {
        String txtCount = "";

        // A count of zero shows an empty label rather than "0"; a count of 3 shows "3".
        if(post.count_comments != 0){
            txtCount = txtCount + post.count_comments;
        }
        textViewCountComment.setText(txtCount);
    }

    private void setEventInfo(Post post) {
        DateConverter dateConverter = new DateConverter(post.getTimestampEventLong());
        String dateString = dateConverter.getStringDateFormated("hh:mm a dd/MMM/yyyy") ;
        // Produces two lines: the event label and title, then the date label and the formatted
        // event time.
        textViewAddedEv.setText(getString(R.string.txt_event_detail) + " " + post.text_title_ev + "\n"+getString(R.string.txt_date_detail) + " " + dateString);
    }

    private void setSendRecipText(Post post, Group group) {
        String txtSeder = group.name;

        // Non-authors see only the group name. The author also sees an arrow line with the
        // recipient names, when there are any.
        if(!uid.equals(post.id_author)){
            txtSeder = group.name;
        } else {
            if(post.recipients_names != null){
                txtSeder = group.name + "\n➥ " + post.recipients_names;
            }
        }
        textViewSenderRecip.setText(txtSeder);
    }

    private void setDate(Post post){
        DateConverter dateConverter = new DateConverter(post.getTimestampLong());
        // Lower-cased, so the month name and the AM/PM marker appear in small letters.
        String dateString = dateConverter.getStringDateFormated("MMMM dd, yyyy hh:mm a").toLowerCase();
        textViewDate.setText(dateString);
    }

    private View.OnClickListener configureReplyClick(final String postId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilStartActivity.startReplyActivity(DetailPostActivity.this,postId, post.id_author);
            }
        };
    }
}
