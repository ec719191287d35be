package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app in tests the way a user does: starts MainActivity, finds the dialog on screen and
 * presses its buttons.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts MainActivity and runs what it posted to the main thread. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** A first launch with its dialogs closed: the wizard question answered No, help closed. */
    static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        press(shown(activity, CreationWizardUseDialog.class), AlertDialog.BUTTON_NEGATIVE);
        press(shown(activity, HelpDialog.class), AlertDialog.BUTTON_POSITIVE);
        return controller;
    }

    static MainActivity start() {
        return startApp().get();
    }

    /** Pauses the activity, which saves the character, and starts the app again on the saved data. */
    public static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        return launch();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The newest showing dialog fragment of the given type, or null. */
    static <T extends DialogFragment> T shown(MainActivity activity, Class<T> type) {
        idle();
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** Presses one of an AlertDialog's buttons (AlertDialog.BUTTON_POSITIVE and the like). */
    static void press(DialogFragment fragment, int which) {
        Dialog dialog = fragment.getDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }
}
