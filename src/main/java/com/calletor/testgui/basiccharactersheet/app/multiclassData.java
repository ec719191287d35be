/*
 * Tracks a character's classes as a list of singleClass records, each holding a level, class code,
 * archetype code and two integer feature lists, alongside running counts of entries and of total
 * level. Every lookup goes through findClass, and each mutating method sets saveData so the owner
 * knows the data must be written again. print writes the records as one comma-separated string,
 * and the String constructor reads that format back and clears saveData. Placeholder entries with
 * level -1 count toward totalClasses but are left out of totalLevel, getClassList and
 * getLevelString.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class multiclassData{
    /**
     * totalClasses counts every entry in data, placeholders included, while totalLevel sums only
     * positive levels.
     */
    int totalClasses,totalLevel;
    boolean saveData;
    List<singleClass> data;

    //create an empty multiclassData object
    multiclassData(){
        totalClasses=0;
        totalLevel=0;
        data = new ArrayList<>();
        saveData=true;//flag to record that this hasn't been saved
    }

    //populate singleClass objects from a saved string
    multiclassData(String saveString){
        if(saveString!=null){
            //separate the data
            List<String> listVals = Arrays.asList(saveString.split("\\s*,\\s*"));
            //sanity check and reading in data
            int level;
            int classID;
            int archID;
            int numA;
            int numB;
            int startA;
            int endA;
            int endB;
            data = new ArrayList<>();
            totalClasses=0;
            totalLevel=0;
            // Each record needs at least five header fields, so the loop stops once fewer than
            // five remain. For example, "3,2,-1,1,0,7" reads level 3, class 2, archetype -1, one A
            // feature and no B features, with A holding 7, and it leaves i at 6.
            for(int i = 0; (listVals.size()-i) >=5; ){
                //read in data from string to local variables
                level=Integer.parseInt(listVals.get(i++));
                classID=Integer.parseInt(listVals.get(i++));
                archID=Integer.parseInt(listVals.get(i++));
                numA=Integer.parseInt(listVals.get(i++));
                numB=Integer.parseInt(listVals.get(i++));
                // The two counts from the header mark where each feature list starts and ends, so
                // the next record begins right after the B features.
                startA=i;
                endA=i+numA;
                endB=endA+numB;
                i=endB;

                //create class object
                totalClasses++;
                // Placeholder records saved with level -1 are added to data and totalClasses but
                // not to totalLevel.
                if(level>0){
                    totalLevel=totalLevel+level;
                }
                data.add(new singleClass(level,classID,archID,numA,numB,listVals.subList(startA,endA),listVals.subList(endA,endB)));
            }

            saveData = false;
        }else{
            totalClasses=0;
            totalLevel=0;
            data=new ArrayList<>();
            saveData=true;
        }
    }

    /**
     * Returns true when the class is new, in which case it is appended at level 1, or when it is a
     * placeholder, which is raised to level 1. It returns false if the class already has a level.
     * totalClasses grows only in the first case, because a placeholder was already counted.
     */
    public boolean newClass(int id){
        int i = findClass(id);
        if(i<0 || data.get(i).level<=0) {
            if(i>=0){
                data.get(i).level=1;
            }else{
                totalClasses++;
                data.add(new singleClass(id));
            }
            totalLevel++;
            saveData = true;
            return true;
        }else{
            return false;
        }
    }

    /**
     * place is a position in data, not a class code; positions at or past totalClasses give -1.
     */
    public int getClass(int place){
        if(totalClasses<=place){
            return -1;
        }else{
            return data.get(place).classCode;
        }
    }

    public int getTotalLevel(){
        return totalLevel;
    }

    /**
     * An unknown class code gives false, and a placeholder is handed to newClass so it starts at
     * level 1 rather than going from -1 to 0.
     */
    public boolean levelUpClass(int classCode){
        int loc = findClass(classCode);
        if(loc<0){
            return false;
        }else if(data.get(loc).level<=0){
            return newClass(classCode);
        }else{
            data.get(loc).level++;
            totalLevel++;
            saveData=true;
        }
        return true;
    }

    public int getClassLevel(int classCode){
        int loc = findClass(classCode);
        if(loc<0){
            return -1;
        }else{
            return data.get(loc).level;
        }
    }

    /**
     * Adds a level -1 entry, so the class can hold an archetype and features while still being
     * left out of level totals and lists of taken classes.
     */
    public boolean addEmptyClass(int classCode){
        if(findClass(classCode)<0) {
            data.add(new singleClass(classCode,true));
            totalClasses++;
            saveData=true;
            return true;
        }else{
            return false;
        }
    }

    public boolean setArchetype(int classCode,int archetypeCode){
        int index = findClass(classCode);
        if(index<0){
            return false;
        }else{
            data.get(index).archetypeCode=archetypeCode;
        }
        saveData=true;
        return true;
    }

    public int getArchetype(int classCode){
        int index = findClass(classCode);
        if(index<0){
            return -1;
        }else{
            return data.get(index).archetypeCode;
        }
    }

    //add a feature to the selected feature group of the class corresponding to the given classCode
    public boolean addFeature(int classCode,int whichFeature,int featureCode){
        int index = findClass(classCode);
        if(index<0){
            return false;
        }else{
            if(whichFeature==0){
                data.get(index).featureA.add(featureCode);
            }else{
                data.get(index).featureB.add(featureCode);
            }
            saveData=true;
            return true;
        }

    }

    /**
     * Returns -1 for an unknown class or for a position past the end of the chosen list.
     */
    public int getFeature(int classCode,int whichFeature,int desiredPlace){
        int index = findClass(classCode);
        if(index<0){
            return -1;
        }else{
            if(whichFeature==0){
                if(data.get(index).featureA.size()<=desiredPlace){
                    return -1;
                }else{
                    return data.get(index).featureA.get(desiredPlace);
                }
            }else{
                if(data.get(index).featureB.size()<=desiredPlace){
                    return -1;
                }else{
                    return data.get(index).featureB.get(desiredPlace);
                }
            }
        }
    }

    /**
     * Only 0 and 1 select a list here, and only the first matching occurrence is removed. indexOf
     * turns the code into a position so that remove(int) deletes by index and does not treat
     * featureID as a position itself.
     */
    public void removeFeature(int classCode,int whichList,int featureID){
        int index=findClass(classCode);
        if(index>=0){
            if(whichList==0 && data.get(index).featureA.contains(featureID)){
                data.get(index).featureA.remove(data.get(index).featureA.indexOf(featureID));
                saveData=true;
            }else if(whichList==1 && data.get(index).featureB.contains(featureID)){
                data.get(index).featureB.remove(data.get(index).featureB.indexOf(featureID));
                saveData=true;
            }
        }
    }

    //returns the list of features for the class
    public List<Integer> getFeatureList(int classCode,int whichList){
        int index = findClass(classCode);
        if(index<0) {
            return new ArrayList<>();
        }else{
            if(whichList==0){
                return data.get(index).featureA;
            }else {
                return data.get(index).featureB;
            }
        }
    }

    public boolean hasFeature(int classCode,int whichList,int featureID){
        int index=findClass(classCode);
        if(index<0){
            return false;
        }else{
            if(whichList==0){
                return data.get(index).featureA.contains(featureID);
            }else{
                return data.get(index).featureB.contains(featureID);
            }
        }
    }

    //return position of classCode in data
    public int findClass(int classCode){
        for(int i = 0; i<data.size(); i++){
            if(data.get(i).classCode==classCode){
                return i;
            }
        }
        return -1;
    }

    public List<Integer> getClassList(){
        List<Integer> i = new ArrayList<>();
        for(int j = 0; j<data.size(); j++){
            if(data.get(j).level>0){
                i.add(data.get(j).classCode);
            }
        }
        return i;
    }

    /**
     * Passing true marks the data as saved by clearing saveData. The two size fields let the
     * reader know how many feature codes follow, since empty lists add no fields: level 3, class
     * 2, archetype -1 with A holding 7 prints "3,2,-1,1,0,7".
     */
    public String print(boolean saveIt){
        if(saveIt) {
            saveData = false;
        }
        String saveString = "";
        for (int i = 0; i < data.size(); i++) {
            saveString=saveString+Integer.toString(data.get(i).level)+","+Integer.toString(data.get(i).classCode)+","+Integer.toString(data.get(i).archetypeCode)+","+Integer.toString(data.get(i).featureA.size())+","+Integer.toString(data.get(i).featureB.size());
            if(data.get(i).featureA.size()>0){
                saveString=saveString+","+TextUtils.join(",",data.get(i).featureA);
            }
            if(data.get(i).featureB.size()>0){
                saveString=saveString+","+TextUtils.join(",",data.get(i).featureB);
            }
            if(i<data.size()-1){
                saveString=saveString+",";
            }
        }
        return saveString;
    }

    //comma separated list of "className level" for every class that has been taken
    public String getLevelString(String[] classNames){
        String levelString = "";
        for(int i = 0; i<totalClasses; i++){
            if(data.get(i).level>0){
                if(levelString.length()>1){
                    levelString=levelString+", ";
                }
                // classNames is indexed by class code, so it must cover every code in data.
                levelString=levelString+data.get(i).printLevel(classNames);
            }
        }
        return levelString;
    }

    public class singleClass{
        int level;
        int classCode;
        int archetypeCode;
        List<Integer> featureA;
        List<Integer> featureB;

        //constructor to initialize one class
        singleClass(int id){
            // Entries built this way count as a taken class right away, which is why newClass also
            // increments totalLevel.
            level=1;//a character takes a level 1 when they choose their starting class
            classCode=id;
            archetypeCode=-1;
            featureA=new ArrayList<>();
            featureB=new ArrayList<>();
        }

        singleClass(int id,boolean allowEmpty){
            // Marks an entry that exists without having been taken.
            level=-1;//placeholder class that hasn't actually been taken
            classCode=id;
            archetypeCode=-1;
            featureA=new ArrayList<>();
            featureB=new ArrayList<>();
        }

        //initialize a class based off of a saveString
        singleClass(int l, int id,int arch,int a_feat,int b_feat, List<String> inputA,List<String> inputB){
            level=l;
            classCode=id;
            archetypeCode=arch;
            //negative feature codes are skipped
            featureA=new ArrayList<>();
            featureB=new ArrayList<>();
            int tmp;
            // The loop reads a_feat entries even when some are negative and skipped, so a_feat
            // must match the size of inputA.
            for(int i = 0; i<a_feat; i++){
                tmp=Integer.parseInt(inputA.get(i));
                if(tmp>=0) {
                    featureA.add(tmp);
                }
            }
            for(int i = 0; i<b_feat; i++){
                tmp=Integer.parseInt(inputB.get(i));
                if(tmp>=0) {
                    featureB.add(tmp);
                }
            }
        }

        //returns an empty string if this is a placeholder struct
        public String printLevel(String[] implementation){
            if(level<1){
                return "";
            }
            // Gives the class name followed by the level, for example "name 3" for level 3.
            return implementation[classCode]+" "+Integer.toString(level);
        }
    }
}
