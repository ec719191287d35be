/*
 * Lets the player choose skill proficiencies from a list set either by the character's first class
 * or, when bonus is non-zero, by exitCode. onCreateDialog binds eighteen checkboxes and hides them
 * all. setSkillsTitle then picks an array of box indices and the number to choose, shows only
 * those boxes and locks any skill already proficient, while the shared listener caps new picks.
 * Pressing OK runs setSkills, which marks the new picks proficient in skillInfo through
 * displayCode and hands control to the next wizard step chosen by bonus and exitCode. bonus and
 * exitCode stay 0 unless set before the dialog is created.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class CreationWizardSkillsDialog extends DialogFragment
{
    // **************************************************
    // Instance / Global Variable Declarations
    // **************************************************
    CheckBox[] skills_checkBox = new CheckBox[18];

    int chosen_skills;
    int total_skills;
    /**
     * Refers to one of the per-class arrays chosen in setSkillsTitle; it is never built here.
     */
    int[] skillCodes;
    /**
     * Zero means the class's starting choice; any other value is how many bonus skills to pick,
     * and it makes exitCode choose the list and the next step.
     */
    int bonus;

    /**
     * Read twice: in setSkillsTitle for the list when bonus is set, and in setSkills for where the
     * wizard goes next.
     */
    int exitCode;

    /**
     * Each class array lists checkbox indices, not skillInfo indices; displayCode converts them
     * whenever skillInfo is read or written.
     */
    int[] barbarianSkills = {1, 3, 7, 10, 11, 17};

    /**
     * All eighteen boxes; also the list for any bonus pick whose exitCode is not 5 to 8.
     */
    int[] bardSkills = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    int[] clericSkills = {5, 6, 9, 13, 14};

    int[] druidSkills = {1, 2, 6, 9, 10, 11, 14, 17};

    int[] fighterSkills = {0, 1, 3, 5, 6, 7, 11, 17};

    int[] monkSkills = {0, 3, 5, 6, 14, 16};

    int[] paladinSkills = {3, 6, 7, 9, 13, 14};

    int[] rangerSkills = {1, 3, 6, 8, 10, 11, 16, 17};

    int[] rogueSkills = {0, 3, 4, 6, 7, 8, 11, 12, 13, 15, 16};

    int[] sorcererSkills = {2, 4, 6, 7, 13, 14};

    int[] warlockSkills = {2, 4, 5, 7, 8, 10, 14};

    int[] wizardSkills = {2, 5, 6, 8, 9, 14};

    // Variant Human
    int[] beastTigerTotem = {0, 3, 16, 17};

    // Variant Human
    int[] knightFighterSkills = {1, 6, 7, 12};

    // used to keep checkboxes in alphabetical order
    int[] displayCode = {1, 9, 4, 0, 14, 5, 10, 15, 6, 11, 7, 12, 16, 17, 8, 2, 3, 13};

    TextView skills_title_textView;

    // **************************************************
    // Methods Start Here
    // **************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity mainActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.creation_wizard_skills_dialog, null);
        builder.setView(dialogView);

        // initiate system parameters
        mainActivity = (MainActivity)getActivity();

        skills_title_textView = (TextView)dialogView.findViewById(R.id.wizard_skills_title_textView);
        mainActivity.setType(skills_title_textView, 1);

        for (int count = 0; count < 18; count++)
        {
            int resID = getResources().getIdentifier("skill"+Integer.toString(count+1)+"_checkBox", "id", getActivity().getPackageName());

            skills_checkBox[count] = (CheckBox) dialogView.findViewById(resID);
            // Every box starts hidden; setSkillsTitle reveals only the allowed ones, and the
            // listener counts and toggles only visible boxes.
            skills_checkBox[count].setVisibility(View.GONE);
            mainActivity.setType(skills_checkBox[count], 0);
        }

        // Default of two picks; setSkillsTitle raises it to 4 for class 2 and to 3 for classes 5
        // and 9, or replaces it with bonus.
        total_skills = 2;
        chosen_skills = 0;
        setSkillsTitle();

        for (int count=0; count < 18; count++)
        {
            skills_checkBox[count].setOnCheckedChangeListener(skillsCheckedChangeListener);
        }

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setSkills();
            }
        });

        final Dialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setSkillsTitle()
    {
        int count;
        MainActivity mainActivity = (MainActivity)getActivity();

        // The class at tracker slot 0 picks the list; for example classNum 9 selects rangerSkills
        // with a title asking for 3.
        int classNum = mainActivity.allData.classTracker.getClass(0);

        if (bonus == 0)
        {
            if (classNum == 0)
            {
                skillCodes = clericSkills;
            }
            else if (classNum == 1)
            {
                skillCodes = fighterSkills;
            }
            else if (classNum == 2)
            {
                total_skills = 4;
                skillCodes = rogueSkills;
            }
            else if (classNum == 3)
            {
                skillCodes = wizardSkills;
            }
            else if (classNum == 4)
            {
                skillCodes = barbarianSkills;
            }
            else if (classNum == 5)
            {
                total_skills = 3;
                skillCodes = bardSkills;
            }
            else if (classNum == 6)
            {
                skillCodes = druidSkills;
            }
            else if (classNum == 7)
            {
                skillCodes = monkSkills;
            }
            else if (classNum == 8)
            {
                skillCodes = paladinSkills;
            }
            else if (classNum == 9)
            {
                total_skills = 3;
                skillCodes = rangerSkills;
            }
            else if (classNum == 10)
            {
                skillCodes = sorcererSkills;
            }
            else // warlock
            {
                // Any class number above 10 or below 0 also lands here.
                skillCodes = warlockSkills;
            }
        }
        else
        {
            // exitCode 5 to 8 pick fixed lists and every other code offers all eighteen boxes; in
            // each case the pick count is bonus.
            if (exitCode == 5)
            {
                skillCodes = rogueSkills;
                total_skills = bonus;
            }
            else if (exitCode == 6)
            {
                skillCodes = rangerSkills;
                total_skills = bonus;
            }
            else if (exitCode == 7)
            {
                skillCodes = knightFighterSkills;
                total_skills = bonus;
            }
            else if (exitCode == 8)
            {
                skillCodes = beastTigerTotem;
                total_skills = bonus;
            }
            else
            {                  // pick any
                skillCodes = bardSkills;
                total_skills = bonus;
            }
        }

        // Built after total_skills is final, so a bonus choice shows the bonus count.
        skills_title_textView.setText("Choose "+ Integer.toString(total_skills)+" Skill Proficiencies");

        // setup checkbox labels
        for (count = 0; count < skillCodes.length; count++)
        {
            // skillCodes holds box indices, so it indexes the box directly while displayCode maps
            // it to the skillInfo index. For example, box 0 checks skillInfo skill 1; if that
            // skill is already proficient the box is shown checked and disabled. These calls run
            // before listeners are attached, so they leave chosen_skills at 0.
            skills_checkBox[skillCodes[count]].setVisibility(View.VISIBLE);

            if (mainActivity.allData.skillInfo.getSkill(displayCode[skillCodes[count]]))
            {
                skills_checkBox[skillCodes[count]].setChecked(true);
                skills_checkBox[skillCodes[count]].setEnabled(false);
            }
            else
            {
				skills_checkBox[skillCodes[count]].setChecked(false);
				skills_checkBox[skillCodes[count]].setEnabled(true);
            }
        }
    }

    /**
     * Maps 0 to 16 to skill names through an if chain; every other value, including negatives and
     * values above 17, returns "Persuasion".
     */
    private String skillCodeToString(int skillCode)
    {
        String return_str = "";

        if (skillCode == 0)
        {
            return_str = "Athletics";
        }
        else if (skillCode == 1)
        {
            return_str = "Acrobatics";
        }
        else if (skillCode == 2)
        {
            return_str = "Sleight of Hand";
        }
        else if (skillCode == 3)
        {
            return_str = "Stealth";
        }
        else if (skillCode == 4)
        {
            return_str = "Arcana";
        }
        else if (skillCode == 5)
        {
            return_str = "History";
        }
        else if (skillCode == 6)
        {
            return_str = "Investigation";
        }
        else if (skillCode == 7)
        {
            return_str = "Nature";
        }
        else if (skillCode == 8)
        {
            return_str = "Religion";
        }
        else if (skillCode == 9)
        {
            return_str = "Animal Handling";
        }
        else if (skillCode == 10)
        {
            return_str = "Insight";
        }
        else if (skillCode == 11)
        {
            return_str = "Medicine";
        }
        else if (skillCode == 12)
        {
            return_str = "Perception";
        }
        else if (skillCode == 13)
        {
            return_str = "Survival";
        }
        else if (skillCode == 14)
        {
            return_str = "Deception";
        }
        else if (skillCode == 15)
        {
            return_str = "Intimidation";
        }
        else if (skillCode == 16)
        {
            return_str = "Performance";
        }
        else
        {
            return_str = "Persuasion";
        }

        return return_str;
    }

    private void setSkills()
    {
        int count;
        MainActivity mainActivity = (MainActivity)getActivity();

        // Only checked and enabled boxes are new picks; already proficient boxes are locked and
        // skipped, and no skill is ever cleared here. displayCode turns the box index into the
        // skillInfo index, so box 3 sets skill 0.
        for (count = 0; count < 18; count++)
        {
            if ((skills_checkBox[count].isChecked()) && (skills_checkBox[count].isEnabled()))
            {
                mainActivity.allData.skillInfo.setSkill(displayCode[count], true);
            }
        }

        // Without a bonus the wizard moves on to the half-elf check.
        if (bonus == 0)
        {
            mainActivity.characterWizardHalfElfCheck();
        }
        else
        {
            if (exitCode == 1)
            {
                // exitCode 1 resumes starting feature selection for the character's first class.
                mainActivity.characterWizardStartingFeatureSelections(mainActivity.allData.classTracker.getClass(0));
            }
            else if (exitCode == 2)
            {
                // continue with bard expertise
                mainActivity.characterBardExpertise();
            }
            else if (exitCode == 3)
            {
                // exitCode 3 returns to the wizard's skill step.
                mainActivity.characterWizardSetSkills();
            }
            else if (exitCode == 4)
            {
                // exitCodes 4, 7 and 8 end the chain with a refresh of the sheet.
                mainActivity.updateAllFragments();
            }
            else if (exitCode == 5)
            {
                mainActivity.characterWizardStartingFeatureSelections(2);
            }
            else if (exitCode == 7)
            {
                mainActivity.updateAllFragments();
            }
            else if (exitCode == 8)
            {
                mainActivity.updateAllFragments();
            }
            else
            {
                // exitCode 6, which uses the ranger list, and any code not matched above continue
                // feature selection for class 9.
                mainActivity.characterWizardStartingFeatureSelections(9);
            }
        }
    }

    // **************************************************
    // Listener declarations
    // **************************************************

    private CompoundButton.OnCheckedChangeListener skillsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Reaching total_skills disables every visible unchecked enabled box; unchecking while at
        // the cap re-enables visible unchecked disabled boxes before the count drops. Hidden boxes
        // are never touched, and locked proficient boxes stay disabled because they are checked.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            int count;

            if (isChecked)
            {
                chosen_skills++;
                if (chosen_skills == total_skills)
                {
                    // disable all unchecked check boxes
                    for (count = 0; count < 18; count++)
                    {
                        if ((skills_checkBox[count].getVisibility() == View.VISIBLE) && (!skills_checkBox[count].isChecked()) && (skills_checkBox[count].isEnabled()))
                        {
                            skills_checkBox[count].setEnabled(false);
                        }
                    }

                }
            }
            else
            {
                if (chosen_skills == total_skills)
                {
                    for (count = 0; count < 18; count++)
                    {
                        if ((skills_checkBox[count].getVisibility() == View.VISIBLE) && (!skills_checkBox[count].isChecked()) && (!skills_checkBox[count].isEnabled()))
                        {
                            skills_checkBox[count].setEnabled(true);
                        }
                    }
                }
                chosen_skills--;
            }
        }
    };

}
