/*
 * Shows a dialog that cannot be cancelled, in which the user picks one archetype for the class in
 * class_code, and then writes that choice into the activity's character data. onCreateDialog
 * gathers the nine radio buttons. setArchetypeLabels fills as many buttons as the class has
 * archetypes and hides the rest, and the checked-change listener keeps chosen_archetype and the
 * description text in step with the selection. Pressing OK calls setArchetype, which records the
 * choice, applies extras for the class, appends a summary note and ends with
 * characterArchetypeCheck.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class CreationWizardArchetypeDialog extends DialogFragment {

    /**
     * Read but never assigned in this class, so it must hold the class index before onCreateDialog
     * runs; it picks the title, info and feature arrays and indexes archetype_names.
     */
    int class_code;
    /**
     * Index of the checked button, kept by the listener and read by setArchetype to choose the
     * button text and the starting-feature entry.
     */
    int chosen_archetype;
    /**
     * Number of buttons shown; setArchetypeLabels sets it and it bounds both label loops.
     */
    int archetype_choices;
    String[] archetype_info;
    String archetype_name;

    RadioGroup archetype_radioGroup;
    /**
     * Nine slots, one for each layout button archetype1_radioButton to archetype9_radioButton;
     * class_code 3 is the only code that uses all nine.
     */
    RadioButton[] archetype_button = new RadioButton[9];

    TextView choose_archetype_textView;
    TextView archetype_info_textView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.creation_wizard_archetype_dialog, null);

        builder.setView(dialogView);

        MainActivity activity = ((MainActivity) getActivity());

        archetype_info_textView = dialogView.findViewById(R.id.archetype_info_textView);
        archetype_radioGroup = dialogView.findViewById(R.id.archetype_radioGroup);
        // The listener is attached before the first check below, so that check fires it and fills
        // the description.
        archetype_radioGroup.setOnCheckedChangeListener(archetypeCheckedChangeListener);

        for(int archetype = 0; archetype < 9; archetype++){
            // Builds the id name from the 1-based position and resolves it at runtime; for
            // example, archetype 0 gives archetype1_radioButton.
            String archetype_buttonID = "archetype" + Integer.toString(archetype + 1) + "_radioButton";
            int archetype_buttonResID =
                    getResources().getIdentifier(archetype_buttonID, "id", getActivity().getPackageName());
            archetype_button[archetype] = dialogView.findViewById(archetype_buttonResID);
            activity.setType(archetype_button[archetype], 0);
        }

        // Must be found before setArchetypeLabels runs, because that method writes the prompt into
        // this view.
        choose_archetype_textView = dialogView.findViewById(R.id.choose_title_textView);

        activity.setType(choose_archetype_textView, 1);
        activity.setType(archetype_info_textView, 0);

        // Runs before the initial check because the listener reads archetype_info, which this call
        // loads.
        setArchetypeLabels();

        // Checking the first button fires the listener, so chosen_archetype is 0 and its
        // description shows even if the user presses OK without touching the group.
        archetype_radioGroup.check(archetype_button[0].getId());

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setArchetype();
            }
        });

        Dialog dialog = builder.create();
        // With cancelling and outside touches turned off, OK is the only way for the user to close
        // the dialog, so setArchetype runs when the user leaves it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    private void setArchetypeLabels(){

        Resources res = getResources();
        String[] archetype_titles;
        // The default of 2 applies to codes 5 and 6 and to the final else, which catches every
        // code outside 1 to 8.
        archetype_choices = 2;

        if(class_code == 1){
            archetype_choices = 4;
            archetype_titles = res.getStringArray(R.array.fighter_archetype_titles);
            archetype_info = res.getStringArray(R.array.fighter_archetype_info);
        }else if(class_code == 2){
            archetype_choices = 5;
            archetype_titles = res.getStringArray(R.array.rogue_archetype_titles);
            archetype_info = res.getStringArray(R.array.rogue_archetype_info);
        }else if(class_code == 3){
            archetype_choices = 9;
            archetype_titles = res.getStringArray(R.array.wizard_archetype_titles);
            archetype_info = res.getStringArray(R.array.wizard_archetype_info);
        }else if(class_code == 4){
            archetype_choices = 3;
            archetype_titles = res.getStringArray(R.array.barbarian_archetype_titles);
            archetype_info = res.getStringArray(R.array.barbarian_archetype_info);
        }else if(class_code == 5){
            archetype_titles = res.getStringArray(R.array.bard_archetype_titles);
            archetype_info = res.getStringArray(R.array.bard_archetype_info);
        }else if(class_code == 6){
            archetype_titles = res.getStringArray(R.array.druid_archetype_titles);
            archetype_info = res.getStringArray(R.array.druid_archetype_info);
        }else if(class_code == 7){
            archetype_choices = 5;
            archetype_titles = res.getStringArray(R.array.monk_archetype_titles);
            archetype_info = res.getStringArray(R.array.monk_archetype_info);
        }else if(class_code == 8){
            archetype_choices = 5;
            archetype_titles = res.getStringArray(R.array.paladin_archetype_titles);
            archetype_info = res.getStringArray(R.array.paladin_archetype_info);
        }else{
            archetype_titles = res.getStringArray(R.array.ranger_archetype_titles);
            archetype_info = res.getStringArray(R.array.ranger_archetype_info);
        }

        // archetype_names is indexed directly by class_code, so it needs an entry for each code
        // that reaches this point.
        String[] archetype_names = res.getStringArray(R.array.archetype_names);
        archetype_name = archetype_names[class_code];
        // Only code 3 takes the article "an"; every other code uses "a".
        if(class_code == 3){
            choose_archetype_textView.setText("Choose an " + archetype_name);
        }else{
            choose_archetype_textView.setText("Choose a " + archetype_name);
        }

        // Each title array needs at least archetype_choices entries; for code 4, buttons 0 to 2
        // get titles and the next loop hides buttons 3 to 8.
        for(int archetype = 0; archetype < archetype_choices; archetype++){
            archetype_button[archetype].setText(archetype_titles[archetype]);
        }
        for(int archetype = archetype_choices; archetype < 9; archetype++){
            archetype_button[archetype].setVisibility(View.GONE);
        }

    }

    /**
     * Maps the checked id back to a button index; for indices 2 to 8 it first checks that
     * archetype_info is long enough, and if it is not, the text is cleared and chosen_archetype
     * keeps its previous value.
     */
    private RadioGroup.OnCheckedChangeListener archetypeCheckedChangeListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedID){
           String info_str = "";
           if(checkedID == archetype_button[0].getId()){
               info_str = archetype_info[0];
               chosen_archetype = 0;
           }else if(checkedID == archetype_button[1].getId()){
               info_str = archetype_info[1];
               chosen_archetype = 1;
           }else if(checkedID == archetype_button[2].getId()){
               if(archetype_info.length >= 3){
                   info_str = archetype_info[2];
                   chosen_archetype = 2;
               }

           }else if(checkedID == archetype_button[3].getId()){
               if(archetype_info.length >= 4){
                   info_str = archetype_info[3];
                   chosen_archetype = 3;
               }

           }else if(checkedID == archetype_button[4].getId()){
               if(archetype_info.length >= 5){
                   info_str = archetype_info[4];
                   chosen_archetype = 4;
               }

           }else if(checkedID == archetype_button[5].getId()){
               if(archetype_info.length >= 6){
                   info_str = archetype_info[5];
                   chosen_archetype = 5;
               }

           }else if(checkedID == archetype_button[6].getId()){
               if(archetype_info.length >= 7){
                   info_str = archetype_info[6];
                   chosen_archetype = 6;
               }

           }else if(checkedID == archetype_button[7].getId()){
               if(archetype_info.length >= 8){
                   info_str = archetype_info[7];
                   chosen_archetype = 7;
               }

           }else{
               // This final else handles the ninth button and also any id that matched none of the
               // buttons above.
               if(archetype_info.length >= 9){
                   info_str = archetype_info[8];
                   chosen_archetype = 8;
               }
           }

           // info_str stays empty when no branch assigned it, which blanks the description.
           archetype_info_textView.setText(info_str);

        }
    };

    private void setArchetype(){
        MainActivity activity = ((MainActivity) getActivity());
        Resources res = getResources();
        // The note starts with a bullet, the archetype label for the class and the title of the
        // chosen button; each class branch below then appends its starting-feature text.
        String new_archetype_note = "\u2022 " + archetype_name + ": " +
                archetype_button[chosen_archetype].getText() + "\n";
        // The archetype is stored in classTracker before any of the class-specific calls below
        // run.
        activity.allData.classTracker.setArchetype(class_code, chosen_archetype);

        if(class_code == 1){
            String[] fighter_starting_features = res.getStringArray(R.array.fighter_archetype_starting_features);
            // Each branch indexes its starting-features array by chosen_archetype, so each of
            // those arrays needs an entry for every button shown for that class.
            String starting_features = fighter_starting_features[chosen_archetype];
            new_archetype_note += starting_features;

            if(chosen_archetype == 1){
                // The base count of 4 rises to 5 when featCode contains 22, and the result goes in
                // as the third argument of setOffenseResourceWithRemaining.
                int battle_master_count = 4;
                if(activity.allData.featCode.contains(22)) battle_master_count++;
                activity.allData.setOffenseResourceWithRemaining(2, 7, battle_master_count);
                activity.allData.setResourceExtra(7, 8);

                activity.allData.noteList.appendNote(3, "One type of artisan's tools\n");
            }else if(chosen_archetype == 2){
                // Archetype 2 of class 1, like archetype 2 of class 2, calls setCasterLevel.
                activity.setCasterLevel();
            }

        }else if(class_code == 2){
            String[] rogue_starting_features = res.getStringArray(R.array.rogue_archetype_starting_features);
            String starting_features = rogue_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
            if(chosen_archetype == 1){
                activity.allData.noteList.appendNote(3, "Disguise kit\nPoisoner's kit\n");
            }else if(chosen_archetype == 2){
                activity.setCasterLevel();
            }else if(chosen_archetype == 3){
                activity.allData.noteList.appendNote(3, "Disguise kit\nForgery kit\nOne gaming set\n");
            }else if(chosen_archetype == 4){
                // ability modifier 5 added to initiative
                activity.allData.initMiscMod += activity.allData.abilityScores.getMod(5);
            }
        }else if(class_code == 3){
            // Wizard
            String[] wizard_starting_features = res.getStringArray(R.array.wizard_archetype_starting_features);
            String starting_features = wizard_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
            // Index 8 can only be chosen for class 3, the one class with nine choices; it adds a
            // note 1 entry and sets skill 12 to true.
            if(chosen_archetype == 8){
                activity.allData.noteList.appendNote(1, "Light Armor\n");
                activity.allData.skillInfo.setSkill(12, true);
            }
        }else if(class_code == 4){
            String[] barbarian_starting_features = res.getStringArray(R.array.barbarian_archetype_starting_features);
            String starting_features = barbarian_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
            if(chosen_archetype == 2){
                activity.allData.noteList.appendNote(1, "Spiked Armor\n");
            }
        }else if(class_code == 5){
            String[] bard_starting_features = res.getStringArray(R.array.bard_archetype_starting_features);
            String starting_features = bard_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
            if(chosen_archetype == 1){
                activity.allData.noteList.appendNote(1, "Medium Armor, Shields\n");
                activity.allData.noteList.appendNote(2, "Martial Weapons\n");
            }
        }else if(class_code == 6){
            String[] druid_starting_features = res.getStringArray(R.array.druid_archetype_starting_features);
            String starting_features = druid_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
        }else if(class_code == 7){
            String[] monk_starting_features = res.getStringArray(R.array.monk_archetype_starting_features);
            String starting_features = monk_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
        }else if(class_code == 8){
            // Archetype spells added to spellbook
            activity.addArchetypeSpellsToSpellbook(class_code, chosen_archetype, 1);

            // For class 8, the spellbook call runs before the feature text is added to the note.
            String[] paladin_starting_features = res.getStringArray(R.array.paladin_archetype_starting_features);
            String starting_features = paladin_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
        }else{
            // Ranger
            String[] ranger_starting_features = res.getStringArray(R.array.ranger_archetype_starting_features);
            String starting_features = ranger_starting_features[chosen_archetype];
            new_archetype_note += starting_features;
        }

        // The summary goes into note 0 only after the branch has appended its features, so the
        // archetype line and the feature text arrive together.
        activity.allData.noteList.appendNote(0, new_archetype_note);
        // Called last, after every data and note change for this archetype.
        activity.characterArchetypeCheck(class_code);

    }
}
