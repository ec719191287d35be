/*
 * Asks the user to confirm a database import that will replace existing characters and, on Import,
 * calls the host activity's importDatabase; Cancel closes without changes.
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

public class ImportConfirmDialog extends DialogFragment {

    TextView import_textView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Reuses the generic one-message layout, so the warning text is set in code below rather
        // than by the layout.
        View view = inflater.inflate(R.layout.simple_message_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        import_textView = (TextView) view.findViewById(R.id.simple_message_textView);
        // The newlines split the message into three parts: the warning line, the replacement
        // notice, and the closing question that the Import button answers.
        import_textView.setText("Warning:\nThis will replace any current characters\n\nImport?");
        hostActivity.setType(import_textView, 1);

        builder.setPositiveButton(R.string.alert_dialog_import, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                confirmImport();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelDialog();
            }
        });

        return builder.create();
    }

    private void cancelDialog(){

    }

    /**
     * Runs only from the Import button and hands the whole import to the host activity.
     */
    private void confirmImport(){

        MainActivity hostActivity = (MainActivity) getActivity();

        hostActivity.importDatabase();

    }

}
