/*
 * Shows a dialog that cannot be cancelled, where the user picks one of ten dragon colours for a
 * dragonborn character. The radio listener turns the selection into a colour, damage type, breath
 * area and saving throw, stores them in fields and shows a summary. Pressing OK calls setAncestry,
 * which uses those fields and an ability modifier to write the breath weapon and resistance into
 * note 0. It then calls the activity's characterWizardSetCustomBackground step.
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

public class CreationWizardDragonbornAncestryDialog extends DialogFragment {

    TextView ancestry_info_textView, choose_ancestry_textView;
    RadioGroup ancestry_radioGroup;
    RadioButton[] ancestry_button = new RadioButton[10];
    /**
     * Written by the radio listener and read by setAncestry; they are already set when OK is
     * pressed, because the initial check in onCreateDialog runs the listener.
     */
    String ancestry_type, color, breath_area, breath_save;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.creation_wizard_dragonborn_ancestry_dialog, null);
        builder.setView(view);
        final MainActivity activity = (MainActivity) getActivity();

        ancestry_info_textView = (TextView) view.findViewById(R.id.ancestry_info_textView);
        ancestry_radioGroup = (RadioGroup) view.findViewById(R.id.draconic_ancestry_radioGroup);
        ancestry_radioGroup.setOnCheckedChangeListener(ancestryCheckedChangeListener);

        // Store ancestry options
        for(int i = 0; i < 10; i++) {
            // Ids are built from names, from ancestry1_radioButton for i = 0 to
            // ancestry10_radioButton for i = 9.
            String resName = "ancestry" + Integer.toString(i + 1) + "_radioButton";
            int resID = getResources().getIdentifier(resName, "id", getActivity().getPackageName());
            ancestry_button[i] = (RadioButton) view.findViewById(resID);
            activity.setType(ancestry_button[i], 0);
        }

        // Checking the first button runs the listener, which fills the info text and the four
        // fields with the Black dragon values before the user changes anything.
        ancestry_radioGroup.check(ancestry_button[0].getId());

        // Adjust text sizes
        choose_ancestry_textView = (TextView) view.findViewById(R.id.choose_ancestry_textView);
        activity.setType(choose_ancestry_textView,1);
        activity.setType(ancestry_info_textView,0);

        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAncestry();
            }
        });
        AlertDialog dialog = builder.create();
        // The fragment cannot be cancelled and outside taps are ignored, so OK, and with it
        // setAncestry, is the only way out.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private RadioGroup.OnCheckedChangeListener ancestryCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Defaults for a 30 ft line of Acid with a Dex save; each branch overrides only what
            // differs. Example: Green sets 15 ft cone, Con and Poison, which gives "Breath Weapon:
            // 15 ft cone of Poison" and "Gain Poison Resistance".
            breath_area = "30 ft line";
            breath_save = "Dex";
            ancestry_type = "Acid";
            if (checkedId == ancestry_button[0].getId()) {
                color = "Black";
            } else if (checkedId == ancestry_button[1].getId()) {
                color = "Blue";
                ancestry_type = "Lightning";
            } else if (checkedId == ancestry_button[2].getId()) {
                color = "Brass";
                ancestry_type = "Fire";
            } else if (checkedId == ancestry_button[3].getId()) {
                color = "Bronze";
                ancestry_type = "Lightning";
            } else if (checkedId == ancestry_button[4].getId()) {
                color = "Copper";
            } else if (checkedId == ancestry_button[5].getId()) {
                color = "Gold";
                breath_area = "15 ft cone";
                ancestry_type = "Fire";
            } else if (checkedId == ancestry_button[6].getId()) {
                color = "Green";
                breath_area = "15 ft cone";
                breath_save = "Con";
                ancestry_type = "Poison";
            } else if (checkedId == ancestry_button[7].getId()) {
                color = "Red";
                breath_area = "15 ft cone";
                ancestry_type = "Fire";
            } else if (checkedId == ancestry_button[8].getId()) {
                color = "Silver";
                breath_area = "15 ft cone";
                breath_save = "Con";
                ancestry_type = "Cold";
            } else {
                color = "White";
                breath_area = "15 ft cone";
                breath_save = "Con";
                ancestry_type = "Cold";
            }
            String info_string = "Breath Weapon: " + breath_area + " of " + ancestry_type + "\n"
                    + "Gain " + ancestry_type + " Resistance";
            ancestry_info_textView.setText(info_string);
        }
    };

    private void setAncestry() {
        MainActivity activity = (MainActivity) getActivity();
        // The DC is the ability modifier at index 2 plus 10; a modifier of 3 gives DC 13, which is
        // written into the note text.
        int breath_DC = activity.allData.abilityScores.getMod(2) + 10;
        String ancestry_text = "Dragonborn Features:\n";
        ancestry_text += "• " + color + " Dragon\n";
        ancestry_text += "• You can breathe a " + breath_area + " of " + ancestry_type + "(once between rests)";
        ancestry_text += ", dealing 2d6 " + ancestry_type + " damage, " + breath_save + " save for half damage (DC " + Integer.toString(breath_DC) + "). DC = 8 + Con mod + prof\n";
        ancestry_text += "• You resist " + ancestry_type + " damage\n";
        // Replaces the "Dragonborn Features:\n" marker in note 0 with the full text, which starts
        // with the same heading, so the heading stays in place.
        activity.allData.noteList.replacePartOfNote(0, "Dragonborn Features:\n" ,ancestry_text);
        activity.characterWizardSetCustomBackground();
    }
}
