/*
 * Tests the reply screen of a post. Helpers store posts and replies, open the screen through the
 * app's start helper, and read what each list row displays. The tests check the order of the rows,
 * sending a reply, refusing an empty one, and that only a visit by the post's author clears the
 * post's new-replies flag.
 */
package co.selvevia.poli.replies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.models.Comment;
import co.selvevia.poli.models.Post;

public class RepliesTest extends PoliTestCase {

    /**
     * Returns the screen the host started, built from the intent the helper recorded.
     */
    private Activity open(String postId, String authorId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UtilStartActivity.startReplyActivity(host, postId, authorId);
        return follow(host);
    }

    private static void post(String id, String author, int replies, boolean newReplies) {
        Post post = new Post();
        post.id_author = author;
        post.count_comments = replies;
        post.has_new_replies = newReplies;
        write("posts/" + id, post);
    }

    /**
     * Every reply is written under post p1. The caller picks the key, and the first test relies on
     * that key to order the list.
     */
    private static void reply(String key, String text, String author) {
        Comment comment = new Comment();
        comment.text_content = text;
        comment.id_author = author;
        comment.timestamp = System.currentTimeMillis();
        write("replies/p1/" + key, comment);
    }

    /** Name and text shown in each row, after a layout pass. */
    private static String rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.comments_list);
        // RecyclerView binds view holders only during a layout pass, so it is measured and laid
        // out at a fixed 1080 by 1920 first. Without this, findViewHolderForAdapterPosition
        // returns null, and any row placed below that height would also have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((TextView) row.findViewById(R.id.textSenderRecip)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.text_view_content)).getText()).append("; ");
        }
        return rows.toString();
    }

    @Test
    public void listsRepliesOldestFirstAndSendsOne() {
        String uid = signIn("+573001234567");
        write("people/" + uid, Collections.singletonMap("name", "Yo"));
        write("people/ua", Collections.singletonMap("name", "Ana"));
        write("people/ub", Collections.singletonMap("name", "Beto"));
        post("p1", "ua", 2, false);
        // Reply "-K0002" is written first, so its timestamp is earlier or equal, yet "-K0001" is
        // expected at the top of the list.
        reply("-K0002", "segunda", "ub");
        reply("-K0001", "primera", "ua");
        Activity replies = open("p1", "ua");
        assertEquals("Ana: primera; Beto: segunda; ", rows(replies));

        EditText field = replies.findViewById(R.id.edit_text_comment);
        field.setText("tercera");
        replies.findViewById(R.id.buttonComment).performClick();
        idle();
        // After a send, the field is expected to be cleared, the new row to come last, the count
        // to go from 2 to 3, and the new-replies flag to be set.
        assertEquals("", field.getText().toString());
        assertEquals("Ana: primera; Beto: segunda; Yo: tercera; ", rows(replies));
        assertEquals(3L, read("posts/p1/count_comments"));
        assertEquals(true, read("posts/p1/has_new_replies"));

        // The field is now empty, so a second tap only shows the prompt, and the number of stored
        // replies stays at 3.
        replies.findViewById(R.id.buttonComment).performClick();
        idle();
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((Map<?, ?>) read("replies/p1")).size());
    }

    @Test
    public void onlyTheAuthorClearsNewReplies() {
        String uid = signIn("+573001234567");
        post("p2", uid, 0, true);
        // The signed-in user owns p2, but here the screen is opened with another author id: it
        // shows the empty-list message and leaves the flag set. Reopening it with the user's own
        // id clears the flag.
        Activity replies = open("p2", "ua");
        assertEquals(View.VISIBLE, replies.findViewById(R.id.textViewEmptyListMsg).getVisibility());
        assertEquals(true, read("posts/p2/has_new_replies"));
        open("p2", uid);
        assertEquals(false, read("posts/p2/has_new_replies"));
    }
}
