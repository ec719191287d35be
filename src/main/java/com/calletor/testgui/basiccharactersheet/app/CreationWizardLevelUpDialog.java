/*
 * Shows a level-up dialog that lets the user advance one of the character's existing classes or
 * pick a new class to multiclass into. setStartingVariables must run first: it stores the class
 * list and the ability scores and decides whether the character can be levelled at all.
 * onCreateDialog adds a radio button for each class code that is zero or more, plus a Multiclass
 * button, and only that button reveals the class spinner. classPrerequisites, which checks for
 * scores of 13 or more, decides whether Multiclass is enabled and which spinner rows can be
 * picked. Apply runs levelCharacter, which works out the class code and the new level and passes
 * them to MainActivity.characterLevelUp. If the character cannot be levelled, only Cancel is
 * offered.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class CreationWizardLevelUpDialog extends DialogFragment {
    /**
     * The generated radio button for list index i gets id baseID + i, which lets levelCharacter
     * turn the checked id back into an index.
     */
    final int baseID = 2153;
    TextView levelUp_textView, primary_textView;
    Spinner levelUp_spinner;
    RadioGroup levelUp_radioGroup;
    Button multiclass_button;
    String characterInfo;
    String[] class_names;
    List<Integer> classes;
    int[] stat_scores;
    boolean isLevelable;
    /**
     * Maps a spinner position to a class code, so position 0 means code 4 and position 2 means
     * code 0.
     */
    int[] class_code_conversion = new int[] {4, 5, 0, 6, 1, 7, 8, 9, 2, 10, 11, 3};

    private RadioGroup.OnCheckedChangeListener levelUpListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int radioID) {
            // Only the Multiclass button shows the spinner, and checking any class button hides it
            // again.
            if (radioID == multiclass_button.getId()) {
                levelUp_spinner.setVisibility(View.VISIBLE);
            }
            else {
                levelUp_spinner.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.creation_wizard_level_up_dialog, null);
        builder.setView(v);
        final MainActivity mainActivity = (MainActivity)getActivity();
        Resources getRes = getResources();

        levelUp_textView = (TextView)v.findViewById(R.id.level_up_character_textView);
        primary_textView = (TextView)v.findViewById(R.id.primary_prereq_textView);
        levelUp_radioGroup = (RadioGroup)v.findViewById(R.id.level_up_radioGroup);
        levelUp_spinner = (Spinner)v.findViewById(R.id.level_up_class_spinner);

        // set text
        levelUp_textView.setText(characterInfo);
        CustomAdapter classChoices = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, getRes.getTextArray(R.array.class_array));
        classChoices.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        levelUp_spinner.setAdapter(classChoices);

        mainActivity.setType(levelUp_textView, 1);
        mainActivity.setType(primary_textView, 0);

        if (isLevelable) {
            class_names = getRes.getStringArray(R.array.class_names_array);

            // add class options to radioGroup
            int class_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
            for (int i = 0; i < classes.size(); i++) {
                // Negative entries get no button but still use up their index, so button ids can
                // have gaps. The Multiclass id baseID + classes.size() still never collides with
                // them.
                if (classes.get(i) >= 0) {
                    RadioButton temp = new RadioButton(v.getContext());
                    temp.setId(baseID + i);
                    temp.setHeight(class_height);
                    mainActivity.setType(temp, 0);
                    temp.setText(class_names[classes.get(i)]);

                    levelUp_radioGroup.addView(temp);
                }
            }

            RadioButton temp = new RadioButton(v.getContext());
            temp.setId(baseID + classes.size());
            temp.setHeight(class_height);
            mainActivity.setType(temp, 0);
            temp.setText("Multiclass");

            multiclass_button = temp;
            levelUp_radioGroup.addView(multiclass_button);

            // set default button
            int first_class = 0;
            // This loop ends because isLevelable guarantees that at least one entry is zero or
            // more.
            while (classes.get(first_class) < 0) {
                first_class++;
            }
            levelUp_radioGroup.check(baseID + first_class);
            // The listener is attached after the default check, so that first check does not
            // change the spinner's visibility.
            levelUp_radioGroup.setOnCheckedChangeListener(levelUpListener);

            // disable options if prereq's are not met
            boolean available = false;
            for (int i = 0; i < 12; i++) {
                // Preselects the first spinner row whose class the character lacks and whose
                // requirements are met; setting i to 12 stops the search.
                if (!classes.contains(class_code_conversion[i]) && classPrerequisites(class_code_conversion[i])) {
                    available = true;
                    levelUp_spinner.setSelection(i);
                    i = 12;
                }
            }

            // Multiclassing also requires the class stored at tracker slot 0 to meet its own
            // requirement, and when it fails the explanation text is shown.
            boolean primary_meets_req = classPrerequisites(mainActivity.allData.classTracker.getClass(0));
            multiclass_button.setEnabled(available && primary_meets_req);
            if (!primary_meets_req) {
                primary_textView.setVisibility(View.VISIBLE);
            }

            builder.setPositiveButton(R.string.alert_dialog_apply,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            levelCharacter();
                        }
                    });
        }

        builder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        cancelDialog();
                    }
                });

        Dialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public void setStartingVariables(String name, List<Integer> class_codes, int[] scores) {
        // Keeps a reference to the caller's list, not a copy, and the rest of the dialog indexes
        // into this list by button position.
        classes = class_codes;
        stat_scores = scores;

        // check if character was made in wizard
        isLevelable = false;
        // One entry that is zero or more is enough, and setting i to 100 ends the loop early.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i) >= 0) {
                isLevelable = true;
                i = 100;
            }
        }

        // set textView message
        if (isLevelable) {
            characterInfo = "Level Up " + name + "?";
        }
        else {
            characterInfo = "This character wasn't made\nusing the Character Wizard";
        }
    }

    private boolean classPrerequisites(int classCode) {
        // A class passes if any branch matches. Codes 1 and 4 pass on stat_scores[0] ≥ 13, and
        // code 1 also passes on stat_scores[1] ≥ 13. Codes 7 and 9 need both stat_scores[1] and
        // stat_scores[4] at 13 or more, and code 8 needs both [0] and [5]. Any code not listed
        // returns false.
        if (stat_scores[0] >= 13 && (classCode == 1 || classCode == 4)) {
            return true;
        }
        else if (stat_scores[1] >= 13 && (classCode == 1 || classCode == 2)) {
            return true;
        }
        else if (stat_scores[3] >= 13 && classCode == 3) {
            return true;
        }
        else if (stat_scores[4] >= 13 && (classCode == 0 || classCode == 6)) {
            return true;
        }
        else if (stat_scores[5] >= 13 && (classCode == 5 || classCode == 10 || classCode == 11)) {
            return true;
        }
        else if (stat_scores[1] >= 13 && stat_scores[4] >= 13 && (classCode == 7 || classCode == 9)) {
            return true;
        }
        else if (stat_scores[0] >= 13 && stat_scores[5] >= 13 && classCode == 8) {
            return true;
        }
        else {
            return false;
        }
    }

    private void levelCharacter() {
        MainActivity mainActivity = (MainActivity)getActivity();
        int class_code;
        int classLevel = 1;

        if (levelUp_radioGroup.getCheckedRadioButtonId() == multiclass_button.getId()) {
            // A new class starts at level 1, so classLevel is left unchanged here.
            class_code = class_code_conversion[levelUp_spinner.getSelectedItemPosition()];
        }
        else {
            // Subtracting baseID turns the checked id back into its index in classes. The new
            // level is one more than the current one, so a level-3 class becomes level 4.
            class_code = classes.get(levelUp_radioGroup.getCheckedRadioButtonId() - baseID);
            classLevel += mainActivity.allData.classTracker.getClassLevel(class_code);
        }

        mainActivity.characterLevelUp(class_code, classLevel);
    }

    private void cancelDialog() {
    }

    private class CustomAdapter extends ArrayAdapter<CharSequence> {
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

        public CustomAdapter(Context context, int textViewResourceId, CharSequence[] objects) {
            super(context, textViewResourceId, objects);
        }

        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);
            ((TextView) v).setTypeface(tf);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);

            // Rows for classes already taken or whose requirements fail are greyed out. They are
            // made clickable so that the row takes the touch itself and the spinner does not
            // select it. Allowed rows are made non-clickable so that the touch reaches the list.
            if (classes.contains(class_code_conversion[position]) || !classPrerequisites(class_code_conversion[position])) {
                v.setEnabled(false);
                v.setClickable(true);
            }
            else {
                v.setEnabled(true);
                v.setClickable(false);
            }

            return v;
        }
    }
}
