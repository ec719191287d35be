package com.calletor.testgui.basiccharactersheet.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Answers the dialogs of the creation wizard and of the level-up the way a user does. The custom
 * dialogs build their rows in code, so their boxes and buttons are found by label.
 */
final class WizardDriver {

    private WizardDriver() {
    }

    /** The newest showing dialog fragment, which must be of the class named. */
    static DialogFragment expect(MainActivity activity, String simpleName) {
        DialogFragment found = TestApp.shown(activity, DialogFragment.class);
        if (found == null || !found.getClass().getSimpleName().equals(simpleName)) {
            throw new AssertionError("expected " + simpleName + ", shown: " + (found == null ? "none" : found.getClass().getSimpleName()));
        }
        return found;
    }

    static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    /** Selects the spinner row that reads text. */
    static void select(DialogFragment dialog, int spinnerId, String text) {
        Spinner spinner = (Spinner) view(dialog, spinnerId);
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(text)) {
                spinner.setSelection(i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " to select");
    }

    /** Clicks the first shown and enabled check box, radio button or button labelled text. */
    static void click(DialogFragment dialog, String text) {
        View found = find(dialog.getDialog().getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + dialog.getClass().getSimpleName());
        }
        found.performClick();
        TestApp.idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.isEnabled()) {
            return null;
        }
        if (view instanceof Button && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void next(DialogFragment dialog) {
        TestApp.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** OK on the "Finish Creation?" summary, an AlertDialog without a fragment. */
    static void finish() {
        TestApp.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** Menu Characters, then New, as a user makes a new character. */
    static void newCharacter(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_character);
        TestApp.press(TestApp.shown(activity, CharacterSelectDialog.class), AlertDialog.BUTTON_POSITIVE);
    }

    /** New character from Characters, the wizard accepted, its first step answered. */
    static void startWizard(MainActivity activity, String race, String characterClass, String background) {
        startWizard(activity, race, null, characterClass, background);
    }

    /** As startWizard, with the subrace chosen too unless it is null (the race's default). */
    static void startWizard(MainActivity activity, String race, String subrace, String characterClass, String background) {
        newCharacter(activity);
        TestApp.press(TestApp.shown(activity, CreationWizardUseDialog.class), AlertDialog.BUTTON_POSITIVE);
        DialogFragment start = expect(activity, "CustomCreationStartDialog");
        select(start, R.id.race_spinner, race);
        if (subrace != null) {
            select(start, R.id.subrace_spinner, subrace);
        }
        select(start, R.id.class_spinner, characterClass);
        select(start, R.id.background_spinner, background);
        next(start);
    }

    /**
     * A Hill Dwarf Fighter soldier through the whole wizard: the standard array in its own order
     * (Str 15, Dex 14, Con 13, Int 12, Wis 10, Cha 8), History and Perception, the Defense style,
     * the first-level hit points offered, chain mail, a longsword with a shield, and the name.
     */
    static void createFighter(MainActivity activity, String characterName) {
        next(fighterEquipment(activity));
        finish();
        DialogFragment naming = expect(activity, "SetNameDialog");
        ((EditText) view(naming, R.id.name_edittext)).setText(characterName);
        next(naming);
    }

    /** The wizard of createFighter up to its ability scores, shown and not yet answered. */
    static DialogFragment fighterScores(MainActivity activity) {
        startWizard(activity, "Dwarf", "Fighter", "Soldier");
        next(expect(activity, "CustomMenuDialog")); // tool proficiency, first entry
        return expect(activity, "CustomAbilityScoreDialog");
    }

    /** The wizard of createFighter up to its equipment, with the longsword and warhammer picked. */
    static DialogFragment fighterEquipment(MainActivity activity) {
        DialogFragment scores = fighterScores(activity);
        click(scores, "Standard Array");
        next(scores);
        DialogFragment skills = expect(activity, "CustomSkillMenuDialog");
        click(skills, "History");
        click(skills, "Perception");
        next(skills);
        DialogFragment style = expect(activity, "CustomMenuDialog");
        click(style, "Defense");
        next(style);
        next(expect(activity, "CustomGainHitPointsDialog"));
        DialogFragment equipment = expect(activity, "CustomEquipmentMenuDialog");
        click(equipment, "martial weapon, martial weapon");
        for (String name : new String[]{"Longsword", "Warhammer"}) {
            click(equipment, "martial weapon");
            DialogFragment weapon = expect(activity, "CustomWeaponSelectDialog");
            select(weapon, R.id.weapon_name_spinner, name);
            next(weapon);
        }
        return equipment;
    }
}
