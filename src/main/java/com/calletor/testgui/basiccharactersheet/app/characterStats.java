package com.calletor.testgui.basiccharactersheet.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//ability score bonuses and modifiers
public class characterStats{
    char separator = '⊠';

    int[] scores;
    boolean[] saves;
    int[] save_bonus;

    int abilityToAllSaves;
    boolean saveData;//tell the main knowledge object that it needs to resave all of the data

    public characterStats(int str, int dex, int con, int inte, int wis, int chr){
        scores=new int[]{str,dex,con,inte,wis,chr};
        saves=new boolean[]{false,false,false,false,false,false};
        save_bonus=new int[]{0,0,0,0,0,0};
        abilityToAllSaves=0;
        saveData=true;
    }

    //this will take a saveString to initialize the stuff that's inside this characterStats object
    public characterStats(String saveString){
        if(saveString!=null){
            //separate the data
            List<String> listVals = new ArrayList<>(Arrays.asList(saveString.split(Character.toString(separator))));
            //sanity check and reading in data
            if(listVals.size()==19) {
                //make arrays
                scores=new int[6];
                saves=new boolean[6];
                save_bonus=new int[6];
                //add stuff to arrays
                for (int i = 0; i < 6; i++) {
                    scores[i] = safeParseInt(listVals.get(i));
                    saves[i] = fullParseBoolean(listVals.get(i + 6));
                    save_bonus[i] = safeParseInt(listVals.get(i + 12));
                }
                abilityToAllSaves=safeParseInt(listVals.get(18));

                // Freshly loaded data already matches storage, so no resave is requested.
                saveData = false;
                return;
            }
        }

        // Defaults are flagged with saveData so they get written out.
        scores = new int[]{10,11,12,13,14,15};
        saves=new boolean[]{false,false,false,false,false,false};
        save_bonus=new int[]{0,0,0,0,0,0};
        abilityToAllSaves=0;
        saveData = true;
    }

    public void setSaves(boolean str, boolean dex, boolean con, boolean inte, boolean wis, boolean chr){
        saves=new boolean[]{str,dex,con,inte,wis,chr};
        saveData=true;
    }

    public void setSave(int place,boolean value){
        if(place>=0 && place<=5){
            saves[place]=value;
            saveData=true;
        }
    }

    public void setBonus(int place,int value){
        if(place>=0 && place<=5){
            save_bonus[place]=value;
            saveData=true;
        }
    }

    //returns the value that is being queried, 0 if it's invalid
    public int getScore(int place){
        if(place>=0 && place<=5){
            return scores[place];
        }
        return 0;
    }

    //sets scores[x], returns false if x is out of bounds
    public boolean setScore(int place,int value){
        if(place>=0 && place<=5){
            scores[place]=value;
            saveData=true;
            return true;
        }
        return false;
    }

    //increases certain score without going over maximum
    public boolean increaseScore(int place,int increase,int max){
        if(place>=0 && place<=5) {
            // Raises the score only while it is below max, then clamps. For example 14 + 3 with
            // max 15 gives 15. A score already at or above max is left alone, but the call still
            // returns true.
            if ((scores[place] < max)) {
                scores[place] = scores[place] + increase;
                if (scores[place] > max) {
                    scores[place] = max;
                }

                saveData=true;
            }
            return true;
        }
        return false;
    }

    public boolean setAllScores(int[] longArray){
        if(longArray.length!=6){
            return false;
        }else{
            // Keeps the caller's array itself, so later writes to it change the scores without
            // setting saveData.
            scores=longArray;
            saveData=true;
            return true;
        }
    }

    //returns the mod that is being queried, 0 if it's invalid
    public int getMod(int place){
        if(place>=0 && place<=5){
            // Integer division truncates toward zero: 15 gives 7-5=2, 10 gives 0, 9 gives 4-5=-1.
            return scores[place]/2-5;
        }
        return 0;
    }

    //convert everything in scores to scoreMods and return that new array
    public int[] getAllMods(){
        int[] modArray = new int[6];
        for(int i = 0; i<6; i++){
            modArray[i]=scores[i]/2-5;
        }
        return modArray;
    }

    //returns the scores array itself
    public int[] getAllScores(){
        // Writes through this array change scores without setting saveData.
        return scores;
    }

    //returns true if DEX might be used instead of STR, like in critical hit damage multipliers
    public boolean useFinesse(){
        // Compares the halved scores, so DEX 15 against STR 14 (7 against 7) is false. DEX must
        // reach a higher half to win.
        return (((int)scores[1]/2)>((int)scores[0]/2));
    }

    //returns bonus in a save for a certain ability
    public int getBonus(int place){
        if(place>=0 && place<=5){
            return save_bonus[place];
        }
        return 0;
    }

    //get array of all the bonuses
    public int[] getAllBonus(){
        return save_bonus;
    }

    //set array in save_bonus to values of parameter, return false if parameter is invalid
    public boolean setAllBonus(int[] bonuses){
        if(bonuses.length!=6){
            return false;
        }else{
            save_bonus=bonuses;
            saveData=true;
            return true;
        }
    }

    //get an individual save for a specific ability
    public boolean getSave(int place){
        if(place>=0 && place<=5){
            return saves[place];
        }
        return false;
    }

    //return whole array of saves
    public boolean[] getAllSaves(){
        return saves;
    }

    //sets whatever happens when you fail all saves to whatever ability was sent in as a parameter
    public void setAbilityToAllSaves(int ability){
        // Accepts 0 through 6, one more value than the ability indexes. Values outside that are
        // ignored silently.
        if(ability>=0 && ability<=6){
            abilityToAllSaves=ability;
            saveData=true;
        }

    }

    public int getAbilityToAllSaves(){
        return abilityToAllSaves;
    }

    //will return a string form of the information inside of this object
    public String print(boolean saveIt){
        // print(true) marks the data as written; print(false) only builds the string.
        if(saveIt) {
            saveData = false;
        }
        String saveString = "";

        for(int i = 0; i<6; i++){
            saveString=saveString+Integer.toString(scores[i])+separator;
        }
        for(int i = 0; i<6; i++){
            saveString=saveString+Boolean.toString(saves[i])+separator;
        }
        for(int i = 0; i<6; i++){
            saveString=saveString+Integer.toString(save_bonus[i])+separator;
        }
        // No separator follows the last field, so split yields exactly the 19 fields the string
        // constructor checks for.
        saveString=saveString+Integer.toString(abilityToAllSaves);
        return saveString;
    }

    private int safeParseInt(String toConvert){
        try {
            return Integer.parseInt(toConvert);
        }catch(NumberFormatException e){
            return 0;
        }
    }

    private boolean fullParseBoolean(String toConvert){
        // "true" in any case or a positive number is true. For example "1" is true, while "0",
        // "false" and unparsable text are false.
        return Boolean.parseBoolean(toConvert) || safeParseInt(toConvert)>0;
    }
}
