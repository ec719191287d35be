package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Skills page's job, driven from MainActivity: long-press a skill, edit it in SetSkillsDialog,
 * press OK, then check the character, the page, its wrap-around copy and a reload. The first
 * character's Dex mod is +1 and Wis mod +2.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillsPageTest {

    private static SetSkillsDialog edit(MainActivity activity, int skill) {
        activity.skills_fragment.skillButtons[skill].performLongClick();
        return TestApp.shown(activity, SetSkillsDialog.class);
    }

    private static void tick(SetSkillsDialog dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
    }

    private static int background(Button button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void editingSkills() {
        ActivityController<MainActivity> controller = TestApp.launch();
        MainActivity activity = controller.get();
        TestApp.press(TestApp.shown(activity, CreationWizardUseDialog.class), AlertDialog.BUTTON_NEGATIVE);
        TestApp.press(TestApp.shown(activity, HelpDialog.class), AlertDialog.BUTTON_POSITIVE);
        // Skills first, so the trailing wrap-around page copies it.
        activity.allData.pagePosition = new int[]{2, 1, 3, 4, 5};
        activity.updatePages();
        TestApp.idle();

        // Perception (Wis): proficient with expertise and a misc bonus: 2 + 2 + 2 + 1.
        SetSkillsDialog perception = edit(activity, 12);
        assertEquals("Perception", ((android.widget.TextView) perception.getDialog().findViewById(R.id.skill_name_textView)).getText().toString());
        tick(perception, R.id.class_skill_checkBox);
        tick(perception, R.id.double_skill_checkBox);
        ((EditText) perception.getDialog().findViewById(R.id.skill_misc_bonus_editText)).setText("1");
        TestApp.press(perception, AlertDialog.BUTTON_POSITIVE);
        assertEquals("7", activity.skills_fragment.skillTextViews[12].getText().toString());

        // Stealth (Dex) with half of an odd proficiency, first rounded down, then up. Perception
        // is then 2 + 3 + 3 + 1.
        activity.allData.proficiencyBonus = 3;
        SetSkillsDialog stealth = edit(activity, 3);
        tick(stealth, R.id.half_skill_checkBox);
        TestApp.press(stealth, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", activity.skills_fragment.skillTextViews[3].getText().toString());
        stealth = edit(activity, 3);
        tick(stealth, R.id.round_up_skill_checkBox);
        TestApp.press(stealth, AlertDialog.BUTTON_POSITIVE);

        characterSkills skills = activity.allData.skillInfo;
        assertTrue(skills.getSkill(12) && skills.getDouble(12));
        assertEquals(1, skills.getBonus(12));
        assertTrue(skills.getHalf(3) && skills.getRoundUp(3));
        assertFalse(skills.getSkill(3));

        SkillsFragment copy = (SkillsFragment) activity.wrap_fragments[1];
        controller.pause().stop().destroy();
        MainActivity reloaded = TestApp.launch().get();
        for (SkillsFragment page : new SkillsFragment[]{activity.skills_fragment, copy, reloaded.skills_fragment}) {
            assertEquals("9", page.skillTextViews[12].getText().toString());
            assertEquals("3", page.skillTextViews[3].getText().toString());
            assertEquals(R.drawable.buttonshape10green, background(page.skillButtons[12]));
            assertEquals(R.drawable.buttonshape10, background(page.skillButtons[3]));
        }
    }
}
