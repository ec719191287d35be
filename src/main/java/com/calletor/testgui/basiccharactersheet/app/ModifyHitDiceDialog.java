/*
 * Lets the user spend or regain hit dice in up to four pools, each shown as a radio button
 * labelled with its remaining count, "d" and its size, such as "2d6". It copies the sizes, totals
 * and remaining counts from allData.hitDiceList into three parallel arrays. The use and regain
 * buttons step the selected pool's remaining count by one, between 0 and its total, and enable or
 * disable themselves at the ends. The edits stay in the local current array until OK, when
 * modifyHitDice writes back each changed pool and refreshes the defense fragment.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class ModifyHitDiceDialog extends DialogFragment {
    TextView hit_dice_title_textView;
    Button use_button;
    Button regain_button;
    RadioButton[] die_size_radioButton = new RadioButton[4];
    RadioGroup hit_dice_radioGroup;

    /**
     * Replaced in onCreateDialog by the arrays from hitDiceList; index i in each array refers to
     * the same pool.
     */
    int[] size = {6, 6, 6, 6};
    int[] current = {0, 0, 0, 0};
    int[] max = {0, 0, 0, 0};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        // get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.modify_hit_dice_dialog, null);

        builder.setView(layout);
        final MainActivity activity = (MainActivity) getActivity();

        // Link all the layout elements
        hit_dice_radioGroup = (RadioGroup) layout.findViewById(R.id.select_hit_die_size_radioGroup);
        use_button = (Button) layout.findViewById(R.id.use_hit_die_button);
        regain_button = (Button) layout.findViewById(R.id.regain_hit_die_button);
        die_size_radioButton[0] = (RadioButton) layout.findViewById(R.id.hit_die_size1_radio);
        die_size_radioButton[1] = (RadioButton) layout.findViewById(R.id.hit_die_size2_radio);
        die_size_radioButton[2] = (RadioButton) layout.findViewById(R.id.hit_die_size3_radio);
        die_size_radioButton[3] = (RadioButton) layout.findViewById(R.id.hit_die_size4_radio);
        hit_dice_title_textView = (TextView) layout.findViewById(R.id.modify_hit_dice_title_textView);

        // Setting all the font types
        activity.setType(hit_dice_title_textView, 1);
        activity.setType(use_button, 0);
        activity.setType(regain_button, 0);
        for(int i = 0; i < 4; i++) activity.setType(die_size_radioButton[i], 0);

        // Set tags to determine if subtracting or adding to the result
        use_button.setTag(-1);
        regain_button.setTag(1);


        use_button.setOnClickListener(changeDiceListener);
        regain_button.setOnClickListener(changeDiceListener);
        hit_dice_radioGroup.setOnCheckedChangeListener(selectDieSizeListener);

        size = activity.allData.hitDiceList.getAllSizes();  // vector size 4 { 6, 0, 0, 0} for example
        max = activity.allData.hitDiceList.getAllNumbers(); // { 4, 0, 0, 0}
        current = activity.allData.hitDiceList.getAllRemaining(); // {2, 0, 0, 0}

        // Initialize data
        for(int i = 0; i < 4; i++){
            // Only the first count() pools exist; their buttons get labels and the rest are
            // hidden, so a hidden index is never selected.
            if(i < activity.allData.hitDiceList.count()){ // Verify index of buttons within the current max number of hit dice pools
                die_size_radioButton[i].setText(Integer.toString(current[i]) + "d" + Integer.toString(size[i]));
            }
            else{
                die_size_radioButton[i].setVisibility(View.GONE); // Hide extra radio buttons
            }
        }
        // The listener is attached and the arrays are loaded above, so if this changes the
        // selection, the listener sets the buttons from pool 0's loaded counts.
        hit_dice_radioGroup.check(die_size_radioButton[0].getId()); // default to first option

        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        modifyHitDice();
                    }
                });
        Dialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    View.OnClickListener changeDiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast unboxes the Integer tag set in onCreateDialog.
            int multiplier = (int) v.getTag(); // Multiplier interprets if should be subtracting or adding
            // Index of the checked radio button
            int index = hit_dice_radioGroup.indexOfChild(hit_dice_radioGroup.findViewById(hit_dice_radioGroup.getCheckedRadioButtonId()));
            int new_value = current[index] + multiplier;
            // Clamped to the range 0 to max: with 1 remaining, use gives 0 and disables use; with
            // 3 of 4, regain gives 4 and disables regain.
            if(new_value <= 0)
            {
                new_value = 0;
                use_button.setEnabled(false); // Disable this button immediately
            }
            else if(new_value >= max[index]){
                new_value = max[index];
                regain_button.setEnabled(false); // Disable this button immediately
            }
            // Re-enable this button if it was disabled
            if(multiplier < 0){
                if(!regain_button.isEnabled()){
                    regain_button.setEnabled(true);
                }
            }
            else{
                if(!use_button.isEnabled()){
                    use_button.setEnabled(true);
                }
            }
            current[index] = new_value;
            updateHitDieRadio(index); // Updates the selected radio button
        }
    };

    public void updateHitDieRadio(int index){
        die_size_radioButton[index].setText(Integer.toString(current[index]) + "d" + Integer.toString(size[index]));
    }

    private RadioGroup.OnCheckedChangeListener selectDieSizeListener = new RadioGroup.OnCheckedChangeListener() {
        // Listener for when radio button selected to use hit die size
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching pools recomputes both buttons from the new pool, since limits reached on
            // one pool do not apply to another.
            int index = hit_dice_radioGroup.indexOfChild(hit_dice_radioGroup.findViewById(checkedId));
            // Enable the buttons according to the selected pool
            use_button.setEnabled(current[index] > 0);
            regain_button.setEnabled(current[index] < max[index]);
        }
    };

    private void modifyHitDice(){
        MainActivity activity = (MainActivity) getActivity();
        // Writes only pools whose remaining count changed, and only the first count() pools.
        for(int i = 0; i < activity.allData.hitDiceList.count(); i++){
            if(activity.allData.hitDiceList.getRemaining(i) != current[i]){
                activity.allData.hitDiceList.setRemaining(i, current[i]);
            }
        }
        // Called after the writes, so the refresh runs with the new counts already in allData.
        activity.updateDefenseFragment(true);
    }

}
