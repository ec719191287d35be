/*
 * Edits up to four hit-die groups, each a count and a die size, in the activity's hitDiceList. A
 * master checkbox shows the extra rows, and each extra row's checkbox opens the row after it. Only
 * a leading run of checked extras counts, so totalHitDiceTypes is 1 to 4. onCreateDialog copies
 * the list into hitDieNumber and hitDieSize, pads empty slots with 1d6, fills the views and calls
 * updateExtraDiceLayouts. Listeners then keep the arrays and dieChecked in step with the views. On
 * OK, setName brings the list in line with the first totalHitDiceTypes entries and refreshes the
 * defense fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetHitDiceDialog extends DialogFragment {

    /**
     * Index 0 is the base die row; indices 1 to 3 are the extra rows.
     */
    EditText[] hit_die_number_editText = new EditText[4], hit_die_size_editText = new EditText[4];
    TextView[] hit_die_d_textView = new TextView[4];
    CheckBox additional_hit_dice_checkBox;
    /**
     * Entry i of hit_die_checkBox, extra_dice_layout and dieChecked belongs to die row i+1, one
     * ahead of the EditText arrays.
     */
    CheckBox[] hit_die_checkBox = new CheckBox[3];
    TextView hit_dice_title_textView;
    LinearLayout[] extra_dice_layout = new LinearLayout[3];

    /**
     * Replaced by the list's arrays in onCreateDialog. The padding loop then writes up to index 3,
     * so those arrays need at least four slots.
     */
    int[] hitDieNumber = new int[4], hitDieSize = new int[4];
    /**
     * Read from the list when the dialog opens, then recomputed by updateExtraDiceLayouts as 1
     * plus the number of leading checked extras.
     */
    int totalHitDiceTypes;
    boolean[] dieChecked = new boolean[3];
    boolean additionalHitDieSizes;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.set_hit_dice_dialog, null);
        builder.setView(layoutView);
        final MainActivity mainActivity = (MainActivity)getActivity();

        // obtain views
        additional_hit_dice_checkBox = (CheckBox) layoutView.findViewById(R.id.additional_hit_dice_checkBox);
        extra_dice_layout[0] = (LinearLayout) layoutView.findViewById(R.id.extra_die1_layout);
        extra_dice_layout[1] = (LinearLayout) layoutView.findViewById(R.id.extra_die2_layout);
        extra_dice_layout[2] = (LinearLayout) layoutView.findViewById(R.id.extra_die3_layout);

        // get all hit die views
        for (int i = 0; i < 4; i++) {
            int resID;

            // get all hit_die_number_editText views
            resID = getResources().getIdentifier("hit_die" + Integer.toString(i+1) + "_amount_editText", "id", getActivity().getPackageName());
            hit_die_number_editText[i] = (EditText) layoutView.findViewById(resID);
            hit_die_number_editText[i].addTextChangedListener(hitDiceChangeListener);
            mainActivity.setType(hit_die_number_editText[i], 0);

            // get all hit_die_size_editText views
            resID = getResources().getIdentifier("hit_die" + Integer.toString(i+1) + "_size_editText", "id", getActivity().getPackageName());
            hit_die_size_editText[i] = (EditText) layoutView.findViewById(resID);
            hit_die_size_editText[i].addTextChangedListener(hitDiceChangeListener);
            mainActivity.setType(hit_die_size_editText[i], 0);

            // get all 'd' textViews
            resID = getResources().getIdentifier("hit_die" + Integer.toString(i+1) + "_d_textView", "id", getActivity().getPackageName());
            hit_die_d_textView[i] = (TextView) layoutView.findViewById(resID);
            mainActivity.setType(hit_die_d_textView[i], 0);

            // get all checkBox views
            if (i < 3) {
                // Named from 2 because the first die has no checkbox, e.g. i=0 gives
                // "hit_die2_checkBox".
                resID = getResources().getIdentifier("hit_die" + Integer.toString(i+2) + "_checkBox", "id", getActivity().getPackageName());
                hit_die_checkBox[i] = (CheckBox) layoutView.findViewById(resID);
                hit_die_checkBox[i].setOnCheckedChangeListener(extraHitDieChangeListener);
                mainActivity.setType(hit_die_checkBox[i], 0);
            }
        }

        // get hit_dice_title_textView
        hit_dice_title_textView = (TextView) layoutView.findViewById(R.id.hit_dice_title_textView);
        mainActivity.setType(hit_dice_title_textView, 1);
        mainActivity.setType(additional_hit_dice_checkBox, 0);

        // get number of hit die types from HitDiceList
        totalHitDiceTypes = mainActivity.allData.hitDiceList.count();
        additionalHitDieSizes = totalHitDiceTypes>1;

        // set checkbox bools
        dieChecked[0] = totalHitDiceTypes>1;
        dieChecked[1] = totalHitDiceTypes>2;
        dieChecked[2] = totalHitDiceTypes>3;
        // get numbers from HitDiceList
        hitDieNumber = mainActivity.allData.hitDiceList.getAllNumbers();
        hitDieSize = mainActivity.allData.hitDiceList.getAllSizes();
        // fill in holes in both lists
        for (int i = totalHitDiceTypes; i < 4; i++)
        {
            hitDieNumber[i] = 1;
            hitDieSize[i] = 6;
        }

        // set checkBox for additional dice
        additional_hit_dice_checkBox.setChecked(totalHitDiceTypes > 1);

        for (int i = 0; i < 4; i++)
        {
            // set editText boxes
            hit_die_number_editText[i].setText(Integer.toString(hitDieNumber[i]));
            hit_die_size_editText[i].setText(Integer.toString(hitDieSize[i]));
        }

        // this sets everything up appropriately
        // unchecked extra dice become disabled, checked ones get enabled
        updateExtraDiceLayouts();

        // set listeners
        additional_hit_dice_checkBox.setOnCheckedChangeListener(additionalHitDiceChangeListener);

        // set listener for button
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setName();
            }
        });

        return builder.create();
    }

    /**
     * index is the extra-die index 0 to 2 and addresses row index+1 in the view arrays.
     */
    private void enableExtraDieBox (boolean enable, int index){
        hit_die_number_editText[index + 1].setEnabled(enable);
        hit_die_d_textView[index + 1].setEnabled(enable);
        hit_die_size_editText[index + 1].setEnabled(enable);
    }

    /**
     * Clearing one extra clears every later one. For example, dieChecked {true, false, true} takes
     * the second branch, forces dieChecked[2] false and sets the total to 2. A row's layout is
     * shown once the previous die is checked, so its checkbox can be ticked, but its fields are
     * enabled only when its own checkbox is checked.
     */
    private void updateExtraDiceLayouts () {
        if (additionalHitDieSizes) {
            extra_dice_layout[0].setVisibility(LinearLayout.VISIBLE);
            // each checked die reveals the layout of the next one
            if (!dieChecked[0]) {
                dieChecked[1] = false;
                dieChecked[2] = false;
                totalHitDiceTypes = 1;
                extra_dice_layout[1].setVisibility(LinearLayout.GONE);
                extra_dice_layout[2].setVisibility(LinearLayout.GONE);
            } else if (!dieChecked[1]) {
                dieChecked[2] = false;
                totalHitDiceTypes = 2;
                extra_dice_layout[1].setVisibility(LinearLayout.VISIBLE);
                extra_dice_layout[2].setVisibility(LinearLayout.GONE);
            } else if (!dieChecked[2]) {
                totalHitDiceTypes = 3;
                extra_dice_layout[1].setVisibility(LinearLayout.VISIBLE);
                extra_dice_layout[2].setVisibility(LinearLayout.VISIBLE);
            } else {
                totalHitDiceTypes = 4;
                extra_dice_layout[1].setVisibility(LinearLayout.VISIBLE);
                extra_dice_layout[2].setVisibility(LinearLayout.VISIBLE);
            }
        } else {
            // With the master box off, every extra is cleared and hidden, and only the base die
            // counts.
            for (int i=0; i<3; i++)
            {
                dieChecked[i] = false;
                extra_dice_layout[i].setVisibility(LinearLayout.GONE);
            }
            extra_dice_layout[0].setVisibility(LinearLayout.GONE);
            totalHitDiceTypes = 1;
        }

        for (int i = 0; i < 3; i++)
        {
            // set extra dice boxes and checkboxes
            enableExtraDieBox(dieChecked[i], i);

            // The guard stops recursion. setChecked fires extraHitDieChangeListener, which calls
            // this method again; the nested call finds dieChecked already matching and syncs all
            // boxes, so later iterations skip setChecked.
            if (hit_die_checkBox[i].isChecked() != dieChecked[i])
                hit_die_checkBox[i].setChecked(dieChecked[i]);
        }
    }

    /**
     * Walks the four slots. Slots below totalHitDiceTypes are added with addDie if the list lacks
     * them, or rewritten with setDie if their count or size differs. Slots that existed before but
     * are now beyond the total are removed. Unlike the other dialogs, it sets no saveToDB bit.
     */
    private void setName () {
        // don't need to do anything if canceled
        final MainActivity mainActivity = (MainActivity)getActivity();
        // Captured first, because count() is read again while dice are removed.
        int oldTotal = mainActivity.allData.hitDiceList.count();
        for (int i = 0; i < 4; i++) {
            if (i < totalHitDiceTypes) {
                if (i >= mainActivity.allData.hitDiceList.count()) {
                    mainActivity.allData.hitDiceList.addDie(hitDieNumber[i], hitDieSize[i]);
                } else if (mainActivity.allData.hitDiceList.getNumber(i) != hitDieNumber[i]
                        || mainActivity.allData.hitDiceList.getSize(i) != hitDieSize[i]) {
                    mainActivity.allData.hitDiceList.setDie(i, hitDieNumber[i], hitDieSize[i], hitDieNumber[i]);
                }
            } else {
                // Removes the last entry each time. For example, going from 3 types to 1 removes
                // index 2 at i=1 and index 1 at i=2, while i=3 is not below oldTotal and is
                // skipped.
                if (i < oldTotal)
                    mainActivity.allData.hitDiceList.removeDie(mainActivity.allData.hitDiceList.count() - 1);
            }
        }

        mainActivity.updateDefenseFragment(true);
    }

    private TextWatcher hitDiceChangeListener = new TextWatcher() {
        // Tracks changes to the hit die number and size EditText boxes
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // this updates whenever the text is changed in any manner, like pressing a key

            // get new number
            int newHitDie = 0;
            try
            {
                // "8" gives 8; an empty or non-numeric box gives 0.
                newHitDie = Integer.parseInt(s.toString());
            }
            catch (NumberFormatException e)
            {
                newHitDie = 0;
            }

            // find out whether a hit die number or size got changed
            // update current values
            for (int i = 0; i < 4; i++)
            {
                // The Editable passed in is matched by identity against each box's getText() to
                // find which array slot to update.
                if (s == hit_die_number_editText[i].getText()) {
                    hitDieNumber[i] = newHitDie;
                    // Setting i to 4 ends the loop after the first match.
                    i = 4;
                }else if (s == hit_die_size_editText[i].getText()) {
                    hitDieSize[i] = newHitDie;
                    i = 4;
                }
            }

            // no need to update dice layout, as no size changed
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private CompoundButton.OnCheckedChangeListener additionalHitDiceChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // triggers an update to the extra dice layouts every time a change is made
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // get checkBox status
            additionalHitDieSizes = isChecked;

            updateExtraDiceLayouts();
        }
    };

    private CompoundButton.OnCheckedChangeListener extraHitDieChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Triggers an update to dieChecked every time a change is made
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // find out which extra die checkBox got changed
            // update current values
            if (buttonView.getId() == hit_die_checkBox[0].getId()) {
                dieChecked[0] = isChecked;
            } else if (buttonView.getId() == hit_die_checkBox[1].getId()) {
                dieChecked[1] = isChecked;
            } else if (buttonView.getId() == hit_die_checkBox[2].getId()) {
                dieChecked[2] = isChecked;
            }

            updateExtraDiceLayouts();
        }
    };
}
