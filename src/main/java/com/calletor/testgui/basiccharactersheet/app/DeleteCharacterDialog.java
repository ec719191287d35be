/*
 * Asks the user to confirm deleting a named character entry or backup and, on Delete, has the host
 * activity remove it by number. The caller sets characterName, characterNumber, backup and
 * dismissListener before showing. deleteCharacter sets deleting, and onDismiss forwards to
 * dismissListener only when that flag is set, so cancelling closes the dialog without notifying
 * the listener.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class DeleteCharacterDialog extends DialogFragment {

    String characterName;

    int characterNumber;

    /**
     * Selects the host call: false deletes the character entry, true deletes the backup with the
     * same number.
     */
    boolean backup = false;

    boolean deleting = false;

    DialogInterface.OnDismissListener dismissListener;

    TextView delete_textView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.delete_character_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        delete_textView = (TextView) view.findViewById(R.id.delete_character_textView);
        // A null characterName reads as "Delete null?" because string concatenation turns null
        // into that word.
        String text = "Delete " + characterName + "?";
        delete_textView.setText(text);
        hostActivity.setType(delete_textView, 1);

        builder.setPositiveButton(R.string.alert_dialog_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteCharacter();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelDialog();
            }
        });

        return builder.create();
    }

    private void cancelDialog(){

    }

    private void deleteCharacter(){
        // Set before the host call so the later onDismiss, which AlertDialog triggers after the
        // button listener, knows a delete happened.
        deleting = true;
        MainActivity hostActivity = (MainActivity) getActivity();
        if(!backup) {
            hostActivity.deleteCharacterEntry(characterNumber);
        }else{
            hostActivity.deleteBackup(characterNumber);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        if(deleting) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

}
