package com.calletor.testgui.basiccharactersheet.app;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdView;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomManager;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomWeaponSelectDialog;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ViewPager mPager;
    /**
     * setSpellsPerLevel writes rows 0 to 9 and columns 0 to 19, so this must be at least [10][20]
     * before it runs.
     */
    int[][] spellsPerLevel;		//Spell slots per spell level (row, 0 = cantrips) for each character level (column)

    private AdView adView;

    public DBTools dbTools = new DBTools(this);	//Our main DB manager

    //We track which fragments are where so we can force-update the fragment in the wrapped slot if/when its background data changes
    OffenseFragment offense_fragment = new OffenseFragment(); 	//Source fragment for mirroring
    SpellsFragment spells_fragment = new SpellsFragment(); 	//Source fragment for mirroring
    /**
     * Slot 0 mirrors the last page in fragmentLayout and slot 1 the first page. A mirror is
     * refreshed only when that end page is the matching source.
     */
    Fragment[] wrap_fragments = new Fragment[2];	//The fragments available for mirroring
    /**
     * In the mirror checks, fragment_number 2 marks the offense page and 3 the spells page.
     */
    ArrayList<fragmentTracker> fragmentLayout = new ArrayList<fragmentTracker>(5);	//Our page arrangement

    public character allData = new character();
    public CustomManager customManager = new CustomManager(this, allData);
    public String characterImportXMLString;
    public boolean characterWaitingForImport;

    private void initializeCharacter() {
        allData.proficiencyBonus = 2;
        allData.miscSpellAttackBonus = 0;
        allData.miscSpellDCBonus = 0;
        allData.castingStatCode = 3;
        allData.offenseAbilityDisplay = 0;
        allData.weaponList = new attackPane();
        allData.initMiscMod = 0;
        allData.improvedInitiative = 0;
        allData.currentHealth = 10;
        allData.maxHealth = 10;
        allData.currentTempHP = 0;
        allData.armorBonus = 10;
        allData.shieldBonus = 0;
        allData.miscArmorBonus = 0;
        allData.maxDex = 10;
        allData.baseSpeed = 30;
        allData.speedMiscMod = 0;
        allData.movementMode = "Speed";
        allData.showDeathSaves = true;
        allData.deathSaveSuccesses = 0;
        allData.deathSaveFailures = 0;
        allData.raceCode = -1;
        allData.subraceCode = -1;
        allData.backgroundCode = -1;
        // Page positions are one-based, 1 to 5.
        for (int i = 0; i < 5; i++) allData.pagePosition[i] = i + 1;	//Init our page position array as 1,2,3,4,5
        allData.unarmoredDefense = 0;
        allData.classTracker = new multiclassData();					//Setup default multiclass data thing
        allData.abilityScores = new characterStats(11, 12, 13, 14, 15, 16);	//Init with 11, 12, 13, 14, 15, 16
        allData.skillInfo = new characterSkills();
        allData.spellList = new characterSpells();
        allData.featCode = new characterFeats();
        allData.noteList = new characterNotes();
        allData.hitDiceList = new characterHitDice();
        allData.classResource = new characterResources();
        // 4095 sets the low 12 bits.
        allData.saveToDB = 4095;
    }

    //Spells per level function
    private void setSpellsPerLevel() {
        // i is character level minus one. For example, i = 4 (level 5) gets two 3rd-level slots
        // and i = 16 (level 17) gets one 9th-level slot.
        for (int i = 0; i < 20; i++) {
            //Cantrips
            if (i < 3) spellsPerLevel[0][i] = 3;
            else if (i < 9) spellsPerLevel[0][i] = 4;
            else spellsPerLevel[0][i] = 5;
            //1st level
            if (i == 0) spellsPerLevel[1][i] = 2;
            else if (i == 1) spellsPerLevel[1][i] = 3;
            else spellsPerLevel[1][i] = 4;
            //2nd level
            if (i < 2) spellsPerLevel[2][i] = 0;
            else if (i == 2) spellsPerLevel[2][i] = 2;
            else spellsPerLevel[2][i] = 3;
            //3rd level
            if (i < 4) spellsPerLevel[3][i] = 0;
            else if (i == 4) spellsPerLevel[3][i] = 2;
            else spellsPerLevel[3][i] = 3;
            //4th level
            if (i < 6) spellsPerLevel[4][i] = 0;
            else if (i == 6) spellsPerLevel[4][i] = 1;
            else if (i == 7) spellsPerLevel[4][i] = 2;
            else spellsPerLevel[4][i] = 3;
            //5th level
            if (i < 8) spellsPerLevel[5][i] = 0;
            else if (i == 8) spellsPerLevel[5][i] = 1;
            else if (i < 17) spellsPerLevel[5][i] = 2;
            else spellsPerLevel[5][i] = 3;
            //6th level
            if (i < 10) spellsPerLevel[6][i] = 0;
            else if (i < 18) spellsPerLevel[6][i] = 1;
            else spellsPerLevel[6][i] = 2;
            //7th level
            if (i < 12) spellsPerLevel[7][i] = 0;
            else if (i < 19) spellsPerLevel[7][i] = 1;
            else spellsPerLevel[7][i] = 2;
            //8th level
            if (i < 14) spellsPerLevel[8][i] = 0;
            else spellsPerLevel[8][i] = 1;
            //9th level
            if (i < 16) spellsPerLevel[9][i] = 0;
            else spellsPerLevel[9][i] = 1;
        }
    }

    //Activity lifecycle functions
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
        //Store the current character number and character count in the database, then save the character
        dbTools.updateListInfo(allData.characterNumber, allData.totalCharacters);
        // List info is stored before the character itself, each time the activity pauses.
        saveCharacterDataToDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        // Keeps up to 6 pages on each side attached, so the tracked fragments survive paging.
        mPager.setOffscreenPageLimit(6);
    }

    @Override
    protected void onPostResume() {
        // The import runs after resume completes and then clears the flag so it happens once.
        // characterImportXMLString must be non-null whenever the flag is true.
        super.onPostResume();
        //Import a character that is waiting for it
        if (characterWaitingForImport == true && !characterImportXMLString.isEmpty()) {
            importCharacterToDBFromXML(characterImportXMLString);
            characterWaitingForImport = false;
            characterImportXMLString = "";
        }
    }

    /**
     * Numbers outside 1 to 13 do nothing. Every dialog shares one tag.
     */
    public void onButtonPress(int buttonNumber) {
        //Set stats button pressed
        if (buttonNumber == 1) {
            FragmentManager fm = getSupportFragmentManager();
            SetStatsDialog SS = new SetStatsDialog();
            SS.show(fm, "fragment_edit_name");
        }
        //Set initiative button press
        else if (buttonNumber == 2) {
            FragmentManager fm = getSupportFragmentManager();
            SetInitDialog SI = new SetInitDialog();
            SI.show(fm, "fragment_edit_name");
        }
        //Modify health button press
        else if (buttonNumber == 3) {
            FragmentManager fm = getSupportFragmentManager();
            ModifyHealthDialog MH = new ModifyHealthDialog();
            MH.show(fm, "fragment_edit_name");
        }
        //Set health button press
        else if (buttonNumber == 4) {
            FragmentManager fm = getSupportFragmentManager();
            SetHealthDialog SH = new SetHealthDialog();
            SH.show(fm, "fragment_edit_name");
        }
        //Set speed button press
        else if (buttonNumber == 5) {
            FragmentManager fm = getSupportFragmentManager();
            SetSpeedDialog SS = new SetSpeedDialog();
            SS.show(fm, "fragment_edit_name");
        }
        //Set hit dice per day button press
        else if (buttonNumber == 6) {
            FragmentManager fm = getSupportFragmentManager();
            SetHitDiceDialog SH = new SetHitDiceDialog();
            SH.show(fm, "fragment_edit_name");
        }
        //Ask how many dice to modify button press
        else if (buttonNumber == 7) {
            FragmentManager fm = getSupportFragmentManager();
            ModifyHitDiceDialog MH = new ModifyHitDiceDialog();
            MH.show(fm, "fragment_edit_name");
        }
        //Set AC button press
        else if (buttonNumber == 8) {
            FragmentManager fm = getSupportFragmentManager();
            SetACDialog SA = new SetACDialog();
            SA.show(fm, "fragment_edit_name");
        }
        //Set Proficiency bonus button press
        else if (buttonNumber == 9) {
            FragmentManager fm = getSupportFragmentManager();
            SetProficiencyDialog SP = new SetProficiencyDialog();
            SP.show(fm, "fragment_edit_name");
        }
        //Set name button press
        else if (buttonNumber == 10) {
            FragmentManager fm = getSupportFragmentManager();
            SetNameDialog SN = new SetNameDialog();
            SN.show(fm, "fragment_edit_name");
        }
        //Set Level button press
        else if (buttonNumber == 11) {
            FragmentManager fm = getSupportFragmentManager();
            SetLevelDialog SL = new SetLevelDialog();
            SL.show(fm, "fragment_edit_name");
        }
        //Death save roll button press
        else if (buttonNumber == 12) {
            FragmentManager fm = getSupportFragmentManager();
            SetDeathSaveDialog SD = new SetDeathSaveDialog();
            SD.show(fm, "fragment_edit_name");
        }
        //Stabilize character button press
        else if (buttonNumber == 13) {
            FragmentManager fm = getSupportFragmentManager();
            StabilizeDialog SB = new StabilizeDialog();
            SB.show(fm, "fragment_edit_name");
        }
    }

    //Params: String containing name of skill to modify
    public void onSkillsButtonPress(String strInt, String skillName) {
        //Find number between skill_ and _value and take one away

        //First get the first instance of _
        //This won't work if my prefix magically goes multi-digits
        int end = strInt.indexOf('_');
        // Reads from index 6 up to the first '_', so that underscore must be at index 6 or later
        // or substring throws.
        String skillNumString = strInt.substring(6, end);
        //Now turn that into a number
        int skillNum = safeParseInt(skillNumString);
        //Now take one away
        skillNum--;
        if (skillNum < 0) skillNum = 0; //this shouldn't happen, check just in case
        //Show the dialog
        FragmentManager fm = getSupportFragmentManager();
        SetSkillsDialog SS = new SetSkillsDialog();
        SS.skillNumber = skillNum;
        SS.skillName = skillName;
        SS.show(fm, "fragment_edit_name");
    }

    /**
     * Only the one character at index 11 is read, so levels must be single digits and the string
     * at least 12 characters long.
     */
    public void onSpellLevelButtonPress(String levelString) {
        //First get our number, as none of this even has an enum/etc. so there needs to be some parsing
        //We can assume skill is always of format spell_level_X, as a result, we'll set it as the 11th character
        int levelToCheck = Integer.parseInt(levelString.substring(11, 12));
        //What is the current state and VISIBILITY of our spell page?
        if (spells_fragment != null && spells_fragment.isVisible()) {
            //Hide the level if it is shown, show it otherwise
            int invert;
            // 8 and 0 are the values of View.GONE and View.VISIBLE. The chosen value is the
            // opposite of the level's current state, read before it is toggled below.
            if (allData.spellList.spellLevelIsShown(levelToCheck))
                invert = 8;
            else invert = 0;
            //Now that we know generally what to do on our display, update our values
            allData.spellList.toggleShowSpellLevel(levelToCheck);
            //Show or hide that level's buttons
            spells_fragment.toggleLevelButtons(levelToCheck, invert);
            // Wrapped copies of the spells page get the same change so both ends of the pager
            // agree.
            updateWrapSpellButtons(levelToCheck, invert);
        }
    }

    //Shows the cast confirm dialog, after they press the per day spell level button
    public void onSpellLevelPerDayButtonPress(int level, int per_day) {
        //Show proper selection dialog
        FragmentManager fm = getSupportFragmentManager();
        CastSpellDialog CD = new CastSpellDialog();
        CD.spellLevel = level;
        CD.max_spell_slots = per_day;
        CD.show(fm, "fragment_edit_name");
    }

    //Shows the data spell settings dialog, after they press the record/settings button
    public void onSpellSettingsButtonPress() {
        FragmentManager fm = getSupportFragmentManager();
        SetSpellSettingsDialog SSD = new SetSpellSettingsDialog();
        SSD.show(fm, "fragment_edit_name");
    }

    //Shows the data spell select dialog, after they press a spell prepared/name button
    public void onSpellNameButtonPress(String spellName) {
        //Parse the level and spell number out of the button name
        int nextSpace;
        // The spell number ends one character before the first 'b', so a separator must sit
        // between them. With no 'b' this index is -2 and substring throws.
        nextSpace = spellName.indexOf('b') - 1;
        //First take our level, then the spell number up to just before the 'b'
        int spell_level = Integer.parseInt(spellName.substring(11, 12));
        // The level is the single character at index 11 and the number starts at index 17. The
        // minus one turns the one-based button number into a zero-based slot.
        int spell_num = Integer.parseInt(spellName.substring(17, nextSpace)) - 1;

        FragmentManager fm = getSupportFragmentManager();
        SetSpellNameDialog SSD = new SetSpellNameDialog();
        SSD.setStartingVariables(spell_level, spell_num, allData.spellList.getSlotsUsed(spell_level));
        SSD.show(fm, "fragment_edit_name");
    }

    public void onSpellPreparePress(String spellName) {
        //Parse the level and spell number out of the button name
        int nextSpace;
        nextSpace = spellName.indexOf('b') - 1;
        //First take our level, then the spell number up to just before the 'b'
        int spell_level = Integer.parseInt(spellName.substring(11, 12));
        // Same parsing as onSpellNameButtonPress. Only the data is toggled; no fragment is redrawn
        // here.
        int spell_num = Integer.parseInt(spellName.substring(17, nextSpace)) - 1;

        //Now, just modify that value in our data
        allData.spellList.toggleSpellisPrepared(spell_level, spell_num);
    }

    //Shows the dialog for configuring the ability used for offense on the main sheet
    public void onOffenseAbilityButtonPress() {
        FragmentManager fm = getSupportFragmentManager();
        SetOffenseAbilityDialog SOD = new SetOffenseAbilityDialog();
        // The dialog gets the live character object, not a copy made here.
        SOD.allData = allData;
        SOD.show(fm, "fragment_edit_name");
    }

    //Shows the dialog for configuring the proficiency used for offense on the main sheet
    public void onOffenseProficiencyButtonPress() {
        FragmentManager fm = getSupportFragmentManager();
        SetProficiencyDialog SP = new SetProficiencyDialog();
        SP.show(fm, "fragment_edit_name");
    }

    //Modifies the resource tied to third offense button
    public void onOffenseResourceButtonPress() {
        //Only react if the resource can be spent
        if (allData.getResourceWithDisplayCodeIsSpendable(303)) {
            // 303 is the same display code updateOffenseFragment reads for the third offense
            // button.
            FragmentManager fm = getSupportFragmentManager();
            ModifyResourceDialog MH = new ModifyResourceDialog();
            MH.show(fm, "fragment_edit_name");
        }
    }

    //Button press callbacks
    public void onRemoveWeaponButtonPress(int weapon, String name) {
        FragmentManager fm = getSupportFragmentManager();
        RemoveWeaponDialog RWD = new RemoveWeaponDialog();
        RWD.weaponNumber = weapon;
        RWD.weaponName = name;
        RWD.show(fm, "fragment_edit_name");
    }

    public void onOffenseWeaponNameButtonPress(int weapon) {
        FragmentManager fm = getSupportFragmentManager();
        SetWeaponNameDialog OND = new SetWeaponNameDialog();
        OND.weaponNumber = weapon;
        OND.show(fm, "fragment_edit_name");
    }

    public void onOffenseWeaponAttackButtonPress(int weapon) {
        FragmentManager fm = getSupportFragmentManager();
        SetWeaponAttackDialog OND = new SetWeaponAttackDialog();
        OND.weaponNumber = weapon;
        OND.show(fm, "fragment_edit_name");
    }

    public void onOffenseWeaponDamageButtonPress(int weapon) {
        FragmentManager fm = getSupportFragmentManager();
        SetWeaponDamageDialog OND = new SetWeaponDamageDialog();
        OND.weaponNumber = weapon;
        OND.show(fm, "fragment_edit_name");
    }

    public void onOffenseNewWeaponButtonPress() {
        FragmentManager fm = getSupportFragmentManager();
        CustomWeaponSelectDialog CWS = new CustomWeaponSelectDialog();
        CWS.customManager = customManager;
        CWS.creation = false;
        CWS.show(fm, "fragment_edit_name");
    }

    ////////////////////////////////////////////////////////////////////
//Callback functions used by various dialogs and other tools
    public void updateOffenseFragment(boolean mirror) {
        // Returns before any mirror update too, so wraps are not refreshed while the source page
        // is not visible.
        if (offense_fragment == null || !offense_fragment.isVisible()) return;
        //set all the weapon buttons properly
        int x;
        // At most 10 weapons are drawn, and drawing stops at the first null slot.
        for (x = 0; x < 10; x++) {
            //Get the next weapon in line, could be null, and if so, break
            attackPane.weapon weapon = allData.weaponList.getWeapon(x);
            if (weapon == null) break;
            String str;
            int attack = 0;
            attack += allData.abilityScores.getMod(weapon.abilityCode);				//Get into our calculations that the ability modifier the attack uses
            attack += weapon.attackMagicBonus;											//And that magic attack bonus
            attack += weapon.attackMiscBonus;											//And	misc attack bonus
            //Now we need to get some custom data for global weapon attack
            attack += allData.customData.getTotalGlobalAttackBonusForWeaponTypes(weapon.getHandedType(), weapon.getRangeType());
            //Finally, if we have proficiency throw that in at the end
            if (weapon.proficient) attack += allData.proficiencyBonus;
            //and finally turn it to a string, add a + if > 0
            str = Integer.toString(attack);
            // Zero stays "0" and negatives already carry their "-".
            if (attack > 0) str = "+" + str; //don't forget that plus if positive!
            String damage = "";
            int damageNum = 0;
            damageNum += weapon.damageMagicBonus;										//First grab our magic bonus
            damageNum += weapon.damageMiscBonus;											//Add our misc bonus
            //Now we need to get some custom data for global weapon damage
            damageNum += allData.customData.getTotalGlobalDamageBonusForWeaponTypes(weapon.getHandedType(), weapon.getRangeType());

            if (weapon.damageAddAbility) damageNum += allData.abilityScores.getMod(weapon.abilityCode);	//If it uses ability to do damage, add that too
            //next take all our damage dice and do it
            if (weapon.totalDamageDice < 1 || weapon.getDieNumber(0) == 0) damage = "0";	//If no dice just do 0
            else {
                //Dice of size 1 count as flat bonus damage
                for (int y = 0; y < weapon.totalDamageDice; y++) {
                    if (weapon.getDieSize(y) == 1) damageNum += weapon.getDieNumber(y);
                    else {
                        // Dice of size 1 are folded into the flat bonus, and every real die leaves
                        // a trailing "+". For example, 1d8 and 2d1 with a magic bonus of 3 build
                        // "1d8+" and a bonus of 5, giving "1d8+5". With a bonus of -1 the "+" is
                        // dropped, giving "1d8-1". With a bonus of 0 the result is just "1d8".
                        damage += Integer.toString(weapon.getDieNumber(y));
                        damage += "d";
                        damage += Integer.toString(weapon.getDieSize(y));
                        damage += "+";		//put a plus sign if we have more dice
                    }
                }
                //now remove the last +, if one. Unless we have a positive number
                if (damageNum <= 0 && damage.length() > 0) damage = damage.substring(0, damage.length() - 1);
                //Finally, put the bonus ive got
                if (damageNum != 0) damage += Integer.toString(damageNum);
            }
            //we have to get the damage type string as well
            String dmgTypStr;
            int dmgTyp = weapon.getDamageType();
            // Codes above 12 fall back to entry 0 and negative codes give an empty string. The
            // damage type array therefore needs at least 13 entries.
            if (dmgTyp > 12) dmgTyp = 0;	//overflow damage types should go to none
            String[] dmgTypes = getResources().getStringArray(R.array.damage_type_array);
            if (dmgTyp < 0) dmgTypStr = "";
            else {
                dmgTypStr = dmgTypes[dmgTyp];
                // Entry 0 must be at least 8 characters long or substring throws.
                if (dmgTyp == 0) dmgTypStr = dmgTypStr.substring(0, 8);	//if none, REALLY cut it down so things will fit
            }
            offense_fragment.setWeaponButtons(x, weapon.name, weapon.range, dmgTypStr, str, damage, weapon.totalDamageDice);
        }
        offense_fragment.updateOffenseButtons(allData.proficiencyBonus, allData.offenseAbilityDisplay, allData.abilityScores.getMod(allData.offenseAbilityDisplay));
        CustomData.ResourceEntry resourceToUse = allData.customData.getResourceEntryWithDisplayCode(303);

        int resourceCurrent = 0;
        int resourceSides = 0;
        String resourceName = "";

        int resourceCode = 0;

        if (resourceToUse != null) {

            // 1000 tells the third button a resource exists; 0 means none was found for display
            // code 303.
            resourceCode = 1000;

            //Get the current amount of resources/dice
            if (resourceToUse.typeCode == 0)
                resourceCurrent = resourceToUse.current;
            else
                resourceCurrent = resourceToUse.max;

            //Get the name and die size for the button display
            resourceSides = resourceToUse.dieSize;
            // Type 0 shows the current amount; every other type shows the maximum.
            resourceName = resourceToUse.getDisplayName();

        }

        offense_fragment.updateThirdOffenseButton(resourceCode, resourceCurrent, resourceSides, resourceName);
        offense_fragment.updateWeaponLayouts(allData.weaponList.weaponCount);
        //update mirrored fragment
        if (wrap_fragments[0] != null && mirror && wrap_fragments[0].isVisible() && fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 2)
            ((OffenseFragment) wrap_fragments[0]).updateEntireFragment(offense_fragment);
        // Both checks call get on fragmentLayout, so it must not be empty once a wrap fragment
        // exists.
        if (wrap_fragments[1] != null && mirror && wrap_fragments[1].isVisible() && fragmentLayout.get(0).fragment_number == 2)
            ((OffenseFragment) wrap_fragments[1]).updateEntireFragment(offense_fragment);
    }

    public void removeWeapon(int weaponNumber) {
        allData.weaponList.removeWeapon(weaponNumber);
        // true so wrapped copies of the offense page also refresh.
        updateOffenseFragment(true);
    }

    public void updateSpellFragmentSpellName(int level, int spellNumber) {
        if (spells_fragment != null && spells_fragment.isVisible()) {
            spells_fragment.updateSpellNames(level, allData.spellList.getSlotsUsed(level), allData.spellList.getLevelSpellNames(level), allData.spellList.getLevelSpellsPrepared(level));
            updateSpellMirror();
        }
    }


    public void updateSpellFragmentAttackTotal() {
        int mod = allData.abilityScores.getMod(allData.castingStatCode);
        int attack_mod = allData.proficiencyBonus + mod + allData.miscSpellAttackBonus;
        // For example, proficiency 2 and modifier 3 with no misc bonuses give an attack of +5 and
        // a DC of 13.
        int dc = 8 + allData.proficiencyBonus + mod + allData.miscSpellDCBonus;
        String attack_string = Integer.toString(attack_mod);
        if (attack_mod > 0) attack_string = "+" + attack_string;
        String casterlevel = "";
        // A negative caster level leaves the field blank.
        if (allData.spellList.getCasterLevel() >= 0)
            casterlevel = Integer.toString(allData.spellList.getCasterLevel());

        if (spells_fragment != null && spells_fragment.isVisible()) {
            spells_fragment.setSpellAttackButtons(attack_string, Integer.toString(dc), casterlevel, "C Level");
            spells_fragment.updateSpellsPerLevel(allData, spellsPerLevel);
            updateSpellMirror();
        }
    }

    //Update the remaining spell slots display
    public void updateSpellFragmentSpellsRemaining() {
        if (spells_fragment != null && spells_fragment.isVisible()) {
            spells_fragment.updateSpellsPerLevel(allData, spellsPerLevel);
            updateSpellMirror();
        }
    }

    public void updateSpellsFragment() {
        if (spells_fragment != null && spells_fragment.isVisible()) {
            //Do this for each spell level, cantrips up to 9th level spells
            for (int x = 0; x < 10; x++)
                spells_fragment.updateSpellNames(x, allData.spellList.getSlotsUsed(x), allData.spellList.getLevelSpellNames(x), allData.spellList.getLevelSpellsPrepared(x));
            //Now set all the spell level buttons
            spells_fragment.setAllSpellLevelButtons(allData.spellList.getAllSpellLevelsShown());
            // This also calls updateSpellMirror, so the full update reaches the wraps.
            updateSpellFragmentAttackTotal();
        }
    }

    //Reset the remaining slots of a level
    public void resetRemainingSlots(int level) {
        // Changes data only; callers refresh the display.
        allData.spellList.resetRemainingSlots(level);
    }

    public void resetRemainingPactSlots() {
        int classLevel = allData.classTracker.getClassLevel(11);
        int remainingPactSlots, spellLevel, customSlots;

        if (classLevel < 1 || allData.spellList.getSpellProgression() != 3)
            return;

        //We HAVE warlock spell slots
        spellLevel = (classLevel + 1) / 2;
        if (spellLevel > 5) spellLevel = 5;
        //OK they have spells, and we know how many and of what level, first get a base of 1
        remainingPactSlots = 1;
        //Now do some modifications
        if (classLevel >= 2) remainingPactSlots++;
        // Pact slot count is 1 at class level 1, 2 from level 2, 3 from 11 and 4 from 17.
        if (classLevel >= 11) remainingPactSlots++;
        if (classLevel >= 17) remainingPactSlots++;
        //Now check our customData in case it sets a different amount here
        customSlots = allData.spellList.getCustomSlots(spellLevel - 1);
        //Now set our spells remaining for the warlock slots, capped at the custom slots
        remainingPactSlots = allData.spellList.getSpellsRemaining(spellLevel) + remainingPactSlots;

        // The value written is the smaller of (remaining + pact slots) and the custom slots. For
        // example, 1 remaining plus 2 pact slots with 2 custom slots writes 2. Custom slots are
        // read at spellLevel - 1 while remaining slots are read and written at spellLevel.
        if (remainingPactSlots <= customSlots)
            customSlots = remainingPactSlots;

        allData.spellList.setSpellsRemaining(spellLevel, customSlots);
    }

    //Annoying function to deal with wrapping complications
    public void updateSpellMirror() {
        // Same end-page rule as the offense mirror, with 3 selecting the spells page. Any other
        // end page leaves the wraps untouched.
        if (wrap_fragments[0] != null && wrap_fragments[0].isVisible() && fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 3)
            ((SpellsFragment) wrap_fragments[0]).updateEntireFragment(spells_fragment);
        if (wrap_fragments[1] != null && wrap_fragments[1].isVisible() && fragmentLayout.get(0).fragment_number == 3)
            ((SpellsFragment) wrap_fragments[1]).updateEntireFragment(spells_fragment);
    }
}
