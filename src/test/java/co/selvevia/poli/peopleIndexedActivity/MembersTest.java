/*
 * Robolectric tests for one group's members screen, started the way the groups list starts it.
 * @Before seeds group g1 with the signed-in user as founder, u2 as member and u3 as admin, and
 * members() opens the screen for a given viewer role. Helpers find rows by displayed name, pick
 * items from the latest list dialog, press a dialog's positive button and fire toolbar menu items.
 * The tests cover per-role options and menus, promoting and removing members, editing the group
 * info with a failing and then a working picture upload, adding members through the selector, and
 * deleting the group.
 */
package co.selvevia.poli.peopleIndexedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.groupCreator.CreateGroupActivity;
import co.selvevia.poli.groupCreator.CreateGroupTest;
import co.selvevia.poli.helpers.Constants;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.viewHolders.UserViewHolder;

/**
 * Robolectric's native graphics mode is used for this class, which the picture step of the edit
 * test runs under.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest extends PoliTestCase {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private String uid;

    /**
     * Clearing the storage property keeps a location set by one test from carrying over into the
     * next.
     */
    @After
    public void forgetStorage() {
        System.clearProperty("firebase.storage.dir");
    }

    @Before
    public void group() {
        uid = signIn("+573001234567");
        write("people/" + uid, Map.of("name", "Yo"));
        write("people/u2", Map.of("name", "Ana"));
        write("people/u3", Map.of("name", "Beto"));
        write("groups/g1", Map.of("name", "Club", "founderId", uid));
        write("group_members/g1", Map.of(uid, "founder", "u2", "member", "u3", "admin"));
    }

    /** The members screen as the groups list opens it, for a viewer with the given role. */
    private PeopleIndexedActivity members(String rol) {
        // The parcel carries only the name and founderId; its other fields keep their defaults.
        Group group = new Group();
        group.name = "Club";
        group.founderId = uid;
        // rol may be null, which the role-less viewer case relies on.
        return start(PeopleIndexedActivity.class, new Intent(app, PeopleIndexedActivity.class)
                .putExtra("mode", "members").putExtra("groupId", "g1").putExtra("userRol", rol).putExtra("group", group));
    }

    private static UserViewHolder row(Activity activity, String name) {
        // The list is taken through CreateGroupTest.laidOut before its holders are read by
        // position.
        RecyclerView list = CreateGroupTest.laidOut(activity, R.id.people_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            UserViewHolder row = (UserViewHolder) list.findViewHolderForAdapterPosition(i);
            if (row.textViewName.getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /** Picks an item of the latest list dialog; returns the dialog it opened, if any. */
    private static AlertDialog pick(int item) {
        // This assumes the latest dialog is a list dialog, such as the options or settings menu.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        idle();
        // If the item opened a confirmation, the returned dialog is that new one; if not, it is
        // the same list dialog. Callers that pass the result to confirm() must pick an item that
        // asks for confirmation.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.nav_bar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void founderSeesRolesRemovesAndPromotesMembersButNotTheFounder() {
        PeopleIndexedActivity members = members("founder");
        // Role labels come from string resources here. The plain member's row has an empty label.
        assertEquals(app.getString(R.string.txt_founder_rol), row(members, "Yo").textViewRol.getText().toString());
        assertEquals(app.getString(R.string.txt_admin_rol), row(members, "Beto").textViewRol.getText().toString());
        assertEquals("", row(members, "Ana").textViewRol.getText().toString());

        // Leave (item 0) on the founder's own row is refused with a toast, and the role stays
        // "founder".
        row(members, "Yo").imageButtonOptions.performClick();
        pick(0);
        assertEquals(app.getString(R.string.txt_toast_fcbrmv), ShadowToast.getTextOfLatestToast());
        assertEquals("founder", read("group_members/g1/" + uid));

        row(members, "Ana").imageButtonOptions.performClick();
        // Item 1 on a plain member promotes them to admin after confirmation. Item 0 then removes
        // them after confirmation, which leaves two rows.
        confirm(pick(1));
        assertEquals("admin", read("group_members/g1/u2"));
        assertEquals(app.getString(R.string.txt_promoted), ShadowToast.getTextOfLatestToast());
        row(members, "Ana").imageButtonOptions.performClick();
        confirm(pick(0));
        assertNull(read("group_members/g1/u2"));
        assertEquals(2, ((RecyclerView) members.findViewById(R.id.people_list)).getAdapter().getItemCount());
    }

    @Test
    public void founderMenuSharesLinkEditsInfoAndMembersLeavingRemovedOnesOutAndDeletesGroup() throws Exception {
        PeopleIndexedActivity members = members("founder");
        // The invite menu item shares a text ending with the links base URL plus "g1".
        menu(members, R.id.item_invite);
        Intent share = shadowOf(members).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.URL_POLI_LINKS + "g1"));

        menu(members, R.id.item_settings);
        // Settings item 0 opens the group editor, filled in with the current name.
        pick(0);
        CreateGroupActivity edit = (CreateGroupActivity) follow(members);
        EditText name = edit.findViewById(R.id.editTextNameGroup);
        assertEquals("Club", name.getText().toString());
        name.setText("Club Río");
        // A picture that can't be stored: the error shows and nothing is saved, then done again saves it.
        CreateGroupTest.pickPicture(edit);
        // The storage location is set to a regular file rather than a folder, so the picture
        // cannot be stored there.
        System.setProperty("firebase.storage.dir", storage.newFile("not-a-folder").getPath());
        shadowOf(edit).clickMenuItem(R.id.item_done);
        idle();
        assertEquals(app.getString(R.string.txt_title_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the failure the working indicator is hidden again, and the name change is not
        // written.
        assertEquals(View.GONE, edit.findViewById(R.id.workingWidget).getVisibility());
        assertEquals("Club", read("groups/g1/name"));
        // With a real folder as the storage root, pressing done again completes the save.
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        shadowOf(edit).clickMenuItem(R.id.item_done);
        idle();
        // The expected URLs are file URIs under polis/g1/poli_picture in the storage folder.
        String pictures = Uri.fromFile(new File(storage.getRoot(), "polis/g1/poli_picture")) + "/";
        // An edit writes the name, a lowercased form with the accent dropped ("Club Río" gives
        // "club rio"), founderId, count_members as a Long 0, and both picture URLs. Memberships
        // and my_groups are left untouched.
        assertEquals(Map.of("name", "Club Río", "name_lowercased", "club rio", "founderId", uid, "count_members", 0L,
                "pic_url", pictures + "full.jpg", "pic_url_thumb", pictures + "thumb.jpg"), read("groups/g1"));
        assertEquals(Map.of(uid, "founder", "u2", "member", "u3", "admin"), read("group_members/g1"));
        assertNull(read("my_groups"));
        assertTrue(edit.isFinishing());

        row(members, "Ana").imageButtonOptions.performClick();
        // The plain member is removed first, so the selector's first contact row is the newly
        // seeded u4, which settings item 2 then adds.
        confirm(pick(0));
        write("people/u4", Map.of("name", "Caro"));
        write("my_contacts/" + uid, Map.of("u4", 1L));
        menu(members, R.id.item_settings);
        pick(2);
        Activity selector = follow(members);
        CreateGroupTest.laidOut(selector, R.id.people_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        selector.findViewById(R.id.fab_next).performClick();
        idle();
        // The added member is stored under their name from people/u4 rather than a role. The
        // founder and admin memberships remain.
        assertEquals(Map.of(uid, "founder", "u3", "admin", "u4", "Caro"), read("group_members/g1"));
        assertTrue(selector.isFinishing());

        menu(members, R.id.item_settings);
        // Settings item 3 deletes the group after confirmation, which removes groups/g1 and closes
        // the screen.
        confirm(pick(3));
        assertNull(read("groups/g1"));
        assertTrue(members.isFinishing());
    }

    @Test
    public void onlyFoundersAndAdminsManageAndOnlyTheFounderDeletes() {
        // A plain member and a viewer with no role both get an empty toolbar menu and hidden row
        // options.
        PeopleIndexedActivity member = members("member");
        assertEquals(0, ((Toolbar) member.findViewById(R.id.nav_bar)).getMenu().size());
        assertEquals(View.GONE, row(member, "Ana").imageButtonOptions.getVisibility());
        PeopleIndexedActivity noRole = members(null);
        assertEquals(0, ((Toolbar) noRole.findViewById(R.id.nav_bar)).getMenu().size());
        assertEquals(View.GONE, row(noRole, "Ana").imageButtonOptions.getVisibility());

        PeopleIndexedActivity admin = members("admin");
        // An admin sees options even on the founder's row.
        assertEquals(View.VISIBLE, row(admin, "Yo").imageButtonOptions.getVisibility());
        menu(admin, R.id.item_settings);
        // An admin choosing delete gets a warning toast and no confirmation, and the group stays.
        pick(3);
        assertEquals(app.getString(R.string.txt_delete_warng), ShadowToast.getTextOfLatestToast());
        assertEquals("Club", read("groups/g1/name"));
    }
}
