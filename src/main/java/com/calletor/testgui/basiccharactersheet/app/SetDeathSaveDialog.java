/*
 * Shows a themed dialog that records one death saving throw on the activity's shared allData. Pass
 * adds a success and Fail adds a failure, each capped at three. Cancel leaves the data alone.
 * After Pass or Fail it sets bit 16 in saveToDB and calls updateDefenseFragment(true). The dialog
 * must be hosted by MainActivity, because both methods cast getActivity() to it.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SetDeathSaveDialog extends DialogFragment {

    TextView death_result_textView; // death saving throw in progress textView

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        View layoutView = getActivity().getLayoutInflater().inflate(R.layout.set_death_save_dialog, null);
        builder.setView(layoutView);

        // obtain views
        death_result_textView = (TextView) layoutView.findViewById(R.id.death_result_textView);

        // set text size for each view
        ((MainActivity)getActivity()).setType(death_result_textView, 1);

        // set listener for button
        builder.setPositiveButton(R.string.alert_dialog_pass, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                passSave(true);
            }
        });
        builder.setNeutralButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The handler does no work; the AlertDialog button dismisses the dialog on its own
                // after the click.
                cancelDialog(); // do nothing
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_fail, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                passSave(false);
            }
        });

        return builder.create();
    }

    private void passSave(boolean passed) {
        // don't need to do anything if canceled
        MainActivity mainActivity = (MainActivity) getActivity();
        if (passed) {
            // With three successes already recorded, Pass leaves the count at 3 but still flags
            // and refreshes below.
            if (mainActivity.allData.deathSaveSuccesses < 3)
                mainActivity.allData.deathSaveSuccesses++;
        } else {
            if (mainActivity.allData.deathSaveFailures < 3)
                mainActivity.allData.deathSaveFailures++;
        }

        // The OR keeps any other pending flags. SetHealthDialog sets the same bit when
        // showDeathSaves changes.
        mainActivity.allData.saveToDB |= 16;
        mainActivity.updateDefenseFragment(true);
    }

    private void cancelDialog() {
        // do nothing
    }
}
