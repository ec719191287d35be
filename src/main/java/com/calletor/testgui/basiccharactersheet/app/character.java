/*
 * Holds the state of one character sheet. Plain numeric fields cover combat, health, movement and
 * death saves, and sub-objects hold feats, classes, attacks, ability scores, skills, spells,
 * notes, hit dice, older class resources and CustomData. Copies are made by rebuilding each
 * sub-object from its print(false) text (CustomData from print()), either into a new instance or
 * in place through updateCharacter. Query methods derive caster status, an armor tier, the highest
 * spell slot and proficiencies from numeric codes and note text, and many small methods forward to
 * CustomData. Resource codes 1 to 12 are turned into names and stored as CustomData entries, and
 * transferResourcesToCustomData moves entries out of the older characterResources list and then
 * empties it.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.util.Log;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomClass;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomManager;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomWeapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class character {

    // fields
    public characterFeats featCode;
    public multiclassData classTracker;
    public attackPane weaponList;
    public characterStats abilityScores;
    public characterSkills skillInfo;
    public characterSpells spellList;
    public characterNotes noteList;
    public characterHitDice hitDiceList;
    public characterResources classResource;
    public CustomData customData;

    // Used to store strings that are used in character creation, but don't display until the end, in order to write
    // them to the personality history field.
    public HashMap<String, String> storedStrings;

    // Used for character creation to keep track of feat selections for various choices
    public int creationFeatSelections;

    // Used during character creation to store the selected Archetype
    // Will be applied to or removed from customData at the appropriate time
    public CustomClass.CustomArchetype creationArchetype;

    /**
     * Not set by either constructor and not carried over by the copy constructor or
     * updateCharacter, so it keeps the int default of zero until code outside these methods
     * assigns it.
     */
    public int totalCharacters;
    public int characterNumber;
    public int proficiencyBonus;
    public int miscSpellAttackBonus;
    public int miscSpellDCBonus;
    public int castingStatCode; // 0 str, 1 dex, 2 con, 3 int, 4 wis, 5 cha
    public int offenseAbilityDisplay;
    public int initMiscMod;
    public int improvedInitiative;
    public int currentHealth;
    public int maxHealth;
    public int currentTempHP;
    public int armorBonus;
    public int shieldBonus;
    public int miscArmorBonus;
    public int maxDex;
    public int baseSpeed;
    public int speedMiscMod;
    public String movementMode; // one of "Speed", "Fly", "Swim", and "Climb"
    public boolean showDeathSaves;
    public int deathSaveSuccesses;
    public int deathSaveFailures;
    public int raceCode;
    public int subraceCode;
    public int backgroundCode;
    public int unarmoredDefense;
    public boolean creationArmor; // Will be true unless a Starting Wealth armor selection has occurred

    /**
     * Five page indexes, set to 1 to 5 by the default constructor; updateCharacter writes into
     * this existing array rather than replacing it, so the array must already hold at least five
     * entries.
     */
    public int[] pagePosition;

    public character() {
        characterNumber = 1;
        proficiencyBonus = 2;
        miscSpellAttackBonus = 0;
        miscSpellDCBonus = 0;
        castingStatCode = 3;
        offenseAbilityDisplay = 0;
        initMiscMod = 0;
        improvedInitiative = 0;
        currentHealth = 10;
        maxHealth = 10;
        currentTempHP = 0;
        armorBonus = 10;
        shieldBonus = 0;
        miscArmorBonus = 0;
        maxDex = 10;
        baseSpeed = 30;
        speedMiscMod = 0;
        movementMode = "Speed"; // "Speed", "Climb", "Fly", or "Swim"
        showDeathSaves = true;
        deathSaveSuccesses = 0;
        deathSaveFailures = 0;
        raceCode = -1;
        subraceCode = -1;
        backgroundCode = -1;
        unarmoredDefense = 0;
        creationArmor = true; // true until a Starting Wealth armor selection has been made

        // The slot labels below follow the constructor's own comments; each slot starts at its own
        // position, 1 through 5.
        pagePosition = new int[5];
        pagePosition[0] = 1; // Offense
        pagePosition[1] = 2; // Spell 5 Tabs
        pagePosition[2] = 3; // Spells 1-5
        pagePosition[3] = 4; // Spells 6-9
        pagePosition[4] = 5; // Features
        featCode = new characterFeats();
        classTracker = new multiclassData();

        weaponList = new attackPane();
        // Six starting scores, 10 through 15, one per ability slot.
        abilityScores = new characterStats(10,11,12,13,14,15);
        skillInfo = new characterSkills();
        spellList = new characterSpells();
        noteList = new characterNotes();
        hitDiceList = new characterHitDice();
        classResource = new characterResources();
        customData = new CustomData();
        storedStrings = new HashMap<>();
        creationFeatSelections = 0;
        creationArchetype = null;
        // Sets the low twelve bits of the save mask, the same value forceFullSave and the copy
        // constructor use.
        saveToDB = 0b111111111111;
    }

    /**
     * Builds an independent-looking copy by pushing every sub-object through its print(false) text
     * and parsing it back, so the copy holds new sub-objects and does not share them with the
     * source. storedStrings starts empty rather than copied, creationArchetype is assigned by
     * reference and so names the same object as the source, and the save mask is set in full so
     * the copy is written out whole.
     */
    public character(final character other) {
        this.characterNumber = other.characterNumber;
        this.proficiencyBonus = other.proficiencyBonus;
        this.miscSpellAttackBonus = other.miscSpellAttackBonus;
        this.miscSpellDCBonus = other.miscSpellDCBonus;
        this.castingStatCode = other.castingStatCode; // 0 str, 1 dex, 2 con, 3 int, 4 wis, 5 cha
        this.offenseAbilityDisplay = other.offenseAbilityDisplay;
        this.initMiscMod = other.initMiscMod;
        this.improvedInitiative = other.improvedInitiative;
        this.currentHealth = other.currentHealth;
        this.maxHealth = other.maxHealth;
        this.currentTempHP = other.currentTempHP;
        this.armorBonus = other.armorBonus;
        this.shieldBonus = other.shieldBonus;
        this.miscArmorBonus = other.miscArmorBonus;
        this.maxDex = other.maxDex;
        this.baseSpeed = other.baseSpeed;
        this.speedMiscMod = other.speedMiscMod;
        this.movementMode = other.movementMode;
        this.showDeathSaves = other.showDeathSaves;
        this.deathSaveSuccesses = other.deathSaveSuccesses;
        this.deathSaveFailures = other.deathSaveFailures;
        this.raceCode = other.raceCode;
        this.subraceCode = other.subraceCode;
        this.backgroundCode = other.backgroundCode;
        this.unarmoredDefense = other.unarmoredDefense;

        // A new array is allocated here, unlike updateCharacter, which overwrites the five slots
        // of the array this object already holds.
        this.pagePosition = new int[5];
        this.pagePosition[0] = other.pagePosition[0]; // Offense
        this.pagePosition[1] = other.pagePosition[1]; // Spell 5 Tabs
        this.pagePosition[2] = other.pagePosition[2]; // Spells 1-5
        this.pagePosition[3] = other.pagePosition[3]; // Spells 6-9
        this.pagePosition[4] = other.pagePosition[4]; // Features

        this.featCode = new characterFeats(other.featCode.print(false));
        this.classTracker = new multiclassData(other.classTracker.print(false));

        this.weaponList = new attackPane(other.weaponList.print(false));
        this.abilityScores = new characterStats(other.abilityScores.print(false));
        this.skillInfo = new characterSkills(other.skillInfo.print(false));
        this.spellList = new characterSpells(other.spellList.print(false));
        this.noteList = new characterNotes(other.noteList.print(false));
        this.hitDiceList = new characterHitDice(other.hitDiceList.print(false));
        this.classResource = new characterResources(other.classResource.print(false));
        // CustomData is serialized with print() and no flag, unlike the other sub-objects, which
        // all use print(false).
        this.customData = new CustomData(other.customData.print());
        this.storedStrings = new HashMap<>();
        this.creationFeatSelections = other.creationFeatSelections;
        this.creationArchetype = other.creationArchetype;
        this.creationArmor = other.creationArmor;
        this.saveToDB = 0b111111111111;
    }

    /**
     * Overwrites this object in place from another character, so code holding a reference to this
     * instance sees the new values. Sub-objects are rebuilt from their printed text as in the copy
     * constructor, pending storedStrings are dropped, and saveToDB is left unchanged, so it does
     * not mark anything for saving by itself.
     */
    public void updateCharacter(final character newCharacter) {
        // Update simple integers
        this.characterNumber = newCharacter.characterNumber;
        this.proficiencyBonus = newCharacter.proficiencyBonus;
        this.miscSpellAttackBonus = newCharacter.miscSpellAttackBonus;
        this.miscSpellDCBonus = newCharacter.miscSpellDCBonus;
        this.castingStatCode = newCharacter.castingStatCode;
        this.offenseAbilityDisplay = newCharacter.offenseAbilityDisplay;
        this.initMiscMod = newCharacter.initMiscMod;
        this.improvedInitiative = newCharacter.improvedInitiative;
        this.currentHealth = newCharacter.currentHealth;
        this.maxHealth = newCharacter.maxHealth;
        this.currentTempHP = newCharacter.currentTempHP;
        this.armorBonus = newCharacter.armorBonus;
        this.shieldBonus = newCharacter.shieldBonus;
        this.miscArmorBonus = newCharacter.miscArmorBonus;
        this.maxDex = newCharacter.maxDex;
        this.baseSpeed = newCharacter.baseSpeed;
        this.speedMiscMod = newCharacter.speedMiscMod;
        this.movementMode = newCharacter.movementMode;
        this.showDeathSaves = newCharacter.showDeathSaves;
        this.deathSaveSuccesses = newCharacter.deathSaveSuccesses;
        this.deathSaveFailures = newCharacter.deathSaveFailures;
        this.raceCode = newCharacter.raceCode;
        this.subraceCode = newCharacter.subraceCode;
        this.backgroundCode = newCharacter.backgroundCode;
        this.unarmoredDefense = newCharacter.unarmoredDefense;

        // Update page position
        this.pagePosition[0] = newCharacter.pagePosition[0];
        this.pagePosition[1] = newCharacter.pagePosition[1];
        this.pagePosition[2] = newCharacter.pagePosition[2];
        this.pagePosition[3] = newCharacter.pagePosition[3];
        this.pagePosition[4] = newCharacter.pagePosition[4];

        // Clear and copy structures
        this.featCode = new characterFeats(newCharacter.featCode.print(false));
        this.classTracker = new multiclassData(newCharacter.classTracker.print(false));

        this.weaponList = new attackPane(newCharacter.weaponList.print(false));
        this.abilityScores = new characterStats(newCharacter.abilityScores.print(false));
        this.skillInfo = new characterSkills(newCharacter.skillInfo.print(false));
        this.spellList = new characterSpells(newCharacter.spellList.print(false));
        this.noteList = new characterNotes(newCharacter.noteList.print(false));
        this.hitDiceList = new characterHitDice(newCharacter.hitDiceList.print(false));
        this.classResource = new characterResources(newCharacter.classResource.print(false));
        this.customData = new CustomData(newCharacter.customData.print());
        this.storedStrings = new HashMap<>();
        this.creationFeatSelections = newCharacter.creationFeatSelections;
        this.creationArchetype = newCharacter.creationArchetype;
        this.creationArmor = newCharacter.creationArmor;
    }

    /**
     * Returns true at once when feat code 21 or 30 is present. Otherwise it walks the tracked
     * classes and returns true at the first class, level or archetype rule that matches. For
     * example, a class 8 entry at level 2 matches the level-two rule, while the same class at
     * level 1 matches nothing and the loop moves on.
     */
    public boolean isCaster() {
        if (featCode.contains(21) || featCode.contains(30)) {
            return true;
        } else {
            for (int i = 0; i < classTracker.totalClasses; i++) {
                int currentClass = classTracker.getClass(i);
                int currentLevel = classTracker.getClassLevel(currentClass);
                int currentArchetype = classTracker.getArchetype(currentClass);

                // Races and subraces with spellcasting
                if (raceCode == 1 && (subraceCode == 0 || subraceCode == 2 || subraceCode == 3)) {
                    return true;
                }
                if ((raceCode == 5 && subraceCode == 0) || raceCode == 10 || raceCode == 11) {
                    return true;
                }
                // Classes that cast from level 1
                if (currentClass == 0 || currentClass == 3 || currentClass == 5 || currentClass == 6
                    || currentClass == 10 || currentClass == 11) {
                    return true;
                }
                // Classes and archetypes that gain spellcasting at a later level
                if (currentLevel >= 2 && (currentClass == 8 || currentClass == 9)) {
                    return true;
                }
                // Classes 1, 2 and 7 count only from level 3, and only with archetype 2; any other
                // archetype at any level falls through.
                if (currentLevel >= 3 && currentArchetype == 2 && (currentClass == 1 || currentClass == 2 || currentClass == 7)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an armor tier from 0 to 3, where a higher number means a larger tier. The first
     * class sets the base through the switch, race 0 with subrace 1 lifts a tier below 2 up to 2,
     * each further class can only raise it, and three feat codes can raise it last. Trace: first
     * class 2 gives 1, a second class 9 raises it to 2, and feat 13 then returns 3.
     */
    public int getMaxArmor() {
        int maxArmor;
        int charClass = classTracker.getClass(0);
        int charClassArchetype = classTracker.getArchetype(charClass);

        switch (charClass) {
            case 0:
                if (charClassArchetype == 1 || charClassArchetype == 3 || charClassArchetype == 4 || charClassArchetype == 6) {
                    maxArmor = 3;
                } else {
                    maxArmor = 2;
                }
                break;
            case 1:
                maxArmor = 3;
                break;
            case 2:
                maxArmor = 1;
                break;
            case 3:
            case 7:
            case 10:
                maxArmor = 0;
                break;
            case 4:
            case 6:
            case 9:
                maxArmor = 2;
                break;
            case 5:
                if (charClassArchetype == 1) {
                    maxArmor = 2;
                } else {
                    maxArmor = 1;
                }
                break;
            case 8:
                maxArmor = 3;
                break;
            case 11:
                maxArmor = 1;
                break;
            default:
                maxArmor = 0;
                break;
        }

        // Check race and subrace
        if (maxArmor < 2 && raceCode == 0 && subraceCode == 1) {
            maxArmor = 2;
        }

        // Check Multiclassing
        if (classTracker.totalClasses > 1) {
            for (int i = 1; i < classTracker.totalClasses; i++) {
                charClass = classTracker.getClass(i);
                charClassArchetype = classTracker.getArchetype(charClass);
                switch (charClass) {
                    case 0:
                        if (charClassArchetype == 1 || charClassArchetype == 3 || charClassArchetype == 4 || charClassArchetype == 6) {
                            // Returns 3 at once because no later step can raise the tier above 3,
                            // so the remaining classes and the feat checks are skipped.
                            return 3;
                        } else if (maxArmor < 2) {
                            maxArmor = 2;
                        }
                        break;
                    case 1:
                    case 6:
                    case 8:
                    case 9:
                        if (maxArmor < 2) {
                            maxArmor = 2;
                        }
                        break;
                    case 2:
                    case 10:
                        if (maxArmor < 1) {
                            maxArmor = 1;
                        }
                        break;
                    case 5:
                        if (charClassArchetype == 1) {
                            if (maxArmor < 2) {
                                maxArmor = 2;
                            }
                        } else {
                            if (maxArmor < 1) {
                                maxArmor = 1;
                            }
                        }
                        break;
                }

            }
        }

        // Check feats that grant armor proficiency
        if (maxArmor < 3 && featCode.contains(13)) {
            return 3;
        }
        if (maxArmor < 2 && featCode.contains(25)) {
            return 2;
        }
        if (maxArmor < 1 && featCode.contains(17)) {
            return 1;
        }


        return maxArmor;
    }

    /**
     * Marks all nine sub-objects that carry a saveData flag, and sets every bit of the save mask,
     * so the next save writes everything; customData has no flag set here.
     */
    public void forceFullSave() {
        featCode.saveData = true;
        classTracker.saveData = true;
        weaponList.saveData = true;
        abilityScores.saveData = true;
        skillInfo.saveData = true;
        spellList.saveData = true;
        noteList.saveData = true;
        hitDiceList.saveData = true;
        classResource.saveData = true;
        saveToDB = 0b111111111111;
    }

    /**
     * Bit mask with package-level access, filled with the low twelve bits by both constructors and
     * forceFullSave.
     */
    int saveToDB;

    /**
     * Takes the larger of two estimates, counted from 1 to 9, with 0 meaning no slot. The first is
     * the highest level whose custom slot count is above zero; the second is half the
     * standard-progression caster level, rounded up. Trace: custom slots of 4, 3 and 2 at levels 1
     * to 3 give 3, while a caster level of 7 gives (7+1)/2 = 4, so the result is 4.
     */
    public int getHighestSpellSlot() {
        int[] customSlots = spellList.getAllCustomSlots();
        int highestSlot = 0;

        // Reads nine entries, so getAllCustomSlots must return at least nine values.
        for (int i = 0; i < 9; i++) {
            if (customSlots[i] > 0) {
                highestSlot = i+1;
            }
        }

        // compare with expected highest slot for standard multiclassing
        int calculatedHighestSlot = (customData.getStandardProgressionCasterLevel() + 1)/2;

        highestSlot = Math.max(highestSlot, calculatedHighestSlot);
        return highestSlot;
    }
    /**
     * Converts the 1-based spell level to the 0-based array index; levels outside 1 to 9 give 0
     * instead of an out-of-range read.
     */
    public int getCustomSpellSlotsAtLevel(int level) {
        if (level >= 1 && level <= 9) {
            return spellList.custom_slots[level-1];
        }
        else {
            return 0;
        }
    }
    /**
     * Produces the combined text that updateFeatCodesAndCustomData splits back apart: feat text,
     * then the CustomData separator, then the CustomData text.
     */
    public String printFeatCodeAndCustomData(boolean humanReadable) {
        return featCode.print(humanReadable) + CustomData.separator + customData.print();
    }
    public int getClassLevel(final String className) {
        return customData.getClassLevel(className);
    }
    public boolean hasClassFeature(final String featureName, final String className) {
        // Class features are not stored per class, so the class restriction asks for levels in it.
        return customData.hasClassFeature(featureName) && customData.getClassLevel(className) > 0;
    }
    public boolean hasClassFeature(final String featureName) {
        return customData.hasClassFeature(featureName);
    }
    /**
     * Matches case-insensitively in note slot 1. A direct name match wins first, then the name is
     * sorted into light, medium or heavy and the note must hold that category's phrase. Trace:
     * "Studded Leather Armor" becomes "studded leather armor", loses " armor" to become "studded
     * leather", is found in the light list, and so needs "light armor" in the note.
     */
    public boolean hasArmorProficiency(final String proficiencyName) {
        // Start by checking the Note List (includes custom armor)
        if (noteList.getNote(1).toLowerCase().contains(proficiencyName.toLowerCase())) {
            return true;
        }

        // If not present, checked the standard listings of armor types
        List<String> lightArmor = Arrays.asList("padded","leather","studded leather");
        List<String> mediumArmor = Arrays.asList("hide","chain shirt","scale mail","spiked armor","breastplate","half plate");
        List<String> heavyArmor = Arrays.asList("ring mail","chain mail","splint","plate");

        String lowerCase = proficiencyName.toLowerCase();
        // "spiked armor" is listed in full in the medium list, so stripping " armor" from it would
        // make it match nothing.
        if (!lowerCase.equals("spiked armor")) { // spiked armor keeps its full name
            if (lowerCase.contains(" armor")) { // "spiked armor" is the only armor with "armor" in the default title
                lowerCase = lowerCase.replace(" armor","");
            }
        }
        // Return TRUE if type name is of that category and character has "x armor" in their note listing
        if (lightArmor.contains(lowerCase)) {
            return noteList.getNote(1).toLowerCase().contains("light armor");
        }
        if (mediumArmor.contains(lowerCase)) {
            return noteList.getNote(1).toLowerCase().contains("medium armor");
        }
        // Names outside all three lists return false, even when the note holds a category phrase.
        return heavyArmor.contains(lowerCase) && noteList.getNote(1).toLowerCase().contains("heavy armor");
    }
    /**
     * A direct case-insensitive name match in note slot 2 wins. Otherwise the weapon is looked up
     * by name through the manager, and type 1 needs "simple weapons" and type 2 needs "martial
     * weapons" in the note; any other type, an unknown name or a null manager gives false.
     */
    public boolean hasWeaponProficiency(final String proficiencyName, final CustomManager manager) {
        // Start by checking the Note List (includes custom weapons)
        if (noteList.getNote(2).toLowerCase().contains(proficiencyName.toLowerCase())) {
            return true;
        }
        if (manager == null) {
            Log.i("Weapon Check", "Manager is NULL");
            return false;
        }
        CustomWeapon customWeapon = manager.getCustomWeaponByName(proficiencyName);
        if (customWeapon != null) {
            if (customWeapon.getType() == 1) {
                return noteList.getNote(2).toLowerCase().contains("simple weapons");
            } else if (customWeapon.getType() == 2) {
                return noteList.getNote(2).toLowerCase().contains("martial weapons");
            }
        }
        return false;
    }
    public boolean isClass(final String className) {
        return customData.isClass(className);
    }
    public boolean isRace(final String raceName) {
        return customData.isRace(raceName);
    }
    public boolean isSubrace(final String subraceName) {
        return customData.isSubrace(subraceName);
    }
    public boolean isBackground(final String backgroundName) {
        return customData.isBackground(backgroundName);
    }
    public boolean isArchetype(final String archetypeName) {
        return customData.isArchetype(archetypeName);
    }
    public boolean isArchetype(final String className, final String archetypeName) {
        return customData.isArchetype(className, archetypeName);
    }
    public String getArchetypeNameForClass(final String className) {
        return customData.getArchetypeNameForClass(className);
    }
    public boolean hasArchetypeForClass(final String className) {
        return customData.hasArchetypeForClass(className);
    }
    public void setArchetypeForClass(final CustomClass.CustomArchetype archetype) {
        customData.setArchetypeForClass(archetype);
    }
    /**
     * Display code 303 is the slot that getOffenseResource and setOffenseResourceWithRemaining
     * reach with offense code 2, since they add 301 to the offense code.
     */
    public void showResourceByName(final String resourceName) {
        // Display custom resource
        customData.displayResourceWithCode(resourceName, 303);
    }

    // Special Feature Functions
    public void setOrModifyGlobalAttackBonus(final boolean modify, final int attackBonus, final int applierCode,
                                             final boolean isToHit, final int modifierCode) {
        if (isToHit) {
            customData.setOrModifyGlobalAttackBonus(modify, attackBonus, applierCode, modifierCode);
        } else {
            customData.setOrModifyGlobalDamageBonus(modify, attackBonus, applierCode, modifierCode);
        }
    }
    public void setOrModifyHitPointLevelUpBonus(final boolean modify, final int bonus) {
        customData.setOrModifyHitPointLevelUpBonus(modify, bonus);
    }
    public void setExtraAbilityModifierToInitiative(final int modifier) {
        customData.setExtraAbilityModifierToInitiative(modifier);
    }
    /**
     * With replace true, or with no entry yet for the key, the entry becomes the whole value;
     * otherwise it is added onto the end with nothing between. For example, "abc" followed by
     * appending "def" stores "abcdef".
     */
    public void setOrAppendStoredString(final boolean replace, final String key, final String entry) {
        String initString = "";
        if (!replace && storedStrings.containsKey(key)) {
            initString = storedStrings.get(key);
        }
        initString += entry;
        storedStrings.put(key, initString);
    }
    /**
     * The separator goes only between entries, never before the first: appending "a" and then "b"
     * with ", " stores "a, b". An existing but empty value also gets no separator.
     */
    public void appendStoredStringWithSeparator(final String key, final String entry, final String separator) {
        String initString = "";
        if (storedStrings.containsKey(key)) {
            initString = storedStrings.get(key);
        }
        if (initString.length() > 0) {
            initString += separator;
        }
        initString += entry;
        storedStrings.put(key, initString);
    }

    // Class Feature Functions
    public void addClassFeature(final String classFeature) {
        customData.addClassFeature(classFeature);
    }
    public void removeClassFeature(final String classFeature) {
        customData.removeClassFeature(classFeature);
    }

    // Ability Score Functions
    public void setOrModifyAbilityScoreMax(final boolean modify, final int abilityScore, final int max) {
        customData.setOrModifyAbilityScoreMax(modify, abilityScore, max);
    }

    // Note List Functions
    public void addArmorProficiencies(final List<String> armorList) {
        for (int i = 0; i < armorList.size(); i++) {
            if (!noteList.getNote(1).toLowerCase().contains(armorList.get(i))) {
                noteList.appendNote(1, armorList.get(i) + "\n");
            }
        }
    }
    public void addWeaponProficiencies(final List<String> weaponList) {
        for (int i = 0; i < weaponList.size(); i++) {
            if (!noteList.getNote(2).toLowerCase().contains(weaponList.get(i))) {
                noteList.appendNote(2, weaponList.get(i) + "\n");
            }
        }
    }
    public void addToolProficiencies(final List<String> toolList) {
        for (int i = 0; i < toolList.size(); i++) {
            if (!noteList.getNote(3).toLowerCase().contains(toolList.get(i))) {
                noteList.appendNote(3, toolList.get(i) + "\n");
            }
        }
    }
    public void addLanguagesKnown(final List<String> languageList) {
        for (int i = 0; i < languageList.size(); i++) {
            if (!noteList.getNote(4).toLowerCase().contains(languageList.get(i))) {
                noteList.appendNote(4, languageList.get(i) + "\n");
            }
        }
    }

    /**
     * Adds each of five amounts to note resource slots 0 to 4 by index; an array of any other
     * length is ignored with no change and no error.
     */
    public void addCurrency(int[] coinPurse) {
        if (coinPurse.length == 5) {
            for (int i = 0; i < 5; i++) {
                noteList.setResource(i, noteList.getResource(i) + coinPurse[i]);
            }
        }
    }

    /**
     * Adds one attack row to weaponList. The dice may be swapped for the character's
     * unarmored-strike dice, and the attack ability is chosen between score index 0 and 1. Null
     * lists of remarkable natural attacks or duelist maneuvers are treated as empty.
     */
    public void addWeapon(CustomWeapon weapon, List<CustomWeapon> remarkableNaturalAttack,
                          List<CustomWeapon> duelistManeuvers) {
        // Weapon should never be null, but this is here for safety
        if (weapon == null) {
            return;
        }

        int numDice = weapon.dieNumber;
        int diceSize = weapon.dieSize;

        // Account for remarkable natural attack, only when the unarmored strike die is better
        if ((weapon.name.equalsIgnoreCase("Unarmed Strike") ||
                (remarkableNaturalAttack != null && remarkableNaturalAttack.contains(weapon))) &&
                numDice * diceSize < customData.unarmoredStrikeDieNumber * customData.unarmoredStrikeDieSize) {
            numDice = customData.unarmoredStrikeDieNumber;
            diceSize = customData.unarmoredStrikeDieSize;
        }

        // Check Duelist Maneuvers
        int attackAbility = 0;
        if (weapon.getRange() == 2 ||
                ((weapon.finesse || (duelistManeuvers != null && duelistManeuvers.contains(weapon))) &&
                        abilityScores.getScore(1) > abilityScores.getScore(0))) {
            attackAbility = 1;
        }

        weaponList.addWeapon(weapon.getCapitalizedName(), weapon.getDistanceAsString(), weapon.getDamageTypeCode(),
                attackAbility, numDice, diceSize, weapon.getHanded(), weapon.getRange());
    }
    /**
     * Spell progression 5 is stored in spellList as progression 0 and takes the effective caster
     * level; every other progression is copied as is and uses the plain caster level.
     */
    public void updateCasterLevel() {
        int spellProgression = customData.getSpellProgression();
        if (spellProgression == 5) {
            spellList.progression = 0;
            spellList.caster_level = customData.getEffectiveCasterLevel();
        } else {
            spellList.progression = spellProgression;
            spellList.caster_level = customData.getCasterLevel();
        }
    }
    /**
     * Reverses printFeatCodeAndCustomData. Null input resets both parts to empty text. Otherwise
     * the feat part is the text before the first separator, and the custom part is everything
     * after it, so any later separators stay inside the CustomData text.
     */
    public void updateFeatCodesAndCustomData(final String savedFeatures) {
        String featCodes = "";
        String customData = "";
        if (savedFeatures != null) {
            // Get separate feat and CustomData portions of string, separated by the separator string
            List<String> dividedString = new ArrayList<>(Arrays.asList(savedFeatures.split(com.calletor.testgui.basiccharactersheet.customclasses.CustomData.separator)));

            if (dividedString.size() >= 1) {
                // Retrieve stored features and info
                featCodes = dividedString.get(0);
                if (savedFeatures.length() > dividedString.get(0).length() + 1) { // add 1 to account for the separator char
                    // Cuts at the feat part's length plus one, which steps over exactly one
                    // character of separator; for a feat part of length 5, the CustomData text
                    // starts at index 6.
                    customData = savedFeatures.substring((dividedString.get(0).length()) + 1);
                }
            }
        }
        this.featCode = new characterFeats(featCodes);
        this.customData = new CustomData(customData);
    }
    /**
     * Maps the dexterity cap to an armor type: 0 gives 3, 1 to 9 gives 2, and any other value
     * gives 1 when the armor bonus is above 10, else 0. The defaults of maxDex 10 and armorBonus
     * 10 give 0, while maxDex 10 with armorBonus 13 gives 1.
     */
    public int getArmorTypeValueFromMaxDex() {
        int armorType = 0;
        if (maxDex == 0) armorType = 3;
        else if (maxDex > 0 && maxDex < 10) armorType = 2;
        else { // Max Dex of 10 means behavior is unpredictable, so we infer from armor bonus
            if (armorBonus > 10) {
                armorType = 1;
            }
        }
        return armorType;
    }
    /**
     * The resource getters below turn the code into a name and read the matching CustomData entry;
     * a missing entry reads as 0, or as empty text for the name.
     */
    public int getResourceValue(final int resourceCode) {
        String resourceName = getResourceNameByCode(resourceCode);
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        return resource == null ? 0 : resource.max;
    }
    /**
     * The setters below create a missing entry before writing, and return false when they had to
     * create it and true when it already existed.
     */
    public boolean setResourceValue(final int resourceCode, final int resourceValue) {
        boolean resourceValueExisted = true;
        String resourceName = getResourceNameByCode(resourceCode);
        if (!customData.hasResource(resourceName)) {
            customData.addResource(resourceName);
            resourceValueExisted = false;
        }
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        resource.max = resourceValue;
        return resourceValueExisted;
    }
    public int getResourceRemaining(final int resourceCode) {
        String resourceName = getResourceNameByCode(resourceCode);
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        return resource == null ? 0 : resource.current;
    }
    public boolean setResourceRemaining(final int resourceCode, final int resourceRemaining) {
        boolean resourceRemainingExisted = true;
        String resourceName = getResourceNameByCode(resourceCode);
        if (!customData.hasResource(resourceName)) {
            customData.addResource(resourceName);
            resourceRemainingExisted = false;
        }
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        // Set current to provided value
        resource.current = resourceRemaining;
        return resourceRemainingExisted;
    }
    /**
     * Unlike the other setters, this takes no value and sets the entry's current count from its
     * own maximum through setCurrentToMax.
     */
    public boolean setResourceRemainingToMax(final int resourceCode) {
        boolean resourceRemainingExisted = true;
        String resourceName = getResourceNameByCode(resourceCode);
        if (!customData.hasResource(resourceName)) {
            customData.addResource(resourceName);
            resourceRemainingExisted = false;
        }
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        // Set current to MAX
        resource.setCurrentToMax();
        return resourceRemainingExisted;
    }
    public int getResourceExtra(final int resourceCode) {
        String resourceName = getResourceNameByCode(resourceCode);
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        return resource == null ? 0 : resource.dieSize;
    }
    public boolean setResourceExtra(final int resourceCode, final int resourceExtra) {
        boolean resourceExtraExisted = true;
        String resourceName = getResourceNameByCode(resourceCode);
        if (!customData.hasResource(resourceName)) {
            customData.addResource(resourceName);
            resourceExtraExisted = false;
        }
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        resource.dieSize = resourceExtra;
        return resourceExtraExisted;
    }
    public String getResourceName(final int resourceCode) {
        String resourceName = getResourceNameByCode(resourceCode);
        CustomData.ResourceEntry resource = customData.getResourceByName(resourceName);
        return resource == null ? "" : resource.getDisplayName();
    }
    /**
     * Unlike the other setters, this does not create a missing entry; it returns false and changes
     * nothing.
     */
    public boolean setResourceName(final int resourceCode, final String name) {
        CustomData.ResourceEntry resource = customData.getResourceByName(getResourceNameByCode(resourceCode));
        if (resource == null) return false;
        resource.displayName = name;
        return true;
    }
    /**
     * Looks the entry up by display code rather than by name; only type code 0 counts as
     * spendable, and a missing entry gives false.
     */
    public boolean getResourceWithDisplayCodeIsSpendable(final int displayCode) {
        CustomData.ResourceEntry resource = customData.getResourceEntryWithDisplayCode(displayCode);
        if (resource != null) {
            return resource.typeCode == 0; // code 0 = SPENDABLE; code 1 = TRACKABLE
        }
        else {
            return false;
        }
    }
    public boolean setOffenseResource(final int offenseCode, final int resourceCode) {
        return true;
    }
    /**
     * Reverses the display-code mapping: offense code n is display code n + 301, and the entry's
     * name is compared case-insensitively with the names for codes 1 to 12. Trace: offense code 2
     * reads display code 303, and an entry named "ki points" returns 8. Custom names or no entry
     * give 0.
     */
    public int getOffenseResource(final int offenseCode) {
        final int displayCode = offenseCode + 301;
        CustomData.ResourceEntry resource = customData.getResourceEntryWithDisplayCode(displayCode);
        if (resource != null) {
            for (int i = 1; i < 13; i++) {
                String possiblePrimaryResource = getResourceNameByCode(i);
                if (possiblePrimaryResource.equalsIgnoreCase(resource.name)) {
                    return i;
                }
            }
        }
        return 0;
    }
    /**
     * Accepts offense codes 0 to 2 only, which become display codes 301 to 303, and a resource
     * code that maps to a name. It creates the entry if needed, sets both maximum and current to
     * the given value, and then registers the display code.
     */
    public boolean setOffenseResourceWithRemaining(int offenseCode, int resourceCode, int initialValue) {
        if (offenseCode < 0 || offenseCode > 2) {
            return false;
        }
        String resourceName = getResourceNameByCode(resourceCode);
        if (resourceName.isEmpty()) {
            return false;
        }
        // Check if resource exists
        if (!customData.hasResource(resourceName)) {
            customData.addResource(resourceName);
        }
        CustomData.ResourceEntry resource = customData.getResourceByName(getResourceNameByCode(resourceCode));
        if (resource == null) {
            return false;
        }
        // Set max and current to provided value
        resource.max = initialValue;
        resource.current = initialValue;

        // Register Display Code
        customData.displayResourceWithCode(resourceName, offenseCode+301);
        return true;
    }
    /**
     * Codes 1 to 12 map to fixed names; any other code, including 0 and negative numbers, returns
     * empty text, which callers such as setOffenseResourceWithRemaining treat as no resource.
     */
    public String getResourceNameByCode(final int resourceCode) {
        // Resource Codes:
        // 0, none
        // 1, rage - may change uses based on level (max)
        // 2, inspiration - may change uses based on ability mod (max)
        // 3, channel divinity - may change uses based on level (max)
        // 4, wild shape - no uses change (max)
        // 5, action surge - may change uses based on level (max)
        // 6, indomitable - may change uses based on level (max)
        // 7, superiority dice - maybe change number of "uses" based on level and size of the die (max and extra)
        // 8, ki points - change max by display as current/max
        // 9, Cleansing Touch
        // 10, lay on hands - change max by paladin level
        // 11, Sneak Attack
        // 12, Sorcery points - change max by level
        String returnValue = "";
        if (resourceCode == 1) {
            returnValue = "Rage";
        } else if (resourceCode == 2) {
            returnValue = "Inspiration";
        } else if (resourceCode == 3) {
            returnValue = "Channel Divinity";
        } else if (resourceCode == 4) {
            returnValue = "Wild Shape";
        } else if (resourceCode == 5) {
            returnValue = "Action Surge";
        } else if (resourceCode == 6) {
            returnValue = "Indomitable";
        } else if (resourceCode == 7) {
            returnValue = "Superiority Dice";
        } else if (resourceCode == 8) {
            returnValue = "Ki Points";
        } else if (resourceCode == 9) {
            returnValue = "Cleansing Touch";
        } else if (resourceCode == 10) {
            returnValue = "Lay on Hands";
        } else if (resourceCode == 11) {
            returnValue = "Sneak Attack";
        } else if (resourceCode == 12) {
            returnValue = "Sorcery Points";
        }
        return returnValue;
    }
    public List<String> getListOfResourcesToDisplay() {
        return customData.getListOfResourceNames();
    }
    /**
     * Moves every entry of the older characterResources list into CustomData, then empties the
     * list, so a second call returns at once. Ids 1 to 12 take their standard name and any other
     * id keeps its stored name; value, extra and remaining become max, dieSize and current.
     */
    public void transferResourcesToCustomData() {
        if (classResource.data.size() <= 0) return;

        String customResource3Name = "";
        for (int i = 0; i < classResource.data.size(); i++) {
            characterResources.resource oldResource = classResource.data.get(i);
            CustomData.ResourceEntry newResourceEntry = new CustomData.ResourceEntry();

            // Handle known resources first (we mark sneak attack resources as trackable)
            if (oldResource.id > 0 && oldResource.id < 13) {
                newResourceEntry.name = getResourceNameByCode(oldResource.id);
                // Code 11 is the only known code marked type 1, trackable; every other entry keeps
                // the type a new ResourceEntry starts with.
                if (oldResource.id == 11) {
                    newResourceEntry.typeCode = 1; // change to TRACKABLE
                }
            }
            else {
                // remaining resources are custom
                newResourceEntry.name = oldResource.name;
                // Overwritten on each custom entry, so after the loop it holds the name of the
                // last custom entry in list order.
                customResource3Name = oldResource.name;
            }

            newResourceEntry.max = oldResource.value;
            newResourceEntry.dieSize = oldResource.extra;
            newResourceEntry.current = oldResource.remaining;

            // Update custom resource list
            customData.getResourceList().add(newResourceEntry);
        }

        // set the correct custom resource for secondary offense resource code
        if (classResource.offense[2] > 0) {
            String customResourceName = classResource.offense[2] < 13 ? getResourceNameByCode(classResource.offense[2]) : customResource3Name;
            customData.displayResourceWithCode(customResourceName, 303);
        }
        else {
            // Remove display code if it exists
            CustomData.ResourceEntry customResource = customData.getResourceEntryWithDisplayCode(303);
            if (customResource != null) {
                customResource.displayCode = -1;
            }
        }
        // Clearing comes after the display step, because that step depends on the names gathered
        // in the loop above.
        classResource.data.clear();
    }
}
