/*
 * Holds a character's weapons and converts them to and from one text record split on '⊠'. The
 * outer class owns the weapon list, a count that add and remove keep equal to the list length, and
 * a saveData flag that successful edits set and that loading or print(true) clears. Index-based
 * setters check the weapon index, edit the nested weapon and return false for a bad index. Each
 * weapon packs range, handed and damage type into one integer and keeps its damage dice as a list
 * of damageDie pairs. print writes the weapon count and then each weapon's fields, the same layout
 * the loading constructor reads.
 */
package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class attackPane
{
    /**
     * One delimiter serves the pane record and every weapon and die record inside it, so a single
     * split gives one flat list of values.
     */
    char    separator;

    List<weapon> weaponList;

    /**
     * Stays equal to weaponList.size() only because addWeapon and removeWeapon adjust it; print
     * loops up to this value, not the list size.
     */
    int weaponCount;
    /**
     * Dirty flag: true while there are edits that print(true) has not yet written out.
     */
    boolean saveData;


    //constructor
    public attackPane()
    {
        this.separator = '⊠';

        weaponList = new ArrayList<weapon>();
        weaponCount = 0;
        saveData = true;
    }

    //constructor from save data
    public attackPane(String inputString)
    {
        int loadError;

        this.separator = '⊠';

        if (inputString != null)
        {
            List<String> attackData;
            // Splitting gives the weapon count first, then each weapon's fields in order. Copying
            // into an ArrayList lets entries be removed from the front as each weapon is used up.
            attackData = new ArrayList<String>(Arrays.asList(inputString.split(Character.toString(separator))));


            int loadWeaponCount;
            weaponList = new ArrayList<weapon>();

            int dieListCount;

            boolean loadMixedDice;

            // get count of weapons (values of 100 and above mark the mixed dice format)
            if (attackData.size() > 0)
            {
                // A non-numeric count parses as 0, so no weapons load. A count of 100 or more
                // marks the mixed dice format: 200 means two weapons, each using a fixed-width
                // record below.
                loadWeaponCount = safeParseInt(attackData.get(0));
                if (loadWeaponCount >=100)
                {
                    loadWeaponCount = loadWeaponCount / 100;
                    loadMixedDice = true;
                }
                else
                    loadMixedDice = false;
            }
            else
            {
                loadWeaponCount = 0;
                loadMixedDice = false;
            }

            // remove from character data
            attackData.remove(0);

            //read each weapon
            loadError = 0;
            // Stops early when fewer than 11 entries remain for the fixed fields. weaponCount
            // starts at its default 0 and addWeapon raises it for each weapon read; addWeapon also
            // marks the pane dirty, and the flag is cleared after the loop.
            for (int i = 0; (i < loadWeaponCount) && (loadError == 0); i++)
            {
                if (attackData.size() >= 11)
                {
                    // Entry 10 is the weapon's die count, so a record has 11 fixed fields plus two
                    // per die. For example, one die gives 13 entries: name, range, type, ability,
                    // four bonuses, two flags, the count 1, then quantity and size. A parse error
                    // inside the weapon constructor is not caught here and leaves this
                    // constructor.
                    dieListCount = safeParseInt(attackData.get(10));
                    weapon newWeapon = new weapon(attackData.subList(0, dieListCount * 2 + 11));

                    // In the mixed format, the width removed is fixed at 4 die pairs, 4*2+11 = 19
                    // entries, however many dice the weapon itself read.
                    if (loadMixedDice)
                        dieListCount = 4;

                    //remove weapon from array
                    for (int j = 0; j < (dieListCount * 2 + 11); j++)
                            attackData.remove(0);

                    //add weapon
                    addWeapon(newWeapon);
                }
                else
                    loadError = 1;
            }

            //data loaded, nothing new to save
            saveData = false;
        }
        else
        {
            // Null input gives an empty list that is marked as needing a save.
            weaponList = new ArrayList<weapon>();
            weaponCount = 0;
            saveData = true;
        }
    }


    // add weapon
    public void addWeapon(weapon newWeapon)
    {
        // Every other add overload goes through here, which keeps weaponCount equal to the list
        // length and marks the pane dirty.
        weaponList.add (newWeapon);
        weaponCount++;

        //new weapon
        saveData = true;
    }


    //add easy weapon
    public void addWeapon(String name, String attackRange, int damageType, int ability, int dieQuantity, int dieSize)
    {
        // The damage type is passed as the whole type code, so the range and handed digits stay 0
        // unless the value is 100 or more.
        addWeapon( new weapon (name, attackRange, damageType, ability, dieQuantity, dieSize));
    }

    //add easy advanced weapon
    public void addWeapon(String name, String attackRange, int damageType, int ability, int dieQuantity, int dieSize, int handedType, int rangeType)
    {
        // The handed and range digits are written after construction. Each setter clamps its digit
        // to 0–9 and keeps the other parts of the packed type.
        weapon newWeapon = new weapon(name, attackRange, damageType, ability, dieQuantity, dieSize);
        newWeapon.setHandedType(handedType);
        newWeapon.setRangeType(rangeType);
        addWeapon(newWeapon);
    }


    //add generic weapon
    public void addWeapon()
    {
        // A generic weapon starts with blank texts, type 0 and a single 1d6 die.
        addWeapon( new weapon () );
    }


    //get weapon
    public weapon getWeapon(int index)
    {
        if ((index >= 0) && (weaponList.size() > index))
            return weaponList.get(index);
        return null;
    }


    //remove weapon
    public boolean removeWeapon(int weaponIndex)
    {
        // Later weapons shift down one index, so any index a caller holds for them now points one
        // place too far.
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            weaponList.remove(weaponIndex);
            weaponCount--;
            saveData = true;
            return true;
        }
        return false;
    }


    //get weapon count
    public int getWeaponCount()
    {
        // Read from the counter, which matches the list length while all changes go through this
        // class.
        return weaponCount;
    }


    //get weapon name
    public String getWeaponName(int weaponIndex)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
            return weaponList.get(weaponIndex).name;
        // An empty string signals an index out of range.
        return "";
    }

    //set weapon name
    public boolean setWeaponName(int weaponIndex, String newWeaponName)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            weaponList.get(weaponIndex).name = newWeaponName;
            saveData = true;
            return true;
        }
        return false;
    }


    //set weapon range
    public boolean setWeaponRange(int weaponIndex, String newWeaponRange)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            weaponList.get(weaponIndex).range = newWeaponRange;
            saveData = true;
            return true;
        }
        return false;
    }


    //set weapon damage type
    public boolean setWeaponDamageType(int weaponIndex, int newDamageType)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            // setDamageType clamps the value and keeps the range and handed digits.
            weaponList.get(weaponIndex).setDamageType(newDamageType);
            saveData = true;
            return true;
        }
        return false;
    }

    //set weapon range type
    public boolean setWeaponRangeType(int weaponIndex, int newRangeType)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            weaponList.get(weaponIndex).setRangeType(newRangeType);
            saveData = true;
            return true;
        }
        return false;
    }


    //set weapon handed type
    public boolean setWeaponHandedType(int weaponIndex, int newHandedType)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            weaponList.get(weaponIndex).setHandedType(newHandedType);
            saveData = true;
            return true;
        }
        return false;
    }


    //set weapon ability
    public boolean setWeaponAbility(int weaponIndex, int newAbilityIndex)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            // Stored as given, with no range check, unlike the type setters.
            weaponList.get(weaponIndex).abilityCode = newAbilityIndex;
            saveData = true;
            return true;
        }
        return false;
    }


    //set weapon attack bonus
    public boolean setWeaponAttackBonus(int weaponIndex, int magic0Misc1, int newAttackBonus)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            // Any selector other than 0 writes the misc bonus, so both 1 and 5 edit
            // attackMiscBonus.
            if (magic0Misc1 == 0)
                weaponList.get(weaponIndex).attackMagicBonus = newAttackBonus;
            else
                weaponList.get(weaponIndex).attackMiscBonus = newAttackBonus;
            return true;
        }
        return false;
    }


    //set weapon damage bonus
    public boolean setWeaponDamageBonus(int weaponIndex, int magic0Misc1, int newDamageBonus)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            // Same selector rule as the attack bonus: 0 means magic, anything else means misc.
            if (magic0Misc1 == 0)
                weaponList.get(weaponIndex).damageMagicBonus = newDamageBonus;
            else
                weaponList.get(weaponIndex).damageMiscBonus = newDamageBonus;
            return true;
        }
        return false;
    }


    //set weapon dice
    public boolean setWeaponDice(int weaponIndex, int dieIndex, int newDieQuantity, int newDieSize)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            // The flag is set before delegating, so it is set even when setDie rejects the die
            // index and false is returned.
            saveData = true;
            return weaponList.get(weaponIndex).setDie(dieIndex, newDieQuantity, newDieSize);
        }
        return false;
    }


    //get weapon basic die quantity
    public int getWeaponDieNumber(int weaponIndex)
    {
        // Reads die 0, the basic die. Returns 0 for a bad weapon index, but the weapon returns -1
        // when it has no dice, for example after resetWeaponDice.
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
            return weaponList.get(weaponIndex).getDieNumber(0);
        return 0;
    }

    //set weapon basic die quantity
    public boolean setWeaponDieNumber(int weaponIndex, int newDieNumber)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            // Like setWeaponDice, this marks the pane dirty even when the weapon has no die 0 and
            // false is returned.
            return weaponList.get(weaponIndex).setDieNumber(0, newDieNumber);
        }
        return false;
    }

    //get weapon basic die size
    public int getWeaponDieSize(int weaponIndex)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
            return weaponList.get(weaponIndex).getDieSize(0);
        return 0;
    }

    //set weapon basic die size
    public boolean setWeaponDieSize(int weaponIndex, int newDieSize)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            return weaponList.get(weaponIndex).setDieSize(0, newDieSize);
        }
        return false;
    }


    //add weapon die
    public boolean addWeaponDie(int weaponIndex, int dieQuantity, int dieSize)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            // Appends after the existing dice and raises the weapon's die count, which makes its
            // saved record two entries longer.
            weaponList.get(weaponIndex).addDie(dieQuantity, dieSize);
            return true;
        }
        return false;
    }


    //reset weapon die list
    public boolean resetWeaponDice(int weaponIndex)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            // Leaves the weapon with zero dice; the basic die getters then return -1 until a die
            // is added.
            weaponList.get(weaponIndex).resetDice();
            return true;
        }
        return false;
    }


    //set weapon proficient status
    public boolean setWeaponProficient(int weaponIndex, boolean proficient)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            weaponList.get(weaponIndex).proficient = proficient;
            return true;
        }
        return false;
    }


    //set add ability to damage
    public boolean setWeaponAbilityToDamage(int weaponIndex, boolean addAbilityToDamage)
    {
        if ((weaponIndex >= 0) && (weaponList.size() > weaponIndex))
        {
            saveData = true;
            weaponList.get(weaponIndex).damageAddAbility = addAbilityToDamage;
            return true;
        }
        return false;
    }


    //print data
    public String print (boolean printed)
    {
        // print(false) builds the record without touching the dirty flag; print(true) marks the
        // data as saved.
        if (printed)
            saveData = false;

        // add attacks
        String printResult = Integer.toString(weaponCount);

        // For example, one weapon with one die prints as 1⊠name⊠range⊠type⊠…⊠1⊠qty⊠size. The count
        // is written as is, so output with fewer than 100 weapons loads back in the plain format.
        for (int i = 0; i < weaponCount; i++)
        {
            printResult += separator + weaponList.get(i).print(separator);
        }
        return printResult;
    }


    //***private functions***

    //safe parse ints for errors
    private int safeParseInt (String string)
    {
        // Any text that Integer.parseInt rejects, including null, gives 0.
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


    //full parse booleans
    private boolean fullParseBoolean(String string)
    {
        // True for "true" in any case or for any positive integer: "1" and "TRUE" give true, while
        // "0", "-1" and "yes" give false. This accepts both the Boolean.toString text that print
        // writes and numeric flags.
        boolean output = Boolean.parseBoolean(string);
        if (safeParseInt(string) > 0)
            output = true;

        return output;
    }



    //basic attack
    public class weapon
    {
        String  name;
        String  range;

        /**
         * For example, range 1, handed 2 and damage 5 are stored as 1205. getRangeType gives
         * 1205/1000 = 1, getHandedType gives (1205%1000)/100 = 2 and getDamageType gives 1205%100
         * = 5. Damage digits of 99 mean no damage type.
         */
        int     type;               // range type * 1000 + handed type * 100 + damage type
        int abilityCode;
        int     attackMagicBonus;
        int     attackMiscBonus;
        int     damageMagicBonus;
        int     damageMiscBonus;

        boolean proficient;
        boolean damageAddAbility;    // adds ability to damage if true

        /**
         * addDie, removeDie and resetDice keep this equal to damageDice.size(). print loops on it,
         * and the loader reads it from entry 10.
         */
        int             totalDamageDice;
        List<damageDie> damageDice;


        //constructor generic
        public weapon ()
        {
            this.name = "";
            this.range = "";
            this.type = 0;
            this.abilityCode = 0;
            this.attackMagicBonus = 0;
            this.attackMiscBonus = 0;
            this.damageMagicBonus = 0;
            this.damageMiscBonus = 0;
            this.proficient = true;
            this.damageAddAbility = true;

            this.totalDamageDice = 1;

            this.damageDice = new ArrayList<damageDie>();
            this.damageDice.add(new damageDie());
        }

        //classic constructor
        public weapon(String name, String range, int damageType, int ability, int dieQuantity, int dieSize)
        {
            this.name = name;
            this.range = range;
            setType(damageType);
            this.abilityCode = ability;
            this.attackMagicBonus = 0;
            this.attackMiscBonus = 0;
            this.damageMagicBonus = 0;
            this.damageMiscBonus = 0;
            this.proficient = true;
            this.damageAddAbility = true;

            this.totalDamageDice = 1;

            this.damageDice = new ArrayList<damageDie>();
            this.damageDice.add(new damageDie(dieQuantity, dieSize));
        }


        //constructor from save data
        public weapon (List<String> attackData) throws NumberFormatException
        {
            // Lists shorter than 10 entries are rejected with NumberFormatException; a non-numeric
            // field below also throws the same exception to the caller.
            if (attackData.size() < 10)
                throw new NumberFormatException();

            // Entry 10 is read first because it sets the required length: exactly 11 + 2*dice
            // entries, for example 15 for two dice. Any other length leaves all other fields at
            // their Java defaults, including a null dice list. The pane always passes a sublist of
            // exactly this length.
            this.totalDamageDice = Integer.parseInt(attackData.get(10));

            //only load if correct size
            if (attackData.size() == ((totalDamageDice * 2) + 11))
            {
                this.name = attackData.get(0);
                this.range = attackData.get(1);
                setType(Integer.parseInt(attackData.get(2)));
                this.abilityCode = Integer.parseInt(attackData.get(3));

                this.attackMagicBonus = Integer.parseInt(attackData.get(4));
                this.attackMiscBonus = Integer.parseInt(attackData.get(5));
                this.damageMagicBonus = Integer.parseInt(attackData.get(6));
                this.damageMiscBonus = Integer.parseInt(attackData.get(7));

                // The flags go through fullParseBoolean, so both "true" and "1" load as true.
                this.proficient = fullParseBoolean(attackData.get(8));
                this.damageAddAbility = fullParseBoolean(attackData.get(9));

                this.damageDice = new ArrayList<damageDie>();
                // Die pairs start at entry 11: die i has its quantity at 11+2i and its size at
                // 12+2i.
                for (int i = 0; i < totalDamageDice; i++)
                    this.damageDice.add(new damageDie(
                            Integer.parseInt(attackData.get(11 + i*2)),
                            Integer.parseInt(attackData.get(12 + i*2))));

            }
        }



        //add die to list
        public void addDie(int dieQuantity, int dieSize)
        {
            this.damageDice.add(new damageDie(dieQuantity, dieSize));
            this.totalDamageDice++;
        }


        // set specific die
        public boolean setDie(int dieIndex, int dieQuantity, int dieSize)
        {
            // Changes quantity and size in place; the die count stays the same.
            if (dieIndex >= 0 && this.damageDice.size() > dieIndex)
            {
                this.damageDice.get(dieIndex).number = dieQuantity;
                this.damageDice.get(dieIndex).size = dieSize;
                return true;
            }
            return false;
        }


        //reset die list
        public void resetDice()
        {
            // The weapon then prints a die count of 0 with no pairs after it.
            this.damageDice = new ArrayList<damageDie>();
            this.totalDamageDice = 0;
        }


        //remove die from list
        public boolean removeDie(int dieIndex)
        {
            // Later dice shift down one index, and the count drops so print stays within the list.
            if (dieIndex >= 0 && this.damageDice.size() > dieIndex)
            {
                this.damageDice.remove(dieIndex);
                this.totalDamageDice--;
                return true;
            }
            return false;
        }


        //get die quantity from list
        public int getDieNumber(int dieIndex)
        {
            if (dieIndex >= 0 && this.damageDice.size() > dieIndex)
                return this.damageDice.get(dieIndex).number;
            // -1 marks a missing die index.
            return -1;
        }


        //set die number value
        public boolean setDieNumber(int dieIndex, int newNumber)
        {
            if (dieIndex >= 0 && this.damageDice.size() > dieIndex)
            {
                this.damageDice.get(dieIndex).number = newNumber;
                return true;
            }
            return false;
        }


        //get die size from list
        public int getDieSize(int dieIndex)
        {
            if (dieIndex >= 0 && this.damageDice.size() > dieIndex)
                return this.damageDice.get(dieIndex).size;
            return -1;
        }

        //set die size value
        public boolean setDieSize(int dieIndex, int newSize)
        {
            if (dieIndex >= 0 && this.damageDice.size() > dieIndex)
            {
                this.damageDice.get(dieIndex).size = newSize;
                return true;
            }
            return false;
        }


        //set type
        public void setType(int typeCode)
        {
            //legal value: an unknown damage type is stored as 99, none
            if (typeCode < 0)
                this.type = 99;
            else
                this.type = typeCode;
        }


        //get damage type
        public int getDamageType()
        {
            // The lower two digits hold the damage type. 99 means none and is reported as -1, so
            // type 1299 gives -1 and type 1205 gives 5.
            int damageType = this.type % 100;
            if (damageType < 99)
                return damageType;
            else
                return -1;
        }

        //set damage type
        public void setDamageType(int newDamageType)
        {
            //legal value
            if (newDamageType < 0)
                newDamageType = 99;
            else if (newDamageType > 98)
                newDamageType = 98;

            // Keeps the range and handed digits and replaces the lower two: type 1205 with new
            // damage 7 becomes 1200 + 7 = 1207. Values above 98 are capped at 98, so they cannot
            // carry into the handed digit, and negative values become 99, none.
            int currentType = (this.type / 100) * 100;

            this.type = currentType + newDamageType;
        }


        //get handed type
        public int getHandedType()
        {
            return (type % 1000) / 100;
        }


        //set handed type
        public void setHandedType(int newHandedType)
        {
            //legal value
            if (newHandedType < 0)
                newHandedType = 0;
            else if (newHandedType > 9)
                newHandedType = 9;

            // Rebuilds the code from the range type and the stored damage digits (99 for none), with
            // the clamped handed digit between them.
            int currentType = getRangeType() * 1000;
            this.type = currentType + (newHandedType * 100) + (this.type % 100);
        }


        //get range type
        public int getRangeType()
        {
            return (type / 1000);
        }

        //set range type
        public void setRangeType(int newRangeType)
        {
            //legal value
            if (newRangeType < 0)
                newRangeType = 0;
            else if (newRangeType > 9)
                newRangeType = 9;

            // Keeps the lower three digits (handed and damage) and replaces the thousands: 1205
            // with range 3 becomes 3000 + 205 = 3205.
            this.type = (newRangeType * 1000) + (this.type % 1000);
        }


        //print
        public String print(char separator)
        {
            //write out values
            String printResult = this.name + separator +
                    this.range + separator +
                    Integer.toString(this.type) + separator +
                    Integer.toString(this.abilityCode) + separator +
                    Integer.toString(this.attackMagicBonus) + separator +
                    Integer.toString(this.attackMiscBonus) + separator +
                    Integer.toString(this.damageMagicBonus) + separator +
                    Integer.toString(this.damageMiscBonus) + separator +
                    Boolean.toString(this.proficient) + separator +
                    Boolean.toString(this.damageAddAbility) + separator +
                    Integer.toString(this.totalDamageDice);

            // Die pairs follow in list order, matching the loader's layout from entry 11 onward.
            for (int i = 0; i < totalDamageDice; i++)
                printResult += separator + damageDice.get(i).print(separator);

            return printResult;
        }


        //expanded die
        public class damageDie
        {
            int number;
            int size;

            //constructor generic
            public damageDie ()
            {
                this.number = 1;
                this.size = 6;
            }

            //constructor
            public damageDie(int dieQuantity, int dieSize)
            {
                this.number = dieQuantity;
                this.size = dieSize;
            }

            //print
            public String print(char separator)
            {
                // Quantity comes before size, the order the weapon loader expects.
                String printResult = Integer.toString(this.number) + separator +
                        Integer.toString(this.size);

                return printResult;
            }
        }
    }
}
