package com.calletor.testgui.basiccharactersheet.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomControlDialog;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomImportDialog;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Menu Import/Export and menu Custom: files through the document picker, content from a link. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    private static final String CONTENT = "{\"version\": 1,\n"
            + " \"feats\": [{\"name\": \"Test Feat\", \"previewtext\": \"A feat for tests\"}],\n"
            + " \"weapons\": [{\"name\": \"Test Blade\", \"type\": \"martial\", \"rangetype\": \"melee\",\n"
            + "   \"damagedienumber\": 2, \"damagediesize\": 6, \"damagetype\": \"slashing\"}]\n}\n";

    @Test
    public void characterExportedAndImportedBackIsEqual() throws Exception {
        ActivityController<MainActivity> app = startApp();
        MainActivity activity = app.get();
        activity.allData.noteList.setNote(15, "Ada Lee");
        activity.allData.noteList.setNote(16, "Wizard 3");
        activity.allData.noteList.setNote(0, "Darkvision\nArcane Recovery\n");
        activity.allData.maxHealth = 17;

        Import_Export_Dialog dialog = openImportExport(activity);
        assertFalse(dialog.export_legacy_radio.isEnabled());
        assertFalse(dialog.import_legacy_radio.isEnabled());
        assertEquals("AdaLee_Wizard3", dialog.fileNameEditText.getText().toString());
        TestApp.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        File file = new File(activity.getFilesDir(), "ada.xml");
        Intent request = pick(app, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("AdaLee_Wizard3.xml", request.getStringExtra(Intent.EXTRA_TITLE));
        String exported = new String(Files.readAllBytes(file.toPath()), UTF_8);
        assertTrue(exported.startsWith("<?xml"));

        dialog = openImportExport(activity);
        dialog.import_radio.performClick();
        TestApp.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        pick(app, file);
        assertNotNull(TestApp.shown(activity, CharacterSelectDialog.class));
        assertEquals(2, activity.allData.totalCharacters);
        activity.setCurrentCharacter(1);
        assertEquals("Darkvision\nArcane Recovery\n", activity.allData.noteList.getNote(0));
        assertEquals(exported, activity.getCurrentCharacterAsXML());

        // a file of another format adds nothing
        File other = new File(activity.getFilesDir(), "other.txt");
        Files.write(other.toPath(), "{\"name\": \"not a character\"}".getBytes(UTF_8));
        dialog = openImportExport(activity);
        dialog.import_radio.performClick();
        TestApp.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        pick(app, other);
        assertEquals("Failed to load: Invalid character format", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.allData.totalCharacters);
    }

    @Test
    public void databaseExportedAndImportedReplacesAllCharacters() throws Exception {
        ActivityController<MainActivity> app = startApp();
        MainActivity activity = app.get();
        activity.allData.noteList.setNote(15, "Ada");

        Import_Export_Dialog dialog = openImportExport(activity);
        dialog.legacy_checkBox.performClick();
        assertTrue(dialog.export_legacy_radio.isEnabled());
        assertEquals("Database is saved", dialog.export_info_textView.getText().toString());
        dialog.export_legacy_radio.performClick();
        TestApp.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        File file = new File(activity.getFilesDir(), "copy.db");
        pick(app, file);
        assertTrue(new String(Files.readAllBytes(file.toPath()), UTF_8).startsWith("SQLite format 3"));

        activity.createNewCharacter(false);
        activity.allData.noteList.setNote(15, "Bob");
        assertEquals(2, activity.allData.totalCharacters);

        dialog = openImportExport(activity);
        dialog.legacy_checkBox.performClick();
        dialog.import_legacy_radio.performClick();
        TestApp.press(dialog, AlertDialog.BUTTON_NEGATIVE);
        ImportConfirmDialog confirm = TestApp.shown(activity, ImportConfirmDialog.class);
        assertTrue(((TextView) confirm.getDialog().findViewById(R.id.simple_message_textView))
                .getText().toString().contains("replace any current characters"));
        TestApp.press(confirm, AlertDialog.BUTTON_POSITIVE);
        pick(app, file);
        assertEquals(1, activity.allData.totalCharacters);
        assertEquals("Ada", activity.allData.noteList.getNote(15));
        assertEquals("Ada", activity.getSupportActionBar().getTitle());
        assertEquals(1, activity.dbTools.getListInfo()[1]);
    }

    @Test
    public void customContentFromLinkAndFileReplacedAndRemoved() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/content.json", exchange -> {
            byte[] body = CONTENT.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        String link = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ActivityController<MainActivity> app = startApp();
            MainActivity activity = app.get();
            CustomManager manager = activity.customManager;

            // a link that does not answer 200
            importFromLink(activity, link + "/missing.json", background);
            assertEquals("Couldn't Download File",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            importFromLink(activity, link + "/content.json", background);
            assertNotNull(manager.getCustomFeatByName("Test Feat"));
            assertEquals(6, manager.getCustomWeaponByName("Test Blade").dieSize);
            assertTrue(activity.dbTools.getCustomJSONString().contains("Test Blade"));

            // the same names again from a file: both are duplicates, replaced at one answer
            File file = new File(activity.getFilesDir(), "content.json");
            Files.write(file.toPath(), CONTENT.replace("\"damagediesize\": 6", "\"damagediesize\": 10").getBytes(UTF_8));
            CustomImportDialog importDialog = openCustomImport(activity);
            importDialog.getDialog().findViewById(R.id.drive_button).performClick();
            importDialog.getDialog().findViewById(R.id.apply_button).performClick();
            TestApp.idle();
            pick(app, file);
            AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Duplicate Custom Feat", shadowOf(duplicate).getTitle().toString());
            duplicate.getListView().performItemClick(null, 0, 0);
            duplicate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            assertEquals(duplicate, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(10, manager.getCustomWeaponByName("Test Blade").dieSize);
            assertTrue(activity.dbTools.getCustomJSONString().contains("\"damagediesize\":\"10\""));

            // remove the weapon; the feat stays
            shadowOf(activity).clickMenuItem(R.id.action_custom);
            CustomControlDialog control = TestApp.shown(activity, CustomControlDialog.class);
            ListView list = control.getDialog().findViewById(R.id.character_listView);
            assertEquals(4, list.getAdapter().getCount()); // Feats, Test Feat, Weapons, Test Blade
            View row = list.getAdapter().getView(3, null, list);
            assertEquals("Test Blade", ((TextView) row.findViewById(R.id.text1)).getText().toString());
            row.findViewById(R.id.delete1).performClick();
            AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Remove Test Blade?", shadowOf(remove).getTitle().toString());
            remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            control.getDialog().cancel();
            TestApp.idle();
            assertNull(manager.getCustomWeaponByName("Test Blade"));
            assertNotNull(manager.getCustomFeatByName("Test Feat"));
            assertFalse(activity.dbTools.getCustomJSONString().contains("Test Blade"));
        } finally {
            background.shutdownNow();
            server.stop(0);
        }
    }

    /** A first launch with the wizard question answered No and help closed. */
    private static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> app = TestApp.launch();
        TestApp.press(TestApp.shown(app.get(), CreationWizardUseDialog.class), AlertDialog.BUTTON_NEGATIVE);
        TestApp.press(TestApp.shown(app.get(), HelpDialog.class), AlertDialog.BUTTON_POSITIVE);
        return app;
    }

    private static Import_Export_Dialog openImportExport(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_export);
        return TestApp.shown(activity, Import_Export_Dialog.class);
    }

    private static CustomImportDialog openCustomImport(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_custom);
        CustomControlDialog control = TestApp.shown(activity, CustomControlDialog.class);
        TestApp.press(control, AlertDialog.BUTTON_POSITIVE);
        return TestApp.shown(activity, CustomImportDialog.class);
    }

    private static void importFromLink(MainActivity activity, String url, ExecutorService background) throws Exception {
        CustomImportDialog dialog = openCustomImport(activity);
        ((EditText) dialog.getDialog().findViewById(R.id.url_editText)).setText(url);
        dialog.getDialog().findViewById(R.id.apply_button).performClick();
        TestApp.idle();
        background.submit(() -> { }).get(); // the download ran before this empty task
        TestApp.idle();
    }

    /**
     * Answers the document picker the app launched with the given file, as the picker would: the
     * app is paused and stopped while the picker is in front, then gets the file's Uri back.
     */
    private static Intent pick(ActivityController<MainActivity> app, File file) {
        ShadowActivity shadow = shadowOf(app.get());
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        app.pause().stop();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.restart().resume();
        TestApp.idle();
        return request.intent;
    }
}
