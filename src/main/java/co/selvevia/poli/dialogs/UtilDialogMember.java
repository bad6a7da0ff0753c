/*
 * Gives a group admin screen two member actions, removing a member or promoting one to admin. Each
 * action passes through a confirm dialog before it writes to the group members node in Firebase at
 * groupId/uid. A member whose passed role is "founder" is protected from both actions. Removal is
 * refused with a toast, and promotion returns silently.
 */
package co.selvevia.poli.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilFirebase;

import java.util.ArrayList;
import java.util.List;

public class UtilDialogMember {
    /**
     * The uid and role describe the member being acted on, not the current user. The role is
     * compared with "founder" in both follow-up dialogs.
     */
    public static void showMemberDialogs(final Activity activity, final String uid, final String groupId, final String userRol){
        final List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.txt_opt_memb_delete));
        items.add(activity.getString(R.string.txt_title_promote));

        CharSequence[] itemsCharSecuense = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.txt_title_member_options);

        builder.setItems(itemsCharSecuense, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Positions follow the order in which the two items were added above.
                switch (position) {
                    case 0: //eliminar al miembro
                        showDeleteMemberAlert(activity,uid, userRol,groupId);
                        break;
                    case 1: //promover a administrador
                        showPromoteMemberToAdmin(activity,uid, userRol, groupId);
                        break;
                }
            }
        }).show();
    }

    private static void showDeleteMemberAlert(Activity activity, final String uid, final String userRol, final String groupId){
        // The founder check runs before any dialog is built, so no confirmation is shown for a
        // founder.
        if (userRol.equals("founder")){
            UtilDialogs.showToast(activity.getString(R.string.txt_toast_fcbrmv),activity,Toast.LENGTH_LONG);
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_dialog_remove_member)
                .setMessage(R.string.txt_diaglo_msg_remove_mbm)
                .setPositiveButton(R.string.txt_pos_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The membership entry is removed before the dialog closes. No result or
                        // error is reported back to the user.
                        deleteMember(uid, groupId);
                        dialog.cancel();

                    }
                })

                .setNegativeButton(R.string.txt_neg_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Writing null removes the member's key under the group in the Realtime Database.
     */
    private static void deleteMember(final String uid, final String groupId){
        UtilFirebase.getGroupMembersReference().child(groupId).child(uid).setValue(null);
    }

    private static void showPromoteMemberToAdmin(final Activity activity, final String uid, final String userRol, final String groupId){
        // Unlike removal, a founder target here gets no message. The tap simply does nothing.
        if (userRol.equals("founder")){
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_title_promote)
                .setMessage(R.string.txt_body_promoted)
                .setPositiveButton(R.string.txt_pos_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        promoteMemberToAdmin(uid, groupId);
                        // The toast is shown right after the write is issued, without waiting for
                        // the database to confirm it.
                        UtilDialogs.showToast(activity.getString(R.string.txt_promoted),activity,Toast.LENGTH_LONG);
                        dialog.cancel();

                    }
                })

                .setNegativeButton(R.string.txt_neg_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    private static void promoteMemberToAdmin(final String uid, final String groupId){
        // The member's value becomes the string "admin", replacing whatever value that key held.
        UtilFirebase.getGroupMembersReference().child(groupId).child(uid).setValue("admin");
    }
}
