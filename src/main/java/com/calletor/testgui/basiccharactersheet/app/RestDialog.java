/*
 * Lets the user pick a short or long rest and reports the choice to the host MainActivity as one
 * boolean through applyRest. The dialog keeps no state beyond its views, so a recreated dialog
 * starts again on the default short rest.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class RestDialog extends DialogFragment {

    TextView rest_title_textView;
    RadioGroup rest_radioGroup;
    RadioButton short_radioButton;
    RadioButton long_radioButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.rest_dialog, null);

        builder.setView(dialog);

        MainActivity activity = (MainActivity)getActivity();

        rest_title_textView = (TextView) dialog.findViewById(R.id.rest_title_textView);
        rest_radioGroup = (RadioGroup) dialog.findViewById(R.id.rest_radioGroup);
        short_radioButton = (RadioButton) dialog.findViewById(R.id.short_rest_radioButton);
        long_radioButton = (RadioButton) dialog.findViewById(R.id.long_rest_radioButton);

        activity.setType(rest_title_textView, 1);
        activity.setType(short_radioButton, 0);
        activity.setType(long_radioButton, 0);

        // Preselecting short rest means the group always has a checked button, so applying without
        // touching the choice gives a short rest.
        rest_radioGroup.check(short_radioButton.getId());

        builder.setPositiveButton(R.string.alert_dialog_apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                applyRest();
            }
        });

        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelDialog();
            }
        });


        return builder.create();
    }

    private void applyRest(){
        // Only a checked long-rest button gives true; the short button, or any other checked id,
        // counts as a short rest.
        boolean longRest = rest_radioGroup.getCheckedRadioButtonId() ==
                long_radioButton.getId();
        ((MainActivity)getActivity()).applyRest(longRest);
    }

    /**
     * Cancel needs no work: the AlertDialog dismisses itself, and nothing on the activity changes
     * before apply.
     */
    private void cancelDialog(){}


}
