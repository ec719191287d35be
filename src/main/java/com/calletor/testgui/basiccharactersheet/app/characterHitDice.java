/*
 * Tracks a character's hit dice as a list of groups, each with a die count, a die size and how
 * many dice remain unspent, and saves them as one '⊠'-separated record. The loader reads a group
 * count followed by three values per group, the same layout print writes. restoreHitDice gives
 * back spent dice, filling the largest sizes first in the index order from descendingDiceSize.
 * Each successful change sets saveData; loading or print(true) clears it.
 */
package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class characterHitDice
{
    char            separator;

    //maximum number of hit die types
    final int       MAX_DICE = 4;

    List<hitDie>    hitDice;

    boolean         saveData;


    //constructor
    public characterHitDice()
    {
        this.separator = '⊠';

        this.hitDice = new ArrayList<hitDie>();
        // A new character starts with one 1d8 group, fully unspent.
        this.hitDice.add(new hitDie(1,8));

        this.saveData = true;
    }


    //constructor
    public characterHitDice(int dieSize)
    {
        this.separator = '⊠';

        this.hitDice = new ArrayList<hitDie>();
        this.hitDice.add(new hitDie(1, dieSize));

        this.saveData = true;
    }


    //load constructor
    public characterHitDice(String loadData)
    {
        this.separator = '⊠';

        if (loadData != null)
        {
            List<String> heavyDataArray;
            // Entry 0 is the group count, followed by number, size and remaining for each group.
            heavyDataArray = new ArrayList<String>(Arrays.asList(loadData.split(Character.toString(separator))));

            int loadDataCount;

            int savedArraySize = heavyDataArray.size();

            if (savedArraySize > 0)
            {
                hitDice = new ArrayList<hitDie>();

                //read hit dice, three values each after the count
                loadDataCount = safeParseInt(heavyDataArray.get(0));

                // Group i uses entries 3i+1 to 3i+3, so it loads only when the list has at least
                // 3i+4 entries. For example, "2⊠1⊠10⊠1⊠3⊠8⊠2" has 7 entries and gives 1d10 with 1
                // remaining and 3d8 with 2 remaining. A short record drops the missing groups, and
                // a non-numeric count loads no groups.
                for (int i = 0; i < loadDataCount; i++)
                {
                    if (savedArraySize >= (i*3+4))
                    {
                        hitDice.add(new hitDie(heavyDataArray.subList(i*3 + 1, i*3 + 4)));
                    }
                }
                saveData = false;
            }
            else
            {
                // Reached when splitting leaves no entries, for example input made only of
                // separators; falls back to the default 1d8 group.
                this.hitDice = new ArrayList<hitDie>();
                this.hitDice.add(new hitDie(1, 8));
                this.saveData = true;
            }
        }
        else
        {
            this.hitDice = new ArrayList<hitDie>();
            this.hitDice.add(new hitDie(1, 8));
            this.saveData = true;
        }
    }


    //add hit die to end of list
    public void addDie(int numberHitDice, int sizeHitDie)
    {
        // The new group starts with all its dice remaining.
        this.hitDice.add(new hitDie(numberHitDice, sizeHitDie));
        this.saveData = true;
    }


    //remove specific hit dice
    public boolean removeDie(int hitDieIndex)
    {
        if ((hitDieIndex >= 0) && (hitDieIndex < hitDice.size()))
        {
            // Later groups shift down one index.
            hitDice.remove(hitDieIndex);
            this.saveData = true;
            return true;
        }
        return false;
    }


    //update specific hit die values
    public boolean setDie(int hitDieIndex, int numberHitDice, int sizeHitDie, int remainingHitDice)
    {
        if ((hitDieIndex >= 0) && (hitDieIndex < hitDice.size()))
        {
            // Values are stored as given; remaining is not limited by number here.
            this.hitDice.get(hitDieIndex).number = numberHitDice;
            this.hitDice.get(hitDieIndex).size = sizeHitDie;
            this.hitDice.get(hitDieIndex).remaining = remainingHitDice;

            this.saveData = true;
            return true;
        }
        return false;
    }


    //add num based on value
    public boolean addNumberByValue(int sizeHitDie)
    {
        // An existing group of the same size gains one die, which counts as already remaining.
        // MAX_DICE is checked only when no size matches, so a full list can still grow its
        // existing groups; otherwise a new one-die group is appended.
        for (int i = 0; i < this.hitDice.size(); i++)
        {
            if (this.hitDice.get(i).size == sizeHitDie)
            {
                this.hitDice.get(i).number++;
                this.hitDice.get(i).remaining++;
                this.saveData = true;
                return true;
            }
        }

        if (this.hitDice.size() == MAX_DICE)
        {
            return false;
        }

        //add die because it does not exist
        this.hitDice.add(new hitDie(1, sizeHitDie));
        this.saveData = true;
        return true;
    }


    //hit die number
    public int getNumber(int dieIndex)
    {
        if ((dieIndex >= 0) && (dieIndex < this.hitDice.size()))
            return hitDice.get(dieIndex).number;
        else
            return 0;
    }


    //hit die size
    public int getSize(int dieIndex)
    {
        if ((dieIndex >= 0) && (dieIndex < this.hitDice.size()))
            return hitDice.get(dieIndex).size;
        else
            return 0;
    }


    //get hit die remaining
    public int getRemaining(int dieIndex)
    {
        if ((dieIndex >= 0) && (dieIndex < this.hitDice.size()))
            return hitDice.get(dieIndex).remaining;
        else
            return 0;
    }


    //set hit die remaining
    public boolean setRemaining(int dieIndex, int remaining)
    {
        if ((dieIndex >= 0) && (dieIndex < this.hitDice.size()))
        {
            hitDice.get(dieIndex).remaining = remaining;
            this.saveData = true;
            return true;
        }
        else
            return false;
    }


    //get all hit die as array
    public int[] getAllNumbers()
    {
        // Always MAX_DICE long, with slots past the group count left at 0, so callers can index by
        // group position up to the limit.
        int[] hitDieNumbers = new int[MAX_DICE];
        for (int i = 0; i < this.hitDice.size(); i++)
            hitDieNumbers[i] = hitDice.get(i).number;
        return hitDieNumbers;
    }


    //get all sizes as array
    public int[] getAllSizes()
    {
        int[] hitDieSizes = new int[MAX_DICE];
        for (int i = 0; i < this.hitDice.size(); i++)
            hitDieSizes[i] = hitDice.get(i).size;
        return hitDieSizes;
    }


    //get all remaining as array
    public int[] getAllRemaining()
    {
        int[] hitDieRemaining = new int[MAX_DICE];
        for (int i = 0; i < this.hitDice.size(); i++)
            hitDieRemaining[i] = hitDice.get(i).remaining;
        return hitDieRemaining;
    }


    //get count hit dice
    public int count()
    {
        return this.hitDice.size();
    }


    //descending dice size - returns array of positions
    public List<Integer> descendingDiceSize()
    {
        List<Integer> diceSorting = new ArrayList<Integer>();

        int hitDieCount = this.count();                 //track hit die
        int currentDieSize = 999;                       // larger than any valid hit die size

        int closestDieSize;
        int closestIndex = 0;

        // Selection sort by size: each pass picks the largest size not above the previous pick,
        // among indexes not yet listed. The strict > keeps equal sizes in index order. For
        // example, sizes [8, 12, 8] give 12 at index 1, then 8 at 0, then 8 at 2, so the result is
        // [1, 0, 2].
        for (int i = 0; i < hitDieCount; i++)
        {
            //find highest size value not above the previous one, skipping groups already listed
            closestDieSize = -999;
            for (int j = 0; j < hitDieCount; j++)
            {
                int smallerSize = this.getSize(j);

                if ((smallerSize > closestDieSize) && (smallerSize <= currentDieSize) && !diceSorting.contains(j))
                {
                    closestDieSize = smallerSize;
                    closestIndex = j;
                }
            }

            diceSorting.add(new Integer(closestIndex));
            currentDieSize = closestDieSize;
        }
        return diceSorting;
    }


    //calculate recovered dice (increasing biggest first)
    public void restoreHitDice(int availableHitDice)
    {
        int numberHitDice;
        int remainingHitDice;
        int addHitDice;

        int totalHitDice = this.count();

        //no hit die?
        if (totalHitDice < 1)
            return;

        //exactly one hit die
        if (totalHitDice == 1)
        {
            // With one group, the restore is capped at its number: 3 dice with 1 remaining and 5
            // available gives min(6, 3) = 3.
            numberHitDice = getNumber(0);
            addHitDice = getRemaining(0) + availableHitDice;
            if (addHitDice > numberHitDice)
                addHitDice = numberHitDice;
            setRemaining(0, addHitDice);
            return;
        }

        //calculate dice order
        List<Integer> diceSorting = descendingDiceSize();

        //restore hit dice
        for (int currentDiceSize = 0; (currentDiceSize < totalHitDice) && (availableHitDice > 0); currentDiceSize++)
        {
            // Walks the groups from the largest size down while dice remain to give. For example,
            // a d12 group with 3 total and 1 remaining and a d8 group with 2 total and 0
            // remaining, with 3 available: the d12 needs 2, fills to 3 and leaves 1; the d8 then
            // gets it (0 + 1 = 1), and the loop ends.
            numberHitDice = getNumber(diceSorting.get(currentDiceSize));
            remainingHitDice = getRemaining(diceSorting.get(currentDiceSize));
            addHitDice = remainingHitDice + availableHitDice;

            //restored in this hit die
            if (addHitDice <= numberHitDice)
            {
                // Everything left fits in this group, so nothing carries on to the next group.
                setRemaining(diceSorting.get(currentDiceSize), addHitDice);
                availableHitDice = 0;
            }
            else
            {
                //restore part of the hit dice in this group
                if (remainingHitDice < numberHitDice)
                {
                    // Fills this group and carries the rest to the next smaller size; a group that
                    // is already full takes nothing.
                    setRemaining(diceSorting.get(currentDiceSize), numberHitDice);
                    availableHitDice -= (numberHitDice - remainingHitDice);
                }

            }
        }
    }



    //print hit dice data
    public String print (boolean printed)
    {
        // print(false) leaves the dirty flag unchanged.
        if (printed)
            this.saveData = false;

        //write number of hit dice
        String printResult = Integer.toString(this.hitDice.size());

        // Each group adds three entries after the count, the layout the load constructor reads.
        for (int i = 0; i < this.hitDice.size(); i++)
            printResult += separator + hitDice.get(i).print(separator);

        return printResult;
    }


    //safe parse ints for errors
    private int safeParseInt (String string)
    {
        int output = 0;
        try
        {
            output = Integer.parseInt(string);
        }
        catch (NumberFormatException e)
        {
            output = 0;
        }
        return output;
    }


    //specify hit die
    public class hitDie
    {
        int     number;
        int     size;
        int     remaining;

        //constructor
        public hitDie()
        {
            this.number = 1;
            this.size = 6;
            this.remaining = 1;
        }

        //constructor
        public hitDie(int numberDie, int sizeDie)
        {
            this.number = numberDie;
            this.size = sizeDie;
            // A new group starts with every die remaining.
            this.remaining = numberDie;
        }

        //constructor from print
        public hitDie(List<String> printed)
        {
            // Only a list of exactly three entries sets the fields; any other length leaves all
            // three at 0. Non-numeric entries also become 0 through the outer class's
            // safeParseInt.
            if (printed.size() == 3)
            {
                this.number = safeParseInt(printed.get(0));
                this.size = safeParseInt(printed.get(1));
                this.remaining = safeParseInt(printed.get(2));
            }
        }

        public String print(char separator)
        {
            String printResult = Integer.toString(this.number) + separator +
                    Integer.toString(this.size) + separator +
                    Integer.toString(this.remaining);

            return printResult;
        }
    }
}
