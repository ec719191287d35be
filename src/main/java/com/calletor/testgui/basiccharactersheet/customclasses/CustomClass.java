/*
 * Holds a user-defined character class that is read from JSON and written back to JSON.
 * importCustomClassAsJSONObject first resets the lists, then fills in proficiencies, equipment,
 * save and skill flags, spellcasting settings, multiclass rules and per-level features;
 * getCustomClassAsJSON writes the same keys back and mostly skips empty or default values.
 * Equipment entries form a small tree: parseObjectIntoEquipment picks a plain, armor, weapon or
 * selection node from the JSON shape, and each node writes itself out through
 * getEquipmentAsObject. The static string tables map indexes to the names used in JSON: saves and
 * spellcastingAbility index abilityStrings, spellProgression indexes castStrings, and skills are
 * kept only when skillStrings lists them. CustomArchetype reuses the class import and exports a
 * smaller subset.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances sort by getName, so a non-empty display name takes the place of the internal name when
 * ordering.
 */
public class CustomClass implements Comparable<CustomClass> {
    /**
     * The index order is shared: saves[i], multiclassSaves[i] and spellcastingAbility all refer to
     * abilityStrings[i], and export writes these exact lowercase names.
     */
    static String[] abilityStrings = {"strength", "dexterity", "constitution", "intelligence", "wisdom", "charisma"};
    /**
     * Import keeps only skill names found in this table, matched in lowercase, so a listed skill
     * outside it is dropped.
     */
    static String[] skillStrings = {"athletics", "acrobatics", "sleight of hand", "stealth", "arcana", "history",
                                    "investigation","nature", "religion", "animal handling", "insight", "medicine",
                                    "perception", "survival", "deception", "intimidation", "performance", "persuasion"};
    /**
     * spellProgression stores an index into this table, and export writes
     * castStrings[spellProgression] back only for indexes 0 to 3.
     */
    static String[] castStrings = {"full", "half", "third", "custom"};
    String name = "";
    /**
     * When non-empty, displayName takes the place of name in getName and therefore in sorting;
     * export writes it only when it is set.
     */
    String displayName = "";
    /**
     * Read from the "default" key, and written back as the string "true" only when set.
     */
    boolean defaultClass = false;

    /**
     * Import sets this from the "maxlevel" key of the "level" object, with 20 as the default. It
     * keeps its previous value when that object is absent.
     */
    int maxLevel;

    /**
     * Import replaces this with "hitdie" and uses 8 when the key is missing.
     */
    int hitDie = 0;
    List<String> armor = new ArrayList<>();
    List<String> weapons = new ArrayList<>();
    List<String> tools = new ArrayList<>();
    List<String> languages = new ArrayList<>();
    List<Equipment> equipment = new ArrayList<>();
    boolean[] saves = {false, false, false, false, false, false}; // index 0 = Strength, 1 Dexterity, 2 Constitution,
                                        // 3 Intelligence, 4 Wisdom, 5 Charisma
    List<String> classSkills = new ArrayList<>();
    /**
     * The number of skills to pick from classSkills. Import reads 0 when the key is missing, and
     * export leaves it out unless it is positive.
     */
    int skillCount = 0;
    int spellProgression = -1;  // -1 if none, else full, half and third are 0-2, custom is 3
    /**
     * Written as the string "true" only when set; archetype export never writes it.
     */
    boolean spellRoundUp = false;
    /**
     * An index into abilityStrings, where -1 means none. Import keeps the earlier value when the
     * key is missing or matches no ability.
     */
    int spellcastingAbility = -1;


    /**
     * Builds a one-line summary of counts. The skills figure is skillCount, the number to pick,
     * not the size of classSkills.
     */
    public String print()
    {
        return this.name+", hitdie: "+Integer.toString(this.hitDie)+", armor "+Integer.toString(this.armor.size())
                +", weapons "+Integer.toString(this.weapons.size())+", tools "+Integer.toString(this.tools.size())
                +", languages "+Integer.toString(this.languages.size())+", equipment "+Integer.toString(this.equipment.size())
                +", skills "+Integer.toString(this.skillCount)+", progression "+Integer.toString(this.spellProgression)
                +", levels "+Integer.toString(this.levels.size());
    }

    @Override
    public int compareTo(CustomClass cc)
    {
        if (cc == null)
        {
            return 0;
        }
        return this.getName().compareTo(cc.getName());
    }

    public String getName()
    {
        // An empty displayName falls back to name, so a class without "displayname" both shows and
        // sorts by its internal name.
        if ((this.displayName.isEmpty()))
        {
            return this.name;
        }
        else
        {
            return this.displayName;
        }
    }

    public class CustomResource extends CustomFeature
    {


    }

    /**
     * The base equipment node: a plain named item with a count. Subclasses add armor, weapon and
     * selection forms, and each overrides getEquipmentAsObject, so a list of mixed nodes is
     * written back in the shapes that parseObjectIntoEquipment accepts.
     */
    public static class Equipment
    {
        String name = "";
        /**
         * Only the armor and weapon parsers read a quantity; plain string items keep 1.
         */
        int quantity = 1;

        public Equipment()
        {

        }

        public Equipment(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            // For example, name "dagger" with quantity 2 gives "dagger (2)". A quantity of 1 or
            // less shows the bare name.
            if (this.quantity > 1)
            {
                return this.name + " (" + Integer.toString(this.quantity) + ")";
            }
            return this.name;
        }

        public boolean isEmpty()
        {
            // A plain item counts as empty when it has no name; the import drops empty results.
            return this.name.isEmpty();
        }

        /**
         * Chooses the node type from the JSON shape. A string becomes a plain item. An object is
         * checked for "armor", then "weapon", then "selection", and the first key found wins. An
         * array becomes a plain-array selection. Any other value, or an object with none of those
         * keys, returns null, and callers skip it.
         */
        public static Equipment parseObjectIntoEquipment(Object eq)
        {
            if (eq instanceof String)
            {
                return new Equipment((String) eq);
            }
            else if (eq instanceof JSONObject)
            {
                JSONObject equipment = (JSONObject) eq;
                JSONObject armor = equipment.optJSONObject("armor");
                if (armor != null)
                {
                    return ArmorEquipment.parseJSONObjectIntoArmorEquipment(armor);
                }
                JSONObject weapon = equipment.optJSONObject("weapon");
                if (weapon != null)
                {
                    return WeaponEquipment.parseJSONObjectIntoWeaponEquipment(weapon);
                }
                JSONArray selection = equipment.optJSONArray("selection");
                if (selection != null)
                {
                    // The flag records the object wrapper, so export writes {"selection": [...]}
                    // instead of a bare array.
                    return SelectEquipment.parseJSONArrayIntoSelectEquipment(selection, true);
                }
            }
            else if (eq instanceof JSONArray)
            {
                return SelectEquipment.parseJSONArrayIntoSelectEquipment((JSONArray) eq, false);
            }
            return null;
        }

        public Object getEquipmentAsObject()
        {
            // A plain item is written as its bare name string, which parses back through the
            // string branch.
            return this.name;
        }
    }

    /**
     * A group of equipment entries. The selection flag records which JSON form the group came
     * from, and it changes how getName and totalWeaponChoices treat the group.
     */
    public static class SelectEquipment extends Equipment
    {
        List<Equipment> entries = new ArrayList<>();

        // true: written as an object with a "selection" array, false: written as a plain array
        boolean selection = false;

        /**
         * Parses each element recursively, so nested arrays and objects become nested nodes, and
         * elements that parse to null are skipped. A group with no surviving entries returns null;
         * for example, [5, true] yields null because neither element is a string, object or array.
         */
        public static SelectEquipment parseJSONArrayIntoSelectEquipment(JSONArray arr, boolean selection)
        {
            if (arr == null)
            {
                return null;
            }
            SelectEquipment se = new SelectEquipment();
            se.selection = selection;
            for (int i = 0; i < arr.length(); i++)
            {
                Equipment e = parseObjectIntoEquipment(arr.opt(i));
                if (e != null)
                {
                    se.entries.add(e);
                }
            }
            if (se.entries.size() > 0)
            {
                return se;
            }
            return null;
        }

        /**
         * Writes the entries in order through their own getEquipmentAsObject, which keeps any
         * nesting. The array is wrapped in a "selection" object only when the group was read that
         * way.
         */
        public Object getEquipmentAsObject()
        {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < entries.size(); i++)
            {
                arr.put(entries.get(i).getEquipmentAsObject());
            }
            if (this.selection)
            {
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("selection", arr);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                return obj;
            }
            return arr;
        }


        /**
         * A plain-array group lists all its items joined by ", " and skips unnamed ones; for
         * example, "rope" plus a dagger with quantity 2 gives "rope, dagger (2)". A "selection"
         * group returns an empty string.
         */
        public String getName()
        {
            if (!this.selection)
            {
                String name = "";
                for (int i = 0; i < entries.size(); i++)
                {
                    if (entries.get(i) != null)
                    {
                        String entryName = entries.get(i).getName();
                        if (!entryName.isEmpty())
                        {
                            if (!name.isEmpty())
                            {
                                name += ", ";
                            }
                            name += entryName;
                        }
                    }
                }
                return name;
            }
            return "";
        }

        /**
         * Counts weapon entries that are open choices by type or range rather than named weapons.
         * Nested groups are counted only when this group is a "selection", and inside a plain
         * array they add nothing. For example, a selection holding a "simple" weapon, a named
         * "longsword" and a nested group with one "martial" weapon gives 2.
         */
        public int totalWeaponChoices()
        {
            int count = 0;
            for (int i = 0; i < entries.size(); i++)
            {
                if (entries.get(i) instanceof WeaponEquipment)
                {
                    if (((WeaponEquipment) entries.get(i)).weaponChoice())
                    {
                        count++;
                    }
                }
                else if (this.selection)
                {
                    if (entries.get(i) instanceof SelectEquipment)
                    {
                        count += ((SelectEquipment) entries.get(i)).totalWeaponChoices();
                    }
                }
            }
            return count;
        }

        /**
         * A group is empty when it has no entries or every entry is empty. The parser returns null
         * instead of building a group with no entries.
         */
        public boolean isEmpty()
        {
            for (int i = 0; i < entries.size(); i++)
            {
                if (!entries.get(i).isEmpty())
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Armor given either by a specific name or by a type; the parser sets only one of the two.
     */
    public static class ArmorEquipment extends Equipment
    {
        String type = "";
        /**
         * Read from "checkforproficiency". Export writes the string "true", which optBoolean reads
         * back as true.
         */
        boolean showOnlyIfProficient = false;

        /**
         * Counts as empty only when both type and name are empty.
         */
        public boolean isEmpty()
        {
            return type.isEmpty() && super.isEmpty();
        }

        /**
         * A non-empty "name" wins and returns at once, so any "type" next to it is ignored;
         * otherwise a non-empty "type" is used, and with neither the method returns null. Quantity
         * defaults to 1, and optInt also accepts the quoted number that export writes.
         */
        public static ArmorEquipment parseJSONObjectIntoArmorEquipment(JSONObject eq)
        {
            if (eq == null)
            {
                return null;
            }
            ArmorEquipment ae = new ArmorEquipment();

            ae.showOnlyIfProficient = eq.optBoolean("checkforproficiency", false);
            ae.quantity = eq.optInt("quantity", 1);

            Object name = eq.opt("name");
            if (name instanceof String)
            {
                if (!((String) name).isEmpty())
                {
                    ae.name = (String) name;
                    return ae;
                }
            }
            Object type = eq.opt("type");
            if (type instanceof String)
            {
                if (!((String) type).isEmpty())
                {
                    ae.type = (String) type;
                    return ae;
                }
            }
            return null;
        }


        /**
         * Writes "name" when no type is set and "type" otherwise, matching the parser's one-of-two
         * rule. The flag and the quantity are added only when they differ from their defaults.
         */
        public Object getEquipmentAsObject()
        {
            JSONObject obj = new JSONObject();
            try
            {
                JSONObject armor = new JSONObject();
                if (this.type.isEmpty())
                {
                    armor.put("name", this.name);
                }
                else
                {
                    armor.put("type", this.type);
                }
                if (this.showOnlyIfProficient)
                {
                    armor.put("checkforproficiency", "true");
                }
                if (this.quantity > 1)
                {
                    armor.put("quantity", Integer.toString(this.quantity));
                }
                obj.put("armor", armor);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return obj;
        }
    }

    /**
     * A weapon reuses the armor fields and adds a range. A weapon that has a type or range but no
     * name is an open choice rather than a specific item.
     */
    public static class WeaponEquipment extends ArmorEquipment
    {
        String range = "";

        /**
         * As with armor, a non-empty "name" wins. Otherwise type and range are read separately,
         * and the weapon is kept when at least one of them is a non-empty string; for example,
         * {"type":"martial","range":"melee"} keeps both.
         */
        public static WeaponEquipment parseJSONObjectIntoWeaponEquipment(JSONObject eq)
        {
            if (eq == null)
            {
                return null;
            }
            WeaponEquipment we = new WeaponEquipment();

            we.showOnlyIfProficient = eq.optBoolean("checkforproficiency", false);
            we.quantity = eq.optInt("quantity", 1);

            Object name = eq.opt("name");
            if (name instanceof String)
            {
                if (!((String) name).isEmpty())
                {
                    we.name = (String) name;
                    return we;
                }
            }
            boolean isValid = false;
            Object type = eq.opt("type");
            if (type instanceof String)
            {
                if (!((String) type).isEmpty())
                {
                    we.type = (String) type;
                    isValid = true;
                }
            }
            Object range = eq.opt("range");
            if (range instanceof String)
            {
                if (!((String) range).isEmpty())
                {
                    we.range = (String) range;
                    isValid = true;
                }
            }
            if (isValid)
            {
                return we;
            }
            return null;
        }

        public Object getEquipmentAsObject()
        {
            JSONObject obj = new JSONObject();
            try
            {
                JSONObject weapon = new JSONObject();
                // The name is written only when neither type nor range is set. Otherwise each
                // filter that is present is written, mirroring the parser.
                if (this.type.isEmpty() && this.range.isEmpty())
                {
                    weapon.put("name", this.name);
                }
                else
                {
                    if (!this.type.isEmpty())
                    {
                        weapon.put("type", this.type);
                    }
                    if (!this.range.isEmpty())
                    {
                        weapon.put("range", this.range);
                    }
                }
                if (this.showOnlyIfProficient)
                {
                    weapon.put("checkforproficiency", "true");
                }
                if (this.quantity > 1)
                {
                    weapon.put("quantity", Integer.toString(this.quantity));
                }
                obj.put("weapon", weapon);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * A named weapon uses the base name with its quantity. Otherwise a label is built from
         * recognized words only: type "simple" with range "melee" gives "simple melee weapon",
         * range "ranged" alone gives "ranged weapon", and any other values give an empty string.
         * Quantity is not shown for unnamed weapons.
         */
        public String getName()
        {
            if (!this.name.isEmpty())
            {
                return super.getName();
            }
            else
            {
                String name = "";
                if (this.type.equalsIgnoreCase("simple"))
                {
                    name = "simple";
                }
                else if (this.type.equalsIgnoreCase("martial"))
                {
                    name = "martial";
                }
                if (this.range.equalsIgnoreCase("melee"))
                {
                    if (!name.isEmpty())
                    {
                        name += " ";
                    }
                    name += "melee";
                }
                else if (this.range.equalsIgnoreCase("ranged"))
                {
                    if (!name.isEmpty())
                    {
                        name += " ";
                    }
                    name += "ranged";
                }
                if (!name.isEmpty())
                {
                    return (name + " weapon");
                }
            }
            return "";
        }

        /**
         * The comparison ignores case, so "Simple" also gives 1.
         */
        public int getType() //return 0 if empty, 1 if simple, 2 if martial (anything else counts as empty)
        {
            if (this.type.equalsIgnoreCase("simple"))
            {
                return 1;
            }
            else if (this.type.equalsIgnoreCase("martial"))
            {
                return 2;
            }
            return 0;
        }

        /**
         * Returns 1 for "melee", 2 for "ranged" and 0 for anything else, ignoring case.
         */
        public int getRange()
        {
            if (this.range.equalsIgnoreCase("melee"))
            {
                return 1;
            }
            else if (this.range.equalsIgnoreCase("ranged"))
            {
                return 2;
            }
            return 0;
        }

        /**
         * True only for an unnamed weapon whose type or range is one of the recognized words. An
         * unnamed weapon with type "exotic" and no range is not counted as a choice.
         */
        public boolean weaponChoice()
        {
            return (this.name.isEmpty() && (this.getType() > 0 || this.getRange() > 0));
        }

        /**
         * Counts as empty only when range, type and name are all empty.
         */
        public boolean isEmpty()
        {
            return this.range.isEmpty() && super.isEmpty();
        }
    }

    /**
     * Proficiencies gained when this class is taken as a multiclass. Import fills them from the
     * "multiclass" object, which uses the same keys as the main lists.
     */
    List<String> multiclassArmor = new ArrayList<>();
    List<String> multiclassWeapons = new ArrayList<>();
    List<String> multiclassTools = new ArrayList<>();
    List<String> multiclassLanguages = new ArrayList<>();
    boolean[] multiclassSaves = {false, false, false, false, false, false};
    List<String> multiclassSkills = new ArrayList<>();
    int multiclassSkillCount = 0;
    CustomCondition.CustomAndCondition multiclassAbilities = new CustomCondition.CustomAndCondition(); //only use CustomAndCondition for multiclassing (don't allow OR)

    /**
     * The features granted at one class level. The level number becomes the JSON key on export,
     * and -1 stands for features granted at every level.
     */
    public static class ClassLevel implements Comparable<ClassLevel>
    {
        int level = 0;
        List<CustomFeature> features = new ArrayList<>();

        public ClassLevel()
        {

        }

        public ClassLevel(int level)
        {
            this.level = level;
        }

        /**
         * Orders by ascending level, so the -1 "all" entry sorts before level 1.
         */
        public int compareTo(ClassLevel cl)
        {
            return this.level - cl.level;
        }

        /**
         * Features that CustomFeature cannot parse come back as null and are not added.
         */
        public void addFeatureFromJSONObject(JSONObject obj)
        {
            CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature(obj);
            if (feature != null)
            {
                this.features.add(feature);
            }
        }

        /**
         * parseJSONObjectAndFillLevelsList drops empty levels, so a parsed list holds only levels
         * with at least one feature.
         */
        public boolean isEmpty()
        {
            return this.features.isEmpty();
        }

        /**
         * Accepts either an array of feature objects or a single feature object. Non-object array
         * elements are skipped, and any other value gives an empty level, which the caller
         * discards.
         */
        public static ClassLevel parseObjectIntoClassLevel(int level, Object obj)
        {
            ClassLevel newLevel = new ClassLevel(level);
            if (obj instanceof JSONArray)
            {
                JSONArray arr = (JSONArray) obj;
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject featureObj = arr.optJSONObject(i);
                    if (featureObj != null)
                    {
                        newLevel.addFeatureFromJSONObject(featureObj);
                    }
                }
            }
            else if (obj instanceof JSONObject)
            {
                newLevel.addFeatureFromJSONObject((JSONObject) obj);
            }
            // else ignore
            return newLevel;
        }
    }

    // levels 1 to maxlevel are stored under their number, features for all levels under "all" (level -1)
    List<ClassLevel> levels = new ArrayList<>();


    /**
     * Reads the keys "1" up to "maxlevel" (20 by default) and appends each non-empty level in
     * ascending order, then appends "all" last as level -1. Keys above maxlevel are never read;
     * with maxlevel 10, a "12" entry is ignored. The list is appended to, not cleared, so the
     * caller must pass a fresh one.
     */
    public static void parseJSONObjectAndFillLevelsList(JSONObject obj, List<ClassLevel> levels)
    {
        int lastLevel = obj.optInt("maxlevel", 20);
        for (int i = 1; i <= lastLevel; i++)
        {
            Object levelObj = obj.opt(Integer.toString(i));
            if (levelObj != null)
            {
                ClassLevel nextLevel = ClassLevel.parseObjectIntoClassLevel(i, levelObj);
                if (!nextLevel.isEmpty())
                {
                    levels.add(nextLevel);
                }
            }
        }
        Object allObj = obj.opt("all");
        if (allObj != null)
        {
            ClassLevel allLevel = ClassLevel.parseObjectIntoClassLevel(-1, allObj); // -1 marks features for all levels
            if (!allLevel.isEmpty())
            {
                levels.add(allLevel);
            }
        }
    }

    /**
     * Resets each list first so that importing into a used instance does not append to earlier
     * data, then reads each section. It returns true only for an object holding nothing but a
     * "license" key, and false after a full parse. A JSONException, such as a missing "name", is
     * logged and rethrown; other exceptions are logged and swallowed, leaving the fields already
     * read in place.
     */
    public boolean importCustomClassAsJSONObject(JSONObject obj) throws JSONException
    {
        armor = new ArrayList<>();
        weapons = new ArrayList<>();
        tools = new ArrayList<>();
        languages = new ArrayList<>();
        equipment = new ArrayList<>();
        classSkills = new ArrayList<>();
        multiclassAbilities = new CustomCondition.CustomAndCondition();
        multiclassArmor = new ArrayList<>();
        multiclassWeapons = new ArrayList<>();
        multiclassTools = new ArrayList<>();
        multiclassLanguages = new ArrayList<>();
        multiclassSkills = new ArrayList<>();
        levels = new ArrayList<>();


        try
        {
            // A lone license entry carries no class data, so the method returns here, before the
            // required "name" lookup could throw.
            if (obj.length() == 1 && obj.has("license"))
            {
                return true;
            }

            // getString throws when "name" is missing, which ends the import; the other keys use
            // opt defaults.
            this.name = obj.getString("name");
            this.displayName = obj.optString("displayname");
            this.defaultClass = obj.optBoolean("default", false);
            this.hitDie = obj.optInt("hitdie", 8);
            // Defaults to 0 when the key is missing.
            this.skillCount = obj.optInt("skillcount");

            Object castProgressionInput = obj.opt("spellprogression");
            if (castProgressionInput instanceof String)
            {
                // Matches castStrings ignoring case, and the index becomes spellProgression; for
                // example, "Half" gives 1. Setting i to 5 ends the loop after the first match, and
                // an unknown string leaves the value unchanged.
                for (int i = 0; i < 4; i++)
                {
                    if (((String) castProgressionInput).equalsIgnoreCase(castStrings[i]))
                    {
                        this.spellProgression = i;
                        i = 5;
                    }
                }
            }

            this.spellRoundUp = obj.optBoolean("spellroundup");

            // optString yields an empty string when the key is missing, so the loop runs only for
            // a given value; "Wisdom" maps to 4.
            String castAbilityInput = obj.optString("spellcastingability");
            if (castAbilityInput.length() > 0)
            {
                for (int i = 0; i < abilityStrings.length; i++)
                {
                    if (castAbilityInput.equalsIgnoreCase(abilityStrings[i]))
                    {
                        this.spellcastingAbility = i;
                        i = abilityStrings.length+1;
                    }
                }
            }

            // The order here fixes which list goes where. parseStringLists returns one list per
            // key in the same order, each empty when its key is absent.
            String[] lanStrings = {"armorproficiencies", "weaponproficiencies", "toolproficiencies", "languages"};
            List<List<String>> lans = parseStringLists(obj, lanStrings);
            // parseStringLists adds one list per key, so with four keys this check holds.
            if (lans.size() == 4)
            {
                this.armor = lans.get(0);
                this.weapons = lans.get(1);
                this.tools = lans.get(2);
                this.languages = lans.get(3);
            }

            // The equipment key may be a single string, an array of entries or one entry object.
            // Parse results that are null or empty are left out.
            Object equipment = obj.opt("equipment");
            if (equipment instanceof String)
            {
                if (!((String) equipment).isEmpty())
                {
                    this.equipment.add(new Equipment((String) equipment));
                }
            }
            else if (equipment instanceof JSONArray)
            {
                Equipment eq = null;
                for (int i = 0; i < ((JSONArray) equipment).length(); i++)
                {
                    eq = Equipment.parseObjectIntoEquipment(((JSONArray) equipment).opt(i));
                    if (eq != null && !eq.isEmpty())
                    {
                        this.equipment.add(eq);
                    }
                }
            }
            else if (equipment instanceof JSONObject)
            {
                Equipment eq = Equipment.parseObjectIntoEquipment(equipment);
                if (eq != null && !eq.isEmpty())
                {
                    this.equipment.add(eq);
                }
            }

            // Names are lowercased and matched against abilityStrings, so "Dexterity" sets index
            // 1. Unknown names are ignored, and every slot is overwritten, so an ability that is
            // not listed becomes false.
            JSONArray proficiencies = obj.optJSONArray("saveproficiencies");
            if (proficiencies != null)
            {
                List<String> profList = new ArrayList<>();
                for (int i = 0; i < proficiencies.length(); i++)
                {
                    profList.add(proficiencies.getString(i).toLowerCase());
                }
                for (int i = 0; i < abilityStrings.length; i++)
                {
                    this.saves[i] = profList.contains(abilityStrings[i]);
                }
            }

            // Kept skills follow skillStrings order, not input order, and duplicates collapse
            // because each table entry is added at most once: ["Stealth","athletics","stealth"]
            // yields ["athletics","stealth"].
            JSONArray initClassSkills = obj.optJSONArray("classskills");
            if (initClassSkills != null)
            {
                List<String> skillList = new ArrayList<>();
                for (int i = 0; i < initClassSkills.length(); i++)
                {
                    skillList.add(initClassSkills.getString(i).toLowerCase());
                }
                for (int i = 0; i < skillStrings.length; i++)
                {
                    if (skillList.contains(skillStrings[i]))
                    {
                        this.classSkills.add(skillStrings[i]);
                    }
                }
            }


            // The multiclass block uses the top-level key names, except that skills come from
            // "skillproficiencies" instead of "classskills".
            JSONObject multiclassInfo = obj.optJSONObject("multiclass");
            if (multiclassInfo != null)
            {
                // When this key is absent, the requirements stay as the fresh empty condition set
                // created above.
                Object abilityRequirements = multiclassInfo.opt("abilityscoreprerequisites");
                if (abilityRequirements != null)
                {
                    this.multiclassAbilities = CustomCondition.CustomAndCondition.parseObjectIntoCustomAndCondition(abilityRequirements);
                }

                List<List<String>> multilans = parseStringLists(multiclassInfo, lanStrings);
                if (multilans.size() == 4)
                {
                    this.multiclassArmor = multilans.get(0);
                    this.multiclassWeapons = multilans.get(1);
                    this.multiclassTools = multilans.get(2);
                    this.multiclassLanguages = multilans.get(3);
                }

                this.multiclassSkillCount = multiclassInfo.optInt("skillcount");

                JSONArray multiclassSaves = multiclassInfo.optJSONArray("saveproficiencies");
                if (multiclassSaves != null)
                {
                    List<String> profList = new ArrayList<>();
                    for (int i = 0; i < multiclassSaves.length(); i++)
                    {
                        profList.add(multiclassSaves.getString(i).toLowerCase());
                    }
                    for (int i = 0; i < abilityStrings.length; i++)
                    {
                        this.multiclassSaves[i] = profList.contains(abilityStrings[i]);
                    }
                }

                JSONArray initMulticlassSkills = multiclassInfo.optJSONArray("skillproficiencies");
                if (initMulticlassSkills != null)
                {
                    List<String> skillList = new ArrayList<>();
                    for (int i = 0; i < initMulticlassSkills.length(); i++)
                    {
                        skillList.add(initMulticlassSkills.getString(i).toLowerCase());
                    }
                    for (int i = 0; i < skillStrings.length; i++)
                    {
                        if (skillList.contains(skillStrings[i]))
                        {
                            this.multiclassSkills.add(skillStrings[i]);
                        }
                    }
                }
            }

            // Without a "level" object, no features are read and maxLevel keeps its previous
            // value; the case is only logged.
            JSONObject newLevelProgression = obj.optJSONObject("level");
            if (newLevelProgression != null)
            {
                this.maxLevel = newLevelProgression.optInt("maxlevel", 20);
                parseJSONObjectAndFillLevelsList(newLevelProgression, this.levels);
            }
            else
            {
                Log.i("Class Json", "level is NULL");
            }
        }
        catch (JSONException je)
        {
            Log.i("JSON", "Class Exception");
            throw je;
        }
        catch (Exception e)
        {
            Log.i("Exception?", e.toString());
        }

        return false;
    }

    /**
     * Builds the JSON form that importCustomClassAsJSONObject reads, writing numbers and flags as
     * strings: hitdie 10 becomes "10" and the default flag becomes "true". Import reads these
     * strings back through optInt and optBoolean. Empty lists, zero counts and unset indexes are
     * left out.
     */
    public JSONObject getCustomClassAsJSON()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("name", this.name);
            if (!this.displayName.isEmpty())
            {
                obj.put("displayname", this.displayName);
            }
            if (this.defaultClass)
            {
                obj.put("default", "true");
            }
            obj.put("hitdie", Integer.toString(this.hitDie));

            if (this.armor.size() > 0)
            {
                obj.put("armorproficiencies", new JSONArray(this.armor));
            }
            if (this.weapons.size() > 0)
            {
                obj.put("weaponproficiencies", new JSONArray(this.weapons));
            }
            if (this.tools.size() > 0)
            {
                obj.put("toolproficiencies", new JSONArray(this.tools));
            }
            if (this.languages.size() > 0)
            {
                obj.put("languages", new JSONArray(this.languages));
            }
            if (this.equipment.size() > 0)
            {
                JSONArray equip = new JSONArray();
                for (int i = 0; i < this.equipment.size(); i++)
                {
                    equip.put(this.equipment.get(i).getEquipmentAsObject());
                }
                obj.put("equipment", equip);
            }

            // Saves are written as lowercase ability names in abilityStrings order, and the key is
            // left out when no save is set.
            JSONArray savesArr = new JSONArray();
            for (int i = 0; i < 6; i++)
            {
                if (this.saves[i])
                {
                    savesArr.put(abilityStrings[i]);
                }
            }
            if (savesArr.length() > 0)
            {
                obj.put("saveproficiencies", savesArr);
            }

            // A sorted copy is written, so the stored list keeps its own order. Skills therefore
            // export alphabetically, while import orders them by skillStrings.
            if (this.classSkills.size() > 0)
            {
                List<String> jsonList = new ArrayList<>(this.classSkills);
                Collections.sort(jsonList);
                obj.put("classskills", new JSONArray(jsonList));
            }
            if (this.skillCount > 0)
            {
                obj.put("skillcount", Integer.toString(this.skillCount));
            }

            // spell stuff
            if (this.spellProgression >= 0 && this.spellProgression < 4)
            {
                // Reached only for indexes 0 to 3, so -1 (none) writes no key.
                obj.put("spellprogression", castStrings[this.spellProgression]);
            }
            if (this.spellRoundUp)
            {
                obj.put("spellroundup", "true");
            }
            if (this.spellcastingAbility >= 0 && this.spellcastingAbility < 6)
            {
                obj.put("spellcastingability", abilityStrings[this.spellcastingAbility]);
            }

            // multiclass
            JSONObject multiclassInfo = new JSONObject();
            // The prerequisite list is added first, and "multiclass" is written below only if this
            // object ends up with at least one key.
            multiclassInfo.put("abilityscoreprerequisites", this.multiclassAbilities.getConditionsAsJSONArray());

            if (this.multiclassArmor.size() > 0)
            {
                multiclassInfo.put("armorproficiencies", new JSONArray(this.multiclassArmor));
            }
            if (this.multiclassWeapons.size() > 0)
            {
                multiclassInfo.put("weaponproficiencies", new JSONArray(this.multiclassWeapons));
            }
            if (this.multiclassTools.size() > 0)
            {
                multiclassInfo.put("toolproficiencies", new JSONArray(this.multiclassTools));
            }
            if (this.multiclassLanguages.size() > 0)
            {
                multiclassInfo.put("languages", new JSONArray(this.multiclassLanguages));
            }
            if (this.multiclassSkillCount > 0)
            {
                multiclassInfo.put("skillcount", Integer.toString(this.multiclassSkillCount));
            }
            JSONArray mSavesArr = new JSONArray();
            for (int i = 0; i < 6; i++)
            {
                if (this.multiclassSaves[i])
                {
                    mSavesArr.put(abilityStrings[i]);
                }
            }
            if (mSavesArr.length() > 0)
            {
                multiclassInfo.put("saveproficiencies", mSavesArr);
            }
            if (this.multiclassSkills.size() > 0)
            {
                List<String> jsonList = new ArrayList<>(this.multiclassSkills);
                Collections.sort(jsonList);
                multiclassInfo.put("skillproficiencies", new JSONArray(jsonList));
            }

            if (multiclassInfo.length() > 0)
            {
                obj.put("multiclass", multiclassInfo);
            }

            // levels and their features, level -1 features go under "all"
            if (this.levels.size() > 0)
            {
                JSONObject newLevelProgression = new JSONObject();
                JSONArray allLevels = null;
                // Each regular level is written under its number as a feature array. A level -1
                // entry is gathered into allLevels and added under "all" after the loop; if the
                // list held more than one -1 entry, the last would replace the earlier ones.
                for (int levels = 0; levels < this.levels.size(); levels++)
                {
                    if (this.levels.get(levels).level == -1)
                    {
                        allLevels = new JSONArray();
                        for (int i = 0; i < this.levels.get(levels).features.size(); i++)
                        {
                            allLevels.put(this.levels.get(levels).features.get(i).getCustomFeatureAsJSON());
                        }
                    }
                    else
                    {
                        JSONArray arr = new JSONArray();
                        for (int i = 0; i < this.levels.get(levels).features.size(); i++)
                        {
                            arr.put(this.levels.get(levels).features.get(i).getCustomFeatureAsJSON());
                        }
                        newLevelProgression.put(Integer.toString(this.levels.get(levels).level), arr);
                    }
                }

                if (allLevels != null)
                {
                    newLevelProgression.put("all", allLevels);
                }

                if (newLevelProgression.length() > 0)
                {
                    obj.put("level", newLevelProgression);
                }
            }



        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * An archetype of a base class: it reads everything a CustomClass reads, plus the owning class
     * name and the preview text.
     */
    public static class CustomArchetype extends CustomClass
    {
        // adds the class name and preview text to the CustomClass import and export
        String className = ""; // name of the class, read from the "class" key
        String previewText = "";

        /**
         * Sets the two archetype fields before delegating, so they are filled even for a
         * license-only object, where the parent returns true early. JSONExceptions from the parent
         * are logged again and rethrown.
         */
        public boolean importCustomArchetypeAsJSONObject(JSONObject obj) throws JSONException
        {
            try
            {
                this.className = obj.optString("class");
                this.previewText = obj.optString("previewtext");
                return super.importCustomClassAsJSONObject(obj);
            }
            catch (JSONException je)
            {

                Log.i("JSON", "Class Exception");
                throw je;
            }
        }

        /**
         * Writes only name, displayname, class, previewtext, hitdie, spell progression,
         * spellcasting ability and levels. Proficiencies, equipment, saves, skills, spellroundup
         * and the multiclass block are not exported, although the import reads them. The class key
         * is written even when it is empty.
         */
        public JSONObject getCustomArchetypeAsJSON()
        {
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("name", this.name);
                if (!this.displayName.isEmpty())
                {
                    obj.put("displayname", this.displayName);
                }
                obj.put("class", this.className);
                if (!this.previewText.isEmpty())
                {
                    obj.put("previewtext", this.previewText);
                }
                obj.put("hitdie", Integer.toString(this.hitDie));
                if (this.spellProgression >= 0 && this.spellProgression < 4)
                {
                    obj.put("spellprogression", castStrings[this.spellProgression]);
                }
                if (this.spellcastingAbility >= 0 && this.spellcastingAbility < 6)
                {
                    obj.put("spellcastingability", abilityStrings[this.spellcastingAbility]);
                }

                // levels and their features, level -1 features go under "all"
                if (this.levels.size() > 0)
                {
                    JSONObject newLevelProgression = new JSONObject();
                    JSONArray allLevels = null;
                    for (int levels = 0; levels < this.levels.size(); levels++)
                    {
                        if (this.levels.get(levels).level == -1)
                        {
                            allLevels = new JSONArray();
                            for (int i = 0; i < this.levels.get(levels).features.size(); i++)
                            {
                                allLevels.put(this.levels.get(levels).features.get(i).getCustomFeatureAsJSON());
                            }
                        }
                        else
                        {
                            JSONArray arr = new JSONArray();
                            for (int i = 0; i < this.levels.get(levels).features.size(); i++)
                            {
                                arr.put(this.levels.get(levels).features.get(i).getCustomFeatureAsJSON());
                            }
                            newLevelProgression.put(Integer.toString(this.levels.get(levels).level), arr);
                        }
                    }

                    if (allLevels != null)
                    {
                        newLevelProgression.put("all", allLevels);
                    }

                    if (newLevelProgression.length() > 0)
                    {
                        obj.put("level", newLevelProgression);
                    }
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return obj;
        }

    }

    /**
     * Returns exactly one list per key, in key order, so callers can pick lists by position. An
     * array contributes its string elements, plus object elements through parseComplexString, and
     * skips numbers and other values. A single string becomes a one-element list, and a missing
     * key gives an empty list.
     */
    public List<List<String>> parseStringLists(JSONObject obj, String[] arrayList)
    {
        List<List<String>> output = new ArrayList<>();
        for (int i = 0; i < arrayList.length; i ++)
        {
            List<String> next = new ArrayList<>();
            Object nextObj = obj.opt(arrayList[i]);
            if (nextObj instanceof JSONArray)
            {
                JSONArray arr = (JSONArray) nextObj;
                for (int iter = 0; iter < arr.length(); iter ++)
                {
                    Object interior = arr.opt(iter);
                    if (interior instanceof String)
                    {
                        next.add(arr.optString(iter));
                    }
                    else if (interior instanceof JSONObject)
                    {
                        next.add(parseComplexString((JSONObject) interior));
                    }
                }
            }
            else if (nextObj instanceof String)
            {
                next.add((String) nextObj);
            }
            output.add(next);
        }
        return output;
    }


    public String parseComplexString(JSONObject complexString)
    {
        return "";
    }

}
