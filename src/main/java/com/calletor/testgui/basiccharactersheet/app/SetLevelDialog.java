/*
 * Shows a dialog for editing the character's total level, which is stored as note 16 in the
 * activity's note list. The current note is loaded into a text field, with the placeholder "Level"
 * shown as an empty field. A text watcher copies every edit into levelChange. The positive button
 * writes that string back only if it differs, then refreshes the activity's defense fragment.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetLevelDialog extends DialogFragment {
    
    EditText level_change_text;
    TextView label_textView;
    String levelChange;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View theView = inflater.inflate(R.layout.set_level_dialog, null);
        builder.setView(theView);
        
        MainActivity theActivity = (MainActivity) getActivity();
        
        level_change_text = (EditText) theView.findViewById(R.id.level_edittext);
        label_textView = (TextView) theView.findViewById(R.id.level_label_textView);
        // Set up the textViews now that they've been inflated
        theActivity.setType(label_textView, 0);
        theActivity.setType(level_change_text, 0);
        
        // Get the total level (note 16)
        levelChange = theActivity.allData.noteList.getNote(16);
        // The stored placeholder "Level" is treated as no value, so the user starts from an empty
        // field.
        if (levelChange.equals("Level")) {
            levelChange = "";
        }
        level_change_text.setText(levelChange);
        // The watcher is added after setText, so loading the current value does not run it.
        level_change_text.addTextChangedListener(levelChangeListener);
        
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                setLevel();
            }
        });
        
        return builder.create();
    }
    
    private TextWatcher levelChangeListener = new TextWatcher() {
        
        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // Every edit replaces levelChange with the full text of the field, so it always
                // matches what is shown.
                levelChange = s.toString();
            } catch (NumberFormatException e) {
                levelChange = "Level";
            }
        }
    };
    
    private void setLevel() {
        MainActivity theActivity = (MainActivity) getActivity();
        
        String currentLevel = theActivity.allData.noteList.getNote(16);
        // Clearing the field stores an empty string, not the "Level" placeholder.
        if (!currentLevel.equals(levelChange)) {
            // If not the same
            theActivity.allData.noteList.setNote(16, levelChange);
        }
        // The defense fragment is refreshed even when the note was not changed.
        theActivity.updateDefenseFragment(true);
    }

}
