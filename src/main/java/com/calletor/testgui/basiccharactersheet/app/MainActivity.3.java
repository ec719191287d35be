package com.calletor.testgui.basiccharactersheet.app;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomManager;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
    int proficiencyBonus;

    DefenseFragment defense_fragment = new DefenseFragment();
    SkillsFragment skills_fragment = new SkillsFragment();
    OffenseFragment offense_fragment = new OffenseFragment();
    SpellsFragment spells_fragment = new SpellsFragment();
    Fragment[] wrap_fragments = new Fragment[2];
    ArrayList<fragmentTracker> fragmentLayout = new ArrayList<>(5);
    public character allData = new character();
    public CustomManager customManager = new CustomManager(this, allData);
    boolean waitForInput;

    public void updateNotesEntry(int field, String new_data)
    {
        // Edits are dropped while waitForInput is set, which happens while a character is being
        // switched or created. Only note fields 0-15 are accepted here.
        if ((field >= 0) && (field <= 15) && !waitForInput)
        {
            allData.noteList.setNote(field, new_data);

            // wrap_fragments[0] pairs with the last fragmentLayout entry and wrap_fragments[1]
            // with the first. A slot is refreshed only when its paired page number matches, here 4
            // for notes. This assumes fragmentLayout is never empty while a wrap fragment is
            // visible.
            if ((wrap_fragments[0] != null) && wrap_fragments[0].isVisible()
                    && (fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 4))
                ((NotesFragment)wrap_fragments[0]).notes_editText[field].setText(new_data);
            if ((wrap_fragments[1] != null) && wrap_fragments[1].isVisible()
                    && (fragmentLayout.get(0).fragment_number == 4))
                ((NotesFragment)wrap_fragments[1]).notes_editText[field].setText(new_data);
        }
    }

    public void updateNotesCurrency(int type, int number)
    {
        if ((type >= 0) && (type <= 5) && !waitForInput)
        {
            allData.noteList.setResource(type, number);

            if ((wrap_fragments[0] != null) && wrap_fragments[0].isVisible()
                    && (fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 4)) {
                // Types 0-4 are currency fields and type 5 is experience.
                if (type < 5)
                    ((NotesFragment) wrap_fragments[0]).currency_editText[type].setText(Integer.toString(number));
                else
                    ((NotesFragment) wrap_fragments[0]).experience_editText.setText(Integer.toString(number));
            }
            if ((wrap_fragments[1] != null) && wrap_fragments[1].isVisible()
                    && (fragmentLayout.get(0).fragment_number == 4)) {
                if (type < 5)
                    ((NotesFragment) wrap_fragments[1]).currency_editText[type].setText(Integer.toString(number));
                else
                    ((NotesFragment) wrap_fragments[1]).experience_editText.setText(Integer.toString(number));
            }
        }
    }

    public void updateStats()
    {
        // Only visible fragments are refreshed, and hidden ones are expected to pick up data when
        // shown.
        if ((defense_fragment != null) && defense_fragment.isVisible())
            updateDefenseFragment(true);
        if ((skills_fragment != null) && skills_fragment.isVisible())
            updateSkillsFragment(true);
        if ((offense_fragment != null) && offense_fragment.isVisible())
            updateOffenseFragment(true);
        if ((spells_fragment != null) && spells_fragment.isVisible())
            updateSpellFragmentAttackTotal();
    }

    public void updateDefenseFragment(boolean cascade)
    {
        if ((defense_fragment != null) && defense_fragment.isVisible())
        {
            defense_fragment.setHealth(allData.currentHealth, allData.maxHealth, allData.currentTempHP);
            defense_fragment.setName(allData.noteList.getNote(15));
            {
                getSupportActionBar().setTitle(allData.noteList.getNote(15));
            }
            defense_fragment.setLevel(allData.noteList.getNote(16));
            // Initiative is treated like skill 18. Full proficiency adds the bonus once, double
            // adds it twice, and half adds half of it. For example, a bonus of 3 gives 1, or 2
            // when rounding up.
            int init = allData.abilityScores.getMod(1) + allData.initMiscMod;
            if (allData.skillInfo.getSkill(18)) {
                init += allData.proficiencyBonus;
                if (allData.skillInfo.getDouble(18)) {
                    init += allData.proficiencyBonus;
                }
            }
            else if (allData.skillInfo.getHalf(18))
            {
                if (allData.skillInfo.getRoundUp(18))
                    init += Math.ceil(allData.proficiencyBonus / 2.0);
                else
                    init += allData.proficiencyBonus / 2;
            }
            // if they have an effect on initiative, factor them in.
            final int otherInitAbility = allData.customData.getExtraAbilityModifierToInitiative() - 1;
            if (otherInitAbility >= 0 && otherInitAbility < 6)
            {
                init += allData.abilityScores.getMod(otherInitAbility);
            }
            defense_fragment.setInit(init);
            defense_fragment.setSpeed(allData.baseSpeed + allData.speedMiscMod, allData.movementMode);
            defense_fragment.setArmor(calculateTotalArmor());
            defense_fragment.setHitDice(allData.hitDiceList.count(), allData.hitDiceList.getAllRemaining(), allData.hitDiceList.getAllSizes());
            defense_fragment.setProficiency(allData.proficiencyBonus);
            defense_fragment.setStatScores(allData.abilityScores.getAllScores(), allData.abilityScores.getAllMods(), allData.abilityScores.getAllSaves(), allData.proficiencyBonus, allData.abilityScores.getAllBonus(), allData.abilityScores.getAbilityToAllSaves());

            // The death save button depends on current health, so this must follow any health
            // change.
            defense_fragment.toggleDeathSavesButton(allData.currentHealth, allData.showDeathSaves);
            defense_fragment.updateDeathSaves(allData.deathSaveSuccesses, allData.deathSaveFailures);
            //Try to apply to the page we're viewing
            if ((wrap_fragments[0] != null) && cascade && wrap_fragments[0].isVisible())
            {
                // Page number 0 is the defense page, so the cast below relies on that match.
                if (fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 0)
                    ((DefenseFragment)wrap_fragments[0]).updateEntireFragment(defense_fragment);
            }
            if ((wrap_fragments[1] != null) & cascade && wrap_fragments[1].isVisible())
            {
                if (fragmentLayout.get(0).fragment_number == 0)
                    ((DefenseFragment)wrap_fragments[1]).updateEntireFragment(defense_fragment);
            }
        }
    }

    public void updateSkillsFragment(boolean cascade)
    {
        if ((skills_fragment != null) && skills_fragment.isVisible())
        {
            int mod;
            // Skills 0-17 are computed here, while index 18 is reserved for initiative.
            for (int i = 0; i < 18; i++)
            {
                mod = getAbilityModBySkill(i);
                mod += allData.skillInfo.getBonus(i);
                if (allData.skillInfo.getSkill(i)) {
                    mod += allData.proficiencyBonus;
                    if (allData.skillInfo.getDouble(i)) {
                        mod += allData.proficiencyBonus;
                    }
                }
                else if (allData.skillInfo.getHalf(i))
                {
                    int mod_b = (int)Math.floor(allData.proficiencyBonus / 2);
                    if (allData.skillInfo.getRoundUp(i))
                        mod_b = (int) Math.ceil((double) allData.proficiencyBonus / 2);
                    mod += mod_b;
                }
                skills_fragment.setSkills(i, mod, allData.skillInfo.getSkill(i));
            }
            skills_fragment.updateAbilityMods(allData.abilityScores.getAllMods());
            //Try to apply to the page we're viewing
            {
                if ((wrap_fragments[0] != null) && cascade && wrap_fragments[0].isVisible()) {
                    // Page number 1 is the skills page.
                    if (fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 1)
                        ((SkillsFragment)wrap_fragments[0]).updateEntireFragment(skills_fragment);
                }
                if ((wrap_fragments[1] != null) && cascade && wrap_fragments[1].isVisible()) {
                    if (fragmentLayout.get(0).fragment_number == 1)
                        ((SkillsFragment)wrap_fragments[1]).updateEntireFragment(skills_fragment);
                }
            }
        }
    }

    public void applyRest(boolean long_rest)
    {
        //restore resources
        for (int i = 0; i < allData.customData.resourceList.size(); i++)
        {
            CustomData.ResourceEntry temp = allData.customData.resourceList.get(i);
            // Reset modes: 0 restores restoreLong or restoreShort depending on the rest, 1 refills
            // to max on any rest, and 2 refills to max on a long rest but restores restoreShort on
            // a short one. Any other mode leaves current as it is, apart from the clamp to max.
            final int setting = temp.reset;
            int amount = 0;
            if (setting == 0)
            {
                if (long_rest)
                    amount = temp.restoreLong;
                else
                    amount = temp.restoreShort;
            }
            else if (setting == 1)
            {
                amount = temp.max;
            }
            else if (setting == 2)
            {
                if (long_rest)
                    amount = temp.max;
                else
                    amount = temp.restoreShort;
            }
            amount += temp.current;
            if (amount > temp.max)
                amount = temp.max;
            temp.current = amount;
        }
        //restore custom slots
        if (!long_rest)
            allData.spellList.restoreCustomSlotsFromRest();
        if (long_rest)
        {
            //restore health
            allData.currentHealth = allData.maxHealth;
            // A long rest restores half the total level in hit dice, rounded down, with at least
            // 1. For example, level 5 restores 2 and level 1 restores 1.
            int hpRestore = allData.customData.getTotalLevel() / 2;
            if (hpRestore < 1)
                hpRestore = 1;
            allData.hitDiceList.restoreHitDice(hpRestore);
            // Slot levels 1 through 9 are reset. Level 0 is never touched here.
            for (int i = 1; i < 10; i++)
            {
                resetRemainingSlots(i);
            }
        }
        updateAllFragments();
    }

    /**
     * Skill indexes map to ability indexes by range: 0 uses 0, 1-3 use 1, 4-8 use 3, 9-13 use 4,
     * and 14-17 use 5. Ability 2 is never used by a skill, so reordering skills means changing
     * these bounds.
     */
    private int getAbilityModBySkill(int skill_num) {
        int mod;
        if (skill_num == 0)
            mod = allData.abilityScores.getMod(0);
        else if (skill_num < 4)
            mod = allData.abilityScores.getMod(1);
        else if (skill_num < 9)
            mod = allData.abilityScores.getMod(3);
        else if (skill_num < 14)
            mod = allData.abilityScores.getMod(4);
        else
            mod = allData.abilityScores.getMod(5);
        return mod;
    }

    /**
     * A maxDex of 0 means no dexterity bonus at all. Otherwise the dexterity mod is capped from
     * above only, so a mod of 3 with maxDex 2 gives 2, while a negative mod passes through
     * unchanged.
     */
    public int calculateTotalArmor()
    {
        int dex = 0;
        if (allData.maxDex == 0)
            dex = 0;
        else if (allData.abilityScores.getMod(1) > allData.maxDex)
            dex = allData.maxDex;
        else
            dex = allData.abilityScores.getMod(1);

        int unarmored_bonus = 0;
        // unarmoredDefense is a 1-based ability index where 0 means none. Only 1-6 apply, and each
        // adds that ability's mod on top of the armor bonus.
        if (allData.unarmoredDefense > 0 && allData.unarmoredDefense < 7) {
            unarmored_bonus = allData.abilityScores.getMod(allData.unarmoredDefense - 1);
        }

        int total = allData.armorBonus + allData.shieldBonus + dex + allData.miscArmorBonus + unarmored_bonus;

        return total;
    }

    public void setCurrentCharacter(int number)
    {
        if (allData.characterNumber != number) {
            // The outgoing character must be saved before characterNumber changes, or its data
            // would be written under the new number.
            saveCharacterDataToDB();
            allData.characterNumber = number;
            waitForInput = true;
            // characterNumber is 0-based, but updateCharacterData takes a 1-based number.
            updateCharacterData(allData.characterNumber + 1);
            updateAllFragments();
            updatePages();
        }
    }

    public void createNewCharacter(boolean running_auto_wizard) {
        saveCharacterDataToDB();
        // The new character takes the index equal to the old total, so indexes stay contiguous
        // from 0 to totalCharacters - 1.
        allData.characterNumber = allData.totalCharacters;
        allData.totalCharacters++;
        waitForInput = true;
        initializeCharacter();
        updateAllFragments();
        setUpNewDB();
        updatePages();
        if (running_auto_wizard) {
            characterWizardAsk();
        }
    }

    public void characterWizardAsk()
    {
        updateAllFragments();
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment addCustomFeatureDialog = new CreationWizardUseDialog();
        addCustomFeatureDialog.show(fm, "fragment_edit_name");
    }

    public void characterWizardStart()
    {
        if (!customManager.initialized)
            initializeManagerData();
        customManager.startCreationProcess();
    }

    public void characterWizardRacialVariant()
    {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment addCustomFeatureDialog = new CreationWizardVariantRaceDialog();
        addCustomFeatureDialog.show(fm, "variant_racial_dialog");
    }

    public void characterWizardSetStats()
    {
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardStatsDialog dialog = new CreationWizardStatsDialog();
        dialog.raceCode = allData.raceCode;
        dialog.subraceCode = allData.subraceCode;
        dialog.show(fm, "fragment_edit_name");
    }

    public void characterWizardSetRacialFeatures()
    {
        if (allData.raceCode == 4) { //dragonborn
            FragmentManager fm = getSupportFragmentManager();
            DialogFragment addCustomFeatureDialog = new CreationWizardDragonbornAncestryDialog();
            addCustomFeatureDialog.show(fm, "fragment_edit_name");
        }
        else
            characterWizardSetCustomBackground();
    }

    public void characterWizardSetCustomBackground()
    {
        if (allData.backgroundCode == 1001) //custom background
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
            dialog.bonus = 2;
            dialog.exitCode = 3;
            dialog.show(fm, "fragment_edit_name");
        }
        else
            characterWizardSetSkills();
    }

    public void characterWizardSetSkills()
    {
        // Starting HP is the first hit die's size plus the ability 2 mod, plus 1 for race 0,
        // subrace 0. For example, a size 8 die with a +2 mod gives 10.
        int base_hp = allData.hitDiceList.getSize(0);
        if ((allData.raceCode == 0) && (allData.subraceCode == 0)) {
            base_hp++;
        }
        base_hp += allData.abilityScores.getMod(2);
        allData.maxHealth = base_hp;
        allData.currentHealth = allData.maxHealth;
        // This adds bit 2 to the pending save flags, leaving other pending bits as they are.
        allData.saveToDB |= 2;
        //set default offensive ability
        final int class_code = allData.classTracker.getClass(0);
        // The default weapon ability switches only when the other mod is strictly higher, so a tie
        // keeps the existing setting.
        if (class_code == 2 && allData.abilityScores.getMod(0) > allData.abilityScores.getMod(1)) {
            allData.weaponList.setWeaponAbility(0, 0);
            allData.weaponList.setWeaponAbility(1, 0);
            allData.weaponList.setWeaponAbility(3, 0);
            allData.offenseAbilityDisplay = 0;
        } else if (class_code == 3 && allData.abilityScores.getMod(1) > allData.abilityScores.getMod(0)) {
            allData.weaponList.setWeaponAbility(1, 1);
            allData.offenseAbilityDisplay = 1;
        } else if ((class_code == 5) && (allData.abilityScores.getMod(1) > allData.abilityScores.getMod(0))) {
            allData.weaponList.setWeaponAbility(0, 1);
            allData.weaponList.setWeaponAbility(1, 1);
            allData.offenseAbilityDisplay = 1;
        } else if ((class_code == 6) && (allData.abilityScores.getMod(1) > allData.abilityScores.getMod(0))) {
            allData.weaponList.setWeaponAbility(0, 1);
            allData.weaponList.setWeaponAbility(1, 1);
            allData.offenseAbilityDisplay = 1;
        } else if ((class_code == 7) && (allData.abilityScores.getMod(0) > allData.abilityScores.getMod(1))) {
            allData.weaponList.setWeaponAbility(0, 0);
            allData.weaponList.setWeaponAbility(1, 0);
            allData.weaponList.setWeaponAbility(2, 0);
            allData.offenseAbilityDisplay = 0;
        } else if ((class_code == 9) && (allData.abilityScores.getMod(1) > allData.abilityScores.getMod(0))) {
            allData.weaponList.setWeaponAbility(0, 1);
            allData.offenseAbilityDisplay = 1;
        } else if ((class_code == 10) && (allData.abilityScores.getMod(1) > allData.abilityScores.getMod(0))) { //sorcerer
            allData.weaponList.setWeaponAbility(0, 1);
            allData.offenseAbilityDisplay = 1;
        } else if ((class_code == 11) && (allData.abilityScores.getMod(1) > allData.abilityScores.getMod(0))) { //warlock
            allData.weaponList.setWeaponAbility(1, 1);
            allData.offenseAbilityDisplay = 1;
        }
        //set default class resource
        {
            if (class_code == 2) {
                allData.setOffenseResourceWithRemaining(2, 11, 1);
                allData.setResourceExtra(11, 6);
            } else if (class_code == 4) {
                allData.setOffenseResourceWithRemaining(2, 1, 2);
            } else if (class_code == 5) {
                allData.setOffenseResourceWithRemaining(2, 2, allData.abilityScores.getMod(5));
                allData.setResourceExtra(2, 6);
            } else if (class_code == 8) {
                allData.setOffenseResourceWithRemaining(2, 10, 5);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
        dialog.bonus = 0;
        dialog.exitCode = 0;
        dialog.show(fm, "fragment_edit_name");
    }

    public void characterWizardHalfElfCheck()
    {
        if ((allData.raceCode == 3) && (allData.subraceCode == 1)) {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
            dialog.bonus = 1;
            dialog.exitCode = 1;
            dialog.show(fm, "fragment_edit_name");
        }
        else if (allData.raceCode == 6) {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
            dialog.bonus = 2;
            dialog.exitCode = 1;
            dialog.show(fm, "fragment_edit_name");
        }
        else {
            characterWizardStartingFeatureSelections(allData.classTracker.getClass(0));
        }
    }

    public void characterWizardStartingFeatureSelections(int class_code)
    {
        // The wizard chain continues only for the character's first class. For any other class the
        // dialog is still shown, but classes without a dialog stop here.
        boolean continue_wizard = class_code == allData.classTracker.getClass(0);
        if (class_code == 0) //cleric
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardClericDomainDialog dialog = new CreationWizardClericDomainDialog();
            dialog.continue_wizard = continue_wizard;
            dialog.show(fm, "fragment_edit_name");
        }
        else if (class_code == 1) //fighter
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardFighterStyleDialog dialog = new CreationWizardFighterStyleDialog();
            dialog.class_code = 1;
            dialog.continue_wizard = continue_wizard;
            dialog.show(fm, "fragment_edit_name");
        }
        else if (class_code == 2) //rogue
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardRogueExpertiseDialog dialog = new CreationWizardRogueExpertiseDialog();
            dialog.classNum = 2;
            dialog.continue_wizard = continue_wizard;
            dialog.show(fm, "fragment_edit_name");
        }
        else if (class_code == 10) //sorcerer
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardSorcererOriginDialog dialog = new CreationWizardSorcererOriginDialog();
            dialog.continue_wizard = continue_wizard;
            dialog.show(fm, "fragment_edit_name");
        }
        else if (class_code == 11) //warlock
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardWarlockPatronDialog dialog = new CreationWizardWarlockPatronDialog();
            dialog.continue_wizard = continue_wizard;
            dialog.show(fm, "fragment_edit_name");
        }
        else if (continue_wizard)
            characterWizardVariantHumanCheck();
    }

    public void characterWizardVariantHumanCheck()
    {
        if ((allData.raceCode == 3) && (allData.subraceCode == 1))
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardFeatsDialog dialog = new CreationWizardFeatsDialog();
            dialog.endCode = 1;
            dialog.show(fm, "fragment_edit_name");
        }
        else
            characterWizardSetArmor();
    }

    public void characterWizardSetArmor()
    {
        final int class_code = allData.classTracker.getClass(0);
        if ((class_code == 0) || (class_code == 1) || (class_code == 9))
        {
            FragmentManager fm = getSupportFragmentManager();
            CreationWizardArmorDialog dialog = new CreationWizardArmorDialog();
            dialog.show(fm, "fragment_edit_name");
        }
        else
        {
            characterWizardSetName();
        }
    }

    public void characterWizardSetName()
    {
        updateAllFragments();
        // Note 15 holds the name shown in the title, and it is cleared before asking for a new
        // one.
        allData.noteList.setNote( 15, "");
        onButtonPress(10);
    }

    public void characterLevelUp(final int class_code, final int level)
    {
        // Level-up is accepted only when the current total level is 1-19, so the total cannot
        // exceed 20. Here level is the new level in class_code, and 1 means the class is being
        // added.
        if ((allData.classTracker.totalLevel > 0) && (allData.classTracker.totalLevel <= 19) && (level > 0) && (level <= 20))
        {
            // The backup is taken before any class, hit dice or proficiency change.
            createCharacterBackup();

            if (level > 1) {
                allData.classTracker.levelUpClass(class_code);
            } else {
                allData.classTracker.newClass(class_code);
            }
            //increase hit dice
            {
                // class_hit_die is indexed by class_code, so its order must match the class codes.
                int[] classes = getResources().getIntArray(R.array.class_hit_die);
                int hd_size = classes[class_code]; //check based on class
                allData.hitDiceList.addNumberByValue(hd_size);
            }
            //recalculate proficiency bonus
            allData.proficiencyBonus = ((allData.classTracker.totalLevel - 1) / 4) + 2;

            //mark character data for saving
            allData.saveToDB |= 0x140;

            //modify data
            levelishness(class_code, allData.classTracker.getArchetype(class_code), level);
        }
    }
}
