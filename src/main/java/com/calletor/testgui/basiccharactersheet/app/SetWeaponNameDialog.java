/*
 * Shows an alert dialog that edits one weapon of the activity's weapon list, chosen by
 * weaponNumber: name and range text plus four spinners for ability, damage type, range type and
 * handed type. onCreateDialog loads the stored weapon into the fields, pushes those values into
 * the views, and only then attaches listeners, which copy every later edit back into the fields.
 * Pressing OK runs setName, which writes all six fields into the weapon list and refreshes the
 * offense display; closing the dialog any other way leaves the weapon list unchanged. weaponNumber
 * survives recreation through the saved instance state.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetWeaponNameDialog extends DialogFragment
{
	EditText weapon_name_editText, weapon_range_editText;
	TextView name_label_textView, range_label_textView,
			damage_type_label_textView, ability_label_textView,
			range_type_label_textView, handed_label_textView;
	Spinner ability_spinner, damage_type_spinner, range_type_spinner,
			handed_spinner;
	/**
	 * Working copies of the weapon's values; the spinner-backed ones hold stored codes, not
	 * spinner positions, so ability and damage type use -1 for the blank entry.
	 */
	String weapon_name, weapon_range;
	int weapon_damage_type, abilityModCode, weapon_range_type, weapon_handed_type;

	/**
	 * Index of the weapon being edited; on first creation it keeps whatever value was assigned
	 * before the dialog was shown, and after recreation it is read back from the saved state.
	 */
	int weaponNumber;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("weaponNumber", weaponNumber);
	}

	/**
	 * Shared by both text fields; onTextChanged works out which field changed by comparing the
	 * hash of the changed text with the hash of each field's current text, checking the name field
	 * first.
	 */
	private TextWatcher weaponNameChangeListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String user_string = "";
			try
			{
				user_string = s.toString();
			} catch (NumberFormatException ex)
			{
			}

			if (s.hashCode() == weapon_name_editText.getText().hashCode())
			{
				weapon_name = user_string;
			} else if (s.hashCode() == weapon_range_editText.getText().hashCode() )
			{
				weapon_range = user_string;
			}
		}
	};

	private AdapterView.OnItemSelectedListener abilityItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		// Maps the position back to a stored code, e.g. position 0 (blank) gives -1 and position 3
		// gives 2.
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			//the -1 is because of the empty string at position 0
			abilityModCode = position-1;
		}

		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	private AdapterView.OnItemSelectedListener damageTypeItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			//the -1 is because of the empty string at position 0
			weapon_damage_type = position-1;
		}

		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	/**
	 * Range and handed spinners list a blank entry, then two choices, so the position is stored as
	 * is: 0 blank, 1 Melee or One Handed, 2 Ranged or Two Handed.
	 */
	private AdapterView.OnItemSelectedListener rangeTypeItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			weapon_range_type = position;
		}

		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	private AdapterView.OnItemSelectedListener handedItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			weapon_handed_type = position;
		}

		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};



	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Restoring before the weapon is read below makes a recreated dialog load the same weapon;
		// the current value is the fallback when the key is absent.
		if (savedInstanceState != null)
		{
			weaponNumber = savedInstanceState.getInt("weaponNumber", weaponNumber);
		}
		// The builder uses the CharacterDialog theme wrapper, while the content view is inflated
		// with the activity's own inflater.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.set_weapon_name_dialog, null);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(dialogView);

		// The cast requires the host to be MainActivity; its data model and setType helper are
		// used throughout.
		final MainActivity activity = ((MainActivity) getActivity());



		//setup spinners
		ability_spinner = (Spinner) dialogView.findViewById(R.id.ability_spinner);
		List<String> ability_list = new ArrayList<>();
		// A blank entry goes at position 0 ahead of the resource strings, so spinner position
		// equals stored ability code plus one.
		ability_list.add("");

		ability_list.addAll(Arrays.asList(getResources().getStringArray(R.array.ability_array)));

		ArrayAdapter<String> ability_adapter = new CustomAdapter(getActivity(),
				R.layout.simpler_spinner_item, ability_list);
		ability_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
		ability_spinner.setAdapter(ability_adapter);

		damage_type_spinner = (Spinner) dialogView.findViewById(R.id.damage_type_spinner);
		List<String> damage_type_list = new ArrayList<>();
		damage_type_list.add("");
		damage_type_list.addAll(Arrays.asList(getResources().getStringArray(R.array.damage_type_array)));
		ArrayAdapter<String> damage_type_adapter = new CustomAdapter(getActivity(),
				R.layout.simpler_spinner_item, damage_type_list);
		damage_type_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
		damage_type_spinner.setAdapter(damage_type_adapter);


		range_type_spinner = (Spinner) dialogView.findViewById(R.id.range_type_spinner);
		// Position here is the stored range type itself, with 0 as the blank entry.
		String[] range_type_list = {"", "Melee", "Ranged"};
		ArrayAdapter<String> range_type_adapter = new CustomAdapter(getActivity(),
				R.layout.simpler_spinner_item, range_type_list);
		range_type_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
		range_type_spinner.setAdapter(range_type_adapter);


		handed_spinner = (Spinner) dialogView.findViewById(R.id.handed_spinner);
		String[] handed_list = {"", "One Handed", "Two Handed"};
		ArrayAdapter<String> handed_adapter = new CustomAdapter(getActivity(),
				R.layout.simpler_spinner_item, handed_list);
		handed_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
		handed_spinner.setAdapter(handed_adapter);


		//set up text boxes
		weapon_name_editText = (EditText) dialogView.findViewById(R.id.weapon_name_editText);
		weapon_range_editText = (EditText) dialogView.findViewById(R.id.weapon_range_editText);

		name_label_textView = (TextView) dialogView.findViewById(R.id.name_label_textView);
		range_label_textView = (TextView) dialogView.findViewById(R.id.range_label_textView);
		damage_type_label_textView = (TextView) dialogView.findViewById(R.id.damage_type_label_textView);
		ability_label_textView = (TextView) dialogView.findViewById(R.id.ability_label_textView);
		range_type_label_textView = (TextView) dialogView.findViewById(R.id.range_type_label_textView);
		handed_label_textView = (TextView) dialogView.findViewById(R.id.handed_label_textView);


		// Style code 0 is applied to every label through the activity's setType.
		activity.setType(name_label_textView, 0);
		activity.setType(range_label_textView, 0);
		activity.setType(damage_type_label_textView, 0);
		activity.setType(ability_label_textView, 0);
		activity.setType(range_type_label_textView, 0);
		activity.setType(handed_label_textView, 0);

		//prefill & prechoose data
		weapon_name = activity.allData.weaponList.getWeapon(weaponNumber).name;
		weapon_range =  activity.allData.weaponList.getWeapon(weaponNumber).range;

		weapon_damage_type = activity.allData.weaponList.getWeapon(weaponNumber).getDamageType();
		// Codes above 12 become -1 so the +1 below selects the blank entry; e.g. a stored 15 shows
		// as blank and saves back as -1 unless the user picks another entry.
		if (weapon_damage_type > 12){ weapon_damage_type = -1; }
		abilityModCode = activity.allData.weaponList.getWeapon(weaponNumber).abilityCode;
		// Ability codes outside -1..5 fall back to -1 (blank); the highest code, 5, selects
		// position 6.
		if (abilityModCode < -1 || abilityModCode >5){ abilityModCode = -1; }
		weapon_range_type = activity.allData.weaponList.getWeapon(weaponNumber).getRangeType();
		weapon_handed_type = activity.allData.weaponList.getWeapon(weaponNumber).getHandedType();

		// Text is set before the watcher is attached, so the prefill does not pass through
		// onTextChanged.
		weapon_name_editText.setText(weapon_name);
		weapon_range_editText.setText(weapon_range);

		//the +1s are here because of the index 0 "empty" object
		ability_spinner.setSelection(abilityModCode+1);
		damage_type_spinner.setSelection(weapon_damage_type+1);

		//range and handed types map directly onto the spinner positions
		range_type_spinner.setSelection(weapon_range_type);
		handed_spinner.setSelection(weapon_handed_type);

		//set up listeners

		weapon_name_editText.addTextChangedListener(weaponNameChangeListener);
		weapon_range_editText.addTextChangedListener(weaponNameChangeListener);

		ability_spinner.setOnItemSelectedListener(abilityItemSelectedListener);
		damage_type_spinner.setOnItemSelectedListener(damageTypeItemSelectedListener);
		range_type_spinner.setOnItemSelectedListener(rangeTypeItemSelectedListener);
		handed_spinner.setOnItemSelectedListener(handedItemSelectedListener);

		builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				// Only the OK button commits; setName reads the fields as the listeners last left
				// them.
				setName();

			}
		});

		return builder.create();
	}

	/**
	 * Writes all six working values into the weapon list at weaponNumber, then calls
	 * updateOffenseFragment(true) so the offense display reflects the change.
	 */
	private void setName()
	{

		MainActivity activity = ((MainActivity) getActivity());

		activity.allData.weaponList.setWeaponName(weaponNumber, weapon_name);
		activity.allData.weaponList.setWeaponRange(weaponNumber, weapon_range);
		activity.allData.weaponList.setWeaponDamageType(weaponNumber, weapon_damage_type);
		activity.allData.weaponList.setWeaponAbility(weaponNumber, abilityModCode);
		activity.allData.weaponList.setWeaponRangeType(weaponNumber, weapon_range_type);
		activity.allData.weaponList.setWeaponHandedType(weaponNumber, weapon_handed_type);

		activity.updateOffenseFragment(true);
	}

	/**
	 * Adapter whose closed-spinner view uses a normal sans-serif typeface; dropdown rows are not
	 * overridden and keep the dropdown layout's styling.
	 */
	private class CustomAdapter extends ArrayAdapter<String>
	{
		public CustomAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}


		public CustomAdapter(Context context, int resource, List<String> objects)
		{
			super(context, resource, objects);
		}

		public CustomAdapter(Context context, int resource, String[] objects)
		{
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The cast below requires the item layout's root view to be a TextView.
			View v = super.getView(position, convertView, parent);
			Typeface myTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			((TextView) v).setTypeface(myTypeface);

			return v;
		}
	}

}
