/*
 * Holds a character's customizable rule data: classes with levels and spell progression, class
 * features, limited-use resources, feats, menu choices, race, subrace, background and several
 * numeric bonus tables. It also flattens all of it to one string and back. print() joins top-level
 * fields with separator, list items with divider, and the fields inside one class, resource or
 * menu entry with subdivider. The String constructor splits in the same three layers and reads
 * each field by position, so the two must be changed together. ClassEntry and ResourceEntry each
 * supply the toString and parsing constructor for their own innermost layer, and most lookups
 * match names case-insensitively.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomData {

    // Static separators used when saving to and restoring from a string
    public static String separator = "⊟";
    static String divider = "⊠";
    static String subdivider = "⊡";

    // Classes
    List<ClassEntry> classList;
    /**
     * Inner (non-static) class, so each instance is tied to a CustomData. A spellProgression of 0
     * to 2 marks a caster in every check below; any other value, such as the default -1, counts as
     * no casting.
     */
    public class ClassEntry {
        String className;
        String archetype;
        int level;
        int spellProgression;
        boolean roundUp;
        public ClassEntry() {
            className = "";
            archetype = "";
            level = 0;
            spellProgression = -1;
            roundUp = false;
        }
        /**
         * Reads the subdivider-joined form written by toString. Exactly 4 fields (no roundUp) or 5
         * are accepted; any other count leaves all defaults. Level is parsed before
         * spellProgression, so a bad level leaves spellProgression at -1, while a bad
         * spellProgression keeps the level already parsed.
         */
        public ClassEntry(String entry) {
            this();
            if (entry == null) return;
            List<String> tempString = new ArrayList<String>(Arrays.asList(entry.split(subdivider)));
            if (tempString.size() < 4 || tempString.size() > 5) return;
            className = tempString.get(0);
            archetype = tempString.get(1);
            try {
                level = Integer.parseInt(tempString.get(2));
                spellProgression = Integer.parseInt(tempString.get(3));
            } catch (Exception e) {}
            if (tempString.size() == 5) {
                roundUp = tempString.get(4).equals("1");
            }
        }
        @Override
        public String toString() {
            // Always writes five fields in the order the parsing constructor reads them, with
            // roundUp as "1" or "0".
            return className + subdivider + archetype + subdivider + Integer.toString(level) + subdivider + Integer.toString(spellProgression) + subdivider + (roundUp ? "1" : "0");
        }
        /**
         * Gives the full level for any progression from 0 to 2 without scaling; the scaled value
         * comes from getEffectiveCasterLevel.
         */
        public int getCasterLevel() {
            if (spellProgression >= 0 && spellProgression < 3 && level > 0) {
                return level;
            }
            return 0;
        }
        /**
         * Divides level by progression plus one, so 0 keeps the full level, 1 halves it and 2
         * takes a third. Level 5 at progression 1 gives 5/2 = 2 by integer division, or ceil(2.5)
         * = 3 with roundUp; level 7 at progression 2 gives 2, or 3 with roundUp.
         */
        public int getEffectiveCasterLevel() {
            if (spellProgression < 0 || spellProgression >= 3 || level < 1) return 0;
            if (roundUp) {
                return (int) Math.ceil((double) level / (double) (spellProgression+1));
            }
            else {
                return level / (spellProgression + 1);
            }
        }
    }

    // Class Features
    List<String> classFeatures;

    public List<ResourceEntry> resourceList;

    /**
     * Static and with public fields, so callers create and edit entries directly without going
     * through CustomData.
     */
    public static class ResourceEntry {
        public String name;
        public String displayName;
        public int max;
        public int current;
        public int dieSize;
        public int reset;
        public int restoreShort;
        public int restoreLong;
        public int displayCode;
        public int typeCode;
        public ResourceEntry() {
            name = "";
            displayName = "";
            max = 0;
            current = 0;
            dieSize = 0;
            reset  = 2;
            restoreShort = 0;
            restoreLong = 0;
            displayCode = -1;
            typeCode = 0;
        }
        /**
         * Needs at least nine fields, and a tenth supplies typeCode. Parsing stops at the first
         * bad number, so later numeric fields keep their defaults. With more than ten fields the
         * first nine still load, but typeCode stays 0 because it is only read when the count is
         * exactly ten.
         */
        public ResourceEntry(String entry) {
            this();
            if (entry == null) return;
            List<String> tempString = new ArrayList<String>(Arrays.asList(entry.split(subdivider)));
            if (tempString.size() < 9) return;
            name = tempString.get(0);
            displayName = tempString.get(1);
            try {
                max = Integer.parseInt(tempString.get(2));
                current = Integer.parseInt(tempString.get(3));
                dieSize = Integer.parseInt(tempString.get(4));
                reset = Integer.parseInt(tempString.get(5));
                restoreShort = Integer.parseInt(tempString.get(6));
                restoreLong = Integer.parseInt(tempString.get(7));
                displayCode = Integer.parseInt(tempString.get(8));
            } catch (Exception e) {}
            if (tempString.size() == 10) {
                try {
                    typeCode = Integer.parseInt(tempString.get(9));
                } catch (Exception e) {}
            }
        }
        /**
         * An empty displayName falls back to the internal name, so entries created without a short
         * label still show text.
         */
        public String getDisplayName() {
            if (displayName.isEmpty()) {
                return name;
            }
            return displayName;
        }
        public void setCurrentToMax() {
            current = max;
        }
        @Override
        public String toString() {
            // Always writes ten fields, so entries saved by this method reload through the
            // typeCode branch of the parsing constructor.
            return name + subdivider + displayName + subdivider + Integer.toString(max) + subdivider + Integer.toString(current) + subdivider + Integer.toString(dieSize) + subdivider + Integer.toString(reset) + subdivider + Integer.toString(restoreShort) + subdivider + Integer.toString(restoreLong) + subdivider + Integer.toString(displayCode) + subdivider + Integer.toString(typeCode);
        }
    }

    // Feats
    List<String> feats;

    // Various character selections
    HashMap<String, List<String>> menuSelections;

    // Unarmed strike and weapon changes
    List<String> classWeaponsUseUnarmedDamage;
    List<String> classWeaponsMeleeCanUseDex;

    // Race and subrace
    String race;
    String subRace;

    // Background
    String background;

    // Attack and Damage Bonuses - 9 categories
    public int[][] globalAttackBonus;
    public int[][] globalDamageBonus;

    // Ability Score Maximums
    int[] abilityScoreMaximum; // Array of 6, one per ability score

    // Extra Ability Modifier To Initiative
    int abilityModifierToInitiative;

    // Max Dex on Medium Armor
    public int mediumArmorMaxDex;

    public int armorType;

    // Hit Point bonus per level up
    int hitPointsLevelUpBonus;

    // Unarmored Die Size and Number for Strike bonus
    public int unarmoredStrikeDieNumber;
    public int unarmoredStrikeDieSize;

    // Standard Constructor
    public CustomData() {

        // Initialize variables
        classList = new ArrayList<ClassEntry>();
        classFeatures = new ArrayList<String>();
        resourceList = new ArrayList<ResourceEntry>();
        // This placeholder resource exists only in a freshly built object; the restoring
        // constructor clears it and loads the saved list instead.
        ResourceEntry defaultResource = new ResourceEntry();
        defaultResource.name = "Resource";
        defaultResource.displayName = "Resource";
        defaultResource.displayCode = 303;
        resourceList.add(defaultResource);
        feats = new ArrayList<String>();
        menuSelections = new HashMap<String, List<String>>();
        classWeaponsUseUnarmedDamage = new ArrayList<String>();
        classWeaponsMeleeCanUseDex = new ArrayList<String>();
        race = "";
        subRace = "";
        background = "";
        globalAttackBonus = new int[3][3];
        globalDamageBonus = new int[3][3];
        abilityScoreMaximum = new int[6];
        abilityModifierToInitiative = 0;
        mediumArmorMaxDex = 2;
        armorType = 0;
        hitPointsLevelUpBonus = 0;
        unarmoredStrikeDieNumber = 1;
        unarmoredStrikeDieSize = 1;

        // Fill variables with default values
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                globalAttackBonus[i][j] = 0;
                globalDamageBonus[i][j] = 0;
            }
        }
        for (int i = 0; i < 6; i++) {
            abilityScoreMaximum[i] = 20;
        }
    }

    // Constructor using string to restore save from file
    public CustomData(String incoming) {

        // Initialize with default values
        this();

        // Drop out if null incoming
        if (incoming == null) return;

        // Separate incoming by separator
        List<String> mainArray = new ArrayList<String>(Arrays.asList(incoming.split(separator)));

        // Drop out if not enough elements
        if (mainArray.size() < 18) return;

        // Unpack classes
        List<String> tempString = new ArrayList<String>(Arrays.asList(mainArray.get(0).split(divider)));
        for (int i = 0; i < tempString.size(); i++) {
            // Joining an empty list writes an empty string, which splits back into one empty
            // piece; skipping empty pieces keeps an empty class list empty.
            if (!tempString.get(i).isEmpty())
                classList.add(new ClassEntry(tempString.get(i)));
        }

        // Unpack class features
        classFeatures = new ArrayList<String>(Arrays.asList(mainArray.get(1).split(divider)));

        // Unpack resources
        tempString = new ArrayList<String>(Arrays.asList(mainArray.get(2).split(divider)));
        // Removes the constructor's placeholder so the saved set replaces it; a save with no
        // resources restores as an empty list.
        resourceList.clear();
        for (int i = 0; i < tempString.size(); i++) {
            if (!tempString.get(i).isEmpty()) {
                resourceList.add(new ResourceEntry(tempString.get(i)));
            }
        }

        // Unpack feats
        feats = new ArrayList<String>(Arrays.asList(mainArray.get(3).split(divider)));

        // Unpack menu selections
        tempString = new ArrayList<String>(Arrays.asList(mainArray.get(4).split(divider)));
        for (int i = 0; i < tempString.size(); i++) {
            // Each piece is a menu name followed by its selections. A piece with only a name,
            // which print writes for a menu with no selections, fails the size check and is not
            // restored; the stored list is the split pieces minus the name.
            List<String> tempSubString = new ArrayList<String>(Arrays.asList(tempString.get(i).split(subdivider)));
            if (tempSubString.size() > 1) {
                String menuHeader = tempSubString.get(0);
                tempSubString.remove(0);
                menuSelections.put(menuHeader, tempSubString);
            }
        }

        // Unpack class weapons use unarmed damage
        classWeaponsUseUnarmedDamage = new ArrayList<String>(Arrays.asList(mainArray.get(5).split(divider)));

        // Unpack class weapons use dex for melee attacks
        classWeaponsMeleeCanUseDex = new ArrayList<String>(Arrays.asList(mainArray.get(6).split(divider)));

        // Unpack race, subrace, background strings
        race = mainArray.get(7);
        subRace = mainArray.get(8);
        background = mainArray.get(9);

        // Unpack bonus arrays and numeric values; stop silently on malformed data
        try {
            tempString = new ArrayList<String>(Arrays.asList(mainArray.get(10).split(divider)));
            List<String> tempString2 = new ArrayList<String>(Arrays.asList(mainArray.get(11).split(divider)));
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    // The nine values are stored row by row at index i * 3 + j, so cell [1][2] is
                    // at index 5. The saved text ends with a divider, but split drops trailing
                    // empty pieces, so exactly nine values remain.
                    globalAttackBonus[i][j] = Integer.parseInt(tempString.get(i * 3 + j));
                    globalDamageBonus[i][j] = Integer.parseInt(tempString2.get(i * 3 + j));
                }
            }

            // Unpack ability score maximums
            tempString = new ArrayList<String>(Arrays.asList(mainArray.get(12).split(divider)));
            for (int i = 0; i < 6; i++) {
                abilityScoreMaximum[i] = Integer.parseInt(tempString.get(i));
            }

            // Unpack different ints
            abilityModifierToInitiative = Integer.parseInt(mainArray.get(13));
            mediumArmorMaxDex = Integer.parseInt(mainArray.get(14));
            hitPointsLevelUpBonus = Integer.parseInt(mainArray.get(15));
            unarmoredStrikeDieNumber = Integer.parseInt(mainArray.get(16));
            unarmoredStrikeDieSize = Integer.parseInt(mainArray.get(17));
            // print always writes 19 fields, so its own output takes this branch; a save with only
            // 18 fields gets armorType -10 instead of the default 0.
            if (mainArray.size() >= 19) {
                armorType = Integer.parseInt(mainArray.get(18));
            } else {
                armorType = -10;
            }
        } catch (Exception e) {}
    }

    // Print all variables as a string to save in file
    public String print() {
        // Print all to string
        List<String> tempString = new ArrayList<String>();

        // Packing class list
        tempString.add(TextUtils.join(divider, classList));
        tempString.add(TextUtils.join(divider, classFeatures));
        tempString.add(TextUtils.join(divider, resourceList));
        tempString.add(TextUtils.join(divider, feats));
        List<String> tempMapString = new ArrayList<String>();
        // HashMap iteration order is unspecified, so menus may appear in a different order between
        // saves of the same data; restore uses each menu's name as its key and does not depend on
        // the order.
        for (String menuHeader : menuSelections.keySet()) {
            List<String> tempSubString = new ArrayList<String>();
            tempSubString.add(menuHeader);
            tempSubString.addAll(menuSelections.get(menuHeader));
            tempMapString.add(TextUtils.join(subdivider, tempSubString));
        }
        tempString.add(TextUtils.join(divider, tempMapString));
        tempString.add(TextUtils.join(divider, classWeaponsUseUnarmedDamage));
        tempString.add(TextUtils.join(divider, classWeaponsMeleeCanUseDex));
        tempString.add(race);
        tempString.add(subRace);
        tempString.add(background);
        String tempString2 = "";
        String tempString3 = "";
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Each value is followed by a divider, leaving a trailing divider that the split
                // on restore ignores.
                tempString2 += Integer.toString(globalAttackBonus[i][j]) + divider;
                tempString3 += Integer.toString(globalDamageBonus[i][j]) + divider;
            }
        }
        tempString.add(tempString2);
        tempString.add(tempString3);
        tempString2 = "";
        for (int i = 0; i < 6; i++) {
            tempString2 += Integer.toString(abilityScoreMaximum[i]) + divider;
        }
        tempString.add(tempString2);
        tempString.add(Integer.toString(abilityModifierToInitiative));
        tempString.add(Integer.toString(mediumArmorMaxDex));
        tempString.add(Integer.toString(hitPointsLevelUpBonus));
        tempString.add(Integer.toString(unarmoredStrikeDieNumber));
        tempString.add(Integer.toString(unarmoredStrikeDieSize));
        tempString.add(Integer.toString(armorType));

        // Join string with separator
        return TextUtils.join(separator, tempString);
    }

    // Methods to add/remove elements from fields
    // Class methods
    public void addClass(CustomClass newClass) {
        // A new class starts at level 1 with no archetype, taking its name, spell progression and
        // rounding from the CustomClass. Duplicates are not checked, and the name-based lookups
        // below only ever reach the first entry with a given name.
        ClassEntry newEntry = new ClassEntry();
        newEntry.className = newClass.name;
        newEntry.level = 1;
        newEntry.spellProgression = newClass.spellProgression;
        newEntry.roundUp = newClass.spellRoundUp;
        classList.add(newEntry);
    }

    /**
     * Only the first class whose name matches, ignoring case, is updated. The archetype's
     * progression replaces the class's only when it is 0 or more, so an archetype with -1 keeps
     * the class's own value; roundUp is never changed. A missing class is only logged.
     */
    public void setArchetypeForClass(CustomClass.CustomArchetype newArchetype) {
        boolean foundMatch = false;
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(newArchetype.className)) {
                classList.get(i).archetype = newArchetype.name;
                if (newArchetype.spellProgression >= 0) {
                    classList.get(i).spellProgression = newArchetype.spellProgression;
                }
                foundMatch = true;
                break;
            }
        }
        if (!foundMatch) {
            Log.i("Set Archetype", "Class Not Found: " + newArchetype.className);
        }
    }

    /**
     * Does nothing when no class matches the name.
     */
    public void setClassLevel(String className, int classLevel) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                classList.get(i).level = classLevel;
                return;
            }
        }
    }

    /**
     * Returns the new level, or 0 when no class matches the name.
     */
    public int incrementClassLevel(String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                classList.get(i).level += 1;
                return classList.get(i).level;
            }
        }
        return 0;
    }

    // Attack and damage bonuses methods
    public void setOrModifyGlobalAttackBonus(boolean replaceValue, int type1, int type2, int amount) {
        if (type1 < 0 || type1 > 2 || type2 < 0 || type2 > 2) return;
        if (replaceValue) {
            globalAttackBonus[type1][type2] = amount;
        } else {
            globalAttackBonus[type1][type2] += amount;
        }
    }

    public void setOrModifyGlobalDamageBonus(boolean replaceValue, int type1, int type2, int amount) {
        if (type1 < 0 || type1 > 2 || type2 < 0 || type2 > 2) return;
        if (replaceValue) {
            globalDamageBonus[type1][type2] = amount;
        } else {
            globalDamageBonus[type1][type2] += amount;
        }
    }

    /**
     * Unlike the setter, an out-of-range type code is treated as 0 instead of being rejected. The
     * total adds the universal cell, the row for type1, the column for type2 and the cell for the
     * pair. With type1 = 1 and type2 = 2 that is [0][0] + [1][0] + [0][2] + [1][2]; with type2 = 0
     * it is only [0][0] + [1][0].
     */
    public int getTotalGlobalAttackBonusForWeaponTypes(int type1, int type2) {
        if (type1 < 0 || type1 > 2) type1 = 0;
        if (type2 < 0 || type2 > 2) type2 = 0;
        int tempInt = globalAttackBonus[0][0];
        if (type1 != 0) tempInt += globalAttackBonus[type1][0];
        if (type2 != 0) tempInt += globalAttackBonus[0][type2];
        if (type1 != 0 && type2 != 0) tempInt += globalAttackBonus[type1][type2];
        return tempInt;
    }

    /**
     * Builds the damage total from the four cells in the same way as the attack total above.
     */
    public int getTotalGlobalDamageBonusForWeaponTypes(int type1, int type2) {
        if (type1 < 0 || type1 > 2) type1 = 0;
        if (type2 < 0 || type2 > 2) type2 = 0;
        int tempInt = globalDamageBonus[0][0];
        if (type1 != 0) tempInt += globalDamageBonus[type1][0];
        if (type2 != 0) tempInt += globalDamageBonus[0][type2];
        if (type1 != 0 && type2 != 0) tempInt += globalDamageBonus[type1][type2];
        return tempInt;
    }

    // Medium armor max dex method
    public void setOrModifyMediumArmorMaxDex(boolean replaceValue, int amount) {
        if (replaceValue) {
            mediumArmorMaxDex = amount;
        } else {
            mediumArmorMaxDex += amount;
        }
    }

    // Hit points level up bonus method
    public void setOrModifyHitPointLevelUpBonus(boolean replaceValue, int amount) {
        if (replaceValue) {
            hitPointsLevelUpBonus = amount;
        } else {
            hitPointsLevelUpBonus += amount;
        }
    }

    // Initiative modifier method
    public void setExtraAbilityModifierToInitiative(int amount) {
        abilityModifierToInitiative = amount;
    }

    // Class feature add/remove methods
    public void addClassFeature(String feature) {
        // The duplicate check is exact and case-sensitive while hasClassFeature ignores case, so
        // "Rage" and "rage" would both be stored.
        if (!classFeatures.contains(feature)) classFeatures.add(feature);
    }

    public void removeClassFeature(String feature) {
        // Removes only the first exact, case-sensitive match.
        classFeatures.remove(feature);
    }

    // Feats add method
    public void addFeat(String feat) {
        if (!feats.contains(feat)) feats.add(feat);
    }

    // Ability score maximum method
    public void setOrModifyAbilityScoreMax(boolean replaceValue, int ability, int amount) {
        // Ability indexes 0 to 5 address the six maximums; other indexes are ignored.
        if (ability < 0 || ability > 5) return;
        if (replaceValue) {
            abilityScoreMaximum[ability] = amount;
        } else {
            abilityScoreMaximum[ability] += amount;
        }
    }

    // Resource modification methods
    public void modifyResource(String resource, int amount) {
        // Every entry whose name matches, ignoring case, is changed, because the loop does not
        // stop at the first match. Max and current move by the same amount, so an increase can be
        // used at once and a negative amount lowers both.
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).name.equalsIgnoreCase(resource)) {
                resourceList.get(i).max += amount;
                resourceList.get(i).current += amount;
            }
        }
    }

    public void addResource(String resourceName) {
        // A name already present, ignoring case, is ignored. A few known names get a shorter
        // display label; any other name keeps an empty displayName, so getDisplayName shows the
        // full name.
        if (hasResource(resourceName)) return;

        ResourceEntry tempResource = new ResourceEntry();
        tempResource.name = resourceName;
        if (resourceName.equalsIgnoreCase("Channel Divinity")) tempResource.displayName = "Channel Div";
        else if (resourceName.equalsIgnoreCase("Action Surge")) tempResource.displayName = "Act. Surge";
        else if (resourceName.equalsIgnoreCase("Superiority Dice")) tempResource.displayName = "Superiority";
        else if (resourceName.equalsIgnoreCase("Cleansing Touch")) tempResource.displayName = "Cleansing";
        else if (resourceName.equalsIgnoreCase("Lay on Hands")) tempResource.displayName = "Lay Hands";
        else if (resourceName.equalsIgnoreCase("Sneak Attack")) tempResource.displayName = "Sneak Atk";
        else if (resourceName.equalsIgnoreCase("Sorcery Points")) tempResource.displayName = "Sorcery Pts";

        resourceList.add(tempResource);
    }

    public void addNewCustomResource() {
        boolean foundEmptySlot = false;
        String tempString = "Resource";
        int tempInt = 1;
        // Tries "Resource", then "Resource2", "Resource3" and so on until a name is free. A fresh
        // object already holds "Resource", so the first call adds "Resource2"; no name ever gets
        // the suffix 1.
        while (!foundEmptySlot) {
            // Search through list for the next empty position
            if (!hasResource(tempString)) foundEmptySlot = true;
            else {
                tempInt++;
                tempString = "Resource" + Integer.toString(tempInt);
            }
        }

        addResource(tempString);
    }

    /**
     * Removes only the first entry whose name matches, ignoring case.
     */
    public void removeCustomResourceWithName(String resourceName) {
        for(int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).name.equalsIgnoreCase(resourceName)) {
                resourceList.remove(i);
                return;
            }
        }
    }

    /**
     * First takes the code away from whichever resource holds it, then gives it to the named
     * resource, so that resource ends up as the only holder among those looked up. Setting i to
     * the list size ends the loop after the first match. If no resource has the name, nothing
     * changes, and the previous holder keeps the code.
     */
    public void displayResourceWithCode(String resourceName, int code) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).name.equalsIgnoreCase(resourceName)) {
                ResourceEntry res = getResourceEntryWithDisplayCode(code);
                if (res != null) {
                    res.displayCode = -1;
                }
                resourceList.get(i).displayCode = code;
                i = resourceList.size();
            }
        }
    }

    // Class weapon Unarmed Damage method
    public void addClassToUseUnarmedDamage(String className) {
        // Names are stored lower-cased, so any check against this list must lower-case the class
        // name too; an empty name is ignored.
        if (className.isEmpty() || classWeaponsUseUnarmedDamage.contains(className.toLowerCase())) return;
        classWeaponsUseUnarmedDamage.add(className.toLowerCase());
    }

    // Class weapon use Dex for melee method
    public void addClassToMeleeCanUseDex(String className) {
        if (className.isEmpty() || classWeaponsMeleeCanUseDex.contains(className.toLowerCase())) return;
        classWeaponsMeleeCanUseDex.add(className.toLowerCase());
    }

    // Get methods
    public String getPrimaryClassName() {
        if (classList.size() > 0) {
            return classList.get(0).className;
        } else {
            return "";
        }
    }

    /**
     * With no classes, get(0) throws an exception, which is caught here so the method returns
     * false.
     */
    public boolean primaryClassRoundsUp() {
        try {
            return classList.get(0).roundUp;
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isClass(String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                return true;
            }
        }
        return false;
    }

    public boolean isArchetype(String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).archetype.equalsIgnoreCase(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first class whose name matches decides the result; if no class matches, the result is
     * false.
     */
    public boolean isArchetype(String archetypeName, String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                return classList.get(i).archetype.equalsIgnoreCase(archetypeName);
            }
        }
        return false;
    }

    public String getArchetypeNameForClass(String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                return classList.get(i).archetype;
            }
        }
        return "";
    }

    /**
     * True only when the class is present and has a non-empty archetype.
     */
    public boolean hasArchetypeForClass(String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                return !classList.get(i).archetype.isEmpty();
            }
        }
        return false;
    }

    public boolean isRace(String testRace) {
        return (race.equalsIgnoreCase(testRace));
    }

    public boolean hasNoRace() {
        return race.isEmpty();
    }

    public boolean isSubrace(String testSubrace) {
        return (subRace.equalsIgnoreCase(testSubrace));
    }

    public boolean isBackground(String testBackground) {
        return (background.equalsIgnoreCase(testBackground));
    }

    public boolean hasClassFeature(String feature) {
        for (int i = 0; i < classFeatures.size(); i++) {
            if (classFeatures.get(i).equalsIgnoreCase(feature)) return true;
        }
        return false;
    }

    public int getClassLevel(String className) {
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).className.equalsIgnoreCase(className)) {
                return classList.get(i).level;
            }
        }
        return 0;
    }

    public int getTotalLevel() {
        int totalLevel = 0;
        for (int i = 0; i < classList.size(); i++) {
            totalLevel += classList.get(i).level;
        }
        return totalLevel;
    }

    /**
     * Uses integer division for each class with a progression from 0 to 2 and ignores roundUp, so
     * a level 5 half caster with roundUp gives 2 here but 3 from getEffectiveCasterLevel.
     */
    public int getStandardProgressionCasterLevel() {
        int retVal = 0;
        for (int i = 0; i < classList.size(); i++) {
            if (classList.get(i).spellProgression >= 0 && classList.get(i).spellProgression < 3) {
                retVal += classList.get(i).level / (classList.get(i).spellProgression + 1);
            }
        }
        return retVal;
    }

    // Returns the modifier to add to initiative
    public int getExtraAbilityModifierToInitiative() {
        return abilityModifierToInitiative;
    }

    // Returns an array of 6 ability score maximums
    public int[] getAbilityScoreMaximums() {
        // Returns the internal array itself, so changes a caller makes alter this object and the
        // next print().
        return abilityScoreMaximum;
    }

    public boolean hasResource(String resourceName) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).name.equalsIgnoreCase(resourceName)) return true;
        }
        return false;
    }

    public ResourceEntry getResourceByName(String resourceName) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).name.equalsIgnoreCase(resourceName)) return resourceList.get(i);
        }
        return null;
    }

    // Spell progression methods (-1 = none, 0 = full, 1 = 1/2, 2 = 1/3, 5 = error)
    public int getSpellProgression() {
        // Starting at -1 means a character with no casting class returns -1. Progressions other
        // than 0 to 2 are skipped. Any mix of different progressions, or a half- or
        // third-progression class with roundUp, returns 5. With progressions 0 then 1, the first
        // class sets 0, and the second finds 0, which is neither -1 nor 1, so the result is 5. Two
        // classes at 2 without roundUp give 2.
        int retVal = -1;
        for (int i = 0; i < classList.size(); i++) {
            // Set spell progression based on current progression. If error state abort calculation early.
            if (classList.get(i).spellProgression == 0) {
                if (retVal < 0 || retVal == 0) retVal = 0;
                else return 5; // Conflicting spell progressions, abort calculation
            }
            else if (classList.get(i).spellProgression == 1) {
                if ((retVal < 0 || retVal == 1) && !classList.get(i).roundUp) retVal = 1;
                else return 5; // Conflicting spell progressions, abort calculation
            }
            else if (classList.get(i).spellProgression == 2) {
                if ((retVal < 0 || retVal == 2) && !classList.get(i).roundUp) retVal = 2;
                else return 5; // Conflicting spell progressions, abort calculation
            }
        }
        return retVal;
    }

    /**
     * Adds each class's unscaled level from ClassEntry.getCasterLevel; the scaled sum is
     * getEffectiveCasterLevel below.
     */
    public int getCasterLevel() {
        int retVal = 0;
        for (int i = 0; i < classList.size(); i++) {
            retVal += classList.get(i).getCasterLevel();
        }
        return retVal;
    }

    public int getEffectiveCasterLevel() {
        int retVal = 0;
        for (int i = 0; i < classList.size(); i++) {
            retVal += classList.get(i).getEffectiveCasterLevel();
        }
        return retVal;
    }

    /**
     * Builds a new list of internal names in the same order as resourceList; display labels are
     * not included.
     */
    public List<String> getListOfResourceNames() {
        List<String> retVal = new ArrayList<String>();
        for (int i = 0; i < resourceList.size(); i++) {
            retVal.add(resourceList.get(i).name);
        }
        return retVal;
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes what print() saves.
     */
    public List<ResourceEntry> getResourceList() {
        return resourceList;
    }

    /**
     * Returns the first resource holding the code, or null. Since -1 is the default code, passing
     * -1 finds the first resource that has no display code.
     */
    public ResourceEntry getResourceEntryWithDisplayCode(int code) {
        for (int i = 0; i < resourceList.size(); i++) {
            if (resourceList.get(i).displayCode == code) return resourceList.get(i);
        }
        return null;
    }
}
