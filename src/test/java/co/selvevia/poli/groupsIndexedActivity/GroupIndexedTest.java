/*
 * Robolectric tests for the groups list screen in its "see" and "create" modes. Each test seeds
 * the backend and starts the screen through open(), which also lays the list out so its view
 * holders exist. row() then finds a holder by the group name it displays, and pickOption() taps
 * that row's options button and chooses an item from the list dialog it opens. The assertions
 * cover role labels, the intents a row click starts in each mode, leaving and sharing through the
 * options dialog, and the empty state.
 */
package co.selvevia.poli.groupsIndexedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.helpers.Constants;
import co.selvevia.poli.models.Group;
import co.selvevia.poli.peopleIndexedActivity.PeopleIndexedActivity;
import co.selvevia.poli.peopleSelector.PeopleSelectorActivity;
import co.selvevia.poli.postCreator.CreatePostActivity;
import co.selvevia.poli.viewHolders.UserViewHolder;

public class GroupIndexedTest extends PoliTestCase {

    /**
     * Set by open(); the tests that read group_members paths depend on open() having run first.
     */
    private String uid;

    /** Backend input: my_groups/$uid, groups/$gid and group_members/$gid/$uid for each role. */
    private GroupIndexedActivity open(String mode, String... roles) {
        uid = signIn("+573001234567");
        // Each role becomes a group with id "g" plus the role and name "G " plus the role, so
        // "admin" gives gadmin and "G admin". row() and the intent assertions rely on that
        // mapping, so passing the same role twice would overwrite one group.
        for (String rol : roles) {
            Map<String, Object> group = new HashMap<>();
            group.put("name", "G " + rol);
            group.put("count_members", 3);
            write("groups/g" + rol, group);
            write("group_members/g" + rol + "/" + uid, rol);
            write("my_groups/" + uid + "/g" + rol, rol);
        }
        // The mode extra is either "see" or "create", and it decides what a row click does.
        GroupIndexedActivity activity = start(GroupIndexedActivity.class, new Intent().putExtra("mode", mode));
        RecyclerView list = activity.findViewById(R.id.people_list);
        // The list is measured and laid out at a fixed 1080x1920 size so the adapter binds holders
        // that findViewHolderForAdapterPosition can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        idle();
        // The adapter must show exactly one row per seeded role, so calling open() with no roles
        // asserts an empty list.
        assertEquals(roles.length, list.getAdapter().getItemCount());
        return activity;
    }

    private static UserViewHolder row(GroupIndexedActivity activity, String rol) {
        RecyclerView list = activity.findViewById(R.id.people_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            UserViewHolder holder = (UserViewHolder) list.findViewHolderForAdapterPosition(i);
            // Rows are matched by their displayed name, not by position, so the tests don't depend
            // on the order in which groups are listed.
            if (holder.textViewName.getText().toString().equals("G " + rol)) return holder;
        }
        // Reached only when no bound row shows the expected name.
        throw new AssertionError("no row for " + rol);
    }

    private static void pickOption(GroupIndexedActivity activity, String rol, int item) {
        row(activity, rol).imageButtonOptions.performClick();
        // The options button is expected to open an AlertDialog whose list holds leave at index 0
        // and share link at index 1, as the tests below use them.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click is driven through the ListView with no child view; position and id both take
        // the item index.
        items.performItemClick(null, item, item);
        idle();
    }

    @Test
    public void seeModeShowsGroupsWithRolesAndOpensMembers() {
        GroupIndexedActivity activity = open("see", "founder", "admin", "member");
        UserViewHolder founder = row(activity, "founder");
        // count_members was seeded as 3, which is shown as "3 miembros". A plain member gets an
        // empty role label, while the founder and admin rows get their own texts.
        assertEquals("3 miembros", founder.textViewStatus.getText().toString());
        assertEquals("Eres fundador", founder.textViewRol.getText().toString());
        assertEquals("Eres administrador", row(activity, "admin").textViewRol.getText().toString());
        assertEquals("", row(activity, "member").textViewRol.getText().toString());
        assertEquals(View.VISIBLE, founder.imageButtonOptions.getVisibility());

        // In see mode a row click opens the members screen. It carries the mode "members", the
        // group id, the viewer's role and the Group itself as a parcelable.
        row(activity, "admin").itemView.performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(PeopleIndexedActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("members", members.getStringExtra("mode"));
        assertEquals("gadmin", members.getStringExtra("groupId"));
        assertEquals("admin", members.getStringExtra("userRol"));
        assertEquals("G admin", members.<Group>getParcelableExtra("group").name);
    }

    @Test
    public void optionsLeaveExceptFounderAndShareLinkForAdminsOnly() {
        GroupIndexedActivity activity = open("see", "founder", "admin", "member");
        // Choosing leave (item 0) as founder is refused with a toast, and the membership value
        // stays "founder".
        pickOption(activity, "founder", 0);
        assertEquals(activity.getString(R.string.txt_toast_fcbrmv), ShadowToast.getTextOfLatestToast());
        assertEquals("founder", read("group_members/gfounder/" + uid));

        // Choosing share (item 1) as a plain member is refused with a toast and starts no
        // activity.
        pickOption(activity, "member", 1);
        assertEquals("Only group administrators can invite new members", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // For founder and admin, sharing starts a chooser that wraps an ACTION_SEND. Its text ends
        // with the links base URL plus the group id, for example Constants.URL_POLI_LINKS followed
        // by "gadmin".
        for (String rol : new String[]{"founder", "admin"}) {
            pickOption(activity, rol, 1);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.URL_POLI_LINKS + "g" + rol));
        }

        // A plain member leaving must also confirm in a second dialog. Only that member's own
        // membership is removed; the admin membership of the same user in another group stays.
        pickOption(activity, "member", 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("group_members/gmember/" + uid));
        assertEquals("admin", read("group_members/gadmin/" + uid));
    }

    @Test
    public void createModeOpensPostCreatorForAdminsAndFoundersOnly() {
        // In create mode, founder and admin rows open the post creator with the group id. A plain
        // member's row hides its options button, and clicking it shows a no-rights alert instead
        // of starting anything.
        GroupIndexedActivity activity = open("create", "founder", "admin", "member");
        for (String rol : new String[]{"founder", "admin"}) {
            row(activity, rol).itemView.performClick();
            Intent post = shadowOf(activity).getNextStartedActivity();
            assertEquals(CreatePostActivity.class.getName(), post.getComponent().getClassName());
            assertEquals("g" + rol, post.getStringExtra("groupId"));
        }
        assertEquals(View.GONE, row(activity, "member").imageButtonOptions.getVisibility());
        row(activity, "member").itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.txt_sorry_admin_rights),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyListOffersToCreateAGroup() {
        // No roles are seeded, so open() checks that the item count is zero.
        GroupIndexedActivity activity = open("see");
        View button = activity.findViewById(R.id.buttonActionEmptyList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewEmptyListMsg).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // The empty-state action opens the people selector with use "Create group".
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PeopleSelectorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Create group", next.getStringExtra("use"));
    }
}
