/*
 * Stores and retrieves character-sheet data in a single SQLite database through Android's
 * SQLiteOpenHelper. The schema is created in onCreate and migrated step by step in onUpgrade. Most
 * character fields live in a 39-column characterdata table; a backups table copies that layout and
 * adds a timestamp. Most data methods open their own database handle, run one query or statement,
 * and close it again. Single-row tables hold the list settings and two JSON strings: a set method
 * inserts the row and an update method rewrites it. importDatabase replaces the whole file on disk
 * and reopens it so that onUpgrade can run on it.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, which calls onCreate when the file has no schema, onUpgrade when the
 * stored version is lower than VERSION_NUMBER, and onDowngrade when it is higher.
 */
public class DBTools extends SQLiteOpenHelper {

    // importDatabase overwrites this context's database file
    private final Context context;

    /**
     * Raising this number makes the helper call onUpgrade on existing installs, so each raise
     * needs a matching oldVersion <= N block in onUpgrade and the same change in onCreate.
     */
    private static final int VERSION_NUMBER = 13;


    public DBTools(Context context) {
        // The database file is named charactersheetdata.db and uses the default cursor factory;
        // importDatabase later finds this same file through getDatabaseName().
        super(context, "charactersheetdata.db", null, VERSION_NUMBER);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // characterdata and characterbackups both get their columns from
        // getCharacterDatabaseCreationString, so the two tables share one column order, and
        // getCharacterInfo depends on that order.
        createNewDataTable(db);

        // characterlist holds a single settings row with dataId 1, which getListInfo,
        // updateListInfo and updateBackground read or write.
        String CREATE_LISTDATA_TABLE = "CREATE TABLE characterlist ( " +
                "dataId INTEGER PRIMARY KEY, " +
                "characterNumber TEXT, " +
                "totalCharacters TEXT, " +
                "backgroundColor TEXT)";
        db.execSQL(CREATE_LISTDATA_TABLE);

        // Same columns as characterdata plus a timestamp that SQLite fills on insert; the backup
        // methods use it to find the oldest entry.
        String CREATE_CHARBACKUP_TABLE = "CREATE TABLE characterbackups ( " +
                getCharacterDatabaseCreationString() + ", " +
                "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP )";
        db.execSQL(CREATE_CHARBACKUP_TABLE);

        // Each spell column is TEXT with a non-null default, so a missing value reads back as ''
        // or '0' and not as null.
        String CREATE_SPELLLIST_TABLE = "CREATE TABLE spelllist (dataId INTEGER PRIMARY KEY, " +
                "name TEXT NOT NULL DEFAULT '', " +
                "school TEXT NOT NULL DEFAULT '', " +
                "range TEXT NOT NULL DEFAULT '', " +
                "castingTime TEXT NOT NULL DEFAULT '', " +
                "save TEXT NOT NULL DEFAULT '', " +
                "duration TEXT NOT NULL DEFAULT '', " +
                "components TEXT NOT NULL DEFAULT '', " +
                "text TEXT NOT NULL DEFAULT '', " +
                "spellListClasses TEXT NOT NULL DEFAULT '', " +
                "ritual TEXT NOT NULL DEFAULT '0', " +
                "level TEXT NOT NULL DEFAULT '0')";
        db.execSQL(CREATE_SPELLLIST_TABLE);

        // customimportdata and contentupdatedata each hold one JSON string in row dataId 1; their
        // getters return the TABLE_IS_EMPTY marker until that row exists.
        String CREATE_CUSTOMIMPORT_TABLE = "CREATE TABLE customimportdata ( " +
                "dataId INTEGER PRIMARY KEY, " +
                "jsonString TEXT NOT NULL DEFAULT '')";
        db.execSQL(CREATE_CUSTOMIMPORT_TABLE);

        String CREATE_CONTENTUPDATE_TABLE = "CREATE TABLE contentupdatedata ( " +
                "dataId INTEGER PRIMARY KEY, " +
                "jsonString TEXT NOT NULL DEFAULT '')";
        db.execSQL(CREATE_CONTENTUPDATE_TABLE);

    }

    //WHEN UPDATING THE DATABASE, ADD THE VARIABLE NAME HERE SO THAT IT IS IN LINE WITH THE VERSION NUMBER
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The two single-step upgrades (1 to 2, 2 to 3) only add columns; for example 1 to 2 adds
        // pagePosition0 to pagePosition4 with defaults '1' to '5'.
        if (oldVersion == 1 && newVersion == 2) {
            for (int counterA = 0; counterA < 5; counterA++) {
                db.execSQL("ALTER TABLE characterdata ADD COLUMN pagePosition" + Integer.toString(counterA) +
                        " TEXT DEFAULT '" + Integer.toString(counterA + 1) + "'");
            }
        } else if (oldVersion == 2 && newVersion == 3) {
            db.execSQL("ALTER TABLE characterdata ADD COLUMN spellSlotProgression TEXT DEFAULT '0'");
            for (int counterA = 0; counterA < 9; counterA++) {
                db.execSQL("ALTER TABLE characterdata ADD COLUMN customSpellsPerLevel" +
                        Integer.toString(counterA) + " TEXT DEFAULT '0'");
            }
        } else if (newVersion < 6) {
            // Any other upgrade ending below version 6 drops both the data table and the list
            // table and rebuilds them, so stored characters are lost. For example 1 to 3 fails the
            // first two checks and lands here.
            db.execSQL("DROP TABLE IF EXISTS characterdata");
            db.execSQL("DROP TABLE IF EXISTS characterlist");
            onCreate(db);
        } else {
            // Upgrades to version 6 or later run every block below whose bound is at least
            // oldVersion, in order. For example 3 to 13 runs the blocks from <= 3 through <= 12,
            // and 10 to 13 runs only <= 11 and <= 12.
            if (oldVersion <= 1) {
                for (int counterA = 0; counterA < 5; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN pagePosition" + Integer.toString(counterA) +
                            " TEXT DEFAULT '" + Integer.toString(counterA + 1) + "'");
                }
            }
            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE characterdata ADD COLUMN spellSlotProgression TEXT DEFAULT '0'");
                for (int counterA = 0; counterA < 9; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN customSpellsPerLevel" +
                            Integer.toString(counterA) + " TEXT DEFAULT '0'");
                }
            }
            // This block runs when starting from version 3 or earlier. It adds the columns that
            // the packing steps for versions 7 and 8 later read.
            if (oldVersion <= 3) {
                // Adds doubleSkillProficiency0 to 17, which the version 8 skillInfo packing later
                // reads.
                for (int counterA = 0; counterA < 18; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN doubleSkillProficiency" +
                            Integer.toString(counterA) + " TEXT DEFAULT 'false'");
                }
                // Creates the grid spellPrepared0_0 through spellPrepared9_9; the <= 5 block
                // extends each level to index 24.
                for (int counterA = 0; counterA < 10; counterA++) {
                    for (int counterB = 0; counterB < 10; counterB++) {
                        db.execSQL("ALTER TABLE characterdata ADD COLUMN spellPrepared" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB) + " TEXT DEFAULT 'true'");
                    }
                }
                db.execSQL("ALTER TABLE characterdata ADD COLUMN hideCantrips TEXT DEFAULT 'false'");
                // Adds weapon slots 5 to 9, each with eleven scalar columns and four
                // dice-number/dice-size pairs, so that the weaponList packing can read slots 0 to
                // 9.
                for (int counterA = 5; counterA < 10; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponName" + Integer.toString(counterA) +
                            " TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponRange" + Integer.toString(counterA) +
                            " TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponCrit" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponAbility" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponAttackMagicBonus" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponAttackMiscBonus" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponDamageMagicBonus" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponDamageMiscBonus" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponProficient" + Integer.toString(counterA) +
                            " TEXT DEFAULT 'true'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponDamageAddAbility" + Integer.toString(counterA) +
                            " TEXT DEFAULT 'true'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponDamageTotalDice" + Integer.toString(counterA) +
                            " TEXT DEFAULT '1'");
                    // Four dice entries per weapon, each a number/size pair defaulting to '1' and
                    // '6'.
                    for (int counterB = 0; counterB < 4; counterB++) {
                        db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponDamageDiceNumber" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB) + " TEXT DEFAULT '1'");
                        db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponDamageDiceSize" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB) + " TEXT DEFAULT '6'");
                    }
                }
                // classFeature0 to classFeature19 are not read by any later step in this method.
                for (int counterA = 0; counterA < 20; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN classFeature" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                }
                // backgroundColor goes on characterlist, not characterdata; getListInfo reads it
                // as the fourth column (index 3).
                db.execSQL("ALTER TABLE characterlist ADD COLUMN backgroundColor TEXT DEFAULT '0'");
            }

            // Adds the per-feature columns classFeaturesA/B0 to 9 and the half-proficiency skill
            // flags that the <= 6 and <= 7 blocks pack into text columns.
            if (oldVersion <= 4) {
                db.execSQL("ALTER TABLE characterdata ADD COLUMN archetypeCode TEXT DEFAULT '-1'");
                db.execSQL("ALTER TABLE characterdata ADD COLUMN unarmoredDefense TEXT DEFAULT '0'");
                db.execSQL("ALTER TABLE characterdata ADD COLUMN auraOfProtection TEXT DEFAULT '0'");
                db.execSQL("ALTER TABLE characterdata ADD COLUMN experience TEXT DEFAULT '0'");
                for (int counterA = 7; counterA < 15; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN notesEntry" + Integer.toString(counterA) +
                            " TEXT DEFAULT ''");
                }
                for (int counterA = 0; counterA < 6; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN miscSaveBonus" + Integer.toString(counterA) +
                            " TEXT DEFAULT '0'");
                }
                for (int counterA = 0; counterA < 10; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN classFeaturesA" + Integer.toString(counterA) +
                            " TEXT DEFAULT '-1'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN classFeaturesB" + Integer.toString(counterA) +
                            " TEXT DEFAULT '-1'");
                }
                for (int counterA = 0; counterA < 18; counterA++) {
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN halfSkillProficiency" + Integer.toString(counterA) +
                            " TEXT DEFAULT 'false'");
                    db.execSQL("ALTER TABLE characterdata ADD COLUMN roundUpHalfSkillProficiency" + Integer.toString(counterA) +
                            " TEXT DEFAULT 'false'");
                }
            }
            // Widens the spell grid to 25 names and 25 prepared flags per level (spellNames index
            // 11 to 25, spellPrepared index 10 to 24), because the spellList packing reads indexes
            // 0 to 24.
            if (oldVersion <= 5) {
                for (int counterA = 0; counterA < 10; counterA++) {
                    for (int counterB = 11; counterB < 26; counterB++) {
                        db.execSQL("ALTER TABLE characterdata ADD COLUMN spellNames" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB) + " TEXT DEFAULT ''");
                    }
                }
                for (int counterA = 0; counterA < 10; counterA++) {
                    for (int counterB = 10; counterB < 25; counterB++) {
                        db.execSQL("ALTER TABLE characterdata ADD COLUMN spellPrepared" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB) + " TEXT DEFAULT 'true'");
                    }
                }
            }

            // Packs the old class columns into one comma-separated multiclassFeatures string on
            // every row.
            if (oldVersion <= 6) {
                db.execSQL("ALTER TABLE characterdata ADD COLUMN featCode TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE characterdata ADD COLUMN multiclassFeatures TEXT DEFAULT ''");
                // The expression starts with level, class code, archetype code and the literal
                // 10,10, then appends the ten A and ten B feature columns. For example level 3,
                // class 2, archetype -1 and all features -1 gives 3,2,-1,10,10 followed by twenty
                // ,-1 entries.
                String applyMulticlassFeatures = "currentLevel || ',' || classCode || ',' || archetypeCode || ',10,10'";
                for (int counterA = 0; counterA < 10; counterA++) {
                    applyMulticlassFeatures = applyMulticlassFeatures + " || ',' || classFeaturesA" +
                            Integer.toString(counterA);
                }
                for (int counterA = 0; counterA < 10; counterA++) {
                    applyMulticlassFeatures = applyMulticlassFeatures + " || ',' || classFeaturesB" +
                            Integer.toString(counterA);
                }
                // The UPDATE has no WHERE clause, so it rewrites every character row at once. In
                // SQLite, || returns NULL if any operand is NULL.
                db.execSQL("UPDATE characterdata SET multiclassFeatures = " + applyMulticlassFeatures);
            }
            String updateQuery = "";
            // Version 8 packs groups of old columns into text fields joined by one separator
            // character; the <= 8 block then copies only those fields into a rebuilt table.
            if (oldVersion <= 7) {
                db.execSQL("ALTER TABLE characterdata ADD COLUMN weaponList TEXT DEFAULT ''");
                // weaponList starts with totalWeapons directly followed by the literal 00. Each of
                // the 10 slots then adds 11 scalar fields and 4 dice pairs, 19 separator-prefixed
                // fields per slot.
                String applyWeaponSyntax = "totalWeapons || '00'";
                for (int counterA = 0; counterA < 10; counterA++) {
                    // The per-slot field order set here is the order in which readers of
                    // weaponList must split it.
                    applyWeaponSyntax = applyWeaponSyntax + " || '\u22a0' || weaponName" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponRange" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponCrit" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponAbility" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponAttackMagicBonus" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponAttackMiscBonus" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponDamageMagicBonus" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponDamageMiscBonus" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponProficient" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponDamageAddAbility" + Integer.toString(counterA) +
                            " || '\u22a0' || weaponDamageTotalDice" + Integer.toString(counterA);
                    // Dice number and size alternate for entries 0 to 3 of the slot.
                    for (int counterB = 0; counterB < 4; counterB++) {
                        applyWeaponSyntax = applyWeaponSyntax + " || '\u22a0' || weaponDamageDiceNumber" +
                                Integer.toString(counterA) + "_" + Integer.toString(counterB) +
                                " || '\u22a0' || weaponDamageDiceSize" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB);
                    }
                }
                // Fills weaponList on every row before abilityScores is added; each ALTER/UPDATE
                // pair depends only on its own source columns.
                db.execSQL("UPDATE characterdata SET weaponList = " + applyWeaponSyntax);
                db.execSQL("ALTER TABLE characterdata ADD COLUMN abilityScores TEXT DEFAULT ''");
                // abilityScores packs six scores, six save proficiencies, six misc save bonuses
                // and auraOfProtection, 19 fields in all.
                String applyAbilitySyntax = "strScore || '\u22a0' || dexScore || '\u22a0' || conScore || '\u22a0' || intScore || '\u22a0' || wisScore || '\u22a0' || chaScore";
                for (int counterA = 0; counterA < 6; counterA++) {
                    applyAbilitySyntax = applyAbilitySyntax + " || '\u22a0' || saveProficiency" + Integer.toString(counterA);
                }
                for (int counterA = 0; counterA < 6; counterA++) {
                    applyAbilitySyntax = applyAbilitySyntax + " || '\u22a0' || miscSaveBonus" + Integer.toString(counterA);
                }
                applyAbilitySyntax = applyAbilitySyntax + " || '\u22a0' || auraOfProtection";
                db.execSQL("UPDATE characterdata SET abilityScores = " + applyAbilitySyntax);
                db.execSQL("ALTER TABLE characterdata ADD COLUMN skillInfo TEXT DEFAULT ''");
                // skillInfo starts without a leading separator and holds five groups of 18:
                // proficiency, misc bonus, double, half and round-up-half flags, 90 fields in all.
                String applySkillsSyntax = "proficientSkills0";
                for (int counterA = 1; counterA < 18; counterA++) {
                    applySkillsSyntax = applySkillsSyntax + " || '\u22a0' || proficientSkills" + Integer.toString(counterA);
                }
                for (int counterA = 0; counterA < 18; counterA++) {
                    applySkillsSyntax = applySkillsSyntax + " || '\u22a0' || miscSkillBonus" + Integer.toString(counterA);
                }
                for (int counterA = 0; counterA < 18; counterA++) {
                    applySkillsSyntax = applySkillsSyntax + " || '\u22a0' || doubleSkillProficiency" + Integer.toString(counterA);
                }
                for (int counterA = 0; counterA < 18; counterA++) {
                    applySkillsSyntax = applySkillsSyntax + " || '\u22a0' || halfSkillProficiency" + Integer.toString(counterA);
                }
                for (int counterA = 0; counterA < 18; counterA++) {
                    applySkillsSyntax = applySkillsSyntax + " || '\u22a0' || roundUpHalfSkillProficiency" + Integer.toString(counterA);
                }
                // Needs the doubleSkillProficiency, halfSkillProficiency and
                // roundUpHalfSkillProficiency columns added in the <= 3 and <= 4 blocks.
                db.execSQL("UPDATE characterdata SET skillInfo = " + applySkillsSyntax);
                db.execSQL("ALTER TABLE characterdata ADD COLUMN spellList TEXT DEFAULT ''");
                // Each loop adds a column followed by a trailing separator, so the last three
                // columns appended next end the header without one. That gives 10 + 10 + 9 + 3 =
                // 32 header fields.
                String applySpellsSyntax1 = "";
                for (int counterA = 0; counterA < 10; counterA++) {
                    applySpellsSyntax1 = applySpellsSyntax1 + "spellsRemainingToday" +
                            Integer.toString(counterA) + " || '\u22a0' || ";
                }
                for (int counterA = 0; counterA < 10; counterA++) {
                    applySpellsSyntax1 = applySpellsSyntax1 + "showSpellLevelSpells" +
                            Integer.toString(counterA) + " || '\u22a0' || ";
                }
                for (int counterA = 0; counterA < 9; counterA++) {
                    applySpellsSyntax1 = applySpellsSyntax1 + "customSpellsPerLevel" +
                            Integer.toString(counterA) + " || '\u22a0' || ";
                }
                // Ends the header with spellSlotProgression, casterLevel and hideCantrips; the
                // per-level spell entries are appended next.
                applySpellsSyntax1 = applySpellsSyntax1 + "spellSlotProgression || '\u22a0' || casterLevel || '\u22a0' || hideCantrips";
                db.execSQL("UPDATE characterdata SET spellList = " + applySpellsSyntax1);
                // One UPDATE per spell level, each appending to the spellList value written by the
                // previous one, so levels end up stored in order 0 to 9.
                for (int counterA = 0; counterA < 10; counterA++) {
                    String applySpellsSyntax2 = "spellList || '";
                    // Each of the 25 spells adds: separator, level digit, separator, name, six
                    // separators (five empty fields), prepared flag, separator and a literal 0.
                    // For example level 2, spell 3 adds the level 2, then spellNames2_3, five
                    // empty fields, spellPrepared2_3 and 0.
                    for (int counterB = 0; counterB < 25; counterB++) {
                        applySpellsSyntax2 = applySpellsSyntax2 + "\u22a0" + Integer.toString(counterA) + "\u22a0' || spellNames" + Integer.toString(counterA) +
                                "_" + Integer.toString(counterB) + " || '\u22a0\u22a0\u22a0\u22a0\u22a0\u22a0' || spellPrepared" +
                                Integer.toString(counterA) + "_" + Integer.toString(counterB) + " || '\u22a00";
                    }
                    applySpellsSyntax2 = applySpellsSyntax2 + "'";
                    // The quote opened after spellList || and the one closed on the line above
                    // pair up with the quotes inside each entry; changing any literal here can
                    // unbalance the SQL string.
                    db.execSQL("UPDATE characterdata SET spellList = " + applySpellsSyntax2);
                }
            }
            // Packs the notes and hit dice, then rebuilds characterdata with only the packed
            // layout. This is the step that drops all the individual columns added above.
            if (oldVersion <= 8) {
                String applyQuery1;
                db.execSQL("ALTER TABLE characterdata ADD COLUMN noteList TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE characterdata ADD COLUMN hitDiceList TEXT DEFAULT ''");
                // noteList holds notesEntry0 to 14, characterName, characterLevel, coinCurrency0
                // to 4 and experience, 23 fields in all.
                for (int counterA = 0; counterA < 15; counterA++) {
                    updateQuery = updateQuery + "notesEntry" + Integer.toString(counterA) + " || '\u22a0' || ";
                }
                updateQuery = updateQuery + "characterName || '\u22a0' || ";
                updateQuery = updateQuery + "characterLevel || '\u22a0' || ";
                for (int counterA = 0; counterA < 5; counterA++) {
                    updateQuery = updateQuery + "coinCurrency" + Integer.toString(counterA) + " || '\u22a0' || ";
                }
                updateQuery = updateQuery + "experience";
                db.execSQL("UPDATE characterdata SET noteList = " + updateQuery);
                // hitDiceList starts with totalHitDiceTypes and then has three fields for each of
                // four die types; the third field is filled from the same dice-number column as
                // the first.
                String applyQuery2 = "totalHitDiceTypes";
                for (int counterA = 0; counterA < 4; counterA++) {
                    applyQuery2 = applyQuery2 + " || '\u22a0' || hitDieDiceNumber" + Integer.toString(counterA) +
                            " || '\u22a0' || hitDieDiceSize" + Integer.toString(counterA) +
                            " || '\u22a0' || hitDieDiceNumber" + Integer.toString(counterA);
                }
                db.execSQL("UPDATE characterdata SET hitDiceList = " + applyQuery2);
                // Added before the rename so that old_data has a classResource column for the
                // SELECT below to copy.
                db.execSQL("ALTER TABLE characterdata ADD COLUMN classResource TEXT DEFAULT ''");
                // SQLite's ALTER TABLE cannot drop columns, so the table is renamed, recreated
                // from the current creation string, and refilled.
                db.execSQL("ALTER TABLE characterdata RENAME TO old_data");
                createNewDataTable(db);
                // INSERT without a column list fills columns by position, so this SELECT list must
                // match getCharacterDatabaseCreationString in both count (39) and order. Adding a
                // column to that string also changes what this statement needs.
                applyQuery1 = "INSERT INTO characterdata SELECT dataId, initMiscMod, " +
                        "improvedInitiative, currentHealth, maxHealth, currentTempHP, armorBonus, " +
                        "shieldBonus, miscArmorBonus, maxDex, proficiencyBonus, miscSpellAttackBonus, " +
                        "miscSpellDCBonus, castingStatCode, offenseAbilityDisplay, deathSaveSuccesses, " +
                        "deathSaveFailures, showDeathSaves, baseSpeed, speedMiscMod, movementMode, " +
                        "raceCode, subraceCode, backgroundCode";
                for (int counterA = 0; counterA < 5; counterA++) {
                    applyQuery1 = applyQuery1 + ", pagePosition" + Integer.toString(counterA);
                }
                applyQuery1 = applyQuery1 + ", unarmoredDefense, featCode, multiclassFeatures, " +
                        "weaponList, abilityScores, skillInfo, spellList, noteList, hitDiceList, classResource FROM old_data";
                // Copies every row with its dataId unchanged, so character numbers stay the same
                // across the rebuild.
                db.execSQL(applyQuery1);
                // Removes the renamed table and with it every column not listed in the SELECT.
                db.execSQL("DROP TABLE IF EXISTS old_data");
            } else if (oldVersion == 9) {
                // A version 9 database already has the packed layout but no classResource column,
                // so only that column is added. Version 10 and later skip both branches.
                db.execSQL("ALTER TABLE characterdata ADD COLUMN classResource TEXT DEFAULT ''");
            }
            // These tables are created in onCreate for fresh installs; this creates them for
            // databases that date from version 10 or earlier.
            if (oldVersion <= 10) {
                String CREATE_CHARBACKUP_TABLE = "CREATE TABLE characterbackups ( " +
                        getCharacterDatabaseCreationString() + ", " +
                        "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP )";
                db.execSQL(CREATE_CHARBACKUP_TABLE);

                String CREATE_SPELLLIST_TABLE = "CREATE TABLE spelllist (dataId INTEGER PRIMARY KEY, " +
                        "name TEXT NOT NULL DEFAULT '', " +
                        "school TEXT NOT NULL DEFAULT '', " +
                        "range TEXT NOT NULL DEFAULT '', " +
                        "castingTime TEXT NOT NULL DEFAULT '', " +
                        "save TEXT NOT NULL DEFAULT '', " +
                        "duration TEXT NOT NULL DEFAULT '', " +
                        "components TEXT NOT NULL DEFAULT '', " +
                        "text TEXT NOT NULL DEFAULT '', " +
                        "spellListClasses TEXT NOT NULL DEFAULT '', " +
                        "ritual TEXT NOT NULL DEFAULT '0', " +
                        "level TEXT NOT NULL DEFAULT '0')";
                db.execSQL(CREATE_SPELLLIST_TABLE);
            }

            // customimportdata was first created in version 12, so only databases from version 11
            // or earlier need it here.
            if (oldVersion <= 11) {
                String CREATE_CUSTOMIMPORT_TABLE = "CREATE TABLE customimportdata ( " +
                        "dataId INTEGER PRIMARY KEY, " +
                        "jsonString TEXT NOT NULL DEFAULT '')";
                db.execSQL(CREATE_CUSTOMIMPORT_TABLE);
            }

            // contentupdatedata was first created in version 13, so only databases from version 12
            // or earlier need it here.
            if (oldVersion <= 12) {
                String CREATE_CONTENTUPDATE_TABLE = "CREATE TABLE contentupdatedata ( " +
                        "dataId INTEGER PRIMARY KEY, " +
                        "jsonString TEXT NOT NULL DEFAULT '')";
                db.execSQL(CREATE_CONTENTUPDATE_TABLE);
            }
        }
    }

    /**
     * Used both by onCreate and by the version 8 rebuild, so the two always produce the same
     * column layout.
     */
    private void createNewDataTable(SQLiteDatabase database) {
        String CREATE_CHARDATA_TABLE = "CREATE TABLE characterdata ( " +
                getCharacterDatabaseCreationString() + ")";
        database.execSQL(CREATE_CHARDATA_TABLE);
    }

    /**
     * Returns the column list (dataId plus 38 TEXT columns) shared by characterdata and
     * characterbackups. The position of each column is relied on by getCharacterInfo,
     * getCharacterNames, getBackupListInfo and the version 8 INSERT ... SELECT.
     */
    public String getCharacterDatabaseCreationString() {
        String tableCreationString = "dataId INTEGER PRIMARY KEY, " +
                "initMiscMod TEXT NOT NULL DEFAULT '', " +
                "improvedInitiative TEXT NOT NULL DEFAULT '', " +
                "currentHealth TEXT NOT NULL DEFAULT '', " +
                "maxHealth TEXT NOT NULL DEFAULT '', " +
                "currentTempHP TEXT NOT NULL DEFAULT '', " +
                "armorBonus TEXT NOT NULL DEFAULT '', " +
                "shieldBonus TEXT NOT NULL DEFAULT '', " +
                "miscArmorBonus TEXT NOT NULL DEFAULT '', " +
                "maxDex TEXT NOT NULL DEFAULT '', " +
                "proficiencyBonus TEXT NOT NULL DEFAULT '', " +
                "miscSpellAttackBonus TEXT NOT NULL DEFAULT '', " +
                "miscSpellDCBonus TEXT NOT NULL DEFAULT '', " +
                "castingStatCode TEXT NOT NULL DEFAULT '', " +
                "offenseAbilityDisplay TEXT NOT NULL DEFAULT '', " +
                "deathSaveSuccesses TEXT NOT NULL DEFAULT '', " +
                "deathSaveFailures TEXT NOT NULL DEFAULT '', " +
                "showDeathSaves TEXT NOT NULL DEFAULT '', " +
                "baseSpeed TEXT NOT NULL DEFAULT '', " +
                "speedMiscMod TEXT NOT NULL DEFAULT '', " +
                "movementMode TEXT NOT NULL DEFAULT '', " +
                "raceCode TEXT NOT NULL DEFAULT '', " +
                "subraceCode TEXT NOT NULL DEFAULT '', " +
                "backgroundCode TEXT NOT NULL DEFAULT ''";
        // pagePosition0 to 4 take indexes 24 to 28, directly after backgroundCode at 23.
        for (int counterA = 0; counterA < 5; counterA++) {
            tableCreationString = tableCreationString + ", pagePosition" + Integer.toString(counterA) + " TEXT NOT NULL DEFAULT ''";
        }
        // unarmoredDefense is index 29; the packed fields follow at 30 to 38, with noteList at 36.
        // The backups table adds timestamp at 39.
        tableCreationString += ", unarmoredDefense TEXT NOT NULL DEFAULT ''" +
                ", featCode TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", multiclassFeatures TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", weaponList TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", abilityScores TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", skillInfo TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", spellList TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", noteList TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", hitDiceList TEXT NOT NULL DEFAULT '' DEFAULT ''" +
                ", classResource TEXT NOT NULL DEFAULT '' DEFAULT ''";
        return tableCreationString;
    }

    /**
     * Each map key must be a characterdata column name. If the map has no dataId key, SQLite
     * assigns the next rowid; if it has one, that id is used.
     */
    public void insertData(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Copying the keys into an array lets the loop fetch each value by key; iteration order
        // follows the HashMap and does not affect the insert.
        String[] arrayOfKeys = queryValues.keySet().toArray(new String[queryValues.size()]);
        ContentValues values = new ContentValues();
        for (int counterA = 0; counterA < arrayOfKeys.length; counterA++) {
            values.put(arrayOfKeys[counterA], queryValues.get(arrayOfKeys[counterA]));
        }
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
        // discarded here.
        database.insert("characterdata", null, values);
        database.close();
    }

    /**
     * The map's dataId value selects the row and is also written back as a column, so it must
     * match the row being updated. Returns the number of rows changed: 0 when no row has that id.
     */
    public int updateData(HashMap<String, String> queryValues) {
        SQLiteDatabase database = this.getWritableDatabase();
        String[] arrayOfKeys = queryValues.keySet().toArray(new String[queryValues.size()]);
        ContentValues values = new ContentValues();
        for (int counterA = 0; counterA < arrayOfKeys.length; counterA++) {
            values.put(arrayOfKeys[counterA], queryValues.get(arrayOfKeys[counterA]));
        }
        return database.update("characterdata", values, "dataId = ?", new String[] {queryValues.get("dataId")});
    }

    /**
     * Deletes through a bound argument, so the id string is compared to the INTEGER primary key
     * without being built into the SQL.
     */
    public void deleteData(String id) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM  characterdata where dataId=?";
        database.execSQL(deleteQuery, new Object[] {id});
        database.close();
    }

    /**
     * Each row becomes a map of its first four columns, read by position, under the keys dataId,
     * charNumber, varName and varValue.
     */
    public ArrayList<HashMap<String, String>> getAllData() {
        ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM characterdata";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("dataId", cursor.getString(0));
                dataMap.put("charNumber", cursor.getString(1));
                dataMap.put("varName", cursor.getString(2));
                dataMap.put("varValue", cursor.getString(3));
                dataArray.add(dataMap);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return dataArray;
    }

    /**
     * tableName is placed directly into the SQL and must name a table with the characterdata
     * layout, as getDataInfo and getBackupInfo pass. With no matching row the map comes back
     * empty.
     */
    public HashMap<String, String> getCharacterInfo(String charNumber, String tableName) {
        HashMap<String, String> characterInfo = new HashMap<String, String>();
        SQLiteDatabase database = this.getReadableDatabase();
        // dataId is a primary key, so the loop below runs at most once and the map holds one row.
        String selectQuery = "SELECT * FROM " + tableName + " where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] {charNumber});
        if (cursor.moveToFirst()) {
            do {
                //First use this to get the default auto-incrementing integer ID stuff
                characterInfo.put("dataId", cursor.getString(0));
                characterInfo.put("initMiscMod", cursor.getString(1));
                characterInfo.put("improvedInitiative", cursor.getString(2));
                characterInfo.put("currentHealth", cursor.getString(3));
                characterInfo.put("maxHealth", cursor.getString(4));
                characterInfo.put("currentTempHP", cursor.getString(5));
                characterInfo.put("armorBonus", cursor.getString(6));
                characterInfo.put("shieldBonus", cursor.getString(7));
                characterInfo.put("miscArmorBonus", cursor.getString(8));
                characterInfo.put("maxDex", cursor.getString(9));
                characterInfo.put("proficiencyBonus", cursor.getString(10));
                characterInfo.put("miscSpellAttackBonus", cursor.getString(11));
                characterInfo.put("miscSpellDCBonus", cursor.getString(12));
                characterInfo.put("castingStatCode", cursor.getString(13));
                characterInfo.put("offenseAbilityDisplay", cursor.getString(14));
                characterInfo.put("deathSaveSuccesses", cursor.getString(15));
                characterInfo.put("deathSaveFailures", cursor.getString(16));
                characterInfo.put("showDeathSaves", cursor.getString(17));
                characterInfo.put("baseSpeed", cursor.getString(18));
                characterInfo.put("speedMiscMod", cursor.getString(19));
                characterInfo.put("movementMode", cursor.getString(20));
                characterInfo.put("raceCode", cursor.getString(21));
                characterInfo.put("subraceCode", cursor.getString(22));
                characterInfo.put("backgroundCode", cursor.getString(23));
                // counterB tracks the column index from here on: it starts at 24 for pagePosition0
                // and reaches 38 for classResource.
                int counterB = 24;
                for (int counterA = 0; counterA < 5; counterA++) {
                    characterInfo.put("pagePosition" + Integer.toString(counterA), cursor.getString(counterB));
                    counterB++;
                }
                // The index follows the order of getCharacterDatabaseCreationString; reordering
                // that string without updating these reads gives the wrong values under each key.
                characterInfo.put("unarmoredDefense", cursor.getString(counterB));
                counterB++;
                characterInfo.put("featCode", cursor.getString(counterB));
                counterB++;
                characterInfo.put("multiclassFeatures", cursor.getString(counterB));
                counterB++;
                characterInfo.put("weaponList", cursor.getString(counterB));
                counterB++;
                characterInfo.put("abilityScores", cursor.getString(counterB));
                counterB++;
                characterInfo.put("skillInfo", cursor.getString(counterB));
                counterB++;
                characterInfo.put("spellList", cursor.getString(counterB));
                counterB++;
                characterInfo.put("noteList", cursor.getString(counterB));
                counterB++;
                characterInfo.put("hitDiceList", cursor.getString(counterB));
                counterB++;
                // The backups table's timestamp at index 39 is not read, so both tables yield maps
                // with the same keys.
                characterInfo.put("classResource", cursor.getString(counterB));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return characterInfo;
    }

    /**
     * Reads the live character row; getBackupInfo reads the same layout from characterbackups.
     */
    public HashMap<String, String> getDataInfo(String charNumber) {
        return getCharacterInfo(charNumber, "characterdata");
    }

    /**
     * dataId is a primary key, so at most one row matches and the loop below runs at most once.
     */
    public String getValueByName(int charNumber, String varName) {
        // Returns "0" when no row matches. varName must be a characterdata column name.
        String finalResult = "0";
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM characterdata where dataId=?";
        Cursor cursor = database.rawQuery(selectQuery, new String[] {Integer.toString(charNumber)});
        if (cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException when varName is not a
                // column of characterdata.
                finalResult = cursor.getString(cursor.getColumnIndexOrThrow(varName));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return finalResult;
    }

    /**
     * The quoted number is a text literal. SQLite applies the INTEGER column's affinity to it
     * before comparing, so dataId='3' matches row 3.
     */
    public void deleteCharacter(int charNumber) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM  characterdata where dataId='" + Integer.toString(charNumber) + "'";
        database.execSQL(deleteQuery);
        database.close();
    }

    /**
     * Closes the gap left by deleteCharacter: called after deleting character 3, it turns ids 4
     * and 5 into 3 and 4. Without that delete first, the new id 3 would collide with the existing
     * primary key.
     */
    public void changeCharacterNumber(int charNumber) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Numeric affinity also applies to >, so ids such as 10 still compare as greater than 3,
        // not by text order.
        String updateQuery = "UPDATE characterdata SET dataId = dataId - 1 where dataId>'" + Integer.toString(charNumber) + "'";
        database.execSQL(updateQuery);
        database.close();
    }

    /**
     * Returns three values from the settings row and the data table: {characterNumber, number of
     * characterdata rows, backgroundColor}.
     */
    public int[] getListInfo() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Defaults used when the data is absent: -1 if no settings row exists, -1 for the count
        // until the COUNT query returns, and 0 for the background.
        int[] listInfo = {-1, -1, 0};
        String selectQuery = "SELECT * FROM characterlist where dataId='1'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Only the background parse is guarded; a null or non-numeric characterNumber
                // makes Integer.parseInt throw out of this method.
                listInfo[0] = Integer.parseInt(cursor.getString(1));
                try {
                    // Index 3 is backgroundColor, the fourth column of characterlist. Null or
                    // non-numeric text falls back to 0.
                    listInfo[2] = Integer.parseInt(cursor.getString(3));
                } catch (NumberFormatException nfe) {
                    listInfo[2] = 0;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        String getCount = "SELECT Count(*) FROM characterdata";
        Cursor getCountCursor = database.rawQuery(getCount, null);
        if (getCountCursor.moveToFirst()) {
            // COUNT(*) always returns one row, so listInfo[1] becomes the number of characterdata
            // rows, 0 when the table is empty.
            listInfo[1] = getCountCursor.getInt(0);
        }
        getCountCursor.close();
        database.close();
        return listInfo;
    }

    /**
     * Inserts a new characterlist row without a dataId. It becomes dataId 1, which the readers and
     * update methods use, only when the table is empty. Use it for first-time setup and
     * updateListInfo afterwards.
     */
    public void setListInfo(int listNumber, int totalCount) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("characterNumber", Integer.toString(listNumber));
        values.put("totalCharacters", Integer.toString(totalCount));
        // backgroundColor is left unset in this row.
        database.insert("characterlist", null, values);
        database.close();
    }

    /**
     * Rewrites only row dataId 1; if that row does not exist, no row changes and nothing is
     * inserted.
     */
    public void updateListInfo(int listNumber, int totalCount) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("characterNumber", Integer.toString(listNumber));
        values.put("totalCharacters", Integer.toString(totalCount));
        database.update("characterlist", values, "dataId = '1'", null);
        database.close();
    }

    /**
     * Returns column 36 of each row, which in the current layout is noteList, one entry per
     * character in query order.
     */
    public ArrayList<String> getCharacterNames() {
        ArrayList<String> dataArray = new ArrayList<String>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM characterdata";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // The index is positional; it must move if columns are added or reordered before
                // noteList.
                dataArray.add(cursor.getString(36));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return dataArray;
    }

    /**
     * Inserts its own characterlist row holding only backgroundColor, so it creates the settings
     * row only when the table is empty; updateBackground changes row 1 after that.
     */
    public void setBackground(int backgroundColor) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("backgroundColor", Integer.toString(backgroundColor));
        // characterNumber and totalCharacters stay null in a row created here.
        database.insert("characterlist", null, values);
        database.close();
    }

    /**
     * Changes backgroundColor only on row dataId 1, leaving characterNumber and totalCharacters as
     * they are.
     */
    public void updateBackground(int backgroundColor) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("backgroundColor", Integer.toString(backgroundColor));
        database.update("characterlist", values, "dataId = '1'", null);
        database.close();
    }

    /*DATABASE IMPORT/EXPORT SECTION*/
    //overwrites the database file with the given stream; returns true once it is copied
    public boolean importDatabase(InputStream inputStream) throws IOException {
        // close database
        this.close();
        // open blank database file
        File blankDatabaseFile = context.getDatabasePath(getDatabaseName());
        // use stream to copy files
        try (OutputStream output = new FileOutputStream(blankDatabaseFile)) {
            // write file
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks. The output stream is closed by try-with-resources; the input
            // stream is left open for the caller.
            int length;
            // read returns -1 at end of stream, which ends the loop. Any IOException propagates
            // out of this method.
            while ((length = inputStream.read(buf)) > 0) {
                output.write(buf, 0, length);
            }

            // reopen the copied database once
            this.getWritableDatabase().close();

            // Only reached after the copy and the reopen succeed; before that, opening the copied
            // file runs onCreate or onUpgrade as its stored version requires, so a file from
            // version 8 is migrated up to 13.
            return true;
        }
    }

    /*CHARACTER BACKUP RELATED SECTION*/
    public void insertBackup(HashMap<String, String> queryValues, long maxBackups) {
        // Map keys must be characterbackups column names. A dataId in the map is inserted as
        // given; otherwise SQLite assigns one.
        SQLiteDatabase database = this.getWritableDatabase();
        String[] arrayOfKeys = queryValues.keySet().toArray(new String[queryValues.size()]);
        ContentValues values = new ContentValues();
        for (int counterA = 0; counterA < arrayOfKeys.length; counterA++) {
            values.put(arrayOfKeys[counterA], queryValues.get(arrayOfKeys[counterA]));
        }
        // The timestamp column is not in the map, so SQLite fills it with CURRENT_TIMESTAMP.
        database.insert("characterbackups", null, values);
        // Counted after the insert, so the new backup is included. With maxBackups 5 and five
        // existing rows, the count is 6 and triggers one deletion.
        long numEntries = DatabaseUtils.queryNumEntries(database, "characterbackups");
        if (numEntries > maxBackups) {
            // Deletes every row sharing the oldest timestamp, so backups made within the same
            // second go together. One DELETE runs per call, so a table far over the limit shrinks
            // by one timestamp group at a time.
            database.execSQL("DELETE FROM characterbackups where timestamp= (SELECT MIN(timestamp) FROM characterbackups)");
        }
        database.close();
    }

    /**
     * The quoted number is compared with numeric affinity against the INTEGER primary key, as in
     * deleteCharacter.
     */
    public void deleteBackup(int charNumber) {
        SQLiteDatabase database = this.getWritableDatabase();
        String deleteQuery = "DELETE FROM  characterbackups where dataId='" + Integer.toString(charNumber) + "'";
        database.execSQL(deleteQuery);
        database.close();
    }

    /**
     * Removes all rows whose timestamp equals the minimum; on an empty table the subquery is NULL
     * and nothing matches.
     */
    public void deleteOldestBackup() {
        SQLiteDatabase database = this.getWritableDatabase();
        // The same statement insertBackup runs when it is over the limit.
        String deleteQuery = "DELETE FROM characterbackups where timestamp= (SELECT MIN(timestamp) FROM characterbackups)";
        database.execSQL(deleteQuery);
        database.close();
    }

    /**
     * Removes one oldest-timestamp group when the count exceeds maxBackups, the same trim
     * insertBackup does but without adding a row.
     */
    public void maintainTableSize(long maxBackups) {
        SQLiteDatabase database = this.getReadableDatabase();
        long numEntries = DatabaseUtils.queryNumEntries(database, "characterbackups");
        // The read handle is closed before deleteOldestBackup opens its own writable one.
        database.close();
        if (numEntries > maxBackups) {
            deleteOldestBackup();
        }
    }

    /**
     * Reuses getCharacterInfo because characterbackups has the same first 39 columns; the returned
     * map does not include the timestamp.
     */
    public HashMap<String, String> getBackupInfo(String charNumber) {
        return getCharacterInfo(charNumber, "characterbackups");
    }

    /**
     * One BackupStub per backup row, in query order, with no sorting applied.
     */
    public ArrayList<BackupStub> getBackupListInfo() {
        ArrayList<BackupStub> backupListInfo = new ArrayList<BackupStub>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM characterbackups";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Passes, in order, column 36 (noteList), column 39 (timestamp) and column 0
                // (dataId).
                backupListInfo.add(new BackupStub(cursor.getString(36),
                        cursor.getString(39),
                        cursor.getInt(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return backupListInfo;
    }

    /* CUSTOM IMPORT SECTION */
    //List of all info needs to be passed as a single .json string. The string is stored in the SQLite DB as a single string with an ID
    public String getCustomJSONString() {
        // With no row, the method returns the TABLE_IS_EMPTY marker so the caller can choose
        // setCustomJSONString over updateCustomJSONString. A stored empty string comes back as "".
        String getJSONString = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM customimportdata where dataId='1'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Reads row dataId 1 only; rows added by later setCustomJSONString calls get higher ids
        // and are not read.
        if (cursor.moveToFirst()) {
            do {
                getJSONString = cursor.getString(1);
            } while (cursor.moveToNext());
        } else {
            // Returned only when row 1 is absent, not when it holds an empty string.
            getJSONString = "TABLE_IS_EMPTY";
        }
        cursor.close();
        database.close();
        return getJSONString;
    }

    /**
     * Inserts a new row. It becomes dataId 1 only if the table is empty; afterwards
     * updateCustomJSONString changes row 1 in place.
     */
    public void setCustomJSONString(String newJSONString) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("jsonString", newJSONString);
        // Inserts a new row on every call; use it for first-time setup and updateCustomJSONString
        // afterwards.
        database.insert("customimportdata", null, values);
        database.close();
    }

    /**
     * Changes only row dataId 1; if that row does not exist, nothing is written.
     */
    public void updateCustomJSONString(String newJSONString) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("jsonString", newJSONString);
        // Changes only row dataId 1; if that row does not exist, nothing is written.
        database.update("customimportdata", values, "dataId = '1'", null);
        database.close();
    }

    /* CONTENT UPDATE SECTION */
    //Stores the content update JSON string as a single row with an ID
    public String getContentUpdateJSONString() {
        // Mirrors getCustomJSONString for contentupdatedata: the value of row dataId 1, or the
        // TABLE_IS_EMPTY marker when that row is absent.
        String getJSONString = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM contentupdatedata where dataId='1'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                getJSONString = cursor.getString(1);
            } while (cursor.moveToNext());
        } else {
            // After resetContentUpdateJSONString the row still exists, so the result is "" rather
            // than this marker.
            getJSONString = "TABLE_IS_EMPTY";
        }
        cursor.close();
        database.close();
        return getJSONString;
    }

    /**
     * Inserts a new row, which is dataId 1 only when the table is empty; later writes should go
     * through updateContentUpdateJSONString.
     */
    public void setContentUpdateJSONString(String newJSONString) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("jsonString", newJSONString);
        database.insert("contentupdatedata", null, values);
        database.close();
    }

    /**
     * Writes only row dataId 1; with no such row, nothing is stored.
     */
    public void updateContentUpdateJSONString(String newJSONString) {
        SQLiteDatabase database = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("jsonString", newJSONString);
        database.update("contentupdatedata", values, "dataId = '1'", null);
        database.close();
    }

    /**
     * Clears the stored string without deleting row 1, so a later update still has a row to write
     * to.
     */
    public void resetContentUpdateJSONString() {
        updateContentUpdateJSONString("");
    }

    // Downgrades are ignored instead of failing
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
