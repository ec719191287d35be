/*
 * Models a character background: skill, tool and language proficiencies, starting equipment,
 * starting coin and features, and converts it to and from JSON. Skills are held as integer codes
 * from characterSkills and travel as names in JSON. Currency is a five-slot array indexed in the
 * same order as coins, cp through pp. importCustomBackgroundAsJSONObject resets the lists and
 * fills the object in place, while getCustomBackgroundAsJSON writes only the parts that are set.
 * The copy constructor gives the new object its own lists and currency array, but both objects
 * share the same CustomFeature entries.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import com.calletor.testgui.basiccharactersheet.app.characterSkills;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomBackground implements Comparable<CustomBackground> {
    /**
     * Key names for the currency array; entry i here matches currency[i], so both must keep the
     * same order.
     */
    static String[] coins = {"cp", "sp", "ep", "gp", "pp"};
    String name;
    String displayName;
    /**
     * Skill codes as returned by characterSkills.getSkillCodeFromName.
     */
    List<Integer> skills;
    List<String> tools;
    List<String> languages;
    List<String> equipment;
    int[] currency; // cp, sp, ep, gp, pp
    List<CustomFeature> features;
    /**
     * Set from the JSON "default" flag and written back only when true.
     */
    boolean defaultBackground;

    public CustomBackground () {
        name = "";
        displayName = "";
        skills = new ArrayList<>();
        tools = new ArrayList<>();
        languages = new ArrayList<>();
        equipment = new ArrayList<>();
        currency = new int[] {0,0,0,0,0};
        features = new ArrayList<>();
        defaultBackground = false;
    }

    public CustomBackground(CustomBackground otherBackground) {
        this.name = otherBackground.name;
        this.displayName = otherBackground.displayName;
        this.skills = new ArrayList<>(otherBackground.skills);
        this.tools = new ArrayList<>(otherBackground.tools);
        this.languages = new ArrayList<>(otherBackground.languages);
        this.equipment = new ArrayList<>(otherBackground.equipment);
        // Copies the list only; both backgrounds refer to the same CustomFeature objects.
        this.features = new ArrayList<>(otherBackground.features);
        this.defaultBackground = otherBackground.defaultBackground;

        // A fresh array, so changing one background's currency leaves the other's unchanged.
        this.currency = new int[5];
        for (int i=0;i<5;i++) {
            this.currency[i] = otherBackground.currency[i];
        }
    }

    @Override
    public int compareTo(CustomBackground customBackground) {
        // A null argument compares as equal rather than throwing; otherwise ordering follows
        // getName, so the display name is used when set.
        if (customBackground==null) {
            return 0;
        }
        return this.getName().compareTo( customBackground.getName());
    }

    public String getName() {
        if (!displayName.isEmpty()) {
            return displayName;
        }
        return name;
    }

    // ----- JSON Procedures ------

    public JSONObject getCustomBackgroundAsJSON() {
        JSONObject customBackgroundObject = new JSONObject();
        try {
            customBackgroundObject.put( "name", name);

            if (!displayName.isEmpty()) {
                customBackgroundObject.put( "displayname", displayName);
            }

            if (defaultBackground) {
                customBackgroundObject.put( "default", "true");
            }

            // Codes outside skillNames are dropped and the names are sorted, so the output order
            // does not follow the list order.
            if (skills.size()>0) {
                List<String> skillsNames = new ArrayList<>();
                for (int i=0;i<skills.size();i++) {
                    int skill_code = skills.get(i);
                    if (skill_code>=0 && skill_code< characterSkills.skillNames.length) {
                        String name = characterSkills.skillNames[skill_code];
                        skillsNames.add(name);
                    }
                }
                Collections.sort(skillsNames);

                JSONArray skillsArray = new JSONArray(skillsNames);
                customBackgroundObject.put( "skills", skillsArray);
            }

            if (languages.size()>0) {
                JSONArray languagesArray = new JSONArray(languages);
                customBackgroundObject.put( "languages", languagesArray);
            }

            if (tools.size()>0) {
                JSONArray toolsArray = new JSONArray(tools);
                customBackgroundObject.put( "toolproficiencies", toolsArray);
            }

            if (equipment.size()>0) {
                JSONArray equipmentArray = new JSONArray(equipment);
                customBackgroundObject.put( "equipment", equipmentArray);
            }

            // Only positive amounts are written, each as a string under its coin key, e.g.
            // {"gp":"15"}; a purse with no coins writes no currency key.
            JSONObject currencyObject = new JSONObject();
            for (int i=0;i<5;i++) {
                if (currency[i] > 0) {
                    currencyObject.put( coins[i], Integer.toString(currency[i]));
                }
            }
            if (currencyObject.length()>0) {
                customBackgroundObject.put( "currency", currencyObject);
            }

            if (features.size()>0) {
                JSONArray featuresArray = new JSONArray();
                for (int i=0;i<features.size();i++) {
                    JSONObject featureObject = features.get(i).getCustomFeatureAsJSON();
                    featuresArray.put(featureObject);
                }
                customBackgroundObject.put( "features", featuresArray);
            }

        } catch (JSONException je) {

        }

        // If a JSONException occurred, the keys written before it are kept and the remaining ones
        // are absent.
        return customBackgroundObject;
    }

    /**
     * Fills this object in place. It returns true only for the metadata entry, an object whose
     * only key is "license"; every real background returns false, so the result marks metadata
     * rather than success. A JSONException from a wrong-typed value is rethrown, and other
     * exceptions are swallowed.
     */
    public boolean importCustomBackgroundAsJSONObject(JSONObject backgroundObject) throws JSONException {

        // The lists are replaced first so a reused object keeps no entries from an earlier import;
        // name keeps its old value when the key is missing, and currency keeps its old amounts
        // when there is no currency object.
        skills = new ArrayList<>();
        tools = new ArrayList<>();
        languages = new ArrayList<>();
        equipment = new ArrayList<>();
        features = new ArrayList<>();
        try {
            if (backgroundObject.length() == 1) { // Verify it is not the metadata object
                if (backgroundObject.has("license")) {
                    return true; // Yes this is the metadata object, return true for was an object but don't do anything
                }
            }

            if (backgroundObject.has("name")) {
                name = backgroundObject.getString("name");
            }

            displayName = backgroundObject.optString("displayname");

            // optBoolean accepts a boolean or the string "true" or "false" in any case, and
            // defaults to false.
            defaultBackground = backgroundObject.optBoolean("default", false);

            int skillCode = -1;
            // skills may be one name or an array of names; names that map to a negative code are
            // skipped.
            if (backgroundObject.has("skills")) {
                Object skillsObject = backgroundObject.get("skills");
                if (skillsObject instanceof String) {
                    skillCode = characterSkills.getSkillCodeFromName( (String) skillsObject);
                    if (skillCode>=0) {
                        skills.add(skillCode);
                    }
                } else if (skillsObject instanceof JSONArray) {
                    JSONArray skillsArray = backgroundObject.getJSONArray("skills");
                    for (int i = 0; i < skillsArray.length(); i++) {
                        skillCode = characterSkills.getSkillCodeFromName( skillsArray.getString(i));
                        if (skillCode>=0) {
                            skills.add(skillCode);
                        }
                    }
                }
            }

            String toolsString = "";
            // Tools, languages and equipment follow the same rule: a single string or an array of
            // strings, with any other type ignored.
            if (backgroundObject.has("toolproficiencies")) {
                Object toolsObject = backgroundObject.get("toolproficiencies");
                if (toolsObject instanceof String) {
                    toolsString = (String) toolsObject;
                    tools.add(toolsString);
                } else if (toolsObject instanceof JSONArray) {
                    JSONArray toolsArray = backgroundObject.getJSONArray("toolproficiencies");
                    for (int i = 0; i < toolsArray.length(); i++) {
                        toolsString = toolsArray.getString(i);
                        tools.add(toolsString);
                    }
                }
            }

            String languagesString = "";
            if (backgroundObject.has("languages")) {
                Object languagesObject = backgroundObject.get("languages");
                if (languagesObject instanceof String) {
                    languagesString = (String) languagesObject;
                    languages.add(languagesString);
                } else if (languagesObject instanceof JSONArray) {
                    JSONArray languagesArray = backgroundObject.getJSONArray("languages");
                    for (int i = 0; i < languagesArray.length(); i++) {
                        languagesString = languagesArray.getString(i);
                        languages.add(languagesString);
                    }
                }
            }

            String equipmentString = "";
            if (backgroundObject.has("equipment")) {
                Object equipmentObject = backgroundObject.get("equipment");
                if (equipmentObject instanceof String) {
                    equipmentString = (String) equipmentObject;
                    equipment.add(equipmentString);
                } else if (equipmentObject instanceof JSONArray) {
                    JSONArray equipmentArray = backgroundObject.getJSONArray("equipment");
                    for (int i = 0; i < equipmentArray.length(); i++) {
                        equipmentString = equipmentArray.getString(i);
                        equipment.add(equipmentString);
                    }
                }
            }

            JSONObject currencyObject = backgroundObject.optJSONObject("currency");
            if (currencyObject!=null) {
                for (int i=0;i<5;i++) {
                    // Missing coins become 0, so a present currency object replaces all five
                    // amounts, e.g. {"gp":10} gives [0,0,0,10,0].
                    currency[i] = currencyObject.optInt( coins[i], 0);
                }
            }


            // features may be a single object or an array. Array entries that are not objects
            // reach the parser as null, and its null result is not added.
            if (backgroundObject.has("features")) {
                Object featuresObj = backgroundObject.get("features");
                if (featuresObj instanceof JSONObject) {
                    CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature( (JSONObject) featuresObj);
                    if (feature != null) features.add(feature);
                } else if (featuresObj instanceof JSONArray) {
                    JSONArray featuresArray = backgroundObject.getJSONArray("features");
                    for (int i=0;i<featuresArray.length();i++) {
                        CustomFeature feature = CustomFeature.parseJSONObjectIntoCustomFeature( ((JSONArray) featuresObj).optJSONObject(i));
                        if (feature != null) features.add(feature);
                    }
                }
            }

        } catch (JSONException je) {
            throw je;
        } catch (Exception e) {

        }

        // Reached for every non-metadata object, whether the import finished or an exception other
        // than JSONException stopped it partway.
        return false;
    }

}
