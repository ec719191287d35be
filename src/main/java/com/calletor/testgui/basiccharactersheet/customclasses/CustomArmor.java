/*
 * Holds one armor item read from custom JSON: a type, a price split across five coin fields, a
 * base armor class, a minimum strength, a stealth flag, a weight and free-text properties.
 * parseJsonObjectIntoCustomArmor and getCustomArmorAsJSON convert between this object and its JSON
 * keys. getArmorInfoAsDisplayString builds the multi-line text shown to the player. Instances sort
 * by type, then by internal name.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomArmor implements Comparable<CustomArmor> {

    public String name;
    String displayName;
    /**
     * Type strings that the parser does not recognise leave this at the constructor's 0, so the
     * armor counts as light.
     */
    int type;
    /**
     * Price in each coin; zero means that coin is not part of the price.
     */
    int cp;
    int sp;
    int ep;
    int gp;
    int pp;
    /**
     * Base AC before any Dex bonus; it defaults to 10 when the JSON omits it.
     */
    public int armorClass;
    String strength;
    boolean stealth;
    String weight;
    String properties;

    public CustomArmor () {
        name = "";
        displayName = "";
        type = 0; // (0=light, 1=medium, 2=heavy)
        cp = 0;
        sp = 0;
        ep = 0;
        gp = 0;
        pp = 0;
        armorClass = 10;
        strength = "";
        stealth = false;
        weight = "";
        properties = "";
    }

    @Override
    public int compareTo(CustomArmor customArmor) { // Sort as Light->Medium -> Heavy
        // The type difference orders light before medium before heavy; ties fall back to the
        // case-sensitive internal name, not the display name.
        int comp_value = this.type - customArmor.type;
        if (comp_value == 0) {
            comp_value = this.name.compareTo(customArmor.name);
        }
        return comp_value;
    }

    public String toString() {
        return getCapitalizedName();
    }

    /**
     * Upper-cases only the first character and keeps the rest, e.g. "chain mail" becomes "Chain
     * mail".
     */
    public String getCapitalizedName() {
        if (name.isEmpty()) {
            return "";
        }

        String capitalizedName = name.substring(0,1).toUpperCase() + name.substring(1);
        return capitalizedName;
    }

    public String getName() {
        if (!displayName.isEmpty()) {
            return displayName;
        }
        return name;
    }

    /**
     * Lists coins from highest to lowest, each followed by a space, e.g. 50 gp and 5 sp give "50gp
     * 5sp ". With no price it returns "- ". The trailing space lets the caller append "Weight: "
     * directly.
     */
    public String getCostAsString() {
        String results = "";
        if (pp>0) {
            results += Integer.toString(pp) + "pp ";
        }
        if (gp>0) {
            results += Integer.toString(gp) + "gp ";
        }
        if (ep>0) {
            results += Integer.toString(ep) + "ep ";
        }
        if (sp>0) {
            results += Integer.toString(sp) + "sp ";
        }
        if (cp>0) {
            results += Integer.toString(cp) + "cp ";
        }

        if (!results.isEmpty()) {
            return results;
        } else {
            return "- ";
        }
    }

    public String getArmorInfoAsDisplayString() {
        String results = "AC: " + Integer.toString(armorClass);

        // Heavy armor adds no Dex and medium caps it at 2; e.g. medium armor with AC 14 shows "AC:
        // 14 + Dex (Max 2)".
        if (type != 2) { // Not Heavy
            results += " + Dex";
            if (type == 1) { // Medium
                results += " (Max 2)";
            }
        }

        results += "\n" +
                    "Cost: " + getCostAsString() + "Weight: " + weight;

        String str_stealth_string="";
        // Strength and stealth share one line, e.g. "Slowed < 15, Disadv. on Stealth"; with a
        // strength value but no stealth flag, the trailing ", " stays.
        if (!strength.isEmpty()) {
            str_stealth_string += "Slowed < " + strength + ", ";
        }
        if ( stealth) {
            str_stealth_string += "Disadv. on Stealth";
        }
        if (!str_stealth_string.isEmpty()) {
            results += "\n" + str_stealth_string;
        }

        if (!properties.isEmpty()) {
            results += "\n" + properties;
        }

        return results;
    }

    // ----- JSON Functions -----

    public static CustomArmor parseJsonObjectIntoCustomArmor(JSONObject customArmorObject) {

        // Returns null for a null object and for a missing or empty name.
        if (customArmorObject == null) {
            return null;
        }
        CustomArmor customArmor = new CustomArmor();

        customArmor.name = customArmorObject.optString("name");
        if (customArmor.name.isEmpty()) {
            return null;
        }
        customArmor.displayName = customArmorObject.optString("displayname");

        String typeString = customArmorObject.optString( "type");
        if (typeString.equalsIgnoreCase("light")) {
            customArmor.type = 0;
        } else if (typeString.equalsIgnoreCase("medium")) {
            customArmor.type = 1;
        } else if (typeString.equalsIgnoreCase("heavy")) {
            customArmor.type = 2;
        }

        // cost may be an object of coin amounts or a single value taken as gold; optInt reads
        // numbers and numeric strings, so "50" gives 50 gp.
        Object costObject = customArmorObject.opt("cost");
        if (costObject instanceof JSONObject) {
            JSONObject costJSONObject = (JSONObject) costObject;
            customArmor.cp = costJSONObject.optInt("cp");
            customArmor.sp = costJSONObject.optInt("sp");
            customArmor.ep = costJSONObject.optInt("ep");
            customArmor.gp = costJSONObject.optInt("gp");
            customArmor.pp = costJSONObject.optInt("pp");
        } else if (costObject != null) {
            customArmor.gp = customArmorObject.optInt("cost");
        }

        customArmor.armorClass = customArmorObject.optInt("armorclass", 10);

        customArmor.strength = customArmorObject.optString("minstrength");

        // Accepts a boolean or the string "true" in any case; anything else leaves stealth false.
        Object stealthObject = customArmorObject.opt("stealthdisadvantage");
        if (stealthObject instanceof String) {
            if (((String) stealthObject).equalsIgnoreCase("true")) {
                customArmor.stealth = true;
            }
        } else if (stealthObject instanceof Boolean) {
            customArmor.stealth = (boolean) stealthObject;
        }

        customArmor.weight = customArmorObject.optString("weight");

        customArmor.properties = customArmorObject.optString("properties");

        return customArmor;
    }

    /**
     * Writes the same keys the parser reads, with numbers as strings, which the parser's optInt
     * accepts.
     */
    public JSONObject getCustomArmorAsJSON() {
        JSONObject customArmorObject = new JSONObject();

        try {
            customArmorObject.put("name",name);

            if (!displayName.isEmpty()) {
                customArmorObject.put( "displayname", displayName);
            }

            String typeString = "light";
            if (type==1) {
                typeString = "medium";
            } else if (type==2) {
                typeString = "heavy";
            }
            customArmorObject.put( "type", typeString);

            // A gold-only price uses the short form "cost": "50"; any other coin forces the object
            // form, and a price of zero writes no cost key.
            if (gp>0 && cp==0 && sp==0 && ep==0 && pp==0) {
                customArmorObject.put( "cost", Integer.toString( gp));
            } else {
                JSONObject costObject = new JSONObject();
                if (cp > 0) {
                    costObject.put( "cp", Integer.toString( cp));
                }
                if (sp > 0) {
                    costObject.put( "sp", Integer.toString( sp));
                }
                if (ep > 0) {
                    costObject.put( "ep", Integer.toString( ep));
                }
                if (gp > 0) {
                    costObject.put( "gp", Integer.toString( gp));
                }
                if (pp > 0) {
                    costObject.put( "pp", Integer.toString( pp));
                }
                if (costObject.length() > 0) {
                    customArmorObject.put( "cost", costObject);
                }
            }

            customArmorObject.put( "armorclass", Integer.toString( armorClass));

            if (!strength.isEmpty()) {
                customArmorObject.put("minstrength", strength);
            }

            if (stealth) {
                customArmorObject.put("stealthdisadvantage", "true");
            }

            if (!weight.isEmpty()) {
                customArmorObject.put("weight", weight);
            }

            if (!properties.isEmpty()) {
                customArmorObject.put("properties", properties);
            }

        } catch (JSONException je) {
            // On a JSON error, the object is still returned with the keys written so far.
            je.printStackTrace();
        }

        return customArmorObject;
    }
}
