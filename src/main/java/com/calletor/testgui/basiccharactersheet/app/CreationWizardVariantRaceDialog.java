/*
 * Builds a dialog for picking a racial variant whose option and detail lists depend on the race
 * code stored in the shared character data. A second spinner for an ability bonus is shown only
 * when the race code is not 6. Selecting in the first spinner shows the matching detail line by
 * index. On OK, saveVariants encodes both choices into subraceCode, rewrites part of note 0 with
 * the chosen variant's text and applies some direct stat changes. It then hands control to the
 * wizard's stat step.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CreationWizardVariantRaceDialog extends DialogFragment {
    TextView title, details;
    Spinner spinnerOne, spinnerTwo;
    /**
     * variantList and detailList are parallel: each index in one describes the same variant in the
     * other. The if chains in saveVariants rely on the same index order, so all three must be
     * changed together.
     */
    List<String> abilityList, variantList, detailList;
    int raceCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.creation_wizard_variant_race_dialog, null);
        builder.setView(layout);

        MainActivity mainActivity = (MainActivity) getActivity();

        title = (TextView) layout.findViewById(R.id.variant_title_textView);
        details = (TextView) layout.findViewById(R.id.variant_description_textView);
        spinnerOne = (Spinner) layout.findViewById(R.id.variant1_spinner);
        spinnerTwo = (Spinner) layout.findViewById(R.id.variant2_spinner);

        mainActivity.setType(title, 1);

        // Cached here so saveVariants takes the same branch the lists were built for.
        raceCode = mainActivity.allData.raceCode;

        variantList = new ArrayList<>();
        detailList = new ArrayList<>();

        if (raceCode == 6) {
            // The ability spinner is hidden but still gets an adapter and selection 0 below, so
            // saveVariants reads position 0 and adds no offset for this race.
            spinnerTwo.setVisibility(View.GONE);
            variantList.add("Two Bonus Skills");
            variantList.add("Elf Weapons");
            variantList.add("Faster Movement");
            variantList.add("Hide in Elements");
            variantList.add("Wizard Cantrip");
            variantList.add("Drow Racial Spells");
            variantList.add("Swim Speed");

            detailList.add("Two bonus skills");
            detailList.add("Training with longbow, shortbow, longsword, and shortsword");
            detailList.add("Speed: 35 feet");
            detailList.add("You can take the hide action when in natural elements");
            detailList.add("Learn two bonus wizard cantrips");
            detailList.add("Dancing lights, faerie fire at 3rd lvl, darkness at 5th");
            detailList.add("Swim: 30 feet");
        } else {
            spinnerTwo.setVisibility(View.VISIBLE);
            variantList.add("Standard Spells");
            variantList.add("Enchanting Spells");
            variantList.add("Burning Hands");
            variantList.add("Wings");

            detailList.add("Thaumaturgy, hellish rebuke at 3rd lvl, darkness at 5th");
            detailList.add("Vicious mockery, charm person at 3rd lvl, enthrall at 5th");
            detailList.add("Thaumaturgy, burning hands at 3rd lvl, darkness at 5th");
            detailList.add("Fly: 30 feet");
        }

        abilityList = new ArrayList<>();
        abilityList.add("+2 Charisma");
        abilityList.add("+2 Dexterity");

        // Both spinners use CustomAdapter so the closed view shows a sans-serif face; the dropdown
        // rows use the dropdown layout unchanged.
        ArrayAdapter<String> adapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, variantList);
        adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        spinnerOne.setAdapter(adapter);

        ArrayAdapter<String> ability_adapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, abilityList);
        ability_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        spinnerTwo.setAdapter(ability_adapter);

        // Only the variant spinner gets a listener; the ability choice is read once, in
        // saveVariants.
        spinnerOne.setOnItemSelectedListener(variantSpinnerListener);

        //fill in details for first choice
        spinnerOne.setSelection(0);
        spinnerTwo.setSelection(0);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveVariants();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private AdapterView.OnItemSelectedListener variantSpinnerListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The guard keeps an index past the detail list from throwing. Each branch above adds
            // equal counts to both lists (seven and seven, or four and four), so it holds as long
            // as that stays true.
            if (position < detailList.size())
                details.setText(detailList.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    public void saveVariants() {
        // Positions map to variants in the order the lists were filled above.
        int variant = spinnerOne.getSelectedItemPosition();
        int subrace = variant;
        //second ability choice is stored as an offset of 10
        if (spinnerTwo.getSelectedItemPosition() > 0)
            subrace += 10;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.allData.subraceCode = subrace;
        String stats_text = "";

        if (raceCode == 6) {
            if (variant == 0) {
                stats_text = "• Two extra skill proficiencies of your choosing\n";
            } else if (variant == 1) {
                stats_text = "• Longsword, shortsword, shortbow, longbow proficiency\n";
                // Besides the stat text, this variant also appends the weapon names to note 2.
                mainActivity.allData.noteList.appendNote(2,
                        "Longsword, Shortsword, Shortbow, Longbow" + "\n");
            } else if (variant == 2) {
                // Empty text means the placeholder below is removed with nothing in its place; the
                // effect goes straight into baseSpeed instead.
                stats_text = "";
                mainActivity.allData.baseSpeed = 35;
            } else if (variant == 3) {
                stats_text = "• Can hide while lightly obscured by natural phenomena\n";
            } else if (variant == 4) {
                stats_text = "• Gain 1 wizard cantrip\n";
            } else if (variant == 5) {
                stats_text = "• Can cast the dancing lights cantrip. At 3rd level, faerie fire (1/day)."
                        + " At 5th level, darkness (1/day)" + " (use Cha for DCs)\n";
            } else if (variant == 6) {
                stats_text = "• Gain 30ft swim speed\n";
            }

            // Each variant swaps the "STUB\n" placeholder in note 0 for its own line.
            mainActivity.allData.noteList.replacePartOfNote(0,
                    "STUB\n", stats_text);
        } else {
            if (variant == 0) {
                stats_text = "• Can cast the thaumaturgy cantrip. At 3rd level, hellish rebuke (1/day). "
                        + "At 5th level, darkness (1/day)"
                        + " (use Cha for DCs)\n";
            } else if (variant == 1) {
                stats_text = "• Can cast the vicious mockery cantrip. At 3rd level, charm person [as 2nd lvl]"
                        + "(1/day). At 5th level, enthrall (1/day)"
                        + " (use Cha for DCs)\n";
            } else if (variant == 2) {
                stats_text = "• Can cast the thaumaturgy cantrip. At 3rd level, burning hands [as 2nd lvl](1/day). "
                        + "At 5th level, darkness (1/day)"
                        + " (use Cha for DCs)\n";
            } else if (variant == 3) {
                stats_text = "• Gain wings and 30ft fly speed\n";
            }

            // The default spell line is the search key, so picking variant 0 writes back identical
            // text and every other variant overwrites it.
            mainActivity.allData.noteList.replacePartOfNote(0,
                    "• Can cast the thaumaturgy cantrip. At 3rd level, hellish rebuke (1/day). " +
                            "At 5th level, darkness (1/day)" +
                            " (use Cha for DCs)\n",
                    stats_text);
        }

        // Runs only after subraceCode and the notes are updated, so the next step sees these
        // choices.
        mainActivity.characterWizardSetStats();
    }


    private class CustomAdapter extends ArrayAdapter<String> {
        public CustomAdapter(Context ctx, int txtViewResourceId, List<String> objects) {
            super(ctx, txtViewResourceId, objects);
        }
        public CustomAdapter(Context ctx, int txtViewResourceId, int objects) {
            super(ctx, txtViewResourceId, objects);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            View v = super.getView(position, cnvtView, prnt);
            // getView covers only the closed spinner view; dropdown rows come from
            // getDropDownView, which is not overridden here. The cast requires the item layout's
            // root view to be a TextView.
            Typeface externalFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            ((TextView) v).setTypeface(externalFont);
            return v;
        }
    }
}
