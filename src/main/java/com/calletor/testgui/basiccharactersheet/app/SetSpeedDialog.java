/*
 * Builds a dialog for editing base speed, a misc speed modifier and a movement mode, and shows
 * their sum on a button as the user types. onCreateDialog copies the three values from allData,
 * selects the radio button for the stored mode across two radio groups, and then attaches
 * listeners. The text watchers re-parse their field and redraw the sum, while the radio listeners
 * keep only one button checked across both groups and set movement_mode. The OK button's
 * changeSpeed writes the values back, flags saveToDB and refreshes the defense view.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetSpeedDialog extends DialogFragment {

    int base_speed;
    int speed_misc_mod;
    String movement_mode;
    /**
     * Holds the view id of the selected radio button, not an index.
     */
    int movement_radio;

    EditText base_speed_change_text;
    EditText speed_misc_change_text;

    /**
     * The button only displays base plus misc speed; this class sets no click listener on it.
     */
    Button speedButton;
    TextView speedText;

    TextView speed_label_textView;
    TextView misc_label_textView;

    RadioGroup speedFirstRadioGroup;
    RadioGroup speedSecondRadioGroup;

    RadioButton walkRadio;
    RadioButton flyRadio;
    RadioButton swimRadio;
    RadioButton burrowRadio;
    RadioButton climbRadio;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.set_speed_dialog, null);
        builder.setView(view);

        MainActivity activity = (MainActivity) getActivity();
        base_speed_change_text = (EditText) view.findViewById(R.id.basespeed_editText);
        speed_misc_change_text = (EditText) view.findViewById(R.id.miscspeed_editText);
        speedButton = (Button) view.findViewById(R.id.speed_btn);

        speedFirstRadioGroup = (RadioGroup) view.findViewById(R.id.speed_first_radio_group);
        speedSecondRadioGroup = (RadioGroup) view.findViewById(R.id.speed_second_radio_group);
        walkRadio = (RadioButton) view.findViewById(R.id.walkspeed_radio);
        flyRadio = (RadioButton) view.findViewById(R.id.flyspeed_radio);
        swimRadio = (RadioButton) view.findViewById(R.id.swimspeed_radio);
        burrowRadio = (RadioButton) view.findViewById((R.id.burrowspeed_radio));
        climbRadio = (RadioButton) view.findViewById(R.id.climbspeed_radio);

        speedText = (TextView) view.findViewById(R.id.speed_text);
        speed_label_textView = (TextView) view.findViewById(R.id.speed_label_textView);
        misc_label_textView = (TextView) view.findViewById(R.id.misc_label_textView);

        activity.setType(speed_label_textView,0);
        activity.setType(misc_label_textView, 0);
        activity.setType(base_speed_change_text,0);
        activity.setType(speed_misc_change_text, 0);
        activity.setType(speedButton,0);

        activity.setType(walkRadio,0);
        activity.setType(flyRadio,0);
        activity.setType(swimRadio,0);
        activity.setType(burrowRadio,0);
        activity.setType(climbRadio,0);
        activity.setType(speedText,0);

        base_speed = activity.allData.baseSpeed;
        speed_misc_mod = activity.allData.speedMiscMod;
        movement_mode = activity.allData.movementMode;

        base_speed_change_text.setText(Integer.toString(base_speed));
        speed_misc_change_text.setText(Integer.toString(speed_misc_mod));
        speedText.setText(movement_mode);

        // Any stored mode other than Climb, Burrow, Swim or Fly, including "Speed", selects walk;
        // the first group's listener writes "Speed" for walk, so a walk choice round-trips as
        // "Speed".
        if(movement_mode.equals("Climb")) {
            movement_radio = climbRadio.getId();
        } else if(movement_mode.equals("Burrow")) {
            movement_radio = burrowRadio.getId();
        } else if(movement_mode.equals("Swim")) {
            movement_radio = swimRadio.getId();
        } else if(movement_mode.equals("Fly")) {
            movement_radio = flyRadio.getId();
        } else {
            movement_radio = walkRadio.getId();
        }

        // Climb and Burrow sit in the second group and the rest in the first; the other group is
        // cleared with check(-1) so that only one button is selected. This runs before the
        // listeners are attached, so setup does not rewrite movement_mode.
        if(movement_mode.equals("Climb") || movement_mode.equals("Burrow")) {
            speedFirstRadioGroup.check(-1);
            speedSecondRadioGroup.check(movement_radio);
        } else {
            speedSecondRadioGroup.check(-1);
            speedFirstRadioGroup.check(movement_radio);
        }

        updateSpeedButton();

        base_speed_change_text.addTextChangedListener(dexModChangeListener);
        speed_misc_change_text.addTextChangedListener(miscModChangeListener);

        speedFirstRadioGroup.setOnCheckedChangeListener(speedFirstRadioChangeListener);
        speedSecondRadioGroup.setOnCheckedChangeListener(speedSecondRadioChangeListener);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                changeSpeed();
            }
        });

        return builder.create();
    }

    /**
     * For example, base 30 and misc 10 show "40"; nothing is stored until OK is pressed.
     */
    private void updateSpeedButton() {
        int total_bonus;
        total_bonus = base_speed + speed_misc_mod;
        speedButton.setText(Integer.toString(total_bonus));
    }

    private void changeSpeed() {
        MainActivity activity = (MainActivity) getActivity();
        activity.allData.baseSpeed = base_speed;
        activity.allData.speedMiscMod = speed_misc_mod;
        activity.allData.movementMode = movement_mode;
        // Sets bit 0x20 in saveToDB with OR, keeping bits set elsewhere, such as the proficiency
        // dialog's 0x40.
        activity.allData.saveToDB = activity.allData.saveToDB | 0x20;
        activity.updateDefenseFragment(true);
    }
    
    /**
     * Despite its name, this watcher parses the base speed field; empty or non-numeric text sets
     * base_speed to 0 before the sum is redrawn.
     */
    private TextWatcher dexModChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                base_speed = Integer.parseInt(charSequence.toString());
            } catch (NumberFormatException e) {
                base_speed = 0;
            }

            updateSpeedButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }


    };
    /**
     * Uses the same parsing for the misc modifier, so a cleared field counts as 0.
     */
    private TextWatcher miscModChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                speed_misc_mod = Integer.parseInt(charSequence.toString());
            } catch (NumberFormatException e) {
                speed_misc_mod = 0;
            }

            updateSpeedButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }


    };

    // radio groups to choose between movement modes on screen
    private RadioGroup.OnCheckedChangeListener speedFirstRadioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // The i != -1 guard makes this listener ignore clears, including the check(-1) the
            // other group's listener issues when a button there is chosen. Selecting in one group
            // therefore clears the other without looping back.
            if(i != -1) {
                speedSecondRadioGroup.check(-1);
                movement_radio = i;
                speedFirstRadioGroup.check(movement_radio);

                if(movement_radio == swimRadio.getId()) {
                    movement_mode = "Swim";
                } else if(movement_radio == flyRadio.getId()) {
                    movement_mode = "Fly";
                } else {
                    // Any id other than swim or fly, such as walk, is stored as "Speed".
                    movement_mode = "Speed";
                }

                speedText.setText(movement_mode);
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener speedSecondRadioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Mirrors the first group's listener for Climb and Burrow; any id other than climb
            // maps to "Burrow".
            if(i != -1) {
                speedFirstRadioGroup.check(-1);
                movement_radio = i;
                speedSecondRadioGroup.check(movement_radio);

                if(movement_radio == climbRadio.getId()) {
                    movement_mode = "Climb";
                } else {
                    movement_mode = "Burrow";
                }

                speedText.setText(movement_mode);
            }
        }
    };


}
