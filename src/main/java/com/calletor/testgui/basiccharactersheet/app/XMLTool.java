/*
 * Converts a character object to and from a flat tagged text made with XMLParser, and reads such
 * text back by plain substring search. Export writes a version tag followed by one tag per scalar
 * field, with each sub-object's own serialized text nested as tag content. Import reads the
 * version first and, when it is at least 1, overwrites the character's fields and rebuilds its
 * sub-objects from the matching tags. A second reader returns the same tags as a string map
 * instead of touching a character. Both readers share getTagValue and safeParseInt, so missing or
 * malformed tags quietly become empty strings or 0 rather than errors.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.content.Context;
import android.widget.Toast;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;
import com.calletor.testgui.basiccharactersheet.util.XMLParser;

import java.util.HashMap;

/**
 * Holds no character state of its own, so one instance can be reused across exports and imports;
 * the only stored value is the Context used for user messages.
 */
public class XMLTool {

    /**
     * Used only to show the load-failure Toast; it may be null, in which case a failed load is
     * silent.
     */
    Context application;

    public XMLTool(Context application) {
        this.application = application;
    }

    /**
     * Writes a summary sheet from the character's note list, resources and ability scores, using
     * fixed indexes into those lists. For example, tag name reads note 15 and level reads note 16,
     * while experience reads resource 5 and coins read resources 0 to 4. Scores, save
     * proficiencies and save bonuses are each read for indexes 0 to 5 in the order strength,
     * dexterity, constitution, intelligence, wisdom, charisma.
     */
    public String characterToXMLCharacterSheet(character sheet, int version) {
        String returnString;
        XMLParser sheetWriter = new XMLParser();
        sheetWriter.startNewFile();
        sheetWriter.startTag("character", true);
        sheetWriter.addTagWithText("version", Integer.toString(version));
        sheetWriter.addTagWithText("name", sheet.noteList.getNote(15));
        sheetWriter.addTagWithText("level", sheet.noteList.getNote(16));
        sheetWriter.addTagWithText("class", sheet.noteList.getNote(7));
        sheetWriter.addTagWithText("race", sheet.noteList.getNote(8));
        sheetWriter.addTagWithText("background", sheet.noteList.getNote(9));
        sheetWriter.addTagWithText("alignment", sheet.noteList.getNote(10));
        sheetWriter.addTagWithText("experience", Integer.toString(sheet.noteList.getResource(5)));
        sheetWriter.addTagWithText("features", sheet.noteList.getNote(0));
        sheetWriter.addTagWithText("armor_proficiencies", sheet.noteList.getNote(1));
        sheetWriter.addTagWithText("weapon_proficiencies", sheet.noteList.getNote(2));
        sheetWriter.addTagWithText("tool_proficiencies", sheet.noteList.getNote(3));
        sheetWriter.addTagWithText("languages", sheet.noteList.getNote(4));
        sheetWriter.addTagWithText("equipment", sheet.noteList.getNote(5));
        sheetWriter.addTagWithText("copper", Integer.toString(sheet.noteList.getResource(0)));
        sheetWriter.addTagWithText("silver", Integer.toString(sheet.noteList.getResource(1)));
        sheetWriter.addTagWithText("electrum", Integer.toString(sheet.noteList.getResource(2)));
        sheetWriter.addTagWithText("gold", Integer.toString(sheet.noteList.getResource(3)));
        sheetWriter.addTagWithText("platinum", Integer.toString(sheet.noteList.getResource(4)));
        sheetWriter.addTagWithText("notes", sheet.noteList.getNote(6));
        sheetWriter.addTagWithText("personality_traits", sheet.noteList.getNote(11));
        sheetWriter.addTagWithText("ideals", sheet.noteList.getNote(12));
        sheetWriter.addTagWithText("bonds", sheet.noteList.getNote(13));
        sheetWriter.addTagWithText("flaws", sheet.noteList.getNote(14));
        sheetWriter.addTagWithText("strength_score", Integer.toString(sheet.abilityScores.getScore(0)));
        sheetWriter.addTagWithText("dexterity_score", Integer.toString(sheet.abilityScores.getScore(1)));
        sheetWriter.addTagWithText("constitution_score", Integer.toString(sheet.abilityScores.getScore(2)));
        sheetWriter.addTagWithText("intelligence_score", Integer.toString(sheet.abilityScores.getScore(3)));
        sheetWriter.addTagWithText("wisdom_score", Integer.toString(sheet.abilityScores.getScore(4)));
        sheetWriter.addTagWithText("charisma_score", Integer.toString(sheet.abilityScores.getScore(5)));
        sheetWriter.addTagWithText("strength_proficiency", Boolean.toString(sheet.abilityScores.getSave(0)));
        sheetWriter.addTagWithText("dexterity_proficiency", Boolean.toString(sheet.abilityScores.getSave(1)));
        sheetWriter.addTagWithText("constitution_proficiency", Boolean.toString(sheet.abilityScores.getSave(2)));
        sheetWriter.addTagWithText("intelligence_proficiency", Boolean.toString(sheet.abilityScores.getSave(3)));
        sheetWriter.addTagWithText("wisdom_proficiency", Boolean.toString(sheet.abilityScores.getSave(4)));
        sheetWriter.addTagWithText("charisma_proficiency", Boolean.toString(sheet.abilityScores.getSave(5)));
        sheetWriter.addTagWithText("strength_save_bonus", Integer.toString(sheet.abilityScores.getBonus(0)));
        sheetWriter.addTagWithText("dexterity_save_bonus", Integer.toString(sheet.abilityScores.getBonus(1)));
        sheetWriter.addTagWithText("constitution_save_bonus", Integer.toString(sheet.abilityScores.getBonus(2)));
        sheetWriter.addTagWithText("intelligence_save_bonus", Integer.toString(sheet.abilityScores.getBonus(3)));
        sheetWriter.addTagWithText("wisdom_save_bonus", Integer.toString(sheet.abilityScores.getBonus(4)));
        sheetWriter.addTagWithText("charisma_save_bonus", Integer.toString(sheet.abilityScores.getBonus(5)));
        sheetWriter.addTagWithText("ability_to_all_saves", Integer.toString(sheet.abilityScores.getAbilityToAllSaves()));
        returnString = "";
        return returnString;
    }

    /**
     * Produces the full save text that updateCharacterWithXML and xmlStringToHashMap read back;
     * every tag name written here must match the name those readers search for, or the value loads
     * as 0 or empty. The version tag is written first so that it is the first "version" found when
     * reading, before any nested sub-object text.
     */
    public String exportCharacterToXML(character toSave, int version) {
        String returnString;
        XMLParser characterWriter = new XMLParser();
        characterWriter.startNewFile();
        characterWriter.startTag("character", true);
        characterWriter.addTagWithText("version", Integer.toString(version));
        characterWriter.addTagWithText("initMiscMod", Integer.toString(toSave.initMiscMod));
        characterWriter.addTagWithText("improvedInitiative", Integer.toString(toSave.improvedInitiative));
        characterWriter.addTagWithText("currentHealth", Integer.toString(toSave.currentHealth));
        characterWriter.addTagWithText("maxHealth", Integer.toString(toSave.maxHealth));
        characterWriter.addTagWithText("currentTempHP", Integer.toString(toSave.currentTempHP));
        characterWriter.addTagWithText("armorBonus", Integer.toString(toSave.armorBonus));
        characterWriter.addTagWithText("shieldBonus", Integer.toString(toSave.shieldBonus));
        characterWriter.addTagWithText("miscArmorBonus", Integer.toString(toSave.miscArmorBonus));
        characterWriter.addTagWithText("maxDex", Integer.toString(toSave.maxDex));
        characterWriter.addTagWithText("proficiencyBonus", Integer.toString(toSave.proficiencyBonus));
        characterWriter.addTagWithText("miscSpellAttackBonus", Integer.toString(toSave.miscSpellAttackBonus));
        characterWriter.addTagWithText("miscSpellDCBonus", Integer.toString(toSave.miscSpellDCBonus));
        characterWriter.addTagWithText("castingStatCode", Integer.toString(toSave.castingStatCode));
        characterWriter.addTagWithText("offenseAbilityDisplay", Integer.toString(toSave.offenseAbilityDisplay));
        characterWriter.addTagWithText("deathSaveSuccesses", Integer.toString(toSave.deathSaveSuccesses));
        characterWriter.addTagWithText("deathSaveFailures", Integer.toString(toSave.deathSaveFailures));
        characterWriter.addTagWithText("showDeathSaves", Boolean.toString(toSave.showDeathSaves));
        characterWriter.addTagWithText("baseSpeed", Integer.toString(toSave.baseSpeed));
        characterWriter.addTagWithText("speedMiscMod", Integer.toString(toSave.speedMiscMod));
        characterWriter.addTagWithText("movementMode", toSave.movementMode);
        characterWriter.addTagWithText("raceCode", Integer.toString(toSave.raceCode));
        characterWriter.addTagWithText("subraceCode", Integer.toString(toSave.subraceCode));
        characterWriter.addTagWithText("backgroundCode", Integer.toString(toSave.backgroundCode));
        // Writes exactly five tags, pagePosition0 to pagePosition4, which the readers validate
        // together as one set.
        for (int i = 0; i < 5; i++) {
            characterWriter.addTagWithText("pagePosition" + Integer.toString(i), Integer.toString(toSave.pagePosition[i]));
        }
        characterWriter.addTagWithText("unarmoredDefense", Integer.toString(toSave.unarmoredDefense));
        // featCode and classData are stored as separate tags here; the readers rejoin them with
        // CustomData.separator before handing them back to the character.
        characterWriter.addTagWithText("featCode", toSave.featCode.print(false));
        characterWriter.addTagWithText("classData", toSave.customData.print());
        characterWriter.addTagWithText("multiclassFeatures", toSave.classTracker.print(false));
        characterWriter.addTagWithText("weaponList", toSave.weaponList.print(false));
        characterWriter.addTagWithText("abilityScores", toSave.abilityScores.print(false));
        characterWriter.addTagWithText("skillInfo", toSave.skillInfo.print(false));
        characterWriter.addTagWithText("spellList", toSave.spellList.print(false));
        characterWriter.addTagWithText("noteList", toSave.noteList.print(false));
        characterWriter.addTagWithText("hitDiceList", toSave.hitDiceList.print(false));
        characterWriter.addTagWithText("classResource", toSave.classResource.print(false));
        characterWriter.endTag("character");
        // The writer's accumulated file text after the closing tag is the method's result.
        returnString = characterWriter.file;
        return returnString;
    }

    /**
     * Overwrites activeEdit in place from save text. Scalar fields are parsed one by one, page
     * positions are validated as a group, and each sub-object is replaced by a new one built from
     * its tag text. Any reference held elsewhere to an old sub-object therefore no longer reflects
     * the character after this call.
     */
    public void updateCharacterWithXML(character activeEdit, String xml) {
        // check version/compatiblity
        int version = safeParseInt(getTagValue(xml, "version"));
        // A missing or non-numeric version tag parses to 0, so text without a version is treated
        // as an invalid character and nothing in activeEdit is changed.
        if (version >= 1) {
            int value;
            // Each missing or malformed numeric tag sets its field to 0 rather than keeping the
            // previous value.
            activeEdit.initMiscMod = safeParseInt(getTagValue(xml, "initMiscMod"));
            activeEdit.improvedInitiative = safeParseInt(getTagValue(xml, "improvedInitiative"));
            activeEdit.currentHealth = safeParseInt(getTagValue(xml, "currentHealth"));
            activeEdit.maxHealth = safeParseInt(getTagValue(xml, "maxHealth"));
            activeEdit.currentTempHP = safeParseInt(getTagValue(xml, "currentTempHP"));
            activeEdit.armorBonus = safeParseInt(getTagValue(xml, "armorBonus"));
            activeEdit.shieldBonus = safeParseInt(getTagValue(xml, "shieldBonus"));
            activeEdit.miscArmorBonus = safeParseInt(getTagValue(xml, "miscArmorBonus"));
            activeEdit.maxDex = safeParseInt(getTagValue(xml, "maxDex"));
            activeEdit.proficiencyBonus = safeParseInt(getTagValue(xml, "proficiencyBonus"));
            activeEdit.miscSpellAttackBonus = safeParseInt(getTagValue(xml, "miscSpellAttackBonus"));
            activeEdit.miscSpellDCBonus = safeParseInt(getTagValue(xml, "miscSpellDCBonus"));
            activeEdit.castingStatCode = safeParseInt(getTagValue(xml, "castingStatCode"));
            activeEdit.offenseAbilityDisplay = safeParseInt(getTagValue(xml, "offenseAbilityDisplay"));
            activeEdit.deathSaveSuccesses = safeParseInt(getTagValue(xml, "deathSaveSuccesses"));
            activeEdit.deathSaveFailures = safeParseInt(getTagValue(xml, "deathSaveFailures"));
            // Boolean.parseBoolean gives true only for "true" in any letter case; a missing tag or
            // any other text gives false.
            activeEdit.showDeathSaves = Boolean.parseBoolean(getTagValue(xml, "showDeathSaves"));
            activeEdit.baseSpeed = safeParseInt(getTagValue(xml, "baseSpeed"));
            activeEdit.speedMiscMod = safeParseInt(getTagValue(xml, "speedMiscMod"));
            // Stored as raw text; a missing tag sets the mode to an empty string.
            activeEdit.movementMode = getTagValue(xml, "movementMode");
            activeEdit.raceCode = safeParseInt(getTagValue(xml, "raceCode"));
            activeEdit.subraceCode = safeParseInt(getTagValue(xml, "subraceCode"));
            activeEdit.backgroundCode = safeParseInt(getTagValue(xml, "backgroundCode"));
            // checks pagePosition list for valid entry in case of corruption
            int[] pagePosRead = new int[5];
            // Starts from all zeros so that entries after an early invalid value stay 0, although
            // the reset below replaces them anyway in that case.
            pagePosRead[0] = 0;
            pagePosRead[1] = 0;
            pagePosRead[2] = 0;
            pagePosRead[3] = 0;
            pagePosRead[4] = 0;
            // A set is accepted only when every entry is a nonzero value from -5 to 5 and the
            // absolute values add up to 15, as 1 through 5 do; for example 2, -1, 3, 5, 4 sums to
            // 15 and is kept, signs included.
            boolean legalPage = true;
            int diff = 0;
            for (int i = 0; i < 5; i++) {
                // A missing tag parses to 0, which counts as invalid and triggers the default
                // order.
                value = safeParseInt(getTagValue(xml, "pagePosition" + Integer.toString(i)));
                pagePosRead[i] = value;
                if ((value == 0) || (value > 5) || (value < -5)) { // invalid page code
                    // Setting i to 5 ends the loop after this pass, because the increment makes it
                    // 6; later entries are not read.
                    i = 5; // terminate loop
                    legalPage = false;
                } else {
                    // Sums absolute values so negative entries count the same as positive ones;
                    // for example 1, 2, 3, 4, 6 is rejected at the 6 before this sum matters,
                    // while 1, 2, 3, 4, 4 reaches a total of 14 and is rejected below.
                    diff += Math.abs(value);
                }
            }
            // Any rejected set is replaced as a whole with the default order 1, 2, 3, 4, 5 rather
            // than being partly kept.
            if (!legalPage || (diff != 15)) {
                for (int i = 0; i < 5; i++) {
                    pagePosRead[i] = i + 1;
                }
            }
            for (int i = 0; i < 5; i++) {
                activeEdit.pagePosition[i] = pagePosRead[i];
            }
            activeEdit.unarmoredDefense = safeParseInt(getTagValue(xml, "unarmoredDefense"));
            // The separator is always inserted, even when classData is empty, so the character
            // receives featCode, then the separator, then an empty remainder.
            activeEdit.updateFeatCodesAndCustomData(getTagValue(xml, "featCode") + CustomData.separator + getTagValue(xml, "classData"));
            // Each sub-object is constructed from its own tag text; an absent tag passes an empty
            // string to that constructor.
            activeEdit.classTracker = new multiclassData(getTagValue(xml, "multiclassFeatures"));
            activeEdit.weaponList = new attackPane(getTagValue(xml, "weaponList"));
            activeEdit.abilityScores = new characterStats(getTagValue(xml, "abilityScores"));
            activeEdit.skillInfo = new characterSkills(getTagValue(xml, "skillInfo"));
            activeEdit.spellList = new characterSpells(getTagValue(xml, "spellList"));
            activeEdit.noteList = new characterNotes(getTagValue(xml, "noteList"));
            activeEdit.hitDiceList = new characterHitDice(getTagValue(xml, "hitDiceList"));
            activeEdit.classResource = new characterResources(getTagValue(xml, "classResource"));
        } else { // load failed: invalid character
            // The Toast is the only sign of failure; the method returns normally and the caller
            // cannot tell whether the load happened.
            if (application != null) {
                Toast.makeText(application, "Failed to load: Invalid character format",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads save text into a map of tag names to raw strings, without building a character. Only
     * the page positions are parsed and validated; every other value is copied as text, so a
     * non-numeric value passes through unchanged. The index argument is stored as a 1-based
     * dataId; for example index 0 becomes "1".
     */
    public HashMap<String, String> xmlStringToHashMap(String xml, int index) {
        HashMap<String, String> returnMap = new HashMap<String, String>();

        // check version/compatiblity
        int version = safeParseInt(getTagValue(xml, "version"));
        // When the version is below 1 or missing, an empty map is returned, so callers can check
        // for emptiness to detect a rejected input.
        if (version >= 1) {
            int value;
            returnMap.put("dataId", Integer.toString(index + 1));
            returnMap.put("initMiscMod", getTagValue(xml, "initMiscMod"));
            returnMap.put("improvedInitiative", getTagValue(xml, "improvedInitiative"));
            returnMap.put("currentHealth", getTagValue(xml, "currentHealth"));
            returnMap.put("maxHealth", getTagValue(xml, "maxHealth"));
            returnMap.put("currentTempHP", getTagValue(xml, "currentTempHP"));
            returnMap.put("armorBonus", getTagValue(xml, "armorBonus"));
            returnMap.put("shieldBonus", getTagValue(xml, "shieldBonus"));
            returnMap.put("miscArmorBonus", getTagValue(xml, "miscArmorBonus"));
            returnMap.put("maxDex", getTagValue(xml, "maxDex"));
            returnMap.put("proficiencyBonus", getTagValue(xml, "proficiencyBonus"));
            returnMap.put("miscSpellAttackBonus", getTagValue(xml, "miscSpellAttackBonus"));
            returnMap.put("miscSpellDCBonus", getTagValue(xml, "miscSpellDCBonus"));
            returnMap.put("castingStatCode", getTagValue(xml, "castingStatCode"));
            returnMap.put("offenseAbilityDisplay", getTagValue(xml, "offenseAbilityDisplay"));
            returnMap.put("deathSaveSuccesses", getTagValue(xml, "deathSaveSuccesses"));
            returnMap.put("deathSaveFailures", getTagValue(xml, "deathSaveFailures"));
            returnMap.put("showDeathSaves", getTagValue(xml, "showDeathSaves"));
            returnMap.put("baseSpeed", getTagValue(xml, "baseSpeed"));
            returnMap.put("speedMiscMod", getTagValue(xml, "speedMiscMod"));
            returnMap.put("movementMode", getTagValue(xml, "movementMode"));
            returnMap.put("raceCode", getTagValue(xml, "raceCode"));
            returnMap.put("subraceCode", getTagValue(xml, "subraceCode"));
            returnMap.put("backgroundCode", getTagValue(xml, "backgroundCode"));
            // checks pagePosition list for valid entry in case of corruption
            int[] pagePosRead = new int[5];
            pagePosRead[0] = 0;
            pagePosRead[1] = 0;
            pagePosRead[2] = 0;
            pagePosRead[3] = 0;
            pagePosRead[4] = 0;
            boolean legalPage = true;
            int diff = 0;
            // Uses the same page-position rules as updateCharacterWithXML, so both readers accept
            // and reject the same sets and fall back to the same default order.
            for (int i = 0; i < 5; i++) {
                value = safeParseInt(getTagValue(xml, "pagePosition" + Integer.toString(i)));
                pagePosRead[i] = value;
                if ((value == 0) || (value > 5) || (value < -5)) { // invalid page code
                    i = 5; // terminate loop
                    legalPage = false;
                } else {
                    diff += Math.abs(value);
                }
            }
            if (!legalPage || (diff != 15)) {
                for (int i = 0; i < 5; i++) {
                    pagePosRead[i] = i + 1;
                }
            }
            for (int i = 0; i < 5; i++) {
                // The validated positions are written back as text, so a rejected set appears here
                // as "1" to "5".
                returnMap.put("pagePosition" + Integer.toString(i), Integer.toString(pagePosRead[i]));
            }
            returnMap.put("unarmoredDefense", getTagValue(xml, "unarmoredDefense"));
            // writes class data code if there is any non-featcode data saved in it
            String featRead = getTagValue(xml, "featCode");
            String classRead = getTagValue(xml, "classData");
            if (classRead.length() > 0) {
                featRead = featRead + CustomData.separator + classRead;
            }
            returnMap.put("featCode", featRead);
            returnMap.put("multiclassFeatures", getTagValue(xml, "multiclassFeatures"));
            returnMap.put("weaponList", getTagValue(xml, "weaponList"));
            returnMap.put("abilityScores", getTagValue(xml, "abilityScores"));
            returnMap.put("skillInfo", getTagValue(xml, "skillInfo"));
            returnMap.put("spellList", getTagValue(xml, "spellList"));
            returnMap.put("noteList", getTagValue(xml, "noteList"));
            returnMap.put("hitDiceList", getTagValue(xml, "hitDiceList"));
            returnMap.put("classResource", getTagValue(xml, "classResource"));
        } // compatibility
        // The map returned is newly created on each call, so the caller may modify it freely.
        return returnMap;
    }

    /**
     * Finds the text between the first opening tag of this name and the next matching closing tag
     * after it. Attributes, nesting of the same tag name and entity text are not handled, so only
     * the first occurrence counts; an absent opening or closing tag gives an empty string.
     */
    private String getTagValue(String xml, String tag) {
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        int valueStart = xml.indexOf(openTag);
        if (valueStart >= 0) {
            // Skips past the opening tag, whose length is the tag name plus the two angle
            // brackets; for "maxDex" that is 6 + 2 = 8 characters.
            valueStart += tag.length() + 2;
            // Searching from valueStart keeps a closing tag that appears earlier in the text from
            // being matched.
            int valueEnd = xml.indexOf(closeTag, valueStart);
            if (valueEnd >= 0) {
                return xml.substring(valueStart, valueEnd);
            }
        }
        return "";
    }

    /**
     * Converts tag text to an int, giving 0 for anything Integer.parseInt rejects: empty text,
     * surrounding spaces, non-digits, or values beyond the int range such as "2147483648". Callers
     * therefore cannot tell a stored 0 from a missing or corrupt value.
     */
    public int safeParseInt(String parse) {
        try {
            return Integer.parseInt(parse);
        } catch (NumberFormatException e) {
            // Returning 0 here is what makes a missing version tag fail the version check in both
            // readers.
            return 0;
        }
    }
}
