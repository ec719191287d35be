/*
 * Shows a yes/no dialog that cannot be cancelled. Its message and button labels come from a
 * CustomFeature.CustomFeatureDialog, and the player's answer goes back to a CustomManager. The
 * caller sets customManager, customFeatureDialog and creation before the dialog is shown, and
 * onCreateDialog reads them once while building it. Accept and decline both call
 * applyCustomAlertDialogChoice, with true or false. When creation is set, a third Back button
 * calls goBackToLastCreationStep instead.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

public class CustomAlertDialog extends DialogFragment {

    TextView replace_invocation_textView;

    CustomManager customManager;

    CustomFeature.CustomFeatureDialog customFeatureDialog;

    boolean creation = false;

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(),R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.creation_wizard_warlock_replace_invocation_dialog,null);

        builder.setView(dialog_view);

        MainActivity ma = (MainActivity) getActivity();

        // Empty defaults keep the dialog buildable when no feature dialog was set; the message and
        // both button labels are then blank.
        String dialog_text="";
        String accept_text="";
        String decline_text="";
        if (customFeatureDialog != null) {
            dialog_text = customFeatureDialog.text;
            accept_text = customFeatureDialog.acceptText;
            decline_text = customFeatureDialog.declineText;
        }

        replace_invocation_textView = (TextView) dialog_view.findViewById(R.id.replace_invocation_textView);
        ma.setType( replace_invocation_textView, 1);
        replace_invocation_textView.setText(dialog_text);

        builder.setPositiveButton( accept_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                acceptDialog();
            }
        });
        builder.setNegativeButton( decline_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelDialog();
            }
        });

        // Back is offered only when the caller marked this dialog as part of character creation.
        if (creation) {
            builder.setNeutralButton( R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    backDialog();
                }
            });
        }

        // Both the dialog and the fragment are made non-cancellable, so the back key and taps
        // outside cannot dismiss it; one of the buttons must be pressed.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        this.setCancelable(false);

        return dialog;
    }

    /**
     * Does nothing if either reference is missing, so the dialog closes without recording a
     * choice.
     */
    private void acceptDialog() {
        if (customManager != null) {
            if (customFeatureDialog != null) {
                customManager.applyCustomAlertDialogChoice( customFeatureDialog, true);
            }
        }
    }

    private void cancelDialog() {
        if (customManager != null) {
            if (customFeatureDialog != null) {
                customManager.applyCustomAlertDialogChoice( customFeatureDialog, false);
            }
        }
    }
    /**
     * Needs only the manager, because stepping back does not depend on the feature dialog.
     */
    private void backDialog() {
        if (customManager != null) {
            customManager.goBackToLastCreationStep();
        }
    }

}
