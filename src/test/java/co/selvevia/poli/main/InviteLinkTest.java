/*
 * Starting MainActivity with a "groupInvite" extra adds the signed-in user to that group. Once the
 * invite dialog is confirmed, it moves on to the groups list in see mode. A second start with an
 * invite to a group the user already belongs to must leave the existing role as it is.
 */
package co.selvevia.poli.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import co.selvevia.poli.PoliTestCase;
import co.selvevia.poli.R;
import co.selvevia.poli.groupsIndexedActivity.GroupIndexedActivity;

public class InviteLinkTest extends PoliTestCase {

    @Test
    public void inviteJoinsGroupOnceAndLeadsToGroupsList() {
        String uid = signIn("+573001234567");
        write("people/" + uid + "/name", "Ana");
        // A membership that already exists before any invite, with the admin role; the second
        // start checks that it is kept.
        write("group_members/g2/" + uid, "admin");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("groupInvite", "g1"));
        // A user joining through an invite is stored with their own uid as the membership value,
        // not with a role name.
        assertEquals(uid, read("group_members/g1/" + uid));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.txt_body_new_g_invite), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupIndexedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("see", next.getStringExtra("mode"));

        // An invite to g2, where the user is already admin.
        start(MainActivity.class, new Intent().putExtra("groupInvite", "g2"));
        assertEquals("admin", read("group_members/g2/" + uid));
    }
}
