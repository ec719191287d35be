/*
 * Shows a modal choice among three sorcerer origins and keeps an info line in step with the
 * selected radio button. On OK it writes the chosen origin into the shared character data held by
 * MainActivity. The selection listener only updates text; every change to the character happens in
 * setOrigin. setOrigin then either hands control to the next wizard step or refreshes every
 * fragment, depending on continue_wizard.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class CreationWizardSorcererOriginDialog extends DialogFragment {
    TextView choose_origin_textView;

    /**
     * Filled in order with the three origin buttons; each index picks one branch in the listener
     * and one in setOrigin.
     */
    RadioButton[] origin_button = new RadioButton[3];
    RadioGroup origin_radioGroup;
    TextView origin_info_textView;

    String origin_info;

    /**
     * Read only at the end of setOrigin: true continues the creation wizard, false just refreshes
     * the views. It defaults to false, and nothing in this class sets it.
     */
    boolean continue_wizard;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.creation_wizard_sorcerer_origin_dialog, null);
        builder.setView(layout);

        MainActivity mainActivity = (MainActivity) getActivity();

        origin_info_textView = (TextView) layout.findViewById(R.id.origin_info_textView);
        origin_button[0] = (RadioButton) layout.findViewById(R.id.origin1_radioButton);
        origin_button[1] = (RadioButton) layout.findViewById(R.id.origin2_radioButton);
        origin_button[2] = (RadioButton) layout.findViewById(R.id.origin3_radioButton);
        origin_radioGroup = (RadioGroup) layout.findViewById(R.id.sorcerous_origin_radioGroup);

        // The listener is attached before the first button is checked, so the check call fires it
        // and the info line is filled as soon as the dialog opens. Swapping these two lines would
        // leave the info text empty until the user taps a button.
        origin_radioGroup.setOnCheckedChangeListener(originCheckedChangeListener);
        origin_radioGroup.check(origin_button[0].getId());

        choose_origin_textView = (TextView) layout.findViewById(R.id.choose_origin_textView);
        mainActivity.setType(choose_origin_textView, 1);
        mainActivity.setType(origin_button[0], 0);
        mainActivity.setType(origin_button[1], 0);
        mainActivity.setType(origin_button[2], 0);
        mainActivity.setType(origin_info_textView, 0);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setOrigin();
            }
        });
        AlertDialog dialog = builder.create();
        // Blocking back-press and outside-touch cancellation leaves OK as the only way to close
        // the dialog, so setOrigin runs on close.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private RadioGroup.OnCheckedChangeListener originCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedID) {

                    // Any id other than the first two buttons falls to the last branch, so the
                    // third origin's text is also the fallback.
                    if (checkedID == origin_button[0].getId()) {
                        origin_info = "Know Draconic\nBonus when speaking with dragons\nIncreased HP & Natural Armor";
                    } else if (checkedID == origin_button[1].getId()) {
                        origin_info = "Your spells can cause a wild magic surge\nGain advantage on one attack, save or check per day";
                    } else {
                        origin_info = "Know Primordial\nGain flight when spellcasting";
                    }

                    origin_info_textView.setText(origin_info);
                }
            };

    private void setOrigin() {
        MainActivity mainActivity = (MainActivity) getActivity();
        String sorcerous_origin_info = "";

        // The checked id is read from the group again rather than from origin_info, so the stored
        // origin matches the radio state at the moment OK is pressed.
        if (origin_radioGroup.getCheckedRadioButtonId() == origin_button[0].getId()) {
            mainActivity.allData.classTracker.setArchetype(10, 0);
            mainActivity.allData.noteList.appendNote(4, "Draconic\n");
            // Health gets one extra point, and current health is reset to the new maximum rather
            // than raised by one. For example, max 8 and current 5 become 9 and 9.
            mainActivity.allData.maxHealth++;
            mainActivity.allData.currentHealth = mainActivity.allData.maxHealth;
            mainActivity.allData.armorBonus = 13;
            mainActivity.allData.maxDex = 10;
            // ORs in the bits with values 2 and 4 without clearing the others, so a value of 1
            // becomes 7, and repeating the call changes nothing.
            mainActivity.allData.saveToDB = mainActivity.allData.saveToDB | 2 | 4;
            sorcerous_origin_info = "Sorcerer Archetype: Draconic\n" +
                    "• You know Draconic and gain double your proficiency bonus on Cha checks when speaking with dragons\n" +
                    "• Gain 1 extra hp per level, and grow scales which have an AC of 13 when you aren't wearing armor";
        } else if (origin_radioGroup.getCheckedRadioButtonId() == origin_button[1].getId()) {
            mainActivity.allData.classTracker.setArchetype(10, 1);
            sorcerous_origin_info = "Sorcerer Archetype: Wild\n" +
                    "• You can randomly cause a wild magic surge after casting a 1st level or higher spell\n" +
                    "• Gain advantage on one attack roll, saving throw or ability check per day";
        } else {
            mainActivity.allData.classTracker.setArchetype(10, 2);
            mainActivity.allData.noteList.appendNote(4, "Primordial");
            sorcerous_origin_info = "• Sorcerer Archetype: Storm\n" +
                    "• You know Primordial\n" +
                    "• You can fly 10ft without provoking as a bonus action when you cast a non-cantrip spell";
        }

        // Whatever branch ran, the note-0 text matching "Sorcerer Archetype:" is replaced with the
        // summary built above, and each branch's summary contains that label again.
        mainActivity.allData.noteList.replacePartOfNote(0,
                "Sorcerer Archetype:", sorcerous_origin_info);

        if (continue_wizard) {
            mainActivity.characterWizardVariantHumanCheck();
        } else {
            mainActivity.updateAllFragments();
        }
    }
}
