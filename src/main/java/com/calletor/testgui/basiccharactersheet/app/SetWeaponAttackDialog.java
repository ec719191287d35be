/*
 * Builds a dialog that shows how one weapon's attack bonus is made up and lets some of its parts
 * be edited. The caller sets weaponNumber before showing the dialog; the value is saved across
 * recreation and used to read that weapon from activity.allData.weaponList. Stored values fill the
 * int fields. After that, a TextWatcher and a checkbox listener keep the fields current and redraw
 * the total through updateAttackTextViews. A button opens SetWeaponCategoryBonusesDialog and
 * re-reads the category bonus when that dialog closes. OK writes the magic bonus, misc bonus and
 * proficiency flag back through setName and refreshes the offense view.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetWeaponAttackDialog extends DialogFragment {
    /**
     * Index into weaponList; it must be set before the dialog is shown, because onCreateDialog
     * reads it directly.
     */
    int weaponNumber;
    /**
     * Working parts of the attack total; abilityModCode selects which ability modifier fills
     * abilityMod.
     */
    int proficiencyBonus, magicAttackBonus, miscAttackBonus, abilityMod, abilityModCode, categoryAttackBonus;
    boolean proficient_with_weapon;
    EditText proficiency_bonus_editText, weapon_ability_mod_editText,
            weapon_magic_bonus_editText, weapon_misc_bonus_editText, weapon_category_bonus_editText;
    TextView weapon_attack_total_textView, ability_textView, proficiency_textView,
            magic_bonus_textView, misc_bonus_textView, category_bonus_textView, attack_label_textView;
    CheckBox weapon_proficiency_checkBox;
    Button category_button;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateDialog reads back, so a recreated dialog still
        // edits the same weapon.
        outState.putInt("weaponNumber", weaponNumber);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the current field value if the key is absent.
            weaponNumber = savedInstanceState.getInt("weaponNumber", weaponNumber);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.set_weapon_attack_dialog, null);
        builder.setView(view);

        final MainActivity activity = (MainActivity) getActivity();

        weapon_attack_total_textView = (TextView) view.findViewById(R.id.offense_attack_total_textView);
        ability_textView = (TextView) view.findViewById(R.id.weapon_ability_name_textView);
        proficiency_bonus_editText = (EditText) view.findViewById(R.id.proficiency_bonus_editText);
        weapon_ability_mod_editText = (EditText) view.findViewById(R.id.offense_ability_mod_editText);
        weapon_magic_bonus_editText = (EditText) view.findViewById(R.id.offense_attack_magic_bonus_editText);
        weapon_misc_bonus_editText = (EditText) view.findViewById(R.id.offense_attack_misc_bonus_editText);
        weapon_category_bonus_editText = (EditText) view.findViewById(R.id.offense_attack_category_bonus_editText);
        weapon_proficiency_checkBox = (CheckBox) view.findViewById(R.id.weapon_proficiency_checkBox);
        proficiency_textView = (TextView) view.findViewById(R.id.offense_proficiency_textView);
        category_button = (Button) view.findViewById(R.id.edit_category_button);

        attack_label_textView = (TextView) view.findViewById(R.id.attack_label_textView);
        magic_bonus_textView = (TextView) view.findViewById(R.id.magic_bonus_textView);
        misc_bonus_textView = (TextView) view.findViewById(R.id.misc_bonus_textView);
        category_bonus_textView = (TextView) view.findViewById(R.id.category_bonus_textView);

        activity.setType(attack_label_textView, 1);
        activity.setType(magic_bonus_textView, 0);
        activity.setType(misc_bonus_textView, 0);
        activity.setType(category_bonus_textView, 0);

        activity.setType(weapon_attack_total_textView, 0);
        activity.setType(ability_textView, 0);
        activity.setType(proficiency_bonus_editText, 0);
        activity.setType(weapon_ability_mod_editText, 0);
        activity.setType(weapon_magic_bonus_editText, 0);
        activity.setType(weapon_misc_bonus_editText, 0);
        activity.setType(weapon_category_bonus_editText, 0);
        activity.setType(weapon_proficiency_checkBox, 0);
        activity.setType(proficiency_textView, 0);
        activity.setType(category_button, 0);


        // Read once, then captured by the category button listener for both the opened dialog and
        // the lookup on dismiss.
        int rangeCode = activity.allData.weaponList.getWeapon(weaponNumber).getRangeType();
        int handedCode = activity.allData.weaponList.getWeapon(weaponNumber).getHandedType();


        proficiencyBonus = activity.allData.proficiencyBonus;
        magicAttackBonus = activity.allData.weaponList.getWeapon(weaponNumber).attackMagicBonus;
        miscAttackBonus = activity.allData.weaponList.getWeapon(weaponNumber).attackMiscBonus;
        // The category part comes from customData, based on the weapon's handedness and range, not
        // from the weapon itself.
        categoryAttackBonus = activity.allData.customData.getTotalGlobalAttackBonusForWeaponTypes(handedCode, rangeCode);
        abilityModCode = activity.allData.weaponList.getWeapon(weaponNumber).abilityCode;
        // Must follow abilityModCode and the ability_textView lookup, because getAbilityMod reads
        // the code and also writes that label.
        abilityMod = getAbilityMod();
        proficient_with_weapon = activity.allData.weaponList.getWeapon(weaponNumber).proficient;

        // Set fields
        proficiency_bonus_editText.setText(Integer.toString(proficiencyBonus));
        weapon_ability_mod_editText.setText(Integer.toString(abilityMod));
        weapon_magic_bonus_editText.setText(Integer.toString(magicAttackBonus));
        weapon_misc_bonus_editText.setText(Integer.toString(miscAttackBonus));
        weapon_proficiency_checkBox.setChecked(proficient_with_weapon);
        // When not proficient, the proficiency field and label start out disabled.
        enableProficiencyBox(proficient_with_weapon);
        updateAttackTextViews();

        // Add in the TextWatcher
        proficiency_bonus_editText.addTextChangedListener(weaponAttackChangeListener);
        weapon_ability_mod_editText.addTextChangedListener(weaponAttackChangeListener);
        weapon_magic_bonus_editText.addTextChangedListener(weaponAttackChangeListener);
        weapon_misc_bonus_editText.addTextChangedListener(weaponAttackChangeListener);
        weapon_proficiency_checkBox.setOnCheckedChangeListener(weaponProficiencyChangeListener);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // Only OK stores changes; any other way of closing discards the edits.
                setName();
            }
        });

        category_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SetWeaponCategoryBonusesDialog weaponCategoryBonusesDialog = new SetWeaponCategoryBonusesDialog();
                weaponCategoryBonusesDialog.attackDamageCode = 0;
                weaponCategoryBonusesDialog.rangeCode = rangeCode;
                weaponCategoryBonusesDialog.handedCode = handedCode;
                // When the category dialog closes, the bonus is re-read, because that dialog may
                // have changed the stored category bonuses.
                weaponCategoryBonusesDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MainActivity activity1 = (MainActivity) getActivity();
                        // The fragment may have lost its activity by the time this runs; the total
                        // is still redrawn with the previous bonus in that case.
                        if (activity1 != null) {
                            categoryAttackBonus = activity1.allData.customData.getTotalGlobalAttackBonusForWeaponTypes(handedCode, rangeCode);
                        }
                        updateAttackTextViews();
                    }

                };
                weaponCategoryBonusesDialog.show(getFragmentManager(), "category_dialog");

            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }


    private TextWatcher weaponAttackChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or non-numeric text, such as a cleared field or a lone "-", counts as 0; "3"
            // counts as 3.
            int temp = 0;
            try {
                temp = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
            }
            // The source field is found by comparing hash codes with each watched field's current
            // text; the category field has no watcher, so updateAttackTextViews writing it does
            // not re-enter here.
            if (s.hashCode() == proficiency_bonus_editText.getText().hashCode()) {
                proficiencyBonus = temp;
            } else if (s.hashCode() == weapon_ability_mod_editText.getText().hashCode()) {
                abilityMod = temp;
            } else if (s.hashCode() == weapon_magic_bonus_editText.getText().hashCode()) {
                magicAttackBonus = temp;
            } else if (s.hashCode() == weapon_misc_bonus_editText.getText().hashCode()) {
                miscAttackBonus = temp;
            }
            // Runs on every change, even when no field matched, so the preview total always
            // reflects the latest values.
            updateAttackTextViews();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private CompoundButton.OnCheckedChangeListener weaponProficiencyChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                    // The flag decides whether the proficiency bonus joins the total; it is also
                    // stored on OK.
                    proficient_with_weapon = isChecked;
                    enableProficiencyBox(isChecked);
                    updateAttackTextViews();
                }
            };

    /**
     * Disabling the field keeps its value in proficiencyBonus, but the value stays out of the
     * total while the flag is false.
     */
    private void enableProficiencyBox(boolean isChecked) {
        proficiency_bonus_editText.setEnabled(isChecked);
        proficiency_textView.setEnabled(isChecked);
    }

    /**
     * Returns the stored modifier for abilityModCode and, as a side effect, labels
     * ability_textView with the matching ability name.
     */
    private int getAbilityMod() {
        MainActivity activity = (MainActivity) getActivity();
        int modifier = activity.allData.abilityScores.getMod(abilityModCode);
        String abilityText = "Str";
        // Codes 0 to 5 map to Str through Cha; any other code keeps the default "Str" label.
        switch (abilityModCode) {
            case 0:
                abilityText = "Str";
                break;
            case 1:
                abilityText = "Dex";
                break;
            case 2:
                abilityText = "Con";
                break;
            case 3:
                abilityText = "Int";
                break;
            case 4:
                abilityText = "Wis";
                break;
            case 5:
                abilityText = "Cha";
                break;
        }
        // For example, code 1 produces the two-line label "Dex\nMod".
        abilityText = abilityText.concat("\nMod");
        ability_textView.setText(abilityText);
        return modifier;
    }

    /**
     * Recomputes the attack total from the working fields and redraws both the total and the
     * category field.
     */
    private void updateAttackTextViews() {
        String weapon_total_string = "";
        int weapon_total_int = 0;

        // Example: ability 3, magic 1, misc 0 and category 0 give 4, and proficiency 2 when
        // checked makes it 6, shown as "+6".
        weapon_total_int = abilityMod + magicAttackBonus + miscAttackBonus + categoryAttackBonus;
        weapon_category_bonus_editText.setText(Integer.toString(categoryAttackBonus));

        if (proficient_with_weapon) {
            weapon_total_int += proficiencyBonus;
        }

        weapon_total_string = Integer.toString(weapon_total_int);

        // Only positive totals get a plus sign; 0 shows as "0" and -1 as "-1".
        if (weapon_total_int > 0) {
            weapon_total_string = "+" + weapon_total_string;
        }

        weapon_attack_total_textView.setText(weapon_total_string);
    }

    /**
     * Stores only the magic bonus, the misc bonus and the proficiency flag; edits to the
     * proficiency bonus and the ability modifier change the preview alone.
     */
    private void setName() {
        MainActivity activity = (MainActivity) getActivity();
        // Slot 0 receives magicAttackBonus and slot 1 receives miscAttackBonus, matching the
        // fields that were read from attackMagicBonus and attackMiscBonus.
        activity.allData.weaponList.setWeaponAttackBonus(weaponNumber, 0, magicAttackBonus);
        activity.allData.weaponList.setWeaponAttackBonus(weaponNumber, 1, miscAttackBonus);
        activity.allData.weaponList.setWeaponProficient(weaponNumber, proficient_with_weapon);
        activity.updateOffenseFragment(true);
    }
}
