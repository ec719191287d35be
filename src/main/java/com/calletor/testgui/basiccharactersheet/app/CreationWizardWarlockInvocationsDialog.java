/*
 * Lets the player pick a capped number of warlock invocations from 32 checkboxes, showing only
 * those whose level and pact requirements are met. setLevel must run before the dialog is built,
 * because onCreateDialog reads current_level and total_invocations to filter the boxes and write
 * the title. chosen_invocations is a shared counter moved by the check listener. The listener
 * disables the remaining unchecked boxes once the cap is reached and enables them again when one
 * is cleared. On OK, setInvocations compares each box with the stored invocations, adds or removes
 * features, skill flags and note lines, then refreshes all fragments.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class CreationWizardWarlockInvocationsDialog extends DialogFragment {
    TextView invocations_title_textView, invocations_info_textView;
    /**
     * Index i holds the box with id invocation(i+1)_checkBox. The same index picks the entry in
     * the option, description and requirement arrays and is the stored feature number.
     */
    CheckBox[] invocations_checkBox = new CheckBox[32];
    /**
     * chosen_invocations counts checked boxes, total_invocations is the cap from setLevel, and
     * pact_boon is compared with the pact parsed from each requirement.
     */
    int chosen_invocations, total_invocations, current_level, pact_boon;
    boolean no_extra_attack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.creation_wizard_warlock_invocations_dialog, null);
        builder.setView(layout);

        MainActivity mainActivity = (MainActivity) getActivity();

        invocations_title_textView = (TextView) layout.findViewById(R.id.wizard_invocations_title_textView);
        mainActivity.setType(invocations_title_textView, 1);

        invocations_info_textView = (TextView) layout.findViewById(R.id.wizard_invocations_info_textView);
        mainActivity.setType(invocations_info_textView, 1);


        Resources resources;
        int resID;

        // Every box starts hidden; setInvocationsTitle later shows only the ones the character
        // qualifies for.
        for (int j = 0; j < 32; j++) {
            resources = getResources();
            resID = resources.getIdentifier("invocation" + Integer.toString(j+1) + "_checkBox", "id", getActivity().getPackageName());

            invocations_checkBox[j] = (CheckBox) layout.findViewById(resID);
            invocations_checkBox[j].setVisibility(View.GONE);
            mainActivity.setType(invocations_checkBox[j], 0);
        }

        chosen_invocations = 0;

        //The extra attack invocation is hidden when another class already grants extra attack, unless it was chosen before.
        no_extra_attack = true;
        if (!mainActivity.allData.classTracker.getFeatureList(11, 1).contains(27)
                && (mainActivity.allData.classTracker.getClassLevel(1) >= 5
                || mainActivity.allData.classTracker.getClassLevel(4) >= 5
                || mainActivity.allData.classTracker.getClassLevel(7) >= 5
                || mainActivity.allData.classTracker.getClassLevel(8) >= 5
                || mainActivity.allData.classTracker.getClassLevel(9) >= 5
                || (mainActivity.allData.classTracker.getClassLevel(5) >= 6
                        && mainActivity.allData.classTracker.getArchetype(5) == 1)))
            no_extra_attack = false;

        pact_boon = mainActivity.allData.classTracker.getFeature(11, 0, 0);

        // Order matters. no_extra_attack and pact_boon must be set before boxes are made visible,
        // and listeners are attached before checkOldInvocations. That way, re-checking earlier
        // picks goes through the listener, raises the counter and may disable other boxes.
        setInvocationsTitle();
        for (int i = 0; i < 32; i++) {
            invocations_checkBox[i].setOnCheckedChangeListener(invocationsCheckedChangeListener);
        }
        checkOldInvocations();

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setInvocations();
            }
        });
        AlertDialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }



    private CheckBox.OnCheckedChangeListener invocationsCheckedChangeListener =
            new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        chosen_invocations++;

                        // When the count reaches the cap, each visible unchecked box is disabled
                        // so no further pick is possible. Checked boxes stay enabled and can still
                        // be cleared.
                        if (chosen_invocations == total_invocations) {
                            for (int j = 0; j < 32; j++) {
                                if (invocations_checkBox[j].getVisibility() == View.VISIBLE && !invocations_checkBox[j].isChecked()) {
                                    if (invocations_checkBox[j].isEnabled())
                                        invocations_checkBox[j].setEnabled(false);
                                }
                            }
                        }
                    } else {
                        // The cap test runs before the decrement, so disabled boxes are re-enabled
                        // only when a box is cleared from a full set. Example: cap 3, count 3;
                        // clearing one re-enables the others and leaves the count at 2.
                        if (chosen_invocations == total_invocations) {
                            for (int j = 0; j < 32; j++) {
                                if (invocations_checkBox[j].getVisibility() == View.VISIBLE && !invocations_checkBox[j].isChecked()) {
                                    if (!invocations_checkBox[j].isEnabled())
                                        invocations_checkBox[j].setEnabled(true);
                                }
                            }
                        }
                        chosen_invocations--;
                    }

                    Resources resources = getResources();
                    String[] invocationDescriptions = resources.getStringArray(R.array.warlock_invocation_descriptions);
                    int j = 0;
                    // Finds the index of the box that changed; setting i to 32 ends the loop
                    // early. If no box matches, j stays 0 and the first description is shown.
                    for (int i = 0; i < 32; i++) {
                        if (buttonView.getId() == invocations_checkBox[i].getId()) {
                            j = i;
                            i=32;
                        }
                    }

                    invocations_info_textView.setText(invocationDescriptions[j]);
                }
    };

    /**
     * Starts at 2 and adds one at each threshold reached, so level 1 gives 2, level 9 gives 5, and
     * level 18 or higher gives 8.
     */
    public void setLevel(int level) {
        current_level = level;
        total_invocations = 2;
        if (level >= 5)
            total_invocations++;
        if (level >= 7)
            total_invocations++;
        if (level >= 9)
            total_invocations++;
        if (level >= 12)
            total_invocations++;
        if (level >= 15)
            total_invocations++;
        if (level >= 18)
            total_invocations++;
    }

    private void setInvocationsTitle() {
        Resources resources = getResources();
        String[] invocations_options = resources.getStringArray(R.array.warlock_invocation_options);
        String[] invocation_requirements = resources.getStringArray(R.array.warlock_invocation_requirements);

        int req_int, req=0;

        for (int i = 0; i < 32; i++ ) {
            invocations_checkBox[i].setText(invocations_options[i]);

            // Each requirement string starts with a two-digit level, and text from index 3 on
            // names a pact. For example, "05 Blade" gives level 5 and req 1, while a bare "05"
            // gives req -1, meaning no pact is needed.
            req_int = Integer.parseInt(invocation_requirements[i].substring(0,2));
            if (invocation_requirements[i].length() > 3) {
                if (invocation_requirements[i].substring(3).equals("Chain"))
                    req = 0;
                else if (invocation_requirements[i].substring(3).equals("Blade"))
                    req = 1;
                else if (invocation_requirements[i].substring(3).equals("Tome"))
                    req = 2;
                else
                    req = -1;
            } else {
                req = -1;
            }

            //If char level >= req level AND invocation doesn't require a pact, or boon option is correct.
            if (current_level >= req_int && (req == -1 || req == pact_boon)) {
                invocations_checkBox[i].setVisibility(View.VISIBLE);
            }
        }

        // Box 27 is hidden after the visibility loop, so this overrides its level and pact check.
        if (!no_extra_attack)
            invocations_checkBox[27].setVisibility(View.GONE);

        invocations_title_textView.setText("Choose "
                + Integer.toString(total_invocations) + " Invocations");

        invocations_info_textView.setText("Invocation Details");
    }

    private void checkOldInvocations() {
        // Stored feature numbers are used directly as box indices, so each must lie in 0 to 31.
        List<Integer> old_invocations = ((MainActivity) getActivity()).allData.classTracker.getFeatureList(11, 1);
        for (int i=0;i<old_invocations.size();i++) {
            invocations_checkBox[old_invocations.get(i)].setChecked(true);
        }
    }


    private void setInvocations() {
        MainActivity mainActivity = (MainActivity) getActivity();
        Resources resources = getResources();
        String[] invocations_options = resources.getStringArray(R.array.warlock_invocation_options);
        String[] invocations_descriptions = resources.getStringArray(R.array.warlock_invocation_descriptions);

        boolean already_added;
        String new_invocations_info = "";

        for (int i = 0; i < 32; i++) {
            // already_added reflects what was stored before this dialog opened. Each box is
            // therefore one of four cases: new pick added, kept pick left alone, cleared pick
            // removed, never-picked ignored.
            already_added = mainActivity.allData.classTracker.hasFeature(11, 1, i);

            // The listener only ever disables unchecked boxes, so a checked box here is also
            // enabled.
            if (invocations_checkBox[i].isChecked() && invocations_checkBox[i].isEnabled()) {
                if (!already_added) {
                    //add to classtracker
                    mainActivity.allData.classTracker.addFeature(11, 1, i);
                    new_invocations_info += "• " + invocations_options[i] + ": "
                            + invocations_descriptions[i] + "\n";

                    //this invocation grants two skill proficiencies
                    if (i == 4) {
                        mainActivity.allData.skillInfo.setSkill(14, true);
                        mainActivity.allData.skillInfo.setSkill(17, true);
                    }
                }
            } else {
                if (already_added) {
                    //remove from classtracker
                    mainActivity.allData.classTracker.removeFeature(11, 1, i);

                    //remove skill proficiency
                    if (i == 4) {
                        mainActivity.allData.skillInfo.setSkill(14, false);
                        mainActivity.allData.skillInfo.setSkill(17, false);
                    }

                    //and remove from noteList
                    String search_string = "• " + invocations_options[i];
                    // Removes this invocation's bullet line from note 0: the text from "• name" up
                    // to, but not including, the next newline, so the newline itself remains.
                    int cutPoint1 = mainActivity.allData.noteList.indexInsideNote(0, search_string, 0);
                    if (cutPoint1 >= 0) {
                        int cutPoint2 = mainActivity.allData.noteList.indexInsideNote(0, "\n", cutPoint1);
                        if (cutPoint2 > 0) {
                            search_string = mainActivity.allData.noteList.getNote(0).substring(cutPoint1, cutPoint2);
                            mainActivity.allData.noteList.replacePartOfNote(0, search_string, "");
                        }
                    }
                }
            }
        }

        // Only newly added invocations are appended, since kept ones already have their lines in
        // note 0. The call gets an empty string when nothing new was chosen.
        mainActivity.allData.noteList.appendNote(0, new_invocations_info);

        // Only exactly level 12 triggers the stat increase step before the refresh.
        if (current_level == 12)
            mainActivity.characterStatIncrease();

        mainActivity.updateAllFragments();
    }
}
