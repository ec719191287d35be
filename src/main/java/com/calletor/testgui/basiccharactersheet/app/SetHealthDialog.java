/*
 * Lets the user edit the character's maximum hit points and turn death-save tracking on or off.
 * The current-health button shows health plus any temporary HP. The edit box is pre-filled with
 * maxHealth, and a TextWatcher copies every keystroke into healthChange. On OK, setHealth writes
 * back only what differs. A new maximum also resets current health and flags bit 2 of saveToDB,
 * and a toggled checkbox flags bit 16. Closing without OK changes nothing.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetHealthDialog extends DialogFragment {

    EditText hp_change_text;    // for input of maximum hit points
    Button hpButton;
    /**
     * Starts as maxHealth and is then overwritten by the watcher on every text change; text that
     * does not parse, including an empty box, gives 0.
     */
    int healthChange;           // variable holding the changing maximum hit points
    CheckBox show_death_saves_checkBox; // checkbox indicating whether or not to track saving throws
    TextView hp_textView, hp_label_textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.set_health_dialog, null);
        builder.setView(layoutView);
        final MainActivity mainActivity = (MainActivity) getActivity();

        // obtain views
        hp_change_text = (EditText) layoutView.findViewById(R.id.set_health_edit_box);
        hpButton = (Button) layoutView.findViewById(R.id.hp_btn);
        show_death_saves_checkBox = (CheckBox) layoutView.findViewById(R.id.show_death_saves_checkBox);
        hp_textView = (TextView) layoutView.findViewById(R.id.hp_text);
        hp_label_textView = (TextView) layoutView.findViewById(R.id.health_label_textView);

        // set text size for each view
        mainActivity.setType(hp_textView, 0);
        mainActivity.setType(hp_label_textView, 0);
        mainActivity.setType(hpButton, 0);
        mainActivity.setType(hp_change_text, 0);
        mainActivity.setType(show_death_saves_checkBox, 0);

        // Seeded before the box is filled, because the watcher is not attached yet and would not
        // set it from that text.
        healthChange = mainActivity.allData.maxHealth;

        updateCurrentHealthButton();

        show_death_saves_checkBox.setChecked(mainActivity.allData.showDeathSaves);

        // set edittext view and add listener
        hp_change_text.setText(Integer.toString(healthChange));
        // Attached after setText, so the initial fill does not run the watcher.
        hp_change_text.addTextChangedListener(healthChangeListener);

        // set listener for button
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setHealth();
            }
        });

        return builder.create();
    }

    private void updateCurrentHealthButton(){
        final MainActivity mainActivity = (MainActivity) getActivity();

        // With temporary HP the button shows the sum in blue, e.g. currentHealth 12 and
        // currentTempHP 5 display "17". Otherwise it shows currentHealth alone in black.
        if (mainActivity.allData.currentTempHP > 0) {
            hpButton.setText(Integer.toString(mainActivity.allData.currentHealth + mainActivity.allData.currentTempHP));
            hpButton.setTextColor(Color.parseColor("#086BFF"));
        } else {
            hpButton.setText(Integer.toString(mainActivity.allData.currentHealth));
            hpButton.setTextColor(Color.parseColor("#000000"));
        }
    }

    private void setHealth() {
        // don't need to do anything if canceled
        final MainActivity mainActivity = (MainActivity) getActivity();
        // A changed maximum also overwrites current health. For example, raising the max from 20
        // to 25 while at 8 HP leaves current health at 25. An unchanged max leaves current health
        // as it was.
        if (mainActivity.allData.maxHealth != healthChange) {
            mainActivity.allData.maxHealth = healthChange;
            mainActivity.allData.currentHealth = mainActivity.allData.maxHealth;

            // OR keeps flags already pending from other dialogs.
            mainActivity.allData.saveToDB |= 2;
        }

        // Compares against the checkbox state at the moment OK is pressed.
        if (mainActivity.allData.showDeathSaves != show_death_saves_checkBox.isChecked()) {
            mainActivity.allData.showDeathSaves = show_death_saves_checkBox.isChecked();
            mainActivity.allData.saveToDB |= 16;
        }

        // Called even when neither value changed.
        mainActivity.updateDefenseFragment(true);
    }

    private TextWatcher healthChangeListener = new TextWatcher() {
        // updates hp when hp_change_text changed
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // this updates whenever the text is changed in any manner, like pressing a key
            try {
                // "12" gives 12; an emptied box gives 0 through the catch, so OK would then set
                // both max and current health to 0.
                healthChange = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                healthChange = 0;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
