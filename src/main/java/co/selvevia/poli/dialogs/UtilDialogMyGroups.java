/*
 * Gives the current user two options for a group they belong to: leaving it or sharing its invite
 * link. The passed role decides what is allowed. A founder cannot leave, and only a founder or
 * admin can create an invite link. Leaving goes through a confirm dialog that deletes the user's
 * own membership key.
 */
package co.selvevia.poli.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilLinks;
import co.selvevia.poli.models.Group;

import java.util.ArrayList;
import java.util.List;

public class UtilDialogMyGroups {
    /**
     * The uid and role belong to the current user, checked against their own entry in the group.
     */
    public static void showMyGroupsDialog(final Activity activity, final Group group, final String groupId, final String uid, final String rol){
        final List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.txt_remove_me));
        items.add(activity.getString(R.string.txt_share_invitation_link));

        CharSequence[] itemsCharSecuense = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.txt_my_groups_options);

        builder.setItems(itemsCharSecuense, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                uid.equals(group.founderId);
                switch (position) {
                    case 0: //salir del grupo
                        // The return ends the click handler, so a founder never reaches the
                        // confirmation.
                        if (rol.equals("founder")){
                            UtilDialogs.showToast(activity.getString(R.string.txt_toast_fcbrmv),activity,Toast.LENGTH_LONG);
                            return;
                        }

                        showRemoveMeAlert(activity,uid, groupId);
                        break;
                    case 1: //link de invitación del grupo
                        // Members with any other role get a fixed English toast instead of a link.
                        if(rol.equals("founder") || rol.equals("admin")){
                            UtilLinks.createInviteLink(groupId,activity);
                        } else {
                            String msg = "Only group administrators can invite new members";
                            UtilDialogs.showToast(msg,activity, Toast.LENGTH_LONG);
                        }
                        break;
                }
            }
        }).show();
    }

    /**
     * Only confirming calls deleteMember; cancelling leaves membership unchanged.
     */
    private static void showRemoveMeAlert(Activity activity, final String uid, final String groupId){
        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_remove_me_alert)
                .setMessage(R.string.txt_msg_alert_remove_me)
                .setPositiveButton(R.string.txt_pos_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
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
     * Writing null removes the user's key from the group's member list.
     */
    private static void deleteMember(final String uid, final String groupId){
        UtilFirebase.getGroupMembersReference().child(groupId).child(uid).setValue(null);
    }
}
