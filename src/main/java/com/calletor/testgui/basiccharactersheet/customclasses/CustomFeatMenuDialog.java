package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every feat in customManager.feats as a checkbox and lets the user check up to
 * totalSelections of them. customManager, totalSelections, preselected and increaseAbility must be
 * set before the dialog is created.
 */
public class CustomFeatMenuDialog extends DialogFragment {

    CustomManager customManager;

    LinearLayout menu_layout;
    TextView menu_title_textView;
    TextView entry_info_textView;
    /**
     * Checkbox ids are baseID + the feat's index. The touch listener subtracts baseID to find the
     * feat again, so the two must stay in step.
     */
    int baseID = 9224;



    /**
     * Holds a checkbox for every feat, including hidden ones that are never added to the layout.
     * Index i here always matches index i in customManager.feats, and getSelections relies on
     * that.
     */
    List<CheckBox> checkBoxList = new ArrayList<>();
    /**
     * Feats chosen earlier. They are shown checked and disabled, and getSelections leaves them
     * out.
     */
    List<CheckBox> replacementCheckBoxList = new ArrayList<>();
    /**
     * Ineligible entries. They stay disabled when the selection limit is released.
     */
    List<CheckBox> notEligible = new ArrayList<>();
    List<String> previousSelections = new ArrayList<>();

    /**
     * Counts only boxes checked after the listener is attached. Boxes already checked for earlier
     * feats are not counted.
     */
    int chosenEntries = 0;

    int totalSelections = 1;
    List<String> preselected = null;
    boolean increaseAbility = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));


        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_menu_dialog, null);
        builder.setView(view);

        final MainActivity activity = ((MainActivity) getActivity());

        entry_info_textView = view.findViewById(R.id.entry_info_textView);
        menu_layout = view.findViewById(R.id.menu_layout);
        entry_info_textView.setMovementMethod(new ScrollingMovementMethod());

        String title_text = "";

        int dp = 26;
        // Converts 26dp to pixels for each row. At a density of 2.0 this gives 52 px.
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());

        if(customManager != null){
            title_text = "Select Feat";

            //get previous feat selections
            previousSelections = customManager.getCharacter().customData.feats;

            List<CheckBox> preselectedCheckBoxes = new ArrayList<>();

            for(int i = 0; i < customManager.feats.size(); i++){
                //get the checkbox layout object
                CheckBox entry = new CheckBox(view.getContext());
                //set button ID
                entry.setId(baseID + i);
                //set text label
                entry.setText(customManager.feats.get(i).getName());
                //set height
                entry.setHeight(height);
                //if the feat was already chosen, set button checked and disabled
                if(previousSelections.size() > 0 && previousSelections.contains(customManager.feats.get(i).name)){
                    // This happens before the listener is attached, so earlier feats never count
                    // toward chosenEntries.
                    entry.setChecked(true);
                    replacementCheckBoxList.add(entry);
                    entry.setEnabled(false);
                }

                // Only enabled, unchecked entries are collected here. They are checked after the
                // loop instead of now.
                if(preselected != null && preselected.contains(customManager.feats.get(i).name) && entry.isEnabled() && !entry.isChecked()){
                    preselectedCheckBoxes.add(entry);
                }

                entry.setOnCheckedChangeListener(menuCheckedChangeListener);
                entry.setOnTouchListener(menuTouchListener);

                activity.setType(entry, 0);
                //add checkbox to list
                checkBoxList.add(entry);
                //if the feat meets the prerequisites
                if(customManager.feats.get(i).prerequisites.areConditionsMet(customManager)){
                    //add to layout
                    menu_layout.addView(entry);
                }else{
                    //if can be hidden, do so
                    if(customManager.feats.get(i).hideIfNotEligible){
                        //do nothing
                    }else{
                        //disable feat entry
                        entry.setEnabled(false);
                        //set text color as a warning
                        entry.setTextColor(Color.RED);
                        notEligible.add(entry);
                        menu_layout.addView(entry);
                    }
                }
            }

            // Checking only after every box exists means the listener's limit pass reaches all
            // boxes when the limit is hit. If done inside the loop, boxes created later would stay
            // enabled.
            for(int i = 0; i < preselectedCheckBoxes.size(); i++){
                preselectedCheckBoxes.get(i).setChecked(true);
            }
        }

        menu_title_textView = view.findViewById(R.id.menu_title_textView);

        //Set title text
        menu_title_textView.setText(title_text);

        //Set text size
        activity.setType(menu_title_textView, 1);
        activity.setType(entry_info_textView, 0);

        // During character creation the buttons are Next and Back. Otherwise they are OK, plus an
        // optional ability increase button.
        if(customManager != null && customManager.creationManager.creating){
            builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    menuFinished();
                }
            });

            builder.setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    goBack();
                }
            });
        }else{

            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    menuFinished();
                }
            });

            if(increaseAbility){
                builder.setNegativeButton(R.string.alert_dialog_stats, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        chooseAbilityIncrease();
                    }
                });
            }
        }




        Dialog dialog = builder.create();
        // The dialog and the fragment are both made non-cancelable, so only a button can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    private List<String> getSelections(){
        //initialize a list of strings to hold data values for each entry
        List<String> data = new ArrayList<>();

        if(customManager != null){
            //for each entry
            for(int i = checkBoxList.size() - 1; i >= 0; i--){
                //check to see if entry has been selected
                //If so
                if(checkBoxList.get(i).isChecked() && !replacementCheckBoxList.contains(checkBoxList.get(i))){
                    //add data to selections list
                    data.add(customManager.feats.get(i).name);
                }
            }
        }

        return data;
    }

    private void menuFinished(){
        if(customManager != null){
            List<String> data = getSelections();
            customManager.applyCustomFeatMenuSelections(data);
        }
    }

    private void chooseAbilityIncrease(){
        if(customManager != null){
            customManager.showCustomAbilityScoreImprovementDialog();
        }
    }

    private void goBack(){
        if(customManager != null){
            List<String> data = getSelections();

            if(data.size() > 0){
                // Only the first collected selection is handed back to the creation step.
                customManager.creationManager.addFeatMenuSelection(data.get(0), true);
            }
            customManager.goBackToLastCreationStep();
        }
    }

    /**
     * At the limit, all other enabled unchecked boxes are disabled. The count is compared before
     * it is decremented on uncheck, so the re-enable pass runs exactly when the limit had been
     * reached. Ineligible boxes stay disabled. Boxes for earlier feats are checked, so they are
     * skipped.
     */
    private CompoundButton.OnCheckedChangeListener menuCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //if selection was checked
            if(isChecked){

                //Increase number of chosen entries
                chosenEntries = chosenEntries + 1;

                //if the selection limit is reached
                if(chosenEntries == totalSelections){
                    //for each entry
                    for(int i = 0; i < checkBoxList.size(); i++){
                        //if the checkbox is not checked (has not been selected)
                        if(!checkBoxList.get(i).isChecked() && checkBoxList.get(i).isEnabled()){
                            //disable the checkbox
                            checkBoxList.get(i).setEnabled(false);
                        }
                    }
                }
            }else{

                //if the selection limit is reached
                if(chosenEntries == totalSelections){

                    //for each entry
                    for(int i = 0; i < checkBoxList.size(); i++){
                        //if the checkbox is not checked (has not been selected) and has been disabled
                        if(!checkBoxList.get(i).isChecked() && !checkBoxList.get(i).isEnabled() && !notEligible.contains(checkBoxList.get(i))){
                            //enable the checkbox
                            checkBoxList.get(i).setEnabled(true);
                        }
                    }
                }

                //Decrease number of chosen entries
                chosenEntries = chosenEntries - 1;
            }
        }
    };

    /**
     * Shows the preview text of the touched feat. Returning false lets the touch still toggle the
     * checkbox.
     */
    private View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //Get button ID
            int buttonId = v.getId();
            //Calculate relative ID (index in feats list)
            int index = buttonId - baseID;

            if(customManager != null && customManager.feats.size() > index){
                //Set entry info textView's text to the preview text for the given feat
                entry_info_textView.setText(customManager.feats.get(index).previewText.getString(customManager));
            }

            //return false, don't consume event
            return false;
        }
    };
}
