/*
 * Edits a character's armor class. It copies the armor, shield, misc, dexterity and ability
 * modifiers from MainActivity.allData, shows a live total while they are edited, and writes
 * bonuses, dex cap, armor type and unarmored ability back on OK. The armor button toggles between
 * two modes that share one type spinner: a normal mode with the full type list and ability
 * options, and a selection mode that lists three custom armor lists and fills a second spinner
 * with their names. Watchers and listeners feed cached int fields that updateArmorButtons sums, so
 * those fields must stay in step with the views.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomArmor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetACDialog extends DialogFragment {

    ArrayAdapter<CharSequence> armorTypesAdapter;
    ArrayAdapter<CharSequence> selectArmorAdapter;
    Spinner armor_type_spinner;
    Spinner unarmored_defense_spinner;

    EditText armor_change_text;
    EditText shield_change_text;
    EditText dex_mod_change_text;
    EditText max_dex_change_text;
    EditText misc_change_text;
    TextView info_textView;
    TextView ac_textView;
    Button armor_button;
    TextView armor_title_textView;
    LinearLayout select_armor_layout;
    LinearLayout additional_ability_layout;

    List<CharSequence> lightNames;
    List<CharSequence> mediumNames;
    List<CharSequence> heavyNames;
    List<CustomArmor> lightArmor;
    List<CustomArmor> mediumArmor;
    List<CustomArmor> heavyArmor;
    Spinner select_armor_spinner;


    TextView[] label_textView = new TextView[8];

    /**
     * Cached parts of the total; the text watcher updates them on each edit, and changeArmor
     * writes all but dex_mod back to allData.
     */
    int ac_from_armor;
    int ac_from_shield;
    int dex_mod;
    int max_dex;
    int ac_from_misc;

    /**
     * Armor type from -1 to 3, equal to the normal-mode type spinner position minus one; getMaxDex
     * picks the dexterity cap from it.
     */
    int armor_type;
    int medium_armor_max_dex;
    /**
     * Holds the unarmored spinner position after the load remap, and the stored value again after
     * changeArmor reverses it.
     */
    int unarmored_type;
    /**
     * Ability modifiers in spinner order: unarmored position p above 0 reads index p - 1, so
     * position 6 reads the DEX modifier kept last.
     */
    int[] unarmored_ability_mods = new int[6];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.set_ac_dialog, null);

        builder.setView(dialog);

        MainActivity activity = (MainActivity)getActivity();

        armor_change_text = (EditText)dialog.findViewById(R.id.armor_editText);
        shield_change_text = (EditText)dialog.findViewById(R.id.shield_editText);
        dex_mod_change_text = (EditText)dialog.findViewById(R.id.dex_mod_editText);
        max_dex_change_text = (EditText)dialog.findViewById(R.id.max_dex_editText);
        misc_change_text = (EditText)dialog.findViewById(R.id.misc_editText);
        ac_textView = (TextView)dialog.findViewById(R.id.armor_class_total_textView);

        info_textView = (TextView)dialog.findViewById(R.id.armor_info_textView);
        armor_button = (Button)dialog.findViewById(R.id.select_armor_button);
        additional_ability_layout = (LinearLayout) dialog.findViewById(R.id.additional_ability_layout);
        select_armor_layout = (LinearLayout) dialog.findViewById(R.id.select_armor_layout);

        armor_title_textView = (TextView)dialog.findViewById(R.id.armor_class_title_textView);

        label_textView[0] = (TextView)dialog.findViewById(R.id.armor_bonus_textView);
        label_textView[1] = (TextView)dialog.findViewById(R.id.shield_bonus_textView);
        label_textView[2] = (TextView)dialog.findViewById(R.id.dex_mod_textView);
        label_textView[3] = (TextView)dialog.findViewById(R.id.max_dex_textView);
        label_textView[4] = (TextView)dialog.findViewById(R.id.misc_mod_textView);
        label_textView[5] = (TextView)dialog.findViewById(R.id.armor_type_textView);
        label_textView[6] = (TextView)dialog.findViewById(R.id.unarmored_defense_textView);
        label_textView[7] = (TextView)dialog.findViewById(R.id.armor_list_textView);

        activity.setType(armor_title_textView, 1);
        activity.setType(label_textView[0], 0);
        activity.setType(label_textView[1], 0);
        activity.setType(label_textView[2], 0);
        activity.setType(label_textView[3], 0);
        activity.setType(label_textView[4], 0);
        activity.setType(label_textView[5], 1);
        activity.setType(label_textView[6], 1);
        activity.setType(label_textView[7], 1);
        activity.setType(ac_textView, 0);
        activity.setType(armor_change_text, 0);
        activity.setType(shield_change_text, 0);
        activity.setType(dex_mod_change_text, 0);
        activity.setType(max_dex_change_text, 0);
        activity.setType(misc_change_text, 0);
        activity.setType(info_textView, 0);
        activity.setType(armor_button, 0);

        List<CharSequence> tempTypesList =
                Arrays.asList(getResources().getTextArray(R.array.armor_type_array));
        armorTypesAdapter =
                new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, tempTypesList);
        // subList(2, 5) takes type entries 2, 3 and 4; the armor button swaps this adapter into
        // the type spinner in selection mode, where positions 0, 1 and 2 pick the light, medium
        // and heavy lists.
        selectArmorAdapter =
                new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, tempTypesList.subList(2, 5));

        armorTypesAdapter = CustomAdapter.createFromResource(getActivity(), R.array.armor_type_array, R.layout.simpler_spinner_item);
        armorTypesAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        armor_type_spinner = (Spinner)dialog.findViewById(R.id.armor_type_spinner);
        armor_type_spinner.setAdapter(armorTypesAdapter);

        unarmored_defense_spinner = (Spinner)dialog.findViewById(R.id.unarmored_defense_spinner);
        ArrayAdapter<CharSequence> unarmoredDefenseAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.unarmored_defense_ability_array, R.layout.simpler_spinner_item);
        unarmoredDefenseAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        unarmored_defense_spinner.setAdapter(unarmoredDefenseAdapter);

        select_armor_spinner = (Spinner) dialog.findViewById(R.id.armor_list_spinner);

        // Values are copied once during setup; later edits change only these fields until
        // changeArmor writes them back.
        ac_from_armor = activity.allData.armorBonus;
        ac_from_shield = activity.allData.shieldBonus;
        ac_from_misc = activity.allData.miscArmorBonus;
        dex_mod = activity.allData.abilityScores.getMod(1); //DEX = 1
        max_dex = activity.allData.maxDex;
        medium_armor_max_dex = activity.allData.customData.mediumArmorMaxDex;
        unarmored_ability_mods[0] = activity.allData.abilityScores.getMod(0); //STR = 0
        unarmored_ability_mods[1] = activity.allData.abilityScores.getMod(2); //CON = 2
        unarmored_ability_mods[2] = activity.allData.abilityScores.getMod(3); //INT = 3
        unarmored_ability_mods[3] = activity.allData.abilityScores.getMod(4); //WIS = 4
        unarmored_ability_mods[4] = activity.allData.abilityScores.getMod(5); //CHA = 5
        unarmored_ability_mods[5] = activity.allData.abilityScores.getMod(1); //DEX = 1


        //the spinner lists the stored value 2 (Dex) last, so higher values shift down by one
        unarmored_type = activity.allData.unarmoredDefense;
        // Stored values above 6 fall back to position 0. For example, stored 4 shows at position
        // 3, and stored 2 at position 6.
        if(unarmored_type > 6){
            unarmored_type = 0;
        } else if(unarmored_type == 2) {
            unarmored_type = 6;
        } else if(unarmored_type > 2) {
            unarmored_type = unarmored_type - 1;
        }

        // Types 0, 1 and 2 match the selection-mode type positions later used to index these
        // lists.
        lightArmor = activity.customManager.getListOfCustomArmorByType(0);
        mediumArmor = activity.customManager.getListOfCustomArmorByType(1);
        heavyArmor = activity.customManager.getListOfCustomArmorByType(2);
        // Names must exist before any selection-mode spinner is filled, since
        // setSelectArmorSpinner reads them.
        setArmorNames();

        // Text is set before the watcher is attached further down, so these starting values do not
        // pass through it.
        armor_change_text.setText(Integer.toString(ac_from_armor));
        shield_change_text.setText(Integer.toString(ac_from_shield));
        dex_mod_change_text.setText(Integer.toString(dex_mod));
        max_dex_change_text.setText(Integer.toString(max_dex));
        misc_change_text.setText(Integer.toString(ac_from_misc));

        unarmored_defense_spinner.setSelection(unarmored_type);

        int customArmorType = activity.allData.customData.armorType;

        armor_type = customArmorType;
        // A stored type outside -1 to 3 is replaced with one allData derives from its max dex
        // value.
        if(customArmorType < -1 || customArmorType > 3){
            armor_type = activity.allData.getArmorTypeValueFromMaxDex();
        }

        // Position is type plus one, so type -1 selects the first entry and type 3 the fifth.
        armor_type_spinner.setSelection(armor_type + 1);

        // Draws the starting total directly, since no listener is attached yet to compute it.
        updateArmorButtons();

        armor_change_text.addTextChangedListener(allDefenseChangeListener);
        shield_change_text.addTextChangedListener(allDefenseChangeListener);
        dex_mod_change_text.addTextChangedListener(allDefenseChangeListener);
        max_dex_change_text.addTextChangedListener(allDefenseChangeListener);
        misc_change_text.addTextChangedListener(allDefenseChangeListener);
        armor_type_spinner.setOnItemSelectedListener(typeSpinnerListener);
        unarmored_defense_spinner.setOnItemSelectedListener(abilitySpinnerListener);
        select_armor_spinner.setOnItemSelectedListener(selectSpinnerListener);
        armor_button.setOnClickListener(armorButtonClickListener);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeArmor();
            }
        });

        return builder.create();
    }

    /**
     * Recomputes the shown total. Dexterity counts up to the cap from getMaxDex, and a cap of 0
     * drops dexterity entirely, even a negative modifier. For example, armor 14, shield 2, dex mod
     * 3 under a medium cap of 2, misc 1 and no unarmored ability give 14 + 2 + 2 + 1 = 19.
     */
    private void updateArmorButtons(){
        int dex = getMaxDex();
        if(dex == 0){
            dex = 0;
        } else {
            dex = dex_mod <= dex ? dex_mod : dex;
        }

        int unarmored = 0;
        // Position 0 adds no ability; positions 1 to 6 add unarmored_ability_mods at position
        // minus one, and anything beyond resets the spinner to 0 and adds nothing this time.
        if(unarmored_defense_spinner.getSelectedItemPosition() > 0){
            int spinnerNum = unarmored_defense_spinner.getSelectedItemPosition() - 1;

            if(spinnerNum > 5){
                unarmored_defense_spinner.setSelection(0);
            } else {
                unarmored = unarmored_ability_mods[spinnerNum];
            }
        }

        int ac_total = ac_from_armor + ac_from_shield + dex + ac_from_misc + unarmored;
        String temp = Integer.toString(ac_total);

        ac_textView.setText(temp);
    }

    /**
     * Dexterity cap: the user's max_dex for type -1, 10 for types 0 and 1, the character's medium
     * armor cap for type 2, and 0 for any other type such as 3.
     */
    private int getMaxDex(){
        if(armor_type == -1) {
            return max_dex;
        }
        if(armor_type == 0 || armor_type == 1){
            return 10;
        }
        if(armor_type == 2){
            return medium_armor_max_dex;
        } else {
            return 0;
        }
    }

    /**
     * Called from the normal-mode type spinner with position minus one; out-of-range types fall
     * back to 0, and only type -1 leaves max dex editable. Writing the derived cap fires the
     * shared watcher, which stores it into max_dex only at type position 0 in normal mode, so a
     * derived cap such as 10 never replaces the user's own value.
     */
    private void setArmorType(int type){
        armor_type =  (type < -1 || type > 3) ? 0 : type;
        max_dex_change_text.setEnabled( (armor_type == -1) );
        max_dex_change_text.setText(Integer.toString(getMaxDex()));

    }

    /**
     * Names keep the order of each armor list, so a spinner position doubles as an index into the
     * matching list.
     */
    private void setArmorNames(){
        lightNames = new ArrayList<>();
        mediumNames = new ArrayList<>();
        heavyNames = new ArrayList<>();
        for(int i = 0; i < lightArmor.size(); i++){
            lightNames.add(lightArmor.get(i).getCapitalizedName());
        }
        for(int i = 0; i < mediumArmor.size(); i++){
            mediumNames.add(mediumArmor.get(i).getCapitalizedName());
        }
        for(int i = 0; i < heavyArmor.size(); i++){
            heavyNames.add(heavyArmor.get(i).getCapitalizedName());
        }


    }


    /**
     * Refills the armor spinner for the selected type position: 2 gives heavy, 1 medium and any
     * other position light.
     */
    private void setSelectArmorSpinner(){
        //in selection mode the type spinner lists light, medium and heavy armor
        int adapterValue = armor_type_spinner.getSelectedItemPosition();
        ArrayAdapter<CharSequence> armorAdapter;


        if(adapterValue == 2){
            armorAdapter =
                    new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, heavyNames);
        } else if(adapterValue == 1) {
            armorAdapter =
                    new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, mediumNames);
        } else {
            armorAdapter =
                    new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, lightNames);
        }

        armorAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        select_armor_spinner.setAdapter(armorAdapter);
    }

    /**
     * Copies the selected armor's class into the armor field, which fires the watcher and so
     * updates ac_from_armor and the total. When the position is not below the size of that type's
     * list, the field gets 10.
     */
    private void setArmorClassFromSelectedArmor(){
        int armorType = armor_type_spinner.getSelectedItemPosition();
        int armorNum = select_armor_spinner.getSelectedItemPosition();
        int armorClass = 10; //default if no armor is selected

        if(armorType == 0 && armorNum < lightArmor.size()){
            armorClass = lightArmor.get(armorNum).armorClass;
        } else if (armorType == 1 && armorNum < mediumArmor.size()) {
            armorClass = mediumArmor.get(armorNum).armorClass;
        } else if (armorType == 2 && armorNum < heavyArmor.size()) {
            armorClass = heavyArmor.get(armorNum).armorClass;
        }

        armor_change_text.setText(Integer.toString(armorClass));

    }

    private AdapterView.OnItemSelectedListener abilitySpinnerListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    updateArmorButtons();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            };

    private AdapterView.OnItemSelectedListener typeSpinnerListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // One spinner serves both modes: in normal mode position i sets armor type i -
                    // 1 and redraws the total; in selection mode it picks which list fills the
                    // armor spinner.
                    if(additional_ability_layout.getVisibility() == View.VISIBLE){
                        setArmorType(i-1);
                        updateArmorButtons();
                    } else {
                        setSelectArmorSpinner();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            };

    private AdapterView.OnItemSelectedListener selectSpinnerListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Info appears only in selection mode; a type or position with no matching
                    // armor clears it to an empty string.
                    if (additional_ability_layout.getVisibility() == View.GONE) {
                        int armorType = armor_type_spinner.getSelectedItemPosition();
                        String info = "";

                        if (armorType == 0 && i < lightArmor.size()) {
                            info = lightArmor.get(i).getArmorInfoAsDisplayString();
                        } else if (armorType == 1 && i < mediumArmor.size()) {
                            info = mediumArmor.get(i).getArmorInfoAsDisplayString();
                        } else if (armorType == 2 && i < heavyArmor.size()) {
                            info = heavyArmor.get(i).getArmorInfoAsDisplayString();
                        }

                        info_textView.setText(info);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            };

    private TextWatcher allDefenseChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty or non-numeric text, such as a lone minus sign while typing, counts as 0.
            int newValue;
            try {
                newValue = Integer.parseInt(charSequence.toString());
            } catch (NumberFormatException e) {
                newValue = 0;
            }

            // The changed field is found by comparing the hash of the passed text with each
            // field's current text, in the order armor, shield, dex, max dex, misc; only the first
            // match is updated.
            if(charSequence.hashCode() == armor_change_text.getText().hashCode()) {
                ac_from_armor = newValue;

            } else if(charSequence.hashCode() == shield_change_text.getText().hashCode()) {
                ac_from_shield = newValue;

            } else if(charSequence.hashCode() == dex_mod_change_text.getText().hashCode()) {
                dex_mod = newValue;

            } else if(charSequence.hashCode() == max_dex_change_text.getText().hashCode()) {
                // Max dex is kept only at type position 0 in normal mode, the one state where
                // getMaxDex returns max_dex; elsewhere the field shows a derived cap that must not
                // replace it.
                if(armor_type_spinner.getSelectedItemPosition() == 0 &&
                        additional_ability_layout.getVisibility() == View.VISIBLE){
                    max_dex = newValue;
                }

            } else if(charSequence.hashCode() == misc_change_text.getText().hashCode()){
                ac_from_misc = newValue;
            }

            updateArmorButtons();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener armorButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            //first click switches to armor selection, second click takes the selected armor's class

            int visibility = additional_ability_layout.getVisibility();
            boolean showDex = visibility == View.VISIBLE;

            // Visibility flips before the adapter swap, so the type listener fired by the new
            // selection already sees the new mode.
            additional_ability_layout.setVisibility(showDex ? View.GONE : View.VISIBLE);
            select_armor_layout.setVisibility(showDex ? View.VISIBLE : View.GONE);
            armor_button.setText(showDex ? "Apply" : "Select Armor");

            int type = armor_type_spinner.getSelectedItemPosition();

            if(showDex) {
                // Normal positions 2 to 4 map to selection positions 0 to 2, and lower positions
                // fall back to 0, the light list; for example, position 3 becomes 1, the medium
                // list.
                type -= 2; //difference between the two main spinners
                type = (type < 0) ? 0 : type;

                armor_type_spinner.setAdapter(selectArmorAdapter);
                armor_type_spinner.setSelection(type);
            } else {
                // The armor class is read before the adapter swap, while the type spinner still
                // holds the selection position that picks the list.
                setArmorClassFromSelectedArmor();

                armor_type_spinner.setAdapter(armorTypesAdapter);
                // Adding 2 restores the matching normal position, so heavy at 2 returns to 4 and
                // the listener then sets armor type 3.
                armor_type_spinner.setSelection(type + 2);
            }

        }
    };


    /**
     * Writes the edited values into allData and refreshes the defense view. The typed dex modifier
     * feeds only the preview and is not saved, and maxDex is the cap from getMaxDex, so types 0
     * and 1 save 10.
     */
    private void changeArmor(){
        MainActivity activity = (MainActivity)getActivity();

        activity.allData.armorBonus = ac_from_armor;
        activity.allData.shieldBonus = ac_from_shield;
        activity.allData.miscArmorBonus = ac_from_misc;
        activity.allData.maxDex = getMaxDex();
        // Reverses the load shift: position 6 stores 2, positions 2 to 5 store one higher. For
        // example, position 3 stores 4.
        unarmored_type = unarmored_defense_spinner.getSelectedItemPosition();
        if(unarmored_type == 6){
            unarmored_type = 2;
        } else if(unarmored_type >= 2){
            unarmored_type++;
        }
            activity.allData.unarmoredDefense = unarmored_type;


        activity.allData.customData.armorType = armor_type;
        // Sets bit value 4 in the save flags while keeping any bits other edits already set.
        activity.allData.saveToDB = activity.allData.saveToDB | 4;

        activity.updateDefenseFragment(true);

    }

    //allows changing the font without affecting the drop down menu
    private class CustomAdapter extends ArrayAdapter<CharSequence> {

        public CustomAdapter (Context context, int resource, List<CharSequence> objects){
            super(context, resource, objects);
        }

        public CustomAdapter(Context context, int resource, int textViewResourceId){
            super(context, resource, textViewResourceId);
        }

        /**
         * Only the closed spinner's view gets the sans-serif normal typeface; drop-down rows come
         * from ArrayAdapter's own getDropDownView. The cast requires the item layout's root to be
         * a TextView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View view = super.getView(position, convertView, parent);

            Typeface tv = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

            ((TextView) view).setTypeface(tv);

            return view;
        }
    }
}
