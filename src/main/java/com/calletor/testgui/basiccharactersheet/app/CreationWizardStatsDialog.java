/*
 * Shows a dialog that cannot be cancelled, in which the user sets six ability scores by one of
 * four methods: typed custom values, reordering a fixed array, point buy, or dice rolls. The user
 * can also pick optional racial bonuses. onCreateDialog binds every view by a constructed resource
 * name and attaches the listeners. Those listeners change the arrays that belong to each method
 * and the shared `method` field, then call updateStatChoices to redraw the preview.
 * setRacialBonusText fills racialBonus from raceCode and subraceCode once, at creation. The OK
 * button runs changeStats, which reads `method` to choose the source arrays, adds the racial
 * bonuses and pushes the final scores into MainActivity.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.Random;

public class CreationWizardStatsDialog extends DialogFragment
{
            /**
             * Selected method: 0 custom, 1 simple array, 2 point buy, 3 dice roll. It is set by
             * scoreMethodChangeListener and read by updateStatChoices, changeStats and
             * simpleClickListener.
             */
            int method;

    RadioGroup method_radioGroup;
                RadioGroup dice_radioGroup;
                Button roll_button;

    TextView array_stats_textView;
                TextView buy_remaining_textView;
                TextView ability_title_textView;
                TextView array_title_textView;
                TextView buy_points_title_textView;
                TextView racial_title_textView;
                TextView racial_bonus_textView;

    /**
     * Index k of every six-element array in this class refers to the same ability row k, built
     * from the resource names numbered k+1.
     */
    EditText[] custom_score_editText = new EditText[6];

    LinearLayout[] racial_bonus_layout = new LinearLayout[2];
    CheckBox[] ability_bonus_checkBox = new CheckBox[6];

    TextView[] ability_names_textView = new TextView[6];

    RadioButton[] method_radioButton = new RadioButton[4];
                LinearLayout[] method_layout = new LinearLayout[4];

    TextView[] simple_ability_textView = new TextView[6];
                TextView[] simple_score_textView = new TextView[6];
                /**
                 * Entries 0 to 5 are the up buttons for rows 0 to 5, and entries 6 to 11 are the
                 * matching down buttons. The click listeners depend on this offset of 6.
                 */
                Button[] simple_move_button = new Button[12];

    TextView[] buy_ability_textView = new TextView[6];
                TextView[] buy_score_textView = new TextView[6];
                /**
                 * Same layout as simple_move_button: 0 to 5 raise a score and 6 to 11 lower the
                 * score in row index minus 6.
                 */
                Button[] buy_change_button = new Button[12];

    RadioButton[] dice_count_radioButton = new RadioButton[2];

    String ability_names[];

                /**
                 * Final base score per ability index before racial bonuses. Method 0 writes it
                 * live from the text fields, and changeStats overwrites it for methods 1 to 3.
                 */
                int[] ability_score = new int[6];
                /**
                 * Indexed by the new score minus 8, so index 0 is never read. Raising a score from
                 * 8 to 13 costs 1 per step and each step to 14 and 15 costs 2, so 8 to 15 costs 9
                 * in total.
                 */
                int[] point_buy_costs = {1,1,1,1,1,1,2,2};
                /**
                 * Maps each display row to an ability index. Row k's score from
                 * simple_array_scores goes to ability simple_array_position[k]. The up and down
                 * buttons only swap entries, so it stays a permutation of 0 to 5.
                 */
                int[] simple_array_position = {0,1,2,3,4,5};
                int[] roll_array_position = {0,1,2,3,4,5};
                /**
                 * Scores stay fixed in descending order per row; only the assignment to abilities
                 * moves.
                 */
                int[] simple_array_scores = {15,14,13,12,10,8};
                /**
                 * Holds the same values as the simple array until rollStats replaces them with
                 * dice totals.
                 */
                int[] roll_array_scores = {15,14,13,12,10,8};
                int[] buy_array_scores = {8,8,8,8,8,8};
                /**
                 * Points left out of a 27-point budget. The up button does not check this value,
                 * so it can go negative, and updateStatChoices then shows it in red.
                 */
                int point_buy = 27;
                Random roller = new Random();
    int raceCode;
    int subraceCode;
    /**
     * Bonus per ability index (0 Str, 1 Dex, 2 Con, 3 Int, 4 Wis, 5 Cha, matching the labels set
     * in setRacialBonusText). setRacialBonusText adds the fixed bonuses, and changeStats adds the
     * checked ones at confirmation.
     */
    int[] racialBonus = {0,0,0,0,0,0};
    /**
     * Amount added for each checked racial-bonus box in changeStats.
     */
    int CHOSEN_RACIAL_BOOST = 1;
                /**
                 * Number of racial-bonus boxes currently checked. Once it reaches 2, the remaining
                 * unchecked boxes are disabled.
                 */
                int bonusChosen;

    /**
     * Builds the dialog in this order: bind views and listeners, pick defaults, fill the racial
     * text, seed custom scores at 8, then add the OK handler. All 12 point-buy down buttons start
     * disabled because every buy score starts at the floor of 8.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_layout = inflater.inflate(
                R.layout.creation_wizard_stats_dialog,
                null);

        builder.setView(dialog_layout);

        MainActivity thisHolder = ((MainActivity) getActivity());

                int textTypeConst = 0;
                int resourceId;

        // A single pass over the six ability rows looks up each widget by a name built from row
        // number num+1, for example "simple_up3_button" for num 2.
        for(int num=0; num<6; num++)
        {
            resourceId = getResources().getIdentifier(
                    "custom_score"+Integer.toString(num+1)+"_editText",
                    "id", getActivity().getPackageName());
            custom_score_editText[num] = (EditText)
                    dialog_layout.findViewById(resourceId);
            thisHolder.setType(custom_score_editText[num], textTypeConst);

                        resourceId = getResources().getIdentifier(
                "racial_ability_bonus"+Integer.toString(num+1)+"_checkBox",
                "id", getActivity().getPackageName());
        ability_bonus_checkBox[num] = (CheckBox)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(ability_bonus_checkBox[num], textTypeConst);
        ability_bonus_checkBox[num].setOnCheckedChangeListener(
                racialBonusChangeListener);

                        resourceId = getResources().getIdentifier(
                "simple_ability"+Integer.toString(num+1)+"_textView",
                "id", getActivity().getPackageName());
        simple_ability_textView[num] = (TextView)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(simple_ability_textView[num], 1);

        resourceId = getResources().getIdentifier(
                "simple_score"+Integer.toString(num+1)+"_textView",
                "id", getActivity().getPackageName());
        simple_score_textView[num] = (TextView)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(simple_score_textView[num], 1);

        resourceId = getResources().getIdentifier(
                "simple_up"+Integer.toString(num+1)+"_button",
                "id", getActivity().getPackageName());
        simple_move_button[num] = (Button)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(simple_move_button[num], textTypeConst);
        simple_move_button[num].setOnClickListener(simpleClickListener);

        resourceId = getResources().getIdentifier(
                "simple_down"+Integer.toString(num+1)+"_button",
                "id", getActivity().getPackageName());
        // The down button for row num goes into slot num+6, keeping the offset that
        // simpleClickListener uses to tell up from down.
        simple_move_button[num+6] = (Button)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(simple_move_button[num+6], textTypeConst);
        simple_move_button[num+6].setOnClickListener(simpleClickListener);

                        resourceId = getResources().getIdentifier(
                "point_buy_ability"+Integer.toString(num+1)+"_textView",
                "id", getActivity().getPackageName());
        buy_ability_textView[num] = (TextView)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(buy_ability_textView[num], 1);

        resourceId = getResources().getIdentifier(
                "point_buy_score"+Integer.toString(num+1)+"_textView",
                "id", getActivity().getPackageName());
        buy_score_textView[num] = (TextView)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(buy_score_textView[num], 1);

        resourceId = getResources().getIdentifier(
                "point_buy_up"+Integer.toString(num+1)+"_button",
                "id", getActivity().getPackageName());
        buy_change_button[num] = (Button)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(buy_change_button[num], textTypeConst);
        buy_change_button[num].setOnClickListener(buyClickListener);

        resourceId = getResources().getIdentifier(
                "point_buy_down"+Integer.toString(num+1)+"_button",
                "id", getActivity().getPackageName());
        buy_change_button[num+6] = (Button)
                dialog_layout.findViewById(resourceId);
        // Starts disabled because buy_array_scores begins at 8, the lowest score the down handler
        // allows.
        buy_change_button[num+6].setEnabled(false);
        thisHolder.setType(buy_change_button[num+6], textTypeConst);
        buy_change_button[num+6].setOnClickListener(buyClickListener);
    }

    method_radioGroup = (RadioGroup) dialog_layout.findViewById(
            R.id.ability_scores_method_radioGroup);
    dice_radioGroup = (RadioGroup) dialog_layout.findViewById(
            R.id.dice_roll_radioGroup);
    roll_button = (Button) dialog_layout.findViewById(
            R.id.roll_stats_button);

    method_radioButton[0] = (RadioButton) dialog_layout.findViewById(
            R.id.custom_stats_radio);
    method_radioButton[1] = (RadioButton) dialog_layout.findViewById(
            R.id.simple_stats_radio);
    method_radioButton[2] = (RadioButton) dialog_layout.findViewById(
            R.id.point_stats_radio);
    method_radioButton[3] = (RadioButton) dialog_layout.findViewById(
            R.id.roll_stats_radio);
    dice_count_radioButton[0] = (RadioButton) dialog_layout.findViewById(
            R.id.original_roll_radio);
    dice_count_radioButton[1] = (RadioButton) dialog_layout.findViewById(
            R.id.drop_one_roll_radio);

    method_layout[0] = (LinearLayout) dialog_layout.findViewById(
            R.id.custom_scores_layout);
    method_layout[1] = (LinearLayout) dialog_layout.findViewById(
            R.id.simple_scores_layout);
    method_layout[2] = (LinearLayout) dialog_layout.findViewById(
            R.id.point_buy_scores_layout);
    method_layout[3] = (LinearLayout) dialog_layout.findViewById(
            R.id.roll_scores_layout);

    racial_bonus_layout[0] = (LinearLayout) dialog_layout.findViewById(
            R.id.racial_ability_bonus1_layout);
    racial_bonus_layout[1] = (LinearLayout) dialog_layout.findViewById(
            R.id.racial_ability_bonus2_layout);

    racial_bonus_textView = (TextView) dialog_layout.findViewById(
            R.id.racial_bonus_textView);
    ability_title_textView = (TextView) dialog_layout.findViewById(
            R.id.ability_title_textView);
    racial_title_textView = (TextView) dialog_layout.findViewById(
            R.id.racial_title_textView);
    array_title_textView = (TextView) dialog_layout.findViewById(
            R.id.array_title_textView);
    array_stats_textView = (TextView) dialog_layout.findViewById(
            R.id.array_stats_textView);
    buy_points_title_textView = (TextView) dialog_layout.findViewById(
            R.id.buy_points_title_textView);
    buy_remaining_textView = (TextView) dialog_layout.findViewById(
            R.id.buy_points_remaining_textView);

    thisHolder.setType(racial_bonus_textView, textTypeConst);
    thisHolder.setType(ability_title_textView, 1);
    thisHolder.setType(racial_title_textView, 1);
    thisHolder.setType(array_title_textView, 1);
    thisHolder.setType(array_stats_textView, textTypeConst);
    thisHolder.setType(buy_points_title_textView, 1);
    thisHolder.setType(buy_remaining_textView, 1);
    thisHolder.setType(roll_button, textTypeConst);

    // method_radioButton has four entries and dice_count_radioButton has two, so the num<2 guard
    // keeps the second array in bounds.
    for(int num=0; num<method_radioButton.length; num++)
    {
        thisHolder.setType(method_radioButton[num], textTypeConst);
        if(num<2)
            thisHolder.setType(dice_count_radioButton[num],textTypeConst);
    }

    for(int num=0; num<ability_names_textView.length; num++)
    {
        resourceId = getResources().getIdentifier(
                "score"+Integer.toString(num+1)+"_textView",
                "id", getActivity().getPackageName());
        ability_names_textView[num] = (TextView)
                dialog_layout.findViewById(resourceId);
        thisHolder.setType(ability_names_textView[num], textTypeConst);
    }

    // Ability names from resources, indexed by ability number. The position arrays pick from this
    // list to label each preview row.
    ability_names = getResources().getStringArray(R.array.ability_array);

    // The listeners are attached before the radio groups are checked, so a checked change made
    // below can drive layout visibility through scoreMethodChangeListener.
    roll_button.setOnClickListener(rollDiceListener);
    method_radioGroup.setOnCheckedChangeListener(scoreMethodChangeListener);

    method = 0;
    dice_radioGroup.check(dice_count_radioButton[0].getId());
    // Defaults to custom entry (method 0) with the plain roll option (dice button 0) selected.
    method_radioGroup.check(method_radioButton[method].getId());
    setRacialBonusText();

                // Each text field gets "8" before its watcher is attached, so this setText does
                // not reach allStatsChangeListener. ability_score is set to the same 8 directly to
                // keep the two in step.
                for(int num=0; num<6; num++)
                {
                    ability_score[num] = 8;
                    custom_score_editText[num].setText(Integer.toString(8));
                    custom_score_editText[num].addTextChangedListener(
                            allStatsChangeListener);
                }

    bonusChosen = 0;

    // The only button. changeStats commits the scores for whichever method is selected when OK is
    // pressed.
    builder.setPositiveButton(R.string.alert_dialog_ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    changeStats();

                }
            });

    AlertDialog creationDialog = builder.create();

    // Back and outside touches are both blocked, so OK is the only way to close the dialog.
    setCancelable(false);
    creationDialog.setCanceledOnTouchOutside(false);

        return creationDialog;
    }

    /**
     * Chooses fixed racial bonuses from raceCode and, for most races, subraceCode, adding them
     * into racialBonus and setting the matching label. For example, raceCode 0 with subraceCode 0
     * adds 2 at index 2 and 1 at index 4, shown as "Con +2, Wis +1". Values are added to the
     * existing entries rather than replacing them.
     */
    private void setRacialBonusText() {
        String text = "Con +2, Str +1";
        switch (raceCode) {
            case 0:
                racialBonus[2] = 2;
                switch (subraceCode) {
                    case 0:
                        racialBonus[4] = 1;
                        text = "Con +2, Wis +1";
                        break;
                    case 1:
                        racialBonus[0] = 2;
                        text = "Con +2, Str +2";
                        break;
                    default:
                        racialBonus[0] = 1;
                        text = "Con +2, Str +1";
                        break;
                }
                break;
            case 1:
                text = "Dex +2, ";
                racialBonus[1] = 2;
                switch (subraceCode) {
                    case 0:
                        racialBonus[3] = 1;
                        text += "Int +1";
                        break;
                    case 1:
                        racialBonus[4] = 1;
                        text += "Wis +1";
                        break;
                    case 2:
                        racialBonus[5] = 1;
                        text += "Cha +1";
                        break;
                    default:
                        racialBonus[3] = 1;
                        text += "Int +1";
                        break;
                }
                break;
            case 2:
                text = "Dex +2, ";
                racialBonus[1] = 2;
                switch (subraceCode) {
                    case 0:
                        racialBonus[5] = 1;
                        text += "Cha +1";
                        break;
                    case 1:
                        racialBonus[2] = 1;
                        text += "Con +1";
                        break;
                    default:
                        racialBonus[4] = 1;
                        text += "Wis +1";
                        break;
                }
                break;
            case 3:
                // This branch gives no fixed bonus. It shows both checkbox rows, including the
                // sixth box, so the user picks two abilities that changeStats will raise by
                // CHOSEN_RACIAL_BOOST.
                if (subraceCode == 1) {
                    racial_bonus_layout[0].setVisibility(View.VISIBLE);
                    racial_bonus_layout[1].setVisibility(View.VISIBLE);
                    ability_bonus_checkBox[5].setVisibility(View.VISIBLE);
                    text = "+1 to two:";
                }
                else {
                    // Any other subrace gives +1 to all six abilities and leaves the checkbox rows
                    // as they are.
                    text = "Str +1, Dex +1, Con +1\nInt +1, Wis +1, Cha +1";
                    for (int num = 0; num < 6; num++)
                        racialBonus[num] = 1;
                }
                break;
            case 4:
                text = "Str +2, Cha +1";
                racialBonus[0] = 2;
                racialBonus[5] = 1;
                break;
            case 5:
                text = "Int +2, ";
                racialBonus[3] = 2;
                switch (subraceCode) {
                    case 0:
                        racialBonus[1] = 1;
                        text += "Dex +1";
                        break;
                    case 1:
                        racialBonus[2] = 1;
                        text += "Con +1";
                        break;
                    default:
                        racialBonus[1] = 1;
                        text += "Dex +1";
                        break;
                }
                break;
            case 6:
                // Cha gets +2 here and its checkbox is hidden, so the two chosen +1s must go to
                // other abilities.
                racial_bonus_layout[0].setVisibility(View.VISIBLE);
                racial_bonus_layout[1].setVisibility(View.VISIBLE);
                ability_bonus_checkBox[5].setVisibility(View.GONE);
                text = "Cha +2, +1 to two others:";
                racialBonus[5] = 2;
                break;
            case 7:
                text = "Str +2, Con +1";
                racialBonus[0] = 2;
                racialBonus[2] = 1;
                break;
            case 8:
                racialBonus[3] = 1;
                // Unlike the other races, this splits on a threshold: subrace codes below 10 give
                // Cha +2, and all others give Dex +2. Int +1 is added in both cases.
                if (subraceCode < 10) {
                    text = "Cha +2, Int +1";
                    racialBonus[5] = 2;
                } else {
                    text = "Dex +2, Int +1";
                    racialBonus[1] = 2;
                }
                break;
            case 9:
                text = "Dex +2, Wis +1";
                racialBonus[1] = 2;
                racialBonus[4] = 1;
                break;
            case 10:
                text = "Cha +2, Wis +1";
                racialBonus[5] = 2;
                racialBonus[4] = 1;
                break;
            case 11:
                text = "Con +2, ";
                racialBonus[2] = 2;
                switch (subraceCode) {
                    case 0:
                        racialBonus[1] = 1;
                        text += "Dex +1";
                        break;
                    case 1:
                        racialBonus[0] = 1;
                        text += "Str +1";
                        break;
                    case 2:
                        racialBonus[3] = 1;
                        text += "Int +1";
                        break;
                    default:
                        racialBonus[4] = 1;
                        text += "Wis +1";
                        break;
                }
                break;
            // Any raceCode outside 0 to 11 falls back to Str +2, Con +1.
            default:
                text = "Str +2, Con +1";
                racialBonus[0] = 2;
                racialBonus[2] = 1;
                break;
        }
        racial_bonus_textView.setText(text);
    }

    /**
     * Redraws the preview for the current method. Methods 1 and 3 share the simple views, so the
     * roll method reuses the ordering rows with its own arrays. Method 0 has no preview here
     * because its values come straight from the text fields.
     */
    private void updateStatChoices() {
        int num;

        // This updates the actual selections, shown in the preview section
        for(num=0; num<6; num++) {
            if (method == 1) {
                simple_score_textView[num].setText(
                        Integer.toString(simple_array_scores[num]));
                simple_ability_textView[num].setText(
                        ability_names[simple_array_position[num]]);
            } else if (method == 2) {
                buy_score_textView[num].setText(
                        Integer.toString(buy_array_scores[num]));
            } else if (method == 3) {
                simple_score_textView[num].setText(
                        Integer.toString(roll_array_scores[num]));
                simple_ability_textView[num].setText(
                        ability_names[roll_array_position[num]]);
            }
        }

        if(method==2) {
            // Update Buy score display
            buy_remaining_textView.setText(Integer.toString(point_buy));
            // Zero or more points left are shown in black; an overspent budget is shown in red.
            if(point_buy>=0)
                buy_remaining_textView.setTextColor(Color.BLACK);
            else
                buy_remaining_textView.setTextColor(Color.RED);
        }
    }

    /**
     * Rolls four d6 for each of the six rows and sums indexes 1 to 3. With the drop-one option,
     * the sort puts the lowest die at index 0 first, so it is the one dropped: rolls 2,5,1,6 sort
     * to 1,2,5,6 and give 13. Without it, the first die rolled is skipped instead: the same rolls
     * give 5+1+6 = 12.
     */
    private void rollStats() {
        int num, num2;
        int[] rolls = {0,0,0,0};
        for(num=0; num<6; num++) {
            for(num2=0; num2<rolls.length; num2++)
                rolls[num2] = roller.nextInt(6)+1;
            // The sort runs only for the drop-one option; otherwise the rolls keep the order they
            // were generated in.
            if (dice_radioGroup.getCheckedRadioButtonId() ==
                        dice_count_radioButton[1].getId())
                    Arrays.sort(rolls);

            roll_array_scores[num] = rolls[1] + rolls[2] + rolls[3];
        }
        updateStatChoices();
    }

    /**
     * Copies the chosen method's scores into ability_score, adds the racial bonuses and stores
     * each total in MainActivity, then has MainActivity apply racial features. For method 0 no
     * copy is needed because the text watcher already filled ability_score.
     */
    private void changeStats() {

        MainActivity thisHolder = ((MainActivity) getActivity());

        int num;
        for(num=0; num<6; num++) {
            // For ordered methods, row num's score goes to the ability in that row's position
            // slot. With positions {0,2,1,3,4,5}, ability 2 gets the second score, 14, and ability
            // 1 gets 13.
            if (method == 1) {
                ability_score[simple_array_position[num]] =
                        simple_array_scores[num];
            }
            else if (method == 2) {
                ability_score[num] = buy_array_scores[num];
            }
            else if (method == 3) {
                ability_score[roll_array_position[num]] =
                        roll_array_scores[num];
            }
        }

        // A checked box adds CHOSEN_RACIAL_BOOST to racialBonus itself before the sum is stored,
        // so a box that is also covered by the race's fixed bonus gains both.
        for(num=0; num<6; num++) {
            if (ability_bonus_checkBox[num].isChecked())
                racialBonus[num] += CHOSEN_RACIAL_BOOST;
            thisHolder.allData.abilityScores.setScore(num,
                    ability_score[num] + racialBonus[num]);
        }
        thisHolder.characterWizardSetRacialFeatures();
    }

    /**
     * Limits the user to two checked boxes. When the second box is checked, every unchecked box is
     * disabled. When one of two checked boxes is unchecked, the boxes are re-enabled before the
     * count drops, so the test sees 2 while leaving that state.
     */
    private CompoundButton.OnCheckedChangeListener racialBonusChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            int num;
            if (isChecked) {
                bonusChosen++;
                if (bonusChosen==2) {
                    for (num = 0; num<6; num++) {
                        // The isEnabled check leaves already-disabled boxes untouched, so only
                        // boxes that could still be picked get switched off.
                        if (!ability_bonus_checkBox[num].isChecked() &&
                                ability_bonus_checkBox[num].isEnabled()) {
                            ability_bonus_checkBox[num].setEnabled(false);
                        }
                    }
                }
            } else  {
                if (bonusChosen==2) {
                    for (num = 0; num < 6; num++) {
                        if (!ability_bonus_checkBox[num].isChecked() &&
                                !ability_bonus_checkBox[num].isEnabled()) {
                            ability_bonus_checkBox[num].setEnabled(true);
                        }
                    }
                }
                bonusChosen--;
            }
        }
    };

    /**
     * Keeps ability_score in step with the custom text fields on every edit. Text that does not
     * parse as an integer, such as an empty field, counts as 3.
     */
    private TextWatcher allStatsChangeListener = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            int num;
            int newScore = 3;
            try {
                newScore = Integer.parseInt(s.toString());
            } catch(NumberFormatException nfe) {
                newScore = 3;
            }
            for(num=0; num<6; num++) {
                // The edited field is found by comparing the watched text's hash code with each
                // field's current text. Setting num to 6 ends the loop after the first match.
                if (s.hashCode() == custom_score_editText[num].getText().hashCode()) {
                    ability_score[num] = newScore;
                    num = 6;
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Switches the visible input panel to match the chosen method and redraws the preview. The
     * roll method shows both the simple panel, whose rows order the rolled scores, and the roll
     * panel, which holds the dice options and roll button.
     */
    private RadioGroup.OnCheckedChangeListener scoreMethodChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (method_radioButton[0].getId() == checkedId) {
                // Custom scores
                method = 0;

                method_layout[0].setVisibility(View.VISIBLE);
                method_layout[1].setVisibility(View.GONE);
                method_layout[2].setVisibility(View.GONE);
                method_layout[3].setVisibility(View.GONE);
            }
            else if (method_radioButton[1].getId() == checkedId) {
                // Simple scores
                method = 1;

                method_layout[0].setVisibility(View.GONE);
                method_layout[1].setVisibility(View.VISIBLE);
                method_layout[2].setVisibility(View.GONE);
                method_layout[3].setVisibility(View.GONE);
            }
            else if (method_radioButton[2].getId() == checkedId) {
                // Point buy
                method = 2;

                method_layout[0].setVisibility(View.GONE);
                method_layout[1].setVisibility(View.GONE);
                method_layout[2].setVisibility(View.VISIBLE);
                method_layout[3].setVisibility(View.GONE);
            }
            else if (method_radioButton[3].getId() == checkedId) {
                // Roll dice
                method = 3;

                method_layout[0].setVisibility(View.GONE);
                method_layout[1].setVisibility(View.VISIBLE);
                method_layout[2].setVisibility(View.GONE);
                method_layout[3].setVisibility(View.VISIBLE);
            }

            updateStatChoices();
        }
    };

    // This is for the move buttons on simple and rolled stats
    View.OnClickListener simpleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int num;
            int buttonPos = -1;

            // Find which button was clicked
            for(num=0; num<12; num++) {
                // Stops at the first matching ID by setting num to 12. If no button matches,
                // buttonPos stays -1 and the click is ignored.
                if (v.getId() == simple_move_button[num].getId()) {
                    buttonPos = num;
                    num = 12;
                }
            }
            if (buttonPos==-1) return;


            // Any method other than 1 edits the roll order. These buttons are only shown for
            // methods 1 and 3.
            if(method==1) {
                // Scores are being swapped in the array of selections for Simple

                if (buttonPos < 6) {
                    // up button clicked for every except top score
                    num = simple_array_position[buttonPos];
                    // For example, with positions {0,1,2,3,4,5}, up on row 2 gives {0,2,1,3,4,5},
                    // so ability 2 now takes the row 1 score.
                    simple_array_position[buttonPos] =
                            simple_array_position[buttonPos - 1];
                    simple_array_position[buttonPos - 1] = num;
                } else {
                    // down button clicked for every except bottom score
                    num = simple_array_position[buttonPos - 6];
                    // A down button at index 6+k swaps row k with row k+1, the mirror of the up
                    // swap.
                    simple_array_position[buttonPos - 6] =
                            simple_array_position[buttonPos - 6 + 1];
                    simple_array_position[buttonPos - 6 + 1] = num;
                }
            }
            else {
                // Scores are being swapped in the array of selections for Rolled

                if (buttonPos < 6) {
                    // up button clicked for every except top score
                    num = roll_array_position[buttonPos];
                    roll_array_position[buttonPos] =
                            roll_array_position[buttonPos - 1];
                    roll_array_position[buttonPos - 1] = num;
                } else {
                    // down button clicked for every except bottom score
                    num = roll_array_position[buttonPos - 6];
                    roll_array_position[buttonPos - 6] =
                            roll_array_position[buttonPos - 6 + 1];
                    roll_array_position[buttonPos - 6 + 1] = num;
                }
            }

            updateStatChoices();
        }
    };

    // This is for the increment buttons on point buy stats
    View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int num;
            int buttonPos = -1;

            // Find which button was clicked
            for(num=0; num<12; num++) {
                if (v.getId() == buy_change_button[num].getId()) {
                    buttonPos = num;
                    num = 12;
                }
            }
            if (buttonPos==-1) return;

            if(buttonPos<6) {// up buttons
                if(buy_array_scores[buttonPos]<15) {
                    buy_array_scores[buttonPos]++;
                    // The cost is looked up after the increment, so the index is the new score
                    // minus 8.
                    point_buy -= point_buy_costs[buy_array_scores[buttonPos]-8];

                    // At the cap of 15, the row's up button is disabled. The down button is
                    // re-enabled whenever a score rises above 8.
                    if (buy_array_scores[buttonPos] >= 15) {
                        buy_change_button[buttonPos].setEnabled(false);
                    }
                    if (!buy_change_button[buttonPos+6].isEnabled()) {
                        buy_change_button[buttonPos+6].setEnabled(true);
                    }
                }
            }
            else {// down buttons
                if(buy_array_scores[buttonPos-6]>8) {
                    // The refund is read before the decrement: lowering 15 refunds
                    // point_buy_costs[7] = 2, the same amount charged to raise 14 to 15.
                    point_buy += point_buy_costs[buy_array_scores[buttonPos-6]-8];
                    buy_array_scores[buttonPos-6]--;

                    // Here buttonPos is the down button itself, so it is disabled at the floor,
                    // and buttonPos-6 is the row's up button, which is re-enabled.
                    if(buy_array_scores[buttonPos-6]<=8) {
                        buy_change_button[buttonPos].setEnabled(false);
                    }
                    if(!buy_change_button[buttonPos-6].isEnabled()) {
                        buy_change_button[buttonPos-6].setEnabled(true);
                    }
                }
            }
            updateStatChoices();
        }
    };

    /**
     * Each press rerolls all six scores. The row order kept in roll_array_position is not reset.
     */
    View.OnClickListener rollDiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rollStats();
        }
    };
}
