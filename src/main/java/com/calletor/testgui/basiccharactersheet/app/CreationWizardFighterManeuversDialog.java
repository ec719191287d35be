/*
 * Lets the player pick fighter maneuvers from sixteen checkboxes, with a cap on how many can be
 * checked at once. setStartingVariables must run before the dialog is built, because it sets the
 * maneuver total that onCreateDialog extends when feat 22 is in featCode. onCreateDialog labels
 * and shows every box, then pre-checks the maneuvers the fighter class already holds. The change
 * listener counts checks and disables the remaining unchecked boxes once the cap is reached. OK
 * calls setManeuvers, which syncs the class features and the feature notes with the boxes, then
 * refreshes all fragments.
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

public class CreationWizardFighterManeuversDialog extends DialogFragment {
    TextView maneuvers_title_textView;
    TextView maneuvers_info_textView;
    /**
     * Filled from the layout ids maneuver1_checkBox to maneuver16_checkBox, in the same order as
     * the maneuver name and description arrays.
     */
    CheckBox maneuvers_checkBox[] = new CheckBox[16];
    /**
     * Cap on checked boxes; it covers maneuvers already held as well as new ones.
     */
    int total_maneuvers;
    /**
     * Running count of checked boxes, kept by the listener, including boxes checked by
     * checkOldManeuvers.
     */
    int chosen_maneuvers;
    int fromFeat;

    /**
     * Keeps the cap: when the count reaches total_maneuvers every unchecked visible box is
     * disabled, and unchecking one at the cap re-enables them before the count drops. It then
     * shows the description of the box that changed.
     */
    private CompoundButton.OnCheckedChangeListener maneuversCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton check, boolean isCheck) {
            int id = 0;
            int index;
            if (isCheck) {
                ++chosen_maneuvers;
                // With a total of 3, the third check disables the other thirteen boxes.
                if (chosen_maneuvers == total_maneuvers) {
                    for (index = 0; index < 16; index++) {
                        if (maneuvers_checkBox[index].getVisibility() == View.VISIBLE &&
                                !maneuvers_checkBox[index].isChecked() && maneuvers_checkBox[index].isEnabled()) {
                            maneuvers_checkBox[index].setEnabled(false);
                        }
                    }
                }
            } else {
                if (chosen_maneuvers == total_maneuvers) {
                    for (index = 0; index < 16; index++) {
                        if (maneuvers_checkBox[index].getVisibility() == View.VISIBLE &&
                                !maneuvers_checkBox[index].isChecked() && !maneuvers_checkBox[index].isEnabled()) {
                            maneuvers_checkBox[index].setEnabled(true);
                        }
                    }
                }
                // Decremented only after the re-enable test so it still compares the count as it
                // was at the cap.
                --chosen_maneuvers;
            }
            Resources res = getResources();
            String[] descriptions = res.getStringArray(R.array.fighter_maneuver_descriptions);
            // Finds the array position of the changed box to select its description; setting index
            // to 16 ends the search, and 0 remains if nothing matches.
            for (index = 0; index < 16; index++) {
                if (check.getId() == maneuvers_checkBox[index].getId()) {
                    id = index;
                    index = 16;
                }
            }
            maneuvers_info_textView.setText(descriptions[id]);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.creation_wizard_fighter_maneuvers_dialog, null);
        builder.setView(v);
        MainActivity acv = (MainActivity) getActivity();

        maneuvers_title_textView = (TextView) v.findViewById(R.id.wizard_maneuvers_title_textView);
        acv.setType(maneuvers_title_textView, 1);

        maneuvers_info_textView = (TextView) v.findViewById(R.id.wizard_maneuvers_info_textView);
        acv.setType(maneuvers_info_textView, 1);

        int index = 0;

        while (index < 16) {
            // Builds names such as "maneuver1_checkBox" and resolves them at run time, so the
            // layout must define all sixteen ids or findViewById returns null.
            String stringID = "maneuver" + Integer.toString(index + 1) + "_checkBox";
            int id = getResources().getIdentifier(stringID, "id", getActivity().getPackageName());
            maneuvers_checkBox[index] = (CheckBox) v.findViewById(id);
            maneuvers_checkBox[index].setVisibility(View.GONE);
            acv.setType(maneuvers_checkBox[index], 0);
            ++index;
        }

        chosen_maneuvers = 0;
        // Adds two maneuvers on top of the value from setStartingVariables when feat 22 has been
        // taken, the same index featMechanic sends to characterFeatManeuver.
        if (acv.allData.featCode.contains(22)) total_maneuvers += 2;
        setManeuversTitle();

        for (int i = 0; i < 16; i++) {
            // Listeners are attached before checkOldManeuvers so pre-checked boxes are counted and
            // can trigger the cap.
            maneuvers_checkBox[i].setOnCheckedChangeListener(maneuversCheckedChangeListener);
        }
        checkOldManeuvers();

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setManeuvers();
            }
        });
        Dialog dialog = builder.create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * With checker 0 the total is 3 plus 2 for each of levels 7, 10 and 15 reached, so level 10
     * gives 7. Any other checker starts at 0 and relies on the feat bonus added in onCreateDialog.
     */
    public void setStartingVariables(int level, int checker) {
        fromFeat = checker;

        if (checker == 0) {
            total_maneuvers = 3;
            if (level >= 7) total_maneuvers += 2;
            if (level >= 10) total_maneuvers += 2;
            if (level >= 15) total_maneuvers += 2;
        } else {
            total_maneuvers = 0;
        }
    }

    private void setManeuversTitle() {
        Resources res = getResources();
        String[] maneuvers = res.getStringArray(R.array.fighter_maneuver_options);
        for (int index = 0; index < 16; index++) {
            maneuvers_checkBox[index].setText(maneuvers[index]);
            maneuvers_checkBox[index].setVisibility(View.VISIBLE);
        }
        maneuvers_title_textView.setText("Choose " + Integer.toString(total_maneuvers) + " Maneuvers");
        maneuvers_info_textView.setText("Maneuver Details");
    }

    /**
     * Each value from getFeatureList(1, 1) is used directly as a checkbox index, so it must lie
     * between 0 and 15.
     */
    private void checkOldManeuvers() {
        MainActivity acv = (MainActivity) getActivity();
        List<Integer> maneuvers = acv.allData.classTracker.getFeatureList(1, 1);
        for (int index = 0; index < maneuvers.size(); index++) {
            maneuvers_checkBox[maneuvers.get(index)].setChecked(true);
        }
    }

    /**
     * Saves the boxes as fighter maneuver features and keeps note 0 in step. Newly checked
     * maneuvers get a bullet note with name and description, and unchecked ones that were held are
     * removed from both the class and the note.
     */
    private void setManeuvers() {
        MainActivity acv = (MainActivity) getActivity();
        Resources res = getResources();
        String[] maneuverNames = res.getStringArray(R.array.fighter_maneuver_options);
        String[] maneuverDescrips = res.getStringArray(R.array.fighter_maneuver_descriptions);
        int fighterLevel = acv.allData.classTracker.getClassLevel(1);
        String featString = "";
        boolean hasFeature;
        // A class level of 0 means there is no fighter entry yet, so addEmptyClass(1) creates one
        // and every checked box is added without comparison.
        if (fighterLevel > 0) {
            for (int index = 0; index < 16; index++) {
                hasFeature = acv.allData.classTracker.hasFeature(1, 1, index);
                // A box that is checked but disabled is treated as unchecked and falls into the
                // removal branch.
                if (maneuvers_checkBox[index].isChecked() && maneuvers_checkBox[index].isEnabled()) {
                    if (!hasFeature) {
                        acv.allData.classTracker.addFeature(1, 1, index);
                        featString = featString + "\u2022 " + maneuverNames[index] + ": " + maneuverDescrips[index] + "\n";
                    }
                } else {
                    if (hasFeature) {
                        acv.allData.classTracker.removeFeature(1, 1, index);
                        String feature = "\u2022 " + maneuverNames[index];
                        String notes = acv.allData.noteList.getNote(0);
                        // Cuts from the start of the "• name" bullet through its newline; in "• A:
                        // x\n• B: y\n", removing B leaves "• A: x\n". A bullet with no newline
                        // after it is left in place.
                        int pos1 = notes.indexOf(feature);
                        if(pos1 >= 0) {
                            int pos2  = notes.indexOf('\n', pos1);
                            if (pos2 > 0) {
                                String str = notes.substring(0, pos1);
                                str += notes.substring(pos2 + 1);
                                acv.allData.noteList.setNote(0, str);
                            }
                        }
                    }
                }
            }
        } else {
            acv.allData.classTracker.addEmptyClass(1);
            for (int index = 0; index < 16; index++) {
                if (maneuvers_checkBox[index].isChecked() && maneuvers_checkBox[index].isEnabled()) {
                    acv.allData.classTracker.addFeature(1, 1, index);
                    featString = featString + "\u2022 " + maneuverNames[index] + ": " + maneuverDescrips[index] + "\n";
                }
            }
        }
        // Appended even when no maneuver was added, in which case the string is empty.
        acv.allData.noteList.appendNote(0, featString);
        acv.updateAllFragments();
    }
}
