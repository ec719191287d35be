/*
 * Builds a monk discipline picker whose checkboxes are shown only when the current level meets
 * each discipline's requirement, and caps how many can be checked at the level-based allowance.
 * The level comes through setLevel and, after recreation, from the saved bundle. The listener
 * keeps a running count of checked boxes, disables the rest once the allowance is reached and
 * shows the toggled box's description. Pressing OK adds newly checked disciplines to the class
 * tracker with a note line each, and removes unchecked known ones together with their note text.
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

/*
 * Lets the player choose the monk disciplines available at the current level and adds the
 * chosen ones to the class tracker and the notes.
 */

public class CreationWizardMonkDisciplinesDialog extends DialogFragment {

    /**
     * The loops read entry i of the option, requirement and description arrays for all 16 slots,
     * so each array needs at least 16 entries and the layout needs ids discipline1_checkBox
     * through discipline16_checkBox.
     */
    private static final int MAX_DISCIPLINES = 16;
    private static final String STATE_LEVEL = "current_level";
    CheckBox[] disciplines_checkBox = new CheckBox[MAX_DISCIPLINES];
    TextView disciplines_title_textView, disciplines_info_textView;
    /**
     * chosen_disciplines is the listener's running count of checked boxes, and total_disciplines
     * is the cap derived in setLevel.
     */
    int current_level, total_disciplines, chosen_disciplines;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Recomputes total_disciplines as well as the level; the current value is the fallback
            // when the key is absent.
            setLevel(savedInstanceState.getInt(STATE_LEVEL, current_level));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.creation_wizard_monk_disciplines_dialog, null);
        builder.setView(view);


        MainActivity mainActivity = (MainActivity) getActivity();

        disciplines_title_textView = (TextView) view.findViewById(R.id.wizard_disciplines_title_textView);
        disciplines_info_textView = (TextView) view.findViewById(R.id.wizard_disciplines_info_textView);

        // all buttons have light text on dark in this dialog not the normal method
        mainActivity.setType(disciplines_title_textView, 1);
        mainActivity.setType(disciplines_info_textView, 1);

        // Looks up each checkbox by its generated id name, so index 0 maps to
        // discipline1_checkBox; all start hidden until setDisciplinesTitle shows the ones that
        // qualify.
        int buttonID;
        for (int i = 0; i < MAX_DISCIPLINES; i++) {
            Resources res = getResources();
            buttonID = res.getIdentifier("discipline" + Integer.toString(i+1) + "_checkBox", "id",
                    getActivity().getPackageName());
            disciplines_checkBox[i] = (CheckBox) view.findViewById(buttonID);
            // set the visibility of all checkboxes off by default (on only when they fit the level)
            disciplines_checkBox[i].setVisibility(View.GONE);
            // all buttons have light text on dark in this dialog not the normal method
            mainActivity.setType(disciplines_checkBox[i], 0);
        }

        // The count must be zero before checkOldDisciplines checks boxes, because each of those
        // checks goes through the listener and is counted.
        chosen_disciplines = 0;
        setDisciplinesTitle();

        // assign the checked listener to every checkbox
        for (int i = 0; i < MAX_DISCIPLINES; i++) {
            // The listener is attached before checkOldDisciplines, so restored checks raise the
            // count and can disable the remaining boxes when the allowance is already used.
            disciplines_checkBox[i].setOnCheckedChangeListener(disciplinesCheckedChangeListener);
        }

        // if there are any disciplines in the classTracker, check them (usually when level up)
        checkOldDisciplines();

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setDisciplines();
            }
        });

        Dialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the level is saved; the checked state is rebuilt from the class tracker when the
        // dialog is recreated.
        outState.putInt(STATE_LEVEL, current_level);
    }

    /**
     * Must be called before onCreateDialog, since the title and visibility read current_level and
     * total_disciplines; for example level 11 gives 1 + 1 + 1 = 3 and level 17 gives 4.
     */
    public void setLevel(int level) {
        current_level = level;
        // one discipline at first, plus one more at levels 6, 11 and 17
        total_disciplines = 1;
        if (current_level >= 6) {
            total_disciplines++;
        }
        if (current_level >= 11) {
            total_disciplines++;
        }
        if (current_level >= 17) {
            total_disciplines++;
        }
    }

    private void setDisciplinesTitle() {
        // check string array for qualifying disciplines and assign them to buttons
        Resources res = getResources();
        String[] disciplines = res.getStringArray(R.array.monk_discipline_options);
        String[] requirements = res.getStringArray(R.array.monk_discipline_requirements);

        for (int i = 0; i < MAX_DISCIPLINES; i++) {
            disciplines_checkBox[i].setText(disciplines[i]);
            // Requirements are stored as numeric strings; a discipline requiring 6 stays hidden at
            // level 5 and appears at level 6.
            if (current_level >= Integer.parseInt(requirements[i])) {
                disciplines_checkBox[i].setVisibility(View.VISIBLE);
            }
        }

        disciplines_title_textView.setText("Choose " + Integer.toString(total_disciplines) + " Disciplines");
        disciplines_info_textView.setText("Discipline Details");
    }

    private void checkOldDisciplines() {
        MainActivity mainActivity = (MainActivity) getActivity();

        // Feature group (7, 1) stores discipline indices, used here directly as checkbox
        // positions.
        List<Integer> replacement_list = mainActivity.allData.classTracker.getFeatureList(7, 1);
        for (int i = 0; i < replacement_list.size(); i++) {
            disciplines_checkBox[replacement_list.get(i)].setChecked(true);
        }
    }

    private void setDisciplines() {
        MainActivity mainActivity = (MainActivity) getActivity();
        Resources res = getResources();
        String[] disciplines = res.getStringArray(R.array.monk_discipline_options);
        String[] descriptions = res.getStringArray(R.array.monk_discipline_descriptions);

        String noteText;
        // Only the level 3 pick adds the general elemental note ahead of the discipline lines.
        if (current_level == 3) {
            noteText = "\u2022 You can create a minor elemental effect as an action (see rules)\n";
        } else {
            noteText = "";
        }

        for (int i = 0; i < MAX_DISCIPLINES; i++) {
            boolean already_known = mainActivity.allData.classTracker.hasFeature(7, 1, i);
            // A checked box is never disabled by the listener, which only disables unchecked
            // boxes, so this branch covers every checked choice.
            if (disciplines_checkBox[i].isChecked() && (disciplines_checkBox[i].isEnabled())) {
                if (!already_known) {
                    mainActivity.allData.classTracker.addFeature(7, 1, i);
                    noteText += "\u2022 " + disciplines[i] + ": " + descriptions[i] + "\n";
                }
            } else {
                if (already_known) {
                    mainActivity.allData.classTracker.removeFeature(7, 1, i);
                    String text_to_remove = "\u2022 " + disciplines[i];
                    // Finds the note line starting with the bullet and name, then cuts from there
                    // up to, not including, the next newline; if either search fails the note is
                    // left as it is.
                    int index1 = mainActivity.allData.noteList.indexInsideNote(0, text_to_remove, 0);
                    if (index1 >= 0) {
                        int index2 = mainActivity.allData.noteList.indexInsideNote(0, "\n", index1);
                        if (index2 > 0) {
                            text_to_remove = mainActivity.allData.noteList.getNote(0).substring(index1, index2);
                            mainActivity.allData.noteList.replacePartOfNote(0, text_to_remove, "");
                        }
                    }
                }
            }
        }

        // Appends even when noteText is empty, e.g. above level 3 with no new choices.
        mainActivity.allData.noteList.appendNote(0, noteText);

        mainActivity.updateAllFragments();
    }

    private CompoundButton.OnCheckedChangeListener disciplinesCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkbox, boolean checked) {

            // if the checkbox is being selected
            if (checked) {
                chosen_disciplines++;
                // With a cap of 2, the second check disables every visible unchecked box, so no
                // third can be picked.
                if (chosen_disciplines == total_disciplines) {
                    // disable the rest
                    for (int i = 0; i < MAX_DISCIPLINES; i++) {
                        if (disciplines_checkBox[i].getVisibility() == View.VISIBLE) {
                            if (!disciplines_checkBox[i].isChecked() && disciplines_checkBox[i].isEnabled()) {
                                disciplines_checkBox[i].setEnabled(false);
                            }
                        }
                    }
                }
            } else { // if the checkbox is being unselected
                // The comparison runs before the decrement, so unchecking from 2 of 2 re-enables
                // the disabled boxes and then drops the count to 1.
                if (chosen_disciplines == total_disciplines) {
                    // enable the rest
                    for (int i = 0; i < MAX_DISCIPLINES; i++) {
                        if (disciplines_checkBox[i].getVisibility() == View.VISIBLE) {
                            if (!disciplines_checkBox[i].isChecked() && !disciplines_checkBox[i].isEnabled()) {
                                disciplines_checkBox[i].setEnabled(true);
                            }
                        }
                    }
                }
                chosen_disciplines--;
            }

            Resources res = getResources();
            String[] descriptions = res.getStringArray(R.array.monk_discipline_descriptions);
            // find the particular checkbox that was chosen to select the correct text
            int checked_id = checkbox.getId();
            // Finds the toggled box by id to choose its description; index 0 is the fallback if
            // none matches.
            int chosen_id = 0;
            for (int i = 0; i < MAX_DISCIPLINES; i++) {
                if (checked_id == disciplines_checkBox[i].getId()) {
                    chosen_id = i;
                    break;
                }
            }
            disciplines_info_textView.setText(descriptions[chosen_id]);
        }
    };
}
