package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ModifyHealthDialog extends DialogFragment {
    TextView hp_text;
    EditText hp_change_text;
    Button hpButton;
    Button hpPlus;
    Button hpMinus;
    RadioGroup radioGroupHealth;
    RadioButton radioDamage;
    RadioButton radioHeal;
    RadioButton radioTemp;

    /**
     * Amount from the edit box or the +/- buttons. Nothing is applied until OK.
     */
    int healthChange;
    /**
     * Holds a view ID, compared against the radioDamage, radioHeal and radioTemp IDs in
     * changeHealth.
     */
    int healthSelection;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Used to construct the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.modify_health_dialog, null);

        builder.setView(layout);
        final MainActivity activity = (MainActivity) getActivity();

        // Link all the layout elements
        hp_change_text = (EditText) layout.findViewById(R.id.health_edit_box);
        radioGroupHealth = (RadioGroup) layout.findViewById(R.id.health_radio_group);
        radioDamage = (RadioButton) layout.findViewById(R.id.damage_radio);
        radioHeal = (RadioButton) layout.findViewById(R.id.heal_radio);
        radioTemp = (RadioButton) layout.findViewById(R.id.temphp_radio);

        hpButton = (Button) layout.findViewById(R.id.hp_btn);
        hpPlus = (Button) layout.findViewById(R.id.health_plus_button);
        hpMinus = (Button) layout.findViewById(R.id.health_minus_button);
        hp_text = (TextView) layout.findViewById(R.id.hp_text);

        // Setting all the font types
        activity.setType(hp_text, 0);
        activity.setType(hpButton, 0);
        activity.setType(radioDamage, 0);
        activity.setType(radioHeal, 0);
        activity.setType(radioTemp, 0);
        activity.setType(hp_change_text, 0);
        activity.setType(hpPlus, 1);
        activity.setType(hpMinus, 1);

        // Initialize data
        healthSelection = radioDamage.getId(); // set to radioDamage on new dialog
        healthChange = 0;
        updateCurrentHealthButton();
        hp_change_text.setSelection(hp_change_text.getText().length()); // Put cursor at end of text on created

        // Text change listener
        hp_change_text.addTextChangedListener(healthChangeListener); // waits for text change
        radioGroupHealth.setOnCheckedChangeListener(radioChangeListener); // waits for radio change

        hpPlus.setOnClickListener(healthClickListener);
        hpMinus.setOnClickListener(healthClickListener);

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        changeHealth(); // Apply change to allData object
                    }
                });
        return builder.create();
    }

    private void updateCurrentHealthButton(){
        MainActivity activity = (MainActivity) getActivity();
        // When there is temp HP, the button shows the combined total in blue: 20 current + 5 temp
        // shows 25.
        if(activity.allData.currentTempHP > 0){
            hpButton.setText(Integer.toString(activity.allData.currentHealth + activity.allData.currentTempHP));
            hpButton.setTextColor(Color.parseColor("#086BFF"));
        }
        else{
            hpButton.setText(Integer.toString(activity.allData.currentHealth));
            hpButton.setTextColor(Color.parseColor("#000000"));
        }
    }

    // Use when hp_edit_box text changes
    private TextWatcher healthChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty, non-numeric or out-of-int-range text counts as 0. A leading minus sign parses
            // to a negative amount.
            try{
                // Update health change amount
                healthChange = Integer.parseInt(s.toString());
            }
            catch (NumberFormatException e) {
                healthChange = 0;
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    private View.OnClickListener healthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int sign = -1; // Default is for hpMinus button
            if(v.getId() == hpPlus.getId()) {
                sign = 1; // If true, then add to the amount
            }
            // The setText below fires healthChangeListener, which re-parses the same value.
            if(sign > 0 || healthChange > 0) {
                healthChange = healthChange + sign; // Increment or decrement
            }

            // Verify hp change / disable this button
            if(healthChange <= 0){
                // Minus stops at 0. Typing in the box does not re-enable it; only a later plus
                // click does.
                hpMinus.setEnabled(false); // disable condition
            }
            else if(!hpMinus.isEnabled()){
                hpMinus.setEnabled(true); // Re-enable condition
            }
            hp_change_text.setText(Integer.toString(healthChange)); // show the new amount
            // reset cursor position to end of string
            hp_change_text.setSelection(hp_change_text.getText().length());
        }
    };

    private RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            healthSelection = radioGroupHealth.getCheckedRadioButtonId(); // Updated checked radio button
        }
    };


    private void changeHealth(){
        MainActivity activity = (MainActivity) getActivity();
        // Entering 0 clears temp HP. An unchanged value sets no save flag.
        if(healthSelection == radioTemp.getId()){ // If adding a temp hp
            if (activity.allData.currentTempHP != healthChange){ // only change if new temp hp not equal to existing
                // Replaces any existing temp hp
                activity.allData.currentTempHP = healthChange;
                activity.allData.saveToDB = (activity.allData.saveToDB | 2);
            }
        }
        else{ // re-check if number not 0
            // A zero amount for damage or heal leaves both health and saveToDB untouched.
            if(healthChange != 0){
                activity.allData.saveToDB = (activity.allData.saveToDB | 2); // changes meant to be saved
                if(healthSelection == radioDamage.getId()){ // damage
                    if(activity.allData.currentTempHP == 0){
                        activity.allData.currentHealth = activity.allData.currentHealth - healthChange;
                    }
                    else{
                        // Temp HP absorbs damage first: with temp 5 and damage 8, temp drops to 0
                        // and 3 comes off currentHealth. currentHealth is not floored at zero
                        // here.
                        if(activity.allData.currentTempHP >= healthChange){
                            activity.allData.currentTempHP = activity.allData.currentTempHP - healthChange;
                        }
                        else{ // if healthChange > currentTempHP
                            // calculate the damage over the temp hp
                            activity.allData.currentHealth = activity.allData.currentHealth - (healthChange - activity.allData.currentTempHP);
                            activity.allData.currentTempHP = 0;
                        }
                    }
                }
                else{
                    // Healing touches only currentHealth, never temp HP. With max 30, current 25
                    // and heal 10, current becomes 30.
                    activity.allData.currentHealth = activity.allData.currentHealth + healthChange; // Heal
                    // Verify current health is not greater than max health
                    if (activity.allData.currentHealth > activity.allData.maxHealth) {
                        activity.allData.currentHealth = activity.allData.maxHealth;
                    }
                }
            }
        }
        // Refreshes the defense view on every OK, even when nothing changed.
        activity.updateDefenseFragment(true);
    }
}
