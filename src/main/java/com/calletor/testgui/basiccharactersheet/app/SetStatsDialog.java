/*
 * Builds a dialog for editing the six ability scores, their saving-throw checkboxes, six per-save
 * bonuses and one spinner choice, all read from activity.allData.abilityScores on the host
 * MainActivity. onCreateDialog finds the views and fills them from the stored data. Only after
 * that does it attach one shared TextWatcher, which copies each typed number into the int fields.
 * The checkboxes and the spinner are not tracked while the dialog is open; they are read only when
 * OK is pressed. Nothing is stored until then, when changeStats pushes everything into
 * abilityScores and asks the activity to refresh.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetStatsDialog extends DialogFragment {
    /**
     * Working copies of the scores in Str, Dex, Con, Int, Wis, Cha order, which matches indices 0
     * to 5 of getScore, getSave and setAllScores; the TextWatcher keeps them in step with the edit
     * fields.
     */
    int str_score, dex_score, con_score, int_score, wis_score, cha_score;
    /**
     * Replaced in onCreateDialog by a clone of the stored bonuses, so this initial array is not
     * what changeStats saves.
     */
    int[] save_bonus = new int[6];
    /**
     * Holds the stored spinner position at open time; changeStats reads the spinner itself rather
     * than this field.
     */
    int protection_ability;
    /**
     * Filled by the lookup loop in onCreateDialog; index i holds the field for save bonus i + 1.
     */
    EditText[] save_bonus_editText = new EditText[6];
    EditText str_score_editText, dex_score_editText, con_score_editText, int_score_editText,
            wis_score_editText, cha_score_editText;
    CheckBox str_save_checkBox, dex_save_checkBox, con_save_checkBox, int_save_checkBox,
            wis_save_checkBox, cha_save_checkBox;
    Spinner protection_aura_spinner;
    TextView[] score_textView = new TextView[6];
    TextView[] bonus_textView = new TextView[6];
    TextView save_label_textView, save_bonus_label_textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The themed wrapper makes the dialog use the CharacterDialog style instead of the
        // activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.set_stats_dialog, null);
        builder.setView(view);

        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        final MainActivity activity = (MainActivity) getActivity();

        str_score_editText = (EditText) view.findViewById(R.id.str_score_editText);
        dex_score_editText = (EditText) view.findViewById(R.id.dex_score_editText);
        con_score_editText = (EditText) view.findViewById(R.id.con_score_editText);
        int_score_editText = (EditText) view.findViewById(R.id.int_score_editText);
        wis_score_editText = (EditText) view.findViewById(R.id.wis_score_editText);
        cha_score_editText = (EditText) view.findViewById(R.id.cha_score_editText);
        str_save_checkBox = (CheckBox) view.findViewById(R.id.str_save_checkBox);
        dex_save_checkBox = (CheckBox) view.findViewById(R.id.dex_save_checkBox);
        con_save_checkBox = (CheckBox) view.findViewById(R.id.con_save_checkBox);
        int_save_checkBox = (CheckBox) view.findViewById(R.id.int_save_checkBox);
        wis_save_checkBox = (CheckBox) view.findViewById(R.id.wis_save_checkBox);
        cha_save_checkBox = (CheckBox) view.findViewById(R.id.cha_save_checkBox);


        // Passing 0 as the text view id makes ArrayAdapter treat the whole item layout as the
        // TextView, which CustomAdapter.getView relies on when it casts the row.
        ArrayAdapter<CharSequence> extra_adapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, 0);
        extra_adapter.addAll(getResources().getTextArray(R.array.extra_ability_array));
        extra_adapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
        protection_aura_spinner = (Spinner) view.findViewById(R.id.protection_aura_spinner);
        protection_aura_spinner.setAdapter(extra_adapter);

        save_label_textView = (TextView) view.findViewById(R.id.save_label_textView);
        save_bonus_label_textView = (TextView) view.findViewById(R.id.save_bonus_label_textView);

        // Views are looked up by built names; for example i = 0 gives score1_textView,
        // bonus1_textView and save_bonus1_editText, so the layout ids must follow that 1-to-6
        // numbering.
        for (int i = 0; i < 6; i++) {
            int score_textView_id = getResources().getIdentifier("score" + Integer.toString(i + 1) + "_textView",
                    "id", getActivity().getPackageName());
            score_textView[i] = (TextView) view.findViewById(score_textView_id);
            activity.setType(score_textView[i], 0);

            int bonus_textView_id = getResources().getIdentifier("bonus" + Integer.toString(i + 1) + "_textView",
                    "id", getActivity().getPackageName());
            bonus_textView[i] = (TextView) view.findViewById(bonus_textView_id);
            activity.setType(bonus_textView[i], 0);

            int save_bonus_editText_id = getResources().getIdentifier("save_bonus" + Integer.toString(i + 1) + "_editText",
                    "id", getActivity().getPackageName());
            save_bonus_editText[i] = (EditText) view.findViewById(save_bonus_editText_id);
            activity.setType(save_bonus_editText[i], 0);
        }

        activity.setType(save_label_textView, 1);
        activity.setType(save_bonus_label_textView, 1);

        activity.setType(str_score_editText, 0);
        activity.setType(dex_score_editText, 0);
        activity.setType(con_score_editText, 0);
        activity.setType(int_score_editText, 0);
        activity.setType(wis_score_editText, 0);
        activity.setType(cha_score_editText, 0);

        activity.setType(str_save_checkBox, 0);
        activity.setType(dex_save_checkBox, 0);
        activity.setType(con_save_checkBox, 0);
        activity.setType(int_save_checkBox, 0);
        activity.setType(wis_save_checkBox, 0);
        activity.setType(cha_save_checkBox, 0);


        // Set score value fields
        str_score = activity.allData.abilityScores.getScore(0);
        dex_score = activity.allData.abilityScores.getScore(1);
        con_score = activity.allData.abilityScores.getScore(2);
        int_score = activity.allData.abilityScores.getScore(3);
        wis_score = activity.allData.abilityScores.getScore(4);
        cha_score = activity.allData.abilityScores.getScore(5);

        // Set save bonus fields (a copy, so typing changes nothing until OK)
        save_bonus = activity.allData.abilityScores.getAllBonus().clone();
        // Each save bonus field shows the copied value, so index 0 shows the Str bonus, and so on.
        for (int i = 0; i < 6; i++) {
            save_bonus_editText[i].setText(Integer.toString(save_bonus[i]));
        }

        // protection for allies value:
        protection_ability = activity.allData.abilityScores.getAbilityToAllSaves();
        // The stored value is used directly as a spinner position, so it must lie within the
        // length of extra_ability_array.
        protection_aura_spinner.setSelection(protection_ability);

        // Set score fields
        str_score_editText.setText(Integer.toString(str_score));
        dex_score_editText.setText(Integer.toString(dex_score));
        con_score_editText.setText(Integer.toString(con_score));
        int_score_editText.setText(Integer.toString(int_score));
        wis_score_editText.setText(Integer.toString(wis_score));
        cha_score_editText.setText(Integer.toString(cha_score));

        // Add in the TextWatcher
        str_score_editText.addTextChangedListener(allStatsChangeListener);
        dex_score_editText.addTextChangedListener(allStatsChangeListener);
        con_score_editText.addTextChangedListener(allStatsChangeListener);
        int_score_editText.addTextChangedListener(allStatsChangeListener);
        wis_score_editText.addTextChangedListener(allStatsChangeListener);
        cha_score_editText.addTextChangedListener(allStatsChangeListener);
        // Listeners are attached only after every setText above, so filling the fields does not
        // run through onTextChanged; all twelve fields share this one watcher, which works out the
        // source field from the text alone.
        for (int i = 0; i < 6; i++) {
                save_bonus_editText[i].addTextChangedListener(allStatsChangeListener);
        }


        // Saving throw proficiency
        str_save_checkBox.setChecked(activity.allData.abilityScores.getSave(0));
        dex_save_checkBox.setChecked(activity.allData.abilityScores.getSave(1));
        con_save_checkBox.setChecked(activity.allData.abilityScores.getSave(2));
        int_save_checkBox.setChecked(activity.allData.abilityScores.getSave(3));
        wis_save_checkBox.setChecked(activity.allData.abilityScores.getSave(4));
        cha_save_checkBox.setChecked(activity.allData.abilityScores.getSave(5));

        // Only a positive button is set, so closing the dialog any other way skips changeStats and
        // leaves the stored data unchanged.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                changeStats();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }


    /**
     * Shared by the six score fields and the six save bonus fields; only onTextChanged does work.
     */
    private TextWatcher allStatsChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or non-numeric text, such as an empty field while clearing it or a lone "-",
            // leaves temp at 0, so that field is recorded as 0; "12" records 12 and "-2" records
            // -2.
            int temp = 0;
            try {
                temp = Integer.parseInt(s.toString());
            } catch (NumberFormatException e) {
            }
            // The watcher receives only the text, not the view, so it compares hash codes against
            // each field's current text; score fields are tried in Str-to-Cha order and the first
            // match wins.
            if (s.hashCode() == str_score_editText.getText().hashCode()) {
                str_score = temp;
            }
            else if (s.hashCode() == dex_score_editText.getText().hashCode()) {
                dex_score = temp;
            }
            else if (s.hashCode() == con_score_editText.getText().hashCode()) {
                con_score = temp;
            }
            else if (s.hashCode() == int_score_editText.getText().hashCode()) {
                int_score = temp;
            }
            else if (s.hashCode() == wis_score_editText.getText().hashCode()) {
                wis_score = temp;
            }
            else if (s.hashCode() == cha_score_editText.getText().hashCode()) {
                cha_score = temp;
            }
            else {
                // Save bonus fields are checked only when no score field matched; the loop does
                // not stop early, so every bonus field whose hash matches gets the value.
                for (int i = 0; i < 6; i++) {
                    if (s.hashCode() == save_bonus_editText[i].getText().hashCode()) {
                            save_bonus[i] = temp;
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Runs on OK and writes the working values, the checkbox states and the spinner position into
     * abilityScores, then triggers one refresh.
     */
    private void changeStats() {
        MainActivity activity = (MainActivity) getActivity();

        // The array order must match indices 0 to 5 used by getScore when the dialog was filled.
        int[] scores = {str_score, dex_score, con_score, int_score, wis_score, cha_score};
        activity.allData.abilityScores.setAllScores(scores);

        activity.allData.abilityScores.setSave(0, str_save_checkBox.isChecked());
        activity.allData.abilityScores.setSave(1, dex_save_checkBox.isChecked());
        activity.allData.abilityScores.setSave(2, con_save_checkBox.isChecked());
        activity.allData.abilityScores.setSave(3, int_save_checkBox.isChecked());
        activity.allData.abilityScores.setSave(4, wis_save_checkBox.isChecked());
        activity.allData.abilityScores.setSave(5, cha_save_checkBox.isChecked());

        // Passes the working array, which began as the clone taken at open time and was updated by
        // the watcher.
        activity.allData.abilityScores.setAllBonus(save_bonus);


        // The position is read at click time, so any spinner change made in the dialog is saved.
        activity.allData.abilityScores.setAbilityToAllSaves(protection_aura_spinner.getSelectedItemPosition());

        // Called after every setter so the activity redraws from the fully updated data.
        activity.updateStats();
    }

    /**
     * Spinner adapter that switches the shown item to a plain sans-serif typeface.
     */
    private class CustomAdapter extends ArrayAdapter<CharSequence> {
        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Only the collapsed spinner view gets this typeface; drop-down rows come from
            // getDropDownView, which is not overridden here.
            Typeface externalFont = Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL);
            ((TextView) view).setTypeface(externalFont);
            return view;
        }
    }
}
