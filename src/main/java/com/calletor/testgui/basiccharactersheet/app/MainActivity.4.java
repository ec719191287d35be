package com.calletor.testgui.basiccharactersheet.app;
import android.content.res.Resources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class MainActivity extends AppCompatActivity
{
    public character allData = new character();

    //applies a new class level: feature text, class specific choices and bonuses, hit points and notes
    public void levelishness(int class_code, int subclassCode, int level_code)
    {
        // Feature arrays are indexed by level minus one; entry 0 holds level 1's text. Class codes
        // follow the branches below: 0 cleric, 1 fighter, 2 rogue, 3 wizard, 4 barbarian, 5 bard,
        // 6 druid, 7 monk, 8 paladin, 9 ranger, 10 sorcerer, 11 warlock.
        String[] class_features = new String[20];
        String[] subclass_features = new String[20];

        // Stays false if any resource lookup throws. In that case no hit points, resources or
        // notes change, and only the fragments are refreshed.
        boolean features_read = false;

        Resources resources = getResources();

        //retrieve class features
        try
        {
            if(class_code == 0){
                class_features = resources.getStringArray(R.array.cleric_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.cleric_knowledge_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.cleric_life_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.cleric_light_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.cleric_nature_features);
                else if(subclassCode == 4)
                    subclass_features = resources.getStringArray(R.array.cleric_tempest_features);
                else if(subclassCode == 5)
                    subclass_features = resources.getStringArray(R.array.cleric_trickery_features);
                else if(subclassCode == 6)
                    subclass_features = resources.getStringArray(R.array.cleric_war_features);
                else if(subclassCode == 7)
                    subclass_features = resources.getStringArray(R.array.cleric_death_features);
                else if(subclassCode == 8)
                    subclass_features = resources.getStringArray(R.array.cleric_arcana_features);
            }
            else if(class_code == 1){
                class_features = resources.getStringArray(R.array.fighter_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.fighter_champion_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.fighter_master_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.fighter_eldritch_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.fighter_knight_features);
            }
            else if(class_code == 2){
                class_features = resources.getStringArray(R.array.rogue_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.rogue_thief_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.rogue_assassin_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.rogue_trickster_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.rogue_mastermind_features);
                else if(subclassCode == 4)
                    subclass_features = resources.getStringArray(R.array.rogue_swashbuckler_features);
            }
            else if(class_code == 3){
                class_features = resources.getStringArray(R.array.wizard_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.wizard_abjuration_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.wizard_conjuration_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.wizard_divination_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.wizard_enchantment_features);
                else if(subclassCode == 4)
                    subclass_features = resources.getStringArray(R.array.wizard_evocation_features);
                else if(subclassCode == 5)
                    subclass_features = resources.getStringArray(R.array.wizard_illusion_features);
                else if(subclassCode == 6)
                    subclass_features = resources.getStringArray(R.array.wizard_necromancy_features);
                else if(subclassCode == 7)
                    subclass_features = resources.getStringArray(R.array.wizard_transmutation_features);
                else if(subclassCode == 8)
                    subclass_features = resources.getStringArray(R.array.wizard_blade_features);
            }
            else if(class_code == 4){
                class_features = resources.getStringArray(R.array.barbarian_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.barbarian_berserker_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.barbarian_totem_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.barbarian_battlerager_features);
            }
            else if(class_code == 5){
                class_features = resources.getStringArray(R.array.bard_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.bard_lore_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.bard_valor_features);
            }
            else if(class_code == 6){
                class_features = resources.getStringArray(R.array.druid_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.druid_land_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.druid_moon_features);
            }
            else if(class_code == 7){
                class_features = resources.getStringArray(R.array.monk_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.monk_hand_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.monk_shadow_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.monk_elements_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.monk_death_features);
                else if(subclassCode == 4)
                    subclass_features = resources.getStringArray(R.array.monk_light_features);
            }
            else if(class_code == 8){
                class_features = resources.getStringArray(R.array.paladin_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.paladin_devotion_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.paladin_ancients_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.paladin_vengeance_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.paladin_oathbreaker_features);
                else if(subclassCode == 4)
                    subclass_features = resources.getStringArray(R.array.paladin_crown_features);
            }
            else if(class_code == 9){
                class_features = resources.getStringArray(R.array.ranger_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.ranger_hunter_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.ranger_beastmaster_features);
            }
            else if(class_code == 10){
                class_features = resources.getStringArray(R.array.sorcerer_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.sorcerer_draconic_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.sorcerer_wild_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.sorcerer_storm_features);
            }
            else if(class_code == 11){
                class_features = resources.getStringArray(R.array.warlock_features_array);

                if(subclassCode == 0)
                    subclass_features = resources.getStringArray(R.array.warlock_archfey_features);
                else if(subclassCode == 1)
                    subclass_features = resources.getStringArray(R.array.warlock_fiend_features);
                else if(subclassCode == 2)
                    subclass_features = resources.getStringArray(R.array.warlock_oldone_features);
                else if(subclassCode == 3)
                    subclass_features = resources.getStringArray(R.array.warlock_undead_features);
            }

            // A negative subclassCode means no subclass is chosen yet, and only class feature text
            // is used. This runs after the class branches so it overrides whatever they loaded.
            if(subclassCode < 0)
                subclass_features = null;

            features_read = true;
        }
        catch(Resources.NotFoundException e)
        {
            // Nothing loaded so far is used; the whole level application is skipped.
            features_read = false;
        }

        //if we were successful in retrieving class features, then proceed
        if(features_read)
        {
            // class_message is taken from classTracker before any level step runs. Class levels
            // read below come from the same tracker, so the caller has to record the new level
            // there before calling.
            String class_message = allData.classTracker.getLevelString(resources.getStringArray(R.array.class_names_array));

            //resolve hit points gained per level
            int hit_die;

            // Fixed hit points per level by class: wizard and sorcerer 4; fighter, paladin and
            // ranger 6; barbarian 7; all others 5. Race and feat bonuses are added below.
            if(class_code == 3 || class_code == 10)
                hit_die = 4;
            else if(class_code == 1 || class_code == 8  || class_code == 9)
                hit_die = 6;
            else if(class_code == 4)
                hit_die = 7;
            else
                hit_die = 5;

            //draconic sorcerers gain +1 hit point per level
            if (class_code == 10 && subclassCode == 0) {
                hit_die++;
            }
            //dwarf (subrace 0) gains +1 hit point per level
            if(allData.raceCode == 0 && allData.subraceCode == 0)
                hit_die++;

            //feat 39 grants +2 hit points per level
            if(allData.featCode.contains(39))
                hit_die += 2;

            //resolve class features
            String features = "";

            // level_code is 1-based. An array shorter than the level contributes no text for that
            // level, and an empty entry adds nothing.
            if(class_features != null && class_features.length >= level_code)
            {
                if(!class_features[level_code-1].isEmpty())
                    features = class_features[level_code-1];
            }

            if(subclass_features != null && subclass_features.length >= level_code)
            {
                // Subclass text is appended straight after class text with no separator, so each
                // entry must carry its own line breaks.
                if(!subclass_features[level_code-1].isEmpty())
                    features = features + subclass_features[level_code-1];
            }

            //setCasterLevel compiles current caster level to allow calculating spell slots
            setCasterLevel();

            // Everything applied from here on adds to existing values rather than setting them
            // (speed, hit points, appended notes). Calling this twice for the same class level
            // applies the level twice.
            if(level_code == 1)
            {
                if(class_code == 0) //cleric
                {
                    characterMulticlassProficiencies(class_code);
                    characterWizardStartingFeatureSelections(class_code);
                }
                else if(class_code == 1) //fighter
                {
                    characterMulticlassProficiencies(class_code);
                    characterWizardStartingFeatureSelections(class_code);
                }

                // This starts a second if/else chain after the cleric/fighter one. Because
                // class_code holds one value, at most one branch of the two chains runs. The
                // wizard (3) has no level-1 step.
                if(class_code == 2) //rogue
                {
                    characterMulticlassProficiencies(class_code);

                    //skill selection dialog
                    FragmentManager manager = getSupportFragmentManager();

                    CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
                    dialog.bonus = 1;
                    // The three skill dialogs differ only in exitCode: 5 for rogue, 4 for bard, 6
                    // for ranger. The dialog uses it to tell the callers apart.
                    dialog.exitCode = 5;

                    //display the dialog
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 4) //barbarian
                {
                    characterMulticlassProficiencies(class_code);

                    //barbarian Unarmored Defense text is added when the character has monk levels
                    if(allData.classTracker.getClassLevel(7) > 0)
                    {
                        features = features + resources.getString(R.string.feature_unarmored_defense_barbarian);
                    }
                }
                else if(class_code == 5) //bard
                {
                    //bard resource uses equal the Charisma modifier
                    allData.setOffenseResourceWithRemaining(2, 2, allData.abilityScores.getMod(5));
                    //Bardic Inspiration die is a d6
                    allData.setResourceExtra(2, 6);

                    characterMulticlassProficiencies(class_code);

                    //skill selection dialog
                    FragmentManager manager = getSupportFragmentManager();

                    CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
                    dialog.bonus = 1;
                    dialog.exitCode = 4;

                    //display the dialog
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 6) //druid
                {
                    characterMulticlassProficiencies(class_code);
                }
                else if(class_code == 7) //monk
                {
                    characterMulticlassProficiencies(class_code);

                    //monk Unarmored Defense text is added when the character has barbarian levels
                    if(allData.classTracker.getClassLevel(4) > 0)
                    {
                        features = features + resources.getString(R.string.feature_unarmored_defense_monk);
                    }
                }
                else if(class_code == 8) //paladin
                {
                    //Lay on Hands pool starts at 5
                    allData.setOffenseResourceWithRemaining(2, 9, 5);

                    characterMulticlassProficiencies(class_code);
                }
                else if(class_code == 9) //ranger
                {
                    characterMulticlassProficiencies(class_code);

                    //skill selection dialog
                    FragmentManager manager = getSupportFragmentManager();

                    CreationWizardSkillsDialog dialog = new CreationWizardSkillsDialog();
                    dialog.bonus = 1;
                    dialog.exitCode = 6;

                    //display the dialog
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 10) //sorcerer
                {
                    characterWizardStartingFeatureSelections(class_code);
                }
                else if(class_code == 11) //warlock
                {
                    characterMulticlassProficiencies(class_code);
                    characterWizardStartingFeatureSelections(class_code);
                }
            }
            else if(level_code == 2)
            {
                // Channel Divinity (resource 3) goes 1 at level 2, 2 at level 6, 3 at level 18.
                if(class_code == 0) //cleric
                {
                    //cleric gains 1 use of Channel Divinity
                    allData.setOffenseResourceWithRemaining(2, 3, 1);
                }
                else if(class_code == 1) //fighter
                {
                    //fighter gains 1 resource use
                    allData.setOffenseResourceWithRemaining(2, 5, 1);
                }
                else if(class_code == 3) //wizard
                {
                    //archetype selection dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardArchetypeDialog dialog = new CreationWizardArchetypeDialog();
                    dialog.class_code = class_code;
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 6) //druid
                {
                    // Druid resource 4 is given 2 uses at druid level 2.
                    allData.setOffenseResourceWithRemaining(2, 4, 2);

                    //archetype selection dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardArchetypeDialog dialog = new CreationWizardArchetypeDialog();
                    dialog.class_code = class_code;
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 5) //bard
                {
                    //bard gains half proficiency in all skills
                    for(int skill = 0; skill < 18; skill++)
                        allData.skillInfo.setHalf(skill, true);
                }
                else if(class_code == 7) //monk
                {
                    //monk gains +10ft speed
                    allData.speedMiscMod = allData.speedMiscMod + 10;
                    // saveToDB is a bit mask of sections that need writing back.
                    // (int)Math.pow(2.0, 5.0) is 32, bit 5, raised whenever speedMiscMod changes.
                    // At the end of a level, bits 1 and 6 (2 | 64 = 66) are also raised.
                    allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 5.0);
                }
                else if(class_code == 8 || class_code == 9) //paladin, ranger
                {
                    //fighting style dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardFighterStyleDialog dialog = new CreationWizardFighterStyleDialog();
                    dialog.class_code = class_code;
                    dialog.continue_wizard = false;
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 11) //warlock
                {
                    // Warlock invocation levels here are 2, 5, 7, 9, 12, 15 and 18. Every other
                    // warlock level except 1 and 3 instead offers to replace an invocation at the
                    // end of the method.
                    characterWarlockInvocation(level_code);
                }
            }
            else if(level_code == 3)
            {
                // Cleric subclasses 0 to 7 receive archetype spells; subclass 8 and a negative
                // code skip this. The third argument follows cleric level: 2 at level 3, 3 at
                // level 5, 4 at level 7, 5 at level 9.
                if(class_code == 0 && subclassCode >= 0 && subclassCode <= 7)
                {
                    addArchetypeSpellsToSpellbook(class_code, subclassCode, 2);
                }
                //class has an archetype selection
                else if((class_code >= 1 && class_code <= 9) && class_code != 3 && class_code != 6)
                {
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardArchetypeDialog dialog = new CreationWizardArchetypeDialog();
                    dialog.class_code = class_code;
                    dialog.show(manager, "fragment_edit_name");
                }
                else if((class_code == 6 && subclassCode == 0) || class_code == 11)
                {
                    //leveling choices dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardLevelingChoicesDialog dialog = new CreationWizardLevelingChoicesDialog();
                    dialog.class_code = class_code;
                    dialog.level_code = level_code;
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 10)
                {
                    //metamagic selection dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardSorcererMetamagicDialog dialog = new CreationWizardSorcererMetamagicDialog();
                    dialog.setLevel(level_code);
                    dialog.show(manager, "fragment_edit_name");
                }

            }
            else if(level_code == 5)
            {
                //cleric gains archetype spells
                if(class_code == 0 && subclassCode >= 0 && subclassCode <= 7)
                {
                    addArchetypeSpellsToSpellbook(class_code, subclassCode, 3);
                }
                else if(class_code == 1) //fighter
                {
                    //fighter gains extra attack only if they don't already have it from another class
                    if(!(allData.classTracker.getClassLevel(4) >= 5 || allData.classTracker.getClassLevel(7) >= 5 || allData.classTracker.getClassLevel(8) >= 5  || allData.classTracker.getClassLevel(9) >= 5 || (allData.classTracker.getClassLevel(5) >= 6 && allData.classTracker.getArchetype(5) == 1) || (allData.classTracker.getClassLevel(3) >= 6 && allData.classTracker.getArchetype(3) == 8)))
                        features = features + resources.getString(R.string.feature_extra_attack);
                }
                else if(class_code == 4) //barbarian
                {
                    //barbarian gains +10ft speed
                    allData.speedMiscMod = allData.speedMiscMod + 10;
                    allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 5.0);

                    //barbarian gains extra attack only if they don't already have it from another class
                    if(!(allData.classTracker.getClassLevel(1) >= 5 || allData.classTracker.getClassLevel(7) >= 5 || allData.classTracker.getClassLevel(8) >= 5  || allData.classTracker.getClassLevel(9) >= 5 || (allData.classTracker.getClassLevel(5) >= 6 && allData.classTracker.getArchetype(5) == 1) || (allData.classTracker.getClassLevel(3) >= 6 && allData.classTracker.getArchetype(3) == 8)))
                        features = features + resources.getString(R.string.feature_extra_attack);
                }
                else if(class_code == 5) //bard
                {
                    //Bardic Inspiration die becomes a d8
                    allData.setResourceExtra(2, 8);
                }
                else if(class_code == 6) //druid
                {
                    //druid archetype spells
                    int archetype = allData.classTracker.getFeature(class_code, 0, 0);

                    if(archetype >= 0 && archetype < 8)
                        addArchetypeSpellsToSpellbook(class_code, archetype, 3);
                }
                else if(class_code == 7) //monk
                {
                    //monk gains extra attack only if they don't already have it from another class
                    if(!(allData.classTracker.getClassLevel(1) >= 5 || allData.classTracker.getClassLevel(4) >= 5 || allData.classTracker.getClassLevel(8) >= 5  || allData.classTracker.getClassLevel(9) >= 5 || (allData.classTracker.getClassLevel(5) >= 6 && allData.classTracker.getArchetype(5) == 1) || (allData.classTracker.getClassLevel(3) >= 6 && allData.classTracker.getArchetype(3) == 8)))
                        features = features + resources.getString(R.string.feature_extra_attack);
                }
                else if(class_code == 8) //paladin
                {
                    //paladin gains extra attack only if they don't already have it from another class
                    if(!(allData.classTracker.getClassLevel(1) >= 5 || allData.classTracker.getClassLevel(4) >= 5 || allData.classTracker.getClassLevel(7) >= 5  || allData.classTracker.getClassLevel(9) >= 5 || (allData.classTracker.getClassLevel(5) >= 6 && allData.classTracker.getArchetype(5) == 1) || (allData.classTracker.getClassLevel(3) >= 6 && allData.classTracker.getArchetype(3) == 8)))
                        features = features + resources.getString(R.string.feature_extra_attack);

                    //paladin archetype spells
                    if(subclassCode >= 0 && subclassCode <= 3)
                    {
                        addArchetypeSpellsToSpellbook(class_code, subclassCode, 2);
                    }
                }
                else if(class_code == 9) //ranger
                {
                    //ranger gains extra attack only if they don't already have it from another class
                    if(!(allData.classTracker.getClassLevel(1) >= 5 || allData.classTracker.getClassLevel(4) >= 5 || allData.classTracker.getClassLevel(7) >= 5  || allData.classTracker.getClassLevel(8) >= 5 || (allData.classTracker.getClassLevel(5) >= 6 && allData.classTracker.getArchetype(5) == 1) || (allData.classTracker.getClassLevel(3) >= 6 && allData.classTracker.getArchetype(3) == 8)))
                        features = features + resources.getString(R.string.feature_extra_attack);
                }
                else if(class_code == 11) //warlock
                {
                    characterWarlockInvocation(level_code);
                }
            }
            else if(level_code == 6)
            {
                if(class_code == 0) //cleric
                {
                    //cleric gains 2 Channel Divinity uses
                    allData.setResourceValue(3, 2);
                }
                else if(class_code == 1) //fighter
                {
                    //Ability Score Improvement
                    characterStatIncrease();
                }
                else if(class_code == 2) //rogue
                {
                    FragmentManager manager = getSupportFragmentManager();

                    //expertise dialog
                    CreationWizardRogueExpertiseDialog dialog = new CreationWizardRogueExpertiseDialog();
                    dialog.classNum = 2;
                    dialog.continue_wizard = false;

                    //display the dialog
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 3) //wizard
                {
                    if(subclassCode == 6)
                    {
                        //necromancer adds Animate Dead to their spellbook
                        if(!allData.spellList.containsSpell(3, "Animate Dead"))
                        {
                            //if the level 3 list is full, drop the last one
                            if(allData.spellList.getSlotsUsed(3) > 24)
                                allData.spellList.removeSpell(3, allData.spellList.getSlotsUsed(3)-1);

                            allData.spellList.addSpell(3, "Animate Dead");
                        }
                    }
                    else if(subclassCode == 8)
                    {
                        //bladesinger wizards gain extra attack only if they don't already have it from another class
                        if(!(allData.classTracker.getClassLevel(1) >= 5 || allData.classTracker.getClassLevel(4) >= 5 || allData.classTracker.getClassLevel(7) >= 5  || allData.classTracker.getClassLevel(8) >= 5 || allData.classTracker.getClassLevel(9) >= 5 || (allData.classTracker.getClassLevel(5) >= 6 && allData.classTracker.getArchetype(5) == 1) || (allData.classTracker.getClassLevel(11) >= 5 && allData.classTracker.getFeatureList(11, 1).contains(27))))
                            features = features + resources.getString(R.string.feature_extra_attack);
                    }
                }
                else if(class_code == 4) //barbarian
                {
                    //totem warriors get a new choice at level 6
                    if(subclassCode == 1)
                    {
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardLevelingChoicesDialog dialog = new CreationWizardLevelingChoicesDialog();
                        dialog.class_code = class_code;
                        dialog.level_code = level_code;
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 5) //bard
                {
                    //bards of valor get extra attack
                    if(subclassCode == 1)
                    {
                        //only if they don't already have it from another class
                        if(!(allData.classTracker.getClassLevel(1) >= 5 || allData.classTracker.getClassLevel(4) >= 5 || allData.classTracker.getClassLevel(7) >= 5  || allData.classTracker.getClassLevel(8) >= 5 || allData.classTracker.getClassLevel(9) >= 5 || (allData.classTracker.getClassLevel(3) >= 6 && allData.classTracker.getArchetype(3) == 8) || (allData.classTracker.getClassLevel(11) >= 5 && allData.classTracker.getFeatureList(11, 1).contains(27))))
                            features = features + resources.getString(R.string.feature_extra_attack);
                    }
                }
                else if(class_code == 7) //monk
                {
                    //monk gets +5ft movement speed at level 6
                    allData.speedMiscMod = allData.speedMiscMod + 5;
                    allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 5.0);

                    //way of the four elements monks pick disciplines
                    if(subclassCode == 2)
                    {
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardMonkDisciplinesDialog dialog = new CreationWizardMonkDisciplinesDialog();
                        dialog.setLevel(level_code);

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 8) //paladin
                {
                    //Aura of Protection
                    allData.abilityScores.setAbilityToAllSaves(6);
                }
            }
            else if(level_code == 7)
            {
                if(class_code == 0 && subclassCode >= 0 && subclassCode <= 7)
                {
                    //cleric gains archetype spells
                    addArchetypeSpellsToSpellbook(class_code, subclassCode, 4);
                }
                else if(class_code == 1)
                {
                    //champions gain half proficiency, rounded up, on skills 0 to 3
                    if(subclassCode == 0)
                    {
                        for(int skill = 0; skill < 4; skill++)
                        {
                            allData.skillInfo.setHalf(skill, true);
                            allData.skillInfo.setRoundUp(skill, true);
                        }
                    }
                    //battle masters set their known maneuvers and pick new ones
                    else if(subclassCode == 1)
                    {
                        // Known maneuvers in resource 7: 5 at fighter level 7 and 6 at level 15,
                        // each one higher with feat 22.
                        int maneuvers = 5;

                        if(allData.featCode.contains(22))
                            maneuvers = 6;

                        allData.setResourceValue(7, maneuvers);

                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardFighterManeuversDialog dialog = new CreationWizardFighterManeuversDialog();
                        dialog.setStartingVariables(level_code, 0);

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                    //knights gain proficiency and expertise in skill 17
                    else if(subclassCode == 3)
                    {
                        // Expertise on skill 17 is set below in either case. Only proficiency
                        // falls back to a choice of another skill.
                        if(!allData.skillInfo.getSkill(17))
                            allData.skillInfo.setSkill(17, true);
                        else
                        {
                            //already proficient, pick another skill
                            levelingChoiceSkillsDialog(1);
                        }

                        allData.skillInfo.setDouble(17,true);
                    }
                }
                else if(class_code == 6) //druid adds archetype spells
                {
                    int archetype = allData.classTracker.getFeature(class_code, 0, 0);

                    if(archetype >= 0 && archetype < 8)
                        addArchetypeSpellsToSpellbook(class_code, archetype, 4);
                }
                else if(class_code == 9) //ranger
                {
                    if(subclassCode == 0) //hunters
                    {
                        //hunter gets a leveling choice
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardLevelingChoicesDialog dialog = new CreationWizardLevelingChoicesDialog();
                        dialog.class_code = class_code;
                        dialog.level_code = level_code;
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 11) //warlock
                {
                    characterWarlockInvocation(level_code);
                }
            }
            else if(level_code == 9)
            {
                if(class_code == 0 && subclassCode >= 0 && subclassCode <= 7) //cleric
                {
                    //cleric gains archetype spells
                    addArchetypeSpellsToSpellbook(class_code, subclassCode, 5);
                }
                else if(class_code == 1) //fighter
                {
                    // Fighter resource 6 goes 1 at level 9, 2 at level 13, 3 at level 17. Resource
                    // 5 goes 1 at level 2 and 2 at level 17.
                    allData.setOffenseResourceWithRemaining(2, 6, 1);
                }
                else if(class_code == 6) //druid adds archetype spells
                {
                    int archetype = allData.classTracker.getFeature(class_code, 0, 0);

                    if(archetype >= 0 && archetype < 8)
                        addArchetypeSpellsToSpellbook(class_code, archetype, 5);
                }
                else if(class_code == 8) //paladin
                {
                    //paladin archetype spells
                    if(subclassCode >= 0 && subclassCode <= 3)
                        addArchetypeSpellsToSpellbook(class_code, subclassCode, 3);
                }
                else if(class_code == 11) //warlock
                {
                    characterWarlockInvocation(level_code);
                }
            }
            else if(level_code == 10)
            {
                if(class_code == 1) //fighter
                {
                    //champions gain an additional Fighting Style
                    if(subclassCode == 0)
                    {
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardFighterStyleDialog dialog = new CreationWizardFighterStyleDialog();
                        dialog.class_code = 1;
                        dialog.continue_wizard = false;

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                    //battle masters pick new maneuvers
                    else if(subclassCode == 1)
                    {
                        // Resource 7's extra value grows to 10 here and to 12 at fighter level 18.
                        allData.setResourceExtra(7, 10);

                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardFighterManeuversDialog dialog = new CreationWizardFighterManeuversDialog();
                        dialog.setStartingVariables(level_code, 0);

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 2) //rogue
                {
                    //Ability Score Improvement
                    characterStatIncrease();
                }
                else if(class_code == 3) //wizard
                {
                    if(subclassCode == 7)
                    {
                        //transmuters add Polymorph to their spellbook
                        //if the level 4 list is full, drop the last one
                        if(allData.spellList.getSlotsUsed(4) > 24)
                            allData.spellList.removeSpell(4, allData.spellList.getSlotsUsed(4)-1);

                        allData.spellList.addSpell(4, "Polymorph");
                    }
                }
                else if(class_code == 5) //bard
                {
                    //Bardic Inspiration die becomes a d10
                    allData.setResourceExtra(2, 10);

                    FragmentManager manager = getSupportFragmentManager();

                    //expertise dialog
                    CreationWizardRogueExpertiseDialog dialog = new CreationWizardRogueExpertiseDialog();
                    dialog.classNum = 5;
                    dialog.continue_wizard = false;

                    //display the dialog
                    dialog.show(manager, "fragment_edit_name");
                }
                else if(class_code == 7) //monk
                {
                    //monk gains +5ft speed
                    allData.speedMiscMod = allData.speedMiscMod + 5;
                    allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 5.0);
                }
                else if(class_code == 10) //sorcerer
                {
                    //metamagic selection dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardSorcererMetamagicDialog dialog = new CreationWizardSorcererMetamagicDialog();
                    dialog.setLevel(level_code);
                    dialog.show(manager, "fragment_edit_name");
                }
            }
            else if(level_code == 11)
            {
                if(class_code == 7) //monk
                {
                    //way of the four elements monks pick disciplines
                    if(subclassCode == 2)
                    {
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardMonkDisciplinesDialog dialog = new CreationWizardMonkDisciplinesDialog();
                        dialog.setLevel(level_code);

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 9) //ranger
                {
                    if(subclassCode == 0) //hunters
                    {
                        //hunter gets a leveling choice
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardLevelingChoicesDialog dialog = new CreationWizardLevelingChoicesDialog();
                        dialog.class_code = class_code;
                        dialog.level_code = level_code;
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
            }
            else if(level_code == 12)
            {
                // The level-12 Ability Score Improvement goes to every class except warlock, which
                // gets an invocation instead.
                if(class_code == 11) //warlock
                {
                    characterWarlockInvocation(level_code);
                }
                else
                {
                    //Ability Score Improvement
                    characterStatIncrease();
                }
            }
            else if(level_code == 13)
            {
                if(class_code == 1) //fighter
                {
                    allData.setResourceValue(6, 2);
                }
                else if(class_code == 8) //paladin
                {
                    //paladin archetype spells
                    if(subclassCode >= 0 && subclassCode <= 3)
                        addArchetypeSpellsToSpellbook(class_code, subclassCode, 4);
                }
            }
            else if(level_code == 14)
            {
                if(class_code == 1) //fighter
                {
                    //Ability Score Improvement
                    characterStatIncrease();
                }
                else if(class_code == 4) //barbarian
                {
                    //totem warriors get a new choice at level 14
                    if(subclassCode == 1)
                    {
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardLevelingChoicesDialog dialog = new CreationWizardLevelingChoicesDialog();
                        dialog.class_code = class_code;
                        dialog.level_code = level_code;
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 7) //monk
                {
                    //monk gains +5ft speed
                    allData.speedMiscMod = allData.speedMiscMod + 5;
                    // Monk speed bonuses add up: +10 at level 2, then +5 at each of 6, 10, 14 and
                    // 18, for +30 in total.
                    allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 5.0);

                    //monk gains proficiency in all saves
                    for(int x = 0; x < 6; x++)
                        allData.abilityScores.setSave(x, true);

                }
                else if(class_code == 8) //paladin
                {
                    // Resource 9 now becomes the Charisma modifier, replacing the 5 set at paladin
                    // level 1.
                    allData.setOffenseResourceWithRemaining(2, 9, allData.abilityScores.getMod(5));
                }
            }
            else if(level_code == 15)
            {
                if(class_code == 1) //fighter
                {
                    if(subclassCode == 1) {
                        //battle masters set their known maneuvers and pick new ones
                        int maneuvers = 6;

                        if(allData.featCode.contains(22))
                            maneuvers = 7;

                        allData.setResourceValue(7, maneuvers);

                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardFighterManeuversDialog dialog = new CreationWizardFighterManeuversDialog();
                        dialog.setStartingVariables(level_code, 0);

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 2) //rogue
                {
                    //rogue gains proficiency in Wisdom saves
                    allData.abilityScores.setSave(4, true);
                }
                else if(class_code == 5) //bard
                {
                    //Bardic Inspiration die becomes a d12
                    allData.setResourceExtra(2, 12);
                }
                else if(class_code == 9) //ranger
                {
                    if(subclassCode == 0) {//hunters
                        //hunter gets a leveling choice
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardLevelingChoicesDialog dialog = new CreationWizardLevelingChoicesDialog();
                        dialog.class_code = class_code;
                        dialog.level_code = level_code;
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 11) //warlock
                {
                    characterWarlockInvocation(level_code);
                }
            }
            else if(level_code == 17)
            {
                if (class_code == 1) //fighter
                {
                    allData.setResourceValue(5, 2);
                    allData.setResourceValue(6, 3);
                }
                // This is a new if chain rather than an else, so the fighter branch above is
                // followed by these tests. None of them matches class 1.
                if (class_code == 7) //monk
                {
                    //way of the four elements monks pick disciplines
                    if(subclassCode == 2)
                    {
                        FragmentManager manager = getSupportFragmentManager();
                        CreationWizardMonkDisciplinesDialog dialog = new CreationWizardMonkDisciplinesDialog();
                        dialog.setLevel(level_code);

                        //display the dialog
                        dialog.show(manager, "fragment_edit_name");
                    }
                }
                else if(class_code == 8) //paladin
                {
                    //paladin archetype spells
                    if(subclassCode >= 0 && subclassCode <= 3)
                        addArchetypeSpellsToSpellbook(class_code, subclassCode, 5);
                }
                else if(class_code == 10) //sorcerer
                {
                    //metamagic selection dialog
                    FragmentManager manager = getSupportFragmentManager();
                    CreationWizardSorcererMetamagicDialog dialog = new CreationWizardSorcererMetamagicDialog();
                    dialog.setLevel(level_code);
                    dialog.show(manager, "fragment_edit_name");
                }
            }
            else if(level_code == 18)
            {
                if(class_code == 0)
                {
                    //cleric gains 3 Channel Divinity uses
                    allData.setResourceValue(3, 3);
                }
                else if(class_code == 1 && subclassCode == 1) //fighter
                {
                    //battle master superiority die becomes a d12
                    allData.setResourceExtra(7, 12);
                }
                else if(class_code == 7) //monk
                {
                    //monk gains +5ft speed
                    allData.speedMiscMod = allData.speedMiscMod + 5;
                    allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 5.0);
                }
                else if(class_code == 11) //warlock
                {
                    characterWarlockInvocation(level_code);
                }
            }
            else if(level_code == 20)
            {
                if(class_code == 4) //barbarian
                {
                    //barbarians get +4 strength and constitution
                    allData.abilityScores.setScore(0, allData.abilityScores.getScore(0)+4);
                    // Constitution is raised before the hit point gain is computed below, so the
                    // level-20 barbarian's own hit points already use the +4 score.
                    allData.abilityScores.setScore(2, allData.abilityScores.getScore(2)+4);
                }
            }
            else if(level_code == 4 || level_code == 8 || level_code == 16 || level_code == 19)
            {
                //Ability Score Improvement
                characterStatIncrease();
            }

            //class features that scale with class level
            //Sneak Attack for rogues
            if(class_code == 2)
            {
                // Integer division rounds down: level 1 gives 1 die, level 3 gives 2, level 4
                // gives 2, level 20 gives 10.
                int sneak_attack_dice = (level_code + 1)/2;
                allData.setOffenseResourceWithRemaining(2, 11, sneak_attack_dice);

                //Sneak Attack dice are d6
                allData.setResourceExtra(11, 6);

                //set note to correct sneak attack dice
                String sneak_attack = "Sneak Attack (" + Integer.toString(sneak_attack_dice) + "d6)\n";
                // Note 0 is edited here before this level's feature text is appended further down.
                // The replacement therefore only finds Sneak Attack text appended at an earlier
                // level; on the rogue's first level nothing is replaced.
                String notes = allData.noteList.getNote(0);

                int sneak_index = notes.indexOf("Sneak Attack");

                // indexOf returns -1 when the text is absent. A match at index 0 is also skipped,
                // so the Sneak Attack line is only replaced when something precedes it in the
                // note.
                if(sneak_index > 0)
                {
                    int newline_index = notes.indexOf("\n", sneak_index);

                    if(newline_index > 0)
                    {
                        String notes_start = notes.substring(0, sneak_index);
                        // The replacement covers everything from "Sneak Attack" up to and
                        // including its newline. The new text ends in its own "\n", so the line
                        // count in the note stays the same.
                        String notes_end = notes.substring(newline_index+1);

                        notes = notes_start + sneak_attack + notes_end;

                        //save the updated notes
                        allData.noteList.setNote(0, notes);
                    }
                }
            }
            //Rage uses for barbarians
            else if(class_code == 4)
            {
                int rage_uses;

                // Rage table by barbarian level: 1-2 give 2, 3-5 give 3, 6-11 give 4, 12-16 give
                // 5, 17-20 give 6. The checks run from the highest threshold down, so their order
                // matters.
                if (level_code >= 17)
                {
                    rage_uses = 6;
                }
                else if (level_code >= 12)
                {
                    rage_uses = 5;
                }
                else if (level_code >= 6)
                {
                    rage_uses = 4;
                }
                else if (level_code >= 3)
                {
                    rage_uses = 3;
                }
                else
                {
                    rage_uses = 2;
                }

                allData.setOffenseResourceWithRemaining(2, 1, rage_uses);

                //set note to correct rages
                String rages = "Rages: " + Integer.toString(rage_uses);
                String notes = allData.noteList.getNote(0);

                int rage_index = notes.indexOf("Rages: ");

                if(rage_index > 0)
                {
                    int slash_index = notes.indexOf("/day", rage_index);

                    if(slash_index > 0)
                    {
                        String notes_start = notes.substring(0, rage_index);
                        // notes_end starts at "/day", so that suffix is kept. Example: "Rages:
                        // 3/day" becomes "Rages: 4/day".
                        String notes_end = notes.substring(slash_index);

                        notes = notes_start + rages + notes_end;

                        //save the updated notes
                        allData.noteList.setNote(0, notes);
                    }
                }
            }
            //Monk scaling features (ki, martial arts die)
            else if(class_code == 7)
            {
                //monks get ki equal to monk level
                if(level_code > 1)
                    allData.setOffenseResourceWithRemaining(2, 8, level_code);

                //martial arts die value
                int die_size = 6;

                // Die by monk level: 1-4 give 4, 5-10 give 6, 11-16 give 8, 17+ give 10. Levels 5
                // to 10 keep the initial 6.
                if (level_code >= 17)
                {
                    die_size = 10;
                }
                else if (level_code >= 11)
                {
                    die_size = 8;
                }
                else if (level_code < 5)
                {
                    die_size = 4;
                }

                //update unarmed strikes and monk weapons to the martial arts die
                for(int x = 0; x < allData.weaponList.weaponCount; x++)
                {
                    // Names are matched by lowercase substring. A name containing "unarmed" is
                    // always set to the die, even when that die is lower than the current one. A
                    // listed monk weapon is only ever raised, never lowered.
                    if(allData.weaponList.getWeaponName(x).toLowerCase().contains("unarmed"))
                        allData.weaponList.setWeaponDieSize(x, die_size);
                    else if(allData.weaponList.getWeaponName(x).toLowerCase().contains("shortsword") || allData.weaponList.getWeaponName(x).toLowerCase().contains("handaxe") || allData.weaponList.getWeaponName(x).toLowerCase().contains("javelin") || allData.weaponList.getWeaponName(x).toLowerCase().contains("light hammer") || allData.weaponList.getWeaponName(x).toLowerCase().contains("mace") || allData.weaponList.getWeaponName(x).toLowerCase().contains("quarterstaff") || allData.weaponList.getWeaponName(x).toLowerCase().contains("sickle") || allData.weaponList.getWeaponName(x).toLowerCase().contains("spear"))
                    {
                        if(allData.weaponList.getWeaponDieSize(x) < die_size)
                            allData.weaponList.setWeaponDieSize(x, die_size);
                    }
                }
            }
            //Lay on Hands healing power scales with paladin level
            else if(class_code == 8)
            {
                // Five points per paladin level, for example 15 at level 3 and 100 at level 20.
                // This is resource 10; resource 9 is set separately at levels 1 and 14.
                int healing_power = 5*level_code;
                allData.setOffenseResourceWithRemaining(2, 10, healing_power);

                //compose new healing power note
                String healing = "healing power (" + Integer.toString(healing_power) + ")";
                String notes = allData.noteList.getNote(0);

                int clerics_index = notes.indexOf("healing power (");

                if(clerics_index > 0)
                {
                    // If ")" is missing, indexOf gives -1 and stop_index becomes 0, which the
                    // check below rejects. Otherwise stop_index is just past the ")", so the whole
                    // "healing power (N)" text is replaced.
                    int stop_index = notes.indexOf(")", clerics_index) + 1;

                    if(stop_index > 0)
                    {
                        String notes_start = notes.substring(0, clerics_index);
                        String notes_end = notes.substring(stop_index);

                        notes = notes_start + healing + notes_end;

                        //save the updated notes
                        allData.noteList.setNote(0, notes);
                    }
                }
            }
            //Sorcerers gain Sorcery Points equal to their level starting at level 2
            else if(class_code == 10)
            {
                // Sorcery points equal the sorcerer level from level 2 on. At level 1 the resource
                // is left untouched, and the note is only rewritten from level 3.
                if(level_code > 1)
                {
                    allData.setOffenseResourceWithRemaining(2, 12, level_code);
                }

                //update the sorcery point maximum in the note
                if(level_code > 2)
                {
                    String max_points = "You have a max of " + Integer.toString(level_code);
                    String notes = allData.noteList.getNote(0);

                    int max_index = notes.indexOf("You have a max of ");

                    if(max_index > 0)
                    {
                        int sorcery_index = notes.indexOf("sorcery", max_index);

                        if(sorcery_index > 0)
                        {
                            String notes_start = notes.substring(0, max_index);
                            // notes_end begins at "sorcery", so only the text from "You have a max
                            // of " up to that word is replaced.
                            String notes_end = notes.substring(sorcery_index);

                            notes = notes_start + max_points + notes_end;

                            //save the updated notes
                            allData.noteList.setNote(0, notes);
                        }
                    }
                }
            }


            //dragonborn characters update their race features
            if (allData.raceCode == 4) {
                // Runs on every level of any class, so the dragonborn update sees the new total
                // level.
                characterDragonbornUpdate();
            }

            // Hit points for the level are a fixed amount plus the Constitution modifier, with no
            // roll. Level 1 is not special-cased. Example: a fighter (6) with Constitution
            // modifier +2 gains 8; a dwarf of subrace 0 with feat 39 would gain 6+1+2+2 = 11.
            // Constitution is read after every level step above, so changes made directly in this
            // method count. Choices made in dialogs opened above do not count, because
            // DialogFragment.show() returns at once and the user picks only after this method has
            // finished.
            int levelHP = hit_die + allData.abilityScores.getMod(2);

            //add level hit points to max hit points and restore current health
            allData.maxHealth = allData.maxHealth + levelHP;

            // Current health is reset to the new maximum, fully healing the character on each
            // level.
            allData.currentHealth = allData.maxHealth;

            //save features note
            allData.noteList.appendNote(0, features);

            //set notes that reference Class and Levels
            allData.noteList.setNote(7, class_message);
            // Notes 7 and 16 are overwritten with the same class and level text each time.
            allData.noteList.setNote(16, class_message);

            //database save is out of date
            allData.saveToDB = allData.saveToDB | (int)Math.pow(2.0, 1.0) | (int)Math.pow(2.0, 6.0);

            //warlock levels without a new invocation may replace one
            if(class_code == 11 && level_code != 1 && level_code != 2 && level_code != 3 && level_code != 5 && level_code != 7 && level_code != 9 && level_code != 12 && level_code != 15 && level_code != 18)
                characterWarlockReplaceInvocation(level_code);

        }

        // Runs even when the feature lookup failed, so every view is refreshed either way.
        updateAllFragments();
    }

}
