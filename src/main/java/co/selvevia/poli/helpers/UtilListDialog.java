/*
 * Shows a titled list dialog for a user, with a send-message option and a back button.
 */
package co.selvevia.poli.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import co.selvevia.poli.R;
import co.selvevia.poli.models.User;

import java.util.ArrayList;
import java.util.List;

public class UtilListDialog {

    private static final String TAG = "Util Options";

    public static void showContactsListDialog(Activity activity, final User user) {
        List<String> options = new ArrayList<>();
        // The option's position in this list is the item index that the click handler switches on.
        options.add(activity.getString(R.string.txt_send_msg));

        final CharSequence[] items = options.toArray(new CharSequence[options.size()]);

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Reads user.name, so user must be non-null.
        builder.setTitle(user.name);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    // Index 0, the only option, logs a line and does nothing more.
                    case 0:
                        UtilLog.LogToConsole(TAG, "Start contact message");
                        break;
                }
            }
        });
        builder.setPositiveButton(activity.getString(R.string.txt_dialog_go_back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The back button only dismisses the dialog.
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
