/*
 * Shows the offense page of a character sheet: a proficiency box, an ability box, an optional
 * third resource box and up to ten weapon rows of six buttons each. onCreateView looks up every
 * view, attaches listeners, then fills the boxes and rows from the activity's allData. Later calls
 * to initializeOffenseButtons, updateOffenseButtons, updateThirdOffenseButton and
 * updateWeaponLayouts repaint parts of the page from new values. Presses are not handled here:
 * each listener works out which control or weapon row was touched and passes that to a
 * MainActivity method. updateEntireFragment copies the displayed state from another instance of
 * this fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;

public class OffenseFragment extends Fragment {

    /**
     * Indexed [row][column] for TOTAL_WEAPONS rows. Columns are 0 name, 1 range, 2 crit, 3 attack
     * bonus and 4 damage, with 5 the remove button, matching the id suffixes looked up in
     * onCreateView.
     */
    final Button[][] attackButtons = new Button[10][6];
    /**
     * Row container for each weapon; hiding it hides all six buttons of that row at once.
     */
    final RelativeLayout[] attackLayouts = new RelativeLayout[10];
    /**
     * Containers of the three display boxes; only index 2, the third box, has its visibility
     * changed by this code.
     */
    final RelativeLayout[] box_layouts = new RelativeLayout[3];
    ScrollView offense_scrollView;
    TextView proficiency_bonus_textView;
    TextView attack_ability_mod_textView;
    TextView third_textView;
    Button proficiency_bonus_button;
    Button attack_ability_mod_button;
    Button third_button;
    Button new_attack_button;
    /**
     * Row count used by the id loop, the visibility loop and the new-weapon limit; the arrays
     * above are sized with a literal 10, so the two must change together.
     */
    final int TOTAL_WEAPONS = 10;
    /**
     * Pixel sizes read from dimension resources in onCreateView; setWeaponDamageButtonSize picks
     * among them by dice count, so they must be loaded before any row is filled.
     */
    int weaponHeight;
    int weaponDamageWidth1;
    int weaponDamageWidth2;
    int weaponDamageWidth3;
    int weaponAttackWidth1;
    int weaponAttackWidth2;
    /**
     * Saved with the instance state and read back in onCreateView, where it decides whether a
     * recreated instance registers itself with the activity.
     */
    boolean wrap_mirror = false;
    int wrap_position = -1;
    OffenseFragment actualPage;

    public OffenseFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.offense_fragment, container, false);
        // The cast requires the host to be MainActivity, which supplies allData and setType for
        // everything below.
        final MainActivity activity = (MainActivity)getActivity();

        //initialize attack buttons
        for(int i = 0; i < TOTAL_WEAPONS; i++) {
            // Ids are found by name, weapon1_relative through weapon10_relative and likewise for
            // each button, so the layout must define every one of these names.
            int resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_relative", "id",
                    getActivity().getPackageName());
            attackLayouts[i] = (RelativeLayout)rootView.findViewById(resID);

            resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_name_button", "id",
                    getActivity().getPackageName());
            attackButtons[i][0] = (Button)rootView.findViewById(resID);
            // Columns 0 to 4 share one long-click handler, which reads the row and the column back
            // from the pressed view's resource name.
            attackButtons[i][0].setOnLongClickListener(editWeaponLongClickListener);

            resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_range_button", "id",
                    getActivity().getPackageName());
            attackButtons[i][1] = (Button)rootView.findViewById(resID);
            attackButtons[i][1].setOnLongClickListener(editWeaponLongClickListener);

            resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_crit_button", "id",
                    getActivity().getPackageName());
            attackButtons[i][2] = (Button)rootView.findViewById(resID);
            attackButtons[i][2].setOnLongClickListener(editWeaponLongClickListener);

            resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_attack_bonus_button", "id",
                    getActivity().getPackageName());
            attackButtons[i][3] = (Button)rootView.findViewById(resID);
            attackButtons[i][3].setOnLongClickListener(editWeaponLongClickListener);

            resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_damage_button", "id",
                    getActivity().getPackageName());
            attackButtons[i][4] = (Button)rootView.findViewById(resID);
            attackButtons[i][4].setOnLongClickListener(editWeaponLongClickListener);

            resID = getResources().getIdentifier("weapon" + Integer.toString(i + 1) + "_remove_button", "id",
                    getActivity().getPackageName());
            attackButtons[i][5] = (Button)rootView.findViewById(resID);
            // The remove button is the only weapon column that reacts to a plain click.
            attackButtons[i][5].setOnClickListener(removeWeaponClickListener);
        }

        offense_scrollView = (ScrollView)rootView.findViewById(R.id.offense_scrollView);

        proficiency_bonus_textView = (TextView)rootView.findViewById(R.id.proficiency_textView);
        attack_ability_mod_textView = (TextView)rootView.findViewById(R.id.ability_textView);
        third_textView = (TextView)rootView.findViewById(R.id.offense_third_display_textView);
        proficiency_bonus_button = (Button)rootView.findViewById(R.id.offense_proficiency_button);
        attack_ability_mod_button = (Button)rootView.findViewById(R.id.offense_stat_button);
        third_button = (Button)rootView.findViewById(R.id.offense_third_display_button);
        new_attack_button = (Button)rootView.findViewById(R.id.new_weapon_button);

        box_layouts[0] = (RelativeLayout)rootView.findViewById(R.id.offense_display1_layout);
        box_layouts[1] = (RelativeLayout)rootView.findViewById(R.id.offense_display2_layout);
        box_layouts[2] = (RelativeLayout)rootView.findViewById(R.id.offense_display3_layout);

        proficiency_bonus_button.setOnLongClickListener(offenseProficiencyLongClickListener);
        attack_ability_mod_button.setOnLongClickListener(offenseAbilityLongClickListener);
        // The third box's button shares the ability box's long-click handler and also has a click
        // handler of its own.
        third_button.setOnLongClickListener(offenseAbilityLongClickListener);
        third_button.setOnClickListener(thirdButtonClickListener);
        new_attack_button.setOnClickListener(newWeaponClickListener);

        // Codes passed to setType are 0 for the box values, the new-weapon button and all weapon
        // buttons, and 1 for the three box buttons; their meaning lives in MainActivity.
        activity.setType(proficiency_bonus_textView, 0);
        activity.setType(attack_ability_mod_textView, 0);
        activity.setType(third_textView, 0);
        activity.setType(proficiency_bonus_button, 1);
        activity.setType(attack_ability_mod_button, 1);
        activity.setType(third_button, 1);
        activity.setType(new_attack_button, 0);

        for(int j = 0; j < TOTAL_WEAPONS; j++) {
            for(int k = 0; k < 6; k++) {
                activity.setType(attackButtons[j][k], 0);
            }
        }
        // getDimension returns pixels as a float, and the cast drops the fraction.
        weaponHeight = (int)getResources().getDimension(R.dimen.weapon_button_height);
        weaponDamageWidth1 = (int)getResources().getDimension(R.dimen.weapon_damage_width1);
        weaponDamageWidth2 = (int)getResources().getDimension(R.dimen.weapon_damage_width2);
        weaponDamageWidth3 = (int)getResources().getDimension(R.dimen.weapon_damage_width3);
        weaponAttackWidth1 = (int)getResources().getDimension(R.dimen.weapon_attack_width1);
        weaponAttackWidth2 = (int)getResources().getDimension(R.dimen.weapon_attack_width2);

        // Runs after the sizes above are read, because filling each row also resizes its attack
        // and damage buttons.
        initializeOffenseButtons();
        // The modifier is looked up for the same ability code that is displayed, so the ability
        // name and its value match.
        updateOffenseButtons(activity.allData.proficiencyBonus, activity.allData.offenseAbilityDisplay,
                activity.allData.abilityScores.getMod(activity.allData.offenseAbilityDisplay));

        //setup third display button
        int type = 0;
        int current = 0;
        int die = 0;
        String name = "";
        // Only a resource entry with display code 303 feeds the third box; with none, type stays 0
        // and updateThirdOffenseButton hides the box.
        CustomData.ResourceEntry entry = activity.allData.customData.getResourceEntryWithDisplayCode(303);
        if(entry != null) {
            // Any type of 1000 or more takes the custom-resource branch of
            // updateThirdOffenseButton, which appends the die and defaults an empty name.
            type = 1000;
            // typeCode 0 shows the entry's current value; any other typeCode shows its max.
            if(entry.typeCode == 0) {
                current = entry.current;
            }
            else {
                current = entry.max;
            }
            die = entry.dieSize;
            name = entry.getDisplayName();
        }
        updateThirdOffenseButton(type, current, die, name);

        // Hides the rows beyond weaponCount and shows the new-weapon button unless all ten rows
        // are used.
        updateWeaponLayouts(activity.allData.weaponList.weaponCount);

        if(savedInstanceState != null) {
            wrap_mirror = savedInstanceState.getBoolean("wrap_mirror");
            // Only restored instances register here, and only when not a mirror; a fresh instance
            // leaves activity.offense_fragment as it is in this method.
            if(!wrap_mirror) {
                activity.offense_fragment = this;
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle stateBundle) {
        super.onSaveInstanceState(stateBundle);
        // The key must match the getBoolean lookup in onCreateView.
        stateBundle.putBoolean("wrap_mirror", wrap_mirror);
        stateBundle.putInt("wrap_position", wrap_position);
    }


    /**
     * Writes the five text columns of row index, then resizes its attack and damage buttons from
     * packagedDiceNum; index must be 0 to 9 or the array access throws.
     */
    public void setWeaponButtons(int index,
                                 String name_text,
                                 String range_text,
                                 String crit_text,
                                 String attack_bonus_text,
                                 String damage_text,
                                 int packagedDiceNum) {
        attackButtons[index][0].setText(name_text);
        attackButtons[index][1].setText(range_text);
        attackButtons[index][2].setText(crit_text);
        attackButtons[index][3].setText(attack_bonus_text);
        attackButtons[index][4].setText(damage_text);

        setWeaponDamageButtonSize(index, packagedDiceNum);
    }

    /**
     * Width choice by dice count: 1 gives attack width1 and damage width1, 2 or 3 give attack
     * width1 and damage width2, and anything else, 0 included, gives attack width2 and damage
     * width3. Both buttons get weaponHeight.
     */
    private void setWeaponDamageButtonSize(int index, int packagedDiceNum) {
        int localHeight = weaponHeight;
        int localWidth;

        if(packagedDiceNum == 1) {
            localWidth = weaponAttackWidth1;
            // Fresh params carry only width and height, so any margins or weight from the layout
            // file are not kept for this button.
            attackButtons[index][3].setLayoutParams(new LinearLayout.LayoutParams(localWidth, localHeight));
            localWidth = weaponDamageWidth1;
        }
        else if(packagedDiceNum == 2) {
            localWidth = weaponAttackWidth1;
            attackButtons[index][3].setLayoutParams(new LinearLayout.LayoutParams(localWidth, localHeight));
            localWidth = weaponDamageWidth2;
        }
        else if(packagedDiceNum == 3) {
            localWidth = weaponAttackWidth1;
            attackButtons[index][3].setLayoutParams(new LinearLayout.LayoutParams(localWidth, localHeight));
            localWidth = weaponDamageWidth2;
        }
        else {
            localWidth = weaponAttackWidth2;
            attackButtons[index][3].setLayoutParams(new LinearLayout.LayoutParams(localWidth, localHeight));
            localWidth = weaponDamageWidth3;
        }

        // localWidth now holds the damage width chosen above; for example, 2 dice set the damage
        // column to weaponDamageWidth2.
        attackButtons[index][4].setLayoutParams(new LinearLayout.LayoutParams(localWidth, localHeight));
    }

    /**
     * Shows rows 0 to totalWeapons-1 and hides the rest; for example, 3 leaves rows 0 to 2 visible
     * and sets rows 3 to 9 to GONE, so they take no space.
     */
    public void updateWeaponLayouts(int totalWeapons) {
        for(int cnt = 0; cnt < TOTAL_WEAPONS; cnt++) {
            if(cnt < totalWeapons) {
                attackLayouts[cnt].setVisibility(View.VISIBLE);
            }
            else {
                attackLayouts[cnt].setVisibility(View.GONE);
            }
        }

        // The add button disappears only when the count equals TOTAL_WEAPONS, the same limit
        // newWeaponClickListener checks.
        if(totalWeapons == TOTAL_WEAPONS) {
            new_attack_button.setVisibility(View.GONE);
        }
        else {
            new_attack_button.setVisibility(View.VISIBLE);
        }
    }

    public void updateOffenseButtons(int proficiency_bonus,
                                            int offenseAbilityCode,
                                            int offenseAbilityMod) {
        // The plus sign is added unconditionally, so 2 shows as "+2".
        String proficiency_text = "+" + Integer.toString(proficiency_bonus);
        proficiency_bonus_textView.setText(proficiency_text);

        String offenseAbilityString = "";

        // Codes 0 to 5 map to the six abilities; any other value, a negative one included, falls
        // through to Charisma.
        if(offenseAbilityCode == 0) {
            offenseAbilityString = "Strength";
        }
        else if(offenseAbilityCode == 1) {
            offenseAbilityString = "Dexterity";
        }
        else if(offenseAbilityCode == 2) {
            offenseAbilityString = "Constitution";
        }
        else if(offenseAbilityCode == 3) {
            offenseAbilityString = "Intelligence";
        }
        else if(offenseAbilityCode == 4) {
            offenseAbilityString = "Wisdom";
        }
        else {
            offenseAbilityString = "Charisma";
        }

        // The plus sign goes only on positive modifiers: 3 gives "+3", 0 gives "0" and -1 gives
        // "-1".
        String offense_ability_mod_text = Integer.toString(offenseAbilityMod);
        if(offenseAbilityMod > 0) {
            offense_ability_mod_text = "+" + offense_ability_mod_text;
        }
        attack_ability_mod_textView.setText(offense_ability_mod_text);
        attack_ability_mod_button.setText(offenseAbilityString);
    }

    public void updateThirdOffenseButton(int resourceType,
                                                int current,
                                                int dieSize,
                                                String name) {
        // A type of 0 or less hides the third box and leaves its old text in place.
        if(resourceType > 0) {
            box_layouts[2].setVisibility(View.VISIBLE);

            String current_string = "";
            // A negative count leaves the number blank, so only a die suffix, or nothing, is
            // shown.
            if(current >= 0) {
                current_string = Integer.toString(current);
            }

            // Custom resources: with type 1000, current 3 and die 6 the box shows "3d6", and an
            // empty name becomes "Resource".
            if(resourceType >= 1000) {
                if(dieSize > 0) {
                    current_string += "d" + Integer.toString(dieSize);
                }

                if(name.equals("")) {
                    name = "Resource";
                }
            }
            else { //class resource
                // Class resources use fixed labels for types 1 to 12, and the passed name is
                // ignored; only types 2, 7 and 11 append a die size.
                if(resourceType == 1) {
                    name = "Rages";
                }
                else if(resourceType == 2) {
                    name = "Inspiration";
                    if(dieSize > 0) {
                        current_string += "d" + Integer.toString(dieSize);
                    }
                }
                else if(resourceType == 3) {
                    name = "Channel Div";
                }
                else if(resourceType == 4) {
                    name = "Wild Shape";
                }
                else if(resourceType == 5) {
                    name = "Act. Surge";
                }
                else if(resourceType == 6) {
                    name = "Indomitable";
                }
                else if(resourceType == 7) {
                    name = "Superiority";
                    if(dieSize > 0) {
                        current_string += "d" + Integer.toString(dieSize);
                    }
                }
                else if(resourceType == 8) {
                    name = "Ki Points";
                }
                else if(resourceType == 9) {
                    name = "Cleansing";
                }
                else if(resourceType == 10) {
                    name = "Lay Hands";
                }
                else if(resourceType == 11) {
                    name = "Sneak Atk";
                    if(dieSize > 0) {
                        current_string += "d" + Integer.toString(dieSize);
                    }
                }
                else if(resourceType == 12) {
                    name = "Sorcery Pts";
                }
                else {
                    // Types 13 to 999 get a blank label but still show the count.
                    name = "";
                }
            }

            third_textView.setText(current_string);
            third_button.setText(name);
        }
        else {
            box_layouts[2].setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes each used row from allData and writes it through setWeaponButtons; rows past
     * weaponCount keep their old text, and updateWeaponLayouts hides them.
     */
    public void initializeOffenseButtons() {
        final MainActivity activity = (MainActivity)getActivity();
        int number_of_weapons = activity.allData.weaponList.weaponCount;

        String[] damage_types_array = getResources().getStringArray(R.array.damage_type_array);
        String damage_type_string = "";
        // These locals are reused across iterations; each is reassigned for every weapon before
        // use, damage_plus on every branch below.
        attackPane.weapon weapon;
        String name = "";
        String range = "";
        int modifier = 0;
        int proficiency = 0;
        int damage_modifier = 0;
        int damage_type = 0;
        int total_dice = 0;
        int ability_code = 0;
        String damage_plus = "";
        String attack_plus = "";

        for(int z = 0; z < number_of_weapons; z++) {
            weapon = activity.allData.weaponList.getWeapon(z);
            // A null weapon ends the loop, so any later rows keep their earlier text.
            if(weapon == null) {
                break;
            }
            name = weapon.name;
            range = weapon.range;
            modifier = weapon.attackMiscBonus;
            damage_modifier = weapon.damageMiscBonus;
            // The proficiency bonus counts only for weapons marked proficient.
            if(weapon.proficient) {
                proficiency = activity.allData.proficiencyBonus;
            }
            else {
                proficiency = 0;
            }
            damage_type = weapon.getDamageType();
            total_dice = weapon.totalDamageDice;
            ability_code = weapon.abilityCode;

            int ability_mod = activity.allData.abilityScores.getMod(ability_code);
            // Attack total is misc + magic + ability mod + proficiency, with global bonuses added
            // below; for example, 1 + 1 + 3 + 2 gives 7, shown as "+7".
            modifier = modifier + weapon.attackMagicBonus + ability_mod + proficiency;
            damage_modifier = damage_modifier + weapon.damageMagicBonus;
            // The ability mod is added to damage only when damageAddAbility is set, while the
            // attack always gets it.
            if(weapon.damageAddAbility) {
                damage_modifier = damage_modifier + ability_mod;
            }

            //add global attack and damage modifiers
            int extraWeaponHand = weapon.getHandedType();
            int extraWeaponRange = weapon.getRangeType();
            // Bonuses from customData are chosen by the weapon's hand and range type and are added
            // to both totals before formatting.
            modifier = modifier + activity.allData.customData.getTotalGlobalAttackBonusForWeaponTypes(extraWeaponHand, extraWeaponRange);
            damage_modifier = damage_modifier + activity.allData.customData.getTotalGlobalDamageBonusForWeaponTypes(extraWeaponHand, extraWeaponRange);

            // With no dice, or a first entry of zero dice, damage shows as "0" and the flat
            // modifier is not shown.
            if(total_dice >= 1) {
                if(weapon.getDieNumber(0) != 0) {
                    damage_plus = "";
                    for (int i = 0; i < weapon.totalDamageDice; i++) {
                        // Dice of size 1 count as a flat amount: 2d1 adds 2 to the modifier
                        // instead of being printed.
                        if (weapon.getDieSize(i) == 1) {
                            damage_modifier += weapon.getDieNumber(i);
                        } else {
                            damage_plus = damage_plus + Integer.toString(weapon.getDieNumber(i))
                                    + "d" + Integer.toString(weapon.getDieSize(i)) + "+";
                        }
                    }
                    // Each die term ends in '+', which is dropped when no positive number follows,
                    // since a negative number carries its own sign. For example, 1d8 with modifier
                    // 3 gives "1d8+3", with -1 gives "1d8-1" and with 0 gives "1d8".
                    if ((damage_modifier <= 0) && (damage_plus.length() > 0)) {
                        damage_plus = damage_plus.substring(0, damage_plus.length() - 1);
                    }
                    if (damage_modifier != 0) {
                        damage_plus = damage_plus + Integer.toString(damage_modifier);
                    }
                }
                else {
                    damage_plus = "0";
                }
            }
            else {
                damage_plus = "0";
            }

            if(modifier > 0) {
                attack_plus = "+" + Integer.toString(modifier);
            }
            else {
                attack_plus = Integer.toString(modifier);
            }

            // Types above 12 fall back to 0, and a negative type shows no label. Entry 0 is cut to
            // its first 8 characters, so that array entry must be at least 8 characters long.
            if(damage_type > 12) {
                damage_type = 0;
            }
            if(damage_type >= 0) {
                damage_type_string = damage_types_array[damage_type];
                if(damage_type == 0) {
                    damage_type_string = damage_type_string.substring(0, 8);
                }
            }
            else {
                damage_type_string = "";
            }

            // The damage-type label goes into column 2, and total_dice drives the attack and
            // damage widths.
            setWeaponButtons(z, name, range, damage_type_string, attack_plus, damage_plus, total_dice);
        }
    }

    /**
     * Copies label text, the third box and row visibility from another instance, for columns 0..4
     * only, with the attack and damage button sizes. A null source changes nothing.
     */
    public void updateEntireFragment(OffenseFragment copyFragment) {
        // Both instances must already have run onCreateView, since every view field of each is
        // read.
        if(copyFragment != null) {
            proficiency_bonus_textView.setText(copyFragment.proficiency_bonus_textView.getText());
            attack_ability_mod_textView.setText(copyFragment.attack_ability_mod_textView.getText());
            attack_ability_mod_button.setText(copyFragment.attack_ability_mod_button.getText());
            box_layouts[2].setVisibility(copyFragment.box_layouts[2].getVisibility());
            third_textView.setText(copyFragment.third_textView.getText());
            third_button.setText(copyFragment.third_button.getText());

            new_attack_button.setVisibility(copyFragment.new_attack_button.getVisibility());

            for (int z = 0; z < TOTAL_WEAPONS; z++) {
                attackLayouts[z].setVisibility(copyFragment.attackLayouts[z].getVisibility());

                for (int k = 0; k < 5; k++) {
                    attackButtons[z][k].setText(copyFragment.attackButtons[z][k].getText());
                    if (k > 2) {
                        // Only columns 3 and 4 take the source's sizing, because those are the two
                        // columns setWeaponDamageButtonSize changes.
                        attackButtons[z][k].setLayoutParams(copyFragment.attackButtons[z][k].getLayoutParams());
                    }
                }
            }
        }
    }

    private View.OnClickListener newWeaponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //make sure that the new weapon button was not pressed in an error
            MainActivity activity = (MainActivity)getActivity();

            // This is the same limit that updateWeaponLayouts uses to hide the button.
            if(activity.allData.weaponList.weaponCount < TOTAL_WEAPONS) {
                activity.onOffenseNewWeaponButtonPress();
            }
        }
    };

    private View.OnClickListener removeWeaponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity)getActivity();
            int button_id = view.getId();
            String resource_name = getResources().getResourceEntryName((button_id));
            // Resource names look like weapon3_remove_button, so the text after the six-letter
            // "weapon" prefix up to the first underscore is the 1-based row;
            // weapon10_remove_button gives 10, then row 9.
            String num_string = resource_name.substring(6, resource_name.indexOf('_'));
            int num = Integer.parseInt(num_string);
            //0 based position
            num = num - 1;

            // The row's name is read from the button on screen, not from allData, and passed along
            // with the index.
            String button_text = attackButtons[num][0].getText().toString();

            activity.onRemoveWeaponButtonPress(num, button_text);
        }
    };

    private View.OnLongClickListener offenseAbilityLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MainActivity activity = (MainActivity)getActivity();
            activity.onOffenseAbilityButtonPress();

            // Returning true marks the long press as handled, so releasing third_button does not
            // also fire thirdButtonClickListener.
            return true;
        }
    };


    private View.OnLongClickListener offenseProficiencyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MainActivity activity = (MainActivity)getActivity();
            activity.onOffenseProficiencyButtonPress();

            // Returning false leaves the long press unconsumed, so the view may still run its own
            // long-press handling, such as a context menu.
            return false;
        }
    };

    private View.OnClickListener thirdButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity)getActivity();
            activity.onOffenseResourceButtonPress();
        }
    };

    private View.OnLongClickListener editWeaponLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            int button_id = view.getId();
            String resource_name = getResources().getResourceEntryName((button_id));
            int index = resource_name.indexOf('_');
            int weapon_num = Integer.parseInt(resource_name.substring(6, index));
            weapon_num = weapon_num - 1;
            // The four characters after the first underscore pick the editor: "atta" comes from
            // weapon2_attack_bonus_button and "dama" from weapon2_damage_button, while the name,
            // range and crit buttons all open the name editor.
            String type = resource_name.substring(index + 1, index + 5);
            if (type.equals("atta")) {
                activity.onOffenseWeaponAttackButtonPress(weapon_num);
            }
            else if (type.equals("dama")) {
                activity.onOffenseWeaponDamageButtonPress(weapon_num);
            }
            else {
                activity.onOffenseWeaponNameButtonPress(weapon_num);
            }

            return false;
        }
    };
}
