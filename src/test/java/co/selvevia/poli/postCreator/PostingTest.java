/*
 * End-to-end tests of posting to group g1. groups() seeds three users and the group, then opens
 * the groups list in create mode. creator() taps the group row to reach the post creator, post()
 * types text and presses done to reach the sender screen, and send() presses done there and
 * expects MainActivity next. key() expects exactly one entry under posts, so each test writes at
 * most one post. The tests cover fan-out to each member's feed, an event set through a name, date
 * and time dialog chain, picture and PDF attachments stored under a storage folder set through a
 * system property, and limiting recipients with the people selector.
 */
package co.selvevia.poli.postCreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.SenderActivity;
import co.selvevia.poli.groupsIndexedActivity.GroupIndexedActivity;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.peopleSelector.PeopleSelectorActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingTest extends PoliTestCase {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The three users' uids, filled in by groups().
     */
    private String me, beto, carla;

    @After
    public void dropStorageDir() {
        System.clearProperty("firebase.storage.dir");
    }

    /** A group g1 where the signed-in user has the role given, with Beto and Carla as members. */
    private GroupIndexedActivity groups(String role) {
        // Signing in with each number gives all three users a uid. The final sign-in switches
        // back, so the screens run as the first user.
        me = signIn("+573001110000");
        beto = signIn("+573002220000");
        carla = signIn("+573003330000");
        signIn("+573001110000");
        write("people/" + me + "/name", "Ana");
        write("people/" + beto + "/name", "Beto");
        write("people/" + carla + "/name", "Carla");
        write("groups/g1/name", "Vecinos");
        // The role argument is both the membership value and the my_groups entry for the signed-in
        // user; the other two users are plain members.
        write("group_members/g1/" + me, role);
        write("group_members/g1/" + beto, "member");
        write("group_members/g1/" + carla, "member");
        write("my_groups/" + me + "/g1", role);
        return start(GroupIndexedActivity.class, new Intent(app, GroupIndexedActivity.class).putExtra("mode", "create"));
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out at a fixed size before reading a holder. This works for any list
        // passed in, including the calendar page's.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks g1 as an admin or founder does: the post creator opens. */
    private CreatePostActivity creator(String role) {
        GroupIndexedActivity groups = groups(role);
        row(groups.findViewById(R.id.people_list), 0).performClick();
        // The screen the group row opens is cast to the post creator, which holds only for a
        // founder or admin role.
        return (CreatePostActivity) follow(groups);
    }

    private static void done(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.item_done);
        idle();
    }

    private static SenderActivity post(CreatePostActivity creator, String text) {
        ((EditText) creator.findViewById(R.id.edit_text_post)).setText(text);
        done(creator);
        return (SenderActivity) follow(creator);
    }

    /** Sends from the sender screen: it closes and MainActivity opens. */
    private static MainActivity send(SenderActivity sender) {
        done(sender);
        // The sender screen must finish itself once sending succeeds.
        assertTrue(sender.isFinishing());
        return (MainActivity) follow(sender);
    }

    /** The key of the one post written. */
    private static String key() {
        Map<?, ?> posts = (Map<?, ?>) read("posts");
        // Asserts that exactly one post exists before returning its key.
        assertEquals(1, posts.size());
        return (String) posts.keySet().iterator().next();
    }

    private static void chooseAttachment(int item) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, item);
        idle();
    }

    /** Picks the attachment menu's item and answers its file chooser with file. */
    private void attach(CreatePostActivity creator, int item, File file) {
        // Both storage permissions are granted first, so the attachment flow can start its file
        // chooser.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        creator.findViewById(R.id.button_add).performClick();
        chooseAttachment(item);
        ShadowActivity.IntentForResult chooser = shadowOf(creator).getNextStartedActivityForResult();
        // The chooser request is answered with RESULT_OK and a file URI as its data.
        shadowOf(creator).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void textGoesToEveryMembersFeedAndEmptyTextSendsNothing() {
        CreatePostActivity creator = creator("admin");
        // Pressing done with no text shows the write-post alert and starts nothing.
        done(creator);
        assertEquals(creator.getString(R.string.txt_write_post), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(creator).getNextStartedActivity());

        SenderActivity sender = post(creator, "Reunión el sábado");
        assertEquals("Reunión el sábado", ((TextView) sender.findViewById(R.id.text_view_content)).getText().toString());
        // The sender screen lists all three members, the author included.
        assertEquals(3, ((RecyclerView) sender.findViewById(R.id.people_list)).getAdapter().getItemCount());
        send(sender);
        String key = key();
        Map<?, ?> post = (Map<?, ?>) read("posts/" + key);
        assertEquals("Reunión el sábado", post.get("text_content"));
        assertEquals(me, post.get("id_author"));
        assertEquals("g1", post.get("id_group"));
        assertEquals(3, ((Map<?, ?>) post.get("recipients")).size());
        for (String uid : new String[]{me, beto, carla}) {
            // Each member's feed entry holds the post timestamp negated; a timestamp of 1000 is
            // stored as -1000. A post without an event writes nothing to feed_events.
            assertEquals(-(Long) post.get("timestamp"), read("feed/" + uid + "/" + key));
        }
        assertNull(read("feed_events"));
    }

    @Test
    public void eventChainSetsTheEventWhichReachesTheCalendars() {
        CreatePostActivity creator = creator("founder");
        creator.findViewById(R.id.button_add).performClick();
        // Attachment item 0 starts the event chain. Its name dialog, confirmed while empty, shows
        // a required-field error and stays open as the latest dialog.
        chooseAttachment(0);
        Dialog named = ShadowDialog.getLatestDialog();
        named.findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(creator.getString(R.string.txt_err_required), ((EditText) named.findViewById(R.id.editTextEvName)).getError().toString());
        assertTrue(named.isShowing());
        assertEquals(named, ShadowDialog.getLatestDialog());
        ((EditText) named.findViewById(R.id.editTextEvName)).setText("Asamblea");
        named.findViewById(android.R.id.button1).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = date.getDatePicker();
        // The expected time uses the date picker's preset date at 23:30 local time, which matches
        // the time set in the next dialog.
        long when = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 23, 30).getTimeInMillis();
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 30);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Asamblea", ((TextView) creator.findViewById(R.id.txtEvName)).getText().toString());

        MainActivity main = send(post(creator, "Todos invitados"));
        String key = key();
        assertEquals("Asamblea", read("posts/" + key + "/text_title_ev"));
        // The event time is stored on the post and in each member's feed_events entry.
        assertEquals(when, read("posts/" + key + "/timestampEvent"));
        for (String uid : new String[]{me, beto, carla}) {
            assertEquals(when, read("feed_events/" + uid + "/" + key));
        }

        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        idle();
        RecyclerView calendar = main.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.posts_list);
        assertEquals(1, calendar.getAdapter().getItemCount());
        assertEquals("Asamblea", ((TextView) row(calendar, 0).findViewById(R.id.text_view_title)).getText().toString());
    }

    @Test
    public void pictureIsStoredAndThePostPointsToItOrAnUploadErrorWritesNothing() throws Exception {
        // A 400x300 red JPEG written to the app's cache is the picture to attach.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CreatePostActivity creator = creator("admin");
        // Attachment item 1 is a picture. After the file is chosen, the creator starts a crop
        // screen for a result. That crop screen is started here, confirmed, and its result is
        // handed back to the creator.
        attach(creator, 1, photo);
        ShadowActivity.IntentForResult crop = shadowOf(creator).getNextStartedActivityForResult();
        Activity cropper = start(UCropActivity.class, crop.intent);
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(creator).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, creator.findViewById(R.id.containerControlAttach).getVisibility());

        SenderActivity sender = post(creator, "Foto del parque");
        // The storage location is pointed at the photo file itself, so the upload fails. The
        // sender shows an error, stays open, and writes nothing to posts or feed.
        System.setProperty("firebase.storage.dir", photo.getPath());
        done(sender);
        assertEquals(sender.getString(R.string.txt_title_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(sender.isFinishing());
        assertNull(read("posts"));
        assertNull(read("feed"));
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        send(sender);
        String key = key();
        // The stored picture is expected at posts/<key>/picture/picture_0.jpg. Its decoded height
        // is checked against the source's 300 pixels.
        File stored = new File(storage.getRoot(), "posts/" + key + "/picture/picture_0.jpg");
        assertEquals(Uri.fromFile(stored).toString(), read("posts/" + key + "/pic_url"));
        assertEquals(300, BitmapFactory.decodeFile(stored.getPath()).getHeight());
    }

    @Test
    public void pdfIsStoredAndThePostPointsToIt() throws Exception {
        File pdf = new File(app.getCacheDir(), "acta.pdf");
        // A small file that starts with the PDF header; the stored copy must match it byte for
        // byte.
        byte[] bytes = "%PDF-1.4 acta".getBytes(StandardCharsets.US_ASCII);
        Files.write(pdf.toPath(), bytes);
        CreatePostActivity creator = creator("admin");
        // Attachment item 2 is a document.
        attach(creator, 2, pdf);

        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        send(post(creator, "Acta de la reunión"));
        String key = key();
        File stored = new File(storage.getRoot(), "posts/" + key + "/file/doc.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
        assertEquals(Uri.fromFile(stored).toString(), read("posts/" + key + "/doc_url"));
        // A document post has no pic_url, yet every member still receives a feed entry.
        assertNull(read("posts/" + key + "/pic_url"));
        for (String uid : new String[]{me, beto, carla}) {
            assertNotNull(read("feed/" + uid + "/" + key));
        }
    }

    @Test
    public void pickedMembersAloneGetThePost() {
        SenderActivity sender = post(creator("admin"), "Solo para Beto");
        sender.findViewById(R.id.buttonSelectRecipients).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sender).getNextStartedActivityForResult();
        // The sender opens the people selector with use SELECT_DESTINY, and the selector lists all
        // three members.
        assertEquals(PeopleSelectorActivity.SELECT_DESTINY, pick.intent.getStringExtra("use"));
        PeopleSelectorActivity people = start(PeopleSelectorActivity.class, pick.intent);
        RecyclerView list = people.findViewById(R.id.people_list);
        assertEquals(3, people.adapter.getItemCount());
        for (int i = 0; i < 3; i++) {
            // Rows are matched by their reference key, since their order isn't fixed. Only the one
            // user's row is tapped.
            if (people.adapter.getRef(i).getKey().equals(beto)) row(list, i).performClick();
        }
        people.findViewById(R.id.fab_next).performClick();
        assertTrue(people.isFinishing());
        // The selector's result is handed back to the sender, whose recipients label then shows
        // the picked text.
        shadowOf(sender).receiveResult(pick.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        idle();
        assertEquals(sender.getString(R.string.txt_sender_picked), ((TextView) sender.findViewById(R.id.textViewRecipients)).getText().toString());

        send(sender);
        String key = key();
        // recipients_names holds the picked member's name. Feed entries exist only for the author
        // and the picked member; the third user has none.
        assertEquals("Beto", read("posts/" + key + "/recipients_names"));
        assertNotNull(read("feed/" + me + "/" + key));
        assertNotNull(read("feed/" + beto + "/" + key));
        assertNull(read("feed/" + carla));
    }
}
