/*
 * Shows a dialog of skill checkboxes in alphabetical order, offering only the skills listed in
 * menuData. Skills the character is already proficient in appear checked and locked. A
 * checked-change listener counts the player's picks against totalSelections and locks the
 * remaining boxes once the limit is reached. The buttons pass the newly checked skills to
 * customManager, either applying them or storing them before going back a step. customManager and
 * menuData must be set before onCreateDialog runs; if either is missing, the list stays empty and
 * the title shows the default of 1.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomSkillMenuDialog extends DialogFragment {

    static String[] skillNames = new String[]{
            "Athletics",
            "Acrobatics",
            "Sleight of Hand",
            "Stealth",
            "Arcana",
            "History",
            "Investigation",
            "Nature",
            "Religion",
            "Animal Handling",
            "Insight",
            "Medicine",
            "Perception",
            "Survival",
            "Deception",
            "Intimidation",
            "Performance",
            "Persuasion"
    };

    /**
     * Each checkbox ID is this base plus the skill's index in skillNames, so IDs don't depend on
     * the alphabetical display order.
     */
    int baseID = 8849;

    TextView menu_title_textView, entry_info_textView;
    LinearLayout menu_layout;
    List<CheckBox> checkBoxList = new ArrayList<>();
    List<String> availableSkills = new ArrayList<>();
    List<String> previousSelections = new ArrayList<>();
    List<String> alphabeticalSkillList, skillList;
    /**
     * When set, this dialog is one step in a sequence: its boxes are prefilled and it gets Next
     * and Back buttons.
     */
    List<String> preselected = null;  //  choices from earlier menu
    int chosenEntries = 0;
    int totalSelections = 1;  // defaults to 1 selection
    CustomManager customManager;
    CustomFeature.CustomSkillMenu menuData;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View menuLayout = inflater.inflate(R.layout.custom_menu_dialog, null);
        builder.setView(menuLayout);

        MainActivity owner = (MainActivity)getActivity();
        entry_info_textView = (TextView) menuLayout.findViewById(R.id.entry_info_textView);
        menu_layout = (LinearLayout) menuLayout.findViewById(R.id.menu_layout);
        entry_info_textView.setMovementMethod(new ScrollingMovementMethod());

        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, getResources().getDisplayMetrics());

        if(menuData != null && customManager != null) {
            totalSelections = menuData.selections.getIntValue(customManager);
            entry_info_textView.setVisibility(View.GONE);  // hide this here
            // Proficient skills are compared in lower case against the lowercased checkbox labels.
            previousSelections = customManager.getCharacter().skillInfo.getListOfProficientSkills();
            for(int j = 0; j < menuData.skills.size(); j++) {
                availableSkills.add(menuData.skills.get(j).toLowerCase());
            }

            skillList = new ArrayList<>(Arrays.asList(skillNames));
            alphabeticalSkillList = new ArrayList<>(Arrays.asList(skillNames));
            Collections.sort(alphabeticalSkillList);

            List<CheckBox> prepopulateBoxes = new ArrayList<>();
            for(int j = 0; j < alphabeticalSkillList.size(); j++) {
                CheckBox skill = new CheckBox(menuLayout.getContext());
                skill.setId(baseID + skillList.indexOf(alphabeticalSkillList.get(j)));
                skill.setText(alphabeticalSkillList.get(j));
                skill.setHeight(margin);
                if(previousSelections.size() > 0 && previousSelections.contains(alphabeticalSkillList.get(j).toLowerCase())) {
                    // This box is checked before the listener is attached, so locked proficient
                    // skills never count toward chosenEntries.
                    skill.setChecked(true);
                    skill.setEnabled(false);
                }
                skill.setOnCheckedChangeListener(menuCheckedChangeListener);
                owner.setType(skill, 0);
                // All eighteen boxes go into checkBoxList even when they are not shown, so the
                // listener's enable and disable loops also cover hidden boxes.
                checkBoxList.add(skill);

                // A skill is shown if the menu offers it; otherwise it is shown in blue only when
                // it is already a locked proficiency.
                if(availableSkills.contains(alphabeticalSkillList.get(j).toLowerCase())) {
                    menu_layout.addView(skill);
                    // Earlier choices are restored only on offered boxes that are still free to
                    // pick.
                    if(preselected != null && preselected.contains(alphabeticalSkillList.get(j).toLowerCase()) && skill.isEnabled() && !skill.isChecked()) {
                        prepopulateBoxes.add(skill);
                    }
                }
                else if(skill.isChecked() && !skill.isEnabled()){
                    menu_layout.addView(skill);
                    skill.setTextColor(Color.BLUE);
                }
            }
            for(int j = 0; j < prepopulateBoxes.size(); j++) {
                // These are checked after all boxes exist and the listener is attached, so they
                // count as picks and can trigger the lock at the limit.
                prepopulateBoxes.get(j).setChecked(true);
            }
        }
        menu_title_textView = (TextView)menuLayout.findViewById(R.id.menu_title_textView);
        menu_title_textView.setText("Select "+Integer.toString(totalSelections)+" Skills");

        owner.setType(menu_title_textView, 1);
        owner.setType(entry_info_textView, 0);


        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                menuFinished();
            }
        });

        // In a sequence, Back passes control to goBack and Next replaces the plain OK button.
        if(preselected != null) {
            builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    menuFinished();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            goBack();
                        }
                    }
            );
        }
        else {
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    menuFinished();
                }
            });
        }

        Dialog alertDialog = builder.create();

        // With no cancel by back key or outside touch, the dialog can only be left through its
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return alertDialog;
    }


    /**
     * chosenEntries counts picks made after setup. With a limit of 2, checking A and then B
     * disables every other unchecked box; unchecking B then re-enables them before the count drops
     * to 1.
     */
    private CompoundButton.OnCheckedChangeListener menuCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if(isChecked){
                chosenEntries++;
                if(chosenEntries == totalSelections) {
                    // disable unchecked checkboxes here
                    for(int j = 0; j < checkBoxList.size(); j++) {
                        if(!checkBoxList.get(j).isChecked() && checkBoxList.get(j).isEnabled()) {
                            checkBoxList.get(j).setEnabled(false);
                        }
                    }
                }
            }
            else {
                // The limit is compared before the decrement, because unlocking must happen only
                // when leaving the full state.
                if(chosenEntries == totalSelections) {
                    // enable unchecked checkboxes here
                    for(int j = 0; j < checkBoxList.size(); j++) {
                        if(!checkBoxList.get(j).isChecked() && !checkBoxList.get(j).isEnabled()) {
                            checkBoxList.get(j).setEnabled(true);
                        }
                    }
                }
                chosenEntries--;
            }
        }
    };


    /**
     * Only checked boxes that are still enabled count, which leaves out locked proficiencies.
     * Names are lowercased, and the list is empty when no manager or menu data is set.
     */
    private List<String> getSelections() {
        List<String> currentSelections = new ArrayList<>();
        if(customManager != null && menuData != null) {
            for(int j = 0; j < checkBoxList.size(); j++) {
                if(checkBoxList.get(j).isChecked() && checkBoxList.get(j).isEnabled()) {
                    currentSelections.add(checkBoxList.get(j).getText().toString().toLowerCase());
                }
            }
        }
        return currentSelections;
    }

    private void menuFinished() {
        if(customManager != null && menuData != null) {
            List<String> selections = getSelections();
            customManager.applyCustomSkillMenuSelections(menuData, selections);
        }
    }

    /**
     * The current picks are passed to the creation manager before returning to the previous
     * creation step.
     */
    private void goBack() {
        if(customManager != null) {
            List<String> selections = getSelections();
            customManager.creationManager.addSkillMenuSelections(selections, true);  // store selections
            customManager.goBackToLastCreationStep();
        }
    }

}
