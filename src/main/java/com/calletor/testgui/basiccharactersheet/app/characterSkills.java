/*
 * Stores per-skill data for 18 named skills plus a replacement slot at index 18, in five parallel
 * arrays indexed by skill code: proficiency, bonus, double proficiency, half proficiency and
 * round-up. The getters check the index against the array length, and the setters also set
 * saveData when the index is valid. print writes all 95 fields in a fixed block order; the String
 * constructor reads that layout or an older 90-field one and falls back to all-false, zero
 * defaults otherwise. The static skillNames table maps codes 0 to 17 to names.
 * setHalfProficiencyForAllSkillsWithAbility marks half proficiency, through the setters, for the
 * skill codes grouped under one ability number.
 */
package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class characterSkills
{
    /**
     * Field delimiter used by print and the String constructor.
     */
    char separator = '⊠';
    // 18 skills plus one replacement slot
    boolean[] skills;
    // 18 skills plus one replacement slot
    int[] bonus;
    // 18 skills plus one replacement slot
    boolean[] double_proficiency;
    // 18 skills plus one replacement slot
    boolean[] half;
    // 18 skills plus one replacement slot
    boolean[] round_up;
    /**
     * True when the arrays may differ from the last print(true); cleared after any successful
     * parse.
     */
    boolean saveData;

    // constructor to initialize at zero
    public characterSkills()
    {
        skills = new boolean[19];
        bonus = new int[19];
        double_proficiency = new boolean[19];
        half = new boolean[19];
        round_up = new boolean[19];
        for (int i = 0; i < 19; i++) // includes the replacement slot
        {
            skills[i] = false;
            bonus[i] = 0;
            double_proficiency[i] = false;
            half[i] = false;
            round_up[i] = false;
        }
        saveData = true;
    }

    /**
     * Accepts 95 fields, five blocks of 19 in print's order, or 90 fields, five blocks of 18
     * without the replacement slot, which is then cleared. For example, skill 3's bonus is field 3
     * + 19 = 22 in the 95-field form and field 3 + 18 = 21 in the 90-field form.
     */
    public characterSkills(String strData)
    {
        if (strData != null)
        {
            List<String> allStrings = new ArrayList<>(Arrays.asList(strData.split(Character
                    .toString(separator))));
            if (allStrings.size() == 90)
            {
                skills = new boolean[19];
                bonus = new int[19];
                double_proficiency = new boolean[19];
                half = new boolean[19];
                round_up = new boolean[19];
                for (int i = 0; i < 18; i++)
                {
                    skills[i] = fullParseBoolean(allStrings.get(i));
                    bonus[i] = safeParseInt(allStrings.get(i + 18));
                    double_proficiency[i] = fullParseBoolean(allStrings.get(i + 36));
                    half[i] = fullParseBoolean(allStrings.get(i + 54));
                    round_up[i] = fullParseBoolean(allStrings.get(i + 72));
                }
                skills[18] = false;
                bonus[18] = 0;
                double_proficiency[18] = false;
                half[18] = false;
                round_up[18] = false;
                saveData = false;
            }
            else if (allStrings.size() == 95)
            {
                skills = new boolean[19];
                bonus = new int[19];
                double_proficiency = new boolean[19];
                half = new boolean[19];
                round_up = new boolean[19];
                for (int i = 0; i < 19; i++)
                {
                    skills[i] = fullParseBoolean(allStrings.get(i));
                    bonus[i] = safeParseInt(allStrings.get(i + 19));
                    double_proficiency[i] = fullParseBoolean(allStrings.get(i + 38));
                    half[i] = fullParseBoolean(allStrings.get(i + 57));
                    round_up[i] = fullParseBoolean(allStrings.get(i + 76));
                }
                saveData = false;
            }
            else
            {
                skills = new boolean[19];
                bonus = new int[19];
                double_proficiency = new boolean[19];
                half = new boolean[19];
                round_up = new boolean[19];
                for (int i = 0; i < 19; i++) // includes the replacement slot
                {
                    skills[i] = false;
                    bonus[i] = 0;
                    double_proficiency[i] = false;
                    half[i] = false;
                    round_up[i] = false;
                }
                saveData = true;
            }
        }
        else
        {
            skills = new boolean[19];
            bonus = new int[19];
            double_proficiency = new boolean[19];
            half = new boolean[19];
            round_up = new boolean[19];
            for (int i = 0; i < 19; i++) // includes the replacement slot
            {
                skills[i] = false;
                bonus[i] = 0;
                double_proficiency[i] = false;
                half[i] = false;
                round_up[i] = false;
            }
            saveData = true;
        }
    }


    /**
     * The getters return false, or 0 for bonus, when the index is outside 0 to 18.
     */
    public boolean getSkill(int which)
    {
        if (which >= 0 && which < skills.length)
        {
            return skills[which];
        }
        return false;
    }

    public void setSkill(int which, boolean set)
    {
        if (which >= 0 && which < skills.length)
        {
            skills[which] = set;
            saveData = true;
        }
    }

    public int getBonus(int which)
    {
        if (which >= 0 && which < bonus.length)
        {
            return bonus[which];
        }
        return 0;
    }

    public void setBonus(int which, int bonusValue)
    {
        if (which >= 0 && which < bonus.length)
        {
            bonus[which] = bonusValue;
            saveData = true;
        }
    }

    public boolean getDouble(int which)
    {
        if (which >= 0 && which < double_proficiency.length)
        {
            return double_proficiency[which];
        }
        return false;
    }

    public void setDouble(int which, boolean set)
    {
        if (which >= 0 && which < double_proficiency.length)
        {
            double_proficiency[which] = set;
            saveData = true;
        }
    }

    public boolean getHalf(int which)
    {
        if (which >= 0 && which < half.length)
        {
            return half[which];
        }
        return false;
    }

    public void setHalf(int which, boolean set)
    {
        if (which >= 0 && which < half.length)
        {
            half[which] = set;
            saveData = true;
        }
    }

    public boolean getRoundUp(int which)
    {
        if (which >= 0 && which < round_up.length)
        {
            return round_up[which];
        }
        return false;
    }

    public void setRoundUp(int which, boolean set)
    {
        if (which >= 0 && which < round_up.length)
        {
            round_up[which] = set;
            saveData = true;
        }
    }


    /**
     * The block order (skills, bonus, double, half, round-up) and the missing separator after the
     * last round-up value give exactly the 95 fields the constructor checks for.
     */
    public String print(boolean setAsPrinted)
    {
        if (setAsPrinted)
        {
            saveData = false;
        }
        String returnValue = "";
        int i;
        for (i = 0; i < 19; i++)
        {
            returnValue += Boolean.toString(skills[i]) + separator;
        }
        for (i = 0; i < 19; i++)
        {
            returnValue += Integer.toString(bonus[i]) + separator;
        }
        for (i = 0; i < 19; i++)
        {
            returnValue += Boolean.toString(double_proficiency[i]) + separator;
        }
        for (i = 0; i < 19; i++)
        {
            returnValue += Boolean.toString(half[i]) + separator;
        }
        for (i = 0; i < 18; i++)
        {
            returnValue += Boolean.toString(round_up[i]) + separator;
        }
        returnValue += Boolean.toString(round_up[18]);
        return returnValue;
    }

    private int safeParseInt(String what)
    {
        try
        {
            int returnValue = Integer.parseInt(what);
            return returnValue;
        }
        catch (NumberFormatException e)
        {}

        return 0;
    }

    /**
     * Counts "true" in any letter case, or any positive integer, as true: "TRUE" and "2" give
     * true, while "0", "-1" and "yes" give false.
     */
    private boolean fullParseBoolean(String what)
    {
        return Boolean.parseBoolean(what) || (safeParseInt(what) > 0);
    }

    /**
     * Length of every array; MAX_SKILLS - 1, which is 18, is the replacement slot.
     */
    private static final int MAX_SKILLS = 19;
    // skills range from 0 to 17 (inclusive)

    public static String[] skillNames = new String[]{"athletics", "acrobatics", "sleight of hand",
            "stealth", "arcana", "history", "investigation", "nature", "religion", "animal " +
            "handling", "insight", "medicine", "perception", "survival", "deception", "intimidation",
            "performance", "persuasion"};

    /**
     * Case-insensitive lookup that returns the skill code, or -1 if none matches; for example
     * "Animal Handling" gives 9.
     */
    public static int getSkillCodeFromName(String name)
    {
        for(int i = 0; i < skillNames.length; i++)
        {
            if(name.equalsIgnoreCase(skillNames[i]))
            {
                return i;
            }
        }

        return -1;
    }

    // the replacement slot at index 18 is not listed
    public List<String> getListOfProficientSkills()
    {
        List<String> returnList = new ArrayList<>();
        for (int i = 0; i < skillNames.length; i++)
        {
            if(getSkill(i))
            {
                returnList.add(skillNames[i]);
            }
        }
        return returnList;
    }

    /**
     * Maps ability 0 to skill 0, ability 1 to skills 1 to 3 plus the replacement slot, ability 3
     * to skills 4 to 8, ability 4 to skills 9 to 13 and ability 5 to skills 14 to 17; ability 2
     * and any other number change nothing. Flags are only ever set to true, never cleared, and
     * round-up is touched only when halfWithRoundUp is true.
     */
    public void setHalfProficiencyForAllSkillsWithAbility(int whichAbility, boolean halfWithRoundUp)
    {
        int i;
        if(whichAbility == 0) // strength
        {
            setHalf(0, true);
            if(halfWithRoundUp)
            {
                setRoundUp(0, halfWithRoundUp);
            }
        }
        else if(whichAbility == 1) // dexterity
        {
            for(i = 1; i < 4; i++)
            {
                setHalf(i, true);
                if(halfWithRoundUp)
                {
                    setRoundUp(i, halfWithRoundUp);
                }
            }

            setHalf(MAX_SKILLS - 1, true); // replacement skill
            if(halfWithRoundUp)
            {
                setRoundUp(MAX_SKILLS - 1, halfWithRoundUp);
            }
        }
        else if(whichAbility == 2)
        {
            // no skills use this ability
        }
        else if(whichAbility == 3) // intelligence
        {
            for(i = 4; i < 9; i++)
            {
                setHalf(i, true);
                if(halfWithRoundUp)
                {
                    setRoundUp(i, halfWithRoundUp);
                }
            }
        }
        else if(whichAbility == 4) // wisdom
        {
            for(i = 9; i < 14; i++)
            {
                setHalf(i, true);
                if(halfWithRoundUp)
                {
                    setRoundUp(i, halfWithRoundUp);
                }
            }
        }
        else if(whichAbility == 5) // charisma
        {
            // The upper bound MAX_SKILLS - 1 = 18 is exclusive, so this stops at skill 17 and
            // leaves the replacement slot alone.
            for(i = 14; i < MAX_SKILLS - 1; i++)
            {
                setHalf(i, true);
                if(halfWithRoundUp)
                {
                    setRoundUp(i, halfWithRoundUp);
                }
            }
        }
    }
}
