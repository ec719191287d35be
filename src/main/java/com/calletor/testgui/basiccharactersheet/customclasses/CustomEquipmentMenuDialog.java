/*
 * Builds the non-cancelable equipment step of character creation as an AlertDialog that lists each
 * equipment entry of customClass: plain items as bullet labels, SelectEquipment entries as radio
 * groups, and open weapon choices as buttons that open CustomWeaponSelectDialog. radioGroupList
 * and buttonList are kept index-aligned with customClass.equipment, so entry i's radio group (or
 * null) and its weapon buttons share index i. When creationManager holds saved gear for the same
 * class and its sizes match, those radio choices and button texts are restored. Next passes the
 * chosen option indices and button texts to applyCustomEquipmentSelections; Back stores them
 * through creationManager and returns to the previous creation step.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * customManager and customClass must both be assigned before the dialog is shown; if either is
 * null the dialog shows only its title and the Next and Back buttons, and neither button does
 * anything.
 */
public class CustomEquipmentMenuDialog extends DialogFragment {
    CustomManager customManager;
    CustomClass customClass;
    TextView entry_info_textView;
    TextView menu_title_textView;
    LinearLayout menu_layout;
    /**
     * Radio button ids are built from these two numbers, and getSelections and
     * weaponRadioChangeListener subtract them again to recover the option index.
     */
    int baseID = 3163;
    int baseStep = 817;

    List<CheckBox> checkBoxList = new ArrayList<>();
    List<CheckBox> replacementCheckBoxList = new ArrayList<>();
    List<CheckBox> notEligible = new ArrayList<>();
    /**
     * One slot per equipment entry, holding null for entries that are not SelectEquipment, so a
     * slot's index matches the entry's index.
     */
    List<RadioGroup> radioGroupList = new ArrayList<>();
    /**
     * One row per equipment entry, with the entry's weapon-choice buttons in creation order; rows
     * for entries without such buttons are empty.
     */
    List<List<Button>> buttonList = new ArrayList<>();

    /**
     * Both stay null unless the restore check in onCreateDialog passes, and each is then used as a
     * pair.
     */
    List<Integer> preselected = null;
    List<String> prebuttons = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.custom_menu_dialog, null);

        builder.setView(v);

        entry_info_textView = (TextView) v.findViewById(R.id.entry_info_textView);
        menu_layout = (LinearLayout) v.findViewById(R.id.menu_layout);

        entry_info_textView.setMovementMethod(new ScrollingMovementMethod());
        entry_info_textView.setVisibility(View.GONE);

        // Converts 26 dp to pixels for the current screen, so a density of 2.0 gives 52 px.
        int buttonHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

        // Fill the categories
        if (customClass != null && customManager != null) {

            // Saved gear is only reused when it was stored for this same class, compared without
            // regard to case.
            if (customManager.creationManager.gearClassName.equalsIgnoreCase(customClass.name)) {
                // Counts the weapon-choice buttons the build loop below will create, using the
                // same rules: top-level weapon choices count even if requirements fail, and select
                // options count only when they meet requirements, together with their sub-select
                // weapon choices.
                int totalEntries = 0;
                for (int i = 0; i < customClass.equipment.size(); i++) {
                    if (customClass.equipment.get(i) instanceof CustomClass.WeaponEquipment) {
                        CustomClass.WeaponEquipment w = (CustomClass.WeaponEquipment) customClass.equipment.get(i);
                        if (w.weaponChoice()) {
                            totalEntries += 1;
                        }
                    } else if ((customClass.equipment.get(i) instanceof CustomClass.SelectEquipment)) {
                        CustomClass.SelectEquipment select = (CustomClass.SelectEquipment) customClass.equipment.get(i);
                        for (int j = 0; j < select.entries.size(); j++) {
                            CustomClass.Equipment option = select.entries.get(j);
                            if (!meetsEquipmentRequirements(option)) {
                                continue;
                            }
                            if (option instanceof CustomClass.WeaponEquipment && ((CustomClass.WeaponEquipment) option).weaponChoice()) {
                                totalEntries += 1;
                            } else if (option instanceof CustomClass.SelectEquipment) {
                                CustomClass.SelectEquipment subSelect = (CustomClass.SelectEquipment) option;
                                for (int k = 0; k < subSelect.entries.size(); k++) {
                                    if (subSelect.entries.get(k) instanceof CustomClass.WeaponEquipment && ((CustomClass.WeaponEquipment) subSelect.entries.get(k)).weaponChoice()) {
                                        totalEntries += 1;
                                    }
                                }
                            }
                        }
                    }
                }

                // Restores only when there is one saved selection per entry and one saved weapon
                // text per button, so each prebuttons.get below stays within range.
                if (customClass.equipment.size() == customManager.creationManager.gearMenuSelections.size() && totalEntries == customManager.creationManager.gearWeaponSelections.size()) {
                    preselected = customManager.creationManager.gearMenuSelections;
                    prebuttons = customManager.creationManager.gearWeaponSelections;
                } else if (customClass.equipment.size() == customManager.creationManager.gearMenuSelections.size()) {
                    Log.i("Gear Preselect", "No Total Match");
                } else {
                    Log.i("Gear Preselect", "No Menu Size Match");
                }
            }

            // Position in prebuttons of the next saved weapon text, advanced once for each button
            // that takes a saved value, in the same order that getWeaponChoices reads them back.
            int buttonStringIndex = 0;
            for (int i = 0; i < customClass.equipment.size(); i++) {
                List<Button> row = new ArrayList<>();
                // Radio button ids encode (entry i, option j) as baseID + baseStep * i + j, so i =
                // 2, j = 1 gives 3163 + 1634 + 1 = 4798. The default is the first option shown for
                // this entry unless a saved selection overrides it below.
                int checkID = -1;
                // Decides whether this entry's widgets are added to the layout; widgets that fail
                // still go into the rows and lists, so their values are still saved.
                boolean meetsRequirements = meetsEquipmentRequirements(customClass.equipment.get(i));

                if (customClass.equipment.get(i) instanceof CustomClass.WeaponEquipment) {
                    TextView equip = new TextView(v.getContext());
                    equip.setHeight(buttonHeight);
                    equip.setTextSize(18);
                    equip.setText("\u2022 " + customClass.equipment.get(i).getName());
                    setType(equip, Typeface.NORMAL);
                    // A weapon the character is not proficient in is hidden here, but its choice
                    // button below is still created and kept in row.
                    if (meetsRequirements) {
                        menu_layout.addView(equip);
                    }

                    if (((CustomClass.WeaponEquipment) customClass.equipment.get(i)).weaponChoice()) {
                        Button button = new Button(v.getContext());
                        button.setAllCaps(false);
                        button.setHeight(buttonHeight);
                        // Top-level buttons use 7000 plus the entry index, which
                        // getWeaponEquipmentForButton decodes by treating any id under 8000 as
                        // this form.
                        button.setId(7000 + i);
                        if (prebuttons != null && validWeaponNameForEquipment(prebuttons.get(buttonStringIndex), (CustomClass.WeaponEquipment) customClass.equipment.get(i))) {
                            button.setText(prebuttons.get(buttonStringIndex));
                            buttonStringIndex++;
                        } else {
                            button.setText(customClass.equipment.get(i).getName());
                        }
                        button.setOnClickListener(buttonClickListener);
                        row.add(button);

                        if (meetsRequirements) {
                            menu_layout.addView(button);
                            TextView t = new TextView(v.getContext());
                            t.setHeight(buttonHeight);
                            setType(t, Typeface.NORMAL);
                            menu_layout.addView(t);
                        }
                    }
                } else if (customClass.equipment.get(i) instanceof CustomClass.ArmorEquipment) {

                    TextView equip = new TextView(v.getContext());
                    equip.setHeight(buttonHeight);
                    equip.setTextSize(18);
                    equip.setText("\u2022 " + customClass.equipment.get(i).getName());
                    setType(equip, Typeface.NORMAL);
                    if (meetsRequirements) {
                        menu_layout.addView(equip);
                    }

                } else if (customClass.equipment.get(i) instanceof CustomClass.SelectEquipment) {
                    RadioGroup radioGroup = new RadioGroup(v.getContext());
                    CustomClass.SelectEquipment e = (CustomClass.SelectEquipment) customClass.equipment.get(i);

                    for (int j = 0; j < e.entries.size(); j++) {
                        RadioButton check = new RadioButton(v.getContext());
                        check.setHeight(buttonHeight);
                        check.setText(e.entries.get(j).getName());
                        check.setMaxLines(10);
                        // The id is assigned even when the option is not shown, but only shown
                        // options can become checkID.
                        check.setId(baseID + baseStep * i + j);

                        if (meetsEquipmentRequirements(e.entries.get(j))) {

                            radioGroup.addView(check);

                            // The first shown option becomes the default, and a later shown option
                            // replaces it only if it matches the saved index for this entry.
                            if (checkID == -1 || (preselected != null && i < preselected.size() && preselected.get(i) == j)) {
                                checkID = baseID + baseStep * i + j;
                            }


                            if (e.entries.get(j) instanceof CustomClass.WeaponEquipment && ((CustomClass.WeaponEquipment)e.entries.get(j)).weaponChoice()) {
                                Button button = new Button(v.getContext());
                                button.setHeight(buttonHeight);
                                // Option buttons use 8000 + 100 * j, and sub-select buttons add k,
                                // so option 2, sub-entry 3 gives 8203; dividing by 100 and
                                // subtracting 80 gives back j = 2.
                                button.setId(8000 + j * 100);
                                if (prebuttons != null && validWeaponNameForEquipment(prebuttons.get(buttonStringIndex), (CustomClass.WeaponEquipment) e.entries.get(j))) {
                                    button.setText(prebuttons.get(buttonStringIndex));
                                    buttonStringIndex++;
                                } else {
                                    button.setText(e.entries.get(j).getName());
                                }
                                button.setOnClickListener(buttonClickListener);
                                row.add(button);

                                // The button sits in the radio group right after its option's
                                // radio button, and weaponRadioChangeListener enables it only
                                // while that option is checked.
                                radioGroup.addView(button);

                            } else if (e.entries.get(j) instanceof CustomClass.SelectEquipment) {
                                CustomClass.SelectEquipment subSelect = (CustomClass.SelectEquipment) e.entries.get(j);

                                for (int k = 0; k < subSelect.entries.size(); k++) {
                                    if (subSelect.entries.get(k) instanceof CustomClass.WeaponEquipment && ((CustomClass.WeaponEquipment) subSelect.entries.get(k)).weaponChoice()) {
                                        Button button = new Button(v.getContext());
                                        button.setHeight(buttonHeight);
                                        button.setId(8000 + j * 100 + k);
                                        if (prebuttons != null && validWeaponNameForEquipment(prebuttons.get(buttonStringIndex), (CustomClass.WeaponEquipment) subSelect.entries.get(k))) {
                                            button.setText(prebuttons.get(buttonStringIndex));
                                            buttonStringIndex++;
                                        } else {
                                            button.setText(subSelect.entries.get(k).getName());
                                        }
                                        button.setOnClickListener(buttonClickListener);
                                        row.add(button);

                                        radioGroup.addView(button);

                                    }
                                }

                            }
                        }

                    }

                    // The listener is attached before the group is checked at the end of this
                    // iteration, so the initial check runs it and sets which buttons start
                    // enabled.
                    radioGroup.setOnCheckedChangeListener(weaponRadioChangeListener);
                    radioGroupList.add(radioGroup);

                    TextView equip = new TextView(v.getContext());
                    equip.setHeight(buttonHeight);
                    equip.setTextSize(18);
                    equip.setText("\u2022 Select:");
                    setType(equip, Typeface.NORMAL);
                    menu_layout.addView(equip);

                    menu_layout.addView(radioGroup);

                    TextView t = new TextView(v.getContext());
                    t.setHeight(buttonHeight);
                    setType(t, Typeface.NORMAL);
                    menu_layout.addView(t);

                } else if (customClass.equipment.get(i) != null) {

                    TextView equip = new TextView(v.getContext());
                    equip.setHeight(buttonHeight);
                    equip.setTextSize(18);
                    equip.setText("\u2022 " + customClass.equipment.get(i).getName());
                    setType(equip, Typeface.NORMAL);
                    menu_layout.addView(equip);

                }
                // The row is added before the group is checked, because the change listener looks
                // up buttonList at this same index.
                buttonList.add(row);
                // Non-select entries add a null so the list stays aligned. For select entries,
                // checkID of -1 (no option met requirements) clears the group, and the listener
                // then disables every button in the row.
                if (i >= radioGroupList.size()) {
                    radioGroupList.add(null);
                } else {
                    radioGroupList.get(i).check(checkID);
                }

            }
        }


        menu_title_textView = (TextView) v.findViewById(R.id.menu_title_textView);
        menu_title_textView.setText("Equipment");
        setType(menu_title_textView, Typeface.BOLD);
        setType(entry_info_textView, Typeface.NORMAL);

        builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                menuFinished();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                goBack();
            }
        });

        Dialog dialog = builder.create();

        // With cancelling off on every path, the dialog can only close through Next or Back, so
        // one of the two save paths always runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    /**
     * Returns false only for a weapon or armor flagged showOnlyIfProficient that the character
     * lacks proficiency in. Weapon type 1 is checked as simple weapons, type 2 as martial weapons,
     * and any other type by the weapon's own name. Needs customManager to be non-null.
     */
    private boolean meetsEquipmentRequirements(CustomClass.Equipment e) {
        Log.i("Check", "Check");
        if (e instanceof CustomClass.WeaponEquipment && ((CustomClass.WeaponEquipment) e).showOnlyIfProficient) {
            Log.i("Check", "Weapon");
            if (((CustomClass.WeaponEquipment) e).getType() == 1) {
                return customManager.getCharacter().hasWeaponProficiency("simple weapons", customManager);
            } else if (((CustomClass.WeaponEquipment) e).getType() == 2) {
                return customManager.getCharacter().hasWeaponProficiency("martial weapons", customManager);
            } else {
                return customManager.getCharacter().hasWeaponProficiency(e.name, customManager);
            }
        } else if (e instanceof CustomClass.ArmorEquipment && ((CustomClass.ArmorEquipment) e).showOnlyIfProficient) {
            Log.i("Check", "Armor");
            return customManager.getCharacter().hasArmorProficiency(e.name);
        }
        return true;
    }

    /**
     * Maps a weapon-choice button back to its WeaponEquipment using the id scheme from
     * onCreateDialog, or returns null when the id does not decode to a weapon.
     */
    private CustomClass.WeaponEquipment getWeaponEquipmentForButton(Button b) {
        if (customClass == null) {
            return null;
        }

        int buttonID = b.getId();
        if (buttonID < 8000) {
            int index = buttonID - 7000;
            if (index >= 0 && index < customClass.equipment.size() && customClass.equipment.get(index) instanceof CustomClass.WeaponEquipment) {
                return (CustomClass.WeaponEquipment) customClass.equipment.get(index);
            }
        } else {
            // For id 8203 this gives 82 - 80 = 2, the option index within the select entry.
            int radioGroupIndex = buttonID / 100 - 80;
            for (int i = 0; i < buttonList.size(); i++) {
                // indexOf finds the row containing this exact button, which gives the entry index;
                // option ids repeat across entries, so the id alone cannot identify the entry.
                int buttonListIndex = buttonList.get(i).indexOf(b);
                if (buttonListIndex >= 0) {
                    if (i >= 0 && i < customClass.equipment.size() && customClass.equipment.get(i) instanceof CustomClass.SelectEquipment) {
                        CustomClass.SelectEquipment select = (CustomClass.SelectEquipment)customClass.equipment.get(i);
                        if (radioGroupIndex >= 0 && radioGroupIndex < select.entries.size()) {
                            if (select.entries.get(radioGroupIndex) instanceof CustomClass.WeaponEquipment) {
                                return (CustomClass.WeaponEquipment) select.entries.get(radioGroupIndex);
                            } else if (select.entries.get(radioGroupIndex) instanceof CustomClass.SelectEquipment) {
                                CustomClass.SelectEquipment subSelect = (CustomClass.SelectEquipment)select.entries.get(radioGroupIndex);

                                // The last two digits give the sub-select position, so 8203 gives
                                // 3.
                                int index = buttonID % 100;
                                if (index >= 0 && index < subSelect.entries.size() && subSelect.entries.get(index) instanceof CustomClass.WeaponEquipment) {
                                    return (CustomClass.WeaponEquipment) subSelect.entries.get(index);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }

        return null;
    }

    /**
     * Enables only the buttons of the checked option. For entry 1 with radio id 3163 + 817 + 2 =
     * 3982 checked, selectedIndex is 2, so a button with id 8203 stays enabled and one with id
     * 8000 is disabled.
     */
    private RadioGroup.OnCheckedChangeListener weaponRadioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            int index = radioGroupList.indexOf(group);
            if (index >= 0 && index < buttonList.size()) {
                int selectedIndex = checkedId - baseID - baseStep * index;
                List<Button> checkButtonList = buttonList.get(index);

                for (int i = 0; i < checkButtonList.size(); i++) {
                    checkButtonList.get(i).setEnabled(((checkButtonList.get(i).getId() / 100) - 80) == selectedIndex);
                }
            }
        }
    };

    /**
     * Opens the weapon picker for the clicked button, passing the current button text as the
     * preselected weapon and the button itself as the target.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (customManager != null) {
                FragmentManager fm = customManager.fragmentActivity.getSupportFragmentManager();
                CustomWeaponSelectDialog weapsDialog = new CustomWeaponSelectDialog();
                weapsDialog.customManager = customManager;
                weapsDialog.creation = true;

                Button button = (Button)v;

                CustomClass.WeaponEquipment e = getWeaponEquipmentForButton(button);
                if (e != null) {
                    // Only unnamed weapon entries open the picker, limited by the entry's type and
                    // range; a named weapon's button does nothing.
                    if (e.name.isEmpty()) {
                        weapsDialog.typeRestriction = e.getType();
                        weapsDialog.rangeRestriction = e.getRange();

                        weapsDialog.preselectedWeapon = button.getText().toString();
                        weapsDialog.targetButton = button;

                        weapsDialog.show(fm, "custom_weapon_select_dialog");
                    }
                }
            }
        }
    };

    /**
     * Builds one index per equipment entry, with -1 for entries without a radio group or with
     * nothing checked. With nothing checked, getCheckedRadioButtonId gives -1, so the difference
     * is negative and maps to -1.
     */
    private List<Integer> getSelections() {
        List<Integer> selections = new ArrayList<>();
        for (int i = 0; i < radioGroupList.size(); i++) {
            if (radioGroupList.get(i) == null) {
                // Add dummy value
                selections.add(-1);
            } else {
                // Entry 1 with radio id 3982 checked gives 3982 - 3163 - 817 = 2.
                int selectedID = radioGroupList.get(i).getCheckedRadioButtonId() - baseID - baseStep*i;

                if (selectedID >= 0) {
                    selections.add(selectedID);
                    Log.i("Radio Select", "Value " + selectedID);
                } else {
                    Log.i("Radio Select", "Base Step Wrong?");
                    selections.add(-1);
                }
            }
        }

        return selections;
    }

    /**
     * Flattens the rows in entry order, including hidden and disabled buttons, so the list length
     * equals totalEntries and the order matches how prebuttons is consumed when the dialog is
     * rebuilt.
     */
    private List<String> getWeaponChoices() {
        List<String> weapons = new ArrayList<>();
        for (int i = 0; i < buttonList.size(); i++) {
            for (int j = 0; j < buttonList.get(i).size(); j++) {
                weapons.add(buttonList.get(i).get(j).getText().toString());
            }
        }

        return weapons;
    }

    /**
     * Hands the final choices to customManager when Next is pressed.
     */
    private void menuFinished() {
        if (customManager != null && customClass != null) {
            List<Integer> selections = getSelections();
            List<String> weapons = getWeaponChoices();

            customManager.applyCustomEquipmentSelections(customClass, selections, weapons);
        }
    }

    /**
     * Stores the current choices through creationManager under the class name before going back.
     * The restore step in onCreateDialog reads gearClassName, gearMenuSelections and
     * gearWeaponSelections.
     */
    private void goBack() {
        if (customManager != null && customClass != null) {
            List<Integer> selections = getSelections();
            List<String> weapons = getWeaponChoices();

            customManager.creationManager.addGearMenuSelections(customClass.name, selections, weapons);
            customManager.goBackToLastCreationStep();
        }
    }

    /**
     * Applies the sans-serif family in the given style, such as Typeface.BOLD for the title.
     */
    public void setType(TextView tv, int style) {
        tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
    }

    /**
     * Returns true for every pair, so each saved weapon text is applied in turn during restore.
     */
    private boolean validWeaponNameForEquipment(String name, CustomClass.WeaponEquipment e) {
        return true;
    }
}
