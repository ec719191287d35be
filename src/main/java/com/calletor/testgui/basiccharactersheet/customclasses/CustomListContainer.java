/*
 * Holds user-made character-sheet content in eleven lists (backgrounds, races, subraces, classes,
 * archetypes, shared class features, shared feature menus, menu entries, feats, weapons and armor)
 * and moves it to and from JSON. importCustomDataAsJSONObject appends items parsed from a JSON
 * object, and getListContainerAsJSONObject writes them back under the same keys. The lists are
 * also addressed by a numeric type code, from 0 for backgrounds to 10 for armor; getFirstCode,
 * getFirst, popFirst and the type-and-position methods share this code, so their category order
 * must stay in step. mergeLists, replaceCustomObject and the lookups match items by name, ignoring
 * case, and menu entries must also match on their menu name. Getters return the stored objects
 * themselves, and the sorted-list methods sort fresh lists so that the stored order, which the
 * position-based methods rely on, is left alone.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is a working set of custom content; mergeLists folds the items of a second instance
 * into this one.
 */
public class CustomListContainer {
    boolean repeat = false;
    /**
     * Read from the import's "version" key, where optInt yields 0 if the key is missing or not
     * numeric, and always written back on export.
     */
    int version = 0;
    /**
     * Each list keeps insertion order. Index 0 is what getFirst and popFirst take, and positions
     * in the list are what the type-and-position methods index.
     */
    List<CustomBackground> backgrounds = new ArrayList<>();
    List<CustomRace> races = new ArrayList<>();
    List<CustomRace.CustomSubRace> subraces = new ArrayList<>();
    List<CustomClass> classes = new ArrayList<>();
    List<CustomClass.CustomArchetype> archetypes = new ArrayList<>();
    List<CustomFeature.CustomSharedFeature> sharedFeatures = new ArrayList<>();
    /**
     * Menus read by importCustomDataAsJSONObject are flagged as shared class feature menus; menus
     * added through addCustomObject or mergeLists keep whatever flag they already carry.
     */
    List<CustomFeature.CustomMenu> sharedFeatureMenus = new ArrayList<>();
    /**
     * Entries for every menu share this one list; an entry belongs to the menu whose name equals
     * its menuName, ignoring case.
     */
    List<CustomFeature.CustomMenuEntry> menuEntries = new ArrayList<>();
    List<CustomFeature.CustomFeat> feats = new ArrayList<>();
    List<CustomWeapon> weapons = new ArrayList<>();
    List<CustomArmor> armor = new ArrayList<>();

    public CustomListContainer(){}

    /**
     * Appends parsed items to the existing lists without clearing them or checking for duplicate
     * names, so importing the same data twice doubles every list. Each category key may hold an
     * array of objects or a single object; a missing key, or a value of any other type, leaves
     * that list untouched. The method returns false on every path.
     */
    public boolean importCustomDataAsJSONObject(JSONObject importContainer){
        // Overwrites any version held from an earlier import.
        version = importContainer.optInt("version");
        // opt returns null for a missing key, so neither instanceof branch below runs and the list
        // stays as it was.
        Object tempObject = importContainer.opt("backgrounds");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomBackground temp = new CustomBackground();
                try{
                    // optJSONObject yields null for a non-object element. Whatever the import
                    // method throws for that element, or for any other bad entry, is caught below,
                    // so only that entry is dropped and the loop carries on.
                    temp.importCustomBackgroundAsJSONObject(((JSONArray)tempObject).optJSONObject(i));
                    // An entry that imports without error but ends up with an empty name is
                    // discarded as well.
                    if(temp.name.length()>0){
                        backgrounds.add(temp);
                    }
                }catch(Exception e){}
            }
        }else if(tempObject instanceof JSONObject){
            // A lone object under the key is treated like a one-element array.
            CustomBackground temp = new CustomBackground();
            try{
                temp.importCustomBackgroundAsJSONObject((JSONObject) tempObject);
                if(temp.name.length()>0){
                    backgrounds.add(temp);
                }
            }catch(Exception e){}
        }

        tempObject = importContainer.opt("races");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomRace temp = new CustomRace();
                try{
                    temp.importCustomRaceAsJSONObject(((JSONArray)tempObject).optJSONObject(i));
                    if(temp.name.length()>0){
                        races.add(temp);
                    }
                }catch(Exception e){}
            }
        }else if(tempObject instanceof JSONObject){
            CustomRace temp = new CustomRace();
            try{
                temp.importCustomRaceAsJSONObject((JSONObject) tempObject);
                if(temp.name.length()>0){
                    races.add(temp);
                }
            }catch(Exception e){}
        }

        tempObject = importContainer.opt("subraces");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomRace.CustomSubRace temp = new CustomRace.CustomSubRace();
                try{
                    temp.importCustomSubRaceAsJSONObject(((JSONArray)tempObject).optJSONObject(i));
                    if(temp.name.length()>0){
                        subraces.add(temp);
                    }
                }catch(Exception e){}
            }
        }else if(tempObject instanceof JSONObject){
            CustomRace.CustomSubRace temp = new CustomRace.CustomSubRace();
            try{
                temp.importCustomSubRaceAsJSONObject((JSONObject) tempObject);
                if(temp.name.length()>0){
                    subraces.add(temp);
                }
            }catch(Exception e){}
        }

        tempObject = importContainer.opt("classes");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomClass temp = new CustomClass();
                try{
                    temp.importCustomClassAsJSONObject(((JSONArray)tempObject).optJSONObject(i));
                    if(temp.name.length()>0){
                        classes.add(temp);
                    }
                }catch(Exception e){}
            }
        }else if(tempObject instanceof JSONObject){
            CustomClass temp = new CustomClass();
            try{
                temp.importCustomClassAsJSONObject((JSONObject) tempObject);
                if(temp.name.length()>0){
                    classes.add(temp);
                }
            }catch(Exception e){}
        }

        tempObject = importContainer.opt("archetypes");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomClass.CustomArchetype temp = new CustomClass.CustomArchetype();
                try{
                    temp.importCustomArchetypeAsJSONObject(((JSONArray) tempObject).optJSONObject(i));
                    if(temp.name.length()>0){
                        archetypes.add(temp);
                    }
                }catch(Exception e){}
            }
        }else if(tempObject instanceof JSONObject){
            CustomClass.CustomArchetype temp = new CustomClass.CustomArchetype();
            try{
                temp.importCustomArchetypeAsJSONObject((JSONObject) tempObject);
                if(temp.name.length()>0){
                    archetypes.add(temp);
                }
            }catch(Exception e){}
        }

        // The JSON key "sharedclassfeatures" differs from the field name; export writes the same
        // key, so the two stay compatible.
        tempObject = importContainer.opt("sharedclassfeatures");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomFeature.CustomSharedFeature temp = new CustomFeature.CustomSharedFeature();
                try{
                    temp.importCustomSharedFeatureAsJSONObject(((JSONArray) tempObject).optJSONObject(i));
                    if(temp.name.length()>0){
                        sharedFeatures.add(temp);
                    }
                }catch(Exception e){}
            }
        }else if(tempObject instanceof JSONObject){
            CustomFeature.CustomSharedFeature temp = new CustomFeature.CustomSharedFeature();
            try{
                temp.importCustomSharedFeatureAsJSONObject((JSONObject) tempObject);
                if(temp.name.length()>0){
                    sharedFeatures.add(temp);
                }
            }catch(Exception e){}
        }

        tempObject = importContainer.opt("sharedclassfeaturemenus");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                // Menus, menu entries, feats, weapons and armor are built by static factories. A
                // null result means the entry is skipped, so no try/catch or empty-name test is
                // applied to these categories here.
                CustomFeature.CustomMenu temp = CustomFeature.CustomMenu.parseJSONObjectIntoCustomMenu(((JSONArray) tempObject).optJSONObject(i));
                if(temp!=null){
                    // Set after parsing, so every menu loaded from this key is marked as a shared
                    // class feature menu, whatever its JSON held.
                    temp.sharedClassFeatureMenu = true;
                    sharedFeatureMenus.add(temp);
                }
            }
        }else if(tempObject instanceof JSONObject){
            CustomFeature.CustomMenu temp = CustomFeature.CustomMenu.parseJSONObjectIntoCustomMenu((JSONObject) tempObject);
            if(temp!=null){
                temp.sharedClassFeatureMenu = true;
                sharedFeatureMenus.add(temp);
            }
        }

        // Unlike menus, entries get no flag here; they are linked to a menu only through their
        // menuName.
        tempObject = importContainer.opt("menuentries");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomFeature.CustomMenuEntry temp = CustomFeature.CustomMenuEntry.parseJSONObjectIntoCustomMenuEntry(((JSONArray) tempObject).optJSONObject(i));
                if(temp!=null){
                    menuEntries.add(temp);
                }
            }
        }else if(tempObject instanceof JSONObject){
            CustomFeature.CustomMenuEntry temp = CustomFeature.CustomMenuEntry.parseJSONObjectIntoCustomMenuEntry((JSONObject) tempObject);
            if(temp!=null){
                menuEntries.add(temp);
            }
        }

        tempObject = importContainer.opt("feats");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomFeature.CustomFeat temp = CustomFeature.CustomFeat.parseJSONObjectIntoCustomFeat(((JSONArray) tempObject).optJSONObject(i));
                if(temp!=null){
                    feats.add(temp);
                }
            }
        }else if(tempObject instanceof JSONObject){
            CustomFeature.CustomFeat temp = CustomFeature.CustomFeat.parseJSONObjectIntoCustomFeat((JSONObject) tempObject);
            if(temp!=null){
                feats.add(temp);
            }
        }

        tempObject = importContainer.opt("weapons");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomWeapon temp = CustomWeapon.parseJsonObjectIntoCustomWeapon(((JSONArray) tempObject).optJSONObject(i));
                if(temp!=null){
                    weapons.add(temp);
                }
            }
        }else if(tempObject instanceof JSONObject){
            CustomWeapon temp = CustomWeapon.parseJsonObjectIntoCustomWeapon((JSONObject) tempObject);
            if(temp!=null){
                weapons.add(temp);
            }
        }

        tempObject = importContainer.opt("armor");
        if(tempObject instanceof JSONArray){
            for(int i = 0; i<((JSONArray)tempObject).length(); i++){
                CustomArmor temp = CustomArmor.parseJsonObjectIntoCustomArmor(((JSONArray) tempObject).optJSONObject(i));
                if(temp!=null){
                    armor.add(temp);
                }
            }
        }else if(tempObject instanceof JSONObject){
            CustomArmor temp = CustomArmor.parseJsonObjectIntoCustomArmor((JSONObject) tempObject);
            if(temp!=null){
                armor.add(temp);
            }
        }

        return false;
    }

    /**
     * mergeLists loops on this test to drain its scratch container.
     */
    public boolean isEmpty(){
        //returns true if all lists are empty
        return backgrounds.size()==0 && races.size()==0 && subraces.size()==0 && classes.size()==0 && archetypes.size()==0 && sharedFeatures.size()==0 && sharedFeatureMenus.size()==0 && menuEntries.size()==0 && feats.size()==0 && weapons.size()==0 && armor.size()==0;
    }

    /**
     * Codes: 0 backgrounds, 1 races, 2 subraces, 3 classes, 4 archetypes, 5 shared features, 6
     * shared feature menus, 7 menu entries, 8 feats, 9 weapons, 10 armor. The lists are checked in
     * the same order as in getFirst and popFirst, so the code describes the object those return
     * next; -1 means every list is empty. For example, if only feats and armor hold items, the
     * result is 8.
     */
    public int getFirstCode(){
        //returns the Code of the first Object in the first non-empty List
        if(backgrounds.size()>0){
            return 0;
        }
        if(races.size()>0){
            return 1;
        }
        if(subraces.size()>0){
            return 2;
        }
        if(classes.size()>0){
            return 3;
        }
        if(archetypes.size()>0){
            return 4;
        }
        if(sharedFeatures.size()>0){
            return 5;
        }
        if(sharedFeatureMenus.size()>0){
            return 6;
        }
        if(menuEntries.size()>0){
            return 7;
        }
        if(feats.size()>0){
            return 8;
        }
        if(weapons.size()>0){
            return 9;
        }
        if(armor.size()>0){
            return 10;
        }
        return -1;
    }

    /**
     * Returns the stored object itself and leaves it in its list; the result is null when all
     * eleven lists are empty.
     */
    public Object getFirst(){
        //returns the first Object in the first non-empty List
        if(backgrounds.size()>0){
            return backgrounds.get(0);
        }
        if(races.size()>0){
            return races.get(0);
        }
        if(subraces.size()>0){
            return subraces.get(0);
        }
        if(classes.size()>0){
            return classes.get(0);
        }
        if(archetypes.size()>0){
            return archetypes.get(0);
        }
        if(sharedFeatures.size()>0){
            return sharedFeatures.get(0);
        }
        if(sharedFeatureMenus.size()>0){
            return sharedFeatureMenus.get(0);
        }
        if(menuEntries.size()>0){
            return menuEntries.get(0);
        }
        if(feats.size()>0){
            return feats.get(0);
        }
        if(weapons.size()>0){
            return weapons.get(0);
        }
        if(armor.size()>0){
            return armor.get(0);
        }
        return null;
    }

    /**
     * remove(0) shifts the rest of that list down, so repeated calls walk each list front to back
     * before moving on to the next category; mergeLists relies on this to drain its scratch
     * container in order.
     */
    public Object popFirst(){
        //returns the first Object in the first non-empty List and removes it from that list
        if(backgrounds.size()>0){
            Object o = backgrounds.get(0);
            backgrounds.remove(0);
            return o;
        }
        if(races.size()>0){
            Object o = races.get(0);
            races.remove(0);
            return o;
        }
        if(subraces.size()>0){
            Object o = subraces.get(0);
            subraces.remove(0);
            return o;
        }
        if(classes.size()>0){
            Object o = classes.get(0);
            classes.remove(0);
            return o;
        }
        if(archetypes.size()>0){
            Object o = archetypes.get(0);
            archetypes.remove(0);
            return o;
        }
        if(sharedFeatures.size()>0){
            Object o = sharedFeatures.get(0);
            sharedFeatures.remove(0);
            return o;
        }
        if(sharedFeatureMenus.size()>0){
            Object o = sharedFeatureMenus.get(0);
            sharedFeatureMenus.remove(0);
            return o;
        }
        if(menuEntries.size()>0){
            Object o = menuEntries.get(0);
            menuEntries.remove(0);
            return o;
        }
        if(feats.size()>0){
            Object o = feats.get(0);
            feats.remove(0);
            return o;
        }
        if(weapons.size()>0){
            Object o = weapons.get(0);
            weapons.remove(0);
            return o;
        }
        if(armor.size()>0){
            Object o = armor.get(0);
            armor.remove(0);
            return o;
        }
        return null;
    }

    /**
     * typeCode follows the numbering of getFirstCode. An unknown code, or a position at or past
     * that list's size, fails every test and yields null; for example, typeCode 9 with two weapons
     * and position 2 returns null.
     */
    public Object getObjectOfTypeAndPosition(int typeCode, int position){
        //returns the object of type typeCode and in position position
        if(typeCode == 0 && backgrounds.size()>position){
            return backgrounds.get(position);
        }
        if(typeCode == 1 && races.size()>position){
            return races.get(position);
        }
        if(typeCode == 2 && subraces.size()>position){
            return subraces.get(position);
        }
        if(typeCode == 3 && classes.size()>position){
            return classes.get(position);
        }
        if(typeCode == 4 && archetypes.size()>position){
            return archetypes.get(position);
        }
        if(typeCode == 5 && sharedFeatures.size()>position){
            return sharedFeatures.get(position);
        }
        if(typeCode == 6 && sharedFeatureMenus.size()>position){
            return sharedFeatureMenus.get(position);
        }
        if(typeCode == 7 && menuEntries.size()>position){
            return menuEntries.get(position);
        }
        if(typeCode == 8 && feats.size()>position){
            return feats.get(position);
        }
        if(typeCode == 9 && weapons.size()>position){
            return weapons.get(position);
        }
        if(typeCode == 10 && armor.size()>position){
            return armor.get(position);
        }
        return null;
    }

    /**
     * Makes the same choice as getObjectOfTypeAndPosition but reads the name field, and returns an
     * empty string instead of null when nothing matches.
     */
    public String getNameOfTypeAndPosition(int typeCode, int position){
        //returns the name of the object of type typeCode and in position position
        if(typeCode == 0 && backgrounds.size()>position){
            return backgrounds.get(position).name;
        }
        if(typeCode == 1 && races.size()>position){
            return races.get(position).name;
        }
        if(typeCode == 2 && subraces.size()>position){
            return subraces.get(position).name;
        }
        if(typeCode == 3 && classes.size()>position){
            return classes.get(position).name;
        }
        if(typeCode == 4 && archetypes.size()>position){
            return archetypes.get(position).name;
        }
        if(typeCode == 5 && sharedFeatures.size()>position){
            return sharedFeatures.get(position).name;
        }
        if(typeCode == 6 && sharedFeatureMenus.size()>position){
            return sharedFeatureMenus.get(position).name;
        }
        if(typeCode == 7 && menuEntries.size()>position){
            return menuEntries.get(position).name;
        }
        if(typeCode == 8 && feats.size()>position){
            return feats.get(position).name;
        }
        if(typeCode == 9 && weapons.size()>position){
            return weapons.get(position).name;
        }
        if(typeCode == 10 && armor.size()>position){
            return armor.get(position).name;
        }
        return "";
    }

    /**
     * Does nothing for an unknown code or an out-of-range position. Removing shifts later items
     * down, so after removing position 1 from [A, B, C], position 1 holds C.
     */
    public void removeObjectOfTypeAndPosition(int typeCode, int position){
        //removes the object of type typeCode and in position position
        if(typeCode == 0 && backgrounds.size()>position){
            backgrounds.remove(position);
            return;
        }
        if(typeCode == 1 && races.size()>position){
            races.remove(position);
            return;
        }
        if(typeCode == 2 && subraces.size()>position){
            subraces.remove(position);
            return;
        }
        if(typeCode == 3 && classes.size()>position){
            classes.remove(position);
            return;
        }
        if(typeCode == 4 && archetypes.size()>position){
            archetypes.remove(position);
            return;
        }
        if(typeCode == 5 && sharedFeatures.size()>position){
            sharedFeatures.remove(position);
            return;
        }
        if(typeCode == 6 && sharedFeatureMenus.size()>position){
            sharedFeatureMenus.remove(position);
            return;
        }
        if(typeCode == 7 && menuEntries.size()>position){
            menuEntries.remove(position);
            return;
        }
        if(typeCode == 8 && feats.size()>position){
            feats.remove(position);
            return;
        }
        if(typeCode == 9 && weapons.size()>position){
            weapons.remove(position);
            return;
        }
        if(typeCode == 10 && armor.size()>position){
            armor.remove(position);
            return;
        }
    }

    /**
     * getFirst picks the object, and the instanceof chain only chooses which cast reads its name
     * field; the result is "" when every list is empty or the object matches none of the tested
     * types.
     */
    public String getFirstName(){
        //returns the name of the first Object in the first non-empty List
        Object first = getFirst();
        if(first == null){
            return "";
        }
        if(first instanceof CustomArmor){
            return ((CustomArmor)first).name;
        }
        if(first instanceof CustomWeapon){
            return ((CustomWeapon)first).name;
        }
        if(first instanceof CustomFeature.CustomFeat){
            return ((CustomFeature.CustomFeat)first).name;
        }
        if(first instanceof CustomFeature.CustomMenu){
            return ((CustomFeature.CustomMenu)first).name;
        }
        if(first instanceof CustomFeature.CustomSharedFeature){
            return ((CustomFeature.CustomSharedFeature)first).name;
        }
        if(first instanceof CustomFeature.CustomMenuEntry){
            return ((CustomFeature.CustomMenuEntry)first).name;
        }
        if(first instanceof CustomClass.CustomArchetype){
            return ((CustomClass.CustomArchetype)first).name;
        }
        if(first instanceof CustomClass){
            return ((CustomClass)first).name;
        }
        if(first instanceof CustomRace.CustomSubRace){
            return ((CustomRace.CustomSubRace)first).name;
        }
        if(first instanceof CustomRace){
            return ((CustomRace)first).name;
        }
        if(first instanceof CustomBackground){
            return ((CustomBackground)first).name;
        }
        return "";
    }

    /**
     * Same as popFirst, with the removed object thrown away.
     */
    public void removeFirstCustomObject(){
        //removes the first Object in the first non-empty List
        popFirst();
    }

    /**
     * Only the first item whose name matches, ignoring case, is overwritten, and it keeps its
     * position. If nothing matches, nothing is added, so new items must go through addCustomObject
     * or mergeLists; null and objects of untested types are ignored.
     */
    public void replaceCustomObject(Object customObject){
        //replaces the object of the same type and name, if one is present
        if(customObject!=null){
            if(customObject instanceof CustomArmor){
                CustomArmor temp = (CustomArmor)customObject;
                for(int i = 0; i<armor.size(); i++){
                    if(armor.get(i).name.equalsIgnoreCase(temp.name)){
                        armor.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomWeapon){
                CustomWeapon temp = (CustomWeapon)customObject;
                for(int i = 0; i<weapons.size(); i++){
                    if(weapons.get(i).name.equalsIgnoreCase(temp.name)){
                        weapons.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomFeature.CustomFeat){
                CustomFeature.CustomFeat temp = (CustomFeature.CustomFeat)customObject;
                for(int i = 0; i<feats.size(); i++){
                    if(feats.get(i).name.equalsIgnoreCase(temp.name)){
                        feats.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomFeature.CustomMenu){
                CustomFeature.CustomMenu temp = (CustomFeature.CustomMenu)customObject;
                for(int i = 0; i<sharedFeatureMenus.size(); i++){
                    if(sharedFeatureMenus.get(i).name.equalsIgnoreCase(temp.name)){
                        sharedFeatureMenus.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomFeature.CustomSharedFeature){
                CustomFeature.CustomSharedFeature temp = (CustomFeature.CustomSharedFeature)customObject;
                for(int i = 0; i<sharedFeatures.size(); i++){
                    if(sharedFeatures.get(i).name.equalsIgnoreCase(temp.name)){
                        sharedFeatures.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomFeature.CustomMenuEntry){
                CustomFeature.CustomMenuEntry temp = (CustomFeature.CustomMenuEntry)customObject;
                for(int i = 0; i<menuEntries.size(); i++){
                    // Menu entries must also agree on menuName, so an entry with the same name
                    // under a different menu is left alone.
                    if(menuEntries.get(i).name.equalsIgnoreCase(temp.name) && menuEntries.get(i).menuName.equalsIgnoreCase(temp.menuName)){
                        menuEntries.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomClass.CustomArchetype){
                CustomClass.CustomArchetype temp = (CustomClass.CustomArchetype)customObject;
                for(int i = 0; i<archetypes.size(); i++){
                    if(archetypes.get(i).name.equalsIgnoreCase(temp.name)){
                        archetypes.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomClass){
                CustomClass temp = (CustomClass)customObject;
                for(int i = 0; i<classes.size(); i++){
                    if(classes.get(i).name.equalsIgnoreCase(temp.name)){
                        classes.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomRace.CustomSubRace){
                CustomRace.CustomSubRace temp = (CustomRace.CustomSubRace)customObject;
                for(int i = 0; i<subraces.size(); i++){
                    if(subraces.get(i).name.equalsIgnoreCase(temp.name)){
                        subraces.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomRace){
                CustomRace temp = (CustomRace)customObject;
                for(int i = 0; i<races.size(); i++){
                    if(races.get(i).name.equalsIgnoreCase(temp.name)){
                        races.set(i, temp);
                        return;
                    }
                }
                return;
            }
            if(customObject instanceof CustomBackground){
                CustomBackground temp = (CustomBackground)customObject;
                for(int i = 0; i<backgrounds.size(); i++){
                    if(backgrounds.get(i).name.equalsIgnoreCase(temp.name)){
                        backgrounds.set(i, temp);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Appends the object itself to the end of the matching list, with no duplicate-name check;
     * null and objects of untested types are dropped silently. A menu added here keeps its own
     * sharedClassFeatureMenu value, unlike menus read by importCustomDataAsJSONObject.
     */
    public void addCustomObject(Object customObject){
        //adds an existing object to the matching list of the CustomListContainer
        if(customObject!=null){
            if(customObject instanceof CustomArmor){
                CustomArmor temp = (CustomArmor)customObject;
                armor.add(temp);
                return;
            }
            if(customObject instanceof CustomWeapon){
                CustomWeapon temp = (CustomWeapon)customObject;
                weapons.add(temp);
                return;
            }
            if(customObject instanceof CustomFeature.CustomFeat){
                CustomFeature.CustomFeat temp = (CustomFeature.CustomFeat)customObject;
                feats.add(temp);
                return;
            }
            if(customObject instanceof CustomFeature.CustomMenu){
                CustomFeature.CustomMenu temp = (CustomFeature.CustomMenu)customObject;
                sharedFeatureMenus.add(temp);
                return;
            }
            if(customObject instanceof CustomFeature.CustomSharedFeature){
                CustomFeature.CustomSharedFeature temp = (CustomFeature.CustomSharedFeature)customObject;
                sharedFeatures.add(temp);
                return;
            }
            if(customObject instanceof CustomFeature.CustomMenuEntry){
                CustomFeature.CustomMenuEntry temp = (CustomFeature.CustomMenuEntry)customObject;
                menuEntries.add(temp);
                return;
            }
            if(customObject instanceof CustomClass.CustomArchetype){
                CustomClass.CustomArchetype temp = (CustomClass.CustomArchetype)customObject;
                archetypes.add(temp);
                return;
            }
            if(customObject instanceof CustomClass){
                CustomClass temp = (CustomClass)customObject;
                classes.add(temp);
                return;
            }
            if(customObject instanceof CustomRace.CustomSubRace){
                CustomRace.CustomSubRace temp = (CustomRace.CustomSubRace)customObject;
                subraces.add(temp);
                return;
            }
            if(customObject instanceof CustomRace){
                CustomRace temp = (CustomRace)customObject;
                races.add(temp);
                return;
            }
            if(customObject instanceof CustomBackground){
                CustomBackground temp = (CustomBackground)customObject;
                backgrounds.add(temp);
                return;
            }
        }
    }

    /**
     * Each item from newItems replaces the first existing item in the same category whose name
     * matches, ignoring case, and keeps that item's position; menu entries must also match on
     * menuName. Items that match nothing are appended at the end. For example, existing races
     * [Elf, Dwarf] merged with [elf, Gnome] become [elf, Dwarf, Gnome], with the new elf object at
     * index 0. newItems itself is not modified, and its objects are shared, not copied.
     */
    public void mergeLists(CustomListContainer newItems){
        // Unmatched items are held in a scratch container rather than appended at once, so the
        // scans below compare only against items that existed before the merge. Two new items with
        // the same name are therefore both appended, and the second does not overwrite the first.
        CustomListContainer temp = new CustomListContainer();
        boolean inserted = false;

        for(int i = 0; i<newItems.backgrounds.size(); i++){
            inserted = false;
            // The !inserted test ends the scan at the first match, so if several existing items
            // share that name, only the earliest is replaced.
            for(int j = 0; j<backgrounds.size() && !inserted; j++){
                if(backgrounds.get(j).name.equalsIgnoreCase(newItems.backgrounds.get(i).name)){
                    backgrounds.set(j, newItems.backgrounds.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.backgrounds.add(newItems.backgrounds.get(i));
            }
        }
        for(int i = 0; i<newItems.races.size(); i++){
            inserted = false;
            for(int j = 0; j<races.size() && !inserted; j++){
                if(races.get(j).name.equalsIgnoreCase(newItems.races.get(i).name)){
                    races.set(j, newItems.races.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.races.add(newItems.races.get(i));
            }
        }
        for(int i = 0; i<newItems.subraces.size(); i++){
            inserted = false;
            for(int j = 0; j<subraces.size() && !inserted; j++){
                if(subraces.get(j).name.equalsIgnoreCase(newItems.subraces.get(i).name)){
                    subraces.set(j, newItems.subraces.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.subraces.add(newItems.subraces.get(i));
            }
        }
        for(int i = 0; i<newItems.classes.size(); i++){
            inserted = false;
            for(int j = 0; j<classes.size() && !inserted; j++){
                if(classes.get(j).name.equalsIgnoreCase(newItems.classes.get(i).name)){
                    classes.set(j, newItems.classes.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.classes.add(newItems.classes.get(i));
            }
        }
        for(int i = 0; i<newItems.archetypes.size(); i++){
            inserted = false;
            for(int j = 0; j<archetypes.size() && !inserted; j++){
                if(archetypes.get(j).name.equalsIgnoreCase(newItems.archetypes.get(i).name)){
                    archetypes.set(j, newItems.archetypes.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.archetypes.add(newItems.archetypes.get(i));
            }
        }
        for(int i = 0; i<newItems.sharedFeatures.size(); i++){
            inserted = false;
            for(int j = 0; j<sharedFeatures.size() && !inserted; j++){
                if(sharedFeatures.get(j).name.equalsIgnoreCase(newItems.sharedFeatures.get(i).name)){
                    sharedFeatures.set(j, newItems.sharedFeatures.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.sharedFeatures.add(newItems.sharedFeatures.get(i));
            }
        }
        for(int i = 0; i<newItems.sharedFeatureMenus.size(); i++){
            inserted = false;
            for(int j = 0; j<sharedFeatureMenus.size() && !inserted; j++){
                if(sharedFeatureMenus.get(j).name.equalsIgnoreCase(newItems.sharedFeatureMenus.get(i).name)){
                    sharedFeatureMenus.set(j, newItems.sharedFeatureMenus.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.sharedFeatureMenus.add(newItems.sharedFeatureMenus.get(i));
            }
        }
        for(int i = 0; i<newItems.menuEntries.size(); i++){
            inserted = false;
            for(int j = 0; j<menuEntries.size() && !inserted; j++){
                // Both the entry name and its menuName must match, the same rule that
                // replaceCustomObject applies.
                if(menuEntries.get(j).name.equalsIgnoreCase(newItems.menuEntries.get(i).name) && menuEntries.get(j).menuName.equalsIgnoreCase(newItems.menuEntries.get(i).menuName)){
                    menuEntries.set(j, newItems.menuEntries.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.menuEntries.add(newItems.menuEntries.get(i));
            }
        }
        for(int i = 0; i<newItems.feats.size(); i++){
            inserted = false;
            for(int j = 0; j<feats.size() && !inserted; j++){
                if(feats.get(j).name.equalsIgnoreCase(newItems.feats.get(i).name)){
                    feats.set(j, newItems.feats.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.feats.add(newItems.feats.get(i));
            }
        }
        for(int i = 0; i<newItems.weapons.size(); i++){
            inserted = false;
            for(int j = 0; j<weapons.size() && !inserted; j++){
                if(weapons.get(j).name.equalsIgnoreCase(newItems.weapons.get(i).name)){
                    weapons.set(j, newItems.weapons.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.weapons.add(newItems.weapons.get(i));
            }
        }
        for(int i = 0; i<newItems.armor.size(); i++){
            inserted = false;
            for(int j = 0; j<armor.size() && !inserted; j++){
                if(armor.get(j).name.equalsIgnoreCase(newItems.armor.get(i).name)){
                    armor.set(j, newItems.armor.get(i));
                    inserted = true;
                }
            }
            if(!inserted){
                temp.armor.add(newItems.armor.get(i));
            }
        }

        //add all items that did not replace an existing one into the CustomListContainer
        while(!temp.isEmpty()){
            // popFirst empties the scratch container category by category, front to back, and
            // addCustomObject sends each item to the list of the same category, so appended items
            // keep their relative order within each list.
            addCustomObject(temp.popFirst());
        }
    }

    /**
     * Always writes version, and writes each category only when its list is non-empty, under the
     * same keys that importCustomDataAsJSONObject reads. A JSONException from any put is printed
     * and ends the export early, and the sections written so far are still returned.
     */
    public JSONObject getListContainerAsJSONObject(){
        JSONObject customList = new JSONObject();
        JSONArray tempArray = new JSONArray();
        try{
            customList.put("version", version);

            for(int i = 0; i<backgrounds.size(); i++){
                tempArray.put(backgrounds.get(i).getCustomBackgroundAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("backgrounds", tempArray);
            }

            // A fresh array is needed for each category; reusing the previous one would carry its
            // items into the next key.
            tempArray = new JSONArray();
            for(int i = 0; i<races.size(); i++){
                tempArray.put(races.get(i).getCustomRaceAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("races", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<subraces.size(); i++){
                tempArray.put(subraces.get(i).getCustomSubRaceAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("subraces", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<classes.size(); i++){
                tempArray.put(classes.get(i).getCustomClassAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("classes", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<archetypes.size(); i++){
                tempArray.put(archetypes.get(i).getCustomArchetypeAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("archetypes", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<sharedFeatures.size(); i++){
                tempArray.put(sharedFeatures.get(i).getCustomSharedFeatureAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("sharedclassfeatures", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<sharedFeatureMenus.size(); i++){
                tempArray.put(sharedFeatureMenus.get(i).getCustomFeatureAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("sharedclassfeaturemenus", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<menuEntries.size(); i++){
                tempArray.put(menuEntries.get(i).getCustomMenuEntryAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("menuentries", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<feats.size(); i++){
                tempArray.put(feats.get(i).getCustomFeatAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("feats", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<weapons.size(); i++){
                tempArray.put(weapons.get(i).getCustomWeaponAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("weapons", tempArray);
            }

            tempArray = new JSONArray();
            for(int i = 0; i<armor.size(); i++){
                tempArray.put(armor.get(i).getCustomArmorAsJSON());
            }
            if(tempArray.length()>0){
                customList.put("armor", tempArray);
            }

        }catch(JSONException e){
            e.printStackTrace();
        }

        return customList;
    }

    /**
     * Copies the references into a new list before sorting, so races keeps the order the
     * type-and-position methods index. The sort uses CustomRace's natural ordering (compareTo).
     */
    public List<CustomRace> getSortedListOfCustomRaces(){
        List <CustomRace> temp = new ArrayList<>();
        for(int i = 0; i<races.size(); i++){
            temp.add(races.get(i));
        }
        Collections.sort(temp);
        return temp;
    }

    /**
     * Names come out in the order of getSortedListOfCustomRaces, so an index into this list picks
     * the same race in that list.
     */
    public List<String> getListOfRaceNames() {
        List<CustomRace> temp = getSortedListOfCustomRaces();
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            nameList.add(temp.get(i).getName());
        }
        return nameList;
    }

    /**
     * Keeps only archetypes whose className equals className, ignoring case, and sorts them by
     * natural ordering; the result is empty if none match.
     */
    public List<CustomClass.CustomArchetype> getListOfArchetypesForClass(String className){
        List <CustomClass.CustomArchetype> temp = new ArrayList<>();

        for(int i = 0; i<archetypes.size(); i++){
            if(archetypes.get(i).className.equalsIgnoreCase(className)){
                temp.add(archetypes.get(i));
            }
        }

        Collections.sort(temp);

        return temp;
    }

    /**
     * Sorts a new list, leaving classes in stored order for the position-based methods.
     */
    public List<CustomClass> getSortedListOfCustomClasses(){
        List <CustomClass> temp = new ArrayList<>();
        for(int i = 0; i<classes.size(); i++){
            temp.add(classes.get(i));
        }
        Collections.sort(temp);
        return temp;
    }

    /**
     * Positions in this list line up with getSortedListOfCustomClasses.
     */
    public List<String> getListOfClassNames() {
        List<CustomClass> temp = getSortedListOfCustomClasses();
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            nameList.add(temp.get(i).getName());
        }
        return nameList;
    }

    /**
     * Keeps only subraces whose race field equals raceName, ignoring case, sorted by natural
     * ordering in a new list.
     */
    public List<CustomRace.CustomSubRace> getSortedListOfCustomSubracesForRace(String raceName){
        List <CustomRace.CustomSubRace> temp = new ArrayList<>();

        for(int i = 0; i<subraces.size(); i++){
            if(subraces.get(i).race.equalsIgnoreCase(raceName)){
                temp.add(subraces.get(i));
            }
        }

        Collections.sort(temp);

        return temp;
    }

    /**
     * Positions in this list line up with the index returned by getDefaultSubraceIndexForRace for
     * the same race.
     */
    public List<String> getListOfSubraceNamesForRace(String raceName) {
        List<CustomRace.CustomSubRace> temp = getSortedListOfCustomSubracesForRace(raceName);
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            nameList.add(temp.get(i).getName());
        }
        return nameList;
    }

    /**
     * Returns the position of the first subrace flagged defaultRace within the sorted subrace list
     * for the race. It falls back to 0 for a null or empty race name, for a race with no subraces,
     * and when no subrace is flagged. For example, sorted subraces [Hill, Mountain] with only
     * Mountain flagged give 1.
     */
    public int getDefaultSubraceIndexForRace(String raceName){
        if(raceName == null || raceName.isEmpty()){
            return 0;
        }
        List<CustomRace.CustomSubRace> temp = getSortedListOfCustomSubracesForRace(raceName);
        for(int i = 0; i<temp.size(); i++){
            if(temp.get(i).defaultRace){
                return i;
            }
        }
        return 0;
    }

    /**
     * Sorts a new list, leaving backgrounds in stored order for the position-based methods.
     */
    public List<CustomBackground> getSortedListOfCustomBackgrounds(){
        List <CustomBackground> temp = new ArrayList<>();
        for(int i = 0; i<backgrounds.size(); i++){
            temp.add(backgrounds.get(i));
        }
        Collections.sort(temp);
        return temp;
    }

    /**
     * Positions in this list line up with getSortedListOfCustomBackgrounds.
     */
    public List<String> getListOfBackgroundNames() {
        List<CustomBackground> temp = getSortedListOfCustomBackgrounds();
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            nameList.add(temp.get(i).getName());
        }
        return nameList;
    }

    /**
     * Returns the first class whose name matches, ignoring case, or null if none does.
     */
    public CustomClass getCustomClassByName(String className){
        for(int i = 0; i<classes.size(); i++){
            if(classes.get(i).name.equalsIgnoreCase(className)){
                return classes.get(i);
            }
        }
        return null;
    }

    /**
     * Archetype names can repeat across classes, so both the archetype name and its className must
     * match, ignoring case.
     */
    public CustomClass.CustomArchetype getCustomArchetypeByName(String archetypeName, String className){
        for(int i = 0; i<archetypes.size(); i++){
            if(archetypes.get(i).name.equalsIgnoreCase(archetypeName) && archetypes.get(i).className.equalsIgnoreCase(className)){
                return archetypes.get(i);
            }
        }
        return null;
    }

    public CustomRace getCustomRaceByName(String raceName){
        for(int i = 0; i<races.size(); i++){
            if(races.get(i).name.equalsIgnoreCase(raceName)){
                return races.get(i);
            }
        }
        return null;
    }

    /**
     * An empty subraceName returns null before the scan; otherwise both the subrace name and its
     * race must match, ignoring case.
     */
    public CustomRace.CustomSubRace getCustomSubraceByName(String subraceName, String raceName){
        if(subraceName.isEmpty()){
            return null;
        }
        for(int i = 0; i<subraces.size(); i++){
            if(subraces.get(i).name.equalsIgnoreCase(subraceName) && subraces.get(i).race.equalsIgnoreCase(raceName)){
                return subraces.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first background whose name matches, ignoring case, or null if none does.
     */
    public CustomBackground getCustomBackgroundByName(String backgroundName){
        for(int i = 0; i<backgrounds.size(); i++){
            if(backgrounds.get(i).name.equalsIgnoreCase(backgroundName)){
                return backgrounds.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first feat whose name matches, ignoring case, or null if none does.
     */
    public CustomFeature.CustomFeat getCustomFeatByName(String featName){
        for(int i = 0; i<feats.size(); i++){
            if(feats.get(i).name.equalsIgnoreCase(featName)){
                return feats.get(i);
            }
        }
        return null;
    }

    /**
     * Besides a plain case-insensitive match, a stored name of the form "X, Y" also matches the
     * request "Y X". For "Crossbow, Light", flipLoc is 8, substring(10) is "Light" and
     * substring(0, 8) is "Crossbow", which gives "Light Crossbow". Only the first ", " is used.
     * Weapons are checked in list order, so an earlier weapon's flipped name wins over a later
     * weapon's exact name.
     */
    public CustomWeapon getCustomWeaponByName(String weaponName){
        int flipLoc = 0;
        for(int i = 0; i<weapons.size(); i++){
            if(weapons.get(i).name.equalsIgnoreCase(weaponName)){
                return weapons.get(i);
            }
            if(weapons.get(i).name.contains(", ")){
                flipLoc = weapons.get(i).name.indexOf(", ");
                String temp = weapons.get(i).name.substring(flipLoc+2) + " " + weapons.get(i).name.substring(0,flipLoc);
                // Logs every flipped name produced during the search at info level, whether or not
                // it matches.
                Log.i("Find Weapons", temp);
                if(temp.equalsIgnoreCase(weaponName)){
                    return weapons.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Only type values 0 to 2 are searched; any other value returns an empty list without
     * scanning. Matches keep their stored order and are not sorted.
     */
    public List<CustomArmor> getListOfCustomArmorByType(int armorType){
        List<CustomArmor> temp = new ArrayList<>();
        if(armorType>=0 && armorType<=2){
            for(int i = 0; i<armor.size(); i++){
                if(armor.get(i).type == armorType){
                    temp.add(armor.get(i));
                }
            }
        }
        return temp;
    }

    /**
     * Collects, in stored order, every entry whose menuName equals menuName, ignoring case. The
     * log line reports the size of the whole entry list, not the number matched.
     */
    public List<CustomFeature.CustomMenuEntry> getMenuEntryListForMenu(String menuName){
        List<CustomFeature.CustomMenuEntry> menuSubEntries = new ArrayList<CustomFeature.CustomMenuEntry>();
        Log.i("CUSTOM JSON", "Total Entries: " + menuEntries.size());
        for(CustomFeature.CustomMenuEntry i : menuEntries){
            if(i.menuName.equalsIgnoreCase(menuName)){
                menuSubEntries.add(i);
            }
        }

        return menuSubEntries;
    }

    /**
     * Returns the first entry of that menu whose name matches, ignoring case, or null if none
     * does.
     */
    public CustomFeature.CustomMenuEntry getMenuEntry(String menuName, String entryName){
        List<CustomFeature.CustomMenuEntry> entries = getMenuEntryListForMenu(menuName);
        for(CustomFeature.CustomMenuEntry i : entries){
            if(i.name.equalsIgnoreCase(entryName)){
                return i;
            }
        }
        return null;
    }

    /**
     * Asks the menu itself first through getMenuEntryByName, and only if that finds nothing
     * searches this container's entries filed under the menu's name. A null menu or null entry
     * name returns null before either lookup.
     */
    public CustomFeature.CustomMenuEntry getEntryForCustomMenu(CustomFeature.CustomMenu menu, String entryName){
        CustomFeature.CustomMenuEntry found = null;
        if(menu==null || entryName == null){
            return null;
        }
        found = menu.getMenuEntryByName(entryName);
        if(found == null){
            found = getMenuEntry(menu.name, entryName);
        }
        return found;
    }

    /**
     * Holds the same eleven categories as the outer class, each in a HashMap keyed by String
     * instead of a list, so each key can map to only one item per category.
     */
    public static class CustomHashmapContainer {
        HashMap<String, CustomBackground> backgrounds = new HashMap<>();
        HashMap<String, CustomRace> races = new HashMap<>();
        HashMap<String, CustomRace.CustomSubRace> subraces = new HashMap<>();
        HashMap<String, CustomClass> classes = new HashMap<>();
        HashMap<String, CustomClass.CustomArchetype> archetypes = new HashMap<>();
        HashMap<String, CustomFeature.CustomSharedFeature> sharedFeatures = new HashMap<>();
        HashMap<String, CustomFeature.CustomMenu> sharedFeatureMenus = new HashMap<>();
        HashMap<String, CustomFeature.CustomMenuEntry> menuEntries = new HashMap<>();
        HashMap<String, CustomFeature.CustomFeat> feats = new HashMap<>();
        HashMap<String, CustomWeapon> weapons = new HashMap<>();
        HashMap<String, CustomArmor> armor = new HashMap<>();
    }
}
