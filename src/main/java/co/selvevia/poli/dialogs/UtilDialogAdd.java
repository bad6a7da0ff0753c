/*
 * Shows a chooser for attaching an event, an image or a PDF, and passes the user's pick to the
 * caller's AddFileInt callback. The dialog only reports the choice; the callback does the actual
 * attaching.
 */
package co.selvevia.poli.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import co.selvevia.poli.R;

import java.util.ArrayList;
import java.util.List;

public class UtilDialogAdd {
    public static void showAddFileDialog(final Activity activity, final AddFileInt callback){

        // The order of these three items fixes the positions that the switch below maps to
        // callback methods.
        final List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.txt_add_ev));
        items.add(activity.getString(R.string.txt_add_image));
        items.add(activity.getString(R.string.txt_add_pdf));

        CharSequence[] itemsCharSecuense = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(activity.getString(R.string.txt_dialog_add));

        dialog.setItems(itemsCharSecuense, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0: //agregar evento
                        callback.attachEvent();
                        break;
                    case 1: //agregar imagen
                        callback.attachImage();
                        break;
                    case 2: //agregar pdf
                        callback.attachPdf();
                        break;
                }
            }

        });

        // The back button only dismisses the dialog, and no callback is called.
        dialog.setPositiveButton(activity.getString(R.string.txt_dialog_go_back), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Implemented by the caller. Exactly one of these methods runs for each item tapped.
     */
    public interface AddFileInt {
        void attachEvent();
        void attachImage();
        void attachPdf();
    }
}
