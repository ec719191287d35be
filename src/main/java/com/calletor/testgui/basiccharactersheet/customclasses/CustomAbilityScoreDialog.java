/*
 * Shows a dialog for choosing six ability scores in one of four ways: typed values, a fixed array
 * of 15, 14, 13, 12, 10 and 8 that the user reorders, a 27-point buy from 8 to 15, or dice rolls
 * reordered like the array. onCreateDialog finds the views by generated resource names, builds
 * racial bonus checkbox rows from customManager's race and subrace, and restores earlier choices
 * from creationManager. Radio, button and text listeners update the per-method arrays and the
 * shared method field, then redraw through updateStatChoices. Next sends the result to
 * customManager, and Back stores it in creationManager before stepping back. Both first fold the
 * active method's arrays into ability_score through updateAbilityScores.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Every per-row view and score array is indexed by row 0 to 5 and filled in onCreateDialog. The
 * dialog can't be cancelled, so Next and Back are the only ways to close it.
 */
public class CustomAbilityScoreDialog extends DialogFragment {
    TextView ability_title_textView, racial_title_textView, racial_bonus_textView, buy_points_title_textView, buy_remaining_textView;
    TextView[] ability_names_textView, simple_ability_textView, simple_score_textView, buy_ability_textView, buy_score_textView;
    EditText[] custom_score_editText;
    RadioButton[] method_radioButton, dice_count_radioButton;
    RadioGroup method_radioGroup, dice_radioGroup;
    LinearLayout[] method_layout;
    LinearLayout racial_choice_layout;
    Button roll_button;
    /**
     * Indexes 0 to 5 hold the up buttons for rows 0 to 5, and indexes 6 to 11 hold the matching
     * down buttons.
     */
    Button[] simple_move_button;
    Button[] buy_change_button;

    /**
     * Final score for each ability, in the order of ability_names. For method 0 the text watcher
     * writes it directly. For the other methods updateAbilityScores fills it.
     */
    int[] ability_score;
    int[] point_buy_costs = {1,1,1,1,1,1,2,2};
    /**
     * Maps each display row to an ability index. The score in row r goes to ability
     * simple_array_position[r].
     */
    int[] simple_array_position;
    int[] roll_array_position;
    int[] simple_array_scores;
    int[] roll_array_scores;
    /**
     * Point-buy scores are stored per ability, not per row, so no position array is needed.
     */
    int[] buy_array_scores;
    /**
     * point_buy is the remaining budget and can drop below zero. method selects the active way of
     * choosing: 0 custom, 1 array, 2 point buy, 3 roll.
     */
    int point_buy, method;
    String[] ability_names;
    Random roller;
    CustomManager.CharacterCreationManager creationManager;
    CustomManager customManager;
    /**
     * Parallel to combinedAbilityList: entry i edits the choices for bonus i.
     */
    List<CustomAbilityCheckboxEntry> abilityCheckboxList;
    List<CustomRace.AbilityScoreBonus> combinedAbilityList;
    int bonusChosen;

    /**
     * Sets defaults before any view exists. The positions start as the identity, so row n begins
     * on ability n. The roll rows show the standard array until the first roll. Every point-buy
     * slot starts at the minimum of 8 with the full budget of 27.
     */
    public CustomAbilityScoreDialog() {
        custom_score_editText = new EditText[6];
        ability_names_textView = new TextView[6];
        method_radioButton = new RadioButton[4];
        method_layout = new LinearLayout[4];
        simple_ability_textView = new TextView[6];
        simple_score_textView = new TextView[6];
        simple_move_button = new Button[12];
        buy_ability_textView = new TextView[6];
        buy_score_textView = new TextView[6];
        buy_change_button = new Button[12];
        dice_count_radioButton = new RadioButton[2];

        ability_score = new int[6];
        simple_array_position = new int[]{0,1,2,3,4,5};
        roll_array_position = new int[]{0,1,2,3,4,5};
        simple_array_scores = new int[]{15, 14, 13, 12, 10, 8};
        roll_array_scores = new int[]{15, 14, 13, 12, 10, 8};
        buy_array_scores = new int[]{8,8,8,8,8,8};
        point_buy = 27;
        roller = new Random();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.creation_wizard_stats_dialog, null);
        builder.setView(dialogView);
        MainActivity parent = (MainActivity) getActivity();

        for (int ii = 0; ii < 6; ii++) {
            // The IDs are looked up by name, so loop index ii maps to the suffix ii+1. For
            // example, ii 0 finds custom_score1_editText.
            int resourceId = getResources().getIdentifier("custom_score" + Integer.toString(ii+1) + "_editText", "id", getActivity().getPackageName());
            custom_score_editText[ii] = (EditText) dialogView.findViewById(resourceId);
            parent.setType(custom_score_editText[ii], 0);
            resourceId = getResources().getIdentifier("simple_ability" + Integer.toString(ii+1) + "_textView", "id", getActivity().getPackageName());
            simple_ability_textView[ii] = (TextView) dialogView.findViewById(resourceId);
            parent.setType(simple_ability_textView[ii], 1);
            resourceId = getResources().getIdentifier("simple_score" + Integer.toString(ii+1) + "_textView", "id", getActivity().getPackageName());
            simple_score_textView[ii] = (TextView) dialogView.findViewById(resourceId);
            parent.setType(simple_score_textView[ii], 1);
            resourceId = getResources().getIdentifier("simple_up" + Integer.toString(ii+1) + "_button", "id", getActivity().getPackageName());
            simple_move_button[ii] = (Button) dialogView.findViewById(resourceId);
            parent.setType(simple_move_button[ii], 0);
            simple_move_button[ii].setOnClickListener(simpleClickListener);
            resourceId = getResources().getIdentifier("simple_down" + Integer.toString(ii+1) + "_button", "id", getActivity().getPackageName());
            // Down buttons go six slots after their row's up button, and both share one listener
            // that tells them apart by index.
            simple_move_button[ii+6] = (Button) dialogView.findViewById(resourceId);
            parent.setType(simple_move_button[ii+6], 0);
            simple_move_button[ii+6].setOnClickListener(simpleClickListener);
            resourceId = getResources().getIdentifier("point_buy_ability" + Integer.toString(ii+1) + "_textView", "id", getActivity().getPackageName());
            buy_ability_textView[ii] = (TextView) dialogView.findViewById(resourceId);
            parent.setType(buy_ability_textView[ii], 1);
            resourceId = getResources().getIdentifier("point_buy_score" + Integer.toString(ii+1) + "_textView", "id", getActivity().getPackageName());
            buy_score_textView[ii] = (TextView) dialogView.findViewById(resourceId);
            parent.setType(buy_score_textView[ii], 1);
            resourceId = getResources().getIdentifier("point_buy_up" + Integer.toString(ii+1) + "_button", "id", getActivity().getPackageName());
            buy_change_button[ii] = (Button) dialogView.findViewById(resourceId);
            parent.setType(buy_change_button[ii], 0);
            buy_change_button[ii].setOnClickListener(buyClickListener);
            resourceId = getResources().getIdentifier("point_buy_down" + Integer.toString(ii+1) + "_button", "id", getActivity().getPackageName());
            buy_change_button[ii+6] = (Button) dialogView.findViewById(resourceId);
            // Every point-buy slot starts at 8, so lowering is off until restored scores above 8
            // turn it back on further down.
            buy_change_button[ii+6].setEnabled(false);
            parent.setType(buy_change_button[ii+6], 0);
            buy_change_button[ii+6].setOnClickListener(buyClickListener);
        }
        method_radioGroup = (RadioGroup) dialogView.findViewById(R.id.ability_scores_method_radioGroup);
        dice_radioGroup = (RadioGroup) dialogView.findViewById(R.id.dice_roll_radioGroup);
        roll_button = (Button) dialogView.findViewById(R.id.roll_stats_button);
        method_radioButton[0] = (RadioButton) dialogView.findViewById(R.id.custom_stats_radio);
        method_radioButton[1] = (RadioButton) dialogView.findViewById(R.id.simple_stats_radio);
        method_radioButton[2] = (RadioButton) dialogView.findViewById(R.id.point_stats_radio);
        method_radioButton[3] = (RadioButton) dialogView.findViewById(R.id.roll_stats_radio);
        dice_count_radioButton[0] = (RadioButton) dialogView.findViewById(R.id.original_roll_radio);
        dice_count_radioButton[1] = (RadioButton) dialogView.findViewById(R.id.drop_one_roll_radio);
        method_layout[0] = (LinearLayout) dialogView.findViewById(R.id.custom_scores_layout);
        method_layout[1] = (LinearLayout) dialogView.findViewById(R.id.simple_scores_layout);
        method_layout[2] = (LinearLayout) dialogView.findViewById(R.id.point_buy_scores_layout);
        method_layout[3] = (LinearLayout) dialogView.findViewById(R.id.roll_scores_layout);
        racial_choice_layout = (LinearLayout) dialogView.findViewById(R.id.racial_choice_layout);
        racial_bonus_textView = (TextView) dialogView.findViewById(R.id.racial_bonus_textView);
        ability_title_textView = (TextView) dialogView.findViewById(R.id.ability_title_textView);
        racial_title_textView = (TextView) dialogView.findViewById(R.id.racial_title_textView);
        buy_points_title_textView = (TextView) dialogView.findViewById(R.id.buy_points_title_textView);
        buy_remaining_textView = (TextView) dialogView.findViewById(R.id.buy_points_remaining_textView);
        parent.setType(racial_bonus_textView, 0);
        parent.setType(ability_title_textView, 1);
        parent.setType(racial_title_textView, 1);
        parent.setType(buy_points_title_textView, 1);
        parent.setType(buy_remaining_textView, 1);
        parent.setType(roll_button, 0);
        racial_bonus_textView.setVisibility(View.GONE);
        for (int ii = 0; ii < 4; ii++) {
            parent.setType(method_radioButton[ii], 0);
            if (ii < 2) {
                parent.setType(dice_count_radioButton[ii], 0);
            }
        }

        for (int ii = 0; ii < 6; ii++) {
            int resourceId = getResources().getIdentifier("score" + Integer.toString(ii+1) + "_textView", "id", getActivity().getPackageName());
            ability_names_textView[ii] = (TextView) dialogView.findViewById(resourceId);
            parent.setType(ability_names_textView[ii], 0);
        }

        // The position arrays hold indexes into this array to label the rows.
        ability_names = getResources().getStringArray(R.array.ability_array);

        abilityCheckboxList = new ArrayList<>();
        combinedAbilityList = new ArrayList<>();
        if (customManager != null) {
            List<CustomRace.AbilityScoreBonus> fullItemAbilityList = new ArrayList<>();

            fullItemAbilityList.addAll(customManager.getCreationRace().getAbilityScores());
            if (customManager.getCreationSubrace() != null) {
                fullItemAbilityList.addAll(customManager.getCreationSubrace().getAbilityScores());
            }

            CustomRace.AbilityScoreBonus combinedItem = new CustomRace.AbilityScoreBonus();

            for (int ii = 0; ii < fullItemAbilityList.size(); ii++) {
                Log.i("Bonus Loop", "" + ii);
                // Bonuses with no choices are merged into one fixed item. Each bonus that needs a
                // choice keeps its own checkbox row.
                if (fullItemAbilityList.get(ii).choices == 0) {
                    Log.i("Bonus Choice 0", "" + ii);
                    combinedItem.combine(fullItemAbilityList.get(ii));
                } else {
                    Log.i("Bonus Choice !0", "" + ii);
                    combinedAbilityList.add(fullItemAbilityList.get(ii));
                }
            }

            if (!combinedItem.isEmpty()) {
                // The merged item goes at index 0, so it comes before the choice bonuses in both
                // the list and the checkbox rows.
                combinedAbilityList.add(0, combinedItem);
            }

            for (int ii = 0; ii < combinedAbilityList.size(); ii++) {
                CustomAbilityCheckboxEntry tempAbilityCheckboxEntry = new CustomAbilityCheckboxEntry(dialogView.getContext());
                tempAbilityCheckboxEntry.setAbilityScoreBonus(combinedAbilityList.get(ii));
                abilityCheckboxList.add(tempAbilityCheckboxEntry);
                if (creationManager != null) {
                    if (creationManager.racialAbilityBonusSelections != null) {
                        // Saved selections are applied only when their count matches the current
                        // bonus list. Otherwise the entries keep their defaults.
                        if (creationManager.racialAbilityBonusSelections.size() == combinedAbilityList.size()) {
                            tempAbilityCheckboxEntry.setSelections(creationManager.racialAbilityBonusSelections.get(ii));
                        }
                    }
                }
                racial_choice_layout.addView(tempAbilityCheckboxEntry);
            }
        }

        // Both listeners are attached before the radio groups are checked below, so the check
        // fires scoreMethodChangeListener. That shows the right layout and fills the rows.
        roll_button.setOnClickListener(rollDiceListener);
        method_radioGroup.setOnCheckedChangeListener(scoreMethodChangeListener);

        method = 0;
        if (creationManager != null) {
            method = creationManager.abilityScoreMethod;
            // A negative saved method means nothing was saved, so the defaults stay and the method
            // falls back to custom entry.
            if (method >= 0) {
                for (int ii = 0; ii < 6; ii++) {
                    ability_score[ii] = creationManager.abilityScores[ii];
                    roll_array_scores[ii] = creationManager.abilityScores[ii];
                    buy_array_scores[ii] = creationManager.abilityScores[ii];
                    // Rebuilds the spent budget from each restored score, clamped to 8 to 15. A
                    // score of 14 gives 6, then 6 plus 1 more, so 7 points. A score of 15 gives 7
                    // plus 2, so 9 points. This matches getPointBuyCost summed step by step from
                    // 8.
                    int increaseCost = Math.min(Math.max(buy_array_scores[ii] - 8, 0), 7);
                    point_buy -= increaseCost;
                    if (increaseCost >= 6) {
                        point_buy -= increaseCost - 5;
                    }
                    // Raising stays enabled below 15, and lowering is enabled above 8.
                    buy_change_button[ii].setEnabled(increaseCost < 7);
                    buy_change_button[ii+6].setEnabled(increaseCost > 0);
                }
                simple_array_position = creationManager.getStandardArrayPositions();
            } else {
                method = 0;
            }
        }

        // The dice choice isn't restored. It always starts on the plain roll.
        dice_radioGroup.check(dice_count_radioButton[0].getId());
        // method indexes the radio button array, so it must be 0 to 3 here.
        method_radioGroup.check(method_radioButton[method].getId());

        for (int ii = 0; ii < 6; ii++) {
            // Slots start at 8 unless scores were restored above.
            if (creationManager == null || creationManager.abilityScoreMethod < 0) {
                ability_score[ii] = 8;
            }
            custom_score_editText[ii].setText(Integer.toString(ability_score[ii]));
            // The watcher is added after setText, so filling the fields here doesn't run through
            // onTextChanged.
            custom_score_editText[ii].addTextChangedListener(allStatsChangeListener);
        }
        bonusChosen = 0;

        builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                changeStats();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                goBack();
            }
        });

        Dialog dialog = builder.create();
        // Cancellation is turned off on both the Dialog and the DialogFragment, so back presses
        // and outside touches don't dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    //Text Change Listeners
    private TextWatcher allStatsChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or non-numeric text counts as 3.
            int newScore;
            try {
                newScore = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                newScore = 3;
            }

            for (int ii = 0; ii < 6; ii++) {
                // Finds the field being edited by comparing the hash code of the changed text with
                // each field's text. Setting ii to 6 stops at the first match.
                if (s.hashCode() == custom_score_editText[ii].getText().hashCode()) {
                    ability_score[ii] = newScore;
                    ii = 6;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private RadioGroup.OnCheckedChangeListener scoreMethodChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each branch sets method and shows only that method's layout.
            if (method_radioButton[0].getId() == checkedId) {
                method = 0;
                method_layout[0].setVisibility(View.VISIBLE);
                method_layout[1].setVisibility(View.GONE);
                method_layout[2].setVisibility(View.GONE);
                method_layout[3].setVisibility(View.GONE);
            } else if (method_radioButton[1].getId() == checkedId) {
                method = 1;
                method_layout[0].setVisibility(View.GONE);
                method_layout[1].setVisibility(View.VISIBLE);
                method_layout[2].setVisibility(View.GONE);
                method_layout[3].setVisibility(View.GONE);
            } else if (method_radioButton[2].getId() == checkedId) {
                method = 2;
                method_layout[0].setVisibility(View.GONE);
                method_layout[1].setVisibility(View.GONE);
                method_layout[2].setVisibility(View.VISIBLE);
                method_layout[3].setVisibility(View.GONE);
            } else if (method_radioButton[3].getId() == checkedId) {
                method = 3;
                method_layout[0].setVisibility(View.GONE);
                // Rolled scores are arranged in the same rows as the standard array. So the roll
                // method shows the simple layout together with the roll controls.
                method_layout[1].setVisibility(View.VISIBLE);
                method_layout[2].setVisibility(View.GONE);
                method_layout[3].setVisibility(View.VISIBLE);
            }
            updateStatChoices();
        }
    };

    /**
     * Redraws only what the current method shows. Method 0 needs nothing because its EditTexts
     * already hold the values.
     */
    private void updateStatChoices() {
        for (int ii = 0; ii < 6; ii++) {
            if (method == 1) {
                simple_score_textView[ii].setText(Integer.toString(simple_array_scores[ii]));
                // Scores stay fixed per row, and only the ability label follows the position
                // array.
                simple_ability_textView[ii].setText(ability_names[simple_array_position[ii]]);
            } else if (method == 2) {
                buy_score_textView[ii].setText(Integer.toString(buy_array_scores[ii]));
            } else if (method == 3) {
                simple_score_textView[ii].setText(Integer.toString(roll_array_scores[ii]));
                simple_ability_textView[ii].setText(ability_names[roll_array_position[ii]]);
            }
        }
        if (method == 2) {
            buy_remaining_textView.setText(Integer.toString(point_buy));
            // A negative remaining budget is shown in red. Nothing prevents overspending.
            if (point_buy >= 0) {
                buy_remaining_textView.setTextColor(Color.BLACK);
            } else {
                buy_remaining_textView.setTextColor(Color.RED);
            }
        }
    }

    View.OnClickListener simpleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int buttonPosition = -1;
            for (int btnLoop = 0; btnLoop < 12; btnLoop++) {
                if (v.getId() == simple_move_button[btnLoop].getId()) {
                    buttonPosition = btnLoop;
                    btnLoop = 12;
                }
            }
            // Up on row 0 and down on row 5 (index 11) have no neighbour to swap with, so they are
            // ignored.
            if (buttonPosition == -1 || buttonPosition == 0 || buttonPosition == 11) {
                return;
            }
            int newPosition;
            int temp;
            if(method == 1) {
                // Up on row r swaps the abilities of rows r and r-1. With positions {0,1,2,3,4,5},
                // up on row 2 gives {0,2,1,3,4,5}, so ability 2 now gets 14 and ability 1 gets 13.
                if (buttonPosition < 6) {
                    newPosition = buttonPosition - 1;
                    temp = simple_array_position[buttonPosition];
                    simple_array_position[buttonPosition] = simple_array_position[newPosition];
                    simple_array_position[newPosition] = temp;
                } else {
                    buttonPosition -= 6;
                    newPosition = buttonPosition + 1;
                    temp = simple_array_position[buttonPosition];
                    simple_array_position[buttonPosition] = simple_array_position[newPosition];
                    simple_array_position[newPosition] = temp;
                }
            } else {
                if (buttonPosition < 6) {
                    newPosition = buttonPosition - 1;
                    temp = roll_array_position[buttonPosition];
                    roll_array_position[buttonPosition] = roll_array_position[newPosition];
                    roll_array_position[newPosition] = temp;
                } else {
                    buttonPosition -= 6;
                    newPosition = buttonPosition + 1;
                    temp = roll_array_position[buttonPosition];
                    roll_array_position[buttonPosition] = roll_array_position[newPosition];
                    roll_array_position[newPosition] = temp;
                }
            }
            updateStatChoices();
        }
    };

    View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int buttonPosition = -1;
            for (int btnLoop = 0; btnLoop < 12; btnLoop++) {
                if (v.getId() == buy_change_button[btnLoop].getId()) {
                    buttonPosition = btnLoop;
                    btnLoop = 12;
                }
            }
            if (buttonPosition == -1) {
                return;
            }
            if (buttonPosition < 6) {
                if (buy_array_scores[buttonPosition] < 15) {
                    buy_array_scores[buttonPosition]++;
                    // Charges the cost of the new score after raising it. 8 to 9 costs 1, and 13
                    // to 14 costs 2.
                    point_buy -= getPointBuyCost(buy_array_scores[buttonPosition]);
                    if (buy_array_scores[buttonPosition] >= 15) {
                        buy_change_button[buttonPosition].setEnabled(false);
                    }
                    // Raising a score always makes lowering possible again.
                    if (!buy_change_button[buttonPosition + 6].isEnabled()) {
                        buy_change_button[buttonPosition + 6].setEnabled(true);
                    }
                }
            } else {
                int changePosition = buttonPosition - 6;
                if (buy_array_scores[changePosition] > 8) {
                    // Refunds the cost of the current score before lowering, so 14 to 13 gives
                    // back 2 and undoes the matching raise exactly.
                    point_buy += getPointBuyCost(buy_array_scores[changePosition]);
                    buy_array_scores[changePosition]--;
                    if (buy_array_scores[changePosition] <= 8) {
                        buy_change_button[buttonPosition].setEnabled(false);
                    }
                    if (!buy_change_button[changePosition].isEnabled()) {
                        buy_change_button[changePosition].setEnabled(true);
                    }
                }
            }
            updateStatChoices();
        }
    };

    View.OnClickListener rollDiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rollStats();
        }
    };

    /**
     * Fills all six roll rows at once. The row positions are kept, so the new scores land on the
     * abilities already arranged.
     */
    private void rollStats() {
        for (int ii = 0; ii < 6; ii++) {
            int[] diceRolls = new int[]{roller.nextInt(6) + 1, roller.nextInt(6) + 1, roller.nextInt(6) + 1, roller.nextInt(6) + 1};
            if (dice_radioGroup.getCheckedRadioButtonId() == dice_count_radioButton[1].getId()) {
                // With drop-one checked, the dice are sorted in ascending order, so indexes 1 to 3
                // skip the lowest. Rolls {2,6,1,4} sort to {1,2,4,6} and total 12.
                Arrays.sort(diceRolls);
            }
            // Without sorting, the first die is simply left out. For {2,6,1,4} that is 6+1+4, so
            // 11.
            roll_array_scores[ii] = diceRolls[1] + diceRolls[2] + diceRolls[3];
        }
        updateStatChoices();
    }

    /**
     * Returns one selection list per checkbox row, in the order of combinedAbilityList. It is
     * empty when there is no customManager.
     */
    private List<List<Integer>> getCheckboxSelections() {
        List<List<Integer>> checkboxSelections = new ArrayList<>();
        if (customManager != null) {
            for (int ii = 0; ii < abilityCheckboxList.size(); ii++) {
                checkboxSelections.add(abilityCheckboxList.get(ii).getSelections());
            }
        }
        return checkboxSelections;
    }

    /**
     * Copies the active method's arrays into ability_score, and method 0 leaves it as typed. For
     * method 1 with positions {0,2,1,3,4,5}, row 1's 14 goes to ability 2 and row 2's 13 goes to
     * ability 1.
     */
    private void updateAbilityScores() {
        for (int ii = 0; ii < 6; ii++) {
            if (method == 1) {
                ability_score[simple_array_position[ii]] = simple_array_scores[ii];
            } else if (method == 2) {
                ability_score[ii] = buy_array_scores[ii];
            } else if (method == 3) {
                ability_score[roll_array_position[ii]] = roll_array_scores[ii];
            }
        }
    }

    /**
     * Next: hands the method, scores, bonus selections and bonus list to customManager.
     */
    private void changeStats() {
        if (customManager != null) {
            updateAbilityScores();
            List<List<Integer>> checkboxSelections = getCheckboxSelections();

            customManager.setCreationAbilityScoreChoices(method, ability_score, checkboxSelections, combinedAbilityList);
        }
    }

    /**
     * Back: saves the current choices into creationManager, where onCreateDialog reads them when
     * the dialog is built again, then steps back.
     */
    private void goBack() {
        if (customManager != null) {
            updateAbilityScores();
            List<List<Integer>> checkboxSelections = getCheckboxSelections();

            creationManager.abilityScoreMethod = method;
            creationManager.racialAbilityBonusSelections = checkboxSelections;
            // This stores a reference, so creationManager shares this dialog's score array instead
            // of holding a copy.
            creationManager.abilityScores = ability_score;
            customManager.goBackToLastCreationStep();
        }
    }

    /**
     * Cost of raising to the given score: 1 up to 13, and 2 for 14 or 15. Going from 8 to 15 costs
     * 5×1 + 2×2, so 9.
     */
    private int getPointBuyCost(int score) {
        int pointCost;
        if (score > 13) {
            pointCost = 2;
        } else {
            pointCost = 1;
        }
        return pointCost;
    }
}
