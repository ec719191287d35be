/*
 * Displays 18 skill totals and five ability modifiers from the activity's data model. onCreateView
 * finds the views by name, computes each skill total from an ability modifier, a per-skill bonus
 * and the proficiency bonus, and writes it through setSkills; updateAbilityMods fills the modifier
 * labels. A long press on a skill button is forwarded to the activity, and updateEntireFragment
 * copies the displayed state from another instance of this fragment. Whether the instance is a
 * wrap mirror is saved and restored, and decides whether it registers itself as the activity's
 * skills fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SkillsFragment extends Fragment
{

	/**
	 * Arrays are filled in onCreateView; until then entries are null, which setSkills checks for
	 * on the skill text views.
	 */
	TextView[] ability_mod_textViews = new TextView[5];
	Button[] ability_mod_Buttons = new Button[5];
	TextView[] skillTextViews = new TextView[18];
	Button[] skillButtons = new Button[18];
	SkillsFragment actualPage;
	boolean wrap_mirror = false;
	int wrap_position = -1;


	/**
	 * Passes the pressed button's resource entry name (e.g. skills3_btn) and its displayed text to
	 * the activity; returning false reports the long press as not consumed.
	 */
	private View.OnLongClickListener skillLongClickListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View v)
		{
			((MainActivity) getActivity()).onSkillsButtonPress(getResources()
					.getResourceEntryName(v.getId()), ((Button) v).getText().toString());
			return false;
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.skills_fragment, container, false);

		MainActivity activity = ((MainActivity) getActivity());

		for (int i = 0; i < 18; i++)
		{

			// Ids are looked up by name, so the layout must define skills1_text through
			// skills18_text and the matching skills1_btn through skills18_btn.
			int which_skill_text_view = getResources().getIdentifier(
					"skills" + Integer.toString(i + 1) + "_text", "id",
					this.getActivity().getPackageName());
			skillTextViews[i] = (TextView) v
					.findViewById(which_skill_text_view);
			activity.setType(skillTextViews[i], 0);

			int which_skill_button = getResources().getIdentifier(
					"skills" + Integer.toString(i + 1) + "_btn", "id",
					this.getActivity().getPackageName());
			skillButtons[i] = (Button) v.findViewById(which_skill_button);
			activity.setType(skillButtons[i], 0);
			skillButtons[i].setOnLongClickListener(skillLongClickListener);
		}

		// The five display slots are Str, Dex, Int, Wis and Cha; ability index 2 of the data model
		// has no slot here.
		ability_mod_textViews[0] = (TextView) v
				.findViewById(R.id.skills_str_mod_textView);
		ability_mod_textViews[1] = (TextView) v
				.findViewById(R.id.skills_dex_mod_textView);
		ability_mod_textViews[2] = (TextView) v
				.findViewById(R.id.skills_int_mod_textView);
		ability_mod_textViews[3] = (TextView) v
				.findViewById(R.id.skills_wis_mod_textView);
		ability_mod_textViews[4] = (TextView) v
				.findViewById(R.id.skills_cha_mod_textView);

		ability_mod_Buttons[0] = (Button) v.findViewById(R.id.str_skills_btn);
		ability_mod_Buttons[1] = (Button) v.findViewById(R.id.dex_skills_btn);
		ability_mod_Buttons[2] = (Button) v.findViewById(R.id.int_skills_btn);
		ability_mod_Buttons[3] = (Button) v.findViewById(R.id.wis_skills_btn);
		ability_mod_Buttons[4] = (Button) v.findViewById(R.id.cha_skills_btn);

		for (int i = 0; i < 5; i++)
		{
			activity.setType(ability_mod_textViews[i], 1);
			activity.setType(ability_mod_Buttons[i], 1);
		}

		for (int i = 0; i < 18; i++)
		{
			// Skill index decides the ability: 0 uses ability 0, 1 to 3 ability 1, 4 to 8 ability
			// 3, 9 to 13 ability 4 and 14 to 17 ability 5.
			int the_mod;
			// Strength based skill
			if (i == 0)
				the_mod = activity.allData.abilityScores.getMod(0);
				// Dexterity skills
			else if (i < 0 + 4)
				the_mod = activity.allData.abilityScores.getMod(1);
				// Intelligence skills
			else if (i < 0 + 4 + 5)
				the_mod = activity.allData.abilityScores.getMod(3);
				// Wisdom skills
			else if (i < 0 + 4 + 5 + 5)
				the_mod = activity.allData.abilityScores.getMod(4);
				// Charisma skills
			else
				the_mod = activity.allData.abilityScores.getMod(5);

			the_mod += activity.allData.skillInfo.getBonus(i);

			// Proficient adds the proficiency bonus and doubled adds it again; otherwise half
			// proficiency adds half, rounded as the skill says. E.g. modifier 2, bonus 1,
			// proficiency 3 gives 6 proficient, 9 doubled, 5 half rounded up, 4 half rounded down.
			if (activity.allData.skillInfo.getSkill(i))
			{
				the_mod += activity.allData.proficiencyBonus;

				if (activity.allData.skillInfo.getDouble(i))
				{
					the_mod += activity.allData.proficiencyBonus;
				}
			} else if (activity.allData.skillInfo.getHalf(i))
			{

				if (activity.allData.skillInfo.getRoundUp(i))
				{
					the_mod += (int) Math
							.ceil((activity.allData.proficiencyBonus / 2.0));
				} else
				{
					// The integer division already drops the remainder, so floor leaves the value
					// unchanged.
					the_mod += (int) Math
							.floor((activity.allData.proficiencyBonus / 2));
				}
			}

			// Proficiency is passed too so the button gets its tinted shape.
			setSkills(i, the_mod, activity.allData.skillInfo.getSkill(i));

		}
		updateAbilityMods(activity.allData.abilityScores.getAllMods());

		// only a restored fragment that is not a wrap mirror registers itself
		// with the activity
		if (savedInstanceState != null)
		{
			if (!(wrap_mirror = savedInstanceState.getBoolean("wrap_mirror")))
			{
				activity.skills_fragment = this;
			}
		}
		return v;
	}


	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// Call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(bundle);
		// Saved so a recreated instance knows whether it is a mirror; onCreateView reads it back
		// to decide registration.
		bundle.putBoolean("wrap_mirror", wrap_mirror);
		bundle.putInt("wrap_position", wrap_position);

	}

	/**
	 * Shows the total without a plus sign and gives the button the green shape when proficient,
	 * the plain shape otherwise; does nothing if the text view is not bound yet.
	 */
	public void setSkills(int position, int the_mod_rollDialog, boolean has_skill)
	{
		TextView curr_mod = (TextView) (skillTextViews[position]);
		if (curr_mod != null)
		{

			curr_mod.setText(Integer.toString(the_mod_rollDialog));
			if (has_skill)
			{
				skillButtons[position].setBackgroundResource(R.drawable.buttonshape10green);
			} else
			{
				skillButtons[position].setBackgroundResource(R.drawable.buttonshape10);
			}
		}
	}

	/**
	 * Reads mods indices 0, 1, 3, 4 and 5 into the five slots, so the array needs at least six
	 * entries; positive values get a leading +, zero and negatives are shown as is.
	 */
	public void updateAbilityMods(int[] mods)
	{
		String curr_mod = Integer.toString(mods[0]);

		if (mods[0] > 0)
		{
			curr_mod = "+" + curr_mod;
		}
		ability_mod_textViews[0].setText(curr_mod);

		curr_mod = Integer.toString(mods[1]);
		if (mods[1] > 0)
		{
			curr_mod = "+" + curr_mod;
		}
		ability_mod_textViews[1].setText(curr_mod);

		curr_mod = Integer.toString(mods[3]);
		if (mods[3] > 0)
		{
			curr_mod = "+" + curr_mod;
		}
		ability_mod_textViews[2].setText(curr_mod);

		curr_mod = Integer.toString(mods[4]);
		if (mods[4] > 0)
		{
			curr_mod = "+" + curr_mod;
		}
		ability_mod_textViews[3].setText(curr_mod);

		curr_mod = Integer.toString(mods[5]);
		if (mods[5] > 0)
		{
			curr_mod = "+" + curr_mod;
		}
		ability_mod_textViews[4].setText(curr_mod);

	}

	/**
	 * Copies every modifier label, skill label and skill button background from currMirror; a null
	 * argument leaves this fragment unchanged, and both instances must have created their views.
	 */
	public void updateEntireFragment(SkillsFragment currMirror)
	{
		if (currMirror != null)
		{

			for (int i = 0; i < 5; i++)
			{

				ability_mod_textViews[i]
						.setText(currMirror.ability_mod_textViews[i].getText());
			}

			for (int i = 0; i < 18; i++)
			{
				skillTextViews[i].setText(currMirror.skillTextViews[i].getText());
				skillButtons[i].setBackgroundDrawable(currMirror.skillButtons[i]
						.getBackground());
			}

		}

	}

}
