/*
 * Shows a dialog for editing the character's name, which is stored as note 15 in the activity's
 * note list. The current name fills a text field, with the placeholder "Name" shown as empty. The
 * field takes focus, and the soft keyboard opens with the dialog. A text watcher keeps nameChange
 * equal to the field's text. The positive button writes it back only when it differs, then
 * refreshes the activity's defense fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetNameDialog extends DialogFragment {
    
    EditText name_change_text;
    TextView label_textView;
    String nameChange;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View theView = inflater.inflate(R.layout.set_name_dialog, null);
        builder.setView(theView);
        
        MainActivity theActivity = (MainActivity) getActivity();
        
        name_change_text = (EditText) theView.findViewById(R.id.name_edittext);
        label_textView = (TextView) theView.findViewById(R.id.name_label_textView);
        // Set up the textViews now that they've been inflated
        theActivity.setType(label_textView, 0);
        theActivity.setType(name_change_text, 0);
        
        // Get the character name (note 15)
        nameChange = theActivity.allData.noteList.getNote(15);
        // The placeholder "Name" counts as no name, so the field opens empty.
        if (nameChange.equals("Name")) {
            nameChange = "";
        }
        name_change_text.setText(nameChange);
        // The watcher is added after setText, so it sees only the user's edits.
        name_change_text.addTextChangedListener(nameChangeListener);
        
        // Focus plus the visible soft-input mode set below lets the user start typing as soon as
        // the dialog opens.
        name_change_text.requestFocus();

        
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                setName();
            }
        });
        
        AlertDialog dialog = builder.create();
        // The window exists only after create(), so this step must follow it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        return dialog;
    }
    
    private TextWatcher nameChangeListener = new TextWatcher() {
        
        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Every edit replaces nameChange with the field's full text.
                nameChange = s.toString();
            } catch (NumberFormatException e) {
                nameChange = "Name";
            }
        }
    };
    
    private void setName() {
        MainActivity theActivity = (MainActivity) getActivity();
        
        String currentName = theActivity.allData.noteList.getNote(15);
        // Clearing the field stores an empty string, not the "Name" placeholder.
        if (!currentName.equals(nameChange)) {
            // If not the same
            theActivity.allData.noteList.setNote(15, nameChange);
        }
        // The refresh runs whether or not the name changed.
        theActivity.updateDefenseFragment(true);
    }

}
