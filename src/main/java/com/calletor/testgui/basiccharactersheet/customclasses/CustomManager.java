package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;
import com.calletor.testgui.basiccharactersheet.app.character;
import com.calletor.testgui.basiccharactersheet.app.characterHitDice;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomManager extends CustomListContainer {

    //For reading in external JSON and Hardcoding. Used to build combinedLists.
    JSONObject importedObject;
    public boolean initialized=false;

    int processcount=0;

    public CustomListContainer hardcodedLists=new CustomListContainer(); //saved lists.
    public CustomListContainer contentUpdateLists=new CustomListContainer(); //Saved pulled lists.
    public CustomListContainer importedLists=new CustomListContainer(); //Only has unique and different lists.
    CustomListContainer duplicateLists=new CustomListContainer(); //Only has duplicates.

    int prelevelConMod=0;
    int prelevelMiscHPMod=0;
    String activeClass="";

    boolean processing=false; //Processing a feature stack.
    Stack<FeatureTracker> featureStack; //Features to be processed. (Currently processing on top.)
    Stack<HashMap<String,String>>sharedVariableStack=new Stack<>(); //Used for Shared Features so you have replacement variables.

    character characterData=null;
    FragmentActivity fragmentActivity=null;

    String downloadURL="";

    //Custom Character Creation Manager
    CharacterCreationManager creationManager;


    //One List Class
    public CustomManager() {
        backgrounds=new ArrayList<>(); //Backgrounds
        races=new ArrayList<>(); //Races
        subraces=new ArrayList<>(); //Subraces
        classes=new ArrayList<>(); //Classes
        archetypes=new ArrayList<>(); //Archetypes
        sharedFeatures=new ArrayList<>(); //Shared Class Features
        sharedFeatureMenus=new ArrayList<>(); //Shared Class Feature Menus
        feats=new ArrayList<>(); //Feats
        weapons=new ArrayList<>(); //Weapons

        prelevelConMod=0; //Con Modifier Before Level. Used for HP leveling.
        prelevelMiscHPMod=0; //Misc HP Modifier Before Level. Race or Feat HP/Level bonuses.
        activeClass="";

        processing=false; //Not currently processing a feature stack.
        characterData=null; //No Character.
        fragmentActivity=null; //No parent activity.

        featureStack=new Stack<>(); //Set Feature stack to be empty.

        sharedVariableStack=new Stack<>(); //No shared variables

        downloadURL="";

        // Built last because its constructor reads this manager's sorted lists, which need the
        // lists above to exist.
        creationManager=new CharacterCreationManager(this);

    }

    //Full Custom Manager.
    public CustomManager(FragmentActivity f, character c) {
        this();
        fragmentActivity=f;
        characterData=c;
    }

    /**
     * Merges one parsed import into importedLists. Names are compared in lowercase; menu entries
     * use their menu name and entry name joined. A name already present goes to duplicateLists for
     * the Replace/Skip dialog. When a category was empty, the incoming list is taken whole and its
     * own repeats are not checked.
     */
    public void loadImportedJSONObject(JSONObject o) {

        //CHECK EACH LIST.


        CustomListContainer importDummy=new CustomListContainer();
        importDummy.importCustomDataAsJSONObject(o);

        //Get rid of duplicates.
        CustomListContainer.CustomHashmapContainer checker=new CustomListContainer.CustomHashmapContainer();

        //BACKGROUNDS////////
        if (importDummy.backgrounds.size()>0) {
            if (importedLists.backgrounds.size()==0) {
                // Takes the parsed list object itself, and later imports add to that same list.
                importedLists.backgrounds=importDummy.backgrounds;
            }
            else {
                for (int x=0;x<importedLists.backgrounds.size();x++) {
                    checker.backgrounds.put( (importedLists.backgrounds.get(x)).name.toLowerCase(),(importedLists.backgrounds.get(x)) );
                }
                for (int y=0;y<importDummy.backgrounds.size();y++) {
                    //If duplicate, note it.
                    if (checker.backgrounds.containsKey((importDummy.backgrounds.get(y)).name.toLowerCase())) {
                        duplicateLists.backgrounds.add(importDummy.backgrounds.get(y));
                    }
                    else {
                        checker.backgrounds.put((importDummy.backgrounds.get(y)).name.toLowerCase(),(importDummy.backgrounds.get(y)) );
                        importedLists.backgrounds.add(importDummy.backgrounds.get(y));
                    }
                }
            }
        }
        //RACES////////
        if (importDummy.races.size()>0) {
            if (importedLists.races.size()==0) {
                importedLists.races=importDummy.races;
            }
            else {
                for (int x=0;x<importedLists.races.size();x++) {
                    checker.races.put( (importedLists.races.get(x)).name.toLowerCase(),(importedLists.races.get(x)) );
                }
                for (int y=0;y<importDummy.races.size();y++) {
                    //If duplicate, note it.
                    if (checker.races.containsKey((importDummy.races.get(y)).name.toLowerCase())) {
                        duplicateLists.races.add(importDummy.races.get(y));
                    }
                    else {
                        checker.races.put((importDummy.races.get(y)).name.toLowerCase(),(importDummy.races.get(y)) );
                        importedLists.races.add(importDummy.races.get(y));
                    }
                }
            }
        }
        //SUBRACES////////
        if (importDummy.subraces.size()>0) {
            if (importedLists.subraces.size()==0) {
                importedLists.subraces=importDummy.subraces;
            }
            else {
                for (int x=0;x<importedLists.subraces.size();x++) {
                    checker.subraces.put( (importedLists.subraces.get(x)).name.toLowerCase(),(importedLists.subraces.get(x)) );
                }
                for (int y=0;y<importDummy.subraces.size();y++) {
                    //If duplicate, note it.
                    if (checker.subraces.containsKey((importDummy.subraces.get(y)).name.toLowerCase())) {
                        duplicateLists.subraces.add(importDummy.subraces.get(y));
                    }
                    else {
                        checker.subraces.put((importDummy.subraces.get(y)).name.toLowerCase(),(importDummy.subraces.get(y)) );
                        importedLists.subraces.add(importDummy.subraces.get(y));
                    }
                }
            }
        }
        //CLASSES////////
        if (importDummy.classes.size()>0) {
            if (importedLists.classes.size()==0) {
                importedLists.classes=importDummy.classes;
            }
            else {
                for (int x=0;x<importedLists.classes.size();x++) {
                    checker.classes.put( (importedLists.classes.get(x)).name.toLowerCase(),(importedLists.classes.get(x)) );
                }
                for (int y=0;y<importDummy.classes.size();y++) {
                    //If duplicate, note it.
                    if (checker.classes.containsKey((importDummy.classes.get(y)).name.toLowerCase())) {
                        duplicateLists.classes.add(importDummy.classes.get(y));
                    }
                    else {
                        checker.classes.put((importDummy.classes.get(y)).name.toLowerCase(),(importDummy.classes.get(y)) );
                        importedLists.classes.add(importDummy.classes.get(y));
                    }
                }
            }
        }
        //ARCHETYPES////////
        if (importDummy.archetypes.size()>0) {
            if (importedLists.archetypes.size()==0) {
                importedLists.archetypes=importDummy.archetypes;
            }
            else {
                for (int x=0;x<importedLists.archetypes.size();x++) {
                    checker.archetypes.put( (importedLists.archetypes.get(x)).name.toLowerCase(),(importedLists.archetypes.get(x)) );
                }
                for (int y=0;y<importDummy.archetypes.size();y++) {
                    //If duplicate, note it.
                    if (checker.archetypes.containsKey((importDummy.archetypes.get(y)).name.toLowerCase())) {
                        duplicateLists.archetypes.add(importDummy.archetypes.get(y));
                    }
                    else {
                        checker.archetypes.put((importDummy.archetypes.get(y)).name.toLowerCase(),(importDummy.archetypes.get(y)) );
                        importedLists.archetypes.add(importDummy.archetypes.get(y));
                    }
                }
            }
        }
        //SHARED CLASS FEATURES////////
        if (importDummy.sharedFeatures.size()>0) {
            if (importedLists.sharedFeatures.size()==0) {
                importedLists.sharedFeatures=importDummy.sharedFeatures;
            }
            else {
                for (int x=0;x<importedLists.sharedFeatures.size();x++) {
                    checker.sharedFeatures.put( (importedLists.sharedFeatures.get(x)).name.toLowerCase(),(importedLists.sharedFeatures.get(x)) );
                }
                for (int y=0;y<importDummy.sharedFeatures.size();y++) {
                    //If duplicate, note it.
                    if (checker.sharedFeatures.containsKey((importDummy.sharedFeatures.get(y)).name.toLowerCase())) {
                        duplicateLists.sharedFeatures.add(importDummy.sharedFeatures.get(y));
                    }
                    else {
                        checker.sharedFeatures.put((importDummy.sharedFeatures.get(y)).name.toLowerCase(),(importDummy.sharedFeatures.get(y)) );
                        importedLists.sharedFeatures.add(importDummy.sharedFeatures.get(y));
                    }
                }
            }
        }
        //SHARED CLASS FEATURE MENUS////////
        if (importDummy.sharedFeatureMenus.size()>0) {
            if (importedLists.sharedFeatureMenus.size()==0) {
                importedLists.sharedFeatureMenus=importDummy.sharedFeatureMenus;
            }
            else {
                for (int x=0;x<importedLists.sharedFeatureMenus.size();x++) {
                    checker.sharedFeatureMenus.put( (importedLists.sharedFeatureMenus.get(x)).name.toLowerCase(),(importedLists.sharedFeatureMenus.get(x)) );
                }
                for (int y=0;y<importDummy.sharedFeatureMenus.size();y++) {
                    //If duplicate, note it.
                    if (checker.sharedFeatureMenus.containsKey((importDummy.sharedFeatureMenus.get(y)).name.toLowerCase())) {
                        duplicateLists.sharedFeatureMenus.add(importDummy.sharedFeatureMenus.get(y));
                    }
                    else {
                        checker.sharedFeatureMenus.put((importDummy.sharedFeatureMenus.get(y)).name.toLowerCase(),(importDummy.sharedFeatureMenus.get(y)) );
                        importedLists.sharedFeatureMenus.add(importDummy.sharedFeatureMenus.get(y));
                    }
                }
            }
        }
        //MENU ENTRIES////////
        if (importDummy.menuEntries.size()>0) {
            if (importedLists.menuEntries.size()==0) {
                importedLists.menuEntries=importDummy.menuEntries;
            }
            else {
                for (int x=0;x<importedLists.menuEntries.size();x++) {
                    // The key is the lowercase menu name immediately followed by the lowercase
                    // entry name, with no separator.
                    checker.menuEntries.put( (importedLists.menuEntries.get(x)).menuName.toLowerCase()+(importedLists.menuEntries.get(x)).name.toLowerCase(),(importedLists.menuEntries.get(x)) );
                }
                for (int y=0;y<importDummy.menuEntries.size();y++) {
                    //If duplicate, note it.
                    if (checker.menuEntries.containsKey((importDummy.menuEntries.get(y)).menuName.toLowerCase()+(importDummy.menuEntries.get(y)).name.toLowerCase())) {
                        duplicateLists.menuEntries.add(importDummy.menuEntries.get(y));
                    }
                    else {
                        checker.menuEntries.put((importDummy.menuEntries.get(y)).menuName.toLowerCase()+(importDummy.menuEntries.get(y)).name.toLowerCase(),(importDummy.menuEntries.get(y)) );
                        importedLists.menuEntries.add(importDummy.menuEntries.get(y));
                    }
                }
            }
        }
        //FEATS////////
        if (importDummy.feats.size()>0) {
            if (importedLists.feats.size()==0) {
                importedLists.feats=importDummy.feats;
            }
            else {
                for (int x=0;x<importedLists.feats.size();x++) {
                    checker.feats.put( (importedLists.feats.get(x)).name.toLowerCase(),(importedLists.feats.get(x)) );
                }
                for (int y=0;y<importDummy.feats.size();y++) {
                    //If duplicate, note it.
                    if (checker.feats.containsKey((importDummy.feats.get(y)).name.toLowerCase())) {
                        duplicateLists.feats.add(importDummy.feats.get(y));
                    }
                    else {
                        checker.feats.put((importDummy.feats.get(y)).name.toLowerCase(),(importDummy.feats.get(y)) );
                        importedLists.feats.add(importDummy.feats.get(y));
                    }
                }
            }
        }
        //WEAPONS////////
        if (importDummy.weapons.size()>0) {
            if (importedLists.weapons.size()==0) {
                importedLists.weapons=importDummy.weapons;
            }
            else {
                for (int x=0;x<importedLists.weapons.size();x++) {
                    checker.weapons.put( (importedLists.weapons.get(x)).name.toLowerCase(),(importedLists.weapons.get(x)) );
                }
                for (int y=0;y<importDummy.weapons.size();y++) {
                    //If duplicate, note it.
                    if (checker.weapons.containsKey((importDummy.weapons.get(y)).name.toLowerCase())) {
                        duplicateLists.weapons.add(importDummy.weapons.get(y));
                    }
                    else {
                        checker.weapons.put((importDummy.weapons.get(y)).name.toLowerCase(),(importDummy.weapons.get(y)) );
                        importedLists.weapons.add(importDummy.weapons.get(y));
                    }
                }
            }
        }
        //ARMOR////////
        if (importDummy.armor.size()>0) {
            if (importedLists.armor.size()==0) {
                importedLists.armor=importDummy.armor;
            }
            else {
                for (int x=0;x<importedLists.armor.size();x++) {
                    checker.armor.put( (importedLists.armor.get(x)).name.toLowerCase(),(importedLists.armor.get(x)) );
                }
                for (int y=0;y<importDummy.armor.size();y++) {
                    //If duplicate, note it.
                    if (checker.armor.containsKey((importDummy.armor.get(y)).name.toLowerCase())) {
                        duplicateLists.armor.add(importDummy.armor.get(y));
                    }
                    else {
                        checker.armor.put((importDummy.armor.get(y)).name.toLowerCase(),(importDummy.armor.get(y)) );
                        importedLists.armor.add(importDummy.armor.get(y));
                    }
                }
            }
        }
    }

    /**
     * Runs after each import and after each duplicate answer. While duplicates remain, it shows
     * one dialog at a time. Once none remain, it saves importedLists to the database and rebuilds
     * the combined lists.
     */
    public void processDuplicateLists() {
        if (!duplicateLists.isEmpty()) {
            showCustomDuplicateDialog();
        }
        else {
            if (fragmentActivity!=null) {
                ((MainActivity)fragmentActivity).dbTools.updateCustomJSONString(importedLists.getListContainerAsJSONObject().toString());
            }
            combineCustomLists();
        }
    }

    /**
     * b chooses Replace or Skip for the first duplicate. When the dialog's checkbox is set, the
     * same answer is applied to every remaining duplicate. The repeat argument keeps each of those
     * from calling processDuplicateLists, which then runs once for all of them.
     */
    public void replaceDuplicate(boolean b, boolean repeat) {
        if (duplicateLists.repeat) {
            duplicateLists.repeat=false;
            while (!duplicateLists.isEmpty()) {
                replaceDuplicate(b,true);
            }
            processDuplicateLists();
        }
        else {
            if (b) {
                importedLists.replaceCustomObject(duplicateLists.getFirst());
            }
            duplicateLists.removeFirstCustomObject();
            if (!repeat) {
                processDuplicateLists();
            }
        }
    }

    public void showCustomDuplicateDialog() {

        String[] TYPES = {"Background","Race","Subrace","Class","Archetype","SharedClassFeature","SharedClassFeatureMenu","MenuEntry","Feat","Weapon","Armor"};

        final CharSequence[] LISTITEMS = new CharSequence[] {"Do this for remaining duplicates"};

        // The order of getFirstCode's codes must match TYPES. A code outside 0..10 shows no dialog
        // and leaves the duplicates as they are.
        int dupType=duplicateLists.getFirstCode();

        //If an illegal type, return.
        if (dupType<0 || dupType>=11) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragmentActivity, R.style.CharacterDialog));
        builder.setTitle("Duplicate Custom "+TYPES[dupType])
                .setMessage(duplicateLists.getFirstName()+" already exists")
                .setMultiChoiceItems(LISTITEMS, null,
                        new DialogInterface.OnMultiChoiceClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                duplicateLists.repeat=isChecked;
                            }
                        }
                )
                .setPositiveButton("Replace", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        replaceDuplicate(true,false);
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        replaceDuplicate(false,false);
                    }
                });
        AlertDialog dialog=builder.create();
        dialog.show();
    }


    //Fragment Dialog Info
    public void showCustomControlDialog() {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomControlDialog yesNoDialog = new CustomControlDialog();
        yesNoDialog.container=importedLists;
        yesNoDialog.customManager=this;
        yesNoDialog.show(fm, "custom_control_dialog");
    }

    //Fragment Dialog Info
    public void showCustomImportDialog() {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        final CustomImportDialog customImportDialog = new CustomImportDialog();
        customImportDialog.manager=this;
        customImportDialog.dismissListener=new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // downloadURL is read when the dialog closes, not when it opens.
                if (!customImportDialog.useDrive) {
                    new ProcessJSON().execute(downloadURL);
                }
                else {
                    if (fragmentActivity instanceof MainActivity) {
                        //Launch Drive Selector
                        ((MainActivity)fragmentActivity).importCustomDataFromDrive();
                    }
                }

            }
        };
        customImportDialog.show(fm, "custom_import_dialog");
    }


    /**
     * Lists are merged in this order: hardcoded, then content update, then imported. The content
     * update is used only when its version is above the hardcoded one. A stored update that is not
     * newer is reset in the database.
     */
    public void combineCustomLists() {

        CustomListContainer combiner=new CustomListContainer();

        combiner.mergeLists(hardcodedLists);

        if (contentUpdateLists.version>hardcodedLists.version) {
            combiner.mergeLists(contentUpdateLists);
        }
        else if (contentUpdateLists.version>0) {
            //Content Update is out of date. Reset.
            if (fragmentActivity!=null) {
                ((MainActivity)fragmentActivity).dbTools.resetContentUpdateJSONString();
            }
        }

        combiner.mergeLists(importedLists);

        backgrounds=combiner.backgrounds;
        races=combiner.races;
        subraces=combiner.subraces;
        classes=combiner.classes;
        archetypes=combiner.archetypes;
        sharedFeatures=combiner.sharedFeatures;
        sharedFeatureMenus=combiner.sharedFeatureMenus;
        menuEntries=combiner.menuEntries;
        feats=combiner.feats;
        weapons=combiner.weapons;
        armor=combiner.armor;
    }


    //Convert a JSONString To Individual Custom Races, etc.
    public int importJSONObjectFromString(String jsonString) {
        // Returns -2 for text under 2 characters, -1 when parsing or loading throws, and 0 on
        // success.
        int result;

        if (jsonString.length()<2) {
            return -2;
        }

        try {
            importedObject=new JSONObject(jsonString);
            loadImportedJSONObject(importedObject);
            result=0;
        }
        catch (Exception e) {
            result=-1;

        }
        return result;
    }


    /**
     * Gets rid of any trailing commas before a closing brace.
     */

    public String removeTrailingCommas(String x) {
        // Only a comma followed by nothing but whitespace and then a closing brace is removed. A
        // comma before a closing bracket is kept, and text inside string values is scanned like
        // any other text. For example, {"a":1,\n} loses the comma at index 6.
        List<Integer> removeList=new ArrayList<>();

        int comma=0;
        boolean waiting=false;

        for (int y=0;y<x.length();y++) {
            if (x.charAt(y)=='}') {
                if (waiting) {
                    removeList.add(comma);
                }
                waiting=false;
            }
            else if ((x.charAt(y)==' ') || (x.charAt(y)=='\t') || (x.charAt(y)=='\n') || (x.charAt(y)=='\r')) {
                //We don't know yet.
            }
            else if ((x.charAt(y)==',')) {
                waiting=true;
                comma=y;
            }
            else {
                waiting=false;
            }
        }

        //Now Go Backwards And Erase.
        StringBuilder z=new StringBuilder(x);

        // Deletes from the highest index down, so the indices still to be deleted stay valid.
        for (int y=removeList.size()-1;y>=0;y--) {
            z.deleteCharAt(removeList.get(y));
        }

        return z.toString();
    }


    /**
     * CHARACTER CREATION AND LEVEL UP!
     */

    //CHARACTER CREATION MANAGER MAKES THE MAGIC HAPPEN!

    public static class CharacterCreationManager {

        /**
         * Each creation step pushes a copy of the top character. The stack therefore holds one
         * snapshot per step, and popping returns to the state before that step.
         */
        Stack<character> characterList=new Stack<>(); //Characters that are created. Character creation is used to go back a step.
        List<MenuTracker> raceMenuSelections=new ArrayList<>(); //Menu Selections in the Race step.
        List<MenuTracker> subraceMenuSelections=new ArrayList<>();
        List<MenuTracker> backgroundMenuSelections=new ArrayList<>(); //Menu Selections in the Background step.
        List<MenuTracker> classMenuSelections=new ArrayList<>(); //Menu Selections in the Class step, including Archetype choices.
        List<MenuTracker> archetypeMenuSelections=new ArrayList<>(); //Any Menu Selections in the Archetype.
        List<MenuTracker> featMenuSelections=new ArrayList<>(); //Feat Menu Selections.

        List<List<Integer>> racialAbilityBonusSelections=new ArrayList<>(); //Track's user racial ability bonus selections.
        List<String> classSkillSelections=new ArrayList<>(); //Track's user's class skill selections.

        //Chosen Gear Tracking
        List<Integer> gearMenuSelections=new ArrayList<>(); //Equipment menu choices.
        List<String> gearWeaponSelections=new ArrayList<>(); //String values of Weapons Chosen.

        int abilityScoreMethod=-1; //Track's what ability score scores were generated.
        int[] abilityScores={8,8,8,8,8,8}; //Track's user's ability score choices.
        /**
         * -11 means no choice has been recorded. showCustomGainHitPointsDialog preselects only
         * values of -10 or more.
         */
        int hitPointsHitDieValue=-11;
        int hitPointsMiscBonusValue=-11;

        int raceSelection;
        int subraceSelection;
        int classSelection;
        int backgroundSelection;

        String raceName="";
        String subraceName="";
        String className="";
        String backgroundName="";
        String gearClassName="";

        int progress=0; //What step you are currently on.
        int menuCount=0; //What menu you are currently on.
        /**
         * Recorded menus with an index below targetMenu are reapplied from their saved selections
         * without showing a dialog. From targetMenu onward, the dialog is shown with the saved
         * choice preselected.
         */
        int targetMenu=0; //The menu you must get to.

        boolean creating=false; //No creation!

        public CharacterCreationManager(CustomManager customManager) {
            setSelectionsToDefault(customManager);
        }

        //Used to set all selections to default.
        private void setSelectionsToDefault(CustomManager customManager) {
            raceSelection=0;
            subraceSelection=0;
            classSelection=0;
            backgroundSelection=0;

            if (customManager!=null) {
                //Get Lists
                List<CustomBackground> backgrounds = customManager.getSortedListOfCustomBackgrounds();
                List<CustomClass> classes = customManager.getSortedListOfCustomClasses();
                List<CustomRace> races = customManager.getSortedListOfCustomRaces();
                // This is a local variable; it does not set the raceName field.
                String raceName="";

                //Select Defaults;
                for (int x=0;x<backgrounds.size();x++) {
                    if (backgrounds.get(x).defaultBackground) {
                        backgroundSelection=x;
                        break;
                    }
                }
                for (int x=0;x<classes.size();x++) {
                    if (classes.get(x).defaultClass) {
                        classSelection=x;
                        break;
                    }
                }
                for (int x=0;x<races.size();x++) {
                    if (races.get(x).defaultRace) {
                        raceSelection=x;
                        raceName=races.get(x).name;
                        break;
                    }
                }

                if (!raceName.isEmpty()) {
                    subraceSelection=customManager.getDefaultSubraceIndexForRace(raceName);
                }
            }
        }
        
        //Used to return the character on top of the current character stack;
        
        public character getCharacter() {
            if (characterList.size()>0) {
                return characterList.peek();
            }
            return null;
        }

        //Used to add a character to the stack;

        public void addCharacter() {
            // Copies the current top, or starts from the null that an empty stack gives, and
            // pushes the copy as the new working snapshot.
            character newCharacter=new character(getCharacter());
            characterList.push(newCharacter);
        }

        //Returns the Current Position of Ability Scores in the Standard Array.

        public int[] getStandardArrayPositions() {
            int[] positions={0,1,2,3,4,5};
            int[] standardArray={15,14,13,12,10,8};
            boolean[] standardArrayFills={true,true,true,true,true,true};
            boolean found;
            //Currently Selected

            for (int x=0;x<6;x++) {
                found=false;
                for (int y=0;(y<6)&&(!found);y++) {
                    if ((abilityScores[x]==standardArray[y])&&(standardArrayFills[y])) {
                        found=true;
                        standardArrayFills[y]=false;
                        positions[y]=x;
                    }
                }

                //If it's not in the standard array. Forget everything and just return values.
                if (!found) {
                    positions = new int[]{0, 1, 2, 3, 4, 5};
                    return positions;
                }
            }

            return positions;
        }

        //Adds to the menuArray if necessary (if we are in the middle of course)
        //If replaying is true, it means we are replaying from a previous action. Don't add results.

        
        public void addMenuSelections(String menuName, List<String> selections, List<String> replacements, boolean replaying) {

            // menuCount is the position, within the current step, of the menu now being answered.
            // When menuCount equals the list size, a new record is appended. When it is beyond the
            // size, nothing is recorded. With replaying true, the record is written but menuCount
            // stays where it is.
            List<MenuTracker> menuList=getCurrentMenuList();
            List<MenuTracker> targetList;

            if (menuList==null) {
                return;
            }

            //If menu equals the thing we wanted to modify, go ahead and change it.
            if (menuCount<menuList.size()) {
                if ((menuList.get(menuCount).menuName.equalsIgnoreCase(menuName))&&(menuList.get(menuCount).selections.equals(selections))) {
                    targetList=menuList; //We are pretty sure the selection equals the new one. Just find one part. If Player reselects a menu they didn't mean to change. Whatever. Not a big deal.
                }
                else {
                    //Erase the menu list from here forward. Put new menu in.
                    menuList.subList(menuCount+1,menuList.size()).clear();
                    targetList=menuList;
                }
                targetList.set(menuCount,new MenuTracker(menuName,selections,replacements));
                if (!replaying) {
                    menuCount++;
                }
            }
            else if (menuCount==menuList.size()) {
                menuList.add(new MenuTracker(menuName,selections,replacements));
                if (!replaying) {
                    menuCount++;
                }
            }
        }

        /**
         * The class step has no MenuTracker list. Its class skill picks are therefore kept whole
         * in classSkillSelections, and menuCount is left alone.
         */
        public void addSkillMenuSelections(List<String> selections, boolean replaying) {

            //Special Case. Can only be in class level.
            if (progress==5) {
                classSkillSelections=selections;
                return;
            }

            List<MenuTracker> menuList=getCurrentMenuList();
            List<MenuTracker> targetList;

            if (menuList==null) {
                return;
            }

            //If menu equals the thing we wanted to modify, go ahead and change it.
            if (menuCount<menuList.size()) {
                if (menuList.get(menuCount).menuName.equalsIgnoreCase("skillmenu")) {
                    targetList=menuList; //We are pretty sure the selection equals the new one. Just find one part. If Player reselects a menu they didn't mean to change. Whatever. Not a big deal.
                }
                else {
                    //Erase the menu list from here forward. Put new menu in.
                    menuList.subList(menuCount+1,menuList.size()).clear();
                    targetList=menuList;
                }
                targetList.set(menuCount,new MenuTracker("skillmenu",selections));
                if (!replaying) {
                    menuCount++;
                }
            }
            else if (menuCount==menuList.size()) {
                menuList.add(new MenuTracker("skillmenu",selections));
                if (!replaying) {
                    menuCount++;
                }
            }
        }

        /**
         * Recorded only during step 6. The record name is "archetype_" plus the class name, which
         * is what showArchetypeMenu looks up with activeClass.
         */
        public void addArchetypeSelection(String name, String className, boolean replaying) {
            if (progress==6) {
                List<String> tempList=new ArrayList<>();
                tempList.add(name);
                String modifiedName="archetype_"+className;

                if (menuCount<classMenuSelections.size()) {
                    if (!(classMenuSelections.get(menuCount).menuName.equalsIgnoreCase(modifiedName)) || (!(classMenuSelections.get(menuCount).selections.size()==1)) || !(classMenuSelections.get(menuCount).selections.get(0).equalsIgnoreCase(name))) {
                        // Reassigning the field to a subList view drops every class menu recorded
                        // after menuCount whenever the archetype choice differs.
                        classMenuSelections=classMenuSelections.subList(0,menuCount+1);
                    }
                    classMenuSelections.set(menuCount,new MenuTracker(modifiedName,tempList));
                    if (!replaying) {
                        menuCount++;
                    }
                }
                else if (menuCount==classMenuSelections.size()) {
                    classMenuSelections.add(new MenuTracker(modifiedName,tempList));
                    if (!replaying) {
                        menuCount++;
                    }
                }
            }
        }

        /**
         * Always advances menuCount, since this method has no replaying flag. The choice is stored
         * as the text "true" or "false" and read back with Boolean.parseBoolean.
         */
        public void addFeatureDialogChoice(String menuName, boolean selection) {
            List<MenuTracker> menuList=getCurrentMenuList();
            List<MenuTracker> targetList;

            if (menuList==null) {
                return;
            }

            String selectionString=Boolean.toString(selection);
            List<String> selectionsList = new ArrayList<>();
            selectionsList.add(selectionString);

            //If menu equals the thing we wanted to modify, go ahead and change it.
            if (menuCount<menuList.size()) {
                if ((menuList.get(menuCount).menuName.equalsIgnoreCase(menuName)) && (menuList.get(menuCount).selections.size()==1) && (menuList.get(menuCount).selections.get(0).equalsIgnoreCase(selectionString))) {
                    targetList=menuList; //We are pretty sure the selection equals the new one. Just find one part.
                }
                else {
                    //Erase the menu list from here forward. Put new menu in.
                    menuList.subList(menuCount+1,menuList.size()).clear();
                    targetList=menuList;
                }
                targetList.set(menuCount,new CharacterCreationManager.MenuTracker(menuName, selectionsList));
                menuCount++;
            }
            else if (menuCount==menuList.size()) {
                menuList.add(new  CharacterCreationManager.MenuTracker(menuName,selectionsList));
                menuCount++;
            }

        }

        public void addAbilityIncreaseDialogChoice(List<String> selections, boolean replaying) {

            List<MenuTracker> menuList=getCurrentMenuList();
            List<MenuTracker> targetList;

            if (menuList==null) {
                return;
            }

            //If menu equals the thing we wanted to modify, go ahead and change it.
            if (menuCount<menuList.size()) {
                if (menuList.get(menuCount).menuName.equalsIgnoreCase("abilityincreasemenu")) {
                    targetList=menuList; //We are pretty sure the selection equals the new one. Just find one part.
                }
                else {
                    //Erase the menu list from here forward. Put new menu in.
                    menuList.subList(menuCount+1,menuList.size()).clear();
                    targetList=menuList;
                }
                targetList.set(menuCount,new MenuTracker("abilityincreasemenu",selections));
                if (!replaying) {
                    menuCount++;
                }
            }
            else if (menuCount==menuList.size()) {
                menuList.add(new MenuTracker("abilityincreasemenu",selections));
                if (!replaying) {
                    menuCount++;
                }
            }
        }

        public void addFeatMenuSelection(String featName, boolean replaying) {

            if (progress!=8) {
                return;
            }

            List<String> tempList=new ArrayList<>();
            tempList.add(featName);

            if (menuCount<featMenuSelections.size()) {
                if (!featMenuSelections.get(menuCount).menuName.equalsIgnoreCase("featmenu") || (!(featMenuSelections.get(menuCount).selections.size()==1)) || (!(featMenuSelections.get(menuCount).selections.get(0).equalsIgnoreCase(featName)))) {
                    // Same cut as for archetypes. A different feat drops every feat record after
                    // menuCount.
                    featMenuSelections=featMenuSelections.subList(0,menuCount+1);
                }
                featMenuSelections.set(menuCount,new MenuTracker("featmenu",tempList));
                if (!replaying) {
                    menuCount++;
                }
            }
            else if (menuCount==featMenuSelections.size()) {
                featMenuSelections.add(new MenuTracker("featmenu",tempList));
                if (!replaying) {
                    menuCount++;
                }
            }
        }

        public void addGearMenuSelections(String className, List<Integer> menuSelections, List<String> weaponSelections) {
            if (progress==10) {
                gearClassName=className;
                gearMenuSelections=menuSelections;
                gearWeaponSelections=weaponSelections;
            }
        }

        public void addGainHitPointsSelections(int hitDieValue, int miscBonus) {
            hitPointsHitDieValue=hitDieValue;
            hitPointsMiscBonusValue=miscBonus;
        }

        //Returns the List of Menus that this progress step will use.

        public List<MenuTracker> getMenuListByProgress(int progress) {

            if (progress==1) {
                return raceMenuSelections;
            }
            else if (progress==2) {
                return subraceMenuSelections;
            }
            else if (progress==3) {
                return backgroundMenuSelections;
            }
            else if (progress==6) {
                return classMenuSelections;
            }
            else if (progress==7) {
                return archetypeMenuSelections;
            }
            else if (progress==8) {
                return featMenuSelections;
            }

            Log.i("Creation Manager","Creation menu called during wrong progress phase");
            return null;
        }

        //Gets the List from the current position

        public List<MenuTracker> getCurrentMenuList() {
            return getMenuListByProgress(progress);
        }

        /**
         * Returns null when progress has no menu list, and an empty list when the record at
         * menuCount is not a skill menu.
         */
        public List<String> getCurrentSkillList() {
            if (progress==5) {
                return classSkillSelections;
            }

            List<MenuTracker> menuList=getCurrentMenuList();

            if (menuList==null) {
                return null;
            }

            if (menuCount<menuList.size()) {
                if (menuList.get(menuCount).menuName.equalsIgnoreCase("skillmenu")) {
                    return menuList.get(menuCount).selections;
                }
            }

            return new ArrayList<String>();
        }

        //Does this step have another step?
        public boolean progressHasSteps(int x) {
            // Steps 0, 4, 5 and 9 always report true. The menu steps report true only when they
            // recorded at least one menu, and every other step reports false.
            if ((x==0)||(x==4)||(x==5)||(x==9)) {
                return true;
            }
            List<MenuTracker> menuList=getMenuListByProgress(x);

            if (menuList==null) {
                return false;
            }

            if (menuList.size()>0) {
                return true;
            }
            return false;
        }

        //Allows you to go back a step but keeps some progress.

        public void goBackToLastStep() {
            Log.i("Back", Integer.toString(characterList.size()));
            if (menuCount>0) {
                menuCount--;
            }
            else {
                characterList.pop();
                progress--;
                // These steps have no MenuTracker list (getMenuListByProgress returns null for
                // them), so their menu position is always 0.
                if ((progress==0)||(progress==4)||(progress==5)||(progress==9)||(progress==10)||(progress==11)) {
                    menuCount=0;
                }
                else {
                    menuCount=getCurrentMenuList().size()-1;
                    if (menuCount<0) {
                        menuCount = 0;
                        goBackToLastStep();
                        return;
                    }
                }
            }
            // The rerun replays recorded menus from the first one up to the menu being revisited.
            targetMenu=menuCount;
            menuCount=0;
        }

        //Tracks the selections and replacements made in one menu.

        public class MenuTracker {
            /**
             * Holds the given lists by reference. A later change to a caller's list shows up in
             * the record.
             */
            String menuName;
            List<String> selections;
            List<String> replacements;

            public MenuTracker() {
                menuName="";
                selections=new ArrayList<>();
                replacements=new ArrayList<>();
            }

            public MenuTracker(String menu, List<String> list, List<String> replaceList) {
                menuName=menu;
                selections=list;
                replacements=replaceList;
            }
            public MenuTracker(String menu, List<String> list) {
                this(menu,list,new ArrayList<String>());
            }
        }
    }

    //Used to initialize the creation manager, which allows this program to create a new character.

    public void startCreationProcess() {
        Log.i("Creating","Start");
        // A new creation manager throws away every selection recorded by an earlier creation run.
        creationManager=new CharacterCreationManager(this);
        creationManager.characterList.push(new character());
        // The blank character carries over the current characterNumber, so the final
        // updateCharacter writes back to the same character. characterData must be set before this
        // call.
        creationManager.characterList.peek().characterNumber=characterData.characterNumber;
        // While creating is true, getCharacter() and every apply method act on the top of
        // characterList. The final OK in the summary dialog clears it.
        creationManager.creating=true;

        createCharacterProgressFunction(); //Start the creation process.

    }

    //This function is called every time we finish a step in creating a character.

    public void createCharacterProgressFunction() {

        // A copy of the current top is pushed before the step runs. Everything the step changes
        // lands on the new top, so going back only needs a pop.
        creationManager.addCharacter();

        Log.i("Data",""+getCharacter().customData.classList.size());
        Log.i("Feats",""+getCharacter().creationFeatSelections);

        Log.i("Progress",Integer.toString(creationManager.progress));

        // Steps are as follows. 0 is the start choices, 1 race, 2 subrace, 3 background, 4 ability
        // scores, 5 class, 6 class level 1 features, 7 archetype, 8 deferred feats, 9 hit points,
        // 10 equipment, and anything higher is the summary. Dialog steps advance when their apply
        // method calls finishedCreationStep. Feature steps advance when processFeatureStack finds
        // the stack empty.
        if (creationManager.progress==0) {
            if (fragmentActivity!=null) {
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                CustomCreationStartDialog customCreationStartDialog = new CustomCreationStartDialog();
                customCreationStartDialog.customManager = this;
                customCreationStartDialog.creationManager=creationManager;
                customCreationStartDialog.show(fm, "custom_creation_start_dialog");
            }
        }
        else if (creationManager.progress==1) {

            //Get Race Info
            CustomRace race=getCustomRaceByName(creationManager.raceName);

            //If race is found:
            if (race!=null) {
                //Set character's race value.
                creationManager.getCharacter().noteList.setNote(8,race.getName());
                //Set Character's race speed.
                creationManager.getCharacter().baseSpeed=race.speed;

                //If race has no armor, then set creationArmor to false.
                if (race.noArmor) {
                    creationManager.getCharacter().creationArmor=false;
                }

                //Add languages known from race.
                creationManager.getCharacter().addLanguagesKnown(race.languages);

                //Add the features from the race.
                List<CustomFeature> newFeatures = getFeaturesForLevel(race.levels, 1);

                if (newFeatures!=null) {
                    if (newFeatures.size()>0) {
                        pushFeatureListToStack(newFeatures);
                    }
                }

                //Start Processing Stack.
                processFeatureStack();
            }
            else {
                Log.i("Race","NULL");
            }
        }
        else if (creationManager.progress==2) {
            //Get Race Info
            if (creationManager.subraceName.isEmpty()) {
                // With no subrace chosen, the step ends straight away and nothing is pushed.
                Log.i("Subrace","No Subrace Selected");
                finishedCreationStep();
                return;
            }

            CustomRace.CustomSubRace subrace=getCustomSubraceByName(creationManager.subraceName, creationManager.raceName);

            //If subrace is found:
            if (subrace!=null) {
                //Set character's subrace value.
                if (!subrace.useRaceName) {
                    creationManager.getCharacter().noteList.setNote(8,subrace.getName());
                }

                // A subrace speed of 0 or less keeps the race speed.
                if ((subrace.speed>0)&&(subrace.speed!=creationManager.getCharacter().baseSpeed)) {
                    //Set Character's race speed.
                    creationManager.getCharacter().baseSpeed=subrace.speed;
                }

                //If race has no armor, then set creationArmor to false.
                if (subrace.noArmor) {
                    creationManager.getCharacter().creationArmor=false;
                }

                //Add languages known from subrace.
                creationManager.getCharacter().addLanguagesKnown(subrace.languages);

                //Add the features from the subrace.
                List<CustomFeature> newFeatures = getFeaturesForLevel(subrace.levels, 1);

                if (newFeatures!=null) {
                    if (newFeatures.size()>0) {
                        pushFeatureListToStack(newFeatures);
                    }
                }

                //Start Processing Stack.
                processFeatureStack();
            }
            else {
                Log.i("Subrace","NULL");
            }
        }
        else if (creationManager.progress==3) {
            //Get Background Info
            CustomBackground background=getCustomBackgroundByName(creationManager.backgroundName);

            //If background is found:
            if (background!=null) {
                Log.i("Background",background.getName());
                //Set character's background value.
                creationManager.getCharacter().noteList.setNote(9,background.getName());

                //Add proficiencies from your background.

                //Add Tools
                creationManager.getCharacter().addToolProficiencies(background.tools);

                //Add Languages Known.
                creationManager.getCharacter().addLanguagesKnown(background.languages);

                //Add Currency
                creationManager.getCharacter().addCurrency(background.currency);

                //Add Skill Proficiencies.
                for (int x=0;x<background.skills.size();x++) {
                    creationManager.getCharacter().skillInfo.setSkill(background.skills.get(x),true);
                }

                //Add features from your background.
                pushFeatureListToStack(background.features);

                //Start Processing Stack.
                processFeatureStack();
            }
            else {
                Log.i("Background","NULL");
            }
        }
        else if (creationManager.progress==4) {
            if (fragmentActivity!=null) {
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                CustomAbilityScoreDialog customAbilityScoreDialog = new CustomAbilityScoreDialog();
                customAbilityScoreDialog.customManager = this;
                customAbilityScoreDialog.creationManager=creationManager;
                customAbilityScoreDialog.show(fm, "custom_creation_start_dialog");
            }
        }
        else if (creationManager.progress==5) {
            //Get Class Info
            CustomClass customClass=getCustomClassByName(creationManager.className);

            //If class is found:
            if (customClass!=null) {
                //Add Class To Character
                creationManager.getCharacter().customData.addClass(customClass);
                //Set character's class value.
                creationManager.getCharacter().noteList.setNote(7, customClass.getName()+" 1");
                creationManager.getCharacter().noteList.setNote(16, customClass.getName()+" 1");
                //Set Max Health to 0
                creationManager.getCharacter().maxHealth=0;

                //Set Character Hit Dice to only Custom Hit Die
                creationManager.getCharacter().hitDiceList=new characterHitDice(customClass.hitDie);

                //Add Proficiencies from Class

                //Armor
                creationManager.getCharacter().addArmorProficiencies(customClass.armor);
                //Weapons
                creationManager.getCharacter().addWeaponProficiencies(customClass.weapons);
                //Tools
                creationManager.getCharacter().addToolProficiencies(customClass.tools);
                //Languages
                creationManager.getCharacter().addLanguagesKnown(customClass.languages);

                //Add Saving Throw Proficiencies
                for (int x = 0; x < 6; x++) {
                    if (customClass.saves[x]) {
                        creationManager.getCharacter().abilityScores.setSave(x, true);
                    }
                }

                //Set spell progression so caster levels are correct.
                creationManager.getCharacter().spellList.setSpellProgression(customClass.spellProgression);
                creationManager.getCharacter().updateCasterLevel();

                //Set Caster stat if there is one.
                if (customClass.spellcastingAbility>=0) {
                    creationManager.getCharacter().castingStatCode=customClass.spellcastingAbility;
                }

                // The class skill menu answers through applyCustomSkillMenuSelections. At step 5
                // that method stores the picks in classSkillSelections and resumes an empty stack,
                // which ends the step.
                if (customClass.skillCount>0) {
                    //Class Skill Menu.
                    CustomFeature.CustomSkillMenu classSkillMenu = new CustomFeature.CustomSkillMenu();
                    classSkillMenu.skills=customClass.classSkills;
                    classSkillMenu.selections=new CustomCondition.CustomConditionValue(Integer.toString(customClass.skillCount));
                    showSkillMenu(classSkillMenu);
                }
                else {
                    finishedCreationStep();
                }

            }
            else {
                Log.i("Class","NULL");
            }
        }
        else if (creationManager.progress==6) {
            //Get Class Info
            CustomClass customClass=getCustomClassByName(creationManager.className);

            //If class is found:
            if (customClass!=null) {
                //Add the features from the class.
                List<CustomFeature> newFeatures = getFeaturesForLevel(customClass.levels, 1);

                if (newFeatures!=null) {
                    if (newFeatures.size()>0) {

                        pushFeatureListToStack(newFeatures);
                        //Start Processing Stack.
                        processFeatureStack();
                        return;
                    }
                }
                finishedCreationStep();
            }
            else {
                Log.i("Class 2","NULL");
            }
        }
        else if (creationManager.progress==7) {

            //Get Archetype
            CustomClass.CustomArchetype archetype=creationManager.getCharacter().creationArchetype;

            if (archetype==null) {
                Log.i("Archetype","NULL");
                finishedCreationStep();
            }
            else {
                //Set Archetype
                creationManager.getCharacter().setArchetypeForClass(creationManager.getCharacter().creationArchetype);
                creationManager.getCharacter().updateCasterLevel();

                //Get Features and if features, add them.
                List<CustomFeature> newFeatures = getFeaturesForLevel(creationManager.getCharacter().creationArchetype.levels, 1);

                if (newFeatures!=null) {
                    if (newFeatures.size()>0) {
                        pushFeatureListToStack(newFeatures);
                        //Start Processing Stack.
                        processFeatureStack();
                        return;
                    }
                }

                finishedCreationStep();
            }
        }
        else if (creationManager.progress==8) {

            //Add Special Action - Selected Feat to Stack X Number of Times.

            for (int x=0;x<creationManager.getCharacter().creationFeatSelections;x++) {
                CustomFeature featMenu = new  CustomFeature("selectfeat","");
                List<CustomFeature> features = new ArrayList<CustomFeature>();
                features.add(featMenu);
                pushFeatureListToStack(features);
            }
            processFeatureStack();
        }
        else if (creationManager.progress==9) {
            showCustomGainHitPointsDialog();
        }
        else if (creationManager.progress==10) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            CustomEquipmentMenuDialog customEquipmentMenuDialog = new CustomEquipmentMenuDialog();
            customEquipmentMenuDialog.customManager = this;
            customEquipmentMenuDialog.customClass= getCustomClassByName(creationManager.className);
            customEquipmentMenuDialog.show(fm, "custom_equipment_menu_dialog");
        }
        else {
            //Character Creation Breakdown
            if (fragmentActivity != null) {
                String title = "Finish Creation?";
                String raceNote = getCharacter().noteList.getNote(8);
                String classNote = getCharacter().noteList.getNote(7);
                String backgroundNote = getCharacter().noteList.getNote(9);
                if (getCharacter().creationArchetype!=null) {
                    String archetypeName=getCharacter().creationArchetype.getName();
                    if (!archetypeName.isEmpty()) {
                        classNote = archetypeName + " " + classNote;
                    }
                }
                String creationInfo = raceNote + " " + classNote + " " + backgroundNote;

                boolean fullRound=false;
                try {
                    fullRound=getCharacter().customData.classList.get(0).roundUp ;
                } catch (Throwable e) {

                } //Sometimes class list is size 0.

                //Test and Reset Spell Progression.
                getCharacter().spellList.updateSpellsPerLevelAndChangeRemaining(fullRound);

                new AlertDialog.Builder(new ContextThemeWrapper(fragmentActivity, R.style.CharacterDialog))
                        .setTitle(title)
                        .setMessage(creationInfo)

                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Copies the finished snapshot into the live character. creating
                                // is cleared afterwards, so later getCharacter() calls return
                                // characterData.
                                characterData.updateCharacter(creationManager.getCharacter());
                                creationManager.creating = false;

                                if (fragmentActivity!=null) {
                                    ((MainActivity)fragmentActivity).characterWizardSetName();
                                }
                            }
                        })

                        .setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                goBackToLastCreationStep();
                            }
                        })
                        .show();
            }
        }
    }

    //Sets the starting race, subrace, class and background selections.

    public void setStartingChoices(int r,int s, int c, int b) {

        // The indices refer to the sorted lists from getSortedListOf... For race, class and
        // background, an index past the end keeps the previous name. For subrace, it clears the
        // name.
        creationManager.raceSelection=r;
        creationManager.subraceSelection=s;
        creationManager.classSelection=c;
        creationManager.backgroundSelection=b;

        String oldRace = creationManager.raceName;
        String oldSubrace = creationManager.subraceName;

        //Get Race Selection
        List<CustomRace> races=getSortedListOfCustomRaces();
        if (races!=null) {
            if (races.size()>r) {
                creationManager.raceName=races.get(r).name;
                creationManager.getCharacter().customData.race=races.get(r).name;
            }
        }

        //Get Subrace Selection
        List<CustomRace.CustomSubRace> subraces=getSortedListOfCustomSubracesForRace(creationManager.raceName);
        // A negative subrace index, or a race with no subraces, leaves the subrace empty. Step 2
        // then skips itself.
        if ((subraces!=null)&&(s>=0)&&(subraces.size()>s)) {
            creationManager.subraceName=subraces.get(s).name;
            creationManager.getCharacter().customData.subRace=subraces.get(s).name;
        }
        else {
            creationManager.subraceName="";
            creationManager.getCharacter().customData.subRace="";
        }

        //Get Class Selection
        List<CustomClass> classes=getSortedListOfCustomClasses();
        if (classes!=null) {
            if (classes.size()>c) {
                creationManager.className=classes.get(c).name;
                // activeClass is set here because creation never passes through levelUpClass, and
                // both the hit points dialog and the archetype menu read it.
                activeClass=classes.get(c).name;
            }
        }

        //Get Background Selection
        List<CustomBackground> backgrounds=getSortedListOfCustomBackgrounds();
        if (backgrounds!=null) {
            if (backgrounds.size()>b) {
                creationManager.backgroundName=backgrounds.get(b).name;
                creationManager.getCharacter().customData.background=backgrounds.get(b).name;
            }
        }

        if (!oldRace.equalsIgnoreCase(creationManager.raceName) || !oldSubrace.equalsIgnoreCase(creationManager.subraceName)) {
            //Race or subrace has changed! Ability score menus are different.
            //Delete saved Ability Score Choices.
            creationManager.racialAbilityBonusSelections.clear();
        }

        finishedCreationStep();
    }

    //Called from the CustomAbilityScoreDialog. This will set the ability scores of a character and also set the user's ability selections.

    public void setCreationAbilityScoreChoices(int method, int[] scores, List<List<Integer>> bonuses, List<CustomRace.AbilityScoreBonus> customBonuses) {

        for (int x=0;x<scores.length;x++) {
            Log.i("Ability",""+scores[x]);
        }

        //Add Ability Score Choice To Creation Manager
        creationManager.abilityScoreMethod=method;
        creationManager.racialAbilityBonusSelections=bonuses;

        //Set Ability Score Scores
        if (scores.length==6) {

            for (int x=0;x<6;x++) {
                // creationManager.abilityScores keeps the scores before racial bonuses. The
                // bonuses are then added into the caller's scores array itself.
                creationManager.abilityScores[x]=scores[x];
            }

            //Add Bonuses
            if (bonuses.size()==customBonuses.size()) {
                for (int x=0;x<bonuses.size();x++) {
                    int[] bonusArray=customBonuses.get(x).getResult(bonuses.get(x));
                    if (bonusArray.length==6) {
                        for (int y=0;y<6;y++) {
                            scores[y]+=bonusArray[y];
                        }
                    }
                }
            }

            creationManager.getCharacter().abilityScores.setAllScores(scores);
        }

        //Continue to the next step.
        finishedCreationStep();

    }

    //Get Ability Score Bonus Choices For a User. Currently always empty.
    public List<Integer> getCreationAbilityScoreChoicesList(int index) {

        List<Integer> bonuses=new ArrayList<>();

        return bonuses;
    }

    //Get User's Current Selections

    public CustomRace getCreationRace() {
        return getCustomRaceByName(creationManager.getCharacter().customData.race);
    }

    public CustomRace.CustomSubRace getCreationSubrace() {

        return getCustomSubraceByName(creationManager.getCharacter().customData.subRace,creationManager.getCharacter().customData.race);
    }

    public CustomClass getCreationClass() {
        return getCustomClassByName(creationManager.className);
    }


    //Set Armor As Part of the Character Creation Process.

    public void setStartingArmor(String armorName) {

        String ARMOR_LIGHT[] = {"padded","leather","studded leather"};
        String ARMOR_MEDIUM[] = {"hide", "chain shirt", "scale mail", "spiked armor", "breastplate", "half plate"};
        String ARMOR_HEAVY[] = {"ring mail", "chain mail", "splint", "plate"};

        List<String> ARMOR_LIGHT_LIST=Arrays.asList(ARMOR_LIGHT);
        List<String> ARMOR_MEDIUM_LIST=Arrays.asList(ARMOR_MEDIUM);
        List<String> ARMOR_HEAVY_LIST=Arrays.asList(ARMOR_HEAVY);

        int key=-1;
        Log.i("Armor","Selected: "+armorName);


        // The " armor" suffix is stripped before the lookups. For example, "Studded Leather Armor"
        // becomes "studded leather", which is index 2, giving armorBonus 12 and maxDex 10.
        String trimmedName=armorName.toLowerCase();
        if (trimmedName.length()>6) {
            if (!trimmedName.equals("spiked armor")) {
                if (trimmedName.contains(" armor")) {
                    trimmedName=trimmedName.substring(0,trimmedName.length()-6);
                }
            }
        }


        //Get Apparel - Must be selected
        key = ARMOR_LIGHT_LIST.indexOf(trimmedName);
        if (key>=0) {
            getCharacter().maxDex = 10;
            getCharacter().customData.armorType = 1;
            if (key < 2) {
                //Padded or Leather
                getCharacter().armorBonus = 11;
            } else {
                //Studded Leather
                getCharacter().armorBonus = 12;
            }
        }
        else {
            key = ARMOR_MEDIUM_LIST.indexOf(trimmedName);
            if (key >= 0) {
                getCharacter().maxDex = getCharacter().customData.mediumArmorMaxDex;
                getCharacter().customData.armorType = 2;
                if (key == 0) {
                    //Hide
                    getCharacter().armorBonus = 12;
                } else if (key == 1) {
                    //Chain Shirt
                    getCharacter().armorBonus = 13;
                } else if (key < 5) {
                    //Scale Mail, Spiked Armor or Breastplate
                    getCharacter().armorBonus = 14;
                } else {
                    //Half Plate
                    getCharacter().armorBonus = 15;
                }
            }
            else {
                key = ARMOR_HEAVY_LIST.indexOf(trimmedName);
                if (key >= 0) {
                    getCharacter().maxDex = 0;
                    getCharacter().customData.armorType = 3;
                    if (key == 0) {
                        //Ring Mail
                        getCharacter().armorBonus = 14;
                    } else if (key == 1) {
                        //Chain Mail
                        getCharacter().armorBonus = 16;
                    } else if (key == 2) {
                        //Splint
                        getCharacter().armorBonus = 17;
                    } else {
                        //Plate
                        getCharacter().armorBonus = 18;
                    }
                }
            }
        }
    }

    //Set Starting Weapons In A List

    public void setStartingWeapons(List<String> weaponNames) {

        // Weapons of classes that use unarmed damage, or that may use Dex for melee, are gathered
        // once and passed with every addWeapon call. Each name's lookup result is passed on
        // exactly as it comes back.
        List<CustomWeapon> unarmed=new ArrayList<>();
        List<CustomWeapon> finesse=new ArrayList<>();

        //For Each Weapon Class, Add Weapons To The Lists
        for (int x=0;x<getCharacter().customData.classWeaponsUseUnarmedDamage.size();x++) {
            List<CustomWeapon> weaponList=getListOfClassWeapons(getCustomClassByName(getCharacter().customData.classWeaponsUseUnarmedDamage.get(x)));
            for (int y=0;y<weaponList.size();y++) {
                if (!unarmed.contains(weaponList.get(y))) {
                    unarmed.add(weaponList.get(y));
                }
            }
        }
        for (int x=0;x<getCharacter().customData.classWeaponsMeleeCanUseDex.size();x++) {
            List<CustomWeapon> weaponList=getListOfClassWeapons(getCustomClassByName(getCharacter().customData.classWeaponsMeleeCanUseDex.get(x)));
            for (int y=0;y<weaponList.size();y++) {
                if (!finesse.contains(weaponList.get(y))) {
                    finesse.add(weaponList.get(y));
                }
            }
        }

        for (int x=0;x<weaponNames.size();x++) {
            Log.i("Add Weapon", weaponNames.get(x));
            CustomWeapon w=getCustomWeaponByName(weaponNames.get(x)); //Determines if it is in the list, and as what kind of weapon.
            getCharacter().addWeapon(w,unarmed,finesse);
        }
    }

    //Backs Up a Creation Step, but doesn't go back too far. See Character Creation Manager goBackToLastStep().

    public void goBackToLastCreationStep() {
        // The pop here removes the snapshot of the step being rerun.
        // createCharacterProgressFunction then pushes a fresh copy of what remains on top, so the
        // step starts again from the earlier state and replays its recorded menus.
        creationManager.goBackToLastStep();
        creationManager.characterList.pop();
        // Features still pending from the abandoned pass are dropped. The rerun pushes them again.
        featureStack.clear();
        createCharacterProgressFunction();
    }

    //Proceeds to the Next Creation Step.

    public void finishedCreationStep() {
        Log.i("Progress Done",Integer.toString(creationManager.progress));
        creationManager.progress++;
        // Each new step reads its recorded menus starting from the first one.
        creationManager.menuCount=0;
        creationManager.targetMenu=0;
        createCharacterProgressFunction();
    }




    //LEVEL UP! mechanics for leveling up a character.


    public void showCustomLevelUpDialog() {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomLevelUpDialog customLevelUpDialog = new CustomLevelUpDialog();
        customLevelUpDialog.customManager=this;
        customLevelUpDialog.show(fm, "custom_level_up_dialog");
    }

    public void levelUpClass(String className) {

        CustomClass selectedClass=getCustomClassByName(className);

        if (selectedClass==null) {
            return;
        }

        // activeClass is read later by the archetype marker, the archetype menu and the hit points
        // dialog. It must therefore be set before anything is pushed.
        activeClass=className;

        //Set Pre Modifer Stats
        prelevelConMod=getCharacter().abilityScores.getMod(2);
        prelevelMiscHPMod=getCharacter().customData.hitPointsLevelUpBonus;

        //Add To Class
        int level=characterData.customData.incrementClassLevel(className);

        boolean proceedToMulticlassSkillMenu=false;

        //If we multiclassed, add to list.
        if (level==0) {
            characterData.customData.addClass(selectedClass);
            proceedToMulticlassSkillMenu=applyMulticlass(selectedClass);
            level=1; //We now have 1
        }

        //Save class summary as note.
        String noteSummary=getCharacterClassListAsString();
        getCharacter().noteList.setNote(7,noteSummary);
        getCharacter().noteList.setNote(16,noteSummary);

        //Add to hitDice
        characterData.hitDiceList.addNumberByValue(selectedClass.hitDie);

        //Add special markers to the stack.


        FeatureTracker newTracker;

        // The level-up markers are pushed first so they run last. Everything pushed after them
        // pops first, then the hit points dialog (-3702), then finishLevelUpProcess (-4936).
        newTracker = new FeatureTracker(new ArrayList<CustomFeature>());
        newTracker.position=-4936;
        featureStack.push(newTracker); //FINISH LEVEL UP PROCESS. Putting this on stack first.

        newTracker = new FeatureTracker(new ArrayList<CustomFeature>());
        newTracker.position=-3702;
        featureStack.push(newTracker); //GAIN HIT POINTS OPTION ON STACK.

        //Increase Proficiency Bonus if Applicable.
        int totalLevel=characterData.customData.getTotalLevel();

        // The proficiency bonus rises when the new total level is 5, 9, 13, 17 and so on. For
        // example, (5-1)%4 is 0, while level 4 gives 3%4 = 3 and no change. Level 1 never reaches
        // this test.
        if (totalLevel>1) {
            if (((totalLevel-1)%4)==0) {
                characterData.proficiencyBonus++;
            }
        }

        //Get subrace
        CustomRace.CustomSubRace subrace=getCustomSubraceByName(characterData.customData.subRace,characterData.customData.race);
        // Push order is the reverse of run order. Subrace features are pushed first, then race
        // features, then archetype features or the -2468 marker, then class level features, then
        // the multiclass skill menu. So the skill menu runs first and subrace features run last,
        // just before hit points.
        if (subrace!=null) {
            //Check levels.
            List<CustomFeature> levelFeatures=getFeaturesForLevel(subrace.levels,totalLevel);
            //if features at this level.
            if (levelFeatures!=null) {
                if (levelFeatures.size()>0) {
                    //Push them.
                    pushFeatureListToStack(levelFeatures);
                }
            }
        }

        //Get Race
        CustomRace race=getCustomRaceByName(characterData.customData.race);
        if (race!=null) {
            //Check levels.
            List<CustomFeature> levelFeatures=getFeaturesForLevel(race.levels,totalLevel);
            //if features at this level.
            if (levelFeatures!=null) {
                if (levelFeatures.size()>0) {
                    //Push them.
                    pushFeatureListToStack(levelFeatures);
                }
            }
        }

        //If there is no archetype yet, add a marker so archetype features are added once one is chosen.
        if (characterData.getArchetypeNameForClass(className).isEmpty()) {
            // This marker is pushed beneath the class level features. If one of those opens the
            // archetype menu, the marker runs afterward and finds the newly chosen archetype
            // through activeClass.
            newTracker = new FeatureTracker(new ArrayList<CustomFeature>());
            newTracker.position = -2468;
            featureStack.push(newTracker); //SELECT AN ARCHETYPE.
        }
        else {
            //Get features from archetype level.
            addArchetypeFeaturesForActiveClassToStack();
        }

        //Check levels.
        List<CustomFeature> levelFeatures=getFeaturesForLevel(selectedClass.levels,level);
        //if features at this level.
        if (levelFeatures!=null) {
            if (levelFeatures.size()>0) {
                //Push them.
                pushFeatureListToStack(levelFeatures);
            }
        }


        //If Need Skill Menu, add skill menu.
        if (proceedToMulticlassSkillMenu) {
            CustomFeature.CustomSkillMenu classSkillMenu = new CustomFeature.CustomSkillMenu();
            // Falls back to the ordinary class skills when no multiclass skill list is given.
            if ((selectedClass.multiclassSkills!=null)&&(selectedClass.multiclassSkills.size()>0)) {
                classSkillMenu.skills = selectedClass.multiclassSkills;
            }
            else {
                classSkillMenu.skills = selectedClass.classSkills;
            }
            classSkillMenu.selections = new CustomCondition.CustomConditionValue(Integer.toString(selectedClass.multiclassSkillCount));
            List<CustomFeature> skillsList=new ArrayList<>();
            skillsList.add(classSkillMenu);
            pushFeatureListToStack(skillsList);
        }

        processFeatureStack(); //Begin processing the stack.
    }

    /**
     * Returns true only when features were pushed. It reads activeClass, so it acts on whichever
     * class the last level-up or creation choice set.
     */
    public boolean addArchetypeFeaturesForActiveClassToStack() {
        CustomClass.CustomArchetype archetype = getCustomArchetypeByName(characterData.getArchetypeNameForClass(activeClass), activeClass);
        int level = getCharacter().customData.getClassLevel(activeClass);



        //Update caster level in case the archetype changes it.
        getCharacter().updateCasterLevel();

        if (archetype!=null) {
            if (level>0) {
                List<CustomFeature> archetypeFeatures = getFeaturesForLevel(archetype.levels,level);

                //Archetype features must be added to the feature stack.
                if (archetypeFeatures != null) {
                    if (archetypeFeatures.size() > 0) {
                        //Push them.
                        pushFeatureListToStack(archetypeFeatures);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void finishLevelUpProcess() {
        if (fragmentActivity!=null) {
            getCharacter().spellList.updateSpellsPerLevelAndChangeRemaining(false);
            ((MainActivity)fragmentActivity).updateAllFragments();
        }
    }

    /**
     * Returns whether a multiclass skill menu is needed, meaning multiclassSkillCount is above 0.
     * A null class adds nothing and returns false.
     */
    public boolean applyMulticlass(CustomClass c) {

        if (c==null) {
            return false;
        }

        //Armor
        characterData.addArmorProficiencies(c.multiclassArmor);
        //Weapons
        characterData.addWeaponProficiencies(c.multiclassWeapons);
        //Tools
        characterData.addToolProficiencies(c.multiclassTools);
        //Languages
        characterData.addLanguagesKnown(c.multiclassLanguages);
        //Add Saving Throw Proficiencies
        if (c.multiclassSaves!=null) {
            for (int x = 0; x < c.multiclassSaves.length; x++) {
                if (c.multiclassSaves[x]) {
                    characterData.abilityScores.setSave(x, true);
                }
            }
        }

        if (c.multiclassSkillCount>0) {
            return true;
        }

        return false;
    }

    /** FEATURE STACK ALGORITHMS **/

    public void featureStackLog() {
        if (featureStack!=null) {
            for (int x=0; x<featureStack.size();x++) {
                FeatureTracker f=featureStack.get(x);
                if (f!=null) {
                    if ((f.featureList!=null)&&(f.featureList.size()>0)) {
                        for (int y=0;y<f.featureList.size();y++) {
                            Log.i("Stack"+x, f.featureList.get(y).name+" : "+f.position);
                        }
                    }
                    else {
                        Log.i("Stack"+x, "Empty:"+f.position);
                    }
                }
            }
        }
        Log.i("StackEnd", "_");
    }

    /**
     * Runs one step of the top tracker and tells processFeatureStack whether to keep looping. True
     * means carry on. False means either a dialog is now waiting for an answer or the stack is
     * empty. In both cases the loop stops until a dialog callback calls processFeatureStack again.
     */
    public boolean performNextFeatureOnStack() {
        if ((featureStack!=null) && (featureStack.size()>0)) {
            FeatureTracker tracker=featureStack.peek();
            // A finished tracker is popped here. Marker trackers never match this test, even
            // though their lists are empty, because their negative position is below the list size
            // of 0.
            if ((tracker==null) || (tracker.featureList==null) || (tracker.position>=tracker.featureList.size())) {
                featureStack.pop();
                return performNextFeatureOnStack();
            }
            else {
                if (tracker.position>=0 ) {
                    // The feature's result is passed straight back to the loop. A feature that
                    // opens a dialog returns false and stops the loop with position already moved
                    // past it, so the resumed pass starts at the next entry of this list.
                    boolean x = tracker.featureList.get(tracker.position).performFeatureChange(this); //Do the thing.
                    tracker.position++;
                    return x;
                }
                else {
                    //Pop this feature off the stack, we're done with it.
                    featureStack.pop();
                    // Negative positions are control markers pushed with empty lists. -1234 drops
                    // one shared variable map. -2468 adds archetype features for activeClass.
                    // -3702 opens the hit points dialog and pauses the stack. -4936 ends a
                    // level-up. Each marker is popped before it acts, so it fires exactly once.
                    if (tracker.position < 0) { //Special markers.
                        if (tracker.position == -1234) {
                            //Get rid of variable stack.
                            if ((sharedVariableStack!=null) && (sharedVariableStack.size()>0)) {
                                // Pairs with the push in pushSharedClassFeatureToStack and
                                // pushSharedClassFeatureMenuToStack. The marker sits beneath the
                                // shared list, so the map stays visible until every feature above
                                // it has run. With no map left to drop, the method returns true
                                // and the loop simply continues.
                                sharedVariableStack.pop();
                            }
                            else {
                                //Fail! Just return.
                                return true;
                            }
                            return performNextFeatureOnStack(); //No actions. Just skip.
                        }
                        else if (tracker.position == -2468) {
                            //New Archetype Has Been Added. Add its features.
                            addArchetypeFeaturesForActiveClassToStack();
                        }
                        else if (tracker.position == -3702) {
                            // The stack resumes when applyCustomGainHitPointsSelections calls
                            // processFeatureStack. The -4936 marker below this one then ends the
                            // level-up.
                            showCustomGainHitPointsDialog();
                            return false; //Pause stack until finished.
                        }
                        else if (tracker.position == -4936) {
                            finishLevelUpProcess();
                        }
                    }
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The processing flag keeps a second loop from starting. An apply method can be reached from
     * inside performFeatureChange, for example when a recorded menu is auto-applied during
     * creation. Its processFeatureStack call then does nothing, and the outer loop carries on with
     * whatever that apply method pushed.
     */
    public void processFeatureStack() {
        if (!processing) {
            processing=true;
            while (performNextFeatureOnStack()) { }
            processing=false;

            //If the feature stack is done, and we're in character creation. Move to next step.
            if ((featureStack.isEmpty() && creationManager.creating)) {
                // Steps that push features advance only here. A step that paused on a dialog
                // advances when a resumed pass leaves the stack empty while creating is still set.
                finishedCreationStep();
            }
        }
    }

    //Runs the stack until it is finished.
    public void performStartingFeatures(String raceName, String subraceName, String className, String backgroundName) {
        // Drains the stack without the processing guard or the creation step check. None of the
        // four name arguments is read.
        while (performNextFeatureOnStack()) { }
    }

    public void pushSharedClassFeatureToStack(String classFeatureName, HashMap<String,String>variables) {
        for (int x=0;x<sharedFeatures.size();x++) {
            if ((sharedFeatures.get(x).name).equalsIgnoreCase(classFeatureName)) {
                if (variables!=null) {
                    // The -1234 marker is pushed before the feature list, so it pops after the
                    // whole list has run and removes this map then. Without variables, no marker
                    // is pushed and the enclosing map stays on top. An unknown name pushes
                    // nothing.
                    sharedVariableStack.push(variables);
                    FeatureTracker clearVariables = new FeatureTracker(new ArrayList<CustomFeature>());
                    clearVariables.position = -1234;
                    featureStack.push(clearVariables); //Remove from the stack later. This is for putting the shared variables back.
                }
                pushFeatureListToStack((sharedFeatures.get(x)).featureList);
                return;
            }
        }
    }

    public void pushSharedClassFeatureMenuToStack(String classMenuName, HashMap<String,String>variables) {
        for (int x=0;x<sharedFeatureMenus.size();x++) {
            if ((sharedFeatureMenus.get(x).name).equalsIgnoreCase(classMenuName)) {
                //Push Shared Variable List To Stack
                List<CustomFeature> tempList = new ArrayList<>();
                tempList.add(sharedFeatureMenus.get(x));
                //Push Variables To Stack If Any. Then Menu.
                if (variables!=null) {
                    sharedVariableStack.push(variables);
                    //Remove From Stack Later. This is for putting the shared variables back.
                    FeatureTracker clearVariables = new FeatureTracker(new ArrayList<CustomFeature>());
                    clearVariables.position = -1234;
                    featureStack.push(clearVariables);
                }
                // The menu goes above its marker, so the shared variables stay in place while the
                // menu and everything it pushes are processed.
                featureStack.push(new FeatureTracker(tempList));
                x=sharedFeatureMenus.size();
            }
        }
    }

    public void pushFeatureListToStack(List<CustomFeature> flist) {
        featureStack.push(new FeatureTracker(flist));
    }

    //Used to process menus and change the menu label to the chosen choice name.
    //If advancedFeatures is marked true on the menu, then there is special text toggling.

    //Also does some special character creation process tracking stuff.

    public void applyCustomMenuSelections(CustomFeature.CustomMenu menuData, List<String> selections, List<String> replacements) {

        //Just an extra reference. That way character creation doesn't have to be manually changed in all spots.
        character c=characterData;

        //If creating a character we want it to use the creation process character.
        if (creationManager.creating) {
            c = creationManager.getCharacter(); //Change reference.
            creationManager.addMenuSelections(menuData.name, selections, replacements,false);
        }

        // Push order is the reverse of run order. Replacement actions run first, then each chosen
        // entry's features starting from the last selection, and the menu's own effects run last.
        pushFeatureListToStack(menuData.effects); //Add the on purpose effects.

        //Add Selections (Replace at End).
        List<String> actualSelections = new ArrayList<String>();
        // When the menu was answered before, the stored list is extended in place. Selections
        // therefore build up across repeated answers under the same menu name.
        if (c.customData.menuSelections.containsKey(menuData.name.toLowerCase())) {
            actualSelections=c.customData.menuSelections.get(menuData.name.toLowerCase());
        }
        for (int x=0;x<selections.size();x++) {
            actualSelections.add(selections.get(x));

            CustomFeature.CustomMenuEntry choice=getEntryForCustomMenu(menuData,selections.get(x));
            if (choice!=null) {
                //Apply Universal Effects.
                if (choice.features.size()>0) {
                    pushFeatureListToStack(choice.features);
                }
            }
        }
        for (int x=0;x<replacements.size();x++) {
            // remove(Object) drops only the first matching name.
            actualSelections.remove(replacements.get(x));

            CustomFeature.CustomMenuEntry choice=getEntryForCustomMenu(menuData,replacements.get(x));
            if (choice!=null) {
                //Apply Replacement Effects.
                if (choice.replacementActions.size()>0) {
                    pushFeatureListToStack(choice.replacementActions);
                }
            }
        }
        // Selections are keyed by lowercase menu name. A menu with an empty name is applied but
        // not stored.
        if (!menuData.name.isEmpty()) {
            c.customData.menuSelections.put(menuData.name.toLowerCase(), actualSelections);
        }

        //Apply Advanced Text Stuff Here (If Requested)
        if (menuData.advancedFeatures && menuData.useEntryPreviewText) {
            //Add Text
            for (int x=0;x<selections.size();x++) {

                CustomFeature.CustomMenuEntry choice=getEntryForCustomMenu(menuData,selections.get(x));
                if (choice!=null) {

                    String previewText = "";

                    if (menuData.useBullet) {
                        previewText += "\u2022 ";
                    }
                    if (menuData.prefixWithEntryName) {
                        previewText += choice.getName() + menuData.prefixSeperator;
                    }
                    previewText += choice.previewText.getString(this) + "\n";

                    //Append note to description.
                    c.noteList.appendNote(0,previewText);

                }
            }
            if (menuData.removeFeatureTextIfReplaced) {
                for (int x=0;x<replacements.size();x++) {

                    CustomFeature.CustomMenuEntry choice = getEntryForCustomMenu(menuData, replacements.get(x));
                    if (choice != null) {
                        //Apply Removal of Text

                        String previewText = "";

                        if (menuData.useBullet) {
                            previewText += "\u2022 ";
                        }
                        if (menuData.prefixWithEntryName) {
                            previewText += choice.getName() + menuData.prefixSeperator;
                        }
                        // This text is built exactly like the appended preview so that
                        // replacePartOfNote can find it. If one format changes without the other,
                        // the old text stays in the note.
                        previewText += choice.previewText.getString(this) + "\n";

                        //Remove text from description.
                        c.noteList.replacePartOfNote(0, previewText, "");
                    }
                }
            }
        }

        processFeatureStack(); //Start Processing Stack Again.
    }

    public void applyCustomSkillMenuSelections(CustomFeature.CustomSkillMenu menuData, List<String> selections) {

        // The array position is the skill index passed to setSkill. Selections must match these
        // lowercase strings exactly, since contains is case-sensitive.
        String skillTagList[] = {"athletics","acrobatics","sleight of hand","stealth","arcana","history","investigation","nature","religion","animal handling","insight","medicine","perception","survival","deception","intimidation","performance","persuasion"};

        //Just an extra reference. That way character creation doesn't have to be manually changed in all spots.
        character c=characterData;
        //If creating a character we want it to use the creation process character.
        if (creationManager.creating) {
            c = creationManager.getCharacter(); //Change reference.
            creationManager.addSkillMenuSelections(selections,false);
        }

        for (int x=0;x<skillTagList.length;x++) {
            if (selections.contains(skillTagList[x])) {
                c.skillInfo.setSkill(x, true);
                if (menuData.doubleProficiency) {
                    c.skillInfo.setDouble(x,true);
                }
            }
        }

        processFeatureStack(); //Start Processing Stack Again.
    }

    public void addArchetype(CustomClass.CustomArchetype archetype) {
        if (archetype!=null) {
            if (creationManager.creating) {
                creationManager.addArchetypeSelection(archetype.name,archetype.className,false);
                creationManager.getCharacter().creationArchetype=archetype;
            }
            else {
                characterData.setArchetypeForClass(archetype);
            }
        }
        else {
            Log.i("Add Archetype","Archetype is NULL");
        }
    }

    public void applyCustomAlertDialogChoice(CustomFeature.CustomFeatureDialog customFeatureDialog, boolean acceptAction) {
        //If creationManager.
        if (creationManager.creating) {
            creationManager.addFeatureDialogChoice(customFeatureDialog.text, acceptAction);
        }

        //Add the Feature List Choice
        if (acceptAction) {
            pushFeatureListToStack(customFeatureDialog.acceptFeatures);
        }
        else {
            pushFeatureListToStack(customFeatureDialog.declineFeatures);
        }

        processFeatureStack(); //Start Processing Stack Again.
    }

    public void applyCustomAbilityIncreaseDialogSelections(List<String> selections) {

        //Just an extra reference. That way character creation doesn't have to be manually changed in all spots.
        character c=characterData;
        //If creating a character we want it to use the creation process character.
        if (creationManager.creating) {
            c = creationManager.getCharacter(); //Change reference.
            creationManager.addAbilityIncreaseDialogChoice(selections,false);
        }

        //If two abilities are selected, +1 to each, otherwise +2 to the selected Ability
        int increaseValue=2;
        if (selections.size()==2) {
            increaseValue=1;
        }

        for (int x=0;x<6;x++) {
            // Selections are ability indices written as "0" to "5". Exactly two picks get +1 each;
            // any other count gives each pick +2. Every increase is capped by that ability's
            // abilityScoreMaximum.
            if (selections.contains(Integer.toString(x))) {
                c.abilityScores.increaseScore(x,increaseValue,c.customData.abilityScoreMaximum[x]);
            }
        }

        processFeatureStack(); //Start Processing Stack Again.
    }

    public void applyCustomFeatMenuSelections(List<String> selections) {
        //If Feat, applies the Feat's traits to the character.

        //Just an extra reference. That way character creation doesn't have to be manually changed in all spots.
        character c=characterData;
        //If creating a character we want it to use the creation process character.
        if (creationManager.creating) {
            c = creationManager.getCharacter(); //Change reference.
            if (selections.size()>0) {
                creationManager.addFeatMenuSelection(selections.get(0), false);
            }
        }

        // Only a single pick is applied. An empty or multi-item list just resumes the stack.
        if (selections.size()==1) {
            c.customData.feats.add(selections.get(0));
            CustomFeature.CustomFeat featChoice=getCustomFeatByName(selections.get(0));
            if (featChoice!=null) {
                //Apply Universal Effects.
                if (featChoice.features.size()>0) {
                    pushFeatureListToStack(featChoice.features);
                }
                if (featChoice.previewAsFeatureText) {
                    //Add Text
                    String previewText = "";
                    previewText += "\u2022 ";
                    previewText += featChoice.getName() + ": ";

                    previewText += featChoice.previewText.getString(this) + "\n";

                    //Append note to description.
                    c.noteList.appendNote(0,previewText);
                }
            }
        }

        processFeatureStack(); //Start Processing Stack Again.
    }

    public void applyCustomEquipmentSelections(CustomClass customClass, List<Integer> menuSelections, List<String> weaponSelections) {

        // menuSelections is indexed by position in customClass.equipment and holds the chosen
        // entry index for each SelectEquipment there. weaponSelections holds one name for each
        // weapon entry that needs a choice, in the order the loop below meets them.
        creationManager.addGearMenuSelections(customClass.name,menuSelections,weaponSelections);

        //Lets Carve up all the selections brought by the player. Sort them into their very own lists.
        List<CustomClass.WeaponEquipment> weapons=new ArrayList<>(); //In case there are multiple weapons.
        List<CustomClass.ArmorEquipment> armor=new ArrayList<>(); //In case there are multiple armors.
        List<CustomClass.Equipment> extras = new ArrayList<>(); //Any other items.

        List<Integer> weaponButtonMatches = new ArrayList<>(); //Used to figure out which weapon selection goes with which button.
        int buttonSelectionsCount=0; //Used to track the place in the buttonselections list.

        //Go through equipment list.
        for (int x=0;x<customClass.equipment.size();x++) {
            if (customClass.equipment.get(x) instanceof CustomClass.WeaponEquipment) {
                weapons.add((CustomClass.WeaponEquipment)customClass.equipment.get(x));
                if (((CustomClass.WeaponEquipment)customClass.equipment.get(x)).weaponChoice()) {
                    weaponButtonMatches.add(buttonSelectionsCount);
                    buttonSelectionsCount++;
                }
            }
            else if (customClass.equipment.get(x) instanceof CustomClass.ArmorEquipment) {
                armor.add((CustomClass.ArmorEquipment)customClass.equipment.get(x));
            }
            else if (customClass.equipment.get(x) instanceof CustomClass.SelectEquipment){
                CustomClass.SelectEquipment selectEquipment=(CustomClass.SelectEquipment)customClass.equipment.get(x);
                for (int y=0;y<selectEquipment.entries.size();y++){
                    if (selectEquipment.entries.get(y) instanceof CustomClass.WeaponEquipment) {
                        //If the value selected on the key from the last menu is the selected button.
                        if ((menuSelections.size()>x)&&(menuSelections.get(x)==y)) {
                            // An entry counts only when the saved choice for equipment slot x is
                            // y. With no saved choice for x, the whole select is skipped.
                            weapons.add((CustomClass.WeaponEquipment)selectEquipment.entries.get(y));
                            if (((CustomClass.WeaponEquipment)selectEquipment.entries.get(y)).weaponChoice()) {
                                weaponButtonMatches.add(buttonSelectionsCount);
                                buttonSelectionsCount++;
                            }
                        }
                        else if (((CustomClass.WeaponEquipment)selectEquipment.entries.get(y)).weaponChoice()) {
                            // The menu also has a button for an option not chosen, so it takes a place.
                            buttonSelectionsCount++;
                        }
                    }
                    else if (selectEquipment.entries.get(y) instanceof CustomClass.SelectEquipment) {
                        CustomClass.SelectEquipment selectEquipment2=(CustomClass.SelectEquipment)selectEquipment.entries.get(y);
                        for (int z=0;z<selectEquipment2.entries.size();z++){
                            if (selectEquipment2.entries.get(z) instanceof CustomClass.WeaponEquipment) {
                                //If the value selected on the key from the last menu is the selected button.
                                if ((menuSelections.size()>x)&&(menuSelections.get(x)==y)) {
                                    // Inside a nested select, choosing y takes every entry of that
                                    // inner select, not just one of them.
                                    weapons.add((CustomClass.WeaponEquipment)selectEquipment2.entries.get(z));
                                    if (((CustomClass.WeaponEquipment)selectEquipment2.entries.get(z)).weaponChoice()) {
                                        weaponButtonMatches.add(buttonSelectionsCount);
                                        buttonSelectionsCount++;
                                    }
                                }
                                else if (((CustomClass.WeaponEquipment)selectEquipment2.entries.get(z)).weaponChoice()) {
                                    buttonSelectionsCount++;
                                }
                            }
                            else {
                                //If the value selected on the key from the last menu is the selected button.
                                if ((menuSelections.size()>x)&&(menuSelections.get(x)==y)) {
                                    if (selectEquipment2.entries.get(z) instanceof CustomClass.ArmorEquipment) {
                                        armor.add((CustomClass.ArmorEquipment)selectEquipment2.entries.get(z));
                                    }
                                    else if (selectEquipment2.entries.get(z) instanceof CustomClass.SelectEquipment) {
                                        //Do Nothing. Deeper nested selections are not supported.
                                    }
                                    else if (selectEquipment2.entries.get(z)!=null) {
                                        //Add to extras.
                                        extras.add((CustomClass.Equipment)selectEquipment2.entries.get(z));
                                    }
                                }
                            }
                        }
                    }
                    else {
                        //If the value selected on the key from the last menu is the selected button.
                        if ((menuSelections.size() > x) && (menuSelections.get(x) == y)) {
                            if (selectEquipment.entries.get(y) instanceof CustomClass.ArmorEquipment) {
                                armor.add((CustomClass.ArmorEquipment) selectEquipment.entries.get(y));
                            } else if (selectEquipment.entries.get(y) != null) {
                                //Add to extras.
                                extras.add((CustomClass.Equipment)selectEquipment.entries.get(y));
                            }
                        }
                    }
                }
            }
            else if (customClass.equipment.get(x)!=null) {
                extras.add((CustomClass.Equipment)customClass.equipment.get(x));
            }
        }

        //Check if Shield. If shield, remove and delegate. If armor still, continue.
        CustomClass.ArmorEquipment shieldArmor=null;
        // Only the first armor whose name contains "shield" is split off. It becomes a flat
        // shieldBonus of 2.
        for (int x=0;x<armor.size();x++) {
            if (armor.get(x).name.toLowerCase().contains("shield")) {
                shieldArmor=armor.get(x);
                armor.remove(x);
                x=armor.size();
            }
        }

        //Set Armor.
        if (armor.size()>=1) {
            // Only the first remaining armor sets the armor values, and only when the race or
            // subrace did not set creationArmor to false. Any further armor is only listed in the
            // notes.
            if (getCharacter().creationArmor) {
                setStartingArmor(armor.get(0).name);
            }
        }
        //Add Shield if there is a shield.
        if (shieldArmor!=null) {
            getCharacter().shieldBonus=2;
        }


        //Set Weapons. Need to correct for weapon choice.
        List<String> weaponStringsForMatching=new ArrayList<>();
        List<String> weaponStringsForNotetaking=new ArrayList<>();
        int weaponChoiceBeingMatched=0;
        for (int x=0;x<weapons.size();x++) {
            //If this item requires a choice, get it from the button's results.
            if (weapons.get(x).weaponChoice()) {
                // The nth weapon that needs a choice takes the nth button result. A missing result
                // is logged and skipped, but the counter still advances so later weapons keep
                // their buttons.
                if ((weaponChoiceBeingMatched<weaponButtonMatches.size()) && (weaponButtonMatches.get(weaponChoiceBeingMatched)<weaponSelections.size())) {
                    weaponStringsForMatching.add(weaponSelections.get(weaponButtonMatches.get(weaponChoiceBeingMatched)));
                    weaponStringsForNotetaking.add(weaponSelections.get(weaponButtonMatches.get(weaponChoiceBeingMatched)));
                }
                else {
                    Log.i("Weapon Error","Button data not found");
                }
                weaponChoiceBeingMatched++;
            }
            else {
                weaponStringsForMatching.add(weapons.get(x).name);
                weaponStringsForNotetaking.add(weapons.get(x).getName());
            }
        }
        setStartingWeapons(weaponStringsForMatching);


        //Armor
        for (int x=0;x<armor.size();x++) {
            creationManager.getCharacter().noteList.appendNote(5,armor.get(x).getName()+"\n");
        }


        if (shieldArmor!=null) {
            creationManager.getCharacter().noteList.appendNote(5,shieldArmor.getName()+"\n");
        }


        //Weapons
        for (int x=0;x<weaponStringsForNotetaking.size();x++) {
            creationManager.getCharacter().noteList.appendNote(5,weaponStringsForNotetaking.get(x)+"\n");
        }

        //Extras
        for (int x=0;x<extras.size();x++) {
            creationManager.getCharacter().noteList.appendNote(5,extras.get(x).getName()+"\n");
        }

        //Background Equipment - pulled separately, because it might not be in the class.
        CustomBackground customBackground=getCustomBackgroundByName(creationManager.backgroundName);
        if (customBackground!=null) {
            for (int x=0;x<customBackground.equipment.size();x++) {
                creationManager.getCharacter().noteList.appendNote(5,customBackground.equipment.get(x)+"\n");
            }
        }

        finishedCreationStep();
    }

    //Sets the health from the gain hit points dialog. During creation the choices are saved in the creation manager.

    public void applyCustomGainHitPointsSelections(int hpGain, int hpDieChoice, int hpBonusChoice) {
        //Just an extra reference. That way character creation doesn't have to be manually changed in all spots.
        character c=characterData;
        //If creating a character we want it to use the creation process character.
        if (creationManager.creating) {
            c = creationManager.getCharacter(); //Change reference.
            creationManager.addGainHitPointsSelections(hpDieChoice,hpBonusChoice);
        }

        c.maxHealth=hpGain;
        c.currentHealth=hpGain;

        processFeatureStack();
    }

    //Special Action - Shows Custom Menu
    public boolean showCustomMenu(CustomFeature.CustomMenu menuData) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomMenuDialog customMenuDialog=new CustomMenuDialog();
        customMenuDialog.customManager=this;
        customMenuDialog.menuData=menuData;

        Log.i("Menu","Start");

        //If creationManager.
        if (creationManager.creating) {
            List<CharacterCreationManager.MenuTracker> menuList = creationManager.getCurrentMenuList();
            if (menuList == null) {
                return false;
            }
            Log.i("Menu","2nd");
            //Apply Automatically If These Conditions Are Met.
            if ((creationManager.menuCount < menuList.size() && (menuList.get(creationManager.menuCount).menuName.equalsIgnoreCase(menuData.name)))) {
                // Replay needs the record at menuCount to carry the same menu name. Auto-applying
                // goes through applyCustomMenuSelections, which records again and moves menuCount
                // forward. Returning true keeps the stack loop going.
                if (creationManager.menuCount<creationManager.targetMenu) {
                    Log.i("Menu","Auto Select");
                    applyCustomMenuSelections(menuData, menuList.get(creationManager.menuCount).selections,menuList.get(creationManager.menuCount).replacements);
                    return true;
                }
                else {
                    Log.i("Menu","Preselections");
                    //Preselect selection.
                    customMenuDialog.preselected = menuList.get(creationManager.menuCount).selections;
                    customMenuDialog.prereplaced = menuList.get(creationManager.menuCount).replacements;
                }
            }
            else {
                customMenuDialog.preselected = new ArrayList<>();
                customMenuDialog.prereplaced = new ArrayList<>();
            }
        }
        else {
            Log.i("I have no idea","why");
        }

        //Finally, Show Dialog Fragment.
        customMenuDialog.show(fm, "custom_menu_dialog");

        // False stops the stack loop until the dialog's answer calls an apply method.
        return false;
    }

    //Special Action - Shows Custom Skill Menu

    public boolean showSkillMenu(CustomFeature.CustomSkillMenu menuData) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomSkillMenuDialog customSkillMenuDialog=new CustomSkillMenuDialog();
        customSkillMenuDialog.customManager=this;
        customSkillMenuDialog.menuData=menuData;

        //If creationManager.
        if (creationManager.creating) {
            List<String> skillList = creationManager.getCurrentSkillList();
            if (skillList==null) {
                return false;
            }
            //Apply Automatically If These Conditions Are Met.
            if (creationManager.menuCount<creationManager.targetMenu) {
                // There is no name check here, because getCurrentSkillList already matched the
                // record at menuCount as a skill menu.
                applyCustomSkillMenuSelections(menuData, skillList);
                return true;
            }
            else {
                customSkillMenuDialog.preselected = skillList;
            }
        }

        //Finally, Show Dialog Fragment.
        customSkillMenuDialog.show(fm, "custom_skill_menu_dialog");

        return false;
    }

    //Special Action - Select Your Archetype
    public boolean showArchetypeMenu() {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomArchetypeMenuDialog customArchetypeMenuDialog =new CustomArchetypeMenuDialog();
        customArchetypeMenuDialog.customManager=this;
        customArchetypeMenuDialog.className=activeClass;

        if (creationManager.creating) {
            List<CharacterCreationManager.MenuTracker> menuList = creationManager.getCurrentMenuList();
            if (menuList == null) {
                return false;
            }
            //Apply Automatically If These Conditions Are Met.
            if ((creationManager.menuCount < menuList.size() && (menuList.get(creationManager.menuCount).menuName.equalsIgnoreCase("archetype_" + activeClass)))) {
                // The archetype is replayed or preselected only from a record holding exactly one
                // name.
                if ((menuList.get(creationManager.menuCount).selections.size() == 1)) {
                    if (creationManager.menuCount<creationManager.targetMenu) {
                        addArchetype(getCustomArchetypeByName(menuList.get(creationManager.menuCount).selections.get(0), activeClass));
                        return true;
                    }
                    else {
                        customArchetypeMenuDialog.preselected = getCustomArchetypeByName(menuList.get(creationManager.menuCount).selections.get(0), activeClass);
                    }
                }
            }
        }
        //Finally, Show Dialog Fragment.
        customArchetypeMenuDialog.show(fm, "custom_archetype_menu_dialog");

        return false;
    }

    //Special Action - Shows Custom Dialog Menu
    public boolean showCustomAlertDialog(CustomFeature.CustomFeatureDialog data) {

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomAlertDialog customAlertDialog=new CustomAlertDialog();
        customAlertDialog.customManager=this;
        customAlertDialog.customFeatureDialog=data;

        //If creationManager.
        if (creationManager.creating) {
            List<CharacterCreationManager.MenuTracker> menuList = creationManager.getCurrentMenuList();
            if (menuList == null) {
                return false;
            }
            //Apply Automatically If These Conditions Are Met.
            if ((creationManager.menuCount < menuList.size() && (menuList.get(creationManager.menuCount).menuName.equalsIgnoreCase(data.text)))) {
                // Records here are keyed by the dialog text. A single recorded "true" or "false"
                // is replayed when below targetMenu; otherwise the dialog opens in creation mode.
                if ((menuList.get(creationManager.menuCount).selections.size() == 1)) {
                    if (creationManager.menuCount<creationManager.targetMenu) {
                        applyCustomAlertDialogChoice(data, Boolean.parseBoolean(menuList.get(creationManager.menuCount).selections.get(0)));
                        return true;
                    }
                }
            }
            customAlertDialog.creation=true;
        }

        //Finally, Show Dialog Fragment.
        customAlertDialog.show(fm, "custom_alert_dialog");

        return false;
    }

    //Special Action - Increase Ability Score.
    public void showCustomAbilityScoreImprovementDialog() {

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomAbilityIncreaseDialog customAbilityIncreaseDialog=new CustomAbilityIncreaseDialog();
        customAbilityIncreaseDialog.customManager=this;

        //Finally, Show Dialog Fragment.
        customAbilityIncreaseDialog.show(fm, "increase_ability_score_dialog");
    }

    //Special Action - Add Feat
    public boolean showCustomFeatMenu(boolean showHalfFeats) {

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        CustomFeatMenuDialog customFeatMenuDialog=new CustomFeatMenuDialog();
        customFeatMenuDialog.customManager=this;
        customFeatMenuDialog.increaseAbility=showHalfFeats;

        if (creationManager.creating) {
            Log.i("Feat Menu",""+creationManager.progress);
            // Feat menus are recorded only in step 8. Elsewhere during creation the choice is
            // deferred by the count below.
            if (creationManager.progress==8) {
                List<CharacterCreationManager.MenuTracker> menuList = creationManager.getCurrentMenuList(); //Gets all featmenu options.
                if (menuList == null) {
                    return false;
                }
                //Apply Automatically If These Conditions Are Met.
                if ((creationManager.menuCount < menuList.size() && (menuList.get(creationManager.menuCount).menuName.equalsIgnoreCase("featmenu")))) {
                    if (creationManager.menuCount<creationManager.targetMenu) {
                        applyCustomFeatMenuSelections(menuList.get(creationManager.menuCount).selections);
                        return true;
                    }
                    else {
                        customFeatMenuDialog.preselected = menuList.get(creationManager.menuCount).selections;
                    }
                }
            }
            else {
                // Outside step 8, a feat choice is only counted and the stack continues. The count
                // lives on the snapshot, so stepping back undoes it along with the pop.
                creationManager.getCharacter().creationFeatSelections++;
                return true;
            }
        }

        //Finally, Show Dialog Fragment.
        customFeatMenuDialog.show(fm, "custom_feat_menu_dialog");

        return false;
    }

    public void showCustomGainHitPointsDialog() {

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();

        CustomClass customClass=getCustomClassByName(activeClass);

        if (customClass==null) {
            Log.i("Hit Points","Class Not Found");
            return;
        }

        CustomGainHitPointsDialog customGainHitPointsDialog = new CustomGainHitPointsDialog();
        customGainHitPointsDialog.customManager = this;
        customGainHitPointsDialog.hitDieSize=customClass.hitDie;

        //If creationManager.
        if (creationManager.creating) {
            // Only values of -10 or more count as recorded choices.
            if (creationManager.hitPointsHitDieValue>=-10) {
                customGainHitPointsDialog.preselectedHitDie=creationManager.hitPointsHitDieValue;
            }
            if (creationManager.hitPointsMiscBonusValue>=-10) {
                customGainHitPointsDialog.preselectedMiscBonus=creationManager.hitPointsMiscBonusValue;
            }
            // During creation the dialog is given zero as the previous Con modifier and misc
            // bonus.
            customGainHitPointsDialog.lastConMod=0;
            customGainHitPointsDialog.lastMiscBonus=0;
        }
        else {
            customGainHitPointsDialog.levelUp = true;
            customGainHitPointsDialog.lastConMod=prelevelConMod;
            customGainHitPointsDialog.lastMiscBonus=prelevelMiscHPMod;
        }

        //Finally, Show Dialog Fragment.
        customGainHitPointsDialog.show(fm, "custom_gain_hit_points_dialog");


    }

    //Returns the character data, which may be a new character during the creation process. Looks at the character creation manager, first.

    public character getCharacter() {
        // During creation, features and dialogs change the snapshot on top of characterList, never
        // the saved character, until the summary is accepted.
        if ((creationManager!=null) && (creationManager.creating) ) {
            return creationManager.getCharacter();
        }
        return characterData;
    }

    //Adds all the AbilityScoreBonuses For a Race and Subrace to a list.
    public List<CustomRace.AbilityScoreBonus> getAbilityScoreBonusesforRaceAndSubrace(String rname, String subrace) {
        // Takes the first race with the given name, then the first subrace whose name and race
        // both match, case-insensitively. Race bonuses come before subrace bonuses in the list.
        List<CustomRace.AbilityScoreBonus> bonusList=new ArrayList<>();
        for (int x=0;x<races.size();x++) {
            if (races.get(x).name.equalsIgnoreCase(rname)) {
                bonusList.addAll(races.get(x).getAbilityScores());
                x=races.size(); //End For Loop.
            }
        }

        for (int x=0;x<subraces.size();x++) {
            if ((subraces.get(x).name.equalsIgnoreCase(subrace))&&(subraces.get(x).race.equalsIgnoreCase(rname))) {
                bonusList.addAll(subraces.get(x).getAbilityScores());
                x=subraces.size(); //End For Loop.
            }
        }

        return bonusList;
    }

    /**
     * Returns the variable that is associated with the string.
     * @param string The key used to find the associated string.
     * @return The value, or empty string if it is not found.
     */

    public String getSharedVariable(String string) {
        // Only the innermost map is searched. While a nested shared feature is active, the
        // variables of any outer one are hidden.
        if ((sharedVariableStack.size()>0) && (sharedVariableStack.peek().containsKey(string))) {
            return sharedVariableStack.peek().get(string);
        }
        return "";
    }

    /**
     * Gets the shared/expected number of replacments for a replacement menu.
     * @param i The default count if no shared variable has been stored.
     * @return (int) returns #replace
     */

    public int getMenuReplacementCount(int i) {
        String x=getSharedVariable("replace");
        if (!x.isEmpty()) {
            try {
                int a = Integer.parseInt(x);
                // Only a positive shared value overrides the default. Zero, a negative number or
                // non-numeric text falls back to i.
                if (a > 0) {
                    return a;
                }
            }
            catch (Exception e) {

            }
        }
        return i;
    }

    /**
     * Gets the shared/expected number of selections for a selection menu.
     * @param i The default count if no shared variable has been stored.
     * @return (int) returns #selection
     */
    public int getMenuSelectionCount(int i) {
        String x=getSharedVariable("selections");
        if (!x.isEmpty()) {
            try {
                int a = Integer.parseInt(x);
                // Zero is accepted here, unlike for the replacement count, so a shared variable
                // can ask for no selections.
                if (a >= 0) {
                    return a;
                }
            }
            catch (Exception e) {

            }
        }
        return i;
    }


    //Get a list of features for a current level.
    public List<CustomFeature> getFeaturesForLevel(List<CustomClass.ClassLevel> levels, int level) {
        List<CustomFeature> levelFeatures = new ArrayList<CustomFeature>(); //List of Features for Level

        if (levels!=null) {

            // Sorts the caller's list in place. For example, levels [3,-1,1] become [-1,1,3].
            // Asking for level 3 returns level 3's features followed by the level -1 features.
            Collections.sort(levels); //Sort By Level, Lowest First.

            Log.i("LevelList","Size "+levels.size());
            for (int x=0; x<levels.size();x++) {
                Log.i("LevelList",x+" Level "+levels.get(x).level);
                if (levels.get(x).level==level) {
                    levelFeatures.addAll(levels.get(x).features); //Ideally, if all protocols are followed there should be only 1 with that level.
                }
                else if (levels.get(x).level>level) {
                    x=levels.size(); //End the loop.
                }
            }

            // A level -1 entry sorts first and holds features that are added on every query, after
            // the features for the matched level.
            if ((levels.size() > 0) && (levels.get(0).level == -1)) {
                levelFeatures.addAll(levels.get(0).features);
            }
        }
        else {
            Log.i("Features","LevelList is NULL");
        }

        return levelFeatures;
    }

    //Returns a list of weapons that a class is proficient with.
    public List<CustomWeapon> getListOfClassWeapons(CustomClass customClass) {
        // A class weapon string may hold several comma-separated names. "simple weapons" and
        // "martial weapons" expand to every weapon of type 1 or type 2. Any other name is retried
        // without a trailing "s", then without "es", so "Daggers" can match "Dagger".
        List<CustomWeapon> classWeaponList=new ArrayList<>();
        if (customClass!=null) {
            List<String> stringWeaponList=new ArrayList<>();
            for (int x=0;x<customClass.weapons.size();x++) {
                String string=customClass.weapons.get(x);
                if (string.contains(",")) {
                    stringWeaponList.addAll(new ArrayList<>(Arrays.asList(string.split(","))));
                }
                else {
                    stringWeaponList.add(string);
                }
            }
            for (int x=0;x<stringWeaponList.size();x++) {
                String weaponStringPreClean=stringWeaponList.get(x).trim();

                if (weaponStringPreClean.equalsIgnoreCase("simple weapons")) {
                    for (int y = 0;y<weapons.size();y++) {
                        CustomWeapon weapon=weapons.get(y);
                        if ((weapon.getType()==1)&&(!classWeaponList.contains(weapon))) {
                            classWeaponList.add(weapon);
                        }
                    }
                }
                else if (weaponStringPreClean.equalsIgnoreCase("martial weapons")) {
                    for (int y = 0;y<weapons.size();y++) {
                        CustomWeapon weapon=weapons.get(y);
                        if ((weapon.getType()==2)&&(!classWeaponList.contains(weapon))) {
                            classWeaponList.add(weapon);
                        }
                    }
                }
                else {
                    CustomWeapon customWeapon=getCustomWeaponByName(weaponStringPreClean);
                    if ((customWeapon==null)&&(weaponStringPreClean.substring(weaponStringPreClean.length() - 1).equalsIgnoreCase("s"))) {
                        //Try Again - Without the S!
                        customWeapon=getCustomWeaponByName(weaponStringPreClean.substring(0, weaponStringPreClean.length() - 1));
                        if ((customWeapon==null)&&(weaponStringPreClean.substring(weaponStringPreClean.length() - 2).equalsIgnoreCase("es"))) {
                            //Try Again - Without the ES!
                            customWeapon=getCustomWeaponByName(weaponStringPreClean.substring(0, weaponStringPreClean.length() - 2));
                        }
                    }
                    if ((customWeapon!=null) && (!classWeaponList.contains(customWeapon))) {
                        classWeaponList.add(customWeapon);
                    }
                }
            }
        }
        return classWeaponList;
    }
    /**
     * Builds text such as "Fighter 3, Wizard 2". Classes at level 0, or missing from the lists,
     * are left out.
     */
    public String getCharacterClassListAsString() {

        //Add To Class
        String listString="";
        for (int x=0;x<getCharacter().customData.classList.size();x++) {

            int level=getCharacter().customData.classList.get(x).level;

            if (level>0) {

                CustomClass reference = getCustomClassByName(getCharacter().customData.classList.get(x).className);

                if (reference!=null) {
                    //COMMA
                    if (listString.length()>0) {
                        listString+=", ";
                    }

                    //NAME
                    listString+=reference.getName()+" "+Integer.toString(level);
                }
            }
        }
        return listString;
    }

    //CALL WHEN UNARMED STRIKE DIE INCREASES.
    public void unarmedStrikeDamageHasChanged() {

        //Make the name into a list for duplicate checking.
        character c=getCharacter();

        List<String> unarmedStrikeWeaponNames=new ArrayList<>();
        unarmedStrikeWeaponNames.add("unarmed strike");

        for (int x=0;x<c.customData.classWeaponsUseUnarmedDamage.size();x++) {
            Log.i("Weap Class",x+": "+c.customData.classWeaponsUseUnarmedDamage.get(x));
            List<CustomWeapon> classWeapons=getListOfClassWeapons(getCustomClassByName(c.customData.classWeaponsUseUnarmedDamage.get(x)));
            for (int y=0;y<classWeapons.size();y++) {
                if (!unarmedStrikeWeaponNames.contains(classWeapons.get(y).name.toLowerCase())) {
                    unarmedStrikeWeaponNames.add(classWeapons.get(y).name.toLowerCase());
                }
            }
        }

        for (int x=0;x<c.weaponList.getWeaponCount();x++) {
            if (unarmedStrikeWeaponNames.contains(c.weaponList.getWeaponName(x).toLowerCase())) {
                //Check if Less, only then increase. This prevents overriding any user customization.
                if ((c.weaponList.getWeaponDieSize(x)*c.weaponList.getWeaponDieNumber(x))<(c.customData.unarmoredStrikeDieNumber*c.customData.unarmoredStrikeDieSize)) {
                    // The comparison uses the largest possible roll. 1d6 (6) is raised to 1d8 (8),
                    // but 2d4 (8) is kept, because 8 is not less than 8.
                    c.weaponList.setWeaponDieNumber(x, c.customData.unarmoredStrikeDieNumber);
                    c.weaponList.setWeaponDieSize(x, c.customData.unarmoredStrikeDieSize);
                }
            }
        }
    }

    //THIS IS TO CONVERT HARDCODED Character data, to Custom Character data.
    public void updateCharacterToUseCustomData() {

        // Maps the old code-based fields (backgroundCode, raceCode, subraceCode, classTracker,
        // featCode) onto customData names, using these resource arrays as lookup tables. Codes
        // outside an array are left unmapped. fragmentActivity must be set.
        String backgroundStrings[]=fragmentActivity.getResources().getStringArray(R.array.background_array);
        String raceStrings[]=fragmentActivity.getResources().getStringArray(R.array.race_array);
        String classNames[]=fragmentActivity.getResources().getStringArray(R.array.class_names_array);
        String subraceStrings[];
        List<String> menuSelections;
        List<Integer> tempList;

        //Modifies the character only if needed, for custom data use.
        character c=getCharacter();

        //First The Backgrounds
        if ((c.backgroundCode>=0)&&(c.backgroundCode<13)&&(backgroundStrings.length>c.backgroundCode)) {
            c.customData.background = backgroundStrings[c.backgroundCode];
        }

        //Then Setup Race
        if ((c.raceCode>=0)&&(c.raceCode<13)&&(raceStrings.length>c.raceCode)) {
            c.customData.race = raceStrings[c.raceCode];

            //Subraces, Mostly. But Some Stuff Here.

            if (c.raceCode==0) { //Dwarf
                //Subraces
                subraceStrings=fragmentActivity.getResources().getStringArray(R.array.dwarf_subraces_array);

                if (c.subraceCode==2) {
                    c.customData.subRace="Gray Dwarf";
                }
                else if ((c.subraceCode>=0)&&(c.subraceCode<subraceStrings.length)) {
                    c.customData.subRace=subraceStrings[c.subraceCode];

                    if (c.subraceCode==0) {
                        c.customData.hitPointsLevelUpBonus++;
                    }
                }
            }
            else if (c.raceCode==1) { //Elf
                //Subraces
                subraceStrings=fragmentActivity.getResources().getStringArray(R.array.elf_subraces_array);

                if ((c.subraceCode>=0)&&(c.subraceCode<subraceStrings.length)) {
                    c.customData.subRace=subraceStrings[c.subraceCode];
                }
            }
            else if (c.raceCode==2) { //Halfling
                //Subraces
                subraceStrings=fragmentActivity.getResources().getStringArray(R.array.halfling_subraces_array);

                if (c.subraceCode==2) {
                    c.customData.subRace="Ghostwise Halfling";
                }
                else if ((c.subraceCode>=0)&&(c.subraceCode<subraceStrings.length)) {
                    c.customData.subRace=subraceStrings[c.subraceCode]+" Halfling";
                }
            }
            else if (c.raceCode==3) { //Human
                //Subraces
                if (c.subraceCode==0) {
                    c.customData.subRace="Human";
                }
                else if (c.subraceCode==1) {
                    c.customData.subRace="Human Variant";
                }
            }
            else if (c.raceCode==5) { //Gnome
                //Subraces
                subraceStrings=fragmentActivity.getResources().getStringArray(R.array.gnome_subraces_array);

                if ((c.subraceCode>=0)&&(c.subraceCode<subraceStrings.length)) {
                    c.customData.subRace=subraceStrings[c.subraceCode];
                }
            }
            else if (c.raceCode==6) { //Half-Elf
                //Subraces
                if (c.subraceCode==0) {
                    c.customData.subRace="Half-Elf";
                }
                else if (c.subraceCode==1) {
                    c.customData.subRace="Half-Elf Variant";
                }
            }
            else if (c.raceCode==8) { //Tiefling
                //Subraces
                if (c.subraceCode==0) {
                    c.customData.subRace="Tiefling";
                }
                else if (c.subraceCode==1) {
                    c.customData.subRace="Tiefling Variant";
                }
            }
            else if (c.raceCode==11) { //Genasi
                //Subraces
                subraceStrings=fragmentActivity.getResources().getStringArray(R.array.genasi_subraces_array);

                if ((c.subraceCode>=0)&&(c.subraceCode<subraceStrings.length)) {
                    c.customData.subRace=subraceStrings[c.subraceCode];
                }
            }
        }

        //Default extra attack info.
        boolean extraAttack=false;

        //Add Classes (As Well As Menu Info For Special Class Stuff)

        List<Integer> classList=c.classTracker.getClassList();

        for (int x=0;x<classList.size();x++) {

            //Check if a valid class index.
            if ((classList.get(x)>=0)&&(classList.get(x)<classNames.length)) {

                //If Class Found
                CustomClass customClass=getCustomClassByName(classNames[classList.get(x)]);
                if (customClass!=null) {

                    List<CustomClass.CustomArchetype> archetypesList=getUnsortedListOfBaseArchetypesForClass(customClass.name);

                    //Add Class
                    c.customData.addClass(customClass);

                    //Set Level
                    int maxLevel=c.classTracker.getClassLevel(classList.get(x));
                    c.customData.setClassLevel(customClass.name,maxLevel);

                    //Set Archetype
                    int archetype=c.classTracker.getArchetype(classList.get(x));
                    if ((archetype>=0)&&(archetype<archetypesList.size())) {
                        c.customData.setArchetypeForClass(archetypesList.get(archetype));
                    }

                    //Do Other Special Class Stuff
                    if (classList.get(x) == 1) { //Fighter. Extra Attack Applies At Fifth.

                        //Get Fighting Style
                        convertFightingStyleData(1);

                        if (maxLevel>=5) {
                            extraAttack=true;
                        }

                        //Combat Superiority for Battlemaster
                        if ((maxLevel>=3)&&(archetype==1)) {
                            convertCombatSuperiorityData();
                        }

                    }
                    else if (classList.get(x) == 2) { //Rogue
                        menuSelections = new ArrayList<String>();
                        String BARD_EXPERTISE[] = {"Athletics", "Acrobatics", "Sleight of Hand", "Stealth", "Arcana", "History", "Investigation", "Nature", "Religion", "Animal Handling", "Insight", "Medicine", "Perception", "Survival", "Deception", "Intimidation", "Performance", "Persuasion", "Thieves' Tools"};
                        tempList=c.classTracker.getFeatureList(2, 0);
                        if (c.customData.menuSelections.containsKey("expertise")) {
                            menuSelections=c.customData.menuSelections.get("expertise");
                        }
                        // Codes index the 19-entry list. An existing expertise list is extended in
                        // place, so bard and rogue picks end up in one list.
                        for (int y = 0; y < tempList.size(); y++) {
                            if ((tempList.get(y)>=0)&&(tempList.get(y)<19)) {
                                menuSelections.add(BARD_EXPERTISE[tempList.get(y)]);
                            }
                        }
                        if (menuSelections.size()>0) {
                            c.customData.menuSelections.put("expertise", menuSelections);
                        }
                    }
                    else if (classList.get(x) == 3) { //Wizard, For Extra Attack.
                        if (maxLevel>=6&&archetype==8) {
                            extraAttack=true;
                        }
                    }
                    else if (classList.get(x) == 4) { //Barb, For Extra Attack At Lvl 5
                        c.customData.addClassFeature("Unarmored Defense");
                        if (maxLevel>=5) {
                            extraAttack=true;
                        }
                        if (maxLevel>=20) {
                            c.setOrModifyAbilityScoreMax(true,0,24);
                            c.setOrModifyAbilityScoreMax(true,2,24);
                        }
                    }
                    else if (classList.get(x) == 5) { //Bard, For Expertise.
                        if (maxLevel>=3) {
                            menuSelections = new ArrayList<String>();
                            String ROGUE_EXPERTISE[] = {"Athletics", "Acrobatics", "Sleight of Hand", "Stealth", "Arcana", "History", "Investigation", "Nature", "Religion", "Animal Handling", "Insight", "Medicine", "Perception", "Survival", "Deception", "Intimidation", "Performance", "Persuasion", "Thieves' Tools"};
                            tempList = c.classTracker.getFeatureList(5, 0);
                            if (c.customData.menuSelections.containsKey("expertise")) {
                                menuSelections=c.customData.menuSelections.get("expertise");
                            }
                            for (int y = 0; y < tempList.size(); y++) {
                                if ((tempList.get(y)>=0)&&(tempList.get(y)<19)) {
                                    menuSelections.add(ROGUE_EXPERTISE[tempList.get(y)]);
                                }
                            }
                            if (menuSelections.size()>0) {
                                c.customData.menuSelections.put("expertise", menuSelections);
                            }
                        }
                        //Bard Archetypes
                        if (archetype==1&&maxLevel>=6) {
                            extraAttack = true;
                        }
                    }
                    else if (classList.get(x) == 6) { //Druid, For Circle Spells.
                        //Circle Spells
                        if (maxLevel>=2&&archetype==0) {

                            int circleCode=c.classTracker.getFeature(6,0,0);

                            String CIRCLE_SPELLS[]={"Arctic","Coast","Desert","Forest","Grassland","Mountain","Swamp","Underdark"};

                            if ((circleCode>=0)&&(circleCode<8)) {
                                c.customData.addClassFeature("Circle Spells - "+CIRCLE_SPELLS[circleCode]);
                            }
                        }
                    }
                    else if (classList.get(x) == 7) { //Monk, For Extra Attack At Lvl 5

                        c.customData.addClassFeature("Unarmored Defense");
                        c.customData.addClassToUseUnarmedDamage("monk");
                        c.customData.addClassToMeleeCanUseDex("monk");

                        //Set Die by level.
                        int bestDie=4;
                        // The die size starts at 4 and becomes 6 from level 5, 8 from level 11 and
                        // 10 from level 17. The result is stored in unarmoredStrikeDieSize.
                        if (maxLevel>=5) {
                            bestDie=6;
                            extraAttack=true;
                        }
                        if (maxLevel>=11) {
                            bestDie=8;
                        }
                        if (maxLevel>=17) {
                            bestDie=10;
                        }
                        c.customData.unarmoredStrikeDieSize=bestDie;

                        //Monk Archetypes
                        if (maxLevel>=3&&archetype==2) {
                            convertClassFeatureToCustomDataUsingList(7,1,new String[]{"Breath of Winter","Clench of the North Wind","Eternal Mountain Defense","Fangs of the Fire Snake","Fist of Four Thunders","Fist of Unbroken Air","Flames of the Phoenix","Gong of the Summit","Mist Stance","Ride the Wind","River of Hungry Flame","Rush of the Gale Spirits","Shape the Flowing River","Sweeping Cinder Strike","Water Whip","Wave of Rolling Earth"}, "elemental disciplines");
                        }
                    }
                    else if (classList.get(x) == 8) { //Paladin, For Extra Attack At Lvl 5
                        if (maxLevel>=2) {
                            convertFightingStyleData(8);
                        }
                        if (maxLevel>=5) {
                            extraAttack=true;
                        }
                    }
                    else if (classList.get(x) == 9) { //Ranger, for Fighting Style

                        if (maxLevel>=2) {
                            convertFightingStyleData(9);
                        }
                        if (maxLevel>=5) {
                            extraAttack=true;
                        }
                    }
                    else if (classList.get(x) == 10) { //Sorcerer, for Metamagic and Whatever
                        if (maxLevel>=3) {
                            convertClassFeatureToCustomDataUsingList(10,1,new String[]{"Careful Spell","Distant Spell","Empowered Spell","Extended Spell","Heightened Spell","Quickened Spell","Subtle Spell","Twinned Spell"}, "metamagic");
                        }

                        if (archetype==0) { //Extra HP/Level.
                            c.customData.hitPointsLevelUpBonus++;
                        }
                    }
                    else if (classList.get(x) == 11) { //Warlock - Eldritch Invocations, Pact Boon, and Mystic Arcanum.

                        if (maxLevel>=2) {
                            convertClassFeatureToCustomDataUsingList(11,1,new String[]{"Agonizing Blast","Armor of Shadows","Ascendant Step","Beast Speech","Beguiling Influence","Bewitching Whispers","Book of Ancient Secrets","Chains of Carceri","Devil's Sight","Dreadful Word","Eldritch Sight","Eldritch Spear","Eyes of the Rune Keeper","Fiendish Vigor","Gaze of Two Minds","Lifedrinker","Mask of Many Faces","Master of Myriad Forms","Minions of Chaos","Mire the Mind","Misty Visions","One with Shadows","Otherworldly Leap","Repelling Blast","Sculptor of Flesh","Sign of Ill Omen","Thief of Five Fates","Thirsting Blade","Visions of Distant Realms","Voice of the Chain Master","Whispers of the Grave","Witch Sight"}, "eldritch invocations");
                        }

                        if (maxLevel>=3) {
                            int pactCode=c.classTracker.getFeature(11,0,0);
                            if (pactCode==0) {
                                c.customData.addClassFeature("Pact of the Chain");
                            }
                            else if (pactCode==1) {
                                c.customData.addClassFeature("Pact of the Blade");
                            }
                            else if (pactCode==2) {
                                c.customData.addClassFeature("Pact of the Tome");
                            }
                        }

                        //Figure out the restore count and the highest spell level that restores on rest.

                        int arcanumRefresh=1;

                        // Worked example: level 12 passes levels 2 and 11, so arcanumRefresh is 3,
                        // and the restore level is 5.
                        if (maxLevel>=2) {
                            arcanumRefresh++;
                        }
                        if (maxLevel>=11) {
                            arcanumRefresh++;
                        }

                        if (maxLevel>=17) {
                            arcanumRefresh++;
                        }

                        if (maxLevel>=9) {
                            c.spellList.setCustomRestoreOnRestAtLevel(5, arcanumRefresh);
                        }
                        else if (maxLevel>=7) {
                            c.spellList.setCustomRestoreOnRestAtLevel(4, arcanumRefresh);
                        }
                        else if (maxLevel>=5) {
                            c.spellList.setCustomRestoreOnRestAtLevel(3, arcanumRefresh);
                        }
                        else if (maxLevel>=3) {
                            c.spellList.setCustomRestoreOnRestAtLevel(2, arcanumRefresh);
                        }
                        else {
                            c.spellList.setCustomRestoreOnRestAtLevel(1, arcanumRefresh);
                        }
                    }
                }
                else { //If Class Not Found
                    Log.i("Class Update", "Class Not Found");
                }
            }
        }

        //Wait to add extra attack until all classes are added.
        if (extraAttack) {
            c.customData.addClassFeature("Extra Attack");
        }

        //For Each Feat, Check For Proper String Code.

        for (int x=0;x<c.featCode.size();x++) {
            int feat=c.featCode.get(x);
            // featCode values index the current combined feats list, so that list's order decides
            // which feat each code maps to.
            if ((feat>=0)&&(feat<feats.size())) {
                c.customData.addFeat(feats.get(feat).name);
            }
        }

        //Battlemaster - Gaining Maneuvers From Feat
        if (c.featCode.contains(22)) {
            convertCombatSuperiorityData();
        }

        //Make Unarmored Strike Increase from Feat a little nicer.
        if (c.featCode.contains(38)) {
            if (c.customData.unarmoredStrikeDieSize<4) {
                c.customData.unarmoredStrikeDieSize=4;
            }
        }

        //Mark the hardcoded race code as converted.
        c.raceCode=-543;

    }


    /**
     * Reads classTracker feature menu menuNum for classCode, maps each index through menuList, and
     * appends the names to the list stored under customName. Out-of-range codes are dropped, and
     * nothing is stored when no name results.
     */
    private void convertClassFeatureToCustomDataUsingList(int classCode, int menuNum, String[] menuList, String customName) {
        character c=getCharacter();
        List<String> menuSelections=new ArrayList<>();
        if (c.customData.menuSelections.containsKey(customName)) {
            menuSelections=c.customData.menuSelections.get(customName);
        }
        List<Integer> tempList=c.classTracker.getFeatureList(classCode, menuNum); //Gets all selected options.

        for (int y = 0; y < tempList.size(); y++) {
            if ((tempList.get(y) >= 0)&&(menuList!=null)&&(tempList.get(y) < menuList.length)) {
                menuSelections.add(menuList[tempList.get(y)]);
            }
        }
        if (menuSelections.size()>0) {
            c.customData.menuSelections.put(customName, menuSelections);
        }
    }



    private void convertFightingStyleData(int classCode) {
        convertClassFeatureToCustomDataUsingList(classCode, 0,new String[]{"Archery","Defense","Dueling","Great Weapon Fighting","Protection","Two-Weapon Fighting"}, "fighting style");
    }

    private void convertCombatSuperiorityData() {
        convertClassFeatureToCustomDataUsingList(1, 1, new String[]{"Commander's Strike", "Disarming Attack", "Distracting Strike", "Evasive Footwork", "Feinting Attack", "Goading Attack", "Lunging Attack", "Maneuvering Attack", "Menacing Attack", "Parry", "Precision Attack", "Pushing Attack", "Rally", "Riposte", "Sweeping Attack", "Trip Attack"}, "combat superiority maneuvers");
    }

    public List<CustomClass.CustomArchetype> getUnsortedListOfBaseArchetypesForClass(String className) {
        List<CustomClass.CustomArchetype> listOfClassesArchetypes=new ArrayList<>();
        for (int x=0;x<archetypes.size();x++) {
            if (archetypes.get(x).className.equalsIgnoreCase(className)) {
                listOfClassesArchetypes.add(archetypes.get(x));
            }
        }
        return listOfClassesArchetypes;
    }

    public String getPolicy() {
        if (fragmentActivity!=null) {
            return fragmentActivity.getResources().getString(R.string.privacypolicy);
        }
        return "";
    }

    /**
     * Used to encode SIMPLEUPDATE File with the default run count.
     * @return the encoded string that can be used to transfer the file.
     */

    public String simpleEncode() {
        // Whatever decodes this string must use the same run count of 19.
        return simpleEncode(19);
    }

    /**
     * Used to encode SIMPLEUPDATE File. Reads File and converts it to a transferrable string.
     * Launch this code, and it shows up in the logcat.
     */
    public String simpleEncode(int numRuns) {

        InputStream inputStream = fragmentActivity.getResources().openRawResource(R.raw.simple);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {

        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {

            }
        }

        String jsonString = writer.toString();
        // Characters are shifted first and rotated second. buildContentUpdateString undoes these
        // steps in the opposite order, because each character's shift depends on its position in
        // the unrotated text.
        String codedString=codeContentUpdateString(numRuns,jsonString, true);
        String finalString=orderContentUpdateString(numRuns,codedString,true);

        Log.i("SIMPLECONTENT",finalString);

        return finalString;
    }

    /**
     * Used to test the JSON file out. Launch this code, and it shows up in the logcat.
     */
    public void stuff() {

        InputStream inputStream = fragmentActivity.getResources().openRawResource(R.raw.custom_master_list);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "CP1252"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            reader.close();
        } catch (Exception e) {

        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {

            }
        }

        String jsonString = writer.toString()+getPolicy();


        char lowest=(char)(65535);
        char highest=(char)0;
        List<Character> chars=new ArrayList<>();

        for (int x=0;x<jsonString.length();x++) {
            char c=jsonString.charAt(x);
            if (c>highest) {
                highest = c;
            }
            if (c<lowest) {
                lowest = c;
            }
            if (!chars.contains(c)) {
                chars.add(jsonString.charAt(x));
            }
        }

        Log.i("CHARTEST","-> "+lowest+" : "+highest+" ("+(int)lowest+") : ("+(int)highest+")");

        Log.i("CHARTEST","-? "+chars.size());

        Collections.sort(chars);

        Log.i("CHARTEST","-! "+chars.toString());

        List<Integer> ints=new ArrayList<>();
        for (int x=0;x<chars.size();x++) {
            ints.add((int)chars.get(x));
        }

        Log.i("CHARTEST","-= "+ints.toString());

        Log.i("CHARTEST","-{ ~, ");

    }

    public void buildContentUpdateString(int version,int numRuns, String content) {

        // An update at or below the highest version already held is ignored, so replaying an old
        // update string changes nothing.
        if (version<=getContentVersion()) {
            //Content Update Isn't Newer. Stay Where You Are.
            return;
        }

        // The rotation is undone before decoding because each shift is tied to the character's
        // index. Decoding the still-rotated text would pair characters with the wrong policy
        // characters.
        String finalString=orderContentUpdateString(numRuns,content,false);

        finalString=codeContentUpdateString(numRuns,finalString, false);

        //Convert to JSON
        JSONObject tempObject=new JSONObject();
        try {
            tempObject=new JSONObject(finalString);
        } catch (Exception e) {
            Log.i("","");
        }

        // This also runs when parsing failed, with the empty object built above.
        addJSONObjectToContentUpdate(tempObject);
    }

    /**
     * Downloads downloadURL off the UI thread and imports it. The result is the imported text or
     * one of the two error strings that onPostExecute checks for.
     */
    private class ProcessJSON extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=ProgressDialog.show(fragmentActivity, "",
                    "Loading. Please wait...", true);
        }

        @Override
        protected String doInBackground(String... strings) {

            String returnString="";
            String urlString=strings[0];

            HTTPDataHandler handler=new HTTPDataHandler();

            returnString=handler.GetHTTPData(urlString);

            if (returnString==null) {
                returnString="DOWNLOAD_FILE_ERROR";
                return returnString;
            }

            Log.i("JSON",returnString);
            returnString=removeTrailingCommas(returnString); //Strip trailing commas before parsing.

            // A direct parse is tried first. Sharing links are rewritten only when it fails.
            if (importJSONObjectFromString(returnString)==0) { //Worked!
                dialog.dismiss();
                return returnString;
            }

            //Check for Google Drive and Dropbox Sharing Links.
            String downloadString="";
            // Sharing links are rewritten into direct downloads. A Drive ID is taken after
            // "open?id=" or between "/file/d/" and "/view", both markers being 8 characters long.
            // A trailing "?dl=0" becomes "?dl=1".
            if (urlString.toLowerCase().contains("google.com")) {
                String fileID="";
                //Check for download link
                if (urlString.toLowerCase().contains("google.com/open?id")) {
                    int firstIndex=urlString.toLowerCase().indexOf("open?id=")+8;
                    fileID+=urlString.substring(firstIndex);
                }
                else {
                    int firstIndex=urlString.toLowerCase().indexOf("/file/d/")+8;
                    int lastIndex=urlString.toLowerCase().indexOf("/view");

                    if ((firstIndex>=0)&&(lastIndex>=0)) {
                        fileID = fileID + urlString.substring(firstIndex, lastIndex);
                    }
                }

                downloadString="https://drive.google.com/uc?export=download&id="+fileID;

            }
            else if (urlString.toLowerCase().contains("dropbox.com")) {

                //Last thing in URL is ?dl=0
                if ((urlString.length()>5) && (urlString.substring(urlString.length()-5).equals("?dl=0"))) {
                    //Cut it off, make a 1.
                    downloadString = urlString.substring(0, urlString.length() - 1) + "1";
                }
            }

            if (downloadString.length()>1) {
                String newJSONString=handler.GetHTTPData(downloadString);
                if (newJSONString!=null) {
                    newJSONString=removeTrailingCommas(newJSONString);
                }
                if ((newJSONString!=null) && (importJSONObjectFromString(newJSONString)==0)) { //Worked!
                    dialog.dismiss();
                    return newJSONString;
                }
                return "PARSE_FILE_ERROR";
            }

            return returnString;
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            if (s.equals("PARSE_FILE_ERROR")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragmentActivity);
                alertDialog.setMessage("Couldn't Parse File");
                alertDialog.setPositiveButton("Okay", null);
                alertDialog.show();
            }
            else if (s.equals("DOWNLOAD_FILE_ERROR")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragmentActivity);
                alertDialog.setMessage("Couldn't Download File");
                alertDialog.setPositiveButton("Okay", null);
                alertDialog.show();
            }
            else {
                processDuplicateLists();
            }
        }
    }

    public static String difference(String str1, String str2) {
        if (str1 == null) {
            return str2;
        }
        if (str2 == null) {
            return str1;
        }
        int at = indexOfDifference(str1, str2);
        if (at == 0) {
            return "SAME";
        }
        return str2.substring(at);
    }

    /**
     * Returns the first index where the texts differ, or the length of the shorter one when it is
     * a prefix of the other. For example, "abc" and "abd" give 2, so difference returns "d". It
     * returns 0 when both are equal, when either is null, and when they differ at the first
     * character; difference turns any 0 into "SAME".
     */
    public static int indexOfDifference(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return 0;
        }
        if (cs1 == null || cs2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                break;
            }
        }
        if (i < cs2.length() || i < cs1.length()) {
            return i;
        }
        return 0;
    }

    /**
     * Code The Content Update String using the policy text.
     */

    public String codeContentUpdateString(int runs, String string, boolean encode) {
        // A new PolicyContent starts its cursor at 0 on every call. Encoding and decoding
        // therefore line up only when both sides use the same runs value, the same policy text,
        // and characters in the same positions.
        PolicyContent policyContent = new PolicyContent(runs, getPolicy());

        StringBuilder newString = new StringBuilder();

        for (int x = 0; x < string.length(); x++) {
            newString.append(policyContent.getNextChar(string.charAt(x),encode));
        }

        return newString.toString();
    }

    /**
     * Rotates the content update string so it has to be reordered before decoding.
     */
    public String orderContentUpdateString(int location, String string, boolean encode) {
        // The rotation point is (2*location+2) modulo the length. For location 19 and a
        // 100-character string that is 40: encoding moves the first 40 characters to the end, and
        // decoding rotates by 100-40 = 60 to restore them. An empty string is returned as it is.
        if (string.length()==0) {
            return string;
        }
        location=((location*2)+2)%string.length();
        if (encode) {
            return string.substring(location)+string.substring(0,location);
        }
        else {
            //Undo the rotation.
            location=string.length()-location;
            return string.substring(location)+string.substring(0,location);
        }
    }

    /**
     * Adds the Content Update JSONObject To Existing JSON Object List.
     */

    public void addJSONObjectToContentUpdate(JSONObject o) {
        CustomListContainer temp=new CustomListContainer();
        temp.importCustomDataAsJSONObject(o);

        //Add The New Stuff Here
        contentUpdateLists.mergeLists(temp);
        // This version is what combineCustomLists compares against hardcodedLists to decide
        // whether the update is used.
        contentUpdateLists.version=Math.max(contentUpdateLists.version,temp.version); //A failed decode (version 0) keeps the version held.

        //Save In Database
        if (fragmentActivity!=null) {
            ((MainActivity)fragmentActivity).dbTools.updateContentUpdateJSONString(contentUpdateLists.getListContainerAsJSONObject().toString());
        }

        //Now Add. Will automatically grab the newest version (if installed) versus hardcoded.
        combineCustomLists();
    }

    /**
     * Get the highest content version of the hardcoded and the content update lists.
     */

    public int getContentVersion() {
        return Math.max(hardcodedLists.version,contentUpdateLists.version);
    }

    /**
     * Show a Download Content Update Dialog.
     */

    public void showDownloadContentUpdateDialog(JSONArray jsonArray) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragmentActivity, R.style.CharacterDialog));
        builder.setTitle("Content Update Available")
                .setMessage("Download content update?")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CustomContentStatus customContentStatus=new CustomContentStatus(CustomManager.this);
                        customContentStatus.update(jsonArray);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Cancel doesn't do anything.
                    }
                });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    public void logBackgrounds() {
    }

    //Breaks string into separate logs, because sometimes log only shows 4000 chars.
    public void logSplit(String tag, String content) {
        // Splits long content across log lines. For example, 9000 characters become three lines of
        // 4000, 4000 and 1000.
        int limit=4000; //Log Char Limit.

        if (content.length()>limit) {
            Log.i(tag,content.substring(0,limit));
            logSplit(tag,content.substring(limit));
        }
        else {
            Log.i(tag,content);
        }
    }

    /**
     * Encodes or decodes characters by offsetting them with the characters of the policy text.
     */

    private class PolicyContent {

        private final int base;
        private final String policy;

        private int current=0;

        public PolicyContent(int base, String p) {
            this.base=base;
            this.policy=p;
        }

        /**
         * Walks the policy text starting at index base and wraps around. With base 19 and a
         * 500-character policy, successive calls read 19, 20, ... 499, 0, 1 and so on. Every call
         * advances the cursor, so getNextChar must be called exactly once per character, in order.
         * The policy text must not be empty.
         */
        private char getCurrentPolicy() {
            int pos=(base+current)%(policy.length());
            current++;
            return policy.charAt(pos);
        }

        public char getNextChar(char original) {
            return getNextChar(original,false);
        }

        /**
         * Both directions map the input to a slot in a 109-slot alphabet, shift it by the slot of
         * the policy character, and map it back. Decoding subtracts the same slot that encoding
         * added, so a character that has a slot comes back unchanged.
         */
        public char getNextChar(char original,boolean encode) {
            Bound policyBound=new Bound(getCurrentPolicy());
            Bound originalBound=new Bound(original);

            if (encode) { //ENCODE
                originalBound.addOffset(policyBound.getOffsetValue());
            }
            else { //DECODE
                originalBound.subtractOffset(policyBound.getOffsetValue());
            }

            return originalBound.getChar();
        }

        //Gets the reverse of charEncode.
        private char charDecode(char target) {
            if (target<=127) {
                return target;
            }
            else if (target<=129) {
                return (char)(target + 61);
            }
            else if (target>139) {
                return (char)0;
            }
            return (char)(target + 8087);
        }

        private char charEncode(char target) {
            if (target<=127) {
                return target;
            }
            else if ((target>=189)&&(target<=190)) {
                return (char)(target - 61);
            }
            else if ((target<8217)||(target>8226)) {
                return (char)0;
            }
            return (char)(target - 8087);
        }

        private class Bound {

            int value;
            int offset;

            /**
             * The c+0 widens the char to int, so the int constructor is chosen instead of this one
             * calling itself.
             */
            public Bound(char c) {
                this(c+0);
            }

            public Bound(int i) {
                this.setValue(i);
                offset=0;
            }

            /**
             * Sets the offset rather than adding to it. If it is called twice, only the second
             * value is kept.
             */
            public void addOffset(int i) {
                offset=i;
            }

            public void subtractOffset(int i) {
                this.addOffset(i*-1);
            }

            /**
             * Slot table. Codes 32..127 map to 1..96, 189..190 map to 97..98, and 8217..8226 map
             * to 99..108. Every other code, including codes below 32, maps to slot 0. For example,
             * code 65 becomes slot 34.
             */
            public void setValue(int i) {
                int newvar=0;
                if (i<32) {
                    newvar=0;
                }
                else if (i<128) {
                    newvar=i-31;
                }
                else if ((i>=189)&&(i<=190)) {
                    newvar=i-92;
                }
                else if ((i>=8217)&&(i<=8226)) {
                    newvar=i-8118;
                }
                value=newvar;
            }

            //This gets the value, with offset.
            public int getOffsetValue() {
                // Offsets lie between -108 and 108, so adding 109 before the modulo keeps the
                // result non-negative. For example, value 34 with offset -50 gives (34-50+109)%109
                // = 93.
                return (value +offset+109)%(109);
            }

            /**
             * This is the inverse of setValue. Slot 34 gives code 65 again. Slot 0 always comes
             * back as a newline (0x0A), so every code that had no slot decodes as a newline.
             */
            public char getChar() {
                //Convert relevant Edge Characters.
                int i=getOffsetValue();

                if (i==0) {
                    return 0x0A;
                }
                else if (i<=96) {
                    //No Change (Easy)
                    return (char)(i + 31);

                } else if (i<=98) {
                    //Convert Edge Leftovers to New Character
                    return (char)(i + 92);
                } else if (i<=108) {
                    //Convert To Another Set of Characters
                    return (char)(i + 8118);
                }
                else {
                    return 0x0A;
                }
            }
        }
    }

    // Custom types

    public static class FeatureTracker {
        /**
         * position is the index of the next feature to run. Negative values mark control markers,
         * which always carry an empty list.
         */
        List<CustomFeature> featureList;
        int position;

        public FeatureTracker() {
            featureList=null;
            position=0;
        }

        public FeatureTracker(List<CustomFeature> f) {
            featureList=f;
            position=0;
        }
    }
}
