package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomArmor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The Defense page's jobs, each driven as a user does: press the page's button, fill the dialog,
 * press OK, then check the character, the page (and its wrap-around copy) and a reload.
 * A new character has scores 11 to 16 (Dex +1), proficiency 2, 10 HP, speed 30, AC 10 + Dex, 1d8.
 */
@RunWith(RobolectricTestRunner.class)
public class DefenseTest {

    private ActivityController<MainActivity> controller;
    private MainActivity a;

    /** A first launch with its dialogs closed, as TestApp.start(), keeping the controller. */
    private void start() {
        controller = TestApp.launch();
        a = controller.get();
        TestApp.press(TestApp.shown(a, CreationWizardUseDialog.class), AlertDialog.BUTTON_NEGATIVE);
        TestApp.press(TestApp.shown(a, HelpDialog.class), AlertDialog.BUTTON_POSITIVE);
    }

    /** Pauses the activity (which saves the character) and starts a new one on the saved data. */
    private void reload() {
        controller.pause().stop().destroy();
        controller = TestApp.launch();
        a = controller.get();
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private String page(int id) {
        return text(a.defense_fragment, id);
    }

    /** The wrap-around copy of the Defense page, after the last page. */
    private String copy(int id) {
        return text(a.wrap_fragments[1], id);
    }

    private <T extends DialogFragment> T open(int button, boolean longPress, Class<T> type) {
        View view = a.defense_fragment.getView().findViewById(button);
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
        return TestApp.shown(a, type);
    }

    private static <V extends View> V in(DialogFragment d, int id) {
        return d.getDialog().findViewById(id);
    }

    private static void type(DialogFragment d, int id, String text) {
        ((TextView) in(d, id)).setText(text);
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) in(d, id)).getText().toString();
    }

    private static void set(DialogFragment d, int id, boolean checked) {
        ((CompoundButton) in(d, id)).setChecked(checked);
    }

    private int visibility(int id) {
        return a.defense_fragment.getView().findViewById(id).getVisibility();
    }

    private static void pick(DialogFragment d, int spinner, int position) {
        ((Spinner) in(d, spinner)).setSelection(position);
        TestApp.idle();
    }

    private static void ok(DialogFragment d) {
        TestApp.press(d, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void scoresReachEveryPageAndAreSaved() {
        start();
        SetStatsDialog d = open(R.id.stats_btn, true, SetStatsDialog.class);
        type(d, R.id.str_score_editText, "18");
        type(d, R.id.int_score_editText, "20");
        type(d, R.id.cha_score_editText, "");      // empty counts as 0
        set(d, R.id.str_save_checkBox, true);
        type(d, R.id.save_bonus1_editText, "1");
        pick(d, R.id.protection_aura_spinner, 5);  // Wisdom (15, +2) added to all saves
        ok(d);

        assertEquals(18, a.allData.abilityScores.getScore(0));
        assertEquals(0, a.allData.abilityScores.getScore(5));
        assertEquals(5, a.allData.abilityScores.getAbilityToAllSaves());
        assertEquals("18", page(R.id.stats_sub1_btn));
        assertEquals("+4", page(R.id.str_mod_text));
        assertEquals("+9", page(R.id.str_save_text));   // 4 + 1 bonus + 2 Wis + 2 proficient
        assertEquals("-3", page(R.id.cha_save_text));   // -5 + 2 Wis
        assertEquals("18", copy(R.id.stats_sub1_btn));
        assertEquals("+4", text(a.offense_fragment, R.id.ability_textView));
        assertEquals("+7", text(a.spells_fragment, R.id.spell_attack_textView));
        assertEquals("4", text(a.skills_fragment, R.id.skills1_text));

        d = open(R.id.stats_btn, true, SetStatsDialog.class);
        type(d, R.id.save_bonus1_editText, "7");
        d.getDialog().cancel();                          // closing without OK keeps the bonus
        TestApp.idle();
        assertEquals(1, a.allData.abilityScores.getAllBonus()[0]);

        reload();
        assertEquals("+9", page(R.id.str_save_text));
        assertEquals(20, a.allData.abilityScores.getScore(3));
    }

    @Test
    public void initiativeKeepsImprovedInitiativeAndTakesTheDialogsParts() {
        start();
        a.allData.improvedInitiative = 5;   // as the Alert feat sets it
        reload();
        assertEquals("6", page(R.id.init_btn));         // Dex +1, +5
        a.updateDefenseFragment(true);                  // any later refresh shows the same
        assertEquals("6", page(R.id.init_btn));

        SetInitDialog d = open(R.id.init_btn, true, SetInitDialog.class);
        assertEquals("5", text(d, R.id.init_misc_mod_editText));
        type(d, R.id.init_misc_mod_editText, "3");
        set(d, R.id.add_proficiency_checkBox, true);
        set(d, R.id.double_proficiency_checkBox, true);
        pick(d, R.id.ability_to_init_spinner, 5);       // Wisdom, +2
        assertEquals("10", text(d, R.id.init_btn));
        ok(d);

        assertEquals(3, a.allData.initMiscMod);
        assertEquals(0, a.allData.improvedInitiative);
        assertTrue(a.allData.skillInfo.getDouble(18));
        assertEquals("10", page(R.id.init_btn));        // 1 + 3 + 2 + 2 + 2
        assertEquals("10", copy(R.id.init_btn));
        reload();
        assertEquals("10", page(R.id.init_btn));
        assertEquals(5, a.allData.customData.getExtraAbilityModifierToInitiative());
    }

    @Test
    public void damageAndHealingSpendTemporaryHitPointsFirst() {
        start();
        ModifyHealthDialog d = open(R.id.hp_btn, false, ModifyHealthDialog.class);
        assertFalse(in(d, R.id.health_minus_button).isEnabled());   // the amount starts at 0
        set(d, R.id.temphp_radio, true);
        type(d, R.id.health_edit_box, "5");
        ok(d);
        assertEquals(5, a.allData.currentTempHP);
        assertEquals("15", page(R.id.hp_btn));
        assertEquals(Color.parseColor("#086BFF"), ((TextView) a.defense_fragment.getView().findViewById(R.id.hp_btn)).getCurrentTextColor());

        d = open(R.id.hp_btn, false, ModifyHealthDialog.class);
        type(d, R.id.health_edit_box, "8");             // Damage is the default choice
        ok(d);
        assertEquals(0, a.allData.currentTempHP);
        assertEquals(7, a.allData.currentHealth);
        assertEquals("7", page(R.id.hp_btn));

        d = open(R.id.hp_btn, false, ModifyHealthDialog.class);
        set(d, R.id.heal_radio, true);
        type(d, R.id.health_edit_box, "x");             // not a number: nothing happens
        ok(d);
        assertEquals(7, a.allData.currentHealth);

        d = open(R.id.hp_btn, false, ModifyHealthDialog.class);
        set(d, R.id.heal_radio, true);
        for (int i = 0; i < 5; i++) {
            in(d, R.id.health_plus_button).performClick();
        }
        assertEquals("5", text(d, R.id.health_edit_box));
        in(d, R.id.health_minus_button).performClick();
        assertEquals("4", text(d, R.id.health_edit_box));
        type(d, R.id.health_edit_box, "20");            // healing stops at the maximum
        ok(d);
        assertEquals("10", page(R.id.hp_btn));
        assertEquals("10", copy(R.id.hp_btn));

        reload();
        assertEquals(10, a.allData.currentHealth);
    }

    @Test
    public void maximumHitPointsRefillAndTheDeathSaveSwitchIsKept() {
        start();
        a.allData.currentHealth = 4;
        SetHealthDialog d = open(R.id.hp_btn, true, SetHealthDialog.class);
        assertEquals("10", text(d, R.id.set_health_edit_box));
        type(d, R.id.set_health_edit_box, "25");
        set(d, R.id.show_death_saves_checkBox, false);
        ok(d);
        assertEquals(25, a.allData.maxHealth);
        assertEquals(25, a.allData.currentHealth);
        assertFalse(a.allData.showDeathSaves);
        assertEquals("25", page(R.id.hp_btn));

        a.allData.currentHealth = 0;                    // without death saves, 0 HP still shows HP
        a.updateDefenseFragment(true);
        assertEquals(View.VISIBLE, visibility(R.id.hp_layout));

        reload();
        assertEquals(25, a.allData.maxHealth);
        assertFalse(a.allData.showDeathSaves);
    }

    @Test
    public void deathSavesAreCountedAndStabilizeEndsThem() {
        start();
        ModifyHealthDialog h = open(R.id.hp_btn, false, ModifyHealthDialog.class);
        type(h, R.id.health_edit_box, "10");
        ok(h);
        assertEquals(View.GONE, visibility(R.id.hp_layout));
        assertEquals(View.VISIBLE, visibility(R.id.death_saves_layout));

        TestApp.press(open(R.id.death_saves_button, false, SetDeathSaveDialog.class), AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 4; i++) {                   // failures stop at 3
            TestApp.press(open(R.id.death_saves_button, false, SetDeathSaveDialog.class), AlertDialog.BUTTON_NEGATIVE);
        }
        TestApp.press(open(R.id.death_saves_button, false, SetDeathSaveDialog.class), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, a.allData.deathSaveSuccesses);
        assertEquals(3, a.allData.deathSaveFailures);
        assertEquals("\u2713", page(R.id.death_save_pass1_button));
        assertEquals("", page(R.id.death_save_pass2_button));
        assertEquals("X", page(R.id.death_save_fail3_button));
        assertEquals("X", copy(R.id.death_save_fail3_button));

        reload();
        assertEquals(3, a.allData.deathSaveFailures);
        assertEquals(View.VISIBLE, visibility(R.id.death_saves_layout));
        StabilizeDialog s = open(R.id.death_saves_button, true, StabilizeDialog.class);
        assertEquals("0 / 10 HP", text(s, R.id.dying_hp_textView));
        ok(s);
        assertEquals(1, a.allData.currentHealth);
        assertEquals(0, a.allData.deathSaveFailures);
        assertEquals("1", page(R.id.hp_btn));
        assertEquals(View.VISIBLE, visibility(R.id.hp_layout));
    }

    @Test
    public void speedAndMovementMode() {
        start();
        SetSpeedDialog d = open(R.id.speed_btn, true, SetSpeedDialog.class);
        type(d, R.id.basespeed_editText, "25");
        type(d, R.id.miscspeed_editText, "10");
        set(d, R.id.climbspeed_radio, true);
        assertEquals(-1, ((RadioGroup) in(d, R.id.speed_first_radio_group)).getCheckedRadioButtonId());
        assertEquals("35", text(d, R.id.speed_btn));
        ok(d);
        assertEquals("Climb", a.allData.movementMode);
        assertEquals("Climb", page(R.id.speed_text));
        assertEquals("35", page(R.id.speed_btn));
        assertEquals("35", copy(R.id.speed_btn));

        reload();
        d = open(R.id.speed_btn, true, SetSpeedDialog.class);
        assertTrue(((RadioButton) in(d, R.id.climbspeed_radio)).isChecked());
        type(d, R.id.miscspeed_editText, "");           // empty counts as 0
        set(d, R.id.flyspeed_radio, true);
        ok(d);
        assertEquals("Fly", page(R.id.speed_text));
        assertEquals("25", page(R.id.speed_btn));
    }

    @Test
    public void hitDiceAreSetThenSpent() {
        start();
        SetHitDiceDialog d = open(R.id.ac_sub1_btn, true, SetHitDiceDialog.class);
        type(d, R.id.hit_die1_amount_editText, "3");
        type(d, R.id.hit_die1_size_editText, "10");
        set(d, R.id.additional_hit_dice_checkBox, true);
        assertEquals(View.VISIBLE, in(d, R.id.extra_die1_layout).getVisibility());
        set(d, R.id.hit_die2_checkBox, true);
        type(d, R.id.hit_die2_amount_editText, "2");
        type(d, R.id.hit_die2_size_editText, "6");
        ok(d);
        assertEquals(2, a.allData.hitDiceList.count());
        assertEquals("3d10\n2d6", page(R.id.ac_sub1_btn));

        ModifyHitDiceDialog m = open(R.id.ac_sub1_btn, false, ModifyHitDiceDialog.class);
        assertEquals(View.GONE, in(m, R.id.hit_die_size3_radio).getVisibility());
        set(m, R.id.hit_die_size2_radio, true);
        assertFalse(in(m, R.id.regain_hit_die_button).isEnabled());  // the pool is full
        for (int i = 0; i < 3; i++) {
            in(m, R.id.use_hit_die_button).performClick();
        }
        assertFalse(in(m, R.id.use_hit_die_button).isEnabled());
        assertEquals("0d6", text(m, R.id.hit_die_size2_radio));
        ok(m);
        assertEquals(0, a.allData.hitDiceList.getRemaining(1));
        assertEquals("3d10\n0d6", page(R.id.ac_sub1_btn));
        assertEquals("3d10\n0d6", copy(R.id.ac_sub1_btn));

        reload();
        assertEquals("3d10\n0d6", page(R.id.ac_sub1_btn));
    }

    @Test
    public void armorClassTakesAnArmorFromTheContent() {
        start();
        List<CustomArmor> medium = a.customManager.getListOfCustomArmorByType(1);
        assertFalse("the content lists medium armor", medium.isEmpty());
        SetACDialog d = open(R.id.ac_sub2_btn, true, SetACDialog.class);
        type(d, R.id.shield_editText, "2");
        type(d, R.id.misc_editText, "1");
        in(d, R.id.select_armor_button).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, in(d, R.id.select_armor_layout).getVisibility());
        pick(d, R.id.armor_type_spinner, 1);            // Medium Armor
        pick(d, R.id.armor_list_spinner, 0);
        assertEquals(medium.get(0).getArmorInfoAsDisplayString(), text(d, R.id.armor_info_textView));
        in(d, R.id.select_armor_button).performClick();  // Apply
        TestApp.idle();
        assertEquals("Select Armor", text(d, R.id.select_armor_button));
        assertEquals(3, ((Spinner) in(d, R.id.armor_type_spinner)).getSelectedItemPosition());
        ok(d);

        int ac = medium.get(0).armorClass;
        assertEquals(ac, a.allData.armorBonus);
        assertEquals(2, a.allData.maxDex);
        assertEquals(2, a.allData.customData.armorType);
        assertEquals(Integer.toString(ac + 2 + 1 + 1), page(R.id.ac_sub2_btn));   // armor, shield, Dex +1, misc
        assertEquals(Integer.toString(ac + 4), copy(R.id.ac_sub2_btn));
        reload();
        assertEquals(Integer.toString(ac + 4), page(R.id.ac_sub2_btn));
    }

    @Test
    public void unarmoredDefenseKeepsItsAbility() {
        start();
        a.allData.unarmoredDefense = 2;                 // Dex, as content's "dexterity" sets it
        SetACDialog d = open(R.id.ac_sub2_btn, true, SetACDialog.class);
        assertEquals("Dexterity", ((Spinner) in(d, R.id.unarmored_defense_spinner)).getSelectedItem().toString());
        ok(d);
        assertEquals(2, a.allData.unarmoredDefense);

        d = open(R.id.ac_sub2_btn, true, SetACDialog.class);
        pick(d, R.id.unarmored_defense_spinner, 2);     // Constitution (13, +1)
        assertEquals("12", text(d, R.id.armor_class_total_textView));
        ok(d);
        assertEquals(3, a.allData.unarmoredDefense);
        assertEquals("12", page(R.id.ac_sub2_btn));
    }

    @Test
    public void proficiencyReachesOffenseAndSpells() {
        start();
        SetProficiencyDialog d = open(R.id.ac_sub3_btn, true, SetProficiencyDialog.class);
        type(d, R.id.proficiency_bonus_editText, "4");
        ok(d);
        assertEquals(4, a.allData.proficiencyBonus);
        assertEquals("+4", page(R.id.ac_sub3_btn));
        assertEquals("+4", copy(R.id.ac_sub3_btn));
        assertEquals("+4", text(a.offense_fragment, R.id.proficiency_textView));
        assertEquals("+6", text(a.spells_fragment, R.id.spell_attack_textView));
        reload();
        assertEquals("+4", page(R.id.ac_sub3_btn));

        d = open(R.id.ac_sub3_btn, true, SetProficiencyDialog.class);
        type(d, R.id.proficiency_bonus_editText, "-");  // not a number: 0
        ok(d);
        assertEquals("0", page(R.id.ac_sub3_btn));
    }

    @Test
    public void nameAndLevel() {
        start();
        SetNameDialog n = open(R.id.char_name_btn, true, SetNameDialog.class);
        type(n, R.id.name_edittext, "Mira");
        ok(n);
        SetLevelDialog l = open(R.id.char_level_btn, true, SetLevelDialog.class);
        type(l, R.id.level_edittext, "Rogue 3");
        ok(l);
        assertEquals("Mira", a.allData.noteList.getNote(15));
        assertEquals("Mira", page(R.id.char_name_btn));
        assertEquals("Mira", a.getSupportActionBar().getTitle());
        assertEquals("Rogue 3", page(R.id.char_level_btn));
        assertEquals("Rogue 3", copy(R.id.char_level_btn));

        reload();
        assertEquals("Mira", page(R.id.char_name_btn));
        assertEquals("Rogue 3", a.allData.noteList.getNote(16));
    }
}
