/*
 * Builds a dialog for one skill, chosen by skillNumber and labelled with skillName, that previews
 * the skill's total bonus while the user edits its inputs. onCreateDialog copies the proficiency
 * bonus, the skill's misc bonus, its flags and the governing ability modifier into fields, fills
 * the widgets, and only then attaches listeners. Each text or checkbox listener updates its field
 * and calls updateSkillBonusTotal to redraw the total, and the checkbox listeners also toggle
 * which options are visible. The OK button's changeSkills writes the skill's flags and misc bonus
 * back to allData.skillInfo and asks the activity to refresh its skills view.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetSkillsDialog extends DialogFragment {

    int proficiency_bonus;
    int misc_bonus;
    int ability_mod;

    EditText skill_proficiency_text;
    EditText misc_bonus_text;
    EditText ability_mod_text;

    TextView skill_name_textView;
    TextView skill_total_textView;
    TextView ability_name_textView;

    CheckBox class_skill_checkBox;
    CheckBox double_skill_checkBox;
    CheckBox half_skill_checkBox;
    CheckBox round_up_checkBox;

    TextView proficiency_bonus1_textView;

    TextView misc_textView;

    /**
     * skillNumber and skillName are assigned nowhere else in this class, so they must be set
     * before the dialog is first shown; onSaveInstanceState keeps them so that a recreated dialog
     * reads the same skill.
     */
    int skillNumber;
    String skillName;

    boolean proficient_with_skill;
    boolean double_bonus;
    boolean half_bonus;
    boolean round_up;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("skillNumber", skillNumber);
        outState.putString("skillName", skillName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // savedInstanceState is non-null only when the dialog is recreated; the current field
        // values act as defaults if a key is absent.
        if (savedInstanceState != null) {
            skillNumber = savedInstanceState.getInt("skillNumber", skillNumber);
            skillName = savedInstanceState.getString("skillName", skillName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.set_skills_dialog, null);
        builder.setView(view);

        MainActivity activity = (MainActivity) getActivity();
        skill_proficiency_text = (EditText) view.findViewById(R.id.skill_proficiency_bonus_editText);
        ability_mod_text = (EditText) view.findViewById(R.id.skill_ability_mod_editText);
        misc_bonus_text = (EditText) view.findViewById(R.id.skill_misc_bonus_editText);
        skill_name_textView = (TextView) view.findViewById(R.id.skill_name_textView);
        skill_total_textView = (TextView) view.findViewById(R.id.skill_total_textView);
        ability_name_textView = (TextView) view.findViewById(R.id.skill_ability_name_textView);

        class_skill_checkBox = (CheckBox) view.findViewById(R.id.class_skill_checkBox);
        proficiency_bonus1_textView = (TextView) view.findViewById(R.id.skill_proficiency_textView);
        double_skill_checkBox = (CheckBox) view.findViewById(R.id.double_skill_checkBox);
        half_skill_checkBox = (CheckBox) view.findViewById((R.id.half_skill_checkBox));
        round_up_checkBox = (CheckBox) view.findViewById((R.id.round_up_skill_checkBox));


        misc_textView = (TextView) view.findViewById(R.id.skill_misc_textView);


        // set all of the text to the right text size
        activity.setType(misc_textView, 0);

        activity.setType(skill_proficiency_text, 0);
        activity.setType(ability_mod_text,0);
        activity.setType(misc_bonus_text,0);

        activity.setType(skill_name_textView, Typeface.BOLD);
        activity.setType(skill_total_textView, 0);
        activity.setType(ability_name_textView, 0);

        activity.setType(class_skill_checkBox, 0);
        activity.setType(proficiency_bonus1_textView, 0);
        activity.setType(double_skill_checkBox, 0);
        activity.setType(half_skill_checkBox, 0);
        activity.setType(round_up_checkBox, 0);

        proficiency_bonus = activity.allData.proficiencyBonus;
        // The misc bonus and the four flags come from skillInfo indexed by skillNumber, while
        // proficiency_bonus is the character-wide value.
        misc_bonus = activity.allData.skillInfo.getBonus(skillNumber);
        proficient_with_skill = activity.allData.skillInfo.getSkill(skillNumber);
        double_bonus = activity.allData.skillInfo.getDouble(skillNumber);
        half_bonus = activity.allData.skillInfo.getHalf(skillNumber);
        round_up = activity.allData.skillInfo.getRoundUp(skillNumber);

        // get ability mod
        getAbilityModValue();

        skill_name_textView.setText(skillName);
        skill_proficiency_text.setText(Integer.toString(proficiency_bonus));
        ability_mod_text.setText(Integer.toString(ability_mod));
        misc_bonus_text.setText(Integer.toString(misc_bonus));

        class_skill_checkBox.setChecked(proficient_with_skill);
        double_skill_checkBox.setChecked(double_bonus);
        half_skill_checkBox.setChecked(half_bonus);
        round_up_checkBox.setChecked(round_up);

        // Visibility follows the same rule that skillCheckedChangeListener uses: a proficient
        // skill offers only the double option, a non-proficient one offers half, and round-up is
        // shown only when half is on and proficiency is off. INVISIBLE keeps round-up's space in
        // the layout, while GONE removes double or half entirely.
        if(proficient_with_skill) {
            double_skill_checkBox.setVisibility(View.VISIBLE);
            half_skill_checkBox.setVisibility(View.GONE);
            round_up_checkBox.setVisibility(View.INVISIBLE);
        } else {
            double_skill_checkBox.setVisibility(View.GONE);
            half_skill_checkBox.setVisibility(View.VISIBLE);
            if(half_bonus) {
                round_up_checkBox.setVisibility(View.VISIBLE);
            } else {
                round_up_checkBox.setVisibility(View.INVISIBLE);
            }
        }

        updateSkillBonusTotal();

        // Listeners are attached only after the widgets hold their initial values, so the setText
        // and setChecked calls above do not fire them or rewrite the fields.
        skill_proficiency_text.addTextChangedListener(allSkillsChangeListener);
        ability_mod_text.addTextChangedListener(allSkillsChangeListener);
        misc_bonus_text.addTextChangedListener(allSkillsChangeListener);

        class_skill_checkBox.setOnCheckedChangeListener(skillCheckedChangeListener);
        double_skill_checkBox.setOnCheckedChangeListener(proficiencyCheckedChangeListener);
        half_skill_checkBox.setOnCheckedChangeListener(proficiencyCheckedChangeListener);
        round_up_checkBox.setOnCheckedChangeListener(proficiencyCheckedChangeListener);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                changeSkills();
            }
        });

        return builder.create();
    }

    /**
     * Chooses the ability modifier from skillNumber ranges: 0 uses getMod(0) labelled Str, 1–3 use
     * getMod(1) labelled Dex, 4–8 use getMod(3) labelled Int, 9–13 use getMod(4) labelled Wis, and
     * 14 and up use getMod(5) labelled Cha; index 2 is never read. For example, skill 6 falls in
     * the 4–8 band and shows Int.
     */
    private void getAbilityModValue() {
        MainActivity activity = (MainActivity) getActivity();
        if(skillNumber == 0) {
            ability_mod = activity.allData.abilityScores.getMod(0);
            ability_name_textView.setText("Str");
        } else if(skillNumber < 4) {
            ability_mod = activity.allData.abilityScores.getMod(1);
            ability_name_textView.setText("Dex");
        } else if(skillNumber < 9) {
            ability_mod = activity.allData.abilityScores.getMod(3);
            ability_name_textView.setText("Int");
        } else if(skillNumber < 14) {
            ability_mod = activity.allData.abilityScores.getMod(4);
            ability_name_textView.setText("Wis");
        } else {
            ability_mod = activity.allData.abilityScores.getMod(5);
            ability_name_textView.setText("Cha");
        }
    }

    /**
     * The total is ability_mod plus misc_bonus, plus proficiency_bonus once if proficient and
     * twice with double_bonus, or else plus half of it when half_bonus is set; it only updates the
     * label and stores nothing. For example, ability 3, misc 1 and proficiency 2 with double give
     * 3+1+2+2 = 8.
     */
    private void updateSkillBonusTotal() {
        int total_bonus;
        int mod_half_prof;
        total_bonus = ability_mod + misc_bonus;

        if(proficient_with_skill) {
            total_bonus = total_bonus + proficiency_bonus;
            if(double_bonus)
                total_bonus = total_bonus + proficiency_bonus;
        } else if(half_bonus) {
            // proficiency_bonus/2 is integer division, so it truncates before Math.floor sees it;
            // for proficiency 3 this gives 1, while the round-up branch divides by 2.0 and gives
            // ceil(1.5) = 2.
            mod_half_prof = (int) Math.floor(proficiency_bonus/2);
            if(round_up)
                mod_half_prof = (int) Math.ceil(proficiency_bonus/2.0);

            total_bonus = total_bonus + mod_half_prof;
        }


        skill_total_textView.setText(Integer.toString(total_bonus));
    }

    /**
     * Writes back the skill's proficiency, misc bonus and three option flags; edits to
     * proficiency_bonus and ability_mod only affect the previewed total and are not stored here.
     * Unlike the proficiency and speed dialogs, it does not touch saveToDB.
     */
    private void changeSkills() {
        MainActivity activity = (MainActivity) getActivity();
        activity.allData.skillInfo.setSkill(skillNumber, proficient_with_skill);
        activity.allData.skillInfo.setBonus(skillNumber, misc_bonus);
        activity.allData.skillInfo.setDouble(skillNumber, double_bonus);
        activity.allData.skillInfo.setHalf(skillNumber, half_bonus);
        activity.allData.skillInfo.setRoundUp(skillNumber, round_up);
        activity.updateSkillsFragment(true);
    }

    private TextWatcher allSkillsChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            int mod_value;
            try {
                // Empty or non-numeric text parses as 0, so a cleared field counts as 0 in the
                // total.
                mod_value = Integer.parseInt(charSequence.toString());
            } catch (NumberFormatException e) {
                mod_value = 0;
            }
            // One watcher serves all three fields. It picks the field whose current text has the
            // same hash code as the changed sequence, testing proficiency, then ability mod, then
            // misc, and the first match wins.
            if(charSequence.hashCode() == skill_proficiency_text.getText().hashCode()) {
                proficiency_bonus = mod_value;
            } else if(charSequence.hashCode() == ability_mod_text.getText().hashCode()) {
                ability_mod = mod_value;
            } else if(charSequence.hashCode() == misc_bonus_text.getText().hashCode()) {
                misc_bonus = mod_value;
            }

            updateSkillBonusTotal();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private CompoundButton.OnCheckedChangeListener skillCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning proficiency on unchecks half, which runs proficiencyCheckedChangeListener
            // and sets half_bonus false, so a proficient skill is saved without the half flag.
            // double_bonus keeps its value while hidden but only counts while proficient.
            proficient_with_skill = isChecked;
            if(proficient_with_skill) {
                double_skill_checkBox.setVisibility(View.VISIBLE);
                half_skill_checkBox.setVisibility(View.GONE);
                round_up_checkBox.setVisibility(View.INVISIBLE);
                half_skill_checkBox.setChecked(false);
            } else {
                double_skill_checkBox.setVisibility(View.GONE);
                half_skill_checkBox.setVisibility(View.VISIBLE);
                // This branch is also reached when checking half unchecks this box; half_bonus is
                // already true by then, so round-up is shown.
                if(half_bonus) {
                    round_up_checkBox.setVisibility(View.VISIBLE);
                } else {
                    round_up_checkBox.setVisibility(View.INVISIBLE);
                }
            }

            updateSkillBonusTotal();
        }
    };

    private CompoundButton.OnCheckedChangeListener proficiencyCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The double, half and round-up boxes share this listener and are told apart by view
            // id.
            if(compoundButton.getId() ==double_skill_checkBox.getId()) {
                double_bonus = isChecked;
            } else if(compoundButton.getId() == half_skill_checkBox.getId()) {
                half_bonus = isChecked;
                if(half_bonus) {
                    round_up_checkBox.setVisibility(View.VISIBLE);
                    // Checking half clears proficiency; because half_bonus is set first, the
                    // skillCheckedChangeListener call that follows sees it and keeps round-up
                    // visible. Unchecking half only hides round-up and leaves round_up as it was.
                    class_skill_checkBox.setChecked(false);
                } else
                    round_up_checkBox.setVisibility(View.INVISIBLE);
            } else if(compoundButton.getId() == round_up_checkBox.getId()) {
                round_up = isChecked;
            }

            updateSkillBonusTotal();
        }
    };

}
