package com.calletor.testgui.basiccharactersheet.app;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomManager;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity{
    /**
     * The database helper and customManager are built during field initialization with this
     * activity as context, before onCreate runs.
     */
    public DBTools dbTools = new DBTools(this);
    boolean AD_FREE_VERSION = false;

    DefenseFragment defense_fragment = new DefenseFragment();
    SkillsFragment skills_fragment = new SkillsFragment();
    OffenseFragment offense_fragment = new OffenseFragment();
    SpellsFragment spells_fragment = new SpellsFragment();
    NotesFragment notes_fragment = new NotesFragment();
    /**
     * Index 0 mirrors the last page in fragmentLayout and index 1 mirrors the first, so the pager
     * can wrap around in either direction.
     */
    Fragment[] wrap_fragments = new Fragment[2];
    /**
     * Holds page numbers 0 to 4 (defense, skills, offense, spells, notes) in display order. It
     * stays empty until setPages fills it.
     */
    ArrayList<fragmentTracker> fragmentLayout = new ArrayList<fragmentTracker>(5);

    public character allData = new character();

    private FragmentStatePagerAdapter mPagerAdapter;

    /**
     * Built with this allData instance. updateCharacterData fills that same object in place rather
     * than replacing it.
     */
    public CustomManager customManager = new CustomManager(this, allData);

    boolean hideActionBar;
    boolean waitForInput;

    /**
     * Any failure to start the viewer is swallowed, so the menu action does nothing when no app
     * handles the market: scheme.
     */
    public void openPlayStoreReview(){
        try {
            String playStoreLink = "market://details?id=" + getPackageName();
            Uri uri = Uri.parse(playStoreLink);
            Intent playStoreIntent = new Intent();
            playStoreIntent.setAction(Intent.ACTION_VIEW);
            playStoreIntent.setData(uri);
            startActivity(playStoreIntent);
        }catch(Exception e){

        }
    }

    public void openPlayStoreDMTools(){
        try {
            String playStoreLink = "market://details?id=com.calletor.dmtools";
            Uri uri = Uri.parse(playStoreLink);
            Intent playStoreIntent = new Intent();
            playStoreIntent.setAction(Intent.ACTION_VIEW);
            playStoreIntent.setData(uri);
            startActivity(playStoreIntent);
        }catch(Exception e){

        }
    }

    public void openPlayStoreCustomBuilder(){
        try {
            String playStoreLink = "market://details?id=com.calletor.fiftheditioncustombuilder";
            Uri uri = Uri.parse(playStoreLink);
            Intent playStoreIntent = new Intent();
            playStoreIntent.setAction(Intent.ACTION_VIEW);
            playStoreIntent.setData(uri);
            startActivity(playStoreIntent);
        }catch(Exception e){

        }
    }

    public void openPlayStoreSecondEdition(){
        try {
            String playStoreLink = "market://details?id=com.calletor.second_character_sheet";
            Uri uri = Uri.parse(playStoreLink);
            Intent playStoreIntent = new Intent();
            playStoreIntent.setAction(Intent.ACTION_VIEW);
            playStoreIntent.setData(uri);
            startActivity(playStoreIntent);
        }catch(Exception e){

        }
    }

    /**
     * Every dialog in this class is shown under the same "fragment_edit_name" tag.
     */
    public void askToLoadBackup(int characterPosition, String characterDisplay, DialogInterface.OnDismissListener listener){
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoadBackupDialog loadDialog = new LoadBackupDialog();
        loadDialog.characterNumber = characterPosition;
        loadDialog.characterName = characterDisplay;
        loadDialog.dismissListener = listener;
        loadDialog.show(fragmentManager, "fragment_edit_name");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Items are addressed by position, so reordering R.menu.main changes which entries these
        // two lines show or hide.
        menu.getItem(0).setVisible(!AD_FREE_VERSION);
        menu.getItem(1).setVisible(hideActionBar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if(id == R.id.action_settings){
            FragmentManager fragmentManager = getSupportFragmentManager();
            CharacterSettingsDialog editNameDialog = new CharacterSettingsDialog();
            editNameDialog.show(fragmentManager, "fragment_edit_name");
            return true;
        }else if(id == R.id.action_new){
            createNewCharacter(true);
            return true;
        }else if(id == R.id.action_character){
            FragmentManager fragmentManager = getSupportFragmentManager();
            CharacterSelectDialog characterSelectDialog = new CharacterSelectDialog();
            characterSelectDialog.show(fragmentManager, "fragment_edit_name");
            return true;
        }else if(id == R.id.action_delete){
            FragmentManager fragmentManager = getSupportFragmentManager();
            DeleteCharacterDialog deleteDialog = new DeleteCharacterDialog();
            deleteDialog.characterNumber = allData.characterNumber;
            // The name shown for confirmation is notes 15 and 16 joined by a comma.
            deleteDialog.characterName = allData.noteList.getNote(15) + ", " + allData.noteList.getNote(16);
            deleteDialog.show(fragmentManager, "fragment_edit_name");
            return true;
        }else if(id == R.id.action_level) {
            if (AD_FREE_VERSION) {
                // The manager is initialized lazily, the first time a level-up is requested.
                if (!customManager.initialized) {
                    initializeManagerData();
                }
                customManager.showCustomLevelUpDialog();
            } else {
                showPremium();
            }
            return true;
        }else if(id == R.id.action_rest){
            FragmentManager fragmentManager = getSupportFragmentManager();
            RestDialog customDialog = new RestDialog();
            customDialog.show(fragmentManager, "fragment_edit_name");
            return true;
        }else if(id == R.id.action_export){
            FragmentManager fragmentManager = getSupportFragmentManager();
            Import_Export_Dialog importExportDialog = new Import_Export_Dialog();
            importExportDialog.show(fragmentManager, "fragment_edit_name");
            return true;
        } else if(id == R.id.action_restore){
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackupSelectDialog backupSelectDialog = new BackupSelectDialog();
            backupSelectDialog.show(fragmentManager, "fragment_edit_name");
            return true;
        } else if(id == R.id.action_custom){
            if(customManager != null) {
                customManager.showCustomControlDialog();
            }
            return true;
        }else if(id == R.id.action_help){
            showHelp();
            return true;
        }else if(id == R.id.action_about){
            showAbout();
            return true;
        }else if(id == R.id.action_premium){
            showPremium();
            return true;
        }else if(id == R.id.action_apps){
            showOtherApps(0);
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void updateAllFragments(){
        // Only visible fragments are refreshed. Hidden ones are expected to pull current data when
        // they are shown.
        if(defense_fragment != null) if(defense_fragment.isVisible()) updateDefenseFragment(true);

        if(skills_fragment != null) if(skills_fragment.isVisible()) updateSkillsFragment(true);

        if(offense_fragment != null) if(offense_fragment.isVisible()) updateOffenseFragment(true);

        if(spells_fragment != null) if(spells_fragment.isVisible()) updateSpellsFragment();

        if(notes_fragment != null){
            if(notes_fragment.isVisible()){
                notes_fragment.updateNotes(allData.noteList.getAllNotes());
                notes_fragment.updateCurrency(allData.noteList.getAllResources());
                // Resource index 5 from the note list is what the notes page displays as
                // experience.
                notes_fragment.updateExperience(allData.noteList.getResource(5));
            }
        }
    }

    /**
     * Copies the live state of the pages at both ends of fragmentLayout into the two wrap
     * duplicates. Requires a non-empty fragmentLayout and wrap fragments of the matching type, or
     * the casts below throw.
     */
    public void initializeWrapPages(){
        int top_fragment = fragmentLayout.get(fragmentLayout.size() - 1).fragment_number;
        if(top_fragment == 0){
            ((DefenseFragment) wrap_fragments[0]).updateEntireFragment(defense_fragment);
        }else if(top_fragment == 1){
            ((SkillsFragment) wrap_fragments[0]).updateEntireFragment(skills_fragment);
        }else if(top_fragment == 2){
            ((OffenseFragment) wrap_fragments[0]).updateEntireFragment(offense_fragment);
        }else if(top_fragment == 3){
            ((SpellsFragment) wrap_fragments[0]).updateEntireFragment(spells_fragment);
        }else if(top_fragment == 4){
            ((NotesFragment) wrap_fragments[0]).updateEntireFragment(notes_fragment);
        }

        int bottom_fragment = fragmentLayout.get(0).fragment_number;
        if(bottom_fragment == 0){
            ((DefenseFragment) wrap_fragments[1]).updateEntireFragment(defense_fragment);
        }else if(bottom_fragment == 1){
            ((SkillsFragment) wrap_fragments[1]).updateEntireFragment(skills_fragment);
        }else if(bottom_fragment == 2){
            ((OffenseFragment) wrap_fragments[1]).updateEntireFragment(offense_fragment);
        }else if(bottom_fragment == 3){
            ((SpellsFragment) wrap_fragments[1]).updateEntireFragment(spells_fragment);
        }else if(bottom_fragment == 4){
            ((NotesFragment) wrap_fragments[1]).updateEntireFragment(notes_fragment);
        }
    }

    // scrolls the duplicate spells or duplicate notes pages
    public void updateWrapPagesScroll(int fragmentIndex, int yPos){
        // Only the spells (3) and notes (4) pages have scroll views mirrored. A duplicate is
        // scrolled only when it currently copies the page being scrolled.
        if(fragmentIndex == 3){
            if(wrap_fragments[0] != null) if(wrap_fragments[0].isVisible()) if(fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == fragmentIndex) ((SpellsFragment) wrap_fragments[0]).spells_scrollView.scrollTo(0, yPos);
            if(wrap_fragments[1] != null) if(wrap_fragments[1].isVisible()) if(fragmentLayout.get(0).fragment_number == fragmentIndex) ((SpellsFragment) wrap_fragments[1]).spells_scrollView.scrollTo(0, yPos);
        }else if(fragmentIndex == 4){
            if(wrap_fragments[0] != null) if(wrap_fragments[0].isVisible()) if(fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == fragmentIndex) ((NotesFragment) wrap_fragments[0]).notes_scrollView.scrollTo(0, yPos);
            if(wrap_fragments[1] != null) if(wrap_fragments[1].isVisible()) if(fragmentLayout.get(0).fragment_number == fragmentIndex) ((NotesFragment) wrap_fragments[1]).notes_scrollView.scrollTo(0, yPos);
        }
    }

    // toggles the spell level buttons on the duplicate spells pages
    public void updateWrapSpellButtons(int levelNumber, int maxSlots){
        // Applies only where a wrap duplicate is mirroring the spells page (3).
        if(wrap_fragments[0] != null) if(wrap_fragments[0].isVisible()) if(fragmentLayout.get(fragmentLayout.size() - 1).fragment_number == 3) ((SpellsFragment) wrap_fragments[0]).toggleLevelButtons(levelNumber, maxSlots);
        if(wrap_fragments[1] != null) if(wrap_fragments[1].isVisible()) if(fragmentLayout.get(0).fragment_number == 3) ((SpellsFragment) wrap_fragments[1]).toggleLevelButtons(levelNumber, maxSlots);
    }

    /**
     * Orders pages by their stored position values 1 to 5. Page j lands wherever pagePosition[j]
     * equals the slot number. For example, {3,1,2,5,4} yields the order 1,2,0,4,3. Values outside
     * 1 to 5 drop that page, and a repeated value places each matching page in index order.
     */
    public void setPages(){
        ArrayList<fragmentTracker> fragLoc = new ArrayList<fragmentTracker>(5);
        for(int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                if (allData.pagePosition[j] == i + 1) {
                    fragLoc.add(new fragmentTracker(j));
                }
            }
        }

        // no valid page positions stored: fall back to the default order
        if(fragLoc.size() == 0){
            // After this reset every position is valid, so the recursive call fills fragLoc and
            // returns without recursing again.
            for(int i = 0; i < 5; i++) allData.pagePosition[i] = i + 1;
            setPages();
            return;
        }

        fragmentLayout = fragLoc;
    }

    public void updatePages(){
        // The layout must be rebuilt before the adapter is notified, so that the adapter reads the
        // new order.
        setPages();
        try {
            // Errors are ignored here, for example when the adapter has not been created yet.
            mPagerAdapter.notifyDataSetChanged();
        } catch(Exception e){
        }
        // Cleared before the refresh so visible fragments update with input re-enabled.
        waitForInput = false;
        updateAllFragments();
    }

    private void updateCharacterData(int character_number){
        // The argument is used directly as the row id. Saves write characterNumber + 1, so row ids
        // are one-based while characterNumber is zero-based.
        HashMap<String, String> data = dbTools.getDataInfo(Integer.toString(character_number));

        // safeParseInt is used for every numeric column, so a missing or malformed value does not
        // abort the load.
        allData.initMiscMod = safeParseInt(data.get("initMiscMod"));
        allData.improvedInitiative = safeParseInt(data.get("improvedInitiative"));
        allData.currentHealth = safeParseInt(data.get("currentHealth"));
        allData.maxHealth = safeParseInt(data.get("maxHealth"));
        allData.currentTempHP = safeParseInt(data.get("currentTempHP"));
        allData.armorBonus = safeParseInt(data.get("armorBonus"));
        allData.shieldBonus = safeParseInt(data.get("shieldBonus"));
        allData.miscArmorBonus = safeParseInt(data.get("miscArmorBonus"));
        allData.maxDex = safeParseInt(data.get("maxDex"));
        allData.proficiencyBonus = safeParseInt(data.get("proficiencyBonus"));
        allData.miscSpellAttackBonus = safeParseInt(data.get("miscSpellAttackBonus"));
        allData.miscSpellDCBonus = safeParseInt(data.get("miscSpellDCBonus"));
        allData.castingStatCode = safeParseInt(data.get("castingStatCode"));
        allData.offenseAbilityDisplay = safeParseInt(data.get("offenseAbilityDisplay"));
        allData.deathSaveSuccesses = safeParseInt(data.get("deathSaveSuccesses"));
        allData.deathSaveFailures = safeParseInt(data.get("deathSaveFailures"));
        allData.showDeathSaves = fullParseBoolean(data.get("showDeathSaves"));
        allData.baseSpeed = safeParseInt(data.get("baseSpeed"));
        allData.speedMiscMod = safeParseInt(data.get("speedMiscMod"));
        // Stored as-is and may be null if the row has no such column.
        allData.movementMode = data.get("movementMode");
        allData.raceCode = safeParseInt(data.get("raceCode"));
        allData.subraceCode = safeParseInt(data.get("subraceCode"));
        allData.backgroundCode = safeParseInt(data.get("backgroundCode"));
        for(int i = 0; i < 5; i++){
            // Positions read here feed setPages. Invalid values are handled there by falling back
            // to the default order.
            allData.pagePosition[i] = safeParseInt(data.get("pagePosition" + Integer.toString(i)));
        }
        allData.unarmoredDefense = safeParseInt(data.get("unarmoredDefense"));
        allData.updateFeatCodesAndCustomData(data.get("featCode"));
        allData.classTracker = new multiclassData(data.get("multiclassFeatures"));
        allData.weaponList = new attackPane(data.get("weaponList"));
        allData.abilityScores = new characterStats(data.get("abilityScores"));
        allData.skillInfo = new characterSkills(data.get("skillInfo"));
        allData.spellList = new characterSpells(data.get("spellList"));
        allData.noteList = new characterNotes(data.get("noteList"));
        allData.hitDiceList = new characterHitDice(data.get("hitDiceList"));
        allData.classResource = new characterResources(data.get("classResource"));
        // Must run after classResource is rebuilt above, since that is the source being
        // transferred.
        allData.transferResourcesToCustomData();

        if(customManager != null){
            // Switches to custom data only for characters that have a race code set but no custom
            // race yet. It must come after raceCode and the feat/custom data are loaded.
            if(allData.customData.hasNoRace() && allData.raceCode >= 0) {
                customManager.updateCharacterToUseCustomData();
            }
        }

        // Cleared last, once every field has been loaded from the row.
        allData.saveToDB = 0;
    }

    /**
     * Inserts a new row with the same key set that updateCharacterData reads back. Adding a field
     * means adding its key here, in saveCharacterDataToDB and in the loader.
     */
    private void setUpNewDB(){
        HashMap<String,String> data = new HashMap<String, String>();
        data.put("dataId", Integer.toString(allData.characterNumber + 1));
        data.put("initMiscMod", Integer.toString(allData.initMiscMod));
        data.put("improvedInitiative", Integer.toString(allData.improvedInitiative));
        data.put("currentHealth", Integer.toString(allData.currentHealth));
        data.put("maxHealth", Integer.toString(allData.maxHealth));
        data.put("currentTempHP", Integer.toString(allData.currentTempHP));
        data.put("armorBonus",  Integer.toString(allData.armorBonus));
        data.put("shieldBonus", Integer.toString(allData.shieldBonus));
        data.put("miscArmorBonus",  Integer.toString(allData.miscArmorBonus));
        data.put("maxDex", Integer.toString(allData.maxDex));
        data.put("proficiencyBonus", Integer.toString(allData.proficiencyBonus));
        data.put("miscSpellAttackBonus", Integer.toString(allData.miscSpellAttackBonus));
        data.put("miscSpellDCBonus", Integer.toString(allData.miscSpellDCBonus));
        data.put("castingStatCode", Integer.toString(allData.castingStatCode));
        data.put("offenseAbilityDisplay", Integer.toString(allData.offenseAbilityDisplay));
        data.put("deathSaveSuccesses", Integer.toString(allData.deathSaveSuccesses));
        data.put("deathSaveFailures", Integer.toString(allData.deathSaveFailures));
        data.put("showDeathSaves", Boolean.toString(allData.showDeathSaves));
        data.put("baseSpeed", Integer.toString(allData.baseSpeed));
        data.put("speedMiscMod", Integer.toString(allData.speedMiscMod));
        data.put("movementMode", allData.movementMode);
        data.put("raceCode", Integer.toString(allData.raceCode));
        data.put("subraceCode", Integer.toString(allData.subraceCode));
        data.put("backgroundCode", Integer.toString(allData.backgroundCode));
        for(int i = 0; i < 5; i++) {
            data.put("pagePosition" + Integer.toString(i), Integer.toString(allData.pagePosition[i]));
        }
        data.put("unarmoredDefense", Integer.toString(allData.unarmoredDefense));
        // The true flag is passed to every print call used for database storage. The loader's
        // constructors parse this output, so the two formats must stay in step.
        data.put("featCode", allData.printFeatCodeAndCustomData(true));
        data.put("multiclassFeatures", allData.classTracker.print(true));
        data.put("weaponList", allData.weaponList.print(true));
        data.put("abilityScores", allData.abilityScores.print(true));
        data.put("skillInfo", allData.skillInfo.print(true));
        data.put("spellList", allData.spellList.print(true));
        data.put("noteList", allData.noteList.print(true));
        data.put("hitDiceList", allData.hitDiceList.print(true));
        data.put("classResource", allData.classResource.print(true));
        dbTools.insertData(data);
        allData.saveToDB = 0;
    }

    /**
     * Writes the same columns as setUpNewDB, but as an update to the existing row with id
     * characterNumber + 1.
     */
    private void saveCharacterDataToDB(){
        HashMap<String,String> data = new HashMap<String, String>();
        data.put("dataId", Integer.toString(allData.characterNumber + 1));
        data.put("initMiscMod", Integer.toString(allData.initMiscMod));
        data.put("improvedInitiative", Integer.toString(allData.improvedInitiative));
        data.put("currentHealth", Integer.toString(allData.currentHealth));
        data.put("maxHealth", Integer.toString(allData.maxHealth));
        data.put("currentTempHP", Integer.toString(allData.currentTempHP));
        data.put("armorBonus",  Integer.toString(allData.armorBonus));
        data.put("shieldBonus", Integer.toString(allData.shieldBonus));
        data.put("miscArmorBonus",  Integer.toString(allData.miscArmorBonus));
        data.put("maxDex", Integer.toString(allData.maxDex));
        data.put("unarmoredDefense", Integer.toString(allData.unarmoredDefense));
        data.put("miscSpellAttackBonus", Integer.toString(allData.miscSpellAttackBonus));
        data.put("miscSpellDCBonus", Integer.toString(allData.miscSpellDCBonus));
        data.put("castingStatCode", Integer.toString(allData.castingStatCode));
        data.put("offenseAbilityDisplay", Integer.toString(allData.offenseAbilityDisplay));
        data.put("deathSaveSuccesses", Integer.toString(allData.deathSaveSuccesses));
        data.put("deathSaveFailures", Integer.toString(allData.deathSaveFailures));
        data.put("showDeathSaves", Boolean.toString(allData.showDeathSaves));
        data.put("baseSpeed", Integer.toString(allData.baseSpeed));
        data.put("speedMiscMod", Integer.toString(allData.speedMiscMod));
        data.put("movementMode", allData.movementMode);
        data.put("proficiencyBonus", Integer.toString(allData.proficiencyBonus));
        data.put("raceCode", Integer.toString(allData.raceCode));
        data.put("subraceCode", Integer.toString(allData.subraceCode));
        data.put("backgroundCode", Integer.toString(allData.backgroundCode));
        for(int i = 0; i < 5; i++) {
            data.put("pagePosition" + Integer.toString(i), Integer.toString(allData.pagePosition[i]));
        }
        data.put("featCode", allData.printFeatCodeAndCustomData(true));
        data.put("multiclassFeatures", allData.classTracker.print(true));
        data.put("weaponList", allData.weaponList.print(true));
        data.put("abilityScores", allData.abilityScores.print(true));
        data.put("skillInfo", allData.skillInfo.print(true));
        data.put("spellList", allData.spellList.print(true));
        data.put("noteList", allData.noteList.print(true));
        data.put("hitDiceList", allData.hitDiceList.print(true));
        data.put("classResource", allData.classResource.print(true));
        dbTools.updateData(data);
    }
}
