/*
 * Keeps a list of feat numbers and converts it to and from a comma-separated string. add sets
 * saveData, and loading or print(true) clears it; with null input the flag keeps its default
 * false.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class characterFeats
{
    String                  separator;
    List<Integer>           feats;
    boolean                 saveData;


    public characterFeats()
    {
        separator = ",";

        feats  = new ArrayList<Integer>();
        saveData = true;
    }


    public characterFeats(String savedInput)
    {
        separator = ",";

        feats  = new ArrayList<Integer>();

        if (savedInput != null)
        {
            //get list of feats
            List<String> inputItems = Arrays.asList(savedInput.split("\\s*" + separator + "\\s*"));

            //add values
            for (int i = 0; i < inputItems.size(); i++) {
                int value = -1;
                try {
                    value = Integer.parseInt(inputItems.get(i));
                } catch (NumberFormatException e) {
                    //ignore
                }
                if (value >= 0)
                    feats.add(value);
            }

            saveData = false;
        }
    }


    public void add(int featIndex)
    {
        feats.add(featIndex);
        saveData = true;
    }


    //get specific
    public int get(int featIndex)
    {
        if ((featIndex >= 0) && (featIndex < feats.size()))
            return feats.get(featIndex);
        return -1;
    }


    //contains check
    public boolean contains(int featIndex)
    {
        // Compares by value, because the int is boxed to an Integer for List.contains.
        return feats.contains(featIndex);
    }


    //feat count
    public int size()
    {
        return feats.size();
    }


    //print data
    public String print (boolean printed)
    {
        if (printed)
            saveData = false;

        return TextUtils.join(separator, feats);
    }

}
