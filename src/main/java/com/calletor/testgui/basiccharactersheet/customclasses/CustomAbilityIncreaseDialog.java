/*
 * Builds a non-cancelable dialog where the player picks up to two abilities to raise, showing each
 * score with its modifier and the boost each pick would give. onCreateDialog wires the views and
 * loads current scores and maximums from customManager when it is set; otherwise every score is 0
 * with a maximum of 20. It then locks abilities already at their maximum and attaches the checkbox
 * listener. The listener and the buttons share ability_scores, ability_max and the
 * abilities_chosen count. OK applies the checked indexes, the feat button opens the feat menu
 * instead, and during character creation a back button records the picks and returns to the
 * previous step.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAbilityIncreaseDialog extends DialogFragment {
    TextView increase_title_textView;
    CustomManager customManager;

    /**
     * Parallel arrays indexed 0 to 5 in the order strength, dexterity, constitution, intelligence,
     * wisdom, charisma, as assigned in onCreateDialog.
     */
    TextView[] ability_boost_textView = new TextView[6], ability_scores_textView = new TextView[6];

    CheckBox[] ability_checkBox = new CheckBox[6];

    int[] ability_scores = new int[6];
    /**
     * Used when no customManager is set; otherwise replaced by the character's own maximums.
     */
    int[] ability_max = { 20, 20, 20, 20, 20, 20 };
    /**
     * Count of checked boxes, held to at most two by the listener, which disables the other boxes
     * once it reaches two.
     */
    int abilities_chosen;

    //Alert Dialog built:
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        View auxView = getActivity().getLayoutInflater().inflate(R.layout.increase_ability_scores_dialog, null);
        builder.setView(auxView);

        // The hosting activity must be a MainActivity, since its setType sets the fonts below.
        MainActivity mainActivity = (MainActivity)getActivity();


        ability_boost_textView[0] = (TextView)auxView.findViewById(R.id.str_boost_textView);
        ability_boost_textView[1] = (TextView)auxView.findViewById(R.id.dex_boost_textView);
        ability_boost_textView[2] = (TextView)auxView.findViewById(R.id.con_boost_textView);
        ability_boost_textView[3] = (TextView)auxView.findViewById(R.id.int_boost_textView);
        ability_boost_textView[4] = (TextView)auxView.findViewById(R.id.wis_boost_textView);
        ability_boost_textView[5] = (TextView)auxView.findViewById(R.id.cha_boost_textView);

        ability_scores_textView[0] = (TextView)auxView.findViewById(R.id.str_score_textView);
        ability_scores_textView[1] = (TextView)auxView.findViewById(R.id.dex_score_textView);
        ability_scores_textView[2] = (TextView)auxView.findViewById(R.id.con_score_textView);
        ability_scores_textView[3] = (TextView)auxView.findViewById(R.id.int_score_textView);
        ability_scores_textView[4] = (TextView)auxView.findViewById(R.id.wis_score_textView);
        ability_scores_textView[5] = (TextView)auxView.findViewById(R.id.cha_score_textView);

        ability_checkBox[0] = (CheckBox)auxView.findViewById(R.id.strength_increase_checkBox);
        ability_checkBox[1] = (CheckBox)auxView.findViewById(R.id.dexterity_increase_checkBox);
        ability_checkBox[2] = (CheckBox)auxView.findViewById(R.id.constitution_increase_checkBox);
        ability_checkBox[3] = (CheckBox)auxView.findViewById(R.id.intelligence_increase_checkBox);
        ability_checkBox[4] = (CheckBox)auxView.findViewById(R.id.wisdom_increase_checkBox);
        ability_checkBox[5] = (CheckBox)auxView.findViewById(R.id.charisma_increase_checkBox);

        increase_title_textView = (TextView)auxView.findViewById(R.id.increase_title_textView);

        mainActivity.setType(increase_title_textView,Typeface.BOLD);


        for (int i = 0; i < 6; i++){
            mainActivity.setType(ability_checkBox[i],Typeface.NORMAL);
            mainActivity.setType(ability_boost_textView[i],Typeface.NORMAL);
            mainActivity.setType(ability_scores_textView[i],Typeface.BOLD);
        }

        // Reset each time the dialog is built, because every new set of checkboxes starts
        // unchecked.
        abilities_chosen = 0;

        if (customManager != null) {
            ability_scores = customManager.getCharacter().abilityScores.getAllScores();
            ability_max = customManager.getCharacter().customData.getAbilityScoreMaximums();
        }
        // A score at or above its maximum can't be raised, so its checkbox and score text start
        // disabled. The listener re-enables only boxes below their maximum, so these stay locked.
        for (int i = 0; i < 6; i++){
            if (ability_scores[i] >= ability_max[i]){
                ability_checkBox[i].setEnabled(false);
                ability_scores_textView[i].setEnabled(false);
            }
        }

        setAbilityScoreText();

        for (int i = 0; i < 6; i++)
            ability_checkBox[i].setOnCheckedChangeListener(abilityBoostCheckedChangeListener);

                // When customManager is null, each of these buttons only closes the dialog.
                builder.setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // What happens when positive button is clicked
                                updateStats();
                            }
                        }
                );

                builder.setNegativeButton(R.string.alert_dialog_feat,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // What happens when negative button is clicked
                                chooseFeat();
                            }
                        }
                );

                // The back button is added only while creationManager reports that creation is in
                // progress.
                if (customManager != null && customManager.creationManager.creating) {
                    builder.setNeutralButton(R.string.alert_dialog_back,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // What happens when neutral button is clicked
                                    goBack();
                                }
                            }
                    );
                }

        final AlertDialog dialog = builder.create();
        // Both the dialog and the fragment are made non-cancelable, so the back key and outside
        // touches can't dismiss it and the player must press a button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        return dialog;
    }

    /**
     * On a check, reaching two disables every other enabled box. On an uncheck at two, unchecked
     * boxes below their maximum are re-enabled before the count drops. Each checked ability then
     * shows +1 when two are picked or its score is one below its maximum, and +2 otherwise. For
     * example, a lone pick at 15 of 20 shows +2, a lone pick at 19 of 20 shows +1, and two picks
     * each show +1.
     */
    private CompoundButton.OnCheckedChangeListener abilityBoostCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                abilities_chosen++;
                if (abilities_chosen == 2){
                    for (int i = 0; i < 6; i++){
                        if (!ability_checkBox[i].isChecked() && ability_checkBox[i].isEnabled()) {
                            ability_checkBox[i].setEnabled(false);
                            ability_scores_textView[i].setEnabled(false);
                        }
                    }
                }
            } else {
                if (abilities_chosen == 2){
                    for (int i = 0; i < 6; i++){
                        if (!ability_checkBox[i].isChecked() &&
                                ability_scores[i] < ability_max[i]) {
                            ability_checkBox[i].setEnabled(true);
                            ability_scores_textView[i].setEnabled(true);
                        }
                    }
                }
                abilities_chosen--;
            }

            for (int i = 0; i < 6; i++){
                if (ability_checkBox[i].isChecked()){
                    ability_boost_textView[i].setEnabled(true);
                    if (abilities_chosen == 2 || ability_scores[i] == ability_max[i]-1)
                        ability_boost_textView[i].setText("+1");
                    else ability_boost_textView[i].setText("+2");
                    ability_boost_textView[i].setVisibility(View.VISIBLE);
                } else {
                    ability_boost_textView[i].setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Shows each score with its modifier as score/2 - 5 using integer division, e.g. 15 gives "15
     * (2)" and 9 gives "9  (-1)".
     */
    private void setAbilityScoreText(){
        for (int i = 0; i < 6; i++){
            String updatedText = Integer.toString(ability_scores[i]) + "  (" +
                    Integer.toString(ability_scores[i]/2-5) + ")";
            ability_scores_textView[i].setText(updatedText);
        }
    }

    /**
     * The ability checkboxes are ignored on this path; only the feat menu is opened.
     */
    private void chooseFeat(){
        if (customManager != null){
            // True means no dialog was shown (a feat chosen during creation is only counted), so
            // the stack goes on here.
            if (customManager.showCustomFeatMenu(true)) {
                customManager.processFeatureStack();
            }
        }
    }

    /**
     * Indexes of checked boxes as the strings "0" to "5", in ability order.
     */
    private List<String> getSelections(){
        List<String> selections = new ArrayList<String>();
        for (int i = 0; i < 6; i++)
            if (ability_checkBox[i].isChecked()) selections.add(Integer.toString(i));
        return selections;
    }

    /**
     * Passes the checked indexes to customManager to apply; the list is empty if nothing was
     * picked.
     */
    private void updateStats(){
        if (customManager != null) {
            List<String> selections = getSelections();
            customManager.applyCustomAbilityIncreaseDialogSelections(selections);
        }
    }

    /**
     * Records the current picks with the creation manager rather than applying them to the
     * scores, then returns to the previous creation step.
     */
    private void goBack(){
        if (customManager != null) {
            List<String> selections = getSelections();
            customManager.creationManager.addAbilityIncreaseDialogChoice(selections, true);
            customManager.goBackToLastCreationStep();
        }
    }

}
