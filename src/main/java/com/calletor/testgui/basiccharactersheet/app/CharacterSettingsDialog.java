/*
 * Lets the user reorder and hide the five character-sheet pages and set the backup limit, working
 * on a local copy until Apply is pressed. The stored per-page layout is turned into
 * page_positions, a list ordered by display row. The check boxes and arrow buttons edit that list,
 * and updatePageLayouts redraws every row from it after each change. On Apply, setPageLayout turns
 * the list back into a per-page array, stores it and the backup limit on the activity, persists
 * the limit and asks the activity to update its pages.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class CharacterSettingsDialog extends DialogFragment {
    TextView settings_title;
    TextView show_textView;
    TextView position_textView;
    TextView backup_title_textView;
    TextView max_backup_textView;
    TextView advanced_settings_title_textView;
    TextView warning_textView;
    /**
     * Row-indexed: element x is the check box or arrow button for display row x, not for a
     * particular page.
     */
    CheckBox[] pageLayout = new CheckBox[5];
    Button[] upArrow = new Button[5];
    Button[] downArrow = new Button[5];
    EditText maxBackups;
    CheckBox betaFeatures;
    /**
     * Indexed by page number 0 to 4; the magnitude is the page's 1-based display row and the sign
     * is its visibility, positive shown and negative hidden.
     */
    int[] layout = new int[5];
    /**
     * Indexed by display row; each entry holds a page number and its shown flag, and the row code
     * needs exactly five entries.
     */
    ArrayList<pageNumber> page_positions = new ArrayList<pageNumber>(5);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.character_settings_dialog, null);
        builder.setView(mView);
        MainActivity mainActivity = (MainActivity) getActivity();
        settings_title = (TextView) mView.findViewById(R.id.settings_page_layout_textView);
        show_textView = (TextView) mView.findViewById(R.id.layout_hide_textView);
        position_textView = (TextView) mView.findViewById(R.id.layout_position_textView);
        backup_title_textView = (TextView) mView.findViewById(R.id.settings_backups_textView);
        max_backup_textView = (TextView) mView.findViewById(R.id.max_backups_textView);
        advanced_settings_title_textView = (TextView) mView.findViewById(R.id.advanced_settings_textView);
        warning_textView = (TextView) mView.findViewById(R.id.beta_warning_textView);
        maxBackups = (EditText) mView.findViewById(R.id.max_backups_editText);
        betaFeatures = (CheckBox) mView.findViewById(R.id.beta_features_checkBox);
        mainActivity.setType(settings_title, Typeface.BOLD);
        mainActivity.setType(show_textView, Typeface.NORMAL);
        mainActivity.setType(position_textView, Typeface.NORMAL);
        mainActivity.setType(backup_title_textView, Typeface.BOLD);
        mainActivity.setType(advanced_settings_title_textView, Typeface.BOLD);
        mainActivity.setType(max_backup_textView, Typeface.NORMAL);
        mainActivity.setType(maxBackups, Typeface.NORMAL);
        mainActivity.setType(betaFeatures, Typeface.NORMAL);
        for (int x = 0; x < 5; x++) {
            // Views are found by name, so row x uses ids ending in x+1, for example
            // page_layout3_checkBox for x = 2.
            int id = getResources().getIdentifier("page_layout" + Integer.toString(x + 1) + "_checkBox", "id", getActivity().getPackageName());
            pageLayout[x] = (CheckBox) mView.findViewById(id);
            pageLayout[x].setOnCheckedChangeListener(pageCheckedChangeListener);
            mainActivity.setType(pageLayout[x], Typeface.NORMAL);
            id = getResources().getIdentifier("page_layout_up" + Integer.toString(x + 1) + "_button", "id", getActivity().getPackageName());
            upArrow[x] = (Button) mView.findViewById(id);
            upArrow[x].setOnClickListener(upArrowClickListener);
            mainActivity.setType(upArrow[x], Typeface.NORMAL);
            id = getResources().getIdentifier("page_layout_down" + Integer.toString(x + 1) + "_button", "id", getActivity().getPackageName());
            downArrow[x] = (Button) mView.findViewById(id);
            downArrow[x].setOnClickListener(downArrowClickListener);
            mainActivity.setType(downArrow[x], Typeface.NORMAL);
        }
        maxBackups.setText(Long.toString(mainActivity.MAX_BACKUP_ENTRIES));
        // The top up arrow and bottom down arrow are disabled, so the arrow listeners never reach
        // row -1 or row 5.
        upArrow[0].setEnabled(false);
        downArrow[4].setEnabled(false);
        // This assigns the activity's array itself, not a copy; the dialog only reads it, and
        // Apply replaces it with a new array.
        layout = mainActivity.allData.pagePosition;
        initPageLayouts();
        builder.setPositiveButton(R.string.alert_dialog_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setPageLayout();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                cancelDialog();
            }
        });


        return builder.create();
    }

    private class pageNumber {
        public int page;
        public boolean show;
        public pageNumber(int pageN, boolean s) {
            page = pageN;
            show = s;
        }
    }
    private void initPageLayouts() {
        // Fills rows in order: for row x+1 it scans all pages for a value of x+1 or -(x+1). For
        // layout {2, -1, 3, 4, 5}, row 1 gets page 1 hidden, row 2 gets page 0 shown, then pages 2
        // to 4 shown. Each of 1 to 5 must appear once, or the list won't hold five entries.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                if (layout[y] == x + 1 || layout[y] == -(x + 1) ) {
                    page_positions.add(new pageNumber(y, layout[y] > 0));
                }
            }
        }
        updatePageLayouts();
    }

    private void updatePageLayouts() {
        int counter = 0;
        // counter is the number of hidden pages; four means only one page is still shown.
        for (int x = 0; x < 5; x++) {
            if (!page_positions.get(x).show) counter++;
        }
        for (int x = 0; x < 5; x++) {
            // setChecked fires pageCheckedChangeListener when the state changes, which writes back
            // the same flag and calls this method again.
            pageLayout[x].setChecked(page_positions.get(x).show);
            pageLayout[x].setText(getPageName(page_positions.get(x).page));
            //Also disable and black the ones that are checked if only 1 left
            if (pageLayout[x].isChecked()) {
                pageLayout[x].setTextColor(Color.parseColor("#000000"));
                // When only one page is shown its box is disabled so it cannot be unchecked; once
                // more are shown, checked boxes are re-enabled.
                if (!pageLayout[x].isEnabled() && counter < 4) {
                    pageLayout[x].setEnabled(true);
                } else if (pageLayout[x].isEnabled() && counter >= 4) {
                    pageLayout[x].setEnabled(false);
                }
            } else {
                pageLayout[x].setTextColor(Color.parseColor("#C2C2C2"));
                if (!pageLayout[x].isEnabled())
                    pageLayout[x].setEnabled(true);
            }
        }
    }

    /**
     * Maps a page number to its label; any value outside 0 to 4 gives an empty string.
     */
    private String getPageName(int pageNumber) {
        if (pageNumber == 0) return "Defense Page";
        if (pageNumber == 1) return "Skills Page";
        if (pageNumber == 2) return "Offense Page";
        if (pageNumber == 3) return "Spells Page";
        if (pageNumber == 4) return "Notes Page";
        return "";
    }

    /**
     * Reports whether any page's row differs from otherValues, comparing magnitudes so a
     * visibility change alone returns false.
     */
    private boolean changedPosition(int[] otherValues) {
        for (int x = 0; x < 5; x++) {
            if (Math.abs(layout[x]) != Math.abs(otherValues[x])) {
                return true;
            }
        }
        return false;
    }

    private CompoundButton.OnCheckedChangeListener pageCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            for (int x = 0; x < 5; x++) {
                // The matching row's flag is updated and the loop ended by setting x to 5; the
                // redraw then enforces the one-shown rule.
                if (buttonView.getId() == pageLayout[x].getId()) {
                    page_positions.get(x).show = isChecked;
                    if (isChecked) pageLayout[x].setTextColor(Color.parseColor("#000000"));
                    else pageLayout[x].setTextColor(Color.parseColor("#C2C2C2"));
                    x = 5;
                }
            }
            updatePageLayouts();
        }
    };

    private View.OnClickListener upArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int x = 0; x < 5; x++) {
                if (v.getId() == upArrow[x].getId()) {
                    // Swaps row x with the row above; x is at least 1 because upArrow[0] is
                    // disabled.
                    pageNumber temp = page_positions.get(x - 1);
                    page_positions.set(x - 1, page_positions.get(x));
                    page_positions.set(x, temp);
                    updatePageLayouts();
                    x = 5;
                }
            }
        }
    };

    private View.OnClickListener downArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int x = 0; x < 5; x++) {
                if (v.getId() == downArrow[x].getId()) {
                    // Swaps row x with the row below; downArrow[4] is disabled so x+1 stays inside
                    // the list.
                    pageNumber temp = page_positions.get(x + 1);
                    page_positions.set(x + 1, page_positions.get(x));
                    page_positions.set(x, temp);
                    updatePageLayouts();
                    x = 5;
                }
            }
        }
    };


    private void setPageLayout() {
        MainActivity mainActivity = (MainActivity) getActivity();
        int[] newLayout = new int[5];
        for (int x = 0; x < 5; x++) {
            // The page in row x gets x+1, negated when hidden, so rows [(1, hidden), (0, shown),
            // ...] give {2, -1, ...}.
            if (page_positions.get(x).show == true) newLayout[page_positions.get(x).page] = x + 1;
            else newLayout[page_positions.get(x).page] = -(x + 1);
        }
        mainActivity.allData.pagePosition = newLayout;
        // Sets bit 0x400 in the activity's saveToDB flags, keeping any bits already set.
        mainActivity.allData.saveToDB |= 0x400;
        // The limit falls back to 20 when the field is empty or not a whole number; any parsed
        // int, zero or negative included, is kept.
        int temp = 20;
        try {
            temp = Integer.parseInt(maxBackups.getText().toString());
        } catch (Exception e) {

        }
        mainActivity.MAX_BACKUP_ENTRIES = temp;
        // The limit is also persisted under maxBackupEntries; apply writes the preferences
        // asynchronously.
        SharedPreferences preferences = mainActivity.getSharedPreferences("FifthEditionCharacterSheetPreferences", mainActivity.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putInt("maxBackupEntries", temp);
        preferencesEditor.apply();
        mainActivity.updatePages();
    }

    /**
     * Nothing reaches the activity before Apply, so Cancel has nothing to undo.
     */
    private void cancelDialog() {

        return;
    }
}
