/*
 * Builds the yes/no question shown after a new character is made, using the CharacterDialog theme
 * and the shared simple-message layout. Yes calls back into the host activity to start the wizard.
 * No has no listener, so the dialog only closes and the character stays as it is. Both
 * onCreateDialog and the Yes handler cast getActivity() to MainActivity, so the dialog must be
 * shown from that activity.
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

/**
 * Asks whether a new character is made with the creation wizard. Yes starts the wizard; No keeps
 * the blank character.
 */
public class CreationWizardUseDialog extends DialogFragment {

    /**
     * Kept as a field, but only onCreateDialog uses it, to set and style the message.
     */
    TextView wizard_textView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is fine here because setView places the view inside the dialog's own
        // container.
        View view = inflater.inflate(R.layout.simple_message_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        wizard_textView = (TextView) view.findViewById(R.id.simple_message_textView);
        wizard_textView.setText(R.string.wizard_use_message);
        hostActivity.setType(wizard_textView, 1);

        builder.setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startWizard();
            }
        });
        // Pressing No only dismisses the dialog and leaves the blank character that was made
        // before the question.
        builder.setNegativeButton(R.string.alert_dialog_no, null);

        return builder.create();
    }

    /**
     * Runs from the Yes click; the AlertDialog closes itself after the click, so nothing here
     * dismisses it.
     */
    private void startWizard() {
        MainActivity hostActivity = (MainActivity) getActivity();
        hostActivity.characterWizardStart();
    }
}
