/*
 * Shows a dialog with four spinners (race, subrace, class and background) that starts character
 * creation. When OK is pressed, it fills the host activity's allData with everything the chosen
 * combination grants. Item-selection listeners turn each spinner position into an int code kept in
 * this fragment's fields, and the race listener also swaps the subrace list or hides it.
 * createCharacter reads those fields in three passes (race, then class, then background),
 * gathering text into local strings and into the shared armorProficiencies array. It then writes
 * notes, hit dice, codes and save flags into allData and passes control to one of two wizard steps
 * on the activity. The host must be MainActivity, because both onCreateDialog and createCharacter
 * cast getActivity() to it.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * The listeners write the fields below and createCharacter reads them once when OK is pressed.
 * Nothing here is saved across a rebuild; onCreateDialog resets the codes each time it runs.
 */
public class CreationWizardStartDialog extends DialogFragment {

    /**
     * Each spinner is paired with a label TextView fetched from the same inflated layout; the
     * labels are only styled, never read back.
     */
    Spinner race_spinner;
    TextView race_textView;
    Spinner subrace_spinner;
    TextView subrace_textView;
    Spinner class_spinner;
    TextView class_textView;
    Spinner background_spinner;
    TextView background_textView;
    LinearLayout subrace_layout;
    /**
     * raceCode is the race spinner position with no remapping. createCharacter has a branch for
     * each of 0 to 11, and every other value falls through to its final branch.
     */
    int raceCode;
    /**
     * subraceCode is a position in whichever subrace array was last loaded, so its meaning depends
     * on raceCode: 1 is Mountain Dwarf under race 0 but Wood Elf under race 1.
     */
    int subraceCode;
    /**
     * Unlike raceCode, classCode is a remapped value, not the spinner position; the class listener
     * holds the table, and createCharacter branches on the remapped numbers.
     */
    int classCode;
    /**
     * backgroundCode is also remapped from the spinner position. createCharacter has branches for
     * 0 to 12; the value 1001 matches none of them.
     */
    int backgroundCode;
    /**
     * Entries are reset to false in onCreateDialog and are only ever set to true afterwards. A
     * race grant and a class grant therefore combine as a union, and nothing later clears them.
     */
    boolean armorProficiencies[] = new boolean[4];  //light, medium, heavy, shield
    /**
     * Copied as-is from background_array at the selected row, then stored as note 9. It stays
     * empty until the background listener has fired at least once.
     */
    String backgroundName = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with a null parent because the AlertDialog builder supplies its own
        // container once setView is called.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.creation_wizard_start_dialog,null);
        builder.setView(view);
        // This cast throws ClassCastException if the fragment is shown from any other activity;
        // createCharacter repeats the same cast.
        MainActivity activity = (MainActivity) getActivity();

        race_textView = (TextView) view.findViewById(R.id.race_selection_textView);
        subrace_textView = (TextView) view.findViewById(R.id.subrace_selection_textView);
        class_textView = (TextView) view.findViewById(R.id.class_selection_textView);
        background_textView = (TextView) view.findViewById(R.id.background_selection_textView);
        activity.setType(race_textView, 0);
        activity.setType(subrace_textView, 0);
        activity.setType(class_textView, 0);
        activity.setType(background_textView, 0);

        // CustomAdapter overrides getView, so the closed race spinner shows its current choice in
        // the sans-serif typeface; the dropdown rows use the separate dropdown layout.
        CustomAdapter adapter = CustomAdapter.createFromResource(getActivity(), R.array.race_array, R.layout.simpler_spinner_item);
        adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        race_spinner = (Spinner) view.findViewById(R.id.race_spinner);
        race_spinner.setAdapter(adapter);

        subrace_spinner = (Spinner) view.findViewById(R.id.subrace_spinner);
        // The subrace spinner starts with the dwarf list because race position 0 is the dwarf
        // branch, which matches the raceCode reset to 0 below.
        CustomAdapter adapter2 = CustomAdapter.createFromResource(getActivity(), R.array.dwarf_subraces_array, R.layout.simpler_spinner_item);
        adapter2.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        subrace_spinner.setAdapter(adapter2);

        class_spinner = (Spinner) view.findViewById(R.id.class_spinner);
        CustomAdapter adapter3 = CustomAdapter.createFromResource(getActivity(), R.array.class_array, R.layout.simpler_spinner_item);
        adapter3.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        class_spinner.setAdapter(adapter3);


        background_spinner = (Spinner) view.findViewById(R.id.background_spinner);
        CustomAdapter adapter4 = CustomAdapter.createFromResource(getActivity(), R.array.background_array, R.layout.simpler_spinner_item);
        adapter4.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        background_spinner.setAdapter(adapter4);

        // The race listener shows or hides this row; it holds the subrace controls.
        subrace_layout = (LinearLayout) view.findViewById(R.id.subrace_layout);

        // Resetting here keeps a previous createCharacter run on this same instance from leaking
        // armor grants or codes into a new dialog. createCharacter only ever adds true entries, so
        // a stale true would otherwise survive.
        raceCode = 0;
        subraceCode = 0;
        classCode = 0;
        backgroundCode = 0;
        for(int i=0; i<4; i++){ armorProficiencies[i] = false; }
        // The class listener maps position 2 to classCode 0, so preselecting row 2 agrees with the
        // classCode = 0 reset above even before any callback runs.
        class_spinner.setSelection(2);
        // Background position 0 maps to backgroundCode 0, which again matches the reset value.
        background_spinner.setSelection(0);

        // The listeners are attached after the setSelection calls. A Spinner reports its current
        // selection through onItemSelected once it is laid out, so the fields are refreshed from
        // the visible rows at that point.
        race_spinner.setOnItemSelectedListener(raceItemSelectedListener);
        subrace_spinner.setOnItemSelectedListener(subraceItemSelectedListener);
        class_spinner.setOnItemSelectedListener(classItemSelectedListener);
        background_spinner.setOnItemSelectedListener(backgroundItemSelectedListener);

        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            // The builder's click handler runs createCharacter synchronously, and AlertDialog
            // dismisses itself after the handler returns. No negative button is set, so OK is the
            // only button this builder adds.
            public void onClick(DialogInterface dialog, int id) {
                createCharacter();
            }
        });

        // The dialog is built here, not in onCreateDialog's return expression, so the
        // outside-touch setting can be applied before the fragment receives it.
        AlertDialog builtDialog = builder.create();
        // Because of this setting, a stray tap outside the dialog does not dismiss it and lose the
        // selections.
        builtDialog.setCanceledOnTouchOutside(false);
        return builtDialog;
    }

    /**
     * The race listener records the position and picks the subrace list that matches it. Races
     * without an entry below hide the subrace row entirely.
     */
    private AdapterView.OnItemSelectedListener raceItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // raceCode is stored before the branch test, so even races whose subrace row is hidden
            // are recorded.
            raceCode = pos;

            ArrayAdapter.createFromResource(getActivity(), R.array.race_array, R.layout.simpler_spinner_item).setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);

            // Positions 0, 1, 2, 3, 5, 6, 8 and 11 have subrace arrays. For example, position 4
            // matches none of them, reaches the final else and sets the row to GONE.
            if(pos==0) //Dwarf
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dwarf_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                // Each race branch installs a fresh plain ArrayAdapter. From the first race
                // selection on, the subrace spinner no longer goes through CustomAdapter's getView
                // typeface override.
                subrace_spinner.setAdapter(adapter);
                // The row is made visible in every subrace-bearing branch, because a previous race
                // choice may have hidden it.
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==1) //Elf
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.elf_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==2) //Halfling
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.halfling_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==3) //Human
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.human_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==5) //Gnome
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gnome_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==6) //Half-Elf
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.halfelf_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==8) //Tiefling
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.tiefling_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else if(pos==11) //Genasi
            {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.genasi_subraces_array, R.layout.simpler_spinner_item);
                adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                subrace_spinner.setAdapter(adapter);
                subrace_layout.setVisibility(View.VISIBLE);
            }
            else subrace_layout.setVisibility(View.GONE);
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * The subrace listener only records the index. createCharacter decides what that index means
     * by looking at raceCode.
     */
    private AdapterView.OnItemSelectedListener subraceItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Installing a new adapter from the race listener gives the spinner a new selection,
            // and onItemSelected refreshes this value with the position in the new list.
            subraceCode = pos;
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener classItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // The class listener remaps the spinner position to classCode. For example, position 0
        // gives 4, position 2 gives 0, and position 3 gives 6.
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Worked through the chain: position 6 fails the checks for below 2, 2, 3 and 4, then
            // passes the check for below 8, giving 6+2=8 (the Paladin branch). Position 9 gives
            // 9+1=10 (Sorcerer). Position 10 gives 11, which createCharacter sends to its final
            // Warlock branch. Positions above 11 match nothing and leave classCode unchanged.
            if(pos < 2) classCode = pos+4;
            else if(pos == 2) classCode = 0;
            else if(pos == 3) classCode = 6;
            else if(pos == 4) classCode = 1;
            else if(pos < 8) classCode = pos+2;
            else if(pos == 8) classCode = 2;
            else if(pos < 11) classCode = pos+1;
            else if(pos == 11) classCode = 3;
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener backgroundItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // The background listener sets both the display name and the remapped backgroundCode from
        // the same position.
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // The name is read straight from the array row, so it always follows the spinner text,
            // including for position 13 whose code has no background branch.
            backgroundName = getResources().getStringArray(R.array.background_array)[pos];

            // The background listener remaps the spinner position to backgroundCode. For example,
            // position 1 gives 6, position 5 gives 5+3=8, and position 6 gives 9.
            if(pos == 0) backgroundCode = 0;
            else if(pos == 1) backgroundCode = 6;
            else if(pos == 2) backgroundCode = 1;
            else if(pos == 3) backgroundCode = 7;
            else if(pos == 4) backgroundCode = 2;
            else if(pos < 7) backgroundCode = pos+3;
            else if(pos == 7) backgroundCode = 3;
            else if(pos == 8) backgroundCode = 10;
            else if(pos == 9) backgroundCode = 4;
            else if(pos == 10) backgroundCode = 11;
            else if(pos == 11) backgroundCode = 5;
            else if(pos == 12) backgroundCode = 12;
            else if(pos == 13) backgroundCode = 1001;
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * createCharacter builds the starting character from the three codes. Race, class and
     * background must run in this order: the class and background blocks append to racialLanguages
     * and racialToolProficiencies, and the Criminal branch checks for a tool the Rogue branch may
     * already have added.
     */
    private void createCharacter(){

        MainActivity activity = (MainActivity) getActivity();
        // res supplies the per-class feature arrays. Only element [0] of each array is used, plus
        // the two unarmored-defense strings.
        Resources res = getResources();

        //Do RACE
        String raceFeatures = "";
        String ancestryName = "";
        String racialLanguages = "";
        String racialToolProficiencies = "";
        String racialMartialWeaponProficiencies = "";
        // true when the chosen subrace picks its stat increases in the racial variant step
        boolean hasStatIncrease = false;

        // Every race branch sets baseSpeed, so the value from any earlier character is always
        // overwritten.
        if(raceCode == 0) //DWARF
        {
            activity.allData.baseSpeed = 25;
            racialLanguages = "Common, Dwarvish\n";
            racialToolProficiencies = "Smith's Tools OR Brewer's Supplies OR Mason's Tools\n";
            racialMartialWeaponProficiencies = "Battleaxes, Handaxes, Throwing Hammers, Warhammers\n";
            // Only subraces 0 and 1 are tested, so any other dwarf subrace position builds the
            // Dark Dwarf text.
            if(subraceCode == 0) //Hill Dwarf
            {
                ancestryName = "Hill Dwarf";
                raceFeatures = "Dwarf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Advantage on saves vs poison, poison damage resistance\n\u2022 Double proficiency bonus to History checks concerning stonework (even if not proficient)\n\u2022 Battleaxe, handaxe, throwing hammer, warhammer proficiency\nGain 1 extra hit point per level\n";
            }
            else if(subraceCode == 1) //Mountain Dwarf
            {
                ancestryName = "Mountain Dwarf";
                raceFeatures = "Dwarf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Advantage on saves vs poison, poison damage resistance\n\u2022 Double proficiency bonus to History checks concerning stonework (even if not proficient)\n\u2022 Battleaxe, handaxe, throwing hammer, warhammer proficiency\n\u2022 Light, medium armor proficiency\n";
                // Mountain Dwarf is the only race that sets armorProficiencies. It grants indices
                // 0 and 1, which class grants later add to.
                armorProficiencies[0] = true;
                armorProficiencies[1] = true;
            }
            else  //Dark Dwarf
            {
                ancestryName = "Dark Dwarf";
                // The replace rewrites only the shared darkvision bullet, so "Within 60 feet of
                // you, treat dim..." becomes "Superior Darkvision: Within 120 feet of you, treat
                // dim...". The remaining shared bullets are kept, and the extra Dark Dwarf bullets
                // are appended after them.
                raceFeatures = "Dwarf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Advantage on saves vs poison, poison damage resistance\n\u2022 Double proficiency bonus to History checks concerning stonework (even if not proficient)\n\u2022 Battleaxe, handaxe, throwing hammer, warhammer proficiency\n"
                        .replace("Within 60 feet of you, treat dim", "Superior Darkvision: Within 120 feet of you, treat dim")
                        + "\u2022 Advantage vs paralyze and charm\n\u2022 Can cast enlarge on self (1/day) at 3rd lvl. Invisibility on self (1/day) at 5th lvl\n\u2022 While in direct sunlight, you have disadvantage on attack rolls and perception checks\n";
                // This overrides the dwarf language line set at the top of the branch, adding
                // Undercommon.
                racialLanguages = "Common, Dwarvish, Undercommon\n";
            }
        }
        else if(raceCode == 1) //ELF
        {
            activity.allData.baseSpeed = 30;
            // Perception is granted before the subrace test, so every elf subrace gets it.
            activity.allData.skillInfo.setSkill(12,true);  //perception
            if(subraceCode == 0) //High Elf
            {
                ancestryName = "High Elf";
                racialLanguages = "Common, Elvish\nExtra Language\n";
                raceFeatures = "Elf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Immune to magical sleep, advantage on saves vs charmed\n\u2022 Meditating 4 hours counts as 8 hours of rest\n\u2022 Perception proficiency\n\u2022 Longsword, shortsword, shortbow, longbow proficiency\n\u2022 Gain 1 wizard cantrip\n";
                racialMartialWeaponProficiencies = "Longswords, Shortswords, Shortbows, Longbows\n";
            }
            else if(subraceCode == 1) //Wood Elf
            {
                ancestryName = "Wood Elf";
                racialLanguages = "Common, Elvish\n";
                // This overrides the 30 set for all elves above, so Wood Elf ends with 35.
                activity.allData.baseSpeed = 35;
                raceFeatures = "Elf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Immune to magical sleep, advantage on saves vs charmed\n\u2022 Meditating 4 hours counts as 8 hours of rest\n\u2022 Perception proficiency\n\u2022 Can hide while lightly obscured by natural phenomena\n\u2022 Longsword, shortsword, shortbow, longbow proficiency\n";
                racialMartialWeaponProficiencies = "Longswords, Shortswords, Shortbows, Longbows\n";
            }
            else if(subraceCode == 2) //Dark Elf
            {
                ancestryName = "Dark Elf";
                racialLanguages = "Common, Elvish\n";
                // The same replace technique as the Dark Dwarf branch upgrades only the darkvision
                // line of the shared elf text before the extra bullets are appended.
                raceFeatures = "Elf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Immune to magical sleep, advantage on saves vs charmed\n\u2022 Meditating 4 hours counts as 8 hours of rest\n\u2022 Perception proficiency\n"
                        .replace("Within 60 feet of you, treat dim", "Superior Darkvision: Within 120 feet of you, treat dim")
                        + "\u2022 While in direct sunlight, you have disadvantage on attack rolls and perception checks\n\u2022 Can cast the dancing lights cantrip. At 3rd level, faerie fire (1/day). At 5th level, darkness (1/day) (use Cha for DCs)\n\u2022 Training: Rapier, shortsword, and hand crossbow proficiency\n";
                racialMartialWeaponProficiencies = "Rapiers, Shortswords, Hand Crossbows\n";
            }
            else //Eladrin
            {
                ancestryName = "Eladrin";
                racialLanguages = "Common, Elvish\n";
                raceFeatures = "Elf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Immune to magical sleep, advantage on saves vs charmed\n\u2022 Meditating 4 hours counts as 8 hours of rest\n\u2022 Perception proficiency\n\u2022 Longsword, shortsword, shortbow, longbow proficiency\n\u2022 Can cast misty step (1/rest)\n";
                racialMartialWeaponProficiencies = "Longswords, Shortswords, Shortbows, Longbows\n";
            }
        }
        else if(raceCode == 2) //HALFLING
        {
            activity.allData.baseSpeed = 25;
            racialLanguages = "Common, Halfling\n";
            // Halfling subraces 0 and 1 are tested explicitly; any other position builds the
            // Ghastly text.
            if(subraceCode == 0) {
                raceFeatures = "Halfling Features:\n\u2022 Can reroll a natural 1\n\u2022 Advantage on saves vs frightened\n\u2022 Can move through larger creatures' spaces\n\u2022 Can hide while obscured by larger creatures\n";
                ancestryName = "Lightfoot Halfling";
            }
            else if(subraceCode == 1) {
                raceFeatures = "Halfling Features:\n\u2022 Can reroll a natural 1\n\u2022 Advantage on saves vs frightened\n\u2022 Can move through larger creatures' spaces\n\u2022 Advantage on saves vs poison, poison damage resistance\n";
                ancestryName = "Stout Halfling";
            }
            else {
                raceFeatures = "Halfling Features:\n\u2022 Can reroll a natural 1\n\u2022 Advantage on saves vs frightened\n\u2022 Can move through larger creatures' spaces\n\u2022 Speak telepathically with one creature within 30 ft\n";
                ancestryName = "Ghastly Halfling";
            }
        }
        else if(raceCode == 3) //HUMAN
        {
            activity.allData.baseSpeed = 30;
            racialLanguages = "Common\nExtra Language\n";
            ancestryName = "Human";
            // Only subrace 1 gets feature text, so subrace 0 leaves raceFeatures empty and note 0
            // begins directly with the background text.
            if(subraceCode == 1) //Variant
            {
                raceFeatures = "Human Features:\n\u2022 One extra skill proficiency of your choosing\n\u2022 One bonus feat of your choosing\n";
            }
        }
        else if(raceCode == 4) //DRAGONBORN
        {
            activity.allData.baseSpeed = 30;
            // Dragonborn gets only the heading line, with no bullets under it.
            raceFeatures = "Dragonborn Features:\n";
            racialLanguages = "Common\nDraconic\n";
            ancestryName = "Dragonborn";
        }
        else if(raceCode == 5) //GNOME
        {
            activity.allData.baseSpeed = 25;
            racialLanguages = "Common\nGnomish\n";
            // Gnome subrace 0 is Forest and 1 is Rock; any other position builds the Deep Gnome
            // text, using the darkvision replace.
            if(subraceCode == 0) //Forest Gnome
            {
                raceFeatures = "Gnome Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Advantage on Int, Wis, & Cha saves vs magic\n\u2022 Can cast the Minor Illusion cantrip (use Int for DC)\n\u2022 Can speak with beasts size small or smaller\n";
                ancestryName = "Forest Gnome";
            }
            else if(subraceCode == 1) //Rock Gnome
            {
                raceFeatures = "Gnome Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Advantage on Int, Wis, & Cha saves vs magic\n\u2022 Gain twice your proficiency bonus on History checks relating to magical, technological, and alchemical items or objects\n\u2022 Gain proficiency with Tinker's Tools and can construct tiny clockwork devices (see rules)\n";
                ancestryName = "Rock Gnome";
                // Rock Gnome is the only gnome branch that fills racialToolProficiencies; the
                // class and background blocks later append to it.
                racialToolProficiencies = "Tinker's Tools\n";
            }
            else //Deep Gnome
            {
                raceFeatures = "Gnome Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Advantage on Int, Wis, & Cha saves vs magic\n"
                        .replace("Within 60 feet of you, treat dim", "Superior Darkvision: Within 120 feet of you, treat dim")
                        + "\u2022 While in rocky areas you gain advantage to stealth\n";
                ancestryName = "Deep Gnome";
                racialLanguages = "Common\nGnomish\nUndercommon\n";
            }
        }
        else if(raceCode == 6) //HALF-ELF
        {
            activity.allData.baseSpeed = 30;
            // The text ends in a placeholder line. For subrace 0 that line becomes the two-skill
            // bullet. Any other subrace leaves the text unchanged here and sets hasStatIncrease,
            // which sends the wizard to the racial variant step at the end.
            raceFeatures = "Half-Elf Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Immune to magical sleep, advantage on saves vs charmed\nSTUB\n";
            if(subraceCode > 0) hasStatIncrease = true;
            else raceFeatures = raceFeatures.replace("STUB\n", "\u2022 Two extra skill proficiencies of your choosing\n");
            ancestryName = "Half-Elf";
            racialLanguages = "Common\nElvish\nExtra Language\n";
        }
        else if(raceCode == 7) //HALF-ORC
        {
            activity.allData.baseSpeed = 30;
            // Half-Orc gets skill 15 (intimidation), the same index the Soldier background sets.
            activity.allData.skillInfo.setSkill(15,true);  //intimidation
            raceFeatures = "Half-Orc Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Intimidation proficiency\n\u2022 Once before resting, you can drop to 1hp when you would have been reduced to 0hp\n\u2022 Gain one additional weapon die of damage on a critical hit\n";
            ancestryName = "Half-Orc";
            racialLanguages = "Common\nOrc\n";
        }
        else if(raceCode == 8) //TIEFLING
        {
            activity.allData.baseSpeed = 30;
            // As with Half-Elf, subrace 0 keeps the standard path, and any higher subrace position
            // routes to the racial variant step.
            if(subraceCode > 0) hasStatIncrease = true;
            raceFeatures = "Tiefling Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Gain fire resistance\n\u2022 Can cast the thaumaturgy cantrip. At 3rd level, hellish rebuke (1/day). At 5th level, darkness (1/day) (use Cha for DCs)\n";
            ancestryName = "Tiefling";
            racialLanguages = "Common\nInfernal\n";
        }
        else if(raceCode == 9) //AARAKOCRA
        {
            activity.allData.baseSpeed = 25;
            raceFeatures = "Aarakocra Features:\n\u2022 When not wearing heavy or medium armor, you can fly at a speed of 50 feet\n\u2022 Your unarmed strikes deal 1d4 slashing damage, and you are proficient with them\n";
            ancestryName = "Aarakocra";
            racialLanguages = "Common\nAarakocra\nAuran\n";
        }
        else if(raceCode == 10) //AASIMAR
        {
            activity.allData.baseSpeed = 30;
            raceFeatures = "Aasimar Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Gain radiant and necrotic resistance\n\u2022 Can cast the light cantrip. At 3rd level, lesser restoration (1/day). At 5th level, daylight (1/day) (use Cha for DCs)\n";
            ancestryName = "Aasimar";
            racialLanguages = "Common\nCelestial\n";
        }
        else if(raceCode == 11) //GENASI
        {
            activity.allData.baseSpeed = 30;
            racialLanguages = "Common\nPrimordial\n";
            // Genasi subraces 0 to 2 are Air, Earth and Fire; any other position builds Water.
            if(subraceCode == 0) {
                raceFeatures = "Genasi Features:\n\u2022 You don't run out of breath (see rules)\n\u2022 Can cast levitate 1/day\n";
                ancestryName = "Air Genasi";
            }
            else if(subraceCode == 1) {
                raceFeatures = "Genasi Features:\n\u2022 You ignore difficult terrain caused by stone or earth\n\u2022 Can cast pass without trace 1/day\n";
                ancestryName = "Earth Genasi";
            }
            else if(subraceCode == 2) {
                raceFeatures = "Genasi Features:\n\u2022 Within 60 feet of you, treat dim light as bright, darkness as dim light\n\u2022 Gain fire resistance\n\u2022 Can cast the produce flame cantrip. At 3rd level, burning hands (1/day) as if using a 1st level spell slot.\n";
                ancestryName = "Fire Genasi";
            }
            else {
                raceFeatures = "Genasi Features:\n\u2022 Gain acid resistance\n\u2022 You can breathe water in addition to air\n\u2022 You can swim at a speed of 30 feet\n\u2022 Can cast the shape water cantrip. At 3rd level, create of destroy water (1/day) as if using a 2nd level spell slot.\n";
                ancestryName = "Water Genasi";
            }
        }
        else //GOLIATH
        {
            // This final branch catches every raceCode not tested above, which from the race
            // spinner means position 12 or higher.
            activity.allData.baseSpeed = 30;
            activity.allData.skillInfo.setSkill(0,true);  //athletics
            raceFeatures = "Goliath Features:\n\u2022 Athletics proficiency\n\u2022 As a reaction, you can reduce damage you would take by 1d12 + Con (1/rest)\n\u2022 You can lift, drag, push, and carry weight as if one size larger\n\u2022 You are adapted to cold climates and high altitudes (see rules)\n";
            ancestryName = "Goliath";
            racialLanguages = "Common\nGiant\n";
        }

        //Do CLASS
        int[] hitDice = {1,8,1};
        // Besides hitDice, which defaults to {1,8,1}, classFeatures, className, trainingFeatures
        // and startingEquip are filled by exactly one class branch, since the final else catches
        // every code.
        String classFeatures = "";
        String className = "";
        String trainingFeatures = "";
        String startingEquip = "";
        // Each class branch sets two saves, a caster level, display and weapon data, and the
        // three-element hitDice. The middle element is the class's die size: 12 for Barbarian, 10
        // for Fighter, Paladin and Ranger, 6 for Sorcerer and Wizard, and 8 otherwise.
        if(classCode == 4) //Barbarian
        {
            activity.allData.abilityScores.setSave(0,true);
            activity.allData.abilityScores.setSave(2,true);
            // Barbarian, Fighter, Monk and Rogue pass -1 to setCasterLevel; every other class
            // passes 1.
            activity.allData.spellList.setCasterLevel(-1);
            activity.allData.armorBonus = 10;
            activity.allData.unarmoredDefense = 3;
            // Barbarian appends its unarmored-defense string after its first feature entry, while
            // Monk puts its version before.
            classFeatures = res.getStringArray(R.array.barbarian_features_array)[0] + res.getString(R.string.feature_unarmored_defense_barbarian);
            trainingFeatures += "Simple Weapons, Martial Weapons\n";
            armorProficiencies[0] = true;
            armorProficiencies[1] = true;
            armorProficiencies[3] = true;
            startingEquip += "greataxe OR martial weapon\n";
            startingEquip += "two hand axes OR simple weapon\n";
            startingEquip += "four javelins\n";
            startingEquip += "explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 12; hitDice[2] = 1;
            className = "Barbarian 1";
            activity.allData.offenseAbilityDisplay = 0;
            // The first argument to characterAddWeapon is a slot number, starting at 0 and
            // counting up within each branch.
            activity.characterAddWeapon(0,"Greataxe",0);
            activity.characterAddWeapon(1,"Handaxe",0);
            activity.characterAddWeapon(2,"Javelin",0);
        }
        else if(classCode == 5) //Bard
        {
            activity.allData.abilityScores.setSave(1,true);
            activity.allData.abilityScores.setSave(5,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 5;
            activity.allData.armorBonus = 11;
            classFeatures = res.getStringArray(R.array.bard_features_array)[0];
            trainingFeatures += "Simple Weapons, Hand Crossbows, Longswords, Rapiers, Shortswords\n";
            armorProficiencies[0] = true;
            // Class tool grants are appended to the racial tool string, so note 3 ends up holding
            // race, class and background tools together in that order.
            racialToolProficiencies += "Any three musical instruments\n";
            startingEquip += "rapier OR longsword OR simple weapon\n";
            startingEquip += "dagger\n";
            startingEquip += "leather armor\n";
            startingEquip += "diplomat's pouch OR entertainer's pouch\n";
            startingEquip += "lute OR any musical instrument\n";
            hitDice[0] = 1; hitDice[1] = 8; hitDice[2] = 1;
            className = "Bard 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Rapier",0);
            activity.characterAddWeapon(1,"Dagger",0);
        }
        else if(classCode == 0) //Cleric
        {
            activity.allData.abilityScores.setSave(4,true);
            activity.allData.abilityScores.setSave(5,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 4;
            classFeatures = res.getStringArray(R.array.cleric_features_array)[0];
            trainingFeatures += "Simple Weapons\n";
            armorProficiencies[0] = true;
            armorProficiencies[1] = true;
            armorProficiencies[3] = true;
            startingEquip += "mace\n";
            startingEquip += "shield\n";
            startingEquip += "holy symbol\n";
            startingEquip += "light crossbow + 20 bolts OR one simple weapon\n";
            startingEquip += "priest's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 8; hitDice[2] = 1;
            className = "Cleric 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Mace",0);
            activity.characterAddWeapon(1,"Light Crossbow",1);
        }
        else if(classCode == 6) //Druid
        {
            activity.allData.abilityScores.setSave(3,true);
            activity.allData.abilityScores.setSave(4,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 4;
            activity.allData.armorBonus = 11;
            classFeatures = res.getStringArray(R.array.druid_features_array)[0];
            trainingFeatures += "Clubs, Daggers, Darts, Javelins, Maces, Quarterstaffs, Scimitars, Sickles, Slings, Spears\n";
            // Class languages are appended to racialLanguages in the same way, so they follow the
            // race's languages in note 4.
            racialLanguages += "Druidic\n";
            armorProficiencies[0] = true;
            armorProficiencies[1] = true;
            armorProficiencies[3] = true;
            racialToolProficiencies += "Herbalism Kit\n";
            startingEquip += "wooden shield OR simple weapon\n";
            startingEquip += "scimitar OR simple melee weapon\n";
            startingEquip += "leather armor\n";
            startingEquip += "explorer's pack\n";
            startingEquip += "druidic focus\n";
            hitDice[0] = 1; hitDice[1] = 8; hitDice[2] = 1;
            className = "Druid 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Scimitar",0);
            activity.characterAddWeapon(1,"Dagger",0);
        }
        else if(classCode == 1) //Fighter
        {
            activity.allData.abilityScores.setSave(0,true);
            activity.allData.abilityScores.setSave(2,true);
            activity.allData.spellList.setCasterLevel(-1);
            classFeatures = res.getStringArray(R.array.fighter_features_array)[0];
            trainingFeatures += "Simple Weapons, Martial Weapons\n";
            armorProficiencies[0] = true;
            armorProficiencies[1] = true;
            armorProficiencies[2] = true;
            armorProficiencies[3] = true;
            startingEquip += "martial weapon + shield OR two martial weapons\n";
            startingEquip += "light crossbow + 20 bolts OR two hand axes\n";
            startingEquip += "dungeoneer's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 10; hitDice[2] = 1;
            className = "Fighter 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Greatsword",0);
            activity.characterAddWeapon(1,"Longsword",0);
            activity.characterAddWeapon(2,"Light Crossbow",1);
            activity.characterAddWeapon(3,"Handaxe",0);
        }
        else if(classCode == 7) //Monk
        {
            activity.allData.abilityScores.setSave(0,true);
            activity.allData.abilityScores.setSave(1,true);
            activity.allData.spellList.setCasterLevel(-1);
            activity.allData.armorBonus = 10;
            activity.allData.unarmoredDefense = 5;
            classFeatures = res.getString(R.string.feature_unarmored_defense_monk) + res.getStringArray(R.array.monk_features_array)[0];
            trainingFeatures += "Simple Weapons, Shortswords\n";
            racialToolProficiencies += "One type of artisan's tools OR one musical instrument\n";
            startingEquip += "shortsword OR simple weapon\n";
            startingEquip += "ten darts\n";
            startingEquip += "dungeoneer's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 8; hitDice[2] = 1;
            className = "Monk 1";
            // Monk and Rogue are the only classes that set offenseAbilityDisplay to 1 and pass 1
            // as the last argument for every weapon they add.
            activity.allData.offenseAbilityDisplay = 1;
            activity.characterAddWeapon(0,"Monk Unarmed Strike",1);
            activity.characterAddWeapon(1,"Shortsword",1);
            activity.characterAddWeapon(2,"Dart",1);
        }
        else if(classCode == 8) //Paladin
        {
            activity.allData.abilityScores.setSave(4,true);
            activity.allData.abilityScores.setSave(5,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 5;
            activity.allData.spellList.setSpellProgression(1);  //half caster
            // Paladin is the only class that also sets maxDex, which it sets to 0 alongside
            // armorBonus 16.
            activity.allData.armorBonus = 16;
            activity.allData.maxDex = 0;
            classFeatures = res.getStringArray(R.array.paladin_features_array)[0];
            trainingFeatures += "Simple Weapons, Martial Weapons\n";
            armorProficiencies[0] = true;
            armorProficiencies[1] = true;
            armorProficiencies[2] = true;
            armorProficiencies[3] = true;
            startingEquip += "martial weapon + shield OR two martial weapons\n";
            startingEquip += "five javelins OR simple melee weapon\n";
            startingEquip += "chain mail\n";
            startingEquip += "priest's pack OR explorer's pack\n";
            startingEquip += "holy symbol\n";
            hitDice[0] = 1; hitDice[1] = 10; hitDice[2] = 1;
            className = "Paladin 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Longsword",0);
            activity.characterAddWeapon(1,"Javelin",0);
        }
        else if(classCode == 9) //Ranger
        {
            activity.allData.abilityScores.setSave(0,true);
            activity.allData.abilityScores.setSave(1,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 4;
            activity.allData.spellList.setSpellProgression(1);  //half caster
            classFeatures = res.getStringArray(R.array.ranger_features_array)[0];
            trainingFeatures += "Simple Weapons, Martial Weapons\n";
            armorProficiencies[0] = true;
            armorProficiencies[1] = true;
            armorProficiencies[3] = true;
            racialLanguages += "Language spoken by favored enemy (if any)\n";
            startingEquip += "two shortswords OR two simple melee weapons\n";
            startingEquip += "longbow + 20 arrows\n";
            startingEquip += "dungeoneer's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 10; hitDice[2] = 1;
            className = "Ranger 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Shortsword",0);
            activity.characterAddWeapon(1,"Longbow",1);
        }
        else if(classCode == 2) //Rogue
        {
            activity.allData.abilityScores.setSave(1,true);
            activity.allData.abilityScores.setSave(3,true);
            activity.allData.spellList.setCasterLevel(-1);
            activity.allData.armorBonus = 11;
            classFeatures = res.getStringArray(R.array.rogue_features_array)[0];
            trainingFeatures += "Simple Weapons, Hand Crossbows, Longswords, Rapiers, Shortswords\n";
            armorProficiencies[0] = true;
            // The Criminal background below checks for the text "Thieves'", so the Rogue's entry
            // here prevents a second Thieves' Tools line.
            racialToolProficiencies += "Thieves' Tools\n";
            startingEquip += "leather armor\n";
            startingEquip += "daggers (2)\n";
            startingEquip += "thieves' tools\n";
            startingEquip += "rapier OR shortsword\n";
            startingEquip += "shortbow + 20 arrows OR shortsword\n";
            startingEquip += "burglar's pack OR dungeoneer's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 8; hitDice[2] = 1;
            className = "Rogue 1";
            activity.allData.offenseAbilityDisplay = 1;
            activity.characterAddWeapon(0,"Rapier",1);
            activity.characterAddWeapon(1,"Shortsword",1);
            activity.characterAddWeapon(2,"Shortbow",1);
            activity.characterAddWeapon(3,"Dagger",1);
        }
        else if(classCode == 10) //Sorcerer
        {
            activity.allData.abilityScores.setSave(2,true);
            activity.allData.abilityScores.setSave(5,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 5;
            activity.allData.armorBonus = 10;
            classFeatures = res.getStringArray(R.array.sorcerer_features_array)[0];
            trainingFeatures += "Daggers, Darts, Slings, Quarterstaffs, Light Crossbows\n";
            startingEquip += "light crossbow + 20 bolts OR simple weapon\n";
            startingEquip += "two daggers\n";
            startingEquip += "leather armor\n";
            startingEquip += "component pouch OR arcane focus\n";
            startingEquip += "dungeoneer's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 6; hitDice[2] = 1;
            className = "Sorcerer 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Dagger",1);
            activity.characterAddWeapon(1,"Light Crossbow",1);
        }
        else if(classCode == 3) //Wizard
        {
            activity.allData.abilityScores.setSave(3,true);
            activity.allData.abilityScores.setSave(4,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 3;
            activity.allData.armorBonus = 10;
            classFeatures = res.getStringArray(R.array.wizard_features_array)[0];
            trainingFeatures += "Daggers, Darts, Slings, Quarterstaffs, Light Crossbows\n";
            startingEquip += "spellbook\n";
            startingEquip += "quarterstaff OR dagger\n";
            startingEquip += "component pouch OR arcane focus\n";
            startingEquip += "scholar's pack OR explorer's pack\n";
            hitDice[0] = 1; hitDice[1] = 6; hitDice[2] = 1;
            className = "Wizard 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Quarterstaff",0);
            activity.characterAddWeapon(1,"Dagger",0);
        }
        else //Warlock
        {
            // Warlock is the fallback branch: classCode 11 from the class listener lands here, as
            // would any code not tested above.
            activity.allData.abilityScores.setSave(4,true);
            activity.allData.abilityScores.setSave(5,true);
            activity.allData.spellList.setCasterLevel(1);
            activity.allData.castingStatCode = 5;
            activity.allData.spellList.setSpellProgression(3);  //Warlock Pact Magic
            // Pact magic needs its own slot setup, so Warlock is the only class that calls
            // setCustomSlots after choosing progression 3.
            activity.allData.spellList.setCustomSlots(0,1);
            activity.allData.armorBonus = 11;
            classFeatures = res.getStringArray(R.array.warlock_features_array)[0];
            trainingFeatures += "Simple Weapons\n";
            armorProficiencies[0] = true;
            startingEquip += "light crossbow + 20 bolts OR simple weapon\n";
            startingEquip += "simple weapon\n";
            startingEquip += "two daggers\n";
            startingEquip += "leather armor\n";
            startingEquip += "component pouch OR arcane focus\n";
            startingEquip += "scholar's pack OR dungeoneer's pack\n";
            hitDice[0] = 1; hitDice[1] = 8; hitDice[2] = 1;
            className = "Warlock 1";
            activity.allData.offenseAbilityDisplay = 0;
            activity.characterAddWeapon(0,"Quarterstaff",0);
            activity.characterAddWeapon(1,"Dagger",0);
            activity.characterAddWeapon(2,"Light Crossbow",1);
        }

        //Do BACKGROUND
        String backgroundFeatures = "";
        String startingGear = "";
        // Each background branch sets two skills, sets resource 3 to a fixed amount, and appends
        // gear and a feature line. backgroundCode 1001 skips all of them, so startingGear and
        // backgroundFeatures stay empty.
        if(backgroundCode == 0) //Acolyte
        {
            activity.allData.skillInfo.setSkill(10,true);
            activity.allData.skillInfo.setSkill(8,true);
            activity.allData.noteList.setResource(3,15);
            racialLanguages += "Two Extra Languages\n";
            startingGear += "holy symbol\n";
            startingGear += "prayer book\n";
            startingGear += "stick of incense (5)\n";
            startingGear += "vestments\n";
            startingGear += "set of common clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Acolyte Feature:\n\u2022 Receive aid from those who share your faith\n";
        }
        else if(backgroundCode == 1) //Criminal
        {
            activity.allData.skillInfo.setSkill(14,true);
            activity.allData.skillInfo.setSkill(3,true);
            activity.allData.noteList.setResource(3,15);
            racialToolProficiencies += "One type of gaming set\n";
            // For a Rogue Criminal, the tools are already "Thieves' Tools\n" when this runs. The
            // gaming set line is appended, the contains check finds "Thieves'", and no duplicate
            // is added. Other classes get Thieves' Tools from this line.
            if(!racialToolProficiencies.contains("Thieves'")) racialToolProficiencies += "Thieves' Tools\n";
            startingGear += "crowbar\n";
            startingGear += "set of dark common clothes\n";
            startingGear += "hood\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Criminal Feature:\n\u2022 You know someone who can connect you with other criminals\n";
        }
        else if(backgroundCode == 2) //Folk Hero
        {
            activity.allData.skillInfo.setSkill(9,true);
            activity.allData.skillInfo.setSkill(13,true);
            activity.allData.noteList.setResource(3,10);
            racialToolProficiencies += "One type of artisan's tools\nVehicles (land)\n";
            startingGear += "set of artisan's tools\n";
            startingGear += "shovel\n";
            startingGear += "iron pot\n";
            startingGear += "set of common clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Folk Hero Feature:\n\u2022 Commoners are willing to shelter you from some trouble\n";
        }
        else if(backgroundCode == 3) //Noble
        {
            activity.allData.skillInfo.setSkill(5,true);
            activity.allData.skillInfo.setSkill(17,true);
            activity.allData.noteList.setResource(3,25);
            racialLanguages += "One Extra Language\n";
            racialToolProficiencies += "One type of gaming set\n";
            startingGear += "set of fine clothes\n";
            startingGear += "signet ring\n";
            startingGear += "scroll of pedigree\n";
            startingGear += "purse\n";
            backgroundFeatures += "Noble Feature:\n\u2022 You can secure an audience with a local noble\n";
        }
        else if(backgroundCode == 4) //Sage
        {
            activity.allData.skillInfo.setSkill(4,true);
            activity.allData.skillInfo.setSkill(5,true);
            activity.allData.noteList.setResource(3,10);
            racialLanguages += "Two Extra Languages\n";
            startingGear += "bottle of black ink\n";
            startingGear += "quill\n";
            startingGear += "small knife\n";
            startingGear += "letter\n";
            startingGear += "set of common clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Sage Feature:\n\u2022 You frequently know where to find information concerning lore\n";
        }
        else if(backgroundCode == 5) //Soldier
        {
            activity.allData.skillInfo.setSkill(0,true);  //athletics
            activity.allData.skillInfo.setSkill(15,true);  //intimidation
            activity.allData.noteList.setResource(3,10);
            racialToolProficiencies += "One type of gaming set\nVehicles (land)\n";
            // Soldier sets skills 0 and 15, the same indices that Goliath and Half-Orc set, so
            // some combinations grant an index twice.
            startingGear += "rank insignia\n";
            startingGear += "trophy\n";
            startingGear += "set of bone dice OR deck of cards\n";
            startingGear += "set of common clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Soldier Feature:\n\u2022 You have influence within your former army/organization\n";
        }
        else if(backgroundCode == 6) //Charlatan
        {
            activity.allData.skillInfo.setSkill(2,true);
            activity.allData.skillInfo.setSkill(14,true);
            activity.allData.noteList.setResource(3,15);
            racialToolProficiencies += "Disguise kit\nForgery kit\n";
            startingGear += "disguise kit\n";
            startingGear += "ten bottles of colored ink OR set of weighted dice OR deck of marked cards OR signet ring of fake duke\n";
            startingGear += "set of fine clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Charlatan Feature:\n\u2022 You can forge documents after seeing an example to copy\n";
        }
        else if(backgroundCode == 7) //Entertainer
        {
            activity.allData.skillInfo.setSkill(1,true);
            activity.allData.skillInfo.setSkill(16,true);
            activity.allData.noteList.setResource(3,15);
            racialToolProficiencies += "Disguise kit\nOne type of musical instrument\n";
            startingGear += "one musical instrument of your choice\n";
            startingGear += "a favor from an admirer\n";
            startingGear += "costume\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Entertainer Feature:\n\u2022 Your performances tend to make people like you, and you can always find somewhere to perform\n";
        }
        else if(backgroundCode == 8) //Guild Artisan
        {
            activity.allData.skillInfo.setSkill(10,true);
            activity.allData.skillInfo.setSkill(17,true);
            activity.allData.noteList.setResource(3,15);
            racialToolProficiencies += "One type of artisan's tools\n";
            racialLanguages += "One Extra Language\n";
            startingGear += "set of artisan's tools of your choice\n";
            startingGear += "letter of introduction\n";
            startingGear += "set of bone dice OR deck of cards\n";
            startingGear += "set of traveler's clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Guild Artisan Feature:\n\u2022 While you are in good standing with your guild, your guild can gain you access to powerful politicians\n";
        }
        else if(backgroundCode == 9) //Hermit
        {
            activity.allData.skillInfo.setSkill(8,true);
            activity.allData.skillInfo.setSkill(11,true);
            activity.allData.noteList.setResource(3,5);
            racialToolProficiencies += "Herbalism kit\n";
            racialLanguages += "One Extra Language\n";
            startingGear += "scroll case full of notes\n";
            startingGear += "winter blanket\n";
            startingGear += "herbalism kit\n";
            startingGear += "set of common clothes\n";
            backgroundFeatures += "Hermit Feature:\n\u2022 Your seclusion granted you a unique revelation\n";
        }
        else if(backgroundCode == 10) //Outlander
        {
            activity.allData.skillInfo.setSkill(0,true);  //athletics
            activity.allData.skillInfo.setSkill(13,true);
            activity.allData.noteList.setResource(3,10);
            racialToolProficiencies += "One type of musical instrument\n";
            racialLanguages += "One Extra Language\n";
            startingGear += "staff\n";
            startingGear += "hunting trap\n";
            startingGear += "trophy\n";
            startingGear += "set of traveler's clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Outlander Feature:\n\u2022 You can always remember the layout of a region's geographical features, and can usually find enough food and water for six people\n";
        }
        else if(backgroundCode == 11) //Sailor
        {
            activity.allData.skillInfo.setSkill(0,true);  //athletics
            activity.allData.skillInfo.setSkill(12,true);  //perception
            activity.allData.noteList.setResource(3,10);
            racialToolProficiencies += "Navigator's tools\nVehicles (water)\n";
            startingGear += "belaying pin (club)\n";
            startingGear += "50 feet of silk rope\n";
            startingGear += "lucky charm\n";
            startingGear += "set of common clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Sailor Feature:\n\u2022 You can arrange free passage on a ship for your party\n";
        }
        else if(backgroundCode == 12) //Urchin
        {
            activity.allData.skillInfo.setSkill(2,true);
            activity.allData.skillInfo.setSkill(3,true);
            activity.allData.noteList.setResource(3,10);
            racialToolProficiencies += "Disguise kit\nThieve's tools\n";
            startingGear += "small knife\n";
            startingGear += "map of your home city\n";
            startingGear += "pet mouse\n";
            startingGear += "token of your parents\n";
            startingGear += "set of common clothes\n";
            startingGear += "belt pouch\n";
            backgroundFeatures += "Urchin Feature:\n\u2022 Your party can travel through a city twice as fast when not in combat\n";
        }

        // The armor text is built from the four flags in fixed order, joined with commas. For
        // example, Barbarian flags 0, 1 and 3 produce "Light Armor, Medium Armor, Shields" and
        // then a newline.
        String armorProficienciesString = "";
        if(armorProficiencies[0]) armorProficienciesString += "Light Armor";
        if(armorProficiencies[1]) {
            // A length above 1 simply means something is already present, because every entry name
            // is longer than one character. The comma only goes between entries and never before
            // the first.
            if(armorProficienciesString.length()>1)
                armorProficienciesString += ", ";
            armorProficienciesString += "Medium Armor";
        }
        if(armorProficiencies[2]){
            if(armorProficienciesString.length()>1)
                armorProficienciesString += ", ";
            armorProficienciesString += "Heavy Armor";
        }
        if(armorProficiencies[3]){
            if(armorProficienciesString.length()>1)
                armorProficienciesString += ", ";
            armorProficienciesString += "Shields";
        }
        // Every entry name is longer than 4 characters, so this adds the newline exactly when at
        // least one flag is set. With no flags the note is the empty string.
        if(armorProficienciesString.length()>4)
            armorProficienciesString += "\n";

        // Note 0 is the combined feature text: race bullets, then the background feature, then a
        // "Class Features:" heading and the class entries.
        activity.allData.noteList.setNote(0,raceFeatures+backgroundFeatures+"Class Features:\n"+classFeatures);
        activity.allData.noteList.setNote(1,armorProficienciesString);
        // Note 2 lists weapons, with the racial weapon line first and then the class training
        // line.
        activity.allData.noteList.setNote(2,racialMartialWeaponProficiencies+trainingFeatures);
        activity.allData.noteList.setNote(3,racialToolProficiencies);
        activity.allData.noteList.setNote(4,racialLanguages);
        activity.allData.noteList.setNote(5,startingEquip+startingGear);
        // className, for example "Cleric 1", is written to both note 7 and note 16.
        activity.allData.noteList.setNote(7,className);
        activity.allData.noteList.setNote(8,ancestryName);
        // backgroundName comes from the spinner text, not from backgroundCode, so it is filled
        // even when backgroundCode matched no branch.
        activity.allData.noteList.setNote(9, backgroundName);
        activity.allData.noteList.setNote(16,className);
        activity.allData.noteList.setResource(5,0);
        // Only die slot 0 is set, using the three hitDice values from the chosen class branch.
        activity.allData.hitDiceList.setDie(0,hitDice[0],hitDice[1],hitDice[2]);

        //finalize
        activity.allData.raceCode = raceCode;
        activity.allData.subraceCode = subraceCode;
        activity.allData.backgroundCode = backgroundCode;
        // newClass receives the remapped classCode, not the spinner position, so position 2 is
        // recorded as 0.
        activity.allData.classTracker.newClass(classCode);
        // flag the changed data sections for saving
        activity.allData.saveToDB = activity.allData.saveToDB | 0x3ac;
        // This activity call comes after all allData writes and before control moves to the next
        // wizard step.
        activity.resetRemainingSlots(1);
        // hasStatIncrease is only true for Half-Elf or Tiefling with a subrace position above 0;
        // every other combination goes straight to setting stats.
        if(hasStatIncrease) activity.characterWizardRacialVariant();
        else activity.characterWizardSetStats();
    }

    /**
     * This ArrayAdapter subclass changes only how the closed spinner renders its current item.
     */
    private static class CustomAdapter extends ArrayAdapter<CharSequence> {

        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public CustomAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);
        }

        /**
         * This static method hides ArrayAdapter's method of the same name so the result is a
         * CustomAdapter. getTextArray keeps any styling in the array resource, and the
         * CharSequence[] constructor wraps that array.
         */
        public static CustomAdapter createFromResource(Context context,int textArrayResId, int textViewResId) {
            CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
            return new CustomAdapter(context, textViewResId, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view comes from the parent implementation, so recycling through convertView and
            // text binding work as in ArrayAdapter.
            View view = super.getView(position, convertView, parent);
            // A new sans-serif Typeface is created on every getView call. The cast below requires
            // the item layout's root view to be a TextView. Dropdown rows use getDropDownView,
            // which is not overridden and keeps the dropdown layout's own typeface.
            Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            ((TextView)view).setTypeface(typeface);
            return view;
        }
    }

}
