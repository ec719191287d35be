/*
 * Shows one race ability-score bonus as a title plus six ability checkboxes, and limits how many
 * boxes can be checked to the bonus's choices count. The layout is inflated into this view, and
 * its parts are picked up by child position, so the title and two rows of three boxes must keep
 * that order. setAbilityScoreBonus must run first. It stores the bonus that the row visibility,
 * box enabling, title text, checked-change listener and selection getter and setter all read. The
 * selections field counts checked boxes and is kept in step only by the listener.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAbilityCheckboxEntry extends LinearLayout {
    LinearLayout abilityLayout1;
    LinearLayout abilityLayout2;
    /**
     * Indexes 0 to 5 line up with bonus[i] and with the abbreviations used in updateTitle.
     */
    CheckBox[] abilityCheckbox = new CheckBox[6];
    TextView title;
    CustomRace.AbilityScoreBonus abilityScoreBonus;
    /**
     * Number of boxes currently checked, changed only by abilityCheckedChangeListener and compared
     * with abilityScoreBonus.choices to lock the remaining boxes.
     */
    int selections;

    public CustomAbilityCheckboxEntry(Context context) {
        super(context);
        DefaultSettings(context);
    }

    public CustomAbilityCheckboxEntry(Context context, AttributeSet attrs){
        super(context, attrs);
        DefaultSettings(context);
    }

    private void DefaultSettings(Context context) {
        //INFLATES LAYOUT/SETS ORIENTATION
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.custom_ability_checkbox_array,this,true);
        this.setOrientation(VERTICAL);

        // Relies on the inflated layout putting the title first and the two checkbox rows second
        // and third among this view's children; reordering the layout breaks these casts.
        title = (TextView)getChildAt(0);
        abilityLayout1 = (LinearLayout)getChildAt(1);
        abilityLayout2 = (LinearLayout)getChildAt(2);

        abilityCheckbox[0] = (CheckBox)abilityLayout1.getChildAt(0);
        abilityCheckbox[1] = (CheckBox)abilityLayout1.getChildAt(1);
        abilityCheckbox[2] = (CheckBox)abilityLayout1.getChildAt(2);
        abilityCheckbox[3] = (CheckBox)abilityLayout2.getChildAt(0);
        abilityCheckbox[4] = (CheckBox)abilityLayout2.getChildAt(1);
        abilityCheckbox[5] = (CheckBox)abilityLayout2.getChildAt(2);

        setType(title,Typeface.NORMAL);
        // Starts at zero because no box is checked yet; the listener is attached next, so every
        // later check is counted.
        selections = 0;
        for (int i = 0; i < 6; i++){
            abilityCheckbox[i].setOnCheckedChangeListener(abilityCheckedChangeListener);
            setType(abilityCheckbox[i],Typeface.NORMAL);
        }
    }

    /**
     * Null is ignored, leaving any earlier bonus and display as they were. With choices of zero
     * the checkbox rows are hidden, and only the fixed bonuses appear in the title.
     */
    public void setAbilityScoreBonus(CustomRace.AbilityScoreBonus abilityScoreBonus){
        if (abilityScoreBonus != null){
            this.abilityScoreBonus = abilityScoreBonus;
            abilityLayout1.setVisibility((abilityScoreBonus.choices > 0)?VISIBLE:GONE);
            abilityLayout2.setVisibility((abilityScoreBonus.choices > 0)?VISIBLE:GONE);
            disableUnusedCheckboxes();
            updateTitle();
        }
    }

    /**
     * Only boxes whose bonus[i] is positive can be picked. Nothing changes when choices is zero,
     * because the rows are hidden then.
     */
    public void disableUnusedCheckboxes(){
        if (abilityScoreBonus.choices > 0){
            for (int i = 0; i < 6; i++){
                abilityCheckbox[i].setEnabled((abilityScoreBonus.bonus[i]>0)?true:false);
            }
        }
    }

    public void updateTitle(){
        if (abilityScoreBonus != null && !abilityScoreBonus.isEmpty()) {
            String[] abilityAbbr = new String[6];
            abilityAbbr[0] = "Str";
            abilityAbbr[1] = "Dex";
            abilityAbbr[2] = "Con";
            abilityAbbr[3] = "Int";
            abilityAbbr[4] = "Wis";
            abilityAbbr[5] = "Cha";

            String[] choices = {"One","Two","Three","Four","Five"};

            String updatedTitle = "";
            // With choices above zero the title names the amount and how many abilities to pick,
            // e.g. a single bonus of 1 with choices 2 gives "+1 to Two:". The words array holds
            // only five entries, so choices of six or more give an empty title instead.
            if (abilityScoreBonus.choices > 0) {
                //One ability increases by + singleBonus
                int singleBonus = abilityScoreBonus.getSingleBonus();
                if (singleBonus > 0) {
                    if (abilityScoreBonus.choices < 6)
                        updatedTitle = "+" + Integer.toString(singleBonus) +
                                " to " + choices[abilityScoreBonus.choices - 1] + ":";
                    else
                        updatedTitle = "";
                } else if (singleBonus == 0 || singleBonus == -9994) {
                    // -9994 marks differing bonuses per ability
                    if (singleBonus == -9994) {
                        // Lists every ability, zeros included, with "or" before the last, e.g.
                        // bonuses 1,1,0,0,0,0 give "+1 Str, +1 Dex, 0 Con, 0 Int, 0 Wis, or 0
                        // Cha". A single bonus of exactly zero skips this and leaves the title
                        // empty.
                        List<String> bonusList = new ArrayList<String>();
                        for (int i = 0; i < 6; i++) {
                            String line = Integer.toString(abilityScoreBonus.bonus[i]) +
                                    " " + abilityAbbr[i];
                            if (abilityScoreBonus.bonus[i] > 0)
                                line = "+" + line;
                            bonusList.add(line);
                        }
                        for (int i = 0; i < bonusList.size(); i++) {
                            if (updatedTitle.length() > 0) {
                                updatedTitle += ", ";
                                if (i == bonusList.size() - 1)
                                    updatedTitle += "or ";
                            }
                            updatedTitle += bonusList.get(i);
                        }
                    }
                } else {
                    // Any other negative single bonus keeps the minus sign from toString, e.g. -1
                    // with choices 1 gives "-1 to One:".
                    if (abilityScoreBonus.choices < 6)
                        updatedTitle = Integer.toString(singleBonus) +
                                " to " + choices[abilityScoreBonus.choices - 1] + ":";
                    else
                        updatedTitle = "";
                }
            } else {
                // Without choices, each ability with a nonzero bonus other than the marker value
                // is listed, comma separated, e.g. bonuses 0,2,0,0,0,1 give "+2 Dex, +1 Cha".
                for (int i = 0; i < 6; i++) {
                    if (abilityScoreBonus.bonus[i] != 0 &&
                            abilityScoreBonus.bonus[i] != -9994) {
                        if (updatedTitle.length() > 0) updatedTitle += ", ";
                        updatedTitle += ((abilityScoreBonus.bonus[i] > 0) ? "+" : "") +
                                Integer.toString(abilityScoreBonus.bonus[i]) + " " + abilityAbbr[i];
                    }
                }
            }
            title.setText(updatedTitle);
        }
    }

    public void setType(TextView view, int type){
        view.setTypeface(Typeface.create(Typeface.SANS_SERIF, type));
    }

    /**
     * Returns the indexes 0 to 5 of checked boxes, or an empty list when there are no choices.
     * setAbilityScoreBonus must have stored a bonus first, since choices is read directly.
     */
    public List<Integer> getSelections(){
        List<Integer> selections = new ArrayList<>();
        if (abilityScoreBonus.choices > 0){
            for (int i = 0; i < 6; i++){
                if (abilityCheckbox[i].isChecked())
                    selections.add(i);
            }
        }
        return selections;
    }

    /**
     * Out-of-range indexes are skipped. Each setChecked goes through the listener, so the
     * selections count and the locking of other boxes stay in step. A duplicate or an already
     * checked box doesn't change state, so it isn't counted twice.
     */
    public void setSelections(List<Integer> selections){
        if (abilityScoreBonus.choices > 0) {
            for (int i = 0; i < selections.size(); i++) {
                int selection = selections.get(i);
                if (selection >= 0 && selection < 6)
                    abilityCheckbox[selection].setChecked(true);
            }
        }
    }

    /**
     * When the count reaches choices, only checked boxes stay enabled. On an uncheck at the limit,
     * positive-bonus boxes are re-enabled before the count drops. For example, with choices 2 and
     * two boxes checked, unchecking one compares 2 == 2, reopens the options, then sets the count
     * to 1.
     */
    public CompoundButton.OnCheckedChangeListener abilityCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                selections++;
                if (selections == abilityScoreBonus.choices){
                    for (int i = 0; i < 6; i++)
                        abilityCheckbox[i].setEnabled(abilityCheckbox[i].isChecked());
                }
            } else {
                if (selections == abilityScoreBonus.choices){
                    for (int i = 0; i < 6; i++)
                        abilityCheckbox[i].setEnabled((abilityScoreBonus.bonus[i]>0)?true:false);
                }
                selections--;
            }
        }
    };

}
