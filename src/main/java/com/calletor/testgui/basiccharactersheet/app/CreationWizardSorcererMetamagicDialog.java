/*
 * Lets a sorcerer pick metamagic options, with the number allowed set from character level by
 * setLevel. onCreateDialog labels eight checkboxes from resources, pre-checks options already
 * recorded for class 10 in feature slot 1, and wires a listener that caps picks and shows the
 * clicked option's description. Pressing OK runs setMetamagic, which adds new picks, drops
 * unchecked old ones, appends descriptions of new picks to note 0 and refreshes the fragments.
 * current_level is saved in onSaveInstanceState and read back in onCreateDialog, so a recreated
 * dialog keeps its cap; on first creation setLevel must already have been called.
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

public class CreationWizardSorcererMetamagicDialog extends DialogFragment
{
    // **************************************************
    // Instance / Global Variable Declarations
    // **************************************************
    CheckBox[] metamagic_checkBox = new CheckBox[8];

    /**
     * Counts checked boxes since the listeners were attached, including old options checked by
     * checkOldDisciplines.
     */
    int chosen_metamagic;
    int total_metamagic;
    int current_level;

    TextView metamagic_title_textView;
    TextView metamagic_info_textView;

    // **************************************************
    // Methods Start Here
    // **************************************************

    // determines total number of metamagic options available to user
    public void setLevel(int input_level)
    {
        // Two options at the start, one more from level 10 and another from level 17: level 12
        // gives 3, level 17 or higher gives 4, and any lower level gives 2.
        current_level = input_level;
        total_metamagic = 2;

        if (current_level >= 10)
        {
            total_metamagic++;
        }

        if (current_level >= 17)
        {
            total_metamagic++;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MainActivity mainActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.creation_wizard_sorcerer_metamagic_dialog, null);
        builder.setView(dialogView);

        // initiate system parameters
        mainActivity = (MainActivity)getActivity();

        metamagic_title_textView = (TextView)dialogView.findViewById(R.id.wizard_metamagic_title_textView);
        mainActivity.setType(metamagic_title_textView, 1);
        metamagic_info_textView = (TextView)dialogView.findViewById(R.id.wizard_metamagic_info_textView);
        mainActivity.setType(metamagic_info_textView, 1);

        for (int count = 0; count < 8; count++)
        {
            int resID = getResources().getIdentifier("metamagic"+Integer.toString(count+1)+"_checkBox", "id", getActivity().getPackageName());

            metamagic_checkBox[count] = (CheckBox) dialogView.findViewById(resID);
            metamagic_checkBox[count].setVisibility(View.GONE);
            mainActivity.setType(metamagic_checkBox[count], 0);
        }

        // Restores the cap after recreation; on first creation savedInstanceState is null and the
        // value from an earlier setLevel call stays.
        if (savedInstanceState != null)
        {
            setLevel(savedInstanceState.getInt("current_level"));
        }

        chosen_metamagic = 0;
        setDisciplinesTitle();

        for (int count=0; count < 8; count++)
        {
            metamagic_checkBox[count].setOnCheckedChangeListener(metamagicCheckedChangeListener);
        }

        // Runs after the listeners are attached, so each old option checked here raises
        // chosen_metamagic and can reach the cap; old options stay enabled and can be unchecked.
        checkOldDisciplines();

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setMetamagic();
            }
        });

        final Dialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("current_level", current_level);
    }

    private void setDisciplinesTitle()
    {
        int count;
        Resources resources = getResources();

        // setup checkbox labels, and set visibility
        final String[] metamagicOptions = resources.getStringArray(R.array.sorcerer_metamagic_options);

        // Index i of sorcerer_metamagic_options labels box i, and the same index is the feature
        // code in classTracker and the position in the description array; the array needs at least
        // eight entries.
        for (count = 0; count < 8; count++)
        {
            metamagic_checkBox[count].setText(metamagicOptions[count]);
            metamagic_checkBox[count].setVisibility(View.VISIBLE);
        }

        metamagic_title_textView.setText("Choose "+ Integer.toString(total_metamagic)+" Metamagic Options");
        metamagic_info_textView.setText("Metamagic Details");
    }

    private void checkOldDisciplines()
    {
        int count;
        MainActivity mainActivity = (MainActivity)getActivity();

        // Values are box indices 0 to 7; a repeated value checks an already checked box, which
        // fires no listener, so the count is not raised twice.
        List<Integer> old_spells = mainActivity.allData.classTracker.getFeatureList(10, 1);

        for (count = 0; count < old_spells.size(); count++)
        {
            metamagic_checkBox[old_spells.get(count)].setChecked(true);
        }
    }

    private void setMetamagic()
    {
        int count;
        MainActivity mainActivity = (MainActivity)getActivity();
        Resources resources = getResources();
        boolean has_metamagic;

        final String[] metamagicOptions = resources.getStringArray(R.array.sorcerer_metamagic_options);
        final String[] metamagicDescription = resources.getStringArray(R.array.sorcerer_metamagic_descriptions);
        String metamagicAddendum = "";

        for (count = 0; count < 8; count++)
        {
            // Options already owned are skipped, so confirming again neither adds the feature
            // twice nor repeats its note line. An owned option left unchecked is removed.
            has_metamagic = mainActivity.allData.classTracker.hasFeature(10, 1, count);

            if ((metamagic_checkBox[count].isChecked()) && (metamagic_checkBox[count].isEnabled()) && (!has_metamagic))
            {
                mainActivity.allData.classTracker.addFeature(10, 1, count);
                // Each new pick adds one bulleted line of name and description; the lines are
                // collected and appended to note 0 once after the loop, even when nothing new was
                // picked.
                metamagicAddendum = metamagicAddendum+"\u2022 "+metamagicOptions[count]+": "+metamagicDescription[count]+"\n";
            }
            else if (!metamagic_checkBox[count].isChecked() && has_metamagic)
            {
                mainActivity.allData.classTracker.removeFeature(10, 1, count);
            }
        }

        // append metamagic information to end of notes
        mainActivity.allData.noteList.appendNote(0, metamagicAddendum);

        mainActivity.updateAllFragments();
    }

    /**
     * Reaching total_metamagic disables every visible unchecked enabled box; unchecking while at
     * the cap re-enables the unchecked disabled ones before the count drops. Example with a cap of
     * 2: checking two boxes locks the other six, and unchecking one frees them and leaves the
     * count at 1.
     */
    private CompoundButton.OnCheckedChangeListener metamagicCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            int count;

            if (isChecked)
            {
                chosen_metamagic++;
                if (chosen_metamagic == total_metamagic)
                {
                    // disable all unchecked check boxes (where enabled)
                    for (count = 0; count < 8; count++)
                    {
                        if ((metamagic_checkBox[count].getVisibility() == View.VISIBLE) &&
                                (!metamagic_checkBox[count].isChecked()) && (metamagic_checkBox[count].isEnabled()))
                        {
                            metamagic_checkBox[count].setEnabled(false);
                        }
                    }
                }
            }
            else
            {
                if (chosen_metamagic == total_metamagic)
                {
                    for (count = 0; count < 8; count++)
                    {
                        if ((metamagic_checkBox[count].getVisibility() == View.VISIBLE) &&
                                (!metamagic_checkBox[count].isChecked()) && (!metamagic_checkBox[count].isEnabled()))
                        {
                            metamagic_checkBox[count].setEnabled(true);
                        }
                    }
                }
                chosen_metamagic--;
            }

            // set info text
            final String[] metamagicDescription = getResources().getStringArray(R.array.sorcerer_metamagic_descriptions);
            // After any change, shows the description of the box whose view id matches buttonView,
            // defaulting to box 0 if none matches; setting count2 to 8 stops the search at the
            // first match.
            int box_clicked = 0;
            for (int count2 = 0; count2 < 8; count2++)
            {
                if (buttonView.getId() == metamagic_checkBox[count2].getId())
                {
                    box_clicked = count2;
                    count2 = 8;     // terminate loop
                }
            }

            metamagic_info_textView.setText(metamagicDescription[box_clicked]);
        }
    };

}
