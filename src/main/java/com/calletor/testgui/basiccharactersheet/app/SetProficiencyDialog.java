/*
 * Shows a one-field dialog for editing the character's proficiency bonus held in the activity's
 * allData. onCreateDialog seeds the field from allData.proficiencyBonus, and a text watcher keeps
 * the proficiencyBonus field in step with what is typed. Only the OK button's setName copies that
 * value back, flags saveToDB and refreshes the stats, so leaving the dialog any other way writes
 * nothing back.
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

public class SetProficiencyDialog extends DialogFragment {

    int proficiencyBonus;

    EditText proficiency_editText;
    TextView label_textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.set_proficiency_dialog, null);
        builder.setView(view);

        MainActivity activity = (MainActivity) getActivity();
        proficiency_editText = (EditText) view.findViewById(R.id.proficiency_bonus_editText);
        label_textView = (TextView) view.findViewById(R.id.proficiency_label_textView);

        activity.setType(label_textView,0);
        activity.setType(proficiency_editText,0);

        proficiencyBonus = activity.allData.proficiencyBonus;

        proficiency_editText.setText(Integer.toString(proficiencyBonus));

        // The watcher is added after setText, so seeding the field does not run it; from here on
        // every edit overwrites proficiencyBonus.
        proficiency_editText.addTextChangedListener(proficiencyChangeListener);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setName();
            }
        });

        return builder.create();
    }

    private TextWatcher proficiencyChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // An empty or non-numeric entry, such as a lone "-" while a negative number is being
            // typed, counts as 0, so clearing the field and pressing OK stores 0.
            try {
                proficiencyBonus = Integer.parseInt(charSequence.toString());
            } catch (NumberFormatException e) {
                proficiencyBonus = 0;
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }


    };

    private void setName() {
        MainActivity activity = (MainActivity) getActivity();

        activity.allData.proficiencyBonus = proficiencyBonus;
        // Sets bit 0x40 in saveToDB with OR, leaving bits already set elsewhere, such as the speed
        // dialog's 0x20, in place.
        activity.allData.saveToDB = activity.allData.saveToDB | 0x40;
        activity.updateStats();
    }
}
