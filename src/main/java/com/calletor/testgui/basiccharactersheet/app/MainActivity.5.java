package com.calletor.testgui.basiccharactersheet.app;

import android.content.DialogInterface;
import android.content.res.Resources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    //VARIABLES
    boolean waitForInput;
    //data
    public character allData = new character();
    public DBTools dbTools = new DBTools(this);
    int[][] spellsPerLevel;

    /**
     * pChanged needs at least two entries. For [0], one point per total level is added to
     * maxHealth, health is refilled, and bit 0b10 is set in saveToDB. For [1], resources 2 and 9
     * are overwritten with getMod(5) only when they hold a non-negative value.
     */
    public void updateStatBoostHealth(boolean[] pChanged){
        if(pChanged[0]){
            //update currentHealth and maxHealth
            allData.maxHealth = allData.maxHealth + allData.classTracker.totalLevel;
            allData.currentHealth = allData.maxHealth;
            allData.saveToDB = allData.saveToDB | (0b10);
            if(allData.raceCode == 4){
                //update dragonborn breath weapon
                characterDragonbornUpdate();
            }
        }
        if(pChanged[1]){
            //resources that track the ability modifier are refreshed
            if(allData.getResourceValue(2) >= 0){
                allData.setResourceValue(2, allData.abilityScores.getMod(5));
            }
            if(allData.getResourceValue(9) >= 0){
                allData.setResourceValue(9, allData.abilityScores.getMod(5));
            }
        }
        updateAllFragments();
    }

    public void characterBardExpertise(){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardRogueExpertiseDialog alertDialog = new CreationWizardRogueExpertiseDialog();
        alertDialog.classNum = 5;
        alertDialog.continue_wizard = false;
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void characterWarlockReplaceInvocation(int warlockLevel){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardWarlockReplaceInvocationDialog alertDialog = new CreationWizardWarlockReplaceInvocationDialog();
        alertDialog.warlockLevel = warlockLevel;
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void characterWarlockInvocation(int warlockLevel){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardWarlockInvocationsDialog alertDialog = new CreationWizardWarlockInvocationsDialog();
        alertDialog.setLevel(warlockLevel);
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void characterCheckForWarlockInvocation(){
        int classLevel = allData.classTracker.getClassLevel(11);
        // Levels 2, 5, 7, 9, 12, 15 and 18 open the new-invocation dialog. Every other level,
        // including 0, opens the replacement dialog.
        switch(classLevel){
            case 2:
            case 5:
            case 7:
            case 9:
            case 12:
            case 15:
            case 18:
                characterWarlockInvocation(classLevel);
                break;
            default:
                characterWarlockReplaceInvocation(classLevel);
                break;
        }
    }

    public void characterFeatManeuver(){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardFighterManeuversDialog alertDialog = new CreationWizardFighterManeuversDialog();
        // Passes the current level of class 1, while the archetype path passes a fixed 3.
        alertDialog.setStartingVariables(allData.classTracker.getClassLevel(1), 1);
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void characterFeatSkills(){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardSkillsDialog alertDialog = new CreationWizardSkillsDialog();
        alertDialog.bonus = 3;
        alertDialog.exitCode = 4;
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void characterChooseFeat(){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardFeatsDialog alertDialog = new CreationWizardFeatsDialog();
        alertDialog.endCode = 0;
        alertDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Fragments are refreshed before any dialog opens. Only the listed class and archetype pairs
     * open a dialog, except pID 5, which always opens one.
     */
    public void characterArchetypeCheck(int pID){
        updateAllFragments();
        FragmentManager fm = getSupportFragmentManager();
        int archetype = allData.classTracker.getArchetype(pID);
        if(pID == 1 && archetype == 1){
            CreationWizardFighterManeuversDialog alertDialog = new CreationWizardFighterManeuversDialog();
            alertDialog.setStartingVariables(3, 0);
            alertDialog.show(fm, "fragment_edit_name");
        }
        else if(pID == 4 && archetype == 1){
            CreationWizardLevelingChoicesDialog alertDialog = new CreationWizardLevelingChoicesDialog();
            alertDialog.class_code = pID;
            alertDialog.level_code = 3;
            alertDialog.show(fm, "fragment_edit_name");
        }
        else if(pID == 5){
            if(archetype == 0){
                CreationWizardSkillsDialog alertDialog = new CreationWizardSkillsDialog();
                alertDialog.bonus = 3;
                alertDialog.exitCode = 2;
                alertDialog.show(fm, "fragment_edit_name");
            }
            else{
                characterBardExpertise();
            }
        }
        else if(pID == 7 && archetype == 2){
            CreationWizardMonkDisciplinesDialog alertDialog = new CreationWizardMonkDisciplinesDialog();
            alertDialog.setLevel(3);
            alertDialog.show(fm, "fragment_edit_name");
        }
        else if(pID == 9 && archetype == 0){
            CreationWizardLevelingChoicesDialog alertDialog = new CreationWizardLevelingChoicesDialog();
            alertDialog.class_code = pID;
            alertDialog.level_code = 3;
            alertDialog.show(fm, "fragment_edit_name");
        }
    }

    public void characterMulticlassProficiencies(int pID){
        //add proficiencies if there are any
        boolean lightArmor = true;
        boolean mediumArmor = false;
        boolean shields = false;
        boolean simpleWeapons = false;
        boolean martialWeapons = false;

        boolean shortsword = false;
        // Light armor is granted by default and withdrawn only for these four codes.
        if(pID == 3 || pID == 4 || pID == 7 || pID == 10){
            lightArmor = false;
        }
        if(pID == 0 || pID == 1 || pID == 6 || pID == 8 || pID == 9){
            mediumArmor = true;
        }
        if(pID == 1 || pID == 4 || pID == 6 || pID == 8 || pID == 9){
            shields = true;
        }
        if(pID == 1 || pID == 4 || pID == 7 || pID == 8 || pID == 9 || pID == 11){
            simpleWeapons = true;
        }
        if(pID == 1 || pID == 4 || pID == 8 || pID == 9){
            martialWeapons = true;
        }
        //monk
        if(pID == 7){
            shortsword = true;
        }

        // Each entry is appended only when the note lacks it, so repeated calls don't duplicate
        // lines. Note 1 holds armor, 2 weapons and 3 tools.
        if(lightArmor){
            if(!allData.noteList.noteContains(1, "Light Armor")){allData.noteList.appendNote(1, "Light Armor\n");}
        }
        if(mediumArmor){
            if(!allData.noteList.noteContains(1, "Medium Armor")){allData.noteList.appendNote(1, "Medium Armor\n");}
        }
        if(shields){
            if(!allData.noteList.noteContains(1, "Shields")){allData.noteList.appendNote(1, "Shields\n");}
        }
        if(simpleWeapons){
            if(!allData.noteList.noteContains(2, "Simple Weapons")){allData.noteList.appendNote(2, "Simple Weapons\n");}
        }
        if(martialWeapons){
            if(!allData.noteList.noteContains(2, "Martial Weapons")){allData.noteList.appendNote(2, "Martial Weapons\n");}
        }
        // Shortswords are skipped when Martial Weapons is already listed.
        if(shortsword){
            if(!allData.noteList.noteContains(2, "Martial Weapons")){
                if(!allData.noteList.noteContains(2, "Shortswords")){
                    allData.noteList.appendNote(2, "Shortswords\n");
                }
            }
        }

        if(pID == 2){//rogue tools
            if(!allData.noteList.noteContains(3, "Thieves'")){allData.noteList.appendNote(3, "Thieves' Tools\n");}
        }
        else if(pID == 5){
            allData.noteList.appendNote(3, "Any musical instrument\n");
        }
    }

    /**
     * For any classCode other than 1 or 4, the dialog keeps its own default bonus and exitCode.
     */
    public void levelingChoiceSkillsDialog(int classCode){
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardSkillsDialog alertDialog = new CreationWizardSkillsDialog();
        if(classCode == 1){
            alertDialog.bonus = 1;
            alertDialog.exitCode = 7;
        }
        else if(classCode == 4){
            alertDialog.bonus = 2;
            alertDialog.exitCode = 8;
        }
        alertDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Each archetype array holds two spells per archetype: pID2 = 3 reads entries 6 and 7. A class
     * or spell level with no array leaves schoolID at 0, and nothing changes.
     */
    public void addArchetypeSpellsToSpellbook(int pID, int pID2, int spellLevel){
        Resources res = getResources();
        int schoolID = 0;
        if(pID == 0){
            if(spellLevel == 1){
                schoolID = R.array.cleric_domain_spells_1st;
            }
            else if(spellLevel == 2){
                schoolID = R.array.cleric_domain_spells_2nd;
            }
            else if(spellLevel == 3){
                schoolID = R.array.cleric_domain_spells_3rd;
            }
            else if(spellLevel == 4){
                schoolID = R.array.cleric_domain_spells_4th;
            }
            else if(spellLevel == 5){
                schoolID = R.array.cleric_domain_spells_5th;
            }
        }
        else if(pID == 6){
            if(spellLevel == 2){
                schoolID = R.array.druid_circle_spells_2nd;
            }
            else if(spellLevel == 3){
                schoolID = R.array.druid_circle_spells_3rd;
            }
            else if(spellLevel == 4){
                schoolID = R.array.druid_circle_spells_4th;
            }
            else if(spellLevel == 5){
                schoolID = R.array.druid_circle_spells_5th;
            }
        }
        else if(pID == 8){
            if(spellLevel == 1){
                schoolID = R.array.paladin_oath_spells_1st;
            }
            else if(spellLevel == 2){
                schoolID = R.array.paladin_oath_spells_2nd;
            }
            else if(spellLevel == 3){
                schoolID = R.array.paladin_oath_spells_3rd;
            }
            else if(spellLevel == 4){
                schoolID = R.array.paladin_oath_spells_4th;
            }
            else if(spellLevel == 5){
                schoolID = R.array.paladin_oath_spells_5th;
            }
        }

        if(schoolID != 0){
            //clear any old spells
            if(allData.spellList.getSlotsUsed(spellLevel) > 24){allData.spellList.removeSpell(spellLevel, 24);}
            if(allData.spellList.getSlotsUsed(spellLevel) > 23){allData.spellList.removeSpell(spellLevel, 23);}
            allData.spellList.addSpell(spellLevel, res.getStringArray(schoolID)[2*pID2]);
            allData.spellList.addSpell(spellLevel, res.getStringArray(schoolID)[(2*pID2) + 1]);
        }
    }

    /**
     * Rebuilds caster level, spell progression and custom slots from every class with a level
     * above 0, then resets remaining slots for levels 1 to 9. With no caster class, only the reset
     * runs.
     */
    public void setCasterLevel(){

        int spellProgression = 0;
        int totalCasterLevel = 0;
        int fullCasterProgression = 0;
        int casterClasses = 0;
        int[] customSlots = new int[]{0,0,0,0,0,0,0,0,0};
        boolean hasCustomSlots = false;
        for(int j = 0; j < allData.classTracker.totalClasses; j++){
            int pID = allData.classTracker.getClass(j);
            int pID2 = allData.classTracker.getClassLevel(pID);
            if(pID2 > 0){
                int archetype = allData.classTracker.getArchetype(pID);
                switch(pID){
                    case 0:
                    case 3:
                    case 5:
                    case 6:
                    case 10:
                        casterClasses++;
                        fullCasterProgression += pID2;
                        totalCasterLevel += pID2;
                        // spellProgression keeps the value from the last caster class seen. It is
                        // only read when there is exactly one caster class, so it is always that
                        // class's own value.
                        spellProgression = 0;
                        break;
                    case 8:
                    case 9:
                        casterClasses++;
                        totalCasterLevel += pID2;
                        // Integer division already rounds down. Level 5 adds 2 to
                        // fullCasterProgression.
                        fullCasterProgression += Math.floor(pID2/2);
                        spellProgression = 1;
                        break;
                    case 1:
                    case 2:
                        if(archetype == 2){
                            //third-caster archetype
                            casterClasses++;
                            totalCasterLevel += pID2;
                            // Level 7 adds 2 and level 2 adds 0, yet the class still counts as a
                            // caster.
                            fullCasterProgression += Math.floor(pID2/3);
                            spellProgression = 2;
                        }
                        break;
                    case 11:
                        casterClasses++;
                        hasCustomSlots = true;
                        spellProgression = 3;
                        totalCasterLevel += pID2;
                        // Slot level is half the class level rounded up: level 9 gives (9+1)/2 =
                        // 5, level 11 gives 6, level 17 gives 9. Since pID2 is at least 1 here,
                        // the result is at least 1, so index warlockSlotLevel - 1 is never
                        // negative.
                        int warlockSlotLevel = (int) Math.floor((pID2 + 1)/2);
                        // Levels 6 to 9 reached this way get -1 rather than a count, and the slot
                        // level is then capped at 5. At level 17, indices 5 through 8 become -1.
                        if(warlockSlotLevel > 5){
                            //write in slots for level 6 to 9 warlocks
                            for(int i = 6; i < 10; i++){
                                if(warlockSlotLevel >= i){
                                    customSlots[i - 1] = -1;
                                }
                            }
                            warlockSlotLevel = 5;
                        }
                        //figure out how many slots we have, based on total warlock_level
                        int numSlots = 1;
                        if(pID2 == 1){
                            numSlots = 1;
                        }
                        else if(pID2 > 1 && pID2 < 11){
                            numSlots = 2;
                        }
                        else if (pID2 >= 11 && pID2 < 17){
                            numSlots = 3;
                        }
                        else{
                            numSlots = 4;
                        }
                        //write in the slots for the ones that are easy, auto slots
                        for(int i = 1; i < 5; i++){
                            if(warlockSlotLevel > i){
                                customSlots[i - 1] = -1;
                            }
                        }
                        customSlots[warlockSlotLevel - 1] = numSlots;
                        break;
                    default:
                        break;
                }
            }
        }
        //figure out how many spell slots to give them
        if(casterClasses != 0){
            // With one caster class, the progression is set only when no caster level is stored
            // yet, so an existing progression is kept. totalCasterLevel is that class's own level.
            if(casterClasses == 1){
                if(allData.spellList.getCasterLevel() <= 0){
                    allData.spellList.setSpellProgression(spellProgression);
                }
                allData.spellList.setCasterLevel(totalCasterLevel);
                if(hasCustomSlots){
                    allData.spellList.setAllCustomSlots(customSlots);
                }
            }
            else{
                // Multiclass custom slots: each level takes its count from the spellsPerLevel row
                // for that level, at column fullCasterProgression - 1, then merges the class 11
                // entry. A positive entry is added, and -1 is kept only when the table gives 0.
                // Requires spellsPerLevel to be filled and fullCasterProgression to be within its
                // columns.
                if(hasCustomSlots){
                    allData.spellList.setSpellProgression(3);//custom spell slots
                    //get the custom slots based on progression
                    for(int i = 0; i < 9; i++){
                        int numSlots = 0;
                        if(fullCasterProgression > 0){
                            numSlots = spellsPerLevel[i+1][fullCasterProgression-1];
                        }
                        int warlockSlots = customSlots[i];
                        if(warlockSlots < 0 && numSlots == 0){//warlock has them and multiclass doesn't
                            numSlots = warlockSlots;
                        }
                        else if(warlockSlots > 0){//both have them so add them
                            numSlots += warlockSlots;
                        }
                        allData.spellList.setCustomSlots(i, numSlots);
                    }

                }
                else{
                    allData.spellList.setCasterLevel(fullCasterProgression);
                    allData.spellList.setSpellProgression(0);
                }
            }
        }
        //check for spell slots
        for(int i = 1; i < 10; i++){
            resetRemainingSlots(i);
        }

    }

    public void characterStatIncrease(){
        FragmentManager fm = getSupportFragmentManager();
        IncreaseAbilityScoresDialog alertDialog = new IncreaseAbilityScoresDialog();
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void characterAddWeapon(int weaponCode, String weaponName, int attackStat){
        int offense=2, handed=1;
        boolean addWeapon = false;
        int weaponType = 0;
        String weaponRange = "5 feet";
        if(weaponName == "Monk Unarmed Strike"){
            offense = 0;
            handed = 1;
            weaponType = 4;
            addWeapon = true;
        }
        else if(weaponName == "Dagger" || weaponName == "Dart"){
            offense = 1;
            handed = 1;
            weaponType = 4;
            weaponRange = "20/60";
            addWeapon = true;
        }
        else if(weaponName == "Quarterstaff"){
            offense = 0;
            handed = 1;
            weaponType = 6;
            addWeapon = true;
        }
        else if(weaponName == "Shortsword"){
            offense = 1;
            handed = 1;
            weaponType = 6;
            addWeapon = true;
        }
        else if(weaponName == "Rapier"){
            offense = 1;
            handed = 1;
            weaponType = 8;
            addWeapon = true;
        }
        else if(weaponName == "Scimitar"){
            offense = 2;
            handed = 1;
            weaponType = 6;
            addWeapon = true;
        }
        else if(weaponName == "Mace"){
            offense = 0;
            handed = 1;
            weaponType = 6;
            addWeapon = true;
        }
        else if(weaponName == "Handaxe"){
            offense = 2;
            handed = 1;
            weaponType = 6;
            weaponRange = "20/60";
            addWeapon = true;
        }
        else if(weaponName == "Longsword"){
            offense = 2;
            handed = 1;
            weaponType = 8;
            addWeapon = true;
        }
        else if(weaponName == "Greatsword"){
            offense = 2;
            handed = 2;
            weaponType = 6;
            addWeapon = true;
        }
        else if(weaponName == "Longbow"){
            offense = 1;
            handed = 1;
            weaponType = 8;
            weaponRange = "150/600";
            addWeapon = true;
        }
        else if(weaponName == "Shortbow"){
            offense = 1;
            handed = 1;
            weaponType = 6;
            weaponRange = "80/320";
            addWeapon = true;
        }
        else if(weaponName == "Light Crossbow"){
            offense = 1;
            handed = 1;
            weaponType = 8;
            weaponRange = "80/320";
            addWeapon = true;
        }
        else if(weaponName == "Javelin"){
            offense = 1;
            handed = 1;
            weaponType = 6;
            weaponRange = "30/120";
            addWeapon = true;
        }
        else if(weaponName == "Greataxe"){
            offense = 2;
            handed = 1;
            weaponType = 12;
            addWeapon = true;
        }
        // Only the listed names add a weapon. Any other name leaves the weapon list unchanged.
        if(addWeapon){
            allData.weaponList.addWeapon(weaponName, weaponRange, offense, attackStat, handed, weaponType);
        }
    }

    public void characterDragonbornUpdate(){
        int breathCharacterLevel = allData.classTracker.totalLevel;
        // Dice count is (totalLevel - 1)/5 + 2: levels 1 to 5 give 2, 6 to 10 give 3, 11 to 15
        // give 4, and 16 and above give 5.
        int breathLevel = (int) ((breathCharacterLevel - 1)/5);
        boolean breatheAltered = false;
        String barbarianFeatureB = "(once between rests), dealing " + Integer.toString(breathLevel + 2);
        String barbarianFeatureC = "save for half damage (DC " + Integer.toString(allData.proficiencyBonus + 8 + allData.abilityScores.getMod(2));
        String barbarianFeatureOld = allData.noteList.getNote(0);
        int barbarianBreatheNew = barbarianFeatureOld.indexOf("You can breathe a ");
        // Matches are tested with > 0, so text found at position 0 is treated as absent. The note
        // is rewritten only when at least one substitution happened.
        if(barbarianBreatheNew > 0){
            int barbarianBreatheA = barbarianFeatureOld.indexOf("(once between rests), dealing ", barbarianBreatheNew);
            if(barbarianBreatheA > 0){
                int barbarianBreatheB = barbarianFeatureOld.indexOf("d6 ", barbarianBreatheA);
                if(barbarianBreatheB > 0){
                    breatheAltered = true;
                    // Keeps "d6 " and everything after it, replacing only the dice count written
                    // after "dealing ".
                    barbarianFeatureOld = barbarianFeatureOld.substring(0, barbarianBreatheA) + barbarianFeatureB + barbarianFeatureOld.substring(barbarianBreatheB);
                }
            }
            // If the dice marker was missing, barbarianBreatheA is -1, and indexOf with a negative
            // start searches from the beginning.
            int savingThrowA = barbarianFeatureOld.indexOf("save for half damage (DC ", barbarianBreatheA);
            if(savingThrowA > 0){
                int savingThrowB = barbarianFeatureOld.indexOf("). DC = 8 + Con mod + prof", savingThrowA);
                if(savingThrowB > 0){
                    breatheAltered = true;
                    // The DC is proficiency + 8 + getMod(2). Only the number up to the closing ").
                    // DC = 8 + Con mod + prof" text is replaced.
                    barbarianFeatureOld = barbarianFeatureOld.substring(0, savingThrowA) + barbarianFeatureC + barbarianFeatureOld.substring(savingThrowB);
                }
            }
            if(breatheAltered){
                allData.noteList.setNote(0, barbarianFeatureOld);
            }
        }
    }

    public ArrayList<String> getCharacterNames(){
        ArrayList<String> names = dbTools.getCharacterNames();
        for(int i = 0; i < names.size(); i++){
            String name = " , ";
            try{
                // Fields 15 and 16 of the "⊠"-separated record form the name. A record too short
                // to split keeps " , ".
                name = names.get(i).split("⊠")[15] + ", " + names.get(i).split("⊠")[16];
            }
            catch(Exception e){}
            names.set(i, name);
        }

        // The loaded character's entry is overwritten from its in-memory notes, so unsaved name
        // edits show. This assumes list order matches characterNumber.
        if(names.size() > allData.characterNumber){
            names.set(allData.characterNumber, allData.noteList.getNote(15) + ", " + allData.noteList.getNote(16));
        }
        return names;
    }

    public ArrayList<BackupStub> getBackupInfo(){
        ArrayList<BackupStub> names = new ArrayList<BackupStub>();
        names = dbTools.getBackupListInfo();
        ArrayList<BackupStub> outputNames = new ArrayList<BackupStub>();
        // The database list is returned in reverse order.
        for(int i = names.size() - 1; i >= 0; i--){
            outputNames.add(names.get(i));
        }
        return outputNames;
    }

    public ArrayList<String> getBackupNames(List<BackupStub> names){
        ArrayList<String> outputNames = new ArrayList<String>();

        for(int i = 0; i < names.size(); i++){
            String name = names.get(i).name;
            String today = "";
            try{
                // Timestamp.valueOf throws on text not in yyyy-mm-dd hh:mm:ss form. Any failure
                // resets the name to " , " even if the split worked, and the date stays empty.
                name = name.split("⊠")[15] + ", " + name.split("⊠")[16];
                Timestamp dayTime = Timestamp.valueOf(names.get(i).time);
                today = getDate(dayTime);
            }
            catch(Exception e){
                name = " , ";
            }
            outputNames.add(today + " " + name);
        }
        return outputNames;
    }

    /**
     * num is 0-based while the database rows are 1-based, hence num + 1. Afterwards
     * characterNumber is moved so it still points at the same loaded character.
     */
    public void deleteCharacterEntry(int num){
        if(allData.characterNumber != num){
            saveCharacterDataToDB();
        }
        dbTools.deleteCharacter(num + 1);
        dbTools.changeCharacterNumber(num + 1);
        allData.totalCharacters--;
        waitForInput = true;

        // Deleting the last character leaves one fresh character in a newly set up database and
        // starts the wizard, so the count never stays at 0.
        if(allData.totalCharacters == 0){
            allData.characterNumber = 0;
            allData.totalCharacters = 1;
            initializeCharacter();
            setUpNewDB();
            characterWizardAsk();
        }
        else if(allData.characterNumber == num){
            allData.characterNumber = 0;
            updateCharacterData(allData.characterNumber + 1);
        }
        else if(allData.characterNumber > num){
            allData.characterNumber--;
        }
        updateAllFragments();
        updatePages();

    }

    public void askToDelete(int pID, String pID2, DialogInterface.OnDismissListener pListener){
        FragmentManager fm = getSupportFragmentManager();
        DeleteCharacterDialog alertDialog = new DeleteCharacterDialog();
        alertDialog.characterNumber = pID;
        alertDialog.characterName = pID2;
        alertDialog.backup = false;
        alertDialog.dismissListener = pListener;
        alertDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Differs from askToDelete only in setting backup to true.
     */
    public void askToDeleteBackup(int pID, String pID2, DialogInterface.OnDismissListener pListener){
        FragmentManager fm = getSupportFragmentManager();
        DeleteCharacterDialog alertDialog = new DeleteCharacterDialog();
        alertDialog.characterNumber = pID;
        alertDialog.characterName = pID2;
        alertDialog.backup = true;
        alertDialog.dismissListener = pListener;
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void showHelp(){
        FragmentManager fm = getSupportFragmentManager();
        HelpDialog alertDialog = new HelpDialog();
        alertDialog.show(fm, "fragment_edit_name");
    }

    public void showAbout(){
        FragmentManager fm = getSupportFragmentManager();
        AboutDialog alertDialog = new AboutDialog();
        alertDialog.show(fm, "fragment_edit_name");
    }

}
