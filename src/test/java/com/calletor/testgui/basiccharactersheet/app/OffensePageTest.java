/*
 * Exercises each Offense page action the way a user would: press or long-press a page button, fill
 * the dialog that opens, and press OK. Each test then checks the character data, and checks the
 * page, its wrap-around copy and a reloaded activity in one loop. startOnOffense reorders the
 * pages so that the Offense page is also shown by the leading copy. The controller and activity
 * fields are shared by all helpers and are replaced by reload() and recreate, so later calls act
 * on the newest activity. The dialog helpers (type, pick, click, ok) run the main looper after
 * spinner changes and clicks, so the listeners' work is done before the next step reads the views.
 */
package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomWeaponSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Offense page's jobs, driven from MainActivity as a user does: press the page's button, fill
 * the dialog, press OK, then check the character, the page, its wrap-around copy and a reload.
 * The first character's scores are 11..16 (mods 0, 1, 1, 2, 2, 3) and its proficiency is +2.
 */
@RunWith(RobolectricTestRunner.class)
public class OffensePageTest {

    /**
     * Replaced by reload() and by recreate in the rotation test; copy(), open() and the weaponList
     * reads always go through the current value.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A first launch with Offense as the last page, so the leading wrap-around page copies it. */
    private OffenseFragment startOnOffense() {
        controller = TestApp.startApp();
        activity = controller.get();
        // After changing pagePosition, updatePages must run to rebuild the fragments in the new
        // order, and idle lets the pager's fragment work finish before the page is returned.
        activity.allData.pagePosition = new int[]{1, 2, 5, 3, 4};
        activity.updatePages();
        TestApp.idle();
        return activity.offense_fragment;
    }

    private OffenseFragment copy() {
        // Index 0 is the leading copy, which shows the Offense page only after startOnOffense has
        // made it the last page.
        return (OffenseFragment) activity.wrap_fragments[0];
    }

    private OffenseFragment reload() {
        // Reassigns both fields, so any OffenseFragment held from before belongs to the old
        // activity.
        controller = TestApp.relaunch(controller);
        activity = controller.get();
        return activity.offense_fragment;
    }

    private OffenseFragment withWeapon() {
        OffenseFragment page = startOnOffense();
        // The weapon is added straight to the data, so updateOffenseFragment(true) is needed
        // before it shows on the page.
        activity.allData.weaponList.addWeapon("Longsword", "5 feet", 2, 0, 1, 8, 1, 1);
        activity.updateOffenseFragment(true);
        return page;
    }

    /**
     * A long press opens the edit dialogs and a plain click opens the action dialogs; the dialog
     * is then looked up by type among those shown.
     */
    private <T extends DialogFragment> T open(View button, boolean longPress, Class<T> type) {
        if (longPress) {
            button.performLongClick();
        } else {
            button.performClick();
        }
        return TestApp.shown(activity, type);
    }

    private static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    /**
     * The selection's listener runs through the looper, so idle makes dependent fields (such as
     * the weapon-name list) update before the next step.
     */
    private static void pick(DialogFragment dialog, int id, int position) {
        ((Spinner) view(dialog, id)).setSelection(position);
        TestApp.idle();
    }

    private static void click(DialogFragment dialog, int id) {
        view(dialog, id).performClick();
        TestApp.idle();
    }

    private static void ok(DialogFragment dialog) {
        // BUTTON_POSITIVE is the dialog's OK.
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void abilityProficiencyAndTheShownResource() {
        OffenseFragment page = startOnOffense();

        SetOffenseAbilityDialog ability = open(page.attack_ability_mod_button, true, SetOffenseAbilityDialog.class);
        // Spinner position 5 is Charisma, the 16 score, whose +3 modifier the page must show.
        pick(ability, R.id.ability_spinner, 5);
        click(ability, R.id.add_resource_button);
        type(ability, R.id.resource_name_editText, "Ki Points");
        type(ability, R.id.resource_abreviation_editText, "Ki");
        type(ability, R.id.resource_max_editText, "4");
        type(ability, R.id.resource_die_size_editText, "6");
        click(ability, R.id.static_radioButton);
        ok(ability);

        // The typed 3 replaces the first character's +2 proficiency.
        SetProficiencyDialog proficiency = open(page.proficiency_bonus_button, true, SetProficiencyDialog.class);
        type(proficiency, R.id.proficiency_bonus_editText, "3");
        ok(proficiency);

        // The resource given display code 303 is the one the third box shows, so the new Ki entry
        // must carry it with its max of 4 and the static type.
        CustomData.ResourceEntry shown = activity.allData.customData.getResourceEntryWithDisplayCode(303);
        assertEquals("Ki Points", shown.name);
        assertEquals(4, shown.max);
        assertEquals(1, shown.typeCode);
        // The array is built left to right, so page and copy() come from the current activity
        // before reload() replaces it.
        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            assertEquals("Charisma", text(each.attack_ability_mod_button));
            assertEquals("+3", text(each.attack_ability_mod_textView));
            assertEquals("+3", text(each.proficiency_bonus_textView));
            assertEquals(View.VISIBLE, each.box_layouts[2].getVisibility());
            assertEquals("Ki", text(each.third_button));
            assertEquals("4d6", text(each.third_textView));
        }

        // Removing the shown resource (asked for again) shows the one before it, the first
        // character's "Resource".
        page = activity.offense_fragment;
        ability = open(page.third_button, true, SetOffenseAbilityDialog.class);
        click(ability, R.id.remove_resource_button);
        // Removing a resource asks for confirmation in a separate alert, which must be accepted
        // before the ability dialog's own OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        ok(ability);
        assertNull(activity.allData.customData.getResourceByName("Ki Points"));
        assertEquals("Resource", text(page.third_button));
    }

    @Test
    public void spendingAndRegainingTheShownResource() {
        OffenseFragment page = startOnOffense();
        // The entry is set up directly and given code 303 to put it in the third box;
        // updateOffenseFragment(true) then shows it.
        activity.allData.customData.addResource("Superiority Dice");
        CustomData.ResourceEntry dice = activity.allData.customData.getResourceByName("Superiority Dice");
        dice.max = 4;
        dice.current = 4;
        dice.dieSize = 8;
        activity.allData.customData.displayResourceWithCode("Superiority Dice", 303);
        activity.updateOffenseFragment(true);

        ModifyResourceDialog spend = open(page.third_button, false, ModifyResourceDialog.class);
        type(spend, R.id.resource_change_editText, "3");
        // Use, minus and regain with a change of 3 take the 4 dice down and back up to a net of 3,
        // which the dialog shows before OK.
        click(spend, R.id.resource_use_button);
        click(spend, R.id.resource_minus_button);
        click(spend, R.id.resource_regain_button);
        assertEquals("3", text(view(spend, R.id.resource_value_textView)));
        ok(spend);

        assertEquals(3, dice.current);
        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            // With no abbreviation set, the button shows "Superiority" for "Superiority Dice", and
            // the box shows current dice with the die size, 3d8.
            assertEquals("Superiority", text(each.third_button));
            assertEquals("3d8", text(each.third_textView));
        }
    }

    @Test
    public void addingABlankWeaponAndRemovingIt() {
        OffenseFragment page = startOnOffense();

        CustomWeaponSelectDialog add = open(page.new_attack_button, false, CustomWeaponSelectDialog.class);
        // The custom-weapon choice is preselected, so OK alone adds a blank weapon; doing it twice
        // fills the second row.
        assertTrue(((RadioButton) view(add, R.id.custom_weapon_radioButton)).isChecked());
        ok(add);
        add = open(page.new_attack_button, false, CustomWeaponSelectDialog.class);
        ok(add);
        assertEquals(2, activity.allData.weaponList.getWeaponCount());
        assertEquals(View.VISIBLE, page.attackLayouts[1].getVisibility());
        assertEquals("1d6", text(page.attackButtons[0][4]));

        // Column 5 of row 1 is the second weapon's remove button; the blank name leaves "Remove ?"
        // in the prompt.
        RemoveWeaponDialog remove = open(page.attackButtons[1][5], false, RemoveWeaponDialog.class);
        assertEquals("Remove ?", text(view(remove, R.id.removed_weapon_name_textView)));
        ok(remove);
        assertEquals(1, activity.allData.weaponList.getWeaponCount());
        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            assertEquals(View.VISIBLE, each.attackLayouts[0].getVisibility());
            assertEquals(View.GONE, each.attackLayouts[1].getVisibility());
        }
    }

    @Test
    public void theWeaponChosenForRemovalIsRemovedAfterTheScreenTurns() {
        OffenseFragment page = withWeapon();
        activity.allData.weaponList.addWeapon("Dagger", "20 feet", 1, 1, 1, 4, 1, 1);
        activity.updateOffenseFragment(true);
        // The removal prompt is opened for the second weapon, the Dagger, before the activity is
        // recreated as on a screen turn.
        open(page.attackButtons[1][5], false, RemoveWeaponDialog.class);
        controller.recreate();
        activity = controller.get();
        // The restored dialog must still target the Dagger, leaving the Longsword in row 0.
        RemoveWeaponDialog remove = TestApp.shown(activity, RemoveWeaponDialog.class);
        assertEquals("Remove Dagger?", text(view(remove, R.id.removed_weapon_name_textView)));
        ok(remove);
        assertEquals(1, activity.allData.weaponList.getWeaponCount());
        assertEquals("Longsword", text(activity.offense_fragment.attackButtons[0][0]));
    }

    private void addFromTheList(OffenseFragment page, String name, String damageInfo) {
        CustomWeaponSelectDialog add = open(page.new_attack_button, false, CustomWeaponSelectDialog.class);
        click(add, R.id.select_weapon_radioButton);
        // The type spinner goes to position 1 first so the name spinner lists the weapons this
        // test needs. If the name is not in the list, nothing is picked and the damage check
        // fails.
        pick(add, R.id.weapon_type_spinner, 1);
        Spinner names = (Spinner) view(add, R.id.weapon_name_spinner);
        for (int i = 0; i < names.getCount(); i++) {
            if (names.getItemAtPosition(i).toString().equals(name)) {
                pick(add, R.id.weapon_name_spinner, i);
            }
        }
        // The info text is the dice followed by a space and the damage type, so a weapon with no
        // type leaves a trailing space.
        assertEquals(damageInfo, text(view(add, R.id.weapon_damage_info_textView)));
        ok(add);
    }

    @Test
    public void addingWeaponsFromTheList() {
        startOnOffense();
        // Imported as a content file is, then saved and read back: one die, no damage type.
        activity.customManager.importJSONObjectFromString("{\"weapons\":{\"name\":\"whalebone club\","
                + "\"type\":\"martial\",\"rangetype\":\"melee\",\"damagedienumber\":1,\"damagediesize\":8}}");
        activity.customManager.processDuplicateLists();
        OffenseFragment page = reload();

        // From the game content: a finesse weapon attacks with Dex, the higher score.
        addFromTheList(page, "Rapier", "1d8 piercing");
        addFromTheList(page, "Whalebone club", "1d8 ");

        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            assertEquals("Rapier", text(each.attackButtons[0][0]));
            assertEquals("Piercing", text(each.attackButtons[0][2]));
            // Rapier: Dex +1 plus proficiency +2 gives +3 to attack, and damage adds the same +1.
            assertEquals("+3", text(each.attackButtons[0][3]));
            assertEquals("1d8+1", text(each.attackButtons[0][4]));
            assertEquals("Whalebone club", text(each.attackButtons[1][0]));
            assertEquals("5 feet", text(each.attackButtons[1][1]));
            assertEquals("", text(each.attackButtons[1][2]));
            // Whalebone club: Str +0 plus proficiency +2 gives +2, and damage 1d8 adds no
            // modifier.
            assertEquals("+2", text(each.attackButtons[1][3]));
            assertEquals("1d8", text(each.attackButtons[1][4]));
        }
    }

    @Test
    public void namingAWeaponTwoHandedWithNoDamageType() {
        OffenseFragment page = withWeapon();

        SetWeaponNameDialog name = open(page.attackButtons[0][0], true, SetWeaponNameDialog.class);
        type(name, R.id.weapon_name_editText, "Pike");
        type(name, R.id.weapon_range_editText, "10 feet");
        // Damage spinner position 0 stores damage type -1, which shows as empty; ability position
        // 2 stores code 1, and handed position 2 stores 2.
        pick(name, R.id.damage_type_spinner, 0);
        pick(name, R.id.ability_spinner, 2);
        pick(name, R.id.handed_spinner, 2);
        ok(name);

        attackPane.weapon pike = activity.allData.weaponList.getWeapon(0);
        assertEquals(-1, pike.getDamageType());
        assertEquals(2, pike.getHandedType());
        assertEquals(1, pike.getRangeType());
        assertEquals(1, pike.abilityCode);
        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            assertEquals("Pike", text(each.attackButtons[0][0]));
            assertEquals("10 feet", text(each.attackButtons[0][1]));
            assertEquals("", text(each.attackButtons[0][2]));
            // Ability code 1 has modifier +1, plus proficiency +2, so +3.
            assertEquals("+3", text(each.attackButtons[0][3]));
        }
        assertEquals(2, activity.allData.weaponList.getWeapon(0).getHandedType());
        assertEquals(-1, activity.allData.weaponList.getWeapon(0).getDamageType());
    }

    @Test
    public void settingAWeaponsAttack() {
        OffenseFragment page = withWeapon();

        SetWeaponAttackDialog attack = open(page.attackButtons[0][3], true, SetWeaponAttackDialog.class);
        type(attack, R.id.offense_attack_magic_bonus_editText, "1");
        type(attack, R.id.offense_attack_misc_bonus_editText, "2");
        // The sword starts proficient, so this tick clears it. The total is the Str 0, magic 1 and
        // misc 2: +3.
        click(attack, R.id.weapon_proficiency_checkBox);
        assertEquals("+3", text(view(attack, R.id.offense_attack_total_textView)));
        ok(attack);

        assertFalse(activity.allData.weaponList.getWeapon(0).proficient);
        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            assertEquals("+3", text(each.attackButtons[0][3]));
        }
    }

    @Test
    public void settingAWeaponsDamageDice() {
        OffenseFragment page = withWeapon();

        SetWeaponDamageDialog damage = open(page.attackButtons[0][4], true, SetWeaponDamageDialog.class);
        type(damage, R.id.weapon_die1_amount_editText, "2");
        type(damage, R.id.weapon_die1_size_editText, "6");
        // The second die's amount is left as it is and comes out as 1d4. Unticking the ability box
        // leaves the magic +1 as the only flat bonus: 2d6+1d4+1.
        click(damage, R.id.weapon_die2_checkBox);
        type(damage, R.id.weapon_die2_size_editText, "4");
        type(damage, R.id.offense_damage_magic_bonus_editText, "1");
        click(damage, R.id.ability_mod_to_damage_checkBox);
        ok(damage);

        attackPane.weapon sword = activity.allData.weaponList.getWeapon(0);
        assertEquals(2, sword.totalDamageDice);
        assertFalse(sword.damageAddAbility);
        assertEquals("2d6+1d4+1", text(page.attackButtons[0][4]));
        // The copy takes the wider damage button of a two-dice weapon too.
        assertEquals(page.attackButtons[0][4].getLayoutParams().width, copy().attackButtons[0][4].getLayoutParams().width);
        assertEquals("2d6+1d4+1", text(copy().attackButtons[0][4]));
        assertEquals("2d6+1d4+1", text(reload().attackButtons[0][4]));
    }

    @Test
    public void categoryBonusesReachEveryMatchingWeapon() {
        OffenseFragment page = withWeapon();
        activity.allData.weaponList.addWeapon("Longbow", "150 feet", 1, 1, 1, 8, 2, 2);
        activity.updateOffenseFragment(true);

        SetWeaponAttackDialog attack = open(page.attackButtons[0][3], true, SetWeaponAttackDialog.class);
        // The category editor opens on top of the attack dialog, which stays open and receives the
        // result.
        click(attack, R.id.edit_category_button);
        SetWeaponCategoryBonusesDialog category = TestApp.shown(activity, SetWeaponCategoryBonusesDialog.class);
        // Opened on the sword's kind: attack, melee, one handed.
        type(category, R.id.bonus_editText, "2");
        // After the attack bonus of 2 is typed for the sword's kind, the spinners move to damage,
        // position 0 and position 0, where a second bonus of 1 is typed.
        pick(category, R.id.attack_or_damage_spinner, 1);
        pick(category, R.id.range_type_spinner, 0);
        pick(category, R.id.handed_spinner, 0);
        type(category, R.id.bonus_editText, "1");
        ok(category);
        // Closing the category dialog writes the new bonus into the attack dialog: Str 0 +
        // proficiency 2 + category 2 = +4.
        assertEquals("2", text(view(attack, R.id.offense_attack_category_bonus_editText)));
        assertEquals("+4", text(view(attack, R.id.offense_attack_total_textView)));
        ok(attack);

        assertEquals(2, activity.allData.customData.globalAttackBonus[1][1]);
        assertEquals(1, activity.allData.customData.globalDamageBonus[0][0]);
        for (OffenseFragment each : new OffenseFragment[]{page, copy(), reload()}) {
            // The attack bonus reaches only the sword (+4), and the bow stays at mod 1 +
            // proficiency 2 = +3. The damage bonus of 1 reaches both: sword 0 + 1, bow 1 + 1.
            assertEquals("+4", text(each.attackButtons[0][3]));
            assertEquals("1d8+1", text(each.attackButtons[0][4]));
            assertEquals("+3", text(each.attackButtons[1][3]));
            assertEquals("1d8+2", text(each.attackButtons[1][4]));
        }
    }
}

