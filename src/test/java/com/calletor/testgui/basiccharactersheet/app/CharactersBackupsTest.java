/*
 * Robolectric tests that drive the Characters, Delete, Settings and Restore menu items as a user
 * would: click the menu item, fetch the dialog that TestApp.shown finds, press a row or button,
 * then check the loaded character, the list rows and the saved database rows. The helpers at the
 * top reach into a showing dialog's views by id and read its character list adapter. Every click
 * is followed by TestApp.idle so the dialog's follow-up work finishes before the asserts run.
 * Characters are told apart by note 15, the name, and note 16, the level text.
 */
package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Characters, Delete, Settings and Restore menu items, driven through their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CharactersBackupsTest {

    /**
     * Searches the dialog's window, so it works only while the dialog is showing.
     */
    private static <T extends View> T view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static ListView list(DialogFragment dialog) {
        return view(dialog, R.id.character_listView);
    }

    /**
     * Each adapter item is read as a String of the form "name, level", built from notes 15 and 16
     * as the asserts show.
     */
    private static List<String> rows(DialogFragment dialog) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(dialog).getAdapter().getCount(); i++) {
            rows.add((String) list(dialog).getAdapter().getItem(i));
        }
        return rows;
    }

    private static void clickRow(DialogFragment dialog, int row) {
        // Passes row as both position and id, and uses the child view at that index, so only rows
        // on screen can be clicked.
        list(dialog).performItemClick(list(dialog).getChildAt(row), row, row);
        TestApp.idle();
    }

    private static void clickRowDelete(DialogFragment dialog, int row) {
        // Presses the row's own delete button rather than the row itself, which opens a
        // DeleteCharacterDialog instead of loading the character.
        list(dialog).getChildAt(row).findViewById(R.id.delete1).performClick();
        TestApp.idle();
    }

    /** Menu Characters, then New; the wizard question is answered No. */
    private static void newCharacter(MainActivity activity, String name) {
        // Making a new character raises the wizard question; answering No keeps the blank
        // character, and it is named only after that.
        WizardDriver.newCharacter(activity);
        TestApp.press(TestApp.shown(activity, CreationWizardUseDialog.class), AlertDialog.BUTTON_NEGATIVE);
        activity.allData.noteList.setNote(15, name);
    }

    private static String savedName(MainActivity activity, int row) {
        // Saved notes are joined with ⊠ in the noteList column, and index 15 is the name. The keys
        // start at 1: character 0 is saved under "1", character 1 under "2".
        return activity.dbTools.getDataInfo(Integer.toString(row)).get("noteList").split("⊠")[15];
    }

    @Test
    public void switchBetweenTwoCharacters() {
        MainActivity activity = TestApp.start();
        activity.allData.noteList.setNote(15, "Ann");
        newCharacter(activity, "Bob");
        // characterNumber is zero-based: Ann, the starting character, is 0, so Bob is 1.
        assertEquals(1, activity.allData.characterNumber);

        shadowOf(activity).clickMenuItem(R.id.action_character);
        CharacterSelectDialog select = TestApp.shown(activity, CharacterSelectDialog.class);
        assertEquals(List.of("Ann, Level", "Bob, Level"), rows(select));
        // Switching away from Bob must leave him saved, which the savedName check under key 2
        // confirms.
        clickRow(select, 0);
        assertEquals("Ann", activity.allData.noteList.getNote(15));
        assertEquals(0, activity.allData.characterNumber);
        assertEquals("Ann", activity.defense_fragment.nameButton.getText().toString());
        assertEquals("Bob", savedName(activity, 2));

        shadowOf(activity).clickMenuItem(R.id.action_character);
        clickRow(TestApp.shown(activity, CharacterSelectDialog.class), 1);
        assertEquals("Bob", activity.allData.noteList.getNote(15));
    }

    @Test
    public void deleteTheMiddleOfThreeThenTheRestFromTheMenu() {
        MainActivity activity = TestApp.start();
        activity.allData.noteList.setNote(15, "Ann");
        newCharacter(activity, "Bob");
        newCharacter(activity, "Cid");

        shadowOf(activity).clickMenuItem(R.id.action_character);
        CharacterSelectDialog select = TestApp.shown(activity, CharacterSelectDialog.class);
        // Deletes the middle row while Cid is loaded. Cid stays loaded but his number drops from 2
        // to 1, and the saved keys close up, so Ann sits under 1 and Cid under 2.
        clickRowDelete(select, 1);
        DeleteCharacterDialog delete = TestApp.shown(activity, DeleteCharacterDialog.class);
        // The confirmation message is built from the row text, "Bob, Level".
        assertEquals("Delete Bob, Level?", ((TextView) view(delete, R.id.delete_character_textView)).getText().toString());
        TestApp.press(delete, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Ann, Level", "Cid, Level"), rows(select));
        assertEquals(2, activity.allData.totalCharacters);
        assertEquals(1, activity.allData.characterNumber);
        assertEquals("Cid", activity.allData.noteList.getNote(15));
        assertEquals("Ann", savedName(activity, 1));
        assertEquals("Cid", savedName(activity, 2));
        // Deleting from the list leaves the select dialog open, as the rows read after the delete
        // show, so it is closed here by hand.
        select.dismiss();

        // the current character from the menu: Ann is loaded
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        TestApp.press(TestApp.shown(activity, DeleteCharacterDialog.class), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ann", activity.allData.noteList.getNote(15));
        // With one character left, index 1 of getListInfo() is expected to read 1.
        assertEquals(1, activity.dbTools.getListInfo()[1]);

        // the last one: a fresh character and the wizard question
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Deleting the last character does not leave the app with none. A fresh character named
        // "Name" takes its place, the wizard question is raised, and the total stays at 1.
        TestApp.press(TestApp.shown(activity, DeleteCharacterDialog.class), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(TestApp.shown(activity, CreationWizardUseDialog.class));
        assertEquals("Name", activity.allData.noteList.getNote(15));
        assertEquals(1, activity.allData.totalCharacters);
        assertEquals(1, activity.dbTools.getListInfo()[1]);
    }

    @Test
    public void hideAPageMoveOneAndKeepFewerBackups() {
        // The controller is kept so the same app can be relaunched at the end to check what was
        // stored.
        ActivityController<MainActivity> controller = TestApp.startApp();
        MainActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        CharacterSettingsDialog settings = TestApp.shown(activity, CharacterSettingsDialog.class);
        CheckBox skills = view(settings, R.id.page_layout2_checkBox);
        assertEquals("Skills Page", skills.getText().toString());
        // Unticking Skills hides that page. The up button of the fifth row then moves its page up
        // a row, and the fourth row's checkbox reads "Notes Page" afterwards.
        skills.performClick();
        view(settings, R.id.page_layout_up5_button).performClick();
        assertEquals("Notes Page", ((CheckBox) view(settings, R.id.page_layout4_checkBox)).getText().toString());
        ((EditText) view(settings, R.id.max_backups_editText)).setText("3");
        TestApp.press(settings, AlertDialog.BUTTON_POSITIVE);

        // Defense, Offense, Notes, Spells, and a wrap-around copy at each end
        int[] expected = {1, -2, 3, 5, 4};
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(activity.allData.pagePosition));
        // Four visible pages plus the two wrap-around copies give the adapter a count of 6.
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.fragment_container)).getAdapter().getCount());
        assertEquals(4, activity.fragmentLayout.get(2).fragment_number);
        assertEquals(3, activity.MAX_BACKUP_ENTRIES);

        // The relaunch checks that page order and the backup limit were stored and not only held
        // in memory; the reloaded activity builds just the four visible pages.
        MainActivity reloaded = TestApp.relaunch(controller).get();
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(reloaded.allData.pagePosition));
        assertEquals(4, reloaded.fragmentLayout.size());
        assertEquals(3, reloaded.MAX_BACKUP_ENTRIES);
    }

    /** A backup as the level-up makes it, dated a day after the ones before. */
    private static void backup(MainActivity activity, String level) {
        // Backups take their label from note 16, so each call gets a distinct level to tell the
        // rows apart.
        activity.allData.noteList.setNote(16, level);
        activity.createCharacterBackup();
        SQLiteDatabase db = activity.dbTools.getWritableDatabase();
        // Every backup already stored is shifted back one day after each new one, which gives a
        // strict order without waiting on the clock. After three calls, Level 1 is three days
        // back, Level 2 two days and Level 3 one day.
        db.execSQL("UPDATE characterbackups SET timestamp = datetime(timestamp, '-1 day')");
        db.close();
    }

    @Test
    public void keepTheNewestBackupsDeleteOneAndLoadAnother() {
        MainActivity activity = TestApp.start();
        activity.allData.noteList.setNote(15, "Ann");
        // With a limit of 2, the third backup pushes out the oldest one, Level 1, so only two rows
        // remain, newest first.
        activity.MAX_BACKUP_ENTRIES = 2;
        backup(activity, "Level 1");
        backup(activity, "Level 2");
        backup(activity, "Level 3");

        shadowOf(activity).clickMenuItem(R.id.action_restore);
        BackupSelectDialog backups = TestApp.shown(activity, BackupSelectDialog.class);
        List<String> rows = rows(backups);
        assertEquals(2, rows.size());
        // A row starts with the backup's date in month, day, year and a 12-hour time, then the
        // name and level.
        assertTrue(rows.get(0), rows.get(0).matches("\\w{3} \\d\\d, \\d{4} \\d+:\\d\\d [AP]M Ann, Level 3"));
        assertTrue(rows.get(1), rows.get(1).endsWith(" Ann, Level 2"));

        // Deleting a backup uses the same DeleteCharacterDialog as deleting a character; both the
        // list and getBackupInfo drop to one entry.
        clickRowDelete(backups, 0);
        TestApp.press(TestApp.shown(activity, DeleteCharacterDialog.class), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(backups).size());
        assertEquals(1, activity.getBackupInfo().size());

        clickRow(backups, 0);
        LoadBackupDialog load = TestApp.shown(activity, LoadBackupDialog.class);
        assertTrue(((TextView) view(load, R.id.delete_character_textView)).getText().toString().endsWith("Ann, Level 2?"));
        // Loading a backup adds it as a new character and does not replace Ann: the total becomes
        // 2, its save sits under key 2, the backup list closes and the character list opens.
        TestApp.press(load, AlertDialog.BUTTON_POSITIVE);
        assertNull(TestApp.shown(activity, BackupSelectDialog.class));
        assertEquals(2, activity.allData.totalCharacters);
        assertEquals("Level 2", activity.dbTools.getDataInfo("2").get("noteList").split("⊠")[16]);
        CharacterSelectDialog select = TestApp.shown(activity, CharacterSelectDialog.class);
        assertEquals(List.of("Ann, Level 3", "Ann, Level 2"), rows(select));
    }
}
