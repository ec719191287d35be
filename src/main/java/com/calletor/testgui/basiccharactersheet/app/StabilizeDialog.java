/*
 * Dialog for stabilizing a dying character. It shows 0 out of the stored maximum health. Apply
 * clears both death save counters, sets current health to 1, flags the data for saving and
 * refreshes the defense page through MainActivity; Cancel changes nothing.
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

public class StabilizeDialog extends DialogFragment {
    TextView stabilize_textView;
    TextView health_textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),R.style.CharacterDialog));
        View view = getActivity().getLayoutInflater().inflate(R.layout.stabilize_dialog, null);
        builder.setView(view);

        MainActivity a = (MainActivity)getActivity();

        health_textView = (TextView)view.findViewById(R.id.dying_hp_textView);
        stabilize_textView = (TextView)view.findViewById(R.id.stabilize_textView);

        a.setType(stabilize_textView, 1);
        a.setType(health_textView, 1);

        // Always shows 0 as the current figure, whatever currentHealth holds.
        health_textView.setText("0 / " + Integer.toString(a.allData.maxHealth) + " HP");

        builder.setPositiveButton(R.string.alert_dialog_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                stabilize();
            }
        });

        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelDialog();
            }
        });

        return builder.create();
    }

    private void stabilize() {
        MainActivity a = (MainActivity)getActivity();

        a.allData.deathSaveSuccesses = 0;
        a.allData.deathSaveFailures = 0;
        a.allData.currentHealth = 1;
        // OR keeps any save flags already pending while adding these bits.
        a.allData.saveToDB = a.allData.saveToDB | 0x12;

        a.updateDefenseFragment(true);
    }

    /**
     * AlertDialog buttons dismiss the dialog on their own, so nothing else is needed here.
     */
    private void cancelDialog() {

    }

}
