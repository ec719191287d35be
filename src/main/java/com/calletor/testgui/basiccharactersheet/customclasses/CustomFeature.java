/*
 * Turns user-authored JSON effects into objects that change a character sheet and can write
 * themselves back as JSON. parseJSONObjectIntoCustomFeature is the single entry point: it probes
 * known keys in a fixed order and builds the first match as a CustomFeature or one of its nested
 * subclasses. Most of these keep the key they were parsed from in name and its argument or target
 * in text; a menu keeps its own name there. performFeatureChange later dispatches on name
 * case-insensitively and reaches the character through the manager's getCharacter, while
 * getCustomFeatureAsJSON reproduces the shape the parser reads. Menus, dialogs, shared features
 * and menu entries call the same parser for their nested effect lists, and text arguments are
 * CustomString trees resolved only when an effect is applied.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFeature
{
    /**
     * Key that the performFeatureChange overrides dispatch on, case-insensitively; for most
     * features it is the lower-case JSON key listed in the parser's key tables.
     */
    String name;
    /**
     * Argument of the effect: an ability, skill or currency name for keyed effects, a resource or
     * stored-string name, or the raw string value of a single-string effect.
     */
    String text;
    int value;

    /**
     * Array position is the code passed to the character. Some effects pass it as is (strength 0,
     * charisma 5) and others add one (strength 1), so reordering changes both schemes at once.
     */
    static String[] abilityStrings = {
            "strength", "dexterity", "constitution",
            "intelligence", "wisdom", "charisma"
    };

    /**
     * Position is the skill index handed to skillInfo, from 0 for athletics to 17 for persuasion;
     * initiative is addressed separately as index 18, right after this range.
     */
    static String[] skillStrings = {
            "athletics", "acrobatics", "sleight of hand", "stealth",
            "arcana", "history", "investigation", "nature",
            "religion", "animal handling", "insight", "medicine",
            "perception", "survival", "deception", "intimidation",
            "performance", "persuasion"
    };

    /**
     * Position is the currency index given to noteList.setResource and getResource, so "gp" is 3
     * and "pp" is 4.
     */
    static String[] currencyStrings = {
            "cp", "sp", "ep", "gp", "pp"
    };

    /**
     * Fields start as empty strings rather than null, so the serializers' isEmpty checks and the
     * equalsIgnoreCase dispatch need no null handling.
     */
    public CustomFeature()
    {
        name = "";
        text = "";
        value = 0;
    }

    public CustomFeature(String featureName, String featureText)
    {
        name = featureName;
        text = featureText;
        value = 0;
    }

    /**
     * Writes the single pair {name: text}, the shape the parser accepts for single-string keys, so
     * a feature named "showresource" with text "Ki" comes back as {"showresource":"Ki"}. A
     * JSONException is printed and the object built so far is returned.
     */
    public JSONObject getCustomFeatureAsJSON()
    {
        JSONObject ret = new JSONObject();
        try {
            ret.put(name, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Applies a single-string effect by comparing name with each known key and interpreting text.
     * Returning true means the effect finished at once; the ability-score dialog branch returns
     * false and the menu branches pass on the manager's answer. A name or text that matches
     * nothing leaves the character untouched and still returns true. Example: name
     * "setspellcastingability" with text "Wisdom" matches index 4 and stores 4, while
     * "setabilitymodifiertoallsaves" with "Wisdom" passes 5.
     */
    public boolean performFeatureChange(CustomManager m)
    {
        if (name.equalsIgnoreCase("setextraabilitymodifiertoarmorclass"))
        {
            for (int i = 0; i < abilityStrings.length; i++) {
                if (text.equalsIgnoreCase(abilityStrings[i])) {
                    // Stores the one-based position, so "dexterity" gives 2.
                    m.getCharacter().unarmoredDefense = i + 1;
                    break;
                }
            }
        }
        else if (name.equalsIgnoreCase("setabilitymodifiertoallsaves"))
        {
            for (int i = 0; i < abilityStrings.length; i++) {
                if (text.equalsIgnoreCase(abilityStrings[i])) {
                    // One-based like the armor class branch: "constitution" passes 3.
                    m.getCharacter().abilityScores.setAbilityToAllSaves(i + 1);
                    break;
                }
            }
        }
        else if (name.equalsIgnoreCase("setextraabilitymodifiertoinitiative"))
        {
            for (int i = 0; i < abilityStrings.length; i++) {
                if (text.equalsIgnoreCase(abilityStrings[i])) {
                    m.getCharacter().setExtraAbilityModifierToInitiative(i + 1);
                    break;
                }
            }
        }
        else if (name.equalsIgnoreCase("setspellcastingability"))
        {
            for (int i = 0; i < abilityStrings.length; i++) {
                if (text.equalsIgnoreCase(abilityStrings[i])) {
                    // Zero-based, unlike the three branches above: "intelligence" stores 3, not 4.
                    m.getCharacter().castingStatCode = i;
                    break;
                }
            }
        }
        else if (name.equalsIgnoreCase("setspellprogression"))
        {
            // Index order is the code sent to setSpellProgression: full 0, half 1, third 2, custom
            // 3; the loop bound 4 equals the array length.
            String[] progressionStrings = {"full", "half", "third", "custom"};
            for (int i = 0; i < 4; i++) {
                if (text.equalsIgnoreCase(progressionStrings[i])) {
                    m.getCharacter().spellList.setSpellProgression(i);
                    break;
                }
            }
        }
        else if (name.equalsIgnoreCase("useunarmedstrikedamageforclassweapons"))
        {
            // Records text as a class name, then tells the manager the unarmed strike damage
            // changed so it can react to the new class entry.
            m.getCharacter().customData.addClassToUseUnarmedDamage(text);
            m.unarmedStrikeDamageHasChanged();
        }
        else if (name.equalsIgnoreCase("meleeclassweaponscanusedexterity"))
        {
            // text is taken as a class name without checking it against any list.
            m.getCharacter().customData.addClassToMeleeCanUseDex(text);
        }
        else if (name.equalsIgnoreCase("showresource"))
        {
            // text names the resource to show; the lookup is left to the character.
            m.getCharacter().showResourceByName(text);
        }
        else if (name.equalsIgnoreCase("archetypemenu"))
        {
            // Returns the manager's own result instead of the default true, so the caller gets
            // whatever showArchetypeMenu reports.
            return m.showArchetypeMenu();
        }
        else if (name.equalsIgnoreCase("abilityscoreimprovement"))
        {
            // Always reports false after opening the dialog, so this effect never counts as
            // finished immediately.
            m.showCustomAbilityScoreImprovementDialog();
            return false;
        }
        else if (name.equalsIgnoreCase("selectfeat"))
        {
            // Same pass-through as the archetype menu; the boolean argument is false here.
            return m.showCustomFeatMenu(false);
        }
        else if (name.equalsIgnoreCase("addclassfeatureflag"))
        {
            // text is added as a class feature flag; the remove branch below takes the same string
            // form.
            m.getCharacter().addClassFeature(text);
        }
        else if (name.equalsIgnoreCase("removeclassfeatureflag"))
        {
            m.getCharacter().removeClassFeature(text);
        }

        // Reached by every branch that does not return earlier, including unknown names.
        return true;
    }

    /**
     * Turns one JSON object into exactly one feature, or null when no recognised key yields a
     * usable value. A null obj also yields null.
     */
    public static CustomFeature parseJSONObjectIntoCustomFeature(JSONObject obj)
    {
        if (obj == null) {
            return null;
        }

        // Keys here accept only a String value; {"showresource": 5} is not matched by this group,
        // and no later group lists these keys.
        String[] featureSingleStrings = {
                "setextraabilitymodifiertoarmorclass",
                "setabilitymodifiertoallsaves",
                "setextraabilitymodifiertoinitiative",
                "setspellcastingability",
                "setspellprogression",
                "useunarmedstrikedamageforclassweapons",
                "meleeclassweaponscanusedexterity",
                "showresource",
                "archetypemenu",
                "abilityscoreimprovement",
                "selectfeat",
                "addclassfeatureflag",
                "removeclassfeatureflag"
        };

        // Any non-null value is handed to the boolean parser, and its result is returned even when
        // it is null, so a bad value under one of these keys ends the search with null.
        String[] booleanFeatureStrings = {
                "setinitiativeproficiency",
                "setinitiativedoubleproficiency",
                "setinitiativehalfproficiency",
                "setinitiativehalfproficiencyroundup"
        };

        // Same rule as the boolean group: the first key present decides the result, including a
        // null from a value the advanced parser rejects.
        String[] advancedFeatureStrings = {
                "sethitpoints",
                "modifyhitpoints",
                "sethitpointslevelupbonus",
                "modifyhitpointslevelupbonus",
                "setbasespeed",
                "modifybasespeed",
                "setspeedbonus",
                "modifyspeedbonus",
                "setarmorclassbonus",
                "modifyarmorclassbonus",
                "setarmorclassmaxdex",
                "modifyarmorclassmaxdex",
                "setproficiencybonus",
                "modifyproficiencybonus",
                "setinitiativebonus",
                "modifyinitiativebonus",
                "setspellattackbonus",
                "modifyspellattackbonus",
                "setspelldcbonus",
                "modifyspelldcbonus",
                "setcasterlevel",
                "modifycasterlevel",
                "setarmorclass",
                "modifyarmorclass",
                "setmediumarmormaxdex",
                "modifymediumarmormaxdex"
        };

        // Text-producing effects; the value must parse as a CustomString, otherwise null is
        // returned here without trying later groups.
        String[] complexFeatureStrings = {
                "featuretext",
                "featuretextwithbullet",
                "armorproficiencytext",
                "weaponproficiencytext",
                "toolproficiencytext",
                "languagesknowntext"
        };

        // Each key holds an object mapping skill names to a boolean value, e.g.
        // {"setskillproficiency":{"stealth":true}} yields a boolean feature with text "stealth".
        String[] skillFunctionSets = {
                "setskillproficiency",
                "setskilldoubleproficiency",
                "setskillhalfproficiency",
                "setskillhalfproficiencyroundup"
        };

        // Same nested shape keyed by ability name, e.g.
        // {"sethalfproficiencyabilitycheck":{"strength":true}}.
        String[] abilityFunctionSets = {
                "sethalfproficiencyabilitycheck",
                "sethalfproficiencyabilitycheckroundup"
        };

        // Nested objects keyed by ability name whose values are numeric, e.g.
        // {"modifyabilityscore":{"strength":2}}.
        String[] abilityFeatureSets = {
                "setabilityscore",
                "modifyabilityscore",
                "setabilityscoremax",
                "modifyabilityscoremax",
                "setsavebonus",
                "modifysavebonus"
        };

        String[] skillFeatureSets = {
                "setskillbonus",
                "modifyskillbonus"
        };

        // Keyed by the short currency names, e.g. {"modifycurrency":{"gp":-5}} gives text "gp",
        // later mapped to index 3.
        String[] currencySets = {
                "setcurrency",
                "modifycurrency"
        };

        // Scratch variables shared by all groups below; each group returns as soon as it builds a
        // result, so only one is meaningful at a time.
        CustomFeature feature;
        CustomAdvancedFeature advancedFeature;
        CustomAdvancedBooleanFeature booleanFeature;
        CustomCompoundFeature compoundFeature;
        Object featObject;
        JSONObject featJSON, featJSONObject;

        // Groups are tried in the order written and keys within a group in array order; the first
        // present key wins and any other keys in the same object are ignored.
        for (int i = 0; i < featureSingleStrings.length; i++)
        {
            featObject = obj.opt(featureSingleStrings[i]);
            if (featObject instanceof String) {
                feature = new CustomFeature(featureSingleStrings[i], (String) featObject);
                return feature;
            }
        }

        for (int i = 0; i < booleanFeatureStrings.length; i++)
        {
            featObject = obj.opt(booleanFeatureStrings[i]);
            if (featObject != null)
            {
                booleanFeature =
                        CustomAdvancedBooleanFeature.parseObjectIntoCustomAdvancedBooleanFeature(booleanFeatureStrings[i], featObject);
                return booleanFeature;
            }
        }

        for (int i = 0; i < advancedFeatureStrings.length; i++)
        {
            featObject = obj.opt(advancedFeatureStrings[i]);
            if (featObject != null)
            {
                advancedFeature =
                        CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature(advancedFeatureStrings[i], featObject);
                return advancedFeature;
            }
        }

        for (int i = 0; i < complexFeatureStrings.length; i++)
        {
            featObject = obj.opt(complexFeatureStrings[i]);
            if (featObject != null)
            {
                compoundFeature =
                        CustomCompoundFeature.parseObjectIntoCustomCompoundFeature(complexFeatureStrings[i], featObject);
                return compoundFeature;
            }
        }

        // Inside a nested object only the first skill in skillStrings order is kept:
        // {"perception":true,"athletics":true} yields athletics only. Unlike the flat groups, a
        // value the parser rejects moves on to the next skill instead of returning null.
        for (int i = 0; i < skillFunctionSets.length; i++)
        {
            featJSON = obj.optJSONObject(skillFunctionSets[i]);
            if (featJSON != null)
            {
                for (int j = 0; j < skillStrings.length; j++)
                {
                    featObject = featJSON.opt(skillStrings[j]);
                    if (featObject != null)
                    {
                        booleanFeature =
                                CustomAdvancedBooleanFeature.parseObjectIntoCustomAdvancedBooleanFeature(skillFunctionSets[i], featObject);
                        if (booleanFeature != null) {
                            // The parser only sets name, so the skill is recorded in text here for
                            // performFeatureChange and for the JSON writer, which nests the value
                            // under text.
                            booleanFeature.text = skillStrings[j];
                            return booleanFeature;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < abilityFunctionSets.length; i++)
        {
            featJSON = obj.optJSONObject(abilityFunctionSets[i]);
            if (featJSON != null)
            {
                for (int j = 0; j < abilityStrings.length; j++)
                {
                    featObject = featJSON.opt(abilityStrings[j]);
                    if (featObject != null)
                    {
                        booleanFeature =
                                CustomAdvancedBooleanFeature.parseObjectIntoCustomAdvancedBooleanFeature(abilityFunctionSets[i], featObject);
                        if (booleanFeature != null) {
                            booleanFeature.text = abilityStrings[j];
                            return booleanFeature;
                        }
                    }
                }
            }
        }

        // Single key with the same nested ability shape as the ability function sets.
        featJSON = obj.optJSONObject("setsaveproficiency");
        if (featJSON != null)
        {
            for (int j = 0; j < abilityStrings.length; j++)
            {
                featObject = featJSON.opt(abilityStrings[j]);
                if (featObject != null)
                {
                    booleanFeature =
                            CustomAdvancedBooleanFeature.parseObjectIntoCustomAdvancedBooleanFeature("setsaveproficiency", featObject);
                    if (booleanFeature != null) {
                        booleanFeature.text = abilityStrings[j];
                        return booleanFeature;
                    }
                }
            }
        }

        // Same first-match rule as the skill loops; a rejected value moves on to the next ability.
        for (int i = 0; i < abilityFeatureSets.length; i++)
        {
            featJSON = obj.optJSONObject(abilityFeatureSets[i]);
            if (featJSON != null)
            {
                for (int j = 0; j < abilityStrings.length; j++)
                {
                    featObject = featJSON.opt(abilityStrings[j]);
                    if (featObject != null)
                    {
                        advancedFeature =
                                CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature(abilityFeatureSets[i], featObject);
                        if (advancedFeature != null) {
                            advancedFeature.text = abilityStrings[j];
                            return advancedFeature;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < skillFeatureSets.length; i++)
        {
            featJSON = obj.optJSONObject(skillFeatureSets[i]);
            if (featJSON != null)
            {
                for (int j = 0; j < skillStrings.length; j++)
                {
                    featObject = featJSON.opt(skillStrings[j]);
                    if (featObject != null)
                    {
                        advancedFeature =
                                CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature(skillFeatureSets[i], featObject);
                        if (advancedFeature != null) {
                            advancedFeature.text = skillStrings[j];
                            return advancedFeature;
                        }
                    }
                }
            }
        }

        // The currency object is read in currencyStrings order, so with both "cp" and "gp" present
        // only "cp" is used.
        for (int i = 0; i < currencySets.length; i++)
        {
            featJSON = obj.optJSONObject(currencySets[i]);
            if (featJSON != null)
            {
                for (int j = 0; j < currencyStrings.length; j++)
                {
                    featObject = featJSON.opt(currencyStrings[j]);
                    if (featObject != null)
                    {
                        advancedFeature =
                                CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature(currencySets[i], featObject);
                        if (advancedFeature != null) {
                            advancedFeature.text = currencyStrings[j];
                            return advancedFeature;
                        }
                    }
                }
            }
        }

        // Template <set/modify>[onehanded/twohanded][melee/ranged]<attack/damage>bonus
        String[] modifySets = {"set", "modify"};
        // Empty strings let a key omit the weapon set or the range, e.g. "modifymeleeattackbonus".
        String[] weaponSets = {"", "onehanded", "twohanded"};
        String[] weaponRanges = {"", "melee", "ranged"};
        String[] weaponBonusType = {"attackbonus", "damagebonus"};

        for (int i = 0; i < modifySets.length; i++)
        {
            for (int j = 0; j < weaponSets.length; j++)
            {
                for (int k = 0; k < weaponRanges.length; k++)
                {
                    // The two parts are equal only when both are empty, so keys such as
                    // "setattackbonus" are never built; the loops cover 2 × 8 × 2 = 32 keys, like
                    // "settwohandedrangeddamagebonus".
                    if (!weaponSets[j].equals(weaponRanges[k]))
                    {
                        for (int m = 0; m < weaponBonusType.length; m++)
                        {
                            featObject = obj.opt(modifySets[i] + weaponSets[j] + weaponRanges[k] + weaponBonusType[m]);
                            if (featObject != null) {
                                // The key is rebuilt so the feature's name is the full key, which
                                // is what the weapon-bonus branch of CustomAdvancedFeature matches
                                // against.
                                advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature(
                                        modifySets[i] + weaponSets[j] + weaponRanges[k] + weaponBonusType[m],
                                        featObject
                                );
                                return advancedFeature;
                            }
                        }
                    }
                }
            }
        }

        // Conditional effects are parsed by CustomCondition; its result, null or not, ends the
        // search.
        featJSONObject = obj.optJSONObject("ifthenelse");
        if (featJSONObject != null)
        {
            return CustomCondition.CustomIfThenElse.parseJSONObjectIntoCustomIfThenElse(featJSONObject);
        }

        // A menu parses to null when it has no valid entries, and that null ends the search.
        featJSONObject = obj.optJSONObject("menu");
        if (featJSONObject != null)
        {
            return CustomMenu.parseJSONObjectIntoCustomMenu(featJSONObject);
        }

        // Complex Feature Types
        featJSONObject = obj.optJSONObject("setresource");
        if (featJSONObject != null) {
            // Collects resource options keyed by option name; addCustomFeature skips nulls, so an
            // option whose value fails to parse is simply absent.
            CustomComplexOptionsFeature cof = new CustomComplexOptionsFeature();

            featObject = featJSONObject.opt("amount");
            if (featObject != null) {
                advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("amount", featObject);
                cof.addCustomFeature("amount", advancedFeature);
            }

            featObject = featJSONObject.opt("diesize");
            if (featObject != null) {
                advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("diesize", featObject);
                cof.addCustomFeature("diesize", advancedFeature);
            }

            featObject = featJSONObject.opt("reset");
            // Only a String reset value is kept; it is mapped to a numeric reset code when the
            // feature is applied.
            if (featObject instanceof String) {
                feature = new CustomFeature("reset", (String) featObject);
                cof.addCustomFeature("reset", feature);
            }

            featObject = featJSONObject.opt("restoreshortrest");
            if (featObject != null) {
                advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("restoreshortrest", featObject);
                cof.addCustomFeature("restoreshortrest", advancedFeature);
            }

            featObject = featJSONObject.opt("restorelongrest");
            if (featObject != null) {
                advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("restorelongrest", featObject);
                cof.addCustomFeature("restorelongrest", advancedFeature);
            }

            featObject = featJSONObject.opt("spendable");
            if (featObject instanceof String) {
                feature = new CustomFeature("spendable", (String) featObject);
                cof.addCustomFeature("spendable", feature);
            }
            else if (featObject instanceof Boolean) {
                // A JSON boolean is normalised to "true" or "false" text so both forms reach the
                // apply step the same way.
                feature = new CustomFeature("spendable", (Boolean) featObject ? "true" : "false");
                cof.addCustomFeature("spendable", feature);
            }

            featObject = featJSONObject.opt("displayname");
            if (featObject instanceof String) {
                feature = new CustomFeature("displayname", (String) featObject);
                cof.addCustomFeature("displayname", feature);
            }

            // optString gives "" when "name" is missing. Both a name and at least one option are
            // required: {"setresource":{"name":"Ki"}} alone yields null. The resource name goes in
            // text, which the writer emits as "name".
            String resName = featJSONObject.optString("name");
            if (cof.complexOptions.size() > 0 && !resName.isEmpty()) {
                cof.text = resName;
                cof.name = "setresource";
                return cof;
            }
            return null;
        }

        featJSONObject = obj.optJSONObject("modifyresource");
        if (featJSONObject != null) {
            // The amount is passed even when absent; the feature is kept only if the value parses
            // and a non-empty name exists, and the name is stored in text for the apply step and
            // the writer.
            advancedFeature =  CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature(
                    "modifyresource", featJSONObject.opt("amount")
            );

            String resName = featJSONObject.optString("name");
            if (advancedFeature != null && !resName.isEmpty()) {
                advancedFeature.text = resName;
                return advancedFeature;
            }
            return null;
        }

        Object objectToCheckEmptyState = obj.opt("addweapon");
        objectToCheckEmptyState = obj.opt("modifyweapon");

        // Keys are "setcustomspellslots" and "modifycustomspellslots"; levels are read from
        // "level0" through "level9", each as a numeric value. Once a key is present its result
        // ends the search, even when no level parsed and null is returned.
        for (int i = 0; i < modifySets.length; i++) {
            featJSONObject = obj.optJSONObject(modifySets[i] + "customspellslots");
            if (featJSONObject != null) {
                CustomComplexOptionsFeature premod = new CustomComplexOptionsFeature();
                premod.name = modifySets[i] + "customspellslots";

                for (int j = 0; j < 10; j++) {

                    featObject = featJSONObject.opt("level" + Integer.toString(j));
                    if (featObject != null) {
                        advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("level" + Integer.toString(j), featObject);
                        // The option key equals the feature name ("level3" under "level3"), which
                        // the complex-options writer relies on to copy the value back out.
                        premod.addCustomFeature("level" + Integer.toString(j), advancedFeature);
                    }

                }

                if (premod.complexOptions.size() > 0) {
                    return premod;
                }
                else {
                    return null;
                }

            }
        }

        // Same layout for the short-rest restore amounts.
        for (int i = 0; i < modifySets.length; i++) {
            featJSONObject = obj.optJSONObject(modifySets[i] + "restorecustomspellslotsonshortrest");
            if (featJSONObject != null) {
                CustomComplexOptionsFeature premod = new CustomComplexOptionsFeature();
                premod.name = modifySets[i] + "restorecustomspellslotsonshortrest";

                for (int j = 0; j < 10; j++) {

                    featObject = featJSONObject.opt("level" + Integer.toString(j));
                    if (featObject != null) {
                        advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("level" + Integer.toString(j), featObject);
                        premod.addCustomFeature("level" + Integer.toString(j), advancedFeature);
                    }

                }

                if (premod.complexOptions.size() > 0) {
                    return premod;
                }
                else {
                    return null;
                }

            }
        }

        // The spell name must be a String or the effect is dropped. The level is optional here:
        // optInt defaults to -1, and only 0 to 9 are stored, as text.
        featJSONObject = obj.optJSONObject("addspell");
        if (featJSONObject != null) {
            CustomComplexOptionsFeature sf = new CustomComplexOptionsFeature();

            Object spellName = featJSONObject.opt("name");
            if (spellName instanceof String) {
                feature = new CustomFeature("name", (String) spellName);
                sf.addCustomFeature("name", feature);
            }
            else {
                return null;
            }

            int spellLevel = featJSONObject.optInt("spelllevel", -1);
            if (spellLevel >= 0 && spellLevel < 10) {
                feature = new CustomFeature("spelllevel", Integer.toString(spellLevel));
                sf.addCustomFeature("spelllevel", feature);
            }

            sf.name = "addspell";
            return sf;
        }

        // Three verbs share one shape, "dienumber" and "diesize"; at least one must parse,
        // otherwise null ends the search.
        String[] unarmedSets = {"set", "modify", "increase"};
        for (int i = 0; i < unarmedSets.length; i++) {
            featJSONObject = obj.optJSONObject(unarmedSets[i] + "unarmedstrikedamage");
            if (featJSONObject != null) {
                CustomComplexOptionsFeature uesf = new CustomComplexOptionsFeature();
                uesf.name = unarmedSets[i] + "unarmedstrikedamage";

                featObject = featJSONObject.opt("dienumber");
                if (featObject != null) {
                    advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("dienumber", featObject);
                    uesf.addCustomFeature("dienumber", advancedFeature);
                }

                featObject = featJSONObject.opt("diesize");
                if (featObject != null) {
                    advancedFeature = CustomAdvancedFeature.parseObjectIntoCustomAdvancedFeature("diesize", featObject);
                    uesf.addCustomFeature("diesize", advancedFeature);
                }

                if (uesf.complexOptions.size() > 0) {
                    return uesf;
                }
                else {
                    return null;
                }
            }
        }

        // Accepts either an object or a bare string under each key; both keys produce the same
        // class, told apart by name at apply time.
        String[] sharedClassFeatureMenuNames = {
                "sharedclassfeature",
                "sharedclassfeaturemenu"
        };
        String[] sharedArgumentNames = {
                "class",
                "selections",
                "replace"
        };
        for (int i = 0; i < sharedClassFeatureMenuNames.length; i++) {
            featObject = obj.opt(sharedClassFeatureMenuNames[i]);
            if (featObject instanceof JSONObject) {
                CustomComplexOptionsFeature scf = new CustomComplexOptionsFeature();
                scf.name = sharedClassFeatureMenuNames[i];

                JSONObject scfJSONObject = (JSONObject) featObject;
                String scfName = scfJSONObject.optString("name");
                // An object without a name skips this key and tries the next; optString turns
                // numeric arguments into text, so "selections": 2 is stored as "2".
                if (!scfName.isEmpty()) {
                    scf.text = scfName;

                    String scfInternal;
                    for (int j = 0; j < sharedArgumentNames.length; j++) {
                        scfInternal = scfJSONObject.optString(sharedArgumentNames[j]);
                        if (!scfInternal.isEmpty()) {
                            scf.addCustomFeature(sharedArgumentNames[j],
                                    new CustomFeature(sharedArgumentNames[j], scfInternal));
                        }
                    }

                    return scf;
                }

            }
            else if (featObject instanceof String) {
                // Bare-string form: the string is the shared feature's name and no arguments are
                // stored.
                CustomComplexOptionsFeature scf = new CustomComplexOptionsFeature();
                scf.name = sharedClassFeatureMenuNames[i];
                scf.text = (String) featObject;
                return scf;
            }
        }

        String[] storeString = {
                "storestring",
                "appendstoredstring"
        };
        // The loop bound 2 covers both entries of storeString; the note name is required and the
        // text must parse as a CustomString.
        for (int i = 0; i < 2; i++) {
            featJSONObject = obj.optJSONObject(storeString[i]);
            if (featJSONObject != null) {

                String noteName = featJSONObject.optString("name");
                if (!noteName.isEmpty()) {
                    Object featureNote = featJSONObject.opt("text");
                    CustomCompoundFeature scf = CustomCompoundFeature.parseObjectIntoCustomCompoundFeature(storeString[i], featureNote);
                    if (scf != null) {
                        // The stored-string name goes in text, since the compound parser only sets
                        // name and the string content.
                        scf.text = noteName;
                        return scf;
                    }
                }
            }
        }
        featJSONObject = obj.optJSONObject("appendstoredstringwithseparator");
        if (featJSONObject != null) {
            // Here the name must be a JSON string, not merely non-empty text, and both the text
            // and the separator must parse.
            Object noteName = featJSONObject.opt("name");
            if (noteName instanceof String) {
                Object featureNote = featJSONObject.opt("text");
                Object separator = featJSONObject.opt("separator");
                CustomDoubleCompoundFeature scf = CustomDoubleCompoundFeature.parseObjectsIntoCustomDoubleCompoundFeature(
                        "appendstoredstringwithseparator", featureNote, separator
                );
                if (scf != null) {
                    scf.text = (String) noteName;
                    return scf;
                }
            }
        }

        featJSONObject = obj.optJSONObject("showyesnodialog");
        if (featJSONObject != null) {
            return CustomFeatureDialog.parseJSONObjectIntoCustomFeatureDialog(featJSONObject);
        }

        featJSONObject = obj.optJSONObject("skillmenu");
        if (featJSONObject != null)
        {
            return CustomSkillMenu.parseJSONObjectIntoCustomSkillMenu(featJSONObject);
        }

        //replacestringfromfeaturetext
        featJSONObject = obj.optJSONObject("replacestringfromfeaturetext");
        if (featJSONObject != null)
        {
            // Both "find" and "replacementtext" must parse as CustomString or null is returned;
            // "replaceall" is stored only when true, so its absence means only the first
            // occurrence is replaced.
            CustomComplexOptionsFeature cof = new CustomComplexOptionsFeature();

            Object test = featJSONObject.opt("find");
            if (test != null) {
                CustomString cs = CustomString.parseObjectIntoCustomString(test);
                if (cs != null) {
                    test = featJSONObject.opt("replacementtext");
                    if (test != null) {
                        CustomString replacement = CustomString.parseObjectIntoCustomString(test);
                        if (replacement != null) {
                            cof.name = "replacestringfromfeaturetext";
                            cof.addCustomFeature("find", cs);
                            cof.addCustomFeature("replacementtext", replacement);
                            if (featJSONObject.optBoolean("replaceall", false)) {
                                cof.addCustomFeature("replaceall", new CustomFeature("replaceall", "true"));
                            }
                            return cof;
                        }
                    }
                }
            }

            return null;
        }

        //replacelinefromfeaturetext
        featJSONObject = obj.optJSONObject("replacelinefromfeaturetext");
        if (featJSONObject != null)
        {
            // "linestarts" and "replacementtext" are required; "lineends" is optional and silently
            // omitted when it fails to parse.
            CustomComplexOptionsFeature cof = new CustomComplexOptionsFeature();

            Object test1 = featJSONObject.opt("linestarts");
            Object test2 = featJSONObject.opt("lineends");
            Object test3 = featJSONObject.opt("replacementtext");
            if (test1 != null && test3 != null) {
                CustomString cs1 = CustomString.parseObjectIntoCustomString(test1);
                CustomString cs3 = CustomString.parseObjectIntoCustomString(test3);
                if (cs1 != null && cs3 != null) {
                    cof.name = "replacelinefromfeaturetext";
                    cof.addCustomFeature("linestarts", cs1);
                    cof.addCustomFeature("replacementtext", cs3);
                    if (test2 != null) {
                        CustomString cs2 = CustomString.parseObjectIntoCustomString(test2);
                        if (cs2 != null) {
                            cof.addCustomFeature("lineends", cs2);
                        }
                    }
                    return cof;
                }
            }
            return null;
        }

        String[] proficiencyFeatureSets = {
                "addweaponproficiencies",
                "addarmorproficiencies",
                "addtoolproficiencies",
                "addlanguagesknown"
        };

        for (int i = 0; i < proficiencyFeatureSets.length; i++)
        {
            featObject = obj.opt(proficiencyFeatureSets[i]);
            // Non-string array items are skipped; an array with no strings yields null, while a
            // bare string becomes a one-item list.
            if (featObject instanceof JSONArray)
            {
                CustomStringListFeature listFeature = new CustomStringListFeature();
                listFeature.name = proficiencyFeatureSets[i];

                JSONArray jsonArray = (JSONArray) featObject;
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    Object add = jsonArray.opt(j);
                    if (add instanceof String)
                        listFeature.stringList.add((String) add);
                }

                if (listFeature.stringList.size() > 0) {
                    return listFeature;
                }
                else {
                    return null;
                }

            }
            else if (featObject instanceof String)
            {
                CustomStringListFeature listFeature = new CustomStringListFeature();
                listFeature.name = proficiencyFeatureSets[i];
                listFeature.stringList.add((String) featObject);
                return listFeature;
            }
        }

        // Reached only when no known key matched; callers add the result through methods that
        // ignore nulls, so the effect is dropped.
        Log.i("Parse Custom Feature", "NULL: " + obj.toString());
        return null;
    }

    /**
     * Boolean-valued effect whose value is a CustomCondition evaluated against the manager at
     * apply time, so it can depend on the current character.
     */
    public static class CustomAdvancedBooleanFeature extends CustomFeature
    {
        CustomCondition booleanValue;

        public CustomAdvancedBooleanFeature()
        {
            super();
            booleanValue = new CustomCondition();
        }

        /**
         * With empty text writes {name: condition}; with text writes {name: {text: condition}},
         * e.g. {"setskillproficiency":{"stealth": condition}}, the nested form the parser reads.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                JSONObject jsonObject;
                Object jo = booleanValue.getCustomFeatureAsObject();
                if (text.isEmpty()) {
                    ret.put(name, jo);
                }
                else {
                    jsonObject = new JSONObject();
                    jsonObject.put(text, jo);
                    ret.put(name, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * A Boolean becomes a fixed condition of "true" or "false"; a String is accepted only if
         * it reads true or false in any case, lower-cased first so "TRUE" is stored as "true"; a
         * JSONObject goes to the condition parser. Numbers, arrays, null and other strings are
         * logged and give null. text stays empty; nested callers set it afterwards.
         */
        public static CustomAdvancedBooleanFeature parseObjectIntoCustomAdvancedBooleanFeature(
                String name, Object obj
        )
        {
            CustomAdvancedBooleanFeature boolFeat = new CustomAdvancedBooleanFeature();
            boolFeat.name = name;

            if (obj instanceof Boolean)
            {
                boolFeat.booleanValue =
                        new CustomCondition(Boolean.toString((Boolean) obj), "");
                return boolFeat;
            }
            else if (obj instanceof String)
            {
                String bStringLowercase = ((String) obj).toLowerCase();
                if (bStringLowercase.equalsIgnoreCase("true") ||
                        bStringLowercase.equalsIgnoreCase("false")) {
                    boolFeat.booleanValue = new CustomCondition(bStringLowercase, "");
                    return boolFeat;
                }
            }
            else if (obj instanceof JSONObject)
            {
                JSONObject jsonObject = (JSONObject) obj;

                boolFeat.booleanValue = CustomCondition.parseJSONObjectIntoCustomCondition(jsonObject);
                if (boolFeat.booleanValue != null) {
                    return boolFeat;
                }
            }

            Log.i("Parse Adv Bool Feature", "NULL: " + name);
            return null;
        }

        /**
         * Applies the evaluated condition to a skill or save selected by text; a text that matches
         * no name falls through to true with no change.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            if (name.equalsIgnoreCase("setinitiativeproficiency")) {
                // Index 18 addresses initiative in skillInfo, just past the 18 named skills
                // numbered 0 to 17; the four initiative branches differ only in which setter they
                // call.
                m.getCharacter().skillInfo.setSkill(18, booleanValue.areConditionsMet(m));
            }
            else if (name.equalsIgnoreCase("setinitiativedoubleproficiency")) {
                m.getCharacter().skillInfo.setDouble(18, booleanValue.areConditionsMet(m));
            }
            else if (name.equalsIgnoreCase("setinitiativehalfproficiency")) {
                m.getCharacter().skillInfo.setHalf(18, booleanValue.areConditionsMet(m));
            }
            else if (name.equalsIgnoreCase("setinitiativehalfproficiencyroundup")) {
                m.getCharacter().skillInfo.setRoundUp(18, booleanValue.areConditionsMet(m));
            }
            else if (name.equalsIgnoreCase("setskillproficiency"))
            {
                for (int i = 0; i < skillStrings.length; i++) {
                    if (text.equalsIgnoreCase(skillStrings[i])) {
                        m.getCharacter().skillInfo.setSkill(i, booleanValue.areConditionsMet(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setskilldoubleproficiency"))
            {
                for (int i = 0; i < skillStrings.length; i++) {
                    if (text.equalsIgnoreCase(skillStrings[i])) {
                        m.getCharacter().skillInfo.setDouble(i, booleanValue.areConditionsMet(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setskillhalfproficiency"))
            {
                for (int i = 0; i < skillStrings.length; i++) {
                    if (text.equalsIgnoreCase(skillStrings[i])) {
                        m.getCharacter().skillInfo.setHalf(i, booleanValue.areConditionsMet(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setskillhalfproficiencyroundup"))
            {
                for (int i = 0; i < skillStrings.length; i++) {
                    if (text.equalsIgnoreCase(skillStrings[i])) {
                        m.getCharacter().skillInfo.setRoundUp(i, booleanValue.areConditionsMet(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("sethalfproficiencyabilitycheck"))
            {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        // These two branches pass the ability index and a round-up flag (false
                        // here, true below) and do not evaluate booleanValue.
                        m.getCharacter().skillInfo.setHalfProficiencyForAllSkillsWithAbility(i, false);
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("sethalfproficiencyabilitycheckroundup"))
            {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        m.getCharacter().skillInfo.setHalfProficiencyForAllSkillsWithAbility(i, true);
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setsaveproficiency"))
            {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        // Save proficiency uses the zero-based ability index, so "wisdom" sets
                        // save 4.
                        m.getCharacter().abilityScores.
                                setSave(i, booleanValue.areConditionsMet(m));
                        return true;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Numeric effect whose amount is a CustomConditionValue, evaluated through getIntValue each
     * time it is applied.
     */
    public static class CustomAdvancedFeature extends CustomFeature
    {
        CustomCondition.CustomConditionValue advancedValue;

        public CustomAdvancedFeature()
        {
            super();
            advancedValue = new CustomCondition.CustomConditionValue();
        }

        /**
         * Output mirrors the parser: {name: value} without text, {name: {text: value}} with text
         * (e.g. {"modifyabilityscore":{"strength": value}}), and for "modifyresource" the object
         * form {"modifyresource":{"name": text, "amount": value}}.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                JSONObject jsonObject;
                Object jo = advancedValue.getCustomFeatureAsObject();
                if (text.isEmpty()) {
                    ret.put(name, jo);
                }
                else {
                    if (name.equalsIgnoreCase("modifyresource")) {
                        jsonObject = new JSONObject();
                        jsonObject.put("name", text);
                        jsonObject.put("amount", jo);
                        ret.put(name, jsonObject);
                    }
                    else {
                        jsonObject = new JSONObject();
                        jsonObject.put(text, jo);
                        ret.put(name, jsonObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Leaves text empty; callers that read keyed objects fill it in. A value the
         * condition-value parser rejects is logged, with the raw value when one exists, and null
         * is returned.
         */
        public static CustomAdvancedFeature parseObjectIntoCustomAdvancedFeature(String name, Object obj)
        {
            CustomAdvancedFeature advFeat = new CustomAdvancedFeature();
            advFeat.name = name;

            advFeat.advancedValue = CustomCondition.CustomConditionValue.
                    parseObjectIntoCustomConditionValue(obj);

            if (advFeat.advancedValue != null) {
                return advFeat;
            }

            Log.i("Parse Advanced Feature", "NULL: " + name);
            if (obj != null) {
                Log.i("Parse Advanced Feature", obj.toString());
            }
            return null;
        }

        /**
         * "set" names assign the evaluated amount and "modify" names add it to the current value:
         * baseSpeed 30 with "modifybasespeed" 10 becomes 40. Explicit names are tested before the
         * name.contains("bonus") fallback, so "setarmorclassbonus" and the other named bonuses
         * never reach the weapon-bonus loop.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            if (name.equalsIgnoreCase("sethitpoints")) {
                m.getCharacter().maxHealth = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyhitpoints")) {
                m.getCharacter().maxHealth += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("sethitpointslevelupbonus")) {
                m.getCharacter().setOrModifyHitPointLevelUpBonus(true, advancedValue.getIntValue(m));
            }
            else if (name.equalsIgnoreCase("modifyhitpointslevelupbonus")) {
                m.getCharacter().setOrModifyHitPointLevelUpBonus(false, advancedValue.getIntValue(m));
            }
            else if (name.equalsIgnoreCase("setbasespeed")) {
                m.getCharacter().baseSpeed = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifybasespeed")) {
                m.getCharacter().baseSpeed += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setspeedbonus")) {
                m.getCharacter().speedMiscMod = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyspeedbonus")) {
                m.getCharacter().speedMiscMod += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setarmorclass")) {
                m.getCharacter().armorBonus = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyarmorclass")) {
                m.getCharacter().armorBonus += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setarmorclassbonus")) {
                m.getCharacter().miscArmorBonus = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyarmorclassbonus")) {
                m.getCharacter().miscArmorBonus += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setarmorclassmaxdex")) {
                m.getCharacter().maxDex = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyarmorclassmaxdex")) {
                m.getCharacter().maxDex += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setmediumarmormaxdex")) {
                m.getCharacter().customData.setOrModifyMediumArmorMaxDex(true, advancedValue.getIntValue(m));
            }
            else if (name.equalsIgnoreCase("modifymediumarmormaxdex")) {
                m.getCharacter().customData.setOrModifyMediumArmorMaxDex(false, advancedValue.getIntValue(m));
            }
            else if (name.equalsIgnoreCase("setproficiencybonus")) {
                m.getCharacter().proficiencyBonus = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyproficiencybonus")) {
                m.getCharacter().proficiencyBonus += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setinitiativebonus")) {
                m.getCharacter().initMiscMod = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyinitiativebonus")) {
                m.getCharacter().initMiscMod += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setspellattackbonus")) {
                m.getCharacter().miscSpellAttackBonus = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyspellattackbonus")) {
                m.getCharacter().miscSpellAttackBonus += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setspelldcbonus")) {
                m.getCharacter().miscSpellDCBonus = advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("modifyspelldcbonus")) {
                m.getCharacter().miscSpellDCBonus += advancedValue.getIntValue(m);
            }
            else if (name.equalsIgnoreCase("setcasterlevel")) {
                m.getCharacter().spellList.setCasterLevel(advancedValue.getIntValue(m));
            }
            else if (name.equalsIgnoreCase("modifycasterlevel")) {
                // The spell list offers only a setter and a getter for caster level, so the modify
                // form reads, adds and writes back.
                m.getCharacter().spellList.setCasterLevel(
                        m.getCharacter().spellList.getCasterLevel() + advancedValue.getIntValue(m)
                );
            }
            else if (name.equalsIgnoreCase("setabilityscore")) {
                // text selects the ability by zero-based index, so "dexterity" is 1; a text
                // matching no ability falls through to the final return.
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        m.getCharacter().abilityScores.setScore(i, advancedValue.getIntValue(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifyabilityscore")) {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        // Read, add, write: strength 14 with a modify value of 2 becomes 16.
                        m.getCharacter().abilityScores.setScore(
                                i,
                                m.getCharacter().abilityScores.getScore(i) + advancedValue.getIntValue(m)
                        );
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setabilityscoremax")) {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        m.getCharacter().setOrModifyAbilityScoreMax(true, i, advancedValue.getIntValue(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifyabilityscoremax")) {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        m.getCharacter().setOrModifyAbilityScoreMax(false, i, advancedValue.getIntValue(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setsavebonus")) {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        m.getCharacter().abilityScores.setBonus(i, advancedValue.getIntValue(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifysavebonus")) {
                for (int i = 0; i < abilityStrings.length; i++) {
                    if (text.equalsIgnoreCase(abilityStrings[i])) {
                        m.getCharacter().abilityScores.setBonus(
                                i,
                                m.getCharacter().abilityScores.getBonus(i) + advancedValue.getIntValue(m)
                        );
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setskillbonus")) {

                // Skill index from skillStrings, so "stealth" is 3.
                for (int i = 0; i < skillStrings.length; i++) {
                    if (text.equalsIgnoreCase(skillStrings[i])) {
                        m.getCharacter().skillInfo.setBonus(i, advancedValue.getIntValue(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifyskillbonus")) {

                for (int i = 0; i < skillStrings.length; i++) {
                    if (text.equalsIgnoreCase(skillStrings[i])) {
                        m.getCharacter().skillInfo.setBonus(
                                i,
                                m.getCharacter().skillInfo.getBonus(i) +
                                        advancedValue.getIntValue(m)
                        );
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("setcurrency")) {
                for (int i = 0; i < currencyStrings.length; i++) {
                    if (text.equalsIgnoreCase(currencyStrings[i])) {
                        // Currency index from currencyStrings, so "sp" is 1.
                        m.getCharacter().noteList.setResource(i, advancedValue.getIntValue(m));
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifycurrency")) {
                for (int i = 0; i < currencyStrings.length; i++) {
                    if (text.equalsIgnoreCase(currencyStrings[i])) {
                        m.getCharacter().noteList.setResource(
                                i,
                                m.getCharacter().noteList.getResource(i) + advancedValue.getIntValue(m)
                        );
                        return true;
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifyresource")) {

                // text holds the resource name taken from the "name" field when parsed.
                m.getCharacter().customData.modifyResource(text, advancedValue.getIntValue(m));

            }
            else if (name.contains("bonus"))
            {
                // Must match the parser's weapon-bonus tables exactly, since the name is rebuilt
                // and compared string by string.
                String[] modifySets = {"set", "modify"};
                String[] weaponSets = {"", "onehanded", "twohanded"};
                String[] weaponRanges = {"", "melee", "ranged"};
                String[] weaponBonusType = {"attackbonus", "damagebonus"};

                for (int i = 0; i < modifySets.length; i++)
                {
                    for (int j = 0; j < weaponSets.length; j++)
                    {
                        for (int k = 0; k < weaponRanges.length; k++)
                        {
                            // Same combinations as in parsing: weapon set and range are never both empty
                            if (j != 0 || k != 0)
                            {
                                for (int m1 = 0; m1 < weaponBonusType.length; m1++)
                                {
                                    if (name.equalsIgnoreCase(
                                            modifySets[i] + weaponSets[j] + weaponRanges[k] + weaponBonusType[m1]
                                    )) {
                                        // Passes whether it is a set (i == 0), the weapon-set and
                                        // range positions j and k (0 when omitted), and whether it
                                        // is an attack bonus (m1 == 0). Example:
                                        // "modifytwohandedmeleedamagebonus" gives false, 2, 1,
                                        // false. m1 avoids shadowing the manager parameter m.
                                        m.getCharacter().setOrModifyGlobalAttackBonus(
                                                i == 0, j, k, m1 == 0, advancedValue.getIntValue(m)
                                        );
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Effect made of named sub-features; each option key maps to the feature that holds its value.
     */
    public static class CustomComplexOptionsFeature extends CustomFeature
    {
        HashMap<String, CustomFeature> complexOptions;

        public CustomComplexOptionsFeature()
        {
            super();
            complexOptions = new HashMap<>();
        }

        /**
         * Writes {name: {"name": text, option: value, ...}}. CustomString options are written
         * through getCustomFeatureAsObject; other options are serialised and their value copied
         * only if stored under the option's own key, which holds because the parser names each
         * option after its key, e.g. a reset feature {"reset":"longrest"} gives
         * "reset":"longrest".
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                JSONObject complexObject = new JSONObject();
                JSONObject temp;

                if (!text.isEmpty()) {
                    complexObject.put("name", text);
                }

                for (String s : complexOptions.keySet()) {
                    if (complexOptions.get(s) instanceof CustomString) {
                        complexObject.put(s, ((CustomString) complexOptions.get(s)).getCustomFeatureAsObject());
                    }
                    else {
                        temp = complexOptions.get(s).getCustomFeatureAsJSON();
                        if (temp.has(s)) {
                            complexObject.put(s, temp.get(s));
                        }
                    }
                }

                ret.put(name, complexObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Applies by name; every return here is true, including the early exits when a required
         * option is missing.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            if (name.equalsIgnoreCase("setcustomspellslots"))
            {
                CustomFeature feature;
                // Options "level1" to "level9" map to custom slot indices 0 to 8; a missing or
                // non-numeric level is skipped.
                for (int i = 1; i < 10; i++) {
                    feature = complexOptions.get("level" + Integer.toString(i));
                    if (feature instanceof CustomAdvancedFeature)
                    {
                        int setAmount = ((CustomAdvancedFeature) feature).advancedValue.getIntValue(m);
                        int setAt = m.getCharacter().spellList.getCustomSlots(i - 1);

                        // Setting 0 on a level that currently has slots stores -1 instead: current
                        // 3 with set 0 becomes -1, while a current 0 or -1 with set 0 stores 0.
                        if (setAmount == 0 && setAt != -1 && setAt != 0)
                        {
                            setAmount = -1;
                        }

                        m.getCharacter().spellList.setCustomSlots(i - 1, setAmount);
                    }
                }

            }
            else if (name.equalsIgnoreCase("modifycustomspellslots"))
            {
                CustomFeature feature;
                for (int i = 1; i < 10; i++) {
                    feature = complexOptions.get("level" + Integer.toString(i));
                    if (feature instanceof CustomAdvancedFeature)
                    {
                        int modify = ((CustomAdvancedFeature) feature).advancedValue.getIntValue(m);
                        int start = m.getCharacter().spellList.getCustomSlots(i - 1);

                        // A current value of -1 counts as 0 for the sum.
                        if (start == -1)
                        {
                            start = 0;
                        }
                        int setAmount = modify + start;
                        // Sums below -1 become -1, and a level that had slots and drops to 0 or
                        // below also becomes -1. Examples: start 2, modify -2 gives -1; start -1,
                        // modify 2 gives 2; start 0, modify -3 gives -1; start 0, modify 0 stays
                        // 0.
                        if (setAmount < -1 || (start > 0 && setAmount <= 0))
                        {
                            setAmount = -1;
                        }

                        m.getCharacter().spellList.setCustomSlots(i - 1, setAmount);
                        Log.i("Mod Custom", Integer.toString(setAmount));
                    }
                }
            }
            else if (name.equalsIgnoreCase("setrestorecustomspellslotsonshortrest"))
            {
                CustomFeature feature;
                for (int i = 1; i < 10; i++) {
                    feature = complexOptions.get("level" + Integer.toString(i));
                    if (feature instanceof CustomAdvancedFeature)
                    {
                        int setAmount = ((CustomAdvancedFeature) feature).advancedValue.getIntValue(m);
                        // Restore amounts use the level number itself (1 to 9) as the index,
                        // unlike the custom slot branches, which subtract one.
                        m.getCharacter().spellList.setCustomRestoreOnRestAtLevel(i, setAmount);
                    }
                }
            }
            else if (name.equalsIgnoreCase("modifyrestorecustomspellslotsonshortrest"))
            {
                CustomFeature feature;
                for (int i = 1; i < 10; i++) {
                    feature = complexOptions.get("level" + Integer.toString(i));
                    if (feature instanceof CustomAdvancedFeature)
                    {
                        int modify = ((CustomAdvancedFeature) feature).advancedValue.getIntValue(m);
                        int start = m.getCharacter().spellList.getCustomRestoreOnRestAtLevel(i);

                        // No clamping here: start 1 with modify -3 stores -2.
                        int setAmount = modify + start;

                        m.getCharacter().spellList.setCustomRestoreOnRestAtLevel(i, setAmount);
                    }
                }
            }
            else if (name.equalsIgnoreCase("sharedclassfeature"))
            {
                // Builds the argument map for the manager from the stored options; text is the
                // shared feature's name.
                String sfName = text;

                //Save Data
                HashMap<String, String> save = new HashMap<>();
                CustomFeature dataFeature;

                dataFeature = complexOptions.get("class");
                if (dataFeature != null) {
                    save.put("class", dataFeature.text);
                }
                dataFeature = complexOptions.get("selections");
                if (dataFeature != null) {
                    try {
                        // The parse result is discarded: it only checks the text is an integer, so
                        // "2" is kept and "two" is dropped.
                        Integer.parseInt(dataFeature.text);
                        save.put("selections", dataFeature.text);
                    }
                    catch (Exception e) {

                    }
                }
                dataFeature = complexOptions.get("replace");
                if (dataFeature != null) {
                    try {
                        Integer.parseInt(dataFeature.text);
                        save.put("replace", dataFeature.text);
                    }
                    catch (Exception e) {

                    }
                }

                // An empty map is passed as null, so the manager gets null rather than an empty
                // map when no arguments were given.
                m.pushSharedClassFeatureToStack(
                        sfName, save.isEmpty() ? null : save
                );
            }
            else if (name.equalsIgnoreCase("sharedclassfeaturemenu"))
            {
                // Same argument handling as sharedclassfeature; only the manager call differs.
                String sfName = text;

                //Save Data
                HashMap<String, String> save = new HashMap<>();
                CustomFeature dataFeature;

                dataFeature = complexOptions.get("class");
                if (dataFeature != null) {
                    save.put("class", dataFeature.text);
                }
                dataFeature = complexOptions.get("selections");
                if (dataFeature != null) {
                    try {
                        Integer.parseInt(dataFeature.text);
                        save.put("selections", dataFeature.text);
                    }
                    catch (Exception e) {

                    }
                }
                dataFeature = complexOptions.get("replace");
                if (dataFeature != null) {
                    try {
                        Integer.parseInt(dataFeature.text);
                        save.put("replace", dataFeature.text);
                    }
                    catch (Exception e) {

                    }
                }

                m.pushSharedClassFeatureMenuToStack(
                        sfName, save.isEmpty() ? null : save
                );
            }
            else if (name.equalsIgnoreCase("setresource"))
            {
                // Creates the resource on first use, then overwrites only the fields whose options
                // are present, so a later effect can change part of an existing resource.
                if (!text.isEmpty()) {

                    if (!m.getCharacter().customData.hasResource(text)) {
                        m.getCharacter().customData.addResource(text);
                    }

                    CustomData.ResourceEntry resource =
                            m.getCharacter().customData.getResourceByName(text);

                    CustomFeature cf;
                    Object obj;

                    cf = complexOptions.get("displayname");
                    if (cf != null) {
                        resource.displayName = cf.text;
                    }

                    obj = complexOptions.get("amount");
                    if (obj instanceof CustomAdvancedFeature) {
                        // The amount is evaluated twice, once for max and once for current, and
                        // both get the result.
                        resource.max = ((CustomAdvancedFeature) obj).advancedValue.getIntValue(m);
                        resource.current = ((CustomAdvancedFeature) obj).advancedValue.getIntValue(m);
                    }

                    obj = complexOptions.get("diesize");
                    if (obj instanceof CustomAdvancedFeature) {
                        resource.dieSize = ((CustomAdvancedFeature) obj).advancedValue.getIntValue(m);
                    }

                    obj = complexOptions.get("reset");
                    if (obj != null) {
                        cf = (CustomFeature) obj;
                        // Reset text maps to codes never 0, shortrest 1, longrest 2; any other
                        // text leaves the current code unchanged.
                        if (cf.text.equalsIgnoreCase("never")) {
                            resource.reset = 0;
                        }
                        else if (cf.text.equalsIgnoreCase("shortrest")) {
                            resource.reset = 1;
                        }
                        else if (cf.text.equalsIgnoreCase("longrest")) {
                            resource.reset = 2;
                        }
                    }

                    obj = complexOptions.get("spendable");
                    if (obj != null) {
                        cf = (CustomFeature) obj;
                        // Only "false" in any case gives type code 1; any other text, including
                        // "true", gives 0.
                        if (cf.text.equalsIgnoreCase("false")) {
                            resource.typeCode = 1;
                        } else {
                            resource.typeCode = 0;
                        }
                    }

                    obj = complexOptions.get("restoreshortrest");
                    if (obj instanceof CustomAdvancedFeature) {
                        resource.restoreShort = ((CustomAdvancedFeature) obj).advancedValue.getIntValue(m);
                    }

                    obj = complexOptions.get("restorelongrest");
                    if (obj instanceof CustomAdvancedFeature) {
                        resource.restoreLong = ((CustomAdvancedFeature) obj).advancedValue.getIntValue(m);
                    }
                }
            }
            else if (name.equalsIgnoreCase("addspell"))
            {
                String n = "";
                int spellLevel = -1;
                // The level is parsed before the name is read, so a feature without "spelllevel"
                // throws, the exception is logged, the level stays -1 and no spell is added.
                try {
                    spellLevel = Integer.parseInt(complexOptions.get("spelllevel").text);
                    n = complexOptions.get("name").text;
                }
                catch (Exception e) {
                    Log.i("AddSpell Exception", e.toString());
                }

                if (spellLevel >= 0 && spellLevel < 10 && n.length() > 0)
                {
                    m.getCharacter().spellList.addSpell(spellLevel, n);
                }


            }
            else if (name.equalsIgnoreCase("replacestringfromfeaturetext"))
            {

                // A missing key ends the effect early; a present option that is not a CustomString
                // leaves its string as "". Note index 0 is the same note the featuretext effect
                // appends to.
                String find = "", replace = "";

                if (complexOptions.containsKey("find")) {
                    Object obj = complexOptions.get("find");

                    if (obj instanceof CustomString) {
                        find = ((CustomString) obj).getString(m);
                    }
                }
                else {
                    //No find string found
                    Log.i("Replace String", "Missing Find String");
                    return true;
                }

                if (complexOptions.containsKey("replacementtext")) {
                    Object obj = complexOptions.get("replacementtext");

                    if (obj instanceof CustomString) {
                        replace = ((CustomString) obj).getString(m);
                    }
                }
                else {
                    //No replacement string found
                    Log.i("Replace String", "Missing Replacement String");
                    return true;
                }

                // replaceall is stored only as "true", so its presence with that text selects
                // replace-all; otherwise only the first occurrence is replaced.
                if (complexOptions.containsKey("replaceall") && Boolean.parseBoolean(complexOptions.get("replaceall").text)) {
                    m.getCharacter().noteList.replacePartOfNote(0, find, replace);
                }
                else {
                    m.getCharacter().noteList.replaceFirstPartOfNote(0, find, replace);
                }
            }
            else if (name.equalsIgnoreCase("replacelinefromfeaturetext"))
            {
                // "lineends" is optional and stays "" when absent, so only the start and
                // replacement are required.
                String start = "", end = "", replacementText = "";

                if (complexOptions.containsKey("linestarts")) {
                    Object obj = complexOptions.get("linestarts");

                    if (obj instanceof CustomString) {
                        start = ((CustomString) obj).getString(m);
                    }
                }
                else {
                    //No line start string found
                    Log.i("Replace Line", "Missing Line Start String");
                    return true;
                }

                if (complexOptions.containsKey("lineends")) {
                    Object obj = complexOptions.get("lineends");

                    if (obj instanceof CustomString) {
                        end = ((CustomString) obj).getString(m);
                    }
                }

                if (complexOptions.containsKey("replacementtext")) {
                    Object obj = complexOptions.get("replacementtext");

                    if (obj instanceof CustomString) {
                        replacementText = ((CustomString) obj).getString(m);
                    }
                }
                else {
                    //No replacement string found
                    Log.i("Replace String", "Missing Replacement String");
                    return true;
                }

                m.getCharacter().noteList.replaceLineFromNote(0, start, end, replacementText);
            }
            else if (name.length() >= 19 && name.substring(name.length() - 19).equals("unarmedstrikedamage"))
            {
                // The has flags separate an absent option from a value of 0, so a set with only
                // "diesize" leaves the die count alone.
                int modDieNumber = 0;
                boolean hasModDieNumber = false;
                int modDieSize = 0;
                boolean hasModDieSize = false;

                CustomFeature cf;

                if (complexOptions.containsKey("dienumber"))
                {
                    cf = complexOptions.get("dienumber");
                    if (cf instanceof CustomAdvancedFeature)
                    {
                        modDieNumber = ((CustomAdvancedFeature) cf).advancedValue.getIntValue(m);
                        hasModDieNumber = true;
                    }
                }

                if (complexOptions.containsKey("diesize"))
                {
                    cf = complexOptions.get("diesize");
                    if (cf instanceof CustomAdvancedFeature)
                    {
                        modDieSize = ((CustomAdvancedFeature) cf).advancedValue.getIntValue(m);
                        hasModDieSize = true;
                    }
                }

                // The verb is read from the name's prefix; prefixes of 3, 6 and 8 characters are
                // always in range since the name is at least 19 long.
                if (name.substring(0, 3).equals("set"))
                {
                    if (hasModDieNumber)
                    {
                        m.getCharacter().customData.unarmoredStrikeDieNumber = modDieNumber;
                    }

                    if (hasModDieSize)
                    {
                        m.getCharacter().customData.unarmoredStrikeDieSize = modDieSize;
                    }
                }

                if (name.substring(0, 6).equals("modify"))
                {
                    if (hasModDieNumber)
                    {
                        m.getCharacter().customData.unarmoredStrikeDieNumber += modDieNumber;
                    }

                    if (hasModDieSize)
                    {
                        m.getCharacter().customData.unarmoredStrikeDieSize += modDieSize;
                    }
                }


                // With both parts, the new dice replace the current ones when their count times
                // size is larger, or equal with more dice: current 1d8 against 2d4 is 8 against 8,
                // and 2d4 wins on count; 1d10 beats 1d8. With one part, that part only ever grows.
                if (name.substring(0, 8).equals("increase"))
                {
                    if (hasModDieNumber && hasModDieSize)
                    {
                        int currentAverage = m.getCharacter().customData.unarmoredStrikeDieNumber *
                                m.getCharacter().customData.unarmoredStrikeDieSize;
                        int checkAverage = modDieNumber * modDieSize;
                        if (currentAverage < checkAverage ||
                                (m.getCharacter().customData.unarmoredStrikeDieNumber *
                                        m.getCharacter().customData.unarmoredStrikeDieSize == checkAverage &&
                                        modDieNumber > m.getCharacter().customData.unarmoredStrikeDieNumber) )
                        {
                            m.getCharacter().customData.unarmoredStrikeDieNumber = modDieNumber;
                            m.getCharacter().customData.unarmoredStrikeDieSize = modDieSize;
                        }
                    }
                    else if (hasModDieNumber)
                    {
                        if (m.getCharacter().customData.unarmoredStrikeDieNumber < modDieNumber)
                        {
                            m.getCharacter().customData.unarmoredStrikeDieNumber = modDieNumber;
                        }
                    }
                    else if (hasModDieSize)
                    {
                        if (m.getCharacter().customData.unarmoredStrikeDieSize < modDieSize)
                        {
                            m.getCharacter().customData.unarmoredStrikeDieSize = modDieSize;
                        }
                    }
                }

                // The manager is notified even when no value changed.
                m.unarmedStrikeDamageHasChanged();
            }

            return true;
        }

        /**
         * Null features are ignored, and a repeated key replaces the earlier feature.
         */
        public void addCustomFeature(String name, CustomFeature obj)
        {
            if (obj != null) {
                complexOptions.put(name, obj);
            }
        }
    }

    /**
     * Text effect whose content is a CustomString resolved at apply time.
     */
    public static class CustomCompoundFeature extends CustomFeature
    {
        CustomString complexString;

        public CustomCompoundFeature()
        {
            super();
            complexString = new CustomString();
        }

        /**
         * Stored-string effects write {name: {"name": text, "text": content}}, the object form the
         * parser reads; every other name writes {name: content}.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                if (name.equalsIgnoreCase("storestring") || name.equalsIgnoreCase("appendstoredstring"))
                {
                    JSONObject compoundObject = new JSONObject();

                    compoundObject.put("name", text);
                    compoundObject.put("text", complexString.getCustomFeatureAsObject());

                    ret.put(name, compoundObject);
                }
                else
                {
                    ret.put(name, complexString.getCustomFeatureAsObject());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Leaves text empty; stored-string callers put the note name in it. An unparseable value
         * is logged and gives null.
         */
        public static CustomCompoundFeature parseObjectIntoCustomCompoundFeature(String name, Object obj)
        {
            CustomCompoundFeature compFeat = new CustomCompoundFeature();
            compFeat.name = name;

            compFeat.complexString = CustomString.parseObjectIntoCustomString(obj);

            if (compFeat.complexString != null) {
                return compFeat;
            }

            Log.i("Parse Compound Feature", "NULL: " + name);
            if (obj != null) {
                Log.i("Compound", obj.toString());
            }

            return null;
        }

        /**
         * Note indices: feature text 0 (plain or bulleted), armor 1, weapon 2, tool 3, languages
         * 4. Each addition ends with a newline so the next append starts on a new line; the
         * bulleted form prefixes a bullet and a space.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            if (name.equalsIgnoreCase("featuretext")) {
                m.getCharacter().noteList.appendNote(0, complexString.getString(m) + "\n");
            } else if (name.equalsIgnoreCase("featuretextwithbullet")) {
                m.getCharacter().noteList.appendNote(0, "\u2022 " + complexString.getString(m) + "\n");
            } else if (name.equalsIgnoreCase("armorproficiencytext")) {
                m.getCharacter().noteList.appendNote(1, complexString.getString(m) + "\n");
            } else if (name.equalsIgnoreCase("weaponproficiencytext")) {
                m.getCharacter().noteList.appendNote(2, complexString.getString(m) + "\n");
            } else if (name.equalsIgnoreCase("toolproficiencytext")) {
                m.getCharacter().noteList.appendNote(3, complexString.getString(m) + "\n");
            } else if (name.equalsIgnoreCase("languagesknowntext")) {
                m.getCharacter().noteList.appendNote(4, complexString.getString(m) + "\n");
            }
            else if (name.equalsIgnoreCase("storestring"))
            {
                // true sets the stored string named by text; the append branch below passes false.
                m.getCharacter().setOrAppendStoredString(true, text, complexString.getString(m));
            }
            else if (name.equalsIgnoreCase("appendstoredstring"))
            {
                m.getCharacter().setOrAppendStoredString(false, text, complexString.getString(m));
            }
            return true;
        }
    }

    /**
     * Adds a second CustomString, the separator, for the append-with-separator effect.
     */
    public static class CustomDoubleCompoundFeature extends CustomCompoundFeature
    {
        CustomString doubleString;

        public CustomDoubleCompoundFeature()
        {
            super();
            doubleString = new CustomString();
        }

        /**
         * Always writes the object form with name, text and separator, which is the only form the
         * parser reads for this effect.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                JSONObject compoundObject = new JSONObject();

                compoundObject.put("name", text);
                compoundObject.put("text", complexString.getCustomFeatureAsObject());
                compoundObject.put("separator", doubleString.getCustomFeatureAsObject());

                ret.put(name, compoundObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Both strings must parse; if either fails, each non-null raw value is logged and null is
         * returned.
         */
        public static CustomDoubleCompoundFeature parseObjectsIntoCustomDoubleCompoundFeature(
                String name, Object obj1, Object obj2
        )
        {
            CustomDoubleCompoundFeature compFeat = new CustomDoubleCompoundFeature();
            compFeat.name = name;

            compFeat.complexString = CustomString.parseObjectIntoCustomString(obj1);
            compFeat.doubleString = CustomString.parseObjectIntoCustomString(obj2);

            if (compFeat.complexString != null &&
                    compFeat.doubleString != null) {
                return compFeat;
            }

            Log.i("Parse Double Compound", "NULL: " + name);
            if (obj1 != null) {
                Log.i("Compound Obj1", obj1.toString());
            }
            if (obj2 != null) {
                Log.i("Compound Obj2", obj2.toString());
            }

            return null;
        }

        /**
         * Passes the stored-string name from text together with the resolved text and the resolved
         * separator to the character; any other name changes nothing.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            if (name.equalsIgnoreCase("appendstoredstringwithseparator"))
            {
                m.getCharacter().appendStoredStringWithSeparator(
                        text,
                        complexString.getString(m),
                        doubleString.getString(m));
            }
            return true;
        }
    }

    /**
     * Effect carrying a plain list of strings, passed whole to the character method chosen by
     * name.
     */
    public static class CustomStringListFeature extends CustomFeature
    {
        List<String> stringList;

        public CustomStringListFeature()
        {
            super();
            stringList = new ArrayList<>();
        }

        /**
         * An empty list writes an empty object, with no key at all.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                JSONArray listArray = new JSONArray();
                for (int i = 0; i < stringList.size(); i++) {
                    listArray.put(stringList.get(i));
                }

                if (listArray.length() > 0) {
                    ret.put(name, listArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        public boolean performFeatureChange(CustomManager m)
        {
            if (name.equalsIgnoreCase("addweaponproficiencies")) {
                m.getCharacter().addWeaponProficiencies(stringList);
            }
            else if (name.equalsIgnoreCase("addarmorproficiencies")) {
                m.getCharacter().addArmorProficiencies(stringList);
            }
            else if (name.equalsIgnoreCase("addtoolproficiencies")) {
                m.getCharacter().addToolProficiencies(stringList);
            }
            else if (name.equalsIgnoreCase("addlanguagesknown")) {
                m.getCharacter().addLanguagesKnown(stringList);
            }
            return true;
        }
    }

    /**
     * Yes/no dialog; the title lives in text and each button has its own list of effects.
     */
    public static class CustomFeatureDialog extends CustomFeature
    {
        String acceptText, declineText;
        List<CustomFeature> acceptFeatures, declineFeatures;

        public CustomFeatureDialog()
        {
            super();
            acceptText = "Accept";
            declineText = "Decline";
            acceptFeatures = new ArrayList<>();
            declineFeatures = new ArrayList<>();
        }

        /**
         * Button texts are written only when they differ from the defaults, and effect lists only
         * when non-empty, so a dialog with default buttons and no effects writes only its title,
         * if any.
         */
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                JSONObject retObject = new JSONObject();

                if (!text.isEmpty()) {
                    retObject.put("title", text);
                }
                if (!acceptText.equals("Accept")) {
                    retObject.put("acceptbuttontext", acceptText);
                }
                if (!declineText.equals("Decline")) {
                    retObject.put("declinebuttontext", declineText);
                }

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < acceptFeatures.size(); i++) {
                    jsonArray.put(acceptFeatures.get(i).getCustomFeatureAsJSON());
                }
                if (jsonArray.length() > 0) {
                    retObject.put("accepteffects", jsonArray);
                }

                jsonArray = new JSONArray();
                for (int i = 0; i < declineFeatures.size(); i++) {
                    jsonArray.put(declineFeatures.get(i).getCustomFeatureAsJSON());
                }
                if (jsonArray.length() > 0) {
                    retObject.put("declineeffects", jsonArray);
                }

                ret.put("showyesnodialog", retObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Effects may be a single object or an array; array items that are not objects or fail to
         * parse are dropped by the add methods. A null object gives null.
         */
        public static CustomFeatureDialog parseJSONObjectIntoCustomFeatureDialog(JSONObject dialogObject)
        {
            CustomFeatureDialog cfd;
            if (dialogObject != null)
            {
                cfd = new CustomFeatureDialog();

                Object obj = dialogObject.opt("title");
                if (obj instanceof String) {
                    cfd.text = (String) obj;
                }

                obj = dialogObject.opt("acceptbuttontext");
                if (obj instanceof String) {
                    cfd.acceptText = (String) obj;
                }
                obj = dialogObject.opt("declinebuttontext");
                if (obj instanceof String) {
                    cfd.declineText = (String) obj;
                }

                obj = dialogObject.opt("accepteffects");
                if (obj instanceof JSONObject) {
                    cfd.addAcceptFeature(CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject) obj));
                }
                else if (obj instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) obj).length(); i++) {
                        cfd.addAcceptFeature(CustomFeature.parseJSONObjectIntoCustomFeature(
                                ((JSONArray) obj).optJSONObject(i)
                        ));
                    }
                }

                obj = dialogObject.opt("declineeffects");
                if (obj instanceof JSONObject) {
                    cfd.addDeclineFeature(CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject) obj));
                }
                else if (obj instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) obj).length(); i++) {
                        cfd.addDeclineFeature(CustomFeature.parseJSONObjectIntoCustomFeature(
                                ((JSONArray) obj).optJSONObject(i)
                        ));
                    }
                }

                return cfd;
            }

            return null;
        }

        /**
         * Opening the dialog returns false, so this effect never reports itself as finished
         * immediately.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            showDialog(m);
            //Display Dialog and return false

            return false;
        }

        public void showDialog(CustomManager m)
        {
            if (m != null)
            {
                m.showCustomAlertDialog(this);
            }
        }

        public void addAcceptFeature(CustomFeature cf)
        {
            if (cf != null) {
                acceptFeatures.add(cf);
            }
        }
        public void addDeclineFeature(CustomFeature cf)
        {
            if (cf != null) {
                declineFeatures.add(cf);
            }
        }
    }

    /**
     * Holds a list of features; its own JSON form is only {name: text}, and applying it changes
     * nothing and returns true.
     */
    public static class CustomMultiFeature extends CustomFeature
    {
        List<CustomFeature> featureList;

        public CustomMultiFeature()
        {
            super();
            featureList = new ArrayList<>();
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();
            try {
                ret.put(name, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        public void addCustomFeature(CustomFeature cf)
        {
            if (cf != null) {
                featureList.add(cf);
            }
        }

        public boolean performFeatureChange(CustomManager m)
        {
            return true;
        }
    }

    public static class CustomSharedFeature extends CustomMultiFeature
    {
        /**
         * Writes {"name": name, "effects": [...]}, the shape importCustomSharedFeatureAsJSONObject
         * reads.
         */
        public JSONObject getCustomSharedFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();
            try {
                ret.put("name", name);
                JSONArray effectsList = new JSONArray();
                for (int i = 0; i < featureList.size(); i++) {
                    effectsList.put(featureList.get(i).getCustomFeatureAsJSON());
                }
                ret.put("effects", effectsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Appends to any existing list rather than replacing it; effects may be an array or a
         * single object, and unparseable items are dropped.
         */
        public boolean importCustomSharedFeatureAsJSONObject(JSONObject obj)
        {
            name = obj.optString("name");

            Object effectObject = obj.opt("effects");
            if (effectObject instanceof JSONArray)
            {
                for (int i = 0; i < ((JSONArray) effectObject).length(); i++) {
                    addCustomFeature(CustomFeature.parseJSONObjectIntoCustomFeature(
                            ((JSONArray) effectObject).optJSONObject(i))
                    );
                }
            }
            else if (effectObject instanceof JSONObject)
            {
                addCustomFeature(CustomFeature.parseJSONObjectIntoCustomFeature(
                        (JSONObject) effectObject)
                );
            }

            return false;
        }
    }

    /**
     * Choice menu: entries are the options, effects apply with the menu, and storeString holds
     * stored-string writes.
     */
    public static class CustomMenu extends CustomFeature
    {
        //Basic Data
        List<CustomMenuEntry> entries;
        /**
         * Number of choices; parsing defaults it to 0, and the writer omits it at 0.
         */
        int selections, maxSelections;
        int replacements; //Allow you to pick a replacement for a previous option in the menu
        boolean singleSelection; //Option to allow one selection per page
        boolean hidePreviewText; //Will stop the selection menu from showing the preview text for each selection
        boolean advancedFeatures;
        boolean useEntryPreviewText, useBullet, prefixWithEntryName, removeFeatureTextIfReplaced;
        String prefixSeperator;

        //When set, the menu is written out without the "menu" wrapper
        boolean sharedClassFeatureMenu;

        List<CustomCompoundFeature> storeString;

        List<CustomFeature> effects;

        /**
         * Counts are written as strings, e.g. selections 2 becomes "2", and flags only when true.
         * The advanced block appears whenever advancedFeatures is set, which parsing does as soon
         * as the key exists, even with no flags inside.
         */
        public JSONObject getMenuAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                if (!name.isEmpty()) {
                    ret.put("name", name);
                }
                if (!text.isEmpty()) {
                    ret.put("title", text);
                }

                if (selections > 0) {
                    ret.put("selections", Integer.toString(selections));
                }
                if (replacements > 0) {
                    ret.put("replace", Integer.toString(replacements));
                }
                if (singleSelection) {
                    ret.put("singleselectionmenu", "true");
                }
                if (hidePreviewText) {
                    ret.put("hidepreviewtext", "true");
                }

                if (storeString.size() > 0) {
                    JSONArray storeStringArray = new JSONArray();
                    for (int i = 0; i < storeString.size(); i++) {
                        JSONObject storeStringObject = new JSONObject();
                        storeStringObject.put("name", storeString.get(i).text);
                        storeStringObject.put("text", storeString.get(i).complexString.getCustomFeatureAsObject());
                        storeStringArray.put(storeStringObject);
                    }
                    ret.put("storestring", storeStringArray);
                }

                if (advancedFeatures) {
                    JSONObject advancedFeatureObject = new JSONObject();
                    if (useEntryPreviewText) {
                        advancedFeatureObject.put("useentrypreviewtext", "true");
                    }
                    if (useBullet) {
                        advancedFeatureObject.put("usebullet", "true");
                    }
                    if (prefixWithEntryName) {
                        advancedFeatureObject.put("prefixwithentryname", "true");
                    }
                    // Written under the "prefixseparator" spelling, which the parser also accepts.
                    if (!prefixSeperator.isEmpty()) {
                        advancedFeatureObject.put("prefixseparator", prefixSeperator);
                    }
                    if (removeFeatureTextIfReplaced) {
                        advancedFeatureObject.put("removefeaturetextifreplaced", "true");
                    }

                    ret.put("advancedfeaturetext", advancedFeatureObject);
                }

                if (entries.size() > 0) {
                    JSONArray entriesArray = new JSONArray();
                    for (int i = 0; i < entries.size(); i++) {
                        entriesArray.put(entries.get(i).getCustomMenuEntryAsJSON());
                    }
                    ret.put("entries", entriesArray);
                }

                if (effects.size() > 0) {
                    JSONArray effectsArray = new JSONArray();
                    for (int i = 0; i < effects.size(); i++) {
                        effectsArray.put(effects.get(i).getCustomFeatureAsJSON());
                    }
                    ret.put("effects", effectsArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        //Take the menu as JSON and wrap it into a value called menu, unless it is a shared class feature menu
        @Override
        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject jsonObject = getMenuAsJSON();
            if (!sharedClassFeatureMenu) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("menu", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ret;
            }

            return jsonObject;
        }

        /**
         * All counts start at 0 and flags at false, the values the writer leaves out.
         */
        public CustomMenu()
        {
            super();
            entries = new ArrayList<>();
            selections = 0;
            maxSelections = 0;
            replacements = 0;
            singleSelection = false;
            hidePreviewText = false;
            storeString = new ArrayList<>();
            effects = new ArrayList<>();
            advancedFeatures = false;
            useEntryPreviewText = false;
            useBullet = false;
            prefixWithEntryName = false;
            prefixSeperator = "";
            removeFeatureTextIfReplaced = false;
            sharedClassFeatureMenu = false;
        }

        public void addEntry(CustomMenuEntry cme)
        {
            if (cme != null) {
                entries.add(cme);
            }
        }

        public void addEffect(CustomFeature cf)
        {
            if (cf != null) {
                effects.add(cf);
            }
        }

        /**
         * Returns the manager's result so the caller learns whether the menu finished.
         */
        public boolean performFeatureChange(CustomManager m)
        {
            return m.showCustomMenu(this);
        }

        /**
         * Only entries are required; a menu with no valid entry is logged and gives null. Numeric
         * and boolean fields default to 0 and false. sharedClassFeatureMenu is not set here and
         * stays false.
         */
        public static CustomMenu parseJSONObjectIntoCustomMenu(JSONObject jsonObject)
        {
            CustomMenu menu = new CustomMenu();

            menu.name = jsonObject.optString("name", "");

            String title = jsonObject.optString("title");
            if (!title.isEmpty()) {
                menu.text = title;
            }

            menu.selections = jsonObject.optInt("selections");

            menu.replacements = jsonObject.optInt("replace", 0);

            menu.singleSelection = jsonObject.optBoolean("singleselectionmenu");
            menu.hidePreviewText = jsonObject.optBoolean("hidepreviewtext");

            Object storeStringObject = jsonObject.opt("storestring");
            // A single object or an array of objects; each needs a non-empty name and a text that
            // parses, else it is skipped.
            if (storeStringObject instanceof JSONObject) {
                JSONObject storeStringJSON = (JSONObject) storeStringObject;
                String noteName = storeStringJSON.optString("name");
                if (!noteName.isEmpty()) {
                    Object featureNote = storeStringJSON.opt("text");
                    if (featureNote != null) {
                        CustomCompoundFeature scf = CustomCompoundFeature.parseObjectIntoCustomCompoundFeature("storestring",featureNote);
                        if (scf != null) {
                            scf.text = noteName;
                            menu.storeString.add(scf);
                        }
                    }
                }
            }
            else if (storeStringObject instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) storeStringObject).length(); i++) {
                    JSONObject storeStringJSON = ((JSONArray) storeStringObject).optJSONObject(i);
                    if (storeStringJSON != null) {
                        String noteName = storeStringJSON.optString("name");
                        if (!noteName.isEmpty()) {
                            Object featureNote = storeStringJSON.opt("text");
                            if (featureNote != null) {
                                CustomCompoundFeature scf = CustomCompoundFeature.parseObjectIntoCustomCompoundFeature("storestring",featureNote);
                                if (scf != null) {
                                    scf.text = noteName;
                                    menu.storeString.add(scf);
                                }
                            }
                        }
                    }
                }
            }

            JSONObject advancedFeatures = jsonObject.optJSONObject("advancedfeaturetext");
            if (advancedFeatures != null) {
                menu.advancedFeatures = true;
                menu.useEntryPreviewText = advancedFeatures.optBoolean("useentrypreviewtext", false);
                menu.useBullet = advancedFeatures.optBoolean("usebullet", false);
                menu.prefixWithEntryName = advancedFeatures.optBoolean("prefixwithentryname", false);
                // The "prefixseperator" spelling is tried first, and the "prefixseparator"
                // spelling is read only when that gives "".
                menu.prefixSeperator = advancedFeatures.optString("prefixseperator");

                menu.removeFeatureTextIfReplaced = advancedFeatures.optBoolean("removefeaturetextifreplaced", false);

                if (menu.prefixSeperator.equals("")) {
                    menu.prefixSeperator = advancedFeatures.optString("prefixseparator");
                }
            }

            JSONArray entries = jsonObject.optJSONArray("entries");
            if (entries != null) {
                for (int i = 0; i < entries.length(); i++) {
                    // Entries without a name parse to null and are dropped by addEntry.
                    menu.addEntry(CustomMenuEntry.parseJSONObjectIntoCustomMenuEntry(
                            entries.optJSONObject(i)
                    ));
                }
            }

            JSONArray effects = jsonObject.optJSONArray("effects");
            if (effects != null) {
                for (int i = 0; i < effects.length(); i++) {
                    menu.addEffect(CustomFeature.parseJSONObjectIntoCustomFeature(
                            effects.optJSONObject(i)
                    ));
                }
            }

            if (menu.entries.size() > 0) {
                return menu;
            }

            Log.i("Parse Custom Menu", "NULL: " + jsonObject.toString());
            return null;
        }

        /**
         * Returns the first entry whose name matches ignoring case, or null if none does.
         */
        public CustomMenuEntry getMenuEntryByName(String name)
        {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).name.equalsIgnoreCase(name)) {
                    return entries.get(i);
                }
            }
            return null;
        }
    }

    /**
     * One option of a menu: name identifies it, displayName and menuName are optional labels,
     * prerequisites gate it, and features and replacementActions are its effect lists.
     */
    public static class CustomMenuEntry
    {
        String name;
        String displayName;
        String menuName;
        CustomCondition.CustomAndCondition prerequisites;
        boolean hideIfNotEligible;
        CustomString previewText;

        List<CustomFeature> features;
        List<CustomFeature> replacementActions;

        /**
         * Only name is always written; every other field appears when non-empty or true.
         */
        public JSONObject getCustomMenuEntryAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                ret.put("name", name);
                if (!displayName.isEmpty()) {
                    ret.put("displayname", displayName);
                }
                if (!menuName.isEmpty()) {
                    ret.put("menuname", menuName);
                }
                if (!previewText.isEmpty()) {
                    ret.put("previewtext", previewText.getCustomFeatureAsObject());
                }
                if (prerequisites.conditions.size() > 0) {
                    ret.put("prerequisites", prerequisites.getConditionsAsJSONArray());
                }

                if (hideIfNotEligible) {
                    ret.put("hideifprerequisitesnotmet", "true");
                }

                if (features.size() > 0) {
                    JSONArray featureArray = new JSONArray();
                    for (int i = 0; i < features.size(); i++) {
                        featureArray.put(features.get(i).getCustomFeatureAsJSON());
                    }
                    ret.put("effects", featureArray);
                }

                if (replacementActions.size() > 0) {
                    JSONArray replacementsArray = new JSONArray();
                    for (int i = 0; i < replacementActions.size(); i++) {
                        replacementsArray.put(replacementActions.get(i).getCustomFeatureAsJSON());
                    }
                    ret.put("replacementeffects", replacementsArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Label for display: displayName unless it is empty.
         */
        public String getName()
        {
            if (displayName.isEmpty()) {
                return name;
            }
            else {
                return displayName;
            }
        }

        /**
         * Empty defaults let the writer skip absent fields and let getName fall back to name.
         */
        public CustomMenuEntry()
        {
            name = "";
            displayName = "";
            menuName = "";
            prerequisites = new CustomCondition.CustomAndCondition();
            hideIfNotEligible = false;
            previewText = new CustomString();
            features = new ArrayList<>();
            replacementActions = new ArrayList<>();
        }

        public void addFeature(CustomFeature cf)
        {
            if (cf != null) {
                features.add(cf);
            }
        }

        public void addReplacementFeature(CustomFeature cf)
        {
            if (cf != null) {
                replacementActions.add(cf);
            }
        }

        /**
         * name is required; previewtext and prerequisites keep their empty defaults when they fail
         * to parse, and effect lists accept a single object or an array.
         */
        public static CustomMenuEntry parseJSONObjectIntoCustomMenuEntry(JSONObject jsonObject)
        {
            CustomMenuEntry cme = new CustomMenuEntry();

            //Required Elements:
            //name

            cme.name = jsonObject.optString("name");
            cme.displayName = jsonObject.optString("displayname");
            cme.menuName = jsonObject.optString("menuname");

            if (cme.name.isEmpty()) {
                Log.i("Parse Custom Feature", "NULL (No Name): " + jsonObject.toString());
                return null;
            }

            //Optional Elements
            //displayname
            //menuname
            //prerequisites
            //previewtext
            //effects
            //replacementeffects

            Object previewObject = jsonObject.opt("previewtext");
            if (previewObject != null) {
                CustomString previewText = CustomString.parseObjectIntoCustomString(previewObject);
                if (previewText != null) {
                    cme.previewText = previewText;
                }
            }

            Object prereqObject = jsonObject.opt("prerequisites");
            if (prereqObject != null) {
                CustomCondition.CustomAndCondition prerequisites =
                        CustomCondition.CustomAndCondition.parseObjectIntoCustomAndCondition(prereqObject);
                if (prerequisites != null) {
                    cme.prerequisites = prerequisites;
                }
            }

            cme.hideIfNotEligible = jsonObject.optBoolean("hideifprerequisitesnotmet");

            Object effectsObject = jsonObject.opt("effects");
            if (effectsObject instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) effectsObject).length(); i++) {
                    cme.addFeature(
                            CustomFeature.parseJSONObjectIntoCustomFeature(
                                    ((JSONArray) effectsObject).optJSONObject(i)
                            )
                    );
                }
            }
            else if (effectsObject instanceof JSONObject) {
                cme.addFeature(CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject) effectsObject));
            }

            Object replacementsObject = jsonObject.opt("replacementeffects");
            if (replacementsObject instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) replacementsObject).length(); i++) {
                    cme.addReplacementFeature(
                            CustomFeature.parseJSONObjectIntoCustomFeature(
                                    ((JSONArray) replacementsObject).optJSONObject(i)
                            )
                    );
                }
            }
            else if (replacementsObject instanceof JSONObject) {
                cme.addReplacementFeature(CustomFeature.parseJSONObjectIntoCustomFeature(
                        (JSONObject) replacementsObject)
                );
            }

            return cme;
        }
    }

    /**
     * Menu entry used as a feat, with an extra preview flag, sortable by name.
     */
    public static class CustomFeat extends CustomMenuEntry implements Comparable<CustomFeat>
    {
        boolean previewAsFeatureText;

        public CustomFeat()
        {
            previewAsFeatureText = false;
        }

        /**
         * Same parsing as a menu entry except that menuname and replacementeffects are not read
         * and usepreviewtextasfeaturetext is.
         */
        public static CustomFeat parseJSONObjectIntoCustomFeat(JSONObject obj)
        {
            CustomFeat cf = new CustomFeat();

            cf.name = obj.optString("name");
            cf.displayName = obj.optString("displayname");
            if (cf.name.isEmpty()) {
                Log.i("Parse Custom Feature", "NULL (No Name): " + obj.toString());
                return null;
            }

            //Optional Elements
            //displayname
            //prerequisites
            //previewtext
            //usepreviewtextasfeaturetext
            //effects

            Object previewObject = obj.opt("previewtext");
            if (previewObject != null) {
                CustomString previewText = CustomString.parseObjectIntoCustomString(previewObject);
                if (previewText != null) {
                    cf.previewText = previewText;
                }
            }

            Object prereqObject = obj.opt("prerequisites");
            if (prereqObject != null) {
                CustomCondition.CustomAndCondition prerequisites =
                        CustomCondition.CustomAndCondition.parseObjectIntoCustomAndCondition(prereqObject);
                if (prerequisites != null) {
                    cf.prerequisites = prerequisites;
                }
            }

            cf.hideIfNotEligible = obj.optBoolean("hideifprerequisitesnotmet");

            cf.previewAsFeatureText = obj.optBoolean("usepreviewtextasfeaturetext");

            Object effectsObject = obj.opt("effects");
            if (effectsObject instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) effectsObject).length(); i++) {
                    cf.addFeature(
                            CustomFeature.parseJSONObjectIntoCustomFeature(
                                    ((JSONArray) effectsObject).optJSONObject(i)
                            )
                    );
                }
            }
            else if (effectsObject instanceof JSONObject) {
                cf.addFeature(CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject) effectsObject));
            }

            return cf;
        }

        public JSONObject getCustomFeatAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {

                ret.put("name", name);
                if (!displayName.isEmpty()) {
                    ret.put("displayname", displayName);
                }
                if (!previewText.isEmpty()) {
                    ret.put("previewtext", previewText.getCustomFeatureAsObject());
                }
                if (prerequisites.conditions.size() > 0) {
                    ret.put("prerequisites", prerequisites.getConditionsAsJSONArray());
                }

                if (hideIfNotEligible) {
                    ret.put("hideifprerequisitesnotmet", "true");
                }

                if (previewAsFeatureText) {
                    ret.put("usepreviewtextasfeaturetext", "true");
                }

                JSONArray featureArray = new JSONArray();
                for (int i = 0; i < features.size(); i++) {
                    featureArray.put(features.get(i).getCustomFeatureAsJSON());
                }

                if (featureArray.length() > 0) {
                    ret.put("effects", featureArray);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Case-sensitive String ordering, so upper-case names sort before lower-case ones ("Zeal"
         * before "alert"); a null argument compares as equal.
         */
        @Override
        public int compareTo(CustomFeat o) {
            if (o == null) {
                return 0;
            }
            else {
                return name.compareTo(o.name);
            }
        }
    }

    /**
     * Skill choice menu: skills lists the offered names, selections is a numeric value evaluated
     * later, and the title is kept in text.
     */
    public static class CustomSkillMenu extends CustomFeature
    {
        //skills
        List<String> skills;
        CustomCondition.CustomConditionValue selections;
        boolean doubleProficiency;

        public CustomSkillMenu()
        {
            skills = new ArrayList<>();
            selections = new CustomCondition.CustomConditionValue();
            doubleProficiency = false;
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();
            try {
                JSONObject skillMenu = new JSONObject();

                if (skills.size() > 0) {
                    JSONArray skillArray = new JSONArray();
                    for (int i = 0; i < skills.size(); i++) {
                        skillArray.put(skills.get(i));
                    }
                    skillMenu.put("skills", skillArray);
                }

                // selections is always written, even at its default.
                skillMenu.put("selections", selections.getCustomFeatureAsObject());

                if (doubleProficiency) {
                    skillMenu.put("doubleproficiency", "true");
                }

                if (!text.isEmpty()) {
                    skillMenu.put("title", text);
                }

                ret.put("skillmenu", skillMenu);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * The "skills" array is required and non-string items are skipped; "selections" must parse
         * as a value, else null. The title and the double-proficiency flag are optional.
         */
        public static CustomSkillMenu parseJSONObjectIntoCustomSkillMenu(
                JSONObject obj
        )
        {
            if (obj != null) {

                CustomSkillMenu skillMenu = new CustomSkillMenu();

                JSONArray skillArray = obj.optJSONArray("skills");
                if (skillArray != null) {
                    Object jo;
                    for (int i = 0; i < skillArray.length(); i++) {
                        jo = skillArray.opt(i);
                        if (jo instanceof String)
                        {
                            skillMenu.skills.add((String) jo);
                        }
                    }

                    jo = obj.opt("title");
                    if (jo instanceof String) {
                        skillMenu.text = (String) jo;
                    }

                    CustomCondition.CustomConditionValue values =
                            CustomCondition.CustomConditionValue.
                                    parseObjectIntoCustomConditionValue(obj.opt("selections"));

                    if (values != null) {
                        skillMenu.selections = values;
                    }
                    else {
                        return null;
                    }

                    skillMenu.doubleProficiency = obj.optBoolean("doubleproficiency", false);

                    return skillMenu;
                }

            }

            return null;
        }

        public boolean performFeatureChange(CustomManager m)
        {
            return m.showSkillMenu(this);
        }
    }

    /**
     * Text value whose name records its kind ("string", "characterstring" or a subclass key) and
     * whose text holds the literal.
     */
    public static class CustomString extends CustomFeature
    {
        public CustomString()
        {
            super();
        }

        public CustomString(String n, String t)
        {
            super(n, t);
        }

        /**
         * A plain "string" kind is written as a bare JSON string; any other kind as {name: text}.
         */
        public Object getCustomFeatureAsObject()
        {
            if (name.equals("string")) {
                return text;
            }
            else {
                return getCustomFeatureAsJSON();
            }
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                ret.put(name, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Only the "string" kind yields its text in this class; any other kind yields "", and the
         * subclasses override this.
         */
        public String getString(CustomManager m)
        {
            if (name.equalsIgnoreCase("string")) {
                return text;
            }
            else if (name.equalsIgnoreCase("characterstring")) {
                return "";
            }
            else {
                return "";
            }
        }

        /**
         * A String becomes kind "string". A JSONObject is checked in order for string, value,
         * getstoredstring, characterstring and combinestrings, and the first usable key wins; keys
         * read by optString count only when non-empty. Anything else is logged and gives null.
         */
        public static CustomString parseObjectIntoCustomString(Object obj)
        {
            if (obj instanceof String) {
                return new CustomString("string", (String) obj);
            }
            else if (obj instanceof JSONObject)
            {
                JSONObject jsonObject = (JSONObject) obj;

                String string = jsonObject.optString("string");
                if (!string.isEmpty()) {
                    // Re-enters through the String branch to build the plain "string" kind.
                    return parseObjectIntoCustomString(string);
                }

                Object value = jsonObject.opt("value");
                if (value != null) {
                    return CustomStringValue.parseObjectIntoCustomStringValue(value);
                }

                String gss = jsonObject.optString("getstoredstring");
                if (!gss.isEmpty()) {
                    CustomStoredString scs = new CustomStoredString();
                    scs.name = "getstoredstring";
                    scs.stored = gss;
                    return scs;
                }

                string = jsonObject.optString("characterstring");
                if (!string.isEmpty()) {
                    return new CustomString("characterstring", string);
                }

                obj = jsonObject.opt("combinestrings");
                if (obj != null) {
                    return CustomComplexString.parseObjectIntoCustomComplexString(obj);
                }

            }

            Log.i("Parse Custom String", "NULL");
            return null;
        }

        /**
         * True when both name and text are empty, as in a default-built instance, which is how the
         * writers skip preview text that was never given.
         */
        public boolean isEmpty()
        {
            return name.isEmpty() && text.isEmpty();
        }
    }

    public static class CustomStoredString extends CustomString
    {
        /**
         * Key into the character's storedStrings map, read when the string is resolved.
         */
        String stored;

        public CustomStoredString()
        {
            super();
            stored = "";
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                ret.put(name, stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * A key with no stored value yields "" rather than null.
         */
        public String getString(CustomManager m)
        {
            String s = m.getCharacter().storedStrings.get(stored);
            if (s == null) {
                return "";
            }
            else {
                return s;
            }
        }
    }

    public static class CustomStringValue extends CustomString
    {
        /**
         * Numeric value rendered as text at resolve time.
         */
        CustomCondition.CustomConditionValue stringValue;

        public CustomStringValue()
        {
            super();
            //The value comes from a CustomConditionValue instead of name/text pairs
            stringValue = new CustomCondition.CustomConditionValue();
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                ret.put("value", stringValue.getCustomFeatureAsObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * The evaluated integer in decimal, e.g. 7 gives "7".
         */
        public String getString(CustomManager m)
        {
            return Integer.toString(stringValue.getIntValue(m));
        }

        /**
         * Never empty, so a numeric preview text is always written.
         */
        public boolean isEmpty()
        {
            return false;
        }

        public static CustomStringValue parseObjectIntoCustomStringValue(Object obj)
        {
            CustomStringValue scv = new CustomStringValue();

            scv.stringValue = CustomCondition.CustomConditionValue.parseObjectIntoCustomConditionValue(obj);
            if (scv.stringValue != null) {
                return scv;
            }

            Log.i("Parse String Value", "NULL");
            return null;
        }
    }

    /**
     * Concatenation of CustomStrings in list order, written as {"combinestrings": [...]}.
     */
    public static class CustomComplexString extends CustomString
    {
        List<CustomString> stringList;

        public CustomComplexString()
        {
            super();
            stringList = new ArrayList<>();
        }

        public JSONObject getCustomFeatureAsJSON()
        {
            JSONObject ret = new JSONObject();

            try {
                JSONArray customStringArray = new JSONArray();
                for (int i = 0; i < stringList.size(); i++) {
                    customStringArray.put(stringList.get(i).getCustomFeatureAsObject());
                }
                ret.put("combinestrings", customStringArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Each part is resolved against the manager in order, so a stored string or numeric value
         * is read at the time of the call.
         */
        public String getString(CustomManager m)
        {
            String ret = "";

            for (int i = 0; i < stringList.size(); i++) {
                ret = ret + stringList.get(i).getString(m);
            }

            return ret;
        }

        /**
         * Wraps a raw Java string as a plain "string" kind before adding it.
         */
        public void addString(String s)
        {
            addCustomString(CustomString.parseObjectIntoCustomString(s));
        }
        public void addCustomString(CustomString s)
        {
            if (s != null) {
                stringList.add(s);
            }
        }

        public boolean isEmpty()
        {
            return stringList.size() == 0;
        }

        /**
         * Accepts one string or object, or an array of them; elements that fail to parse are
         * dropped, elements may themselves combine strings, and a result with no parts is logged
         * and gives null.
         */
        public static CustomComplexString parseObjectIntoCustomComplexString(Object obj)
        {
            CustomComplexString scs = new CustomComplexString();

            if (obj instanceof String || obj instanceof JSONObject) {
                scs.addCustomString(CustomString.parseObjectIntoCustomString(obj));
            }
            else if (obj instanceof JSONArray)
            {
                for (int i = 0; i < ((JSONArray) obj).length(); i++) {
                    scs.addCustomString(CustomString.parseObjectIntoCustomString(
                            ((JSONArray) obj).opt(i)
                    ));
                }
            }

            if (scs.stringList.size() > 0) {
                return scs;
            }
            else {
                Log.i("Parse Complex String", "NULL");
                return null;
            }
        }
    }

}
