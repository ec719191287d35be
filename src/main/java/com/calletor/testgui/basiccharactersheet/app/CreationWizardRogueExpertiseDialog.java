/*
 * Lets the player choose expertise, a doubled proficiency, among skills the character is already
 * proficient in, plus a Thieves' Tools option when classNum is 2. onCreateDialog binds nineteen
 * checkboxes, then setSkillsTitle fills the leading boxes from skillInfo and locks any skill
 * already recorded as expertise. The shared listener caps new picks at total_skills by disabling
 * the unchecked boxes. Pressing OK runs setExpertise, which writes the picks to skillInfo and
 * classTracker, rewrites or appends the expertise line in note 0, flags the save, and then either
 * continues the wizard or refreshes the fragments. classNum and continue_wizard keep their
 * defaults of 0 and false unless set before the dialog is created.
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

import java.util.List;

public class CreationWizardRogueExpertiseDialog extends DialogFragment
{
    // **************************************************
    // Instance / Global Variable Declarations
    // **************************************************
    CheckBox[] skills_checkBox = new CheckBox[19];

    /**
     * Parallel to skills_checkBox: the skill index shown by each box, 50 for the Thieves' Tools
     * slot, and -1 for hidden boxes past it.
     */
    int[] skillCodes = new int[19];

    int chosen_skills;
    int total_skills;
    int num_skill_boxes;
    int classNum;

    boolean[] old_expertise = new boolean[19];
    TextView skills_title_textView;
    boolean continue_wizard;

    // **************************************************
    // Methods Start Here
    // **************************************************

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity mainActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.creation_wizard_rogue_expertise_dialog, null);
        builder.setView(dialogView);

        // initiate system parameters
        mainActivity = (MainActivity)getActivity();

        skills_title_textView = (TextView)dialogView.findViewById(R.id.wizard_skills_title_textView);
        mainActivity.setType(skills_title_textView, 1);

        for (int count = 0; count < 19; count++)
        {
            int resID = getResources().getIdentifier("skill"+Integer.toString(count+1)+"_checkBox", "id", getActivity().getPackageName());

            skills_checkBox[count] = (CheckBox) dialogView.findViewById(resID);
            mainActivity.setType(skills_checkBox[count], 0);
        }

        // Two new expertise picks; boxes locked for old expertise do not use up this count.
        total_skills = 2;
        chosen_skills = 0;
        setSkillsTitle();

        // Listeners are attached only after setSkillsTitle has pre-checked old expertise, so those
        // setChecked calls do not fire the listener or raise chosen_skills.
        for (int count=0; count < 19; count++)
        {
            skills_checkBox[count].setOnCheckedChangeListener(skillsCheckedChangeListener);
        }

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setExpertise();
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

        List<Integer> old_expertise;

        // Expertise already recorded under feature slot 0 of classes 2 and 5 is merged, so a skill
        // gained through either class shows as locked here.
        old_expertise = mainActivity.allData.classTracker.getFeatureList(2, 0);
        old_expertise.addAll(mainActivity.allData.classTracker.getFeatureList(5, 0));

        num_skill_boxes = 0;
        // Only proficient skills get a box, packed into consecutive slots. For example, if only
        // skills 3 and 7 are proficient, box 0 gets code 3, box 1 gets code 7, num_skill_boxes
        // ends at 2, and box 2 becomes the Thieves' Tools slot.
        for (count = 0; count < 18; count++)
        {
            if (mainActivity.allData.skillInfo.getSkill(count))
            {
                skillCodes[num_skill_boxes] = count;
                skills_checkBox[num_skill_boxes].setVisibility(View.VISIBLE);
                skills_checkBox[num_skill_boxes].setText(skillCodeToString(count));

                if (old_expertise.contains(count))
                {
                    skills_checkBox[num_skill_boxes].setChecked(true);
                    skills_checkBox[num_skill_boxes].setEnabled(false);
                }
                num_skill_boxes++;
            }
        }

        // rogue: extra box for thieves' tools
        if (classNum == 2)
        {
            // Thieves' Tools takes the slot right after the last skill box; old expertise in it is
            // found by feature code 18 in the merged list.
            skills_checkBox[num_skill_boxes].setVisibility(View.VISIBLE);
            skills_checkBox[num_skill_boxes].setText("Thieves' Tools");
            skillCodes[num_skill_boxes] = 50;
            if (old_expertise.contains(18))
            {
                skills_checkBox[num_skill_boxes].setChecked(true);
                skills_checkBox[num_skill_boxes].setEnabled(false);
            }
        }
        else
        {
            skills_checkBox[num_skill_boxes].setVisibility(View.GONE);
        }

        // turn off remaining skill check boxes
        for (count = num_skill_boxes+1; count < 19; count++)
        {
            // Starts one past num_skill_boxes so the slot set just above keeps its visibility.
            skills_checkBox[count].setVisibility(View.GONE);
            skillCodes[count] = -1;
        }
    }

    /**
     * Returns the skill_array entry for codes 0 to 17 and an empty string otherwise, including the
     * Thieves' Tools code 50.
     */
    private String skillCodeToString(int skillCode)
    {
        String return_str = "";

        if ((skillCode >= 0) &&
                (skillCode <= 17))
        {
            final String[] Skill = getResources().getStringArray(R.array.skill_array);

            return_str = Skill[skillCode];
        }

        return return_str;
    }

    private void setExpertise()
    {
        int count;
        MainActivity mainActivity = (MainActivity)getActivity();

        String expertise_str = "";

        // Covers only the skill boxes; the Thieves' Tools slot at index num_skill_boxes is handled
        // after the loop.
        for (count = 0; count < num_skill_boxes; count++)
        {
            if ((skills_checkBox[count].isChecked()) && (skills_checkBox[count].isEnabled()))
            {
                // Boxes pre-checked for existing expertise are disabled, so they are skipped here.
                mainActivity.allData.skillInfo.setDouble(skillCodes[count], true);
                // Each new pick is stored both as a doubled skill in skillInfo and as a feature of
                // classNum in slot 0, which setSkillsTitle reads to lock it next time.
                mainActivity.allData.classTracker.addFeature(classNum, 0, skillCodes[count]);
                if (expertise_str.length() > 1)
                {
                    expertise_str = expertise_str+ ", "+ skillCodeToString(skillCodes[count]);
                }
                else
                {
                    expertise_str = skillCodeToString(skillCodes[count]);
                }
            }
        }

        // The Thieves' Tools pick is recorded in classTracker as feature code 18, not its box code
        // 50, and sets no doubled skill in skillInfo.
        if ((skills_checkBox[num_skill_boxes].isChecked()) && (skills_checkBox[num_skill_boxes].isEnabled()))
        {
            if (expertise_str.length() > 0)
            {
                expertise_str = expertise_str+ ", ";
            }
            expertise_str = expertise_str+ "Thieves' Tools";
            mainActivity.allData.classTracker.addFeature(classNum, 0, 18);
        }

        String note_str;

        if (classNum == 2)
        {
            note_str = "Double proficiency with chosen skills/tools";
        }
        else
        {
            note_str = "Double proficiency with chosen skills";
        }

        // The search text is a prefix of both note_str forms, so an existing line written for
        // either class is found and replaced from its start up to the next newline.
        count = mainActivity.allData.noteList.indexInsideNote(0, "Double proficiency with chosen skills", 0);

        if (count >= 0)
        {
            int count2 = mainActivity.allData.noteList.indexInsideNote(0, "\n", count);
            // If no newline follows the found text, the note is left unchanged.
            if (count2 > 0)
            {
                String substr = mainActivity.allData.noteList.getNote(0).substring(count, count2);

                mainActivity.allData.noteList.replacePartOfNote(0, substr, note_str+ " ("+ expertise_str+ ")");
            }
        }
        else
        {
            // The new line ends with a newline so a later run can find where it stops.
            mainActivity.allData.noteList.appendNote(0, note_str+ " ("+ expertise_str+ ")\n");
        }

        // set save byte
        mainActivity.allData.saveToDB |= 0x200;

        // if wizard system is on then go to human variant menu
        // otherwise just update the fragments, wizard system is off.
        if (continue_wizard)
        {
            // continue_wizard decides the next step: the variant human check in the wizard, or
            // only a refresh of the sheet.
            mainActivity.characterWizardVariantHumanCheck();
        } else {
            mainActivity.updateAllFragments();
        }
    }

    // **************************************************
    // Listener declarations
    // **************************************************

    private CompoundButton.OnCheckedChangeListener skillsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Reaching total_skills disables every unchecked enabled box up to the Thieves' Tools
        // slot; locked old-expertise boxes are checked, so neither loop touches them. Example with
        // a cap of 2: checking A then B disables the rest; unchecking B finds the count still at
        // 2, re-enables the unchecked boxes, then drops the count to 1.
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
                    for (count=0; count <= num_skill_boxes; count++)
                    {
                        if ((!skills_checkBox[count].isChecked()) && (skills_checkBox[count].isEnabled()))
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
                    for (count=0; count <= num_skill_boxes; count++)
                    {
                        if ((!skills_checkBox[count].isChecked()) && (!skills_checkBox[count].isEnabled()))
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
