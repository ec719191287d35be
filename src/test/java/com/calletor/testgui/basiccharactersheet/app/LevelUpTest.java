/*
 * Levels up a wizard-made Fighter through the activity's Level menu item under Robolectric and
 * multiclasses one into Rogue. Each test answers the dialogs in the order the flow opens them: the
 * level-up dialog first, then any class-specific choice (archetype, ability increase, skill,
 * expertise), and the hit-point dialog last. The private levelUp helper covers the plain case of
 * opening the menu and confirming the level-up dialog as it stands. After the last dialog, the
 * tests read the shared character object (allData), count the entries in dbTools' backup list and
 * check the Defense page's level button. One test relaunches the app to show that the results were
 * stored and not only held in memory.
 */
package com.calletor.testgui.basiccharactersheet.app;

import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.click;
import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.expect;
import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.next;
import static com.calletor.testgui.basiccharactersheet.app.WizardDriver.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Levels gained through the Level menu by a character the wizard made. */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

    @Test
    public void fighterToLevelFourTakesAnArchetypeAndAnAbilityIncrease() {
        ActivityController<MainActivity> app = TestApp.startApp();
        MainActivity activity = app.get();
        WizardDriver.createFighter(activity, "Brenna");
        // The count is taken after the character is created, so the later checks count only the
        // backups the level-ups add: three level-ups give backups + 3.
        int backups = activity.dbTools.getBackupListInfo().size();

        // At level 2 no choice is asked for, so the hit-point dialog comes straight after the
        // level-up dialog.
        levelUp(activity);
        // each level: the average of a d10, Con 2 and Dwarven Toughness 1
        next(expect(activity, "CustomGainHitPointsDialog"));
        assertEquals("Fighter 2", activity.allData.noteList.getNote(16));
        // Level 1 gave 13 and each later level adds 9 (6 + 2 + 1), so level 2 is 13 + 9 = 22.
        assertEquals(22, activity.allData.maxHealth);

        // At level 3 the archetype dialog comes between the level-up and hit-point dialogs;
        // Champion is chosen by its visible label.
        levelUp(activity);
        DialogFragment archetypes = expect(activity, "CustomArchetypeMenuDialog");
        click(archetypes, "Champion");
        next(archetypes);
        next(expect(activity, "CustomGainHitPointsDialog"));
        assertEquals("Champion", activity.allData.getArchetypeNameForClass("Fighter"));
        // Choosing the archetype also appends its feature line to note 0.
        assertTrue(activity.allData.noteList.getNote(0).contains("• Improved Critical"));

        // At level 4 an ability increase is asked for before hit points; Strength is picked by its
        // label.
        levelUp(activity);
        DialogFragment increase = expect(activity, "CustomAbilityIncreaseDialog");
        click(increase, "Strength");
        next(increase);
        next(expect(activity, "CustomGainHitPointsDialog"));

        // Notes 7 and 16 both hold the same class-and-level text, so both must show the new level.
        assertEquals("Fighter 4", activity.allData.noteList.getNote(7));
        assertEquals("Fighter 4", activity.allData.noteList.getNote(16));
        assertEquals(17, activity.allData.abilityScores.getScore(0));
        // 22 at level 2, plus 9 each for levels 3 and 4, gives 40.
        assertEquals(40, activity.allData.maxHealth);
        assertEquals(2, activity.allData.proficiencyBonus);
        // The first hit-dice group gains one die per level, so four dice at level 4.
        assertEquals(4, activity.allData.hitDiceList.getAllNumbers()[0]);
        assertEquals(backups + 3, activity.dbTools.getBackupListInfo().size());
        // The Defense page's level button is refreshed as well as the stored notes.
        assertEquals("Fighter 4", ((TextView) activity.defense_fragment.getView().findViewById(R.id.char_level_btn)).getText().toString());

        // relaunch rebuilds the activity from storage, so these checks prove the level-ups were
        // saved.
        character saved = TestApp.relaunch(app).get().allData;
        assertEquals("Fighter 4", saved.noteList.getNote(16));
        assertEquals("Champion", saved.getArchetypeNameForClass("Fighter"));
        assertEquals(17, saved.abilityScores.getScore(0));
        assertEquals(40, saved.maxHealth);
    }

    @Test
    public void aFighterMulticlassesIntoRogue() {
        MainActivity activity = TestApp.start();
        WizardDriver.createFighter(activity, "Brenna");
        int backups = activity.dbTools.getBackupListInfo().size();

        // Unlike levelUp, the level-up dialog is switched to Multiclass and given Rogue in its
        // spinner before it is confirmed.
        shadowOf(activity).clickMenuItem(R.id.action_level);
        DialogFragment level = expect(activity, "CustomLevelUpDialog");
        click(level, "Multiclass");
        select(level, R.id.level_up_class_spinner, "Rogue");
        next(level);
        // the Rogue's one multiclass skill, then its Expertise, then hit points
        DialogFragment skill = expect(activity, "CustomSkillMenuDialog");
        click(skill, "Stealth");
        next(skill);
        // Expertise uses the generic CustomMenuDialog with two picks: the new Stealth and
        // Perception.
        DialogFragment expertise = expect(activity, "CustomMenuDialog");
        click(expertise, "Stealth");
        click(expertise, "Perception");
        next(expertise);
        next(expect(activity, "CustomGainHitPointsDialog"));

        assertEquals("Fighter 1, Rogue 1", activity.allData.noteList.getNote(7));
        assertEquals("Fighter 1, Rogue 1", activity.allData.noteList.getNote(16));
        // Skill index 3 is the Stealth picked above; it is now both proficient and doubled.
        assertTrue(activity.allData.skillInfo.getSkill(3));
        assertTrue(activity.allData.skillInfo.getDouble(3));
        assertTrue(activity.allData.noteList.getNote(3).contains("thieves' tools"));
        // 13, then the average of a d8, Con 2 and Dwarven Toughness 1
        assertEquals(21, activity.allData.maxHealth);
        // A multiclass level counts as one level-up, so one backup is added.
        assertEquals(backups + 1, activity.dbTools.getBackupListInfo().size());
    }

    /**
     * Confirms the level-up dialog without changing it, which in these tests raises the existing
     * class by one level.
     */
    private static void levelUp(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_level);
        next(expect(activity, "CustomLevelUpDialog"));
    }
}
