/*
 * Shows a dialog for editing a character's global attack and damage bonuses, one cell at a time,
 * picked by three spinners: attack or damage, range type and handedness. onCreateDialog copies
 * both 3x3 tables from the activity's custom data into a local working copy. The spinner and text
 * listeners then read and write only that copy. Pressing OK writes the whole copy back and
 * refreshes the offense view. onDismiss forwards to the dismiss listener only after such a save,
 * and hides the soft keyboard.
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class SetWeaponCategoryBonusesDialog extends DialogFragment {
	
	Spinner attack_or_damage_spinner;
	Spinner range_type_spinner;
	Spinner handed_spinner;
	
	EditText bonus_editText;
	
	TextView title_textView;
	TextView range_type_label_textView;
	TextView handed_label_textView;
	TextView bonus_textView;
	
	/**
	 * Working copy indexed as [0 attack / 1 damage][handedCode][rangeCode], each inner index 0..2.
	 * Edits go only here until OK is pressed.
	 */
	int [][][] globalBonus;
	
	/**
	 * Selection codes match spinner positions. They are clamped in onCreateDialog before being
	 * used as indexes.
	 */
	int attackDamageCode = 0;
	int rangeCode = 0;
	int handedCode = 0;
	
	/**
	 * Set only when OK stores the bonuses, so closing without OK leaves it false.
	 */
	boolean saveChanges = false;
	
	DialogInterface.OnDismissListener dismissListener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper cw = new ContextThemeWrapper( getActivity(), R.style.CharacterDialog );

		AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View dialog_view = inflater.inflate(R.layout.set_weapon_category_bonuses_dialog, null);
		builder.setView(dialog_view);
		
		MainActivity activity = (MainActivity) getActivity();
		
		attack_or_damage_spinner = (Spinner) dialog_view.findViewById(R.id.attack_or_damage_spinner);
		String [] attackDamageList = {"Attack Bonus","Damage Bonus"};
        ArrayAdapter<String> adapter_1 = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, attackDamageList);
        adapter_1.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        attack_or_damage_spinner.setAdapter(adapter_1);
        
        range_type_spinner = (Spinner) dialog_view.findViewById(R.id.range_type_spinner);
		String [] rangeList = {"Any","Melee","Ranged"};
        ArrayAdapter<String> adapter_2 = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, rangeList);
        adapter_2.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        range_type_spinner.setAdapter(adapter_2);
        
        handed_spinner = (Spinner) dialog_view.findViewById(R.id.handed_spinner);
		String [] handedList = {"Any","One Handed","Two Handed"};
        ArrayAdapter<String> adapter_3 = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, handedList);
        adapter_3.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        handed_spinner.setAdapter(adapter_3);
		
		bonus_editText = (EditText) dialog_view.findViewById(R.id.bonus_editText);
		
		title_textView = (TextView) dialog_view.findViewById(R.id.title_textView);
		range_type_label_textView = (TextView) dialog_view.findViewById(R.id.range_type_label_textView);
		handed_label_textView = (TextView) dialog_view.findViewById(R.id.handed_label_textView);
		bonus_textView = (TextView) dialog_view.findViewById(R.id.bonus_textView);
		
		activity.setType( title_textView, Typeface.NORMAL );
		activity.setType( range_type_label_textView, Typeface.NORMAL );
		activity.setType( handed_label_textView, Typeface.NORMAL );
		activity.setType( bonus_textView, Typeface.NORMAL );
		
		activity.setType( bonus_editText, Typeface.NORMAL );
		
		// Allocated fresh on each dialog creation, then filled from custom data so that unsaved
		// edits never touch it.
		globalBonus = new int [][][]{ {{0,0,0},{0,0,0},{0,0,0}} , {{0,0,0},{0,0,0},{0,0,0}} };
		for ( int i=0; i<3; i++ ) {
			for ( int j=0; j<3; j++ ) {
				globalBonus[0][i][j] = activity.allData.customData.globalAttackBonus[i][j];
				globalBonus[1][i][j] = activity.allData.customData.globalDamageBonus[i][j];
			}
		}
		
		// A value outside 0..1 would make setSelection and the array lookup below go out of range,
		// so it falls back to 0; the same holds for the two 0..2 codes.
		if (attackDamageCode < 0 || attackDamageCode > 1) {
			attackDamageCode = 0;
        }
        
        attack_or_damage_spinner.setSelection(attackDamageCode);
        
        if (rangeCode < 0 || rangeCode > 2) {
			rangeCode = 0;
        }
        
        range_type_spinner.setSelection(rangeCode);
        
        if (handedCode < 0 || handedCode > 2) {
			handedCode = 0;
        }
        
        handed_spinner.setSelection(handedCode);
        
        setBonusText();
        
        // Set before the text listener is attached, so this initial text doesn't trigger a write
        // back into the array.
        bonus_editText.setText( Integer.toString( globalBonus[attackDamageCode][handedCode][rangeCode] ) );
		
		// Listeners are attached only after the initial selections and text are in place.
		bonus_editText.addTextChangedListener( bonusChangeListener );
		
		attack_or_damage_spinner.setOnItemSelectedListener( spinnerItemSelectedListener );
		range_type_spinner.setOnItemSelectedListener( spinnerItemSelectedListener );
		handed_spinner.setOnItemSelectedListener( spinnerItemSelectedListener );
		
		builder.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setCategoryBonuses();
					}
		 });
		
		return builder.create();
	}
	
	private TextWatcher bonusChangeListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence textEntered, int start,
                int before, int count) {
        	// Any text that doesn't parse as an int stores 0 in the current cell. For example, ""
        	// or "-" gives 0, "12" gives 12, and "99999999999" overflows int and gives 0.
        	int val = 0;
        	try {
        		val = Integer.parseInt(textEntered.toString());
        	} catch (Exception re) {
        		val = 0;
        	}
        	globalBonus[attackDamageCode][handedCode][rangeCode] = val;
        }

	};
	
	private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Re-reads all three spinners instead of using position, so one listener serves all
			// three spinners. The codes must change before setText below, because setText fires
			// onTextChanged, which writes to the cell the codes point at. If the order were
			// reversed, the old cell would get the new cell's value.
			attackDamageCode = (int) attack_or_damage_spinner.getSelectedItemPosition();
            handedCode = (int) handed_spinner.getSelectedItemPosition();
            rangeCode = (int) range_type_spinner.getSelectedItemPosition();

            int val = globalBonus[attackDamageCode][handedCode][rangeCode];
            bonus_editText.setText( Integer.toString( val ) );
            
            setBonusText();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Label reads "Attack Bonus" for code 0 and "Damage Bonus" for any other code.
	 */
	public void setBonusText() {
		String word = "Attack";
		if ( attackDamageCode != 0 ) {
			word = "Damage";
		}
		bonus_textView.setText( word.concat(" Bonus") );
	}
	
	private void setCategoryBonuses() { //copy bonuses into custom data, update offense
		MainActivity activity = (MainActivity) getActivity();
		if ( activity != null ) {
			// Passes every one of the nine cells of both tables, including unchanged ones, with
			// the working-copy values.
			for ( int i=0; i<3; i++ ) {
				for ( int j=0; j<3; j++ ) {
					activity.allData.customData.setOrModifyGlobalAttackBonus(true, i, j, globalBonus[0][i][j]);
					activity.allData.customData.setOrModifyGlobalDamageBonus(true, i, j, globalBonus[1][i][j]);
				}
			}
			// Marks the change so onDismiss will notify the dismiss listener.
			saveChanges = true;
			activity.updateOffenseFragment( true );
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
	    // The listener runs only when OK stored bonuses. Cancelling or dismissing without OK does
	    // not notify it.
	    if ( dismissListener != null && saveChanges ) {
	    	dismissListener.onDismiss(dialog);
	    }
		// Hides the keyboard that the bonus field may have opened, using whichever view currently
		// holds focus.
		View view = getActivity().getCurrentFocus();
		if (view != null) {  
		    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Array adapter that sets a sans-serif normal typeface on the closed spinner view. Dropdown
	 * rows keep the layout's own typeface, because only getView is overridden.
	 */
	private class CustomAdapter extends ArrayAdapter<String> {

		public CustomAdapter(Context context, int textViewResourceId, int textViewId) {
			super(context, textViewResourceId, textViewId);
		}

		public CustomAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		public CustomAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 View view = super.getView(position, convertView, parent);
			 Typeface typeface = Typeface.create( Typeface.SANS_SERIF, Typeface.NORMAL );

			 ((TextView) view).setTypeface( typeface );

			 return view;
		}
	}
	
}
