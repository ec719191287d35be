/*
 * Keeps a character's spellcasting state: known spells in ten per-level lists (0–9), remaining
 * slots per level, per-level visibility flags, extra custom slots, progression type and caster
 * level. The constructor parses this state from one delimited string, and print writes it back in
 * the same layout. The saveData flag is set by every mutator that marks it, and cleared by a
 * successful parse or by print(true). Maximum slots come from the spellsPerLevel table and the
 * custom slots, and are computed only by updateSpellsPerLevel. That method must therefore run
 * before resetRemainingSlots or restoreCustomSlotsFromRest, which clamp against max_spell_slots
 * and would otherwise see all zeros.
 */
package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class characterSpells {

    // *** ===========================================================================================================***
    //                                                     Globals

    // Backend storage
    int [] max_spell_slots;
    /**
     * Slot table indexed [spell level 0–9][effective caster level minus one, 0–19], filled by
     * setSpellsPerLevel; row 0 holds cantrip counts and is never read by updateSpellsPerLevel.
     */
    int [] [] spellsPerLevel = new int[10][20];
    /**
     * separator splits the top-level fields, subdivider splits entries inside a field and ends
     * each stored spell, and spelldivider splits the nine fields of one spell; print and the
     * constructor must agree on all three.
     */
    char separator = '\u22a0';
    String subdivider = "\u22a1";
    String spelldivider = "\u229f";
    /**
     * print writes this tag as the first field, and the constructor's main parse branch only runs
     * when the first field equals it exactly.
     */
    String currentStorageVersion = "v1.1";

    // Known spells per spell level
    List< List<Spell> > spells_known;

    // Spell slots remaining
    int [] remaining;
    boolean [] show_level;
    /**
     * Index 0 of custom_slots and custom_restore_on_rest is spell level 1, so both arrays hold
     * nine entries where the per-level arrays hold ten.
     */
    int [] custom_slots;
    int [] custom_restore_on_rest;  // Add back to available spell slots on a rest, if non-zero

    // Character spellcasting information
    int progression;
    int caster_level;
    boolean hide_cantrips;

    // Flag to indicate that we've made changes to the class that still need to be written out
    boolean saveData;

    // *** ===========================================================================================================***
    //                                                Constructor


    // **********
    public characterSpells(String storage_input) {
        // max_spell_slots starts all zero and stays that way until updateSpellsPerLevel is called.
        max_spell_slots = new int[10];
        spellsPerLevel = new int[10][20];
        separator = '\u22a0';
        subdivider = "\u22a1";
        spelldivider = "\u229f";
        currentStorageVersion = "v1.1";
        // Must follow the allocation of spellsPerLevel, since it writes every cell of the 10x20
        // table.
        setSpellsPerLevel();
        remaining = new int [10];
        show_level = new boolean[10];
        custom_slots = new int[9];
        custom_restore_on_rest = new int[9];
        spells_known = new ArrayList<>();
        // One list per spell level, so spells_known.get(level) is valid for every level 0–9 that
        // the rest of the class accepts.
        for (int i = 0; i < 10; ++i) {
            spells_known.add(new ArrayList<Spell>());
        }
        if( storage_input != null ) {
            // String.split drops trailing empty strings, so a field that is empty at the end of
            // the input vanishes from the count checked below.
            List<String> data = new ArrayList<>(Arrays.asList( storage_input.split(Character.toString(separator)) ));
            if( data.size() > 0 ) {
                // Version-tagged layout: 0 tag, 1 remaining, 2 show_level, 3 custom slots, 4
                // restore-on-rest, 5 progression, 6 caster level, 7 hide cantrips, 8 spells; any
                // other field count falls through to the legacy check.
                if( data.get(0).equals(currentStorageVersion) && data.size() == 9 ) {
                    List<String> items = new ArrayList<>(Arrays.asList(data.get(1).split(subdivider)));
                    // print ends every entry with a subdivider and split drops the final empty
                    // piece, so a well-formed field gives exactly 10 items; any other count leaves
                    // the array at its zero defaults without failing the load.
                    if( items.size() == 10 ) {  // Spell slot remaining
                        for( int i = 0; i < 10; ++i ) { remaining[i] = safeParseInt(items.get(i)); }
                    }
                    items = new ArrayList<>(Arrays.asList(data.get(2).split(subdivider))); // Show spellcasting level
                    if( items.size() == 10 ) {
                        for( int i = 0; i < 10; ++i ) { show_level[i] = fullParseBoolean(items.get(i)); }
                    }
                    items = new ArrayList<>(Arrays.asList(data.get(3).split(subdivider))); // Custom slots at spellcasting level
                    if( items.size() == 9 ) {
                        for( int i = 0; i < 9; ++i ) { custom_slots[i] = safeParseInt(items.get(i)); }
                    }
                    items = new ArrayList<>(Arrays.asList(data.get(4).split(subdivider))); // Custom slots to restore on a rest at spellcasting level
                    if( items.size() == 9 ) {
                        for( int i = 0; i < 9; ++i ) { custom_restore_on_rest[i] = safeParseInt(items.get(i)); }
                    }
                    progression = safeParseInt(data.get(5)); // Spell progression (full caster, half-caster, third-caster, none)
                    caster_level = safeParseInt(data.get(6));
                    hide_cantrips = fullParseBoolean(data.get(7));
                    items = new ArrayList<>(Arrays.asList(data.get(8).split(subdivider))); // Spells known
                    for( int i = 0; i < items.size(); ++i ) {
                        // Each spell entry is split into its nine fields in Spell.print order;
                        // entries with another count are skipped.
                        List<String> spelldata = new ArrayList<>(Arrays.asList(items.get(i).split(spelldivider)));
                        if( spelldata.size() == 9 ) {
                            Spell new_spell = new Spell(spelldata);
                            // Spells with an empty name are discarded, and the list is chosen by
                            // the stored level, so a level outside 0–9 makes get throw
                            // IndexOutOfBoundsException.
                            if( !new_spell.name.isEmpty() ) {
                                spells_known.get(new_spell.level).add(new_spell);
                            }
                        }
                    }
                    // The in-memory state now matches the input string, so there is nothing to
                    // write back yet.
                    saveData = false;
                } else if ( data.size() >= 2*10+9+3 ) {
                    // Fallback to a primitive versioning system to just try and read the data if possible
                    for( int i = 0; i < 10; ++i ) {
                        // Legacy flat layout: items 0–9 are remaining, 10–19 show_level, 20–28
                        // custom slots, 29 progression, 30 caster level, 31 hide cantrips, and
                        // every item from 32 on belongs to spells.
                        remaining[i] = safeParseInt(data.get(i));
                        show_level[i] = fullParseBoolean(data.get(i+10));
                    }
                    for( int i = 0; i < 9; ++i ) {
                        custom_slots[i] = safeParseInt(data.get(i+2*10)); // Custom slots
                        custom_restore_on_rest[i] = safeParseInt(data.get(i+2*10)); // Assume same as custom_slots if not yet tracked separately
                    }
                    // In the flat layout, 2*10+9 = 29, so the three scalars sit at indexes 29, 30
                    // and 31.
                    progression = safeParseInt(data.get(2*10+9)); // Spell progression (full caster, half-caster, third-caster, none)
                    caster_level = safeParseInt(data.get(2*10+9+1));
                    hide_cantrips = fullParseBoolean(data.get(2*10+9+2));
                    List<String> items = data.subList(2*10+9+3,data.size());     // Spells known
                    // Spells are read in groups of nine items; for example, 20 spell items give
                    // groups at 0 and 9, and the 2 items left over are ignored.
                    for( int i = 0; i <= items.size()-9; i += 9 ) {
                        Spell new_spell = new Spell(items.subList(i, i + 9));
                        if (!new_spell.name.isEmpty()) {
                            spells_known.get(new_spell.level).add(new_spell);
                        }
                    }
                    saveData = false;
                } else {
                    // Input that is neither layout is discarded and replaced by defaults; saveData
                    // is set so that the defaults get written out.
                    remaining = new int [10];
                    show_level = new boolean[10];
                    custom_slots = new int[9];
                    progression = 0;
                    caster_level = 0;
                    hide_cantrips = false;
                    spells_known = new ArrayList<>();
                    for (int i = 0; i < 10; ++i) {
                        spells_known.add(new ArrayList<Spell>());
                    }
                    saveData = true;
                }
            } else {
                // Reached when split yields no fields at all, as for input made only of separator
                // characters.
                remaining = new int [10];
                show_level = new boolean[10];
                custom_slots = new int[9];
                progression = 0;
                caster_level = 0;
                hide_cantrips = false;
                spells_known = new ArrayList<>();
                for (int i = 0; i < 10; ++i) {
                    spells_known.add(new ArrayList<Spell>());
                }
                saveData = true;
            }
        } else {
            // Null input gives the same empty state as the default constructor, marked dirty.
            remaining = new int[10];
            show_level = new boolean[10];
            custom_slots = new int[9];
            progression = 0;
            caster_level = 0;
            hide_cantrips = false;
            spells_known = new ArrayList<>();
            for (int i = 0; i < 10; ++i) {
                spells_known.add(new ArrayList<Spell>());
            }
            saveData = true;
        }
    }

    // Default constructor
    public characterSpells() {
        // Builds an empty character with no known spells and all counters zero; saveData is true
        // so that the new state is persisted.
        max_spell_slots = new int[10];
        spellsPerLevel = new int[10][20];
        separator = '\u22a0';
        subdivider = "\u22a1";
        spelldivider = "\u229f";
        currentStorageVersion = "v1.1";
        remaining = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        show_level = new boolean[] {false, false, false, false, false, false, false, false, false, false};
        custom_slots = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
        custom_restore_on_rest = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
        progression = 0;
        caster_level = 0;
        hide_cantrips = false;
        spells_known = new ArrayList<>();
        for (int i = 0; i < 10; ++i) {
            spells_known.add(new ArrayList<Spell>());
        }
        setSpellsPerLevel();
        saveData = true;
    }

    // *** ===========================================================================================================***
    //                                         Local Methods
    private boolean validSlot(int spell_level, int spell_slot) {
        // Accepts a spell level of 0–9 and a slot index within that level's current list; for
        // example, with two spells at level 3, slots 0 and 1 pass and slot 2 fails.
        return (spell_level >= 0 && spell_level <= 9 && spell_slot >= 0 && spell_slot < spells_known.get(spell_level).size());
    }

    /**
     * Every per-spell getter uses the same pattern: it returns a neutral value ("" here) for an
     * invalid level or slot instead of throwing.
     */
    public String getSpellName(int spell_level, int slot) {
        String returned_value = "";
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).name;
        }
        return returned_value;
    }

    /**
     * Every per-spell setter uses the same pattern: it returns false and changes nothing for an
     * invalid slot, and otherwise writes the field and marks saveData.
     */
    public boolean setSpellName(int spell_level, int slot, String name) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).name = name;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    public String getSpellRange(int spell_level, int slot) {
        String returned_value = "";
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).range;
        }
        return returned_value;
    }

    public boolean setSpellRange(int spell_level, int slot, String range) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).range = range;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    public String getSpellCastingTime(int spell_level, int slot) {
        String returned_value = "";
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).casting_time;
        }
        return returned_value;
    }

    public boolean setSpellCastingTime(int spell_level, int slot, String casting_time) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).casting_time = casting_time;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    public String getSpellSave(int spell_level, int slot) {
        String returned_value = "";
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).save;
        }
        return returned_value;
    }

    public boolean setSpellSave(int spell_level, int slot, String save) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).save = save;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    public String getSpellDuration(int spell_level, int slot) {
        String returned_value = "";
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).duration;
        }
        return returned_value;
    }

    public boolean setSpellDuration(int spell_level, int slot, String duration) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).duration = duration;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    public String getSpellText(int spell_level, int slot) {
        String returned_value = "";
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).text;
        }
        return returned_value;
    }

    public boolean setSpellText(int spell_level, int slot, String text) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).text = text;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    /**
     * An invalid slot also returns false, so callers cannot tell "not prepared" from "no such
     * spell" by this result alone.
     */
    public boolean getSpellIsPrepared(int spell_level, int slot) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).prepared;
        }
        return returned_value;
    }

    public boolean setSpellisPrepared(int spell_level, int slot, boolean prepared) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).prepared = prepared;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    /**
     * Flips the flag in place; calling it twice restores the original value, and each call marks
     * saveData.
     */
    public boolean toggleSpellisPrepared(int spell_level, int slot) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).prepared = !spells_known.get(spell_level).get(slot).prepared;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }

    /**
     * Returns 0 for an invalid slot, which is also the default color of a new spell.
     */
    public int getSpellColor(int spell_level, int slot) {
        int returned_value = 0;
        if (validSlot(spell_level, slot)) {
            returned_value = spells_known.get(spell_level).get(slot).color;
        }
        return returned_value;
    }

    public boolean setSpellColor(int spell_level, int slot, int color) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).get(slot).color = color;
            returned_value = true;
            saveData = true;
        }
        return returned_value;
    }


    /**
     * Overwrites the spell's level with the list it joins, so a later print and reload puts it
     * back in the same list; the object itself is stored, not a copy.
     */
    public boolean addSpell(int spell_level, Spell spell) {
        boolean returned_value = false;
        if (spell_level >= 0 && spell_level <= 9) {
            spell.level = spell_level;
            spells_known.get(spell_level).add(spell);
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    /**
     * The new spell has only a name, with other text fields empty and prepared set to true.
     */
    public boolean addSpell(int spell_level, String spell_name) {
        boolean returned_value = false;
        if (spell_level >= 0 && spell_level <= 9) {
            spells_known.get(spell_level).add(new Spell(spell_level, spell_name));
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    /**
     * List.remove(int) removes by index and shifts later spells down, so slot numbers above the
     * removed one each drop by one.
     */
    public boolean removeSpell(int spell_level, int slot) {
        boolean returned_value = false;
        if (validSlot(spell_level, slot)) {
            spells_known.get(spell_level).remove(slot);
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    /**
     * Returns null for a level outside 0–9 but an empty array for a valid level with no spells;
     * the order of names matches the slot indexes.
     */
    public String[] getLevelSpellNames(int level) {
        String[] returned_value = null;
        if (level >= 0 && level <= 9) {
            int size = spells_known.get(level).size();
            returned_value = new String[size];
            for (int i = 0; i < size; ++i) {
                returned_value[i] = spells_known.get(level).get(i).name;
            }
        }
        return returned_value;
    }

    /**
     * The name match ignores case, so "light" finds "Light"; the scan stops at the first match.
     */
    public boolean containsSpell(int level, String spellname) {
        boolean returned_value = false;
        if (level >= 0 && level <= 9) {
            for (int i = 0; i < spells_known.get(level).size(); ++i) {
                if (spells_known.get(level).get(i).name.equalsIgnoreCase(spellname)) {
                    returned_value = true;
                    break;
                }
            }
        }
        return returned_value;
    }

    public boolean[] getLevelSpellsPrepared(int level) {
        boolean[] returned_value = null;
        if (level >= 0 && level <= 9) {
            int size = spells_known.get(level).size();
            returned_value = new boolean[size];
            for (int i = 0; i < size; ++i) {
                returned_value[i] = spells_known.get(level).get(i).prepared;
            }
        }
        return returned_value;
    }

    /**
     * Returns the live array, so writes through it change this object without setting saveData;
     * getAllCustomSlots and getAllSpellLevelsShown do the same.
     */
    public int[] getAllSpellsRemaining(){
        return remaining;
    }

    public int[] getAllCustomSlots(){
        return custom_slots;
    }

    public boolean[] getAllSpellLevelsShown(){
        return show_level;
    }

    /**
     * Counts the known spells at the level, not spell slots; -1 marks an out-of-range level.
     */
    public int getSlotsUsed(int level) {
        int returned_value = -1;
        if (level >= 0 && level <= 9) {
            returned_value = spells_known.get(level).size();
        }
        return returned_value;
    }

    public int getSpellsRemaining(int level){
        int returned_value = -1;
        if (level >= 0 && level <= 9) {
            returned_value = remaining[level];
        }
        return returned_value;
    }

    /**
     * Any value is stored as given, including a negative one or one above max_spell_slots.
     */
    public boolean setSpellsRemaining(int level, int remaining_slots){
        boolean returned_value = false;
        if(level >= 0 && level <= 9) {
            remaining[level] = remaining_slots;
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    public boolean castSpell(int level) {
        boolean returned_value = false;
        // Refuses at zero, so casting alone never drives a level's count negative.
        if (level >= 0 && level <= 9 && remaining[level] > 0) {
            --remaining[level];
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    public boolean restoreSpell(int level) {
        boolean returned_value = false;
        if(level >= 0 && level <=9) {
            // Adds one with no upper limit; only the clamping in restoreCustomSlotsFromRest and
            // updateSpellsPerLevelAndChangeRemaining ties remaining to max_spell_slots.
            ++remaining[level];
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    public void resetRemainingSlots(int level) {
        // Applies only to levels 1–9, copies the computed maximum, and does not set saveData.
        if( level > 0 && level < 10 ) {
            remaining[level] = max_spell_slots[level];
        }
    }

    /**
     * custom_restore_on_rest[i] applies to spell level i+1; for example, remaining 1, restore 2
     * and max 2 gives 3, clamped to 2, while a negative value subtracts and stops at 0.
     */
    public void restoreCustomSlotsFromRest(){
        for( int i = 0; i < 9; ++i ) {
          if( custom_restore_on_rest[i] != 0 ) {
            remaining[i+1] += custom_restore_on_rest[i];
            if( remaining[i+1] < 0 ) {
              remaining[i+1] = 0;
            } else if ( remaining[i+1] > max_spell_slots[i+1] ) {
              remaining[i+1] = max_spell_slots[i+1];
            }
          }
        }
    }

    public boolean spellLevelIsShown(int level){
        boolean returned_value = false;
        if( level >= 0 && level <=9) {
            returned_value = show_level[level];
        }
        return returned_value;
    }

    public boolean showSpellLevel(int level, boolean shown){
        boolean returned_value = false;
        if( level >= 0 && level <=9) {
            show_level[level] = shown;
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    public boolean toggleShowSpellLevel(int level){
        boolean returned_value = false;
        if( level >= 0 && level <=9) {
            show_level[level] = !show_level[level];
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    /**
     * Takes a zero-based index 0–8, where 0 is spell level 1, unlike the restore-on-rest
     * accessors, which take the spell level 1–9; out of range gives 0.
     */
    public int getCustomSlots(int level){
        int returned_value = 0;
        if( level >= 0 && level <=8) {
            returned_value = custom_slots[level];
        }
        return returned_value;
    }

    public boolean setCustomSlots(int level, int slots){
        boolean returned_value = false;
        if( level >= 0 && level <=8) {
            custom_slots[level] = slots;
            saveData = true;
            returned_value = true;
        }
        return returned_value;
    }

    /**
     * Accepts only a nine-entry array and keeps the array itself, so the caller's later writes to
     * it show up here.
     */
    public boolean setAllCustomSlots(int[] new_values) {
      boolean returned_value = false;
      if( new_values.length == 9 ) {
        custom_slots = new_values;
        saveData = true;
        returned_value = true;
      }
      return returned_value;
    }

    /**
     * Takes the spell level 1–9 and maps it to index level-1; it does not set saveData.
     */
    public void setCustomRestoreOnRestAtLevel(int level, int value){
        if( level >= 1 && level <=9) {
            custom_restore_on_rest[level-1] = value;
        }
    }

    public int getCustomRestoreOnRestAtLevel(int level){
        int returned_value = 0;
        if( level >= 1 && level <=9) {
            returned_value = custom_restore_on_rest[level-1];
        }
        return returned_value;
    }

    public int getSpellProgression(){
        return progression;
    }

    public void setSpellProgression(int new_progression){
        // Accepts 0–3 and silently ignores anything else; 3 makes updateSpellsPerLevel skip the
        // table, so only custom slots count.
        if( new_progression >= 0 && new_progression <= 3 ) {
            progression = new_progression;
            saveData = true;
        }
    }

    public int getCasterLevel(){
        return caster_level;
    }

    public void setCasterLevel(int new_level){
        // Only the upper end is capped at 20; values of 0 or less are stored, and
        // spellSlotsThisLevel then yields zero slots for them.
        if( new_level > 20 ) {
            caster_level = 20;
        } else {
            caster_level = new_level;
        }
        saveData = true;
    }

    public void hideCantrips(boolean hide) {
        hide_cantrips = hide;
        saveData = true;
    }

    public boolean getHideCantrips(){
        return hide_cantrips;
    }

    // *** ===========================================================================================================***
    //                                          Methods from Backend

    public String print(boolean dataSaved) {
        // Passing true clears the dirty flag before the string is built, so the caller is treated
        // as having stored the result.
        if( dataSaved ) {
            saveData = false;
        }

        // Output has the form tag S r0 D r1 D … r9 D S …, with S the separator and D the
        // subdivider; each list entry is followed by D, which split later drops at the field end.
        String returned_value = currentStorageVersion + separator;

        for (int i = 0; i < 10; ++i) {
            returned_value +=  Integer.toString(remaining[i]) + subdivider;
        }
        returned_value += separator;
        for (int i = 0; i < 10; ++i) {
            returned_value +=  Boolean.toString(show_level[i]) + subdivider;
        }
        returned_value += separator;
        for (int i = 0; i < 9; ++i) {
            returned_value +=  Integer.toString(custom_slots[i]) + subdivider;
        }
        returned_value += separator;
        for (int i = 0; i < 9; ++i) {
            returned_value +=  Integer.toString(custom_restore_on_rest[i]) + subdivider;
        }
        // The three scalar fields each stand alone between separators; the final separator opens
        // the spells field.
        returned_value += separator +  Integer.toString(progression) + separator + Integer.toString(caster_level) + separator + Boolean.toString(hide_cantrips) + separator;

        String spellstring = "";
        // Spells are written level by level from 0 to 9 in list order, so a reload rebuilds each
        // level's list in the same order.
        for (int i = 0; i < 10; ++i) {
            for( int j = 0; j < spells_known.get(i).size(); ++j ) {
                spellstring += spells_known.get(i).get(j).print(spelldivider.charAt(0)) + subdivider;
            }
        }

        // With no spells, a lone spelldivider keeps the ninth field non-empty; otherwise split
        // would drop it, the parse would see 8 fields, and every other field would be reset.
        if (spellstring.length() > 0 ) {
            returned_value += spellstring;
        } else {
            returned_value += spelldivider;
        }

        return returned_value;
    }

    private int safeParseInt(String s) {
        try {
            // Any text that is not a plain integer, including null and the empty string, gives 0.
            return Integer.parseInt(s);
        } catch(NumberFormatException e) {
            // Not a number, fall back to 0
        }
        return 0;
    }
    private boolean fullParseBoolean(String booltest) {
        // True for "true" in any case or any positive integer text, so "1" is true while "0", "-1"
        // and "yes" are false.
        return (Boolean.parseBoolean(booltest) || safeParseInt(booltest) > 0);
    }

    private void setSpellsPerLevel() {
        // Column i holds effective caster level i+1; for example, column 4 (level 5) gives 4
        // cantrips, then 4, 3 and 2 slots for spell levels 1–3, and 0 above.
        for( int i = 0; i < 20; ++i ) {
            // Full-casters
            if (i < 3) { spellsPerLevel[0][i] = 3; } else if (i < 9) { spellsPerLevel[0][i] = 4; } else { spellsPerLevel[0][i] = 5; }
            if (i == 0) { spellsPerLevel[1][i] = 2; } else if (i == 1) { spellsPerLevel[1][i] = 3; } else { spellsPerLevel[1][i] = 4; }
            if (i < 2) { spellsPerLevel[2][i] = 0; } else if (i == 2) { spellsPerLevel[2][i] = 2; } else { spellsPerLevel[2][i] = 3; }
            if (i < 4) { spellsPerLevel[3][i] = 0; } else if (i == 4) { spellsPerLevel[3][i] = 2; } else { spellsPerLevel[3][i] = 3; }
            if (i < 6) { spellsPerLevel[4][i] = 0; } else if (i == 6) { spellsPerLevel[4][i] = 1; } else if (i == 7) { spellsPerLevel[4][i] = 2; } else { spellsPerLevel[4][i] = 3; }
            if (i < 8) { spellsPerLevel[5][i] = 0; } else if (i == 8) { spellsPerLevel[5][i] = 1; } else if (i < 17) { spellsPerLevel[5][i] = 2; } else { spellsPerLevel[5][i] = 3; }
            if (i < 10) { spellsPerLevel[6][i] = 0; } else if (i < 18) { spellsPerLevel[6][i] = 1; } else { spellsPerLevel[6][i] = 2; }
            if (i < 12) { spellsPerLevel[7][i] = 0; } else if (i < 19) { spellsPerLevel[7][i] = 1; } else { spellsPerLevel[7][i] = 2; }
            if (i < 14) { spellsPerLevel[8][i] = 0; } else { spellsPerLevel[8][i] = 1; }
            if (i < 16) { spellsPerLevel[9][i] = 0; } else { spellsPerLevel[9][i] = 1; }
        }
    }

    /**
     * Recomputes max_spell_slots for spell levels 1–9 from the progression, caster level and
     * custom slots; index 0 is never written here.
     */
    public void updateSpellsPerLevel(boolean suppress_level_check) {
        int level = getCasterLevel();
        int[] custom_spell_slots = getAllCustomSlots();
        int progression = getSpellProgression();
        for( int i = 1; i < 10; ++i ) {
          int this_level = 0;
          if (progression < 3) {
            this_level = spellSlotsThisLevel(progression, level, i, suppress_level_check);
          }
          int this_custom = custom_spell_slots[i - 1];
          // Only positive custom counts are added; zero or negative custom entries leave the table
          // value unchanged.
          if (this_custom > 0) {
            this_level += this_custom;
          }
          max_spell_slots[i] = this_level;
        }
    }

    public void updateSpellsPerLevelAndChangeRemaining(boolean suppress_level_check) {
        // Keep track of previous values, so we can adjust the remaining slots accordingly
        int [] previous_max_spell_slots = new int[10];
        // The maximums are copied before the update so that each level's change can be applied to
        // its remaining count.
        for( int i = 0; i < 10; ++i ) {
            previous_max_spell_slots[i] = max_spell_slots[i];
        }
        // Update
        updateSpellsPerLevel(suppress_level_check);
        // Adjust remaining accordingly
        for (int i = 0; i < 10; ++i) {
            int change = max_spell_slots[i] - previous_max_spell_slots[i];
            // Remaining moves by the change in the maximum and is then clamped to 0..max; for
            // example, max 2→3 with 1 left gives 2, and max 4→2 with 0 left gives -2, clamped to
            // 0.
            remaining[i] += change;
            // Index 0 is included; its maximum stays 0, so remaining[0] ends at 0 after this
            // method.
            if (remaining[i] < 0) {
                remaining[i] = 0;
            } else if (remaining[i] > max_spell_slots[i]) {
                remaining[i] = max_spell_slots[i];
            }
        }
    }

    private int spellSlotsThisLevel(int progression, int level, int spell_level, boolean suppress_level_check) {
      int returned_value = 0;
      // Caster levels of 0 or less give no slots; levels above 20 are capped so the column index
      // stays within 0–19.
      if( level <= 0 ) {
        returned_value = 0;
      } else {
        if (level > 20) {
            level = 20;
        }

        if (progression == 2) {
          // Progression 2 takes the caster level divided by three, rounded up, and starts at level
          // 3; for example, level 7 gives (7+2)/3 = 3, column 2, and spellsPerLevel[2][2] = 2
          // second-level slots.
          if (level < 3) {
            returned_value = 0;
          } else {
            int eff_lvl = (level + 2) / 3;
            returned_value = spellsPerLevel[spell_level][eff_lvl - 1];
          }
        } else if (progression == 1) {
          // Progression 1 halves the level, rounded up; level 1 gives zero unless
          // suppress_level_check is true, in which case (1+1)/2 = 1 reads column 0.
          if (level < 2 && !suppress_level_check) {
            returned_value = 0;
          } else {
            int eff_lvl = (level + 1) / 2;
            returned_value = spellsPerLevel[spell_level][eff_lvl - 1];
          }
        } else {
          // Any other progression value, including 0, reads the column for the caster level
          // directly; for example, level 5 reads column 4.
          returned_value = spellsPerLevel[spell_level][level - 1];
        }
      }
      return returned_value;
    }

// *** ===========================================================================================================***
//                                                    Embedded Class

    public class Spell {

        /**
         * Inner, non-static class: each Spell needs an enclosing characterSpells instance, whose
         * parse helpers the list constructor calls.
         */
        String name;
        String range;
        String casting_time;
        String save;
        String duration;
        String text;
        boolean prepared;
        int level;
        int color;

        public Spell() {
            this.name = "";
            this.range = "";
            this.casting_time = "";
            this.save = "";
            this.duration = "";
            this.text = "";
            // New spells start as prepared.
            this.prepared = true;
            this.level = 0;
            this.color = 0;
        }

        public Spell(int level, String name) {
            this.name = name;
            this.range = "";
            this.casting_time = "";
            this.save = "";
            this.duration = "";
            this.text = "";
            this.prepared = true;
            this.level = level;
            this.color = 0;
        }

        public Spell(List<String> spelldata) {
            // The fields are read in the same order that print writes them; a list of any size
            // other than nine returns early and leaves the fields at Java defaults (null strings,
            // false, 0).
            if( spelldata.size() != 9 ) { return; }
            this.level = characterSpells.this.safeParseInt(spelldata.get(0));
            this.name = spelldata.get(1);
            this.range = spelldata.get(2);
            this.casting_time = spelldata.get(3);
            this.save = spelldata.get(4);
            this.duration = spelldata.get(5);
            this.text = spelldata.get(6);
            this.prepared = characterSpells.this.fullParseBoolean(spelldata.get(7));
            this.color = characterSpells.this.safeParseInt(spelldata.get(8));
        }

        public String print(char delimiter) {
            String returned_value = "";
            // Joins the nine fields with the delimiter in constructor order; for example, a
            // level-1 prepared spell named Light prints as 1, Light, five empty text fields, true
            // and 0, separated by the delimiter.
            returned_value += Integer.toString(level) + delimiter + name + delimiter + range + delimiter + casting_time + delimiter + save + delimiter + duration + delimiter + text + delimiter + Boolean.toString(prepared) + delimiter + Integer.toString(color);
            return returned_value;
        }
    }

}
