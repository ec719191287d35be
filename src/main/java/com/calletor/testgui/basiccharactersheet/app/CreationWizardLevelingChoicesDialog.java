package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/*
 * This dialog is shown when the player levels up in a class that includes some sort of archetype
 * choice. It shows the player a list of the archetypes for the chosen class/level and the
 * corresponding information. Once the player makes a choice and closes the dialog window, the
 * choice will be added to the class_tracker and the notes.
 */

public class CreationWizardLevelingChoicesDialog extends DialogFragment {

    /*
     * In this order, the player could choose from:
     *      Barbarian: Totem, choose 1
     *      Druid: Circle Spells, choose 1
     *      Ranger: Hunter Ability, choose 1
     *      Warlock: Bargain, choose 1
     */
    static final int MAX_ARCHETYPES = 8; // assume some arrays will not be filled to capacity
    int archetype_choices;
    RadioButton[] archetype_button = new RadioButton[MAX_ARCHETYPES];
    int chosen_archetype;
    String[] archetype_info;
    String archetype_name;
    TextView choose_archetype_textView;
    TextView archetype_info_textView;
    RadioGroup archetype_radioGroup;
    int class_code;
    int level_code;
    int MAX_SPELL_TYPES;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.creation_wizard_leveling_choices_dialog, null);
        builder.setView(view);


        MainActivity mainActivity = (MainActivity) getActivity();
        MAX_SPELL_TYPES = mainActivity.MAX_SPELL_TYPES;

        archetype_info_textView = (TextView) view.findViewById(R.id.archetype_info_textView);

        // add a listener to the radiogroup so that changing the chosen item will also change the text
        archetype_radioGroup = (RadioGroup) view.findViewById(R.id.archetype_radioGroup);
        // The listener reads archetype_info, which stays null until setArchetypeLabels runs below.
        // It first fires when the first button is checked after the labels are set, and that sets
        // chosen_archetype to 0 and shows its text.
        archetype_radioGroup.setOnCheckedChangeListener(archetypeCheckedChangeListener);

        // assign the items to the corresponding radiobutton
        int buttonID;
        // The layout must hold ids archetype1_radioButton through archetype8_radioButton. For
        // example, i = 0 looks up "archetype1_radioButton".
        for (int i = 0; i < MAX_ARCHETYPES; i++) {
            Resources res = getResources();
            buttonID = res.getIdentifier("archetype" + Integer.toString(i+1) + "_radioButton", "id",
                    getActivity().getPackageName());
            archetype_button[i] = (RadioButton) view.findViewById(buttonID);

            // all buttons have light text on dark in this dialog not the normal method
            mainActivity.setType(archetype_button[i], 0);
        }
        // get views in the layout
        choose_archetype_textView = (TextView) view.findViewById(R.id.choose_title_textView);

        // all buttons have light text on dark in this dialog not the normal method
        mainActivity.setType(choose_archetype_textView, 1);
        mainActivity.setType(archetype_info_textView, 0);

        // assign the correct text to the labels using strings.xml arrays
        setArchetypeLabels();
        // the first button is always on by default
        archetype_radioGroup.check(archetype_button[0].getId());

        // OK is the only button the builder adds, and it records whatever archetype is selected.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setArchetype();
            }
        });

        Dialog dialog =  builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Keeps chosen_archetype and the info text matched to the checked button. Buttons 1 and 2
     * always read a description. From the third on, the index is used only if archetype_info is
     * long enough; otherwise the text is cleared and chosen_archetype keeps its previous value.
     */
    private RadioGroup.OnCheckedChangeListener archetypeCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String current_info;
            // check which button was clicked and update the text
            if (checkedId == archetype_button[0].getId()) {
                current_info = archetype_info[0];
                chosen_archetype = 0;
            } else if (checkedId == archetype_button[1].getId()) {
                current_info = archetype_info[1];
                chosen_archetype = 1;
            } else if (checkedId == archetype_button[2].getId()) {
                if (archetype_info.length >= 3) {
                    current_info = archetype_info[2];
                    chosen_archetype = 2;
                }
                else current_info = "";
            } else if (checkedId == archetype_button[3].getId()) {
                if (archetype_info.length >= 4) {
                    current_info = archetype_info[3];
                    chosen_archetype = 3;
                }
                else current_info = "";
            } else if (checkedId == archetype_button[4].getId()) {
                if (archetype_info.length >= 5) {
                    current_info = archetype_info[4];
                    chosen_archetype = 4;
                }
                else current_info = "";
            } else if (checkedId == archetype_button[5].getId()) {
                if (archetype_info.length >= 6) {
                    current_info = archetype_info[5];
                    chosen_archetype = 5;
                }
                else current_info = "";
            } else if (checkedId == archetype_button[6].getId()) {
                if (archetype_info.length >= 7) {
                    current_info = archetype_info[6];
                    chosen_archetype = 6;
                }
                else current_info = "";
            } else {
                // Covers the eighth button and any id not matched above.
                if (archetype_info.length >= 8) {
                    current_info = archetype_info[7];
                    chosen_archetype = 7;
                }
                else current_info = "";
            }
            archetype_info_textView.setText(current_info);
        }
    };

    /**
     * Fills archetype_name, archetype_choices, archetype_info and the button labels from
     * class_code and level_code, which must be set before the dialog is created. Any class_code
     * other than 4, 6 or 9 takes the warlock branch.
     */
    private void setArchetypeLabels() {
        // assign the labels based on the class/level chosen

        Resources res = getResources();
        String[] choices = {};
        archetype_choices = 2;

        if (class_code == 4) {
            // barbarian totem choice, with the description depending on the level
            archetype_name = "Totem";
            archetype_choices = 5;

            // Level codes other than 6 and 14 use the first description set.
            int element = 0;
            // index of archetype_info array to start at, based on the level
            if (level_code == 6) {
                // use the second set
                element = 1;
            } else if (level_code == 14) {
                // use the last set
                element = 2;
            }
            choices = res.getStringArray(R.array.barbarian_totem_options);

            // the descriptions array holds 3 entries per totem
            archetype_info = new String[archetype_choices];
            // copy 5 of the array elements into archetype_info
            for (int j = 0; j < archetype_choices; j++) {
                // Descriptions are grouped by totem, three entries each, so totem j with element e
                // is entry j*3+e. For example, the third totem at level code 6 reads entry 2*3+1 =
                // 7. The array needs at least 15 entries.
                archetype_info[j] = res.getStringArray(R.array.barbarian_totem_descriptions)[j*3+element];
            }

        } else if (class_code == 6) {
            // druid circle lands, each with extra spells of levels 2 through 5
            archetype_name = "Circle Spells";
            archetype_choices = 8;

            choices = res.getStringArray(R.array.druid_circle_lands);

            archetype_info = new String[archetype_choices];
            String spell1, spell2, row1;
            for (int j = 0; j < archetype_choices; j++) {
                // Each spell-level array holds two spells per land in land order, so land j uses
                // entries j*2 and j*2+1 (land 3 reads 6 and 7). Each array needs 16 entries.
                spell1 = res.getStringArray(R.array.druid_circle_spells_2nd)[j*2];
                spell2 = res.getStringArray(R.array.druid_circle_spells_2nd)[j*2+1];
                row1 = "2nd: " + spell1 + ", " + spell2 + "\n";
                spell1 = res.getStringArray(R.array.druid_circle_spells_3rd)[j*2];
                spell2 = res.getStringArray(R.array.druid_circle_spells_3rd)[j*2+1];
                row1 += "3rd: " + spell1 + ", " + spell2 + "\n";
                spell1 = res.getStringArray(R.array.druid_circle_spells_4th)[j*2];
                spell2 = res.getStringArray(R.array.druid_circle_spells_4th)[j*2+1];
                row1 += "4th: " + spell1 + ", " + spell2 + "\n";
                spell1 = res.getStringArray(R.array.druid_circle_spells_5th)[j*2];
                spell2 = res.getStringArray(R.array.druid_circle_spells_5th)[j*2+1];
                // The last row has no trailing newline, giving four lines of text per land.
                row1 += "5th: " + spell1 + ", " + spell2;
                archetype_info[j] = row1;
            }

        } else if (class_code == 9) {
            // Ranger hunter ability: prey by default, tactics at level code 7,
            //      multi-attack at level code 11 and defense at level code 15
            archetype_name = "Hunter Ability";

            archetype_choices = 3;
            choices = res.getStringArray(R.array.ranger_prey_options);
            // archetype_info takes the whole resource array, so its length can exceed
            // archetype_choices, and the listener bounds by that length. Level codes other than 7,
            // 11 and 15 keep the prey set.
            archetype_info = res.getStringArray(R.array.ranger_prey_descriptions);

            if (level_code == 7) {
                choices = res.getStringArray(R.array.ranger_tactics_options);
                archetype_info = res.getStringArray(R.array.ranger_tactics_descriptions);
            } else if (level_code == 11) {
                // Only this set offers two options, so the third button is hidden.
                archetype_choices = 2;
                choices = res.getStringArray(R.array.ranger_multiattack_options);
                archetype_info = res.getStringArray(R.array.ranger_multiattack_descriptions);
            } else if (level_code == 15) {
                choices = res.getStringArray(R.array.ranger_defense_options);
                archetype_info = res.getStringArray(R.array.ranger_defense_descriptions);
            }

        } else { // class_code == 11; Warlock
            // warlock pact choice
            archetype_name = "Bargain";

            archetype_choices = 3;
            choices = res.getStringArray(R.array.warlock_pact_options);
            archetype_info = res.getStringArray(R.array.warlock_pact_descriptions);
        }

        choose_archetype_textView.setText(archetype_name);

        // label the used radio buttons
        for (int i = 0; i < archetype_choices; i++) {
            // choices must have at least archetype_choices entries or this throws.
            archetype_button[i].setText(choices[i]);
        }
        // get rid of the unused radio buttons
        for (int i = archetype_choices; i < MAX_ARCHETYPES; i++) {
            // GONE buttons take no space and cannot be checked, so chosen_archetype stays below
            // archetype_choices. The view is inflated fresh for each dialog, so no button needs
            // making visible again.
            archetype_button[i].setVisibility(View.GONE);
        }
    }

    private void setArchetype() {
        // get the chosen button, then store the chosen integer in class_tracker and add note

        MainActivity mainActivity = (MainActivity) getActivity();
        Resources res = getResources();
        String noteText = "\u2022 " + archetype_button[chosen_archetype].getText() + " - ";

        // The barbarian and ranger notes copy the shown info text, which the listener kept matched
        // to chosen_archetype.
        if (class_code == 4) {
            // add the main text from description, then append barbarian to class_tracker
            noteText += archetype_info_textView.getText() + "\n";

            // the feature is encoded as level_code * 100 + chosen archetype
            mainActivity.allData.classTracker.addFeature(class_code, 0, level_code * 100 + chosen_archetype);
            // Only the fifth totem at level code 6 asks for a follow-up skill choice.
            if (level_code == 6 && chosen_archetype == 4) {
                // open dialog for the skill choice
                mainActivity.levelingChoiceSkillsDialog(4);
            }

        } else if (class_code == 6) {
            // add only bonus spells, then append druid to class_tracker
            noteText += "Gain bonus known spells\n";

            // add one of each of the bonus spell choices to the spell list
            mainActivity.allData.classTracker.addFeature(class_code, 0, chosen_archetype);
            // Druid features store only the land index, with no level part, unlike the barbarian
            // and ranger codes.
            int min_level = 2; // add to spellbook starting with 2nd level spell
            mainActivity.addArchetypeSpellsToSpellbook(class_code, chosen_archetype, min_level);

        } else if (class_code == 9) {
            // add the main text from description, then append Ranger to class_tracker
            noteText += archetype_info_textView.getText() + "\n";

            // Same level_code * 100 + index scheme as the barbarian (level code 6, fifth totem
            // gives 604). Here level code 11 with the second option gives 1101, stored under
            // second argument 1 rather than 0.
            int encode = level_code * 100 + chosen_archetype;
            mainActivity.allData.classTracker.addFeature(class_code, 1, encode);

        } else { // class_code == 11; Warlock
            // add the note of the chosen option
            noteText += res.getStringArray(R.array.warlock_pact_descriptions)[chosen_archetype] + " (see rules)\n";

            mainActivity.allData.classTracker.addFeature(class_code, 0, chosen_archetype);
            if (chosen_archetype == 0) {
                // add Find Familiar for the first pact option
                // if more than 24 slots are used, remove the last one first
                if (mainActivity.allData.spellList.getSlotsUsed(1) > 24) {
                    mainActivity.allData.spellList.removeSpell(1, 24);
                }
                mainActivity.allData.spellList.addSpell(2, "Find Familiar");
            }
        }

        // Features are stored before the note is appended and the fragments refreshed, so the
        // refresh shows both.
        mainActivity.allData.noteList.appendNote(0, noteText);

        // update all fragments
        mainActivity.updateAllFragments();

        // The warlock follow-up dialog opens only after the data and views are updated.
        if (class_code == 11) {
            // call the dialog needed to adjust warlock pact options
            mainActivity.characterWarlockReplaceInvocation(3);
        }
    }
}
