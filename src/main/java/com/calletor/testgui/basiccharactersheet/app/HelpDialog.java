/*
 * Shows a fixed help dialog of seven text sections, styles them through the host activity's
 * setType, and closes on OK.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class HelpDialog extends DialogFragment {

    /**
     * Holds, in order, the help menu heading followed by the defense, skills, offense, spell,
     * notes and settings sections.
     */
    TextView help_textView[] = new TextView[7];

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.help_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        help_textView[0] = (TextView) view.findViewById(R.id.help_menu_textView);
        help_textView[1] = (TextView) view.findViewById(R.id.defense_help_textView);
        help_textView[2] = (TextView) view.findViewById(R.id.skills_help_textView);
        help_textView[3] = (TextView) view.findViewById(R.id.offense_help_textView);
        help_textView[4] = (TextView) view.findViewById(R.id.spell_help_textView);
        help_textView[5] = (TextView) view.findViewById(R.id.notes_help_textView);
        help_textView[6] = (TextView) view.findViewById(R.id.settings_help_textView);

        // Only the first view, the menu heading, gets code 1; all six section texts share code 0,
        // so changing either code restyles that whole group.
        hostActivity.setType(help_textView[0], 1);
        hostActivity.setType(help_textView[1], 0);
        hostActivity.setType(help_textView[2], 0);
        hostActivity.setType(help_textView[3], 0);
        hostActivity.setType(help_textView[4], 0);
        hostActivity.setType(help_textView[5], 0);
        hostActivity.setType(help_textView[6], 0);

        // OK closes the dialog, which AlertDialog does by itself once the listener returns;
        // nothing in the character data changes.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelDialog();
            }
        });

        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    private void cancelDialog(){

    }

}
