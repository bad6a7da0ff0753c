/*
 * Dialog fragment that asks for an event title and passes it to the host activity. onAttach
 * requires the host to implement the listener interface; onResume replaces the positive button's
 * click handler so an empty title shows an error and keeps the dialog open, while a non-empty one
 * is sent to the listener and the dialog is dismissed.
 */
package co.selvevia.poli.postCreator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import co.selvevia.poli.R;

/**
 * Fragment: Diálogo para agregar un título al evento
 */
public class EventNameDialog extends AppCompatDialogFragment {

    private TextView editTextEventName;
    private EventNameDialogListener listener;
    /**
     * Last text read by verifyForm; it is the value the listener receives.
     */
    private String eventName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_dialog, null);

        editTextEventName = view.findViewById(R.id.editTextEvName);

        // the positive button is wired in onResume so the dialog can stay open on invalid input
        builder.setView(view)
                .setTitle(getString(R.string.txt_title_dia_ev))
                .setNegativeButton(getText(R.string.txt_dialog_go_back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // AlertDialog's default handling dismisses the dialog on this button, and
                        // nothing is sent to the listener.
                        return;
                    }
                })
                .setPositiveButton(getString(R.string.txt_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        return builder.create();

    }

    private boolean verifyForm() {
        boolean alright = true;

        eventName = editTextEventName.getText().toString();

        if (TextUtils.isEmpty(eventName)) {
            editTextEventName.setError(getString(R.string.txt_err_required));
            alright = false;
        }
        return alright;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog can return null, so the handler is wired only when a dialog exists.
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null)
        {
            // The button is available only once the dialog is shown, which is why it is fetched
            // here and not in onCreateDialog.
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean wantToCloseDialog = verifyForm();
                    if(wantToCloseDialog) {
                        listener.getEventName(eventName);
                        d.dismiss();
                    }
                    //else dialog stays open
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            // Any failed cast is rethrown as ClassCastException with a message, so the dialog can
            // attach only to a host implementing the listener.
            listener = (EventNameDialogListener) context;
        } catch(Exception e)
        {
            throw new ClassCastException(context.toString() + "Must implement listener");
        }
    }

    /**
     * Implemented by the host activity; called once for each confirmed, non-empty title.
     */
    public interface EventNameDialogListener {
        void getEventName(String eventName);
    }
}
