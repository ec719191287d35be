/*
 * Runs the feat step of the character creation wizard as a non-cancelable dialog. onCreateDialog
 * reads the feat name, description and requirement arrays from resources and adds a radio button
 * for each feat that checkRequirements accepts. It then attaches the selection listener and
 * preselects a feat. The listener shows the feat's description and, for feats that raise one of
 * several abilities, shows the matching ability choices. OK calls setFeat, which records the feat,
 * applies its effects through featMechanic, adds a note and reports the Constitution and Charisma
 * boost flags back to MainActivity. The negative button, offered only when endCode is not 1, hands
 * control to MainActivity's stat increase instead.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class CreationWizardFeatsDialog extends DialogFragment {
    String[] feat_names;
    String[] feat_descriptions;
    String[] feat_requirements;
    /**
     * Number of entries in feat_names; the three feat arrays are indexed in parallel by the same
     * feat index.
     */
    int feat_count;
    TextView feat_info_textView;
    TextView choose_feat_textView;
    RadioGroup feat_radioGroup;
    RadioGroup stats_radioGroup;
    /**
     * Indexes 0 to 5 hold the Str, Dex, Con, Int, Wis and Cha buttons, the same order as the
     * ability indexes passed to abilityScores.
     */
    RadioButton stats_button[] = new RadioButton[6];
    /**
     * Offset added to a feat index to make its radio button id; subtracting it recovers the index,
     * so feat 29 has id 3952.
     */
    int baseID = 3923;
    /**
     * Copied from allData.getMaxArmor(); checkRequirements compares it against 1, 2 and 3 for the
     * Lig, Med and Hea armor requirements.
     */
    int maxArmor = 0;
    boolean isCaster = false;
    /**
     * Set by featMechanic when Constitution or Charisma is raised and passed to
     * updateStatBoostHealth, in that order, as a two-element array.
     */
    boolean conBoostFlag = false;
    boolean chaBoostFlag = false;
    /**
     * Not assigned in this class, so it keeps its default of 0 unless a caller sets it before the
     * dialog is built; the value 1 hides the stats button and adds the armor step after OK.
     */
    int endCode;

    /**
     * The feat indexes tested here must match the branches in featMechanic that read
     * stats_radioGroup, otherwise the chosen ability and the applied ability differ.
     */
    private RadioGroup.OnCheckedChangeListener featCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Button ids were assigned as index plus baseID, so id 3940 gives feat 17.
            int featIndex = id - baseID;
            feat_info_textView.setText(feat_descriptions[featIndex]);
            // Feats 1, 17, 25 and 41 offer only Str or Dex, defaulting to Str so the group always
            // has a checked button when featMechanic reads it.
            if (featIndex == 1 || featIndex == 17 || featIndex == 25 || featIndex == 41) {
                stats_radioGroup.setVisibility(View.VISIBLE);
                stats_button[0].setVisibility(View.VISIBLE);
                stats_button[1].setVisibility(View.VISIBLE);
                stats_button[2].setVisibility(View.GONE);
                stats_button[3].setVisibility(View.GONE);
                stats_button[4].setVisibility(View.GONE);
                stats_button[5].setVisibility(View.GONE);
                stats_radioGroup.check(stats_button[0].getId());
            }
            else if (featIndex == 27) {
                // Feat 27 offers only Int or Wis, defaulting to Int.
                stats_radioGroup.setVisibility(View.VISIBLE);
                stats_button[0].setVisibility(View.GONE);
                stats_button[1].setVisibility(View.GONE);
                stats_button[2].setVisibility(View.GONE);
                stats_button[3].setVisibility(View.VISIBLE);
                stats_button[4].setVisibility(View.VISIBLE);
                stats_button[5].setVisibility(View.GONE);
                stats_radioGroup.check(stats_button[3].getId());
            }
            else if (featIndex == 29) {
                // Feat 29 offers all six abilities, defaulting to Str.
                stats_radioGroup.setVisibility(View.VISIBLE);
                stats_button[0].setVisibility(View.VISIBLE);
                stats_button[1].setVisibility(View.VISIBLE);
                stats_button[2].setVisibility(View.VISIBLE);
                stats_button[3].setVisibility(View.VISIBLE);
                stats_button[4].setVisibility(View.VISIBLE);
                stats_button[5].setVisibility(View.VISIBLE);
                stats_radioGroup.check(stats_button[0].getId());
            }
            else if (featIndex == 38) {
                // Feat 38 offers only Str or Con, defaulting to Str.
                stats_radioGroup.setVisibility(View.VISIBLE);
                stats_button[0].setVisibility(View.VISIBLE);
                stats_button[1].setVisibility(View.GONE);
                stats_button[2].setVisibility(View.VISIBLE);
                stats_button[3].setVisibility(View.GONE);
                stats_button[4].setVisibility(View.GONE);
                stats_button[5].setVisibility(View.GONE);
                stats_radioGroup.check(stats_button[0].getId());
            }
            else {
                // Every other feat hides the whole ability group; its stale checked button is
                // ignored because featMechanic reads it only for the feats above.
                stats_radioGroup.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.creation_wizard_feats_dialog, null);
        builder.setView(v);
        MainActivity acv = (MainActivity)getActivity();
        Resources res = acv.getResources();

        //Setup descriptions for each feat.
        feat_names = res.getStringArray(R.array.feat_options);
        feat_descriptions = res.getStringArray(R.array.feat_descriptions);
        feat_requirements = res.getStringArray(R.array.feat_requirements);
        feat_count = feat_names.length;

        //Look up the info text and radio buttons.
        feat_info_textView = (TextView) v.findViewById(R.id.feat_info_textView);
        feat_radioGroup = (RadioGroup) v.findViewById(R.id.feat_radioGroup);
        stats_radioGroup = (RadioGroup) v.findViewById(R.id.feat_stats_radioGroup);
        stats_button[0] = (RadioButton) v.findViewById(R.id.feat_str_radio);
        stats_button[1] = (RadioButton) v.findViewById(R.id.feat_dex_radio);
        stats_button[2] = (RadioButton) v.findViewById(R.id.feat_con_radio);
        stats_button[3] = (RadioButton) v.findViewById(R.id.feat_int_radio);
        stats_button[4] = (RadioButton) v.findViewById(R.id.feat_wis_radio);
        stats_button[5] = (RadioButton) v.findViewById(R.id.feat_cha_radio);

        //Caster feats are always allowed
        isCaster = true;

        maxArmor = acv.allData.getMaxArmor();

        // Converts 26 density-independent pixels into the screen's pixel height so each feat row
        // has the same physical size on every display.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
        for (int featIndex = 0; featIndex < feat_count; featIndex++) {
            RadioButton rb = new RadioButton(v.getContext());
            // Ids are assigned for every feat, including ones left out of the group, so a button's
            // id always maps back to its position in the arrays.
            rb.setId(featIndex + baseID);
            rb.setText(feat_names[featIndex]);
            rb.setHeight(height);
            acv.setType(rb, 0);
            // Feats whose requirements fail are created but never added, so they cannot be
            // selected.
            if (checkRequirements(featIndex)) feat_radioGroup.addView(rb);
        }
        // Attached before any preselection so the first check below already fills the description
        // and ability group.
        feat_radioGroup.setOnCheckedChangeListener(featCheckedChangeListener);

        //Preselect the first of the first eight feats that is not yet taken
        for (int index = 0; index < 8; index++) {
            // Takes the lowest of indexes 0 to 7 not yet in featCode; setting index to 8 ends the
            // loop after the first match.
            if (!acv.allData.featCode.contains(index)) {
                feat_radioGroup.check(index + baseID);
                index = 8;
            }
        }
        // If none of those is available, preselect the first feat offered.
        if (feat_radioGroup.getCheckedRadioButtonId() == -1 && feat_radioGroup.getChildCount() > 0) {
            // Falls back to the first button actually in the group when nothing ended up checked;
            // with no buttons at all nothing is checked.
            feat_radioGroup.check(feat_radioGroup.getChildAt(0).getId());
        }
        choose_feat_textView = (TextView) v.findViewById(R.id.choose_feat_textView);
        acv.setType(choose_feat_textView, 1);
        acv.setType(feat_info_textView, 0);

        //Create OK button
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            // Reads the feat and ability selection at the moment OK is pressed.
            public void onClick(DialogInterface dialog, int id) {
                setFeat();
            }
        });

        //Offer the stat increase option unless endCode is 1
        if (endCode != 1) {
            // The negative button is used as a second action, not as a cancel: it calls
            // characterStatIncrease instead of choosing a feat.
            builder.setNegativeButton(R.string.alert_dialog_stats, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    increaseStats();
                }
            });
        }
        Dialog dialog = builder.create();
        // The dialog can only be left through its buttons, so a feat or a stat increase is always
        // chosen.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns false when a feat must be hidden. A feat already in featCode is rejected, except
     * feat 9, which can be taken again. Requirement strings of three characters or fewer mean no
     * requirement, and unrecognized types pass.
     */
    private boolean checkRequirements(int featIndex) {
        MainActivity acv = (MainActivity)getActivity();
        if (featIndex != 9 && acv.allData.featCode.contains(featIndex)) return false;
        // A requirement is a three-character type followed by a value; "Str13" splits into "Str"
        // and "13" and fails when ability 0 is below 13.
        if (feat_requirements[featIndex].length() > 3) {
            String reqType = feat_requirements[featIndex].substring(0, 3);
            String reqNum = feat_requirements[featIndex].substring(3);
            int classCode = acv.allData.classTracker.data.get(0).classCode;
            acv.allData.classTracker.getArchetype(classCode);
            if (reqType.equals("Str")) {
                int requiredNum = Integer.parseInt(reqNum);
                if (acv.allData.abilityScores.getScore(0) < requiredNum) return false;
            }
            else if (reqType.equals("Dex")) {
                int requiredNum = Integer.parseInt(reqNum);
                if (acv.allData.abilityScores.getScore(1) < requiredNum) return false;
            }
            else if (reqType.equals("Cha")) {
                int requiredNum = Integer.parseInt(reqNum);
                if (acv.allData.abilityScores.getScore(5) < requiredNum) return false;
            }
            else if (reqType.equals("I_W")) {
                int requiredNum = Integer.parseInt(reqNum);
                // "I_W" needs both ability 3 and ability 4 at or above the value; one low score is
                // enough to fail.
                if (acv.allData.abilityScores.getScore(3) < requiredNum ||
                    acv.allData.abilityScores.getScore(4) < requiredNum) return false;
            }
            else if (reqType.equals("Arm")) {
                // Armor values return directly; a value other than Lig, Med or Hea falls through
                // to true.
                if (reqNum.equals("Lig")) return (maxArmor >= 1);
                if (reqNum.equals("Med")) return (maxArmor >= 2);
                if (reqNum.equals("Hea")) return (maxArmor >= 3);
            }
            else if (reqType.equals("Cas")) {
                // isCaster is set to true in onCreateDialog before any requirement is checked, so
                // this type never hides a feat.
                return isCaster;
            }
            else if (reqType.equals("Gnm")) {
                // "Gnm" needs raceCode 5; with value "Dep" it also needs subraceCode 2, while any
                // other value needs only the race.
                if (acv.allData.raceCode != 5) return false;
                if (reqNum.equals("Dep")) {
                    if (acv.allData.subraceCode != 2) return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the game effect of the feat at featIndex; indexes without a branch only get the note
     * that setFeat adds. Each increaseScore call passes the ability index, an amount of 1 and 20
     * as its third argument.
     */
    private void featMechanic(int featIndex) {
        MainActivity acv = (MainActivity) getActivity();
        if (featIndex == 0) {
            acv.allData.improvedInitiative = 5;
            // saveToDB collects bits with OR so earlier marks are kept; each branch sets the bit
            // for the field it changed.
            acv.allData.saveToDB = acv.allData.saveToDB | 0x1;
        }
        else if (featIndex == 1) {
            // Any checked button other than Str counts as Dex, which is the only other visible
            // choice for this feat.
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[0].getId()) {
                acv.allData.abilityScores.increaseScore(0, 1, 20);
            }
            else {
                acv.allData.abilityScores.increaseScore(1, 1, 20);
            }
        }
        else if (featIndex == 2) {
            acv.allData.abilityScores.increaseScore(5, 1, 20);
            chaBoostFlag = true;
        }
        else if (featIndex == 6) {
            acv.allData.miscArmorBonus = 1;
            acv.allData.saveToDB = acv.allData.saveToDB | 0x4;
        }
        else if (featIndex == 8) {
            acv.allData.abilityScores.increaseScore(2, 1, 20);
            conBoostFlag = true;
        }
        else if (featIndex == 13) {
            acv.allData.abilityScores.increaseScore(0, 1, 20);
            acv.allData.noteList.appendNote(1,"Heavy Armor\n");
        }
        else if (featIndex == 14) {
            acv.allData.abilityScores.increaseScore(0, 1, 20);
        }
        else if (featIndex == 16) {
            acv.allData.abilityScores.increaseScore(3, 1, 20);
        }
        else if (featIndex == 17) {
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[0].getId()) {
                acv.allData.abilityScores.increaseScore(0, 1, 20);
            }
            else {
                acv.allData.abilityScores.increaseScore(1, 1, 20);
            }
            acv.allData.noteList.appendNote(1,"Light Armor\n");
        }
        else if (featIndex == 18) {
            acv.allData.abilityScores.increaseScore(3, 1, 20);
        }
        else if (featIndex == 22) {
            acv.characterFeatManeuver();
        }
        else if (featIndex == 23) {
            // Raises maxDex only when it is exactly 2, so a value already above 2 is left alone.
            if (acv.allData.maxDex == 2) {
                acv.allData.maxDex += 1;
                acv.allData.saveToDB = acv.allData.saveToDB | 0x4;
            }
        }
        else if (featIndex == 24) {
            // Adds to speedMiscMod rather than setting it, so it stacks with other speed
            // modifiers.
            acv.allData.speedMiscMod += 10;
            acv.allData.saveToDB = acv.allData.saveToDB | 0x20;
        }
        else if (featIndex == 25) {
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[0].getId()) {
                acv.allData.abilityScores.increaseScore(0, 1, 20);
            }
            else {
                acv.allData.abilityScores.increaseScore(1, 1, 20);
            }
            acv.allData.noteList.appendNote(1,"Medium Armor, Shields\n");
        }
        else if (featIndex == 27) {
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[3].getId())
                acv.allData.abilityScores.increaseScore(3, 1, 20);
            else acv.allData.abilityScores.increaseScore(4, 1, 20);
        }
        else if (featIndex == 29) {
            // Raises the chosen ability and also calls setSave on the same index; a Con or Cha
            // choice additionally sets the matching boost flag.
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[0].getId()) {
                acv.allData.abilityScores.increaseScore(0, 1, 20);
                acv.allData.abilityScores.setSave(0, true);
            }
            else if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[1].getId()) {
                acv.allData.abilityScores.increaseScore(1, 1, 20);
                acv.allData.abilityScores.setSave(1, true);
            }
            else if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[2].getId()) {
                acv.allData.abilityScores.increaseScore(2, 1, 20);
                acv.allData.abilityScores.setSave(2, true);
                conBoostFlag = true;
            }
            else if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[3].getId()) {
                acv.allData.abilityScores.increaseScore(3, 1, 20);
                acv.allData.abilityScores.setSave(3, true);
            }
            else if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[4].getId()) {
                acv.allData.abilityScores.increaseScore(4, 1, 20);
                acv.allData.abilityScores.setSave(4, true);
            }
            else if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[5].getId()) {
                acv.allData.abilityScores.increaseScore(5, 1, 20);
                acv.allData.abilityScores.setSave(5, true);
                chaBoostFlag = true;
            }
        }
        else if (featIndex == 35) {
            acv.characterFeatSkills();
        }
        else if (featIndex == 38) {
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[0].getId()) {
                acv.allData.abilityScores.increaseScore(0,1,20);
            }
            else {
                acv.allData.abilityScores.increaseScore(2,1,20);
                conBoostFlag = true;
            }
            acv.allData.noteList.appendNote(2,"Improvised Weapons, Unarmed Strikes\n");
        }
        else if (featIndex == 39) {
            // Adds two per total character level and refills current health to the new maximum; at
            // level 5 this adds 10.
            acv.allData.maxHealth += (2 * acv.allData.classTracker.totalLevel);
            acv.allData.currentHealth = acv.allData.maxHealth;
            acv.allData.saveToDB = acv.allData.saveToDB | 0x2;
        }
        else if (featIndex == 41) {
            if (stats_radioGroup.getCheckedRadioButtonId() == stats_button[0].getId()) {
                acv.allData.abilityScores.increaseScore(0, 1, 20);
            }
            else {
                acv.allData.abilityScores.increaseScore(1, 1, 20);
            }
            acv.allData.noteList.appendNote(2,"Any four weapons\n");
        }
    }

    /**
     * Runs the OK action: stores the feat index, applies its mechanics, appends a bullet note with
     * its name and description to note 0, then reports the boost flags.
     */
    private void setFeat() {
        MainActivity acv = (MainActivity) getActivity();
        // Relies on a checked button existing; preselection in onCreateDialog checks one whenever
        // the group is non-empty.
        int index = feat_radioGroup.getCheckedRadioButtonId() - baseID;
        acv.allData.featCode.add(index);
        String note = "\u2022 " + feat_names[index] + ": " + feat_descriptions[index] + "\n";
        // Runs before the flags are read below, because featMechanic is what sets conBoostFlag and
        // chaBoostFlag.
        featMechanic(index);
        acv.allData.noteList.appendNote(0,note);
        boolean[] boostFlags = new boolean[2];
        boostFlags[0] = conBoostFlag;
        boostFlags[1] = chaBoostFlag;
        // Both paths report the boost flags; only endCode 1 continues to the armor step
        // afterwards.
        if (endCode == 1) {
            acv.updateStatBoostHealth(boostFlags);
            acv.characterWizardSetArmor();
        }
        else acv.updateStatBoostHealth(boostFlags);
    }

    private void increaseStats() {
        MainActivity acv = (MainActivity)getActivity();
        acv.characterStatIncrease();
    }
}
