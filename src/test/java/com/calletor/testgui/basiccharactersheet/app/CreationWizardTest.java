/*
 * Robolectric tests that walk the creation wizard through WizardDriver, which is given each step's
 * dialog class name and picks entries by their label. The tests check the finished character, what
 * survives a relaunch, and how Back, the negative or neutral button, brings earlier answers back.
 * Two tests first import small JSON content through customManager to make a race or class with
 * special rules. The steps are taken in the order the wizard shows them, so each expect call names
 * the dialog that should come up next.
 */
package com.calletor.testgui.basiccharactersheet.app;

import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.click;
import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.expect;
import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.next;
import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A character made with the creation wizard on the master-list content. */
@RunWith(RobolectricTestRunner.class)
public class CreationWizardTest {

    @Test
    public void theWizardMakesASavedCharacterAndNewWithoutItIsBlank() {
        ActivityController<MainActivity> app = TestApp.startApp();
        MainActivity activity = app.get();

        // createFighter runs the whole wizard; the asserts below pin down its picks: a Hill Dwarf
        // Fighter with the Soldier background, the standard array and chain mail.
        WizardDriver.createFighter(activity, "Brenna");
        character made = activity.allData;
        assertEquals("Brenna", made.noteList.getNote(15));
        assertEquals("Fighter 1", made.noteList.getNote(16));
        assertEquals("Hill Dwarf", made.noteList.getNote(8));
        assertEquals("Soldier", made.noteList.getNote(9));
        // the standard array, Con +2 from Dwarf and Wis +1 from Hill Dwarf
        assertArrayEquals(new int[]{15, 14, 15, 12, 11, 8}, made.abilityScores.getAllScores());
        // The four skills come from the class and background picks together.
        assertEquals("[athletics, history, perception, intimidation]", made.skillInfo.getListOfProficientSkills().toString());
        // d10 + Con 2 + Dwarven Toughness 1
        assertEquals(13, made.maxHealth);
        // chain mail 16, Defense 1
        assertEquals(17, activity.calculateTotalArmor());
        assertEquals(3, made.weaponList.getWeaponCount());
        assertEquals("Longsword", made.weaponList.getWeaponName(0));
        assertEquals("Warhammer", made.weaponList.getWeaponName(1));
        assertEquals("Light Crossbow", made.weaponList.getWeaponName(2));
        // Race and class features are written as bullet lines into note 0.
        assertTrue(made.noteList.getNote(0).contains("• Darkvision"));
        assertTrue(made.noteList.getNote(0).contains("• Defense: +1 bonus to AC"));
        assertTrue(made.noteList.getNote(0).contains("• Second Wind"));
        assertEquals("Fighter 1", ((TextView) activity.defense_fragment.getView().findViewById(R.id.char_level_btn)).getText().toString());
        assertEquals("17", ((TextView) activity.defense_fragment.getView().findViewById(R.id.ac_sub2_btn)).getText().toString());

        // The relaunch shows that the name, level, hit points, armor, weapons and class were all
        // saved, not only held in memory.
        activity = TestApp.relaunch(app).get();
        assertEquals("Brenna", activity.allData.noteList.getNote(15));
        assertEquals("Fighter 1", activity.allData.noteList.getNote(16));
        assertEquals(13, activity.allData.maxHealth);
        assertEquals(17, activity.calculateTotalArmor());
        assertEquals("Warhammer", activity.allData.weaponList.getWeaponName(1));
        // The class name is kept in customData, apart from the level text in note 16.
        assertEquals("Fighter", activity.allData.customData.getPrimaryClassName());

        // Declined: a blank character, without the last one's class and race.
        WizardDriver.newCharacter(activity);
        // Declining right after a wizard-made character must reset the level to "Level" and clear
        // the class and race, not carry Brenna's over.
        TestApp.press(TestApp.shown(activity, CreationWizardUseDialog.class), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Level", activity.allData.noteList.getNote(16));
        assertEquals("", activity.allData.customData.getPrimaryClassName());
        assertTrue(activity.allData.customData.hasNoRace());

        // Cancelled at its first step: the manager works on the real character again.
        WizardDriver.newCharacter(activity);
        TestApp.press(TestApp.shown(activity, CreationWizardUseDialog.class), AlertDialog.BUTTON_POSITIVE);
        // The wizard is cancelled at its first dialog. assertSame checks identity, so the manager
        // must hand back the very allData object and not a copy.
        TestApp.press(expect(activity, "CustomCreationStartDialog"), AlertDialog.BUTTON_NEGATIVE);
        assertSame(activity.allData, activity.customManager.getCharacter());
    }

    @Test
    public void backFromTheSkillsReturnsToTheScoresAsArranged() {
        MainActivity activity = TestApp.start();
        // fighterScores walks the wizard up to the ability score step.
        DialogFragment scores = WizardDriver.fighterScores(activity);
        click(scores, "Standard Array");
        // Strength moves down two rows: Dex 15, Con 14, Str 13
        view(scores, R.id.simple_down1_button).performClick();
        view(scores, R.id.simple_down2_button).performClick();
        next(scores);
        DialogFragment skills = expect(activity, "CustomSkillMenuDialog");
        click(skills, "History");
        // Back from the skills returns to the score dialog, which must show the order as arranged
        // and not the default order.
        TestApp.press(skills, AlertDialog.BUTTON_NEGATIVE);

        scores = expect(activity, "CustomAbilityScoreDialog");
        assertEquals("Dexterity", ((TextView) view(scores, R.id.simple_ability1_textView)).getText().toString());
        assertEquals("Constitution", ((TextView) view(scores, R.id.simple_ability2_textView)).getText().toString());
        assertEquals("Strength", ((TextView) view(scores, R.id.simple_ability3_textView)).getText().toString());
        next(scores);
        skills = expect(activity, "CustomSkillMenuDialog");
        // History stays ticked after going back and then forward again, so skill picks survive
        // Back as well.
        assertTrue(((CheckBox) findBox(skills, "History")).isChecked());
    }

    @Test
    public void backKeepsCustomScoresWeaponPicksAndTheLastMenuAnswered() {
        MainActivity activity = TestApp.start();
        DialogFragment scores = WizardDriver.fighterScores(activity);
        ((TextView) view(scores, R.id.custom_score1_editText)).setText("16");   // Custom, the default
        next(scores);
        TestApp.press(expect(activity, "CustomSkillMenuDialog"), AlertDialog.BUTTON_NEGATIVE);
        scores = expect(activity, "CustomAbilityScoreDialog");
        // The custom score typed before Back is shown again.
        assertEquals("16", ((TextView) view(scores, R.id.custom_score1_editText)).getText().toString());

        // Back from the equipment and forward again: the weapons picked stay
        TestApp.press(WizardDriver.fighterEquipment(activity), AlertDialog.BUTTON_NEGATIVE);
        next(expect(activity, "CustomGainHitPointsDialog"));
        next(expect(activity, "CustomEquipmentMenuDialog"));
        WizardDriver.finish();
        assertEquals("Longsword", activity.allData.weaponList.getWeaponName(0));
        assertEquals("Warhammer", activity.allData.weaponList.getWeaponName(1));

        // Back from the hit points: the feat is kept and its ability menu asked again, answered
        WizardDriver.startWizard(activity, "Human", "Human Variant", "Fighter", "Soldier");
        next(expect(activity, "CustomSkillMenuDialog"));
        scores = expect(activity, "CustomAbilityScoreDialog");
        click(scores, "Standard Array");
        next(scores);
        next(expect(activity, "CustomSkillMenuDialog"));
        DialogFragment style = expect(activity, "CustomMenuDialog");
        click(style, "Defense");
        next(style);
        DialogFragment feats = expect(activity, "CustomFeatMenuDialog");
        click(feats, "Resilient");
        next(feats);
        DialogFragment resilient = expect(activity, "CustomMenuDialog");
        click(resilient, "Constitution");
        next(resilient);
        // Back from the hit points reopens the last menu answered, Resilient's ability choice, and
        // not the feat list.
        TestApp.press(expect(activity, "CustomGainHitPointsDialog"), AlertDialog.BUTTON_NEGATIVE);
        resilient = expect(activity, "CustomMenuDialog");
        RadioGroup answers = (RadioGroup) view(resilient, R.id.menu_radio_group);
        // The checked radio is read back by its id to show that the earlier answer is preselected.
        assertEquals("Constitution", ((TextView) view(resilient, answers.getCheckedRadioButtonId())).getText().toString());
    }

    /** Imported content: a race whose ability score improvement comes during creation. */
    private static final String IMPORTED = "{\"races\":{\"name\":\"Testfolk\",\"features\":{\"abilityscoreimprovement\":\"\"}},"
            + "\"classes\":{\"name\":\"Hider\",\"hitdie\":8,\"equipment\":{\"armor\":{\"name\":\"Hide Armor\"}}}}";

    @Test
    public void anAbilityIncreaseInTheWizardGoesBackIsAnsweredAgainOrBecomesAFeat() {
        MainActivity activity = startWith(IMPORTED);
        // Testfolk has no subrace, so startWizard gets only three names.
        WizardDriver.startWizard(activity, "Testfolk", "Hider", "Soldier");

        // Back from the increase: the first step again
        TestApp.press(expect(activity, "CustomAbilityIncreaseDialog"), AlertDialog.BUTTON_NEUTRAL);
        next(expect(activity, "CustomCreationStartDialog"));
        // answered, then asked again by Back from the scores and answered anew
        DialogFragment increase = expect(activity, "CustomAbilityIncreaseDialog");
        click(increase, "Strength");
        next(increase);
        // Back from the scores reopens the increase with the earlier pick; choosing Dexterity here
        // replaces Strength.
        TestApp.press(expect(activity, "CustomAbilityScoreDialog"), AlertDialog.BUTTON_NEGATIVE);
        increase = expect(activity, "CustomAbilityIncreaseDialog");
        click(increase, "Dexterity");
        next(increase);
        TestApp.press(expect(activity, "CustomAbilityScoreDialog"), AlertDialog.BUTTON_NEGATIVE);
        // a feat instead: the wizard goes on and asks for the feat after the class
        TestApp.press(expect(activity, "CustomAbilityIncreaseDialog"), AlertDialog.BUTTON_NEGATIVE);
        DialogFragment scores = expect(activity, "CustomAbilityScoreDialog");
        click(scores, "Standard Array");
        next(scores);
        // Taking the feat moves its choice to after the class, so the feat menu comes once the
        // scores are done.
        DialogFragment feats = expect(activity, "CustomFeatMenuDialog");
        click(feats, "Alert");
        next(feats);
        next(expect(activity, "CustomGainHitPointsDialog"));
        next(expect(activity, "CustomEquipmentMenuDialog"));
        WizardDriver.finish();

        assertTrue(activity.allData.noteList.getNote(0).contains("• Alert: +5 initiative"));
        // Strength 15 and Dexterity 14 are the standard array unchanged: the Dexterity pick was
        // given up when the feat was chosen, so no increase remains.
        assertEquals(15, activity.allData.abilityScores.getScore(0));
        assertEquals(14, activity.allData.abilityScores.getScore(1));
        // Hide Armor is medium armor of 12
        assertEquals(12, activity.allData.armorBonus);
    }

    /** Imported content: a class that marks its members, then offers gifts that need the mark. */
    private static final String GIFTED = "{\"classes\":{\"name\":\"Giftwright\",\"hitdie\":8,\"level\":{\"1\":["
            + "{\"addclassfeatureflag\":\"Mark\"},{\"menu\":{\"name\":\"Gift\",\"selections\":1,\"singleselectionmenu\":true,\"entries\":["
            + "{\"name\":\"Arcane Gift\",\"prerequisites\":{\"classfeature\":{\"name\":\"Mark\",\"class\":\"Wizard\"}}},"
            + "{\"name\":\"Own Gift\",\"prerequisites\":{\"classfeature\":{\"name\":\"Mark\",\"class\":\"Giftwright\"}}},"
            + "{\"name\":\"Plain Gift\"}]}}]}}}";

    @Test
    public void aOneAnswerMenuEntryNeedsItsClassFeatureInTheClassNamed() {
        MainActivity activity = startWith(GIFTED);
        // The imported class's level 1 entries run in order, the flag first and then the Gift
        // menu.
        WizardDriver.startWizard(activity, "Human", "Giftwright", "Soldier");
        DialogFragment scores = expect(activity, "CustomAbilityScoreDialog");
        click(scores, "Standard Array");
        next(scores);
        DialogFragment gift = expect(activity, "CustomMenuDialog");
        RadioGroup answers = (RadioGroup) view(gift, R.id.menu_radio_group);
        assertFalse(answers.getChildAt(0).isEnabled());   // Arcane Gift: the mark, but no Wizard levels
        assertTrue(answers.getChildAt(1).isEnabled());    // Own Gift
        // A one-answer menu opens with an enabled entry checked; here that is Own Gift, not the
        // disabled first row.
        assertEquals("Own Gift", ((TextView) view(gift, answers.getCheckedRadioButtonId())).getText().toString());
    }

    /** The app started with content imported as the Custom Content menu imports it. */
    private static MainActivity startWith(String content) {
        // The content is imported after the app starts, so it is already in the manager when a
        // test opens the wizard.
        MainActivity activity = TestApp.start();
        activity.customManager.importJSONObjectFromString(content);
        activity.customManager.processDuplicateLists();
        return activity;
    }

    /**
     * Searches only the menu layout's direct children by their label. Each child is cast to
     * TextView, and a missing label fails the test with the label's name.
     */
    private static CheckBox findBox(DialogFragment dialog, String label) {
        android.view.ViewGroup menu = (android.view.ViewGroup) view(dialog, R.id.menu_layout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(label)) {
                return (CheckBox) menu.getChildAt(i);
            }
        }
        throw new AssertionError("no " + label);
    }
}
