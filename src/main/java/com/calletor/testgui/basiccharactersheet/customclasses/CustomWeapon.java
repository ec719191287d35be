/*
 * Holds one weapon's stats as read from JSON and writes them back using the same keys.
 * parseJsonObjectIntoCustomWeapon fills the fields, with defaults for absent keys.
 * getCustomWeaponAsJSON writes numbers and flags as strings and leaves out values equal to those
 * defaults, which the parser accepts when read back. getType, getRange and getDamageTypeCode turn
 * the free-text type, range and damageType fields into small integer codes. compareTo and
 * getDistanceAsString build on those codes.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import org.json.JSONException;
import org.json.JSONObject;

// A class representing a weapon usable by any class

/*
    In this code:
        melee = 1
        ranged = 2

        bludgeoning = 0
        piercing = 1
        slashing = 2
        acid = 3
        cold = 4
        fire = 5
        force = 6
        lightning = 7
        necrotic = 8
        poison = 9
        psychic = 10
        radiant = 11
        thunder = 12

 */

public class CustomWeapon implements Comparable<CustomWeapon> {

    public String name = "";
    String displayName = "";
    String type = "";
    String range = "";
    public int dieNumber = 0;
    public int dieSize = 0;
    String damageType = "";
    /**
     * Coin amounts, one field per coin. The parser fills them from a cost object, or puts a plain
     * cost value into gp alone.
     */
    int cp = 0;
    int sp = 0;
    int ep = 0;
    int gp = 0;
    int pp = 0;
    String weight = "";
    String properties = "";
    String distance = "";
    public boolean finesse = false;
    boolean thrown = false;
    boolean reach = false;
    boolean twoHanded = false;
    boolean light = false;
    boolean heavy = false;
    boolean versatile = false;
    /**
     * Versatile dice are only written back when versatile is true, and only if positive.
     */
    int versatileDieNumber = 0;
    int versatileDieSize = 0;

    public CustomWeapon() { }

    @Override
    public int compareTo(CustomWeapon other) {
        int comparison = this.getType() - other.getType();
        if (comparison != 0) {
            return comparison;
        }

        comparison = this.getRange() - other.getRange();
        if (comparison != 0) {
            return comparison;
        }

        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return getCapitalizedName();
    }

    /**
     * Matching ignores case. Empty or any other text gives 0, the same as an unrecognised type.
     */
    public int getType() {
        if (type.equalsIgnoreCase("simple")) {
            return 1;
        }

        if (type.equalsIgnoreCase("martial")) {
            return 2;
        }

        return 0;
    }

    public int getRange() {
        if (range.equalsIgnoreCase("melee")) {
            return 1;
        }

        if (range.equalsIgnoreCase("ranged")) {
            return 2;
        }

        return 0;
    }

    /**
     * Any weapon not flagged two-handed counts as one-handed, including light or versatile ones.
     */
    public int getHanded() {
        if (twoHanded) {
            return 2;
        }

        return 1;
    }

    /**
     * A linear, case-insensitive search, so the array position is the code. Empty or unknown text
     * gives -1. The loop bound 13 equals the array length, so adding a name means raising the
     * bound too.
     */
    public int getDamageTypeCode() {
        final String[] names = {"bludgeoning", "piercing", "slashing", "acid", "cold", "fire", "force", "lightning", "necrotic", "poison", "psychic", "radiant", "thunder"};

        for (int i = 0; i < 13; i++) {
            if (damageType.equalsIgnoreCase(names[i])) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Uppercases only the first character, so "longsword" becomes "Longsword". The empty check is
     * needed because substring(0,1) throws on an empty string.
     */
    public String getCapitalizedName() {

        if (name.isEmpty()) {
            return "";
        }

        return name.substring(0,1).toUpperCase() + name.substring(1);
    }

    /**
     * Ranged or thrown weapons return the stored distance text, which may be empty. Other weapons
     * get a fixed melee distance, doubled by reach.
     */
    public String getDistanceAsString() {

        if (getRange() == 2 || thrown) {
            return distance;
        }

        if (reach) {
            return "10 feet";
        }

        return "5 feet";
    }

    /**
     * Returns null for a null object or a missing or empty name, so callers must check. A missing
     * die count reads as 1; other missing keys fall back to "", 0 or false.
     */
    public static CustomWeapon parseJsonObjectIntoCustomWeapon(JSONObject jsonObject) {

        if (jsonObject == null)
            return null;

        CustomWeapon weapon = new CustomWeapon();
        weapon.name = jsonObject.optString("name");

        if (weapon.name.isEmpty()) {
            return null;
        }

        weapon.displayName = jsonObject.optString("displayname");
        weapon.type = jsonObject.optString("type");
        weapon.range = jsonObject.optString("rangetype");

        // The raw value is read so cost can be either a coin object or a single value. A single
        // value counts as gold: "cost":"15" gives gp 15, since optInt converts numeric strings.
        Object costRaw = jsonObject.opt("cost");
        if (costRaw instanceof JSONObject) {
            JSONObject costObject = (JSONObject) costRaw;

            weapon.cp = costObject.optInt("cp");
            weapon.sp = costObject.optInt("sp");
            weapon.ep = costObject.optInt("ep");
            weapon.gp = costObject.optInt("gp");
            weapon.pp = costObject.optInt("pp");
        }
        else if (costRaw != null) {
            weapon.gp = jsonObject.optInt("cost");
        }

        // The default of 1 pairs with the writer, which leaves out a die count of 1.
        weapon.dieNumber = jsonObject.optInt("damagedienumber",1);
        weapon.dieSize = jsonObject.optInt("damagediesize");
        weapon.damageType = jsonObject.optString("damagetype");
        weapon.weight = jsonObject.optString("weight");
        weapon.properties = jsonObject.optString("properties");
        weapon.distance = jsonObject.optString("rangedistance");

        // optBoolean also accepts the string "true" that getCustomWeaponAsJSON writes.
        weapon.finesse = jsonObject.optBoolean("finesse");
        weapon.thrown = jsonObject.optBoolean("thrown");
        weapon.reach = jsonObject.optBoolean("reach");
        weapon.versatile = jsonObject.optBoolean("versatile");
        weapon.twoHanded = jsonObject.optBoolean("twohanded");
        weapon.light = jsonObject.optBoolean("light");
        weapon.heavy = jsonObject.optBoolean("heavy");

        weapon.versatileDieNumber = jsonObject.optInt("versatiledamagedienumber");
        weapon.versatileDieSize = jsonObject.optInt("versatiledamagediesize");

        return weapon;
    }

    public JSONObject getCustomWeaponAsJSON() {

        JSONObject outputObject = new JSONObject();

        try {
            outputObject.put("name", name);

            if (!displayName.isEmpty()) {
                outputObject.put("displayname", displayName);
            }

            if (!type.isEmpty()) {
                outputObject.put("type", type);
            }

            if (!range.isEmpty()) {
                outputObject.put("rangetype", range);
            }

            // When only gold is positive, cost is a plain string, so gp 15 writes "cost":"15".
            // Otherwise each positive coin goes into an object, so sp 5 and gp 2 write
            // {"sp":"5","gp":"2"}. If every coin is zero or less, no cost key is written at all.
            if (gp > 0 && cp == 0 && sp == 0 && ep == 0 && pp == 0) {
                outputObject.put("cost", Integer.toString(gp));
            }
            else {
                JSONObject costObject = new JSONObject();
                if (cp > 0) {
                    costObject.put("cp", Integer.toString(cp));
                }
                if (sp > 0) {
                    costObject.put("sp", Integer.toString(sp));
                }
                if (ep > 0) {
                    costObject.put("ep", Integer.toString(ep));
                }
                if (gp > 0) {
                    costObject.put("gp", Integer.toString(gp));
                }
                if (pp > 0) {
                    costObject.put("pp", Integer.toString(pp));
                }
                if (costObject.length() > 0) outputObject.put("cost", costObject);
            }

            // A die count of 1 is left out because the parser restores it as the default.
            if (dieNumber != 1) {
                outputObject.put("damagedienumber", Integer.toString(dieNumber));
            }

            // Die size is always written, even when it is 0.
            outputObject.put("damagediesize", Integer.toString(dieSize));

            if (!damageType.isEmpty()) {
                outputObject.put("damagetype", damageType);
            }

            if (!weight.isEmpty()) {
                outputObject.put("weight", weight);
            }

            if (!properties.isEmpty()) {
                outputObject.put("properties", properties);
            }

            if (!distance.isEmpty()) {
                outputObject.put("rangedistance", distance);
            }

            if (finesse) {
                outputObject.put("finesse", "true");
            }

            if (thrown) {
                outputObject.put("thrown", "true");
            }

            if (twoHanded) {
                outputObject.put("twohanded", "true");
            }

            if (light) {
                outputObject.put("light", "true");
            }

            if (heavy) {
                outputObject.put("heavy", "true");
            }

            if (reach) {
                outputObject.put("reach", "true");
            }

            if (versatile) {
                outputObject.put("versatile","true");
                if (versatileDieNumber > 0) outputObject.put("versatiledamagedienumber", Integer.toString(versatileDieNumber));
                if (versatileDieSize > 0) outputObject.put("versatiledamagediesize", Integer.toString(versatileDieSize));
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return outputObject;
    }
}
