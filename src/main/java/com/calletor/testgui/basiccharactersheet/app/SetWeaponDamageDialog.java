/*
 * Shows an editor for one weapon's damage: a base die, up to three optional extra dice, and magic,
 * misc, category and ability bonuses, with a live total such as "1d8+2d6+3". onCreateDialog reads
 * the weapon chosen by weaponNumber from the activity's data into plain fields, fills the widgets,
 * then attaches listeners. The listeners update those fields and call updateDamageTextViews, which
 * rebuilds the total from them. The stored weapon changes only when OK runs setName. weaponNumber
 * must be set before the dialog is shown; only that index survives recreation, and everything else
 * is reread from the weapon.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Uses MainActivity as its host and casts getActivity() to it, so it only works when shown from
 * that activity.
 */
public class SetWeaponDamageDialog extends DialogFragment {
    /**
     * Index into activity.allData.weaponList, assigned by the caller and restored from the saved
     * Bundle.
     */
    int weaponNumber;
    /**
     * Number of dice in use, from 1 to 4 after updateExtraDiceLayouts; it bounds the loops in
     * updateDamageTextViews and setName.
     */
    int totalDamageDice;
    int abilityModCode;
    int abilityMod;
    int magicDamageBonus;
    int miscDamageBonus;
    int categoryDamageBonus;
    /**
     * When true, abilityMod is added into the damage total and the ability edit box is enabled.
     */
    boolean add_ability_to_damage;
    Button category_button;
    TextView weapon_damage_total_textView;
    TextView category_textView;
    TextView ability_textView;
    TextView misc_textView;
    TextView weapon_damage_textView;
    TextView magic_textView;
    TextView damage_label_textView;
    EditText weapon_ability_mod_editText;
    EditText weapon_category_bonus_editText;
    EditText weapon_magic_bonus_editText;
    EditText weapon_misc_bonus_editText;
    /**
     * Index 0 is the base die and indexes 1 to 3 are the optional extra dice; each array is filled
     * by name lookup in onCreateDialog.
     */
    EditText[] damage_die_number_editText = new EditText[4];
    EditText[] damage_die_size_editText = new EditText[4];
    TextView[] damage_die_d_textView = new TextView[4];
    /**
     * damage_die_checkBox[i] toggles die i+1, so the three boxes cover dice 2 to 4.
     */
    CheckBox[] damage_die_checkBox = new CheckBox[3];
    /**
     * Element 0 is shown once die 2 is on and element 1 once die 3 is on.
     */
    LinearLayout[] extra_dice_layout = new LinearLayout[2];
    CheckBox weapon_ability_checkBox;
    /**
     * Working copies of each die's count and size, kept in step with the edit boxes by
     * weaponDamageChangeListener.
     */
    int[] damageDieNumber = new int[4];
    int[] damageDieSize = new int[4];
    /**
     * dieChecked[i] mirrors damage_die_checkBox[i]; updateExtraDiceLayouts forces it into a
     * prefix, so a later die is never on while an earlier one is off.
     */
    boolean[] dieChecked = new boolean[3];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder wraps the activity in the CharacterDialog style, so the inflated layout and
        // buttons use that theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.set_weapon_damage_dialog, null);

        builder.setView(view);
        final MainActivity activity = (MainActivity) getActivity();

        weapon_damage_total_textView = (TextView) view.findViewById(R.id.offense_damage_total_textView);
        weapon_ability_mod_editText = (EditText) view.findViewById(R.id.offense_ability_mod_editText);
        weapon_magic_bonus_editText = (EditText) view.findViewById(R.id.offense_damage_magic_bonus_editText);
        weapon_misc_bonus_editText = (EditText) view.findViewById(R.id.offense_damage_misc_bonus_editText);
        weapon_category_bonus_editText = (EditText) view.findViewById(R.id.offense_damage_category_bonus_editText);
        category_button = (Button) view.findViewById(R.id.edit_category_button);
        weapon_ability_checkBox = (CheckBox) view.findViewById(R.id.ability_mod_to_damage_checkBox);
        ability_textView = (TextView) view.findViewById(R.id.damage_ability_name_textView);
        extra_dice_layout[0] = (LinearLayout) view.findViewById(R.id.extra_die2_layout);
        extra_dice_layout[1] = (LinearLayout) view.findViewById(R.id.extra_die3_layout);

        // Each die's views are found and given weaponDamageChangeListener before their text is set
        // further down, so filling them in also triggers recomputation.
        for (int i = 0; i < 4; i += 1) {
            // The view ID is looked up from a built name; for example, i=0 gives
            // "weapon_die1_amount_editText".
            int identifier = getResources().getIdentifier("weapon_die" + Integer.toString(i + 1) + "_amount_editText", "id", getActivity().getPackageName());
            damage_die_number_editText[i] = (EditText) view.findViewById(identifier);
            damage_die_number_editText[i].addTextChangedListener(weaponDamageChangeListener);
            activity.setType(damage_die_number_editText[i], 0);
            identifier = getResources().getIdentifier("weapon_die" + Integer.toString(i + 1) + "_size_editText", "id", getActivity().getPackageName());
            damage_die_size_editText[i] = (EditText) view.findViewById(identifier);
            damage_die_size_editText[i].addTextChangedListener(weaponDamageChangeListener);
            activity.setType(damage_die_size_editText[i], 0);
            identifier = getResources().getIdentifier("weapon_die" + Integer.toString(i + 1) + "_d_textView", "id", getActivity().getPackageName());
            damage_die_d_textView[i] = (TextView) view.findViewById(identifier);
            activity.setType(damage_die_d_textView[i], 0);
            // There is no checkbox for the base die, so checkbox i takes the ID name for die i+2.
            if (i < 3) {
                identifier = getResources().getIdentifier("weapon_die" + Integer.toString(i + 2) + "_checkBox", "id", getActivity().getPackageName());
                damage_die_checkBox[i] = (CheckBox) view.findViewById(identifier);
                damage_die_checkBox[i].setOnCheckedChangeListener(extraDamageDieChangeListener);
                activity.setType(damage_die_checkBox[i], 0);
            }
        }

        damage_label_textView = (TextView) view.findViewById(R.id.damage_label_textView);
        magic_textView = (TextView) view.findViewById(R.id.magic_textView);
        misc_textView = (TextView) view.findViewById(R.id.misc_textView);
        category_textView = (TextView) view.findViewById(R.id.category_textView);
        weapon_damage_textView = (TextView) view.findViewById(R.id.weapon_damage_textView);
        activity.setType(damage_label_textView, 1);
        activity.setType(magic_textView, 0);
        activity.setType(misc_textView, 0);
        activity.setType(category_textView, 0);
        activity.setType(weapon_damage_textView, 0);
        activity.setType(weapon_damage_total_textView, 0);
        activity.setType(weapon_ability_mod_editText, 0);
        activity.setType(weapon_magic_bonus_editText, 0);
        activity.setType(weapon_misc_bonus_editText, 0);
        activity.setType(weapon_category_bonus_editText, 0);
        activity.setType(category_button, 0);
        activity.setType(weapon_ability_checkBox, 0);
        activity.setType(ability_textView, 0);

        // On recreation the caller's assignment is gone, so the index comes from
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            weaponNumber = savedInstanceState.getInt("weaponNumber", weaponNumber);
        }
        // These are final so the category button's listener can capture them.
        final int rangeCode = activity.allData.weaponList.getWeapon(weaponNumber).getRangeType();
        final int handedCode = activity.allData.weaponList.getWeapon(weaponNumber).getHandedType();

        magicDamageBonus = activity.allData.weaponList.getWeapon(weaponNumber).damageMagicBonus;
        miscDamageBonus = activity.allData.weaponList.getWeapon(weaponNumber).damageMiscBonus;
        // This bonus comes from global per-category data rather than the weapon, and it is
        // refreshed when the category dialog closes.
        categoryDamageBonus = activity.allData.customData.getTotalGlobalDamageBonusForWeaponTypes(handedCode, rangeCode);
        abilityModCode = activity.allData.weaponList.getWeapon(weaponNumber).abilityCode;
        abilityMod = getAbilityMod();
        add_ability_to_damage = activity.allData.weaponList.getWeapon(weaponNumber).damageAddAbility;
        totalDamageDice = activity.allData.weaponList.getWeapon(weaponNumber).totalDamageDice;
        // Converts a die count into checkbox states: 3 checks the first two boxes, and 1, 0 or any
        // other value leaves all three unchecked.
        if (totalDamageDice == 4) {
            dieChecked[0] = true;
            dieChecked[1] = true;
            dieChecked[2] = true;
        } else if (totalDamageDice == 3) {
            dieChecked[0] = true;
            dieChecked[1] = true;
            dieChecked[2] = false;
        } else if (totalDamageDice == 2) {
            dieChecked[0] = true;
            dieChecked[1] = false;
            dieChecked[2] = false;
        } else {
            dieChecked[0] = false;
            dieChecked[1] = false;
            dieChecked[2] = false;
        }

        // Dice beyond the weapon's count get 1d6 so their rows show a value if the user enables
        // them.
        for (int i = 0; i < 4; i += 1) {
            if (i < totalDamageDice) {
                damageDieNumber[i] = activity.allData.weaponList.getWeapon(weaponNumber).getDieNumber(i);
                damageDieSize[i] = activity.allData.weaponList.getWeapon(weaponNumber).getDieSize(i);
            } else {
                damageDieNumber[i] = 1;
                damageDieSize[i] = 6;
            }
        }

        // The bonus boxes are filled before their listeners are attached further down, so these
        // setText calls do not fire onTextChanged.
        weapon_ability_mod_editText.setText(Integer.toString(abilityMod));
        weapon_magic_bonus_editText.setText(Integer.toString(magicDamageBonus));
        weapon_misc_bonus_editText.setText(Integer.toString(miscDamageBonus));
        // A negative ability code leaves the checkbox disabled and unset, and
        // add_ability_to_damage keeps its stored value.
        if (abilityModCode >= 0) {
            weapon_ability_checkBox.setChecked(add_ability_to_damage);
        } else {
            weapon_ability_checkBox.setEnabled(false);
        }

        // Each setText here fires weaponDamageChangeListener, which writes the same value back and
        // refreshes the total.
        for (int i = 0; i < 4; i += 1) {
            damage_die_number_editText[i].setText(Integer.toString(damageDieNumber[i]));
            damage_die_size_editText[i].setText(Integer.toString(damageDieSize[i]));
        }

        // Syncs the enabled state of the ability field with the flag. updateExtraDiceLayouts then
        // normalises totalDamageDice and draws the first full total.
        enableAbilityBox(add_ability_to_damage);
        updateExtraDiceLayouts();
        // The listeners are attached only after the initial values are in place.
        weapon_ability_mod_editText.addTextChangedListener(weaponDamageChangeListener);
        weapon_magic_bonus_editText.addTextChangedListener(weaponDamageChangeListener);
        weapon_misc_bonus_editText.addTextChangedListener(weaponDamageChangeListener);
        weapon_ability_checkBox.setOnCheckedChangeListener(weaponProficiencyChangeListener);
        category_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 1 passed here marks the damage bonuses. The range and handed codes
                // select which categories apply to this weapon.
                SetWeaponCategoryBonusesDialog categoriesDialog = new SetWeaponCategoryBonusesDialog();
                categoriesDialog.attackDamageCode = 1;
                categoriesDialog.rangeCode = rangeCode;
                categoriesDialog.handedCode = handedCode;
                categoriesDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The fragment may be detached by the time the child dialog closes, so the
                        // bonus is reread only when an activity is present. The total is redrawn
                        // either way.
                        MainActivity temp_activity = (MainActivity) getActivity();
                        if (temp_activity != null) {
                            categoryDamageBonus = temp_activity.allData.customData.getTotalGlobalDamageBonusForWeaponTypes(handedCode, rangeCode);
                        }
                        updateDamageTextViews();
                    }
                };
                categoriesDialog.show(getFragmentManager(), "category_dialog");
            }
        });

        // OK commits through setName. Closing the dialog any other way discards the edits.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setName();
                    }
                }
        );
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("weaponNumber", weaponNumber);
    }

    /**
     * Shared by all eleven number boxes; it works out which box changed and updates the matching
     * field.
     */
    private TextWatcher weaponDamageChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that does not parse, such as an empty box or a lone "-", counts as 0.
            int text_value = 0;
            try {
                text_value = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
            }
            // The changed field is found by matching its Editable against each field's text
            if (s.hashCode() == weapon_ability_mod_editText.getText().hashCode()) {
                abilityMod = text_value;
            } else if (s.hashCode() == weapon_magic_bonus_editText.getText().hashCode()) {
                magicDamageBonus = text_value;
            } else if (s.hashCode() == weapon_misc_bonus_editText.getText().hashCode()) {
                miscDamageBonus = text_value;
            } else {
                // The inner loop stops at the first die field that matches. The category box never
                // gets this listener, so it never reaches here.
                for (int i = 0; i < 4; i += 1) {
                    if (s.hashCode() == damage_die_number_editText[i].getText().hashCode()) {
                        damageDieNumber[i] = text_value;
                        break;
                    } else if (s.hashCode() == damage_die_size_editText[i].getText().hashCode()) {
                        damageDieSize[i] = text_value;
                        break;
                    }
                }
            }
            updateDamageTextViews();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Toggling the box flips add_ability_to_damage, enables or greys out the modifier field, and
     * recomputes the total.
     */
    private CompoundButton.OnCheckedChangeListener weaponProficiencyChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // if ability mod is enabled
            add_ability_to_damage = isChecked;
            enableAbilityBox(add_ability_to_damage);
            updateDamageTextViews();
        }
    };

    /**
     * Records which of the three extra-die boxes changed, then lets updateExtraDiceLayouts enforce
     * ordering and recompute the count.
     */
    private CompoundButton.OnCheckedChangeListener extraDamageDieChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == damage_die_checkBox[0].getId()) {
                dieChecked[0] = isChecked;
            } else if (buttonView.getId() == damage_die_checkBox[1].getId()) {
                dieChecked[1] = isChecked;
            } else if (buttonView.getId() == damage_die_checkBox[2].getId()) {
                dieChecked[2] = isChecked;
            }
            updateExtraDiceLayouts();
        }
    };

    /**
     * The ability label is greyed out along with the edit box.
     */
    private void enableAbilityBox(boolean enabled) {
        weapon_ability_mod_editText.setEnabled(enabled);
        ability_textView.setEnabled(enabled);
    }

    /**
     * box_number is an index into the checkbox array, so the widgets changed are those of die
     * box_number+1.
     */
    private void enableExtraDieBox(boolean enabled, int box_number) {
        damage_die_number_editText[box_number + 1].setEnabled(enabled);
        damage_die_d_textView[box_number + 1].setEnabled(enabled);
        damage_die_size_editText[box_number + 1].setEnabled(enabled);
    }

    /**
     * Reads the modifier for abilityModCode and, as a side effect, labels ability_textView with
     * the ability's short name. ability_textView must already be found before this is called.
     */
    private int getAbilityMod() {
        MainActivity activity = (MainActivity) getActivity();
        int the_mod = activity.allData.abilityScores.getMod(abilityModCode);

        // Codes outside 0 to 5 keep this default label.
        String abilityName = "Str";
        switch (abilityModCode) {
            case 0:
                abilityName = "Str";
                break;
            case 1:
                abilityName = "Dex";
                break;
            case 2:
                abilityName = "Con";
                break;
            case 3:
                abilityName = "Int";
                break;
            case 4:
                abilityName = "Wis";
                break;
            case 5:
                abilityName = "Cha";
                break;
        }
        ability_textView.setText(abilityName.concat("\nMod"));

        return the_mod;
    }

    /**
     * Sums the magic, misc and category bonuses, plus the ability modifier when the flag is set.
     * Appends that sum after the active dice. For example, dice 1d8 and 2d6 with a bonus of 3 give
     * "1d8+2d6+3", and a bonus of -1 gives "1d8+2d6-1".
     */
    private void updateDamageTextViews() {
        int damageBonus = magicDamageBonus + miscDamageBonus + categoryDamageBonus;
        // The category box is display-only here; its value comes from categoryDamageBonus, never
        // from typing.
        weapon_category_bonus_editText.setText(Integer.toString(categoryDamageBonus));

        if (add_ability_to_damage) {
            damageBonus += abilityMod;
        }

        // Every die string ends in '+', ready for the bonus. With no dice the result is just the
        // bonus, such as "3".
        String damageStr = "";
        for (int i = 0; i < totalDamageDice; i += 1) {
            damageStr += Integer.toString(damageDieNumber[i]) + "d" + Integer.toString(damageDieSize[i]) + '+';
        }
        // A negative number already carries its own '-', so the trailing '+' is removed. A zero
        // bonus is still shown, as "+0".
        if (damageBonus < 0 && damageStr.length() > 0) {
            damageStr = damageStr.substring(0, damageStr.length() - 1);
        }
        damageStr += Integer.toString(damageBonus);
        weapon_damage_total_textView.setText(damageStr);
    }

    /**
     * Turns off every box after the first unchecked one, then sets totalDamageDice to 1 plus the
     * number of boxes still on. For example, unchecking die 2 while dice 3 and 4 are on gives a
     * count of 1 and hides both extra rows.
     */
    private void updateExtraDiceLayouts() {
        // Checks cascade in order, so each branch clears all later flags before counting.
        if (!dieChecked[0]) {
            dieChecked[1] = false;
            dieChecked[2] = false;
            totalDamageDice = 1;
            extra_dice_layout[0].setVisibility(View.GONE);
            extra_dice_layout[1].setVisibility(View.GONE);
        } else if (!dieChecked[1]) {
            dieChecked[2] = false;
            totalDamageDice = 2;
            extra_dice_layout[0].setVisibility(View.VISIBLE);
            extra_dice_layout[1].setVisibility(View.GONE);
        } else if (!dieChecked[2]) {
            totalDamageDice = 3;
            extra_dice_layout[0].setVisibility(View.VISIBLE);
            extra_dice_layout[1].setVisibility(View.VISIBLE);
        } else {
            totalDamageDice = 4;
            extra_dice_layout[0].setVisibility(View.VISIBLE);
            extra_dice_layout[1].setVisibility(View.VISIBLE);
        }
        // Pushes the corrected flags back to the widgets. Calling setChecked fires
        // extraDamageDieChangeListener again, which reruns this method on flags that are already
        // consistent.
        for (int i = 0; i < 3; i += 1) {
            enableExtraDieBox(dieChecked[i], i);
            // setChecked is skipped when the box already matches, so the box's listener does not
            // fire again for no change.
            if (damage_die_checkBox[i].isChecked() != dieChecked[i]) {
                damage_die_checkBox[i].setChecked(dieChecked[i]);
            }
        }
        updateDamageTextViews();
    }

    /**
     * Writes only the magic and misc bonuses, the ability flag and the dice. The edited ability
     * modifier and the category bonus are not stored on the weapon here.
     */
    private void setName() {
        MainActivity activity = (MainActivity) getActivity();
        activity.allData.weaponList.setWeaponDamageBonus(weaponNumber, 0, magicDamageBonus);
        activity.allData.weaponList.setWeaponDamageBonus(weaponNumber, 1, miscDamageBonus);
        activity.allData.weaponList.setWeaponAbilityToDamage(weaponNumber, add_ability_to_damage);
        // The weapon's dice are cleared first, then rebuilt from the first totalDamageDice
        // entries, so dice that were switched off are dropped.
        activity.allData.weaponList.resetWeaponDice(weaponNumber);
        for (int i = 0; i < totalDamageDice; i += 1) {
            activity.allData.weaponList.getWeapon(weaponNumber).addDie(damageDieNumber[i], damageDieSize[i]);
        }
        // Refreshes the offense screen so it shows the new damage.
        activity.updateOffenseFragment(true);
    }
}
