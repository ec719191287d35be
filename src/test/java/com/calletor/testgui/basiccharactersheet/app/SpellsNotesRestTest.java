/*
 * Tests the Spells page's settings and slot dialogs, adding and removing a spell, the Notes page's
 * mirroring and saving, and the Rest menu. The helpers spellSettings, castDialog and rest each
 * open a dialog from a button or the menu, set one choice and press the positive button. The tests
 * then read the page's views and the shared character data. Slot buttons show remaining and
 * maximum as "n / m", and slots start empty after the caster settings change, so the tests reset
 * them before they count casts.
 */
package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Spells and Notes pages and the rest menu, driven through their buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SpellsNotesRestTest {

    private static <T extends View> T view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    /**
     * Returns the level's slot text as "remaining / maximum".
     */
    private static String perDay(MainActivity activity, int level) {
        return activity.spells_fragment.spellsPerDayButton[level].getText().toString();
    }

    /** Long-presses the caster level, types the level, picks the progression and presses OK. */
    private static void spellSettings(MainActivity activity, String casterLevel, int progression) {
        activity.spells_fragment.caster_level_button.performLongClick();
        SetSpellSettingsDialog dialog = TestApp.shown(activity, SetSpellSettingsDialog.class);
        ((EditText) view(dialog, R.id.level_editText)).setText(casterLevel);
        ((Spinner) view(dialog, R.id.caster_slots_spinner)).setSelection(progression);
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps a level's slots button, picks an action (and the reset-all box) and presses Apply. */
    private static void castDialog(MainActivity activity, int level, int radio, boolean allLevels) {
        activity.spells_fragment.spellsPerDayButton[level].performClick();
        CastSpellDialog dialog = TestApp.shown(activity, CastSpellDialog.class);
        view(dialog, radio).performClick();
        ((CheckBox) view(dialog, R.id.reset_all_spell_levels_checkBox)).setChecked(allLevels);
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void settingsThenCastRegainAndResetSlots() {
        MainActivity activity = TestApp.start();
        // Long-pressing the spell attack button opens the same settings dialog as the caster
        // level.
        activity.spells_fragment.spell_attack_button.performLongClick();
        SetSpellSettingsDialog settings = TestApp.shown(activity, SetSpellSettingsDialog.class);
        ((Spinner) view(settings, R.id.ability_spinner)).setSelection(5);
        ((EditText) view(settings, R.id.spell_attack_misc_bonus_editText)).setText("1");
        ((EditText) view(settings, R.id.spell_dc_misc_bonus_editText)).setText("2");
        ((EditText) view(settings, R.id.level_editText)).setText("5");
        // Idle lets the total refresh from the typed values before it is read: Cha +3, proficiency
        // +2 and misc +1 give +6.
        TestApp.idle();
        assertEquals("+6", ((TextView) view(settings, R.id.spell_attack_total_textView)).getText().toString());
        TestApp.press(settings, AlertDialog.BUTTON_POSITIVE);
        // Cha 16 (+3), proficiency +2: attack +6, DC 15; a level 5 full caster has 4/3/2 slots
        assertEquals(5, activity.allData.castingStatCode);
        assertEquals("+6", activity.spells_fragment.spell_attack_textView.getText().toString());
        assertEquals("15", activity.spells_fragment.spell_dc_textView.getText().toString());
        assertEquals("5", activity.spells_fragment.caster_level_textView.getText().toString());
        // After the settings change, slots hold 0 of the new maximum until a reset.
        assertEquals("0 / 4", perDay(activity, 1));
        // A level 5 full caster has no fourth-level slots, so that level's button is hidden.
        assertEquals(View.GONE, activity.spells_fragment.spellLevelButtons[4].getVisibility());

        // With the all-levels box ticked, one reset fills every level, including the 2 third-level
        // slots.
        castDialog(activity, 1, R.id.reset_spells_per_day_radioButton, true);
        assertEquals("4 / 4", perDay(activity, 1));
        assertEquals("2 / 2", perDay(activity, 3));
        // Each cast spends one slot at its own level only.
        castDialog(activity, 3, R.id.cast_spell_radioButton, false);
        castDialog(activity, 1, R.id.cast_spell_radioButton, false);
        assertEquals("3 / 4", perDay(activity, 1));
        assertEquals("1 / 2", perDay(activity, 3));
        castDialog(activity, 1, R.id.regain_spell_radioButton, false);
        assertEquals("4 / 4", perDay(activity, 1));
        // Without the box, the reset fills only level 3, taking it from 1 back to 2.
        castDialog(activity, 3, R.id.reset_spells_per_day_radioButton, false);
        assertEquals(2, activity.allData.spellList.getSpellsRemaining(3));

        // the level button shows and hides the level's spells
        activity.spells_fragment.spellLevelButtons[1].performClick();
        assertEquals(View.VISIBLE, activity.spells_fragment.spellLevelLayouts[1].getVisibility());
        assertTrue(activity.allData.spellList.spellLevelIsShown(1));
        activity.spells_fragment.spellLevelButtons[1].performClick();
        assertEquals(View.GONE, activity.spells_fragment.spellLevelLayouts[1].getVisibility());
    }

    @Test
    public void changingToAHalfCasterResetsSlotsToTheNewMaximum() {
        MainActivity activity = TestApp.start();
        spellSettings(activity, "5", 0);
        // Reset after the settings change so the full caster's 3 second-level slots can be seen
        // before the switch.
        castDialog(activity, 1, R.id.reset_spells_per_day_radioButton, true);
        assertEquals("3 / 3", perDay(activity, 2));

        // a level 5 half caster has 4 first and 2 second level slots, no third
        spellSettings(activity, "5", 1);
        assertEquals(1, activity.allData.spellList.getSpellProgression());
        assertEquals("4 / 4", perDay(activity, 1));
        assertEquals("2 / 2", perDay(activity, 2));
        // The half caster's maximum at level 3 is 0, so remaining drops to 0 and the button is
        // hidden.
        assertEquals(0, activity.allData.spellList.getSpellsRemaining(3));
        assertEquals(View.GONE, activity.spells_fragment.spellLevelButtons[3].getVisibility());
    }

    @Test
    public void addPrepareAndRemoveASpell() {
        MainActivity activity = TestApp.start();
        SpellsFragment page = activity.spells_fragment;
        // Long-pressing this empty button opens the add dialog, and the new spell lands in slot 0
        // of level 0, as the checks below show.
        page.spellButtons[0][25].performLongClick();
        SetSpellNameDialog dialog = TestApp.shown(activity, SetSpellNameDialog.class);
        ((EditText) view(dialog, R.id.name_edittext)).setText("Fire Bolt");
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Fire Bolt", activity.allData.spellList.getSpellName(0, 0));
        assertEquals("Fire Bolt", page.spellButtons[0][0].getText().toString());
        assertEquals(View.VISIBLE, page.spellButtons[0][0].getVisibility());

        // a tap marks it unprepared, a second tap prepared again
        page.spellButtons[0][0].performClick();
        assertFalse(activity.allData.spellList.getSpellIsPrepared(0, 0));
        // An unprepared spell's button is drawn at half alpha.
        assertEquals(0.5f, page.spellButtons[0][0].getAlpha(), 0.001f);
        page.spellButtons[0][0].performClick();
        assertTrue(activity.allData.spellList.getSpellIsPrepared(0, 0));

        page.spellButtons[0][0].performLongClick();
        dialog = TestApp.shown(activity, SetSpellNameDialog.class);
        assertEquals("Fire Bolt", ((EditText) view(dialog, R.id.name_edittext)).getText().toString());
        ((CheckBox) view(dialog, R.id.remove_spell_checkBox)).setChecked(true);
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, activity.allData.spellList.getSlotsUsed(0));
        assertEquals(View.GONE, page.spellButtons[0][0].getVisibility());
    }

    @Test
    public void aNoteAndACurrencyAreMirroredSavedAndReloaded() {
        ActivityController<MainActivity> controller = TestApp.startApp();
        MainActivity activity = controller.get();
        NotesFragment page = activity.notes_fragment;
        page.notes_editText[6].performClick();
        page.notes_editText[6].setText("Owes Brom 5 gp");
        // Currency box 3 is stored as resource 3, and experience as resource 5.
        page.currency_editText[3].setText("120");
        page.experience_editText.setText("300");
        assertEquals("Owes Brom 5 gp", activity.allData.noteList.getNote(6));
        assertEquals(120, activity.allData.noteList.getResource(3));
        assertEquals(300, activity.allData.noteList.getResource(5));
        // Notes is the last page, so the copy before the first page shows it too
        NotesFragment mirror = (NotesFragment) activity.wrap_fragments[0];
        assertEquals("Owes Brom 5 gp", mirror.notes_editText[6].getText().toString());
        assertEquals("120", mirror.currency_editText[3].getText().toString());

        // Once the activity is torn down, the stored row "1" holds the note, and a fresh launch
        // reads all three values back.
        controller.pause().stop().destroy();
        assertTrue(activity.dbTools.getDataInfo("1").get("noteList").contains("Owes Brom 5 gp"));
        MainActivity reloaded = TestApp.launch().get();
        assertEquals("Owes Brom 5 gp", reloaded.notes_fragment.notes_editText[6].getText().toString());
        assertEquals("120", reloaded.notes_fragment.currency_editText[3].getText().toString());
        assertEquals("300", reloaded.notes_fragment.experience_editText.getText().toString());
    }

    /**
     * Opens the Rest menu item, picks the short or long radio button and confirms.
     */
    private static void rest(MainActivity activity, int radio) {
        shadowOf(activity).clickMenuItem(R.id.action_rest);
        RestDialog dialog = TestApp.shown(activity, RestDialog.class);
        view(dialog, radio).performClick();
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void shortAndLongRest() {
        MainActivity activity = TestApp.start();
        character sheet = activity.allData;
        // a level 4 character with 4d6 hit dice, all spent, and 3 of 10 HP
        sheet.customData = new CustomData("Cleric⊡⊡4⊡0⊡0" + sheet.customData.print());
        // Group 0 becomes 4d6 with none left, and a second group of 2d6 is added, also with none
        // left.
        sheet.hitDiceList.setDie(0, 4, 6, 0);
        sheet.hitDiceList.addDie(2, 6);
        sheet.hitDiceList.setDie(1, 2, 6, 0);
        sheet.currentHealth = 3;
        // a resource refilled on any rest, one kept for long rests
        CustomData.ResourceEntry anyRest = sheet.customData.resourceList.get(0);
        // The reset codes 1 and 2 separate the resource refilled on any rest from the one kept for
        // long rests.
        anyRest.max = 3;
        anyRest.reset = 1;
        sheet.customData.addResource("Rage");
        CustomData.ResourceEntry longOnly = sheet.customData.resourceList.get(1);
        longOnly.max = 2;
        longOnly.reset = 2;
        // custom slots: two first level slots, one of them back on a short rest
        sheet.spellList.setCustomSlots(0, 2);
        sheet.spellList.setCustomRestoreOnRestAtLevel(1, 1);
        // spellSettings runs after the custom slots are set so the page is rebuilt with them; both
        // first-level slots are then spent.
        spellSettings(activity, "0", 3);
        sheet.spellList.setSpellsRemaining(1, 0);

        rest(activity, R.id.short_rest_radioButton);
        // A short rest refills the any-rest resource and one custom slot, and leaves HP, hit dice
        // and the long-rest resource unchanged.
        assertEquals(3, anyRest.current);
        assertEquals(0, longOnly.current);
        assertEquals("1 / 2", perDay(activity, 1));
        assertEquals(3, sheet.currentHealth);
        assertEquals(0, sheet.hitDiceList.getRemaining(0));

        rest(activity, R.id.long_rest_radioButton);
        assertEquals(2, longOnly.current);
        // A long rest restores HP to the maximum of 10, refreshes the Defense page, and gives back
        // half of each group's hit dice, 2 of 4.
        assertEquals(10, sheet.currentHealth);
        assertEquals(2, sheet.hitDiceList.getRemaining(0));
        assertEquals("2 / 2", perDay(activity, 1));
        assertEquals("10", activity.defense_fragment.healthButton.getText().toString());
        rest(activity, R.id.long_rest_radioButton);
        rest(activity, R.id.long_rest_radioButton);
        // Two more long rests bring group 0 to its full 4, while group 1, regaining half of 2, has
        // reached its full 2.
        assertEquals(4, sheet.hitDiceList.getRemaining(0));
        assertEquals(2, sheet.hitDiceList.getRemaining(1));   // the second group of the same size too
    }
}
