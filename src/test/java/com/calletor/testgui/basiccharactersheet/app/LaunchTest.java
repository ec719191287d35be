package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ContentServer;

/** What runs at launch: the launch popups, the content update from the stand-in server, billing. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String HEADER = "1YW-HFSnoIxxJlmAyJPgrv1mXxdg3-tlT";

    @Test
    public void launchesOneToFiveShowHelpAboutAndEachOtherAppOnceWhoseButtonsOpenTheStore() {
        String store = "market://details?id=";
        ActivityController<MainActivity> controller = TestApp.launch();
        assertNotNull(TestApp.shown(controller.get(), HelpDialog.class));

        controller = relaunch(controller);
        press(controller.get(), TestApp.shown(controller.get(), AboutDialog.class), R.id.about_review_button,
                store + controller.get().getPackageName());

        // launches 3, 4 and 5 show Custom Builder, DM Tools and Second Edition, each on its own panel
        int[] buttons = {R.id.custom_builder_button, R.id.dm_tools_button, R.id.second_edition_button};
        int[] panels = {R.id.custom_builder_layout, R.id.dm_tools_layout, R.id.second_edition_layout};
        String[] apps = {"com.calletor.fiftheditioncustombuilder", "com.calletor.dmtools", "com.calletor.second_character_sheet"};
        for (int i = 0; i < 3; i++) {
            controller = relaunch(controller);
            DMToolsDialog apps3 = TestApp.shown(controller.get(), DMToolsDialog.class);
            for (int panel : panels) {
                assertEquals(panel == panels[i], apps3.getDialog().findViewById(panel).getVisibility() == View.VISIBLE);
            }
            press(controller.get(), apps3, buttons[i], store + apps[i]);
        }
        SharedPreferences prefs = prefs(controller.get());
        assertEquals("1 1 1", prefs.getInt("dmAppShow", 0) + " " + prefs.getInt("builderAppShow", 0) + " "
                + prefs.getInt("secondAppShow", 0));

        // launch 6 shows nothing; the menu opens the same dialogs, icons too lead to the store
        controller = relaunch(controller);
        MainActivity activity = controller.get();
        assertNull(TestApp.shown(activity, DMToolsDialog.class));
        assertNull(TestApp.shown(activity, AboutDialog.class));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertNotNull(TestApp.shown(activity, HelpDialog.class));
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertNotNull(TestApp.shown(activity, AboutDialog.class));
        shadowOf(activity).clickMenuItem(R.id.action_apps);
        DMToolsDialog menuApps = TestApp.shown(activity, DMToolsDialog.class);
        assertEquals(View.VISIBLE, menuApps.getDialog().findViewById(R.id.dm_tools_layout).getVisibility());
        press(activity, menuApps, R.id.dm_tools_imageButton, store + apps[1]);
        press(activity, menuApps, R.id.custom_builder_imageButton, store + apps[0]);
        press(activity, menuApps, R.id.second_edition_imageButton, store + apps[2]);
    }

    @Test
    public void contentUpdateIsOfferedFromTheStandInAppliedSavedAndKept() throws Exception {
        ContentServer server = new ContentServer(Paths.get("stubs/content-update"), 0);
        String given = System.getProperty("contentUpdateURL");
        System.setProperty("contentUpdateURL", server.url());
        try {
            ActivityController<MainActivity> controller = TestApp.launch();
            MainActivity activity = controller.get();
            download();
            assertEquals(2, activity.customManager.getContentVersion());
            assertNotNull(activity.customManager.getCustomFeatByName("Stand-in Feat"));

            // the next launch reads the update back from the database
            MainActivity next = relaunch(controller).get();
            assertEquals(2, next.customManager.getContentVersion());
            assertNotNull(next.customManager.getCustomFeatByName("Stand-in Feat"));
        } finally {
            server.stop();
            System.setProperty("contentUpdateURL", given);
        }
    }

    /** Header: an empty entry, the good one, then one that does not decode, all newer than the content. */
    @Test
    public void oneOfferForManyEntriesAndEmptyOrUndecodableEntriesAreSkipped() throws Exception {
        Path folder = Files.createTempDirectory("content-update");
        Files.writeString(folder.resolve(HEADER), "[{\"a\":2,\"b\":19,\"c\":\"empty\"},{\"a\":2,\"b\":19,\"c\":\"update2\"},"
                + "{\"a\":3,\"b\":19,\"c\":\"broken\"}]");
        Files.writeString(folder.resolve("empty"), "");
        Files.copy(Paths.get("stubs/content-update/update2"), folder.resolve("update2"));
        Files.writeString(folder.resolve("broken"), "not an encoded entry");
        ContentServer server = new ContentServer(folder, 0);
        String given = System.getProperty("contentUpdateURL");
        System.setProperty("contentUpdateURL", server.url());
        try {
            MainActivity activity = TestApp.launch().get();
            download();
            assertEquals(1, offers().size());
            assertEquals(2, activity.customManager.getContentVersion());
            assertNotNull(activity.customManager.getCustomFeatByName("Stand-in Feat"));
        } finally {
            server.stop();
            System.setProperty("contentUpdateURL", given);
        }
    }

    @Test
    public void billingStaysUnpaidThroughBuyAndRestoreUntilATestReportsAPurchase() throws Exception {
        MainActivity activity = TestApp.start();
        SharedPreferences prefs = prefs(activity);
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        PremiumDialog premium = TestApp.shown(activity, PremiumDialog.class);
        premium.getDialog().findViewById(R.id.premium_purchase_button).performClick();
        premium.getDialog().findViewById(R.id.restore_purchase_textView).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        List<String> said = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PREMUPGR")) {
            said.add(item.msg);
        }
        assertTrue(said.contains("launching billing flow"));
        assertEquals(2, Collections.frequency(said, "premium local check"));
        assertFalse(said.contains("premium APPLIED"));
        assertFalse(prefs.contains("listInfo"));

        // the store reports a purchase, as only a test can make the stand-in do
        activity.billingManager.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productIds\":[\"premium_version\"],\"purchaseState\":1,"
                        + "\"acknowledged\":false,\"purchaseToken\":\"token\"}", "")));
        assertTrue(prefs.getBoolean("listInfo", false));
    }

    private static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        return TestApp.launch();
    }

    private static SharedPreferences prefs(MainActivity activity) {
        return activity.getSharedPreferences("FifthEditionCharacterSheetPreferences", Context.MODE_PRIVATE);
    }

    /** Clicks a view of the dialog and checks the store page it opened. */
    private static void press(MainActivity activity, androidx.fragment.app.DialogFragment dialog, int id, String page) {
        dialog.getDialog().findViewById(id).performClick();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Waits for the update offer, presses Download and waits until the download's progress dialog closes. */
    private static void download() throws InterruptedException {
        await(() -> !offers().isEmpty());
        offers().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog) {
                    return !dialog.isShowing();
                }
            }
            return false;
        });
    }

    private static List<AlertDialog> offers() {
        List<AlertDialog> offers = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && "Content Update Available".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                offers.add((AlertDialog) dialog);
            }
        }
        return offers;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            TestApp.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
