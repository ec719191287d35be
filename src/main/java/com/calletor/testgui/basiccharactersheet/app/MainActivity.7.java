package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.google.android.gms.ads.AdView;
import com.calletor.testgui.basiccharactersheet.customclasses.CustomManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public DBTools dbTools = new DBTools(this);

    boolean AD_FREE_VERSION = false;

    DefenseFragment defense_fragment = new DefenseFragment();
    SkillsFragment skills_fragment = new SkillsFragment();
    OffenseFragment offense_fragment = new OffenseFragment();
    SpellsFragment spells_fragment = new SpellsFragment();
    NotesFragment notes_fragment = new NotesFragment();
    Fragment[] wrap_fragments = new Fragment[2];

    /**
     * Holds the page order as fragment numbers 0 to 4; the pager adds one mirror page at each end.
     */
    ArrayList<fragmentTracker> fragmentLayout = new ArrayList<>(5);

    public character allData = new character();

    public CustomManager customManager = new CustomManager(this, allData);

    long MAX_BACKUP_ENTRIES;

    public void createCharacterBackup() {
        HashMap<String, String> entryVariables = new HashMap<>();
        entryVariables.put("initMiscMod", Integer.toString(allData.initMiscMod));
        entryVariables.put("improvedInitiative", Integer.toString(allData.improvedInitiative));
        entryVariables.put("currentHealth", Integer.toString(allData.currentHealth));
        entryVariables.put("maxHealth", Integer.toString(allData.maxHealth));
        entryVariables.put("currentTempHP", Integer.toString(allData.currentTempHP));
        entryVariables.put("armorBonus", Integer.toString(allData.armorBonus));
        entryVariables.put("shieldBonus", Integer.toString(allData.shieldBonus));
        entryVariables.put("miscArmorBonus", Integer.toString(allData.miscArmorBonus));
        entryVariables.put("maxDex", Integer.toString(allData.maxDex));
        entryVariables.put("proficiencyBonus", Integer.toString(allData.proficiencyBonus));
        entryVariables.put("miscSpellAttackBonus", Integer.toString(allData.miscSpellAttackBonus));
        entryVariables.put("miscSpellDCBonus", Integer.toString(allData.miscSpellDCBonus));
        entryVariables.put("castingStatCode", Integer.toString(allData.castingStatCode));
        entryVariables.put("offenseAbilityDisplay", Integer.toString(allData.offenseAbilityDisplay));
        entryVariables.put("deathSaveSuccesses", Integer.toString(allData.deathSaveSuccesses));
        entryVariables.put("deathSaveFailures", Integer.toString(allData.deathSaveFailures));
        entryVariables.put("showDeathSaves", Boolean.toString(allData.showDeathSaves));
        entryVariables.put("baseSpeed", Integer.toString(allData.baseSpeed));
        entryVariables.put("speedMiscMod", Integer.toString(allData.speedMiscMod));
        entryVariables.put("movementMode", allData.movementMode);
        entryVariables.put("raceCode", Integer.toString(allData.raceCode));
        entryVariables.put("subraceCode", Integer.toString(allData.subraceCode));
        entryVariables.put("backgroundCode", Integer.toString(allData.backgroundCode));
        // Keys pagePosition0 to pagePosition4 are written, so pagePosition must hold at least five
        // entries.
        for (int i = 0; i < 5; i++) {
            entryVariables.put("pagePosition" + Integer.toString(i), Integer.toString(allData.pagePosition[i]));
        }
        entryVariables.put("unarmoredDefense", Integer.toString(allData.unarmoredDefense));
        entryVariables.put("featCode", allData.printFeatCodeAndCustomData(false));
        entryVariables.put("multiclassFeatures", allData.classTracker.print(false));
        entryVariables.put("weaponList", allData.weaponList.print(false));
        entryVariables.put("abilityScores", allData.abilityScores.print(false));
        entryVariables.put("skillInfo", allData.skillInfo.print(false));
        entryVariables.put("spellList", allData.spellList.print(false));
        entryVariables.put("noteList", allData.noteList.print(false));
        entryVariables.put("hitDiceList", allData.hitDiceList.print(false));
        entryVariables.put("classResource", allData.classResource.print(false));

        // MAX_BACKUP_ENTRIES is handed to insertBackup together with the snapshot; it is never set
        // in this class, so it keeps the field default unless assigned elsewhere.
        dbTools.insertBackup(entryVariables, MAX_BACKUP_ENTRIES);
    }

    public void loadCharacterBackup(int backup_id) {
        HashMap<String, String> entryVariables = dbTools.getBackupInfo(Integer.toString(backup_id));
        // The new row id is the count plus one, taken before the increment, so with 3 characters
        // the restored copy gets dataId "4" and the total becomes 4.
        entryVariables.put("dataId", Integer.toString(allData.totalCharacters + 1));
        allData.totalCharacters++;
        dbTools.insertData(entryVariables);
        FragmentManager fm = getSupportFragmentManager();
        CharacterSelectDialog editNameDialogFragment = new CharacterSelectDialog();
        editNameDialogFragment.show(fm, "fragment_edit_name");
    }

    public void importCharacterToDBFromXML(String xmlStr) {
        // The current total is passed before incrementing; the counter only grows when the XML
        // yields a non-empty map, and an empty map just shows the toast.
        int character_code = allData.totalCharacters;
        XMLTool xmlTool = new XMLTool(getApplicationContext());
        HashMap<String, String> entryVariables = xmlTool.xmlStringToHashMap(xmlStr, character_code);
        if (entryVariables.size() > 0) {
            allData.totalCharacters++;
            dbTools.insertData(entryVariables);
            FragmentManager fm = getSupportFragmentManager();
            CharacterSelectDialog editNameDialogFragment = new CharacterSelectDialog();
            editNameDialogFragment.show(fm, "fragment_edit_name");
        } else Toast.makeText(this, "Failed to load: Invalid character format", Toast.LENGTH_LONG).show();
    }

    /**
     * Any text Integer.parseInt rejects, including null, blanks and out-of-range numbers, becomes
     * 0.
     */
    public int safeParseInt(String number) {
        int value;
        try {
            value = Integer.parseInt(number);
        } catch (NumberFormatException nfe) {
            value = 0;
        }
        return value;
    }

    private boolean fullParseBoolean(String value) {
        // True for "true" in any case or any positive integer text: "1" and "12" give true, while
        // "0", "-3" and "abc" give false.
        return Boolean.parseBoolean(value) || safeParseInt(value) > 0;
    }

    public void setType(TextView text, int type) {
        text.setTypeface(Typeface.create(Typeface.SANS_SERIF, type));
        // EditText keeps its own all-caps setting; only plain text views are forced to mixed case.
        if (!(text instanceof EditText))
            text.setAllCaps(false);
    }

    // CREATE EXTERNAL DOCUMENT ACTIONS
    ActivityResultLauncher<Intent> createFileActivityResultLauncher;

    public void createFile(String suggestedFileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/xml");
        intent.putExtra(Intent.EXTRA_TITLE, suggestedFileName);
        createFileActivityResultLauncher.launch(intent);
    }

    // OPEN EXTERNAL DOCUMENT ACTIONS
    ActivityResultLauncher<Intent> openCharacterFileActivityResultLauncher;

    public void openFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is allowed so files that providers do not tag as XML can still be chosen.
        intent.setType("*/*");

        openCharacterFileActivityResultLauncher.launch(intent);
    }

    public void importConfirm() {
        FragmentManager fm = getSupportFragmentManager();
        ImportConfirmDialog editDialogFragment = new ImportConfirmDialog();
        editDialogFragment.show(fm, "fragment_edit_name");
    }
    // OPEN DATABASE DOCUMENT
    ActivityResultLauncher<Intent> importDBLauncher;

    public void refreshAfterDBImport() {
        dbTools.updateBackground(0);
        int[] listInfo = dbTools.getListInfo();
        int lastOpenedCharacter = listInfo[0];
        // A negative last-opened value means the imported database has no saved list info, so a
        // default first character is created.
        if (lastOpenedCharacter >= 0) { //LOAD previous character
            allData.characterNumber = lastOpenedCharacter;
            allData.totalCharacters = listInfo[1];
            // Character numbers are 0-based here while the loaded id is 1-based, matching the
            // dataId rule used when inserting rows.
            updateCharacterData(allData.characterNumber + 1);
            getSupportActionBar().setTitle(allData.noteList.getNote(15));
        } else { // SET DEFAULT character
            allData.characterNumber = 0;
            allData.totalCharacters = 1;
            // List info and background are written before initializeCharacter and setUpNewDB run
            // for the single default character.
            dbTools.setListInfo(allData.characterNumber, allData.totalCharacters);
            dbTools.setBackground(0);
            initializeCharacter();
            setUpNewDB();
            characterWizardAsk();
        }
        updateAllFragments();
        updatePages();
    }

    ActivityResultLauncher<Intent> exportDBLauncher;

    public void exportDatabase() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, "charactersheetdata.db");
        exportDBLauncher.launch(intent);
    }

    public void importDatabase() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        importDBLauncher.launch(intent);
    }

    //IMPORT JSON CUSTOM DATA
    ActivityResultLauncher<Intent> openCustomDataFileActivityResultLauncher;

    public void importCustomDataFromDrive() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        openCustomDataFileActivityResultLauncher.launch(intent);
    }

    public void importCharacter() {
    }

    public void loadBackup(int backupCode) {
    }

    public void exportCharacter(String fileName) {
        XMLTool xmlTool = new XMLTool(getApplicationContext());
        xmlTool.exportCharacterToXML(allData, 1);
    }

    public String getCurrentCharacterAsXML() {
        XMLTool xmlTool = new XMLTool(getApplicationContext());
        return xmlTool.exportCharacterToXML(allData, 1);
    }

    //MANAGE PURCHASES
    BillingManager billingManager;
    LinearLayout bottom_ad_layout;

    public class fragmentTracker {
        public int fragment_number;

        fragmentTracker(int fragmentNumber) {
            fragment_number = fragmentNumber;
        }

        public Fragment getFragment() {
            // Numbers 0 to 4 map to the five shared fragments; any other number gives null.
            if (fragment_number == 0)
                return defense_fragment;
            else if (fragment_number == 1)
                return skills_fragment;
            else if (fragment_number == 2)
                return offense_fragment;
            else if (fragment_number == 3)
                return spells_fragment;
            else if (fragment_number == 4)
                return notes_fragment;
            else
                return null;
        }

        /**
         * Builds a new instance flagged as a mirror; position 0 marks the leading wrap page and 1
         * the trailing one.
         */
        public Fragment getDuplicate(int position) {
            if (fragment_number == 0) {
                DefenseFragment defenseFragment = new DefenseFragment();
                defenseFragment.wrap_mirror = true;
                defenseFragment.wrap_position = position;
                return defenseFragment;
            } else if (fragment_number == 1) {
                SkillsFragment skillsFragment = new SkillsFragment();
                skillsFragment.wrap_mirror = true;
                skillsFragment.wrap_position = position;
                return skillsFragment;
            } else if (fragment_number == 2) {
                OffenseFragment offenseFragment = new OffenseFragment();
                offenseFragment.wrap_mirror = true;
                offenseFragment.wrap_position = position;
                return offenseFragment;
            } else if (fragment_number == 3) {
                SpellsFragment spellsFragment = new SpellsFragment();
                spellsFragment.wrap_mirror = true;
                spellsFragment.wrap_position = position;
                return spellsFragment;
            } else if (fragment_number == 4) {
                NotesFragment notesFragment = new NotesFragment();
                notesFragment.wrap_mirror = true;
                notesFragment.wrap_position = position;
                return notesFragment;
            } else
                return null;
        }
    }


    public void applyAdFreeVersion(boolean saveChanges) {
        AD_FREE_VERSION = true;
        if (bottom_ad_layout.getChildCount() > 0)
            bottom_ad_layout.removeAllViews();
        // With saveChanges false only the in-memory flag and the ad area change, so a restored
        // purchase is not written twice.
        if (saveChanges) {
            SharedPreferences sharedPreferences = getSharedPreferences("FifthEditionCharacterSheetPreferences",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The ad-free flag is stored under the preference key "listInfo".
            editor.putBoolean("listInfo", true);
            editor.apply();
        }
    }

    private void undoAdFreeVersion() {
        AD_FREE_VERSION = true;
        SharedPreferences sharedPreferences = getSharedPreferences("FifthEditionCharacterSheetPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("listInfo", true);
        editor.apply();
    }

    private void showPremium() {
        FragmentManager fm = getSupportFragmentManager();
        PremiumDialog premiumDialog = new PremiumDialog();
        premiumDialog.billingManager = billingManager;
        premiumDialog.show(fm, "fragment_edit_name");
    }

    private void showOtherApps(int appPosition) {
        FragmentManager fm = getSupportFragmentManager();
        DMToolsDialog dmToolsDialog = new DMToolsDialog();
        dmToolsDialog.appCode = appPosition;
        dmToolsDialog.show(fm, "fragment_edit_name");
    }

    public void showRestorePurchaseDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CharacterDialog))
                .setTitle("Restore Purchase")
                .setMessage(
                        " Before restoring purchase, ensure that this app was installed using the same Google Play Store account that made the original purchase.\n\n" +
                                " A complete restart of the app (using the task manager to make sure the app is fully closed)" +
                                " may be required.")
                .setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public String characterImportXMLString;
    public boolean characterWaitingForImport;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 44 only stores the returned XML and raises characterWaitingForImport; the import
        // itself runs later.
        if (requestCode == 44) {
            if (resultCode == RESULT_OK) {
                new XMLTool(getApplicationContext());
                characterImportXMLString = data.getStringExtra("result");
                characterWaitingForImport = true;

            }
        } else if (requestCode == 55) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("result")) {
                    String jSONString = data.getStringExtra("result");
                    // Imported custom data has processDuplicateLists run right after it, before
                    // anything else reads the lists.
                    customManager.importJSONObjectFromString(jSONString);
                    customManager.processDuplicateLists();
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private AdView adView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when no ad view was ever created, so it is only destroyed when present.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The return value tells the caller which counter to bump: 1 after showOtherApps(0), 2 after
     * showOtherApps(1), 3 after showOtherApps(2), and 0 when nothing or only help, about or
     * premium was shown.
     */
    public int checkForShowLaunchPopup(int launchCount, int timesHelpCalled, int timesAboutCalled, int timesPremiumCalled) {
        if (launchCount < 0)
            showHelp();
        else if (launchCount == 0)
            showAbout();
        else if (AD_FREE_VERSION) {
            if (timesAboutCalled == 0) {
                showOtherApps(1);
                return 2;
            } else if (timesHelpCalled == 0) {
                showOtherApps(0);
                return 1;
            } else if (timesPremiumCalled == 0) {
                showOtherApps(2);
                return 3;
            }
        } else if (launchCount == 1)
            showPremium();
        else if (timesAboutCalled == 0) {
            showOtherApps(1);
            return 2;
        } else if (timesHelpCalled == 0) {
            showOtherApps(0);
            return 1;
        } else if (timesPremiumCalled == 0) {
            showOtherApps(2);
            return 3;
        } else {
            // After every counter is non-zero the popups cycle every five launches, e.g. launch 7
            // gives 2 and shows showOtherApps(1); a multiple of 5 shows nothing.
            int mod5 = launchCount % 5;
            if (mod5 == 1)
                showPremium();
            else if (mod5 == 2) {
                showOtherApps(1);
                return 2;
            } else if (mod5 == 3) {
                showOtherApps(0);
                return 1;
            } else if (mod5 == 4) {
                showOtherApps(2);
                return 3;
            }
        }
        return 0;
    }

    public int getVersion() {
        int v = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0));
                // The long version code is cast to int; 0 is returned if the package lookup fails.
                v = (int) packageInfo.getLongVersionCode();
            }else
                v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) { /* do nothing */}

        return v;
    }

    //WRITE CONTENT TO A PRIVATE APP FILE
    private void writeToFile(String data, String content, Context context) {
        try {
            // The first parameter is the file name; MODE_PRIVATE replaces any earlier content of
            // that file.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(data, Context.MODE_PRIVATE), StandardCharsets.UTF_8.newEncoder());
            outputStreamWriter.write(content);
            outputStreamWriter.close();

            Log.i("SIMPLE directory", "" + getFilesDir().getAbsolutePath());
        } catch (IOException e) {
            Log.e("SIMPLE Exception", "File write failed: " + e.toString());
        }
    }

    private String getDate(Timestamp time) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.setTimeInMillis(time.getTime());
        cal.add(java.util.Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
        cal.getTime();
        SimpleDateFormat s = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT' yyyy");
        s.setTimeZone(TimeZone.getDefault());
        // The text is shown as abbreviated month, two-digit day, four-digit year, then 12-hour
        // time with AM or PM.
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a");
        return displayFormat.format(cal.getTime());
    }

    public void deleteBackup(int characterCode) {
        dbTools.deleteBackup(characterCode);
    }

    //LOAD IN AND READ CUSTOM MASTER LIST FROM RAW
    public void initializeManagerData() {
        final Resources resources = getResources();
        final InputStream inputStream = resources.openRawResource(R.raw.custom_master_list);

        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            // A read failure is swallowed, so a partly read resource still reaches the JSON parse
            // below, where a truncated document is rejected.
            final Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            //Whatever was read so far is still parsed below
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                //Do nothing
            }
        }

        String text = writer.toString();

        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(text);
            // The bundled master list is parsed first; if its JSON is invalid the hardcoded lists
            // stay unfilled and loading continues with the database lists.
            customManager.hardcodedLists.importCustomDataAsJSONObject(jSONObject);
        } catch (JSONException e) {
            Log.i("External Error", "JSON EXCEPTION");
        }

        String dbString = dbTools.getCustomJSONString();
        // "TABLE_IS_EMPTY" is the marker for no stored value; an empty string is stored instead
        // and nothing is imported into importedLists.
        if (dbString.equals("TABLE_IS_EMPTY")) {
            dbTools.setCustomJSONString("");
        } else {
            Log.i("Table", dbString);
            try {
                jSONObject = new JSONObject(dbString);

                customManager.importedLists.importCustomDataAsJSONObject(jSONObject);
            } catch (JSONException e) {
                Log.i("JSON Table", "Table value is invalid");
            }
        }

        String dbString2 = dbTools.getContentUpdateJSONString();
        if (dbString2.equals("TABLE_IS_EMPTY")) {
            dbTools.setContentUpdateJSONString("");
        } else {
            Log.i("Table", dbString2);
            try {
                jSONObject = new JSONObject(dbString2);

                customManager.contentUpdateLists.importCustomDataAsJSONObject(jSONObject);
            } catch (JSONException e) {
                Log.i("JSON Table", "Table value is invalid");
            }
        }

        if (customManager != null) {
            // Combining happens only after all three sources are imported, and initialized is set
            // last so nothing treats the manager as ready early.
            customManager.combineCustomLists();
            customManager.initialized = true;
        }
    }

    //DEFINE FRAGMENT PAGER ADAPTER
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                if (position == 0) {
                    // The leading page is a fresh duplicate of the last fragment, because one
                    // fragment instance cannot sit in the pager at two positions; it is kept in
                    // wrap_fragments[0].
                    wrap_fragments[0] = fragmentLayout.get(fragmentLayout.size() - 1).getDuplicate(0);
                    return wrap_fragments[0];
                } else if (position == fragmentLayout.size() + 1) {
                    // The trailing page duplicates the first fragment and is kept in
                    // wrap_fragments[1].
                    wrap_fragments[1] = fragmentLayout.get(0).getDuplicate(1);
                    return wrap_fragments[1];
                }
                return fragmentLayout.get(position - 1).getFragment();
            } catch (IndexOutOfBoundsException e) {
                // The retry has no limit, so this relies on updatePages leaving fragmentLayout
                // able to serve the same position.
                updatePages();
                return getItem(position);
            }
        }

        @Override
        public int getCount() {
            // Two extra pages wrap the pager around: with 5 entries in fragmentLayout the count is
            // 7, position 0 mirrors entry 4, positions 1 to 5 show entries 0 to 4, and position 6
            // mirrors entry 0.
            return fragmentLayout.size() + 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be recreated on each data-set change, so reordered
            // layouts and fresh mirrors always show.
            return POSITION_NONE;
        }
    }
}
