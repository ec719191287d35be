/*
 * Shows a feature menu as a non-cancellable dialog and hands the chosen entries to a
 * CustomManager. It uses the customManager and menuData fields, and the optional preselected and
 * prereplaced lists, as they stand when the dialog is created. Entries from the menu and from the
 * manager are merged and sorted by name, then shown as radio buttons in single-selection mode or
 * as check boxes otherwise. In check box mode, entries the character picked earlier start checked
 * and may be unchecked up to the replacement count. The listeners count new picks against the
 * selection count and disable or re-enable boxes at each limit. The chosen and replaced names are
 * read back through view ids, then applied by the manager on OK or Next, or stored with the
 * creation manager on Back.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomMenuDialog extends DialogFragment {
    CustomManager customManager;
    CustomFeature.CustomMenu menuData;
    List<CustomFeature.CustomMenuEntry> entryList;
    /**
     * Each generated button gets the id baseID plus its entry's index in the sorted entryList; the
     * listeners and readers subtract baseID to find that entry again.
     */
    int baseID = 5251;
    TextView menu_title_textView, entry_info_textView;
    LinearLayout menu_layout;
    /**
     * checkBoxList holds one box for each entry, in entryList order, including boxes never added
     * to the layout, so its indexes match entryList. replacementCheckBoxList holds the boxes of
     * earlier choices. notEligible holds displayed boxes whose prerequisites fail, so the
     * re-enabling at the selection limit skips them.
     */
    List<CheckBox> checkBoxList = new ArrayList<>(), replacementCheckBoxList = new ArrayList<>(), notEligible = new ArrayList<>();
    List<String> previousSelections = new ArrayList<>();

    RadioGroup menu_radioGroup;

    /**
     * chosenEntries is the net count of check changes made after the listeners are attached, so
     * earlier choices checked during setup do not count; unchecking one of them drives it below
     * zero and frees an extra pick. replacementsChanged counts earlier choices that are currently
     * unchecked.
     */
    int chosenEntries = 0, totalSelections = 1, replacements = 0, replacementsChanged = 0;
    boolean singleSelectionMode = false;

    List<String> preselected = null, prereplaced = null;

    private View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false lets the check box still handle the touch and toggle, after the
            // preview text has been updated.
            int pos = view.getId() - baseID;
            if(entryList.size() > pos) {
                entry_info_textView.setText(entryList.get(pos).previewText.getString(customManager));
            }
            return false;
        }
    };

    private CompoundButton.OnCheckedChangeListener menuCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean b) {

            int pos = button.getId() - baseID;

            // Worked example with totalSelections 1 and replacements 1. Unchecking earlier choice
            // A gives chosenEntries -1 and replacementsChanged 1, which equals replacements, so
            // the other checked earlier choices are disabled. Checking B gives 0. Checking C gives
            // 1, equal to totalSelections, so every other unchecked enabled box, A included, is
            // disabled.
            if (b) {
                chosenEntries++;
                if (chosenEntries == totalSelections) {
                    for (int i = 0; i < checkBoxList.size(); i++) {
                        if (!checkBoxList.get(i).isChecked() && checkBoxList.get(i).isEnabled()) {
                            checkBoxList.get(i).setEnabled(false);
                        }
                    }
                }

                // Rechecking an earlier choice gives back one replacement. If the replacement
                // limit had been reached, the checked earlier choices that were disabled then are
                // enabled again before the count drops.
                if(replacementCheckBoxList.contains(button)) {
                    if (replacementsChanged == replacements) {
                        //Re-enable checked replacement options
                        for (int i = 0; i < replacementCheckBoxList.size(); i++) {
                            if (replacementCheckBoxList.get(i).isChecked() && !replacementCheckBoxList.get(i).isEnabled()) {
                                replacementCheckBoxList.get(i).setEnabled(true);
                            }
                        }
                    }
                    replacementsChanged--;
                }
            } else {
                // The limit test runs before the decrement, so boxes are re-enabled only when the
                // count was exactly at the limit.
                if (chosenEntries == totalSelections) {
                    for (int i = 0; i < checkBoxList.size(); i++) {
                        if (!checkBoxList.get(i).isChecked() && !checkBoxList.get(i).isEnabled() && !notEligible.contains(checkBoxList.get(i))) {
                            checkBoxList.get(i).setEnabled(true);
                        }
                    }

                }
                chosenEntries--;

                // Unchecking an earlier choice uses one replacement; once all replacements are
                // used, the earlier choices still checked are disabled so no more can be dropped.
                if(replacementCheckBoxList.contains(button)) {
                    replacementsChanged++;
                    if (replacementsChanged == replacements) {
                        for (int i = 0; i < replacementCheckBoxList.size(); i++) {
                            if (replacementCheckBoxList.get(i).isChecked() && replacementCheckBoxList.get(i).isEnabled()) {
                                replacementCheckBoxList.get(i).setEnabled(false);
                            }
                        }
                    }
                }
            }

        }

    };

    /**
     * This listener is attached only in single-selection mode, and only when the preview text is
     * shown.
     */
    RadioGroup.OnCheckedChangeListener menuRadioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int pos = checkedId - baseID;
            if (entryList.size() > pos) {
                entry_info_textView.setText(entryList.get(pos).previewText.getString(customManager));
            }
        }
    };

    public CustomMenuDialog() {
        // Empty constructor required for DialogFragment
        super();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_menu_dialog, null);
        builder.setView(view);
        MainActivity activity = ((MainActivity)getActivity());

        entry_info_textView = (TextView) view.findViewById(R.id.entry_info_textView);
        menu_layout = (LinearLayout) view.findViewById(R.id.menu_layout);
        menu_radioGroup = (RadioGroup)view.findViewById(R.id.menu_radio_group);

        entry_info_textView.setMovementMethod(new ScrollingMovementMethod());
        entryList = new ArrayList<>();

        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

        String title = "";
        String subtitle = "";
        // Without menuData or a manager, the dialog shows an empty list with the default counts,
        // so the subtitle reads "Select 1".
        if(menuData != null && customManager != null) {
            singleSelectionMode = menuData.singleSelection;

            // Each stored feature change of the menu is applied through the manager every time the
            // dialog is built, before the counts and entries are read.
            for(int i = 0; i < menuData.storeString.size(); i++) {
                menuData.storeString.get(i).performFeatureChange(customManager);
            }

            // For a shared class feature menu, the manager derives the counts from the menu's
            // values; otherwise the menu's values are used directly.
            if(menuData.sharedClassFeatureMenu) {
                totalSelections = customManager.getMenuSelectionCount(menuData.selections);
                replacements = customManager.getMenuReplacementCount(menuData.replacements);
            }
            else {
                totalSelections = menuData.selections;
                replacements = menuData.replacements;
            }

            title = menuData.text;

            if(menuData.hidePreviewText) {
                entry_info_textView.setVisibility(View.GONE);
            }

            // Earlier choices are looked up by the lower-cased menu name; a menu with an empty
            // name never has earlier choices.
            if(!menuData.name.isEmpty() && customManager.getCharacter().customData.menuSelections.containsKey(menuData.name.toLowerCase())) {
                previousSelections = customManager.getCharacter().customData.menuSelections.get(menuData.name.toLowerCase());
            }

            List<CheckBox> preselectedBoxes = new ArrayList<>(), unpreselectedBoxes = new ArrayList<>();
            entryList.addAll(menuData.entries);

            Log.i("CUSTOM JSON", "Entry Check");
            // The manager's entries for this menu name are merged in before any button is made, so
            // ids follow the final sorted order.
            List<CustomFeature.CustomMenuEntry> other = customManager.getMenuEntryListForMenu(menuData.name);
            Log.i("CUSTOM JSON", "Entry Count: " + other.size());

            mergeEntryLists(other);

            if(singleSelectionMode) {
                //use radio buttons
                menu_layout.setVisibility(View.GONE);
                menu_radioGroup.setVisibility(View.VISIBLE);

                // With no preselected match the first eligible entry is checked; with several
                // matches the last one wins.
                int selectionID = -1;
                for(int i = 0; i < entryList.size(); i++) {

                    RadioButton curButton = new RadioButton(view.getContext());
                    curButton.setId(baseID + i);
                    curButton.setText(entryList.get(i).getName());
                    curButton.setHeight(h);

                    activity.setType(curButton, 0);

                    // Unmet prerequisites either hide the entry or show it disabled in red, as
                    // with the check boxes below.
                    boolean eligible = entryList.get(i).prerequisites.areConditionsMet(customManager);
                    if (eligible || !entryList.get(i).hideIfNotEligible) {
                        menu_radioGroup.addView(curButton);
                    }
                    if (!eligible) {
                        curButton.setEnabled(false);
                        curButton.setTextColor(Color.RED);
                    }
                    //pre-select selected entries here
                    else if(selectionID == -1 || (preselected != null && preselected.contains(entryList.get(i).name))) {
                        selectionID = baseID + i;
                    }

                }

                //Set listeners
                if(!menuData.hidePreviewText) {
                    menu_radioGroup.setOnCheckedChangeListener(menuRadioChangeListener);
                }
                // The listener is attached before this call, so the initial check already shows
                // the chosen entry's preview.
                menu_radioGroup.check(selectionID);
            }
            else {
                for (int i = 0; i < entryList.size(); i++) {
                    CheckBox curBox = new CheckBox(view.getContext());
                    curBox.setId(baseID + i);
                    curBox.setText(entryList.get(i).getName());
                    curBox.setHeight(h);

                    //Configure check boxes here
                    if (previousSelections.size() > 0) {
                        // Earlier choices start checked, shown in blue, and are tracked as
                        // replacements. With no replacements allowed they are locked checked;
                        // otherwise those named in prereplaced are queued to be unchecked once
                        // setup ends. When earlier choices exist and totalSelections is 0, every
                        // other box is disabled, so the user can only swap.
                        if (previousSelections.contains(entryList.get(i).name)) {
                            //Is a previously selected option
                            curBox.setChecked(true);

                            replacementCheckBoxList.add(curBox);
                            curBox.setTextColor(Color.BLUE);

                            if(replacements <= 0) {
                                curBox.setEnabled(false);
                            }
                            else {
                                if(prereplaced != null && prereplaced.contains(entryList.get(i).name)) {
                                    unpreselectedBoxes.add(curBox);
                                }
                            }

                        } else if (totalSelections == 0) {
                            //not enabled and not selectable
                            curBox.setEnabled(false);
                        }
                    }

                    // An entry named in preselected is queued to be checked only if its box is
                    // enabled, not already checked, not queued for unchecking, and its
                    // prerequisites are met.
                    if (preselected != null && preselected.contains(entryList.get(i).name) && curBox.isEnabled() && !curBox.isChecked() && !unpreselectedBoxes.contains(curBox) && entryList.get(i).prerequisites.areConditionsMet(customManager)) {
                        preselectedBoxes.add(curBox);
                    }

                    // Listeners are attached after the setChecked call above, so earlier choices
                    // do not enter chosenEntries.
                    curBox.setOnCheckedChangeListener(menuCheckedChangeListener);
                    if(!menuData.hidePreviewText) {
                        curBox.setOnTouchListener(menuTouchListener);
                    }
                    activity.setType(curBox, 0);

                    // The box is stored before the eligibility test, so a hidden entry still keeps
                    // its index in checkBoxList.
                    checkBoxList.add(curBox);

                    if (entryList.get(i).prerequisites.areConditionsMet(customManager)) {
                        menu_layout.addView(curBox);
                    } else if (!entryList.get(i).hideIfNotEligible) {
                        //Not prerequisites met, but not hidden
                        curBox.setEnabled(false);
                        curBox.setTextColor(Color.RED);
                        notEligible.add(curBox);
                        menu_layout.addView(curBox);
                    }
                }
            }

            // The queued changes run after every box and listener exists, so they go through
            // menuCheckedChangeListener and update the counters and enabled states as taps would.
            // Unchecking the replaced entries first lowers chosenEntries before the new picks are
            // counted against the limit.
            for(int i = 0; i < unpreselectedBoxes.size(); i++) {
                unpreselectedBoxes.get(i).setChecked(false);
            }

            for(int i = 0; i < preselectedBoxes.size(); i++) {
                preselectedBoxes.get(i).setChecked(true);
            }

        }

        // For example, totalSelections 2 and replacements 1 add a second title line reading
        // "Select 2 (Replace 1)"; when both are zero, no subtitle line is added.
        if(!singleSelectionMode) {
            if(totalSelections > 0) {
                subtitle = "Select " + Integer.toString(totalSelections);
            }
            if(replacements > 0) {
                if(subtitle.length() > 0) {
                    subtitle = subtitle + " ";
                }
                subtitle = subtitle + "(Replace " + Integer.toString(replacements) + ")";
            }

            if(subtitle.length() > 0) {
                title += "\n" + subtitle;
            }
        }

        menu_title_textView = (TextView) view.findViewById(R.id.menu_title_textView);
        menu_title_textView.setText(title);

        activity.setType(menu_title_textView, 1);
        activity.setType(entry_info_textView, 0);

        // A non-null preselected list switches the buttons to Next and Back; otherwise only OK is
        // offered, so the dialog has no cancel button.
        if(preselected != null) {
            builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    menuFinished();
                }
            });
            builder.setNegativeButton(R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    goBack();
                }
            });
        }
        else {
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    menuFinished();
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return dialog;
    }

    /**
     * Entries from secondList replace equal entries already in entryList, as decided by
     * CustomMenuEntry's equals, and the rest are appended. The list is then sorted by display
     * name, ignoring case, which sets the index order used for ids.
     */
    private void mergeEntryLists(List<CustomFeature.CustomMenuEntry> secondList) {
        if(entryList != null && secondList != null) {
            for(CustomFeature.CustomMenuEntry entry : secondList) {
                if(entryList.contains(entry)) {
                    entryList.set(entryList.indexOf(entry), entry);
                }
                else {
                    entryList.add(entry);
                }
            }
            Collections.sort(entryList, new Comparator<CustomFeature.CustomMenuEntry>() {
                @Override
                public int compare(CustomFeature.CustomMenuEntry e1, CustomFeature.CustomMenuEntry e2) {
                    return e1.getName().compareToIgnoreCase(e2.getName());
                }
            });
        }
    }

    /**
     * In single-selection mode, the checked radio id yields at most one name; -1 from an empty
     * group falls outside the range and gives an empty list. In check box mode, names of checked
     * boxes that are not earlier choices are collected from the last entry back to the first,
     * relying on checkBoxList and entryList sharing indexes.
     */
    private List<String> getSelections() {
        List<String> selectedList = new ArrayList<>();

        if(menuData != null) {
            if(singleSelectionMode) {
                int pos = menu_radioGroup.getCheckedRadioButtonId() - baseID;
                if (pos >= 0 && pos < entryList.size()) {
                    selectedList.add(entryList.get(pos).name);
                }
            }
            else {
                for (int i = checkBoxList.size() - 1; i >= 0; i--) {
                    if (checkBoxList.get(i).isChecked() && !replacementCheckBoxList.contains(checkBoxList.get(i))) {
                        selectedList.add(entryList.get(i).name);
                    }
                }
            }
        }

        return selectedList;
    }

    /**
     * Returns the earlier choices whose boxes are now unchecked, but only while
     * replacementsChanged is positive. Unchecking and then rechecking the same entry brings the
     * count back to 0 and gives an empty list.
     */
    private List<String> getReplaced() {
        List<String> rList = new ArrayList<>();
        if(menuData != null && replacementsChanged > 0) {
            for(int i = 0; i < replacementCheckBoxList.size(); i++) {
                if(!replacementCheckBoxList.get(i).isChecked()) {
                    int pos = replacementCheckBoxList.get(i).getId() - baseID;
                    rList.add(entryList.get(pos).name);
                }
            }
        }

        return rList;
    }

    /**
     * Both lists are read from the views first, then the manager applies them to this menu.
     */
    private void menuFinished() {
        if (customManager != null && menuData != null) {
            List<String> selections = getSelections();
            List<String> replacements = getReplaced();

            customManager.applyCustomMenuSelections(menuData, selections, replacements);
        }
    }

    /**
     * Stores the current picks and replacements with the creation manager under the menu name,
     * then asks the manager to return to the previous creation step.
     */
    private void goBack() {
        if (customManager != null) {
            List<String> selections = getSelections();
            List<String> replacements = getReplaced();

            customManager.creationManager.addMenuSelections(menuData.name, selections, replacements, true);

            customManager.goBackToLastCreationStep();
        }
    }
}
