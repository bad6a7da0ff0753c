/*
 * Shows the group editing menu: edit the group's info, share its invite link, edit its members, or
 * delete the group. The first three items go straight to another screen or to the link helper.
 * Deletion is limited to the founder role and needs confirmation. Once confirmed, it removes the
 * group node and closes the calling activity.
 */
package co.selvevia.poli.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilFirebase;
import co.selvevia.poli.helpers.UtilLinks;
import co.selvevia.poli.helpers.UtilStartActivity;
import co.selvevia.poli.models.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UtilDialogsEditGroup {
    /**
     * The group and its id go to the edit screen, and groupMap goes to the member selector. The
     * role is checked only for deletion.
     */
    public static void showEditGroupDialog(final Activity activity, final Group group, final String groupId, final String rol, final HashMap<String, String> groupMap){
        final List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.txt_menu_edit_gi));
        items.add(activity.getString(R.string.txt_share_invitation_link));
        items.add(activity.getString(R.string.txt_menu_edit_gnm));
        items.add(activity.getString(R.string.txt_menu_edit_gdg));

        CharSequence[] itemsCharSequense = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(activity.getString(R.string.txt_title_dialog_edit_group));

        dialog.setItems(itemsCharSequense, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Positions follow the order of the four items added above. Only case 3 checks the
                // role.
                switch (position) {
                    case 0: //editar información del grupo
                        UtilStartActivity.startCreateGroupActivity(activity,null,null,group,groupId);
                        break;
                    case 1: //link de invitación del grupo
                        UtilLinks.createInviteLink(groupId,activity);
                        break;
                    case 2: //editar miembros
                        // The "Edit group" string is passed as given to the people selector, along
                        // with the id and the member map.
                        UtilStartActivity.startPeopleSelectorActivity(activity,"Edit group",groupId,groupMap);
                        break;
                    case 3: //eliminar grupo
                        showAlertDeleteGroup(rol, groupId, activity);
                        break;
                }
            }

        });

        // The back button only closes the menu.
        dialog.setPositiveButton(activity.getString(R.string.txt_dialog_go_back), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    private static void showAlertDeleteGroup(final String rol, final String groupId, final Activity activity){
        // Any role other than "founder" gets a warning toast, and no confirmation is shown.
        if(!rol.equals("founder")){
            UtilDialogs.showToast(activity.getString(R.string.txt_delete_warng),activity, Toast.LENGTH_LONG);
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.txt_menu_edit_gdg))
                .setMessage(R.string.txt_sure_dlt_group)
                .setPositiveButton(R.string.txt_pos_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The delete is issued first and the calling activity is finished
                        // afterwards, so the screen for the deleted group closes instead of
                        // staying open.
                        deleteGroup(groupId);
                        dialog.cancel();
                        activity.finish();
                    }
                })

                .setNegativeButton(R.string.txt_neg_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    private static void deleteGroup(String groupId){
        // Writing null removes the group node. This method does not touch the group members
        // reference.
        UtilFirebase.getGroupsReference().child(groupId).setValue(null);
    }
}
