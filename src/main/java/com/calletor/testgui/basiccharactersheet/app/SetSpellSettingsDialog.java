/*
 * Dialog for editing spellcasting settings: proficiency, casting ability, misc attack and DC
 * bonuses, caster level, slot progression and nine custom per-level slot counts. onCreateDialog
 * copies values from MainActivity's allData into member fields and widgets. One shared text
 * watcher and two spinner listeners then update those fields and recompute the displayed spell
 * attack and save DC totals. Nothing reaches allData until OK, when setName copies the edited
 * bonuses, level, ability code and custom slots, flags a save, rebuilds slots if the progression
 * changed, and refreshes the spell fragment.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetSpellSettingsDialog extends DialogFragment {
    Spinner ability_spinner;
    Spinner spell_slots_spinner;
    TextView level_textView;
    int proficiencyBonus;
    int miscAttackBonus;
    int miscDCBonus;
    int casterLevel;
    /**
     * Spinner position of the casting ability, also used as the index passed to
     * abilityScores.getMod.
     */
    int abilityModCode;
    TextView attack_label_textView;
    TextView dc_label_textView;
    EditText proficiency_editText;
    TextView spell_ability_name_textView;
    TextView prof_bonus_textView;
    TextView misc_attack_textView;
    TextView misc_dc_textView;
    TextView spellcasting_textView;
    TextView spell_progression_textView;

    EditText ability_mod_editText;
    /**
     * Modifier used in the totals; it starts from the ability scores but can be overridden by
     * typing in its field.
     */
    int abilityMod;
    EditText misc_attack_bonus_editText;
    EditText misc_dc_bonus_editText;
    EditText level_editText;
    TextView spell_attack_total_textView;
    TextView spell_dc_total_textView;
    LinearLayout custom_layout;
    /**
     * Whether the custom slot grid is visible; set only for progression position 3 or above.
     */
    boolean showCustom;
    TextView custom_slots_label_textView;


    /**
     * Index i holds the field for spell level i+1.
     */
    EditText[] spell_slots_editText = new EditText[9];
    TextView [] spell_slots_textView = new TextView[9];

    /**
     * This initial array is replaced in onCreateDialog by the one getAllCustomSlots returns, and
     * the watcher's edits go into that array.
     */
    int[] customSlots = new int[9];
    /**
     * Spinner position of the slot progression, where 3 selects custom slots.
     */
    int spellSlotsProgression;
    String nameChange;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {



        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.set_spell_settings_dialog, null);
        builder.setView(v);

        final MainActivity main = (MainActivity) getActivity();


        ability_spinner = (Spinner) v.findViewById(R.id.ability_spinner);
        // Both spinners use CustomAdapter so the selected item is drawn in the plain sans-serif
        // face.
        ArrayAdapter<CharSequence> adapter = new CustomAdapter(this.getActivity(),
                R.layout.simpler_spinner_item, getResources().getTextArray(R.array.ability_array));
        adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        ability_spinner.setAdapter(adapter);

        spell_slots_spinner = (Spinner) v.findViewById(R.id.caster_slots_spinner);
        ArrayAdapter<CharSequence> adapter2 = new CustomAdapter(this.getActivity(),
                R.layout.simpler_spinner_item, getResources().getTextArray(R.array.caster_slots_array));
        adapter2.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        spell_slots_spinner.setAdapter(adapter2);

        // Fields are looked up by built names, spell_slots1_editText through spell_slots9_editText
        // and the matching text views, so the layout must define all nine of each.
        for (int i=0;i<9;i++)
        {
            int resId = getResources().getIdentifier("spell_slots" + Integer.toString(i+1) +
                    "_editText", "id", getActivity().getPackageName());
            spell_slots_editText[i] = (EditText) v.findViewById(resId);


            // The text is set before the watcher is attached, so filling the field does not change
            // customSlots.
            spell_slots_editText[i].setText(Integer.toString(main.allData.spellList.getCustomSlots(i)));
            spell_slots_editText[i].addTextChangedListener(spellSettingsChangeListener);
            main.setType(spell_slots_editText[i],0);

            int resId2 = getResources().getIdentifier("spell_slots" + Integer.toString(i+1) +
                    "_textView", "id", getActivity().getPackageName());
            spell_slots_textView[i] = (TextView) v.findViewById(resId2);

            main.setType(spell_slots_textView[i],0);

        }
       proficiency_editText= (EditText) v.findViewById(R.id.proficiency_bonus_editText);
        ability_mod_editText = (EditText) v.findViewById(R.id.spell_ability_mod_editText);
        misc_attack_bonus_editText = (EditText) v.findViewById(R.id.spell_attack_misc_bonus_editText);
        misc_dc_bonus_editText = (EditText) v.findViewById(R.id.spell_dc_misc_bonus_editText);
        level_editText = (EditText) v.findViewById(R.id.level_editText);
        spell_attack_total_textView = (TextView) v.findViewById(R.id.spell_attack_total_textView);
        spell_dc_total_textView = (TextView) v.findViewById(R.id.spell_dc_total_textView);
        spell_ability_name_textView = (TextView) v.findViewById(R.id.spell_ability_name_textView);
        custom_layout = (LinearLayout) v.findViewById(R.id.custom_slots_layout);

        attack_label_textView = (TextView) v.findViewById(R.id.attack_label_textView);
        dc_label_textView = (TextView) v.findViewById(R.id.dc_label_textView);
        prof_bonus_textView = (TextView) v.findViewById(R.id.proficiency_bonus_textView);
        misc_attack_textView= (TextView) v.findViewById(R.id.misc_attack_textView);
        misc_dc_textView = (TextView) v.findViewById(R.id.misc_dc_textView);
        level_textView= (TextView) v.findViewById(R.id.level_textView);
        spellcasting_textView= (TextView) v.findViewById(R.id.spellcasting_textView);
        spell_progression_textView= (TextView) v.findViewById(R.id.spell_progression_textView);
        custom_slots_label_textView= (TextView) v.findViewById(R.id.spell_slots_label_textView);


        // The int passed to setType is 1 for the two section labels and the custom slots label,
        // and 0 for every other widget.
        main.setType(attack_label_textView,1);
        main.setType(dc_label_textView,1);
        main.setType(prof_bonus_textView,0);
        main.setType(misc_attack_textView,0);
        main.setType(misc_dc_textView,0);
        main.setType(level_textView,0);
        main.setType(spellcasting_textView,0);
        main.setType(spell_progression_textView,0);
        main.setType(custom_slots_label_textView,1);

        main.setType(proficiency_editText,0);
        main.setType(ability_mod_editText,0);
        main.setType(misc_attack_bonus_editText,0);
        main.setType(misc_dc_bonus_editText,0);
        main.setType(level_editText,0);
        main.setType(spell_attack_total_textView,0);
        main.setType(spell_dc_total_textView,0);
        main.setType(spell_ability_name_textView,0);




        proficiencyBonus = main.allData.proficiencyBonus;
        miscAttackBonus = main.allData.miscSpellAttackBonus;
        miscDCBonus = main.allData.miscSpellDCBonus;
        casterLevel = main.allData.spellList.getCasterLevel();
        abilityModCode = main.allData.castingStatCode;
        // Relies on abilityModCode having been set on the line above.
        abilityMod = getSpellAbilityMod();
        spellSlotsProgression = main.allData.spellList.getSpellProgression();
        // Position 3 of the progression spinner is the custom option, and only then is the slot
        // grid visible.
        showCustom = (spellSlotsProgression == 3);
        customSlots = main.allData.spellList.getAllCustomSlots();
        if (showCustom)
        {
            custom_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            custom_layout.setVisibility(View.GONE);
        }

        // Widgets are filled before their watchers are attached, so these setText calls leave the
        // member values as loaded, and the totals are computed once explicitly below.
        proficiency_editText.setText(Integer.toString(proficiencyBonus));
        ability_mod_editText.setText(Integer.toString(abilityMod));
        misc_attack_bonus_editText.setText(Integer.toString(miscAttackBonus));
        misc_dc_bonus_editText.setText(Integer.toString(miscDCBonus));
        level_editText.setText(Integer.toString(casterLevel));
        updateSpellTextViews();

        proficiency_editText.addTextChangedListener(spellSettingsChangeListener);
        ability_mod_editText.addTextChangedListener(spellSettingsChangeListener);
        misc_attack_bonus_editText.addTextChangedListener(spellSettingsChangeListener);
        misc_dc_bonus_editText.addTextChangedListener(spellSettingsChangeListener);
        level_editText.addTextChangedListener(spellSettingsChangeListener);
        // Listeners are attached before setSelection, so a selection callback for the starting
        // positions updates the ability label and mod field as a user choice would.
        ability_spinner.setOnItemSelectedListener(abilityItemSelectedListener);
        spell_slots_spinner.setOnItemSelectedListener(spellSlotsItemSelectedListener);

        ability_spinner.setSelection(abilityModCode);
        spell_slots_spinner.setSelection(spellSlotsProgression);



        // Only OK commits; closing the dialog any other way discards every edit, since nothing is
        // written before setName.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setName();
            }
        });


        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Reads the modifier of the ability chosen by abilityModCode from the character's ability
     * scores.
     */
    private int getSpellAbilityMod()
    {
        MainActivity main = (MainActivity) getActivity();
        return main.allData.abilityScores.getMod(abilityModCode);
    }

    /**
     * Attack total is proficiency + modifier + misc attack; save DC is 8 + proficiency + modifier
     * + misc DC. For example, proficiency 2, modifier 3, misc attack 1 and misc DC 0 give "+6" and
     * 13. Only positive attack totals get a "+"; zero shows "0" and negative values keep their own
     * minus sign.
     */
    private void updateSpellTextViews()
    {
        int attack_total, dc_total;

        attack_total = proficiencyBonus + abilityMod + miscAttackBonus;
        dc_total = 8 + proficiencyBonus + abilityMod + miscDCBonus;

        String tempstring = Integer.toString(attack_total);
        if (attack_total > 0)
        {
            tempstring = "+".concat(tempstring);
        }
        spell_attack_total_textView.setText(tempstring);

        spell_dc_total_textView.setText(Integer.toString(dc_total));
    }

    /**
     * proficiencyBonus and abilityMod are used here only for the displayed totals and are not
     * written back to allData.
     */
    private void setName()
    {

        MainActivity main = (MainActivity) getActivity();


        main.allData.miscSpellAttackBonus = miscAttackBonus;
        main.allData.miscSpellDCBonus = miscDCBonus;
        main.allData.spellList.setCasterLevel(casterLevel);
        main.allData.castingStatCode = abilityModCode;
        main.allData.spellList.setAllCustomSlots(customSlots);
        // Sets bit 0x08 of saveToDB and leaves its other bits untouched.
        main.allData.saveToDB |= 0x08;

        // Slots are rebuilt only when the progression actually changed. After
        // updateSpellsPerLevel, remaining slots are reset for spell levels 1 through 9.
        if (main.allData.spellList.getSpellProgression() != spellSlotsProgression)
        {
            main.allData.spellList.setSpellProgression(spellSlotsProgression);
            main.allData.spellList.updateSpellsPerLevel(main.allData.customData.primaryClassRoundsUp());
            for (int i=1;i<10;i++)
            {
                main.resetRemainingSlots(i);
            }
        }

        // Runs whether or not the progression changed.
        main.updateSpellFragmentAttackTotal();

    }

    private TextWatcher spellSettingsChangeListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // One watcher serves every numeric field. Empty or non-integer text counts as 0; for
        // example, a lone "-" typed on the way to a negative number gives 0.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int change;

            try {
                change = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
                change = 0;
            }

            // The edited field is found by comparing s's hashCode with each field's current text,
            // in the order below, and the first match wins.
            if (s.hashCode() == proficiency_editText.getText().hashCode()) {
                proficiencyBonus = change;
            }
            else if (s.hashCode() == ability_mod_editText.getText().hashCode()) {
                abilityMod = change;
            }
            else if (s.hashCode() == misc_attack_bonus_editText.getText().hashCode()) {
                miscAttackBonus = change;
            }
            else if (s.hashCode() == misc_dc_bonus_editText.getText().hashCode()) {
                miscDCBonus = change;
            }
            else if (s.hashCode() == level_editText.getText().hashCode()) {
                casterLevel = change;
            }
            else
            {
                // Custom slot fields are checked last; setting i to 9 ends the loop after the
                // first match.
                for (int i=0;i<9;i++)
                {
                    if (s.hashCode() == spell_slots_editText[i].getText().hashCode()) {
                        customSlots[i] = change;
                        i=9;
                    }
                }
            }
            // Totals are refreshed after every edit, including slot counts that do not affect
            // them.
            updateSpellTextViews();

        }
    };

    private AdapterView.OnItemSelectedListener abilityItemSelectedListener = new AdapterView.OnItemSelectedListener() {


        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String ability;
            // Positions 0 to 5 map to the six ability abbreviations; any other position is
            // labelled Int, while abilityModCode still takes the raw position.
            if (position == 0)
                ability = "Str";
            else if (position == 1)
                ability = "Dex";
            else if (position == 2)
                ability = "Con";
            else if (position == 3)
                ability = "Int";
            else if (position == 4)
                ability = "Wis";
            else if (position == 5)
                ability = "Cha";
            else
                ability = "Int";

            abilityModCode = position;
            spell_ability_name_textView.setText(ability.concat("\nMod"));
            // Setting the mod field goes through the watcher, which is how abilityMod picks up the
            // new value before the totals below are recomputed.
            ability_mod_editText.setText(Integer.toString(getSpellAbilityMod()));
            updateSpellTextViews();

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener spellSlotsItemSelectedListener = new AdapterView.OnItemSelectedListener() {


        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 3 or higher shows the custom grid, and lower positions hide it if it is
            // shown. The choice reaches the spell list only in setName.
            spellSlotsProgression = position;
            if (position < 3)
            {
                if (showCustom) {
                    showCustom = false;
                    custom_layout.setVisibility(View.GONE);
                }
            }
            else
            {
                showCustom = true;
                custom_layout.setVisibility(View.VISIBLE);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Array adapter that gives the view in the closed spinner a normal sans-serif typeface;
     * dropdown rows are not overridden and keep the default views.
     */
    private class CustomAdapter extends ArrayAdapter<CharSequence> {

        // constructor
        public CustomAdapter(Context context, int nothing, int simplerSpinnerItem)
        {
            // Passes straight to ArrayAdapter's (context, resource, textViewResourceId)
            // constructor.
            super(context, nothing, simplerSpinnerItem);
        }

        public CustomAdapter(Context context, int resource, CharSequence[] objects)
        {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast assumes the item layout's root view is a TextView.
            View view = super.getView(position, convertView, parent);
            Typeface externalFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            ((TextView) view).setTypeface(externalFont);
            return view;
        }
    }



}
