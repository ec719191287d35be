/*
 * Asks the user to confirm loading the archived copy of one character, reusing the
 * delete-character layout with its message rewritten to name the character. Apply sets loading and
 * calls loadCharacterBackup with characterNumber. onDismiss forwards to dismissListener only in
 * that case, so a listener can tell a load from a cancel. characterNumber and characterName are
 * package-private and are saved and restored through the instance state, so a recreated dialog
 * shows the same name.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class LoadBackupDialog extends DialogFragment {
    /**
     * Given a value here only from saved state, so it holds whatever was assigned before the
     * dialog was shown, or 0 if nothing was.
     */
    int characterNumber;
    String characterName;
    boolean loading = false; // set once the user confirms loading the backup
    TextView delete_textView;

    DialogInterface.OnDismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Null on first creation; after recreation, the bundle written by onSaveInstanceState
        // restores both fields before the message is built.
        if (savedInstanceState != null) {
            characterNumber = savedInstanceState.getInt("characterNumber");
            characterName = savedInstanceState.getString("characterName");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.delete_character_dialog, null);

        builder.setView(layout);
        final MainActivity activity = (MainActivity) getActivity();
        // Link all the layout elements

        delete_textView = (TextView) layout.findViewById(R.id.delete_character_textView);

        // Overwrite TextView message
        delete_textView.setText("Load Archive of " + characterName + "?");

        // Setting all the font types
        activity.setType(delete_textView, 1);

        builder.setPositiveButton(R.string.alert_dialog_apply,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadBackup();
                    }
                });
        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDialog();
                    }
                });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateDialog.
        outState.putInt("characterNumber", characterNumber);
        outState.putString("characterName", characterName);
    }

    private void cancelDialog(){

    }

    private void loadBackup(){
        // Set before the load call, and the button handler runs before the dialog dismisses, so
        // onDismiss sees it as true.
        loading = true;
        MainActivity activity = (MainActivity) getActivity();
        activity.loadCharacterBackup(characterNumber);
    }

    // Only notify the listener when a backup was loaded
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, the back key or an outside touch leave loading false, so the listener is not
        // called; a null listener is allowed.
        if (loading && (dismissListener != null)) {
            dismissListener.onDismiss(dialog);
        }
    }


}
