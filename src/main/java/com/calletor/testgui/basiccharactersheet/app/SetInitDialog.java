/*
 * Shows a dialog for editing the character's initiative and writes the result back to the
 * activity's shared character data. It loads the Dexterity modifier, the misc modifier, the
 * proficiency flags for skill slot 18 and the extra-ability choice into local fields and views.
 * Text watchers, checkbox listeners and the spinner listener each update those fields, then call
 * updateInitButton to redraw the running total on the button. Nothing reaches the shared data
 * until the positive button runs changeInit, which saves everything and asks the activity to
 * refresh its defense fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetInitDialog extends DialogFragment {
    
    CheckBox add_proficiency_checkBox;
    CheckBox double_proficiency_checkBox;
    CheckBox half_proficiency_checkBox;
    CheckBox round_up_checkBox;
    Spinner extra_ability_spinner;
    Button initButton;
    EditText init_misc_change_text;
    EditText dex_mod_change_text;
    TextView init_title_textView;
    TextView dex_mod_textView;
    TextView misc_mod_textView;
    TextView extra_ability_textView;
    /**
     * Working copies edited by the dialog; they only reach the shared data in changeInit.
     */
    int dex_mod;
    int init_misc_mod;
    /**
     * Read once when the dialog is built, so a later change to the character's proficiency bonus
     * is not seen while the dialog is open.
     */
    int proficiencyBonus;
    int improvedInitiative;
    final int FEAT_BONUS = 5;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wrapping the activity in the CharacterDialog style themes the whole dialog, including
        // the inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View theView = inflater.inflate(R.layout.set_init_dialog, null);
        builder.setView(theView);
        
        MainActivity theActivity = (MainActivity) getActivity();
        
        dex_mod_change_text = (EditText) theView.findViewById(R.id.init_dex_mod_editText);
        init_misc_change_text = (EditText) theView.findViewById(R.id.init_misc_mod_editText);
        initButton = (Button) theView.findViewById(R.id.init_btn);
        add_proficiency_checkBox = (CheckBox) theView.findViewById(R.id.add_proficiency_checkBox);
        double_proficiency_checkBox = (CheckBox) theView.findViewById(R.id.double_proficiency_checkBox);
        half_proficiency_checkBox = (CheckBox) theView.findViewById(R.id.half_proficiency_checkBox);
        round_up_checkBox = (CheckBox) theView.findViewById(R.id.round_up_proficiency_checkBox);
        extra_ability_spinner = (Spinner) theView.findViewById(R.id.ability_to_init_spinner);
        
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = 
                new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, 0);
        // updateInitButton relies on this order: position 0 is no extra ability, and positions 1
        // to 6 map to ability indexes 0 to 5.
        adapter.addAll(getResources().getTextArray(R.array.extra_ability_array));
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        // Apply the adapter to the spinner
        extra_ability_spinner.setAdapter(adapter);
        
        init_title_textView = (TextView) theView.findViewById(R.id.init_text);
        dex_mod_textView = (TextView) theView.findViewById(R.id.dex_mod_textView);
        misc_mod_textView = (TextView) theView.findViewById(R.id.misc_mod_textView);
        extra_ability_textView = (TextView) theView.findViewById(R.id.ability_to_init_textView);
        // Set up the textViews now that they've been inflated
        theActivity.setType(init_title_textView, 0);
        theActivity.setType(dex_mod_textView, 0);
        theActivity.setType(misc_mod_textView, 0);
        theActivity.setType(extra_ability_textView, 0);
        theActivity.setType(dex_mod_change_text, 0);
        theActivity.setType(init_misc_change_text, 0);
        theActivity.setType(initButton, 0);
        theActivity.setType(dex_mod_textView, 0);
        theActivity.setType(add_proficiency_checkBox, 0);
        theActivity.setType(double_proficiency_checkBox, 0);
        theActivity.setType(half_proficiency_checkBox, 0);
        theActivity.setType(round_up_checkBox, 0);
        
        // Setup initial values (ability 1 is dexterity)
        dex_mod = theActivity.allData.abilityScores.getMod(1);
        // Improved initiative is folded into the misc value here; changeInit stores the whole
        // value in initMiscMod and zeroes improvedInitiative, so the total is kept in one field.
        init_misc_mod = theActivity.allData.initMiscMod + theActivity.allData.improvedInitiative;
        
        dex_mod_change_text.setText(Integer.toString(dex_mod));
        init_misc_change_text.setText(Integer.toString(init_misc_mod));
        
        // Skill slot 18 holds the initiative proficiency
        add_proficiency_checkBox.setChecked(theActivity.allData.skillInfo.getSkill(18));
        // Double counts only while proficient, and half or round-up only while not proficient,
        // matching the rules changeInit uses when saving.
        double_proficiency_checkBox.setChecked(theActivity.allData.skillInfo.getDouble(18) &&
                theActivity.allData.skillInfo.getSkill(18));
        half_proficiency_checkBox.setChecked(theActivity.allData.skillInfo.getHalf(18) &&
                !theActivity.allData.skillInfo.getSkill(18));
        round_up_checkBox.setChecked(theActivity.allData.skillInfo.getHalf(18) &&
                theActivity.allData.skillInfo.getRoundUp(18) &&
                !theActivity.allData.skillInfo.getSkill(18));
        // The checkbox listener is not attached yet, so the visibility it would set is applied by
        // hand for the loaded state.
        if (add_proficiency_checkBox.isChecked()) {
            double_proficiency_checkBox.setVisibility(View.VISIBLE);
            half_proficiency_checkBox.setVisibility(View.GONE);
        }
        if (half_proficiency_checkBox.isChecked()) {
            round_up_checkBox.setVisibility(View.VISIBLE);
        }
        proficiencyBonus = theActivity.allData.proficiencyBonus;
        
        // The saved value is a raw spinner position, so it must stay in step with the array order.
        extra_ability_spinner.setSelection(theActivity.allData.customData.getExtraAbilityModifierToInitiative());
        
        extra_ability_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateInitButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
            
        });
        
        // Computes the first total once every input above has been loaded.
        updateInitButton();
        
        // Listeners are attached only after the initial setText and setChecked calls, so loading
        // values does not run them.
        dex_mod_change_text.addTextChangedListener(dexModChangeListener);
        init_misc_change_text.addTextChangedListener(miscModChangeListener);
        add_proficiency_checkBox.setOnCheckedChangeListener(improvedCheckedChangeListener);
        double_proficiency_checkBox.setOnCheckedChangeListener(improvedCheckedChangeListener);
        half_proficiency_checkBox.setOnCheckedChangeListener(improvedCheckedChangeListener);
        round_up_checkBox.setOnCheckedChangeListener(improvedCheckedChangeListener);
        
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                changeInit();
            }
        });
        
        return builder.create();
    }
    
    private TextWatcher dexModChangeListener = new TextWatcher() {
        
        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // An empty field or a lone "-" fails to parse and counts as 0, so the total stays
                // valid while the user types.
                dex_mod = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                dex_mod = 0;
            }
            updateInitButton();
        }
    };
    
    private TextWatcher miscModChangeListener = new TextWatcher() {
        
        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // As with the Dexterity field, text that does not parse counts as 0.
                init_misc_mod = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                init_misc_mod = 0;
            }
            updateInitButton();
        }
    };
    
    private CompoundButton.OnCheckedChangeListener improvedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            // Being proficient shows the double option and hides half; clearing it does the
            // reverse. Hidden boxes keep their checked state, but updateInitButton and changeInit
            // ignore them.
            if (arg0.getId() == add_proficiency_checkBox.getId()) {
                if (isChecked) {
                    double_proficiency_checkBox.setVisibility(View.VISIBLE);
                    half_proficiency_checkBox.setVisibility(View.GONE);
                } else {
                    double_proficiency_checkBox.setVisibility(View.GONE);
                    half_proficiency_checkBox.setVisibility(View.VISIBLE);
                }
            } else if (arg0.getId() == double_proficiency_checkBox.getId()) {
                // Do nothing
            } else if (arg0.getId() == half_proficiency_checkBox.getId()) {
                if (isChecked) {
                    round_up_checkBox.setVisibility(View.VISIBLE);
                } else {
                    round_up_checkBox.setVisibility(View.GONE);
                }
            } else if (arg0.getId() == round_up_checkBox.getId()) {
                // Do nothing
            }
            
            // Runs for every box, including double and round-up, which change only the total.
            updateInitButton();
        }
    };
    
    private void updateInitButton() {
        // Example with Dexterity 2, misc 1 and proficiency 3: proficient gives 6, proficient and
        // double gives 9, half gives 4, half with round-up gives 5.
        int new_init = dex_mod + init_misc_mod;
        if (add_proficiency_checkBox.isChecked()) {
            new_init = new_init + proficiencyBonus;
            if (double_proficiency_checkBox.isChecked()) {
                new_init = new_init + proficiencyBonus;
            }
        } else if (half_proficiency_checkBox.isChecked()) {
            if (round_up_checkBox.isChecked()) {
                // The compound assignment narrows the double result back to int; for a bonus of 3,
                // ceil gives 2 and floor gives 1.
                new_init += Math.ceil((double) proficiencyBonus / (double) 2);
            } else {
                new_init += Math.floor((double) proficiencyBonus / (double) 2);
            }
        }
        // Spinner position 0 means no extra ability
        int selectedAbility = extra_ability_spinner.getSelectedItemPosition() - 1;
        if ((selectedAbility >= 0) && (selectedAbility < 6)) {
            // Reads the live ability modifier from the shared data, not a value cached when the
            // dialog opened.
            new_init += ((MainActivity) getActivity()).allData.abilityScores.getMod(selectedAbility);
        }
        initButton.setText(Integer.toString(new_init));
    }
    
    /**
     * Sets a sans-serif typeface on the closed spinner's view. Drop-down rows come from
     * getDropDownView, which is not overridden here.
     */
    private class CustomAdapter extends ArrayAdapter<CharSequence> {

        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With a field id of 0, ArrayAdapter treats the whole item layout as a TextView, which
            // makes the cast below valid.
            View v = super.getView(position, convertView, parent);
            Typeface custom_font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            ((TextView) v).setTypeface(custom_font);
            return v;
        }
    }
    
    /**
     * Runs only from the positive button; cancelling the dialog leaves the shared data unchanged.
     */
    private void changeInit() {
        MainActivity theActivity = (MainActivity) getActivity();
        
        theActivity.allData.initMiscMod = init_misc_mod;
        theActivity.allData.improvedInitiative = 0;
        // Sets the lowest bit of the flag and leaves any other bits as they are.
        theActivity.allData.saveToDB = theActivity.allData.saveToDB | 1;

        theActivity.allData.skillInfo.setSkill(18, add_proficiency_checkBox.isChecked());
        // Each flag is stored only under the same proficient or non-proficient condition used when
        // loading, so a checked but hidden box is not saved.
        theActivity.allData.skillInfo.setDouble(18, double_proficiency_checkBox.isChecked() && add_proficiency_checkBox.isChecked());
        theActivity.allData.skillInfo.setHalf(18, half_proficiency_checkBox.isChecked() && !add_proficiency_checkBox.isChecked());
        theActivity.allData.skillInfo.setRoundUp(18, half_proficiency_checkBox.isChecked() && round_up_checkBox.isChecked() && !add_proficiency_checkBox.isChecked());
        
        // Stores the spinner position unchanged, which is the value read back at load time.
        theActivity.allData.customData.setExtraAbilityModifierToInitiative(extra_ability_spinner.getSelectedItemPosition());
        // Called after every field is written, so the refreshed fragment sees the new values.
        theActivity.updateDefenseFragment(true);
    }

}
