/*
 * Shows the hit points gained at first level or on a level up and hands the result to the custom
 * manager. The owner sets levelUp, hitDieSize, lastConMod, lastMiscBonus and the preselected
 * values before the dialog is shown, and onCreateDialog then reads the character's current state.
 * The hit die, Constitution modifier and misc bonus fields all feed calculateHitPoints through one
 * text watcher, so the preview total always follows the latest input. The positive button passes
 * the total, hit die and misc bonus to the manager, while the back button, shown only at first
 * level, stores the hit die and misc bonus and returns to the previous creation step.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.Random;

public class CustomGainHitPointsDialog extends DialogFragment {

    CustomManager customManager;
    int oldHitPoints = 0;
    int level = 1;
    int miscStartingValue = 0;

    TextView hp_title_textView;
    LinearLayout current_hp_layout;

    TextView next_level_title_textView;
    TextView current_hp_textView;

    TextView current_title_textView;
    TextView con_mod_textView;
    TextView misc_bonus_textView;
    TextView new_hp_textView;
    Button max_button;
    Button average_button;
    Button roll_button;
    EditText hit_die_editText;
    EditText con_mod_editText;
    EditText misc_bonus_editText;
    TextView hit_die_size_textView;

    Random roller = new Random();

    boolean levelUp = false;
    int hitDieSize = 0;
    int lastConMod = 0;
    int lastMiscBonus = 0;

    /**
     * -11 means no preselection: any value of -10 or more is shown as given, so a stored value as
     * low as -10 is still restored.
     */
    int preselectedHitDie = -11;
    int preselectedMiscBonus = -11;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));


        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.level_up_hp_dialog, null);
        builder.setView(view);

        final MainActivity activity = ((MainActivity) getActivity());

        hp_title_textView = view.findViewById(R.id.hit_points_title_textView);

        current_hp_layout = view.findViewById(R.id.current_hp_layout);

        next_level_title_textView = view.findViewById(R.id.next_level_title_textView);
        current_hp_textView = view.findViewById(R.id.current_hp_textView);
        new_hp_textView = view.findViewById(R.id.next_level_hp_textView);
        hit_die_size_textView = view.findViewById(R.id.hit_die_textView);

        current_title_textView = view.findViewById(R.id.current_title_textView);
        con_mod_textView = view.findViewById(R.id.con_mod_textView);
        misc_bonus_textView = view.findViewById(R.id.misc_bonus_textView);
        max_button = view.findViewById(R.id.max_hd_button);
        average_button = view.findViewById(R.id.average_hd_button);
        roll_button = view.findViewById(R.id.roll_hd_button);
        hit_die_editText = view.findViewById(R.id.hit_die_editText);
        con_mod_editText = view.findViewById(R.id.con_mod_editText);
        misc_bonus_editText = view.findViewById(R.id.misc_bonus_editText);


        //Set text size
        activity.setType(hp_title_textView, 1);
        activity.setType(current_title_textView, 1);
        activity.setType(next_level_title_textView, 1);
        activity.setType(current_hp_textView, 0);
        activity.setType(new_hp_textView, 0);
        activity.setType(hit_die_size_textView, 0);
        activity.setType(con_mod_textView, 0);
        activity.setType(misc_bonus_textView, 0);
        activity.setType(max_button, 0);
        activity.setType(average_button, 0);
        activity.setType(roll_button, 0);
        activity.setType(hit_die_editText, 0);
        activity.setType(con_mod_editText, 0);
        activity.setType(misc_bonus_editText, 0);

        // The current hit points row only makes sense when a previous total exists, so it is
        // hidden at first level.
        if(levelUp){
            current_hp_layout.setVisibility(LinearLayout.VISIBLE);
        }else{
            current_hp_layout.setVisibility(LinearLayout.GONE);
        }

        String next_level_text = "First Level";
        if(levelUp){
            next_level_text = "Next Level";
        }

        next_level_title_textView.setText(next_level_text);

        // For example, hitDieSize 8 gives "d8 Hit Die".
        hit_die_size_textView.setText("d" + Integer.toString(hitDieSize) + " Hit Die");

        // These reads must come before calculateHitPoints, which adds to oldHitPoints and
        // multiplies by level; without a manager they stay at 0 and 1 and the Constitution field
        // keeps its layout text.
        if(customManager != null){
            oldHitPoints = customManager.getCharacter().maxHealth;
            level = customManager.getCharacter().customData.getTotalLevel();
            miscStartingValue = customManager.getCharacter().customData.hitPointsLevelUpBonus;
            con_mod_editText.setText(Integer.toString(customManager.getCharacter().abilityScores.getMod(2)));
        }
        //Update current hit points display
        current_hp_textView.setText(Integer.toString(oldHitPoints));

        // A restored hit die wins over the default, which is the average on a level up and the
        // maximum at first level.
        if(preselectedHitDie >= -10){
            hit_die_editText.setText(Integer.toString(preselectedHitDie));
        }else{
            //If levelUp (not first level)
            if(levelUp){
                //Set hit die value to average
                setHitDieToAverage();
            }else{
                //Set hit die value to max
                setHitDieToMax();
            }
        }

        if(preselectedMiscBonus >= -10){
            misc_bonus_editText.setText(Integer.toString(preselectedMiscBonus));
        }else{
            misc_bonus_editText.setText(Integer.toString(miscStartingValue));
        }

        //Calculate hit points
        calculateHitPoints();

        max_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHitDieToMax();
            }
        });

        average_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHitDieToAverage();
            }
        });

        roll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHitDieToRandom();
            }
        });

        hit_die_editText.addTextChangedListener(hitPointsChangeListener);
        con_mod_editText.addTextChangedListener(hitPointsChangeListener);
        misc_bonus_editText.addTextChangedListener(hitPointsChangeListener);


        // A level up offers only OK; at first level the dialog is a creation step, so it gets Next
        // and a Back button.
        if(levelUp){
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    updateHitPoints();
                }
            });
        }else{
            builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    updateHitPoints();
                }
            });

            //Add go-back button
            builder.setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    goBack();
                }
            });
        }

        // Cancel is turned off on both the dialog and the fragment, so only the buttons close it
        // and a result is always applied or carried back.
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    private void setHitDieToMax(){
        hit_die_editText.setText(Integer.toString(hitDieSize));
    }

    /**
     * Integer division gives the rounded-up average plus one: d6 gives 4, d8 gives 5, d10 gives 6,
     * d12 gives 7.
     */
    private void setHitDieToAverage(){
        hit_die_editText.setText(Integer.toString((hitDieSize + 2)/2));
    }

    /**
     * Random.nextInt returns 0 to hitDieSize - 1, so this yields 1 to hitDieSize; hitDieSize must
     * be positive or nextInt throws.
     */
    private void setHitDieToRandom(){
        hit_die_editText.setText(Integer.toString(roller.nextInt(hitDieSize) + 1));
    }

    private TextWatcher hitPointsChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on each edit of any of the three fields, so the preview updates on every
            // keystroke.
            calculateHitPoints();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Adds the hit die to the old total, then each bonus for this level, plus the change from the
     * last bonus applied to the level - 1 earlier levels. Example: oldHitPoints 20, level 3, hit
     * die 6, lastConMod 1, Constitution 2, misc 0 with lastMiscBonus 0 gives 20 + 6 + (2 - 1) * 2
     * + 2 = 30.
     */
    private void calculateHitPoints(){
        int newHitPoints = oldHitPoints + getHitDieValue();
        // An empty or partial entry such as "-" fails to parse, so that bonus is left out of the
        // total instead of stopping the update.
        try{
            int conMod = Integer.parseInt(con_mod_editText.getText().toString());
            if(conMod != lastConMod){
                newHitPoints += (conMod - lastConMod) * (level - 1);
            }
            newHitPoints += conMod;
        }catch(Exception exception){

        }
        try{
            int miscBonus = Integer.parseInt(misc_bonus_editText.getText().toString());
            Log.i("Misc", "" + miscBonus);
            Log.i("Misc Last", "" + lastMiscBonus);
            Log.i("Misc Level", "" + level);
            if(miscBonus != lastMiscBonus){
                newHitPoints += (miscBonus - lastMiscBonus) * (level - 1);
            }
            newHitPoints += miscBonus;
        }catch(Exception exception){

        }
        new_hp_textView.setText(Integer.toString(newHitPoints));
    }

    /**
     * Recomputes first so the value matches the current fields, then reads it back from the
     * preview; if that text cannot be parsed the old total is kept.
     */
    private int getNewHitPoints(){
        calculateHitPoints();
        try{
            return Integer.parseInt(new_hp_textView.getText().toString());
        }catch(Exception exception){
            return oldHitPoints;
        }
    }

    /**
     * An empty or non-numeric hit die counts as 0, which also makes calculateHitPoints add nothing
     * for it.
     */
    private int getHitDieValue(){
        try{
            return Integer.parseInt(hit_die_editText.getText().toString());
        }catch(Exception exception){
            return 0;
        }
    }

    private int getMiscBonusValue(){
        try{
            return Integer.parseInt(misc_bonus_editText.getText().toString());
        }catch(Exception exception){
            return 0;
        }
    }

    private void updateHitPoints(){
        if(customManager != null){
            customManager.applyCustomGainHitPointsSelections(getNewHitPoints(), getHitDieValue(), getMiscBonusValue());
        }
    }

    private void goBack(){
        if(customManager != null){
            // Only the raw hit die and misc bonus are stored, not the total, since the total
            // depends on the character state when the step is shown again.
            customManager.creationManager.addGainHitPointsSelections(getHitDieValue(), getMiscBonusValue());
            customManager.goBackToLastCreationStep();
        }
    }
}
