/*
 * Shows a non-cancelable dialog for picking one of six fighting styles and records the pick on the
 * character. onCreateDialog greys out styles already recorded in the class tracker, hides some
 * styles depending on class_code, and pre-checks the first usable one. The group listener keeps
 * style_info and the description text in step with the checked button. The OK button runs
 * setStyle, which applies any stat effect, appends a note, records the feature, and then either
 * continues the wizard or refreshes the fragments. class_code and continue_wizard are never set
 * here, so the caller must fill them before showing the dialog.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class CreationWizardFighterStyleDialog extends DialogFragment {

    /**
     * Description of the checked style, written only by the listener and read by setStyle when it
     * builds the note text.
     */
    String style_info;
    /**
     * Array positions match the feature numbers that setStyle records (archery 0 through
     * two-weapon 5), so a stored feature number can index this array directly.
     */
    RadioButton[] style_button = new RadioButton[6];
    RadioButton archery_button, two_button, defense_button, dueling_button, great_button, protection_button;
    RadioGroup style_radioGroup;
    TextView choose_style_textView, style_info_textView;
    int class_code;
    boolean continue_wizard;

    private RadioGroup.OnCheckedChangeListener fightingStyleCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioID) {
            // The final else covers archery and any id not matched above.
            if (radioID == two_button.getId()) {
                style_info = "Add ability modifier to off-hand damage";
            }
            else if (radioID == protection_button.getId()) {
                style_info = "As a reaction, use your shield to impose disadvantage when an adjacent enemy attacks someone else";
            }
            else if (radioID == great_button.getId()) {
                style_info = "Reroll 1's and 2's on two-handed melee weapon damage dice";
            }
            else if (radioID == dueling_button.getId()) {
                style_info = "+2 damage when using a single one-handed weapon";
            }
            else if (radioID == defense_button.getId()) {
                style_info = "+1 to AC while wearing armor";
            }
            else {
                style_info = "+2 to attack with ranged weapons";
            }

            // show what the selected style does
            style_info_textView.setText(style_info);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.creation_wizard_fighter_style_dialog, null);
        builder.setView(v);
        final MainActivity mainActivity = (MainActivity)getActivity();

        style_info_textView = (TextView)v.findViewById(R.id.style_info_textView);

        archery_button = (RadioButton)v.findViewById(R.id.archery_radioButton);
        defense_button = (RadioButton)v.findViewById(R.id.defense_radioButton);
        dueling_button = (RadioButton)v.findViewById(R.id.dueling_radioButton);
        great_button = (RadioButton)v.findViewById(R.id.great_weapon_fighting_radioButton);
        protection_button = (RadioButton)v.findViewById(R.id.protection_radioButton);
        two_button = (RadioButton)v.findViewById(R.id.two_weapon_fighting_radioButton);

        style_radioGroup = (RadioGroup)v.findViewById(R.id.fighting_style_radioGroup);
        // The listener is registered before the default check below, so that check fires it and
        // style_info is filled even if the user never touches the group.
        style_radioGroup.setOnCheckedChangeListener(fightingStyleCheckedChangeListener);

        style_button[0] = archery_button;
        style_button[1] = defense_button;
        style_button[2] = dueling_button;
        style_button[3] = great_button;
        style_button[4] = protection_button;
        style_button[5] = two_button;

        // disable the styles that have been taken
        List<Integer> usedStylesList = mainActivity.allData.classTracker.getFeatureList(1, 0);
        // Styles recorded under tracker keys 1, 8 and 9 are all merged, so a style taken under any
        // of them is greyed out here.
        usedStylesList.addAll(mainActivity.allData.classTracker.getFeatureList(8, 0));
        usedStylesList.addAll(mainActivity.allData.classTracker.getFeatureList(9, 0));
        for (int i = 0; i < usedStylesList.size(); i++) {
            // Each stored value is used directly as an index into style_button, so it must lie in
            // 0..5.
            style_button[usedStylesList.get(i)].setEnabled(false);
        }

        // hide styles that can't be used by certain classes
        if (class_code == 8) {
            // Only buttons that are still enabled are hidden, so a style already taken stays
            // visible but greyed out.
            if (archery_button.isEnabled()) {
                archery_button.setVisibility(View.GONE);
            }
            if (two_button.isEnabled()) {
                two_button.setVisibility(View.GONE);
            }
        }
        else if (class_code == 9) {
            if (protection_button.isEnabled()) {
                protection_button.setVisibility(View.GONE);
            }
            if (great_button.isEnabled()) {
                great_button.setVisibility(View.GONE);
            }
        }

        // set default fighting style selection
        for (int i = 0; i < 6; i++) {
            // Picks the first button that is both enabled and visible; setting i to 6 ends the
            // loop after the first match. For example, with archery taken and class_code 9,
            // defense at index 1 is checked.
            if (style_button[i].isEnabled() && style_button[i].getVisibility() == View.VISIBLE) {
                style_radioGroup.check(style_button[i].getId());
                i = 6;
            }
        }

        choose_style_textView = (TextView)v.findViewById(R.id.choose_style_textView);

        // set text sizes
        mainActivity.setType(choose_style_textView, 1);
        mainActivity.setType(archery_button, 0);
        mainActivity.setType(defense_button, 0);
        mainActivity.setType(dueling_button, 0);
        mainActivity.setType(great_button, 0);
        mainActivity.setType(protection_button, 0);
        mainActivity.setType(two_button, 0);
        mainActivity.setType(style_info_textView, 0);

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        setStyle();
                    }
                });

        Dialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setStyle() {
        MainActivity mainActivity = (MainActivity)getActivity();
        // Stays 0 for archery, which matches archery's index in style_button.
        int feat = 0;
        String style_name;

        // apply specific fighting style
        if (style_radioGroup.getCheckedRadioButtonId() == two_button.getId()) {
            feat = 5;
            style_name = "Two-Weapon Fighting: ";
        }
        else if (style_radioGroup.getCheckedRadioButtonId() == protection_button.getId()) {
            feat = 4;
            style_name = "Protection: ";
        }
        else if (style_radioGroup.getCheckedRadioButtonId() == great_button.getId()) {
            feat = 3;
            style_name = "Great Weapon Fighting: ";
        }
        else if (style_radioGroup.getCheckedRadioButtonId() == dueling_button.getId()) {
            feat = 2;
            style_name = "Dueling: ";
        }
        else if (style_radioGroup.getCheckedRadioButtonId() == defense_button.getId()) {
            feat = 1;
            style_name = "Defense: ";

            mainActivity.allData.miscArmorBonus = 1;
            // Adds bit 4 only when it is clear, so repeated picks cannot carry into other bits.
            // For example, 3 becomes 7, and 7 stays 7.
            if ((mainActivity.allData.saveToDB & 4) == 0) {
                mainActivity.allData.saveToDB += 4;
            }
        }
        else {
            style_name = "Archery: ";

            // apply +2 to any weapons with the word "bow" in their name
            for (int i = 0; i < mainActivity.allData.weaponList.weaponCount; i++) {
                // The match is case-sensitive, so "Longbow" and "Crossbow" match but a name
                // starting with a capital "Bow" does not.
                if (mainActivity.allData.weaponList.getWeapon(i).name.contains("bow")) {
                    mainActivity.allData.weaponList.setWeaponAttackBonus(i, 1, 2);
                }
            }
        }

        // append style to list of features
        style_name = style_name + style_info;
        // For example, dueling produces the note "• Fighting Style - Dueling: +2 damage when using
        // a single one-handed weapon".
        mainActivity.allData.noteList.appendNote(0, "\u2022 Fighting Style - " + style_name + "\n");
        // Records the feature number under this dialog's class_code, which is what later runs of
        // this dialog read back to grey out taken styles.
        mainActivity.allData.classTracker.addFeature(class_code, 0, feat);

        // If used from Character Wizard, return to next step
        if (continue_wizard) {
            mainActivity.characterWizardVariantHumanCheck();
        } else {
            mainActivity.updateAllFragments();
        }
    }
}
