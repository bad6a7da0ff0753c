/*
 * Drives the profile editing screen under Robolectric. Each test signs in, stores a person record,
 * and opens the screen the way the feed does. It then types, taps menu or toolbar items, and reads
 * the stored record back. Picture changes pass through the picker and the crop screen, and the
 * test answers both through the screen's queue of requests for results. Saved files go to a
 * temporary folder that is handed to storage through a system property. One test covers a
 * successful edit of the text and the picture, plus a stop and restart; the other covers an empty
 * name and a crop failure.
 */
package co.selvevia.poli.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.base.BaseActivityFileAccess;
import co.selvevia.poli.helpers.UtilStartActivity;

/**
 * Native graphics mode lets bitmaps really encode and decode, which is needed because the test
 * checks the pixel sizes of the stored pictures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest extends PoliTestCase {

    /**
     * A new temporary folder is made for each test, so stored pictures from one run never appear
     * in another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File storage;
    private String uid;
    private ActivityController<EditProfileActivity> controller;
    private EditProfileActivity screen;
    private EditText name;

    @Before
    public void open() throws Exception {
        storage = tmp.newFolder("storage");
        // The property is set before the sign-in and before the screen opens, so every upload the
        // screen makes writes under this folder.
        System.setProperty("firebase.storage.dir", storage.getPath());
        uid = signIn("+573001234567");
        Map<String, Object> person = new HashMap<>();
        person.put("name", "Ana");
        person.put("status", "Hola");
        write("people/" + uid, person);
        // A plain host activity starts the screen through the app's own helper, and the intent it
        // recorded builds the real screen, so the screen gets the same extras the app sends.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        UtilStartActivity.startEditProfileActivity(feed);
        controller = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(feed).getNextStartedActivity()).setup();
        // Pending work is run here because the first test expects the stored name and status to be
        // in the fields as soon as the screen is open.
        idle();
        screen = controller.get();
        name = screen.findViewById(R.id.edit_text_name);
    }

    @After
    public void close() {
        // Clearing the property keeps the temporary folder from leaking into later tests once the
        // rule deletes it.
        System.clearProperty("firebase.storage.dir");
    }

    /** Answers the screen's next request for a result, as Android delivers it. */
    private void answer(int resultCode, Intent data) {
        // Taking the request also removes it from the queue, so successive calls answer the
        // screen's requests in the order it made them.
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /** Picks the file in the picker and opens the crop screen that the app asks for. */
    private Activity pickAndOpenCrop(File picked) {
        // The file permissions are granted first so that the tap leads straight to the picker
        // request, which the next line answers.
        shadowOf(app).grantPermissions(BaseActivityFileAccess.perms);
        screen.findViewById(R.id.imageChangPic).performClick();
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request is peeked, not taken, so it stays queued for the later call that hands
        // it the crop screen's result.
        IntentForResult crop = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        return start(UCropActivity.class, crop.intent);
    }

    @Test
    public void editsNameStatusAndPicture() throws Exception {
        EditText status = screen.findViewById(R.id.edit_text_bio);
        assertEquals("Ana Hola", name.getText() + " " + status.getText());
        name.setText("Ángela Núñez");
        status.setText("De viaje");
        shadowOf(screen).clickMenuItem(R.id.item_update);
        idle();
        Map<?, ?> person = (Map<?, ?>) read("people/" + uid);
        // The lowercased copy is expected without accents: "Ángela Núñez" is stored as "angela
        // nunez".
        assertEquals("Ángela Núñez|angela nunez|De viaje",
                person.get("name") + "|" + person.get("name_lowercased") + "|" + person.get("status"));
        assertEquals("Perfil actualizado", ShadowToast.getTextOfLatestToast());

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The input is 800 by 600. The stored full picture is expected at 600 by 600 and the
            // thumbnail at 300 by 300.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity crop = pickAndOpenCrop(picked);
        // Clicking this button is expected to finish the crop screen with a result code and data,
        // which are read back on the next line.
        crop.findViewById(android.R.id.button1).performClick();
        // The crop screen's own code and data go to the crop request left queued earlier.
        answer(shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        person = (Map<?, ?>) read("people/" + uid);
        File folder = new File(storage, "people/" + uid + "/profile_picture");
        File full = new File(folder, "full.jpg"), thumb = new File(folder, "thumb.jpg");
        assertEquals(Uri.fromFile(full).toString(), person.get("pic_url"));
        assertEquals(Uri.fromFile(thumb).toString(), person.get("pic_url_thumb"));
        Bitmap fullBitmap = BitmapFactory.decodeFile(full.getPath()), thumbBitmap = BitmapFactory.decodeFile(thumb.getPath());
        assertEquals("600x600 300x300", fullBitmap.getWidth() + "x" + fullBitmap.getHeight() + " "
                + thumbBitmap.getWidth() + "x" + thumbBitmap.getHeight());
        // A picture update is expected to leave the name that was saved before it unchanged.
        assertEquals("Ángela Núñez", person.get("name"));

        // Leaving the screen and coming back keeps what was typed.
        status.setText("En casa");
        // After a full trip through pause, stop, restart and resume, the status typed before
        // leaving must still be what the next update saves.
        controller.pause().stop().restart().resume();
        idle();
        shadowOf(screen).clickMenuItem(R.id.item_update);
        idle();
        assertEquals("En casa", read("people/" + uid + "/status"));
    }

    @Test
    public void emptyNameOrCropErrorKeepsTheScreen() throws Exception {
        name.setText("");
        screen.onBackPressed();
        assertEquals("Escribe tu nombre", ShadowToast.getTextOfLatestToast());
        // The toast record is reset so that the next check proves the toolbar button shows the
        // prompt itself, and that it is not the leftover toast from the back press.
        ShadowToast.reset();
        Toolbar toolbar = screen.findViewById(R.id.nav_bar);
        // The toolbar's navigation button is an ImageButton child, so clicking each ImageButton
        // child presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertEquals("Escribe tu nombre", ShadowToast.getTextOfLatestToast());
        // Neither way of leaving closes the screen or saves while the name is empty.
        assertFalse(screen.isFinishing());
        assertEquals("Ana", read("people/" + uid + "/name"));

        File notAnImage = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not a picture".getBytes());
        }
        Activity crop = pickAndOpenCrop(notAnImage);
        // The crop screen finishes with an error code by itself when it cannot decode the input,
        // with no click needed.
        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).getResultCode());
        // The error is handed back to the profile screen, which is expected to show a dialog with
        // the decoder's message.
        answer(UCrop.RESULT_ERROR, shadowOf(crop).getResultIntent());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error: The input image can't be decoded", dialog.getTitle() + ": " + dialog.getMessage());
    }
}
