/*
 * Dialog for renaming, adding or removing one spell in the spell list that MainActivity holds. The
 * caller first sets the level and slot through setStartingVariables. onCreateDialog then loads the
 * current name into the edit box, and the text watcher and remove checkbox keep nameChange in step
 * with the user's input. On OK, setName writes nameChange back as an add, rename or removal and
 * asks MainActivity to refresh the spell fragment. Level, slot and the new-slot flag are kept
 * across recreation through the saved-instance bundle.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class SetSpellNameDialog extends DialogFragment {
    EditText name_change_text;
    CheckBox remove_spell_checkBox;
    /**
     * Working copy of the name, updated on every keystroke and read by setName on OK.
     */
    String nameChange;
    int spellSlot;
    int spellLevel;
    /**
     * Slot indices at or above this value are taken as a request for a new spell rather than an
     * existing one.
     */
    int MAX_SPELLS = 25;
    /**
     * True when OK should add a spell instead of editing the one at spellSlot.
     */
    boolean newSlot = false;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the values set by setStartingVariables are gone, so they are restored
        // here; each key falls back to the current field value if it is absent.
        if (savedInstanceState != null) {
            spellLevel = savedInstanceState.getInt("spellLevel", spellLevel);
            spellSlot = savedInstanceState.getInt("spellSlot", spellSlot);
            newSlot = savedInstanceState.getBoolean("newSlot", newSlot);
        }

        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.set_spell_name_dialog, null);
        builder.setView(v);

        final MainActivity main = (MainActivity) getActivity();


        name_change_text = (EditText) v.findViewById(R.id.name_edittext);
        remove_spell_checkBox = (CheckBox) v.findViewById(R.id.remove_spell_checkBox);


        main.setType(name_change_text,0);
        main.setType(remove_spell_checkBox,0);

        // The name is read from the spell list on every creation, which is why it is not kept in
        // the bundle.
        nameChange = main.allData.spellList.getSpellName(spellLevel,spellSlot);
        name_change_text.setText(nameChange);

        // Listeners are attached after the initial setText, so loading the stored name does not
        // pass through the watcher.
        name_change_text.addTextChangedListener(nameChangeListener);
        remove_spell_checkBox.setOnCheckedChangeListener(removeSpellCheckedChangeListener);

        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setName();
            }
        });


        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be shown when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("spellLevel", spellLevel);
        outState.putInt("spellSlot", spellSlot);
        outState.putBoolean("newSlot", newSlot);
    }

    /**
     * Must run before the dialog is shown. A slot below MAX_SPELLS edits that slot; any other
     * value switches to emptySlot in new-slot mode. For example, spellSlot 25 with emptySlot 4
     * stores slot 4 and newSlot true.
     */
    public void setStartingVariables(int spellLevel, int spellSlot, int emptySlot)
    {
        this.spellLevel = spellLevel;
        if (spellSlot < MAX_SPELLS)
        {
            this.spellSlot = spellSlot;
            newSlot = false;
        }
        else
        {
            this.spellSlot = emptySlot;
            newSlot = true;
        }




    }

    /**
     * Runs on OK. In new-slot mode an empty name adds nothing; for an existing slot an empty name
     * removes the spell and any other name replaces it. The spell fragment refresh at the end runs
     * in every case.
     */
    private void setName()
    {

        MainActivity main = (MainActivity) getActivity();
        if (newSlot)
        {
            if (!nameChange.equals("")) {
                main.allData.spellList.addSpell(spellLevel, nameChange);
            }
        }
        else {

            if (!nameChange.equals("")) {

                main.allData.spellList.setSpellName(spellLevel, spellSlot, nameChange);
            } else {

                main.allData.spellList.removeSpell(spellLevel, spellSlot);
            }
        }

        main.updateSpellFragmentSpellName(spellLevel, spellSlot);

    }

    private TextWatcher nameChangeListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                nameChange = s.toString();
            } catch (NumberFormatException e) {
                nameChange = "";
            }
            // Typing a non-empty name unchecks the remove box, so the two controls do not ask for
            // opposite actions at once.
            if (remove_spell_checkBox.isChecked() && !nameChange.equals("")) {
                remove_spell_checkBox.setChecked(false);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener removeSpellCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only checking matters; unchecking leaves the text as it is.
            if (b) {
                // nameChange is cleared before setText, and the watcher call that setText triggers
                // sees an empty name, so it leaves the box checked.
                nameChange = "";
                name_change_text.setText(nameChange);
            }
        }
    };



}
