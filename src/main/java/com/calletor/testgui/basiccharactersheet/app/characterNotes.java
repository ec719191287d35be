/*
 * Holds a character's free-text notes and six integer resource counters, and converts them to and
 * from one string with a separator between fields. By default there are 17 notes: 15 empty general
 * ones, then name and level. A constructor either builds those defaults or parses a string laid
 * out the way print writes it. Every method that edits a note or resource sets saveData when it
 * makes a change, and print(true) clears it, so saveData flags changes not yet written out. All
 * index-taking methods check the index against the list size and report a bad index through their
 * return value instead of throwing.
 */
package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class characterNotes
{
    /**
     * Field delimiter used by both print and the String constructor; a note containing this
     * character would split into extra fields, and the parse would then see a different field
     * count.
     */
    char separator = '⊠';
    // 15 general notes, then name and level
    List<String> notes;
    /**
     * Six counters, all 0 unless loaded from a 23-field string.
     */
    List<Integer> resources;
    /**
     * True when the in-memory data may differ from the last print(true); false right after loading
     * a complete 23-field string.
     */
    boolean saveData;

    // create object with basic info filled
    public characterNotes()
    {
        notes = new ArrayList<>();
        for (int i = 0; i < 15; i++)
        {
            notes.add("");
        }
        notes.add("Name");
        notes.add("Level");

        resources = new ArrayList<>();
        for(int i = 0; i < 6; i++)
            {
                resources.add(0);
            }

        saveData = true;
    }

    /**
     * Chooses a layout by field count: 23 means 17 notes followed by 6 resources, exactly what
     * print writes; 18 means 17 notes with the 18th field ignored and the resources reset; any
     * other count, or null, gives the same defaults as the no-argument constructor.
     */
    public characterNotes(String strData)
    {
        if (strData != null)
        {
            List<String> allStrings = new ArrayList<>(Arrays.asList(strData.split(Character
                    .toString(separator))));

            // In the 23-field case notes becomes a 17-element subList view of allStrings, so set
            // calls on it write through to that backing list.
            if ( allStrings.size() == 23 )
            {
                // 17 notes followed by 6 resources
                notes = allStrings.subList(0, 16 + 1);
                resources = new ArrayList<>();
                int i;
                for (i = 0; i < 6; i++)
                {
                    // Resources sit at fields 17 to 22; Integer.parseInt throws
                    // NumberFormatException out of the constructor if one of them is not a number.
                    resources.add(Integer.parseInt(allStrings.get(i + 17)));
                }
                // Freshly loaded data matches its source string, so nothing needs saving yet.
                saveData = false;
            }
            else if (allStrings.size() == 18)
            {
                notes = allStrings.subList(0, 16 + 1);
                resources = new ArrayList<>();
                for(int i = 0; i < 6; i++)
                {
                    resources.add(0);
                }
                // Marked unsaved so that the zeroed resources are written out by the next print.
                saveData = true;
            }
            else
            {
                notes = new ArrayList<>();
                for (int i = 0; i < 15; i++)
                {
                    notes.add("");
                }
                notes.add("Name");
                notes.add("Level");

                resources = new ArrayList<>();
                for(int i = 0; i < 6; i++)
                {
                    resources.add(0);
                }
                saveData = true;
            }
        }
        else
        {
            notes = new ArrayList<>();
            for (int i = 0; i < 15; i++)
            {
                notes.add("");
            }
            notes.add("Name");
            notes.add("Level");

            resources = new ArrayList<>();
            for(int i = 0; i < 6; i++)
            {
                resources.add(0);
            }
            saveData = true;
        }
    }

    /**
     * Returns null rather than throwing when the index is outside the list.
     */
    public String getNote(int which)
    {
        if (which >= 0 && which < notes.size())
        {
            return notes.get(which);
        }
        return null;
    }

    public boolean setNote(int which, String note)
    {
        if (which >= 0 && which < notes.size())
        {
            notes.set(which, note);
            saveData = true;
            return true;
        }
        return false;
    }


    public boolean appendNote(int which, String append)
    {
        if (which >= 0 && which < notes.size())
        {
            notes.set(which, notes.get(which).concat(append));
            saveData = true;
            return true;
        }
        return false;
    }


    /**
     * Replaces only the first occurrence of find. For example, note "hp 10 of 12" with find "10"
     * and replace "8" gives replaceStart 3 and cuts at 3 + 2 = 5, producing "hp 8 of 12". Returns
     * true for any valid index even when find is absent; in that case the note and saveData are
     * left unchanged.
     */
    public boolean replaceFirstPartOfNote(int which, String find, String replace)
    {
        if (which >= 0 && which < notes.size())
        {
            int replaceStart = notes.get(which).indexOf(find);
            int replaceStop = find.length();
            String newNote;
            if (replaceStart >= 0)
            {
                newNote = notes.get(which).substring(0, replaceStart) + replace +
                        notes.get(which).substring(replaceStop + replaceStart);

                notes.set(which, newNote);
                saveData = true;
            }
            return true;
        }
        return false;
    }


    /**
     * String.replace changes every occurrence, and saveData is set even when nothing matched.
     */
    public boolean replacePartOfNote(int which, String replace, String replaceWith)
    {
        if (which >= 0 && which < notes.size())
        {
            notes.set(which, notes.get(which).replace(replace, replaceWith));
            saveData = true;
            return true;
        }
        return false;
    }


    /**
     * Replaces the first line that starts with linePrefix and, unless existsInLine is empty, also
     * contains existsInLine. The line text up to its newline is swapped for newLine. For example,
     * with note "hp: 5\nac: 12", prefix "ac:" and an empty existsInLine, detect is 6 and lineEnd
     * becomes 12 (no newline follows), so the result is "hp: 5\nac: 14\n". Returns true for any
     * valid index, whether or not a line was replaced.
     */
    public boolean replaceLineFromNote(int which, String linePrefix, String existsInLine,
                                       String newLine)
    {
        if (which >= 0 && which < notes.size())
        {
            String tempStr = notes.get(which);
            boolean running = true;
            int detect = 0, lineEnd;
            while (running && detect < tempStr.length())
            {
                detect = tempStr.indexOf(linePrefix, detect);
                if (detect >= 0)
                {
                    // A match counts only at the very start of the note or right after a newline;
                    // a mid-line hit advances detect by one and searches again.
                    if (detect == 0 || (tempStr.substring(detect - 1, detect).equals("\n")))
                    {
                        lineEnd = tempStr.indexOf("\n", detect);
                        if (lineEnd < 0)
                        {
                            lineEnd = tempStr.length();
                        }

                        if (existsInLine.isEmpty()
                                || tempStr.substring(detect, lineEnd).contains(existsInLine))
                        {
                            String newNote = tempStr.substring(0, detect) + newLine + tempStr
                                    .substring(lineEnd);
                            // When the replaced line was the last one, a newline is appended so
                            // the note still ends with one.
                            if (tempStr.substring(lineEnd).length() <= 0)  // no new line exists at end
                            {
                                newNote += "\n";
                            }
                            notes.set(which, newNote);
                            saveData = true;
                            return true;
                        }
                        else
                        {
                            detect++; // to say "don't replace this line, but keep looking for other lines"
                        }
                    }
                    else
                    {
                        detect++; // to say "don't replace this line, but keep looking for other lines"
                    }
                }
                else
                {
                    running = false;
                }
            }
            notes.get(which).indexOf(linePrefix);
            return true;
        }
        return false;
    }

    /**
     * Returns String.indexOf's result, which is -1 when the text is absent, and 0 when the note
     * index is out of range.
     */
    public int indexInsideNote(int which, String lookForText, int startLocation)
    {
        if (which >= 0 && which < notes.size())
        {
            return notes.get(which).indexOf(lookForText, startLocation);
        }
        return 0;
    }

    public boolean noteContains(int which, String lookForText)
    {
        if (which >= 0 && which < notes.size())
        {
            return notes.get(which).contains(lookForText);
        }
        return false;
    }

    /**
     * Returns 0 when the index is out of range, the same value as an unset counter.
     */
    public int getResource(int which)
    {
        if (which >= 0 && which < resources.size())
        {
            return resources.get(which);
        }
        return 0;
    }

    public boolean setResource(int which, int resource)
    {
        if (which >= 0 && which < resources.size())
        {
            resources.set(which, resource);
            saveData = true;
            return true;
        }
        return false;
    }

    /**
     * Both getters return the field lists themselves, so edits made through them change this
     * object without setting saveData.
     */
    public List<String> getAllNotes()
    {
        return notes;
    }

    public List<Integer> getAllResources()
    {
        return resources;
    }

    /**
     * Writes exactly 17 notes and 6 resources, with no separator after the last resource, so that
     * splitting the result yields the 23 fields the String constructor expects. Reading notes 0 to
     * 16 relies on the constructors always building 17 notes.
     */
    public String print(boolean setReadyToSave)
    {
        if (setReadyToSave)
        {
            saveData = false;
        }
        String returnValue = "";
        int i;
        for (i = 0; i < 17; i++) // the number of notes is fixed at 17
        {
            returnValue += notes.get(i) + separator;
        }
        for (i = 0; i < 5; i++)
        {
            returnValue += resources.get(i).toString() + separator;
        }
        returnValue += resources.get(5).toString();
        return returnValue;
    }

}
