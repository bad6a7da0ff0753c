/*
 * Walks through group creation end to end, from the actions screen to the contact selector. There,
 * an empty contact list offers a share invitation and at least one member must be chosen. The flow
 * then moves to the create screen, where a name is required and a picture passes through the
 * picker and the crop screen before the group is saved. laidOut and pickPicture are public and
 * static for reuse elsewhere. Storage uploads go to a temporary folder named by a system property,
 * which the After method clears so it does not leak into later tests.
 */
package co.selvevia.poli.groupCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.fabActions.FabActionsActivity;
import co.selvevia.poli.helpers.Constants;
import co.selvevia.poli.main.MainActivity;
import co.selvevia.poli.models.User;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGroupTest extends PoliTestCase {

    /**
     * Holds uploaded files for this test, and JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void forgetStorage() {
        System.clearProperty("firebase.storage.dir");
    }

    /**
     * Forces a measure and layout pass at a fixed 1080×1920 size so
     * findViewHolderForAdapterPosition can find bound rows to click.
     */
    public static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Answers the started activity for result with what the started screen returned. */
    private static void answer(Activity from, Intent request, int code, Intent data) {
        // Hands the result to the activity as the answer to that request, then runs queued work.
        shadowOf(from).receiveResult(request, code, data);
        idle();
    }

    /** Picks a 400x300 picture for the group on the create screen: the picker, then the crop screen. */
    public static void pickPicture(Activity create) throws Exception {
        // Both storage permissions are granted up front so the tap goes straight to the picker.
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.image_view_group).performClick();
        File picked = new File(create.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first started intent is the picker, and its result points at the PNG just written.
        answer(create, shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Handling the picker result starts the crop screen, which runs for real. Its confirm
        // button is pressed, and its result code and intent are fed back to the create screen.
        Intent cropRequest = shadowOf(create).getNextStartedActivity();
        UCropActivity crop = start(UCropActivity.class, cropRequest);
        crop.findViewById(android.R.id.button1).performClick();
        answer(create, cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void selectsContactsThenCreatesNamedGroupWithPictureAndReturnsToMain() throws Exception {
        // Set before any upload so storage writes land under the temporary folder, where the files
        // are found again below.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        String uid = signIn("+573001234567");
        // A null intent starts the actions screen directly.
        FabActionsActivity fab = start(FabActionsActivity.class, null);
        fab.findViewById(R.id.button_create_group).performClick();
        Activity selector = follow(fab);
        TextView empty = selector.findViewById(R.id.textViewEmptyListMsg);
        View invite = selector.findViewById(R.id.buttonActionEmptyList);
        assertEquals(app.getString(R.string.txt_invite_txt), empty.getText().toString());
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        // The invite button starts a chooser. The share intent wrapped inside it must have text
        // ending with the store link constant.
        Intent share = shadowOf(selector).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.URL_PLAY));
        // Pressing next with nobody selected only shows a toast and starts nothing.
        selector.findViewById(R.id.fab_next).performClick();
        assertEquals(app.getString(R.string.txt_select_1_member), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selector).getNextStartedActivity());

        // Contacts written while the selector is open must update it live, and the invite button
        // hides without the screen restarting.
        write("people/u2", Map.of("name", "Ana", "status", "hola"));
        write("people/u3", Map.of("name", "Beto"));
        write("my_contacts/" + uid, Map.of("u2", 1L, "u3", 2L));
        assertEquals(View.GONE, invite.getVisibility());
        RecyclerView people = laidOut(selector, R.id.people_list);
        RecyclerView selected = selector.findViewById(R.id.selected_people_list);
        // Tapping toggles selection: the first two taps add both contacts, and a second tap on
        // position 1 removes that one again.
        people.findViewHolderForAdapterPosition(1).itemView.performClick();
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, selected.getAdapter().getItemCount());
        people.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, selected.getAdapter().getItemCount());
        selector.findViewById(R.id.fab_next).performClick();

        Intent next = shadowOf(selector).peekNextStartedActivity();
        // Round-tripping the intent through a Parcel checks that the selected users survive
        // serialization. The class loader lets User be read back from the extras.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(User.class.getClassLoader());
        User ana = ((ArrayList<User>) copy.getSerializableExtra(CreateGroupActivity.EXTRA_USERS_LIST)).get(0);
        assertEquals("Ana hola", ana.name + " " + ana.status);

        CreateGroupActivity create = (CreateGroupActivity) follow(selector);
        // The count is 1, the single member chosen in the selector.
        assertEquals(app.getString(R.string.txt_people_in_group) + " 1",
                ((TextView) create.findViewById(R.id.textViewParticipants)).getText().toString());
        // Done with an empty name sets a required-field error and writes no group.
        shadowOf(create).clickMenuItem(R.id.item_done);
        EditText name = create.findViewById(R.id.editTextNameGroup);
        assertEquals(app.getString(R.string.txt_field_required), name.getError().toString());
        assertNull(read("groups"));

        pickPicture(create);

        // A name with an accent checks that the stored lower-case copy also drops the accent.
        name.setText("Fútbol Club");
        shadowOf(create).clickMenuItem(R.id.item_done);
        idle();
        Map<String, Object> groups = (Map<String, Object>) read("groups");
        // The group key is generated, so it is taken from the only child under groups.
        String key = groups.keySet().iterator().next();
        Map<String, Object> group = (Map<String, Object>) groups.get(key);
        assertEquals("Fútbol Club", group.get("name"));
        assertEquals("futbol club", group.get("name_lowercased"));
        assertEquals(uid, group.get("founderId"));
        // The picture goes to polis/<key>/poli_picture as full.jpg with thumb.jpg beside it, and
        // the group stores the full picture's file URL.
        File full = new File(storage.getRoot(), "polis/" + key + "/poli_picture/full.jpg");
        assertEquals(Uri.fromFile(full).toString(), group.get("pic_url"));
        assertTrue(new File(full.getParentFile(), "thumb.jpg").isFile());
        // The founder gets the group in my_groups with the founder role. group_members lists the
        // founder by role and each member by name.
        assertEquals(Map.of(key, "founder"), read("my_groups/" + uid));
        assertEquals(Map.of(uid, "founder", "u2", "Ana"), read("group_members/" + key));
        // Saving finishes the create screen and starts the main screen.
        assertTrue(create.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }
}
