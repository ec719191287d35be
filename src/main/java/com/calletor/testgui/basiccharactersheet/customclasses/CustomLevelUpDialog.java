/*
 * Builds a non-cancellable level-up dialog from the CustomManager held in the customManager field,
 * which is read when the dialog is created. onCreateDialog adds one radio button per class the
 * character already has, plus a Multiclass button. The listener created in the constructor shows
 * the class spinner while Multiclass is checked and hides it otherwise. The Apply button exists
 * only when the character's primary class resolves to a known custom class. It calls
 * levelCharacter, which maps the checked radio id or the spinner position back to a class name and
 * levels that class through the manager, after asking the activity for a backup.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomLevelUpDialog extends DialogFragment {
    CustomManager customManager;
    /**
     * Each class radio button's id is baseID plus that class's index in the character's class
     * list; levelCharacter subtracts baseID again to recover the index.
     */
    final int baseID = 2153;

    RadioGroup levelUp_radioGroup;
    Spinner levelUp_spinner;
    TextView levelUp_textView, primary_textView;
    RadioGroup.OnCheckedChangeListener levelUpListener;
    List<CustomClass> classList = new ArrayList<>();
    Button multiclass_button;
    boolean isLevelable;

    public CustomLevelUpDialog() {
        // Empty constructor required for DialogFragment
        super();
        // The listener dereferences multiclass_button, which is only assigned inside
        // onCreateDialog; it is attached there after that assignment, so it never runs before the
        // button exists.
        levelUpListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i == multiclass_button.getId()) {
                    levelUp_spinner.setVisibility(View.VISIBLE);
                }
                else {
                    levelUp_spinner.setVisibility(View.GONE);
                }
            }
        };

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        View view = getActivity().getLayoutInflater().inflate(R.layout.creation_wizard_level_up_dialog, null);
        builder.setView(view);
        MainActivity activity = ((MainActivity)getActivity());
        getResources();

        levelUp_textView = (TextView) view.findViewById(R.id.level_up_character_textView);
        primary_textView = (TextView) view.findViewById(R.id.primary_prereq_textView);

        levelUp_radioGroup = (RadioGroup)view.findViewById(R.id.level_up_radioGroup);
        levelUp_spinner = (Spinner)view.findViewById(R.id.level_up_class_spinner);

        // This is the default text, kept when the primary class is not a known custom class; it is
        // replaced below when the primary class is found.
        levelUp_textView.setText("This character wasn't made\nusing the Character Wizard");
        boolean prereqs = false;

        // With no manager, the class lists stay empty and isLevelable keeps its false default, so
        // the dialog ends up with only the Cancel button.
        if(customManager != null) {
            classList = customManager.getSortedListOfCustomClasses();
            String primaryClass = customManager.getCharacter().customData.getPrimaryClassName();

            CustomClass primary = customManager.getCustomClassByName(primaryClass);
            if(primary == null) {
                isLevelable = false;
            }
            else {
                isLevelable = true;
                levelUp_textView.setText("Level Up " + customManager.getCharacter().noteList.getNote(15) + "?");
                // prereqs records whether the primary class's multiclass conditions are met; when
                // false, it disables the Multiclass button and shows the prerequisite notice.
                prereqs = primary.multiclassAbilities.areConditionsMet(customManager);
            }

            CustomAdapter classAdapter = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, customManager.getListOfClassNames());
            classAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
            levelUp_spinner.setAdapter(classAdapter);

        }
        else {
            Log.i("Primary", "Custom Manager is Null");
        }

        activity.setType(levelUp_textView,1);
        activity.setType(primary_textView,0);

        if(isLevelable) {
            // Converts 26 dp to pixels for the height of each generated radio button.
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

            int classSize = 0;
            if(customManager != null) {
                classSize = customManager.getCharacter().customData.classList.size();

                // The loop index, not a count of added buttons, forms the id. An entry whose class
                // cannot be resolved leaves a gap in the ids, but every other id still matches its
                // index in customData.classList.
                for(int i = 0; i < classSize; i++) {
                    CustomClass curClass = customManager.getCustomClassByName(customManager.getCharacter().customData.classList.get(i).className);
                    if(curClass != null) {
                        RadioButton radioButton = new RadioButton(view.getContext());
                        radioButton.setId(i + baseID);
                        radioButton.setHeight(h);
                        activity.setType(radioButton, 0);
                        radioButton.setText(curClass.getName());

                        // A class already at or past its maxLevel is still offered, but its label
                        // is red.
                        if(curClass.maxLevel <= customManager.getCharacter().getClassLevel(curClass.name)) {
                            radioButton.setTextColor(Color.RED);
                        }

                        levelUp_radioGroup.addView(radioButton);
                    }
                }
            }

            RadioButton radioButton = new RadioButton(view.getContext());
            // The Multiclass button takes the id after the last class index, e.g. two classes get
            // ids 2153 and 2154, and Multiclass gets 2155.
            radioButton.setId(classSize + baseID);
            radioButton.setHeight(h);
            activity.setType(radioButton, 0);
            radioButton.setText("Multiclass");

            multiclass_button = radioButton;
            levelUp_radioGroup.addView(radioButton);

            // Subtracting classSize from the Multiclass id gives baseID, e.g. 2155 - 2 = 2153, so
            // the button for the character's first class starts checked. The listener is attached
            // only after this call, so this initial check does not change the spinner's
            // visibility.
            levelUp_radioGroup.check(radioButton.getId() - classSize);
            levelUp_radioGroup.setOnCheckedChangeListener(levelUpListener);

            boolean hasAvailableClass = false;
            if(customManager != null) {
                // Preselects the first class in classList that the character does not have yet and
                // whose multiclass conditions are met; assigning classList.size() to i ends the
                // loop. Spinner positions are used as classList indexes here, in getDropDownView
                // and in levelCharacter.
                for(int i = 0; i < classList.size(); i++) {
                    if(!customManager.getCharacter().isClass(classList.get(i).name) && classList.get(i).multiclassAbilities.areConditionsMet(customManager)) {
                        levelUp_spinner.setSelection(i);
                        hasAvailableClass = true;
                        i = classList.size();
                    }
                }
            }
            // Multiclass can be chosen only when some new class qualifies and the primary class
            // also allows multiclassing.
            multiclass_button.setEnabled(hasAvailableClass && prereqs);

            if(!prereqs) {
                primary_textView.setVisibility(View.VISIBLE);
            }

            builder.setPositiveButton(R.string.alert_dialog_apply, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    levelCharacter();
                }
            });
        }

        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelDialog();
            }
        });

        Dialog dialog = builder.create();
        // Both the dialog and the fragment are made non-cancellable, since DialogFragment applies
        // its own cancelable flag to its dialog. Back presses and outside touches then do nothing,
        // and the user must press one of the buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    /**
     * This array adapter over class names draws the closed spinner in a plain sans-serif typeface
     * and marks each drop-down row by whether the class can be taken as a multiclass.
     */
    private class CustomAdapter extends ArrayAdapter<String> {
        Typeface tf;

        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            View v = super.getView(pos, cnvtView, prnt);
            ((TextView)v).setTypeface(tf);
            return v;
        }

        /**
         * A row is ineligible when the character already has the class or its multiclass
         * conditions are not met. Ineligible rows are disabled and made clickable, so the row view
         * takes the tap itself and the spinner does not select it. Eligible rows stay enabled and
         * non-clickable, so the tap reaches the list.
         */
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            View v = super.getDropDownView(position, cnvtView, prnt);
            if(customManager != null) {
                boolean isEligable = true;
                if (customManager.getCharacter().isClass(classList.get(position).name)) {
                    //if already is that class set not enabled
                    isEligable = false;
                }

                if(isEligable && !classList.get(position).multiclassAbilities.areConditionsMet(customManager)) {
                    isEligable = false;
                }

                if(isEligable) {
                    v.setEnabled(true);
                    v.setClickable(false);
                }
                else {
                    v.setEnabled(false);
                    v.setClickable(true);
                }
            }

            return v;
        }
    }

    /**
     * Requests a character backup before changing anything, then levels one class. That is the
     * spinner's class when Multiclass is checked, otherwise the class at index (checked radio id
     * minus baseID) in customData.classList. Out-of-range results, such as -1 when nothing is
     * selected, are ignored.
     */
    private void levelCharacter() {
        CustomManager manager = this.customManager;
        if(manager != null) {
            MainActivity activity = ((MainActivity)getActivity());
            if(activity != null) {
                activity.createCharacterBackup();
            }

            if (levelUp_radioGroup.getCheckedRadioButtonId() == multiclass_button.getId()) {
                int index = levelUp_spinner.getSelectedItemPosition();
                if(index >= 0 && index < classList.size()) {
                    manager.levelUpClass(classList.get(index).name);
                }
            }
            else {
                int pos = levelUp_radioGroup.getCheckedRadioButtonId() - baseID;
                if(pos >= 0 && pos < manager.getCharacter().customData.classList.size()) {
                    manager.levelUpClass(manager.getCharacter().customData.classList.get(pos).className);
                }
            }
        }
    }
    /**
     * Cancel only closes the dialog, since nothing was changed before Apply.
     */
    private void cancelDialog() {
        //Nothing necessary
    }
}
