/*
 * Asks the user what to do with one spell level's slots: cast one, regain one, or reset remaining
 * slots for this level or, with a checkbox, for levels 1 to 9. spellLevel and max_spell_slots are
 * only set here from saved state, so they must be assigned before the dialog is created;
 * onSaveInstanceState and onCreateDialog carry them across re-creation. onCreateDialog picks the
 * default choice from the current remaining count, the radio listener tracks that choice in
 * cast_radio, and Apply runs setSpellsRemaining against MainActivity.allData.spellList before
 * asking MainActivity to refresh the spell fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

public class CastSpellDialog extends DialogFragment {
	
	CheckBox reset_all_checkBox;
	
	RadioGroup spell_cast_radioGroup;
	RadioButton cast_radioButton;
	RadioButton reset_radioButton;
	RadioButton regain_radioButton;
	
	/**
	 * Both default to 0 if the dialog is shown before they are assigned.
	 */
	int spellLevel;
	int max_spell_slots;
	
	/**
	 * View id of the checked radio button, written only by the radio listener.
	 */
	int cast_radio;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("spellLevel", spellLevel);
		outState.putInt("max_spell_slots", max_spell_slots);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The current field values are the fallbacks if a key is missing from the saved state.
		if (savedInstanceState != null) {
			spellLevel = savedInstanceState.getInt("spellLevel", spellLevel);
			max_spell_slots = savedInstanceState.getInt("max_spell_slots", max_spell_slots);
		}
        // Use the Builder class for convenient dialog construction
    	AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(), R.style.CharacterDialog) );
    	
    	// Get the layout inflater
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
    	// Inflate and set the layout for the dialog
    	// Pass null as the parent view because its going in the dialog layout
    	View dialogLayout = inflater.inflate(R.layout.cast_spell_dialog, null);
    	builder.setView(dialogLayout);
    	
    	MainActivity mainActivity = (MainActivity)getActivity();
    	
    	// buttons
    	
    	spell_cast_radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.cast_spell_radioGroup);
    	
    	cast_radioButton = (RadioButton) dialogLayout.findViewById(R.id.cast_spell_radioButton);
    	reset_radioButton = (RadioButton) dialogLayout.findViewById(R.id.reset_spells_per_day_radioButton);
    	regain_radioButton = (RadioButton) dialogLayout.findViewById(R.id.regain_spell_radioButton);
    	reset_all_checkBox = (CheckBox) dialogLayout.findViewById(R.id.reset_all_spell_levels_checkBox);
    	
    	cast_radioButton.setText("Cast Level " + Integer.toString(spellLevel) + " Spell");
    	
    	// Attached before the check() calls below so that the initial selection also sets
    	// cast_radio and the checkbox visibility.
    	spell_cast_radioGroup.setOnCheckedChangeListener(spellCastCheckedChangeListener);
    	
    	// Example with 4 max slots: 4 remaining preselects cast and disables regain, 0 preselects
    	// reset and disables cast, and 2 preselects cast. With 0 max slots and 0 remaining this
    	// first branch wins, so cast is selected but the guard in setSpellsRemaining then blocks
    	// it.
    	if (mainActivity.allData.spellList.getSpellsRemaining(spellLevel) == max_spell_slots)
    	{
    		// fully recovered
    		
    		spell_cast_radioGroup.check(cast_radioButton.getId());
    		
    		regain_radioButton.setTextColor(Color.RED);
    		regain_radioButton.setClickable(false);
    		
    	}
    	else if (mainActivity.allData.spellList.getSpellsRemaining(spellLevel) == 0)
    	{
    		// fully cast
    		
    		spell_cast_radioGroup.check(reset_radioButton.getId());
    		
    		cast_radioButton.setTextColor(Color.RED);
    		cast_radioButton.setClickable(false);
    	}
    	else
    	{
    		// partially cast
    		
    		spell_cast_radioGroup.check(cast_radioButton.getId());
    	}
    	
    	mainActivity.setType(cast_radioButton, 0);
    	mainActivity.setType(reset_radioButton, 0);
    	mainActivity.setType(regain_radioButton, 0);
    	mainActivity.setType(reset_all_checkBox, 0);
    	
    	
    	// buttons
    	
    	builder.setPositiveButton(R.string.alert_dialog_apply, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User clicked OK, so save stuff
		        	   setSpellsRemaining();
		               
		           }
		       })
		       ;
    	
    	builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// User cancelled, so leave
		    	cancelDialog();

		    }
		});
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	private RadioGroup.OnCheckedChangeListener spellCastCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			cast_radio = checkedId;
			
			// Unticking on leaving reset means a hidden checkbox can't make a later apply reset
			// every level.
			if (cast_radio != reset_radioButton.getId())
			{
				reset_all_checkBox.setChecked(false);
			}
			
			// INVISIBLE rather than GONE keeps the checkbox's space, so the layout does not shift
			// when it appears.
			reset_all_checkBox.setVisibility( (cast_radio == reset_radioButton.getId()) ? View.VISIBLE : View.INVISIBLE );
		}
	};
	
	private void setSpellsRemaining()
	{
		MainActivity mainActivity = (MainActivity)getActivity(); 
		
		// The guards stop the count going below 0 or above max_spell_slots; for example, casting
		// with 0 left or regaining at 4 of 4 changes nothing.
		if (cast_radio == cast_radioButton.getId())
		{
			// cast a spell
			if (mainActivity.allData.spellList.getSpellsRemaining(spellLevel) > 0)
			{
				mainActivity.allData.spellList.castSpell(spellLevel);
			}
		}
		else if (cast_radio == regain_radioButton.getId())
		{
			// regain a spell
			if (mainActivity.allData.spellList.getSpellsRemaining(spellLevel) < max_spell_slots)
			{
				mainActivity.allData.spellList.restoreSpell(spellLevel);
			}
		}
		else
		{
			// reset spells
			if (reset_all_checkBox.isChecked())
			{
				//resets all levels
				for (int level=1; level < 10; level++)
				{
					// The loop covers levels 1 through 9 and skips level 0.
					mainActivity.resetRemainingSlots(level);
				}
			}
			else
			{
				//only reset this level
				mainActivity.resetRemainingSlots(spellLevel);
			}
			
		}
		
		// Runs after every choice, even when a guard skipped the change, so the spell fragment
		// always shows the current counts.
		mainActivity.updateSpellFragmentSpellsRemaining();
	}
	
	private void cancelDialog()
	{
	}
}
