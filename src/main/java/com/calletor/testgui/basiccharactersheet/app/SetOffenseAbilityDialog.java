/*
 * Dialog that chooses which ability modifier and which custom resource the offense page shows, and
 * edits that resource's max, die size, name, display name, restore amounts, reset type and
 * spendable/static type. onCreateDialog pulls the resource names and entry list from the hosting
 * MainActivity, loads the entry holding display code 303 into the working fields, then wires
 * listeners that keep those fields in step with the widgets. Field edits reach the entry only when
 * OK runs setName; the add and remove buttons change customData at once. Spinner position 0 is
 * "None", so every other position is an entryList index plus one.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;

import java.util.ArrayList;
import java.util.List;

public class SetOffenseAbilityDialog extends DialogFragment {
    TextView ability_title;
    TextView resource_title;
    TextView reset_title;

    TextView max_textView;
    TextView dice_textView;
    TextView name_textView;
    TextView display_textView;
    TextView regain_short_textView;
    TextView regain_long_textView;

    EditText max_editText;
    EditText dice_editText;
    EditText name_editText;
    EditText display_editText;
    EditText regain_short_editText;
    EditText regain_long_editText;

    ImageButton add_resource_button;
    ImageButton remove_resource_button;

    LinearLayout max_layout;
    LinearLayout dice_layout;
    LinearLayout name_layout;
    LinearLayout short_layout;
    LinearLayout long_layout;
    LinearLayout resource_layouts;
    LinearLayout reset_layout;

    RadioGroup reset_radioGroup;
    RadioButton reset_short_button;
    RadioButton reset_long_button;
    RadioButton reset_never_button;

    RadioGroup spend_radioGroup;
    RadioButton spendable_button;
    RadioButton static_button;

    Spinner ability_spinner;
    Spinner resource_spinner;

    /**
     * abilityModCode is the ability spinner position, saved to offenseAbilityDisplay on OK.
     * resourceCode is the resource spinner position: 0 means None, otherwise the entry sits at
     * entryList index resourceCode - 1.
     */
    int abilityModCode;
    int resourceCode;

    /**
     * Working copies of the selected entry's values. They are loaded from an entry on open or on
     * spinner selection, changed by the watchers and radio listeners, and written back only by
     * setName.
     */
    int maxValue;
    int diceSize;
    int shortRest;
    int longRest;
    /**
     * resetType follows the radio mapping 0 never, 1 short, 2 long; spendableCode is 0 for
     * spendable and 1 for static.
     */
    int resetType;
    int spendableCode;
    String customName;
    String displayName;

    character allData;
    /**
     * Spinner labels with "None" at index 0. The empty defaults remain if no activity is attached.
     */
    List<String> resourceNames = new ArrayList<String>();
    /**
     * Entries that setName writes into. Their indices must line up with resourceNames shifted by
     * one.
     */
    List<CustomData.ResourceEntry> entryList = new ArrayList<CustomData.ResourceEntry>();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){


        // The builder is wrapped in the CharacterDialog theme, so the dialog and its buttons take
        // that style.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        View mView = inflater.inflate(R.layout.set_offense_ability_dialog, null);

        builder.setView(mView);

        // Only the list loading is guarded by the null check. The font, data and listener steps
        // below use main directly, so the dialog requires a MainActivity host.
        final MainActivity main = (MainActivity) getActivity();

        //adding None to the front of the list of resources
        if (main != null) {
            resourceNames = main.allData.getListOfResourcesToDisplay();
            // Inserting "None" at the front shifts every resource name up one position. This
            // offset is why entryList lookups everywhere subtract one.
            resourceNames.add(0, "None");

            entryList = main.allData.customData.getResourceList();

        }

        //initialization
        {
            //other spinners and radio buttons
            {
                ability_spinner = mView.findViewById(R.id.ability_spinner);
                // Built empty with text view id 0 and filled from ability_array, so each spinner
                // position is the array index that gets stored as abilityModCode.
                ArrayAdapter<String> ability_adapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, 0);
                ability_adapter.addAll(getResources().getStringArray(R.array.ability_array));
                ability_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
                ability_spinner.setAdapter(ability_adapter);

                resource_spinner = mView.findViewById(R.id.resource_shown_spinner);

                // Backed by resourceNames. A changed name list therefore needs a new adapter, as
                // the add and remove handlers build.
                ArrayAdapter<String> resource_adapter = new CustomAdapter(mView.getContext(), R.layout.simpler_spinner_item, resourceNames);
                resource_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);

                resource_spinner.setAdapter(resource_adapter);

            }

            //layouts
            {
                max_layout = mView.findViewById(R.id.resource_max_layout);
                dice_layout = mView.findViewById(R.id.resource_die_size_layout);
                name_layout = mView.findViewById(R.id.resource_name_layout);
                short_layout = mView.findViewById(R.id.short_resource_layout);
                long_layout = mView.findViewById(R.id.long_resource_layout);
                resource_layouts = mView.findViewById(R.id.resource_master_layout);
                reset_layout = mView.findViewById(R.id.reset_layout);
                reset_radioGroup = mView.findViewById(R.id.resource_reset_radioGroup);
                spend_radioGroup = mView.findViewById(R.id.spend_radioGroup);
            }

            //titles
            {
                ability_title = mView.findViewById(R.id.offense_ability_mod_title_textView);
                resource_title = mView.findViewById(R.id.offense_resource_shown_title_textView);
                reset_title = mView.findViewById(R.id.reset_resource_title_textView);
            }

            //textviews
            {
                max_textView = mView.findViewById(R.id.resource_max_textView);
                dice_textView = mView.findViewById(R.id.resource_die_size_textView);
                name_textView = mView.findViewById(R.id.resource_name_textView);
                display_textView = mView.findViewById(R.id.resource_abreviation_textView);
                regain_short_textView = mView.findViewById(R.id.regain_resource_short_textView);
                regain_long_textView = mView.findViewById(R.id.regain_resource_long_textView);
            }

            //editTexts
            {
                max_editText = mView.findViewById(R.id.resource_max_editText);
                dice_editText = mView.findViewById(R.id.resource_die_size_editText);
                name_editText = mView.findViewById(R.id.resource_name_editText);
                display_editText = mView.findViewById(R.id.resource_abreviation_editText);
                regain_short_editText = mView.findViewById(R.id.regain_resource_short_editText);
                regain_long_editText = mView.findViewById(R.id.regain_resource_long_editText);
            }

            //imageButtons
            {
                add_resource_button = mView.findViewById(R.id.add_resource_button);
                remove_resource_button = mView.findViewById(R.id.remove_resource_button);
            }

            //radio buttons
            {
                reset_short_button = mView.findViewById(R.id.short_reset_radioButton);
                reset_long_button = mView.findViewById(R.id.long_reset_radioButton);
                reset_never_button = mView.findViewById(R.id.never_reset_radioButton);

                spendable_button = mView.findViewById(R.id.spendable_radioButton);
                static_button = mView.findViewById(R.id.static_radioButton);
            }
        }

        //set the fonts

        {
            //titles
            main.setType(ability_title, 1);
            // The two main titles get setType style 1 and every other widget gets 0. The values
            // are passed through to MainActivity unchanged.
            main.setType(resource_title, 1);
            main.setType(reset_title, 0);

            //textviews
            main.setType(max_textView, 0);
            main.setType(dice_textView, 0);
            main.setType(name_textView, 0);
            main.setType(display_textView, 0);
            main.setType(regain_short_textView, 0);
            main.setType(regain_long_textView, 0);

            //edittext
            main.setType(max_editText, 0);
            main.setType(dice_editText, 0);
            main.setType(name_editText, 0);
            main.setType(display_editText, 0);
            main.setType(regain_short_editText, 0);
            main.setType(regain_long_editText, 0);

            //radio buttons
            main.setType(reset_short_button, 0);
            main.setType(reset_long_button, 0);
            main.setType(reset_never_button, 0);
            main.setType(spendable_button, 0);
            main.setType(static_button, 0);
        }

        // The saved ability index becomes the initial selection. The ability listener attached
        // later only copies positions into abilityModCode.
        abilityModCode = main.allData.offenseAbilityDisplay;
        ability_spinner.setSelection(abilityModCode);

        // Attached before the selection is set, so when the spinner reports position resourceCode
        // the listener reloads the fields from entryList and sets which widgets are enabled.
        resource_spinner.setOnItemSelectedListener(resourceItemSelectedListener);

        //get the resource currently shown on the offense page from custom data
        CustomData.ResourceEntry entry = main.allData.customData.getResourceEntryWithDisplayCode(303);
        if (entry != null){
            maxValue = entry.max;
            diceSize = entry.dieSize;
            customName = entry.name;
            displayName = entry.getDisplayName();
            shortRest = entry.restoreShort;
            longRest = entry.restoreLong;
            resetType = entry.reset;
            spendableCode = entry.typeCode;

            // indexOf gives -1 when the entry is not in entryList, which yields 0 (None). For
            // example, an entry at index 2 gives resourceCode 3, the third name after None.
            resourceCode = entryList.indexOf(entry) + 1;

            // Guards against a name list shorter than the entry list, so setSelection never gets a
            // position the adapter lacks.
            if (resourceCode < 0 || resourceCode >= resourceNames.size()){
                resourceCode = 0;
            }
        }

        // Runs before the text watchers are attached, so filling the boxes here does not feed
        // values back into the fields.
        updateTextBoxes();

        //setting spinner to the saved value
        resource_spinner.setSelection(resourceCode);


        ability_spinner.setOnItemSelectedListener(abilityItemSelectedListener);

        //any change in the textboxes can be checked for every character input
        //as none of them are large enough to be a problem
        max_editText.addTextChangedListener(resourceNumberChangeListener);
        dice_editText.addTextChangedListener(resourceNumberChangeListener);
        regain_short_editText.addTextChangedListener(resourceNumberChangeListener);
        regain_long_editText.addTextChangedListener(resourceNumberChangeListener);
        name_editText.addTextChangedListener(customNameChangeListener);


        // Adds a resource to customData and rebuilds the spinner from a fresh name list.
        add_resource_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main.allData.customData.addNewCustomResource();

                resourceNames = main.allData.getListOfResourcesToDisplay();
                resourceNames.add(0, "None");


                ArrayAdapter<String> resource_adapter = new CustomAdapter(v.getContext(), R.layout.simpler_spinner_item, resourceNames);
                resource_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);

                resource_spinner.setAdapter(resource_adapter);

                // Selects the last position, which fires resourceItemSelectedListener to load that
                // entry if it is within entryList.
                resource_spinner.setSelection(resource_spinner.getCount() - 1);
            }
        });


        remove_resource_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the confirmation dialog and made final so the inner click
                // handler can reselect relative to it.
                final int pos = resource_spinner.getSelectedItemPosition();

                // Position 0 is None and has nothing to remove, so the button does nothing there.
                if (pos > 0){

                    final String name = resource_spinner.getSelectedItem().toString();

                    new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.CharacterDialog))
                            .setTitle("Remove " + name + "?")
                            .setPositiveButton(R.string.alert_dialog_remove, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The resource is removed by its spinner label text, not by
                                    // index.
                                    main.allData.customData.removeCustomResourceWithName(name);

                                    resourceNames = main.allData.getListOfResourcesToDisplay();
                                    resourceNames.add(0, "None");

                                    ArrayAdapter<String> resource_adapter = new CustomAdapter(v.getContext(), R.layout.simpler_spinner_item, resourceNames);
                                    resource_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);

                                    resource_spinner.setAdapter(resource_adapter);

                                    // Steps back one position. For example, removing position 3
                                    // selects 2, and removing position 1 falls back to 0 (None).
                                    resource_spinner.setSelection(pos - 1);

                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //disregard
                                }
                            })
                            .show();
                }

            }
        });

        // Attached before the initial check so that check runs the listener, which sets resetType
        // and the regain fields' enabled state and alpha.
        reset_radioGroup.setOnCheckedChangeListener(resetResourceChangeListener);

        // 0 checks never and 1 checks short; any other value, such as 2 or 5, checks long.
        if (resetType == 0){
            reset_radioGroup.check(reset_never_button.getId());
        } else if (resetType == 1){
            reset_radioGroup.check(reset_short_button.getId());

        } else {
            reset_radioGroup.check(reset_long_button.getId());

        }


        spend_radioGroup.setOnCheckedChangeListener(spendResourceChangeListener);

        // 0 means spendable and any other value means static. The listener then enables or greys
        // out the reset section.
        if (spendableCode == 0){
            spend_radioGroup.check(spendable_button.getId());
        } else {
            spend_radioGroup.check(static_button.getId());

        }


        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                       setName();
                    }
                });

        return builder.create();
    }


    //updating the text inside of the editText fields when the dialog pops up again
    private void updateTextBoxes(){

        String dieSize = "";
        if (diceSize > 0) {
            dieSize = Integer.toString(diceSize);
        }

        String max = "";
        if (maxValue >= 0){
            max = Integer.toString(maxValue);
        }

        String shortVal = "";
        if (shortRest >= 0){
            shortVal = Integer.toString(shortRest);
        }

        String longVal = "";
        if (longRest >= 0){
            longVal = Integer.toString(longRest);
        }


        dice_editText.setText(dieSize);
        max_editText.setText(max);
        regain_short_editText.setText(shortVal);
        regain_long_editText.setText(longVal);
    }

    //enabling and disabling the various rows and columns of the resource portion
    //resetting does not mean anything if it is a static resource
    private void enableResetLayout(boolean val){
        float componentAlpha = 0;
        if(val){
            componentAlpha = 1;
        } else {
            componentAlpha = 0.3f;
        }

        //whole group enabling
        reset_layout.setAlpha(componentAlpha);
        reset_radioGroup.setEnabled(val);
        regain_short_editText.setEnabled(val && resetType != 1);
        regain_long_editText.setEnabled(val && resetType == 0);

        //button enabling
        reset_short_button.setEnabled(val);
        reset_long_button.setEnabled(val);
        reset_never_button.setEnabled(val);

        //row enabling
        short_layout.setEnabled(val && resetType != 1);
        long_layout.setEnabled(val && resetType == 0);
    }

    /**
     * Commits the dialog's working values to the selected entry and moves the offense display code
     * to it.
     */
    private void setName(){
        MainActivity main = (MainActivity) getActivity();

        // A real resource is selected, at entryList index resourceCode - 1. Its display name is
        // read straight from its edit text, since no watcher updates the displayName field.
        if (resourceCode > 0) {
            entryList.get(resourceCode - 1).max = maxValue;
            entryList.get(resourceCode - 1).dieSize = diceSize;

            entryList.get(resourceCode - 1).name = customName;
            entryList.get(resourceCode - 1).displayName = display_editText.getText().toString();
            entryList.get(resourceCode - 1).restoreShort = shortRest;
            entryList.get(resourceCode - 1).restoreLong = longRest;
            entryList.get(resourceCode - 1).reset = resetType;

            entryList.get(resourceCode - 1).typeCode = spendableCode;

            //clear the display code of the previously shown resource
            CustomData.ResourceEntry resourceEntry = main.allData.customData.getResourceEntryWithDisplayCode(303);
            if (resourceEntry != null) {
                resourceEntry.displayCode = -1;
            }

            entryList.get(resourceCode - 1).displayCode = 303;

        } else {
            // set to -1
            CustomData.ResourceEntry resourceEntry = main.allData.customData.getResourceEntryWithDisplayCode(303);
            if (resourceEntry != null) {
                resourceEntry.displayCode = -1;
            }
        }

        // The ability choice is stored regardless of the resource choice, then the offense
        // fragment is refreshed so it reads the new values.
        main.allData.offenseAbilityDisplay = abilityModCode;
        main.updateOffenseFragment(true);

    }


    /**
     * Maps the checked button to resetType. A short reset makes the short restore box read-only,
     * and only never-reset leaves the long restore box editable. Each row's alpha follows the same
     * rule.
     */
    private RadioGroup.OnCheckedChangeListener resetResourceChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == reset_short_button.getId()){
                resetType = 1;
            } else if (checkedId == reset_long_button.getId()){
                resetType = 2;
            } else {
                resetType = 0;
            }
            regain_short_editText.setEnabled(resetType != 1);
            regain_long_editText.setEnabled(resetType == 0);
            short_layout.setAlpha(resetType == 1 ? 0.3f : 1);
            long_layout.setAlpha(resetType == 0 ? 1 : 0.3f);

        }
    };

    /**
     * A spendable choice gives code 0 and static gives 1. Only spendable resources enable the
     * reset section.
     */
    private RadioGroup.OnCheckedChangeListener spendResourceChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            boolean val = checkedId == spendable_button.getId();
            spendableCode = val? 0 : 1;

            enableResetLayout(val);

        }
    };

    private TextWatcher resourceNumberChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text that does not parse as an int leaves 0. For example, "", "-" or a value
            // past int range all store 0, while "12" stores 12.
            int val = 0;

            //non-numeric input counts as 0
            try{
                val = Integer.parseInt(s.toString());
            } catch (NumberFormatException exception){
            }

            //compare the hashcodes of the text and see where the change is coming from
            if (s.hashCode() == max_editText.getText().hashCode()){
                maxValue = val;
            } else if (s.hashCode() == dice_editText.getText().hashCode()){
                diceSize = val;
            } else if (s.hashCode() == regain_short_editText.getText().hashCode()){
                shortRest = val;
            } else if (s.hashCode() == regain_long_editText.getText().hashCode()){
                longRest = val;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {}
    };


    /**
     * Copies the whole name text into customName on each change, so setName stores whatever was
     * last typed.
     */
    private TextWatcher customNameChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try{
                customName = s.toString();
            } catch (NumberFormatException exception){
                customName = "Resource";
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The spinner position is the ability_array index, saved as offenseAbilityDisplay on OK.
     */
    private AdapterView.OnItemSelectedListener abilityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            abilityModCode = position;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    //resource spinner change listener

    private AdapterView.OnItemSelectedListener resourceItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        //when selecting from the spinner
        //a few things need to change!
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The raw position is kept for setName; pos converts it to an entryList index, so None
            // gives -1.
            resourceCode = position;
            int pos = resourceCode - 1;//gets adjusted to the correct ID

            Log.i("Adapter", position + ": " + pos);

            // All resource widgets are enabled only for a real resource (pos >= 0); selecting None
            // disables them and fades the remove button.
            remove_resource_button.setEnabled(pos >= 0);
            remove_resource_button.setAlpha(pos >= 0? 1f : 0.3f);

            max_editText.setEnabled(pos >= 0);
            max_textView.setEnabled(pos >= 0);
            dice_editText.setEnabled(pos >= 0);
            dice_textView.setEnabled(pos >= 0);

            //enables/disables the editable text fields and titles
            name_textView.setEnabled(pos >= 0);
            name_editText.setEnabled(pos >= 0);
            display_textView.setEnabled(pos >= 0);
            display_editText.setEnabled(pos >= 0);

            regain_short_textView.setEnabled(pos >= 0);
            regain_short_editText.setEnabled(pos >= 0);
            regain_long_textView.setEnabled(pos >= 0);
            regain_long_editText.setEnabled(pos >= 0);

            reset_title.setEnabled(pos >= 0);
            reset_short_button.setEnabled(pos >= 0);
            reset_long_button.setEnabled(pos >= 0);
            reset_never_button.setEnabled(pos >= 0);

            spendable_button.setEnabled(pos >= 0);
            static_button.setEnabled(pos >= 0);


            // Bounds check against entryList. When it fails, the fields keep their previous values
            // and only the enabled states change.
            if (pos >= 0 && pos < entryList.size()){
                CustomData.ResourceEntry resEntry = entryList.get(pos);


                if (resEntry != null){
                    maxValue = resEntry.max;
                    diceSize = resEntry.dieSize;//size of the 1d die
                    customName = resEntry.name;
                    displayName = resEntry.getDisplayName();
                    shortRest = resEntry.restoreShort;
                    longRest = resEntry.restoreLong;
                    resetType = resEntry.reset;//whether short/long/never reset
                    spendableCode = resEntry.typeCode;//whether it can be changed or is static

                    if (resetType == 0){
                        reset_radioGroup.check(reset_never_button.getId());
                    } else if (resetType == 1) {
                        reset_radioGroup.check(reset_short_button.getId());
                    } else {
                        reset_radioGroup.check(reset_long_button.getId());
                    }

                    // check() fires spendResourceChangeListener only when the button changes, so the
                    // reset section is enabled or greyed out for this entry below as well.
                    if (spendableCode == 0){
                        spend_radioGroup.check(spendable_button.getId());
                    } else {
                        spend_radioGroup.check(static_button.getId());
                    }
                    enableResetLayout(spendableCode == 0);

                    // Setting these texts fires customNameChangeListener, which copies the same
                    // name back into customName.
                    name_editText.setText(customName);
                    display_editText.setText(displayName);
                }
            }

            // Refreshes the numeric boxes even for None, showing the last loaded values. These
            // setText calls fire the watcher, so a negative max or restore shows empty and is read
            // back as 0.
            updateTextBoxes();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };



    /**
     * Spinner adapter that forces sans-serif normal on the closed spinner view. It casts the row
     * view to TextView, so the item layout's root must be one; dropdown rows are left as inflated.
     */
    private class CustomAdapter extends ArrayAdapter<String> {

        /**
         * A list-backed constructor used for resource names, and an empty one filled later with
         * addAll for abilities.
         */
        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Typeface externalFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            ((TextView) view).setTypeface(externalFont);
            return view;
        }
    }

}
