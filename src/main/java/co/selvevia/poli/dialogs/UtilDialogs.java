/*
 * Shared helpers for a centered toast and a simple alert with one OK button, plus an error variant
 * that uses the standard error title.
 */
package co.selvevia.poli.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import co.selvevia.poli.R;

public class UtilDialogs {
    /**
     * Uses the application context, so the toast does not hold a reference to the calling
     * activity.
     */
    public static void showToast(String msg, Context context, int duration){
        Toast toast = Toast.makeText(context.getApplicationContext(),
                msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The OK button only cancels the dialog, and no callback is reported to the caller.
     */
    public static void showAlertDialog(String title,String msg,Context context){
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * The title comes from the shared error string resource, and the message is shown as given.
     */
    public static void showAlertDialogError(String msg, Context context){
        showAlertDialog(context.getString(R.string.txt_title_error),msg,context);
    }

}
