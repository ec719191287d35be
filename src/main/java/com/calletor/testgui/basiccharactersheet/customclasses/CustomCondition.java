/*
 * Builds and evaluates boolean conditions that gate custom character features, read from JSON and
 * written back to it. parseJSONObjectIntoCustomCondition turns a JSON object into a tree. In that
 * tree, and, or and not nodes hold child conditions, comparison nodes hold two integer value
 * expressions, and leaf nodes pair a check name with a text argument. areConditionsMet walks the
 * tree against the character held by the CustomManager, so each call reflects the character's
 * current state rather than anything fixed at parse time. Value expressions resolve literals or
 * character statistics and may nest arithmetic operations. CustomIfThenElse uses the same tree to
 * choose which feature list the manager pushes onto its stack, and the getCustomFeatureAsJSON
 * methods write the tree back using the keys the parser reads.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.util.Log;

import com.calletor.testgui.basiccharactersheet.app.characterSkills;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCondition extends CustomFeature {

    /**
     * Ability names in index order. The position matched here is the index passed to
     * abilityScores.getSave, so strength is 0 and charisma is 5.
     */
    String[] abilityStrings = {
            "strength",
            "dexterity",
            "constitution",
            "intelligence",
            "wisdom",
            "charisma"
    };

    public CustomCondition(){

    }

    /**
     * Builds a leaf check: newName selects the test in areConditionsMet and newText is its
     * argument, such as a class or skill name. The base areConditionsMet never reads value, so it
     * is simply reset to 0.
     */
    public CustomCondition(String newName, String newText){
        name = newName;
        text = newText;
        value = 0;
    }

    /**
     * Dispatches on name, compared ignoring case, and returns at the first match. Every lookup
     * goes through manager.getCharacter() at call time. For example, name "race" with text "elf"
     * returns whatever isRace("elf") reports for the current character.
     */
    public boolean areConditionsMet(CustomManager manager){
        if (name.equalsIgnoreCase("true"))
            return true;
        if (name.equalsIgnoreCase("false"))
            return false;
        if (name.equalsIgnoreCase("class"))
            return manager.getCharacter().isClass(text);
        if (name.equalsIgnoreCase("race"))
            return manager.getCharacter().isRace(text);
        if (name.equalsIgnoreCase("subrace"))
            return manager.getCharacter().isSubrace(text);
        if (name.equalsIgnoreCase("background"))
            return manager.getCharacter().isBackground(text);

        // Maps the text to an ability index by case-insensitive match, so "Wisdom" finds index 4
        // and asks getSave(4). Text naming no ability returns false rather than falling through to
        // the default of true.
        if (name.equalsIgnoreCase("saveproficiency")){
            for (int i = 0; i < abilityStrings.length; ++i){
                if (text.equalsIgnoreCase(abilityStrings[i]))
                    return manager.getCharacter().abilityScores.getSave(i);
            }
            return false;
        }
        if (name.equalsIgnoreCase("skillproficiency")){
            // A negative skill code marks a name characterSkills did not recognise. This check and
            // the three skill checks after it then return false instead of calling skillInfo with
            // that code.
            int skillCode = characterSkills.getSkillCodeFromName(text);
            if (skillCode >= 0)
                return manager.getCharacter().skillInfo.getSkill(skillCode);
            else return false;
        }
        if (name.equalsIgnoreCase("skilldoubleproficiency")){
            int skillCode = characterSkills.getSkillCodeFromName(text);
            if (skillCode >= 0)
                return manager.getCharacter().skillInfo.getDouble(skillCode);
            else return false;
        }
        if (name.equalsIgnoreCase("skillhalfproficiency")){
            int skillCode = characterSkills.getSkillCodeFromName(text);
            if (skillCode >= 0)
                return manager.getCharacter().skillInfo.getHalf(skillCode);
            else return false;
        }
        if (name.equalsIgnoreCase("skillhalfproficiencyroundup")){
            int skillCode = characterSkills.getSkillCodeFromName(text);
            if (skillCode >= 0)
                return manager.getCharacter().skillInfo.getRoundUp(skillCode);
            else return false;
        }
        if (name.equalsIgnoreCase("armorproficiency"))
            return manager.getCharacter().hasArmorProficiency(text);
        if (name.equalsIgnoreCase("weaponproficiency"))
            return manager.getCharacter().hasWeaponProficiency(text, manager);
        // Tool proficiencies are kept as free text in note 3, so the check is a case-insensitive
        // substring search: text "thieves" matches a note containing "Thieves' Tools".
        if (name.equalsIgnoreCase("toolproficiency")){
            String tools = manager.getCharacter().noteList.getNote(3).toLowerCase();
            return tools.contains(text.toLowerCase());
        }
        // Languages use the same substring search over note 4, so a partial name can match a
        // longer entry.
        if (name.equalsIgnoreCase("language")){
            String languages = manager.getCharacter().noteList.getNote(4).toLowerCase();
            return languages.contains(text.toLowerCase());
        }
        // True only when at least one slot of the given level has been used, not merely when such
        // slots exist. The text must be the level written as a decimal integer.
        if (name.equalsIgnoreCase("spellslot")){
            try {
                int level = Integer.parseInt(text);
                if (manager.getCharacter().spellList.getSlotsUsed(level) > 0) {
                    return true;
                }
            }catch (Exception e){
                // Invalid number means you probably hard-coded this wrong
            }
            return false;
        }

        if (name.equalsIgnoreCase("archetype"))
            return manager.getCharacter().isArchetype(text);
        if (name.equalsIgnoreCase("classfeature"))
            return manager.getCharacter().hasClassFeature(text);
        // Reads the manager's shared variable "class". An empty value fails the check; otherwise
        // the text must equal it, ignoring case.
        if (name.equalsIgnoreCase("sharedclassfeatureclass")){
            String sharedClassName = manager.getSharedVariable("class");
            if (sharedClassName.isEmpty())
                return false;
            return sharedClassName.equalsIgnoreCase(text);
        }

        if (name.equalsIgnoreCase("resource")){
            return manager.getCharacter().customData.hasResource(text);
        }

        return true; // If name is unknown, default to true
    }

    /**
     * Writes a leaf as a one-key object, for example {"race":"elf"}, which
     * parseJSONObjectIntoCustomCondition reads back through its singleStrings list.
     */
    @Override
    public JSONObject getCustomFeatureAsJSON(){
        JSONObject json = new JSONObject();
        try {
            json.put(name, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Gives the form stored inside arrays. The constant checks true and false become a bare
     * string; everything else becomes the JSON object from getCustomFeatureAsJSON, which
     * subclasses override.
     */
    public Object getCustomFeatureAsObject(){
        if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
            return name;
        return getCustomFeatureAsJSON();
    }

    /**
     * Tries the recognised keys in a fixed order and returns on the first hit: and, or, not, then
     * the comparison operators, then the single-string checks, then archetype and classfeature. An
     * object carrying several keys is built from the earliest one only. For example,
     * {"or":[{"race":"elf"},{"class":"wizard"}]} becomes a CustomOrCondition with two leaves.
     * Returns null for null input or when no key matches.
     */
    public static CustomCondition parseJSONObjectIntoCustomCondition(JSONObject json){

        String[] compareStrings = new String[] {"equal", "greaterthan", "greaterthanorequal", "lessthan", "lessthanorequal"};
        String[] singleStrings = new String[] {
                "true",
                "false",
                "class",
                "race",
                "subrace",
                "background",
                "saveproficiency",
                "skillproficiency",
                "skilldoubleproficiency",
                "skillhalfproficiency",
                "skillhalfproficiencyroundup",
                "armorproficiency",
                "weaponproficiency",
                "toolproficiency",
                "language",
                "spellslot",
                "sharedclassfeatureclass",
                "resource"
        };
        // archetype and classfeature are kept out of singleStrings so they are always built as
        // CustomAdvancedCondition, which also accepts a class qualifier.
        String[] advancedStrings = new String[] {"archetype", "classfeature"};
        if (json == null)
            return null;
        // org.json's opt returns null for a missing key, so these branches run only when the key
        // is present. An and value may be an array of conditions or a single object.
        Object andObject = json.opt("and");
        if (andObject != null){
            return CustomAndCondition.parseObjectIntoCustomAndCondition(andObject);
        }

        // The or children are parsed as an and list first and then copied into a
        // CustomOrCondition, which changes only how the list is evaluated.
        Object orObject = json.opt("or");
        if (orObject != null){
            CustomAndCondition andCondition = CustomAndCondition.parseObjectIntoCustomAndCondition(orObject);
            return new CustomOrCondition(andCondition);
        }

        // A not over a single object negates that condition; if the inner object fails to parse,
        // the whole result is null.
        Object notObject = json.opt("not");
        if (notObject instanceof JSONObject){
            CustomCondition condition = parseJSONObjectIntoCustomCondition((JSONObject) notObject);
            if (condition != null){
                return new CustomNotCondition(condition);
            }
            else{
                return null;
            }
        }
        // A not over an array negates the conjunction of its members, so it holds unless every
        // member holds: {"not":[A,B]} is true when A or B is false.
        if (notObject instanceof JSONArray){
            CustomAndCondition notCondition = CustomAndCondition.parseObjectIntoCustomAndCondition(notObject);
            if (notCondition != null){
                return new CustomNotCondition(notCondition);
            }
            else{
                return null;
            }
        }

        // A comparison key must hold an object with first and second operands. optJSONObject
        // returns null for other types, so a comparison key with, for instance, a string value is
        // skipped and parsing continues.
        for (int i = 0; i < compareStrings.length; ++i){
            JSONObject compareObject = json.optJSONObject(compareStrings[i]);
            if (compareObject != null){
                CustomComparisonCondition comparisonCondition = CustomComparisonCondition.parseJSONObjectIntoCustomComparisonCondition(compareStrings[i], compareObject);
                return comparisonCondition;
            }
        }

        // A single check is accepted only when its value is a JSON string. {"spellslot":3}, with a
        // numeric value, does not match here and, with no other recognised key, ends in null.
        for (int i = 0; i < singleStrings.length; ++i){
            Object object = json.opt(singleStrings[i]);
            if (object instanceof String){
                return new CustomCondition(singleStrings[i], (String) object);
            }
        }

        // archetype and classfeature accept either a bare string or an object
        // {"name":...,"class":...}. A missing "class" comes back from optString as "", which
        // selects the single-argument check. An object with no name returns null at once, before
        // the other advanced key is tried.
        for (int i = 0; i < 2; ++i){
            Object object = json.opt(advancedStrings[i]);
            if (object instanceof JSONObject){
                JSONObject advObject = (JSONObject) object;
                String name = advObject.optString("name");
                String secondName = advObject.optString("class");
                if (!name.isEmpty()){
                    return new CustomAdvancedCondition(advancedStrings[i], name, secondName);
                }
                else
                    return null;
            }
            if (object instanceof String){
                return new CustomAdvancedCondition(advancedStrings[i], (String) object, "");
            }
        }

        // Unmatched input is logged with its full text before null is returned; the callers in
        // this class skip null results, so the log shows what was dropped.
        Log.i("Parse Custom Condition", "NULL: " + json.toString());
        return null;
    }

    /**
     * An AND node that holds child conditions in order. It is also the base for the or and
     * if-then-else nodes, which reuse its list and its writing helpers.
     */
    public static class CustomAndCondition extends CustomCondition {

        List<CustomCondition> conditions;

        public CustomAndCondition(){
            conditions = new ArrayList<CustomCondition>();
        }

        /**
         * Copies name, text, value and the child list. The new ArrayList holds the same child
         * objects, so children are shared, not cloned, between the two nodes.
         */
        public CustomAndCondition(CustomAndCondition andCondition){
            name = andCondition.name;
            text = andCondition.text;
            value = andCondition.value;

            conditions =
                    new ArrayList<CustomCondition>(andCondition.conditions);
        }

        /**
         * Stops at the first failing child, so later children are not evaluated; an empty list is
         * met.
         */
        public boolean areConditionsMet(CustomManager manager){
            for (int i = 0; i < conditions.size(); ++i){
                if (!conditions.get(i).areConditionsMet(manager))
                    return false;
            }
            return true;
        }

        /**
         * Each child goes through getCustomFeatureAsObject, so true and false children appear as
         * bare strings in the array.
         */
        public JSONArray getConditionsAsJSONArray(){
            JSONArray json = new JSONArray();
            for (int i = 0; i < conditions.size(); ++i){
                json.put(conditions.get(i).getCustomFeatureAsObject());
            }
            return json;
        }
        /**
         * Wraps the child array under the given key, letting the and and or nodes share one
         * writer: {"and":[...]} or {"or":[...]}.
         */
        public JSONObject getNamedJSONObject(String name){
            JSONObject json = new JSONObject();
            try{
                json.put(name, getConditionsAsJSONArray());
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            return json;
        }
        @Override
        public JSONObject getCustomFeatureAsJSON(){
            return getNamedJSONObject("and");
        }

        /**
         * Null children are dropped here, so every entry of conditions is non-null and
         * areConditionsMet can call into each without a check.
         */
        public void addCondition(CustomCondition condition){
            if (condition != null){
                conditions.add(condition);
            }
        }

        /**
         * Always returns a node, possibly empty. An array contributes each entry that parses,
         * skipping non-object entries because optJSONObject yields null for them. A single object
         * contributes one child, and any other type leaves the list empty.
         */
        public static CustomAndCondition parseObjectIntoCustomAndCondition(Object object){
            CustomAndCondition andCondition = new CustomAndCondition();
            if (object instanceof JSONArray){
                JSONArray conditionArray = (JSONArray) object;
                for (int i = 0; i < conditionArray.length(); ++i){
                    JSONObject conditionObject = conditionArray.optJSONObject(i);
                    CustomCondition condition = CustomCondition.parseJSONObjectIntoCustomCondition(conditionObject);
                    if (condition != null){
                        andCondition.addCondition(condition);
                    }
                }
            }
            else if (object instanceof JSONObject){
                JSONObject conditionObject = (JSONObject) object;
                CustomCondition condition = CustomCondition.parseJSONObjectIntoCustomCondition(conditionObject);
                if (condition != null){
                    andCondition.addCondition(condition);
                }
            }
            return andCondition;
        }
    }

    /**
     * An OR node that reuses the and node's list and writer; only evaluation and the output key
     * differ.
     */
    public static class CustomOrCondition extends CustomAndCondition {

        public CustomOrCondition(){

        }

        public CustomOrCondition(CustomAndCondition andCondition){
            super(andCondition);
        }

        public CustomOrCondition(CustomOrCondition orCondition){
            super(orCondition);
        }

        /**
         * Returns on the first child that is met, so later children are not evaluated.
         */
        public boolean areConditionsMet(CustomManager manager){
            if (conditions.isEmpty())
                return true; // An empty or-condition is met
            for (int i = 0; i < conditions.size(); ++i){
                if (conditions.get(i).areConditionsMet(manager))
                    return true;
            }
            return false;
        }

        @Override
        public JSONObject getCustomFeatureAsJSON(){
            return getNamedJSONObject("or");
        }

    }

    /**
     * Negates one wrapped condition, which may itself be an and node holding several children.
     */
    public static class CustomNotCondition extends CustomCondition {

        CustomCondition condition;

        public CustomNotCondition(){
            condition = new CustomCondition();
        }

        public CustomNotCondition(CustomCondition c){
            condition = c;
        }
        public boolean areConditionsMet(CustomManager manager){
            return !condition.areConditionsMet(manager);
        }

        /**
         * Always writes the not as an array. An and-type child contributes its children directly;
         * any other child becomes a one-element array. Parsing reads that one-element form back as
         * a not over a one-member and node, which evaluates the same as the single child.
         */
        @Override
        public JSONObject getCustomFeatureAsJSON(){
            JSONObject json = new JSONObject();
            try {
                JSONArray conditionArray = new JSONArray();
                if (condition instanceof CustomAndCondition){
                    conditionArray = ((CustomAndCondition) condition).getConditionsAsJSONArray();
                }
                else {
                    conditionArray.put(condition.getCustomFeatureAsObject());
                }
                json.put("not", conditionArray);
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Compares two integer expressions resolved at evaluation time; name holds the operator key
     * from the JSON, such as greaterthan.
     */
    public static class CustomComparisonCondition extends CustomCondition {
        CustomConditionValue first;
        CustomConditionValue second;

        public CustomComparisonCondition(){
            first = new CustomConditionValue();
            second = new CustomConditionValue();
        }
        /**
         * Both operands are recomputed on each call. For example,
         * {"greaterthanorequal":{"first":"dexteritymodifier","second":2}} is met when the
         * dexterity modifier is 2 or more.
         */
        public boolean areConditionsMet(CustomManager manager){
            if (name.equalsIgnoreCase("equal")){
                return first.getIntValue(manager) == second.getIntValue(manager);
            }
            if (name.equalsIgnoreCase("greaterthan")){
                return first.getIntValue(manager) > second.getIntValue(manager);
            }
            if (name.equalsIgnoreCase("greaterthanorequal")){
                return first.getIntValue(manager) >= second.getIntValue(manager);
            }
            if (name.equalsIgnoreCase("lessthan")){
                return first.getIntValue(manager) < second.getIntValue(manager);
            }
            if (name.equalsIgnoreCase("lessthanorequal")){
                return first.getIntValue(manager) <= second.getIntValue(manager);
            }
            return false; // Invalid name, default to false
        }


        /**
         * Written as {operator:{"first":...,"second":...}}, the same shape
         * parseJSONObjectIntoCustomComparisonCondition reads.
         */
        @Override
        public JSONObject getCustomFeatureAsJSON(){
            JSONObject json = new JSONObject();
            try {
                JSONObject operatorJSON = new JSONObject();
                operatorJSON.put("first", first.getCustomFeatureAsObject());
                operatorJSON.put("second", second.getCustomFeatureAsObject());
                json.put(name, operatorJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Both operands must be present and both must parse. If either is missing or unparsable,
         * the input is logged and null is returned, which makes the outer parser return null too.
         */
        public static CustomComparisonCondition parseJSONObjectIntoCustomComparisonCondition(String name, JSONObject json){
            Object firstObject = json.opt("first");
            Object secondObject = json.opt("second");
            if (firstObject != null && secondObject != null){
                CustomComparisonCondition compareCondition = new CustomComparisonCondition();
                compareCondition.name = name;
                compareCondition.first = CustomConditionValue.parseObjectIntoCustomConditionValue(firstObject);
                compareCondition.second = CustomConditionValue.parseObjectIntoCustomConditionValue(secondObject);
                if (compareCondition.first != null && compareCondition.second != null)
                    return compareCondition;
            }
            Log.i("Parse Compare Cond", "NULL: " + json.toString());
            return null;
        }
    }

    /**
     * Holds an archetype or class feature check, with an optional class qualifier kept in
     * advanced.
     */
    public static class CustomAdvancedCondition extends CustomCondition {
        String advanced;

        public CustomAdvancedCondition(){
            advanced = "";
        }

        public CustomAdvancedCondition(String newName, String newText, String advancedText){
            super(newName, newText);
            advanced = advancedText;
        }

        /**
         * An empty advanced selects the one-argument character check; otherwise the class is
         * passed along. For example, classfeature "Extra Attack" with class "Fighter" calls
         * hasClassFeature("Extra Attack", "Fighter"). Any other name is met.
         */
        public boolean areConditionsMet(CustomManager manager){
            if (name.equalsIgnoreCase("archetype")){
                if (advanced.isEmpty())
                    return manager.getCharacter().isArchetype(text);
                else
                    return manager.getCharacter().isArchetype(text, advanced);
            }
            if (name.equalsIgnoreCase("classfeature")){
                if (advanced.isEmpty())
                    return manager.getCharacter().hasClassFeature(text);
                else
                    return manager.getCharacter().hasClassFeature(text, advanced);
            }
            return true;
        }

        /**
         * Always writes the object form, even with an empty class; reading it back gives class ""
         * again, so the single-argument check is kept.
         */
        public JSONObject getCustomFeatureAsJSON(){
            JSONObject json = new JSONObject();
            try {
                JSONObject objectJSON = new JSONObject();
                objectJSON.put("name", text);
                objectJSON.put("class", advanced);
                json.put(name, objectJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * An integer operand for comparisons: either a literal stored in value under the name "value",
     * or a named character statistic resolved by getIntValue.
     */
    public static class CustomConditionValue extends CustomCondition {

        public CustomConditionValue(){

        }

        public CustomConditionValue(String newName, String newText){
            super(newName, newText);
        }

        /**
         * Numeric text becomes a literal, so "12" yields name "value" with value 12. Any other
         * text, such as "proficiencybonus", becomes the name of a statistic, and this constructor
         * does not set text.
         */
        public CustomConditionValue(String conditionValueString){
            try{
                int newInt = Integer.parseInt(conditionValueString);
                value = newInt;
                name = "value";
            } catch (Exception e){
                name = conditionValueString;
            }
        }

        /**
         * Literals and customspellslots keep their number in value and write it as a string, for
         * example {"customspellslots":"3"}, which the parser turns back into 3. Other names write
         * their text, for example {"classlevel":"wizard"}.
         */
        @Override
        public JSONObject getCustomFeatureAsJSON(){
            JSONObject json = new JSONObject();
            try {
                if (name.equals("value") || name.equalsIgnoreCase("customspellslots")){
                    json.put(name, Integer.toString(value));
                }
                else{
                    json.put(name, text);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public Object getCustomFeatureAsObject(){
            if (name.equalsIgnoreCase("value"))
                return Integer.toString(value);
            // classlevel and customspellslots need their class text or level kept, so they are
            // written as an object. Other names are written as a bare string, which the
            // constructor reads back by name.
            if (name.equalsIgnoreCase("classlevel") || name.equalsIgnoreCase("customspellslots"))
                return getCustomFeatureAsJSON();
            else
                return name;
        }

        /**
         * Resolves the name at call time, ignoring case, against the current character.
         */
        public int getIntValue(CustomManager manager){
            String[] abilityStrings = {
                    "strength",
                    "dexterity",
                    "constitution",
                    "intelligence",
                    "wisdom",
                    "charisma"
            };
            if (name.equalsIgnoreCase("value"))
                return value;

            // Each ability accepts three spellings: "strength" and "strengthscore" give the score,
            // while "strengthmodifier" gives the modifier. The loop index selects the ability, so
            // "wisdommodifier" reads getMod(4).
            for (int i = 0; i < 6; ++i){
                if (name.equalsIgnoreCase(abilityStrings[i]) ||
                        name.equalsIgnoreCase(abilityStrings[i] + "score"))
                    return manager.getCharacter().abilityScores.getScore(i);

                if (name.equalsIgnoreCase(abilityStrings[i] + "modifier"))
                    return manager.getCharacter().abilityScores.getMod(i);
            }

            if (name.equalsIgnoreCase("hitpoints"))
                return manager.getCharacter().maxHealth;

            // Starts from 0 and keeps the largest size, so sizes {8,10,6} give 10 and an empty
            // list gives 0.
            if (name.equalsIgnoreCase("largesthitdie")){
                int[] hitDice = manager.getCharacter().hitDiceList.getAllSizes();
                int largestHitDie = 0;
                for (int i = 0; i < hitDice.length; ++i){
                    if (hitDice[i] > largestHitDie)
                        largestHitDie = hitDice[i];
                }
                return largestHitDie;
            }

            // Sums the counts over every hit die size, so counts {3,2} give 5.
            if (name.equalsIgnoreCase("hitdienumber")){
                int[] hitDice = manager.getCharacter().hitDiceList.getAllNumbers();
                int hitDieNumber = 0;
                for (int i = 0; i < hitDice.length; ++i){
                    hitDieNumber += hitDice[i];
                }
                return hitDieNumber;
            }

            if (name.equalsIgnoreCase("proficiencybonus"))
                return manager.getCharacter().proficiencyBonus;

            if (name.equalsIgnoreCase("level"))
                return manager.getCharacter().customData.getTotalLevel();

            if (name.equalsIgnoreCase("casterlevel")){
                return manager.getCharacter().spellList.getCasterLevel();
            }
            if (name.equalsIgnoreCase("highestspellslot")){
                return manager.getCharacter().getHighestSpellSlot();
            }

            // The class name comes from text, which is set when the value was parsed from
            // {"classlevel":...}.
            if (name.equalsIgnoreCase("classlevel")){
                return manager.getCharacter().getClassLevel(text);
            }

            // Here value holds the spell level that is passed in, not the result.
            if (name.equalsIgnoreCase("customspellslots")){
                return manager.getCharacter().getCustomSpellSlotsAtLevel(value);
            }

            return 0; // If name is unknown, return 0
        }

        /**
         * Integers and strings become literals or named statistics through the string constructor.
         * A JSON object is tried as an arithmetic operation first, then as classlevel, then as
         * customspellslots. Anything else, including null or an object with none of those keys, is
         * logged and gives null.
         */
        public static CustomConditionValue parseObjectIntoCustomConditionValue(Object object){
            String[] operationStrings =
                    new String[] {"add", "subtract", "multiply", "divide", "power", "modulo"};
            if (object instanceof Integer){
                return new CustomConditionValue(Integer.toString((int) object));
            }
            else if (object instanceof String){
                return new CustomConditionValue((String) object);
            }
            else if (object instanceof JSONObject){
                JSONObject operationJSON = (JSONObject) object;
                // Operations are tried in list order. The object form
                // {"add":{"first":...,"second":...}} needs first, with second optional; without
                // first, the loop moves on to the next operation. The array form {"add":[a,b,c]}
                // takes any number of operands, and an array in which no entry parses returns
                // null.
                for (int i = 0; i < operationStrings.length; ++i){
                    Object operationValue = operationJSON.opt(operationStrings[i]);
                    if (operationValue instanceof JSONObject){
                        JSONObject json = (JSONObject) operationValue;
                        Object firstObject = json.opt("first");
                        if (firstObject != null){
                            CustomConditionValueOperation operation = new CustomConditionValueOperation();
                            operation.name = operationStrings[i];
                            // A first operand that fails to parse is dropped by addConditionValue,
                            // so the operation can end up with one operand or none.
                            CustomConditionValue first = parseObjectIntoCustomConditionValue(firstObject);
                            operation.addConditionValue(first);
                            Object secondObject = json.opt("second");
                            if (secondObject != null){
                                operation.name = operationStrings[i];
                                CustomConditionValue second = parseObjectIntoCustomConditionValue(secondObject);
                                operation.addConditionValue(second);
                            }
                            return operation;
                        }
                    }
                    else if (operationValue instanceof JSONArray){
                        JSONArray operationArray = (JSONArray) operationValue;
                        CustomConditionValueOperation operation = new CustomConditionValueOperation();
                        operation.name = operationStrings[i];
                        for (int j = 0; j < operationArray.length(); ++j){
                            Object arrayObject = operationArray.opt(j);
                            if (arrayObject != null){
                                CustomConditionValue arrayValue = parseObjectIntoCustomConditionValue(arrayObject);
                                operation.addConditionValue(arrayValue);
                            }
                        }
                        if (operation.values.size() > 0)
                            return operation;
                        else
                            return null;
                    }
                }
                // optString yields "" for a missing key, so only a non-empty classlevel string is
                // used.
                String classLevelString = operationJSON.optString("classlevel");
                if (!classLevelString.isEmpty())
                    return new CustomConditionValue("classlevel", classLevelString);

                // The slot level may be a JSON integer or a numeric string; a string that does not
                // parse gives level 0.
                Object customSpellSlot = operationJSON.opt("customspellslots");
                if (customSpellSlot instanceof Integer){
                    CustomConditionValue customCondition = new CustomConditionValue();
                    customCondition.name = "customspellslots";
                    customCondition.value = (int) customSpellSlot;
                    return customCondition;
                }
                else if (customSpellSlot instanceof String){
                    CustomConditionValue customCondition = new CustomConditionValue();
                    customCondition.name = "customspellslots";
                    int level;
                    try{
                        level = Integer.parseInt((String) customSpellSlot);
                    }
                    catch (Exception e){
                        level = 0;
                    }
                    customCondition.value = level;
                    return customCondition;
                }
            }
            Log.i("Parse Condition Value", "NULL");
            if (object != null)
                Log.i("Parse Condition Value", object.toString());
            return null;
        }
    }

    /**
     * An arithmetic node that evaluates its operands in order and folds them with the operator
     * named in name.
     */
    public static class CustomConditionValueOperation extends CustomConditionValue {
        List<CustomConditionValue> values;

        public CustomConditionValueOperation(){
            values = new ArrayList<CustomConditionValue>();
        }
        /**
         * Left fold starting from the first operand: subtract over [10,3,2] gives 10-3-2 = 5, and
         * power over [2,3,2] gives (2^3)^2 = 64. With one operand, a known operator returns that
         * value unchanged; with none, the result is 0.
         */
        @Override
        public int getIntValue(CustomManager manager){
            int result = 0;
            if (values.size() >= 1)
                result = values.get(0).getIntValue(manager);

            if (name.equalsIgnoreCase("add")){
                for (int i = 1; i < values.size(); ++i)
                    result += values.get(i).getIntValue(manager);
            }
            else if (name.equalsIgnoreCase("subtract")){
                for (int i = 1; i < values.size(); ++i)
                    result -= values.get(i).getIntValue(manager);
            }
            else if (name.equalsIgnoreCase("multiply")){
                for (int i = 1; i < values.size(); ++i)
                    result *= values.get(i).getIntValue(manager);
            }
            else if (name.equalsIgnoreCase("divide")){
                for (int i = 1; i < values.size(); ++i)
                    result /= values.get(i).getIntValue(manager);
            }
            else if (name.equalsIgnoreCase("power")){
                // Math.pow works in double, and the cast back to int truncates any fraction, so a
                // negative exponent as in 2^-1 = 0.5 gives 0.
                for (int i = 1; i < values.size(); ++i)
                    result = (int) Math.pow(result, values.get(i).getIntValue(manager));
            }
            else if (name.equalsIgnoreCase("modulo")){
                for (int i = 1; i < values.size(); ++i)
                    result = result % values.get(i).getIntValue(manager);
            }
            else {
                return 0; // Unknown operation
            }
            return result;
        }

        /**
         * Always written in the array form keyed by the operator, for example
         * {"add":["strength","2"]}, which the parser's array branch reads back.
         */
        @Override
        public JSONObject getCustomFeatureAsJSON(){
            JSONObject json = new JSONObject();
            try {
                JSONArray operatorJSON = new JSONArray();
                for (int i = 0; i < values.size(); ++i){
                    operatorJSON.put(values.get(i).getCustomFeatureAsObject());
                }
                json.put(name, operatorJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Operations are always written as objects so their nesting survives inside arrays.
         */
        @Override
        public Object getCustomFeatureAsObject(){
            return getCustomFeatureAsJSON();
        }
        public void addConditionValue(CustomConditionValue value){
            if (value != null){
                values.add(value);
            }
        }
    }

    /**
     * Reuses the and node's list as the if part, so the if holds only when every condition is met.
     */
    public static class CustomIfThenElse extends CustomAndCondition {
        List<CustomFeature> thenFeatures;
        List<CustomFeature> elseFeatures;

        public CustomIfThenElse(){
            thenFeatures = new ArrayList<CustomFeature>();
            elseFeatures = new ArrayList<CustomFeature>();
        }

        /**
         * Empty lists are left out, so the if, then and else keys appear only when they have
         * entries.
         */
        @Override
        public JSONObject getCustomFeatureAsJSON(){
            JSONObject json = new JSONObject();
            try {
                JSONObject objectJSON = new JSONObject();

                JSONArray conditionArray = new JSONArray();
                for (int i = 0; i < conditions.size(); ++i){
                    conditionArray.put(conditions.get(i).getCustomFeatureAsObject());
                }

                if (conditionArray.length() > 0)
                    objectJSON.put("if", conditionArray);

                JSONArray thenArray = new JSONArray();
                for (int i = 0; i < thenFeatures.size(); ++i){
                    thenArray.put(thenFeatures.get(i).getCustomFeatureAsJSON());
                }

                if (thenArray.length() > 0)
                    objectJSON.put("then", thenArray);

                JSONArray elseArray = new JSONArray();
                for (int i = 0; i < elseFeatures.size(); ++i){
                    elseArray.put(elseFeatures.get(i).getCustomFeatureAsJSON());
                }

                if (elseArray.length() > 0)
                    objectJSON.put("else", elseArray);

                json.put("ifthenelse", objectJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Chooses then when the conditions hold and else otherwise, and hands the chosen list,
         * possibly empty, to the manager's stack instead of applying it here. It returns true
         * whichever branch ran.
         */
        @Override
        public boolean performFeatureChange(CustomManager manager){
            List<CustomFeature> features;
            if (areConditionsMet(manager))
                features = thenFeatures;
            else
                features = elseFeatures;

            manager.pushFeatureListToStack(features);

            return true;
        }

        public void addIfCondition(CustomCondition condition){
            addCondition(condition);
        }

        public void addThenFeature(CustomFeature feature){
            if (feature != null){
                thenFeatures.add(feature);
            }
        }

        public void addElseFeature(CustomFeature feature){
            if (feature != null){
                elseFeatures.add(feature);
            }
        }

        /**
         * Each of if, then and else may be a single object or an array, and entries that parse to
         * null are dropped; for the if list, that includes non-object entries. The node is
         * returned only with at least one condition and at least one then or else feature;
         * otherwise the failure is logged and null is returned.
         */
        public static CustomIfThenElse parseJSONObjectIntoCustomIfThenElse(JSONObject json){
            CustomIfThenElse customIfThenElse = new CustomIfThenElse();
            Object ifObject = json.opt("if");
            if (ifObject instanceof JSONObject){
                CustomCondition customCondition = CustomCondition.parseJSONObjectIntoCustomCondition((JSONObject) ifObject);
                if (customCondition != null)
                    customIfThenElse.addIfCondition(customCondition);
            }
            else if (ifObject instanceof JSONArray){
                JSONArray ifArray = (JSONArray) ifObject;
                for (int i = 0; i < ifArray.length(); ++i){
                    JSONObject arrayObject = ifArray.optJSONObject(i);
                    CustomCondition customCondition = CustomCondition.parseJSONObjectIntoCustomCondition(arrayObject);
                    if (customCondition != null)
                        customIfThenElse.addIfCondition(customCondition);
                }
            }

            Object thenObject = json.opt("then");
            if (thenObject instanceof JSONObject){
                CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject) thenObject);
                if (feature != null)
                    customIfThenElse.addThenFeature(feature);
            }
            else if (thenObject instanceof JSONArray){
                JSONArray thenArray = (JSONArray) thenObject;
                for (int i = 0; i < thenArray.length(); ++i) {
                    JSONObject arrayObject = thenArray.optJSONObject(i);
                    CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature(arrayObject);
                    if (feature != null)
                        customIfThenElse.addThenFeature(feature);
                }
            }

            Object elseObject = json.opt("else");
            if (elseObject instanceof JSONObject){
                CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature((JSONObject) elseObject);
                if (feature != null)
                    customIfThenElse.addElseFeature(feature);
            }
            else if (elseObject instanceof JSONArray){
                JSONArray elseArray = (JSONArray) elseObject;
                for (int i = 0; i < elseArray.length(); ++i) {
                    JSONObject arrayObject = elseArray.optJSONObject(i);
                    CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature(arrayObject);
                    if (feature != null)
                        customIfThenElse.addElseFeature(feature);
                }
            }

            if (customIfThenElse.conditions.size() > 0 && (customIfThenElse.thenFeatures.size() > 0 || customIfThenElse.elseFeatures.size() > 0))
                return customIfThenElse;
            else{
                Log.i("IFTHENELSE", "FAIL");
                return null;
            }
        }
    }
}
