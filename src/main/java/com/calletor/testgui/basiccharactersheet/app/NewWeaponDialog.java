/*
 * Builds a dialog that adds a weapon to the character's weapon list, either as a blank custom
 * entry or as a listed weapon picked by group, range and name. The group and range spinners choose
 * one of four name arrays and rebuild the name spinner from it. Picking a name runs setInfo, which
 * reads the matching entries from parallel resource arrays, works out the damage dice with monk
 * and feat adjustments, and stores name, range, damage type and dice in fields. setName runs from
 * OK; it reads those fields and the finesse choice, adds the weapon and refreshes the offense
 * fragment, so it depends on setInfo having run for the current selection.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomWeapon;

import java.util.ArrayList;
import java.util.List;

public class NewWeaponDialog extends DialogFragment {

    TextView title_textView;
    TextView damage_title_textView;
    TextView range_title_textView;
    TextView properties_textView;
    TextView weapon_damage_info_textView;
    TextView weapon_range_info_textView;
    TextView weapon_properties_info_textView;
    Spinner weapon_type_spinner;
    Spinner weapon_range_spinner;
    Spinner weapon_name_spinner;
    RadioGroup weapon_radioGroup;
    RadioGroup finesse_radioGroup;
    RadioButton select_radio;
    RadioButton custom_radio;
    TextView finesse_textView;
    LinearLayout finesse_layout;
    RadioButton strength_finesse_radio;
    RadioButton dexterity_finesse_radio;

    /**
     * Set by setInfo for the selected weapon and read by setName when OK is pressed.
     */
    String weapon_name;
    String weapon_range;
    int weapon_damage_type;
    /**
     * Dice count and die size derived from the damage code in setInfo; both are 0 when the weapon
     * deals no damage.
     */
    int die_number;
    int die_size;
    /**
     * Filled only in setName: 0 for the strength finesse choice, 1 for dexterity, and otherwise
     * the range spinner position.
     */
    int abilityModCode;
    /**
     * Minimum damage code for monk weapons, from 1 with no levels in class 7 up to 5 at level 17
     * and above.
     */
    int monkCode;
    /**
     * Resource IDs of the name arrays, indexed [group][range]. The array is allocated in the
     * constructor and filled in onCreateDialog, so both spinner positions must stay within 0–1.
     */
    int[][] weapon_lists;
    /**
     * True when the feat list contains code 38; it lets Unarmed Strike deal 1d4 outside the monk
     * adjustment.
     */
    boolean unarmedFeat;

    /**
     * Matched against resource names by exact string; a match shows the finesse choice.
     */
    List<String> finesse_weapons;
    /**
     * Filled only when monkCode is above 1, so it stays empty for characters without levels in
     * that class.
     */
    List<String> monk_weapons;

    public NewWeaponDialog()
    {
        weapon_lists = new int[2][2];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.new_weapon_dialog, null);

        builder.setView(view);

        final MainActivity activity = (MainActivity) getActivity();
        final Resources resources = getResources();

        // The group and range spinners get fixed lists from weapon_groups and weapon_ranges. The
        // name spinner gets its adapter only from the selection listener.
        weapon_type_spinner = (Spinner) view.findViewById(R.id.weapon_type_spinner);
        CustomAdapter typeAdapter = new CustomAdapter(getActivity(),
                R.layout.simpler_spinner_item,
                resources.getTextArray(R.array.weapon_groups));
        typeAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        weapon_type_spinner.setAdapter(typeAdapter);

        weapon_range_spinner = (Spinner) view.findViewById(R.id.weapon_range_spinner);
        CustomAdapter rangeAdapter = new CustomAdapter(getActivity(),
                R.layout.simpler_spinner_item,
                resources.getTextArray(R.array.weapon_ranges));
        rangeAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        weapon_range_spinner.setAdapter(rangeAdapter);

        weapon_name_spinner = (Spinner) view.findViewById(R.id.weapon_name_spinner);

        weapon_radioGroup = (RadioGroup) view.findViewById(R.id.new_weapon_radioGroup);
        finesse_radioGroup = (RadioGroup) view.findViewById(R.id.finesse_radioGroup);
        custom_radio = (RadioButton) view.findViewById(R.id.custom_weapon_radioButton);
        select_radio = (RadioButton) view.findViewById(R.id.select_weapon_radioButton);
        strength_finesse_radio = (RadioButton) view.findViewById(R.id.strength_finesse_radioButton);
        dexterity_finesse_radio = (RadioButton) view.findViewById(R.id.dexterity_finesse_radioButton);

        finesse_layout = (LinearLayout) view.findViewById(R.id.new_weapon_finesse_layout);

        title_textView = (TextView) view.findViewById(R.id.new_weapon_title_textView);
        damage_title_textView = (TextView) view.findViewById(R.id.damage_title_textView);
        range_title_textView = (TextView) view.findViewById(R.id.range_title_textView);
        properties_textView = (TextView) view.findViewById(R.id.properties_title_textView);
        weapon_damage_info_textView = (TextView) view.findViewById(R.id.weapon_damage_info_textView);
        weapon_range_info_textView = (TextView) view.findViewById(R.id.weapon_range_info_textView);
        weapon_properties_info_textView = (TextView) view.findViewById(R.id.weapon_properties_info_textView);
        finesse_textView = (TextView) view.findViewById(R.id.weapon_finesse_textView);

        activity.setType(title_textView, 1);
        activity.setType(damage_title_textView, 1);
        activity.setType(range_title_textView, 1);
        activity.setType(properties_textView, 1);
        activity.setType(weapon_damage_info_textView, 0);
        activity.setType(weapon_range_info_textView, 0);
        activity.setType(weapon_properties_info_textView, 0);
        activity.setType(finesse_textView, 1);
        activity.setType(custom_radio, 0);
        activity.setType(select_radio, 0);
        activity.setType(strength_finesse_radio, 0);
        activity.setType(dexterity_finesse_radio, 0);

        // Level thresholds map to codes: 0 gives 1, 1–4 gives 2, 5–10 gives 3, 11–16 gives 4 and
        // 17 or more gives 5. In setInfo's dice table, codes 2–5 are 1d4, 1d6, 1d8 and 1d10.
        int monkClassLevel = activity.allData.classTracker.getClassLevel(7);
        if(monkClassLevel >= 17)
        {
            monkCode = 5;
        }
        else if(monkClassLevel >= 11)
        {
            monkCode = 4;
        }
        else if(monkClassLevel >= 5)
        {
            monkCode = 3;
        }
        else if(monkClassLevel > 0)
        {
            monkCode = 2;
        }
        else
        {
            monkCode = 1;
        }

        // The order matches setInfo's branches: row 0 simple, row 1 martial, column 0 melee,
        // column 1 ranged.
        weapon_lists[0][0] = R.array.simple_melee_weapon_names;
        weapon_lists[0][1] = R.array.simple_ranged_weapon_names;
        weapon_lists[1][0] = R.array.martial_melee_weapon_names;
        weapon_lists[1][1] = R.array.martial_ranged_weapon_names;

        unarmedFeat = activity.allData.featCode.contains(38);
        finesse_weapons = new ArrayList<>();
        monk_weapons = new ArrayList<>();
        finesse_weapons.add("Dagger");
        finesse_weapons.add("Dart");
        finesse_weapons.add("Rapier");
        finesse_weapons.add("Scimitar");
        finesse_weapons.add("Shortsword");
        finesse_weapons.add("Whip");
        if(monkCode > 1)
        {
            monk_weapons.add("Club");
            monk_weapons.add("Dagger");
            monk_weapons.add("Handaxe");
            monk_weapons.add("Javelin");
            monk_weapons.add("Light Hammer");
            monk_weapons.add("Mace");
            monk_weapons.add("Quarterstaff");
            monk_weapons.add("Quarterstaff (2h)");
            monk_weapons.add("Sickle");
            monk_weapons.add("Spear");
            monk_weapons.add("Spear (2h)");
            monk_weapons.add("Unarmed Strike");
        }

        // The group and range spinners share one listener, because a change to either needs the
        // name list rebuilt from both positions.
        weapon_type_spinner.setOnItemSelectedListener(weaponGroupItemSelectedListener);
        weapon_range_spinner.setOnItemSelectedListener(weaponGroupItemSelectedListener);
        weapon_name_spinner.setOnItemSelectedListener(chooseWeaponItemSelectedListener);

        // The listener is registered before the radio button is checked, so checking custom fires
        // it and the dialog opens with the spinners disabled and the info texts blank.
        weapon_radioGroup.setOnCheckedChangeListener(customWeaponChangeListener);

        // Strength is the default finesse choice.
        finesse_radioGroup.check(strength_finesse_radio.getId());
        weapon_radioGroup.check(custom_radio.getId());

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                    setName();
            }
        });

        return builder.create();

    }

    /**
     * Ignores the position it is given and rereads both spinners, since it serves both of them;
     * for example, martial (1) and ranged (1) load weapon_lists[1][1]. Setting a new adapter
     * resets the name spinner's selection to its first entry.
     */
    private AdapterView.OnItemSelectedListener weaponGroupItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos_1, long id) {

            int pos_2 = weapon_type_spinner.getSelectedItemPosition();
            int pos_3 = weapon_range_spinner.getSelectedItemPosition();
            CustomAdapter itemAdapter = new CustomAdapter(getActivity(),
                    R.layout.simpler_spinner_item,
                    getResources().getTextArray(weapon_lists[pos_2][pos_3]));
            itemAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
            weapon_name_spinner.setAdapter(itemAdapter);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Passes the chosen name index together with the current group and range, so setInfo reads the
     * same row from each parallel array.
     */
    private AdapterView.OnItemSelectedListener chooseWeaponItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos_1, long id) {

            int pos_2 = weapon_type_spinner.getSelectedItemPosition();
            int pos_3 = weapon_range_spinner.getSelectedItemPosition();

            setInfo(pos_2, pos_3, pos_1);

        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private RadioGroup.OnCheckedChangeListener customWeaponChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Custom mode disables all three spinners and clears the info texts. The stored weapon
            // fields keep their last values, but setName does not read them in this mode.
            if(i == custom_radio.getId())
            {
                weapon_type_spinner.setEnabled(false);
                weapon_range_spinner.setEnabled(false);
                weapon_name_spinner.setEnabled(false);
                weapon_damage_info_textView.setText("");
                weapon_range_info_textView.setText("");
                weapon_properties_info_textView.setText("");
            }
            else
            {
                weapon_type_spinner.setEnabled(true);
                weapon_range_spinner.setEnabled(true);
                weapon_name_spinner.setEnabled(true);
                // setSelection(0) may not report a selection when position 0 is already chosen, so
                // setInfo is called directly to refill the info texts.
                weapon_name_spinner.setSelection(0);
                setInfo(weapon_type_spinner.getSelectedItemPosition(), weapon_range_spinner.getSelectedItemPosition(), 0);
            }

        }
    };

    /**
     * Takes the group, range and name positions. Any group other than 0 counts as martial and any
     * range other than 0 as ranged.
     */
    private void setInfo(int pos_2, int pos_3, int pos_1)
    {
        int[] array_ids;
        if(pos_2 == 0)
        {
            if(pos_3 == 0)
            {
                array_ids = new int[]{
                        R.array.simple_melee_weapon_names,
                        R.array.simple_melee_weapon_properties,
                        R.array.simple_melee_weapon_range,
                        R.array.simple_melee_weapon_damage_dice,
                        R.array.simple_melee_weapon_damage_types
                };
            }
            else
            {
                array_ids = new int[]{
                        R.array.simple_ranged_weapon_names,
                        R.array.simple_ranged_weapon_properties,
                        R.array.simple_ranged_weapon_range,
                        R.array.simple_ranged_weapon_damage_dice,
                        R.array.simple_ranged_weapon_damage_types
                };
            }
        }
        else
        {
            if(pos_3 == 0)
            {
                array_ids = new int[]{
                        R.array.martial_melee_weapon_names,
                        R.array.martial_melee_weapon_properties,
                        R.array.martial_melee_weapon_range,
                        R.array.martial_melee_weapon_damage_dice,
                        R.array.martial_melee_weapon_damage_types
                };
            }
            else
            {
                array_ids = new int[]{
                        R.array.martial_ranged_weapon_names,
                        R.array.martial_ranged_weapon_properties,
                        R.array.martial_ranged_weapon_range,
                        R.array.martial_ranged_weapon_damage_dice,
                        R.array.martial_ranged_weapon_damage_types
                };
            }
        }

        // The five arrays are parallel: pos_1 picks the same weapon's name, properties, range,
        // damage code and damage type, so all five must share length and order.
        weapon_name = getResources().getStringArray(array_ids[0])[pos_1];
        String weapon_properties = getResources().getStringArray(array_ids[1])[pos_1];
        weapon_range = getResources().getStringArray(array_ids[2])[pos_1];
        int weapon_damage = getResources().getIntArray(array_ids[3])[pos_1];
        // For a monk weapon the damage code is raised to monkCode when it is lower. A listed
        // weapon with code 2 (1d4) and monkCode 4 becomes code 4 (1d8), while a higher code is
        // kept.
        if(monk_weapons.contains(weapon_name) && (monkCode > 1))
        {
            if(monkCode > weapon_damage)
            {
                weapon_damage = monkCode;
            }
        }
        else
        {
            // Outside the monk path, Unarmed Strike with the feat gets code 2, that is 1d4,
            // whatever its listed code.
            if(weapon_name.equals("Unarmed Strike") && unarmedFeat)
            {
                weapon_damage = 2;
            }
        }

        String damage_string = "";
        weapon_damage_type = getResources().getIntArray(array_ids[4])[pos_1];
        // Damage code table: 0 means no damage, shown as "-"; 1 is a flat 1 with die size 1; 2–6
        // are one die of 4, 6, 8, 10 or 12 sides; 7 is two d6.
        die_number = 1;
        if(weapon_damage == 0)
        {
            damage_string = "-";
            die_number = 0;
            die_size = 0;
        }
        else if(weapon_damage == 1)
        {
            damage_string = "1";
            die_size = 1;
        }
        else if(weapon_damage == 2)
        {
            damage_string = "1d4";
            die_size = 4;
        }
        else if(weapon_damage == 3)
        {
            damage_string = "1d6";
            die_size = 6;
        }
        else if(weapon_damage == 4)
        {
            damage_string = "1d8";
            die_size = 8;
        }
        else if(weapon_damage == 5)
        {
            damage_string = "1d10";
            die_size = 10;
        }
        else if(weapon_damage == 6)
        {
            damage_string = "1d12";
            die_size = 12;
        }
        else if(weapon_damage == 7)
        {
            damage_string = "2d6";
            die_number = 2;
            die_size = 6;
        }
        // Positive codes get the damage type name appended; for example, code 3 with type index t
        // gives "1d6 " followed by entry t of damage_type_array.
        if(weapon_damage > 0)
        {
            damage_string += " " + getResources().getStringArray(R.array.damage_type_array)[weapon_damage_type];
        }

        // Finesse and monk weapons show the strength/dexterity choice. setName later reads this
        // visibility to decide how the ability code is set.
        if(finesse_weapons.contains(weapon_name) || monk_weapons.contains(weapon_name))
        {
            finesse_layout.setVisibility(View.VISIBLE);
        }
        else {
            finesse_layout.setVisibility(View.GONE);
        }


        // The info texts are written only in select mode, but the fields above are updated either
        // way.
        if(weapon_radioGroup.getCheckedRadioButtonId() == select_radio.getId()) {
            weapon_damage_info_textView.setText(damage_string);
            weapon_range_info_textView.setText(weapon_range);
            weapon_properties_info_textView.setText(weapon_properties);
        }
    }

    private void setName() {

        MainActivity activity = (MainActivity) getActivity();

        // Custom mode adds a weapon with no arguments.
        if(weapon_radioGroup.getCheckedRadioButtonId() == custom_radio.getId())
        {
            activity.allData.weaponList.addWeapon();
        }
        else {
            // A visible finesse choice gives 0 for strength or 1 for dexterity. Otherwise the
            // range spinner position is used, so melee gives 0 and ranged gives 1.
            if(finesse_layout.getVisibility() == View.VISIBLE)
            {
                if(finesse_radioGroup.getCheckedRadioButtonId() == strength_finesse_radio.getId())
                {
                    abilityModCode = 0;
                }
                else
                {
                    abilityModCode = 1;
                }
            }
            else
            {
                abilityModCode = weapon_range_spinner.getSelectedItemPosition();
            }

            CustomWeapon foundWeapon;
            // Handedness and range come from a custom weapon with the same name; both stay 0 when
            // none is found.
            foundWeapon = activity.customManager.getCustomWeaponByName(weapon_name);
            int handed = 0;
            int range = 0;
            if(foundWeapon != null)
            {
                handed = foundWeapon.getHanded();
                range = foundWeapon.getRange();
            }
            activity.allData.weaponList.addWeapon(weapon_name, weapon_range, weapon_damage_type, abilityModCode, die_number, die_size, handed, range);
        }
        // Runs in both modes after the weapon is added.
        activity.updateOffenseFragment(true);
    }

    // Spinner adapter that shows its items in the plain sans-serif font
    private class CustomAdapter extends ArrayAdapter<CharSequence>
    {
        public CustomAdapter(Context context, int textViewResourceId, CharSequence[] objects)
        {
            super(context, textViewResourceId, objects);
        }

        /**
         * Only the closed spinner's view gets the sans-serif typeface; dropdown rows come from
         * getDropDownView, which is not overridden here. The cast requires the item layout's root
         * to be a TextView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getView(position, convertView, parent);
            Typeface externalFont=Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            ((TextView) v).setTypeface(externalFont);
            return v;
        }
    }
}
