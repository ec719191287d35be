/*
 * A dialog that starts character creation with spinners for race, subrace, class and background,
 * filled from customManager's name lists. They are preselected from creationManager's saved
 * choices when both managers are set. Choosing a race refills the subrace spinner with that race's
 * subraces. The first such fill takes the saved subrace, and later ones take the race's default.
 * Next passes the four selected positions to setStartingChoices, and Cancel clears
 * creationManager.creating. Back and outside touches do not close the dialog, so a button tap is
 * the usual way it ends.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.lang.reflect.Field;
import java.util.List;

public class CustomCreationStartDialog extends DialogFragment {

    /**
     * Position i of the race spinner is looked up here at index i, so this list must be ordered
     * the same way as getListOfRaceNames().
     */
    List<CustomRace> raceList;

    CustomManager customManager;
    CustomManager.CharacterCreationManager creationManager;

    LinearLayout subrace_layout;
    Spinner race_spinner;
    Spinner subrace_spinner;
    Spinner class_spinner;
    Spinner background_spinner;

    TextView race_textView;
    TextView subrace_textView;
    TextView class_textView;
    TextView background_textView;

    /**
     * -1 means no saved choice. The codes keep this value unless both managers are set.
     */
    int raceCode = -1;
    int subraceCode = -1;
    int classCode = -1;
    int backgroundCode = -1;

    /**
     * Cleared by the first race selection, so the saved subraceCode is applied only once.
     */
    boolean firstRun = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                R.style.CharacterDialog));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.creation_wizard_start_dialog, null);
        builder.setView(view);

        MainActivity activity = (MainActivity)getActivity();

        race_textView = (TextView)view.findViewById(R.id.race_selection_textView);
        subrace_textView = (TextView)view.findViewById(R.id.subrace_selection_textView);
        class_textView = (TextView)view.findViewById(R.id.class_selection_textView);
        background_textView = (TextView)view.findViewById(R.id.background_selection_textView);

        activity.setType(race_textView, 0);
        activity.setType(subrace_textView, 0);
        activity.setType(class_textView, 0);
        activity.setType(background_textView, 0);

        subrace_layout = (LinearLayout) view.findViewById(R.id.subrace_layout);
        subrace_layout.setVisibility(View.VISIBLE);

        race_spinner = (Spinner)view.findViewById(R.id.race_spinner);
        subrace_spinner = (Spinner)view.findViewById(R.id.subrace_spinner);
        class_spinner = (Spinner)view.findViewById(R.id.class_spinner);
        background_spinner = (Spinner)view.findViewById(R.id.background_spinner);

        if (customManager != null && creationManager != null) {
            raceCode = creationManager.raceSelection;
            subraceCode = creationManager.subraceSelection;
            classCode = creationManager.classSelection;
            backgroundCode = creationManager.backgroundSelection;
        }

        if (customManager != null) {
            raceList = customManager.getSortedListOfCustomRaces();

            // Set up race spinner
            CustomAdapter spinnerArrayAdapter = new CustomAdapter(getActivity(),
                    R.layout.simpler_spinner_item, customManager.getListOfRaceNames());
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
            race_spinner.setAdapter(spinnerArrayAdapter);

            // A saved index outside the current list, such as 5 when there are 3 races, is ignored
            // and the spinner keeps its first item.
            if (raceCode >= 0 && raceCode < race_spinner.getAdapter().getCount()) {
                race_spinner.setSelection(raceCode);
                String selectedCode = customManager.creationManager.raceName;
            }

            // Set up class spinner
            spinnerArrayAdapter = new CustomAdapter(getActivity(),
                    R.layout.simpler_spinner_item, customManager.getListOfClassNames());
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
            class_spinner.setAdapter(spinnerArrayAdapter);

            if (classCode >= 0 && classCode < class_spinner.getAdapter().getCount()) {
                class_spinner.setSelection(classCode);
            }

            // Set up background spinner
            spinnerArrayAdapter = new CustomAdapter(getActivity(),
                    R.layout.simpler_spinner_item, customManager.getListOfBackgroundNames());
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);
            background_spinner.setAdapter(spinnerArrayAdapter);

            if (backgroundCode >= 0 && backgroundCode < background_spinner.getAdapter().getCount()) {
                background_spinner.setSelection(backgroundCode);
            }
        }

        // Attached after the initial setSelection. The spinner still reports its selection once it
        // is laid out, and that first call fills the subrace spinner.
        race_spinner.setOnItemSelectedListener(raceItemSelectedListener);

        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                processCharacter();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Leaves creation mode, so the manager acts on the real character again.
                if (creationManager != null) {
                    creationManager.creating = false;
                }
            }
        });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }


    /**
     * Each value is a spinner position. An empty spinner, such as the subrace spinner for a race
     * with no subraces, reports -1 (AdapterView.INVALID_POSITION).
     */
    private void processCharacter() {
        if (customManager != null) {
            customManager.setStartingChoices(race_spinner.getSelectedItemPosition(), subrace_spinner.getSelectedItemPosition(), class_spinner.getSelectedItemPosition(), background_spinner.getSelectedItemPosition());
        }
    }


    private AdapterView.OnItemSelectedListener raceItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            String raceName = "";

            // A position beyond raceList leaves the name empty and looks up subraces for that
            // name.
            if (position < raceList.size()) {
                raceName = raceList.get(position).name;
            }

            CustomAdapter adapt = new CustomAdapter(getActivity(), R.layout.simpler_spinner_item, customManager.getListOfSubraceNamesForRace(raceName));
            adapt.setDropDownViewResource(R.layout.simpler_spinner_dropdown_item);

            subrace_spinner.setAdapter(adapt);

            // dim subrace if no subrace spinner items
            subrace_layout.setEnabled(adapt.getCount() > 0);

            // Example: if the race default is 0 but subraceCode is 2 on the first run, 2 is used.
            // Either value is applied only when it is below the subrace count.
            int defChoice = customManager.getDefaultSubraceIndexForRace(raceName);

            if (firstRun) {
                firstRun = false;
                if (subraceCode >= 0) {
                    defChoice = subraceCode;
                }
            }

            if (defChoice >= 0 && defChoice < subrace_spinner.getAdapter().getCount()) {
                subrace_spinner.setSelection(defChoice);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }

    };




    /**
     * A spinner adapter that shows its items in a normal sans-serif face and tries to cap the
     * dropdown at six rows.
     */
    private class CustomAdapter extends ArrayAdapter<CharSequence> {
        final int MAX_DROPDOWN_HEIGHT = 28;
        ViewGroup spinnerView = null;
        /**
         * False when Build.MODEL contains "G710"; on such a model the dropdown height is never
         * changed.
         */
        boolean notThinq = true;

        public CustomAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);

            notThinq = !Build.MODEL.contains("G710");
        }

        public CustomAdapter(Context context, int resourceId, List<String> items) {
            super(context, resourceId, items.toArray(new CharSequence[items.size()]));

            notThinq = !Build.MODEL.contains("G710");
        }

        public CustomAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);

            notThinq = !Build.MODEL.contains("G710");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent of the first getView call is kept as the spinner, and the height can only
            // be set once that is known.
            if (spinnerView == null) {
                spinnerView = parent;
                updateDropDownHeight();
            }

            View view = super.getView(position, convertView, parent);

            Typeface tyFace = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

            ((TextView)view).setTypeface(tyFace);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Recomputes the height so that the cap follows the new item count.
            updateDropDownHeight();
        }

        /**
         * Example: with 10 items the count is capped at 6, and each row is 28dp rounded to whole
         * pixels, so the height is six times that. With 2 items it is twice that.
         */
        public void updateDropDownHeight() {
            if (spinnerView != null && notThinq) {
                try {
                    int count = getCount();

                    if (count > 6) {
                        count = 6;
                    }

                    // Reads the spinner's private mPopup through reflection. Any failure, such as
                    // a missing field or a popup that is not a ListPopupWindow, is caught below
                    // and leaves the height unchanged.
                    Field popup = Spinner.class.getDeclaredField("mPopup");
                    popup.setAccessible(true);

                    // Get private mPopup member variable and try cast to ListPopupWindow
                    ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerView);

                    popupWindow.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_DROPDOWN_HEIGHT, getResources().getDisplayMetrics())) * count);
                }
                catch (Throwable t) {
                    // silently fail if the above doesn't work
                }
            }
        }
    }


    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
