/*
 * Shows the options for one post: reporting it, and deleting it if the current user wrote it. Each
 * option opens a confirm dialog. Confirming either writes a report record or removes the post node
 * in Firebase.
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

public class UtilDialogPost {
    /**
     * The authorId must be non-null, because equals is called on it.
     */
    public static void showDialogOptions(final Activity activity, final String authorId, final String postId, final String uid){

        final List<String> items = new ArrayList<>();
        // Reporting is always item 0. The delete item is added only for the author, so position 1
        // exists only then.
        items.add(activity.getString(R.string.txt_alert_title_report_post));

        if(authorId.equals(uid)){
            items.add(activity.getString(R.string.txt_title_delet_post));
        }

        CharSequence[] itemsCharSecuense = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.txt_dialog_title_post_options);

        dialog.setItems(itemsCharSecuense, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Positions match the conditional list built above, so case 1 can only come from
                // the author.
                switch (position) {
                    case 0: //reportar post
                        showAlertReportPost(postId, uid, activity);
                        break;
                    case 1: //eliminar
                        showAlertDeletePost(postId, activity);
                        break;
                }
            }

        });

        // The back button only closes the dialog.
        dialog.setPositiveButton(activity.getString(R.string.txt_dialog_go_back), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    private static void showAlertReportPost(final String postId, final String uid, final Activity activity){
        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_alert_title_report_post)
                .setMessage(R.string.txt_msg_report_post)
                .setPositiveButton(R.string.txt_pos_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The report is written before the dialog closes; reportPost shows its own
                        // confirmation toast.
                        reportPost(postId, uid, activity);
                        dialog.cancel();
                    }
                })

                .setNegativeButton(R.string.txt_neg_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    private static void reportPost(final String postId, final String uid, final Activity activity){
        // Reports are keyed by post and then by reporter uid, with the current time in epoch
        // milliseconds. A second report by the same user overwrites the first, leaving one entry
        // per user per post.
        UtilFirebase.getReportedReference().child(postId).child(uid).setValue(System.currentTimeMillis());
        UtilDialogs.showToast(activity.getString(R.string.txt_msg_reported),activity, Toast.LENGTH_SHORT);
    }

    private static void showAlertDeletePost(final String postId, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_title_delet_post)
                .setMessage(R.string.txt_msg_delete_post)
                .setPositiveButton(R.string.txt_pos_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deletion is issued and the dialog closes; nothing else on screen is
                        // updated here.
                        deletePost(postId);
                        dialog.cancel();
                    }
                })

                .setNegativeButton(R.string.txt_neg_dialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    private static void deletePost(final String postId){
        // Writing null removes the whole post node.
        UtilFirebase.getPostsReference().child(postId).setValue(null);
    }

}
