/*
 * Exercises the post detail screen along its two entry paths. In the first, another activity
 * launches it through UtilStartActivity and hands over the post and its group. In the second, a
 * local reminder notification launches it with only a post id, so the screen has to read the post
 * and group from the database itself. Small static helpers build a fixed post and group, read a
 * TextView's text, take and check the next started intent, and press the toolbar's up button. Each
 * test checks the rendered texts, the intents fired by tapping the attachment and reply areas, and
 * where leaving the screen goes.
 */
package co.selvevia.poli.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.GregorianCalendar;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.localNotifications.NotificationSender;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.models.Post;
import co.selvevia.poli.replies.RepliesActivity;
import co.selvevia.poli.showFiles.ImageGalleryActivity;
import co.selvevia.poli.showFiles.PdfViewerActivity;

public class DetailPostTest extends PoliTestCase {

    /**
     * Builds a post with fixed content and post time. Callers add attachments, event fields or a
     * comment count before use. The recipients name supplies the second line of the sender text on
     * the list path.
     */
    private static Post post(String author, String group) {
        Post post = new Post();
        post.text_content = "Reunión de padres";
        post.timestamp = new GregorianCalendar(2030, 2, 5, 15, 15).getTimeInMillis();
        post.id_author = author;
        post.id_group = group;
        post.recipients_names = "Ana";
        return post;
    }

    private static Group group() {
        Group group = new Group();
        group.name = "Colegio";
        return group;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent from the shadow's queue, so each call consumes one. If nothing
     * was started, the intent is null and this fails with a NullPointerException rather than an
     * assertion message.
     */
    private static Intent next(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The up arrow has no id of its own, so this clicks every ImageButton child of the toolbar.
     * Any other image button added to the toolbar would be clicked as well.
     */
    private static void up(Activity a) {
        ViewGroup toolbar = a.findViewById(R.id.nav_bar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    @Test
    public void fromListShowsPostOpensPdfAndReplies() {
        String uid = signIn("+573001234567");
        Post post = post(uid, "g1");
        post.text_title_ev = "Cena";
        post.timestampEvent = new GregorianCalendar(2030, 2, 6, 20, 0).getTimeInMillis();
        post.doc_url = "file:///data/acta.pdf";
        post.count_comments = 3;
        // A bare Activity acts as the caller so the detail intent it fires can be captured and
        // then started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UtilStartActivity.startDetailActivity(host, "p1", post, group());
        Activity detail = follow(host);

        assertEquals("Reunión de padres", text(detail, R.id.text_view_content));
        // The post time is shown with a lower-case month name and a 12-hour clock, which differs
        // from the day/short-month/year pattern of the event line below.
        assertEquals("march 05, 2030 03:15 pm", text(detail, R.id.text_view_date));
        // On the list path the sender text is the group name, followed by a second line that
        // starts with an arrow and holds the recipients name.
        assertEquals("Colegio\n➥ Ana", text(detail, R.id.textSenderRecip));
        assertEquals("Evento: Cena\nFecha: 08:00 PM 06/Mar/2030", text(detail, R.id.textViewAddedEv));
        assertEquals("Abrir archivo", text(detail, R.id.textViewAddedFile));
        assertEquals("3", text(detail, R.id.textViewCountComment));

        // This post has a doc_url and no pic_url, so the attachment area opens the PDF viewer and
        // passes the URL in the file_url extra.
        detail.findViewById(R.id.middleWidget2).performClick();
        assertEquals("file:///data/acta.pdf", next(detail, PdfViewerActivity.class).getStringExtra("file_url"));
        detail.findViewById(R.id.textViewReply).performClick();
        Intent replies = next(detail, RepliesActivity.class);
        assertEquals("p1", replies.getStringExtra("postId"));
        assertEquals(uid, replies.getStringExtra("postAuthorId"));
        // Going up from the list path only finishes the screen and starts nothing, unlike the
        // reminder path below.
        up(detail);
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void fromReminderReadsPostOpensPictureAndLeavesToMain() {
        signIn("+573001234567");
        Post post = post("u2", "g2");
        post.pic_url = "file:///data/foto.jpg";
        // The reminder path loads the post and its group from the database, so both must be
        // written before the screen starts.
        write("posts/p2", post);
        write("groups/g2", group());
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("postId", "p2");
        // The notification's content intent is unwrapped from its PendingIntent, so the screen is
        // launched exactly as tapping the reminder would launch it.
        new NotificationSender(extras, app).sendLocalNotification();
        Intent reminder = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity detail = start(DetailPostActivity.class, reminder);

        assertEquals("Reunión de padres", text(detail, R.id.text_view_content));
        // When the post is read from the database, the sender text is only the group name, and
        // with no comments the count text is empty.
        assertEquals("Colegio", text(detail, R.id.textSenderRecip));
        assertEquals("", text(detail, R.id.textViewCountComment));
        // middleWidget is hidden for this post, which carries only a picture.
        assertEquals(View.GONE, detail.findViewById(R.id.middleWidget).getVisibility());
        // A pic_url makes the same attachment area open the gallery with a one-element list of
        // URLs.
        detail.findViewById(R.id.middleWidget2).performClick();
        assertEquals(Collections.singletonList("file:///data/foto.jpg"),
                next(detail, ImageGalleryActivity.class).getSerializableExtra("urls"));

        // From a reminder, both back and up finish the screen and also start MainActivity.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        next(detail, MainActivity.class);
        Activity again = start(DetailPostActivity.class, reminder);
        up(again);
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);

        // A reminder for a post deleted since shows an empty screen.
        write("posts/p2", null);
        Activity deleted = start(DetailPostActivity.class, reminder);
        assertEquals("", text(deleted, R.id.text_view_content));
    }
}
