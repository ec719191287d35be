/*
 * Shows a dialog that picks a weapon from the CustomManager's list, filtered by two spinners: one
 * for simple or martial, one for melee or ranged. onCreateDialog splits the weapons into four
 * sorted lists. The group listener gives the name spinner the list for the chosen pair, and the
 * name listener shows damage, range and properties through setInfo, which also records
 * weapon_name. On OK, applySelection puts that name on targetButton, or adds a weapon to the
 * character through MainActivity. creation, the restrictions and preselectedWeapon only take
 * effect if set before onCreateDialog runs.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomWeaponSelectDialog extends DialogFragment {

    /**
     * May be null. Then all four lists stay empty, nothing can be selected, and the unarmed dice
     * keep their defaults of 1.
     */
    public CustomManager customManager;

    /**
     * When set, OK only puts the chosen name on this button and leaves the character unchanged.
     */
    Button targetButton;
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
    RadioButton custom_radio;
    /**
     * Set by setInfo to the weapon last shown. Set to null when the chosen group has no weapons.
     */
    String weapon_name;
    String weapon_range;

    int die_number;
    int die_size;
    int weapon_damage_type;

    /**
     * A 1d1 default, used when no customManager supplies the character's unarmed dice.
     */
    int unarmedDieNumber = 1;
    int unarmedDieSize = 1;

    /**
     * Four lists indexed 2*(type-1)+(range-1): simple melee is 0, simple ranged 1, martial melee
     * 2, martial ranged 3.
     */
    List<List<CustomWeapon>> weaponLists = new ArrayList<>();
    /**
     * Weapons whose shown damage may be raised to the unarmed dice. They are gathered from the
     * classes named in the character's customData.
     */
    List<CustomWeapon> useUnarmedDamage = new ArrayList<>();

    // For setting initial selections
    boolean firstRun = true;
    /**
     * 0 means no restriction. Any positive value locks the spinner, and 2 first moves it to its
     * second entry. rangeRestriction works the same way for the range spinner.
     */
    int typeRestriction = 0;
    int rangeRestriction = 0;
    String preselectedWeapon = "";
    /**
     * Position inside the preselected weapon's list. It is applied once, on the first name
     * selection.
     */
    int startingSelection = 0;

    /**
     * When true, the radio group is hidden so only listed weapons can be picked. OK then changes
     * nothing unless targetButton is set.
     */
    public boolean creation = false;

    // For creating Adapters with different style
    private class CustomAdapter extends ArrayAdapter<CharSequence> {
        public CustomAdapter(Context ctx, int textViewResourceId, CharSequence[] objects) {
            super(ctx, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Cast the view as a TextView and set the Typeface
            TextView v = (TextView) super.getView(position, convertView, parent);
            Typeface myTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            v.setTypeface(myTypeface);

            return v;
        }
    }

    /**
     * ArrayAdapter displays each weapon through toString, which is its capitalized name.
     */
    private class CustomWeaponAdapter extends ArrayAdapter<CustomWeapon> {
        public CustomWeaponAdapter(Context ctx, int textViewResourceId, List<CustomWeapon> objects) {
            super(ctx, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Cast the view as a TextView and set the Typeface
            TextView v = (TextView) super.getView(position, convertView, parent);
            Typeface myTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            v.setTypeface(myTypeface);

            return v;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        // Add view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.new_weapon_dialog,null);
        builder.setView(dialogView);

        // Initialize Android activity
        MainActivity activity = (MainActivity)getActivity();

        // Get resources
        Resources res = getResources();

        // Initialize spinners
        weapon_type_spinner = (Spinner) dialogView.findViewById(R.id.weapon_type_spinner);
        CustomAdapter weaponGroupAdapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item,
                res.getTextArray(R.array.weapon_groups));
        weaponGroupAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        weapon_type_spinner.setAdapter(weaponGroupAdapter);

        weapon_range_spinner = (Spinner) dialogView.findViewById(R.id.weapon_range_spinner);
        CustomAdapter armorGroupAdapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item,
                res.getTextArray(R.array.weapon_ranges));
        armorGroupAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        weapon_range_spinner.setAdapter(armorGroupAdapter);
        weapon_name_spinner = (Spinner) dialogView.findViewById(R.id.weapon_name_spinner);

        weapon_radioGroup = (RadioGroup) dialogView.findViewById(R.id.new_weapon_radioGroup);
        custom_radio = (RadioButton) dialogView.findViewById(R.id.custom_weapon_radioButton);

        // Assign textviews
        title_textView = (TextView) dialogView.findViewById(R.id.new_weapon_title_textView);
        damage_title_textView = (TextView) dialogView.findViewById(R.id.damage_title_textView);
        range_title_textView = (TextView) dialogView.findViewById(R.id.range_title_textView);
        properties_textView = (TextView) dialogView.findViewById(R.id.properties_title_textView);

        weapon_damage_info_textView = (TextView) dialogView.findViewById(R.id.weapon_damage_info_textView);
        weapon_range_info_textView = (TextView) dialogView.findViewById(R.id.weapon_range_info_textView);
        weapon_properties_info_textView = (TextView) dialogView.findViewById(R.id.weapon_properties_info_textView);

        // Set font
        setType(title_textView, Typeface.BOLD);
        setType(damage_title_textView, Typeface.BOLD);
        setType(range_title_textView, Typeface.BOLD);
        setType(properties_textView, Typeface.BOLD);

        setType(weapon_damage_info_textView, Typeface.NORMAL);
        setType(weapon_range_info_textView, Typeface.NORMAL);
        setType(weapon_properties_info_textView, Typeface.NORMAL);

        // Initialize lists of weapons appropriate for spinners
        weaponLists.add(new ArrayList<CustomWeapon>());
        weaponLists.add(new ArrayList<CustomWeapon>());
        weaponLists.add(new ArrayList<CustomWeapon>());
        weaponLists.add(new ArrayList<CustomWeapon>());

        if (customManager != null) {

            // Sort weapons by melee/ranged and simple/martial
            for (int i = 0; i < customManager.weapons.size(); i++) {
                final int range = customManager.weapons.get(i).getRange();
                final int type = customManager.weapons.get(i).getType();

                // Weapons with type or range code 0 go into no list. For example, a martial ranged
                // weapon (2,2) goes to index 2*1+1 = 3.
                if (range > 0 && range < 3 && type > 0 && type < 3) {
                    weaponLists.get(2*(type-1) + (range-1)).add(customManager.weapons.get(i));
                }
            }

            for (int i = 0; i < 4; i++) {
                // Within one list, type and range are equal, so compareTo effectively sorts by
                // name.
                Collections.sort(weaponLists.get(i));
            }


            unarmedDieNumber = customManager.getCharacter().customData.unarmoredStrikeDieNumber;
            unarmedDieSize = customManager.getCharacter().customData.unarmoredStrikeDieSize;

            // Sort all weapons allowed to use unarmed damage into list
            for (int i = 0; i < customManager.getCharacter().customData.classWeaponsUseUnarmedDamage.size(); i++) {
                CustomClass customClass = customManager.getCustomClassByName(customManager.getCharacter()
                        .customData.classWeaponsUseUnarmedDamage.get(i));
                List<CustomWeapon> classWeapons = customManager.getListOfClassWeapons(customClass);

                for (int j = 0; j < classWeapons.size(); j++) {
                    if (!useUnarmedDamage.contains(classWeapons.get(j))) {
                        useUnarmedDamage.add(classWeapons.get(j));
                    }
                }
            }
        }

        weapon_type_spinner.setOnItemSelectedListener(weaponGroupItemSelectedListener);
        weapon_range_spinner.setOnItemSelectedListener(weaponGroupItemSelectedListener);
        weapon_name_spinner.setOnItemSelectedListener(chooseWeaponItemSelectedListener);

        // If the sheet is being created, meaning weapons are being picked
        // instead of added to an already existing character, show only the
        // weapon type and range and do not show Custom Weapon option
        if (creation) {
            title_textView.setText("Select Weapon");
            weapon_radioGroup.setVisibility(View.GONE);

            // Set restrictions on weapon types and ranges if needed
            if (typeRestriction > 0) {
                if (typeRestriction == 2) {
                    weapon_type_spinner.setSelection(1);
                }

                weapon_type_spinner.setEnabled(false);
            }

            if (rangeRestriction > 0) {
                if (rangeRestriction == 2) {
                    weapon_range_spinner.setSelection(1);
                }

                weapon_range_spinner.setEnabled(false);
            }

            // If a weapon is preselected, set that weapon and
            // its type and range
            if (!preselectedWeapon.isEmpty()) {
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        for (int k = 0; k < weaponLists.get(2*i + j).size(); k++) {
                            if (weaponLists.get(2*i + j).get(k).name.equalsIgnoreCase(preselectedWeapon)) {

                                // Make sure not to set the spinners to a selection
                                // that's been disabled by class feature
                                if ((weapon_type_spinner.isEnabled() ||
                                        i == weapon_type_spinner.getSelectedItemPosition()) &&
                                        (weapon_range_spinner.isEnabled() ||
                                        j == weapon_range_spinner.getSelectedItemPosition())) {

                                    if (weapon_type_spinner.isEnabled() && i != weapon_type_spinner.getSelectedItemPosition()) {
                                        weapon_type_spinner.setSelection(i);
                                    }

                                    if (weapon_range_spinner.isEnabled() && j != weapon_range_spinner.getSelectedItemPosition()) {
                                        weapon_range_spinner.setSelection(j);
                                    }

                                    startingSelection = k;
                                }

                                // Stop searching once the weapon has been found
                                k = weaponLists.get(2*i + j).size();
                                i = 1;
                                j = 1;

                            }
                        }
                    }
                }
            }
        }

        // Otherwise, set the radio button to "Custom Weapon"
        else {
            title_textView.setText("Add Weapon");
            weapon_radioGroup.setVisibility(View.VISIBLE);
            // The listener is attached before check so that checking custom_radio can run it and
            // lock the spinners.
            weapon_radioGroup.setOnCheckedChangeListener(customWeaponChangeListener);
            weapon_radioGroup.check(custom_radio.getId());
        }

        // Set button listeners
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Apply dialog selection
                applySelection();

            }
        });

        return builder.create();
    }

    private AdapterView.OnItemSelectedListener weaponGroupItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // Fill the spinner with appropriate weapons
            int groupPosition = weapon_type_spinner.getSelectedItemPosition();
            int rangePosition = weapon_range_spinner.getSelectedItemPosition();

            final int index = rangePosition + 2*groupPosition;
            CustomWeaponAdapter cwAdapter = new CustomWeaponAdapter(getActivity(),
                    R.layout.simpler_spinner_item,
                    weaponLists.get(index));

            cwAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
            weapon_name_spinner.setAdapter(cwAdapter);

            // An empty group has no weapon to select, so drop the previous one
            if (weaponLists.get(index).isEmpty()) {
                weapon_name = null;
                weapon_damage_info_textView.setText("");
                weapon_range_info_textView.setText("");
                weapon_properties_info_textView.setText("");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }
    };

    private AdapterView.OnItemSelectedListener chooseWeaponItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // Show info for the selected weapon unless Custom Weapon is chosen
            if (creation || weapon_radioGroup.getCheckedRadioButtonId() != custom_radio.getId()) {
                CustomWeapon weapon = (CustomWeapon) parentView.getSelectedItem();
                setInfo(weapon);
            }

            // If this is the first run of the dialog, set the weapon to the
            // selection found while initializing
            if (firstRun) {
                firstRun = false;
                weapon_name_spinner.setSelection(startingSelection);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {

        }
    };

    private void setInfo(CustomWeapon weapon) {
        if (weapon == null) {
            return;
        }

        int num = weapon.dieNumber;
        int sz = weapon.dieSize;
        String damage_string;

        Log.i("Weapon", weapon.name);

        // For unarmed strike or a listed class weapon, the dice with the higher maximum are shown.
        // A 1d4 weapon (max 4) against 1d6 unarmed (max 6) shows 1d6. A tie keeps the weapon's own
        // dice.
        if (weapon.name.equalsIgnoreCase("unarmed strike")
                || useUnarmedDamage.contains(weapon)) {
            Log.i("Unarm", unarmedDieNumber + ", " + unarmedDieSize);
            int unarmed_max = unarmedDieNumber * unarmedDieSize;
            int weapon_max = num * sz;

            if (weapon_max < unarmed_max) {
                num = unarmedDieNumber;
                sz = unarmedDieSize;
            }
        }

        // A die size of 1 is flat damage: 2 and piercing give "2 piercing". Size 0 or a die count
        // of 0 gives "-".
        if (sz == 1) {
            damage_string = Integer.toString(num) + " " + weapon.damageType;
        }
        else if (sz > 1 && num > 0){
            damage_string = Integer.toString(num) + "d" + Integer.toString(sz) + " " + weapon.damageType;
        }
        else {
            damage_string = "-";
        }


        // weapon_name is set here, cleared for an empty group, and applySelection uses it.
        this.weapon_name = weapon.name;
        weapon_damage_info_textView.setText(damage_string);
        weapon_range_info_textView.setText(weapon.getDistanceAsString());
        weapon_properties_info_textView.setText(weapon.properties);
    }

    /**
     * targetButton takes priority and never touches the character. In creation mode without a
     * button, OK does nothing.
     */
    private void applySelection() {

        // If the target is a button, set the button text, otherwise, get
        // reference to main activity
        if (targetButton != null) {
            if (weapon_name != null) {
                targetButton.setText(weapon_name);
            }
        }
        else if (!creation) {
            MainActivity activity = (MainActivity)getActivity();

            // getActivity returns null when the fragment is detached, and then nothing is applied.
            if (activity != null) {

                if (weapon_radioGroup.getCheckedRadioButtonId() == custom_radio.getId()) {
                    activity.allData.weaponList.addWeapon();
                }
                else if (weapon_name != null) {
                    List<String> temp_list = new ArrayList<String>();
                    temp_list.add(weapon_name);
                    customManager.setStartingWeapons(temp_list);
                }

                // Update offense page of main activity
                activity.updateOffenseFragment(true);

            }
        }

    }

    private RadioGroup.OnCheckedChangeListener customWeaponChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Custom mode locks all three spinners and clears the info. Leaving it re-enables them
            // and shows the current weapon, which setInfo ignores when the group is empty.
            if (checkedId == custom_radio.getId()) {
                weapon_type_spinner.setEnabled(false);
                weapon_range_spinner.setEnabled(false);
                weapon_name_spinner.setEnabled(false);

                weapon_damage_info_textView.setText("");
                weapon_range_info_textView.setText("");
                weapon_properties_info_textView.setText("");
            } else {
                weapon_type_spinner.setEnabled(true);
                weapon_range_spinner.setEnabled(true);
                weapon_name_spinner.setEnabled(true);

                setInfo((CustomWeapon) weapon_name_spinner.getSelectedItem());
            }

        }
    };

    /**
     * Applies a sans-serif face in the given style, bold for titles and normal for info text.
     */
    public void setType(TextView view, int type) {
        Typeface myTypeface = Typeface.create(Typeface.SANS_SERIF, type);
        view.setTypeface(myTypeface);
    }
}
