/*
 * Tracks limited-use character resources, each a resource record with an id, a maximum (value),
 * the amount remaining, an extra number and a name. It also keeps three slot tables (six defense,
 * three offense, three spells) whose entries hold resource ids. Each per-resource getter and
 * setter locates the record through findResource's linear id search; getters return -1, or "" for
 * names, when the id is unknown. The whole state is written by print as one string with a
 * separator between fields and read back by the String constructor; changes set saveData and
 * print(true) clears it.
 */
package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that saves data for things that you must track with limited usage.
 */


public class characterResources
{
    /**
     * Field delimiter shared by print, the String constructor and resource.print.
     */
    char separator = '⊠';

    /**
     * Fixed-size slot tables of resource ids: six defense, three offense and three spells; the
     * offense and spell getters and setters accept only indexes 0 to 2.
     */
    int[] defense, offense, spells;
    /**
     * addResource and setValue append an id only when findResource does not already see it;
     * parsing appends records in the order they appear.
     */
    List<resource> data;
    boolean saveData;

    public characterResources()
    {
        data = new ArrayList<>();
        defense = new int[]{-1, -1, -1, -1, -1, -1}; // ending up linked to slots; value is key, not actual value
        offense = new int[]{1, 2, 1000}; // ending up linked to slots; value is key, not actual value
        spells = new int[]{3, 4, 5}; // ending up linked to slots; value is key, not actual value

        saveData = true;
    }

    /**
     * Expects fields 0 to 5 for defense, 6 to 8 for offense and 9 to 11 for spells, then five
     * fields per resource in the order id, value, name, remaining, extra. Numbers that fail to
     * parse become 0. A leftover of fewer than five fields is dropped, so 12 + 7 fields yields one
     * resource. Fewer than 12 fields, or null, gives the defaults.
     */
    public characterResources(String strData)
    {
        data = new ArrayList<>();
        defense = new int[6];
        offense = new int[3];
        spells = new int[3];

        if (strData != null)
        {
            List<String> allStrings = new ArrayList<>(Arrays.asList(strData.split(Character
                    .toString(separator))));

            if (allStrings.size() >= 12)
            {
                for (int i = 0; i < 6; i++)
                {
                    defense[i] = safeParseInt(allStrings.get(i));
                }

                // Each subList narrows a view of the previous window, so the loops below can
                // always read from index 0.
                List<String> tempStr = allStrings.subList(6, allStrings.size());
                for (int i = 0; i < 3; i++)
                {
                    offense[i] = safeParseInt(tempStr.get(i));
                }

                tempStr = tempStr.subList(3, tempStr.size());
                for (int i = 0; i < 3; i++)
                {
                    spells[i] = safeParseInt(tempStr.get(i));
                }
                // remaining entries are resources of 5 fields each
                tempStr = tempStr.subList(3, tempStr.size());
                while (tempStr.size() >= 5)
                {
                    data.add(new resource(tempStr.subList(0, 5)));
                    tempStr = tempStr.subList(5, tempStr.size());
                }
                saveData = false;
            }
            else
            {
                data = new ArrayList<>();
                defense = new int[]{-1, -1, -1, -1,
                        -1, -1}; // ending up linked to slots; value is key, not actual value
                offense = new int[]{1, 2, 1000}; // ending up linked to slots; value is key, not actual value
                spells = new int[]{3, 4, 5}; // ending up linked to slots; value is key, not actual value
                saveData = true;
            }
        }
        else
        {
            data = new ArrayList<>();
            defense = new int[]{-1, -1, -1, -1,
                    -1, -1}; // ending up linked to slots; value is key, not actual value
            offense = new int[]{1, 2, 1000}; // ending up linked to slots; value is key, not actual value
            spells = new int[]{3, 4, 5}; // ending up linked to slots; value is key, not actual value
            saveData = true;
        }
    }


    /**
     * Returns false and changes nothing when the id already exists; a new record starts with
     * remaining equal to value.
     */
    public boolean addResource(int which, int value)
    {
        if (findResource(which) < 0)
        {
            data.add(new resource(which, value));
            saveData = true;
            return true;
        }
        return false;
    }

    public int getValue(int which)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return -1;
        }
        else
        {
            return data.get(found).value;
        }
    }

    /**
     * Changes only the maximum and leaves remaining alone. An unknown id gets a new record, with
     * remaining equal to value, yet the method returns false, so false means created and true
     * means updated. saveData is set in both cases.
     */
    public boolean setValue(int which, int value)
    {
        saveData = true;
        int found = findResource(which);
        if (found < 0)
        {
            data.add(new resource(which, value));
            return false;
        }
        else
        {
            data.get(found).value = value;
            return true;
        }
    }

    public int getRemaining(int which)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return -1;
        }
        else
        {
            return data.get(found).remaining;
        }
    }

    public boolean setRemaining(int which, int remaining)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return false;
        }
        else
        {
            saveData = true;
            data.get(found).remaining = remaining;
            return true;
        }
    }

    /**
     * Only raises remaining, never lowers it; returns true for any existing id, even when nothing
     * changed.
     */
    public boolean setRemainingToMax(int which)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return false;
        }
        else
        {
            if (data.get(found).remaining < data.get(found).value)
            {
                saveData = true;
                data.get(found).remaining = data.get(found).value;
            }
            return true;
        }
    }

    public int getExtra(int which)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return -1;
        }
        else
        {
            return data.get(found).extra;
        }
    }

    public boolean setExtra(int which, int extra)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return false;
        }
        else
        {
            saveData = true;
            data.get(found).extra = extra;
            return true;
        }
    }

    public String getName(int which)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return "";
        }
        else
        {
            return data.get(found).name;
        }
    }

    public boolean setName(int which, String name)
    {
        int found = findResource(which);
        if (found < 0)
        {
            return false;
        }
        else
        {
            saveData = true;
            data.get(found).name = name;
            return true;
        }
    }


    /**
     * Returns the list position, not the id, or -1 when absent; with duplicate ids the first
     * record wins.
     */
    public int findResource(int which)
    {
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i).id == which)
            {
                return i;
            }
        }
        return -1;
    }


    public int getOffenseResource(int which)
    {
        if (which >= 0 && which <= 2)
        {
            return offense[which];
        }
        return -1;
    }

    public boolean setOffenseResource(int which, int resource)
    {
        if (which >= 0 && which <= 2)
        {
            saveData = true;
            offense[which] = resource;
            return true;
        }
        return false;
    }

    /**
     * With the default offense table {1, 2, 1000}, slot 2 would accept a new id but slots 0 and 1
     * would refuse.
     */
    public boolean setOffenseResourceIfNotUsed(int which, int resource)
    {
        if (which >= 0 && which <= 2)
        {
            if (offense[which] == 0 || offense[which] >= 1000) // only replace an unset (0) or default (>= 1000) entry
            {
                offense[which] = resource;
                saveData = true;
                return true;
            }
        }
        return false;
    }

    /**
     * setValue creates or updates the record first, so the following setRemaining always finds it
     * and fills it to value. The slot is then assigned only if unused. Returns true for any slot 0
     * to 2 even when the slot kept its old id.
     */
    public boolean setOffenseResourceWithRemaining(int which, int resource, int value)
    {
        if (which >= 0 && which <= 2)
        {
            saveData = true;
            setValue(resource, value);
            setRemaining(resource, value);
            setOffenseResourceIfNotUsed(which, resource);
            return true;
        }
        return false;
    }


    /**
     * Writes the 12 slot fields with no separator after the last spell, then each resource
     * prefixed by the separator. The result holds 12 + 5·n fields, the count the parser consumes.
     */
    public String print(boolean setAsPrinted)
    {
        if (setAsPrinted)
        {
            saveData = false;
        }
        String returnValue = "";
        for (int i = 0; i < 6; i++)
        {
            returnValue += Integer.toString(defense[i]) + separator;
        }
        for (int i = 0; i < 3; i++)
        {
            returnValue += Integer.toString(offense[i]) + separator;
        }
        for (int i = 0; i < 2; i++)
        {
            returnValue += Integer.toString(spells[i]) + separator;
        }
        returnValue += Integer.toString(spells[2]);
        for (int i = 0; i < data.size(); i++)
        {
            returnValue += separator + data.get(i).print(separator);
        }
        return returnValue;
    }

    /**
     * Maps any non-numeric string, such as "abc", to 0 instead of throwing.
     */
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
     * An inner, non-static class, so it shares the outer safeParseInt and can only be created
     * through a characterResources instance.
     */
    public class resource
    {
        int id, value, remaining, extra;
        // value: maximum of the resource
        // remaining: amount left
        String name;

        public resource()
        {
            id = -1;
            value = 0;
            remaining = 0;
            extra = 0;
            name = "";
        }

        public resource(int id, int value)
        {
            this.id = id;
            this.value = value;
            this.remaining = value;
            extra = 0;
            name = "";
        }

        public resource(int id, int value, int remaining)
        {
            this.id = id;
            this.value = value;
            this.remaining = remaining;
            extra = 0;
            name = "";
        }

        public resource(int id, int value, int remaining, int extra)
        {
            this.id = id;
            this.value = value;
            this.remaining = remaining;
            this.extra = extra;
            name = "";
        }

        public resource(int id, int value, int remaining, int extra, String name)
        {
            this.id = id;
            this.value = value;
            this.remaining = remaining;
            this.extra = extra;
            this.name = name;
        }

        /**
         * Sets fields only for a five-entry list; otherwise id, value, remaining and extra stay 0
         * and name stays null. The entry order matches print below.
         */
        public resource(List<String> strings)
        {
            if(strings.size() == 5)
            {
                this.id = safeParseInt(strings.get(0));
                this.value = safeParseInt(strings.get(1));
                this.name = strings.get(2);
                this.remaining = safeParseInt(strings.get(3));
                this.extra = safeParseInt(strings.get(4));
            }

        }

        public String print(char separator)
        {
            return Integer.toString(id) + separator + Integer.toString(value) + separator + name
                    + separator + Integer.toString(remaining) + separator + Integer.toString(extra);
        }
    }
}
