/*
 * Shows a dialog that cannot be cancelled, for picking starting armor and whether to use a shield.
 * The first class entry in classTracker decides which armor options are visible. Pressing OK runs
 * setArmor, which writes armor and shield values into allData, rewrites part of note 5 for the
 * class, sets a save flag and then calls characterWizardSetName.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class CreationWizardArmorDialog extends DialogFragment {

    int classCode;
    /**
     * Stays -1 unless the first class has code 0, since the archetype is only read in that case.
     */
    int archetypeCode = -1;

    RadioGroup armorRadioGroup;
    RadioButton leatherRadio;
    RadioButton scaleRadio;
    RadioButton chainRadio;
    CheckBox useShieldCheckBox;

    TextView choose_textView;
    TextView shield_textView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.creation_wizard_armor_dialog, null);

        builder.setView(dialogView);

        MainActivity activity = (MainActivity) getActivity();

        armorRadioGroup = dialogView.findViewById(R.id.wizard_armor_radio_group);
        leatherRadio = dialogView.findViewById(R.id.leather_radio);
        scaleRadio = dialogView.findViewById(R.id.scale_radio);
        chainRadio = dialogView.findViewById(R.id.chain_radio);
        useShieldCheckBox = dialogView.findViewById(R.id.use_shield_checkBox);
        choose_textView = dialogView.findViewById(R.id.choose_armor_textView);
        shield_textView = dialogView.findViewById(R.id.use_shield_textView);

        activity.setType(leatherRadio, 0);
        activity.setType(scaleRadio, 0);
        activity.setType(chainRadio, 0);
        activity.setType(useShieldCheckBox, 0);
        activity.setType(choose_textView, 1);
        activity.setType(shield_textView, 1);

        // Only the first class entry, data.get(0), decides which options appear and which
        // equipment text setArmor writes.
        classCode = activity.allData.classTracker.data.get(0).classCode;
        if(classCode == 0) archetypeCode = activity.allData.classTracker.getArchetype(0);

        // Code 0 shows chain mail only for archetypes 1, 3, 4 and 6; code 9 shows scale and hides
        // chain; every other code hides scale. Options not touched here keep their layout
        // visibility.
        if(classCode == 0){
            if(archetypeCode == 1 || archetypeCode == 3 || archetypeCode == 4 ||
                    archetypeCode == 6){
                chainRadio.setVisibility(View.VISIBLE);
            }else{
                chainRadio.setVisibility(View.GONE);
            }
        }else if(classCode == 9){
            scaleRadio.setVisibility(View.VISIBLE);
            chainRadio.setVisibility(View.GONE);
        }else{
            scaleRadio.setVisibility(View.GONE);
        }

        armorRadioGroup.setOnCheckedChangeListener(armorRadioChangeListener);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // set wizard armor
                setArmor();
            }
        });

        Dialog dialog = builder.create();
        // OK is the only way for the user to close the dialog, so setArmor runs when the user
        // leaves it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private RadioGroup.OnCheckedChangeListener armorRadioChangeListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedID){

        }
    };

    private void setArmor(){
        MainActivity activity = (MainActivity) getActivity();
        String note_addition = "";
        String note_devito = "";
        // Leather gives armorBonus 11 and maxDex 10, and scale gives 14 and 2. The else gives 16
        // and 0, and it also covers the case where no button is checked, since
        // getCheckedRadioButtonId then returns -1.
        if(armorRadioGroup.getCheckedRadioButtonId() == leatherRadio.getId()){
            activity.allData.armorBonus = 11;
            activity.allData.maxDex = 10;
            activity.allData.noteList.appendNote(5, "leather armor\n");
        }else if(armorRadioGroup.getCheckedRadioButtonId() == scaleRadio.getId()){
            activity.allData.armorBonus = 14;
            activity.allData.maxDex = 2;
            activity.allData.noteList.appendNote(5, "scale mail\n");
        }else{
            activity.allData.armorBonus = 16;
            activity.allData.maxDex = 0;
            activity.allData.noteList.appendNote(5, "chain mail\n");
        }

        // The shield choice sets shieldBonus to 2 or 0. Codes 1 and 8 pass the same note_devito in
        // both cases and differ only in note_addition, as does code 6; other codes pass two empty
        // strings.
        if(useShieldCheckBox.isChecked()){
            activity.allData.shieldBonus = 2;

            if(classCode == 1 || classCode == 8){
                note_devito = "martial weapon + shield OR two martial weapons\n";
                note_addition = "martial weapon\nshield\n";
            }else if(classCode == 6){
                note_devito = "wooden shield OR simple weapon\n";
                note_addition = "wooden shield\n";
            }else{
                note_devito = "";
                note_addition = "";
            }
        }else{
            activity.allData.shieldBonus = 0;
            if(classCode == 1 || classCode == 8){
                note_devito = "martial weapon + shield OR two martial weapons\n";
                note_addition = "two martial weapons\n";
            }else if(classCode == 6){
                note_devito = "wooden shield OR simple weapon\n";
                note_addition = "simple weapon\n";
            }else{
                note_devito = "";
                note_addition = "";
            }
        }

        // note_devito and note_addition become the second and third arguments of replacePartOfNote
        // on note 5; for example, code 6 without a shield passes "wooden shield OR simple
        // weapon\n" and "simple weapon\n".
        activity.allData.noteList.replacePartOfNote(5, note_devito, note_addition);
        // Sets bit 0x02 of saveToDB and leaves the other bits as they were.
        activity.allData.saveToDB |= 0x02;

        // Called last, after every armor, shield and note change above.
        activity.characterWizardSetName();
    }

}
