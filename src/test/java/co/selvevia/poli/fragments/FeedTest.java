/*
 * Drives the feed tab of the main screen against the test database. It covers the profile header,
 * post rows with one layout per mix of attachment and event, seen marking and the seen list, reply
 * button styles and tap targets, the options menu that reports or deletes, and the empty state.
 * Fields hold the signed-in user and, once open has run, the main activity, the feed fragment and
 * its view, which the row, text and next helpers read. Tests write posts and feed entries before
 * calling open. Native graphics mode lets pictures be decoded and compared pixel by pixel.
 */
package co.selvevia.poli.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.detail.DetailPostActivity;
import co.selvevia.poli.groupsIndexedActivity.GroupIndexedActivity;
import co.selvevia.poli.infoServices.GroupInfoService;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.models.User;
import co.selvevia.poli.peopleIndexedActivity.PeopleIndexedActivity;
import co.selvevia.poli.profile.EditProfileActivity;
import co.selvevia.poli.replies.RepliesActivity;
import co.selvevia.poli.showFiles.ImageGalleryActivity;
import co.selvevia.poli.viewHolders.PostViewHolder;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends PoliTestCase {

    private String me;
    /**
     * Set by open. next reads started intents from it, so open must run before any tap is checked.
     */
    private MainActivity main;
    private Fragment fragment;
    private View feed;

    /**
     * Every test starts signed in, with group g1 named and a profile whose name is not empty, so
     * the main screen does not divert to profile editing.
     */
    @Before
    public void signedIn() {
        me = signIn("+573001112233");
        Group group = new Group();
        group.name = "Vecinos";
        write("groups/g1", group);
        profile("Ana", 0);
    }

    /**
     * Writes the whole profile node, which would drop a picture URL written before it. The header
     * test therefore writes the picture URL after calling this.
     */
    private void profile(String name, int groups) {
        User user = new User();
        user.name = name;
        user.status = "Hola";
        user.count_my_groups = groups;
        write("people/" + me, user);
    }

    /** Adds a post to the database and to my feed, as SenderActivity writes them. */
    private Post post(String key, String author, long time) {
        // The returned post is not saved until save is called, which lets callers add fields
        // first.
        Post post = new Post();
        post.id_author = author;
        post.id_group = "g1";
        post.text_content = "text " + key;
        post.timestamp = time;
        // The feed value is the negated time, so newer posts get smaller values, and the feed is
        // expected to list the newest first.
        write("feed/" + me + "/" + key, -time);
        return post;
    }

    private void save(String key, Post post) {
        write("posts/" + key, post);
    }

    /**
     * Starts the main screen and keeps the FeedFragment found among the attached fragments.
     * Calling it again rebuilds everything after the data has changed.
     */
    private void open() {
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) fragment = f;
        }
        feed = fragment.getView();
    }

    private RecyclerView list() {
        return feed.findViewById(R.id.posts_list);
    }

    /**
     * Scrolls first because a RecyclerView only holds view holders for visible positions. idle
     * lets binding finish before the holder is fetched.
     */
    private PostViewHolder row(int i) {
        list().scrollToPosition(i);
        idle();
        return (PostViewHolder) list().findViewHolderForAdapterPosition(i);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void headerShowsProfileOrOpensEditWhenNameEmpty() throws Exception {
        // A 7×5 PNG in the cache directory lets awaitPicture confirm by size that the header
        // loaded this exact file.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(app.getCacheDir(), "me.png")));
        profile("Ana", 3);
        write("people/" + me + "/pic_url_thumb", "file://" + new File(app.getCacheDir(), "me.png"));
        open();
        assertEquals("Ana", text(feed, R.id.textSenderRecp));
        assertEquals("Hola", text(feed, R.id.text_view_status_user));
        assertEquals("3", text(feed, R.id.textViewGroupCount));
        awaitPicture(() -> feed.findViewById(R.id.image_view_user), 7, 5);
        // A complete profile starts no other screen.
        assertNull(next());

        // With an empty name, the main screen opens profile editing as soon as it starts.
        profile("", 3);
        open();
        assertEquals(EditProfileActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void postsNewestFirstEachInItsLayout() {
        // Substrings of each key decide its fields: attc adds a document, img adds a picture, and
        // an ev prefix adds an event. Times of 1000 to 6000 ms make the last key the newest.
        String[] keys = {"simple", "attc", "ev", "img", "evimg", "evattc"};
        for (int i = 0; i < keys.length; i++) {
            Post post = post(keys[i], "u2", 1000L * (i + 1));
            if (keys[i].contains("attc")) post.doc_url = "https://files.example/a.pdf";
            if (keys[i].contains("img")) post.pic_url = "https://files.example/a.png";
            if (keys[i].startsWith("ev")) {
                post.text_title_ev = "Fiesta";
                post.timestampEvent = 1700049600000L;
            }
            save(keys[i], post);
        }
        // A picture with a PDF, and an event with both, in a layout without one of their views.
        Post both = post("both", "u2", 500);
        both.doc_url = "https://files.example/a.pdf";
        both.pic_url = "https://files.example/a.png";
        both.id_group = "g2";
        save("both", both);
        Post all = post("all", "u2", 400);
        all.doc_url = both.doc_url;
        all.pic_url = both.pic_url;
        all.text_title_ev = "Fiesta";
        all.timestampEvent = 1700049600000L;
        save("all", all);
        open();
        assertEquals(8, list().getAdapter().getItemCount());
        int[] layouts = {R.layout.item_post_simple, R.layout.item_post_attc, R.layout.item_post_ev,
                R.layout.item_post_img, R.layout.item_post_ev_img, R.layout.item_post_ev_attc};
        for (int i = 0; i < keys.length; i++) {
            // The newest key sits at row 0, so key i appears at row 5 − i.
            PostViewHolder row = row(keys.length - 1 - i);
            assertEquals("text " + keys[i], text(row.itemView, R.id.text_view_content));
            assertEquals("Vecinos", text(row.itemView, R.id.textSenderRecip));
            View file = row.itemView.findViewById(R.id.textViewAddedFile);
            View event = row.itemView.findViewById(R.id.textViewAddedEv);
            // Each layout has only the views its kind of post needs, so which file, image and
            // event views are present shows which layout was inflated.
            assertEquals(keys[i].contains("attc"), file != null);
            assertEquals(keys[i].contains("img"), row.itemView.findViewById(R.id.imageViewImg) != null);
            assertEquals(keys[i].startsWith("ev"), event != null);
            if (file != null) assertEquals(app.getString(R.string.txt_file_added), text(row.itemView, R.id.textViewAddedFile));
            if (event != null) assertEquals("15/nov/2023", text(row.itemView, R.id.textViewAddedEv).toLowerCase());
            // All six layouts differ, so this passes only when the view type equals i, which means
            // view types follow this array's order.
            assertEquals(layouts[i], layouts[row.getItemViewType()]);
        }
        assertEquals("text both", text(row(6).itemView, R.id.text_view_content));
        assertEquals(app.getString(R.string.txt_file_added), text(row(7).itemView, R.id.textViewAddedFile));

        // A row rebound to another post before its group lookup answers keeps showing the other post.
        GroupInfoService.groups.remove("g2");
        // View type 3 is the picture layout. The holder is bound to position 6, whose group g2 is
        // not cached, and then to position 2 (img) before idle. Row 2's text must survive the late
        // answer.
        PostViewHolder img = (PostViewHolder) list().getAdapter().createViewHolder(list(), 3);
        list().getAdapter().bindViewHolder(img, 6);
        list().getAdapter().bindViewHolder(img, 2);
        idle();
        assertEquals("text img", text(img.itemView, R.id.text_view_content));

        // Rebuilding the fragment's view must reload all eight rows.
        recreateView(fragment);
        assertEquals(8, ((RecyclerView) fragment.getView().findViewById(R.id.posts_list)).getAdapter().getItemCount());
    }

    @Test
    public void othersPostMarkedSeenOnceAuthorSeesWhoSawIt() {
        // Binding another author's post records the viewer in list_seen with a long value and
        // raises count_seen. Binding it again after notifyDataSetChanged must leave the count at
        // 1.
        save("theirs", post("theirs", "u2", 1000));
        Post mine = post("mine", me, 2000);
        mine.count_seen = 1;
        mine.list_seen.put("u2", 1500L);
        save("mine", mine);
        User beto = new User();
        beto.name = "Beto";
        write("people/u2", beto);
        open();
        PostViewHolder theirs = row(1);
        assertEquals(1L, read("posts/theirs/count_seen"));
        assertTrue(read("posts/theirs/list_seen/" + me) instanceof Long);
        // The seen widget is hidden on other authors' posts and shown with its count on one's own.
        assertEquals(View.GONE, theirs.widgetSeen.getVisibility());
        list().getAdapter().notifyDataSetChanged();
        row(1);
        assertEquals(1L, read("posts/theirs/count_seen"));

        PostViewHolder own = row(0);
        // The author's own post does not record the author as a viewer.
        assertNull(read("posts/mine/list_seen/" + me));
        assertEquals(View.VISIBLE, own.widgetSeen.getVisibility());
        assertEquals("1", text(own.itemView, R.id.textViewCountSee));
        own.buttonSeen.performClick();
        // peek leaves the intent queued, so follow can still start the seen list from it.
        Intent seen = shadowOf(main).peekNextStartedActivity();
        assertEquals("seen", seen.getStringExtra("mode"));
        assertEquals("mine", seen.getStringExtra("postId"));
        PeopleIndexedActivity people = (PeopleIndexedActivity) follow(main);
        RecyclerView rows = people.findViewById(R.id.people_list);
        // The list built from list_seen shows the single viewer by profile name.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Beto", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.textSenderRecp));
    }

    @Test
    public void replyButtonStyledByNewRepliesAndTapsOpenScreens() {
        // The own, older post lands at row 1. The other author's newer post with a picture lands
        // at row 0.
        Post seen = post("seen", me, 1000);
        seen.has_new_replies = false;
        save("seen", seen);
        Post fresh = post("fresh", "u2", 2000);
        fresh.has_new_replies = true;
        fresh.pic_url = "https://files.example/a.png";
        save("fresh", fresh);
        open();
        // has_new_replies sets both the reply button's background and its label.
        assertReply(row(0).buttonComment, R.drawable.background_reply_filled, R.string.txt_reply_see_replies);
        assertReply(row(1).buttonComment, R.drawable.background_reply, R.string.txt_reply);

        row(0).buttonComment.performClick();
        Intent replies = next();
        assertEquals(RepliesActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals("fresh", replies.getStringExtra("postId"));
        // The row itself, its reply button and its picture each start a different screen, all
        // keyed to the same post.
        row(0).itemView.performClick();
        Intent detail = next();
        assertEquals(DetailPostActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("fresh", detail.getStringExtra("postId"));
        row(0).imageViewImg.performClick();
        Intent gallery = next();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList(fresh.pic_url), gallery.getStringArrayListExtra("urls"));
    }

    /**
     * Compares backgrounds by decoded pixels, which native graphics mode makes possible. The casts
     * require both drawables to be bitmaps.
     */
    private void assertReply(TextView button, int background, int text) {
        assertEquals(app.getString(text), button.getText().toString());
        assertTrue(((BitmapDrawable) button.getBackground()).getBitmap()
                .sameAs(((BitmapDrawable) app.getDrawable(background)).getBitmap()));
    }

    @Test
    public void optionsReportAnyPostDeleteOnlyOwn() {
        save("theirs", post("theirs", "u2", 1000));
        save("mine", post("mine", me, 2000));
        open();
        // Another author's post offers a single option, report. Confirming it writes the reporter
        // under reported_posts with a long value and shows a toast.
        AlertDialog options = options(1);
        assertEquals(1, options.getListView().getAdapter().getCount());
        choose(options, 0);
        assertTrue(read("reported_posts/theirs/" + me) instanceof Long);
        assertEquals(app.getString(R.string.txt_msg_reported), ShadowToast.getTextOfLatestToast());

        // The own post offers two options, with delete at index 1. Confirming removes only that
        // post, and the list drops to one row without reopening the screen.
        options = options(0);
        assertEquals(2, options.getListView().getAdapter().getCount());
        choose(options, 1);
        assertNull(read("posts/mine"));
        assertNotNull(read("posts/theirs"));
        assertEquals(1, list().getAdapter().getItemCount());
    }

    private AlertDialog options(int position) {
        // Opens a row's options menu, then returns the latest dialog shown.
        row(position).imageButtonOptions.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each choice asks for confirmation in a second dialog. The check fails if no new dialog
     * appeared, and pressing the positive button confirms the choice.
     */
    private void choose(AlertDialog options, int item) {
        options.getListView().performItemClick(null, item, item);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(confirm == options);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void emptyFeedShowsMessageAndButton() {
        // With no feed entries, the list shows the create-group message and a button that opens
        // the group picker in create mode.
        open();
        View message = feed.findViewById(R.id.textViewEmptyListMsg);
        View button = feed.findViewById(R.id.buttonActionEmptyList);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.txt_emty_list_create_gr), text(feed, R.id.textViewEmptyListMsg));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent groups = next();
        assertEquals(GroupIndexedActivity.class.getName(), groups.getComponent().getClassName());
        assertEquals("create", groups.getStringExtra("mode"));
    }
}
