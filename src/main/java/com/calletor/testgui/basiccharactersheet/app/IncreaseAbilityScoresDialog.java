/*
 * Lets the user raise ability scores at a new level: either one ability by 2 or two abilities by 1
 * each, or go to feat selection instead. onCreateDialog binds six parallel view arrays indexed
 * str, dex, con, int, wis, cha, loads the scores from activity.allData and disables any ability
 * already at MAX_ABILITY. The checkbox listener keeps abilities_chosen in step with the checked
 * boxes, caps selections at two and shows the pending boost beside each checked ability. OK runs
 * updateStats, which applies the boosts to ability_scores, writes them back and passes the con and
 * cha flags to updateStatBoostHealth, while Feat hands off to characterChooseFeat.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

// Used to increase ability scores upon achieving a new level
public class IncreaseAbilityScoresDialog extends DialogFragment {
    TextView increase_title_textView;
    TextView[] ability_boost_textView = new TextView[6];
    TextView[] ability_scores_textView = new TextView[6];
    CheckBox[] ability_checkBox = new CheckBox[6];
    /**
     * Count of checked boxes, from 0 to 2; both the listener and updateStats read it to choose
     * between a +2 boost and +1 boosts.
     */
    int abilities_chosen;
    int[] ability_scores = new int[6]; // Loaded on dialog creation
    /**
     * Scores at or above this cannot be checked, and a single +2 boost is clipped to it.
     */
    final int MAX_ABILITY = 20;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.increase_ability_scores_dialog, null);

        builder.setView(layout);
        // The host must be MainActivity or the cast throws; its setType, allData and callbacks are
        // used throughout the dialog.
        final MainActivity activity = (MainActivity) getActivity();

        // Link all the layout elements
        ability_boost_textView[0] = (TextView) layout.findViewById(R.id.str_boost_textView);
        ability_boost_textView[1] = (TextView) layout.findViewById(R.id.dex_boost_textView);
        ability_boost_textView[2] = (TextView) layout.findViewById(R.id.con_boost_textView);
        ability_boost_textView[3] = (TextView) layout.findViewById(R.id.int_boost_textView);
        ability_boost_textView[4] = (TextView) layout.findViewById(R.id.wis_boost_textView);
        ability_boost_textView[5] = (TextView) layout.findViewById(R.id.cha_boost_textView);

        ability_scores_textView[0] = (TextView) layout.findViewById(R.id.str_score_textView);
        ability_scores_textView[1] = (TextView) layout.findViewById(R.id.dex_score_textView);
        ability_scores_textView[2] = (TextView) layout.findViewById(R.id.con_score_textView);
        ability_scores_textView[3] = (TextView) layout.findViewById(R.id.int_score_textView);
        ability_scores_textView[4] = (TextView) layout.findViewById(R.id.wis_score_textView);
        ability_scores_textView[5] = (TextView) layout.findViewById(R.id.cha_score_textView);

        ability_checkBox[0] = (CheckBox) layout.findViewById(R.id.strength_increase_checkBox);
        ability_checkBox[1] = (CheckBox) layout.findViewById(R.id.dexterity_increase_checkBox);
        ability_checkBox[2] = (CheckBox) layout.findViewById(R.id.constitution_increase_checkBox);
        ability_checkBox[3] = (CheckBox) layout.findViewById(R.id.intelligence_increase_checkBox);
        ability_checkBox[4] = (CheckBox) layout.findViewById(R.id.wisdom_increase_checkBox);
        ability_checkBox[5] = (CheckBox) layout.findViewById(R.id.charisma_increase_checkBox);

        increase_title_textView = (TextView) layout.findViewById(R.id.increase_title_textView);

        // Setting all the font types
        activity.setType(increase_title_textView, 1);
        for(int i = 0; i < 6; i++){
            activity.setType(ability_checkBox[i], 0);
            activity.setType(ability_boost_textView[i], 0);
            activity.setType(ability_scores_textView[i], 1);
        }

        // Initialize data
        abilities_chosen = 0;
        ability_scores = activity.allData.abilityScores.getAllScores(); // [str, dex, con, int, wis, cha]
        // Disable ability boost if ability score is already at the maximum
        for(int i = 0; i < 6; i++){
            // Uses >= rather than == so a score above 20 is locked as well.
            if(ability_scores[i] >= MAX_ABILITY){
                ability_checkBox[i].setEnabled(false);
                ability_scores_textView[i].setEnabled(false);
            }
        }
        // Shows each score with its modifier, such as "15  (2)".
        setAbilityScoreText();

        // Listeners for when user clicks on the ability checkboxes
        for(int i = 0; i < 6; i++){
            ability_checkBox[i].setOnCheckedChangeListener(abilityBoostCheckedChangeListener);
        }

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateStats();
                    }
                });
        builder.setNegativeButton(R.string.alert_dialog_feat,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        chooseFeat();
                    }
                });
        Dialog alertDialog = builder.create();
        // Non-cancelable, so the dialog closes only through OK or Feat, never by the back key or
        // an outside touch.
        setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    private void setAbilityScoreText(){
        for(int i = 0; i < 6; i++){
            // Integer division gives the modifier: 15 gives 7 - 5 = 2, 8 gives 4 - 5 = -1, 20
            // gives 10 - 5 = 5.
            String ability_string = Integer.toString(ability_scores[i]) + "  (" + Integer.toString(ability_scores[i]/2 - 5) + ")";
            ability_scores_textView[i].setText(ability_string);
        }
    }

    // Limits the boosts to two abilities and shows the boost value of each checked ability
    private CompoundButton.OnCheckedChangeListener abilityBoostCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
            // A box was just checked, so the count goes up before the limit check below.
            if(isChecked){
                abilities_chosen++;
                // Disable selecting a 3rd ability boost
                if(abilities_chosen == 2){
                    // On reaching two, every unchecked box that is still enabled is disabled;
                    // boxes already locked at the maximum are left as they are.
                    for(int i = 0; i < 6; i++){
                        if(!ability_checkBox[i].isChecked() && ability_checkBox[i].isEnabled()){
                            ability_checkBox[i].setEnabled(false);
                            ability_scores_textView[i].setEnabled(false);
                        }
                    }
                }
            }
            else{
                // Enabling selecting a 3rd ability boost / checking another ability score
                if(abilities_chosen == 2){
                    // Leaving the two-box state re-enables unchecked boxes, but only those below
                    // MAX_ABILITY, so maxed abilities stay locked.
                    for(int i = 0; i < 6; i++){
                        if(!ability_checkBox[i].isChecked() && ability_scores[i] < MAX_ABILITY){
                            ability_checkBox[i].setEnabled(true);
                            ability_scores_textView[i].setEnabled(true);
                        }
                    }
                }
                // The decrement comes after the check above, which must still see the old count of
                // 2.
                abilities_chosen--;
            }
            // Call after abilities_chosen set to value
            for(int i = 0; i < 6; i++){
                if(ability_checkBox[i].isChecked()){
                    ability_boost_textView[i].setEnabled(true);
                    // One checked ability shows +2 unless its score is 19, where +2 would pass 20.
                    // With two checked, each shows +1. For example, a single box on 14 shows +2
                    // and a single box on 19 shows +1.
                    if((abilities_chosen != 2) && ability_scores[i] != (MAX_ABILITY - 1)) {
                        ability_boost_textView[i].setText("+2");
                    }
                    else{
                        ability_boost_textView[i].setText("+1");
                    }
                    ability_boost_textView[i].setVisibility(View.VISIBLE);
                }
                else{
                    // GONE removes unchecked boost labels from the layout instead of leaving blank
                    // space.
                    ability_boost_textView[i].setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Leaves the scores unchanged and lets the activity run its feat choice instead.
     */
    private void chooseFeat(){
        MainActivity activity = (MainActivity) getActivity();
        activity.characterChooseFeat();
    }

    private void updateStats(){
        MainActivity activity = (MainActivity) getActivity();

        // Apply the chosen ability boosts
        for(int i = 0; i < 6; i++){
            if(ability_checkBox[i].isChecked()){
                // Two boxes give +1 each; one box gives +2 clipped to MAX_ABILITY, so 19 + 2 = 21
                // becomes 20.
                if(abilities_chosen == 2){
                    ability_scores[i]++; // If selecting 2 boosts, each one is only +1
                }
                else{
                    ability_scores[i] = ability_scores[i] + 2;
                    if(ability_scores[i] > MAX_ABILITY){
                        ability_scores[i] = MAX_ABILITY;
                    }
                }
            }
        }

        boolean[] condition_check = {false, false}; // c0: con, c1: cha
        // Condition check set if the user chose a single boost or if a +1 boost lands on an odd score, raising the mod by 1
        if(ability_checkBox[2].isChecked() && (abilities_chosen == 1 || activity.allData.abilityScores.getScore(2)%2 == 1)){
            condition_check[0] = true;
        }
        if(ability_checkBox[5].isChecked() && (abilities_chosen == 1 || activity.allData.abilityScores.getScore(5)%2 == 1)){
            condition_check[1] = true;
        }
        // Written back first so the new values are in allData when updateStatBoostHealth runs.
        activity.allData.abilityScores.setAllScores(ability_scores);
        activity.updateStatBoostHealth(condition_check);
    }

}
