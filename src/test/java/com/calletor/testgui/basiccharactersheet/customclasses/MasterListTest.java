/*
 * Checks the content manager against its bundled JSON resource in three ways. First, per top-level
 * array, the number of loaded objects and of parsed features, followed by lookups of every name
 * the resource arrays offer. Second, a character stored with numeric codes is saved, and after a
 * relaunch its codes must convert into names the manager resolves. Third, three classes are
 * leveled from 1 to 20 while every choice dialog is answered, and the resulting spell slots and
 * resources are compared. The index-based comparisons assume that the loaded lists keep the order
 * of the JSON arrays.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;
import com.calletor.testgui.basiccharactersheet.app.TestApp;
import com.calletor.testgui.basiccharactersheet.app.character;
import com.calletor.testgui.basiccharactersheet.app.characterSpells;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The bundled R.raw.custom_master_list as the app loads it: every entry parses, the names the
 * resource arrays and the conversion of older characters use resolve, and each class levels to 20.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterListTest {

    /** Presses OK (or Next) on every custom dialog the feature stack opens until none is left. */
    private static void answerDialogs(MainActivity activity) {
        // The loop repeats while a press happened, because pressing one dialog can open the next;
        // it ends after a pass that pressed nothing.
        for (boolean pressed = true; pressed; ) {
            pressed = false;
            // Runs what the last click posted, so the dialog it opened is already in the fragment
            // list.
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    // Only dialogs from the customclasses package get OK; any other showing dialog
                    // is dismissed without setting pressed, so a pass made only of dismissals ends
                    // the loop.
                    if (fragment.getClass().getPackage().getName().endsWith("customclasses")) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                        pressed = true;
                        // The scan restarts after each press, since that click can add or remove
                        // fragments.
                        break;
                    }
                    ((DialogFragment) fragment).dismiss();
                }
            }
        }
    }

    /**
     * A missing key counts as zero objects.
     */
    private static int count(JSONObject list, String key) {
        JSONArray array = list.optJSONArray(key);
        return array == null ? 0 : array.length();
    }

    /** Every feature object of every level parsed into a feature (unparsable ones are dropped). */
    private static void assertLevelsParsed(String name, JSONObject json, List<CustomClass.ClassLevel> levels) {
        // Counts the feature objects under the keys "1" to "20" of "level" plus the top-level
        // "features" array; other keys are not counted. For example, level {"1":[a,b],"3":[c]}
        // with features [d] gives 4.
        int expected = 0;
        JSONObject level = json.optJSONObject("level");
        for (int i = 1; level != null && i <= 20; i++) {
            expected += level.optJSONArray(Integer.toString(i)) == null ? 0 : level.optJSONArray(Integer.toString(i)).length();
        }
        expected += json.optJSONArray("features") == null ? 0 : json.optJSONArray("features").length();
        int parsed = 0;
        // Sums the features of every parsed level, so any dropped feature fails with the item's
        // name as the message.
        for (CustomClass.ClassLevel classLevel : levels) {
            parsed += classLevel.features.size();
        }
        assertEquals(name, expected, parsed);
    }

    @Test
    public void masterListParsesWholeAndArrayNamesResolve() throws Exception {
        // launch() rather than startApp(): the first-launch dialogs stay open, and this test reads
        // only the manager.
        MainActivity activity = TestApp.launch().get();
        CustomManager manager = activity.customManager;
        Resources res = activity.getResources();
        InputStream in = res.openRawResource(R.raw.custom_master_list);
        // The "\A" delimiter makes the whole stream one token, so next() returns the entire file.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        CustomListContainer loaded = manager.hardcodedLists;

        assertEquals(count(json, "backgrounds"), loaded.backgrounds.size());
        assertEquals(count(json, "races"), loaded.races.size());
        assertEquals(count(json, "subraces"), loaded.subraces.size());
        assertEquals(count(json, "classes"), loaded.classes.size());
        assertEquals(count(json, "archetypes"), loaded.archetypes.size());
        assertEquals(count(json, "sharedclassfeatures"), loaded.sharedFeatures.size());
        assertEquals(count(json, "sharedclassfeaturemenus"), loaded.sharedFeatureMenus.size());
        assertEquals(count(json, "menuentries"), loaded.menuEntries.size());
        assertEquals(count(json, "feats"), loaded.feats.size());
        assertEquals(count(json, "weapons"), loaded.weapons.size());
        assertEquals(count(json, "armor"), loaded.armor.size());
        // Each class must also report maxLevel 20 and yield at least one feature at every level
        // from 1 to 20.
        for (int i = 0; i < loaded.classes.size(); i++) {
            assertLevelsParsed(loaded.classes.get(i).name, json.getJSONArray("classes").getJSONObject(i), loaded.classes.get(i).levels);
            assertEquals(20, loaded.classes.get(i).maxLevel);
            for (int level = 1; level <= 20; level++) {
                assertTrue(loaded.classes.get(i).name + " " + level, manager.getFeaturesForLevel(loaded.classes.get(i).levels, level).size() > 0);
            }
        }
        for (int i = 0; i < loaded.archetypes.size(); i++) {
            assertLevelsParsed(loaded.archetypes.get(i).name, json.getJSONArray("archetypes").getJSONObject(i), loaded.archetypes.get(i).levels);
        }
        for (int i = 0; i < loaded.races.size(); i++) {
            assertLevelsParsed(loaded.races.get(i).name, json.getJSONArray("races").getJSONObject(i), loaded.races.get(i).levels);
        }
        for (int i = 0; i < loaded.subraces.size(); i++) {
            assertLevelsParsed(loaded.subraces.get(i).name, json.getJSONArray("subraces").getJSONObject(i), loaded.subraces.get(i).levels);
        }
        for (int i = 0; i < loaded.sharedFeatures.size(); i++) {
            // Unlike feats below, a shared feature without "effects" throws a JSONException
            // instead of counting as zero.
            assertEquals(json.getJSONArray("sharedclassfeatures").getJSONObject(i).getJSONArray("effects").length(),
                    loaded.sharedFeatures.get(i).featureList.size());
        }
        for (int i = 0; i < loaded.feats.size(); i++) {
            JSONArray effects = json.getJSONArray("feats").getJSONObject(i).optJSONArray("effects");
            assertEquals(loaded.feats.get(i).name, effects == null ? 0 : effects.length(), loaded.feats.get(i).features.size());
        }

        for (String race : res.getStringArray(R.array.race_array)) {
            assertNotNull(race, manager.getCustomRaceByName(race));
        }
        // Pairs of race name and array resource name, resolved with getIdentifier at run time.
        String[][] subraces = {
                {"Dwarf", "dwarf_subraces_array"}, {"Elf", "elf_subraces_array"}, {"Halfling", "halfling_subraces_array"},
                {"Human", "human_subraces_array"}, {"Gnome", "gnome_subraces_array"}, {"Half-Elf", "halfelf_subraces_array"},
                {"Tiefling", "tiefling_subraces_array"}, {"Genasi", "genasi_subraces_array"}};
        for (String[] race : subraces) {
            // A missing name gives identifier 0, and getStringArray then throws
            // Resources.NotFoundException.
            String[] names = res.getStringArray(res.getIdentifier(race[1], "array", activity.getPackageName()));
            // Each subrace array must offer at least two entries.
            assertTrue(race[1], names.length >= 2);
            for (String subrace : names) {
                // the conversion appends " Halfling" to the halfling entries
                String name = race[0].equals("Halfling") ? subrace + " Halfling" : subrace;
                assertNotNull(name, manager.getCustomSubraceByName(name, race[0]));
            }
        }
        for (String background : res.getStringArray(R.array.background_array)) {
            assertNotNull(background, manager.getCustomBackgroundByName(background));
        }
        for (String className : res.getStringArray(R.array.class_names_array)) {
            assertNotNull(className, manager.getCustomClassByName(className));
        }
        // the armor lists of SetACDialog and the equipment step, and the weapon list of the Offense page
        assertEquals(3, manager.getListOfCustomArmorByType(0).size());
        // The counts 3, 6 and 4 are fixed per armor type code, so adding or removing armor of a
        // type in the JSON changes these numbers.
        assertEquals(6, manager.getListOfCustomArmorByType(1).size());
        assertEquals(4, manager.getListOfCustomArmorByType(2).size());
        for (String weapon : Arrays.asList("Unarmed Strike", "Light Crossbow", "Longsword", "Longbow")) {
            assertNotNull(weapon, manager.getCustomWeaponByName(weapon));
        }
    }

    @Test
    public void olderCharacterConvertsWhenItLoads() {
        // The first launch's character is edited in memory; relaunch pauses it, which saves those
        // codes, and the second launch converts them while loading.
        ActivityController<MainActivity> first = TestApp.launch();
        character c = first.get().allData;
        c.raceCode = 2;
        c.subraceCode = 2;
        c.backgroundCode = 6;
        // Each row is class code, level and archetype code; the level is reached by one newClass
        // plus level-1 level-ups, so {7, 17, 2} ends at level 17. Rows map in order onto the
        // expected strings below, for example {1, 5, 1} onto "Fighter 5 Battle Master".
        int[][] classes = {{1, 5, 1}, {2, 3, 4}, {5, 3, 1}, {6, 2, 0}, {7, 17, 2}, {10, 3, 0}, {11, 3, 2}, {4, 5, 0}, {8, 2, 3},
                {0, 1, 8}, {3, 6, 8}, {9, 3, 1}};
        for (int[] entry : classes) {
            c.classTracker.newClass(entry[0]);
            for (int level = 1; level < entry[1]; level++) {
                c.classTracker.levelUpClass(entry[0]);
            }
            c.classTracker.setArchetype(entry[0], entry[2]);
        }
        // every code of every menu the conversion maps
        for (int i = 0; i < 6; i++) c.classTracker.addFeature(1, 0, i);
        for (int i = 0; i < 16; i++) c.classTracker.addFeature(1, 1, i);
        for (int i = 0; i < 19; i++) c.classTracker.addFeature(2, 0, i);
        for (int i = 0; i < 18; i++) c.classTracker.addFeature(5, 0, i);
        c.classTracker.addFeature(6, 0, 5);
        for (int i = 0; i < 16; i++) c.classTracker.addFeature(7, 1, i);
        for (int i = 0; i < 8; i++) c.classTracker.addFeature(10, 1, i);
        c.classTracker.addFeature(11, 0, 2);
        for (int i = 0; i < 32; i++) c.classTracker.addFeature(11, 1, i);
        // These three feat codes must convert into the three names checked with containsAll.
        c.featCode.add(21);
        c.featCode.add(38);
        c.featCode.add(39);

        // From here on, every assertion reads the reloaded activity, not the one edited above.
        MainActivity activity = TestApp.relaunch(first).get();
        CustomManager manager = activity.customManager;
        CustomData data = activity.allData.customData;
        assertEquals(-543, activity.allData.raceCode);
        assertEquals("Halfling", data.race);
        assertEquals("Ghostwise Halfling", data.subRace);
        assertEquals("Charlatan", data.background);
        assertNotNull(manager.getCustomSubraceByName(data.subRace, data.race));
        assertNotNull(manager.getCustomBackgroundByName(data.background));
        String[] expected = {"Fighter 5 Battle Master", "Rogue 3 Swashbuckler", "Bard 3 College of Valor",
                "Druid 2 Circle of the Land", "Monk 17 Way of the Four Elements", "Sorcerer 3 Draconic Bloodline",
                "Warlock 3 The Great Old One", "Barbarian 5 Path of the Berserker", "Paladin 2 Oathbreaker",
                "Cleric 1 Arcana Domain", "Wizard 6 Bladesinging", "Ranger 3 Beast Master"};
        assertEquals(expected.length, data.classList.size());
        for (int i = 0; i < expected.length; i++) {
            CustomData.ClassEntry entry = data.classList.get(i);
            assertEquals(expected[i], entry.className + " " + entry.level + " " + entry.archetype);
            assertNotNull(manager.getCustomArchetypeByName(entry.archetype, entry.className));
        }
        assertTrue(data.classFeatures.containsAll(Arrays.asList("Unarmored Defense", "Circle Spells - Mountain", "Pact of the Tome", "Extra Attack")));
        // Every converted class feature must be the name of some shared feature, except the empty
        // name.
        for (String feature : data.classFeatures) {
            // a saved empty list comes back as one empty name (CustomData(String))
            boolean found = feature.isEmpty();
            for (CustomFeature.CustomSharedFeature shared : manager.sharedFeatures) {
                found |= shared.name.equals(feature);
            }
            assertTrue(feature, found);
        }
        assertTrue(data.feats.containsAll(Arrays.asList("Magic Initiate", "Tavern Brawler", "Tough")));
        // monk 17: unarmed strike 1d10; Tavern Brawler does not lower it
        assertEquals("1d10", data.unarmoredStrikeDieNumber + "d" + data.unarmoredStrikeDieSize);
        // Parallel to menus: sizes[m] is the number of saved picks expected in menus[m].
        int[] sizes = {6, 16, 37, 16, 8, 32};
        String[] menus = {"fighting style", "combat superiority maneuvers", "expertise", "elemental disciplines", "metamagic", "eldritch invocations"};
        for (int m = 0; m < menus.length; m++) {
            List<String> selections = data.menuSelections.get(menus[m]);
            assertEquals(menus[m], sizes[m], selections.size());
            CustomFeature.CustomMenu menu = null;
            // The menu is matched by name ignoring case, and the last match wins; if nothing
            // matches, menu stays null for the lookups below.
            for (CustomFeature.CustomMenu shared : manager.sharedFeatureMenus) {
                if (shared.name.equalsIgnoreCase(menus[m])) menu = shared;
            }
            for (String selection : selections) {
                CustomFeature.CustomMenuEntry entry = manager.getEntryForCustomMenu(menu, selection);
                // the menu dialog marks earlier picks by exact name
                assertTrue(menus[m] + ": " + selection, entry != null && entry.name.equals(selection));
            }
        }
    }

    /** Full, half and pact casting, archetypes at 1st and 3rd level, shared menus and resources. */
    @Test
    public void classesLevelFromOneToTwenty() {
        // Clears the first-launch dialogs; they are not in customclasses, so they are dismissed
        // instead of answered.
        MainActivity activity = TestApp.launch().get();
        answerDialogs(activity);
        CustomManager manager = activity.customManager;
        character c = activity.allData;
        String[][] cases = {
                {"Cleric", "[0, 4, 3, 3, 3, 3, 2, 2, 1, 1]", "Channel Divinity", "3"},
                {"Paladin", "[0, 4, 3, 3, 3, 2, 0, 0, 0, 0]", "Lay on Hands", "100"},
                {"Warlock", "[0, 0, 0, 0, 0, 4, 1, 1, 1, 1]", "Fey Presence", "1"}};
        for (String[] test : cases) {
            // A fresh CustomData and spell list per case make each class a single class leveled
            // from 1, so its slots and resources are not mixed with the previous case's.
            c.customData = new CustomData();
            c.spellList = new characterSpells();
            for (int level = 1; level <= 20; level++) {
                // A level-up can open choice dialogs; answering each with OK takes whatever the
                // dialog has selected by default.
                manager.levelUpClass(test[0]);
                answerDialogs(activity);
            }
            assertEquals(test[0], 20, c.customData.getClassLevel(test[0]));
            assertTrue(test[0], !c.customData.getArchetypeNameForClass(test[0]).isEmpty());
            // The whole slot array is compared as its Arrays.toString text, so each position must
            // match the expected string.
            assertEquals(test[0], test[1], Arrays.toString(c.spellList.getAllSpellsRemaining()));
            // The expected maximum is kept as text in the case row and parsed here, for example
            // "100" for Lay on Hands.
            assertEquals(test[0], Integer.parseInt(test[3]), c.customData.getResourceByName(test[2]).max);
        }
    }
}
