/*
 * Asks where custom content should be imported from, either a typed link or Drive, and reports the
 * choice to the custom manager. The Apply and Cancel buttons come from the layout rather than the
 * builder, and both close the dialog through dismiss. Apply copies the URL into
 * manager.downloadURL and marks the dialog as applied, and onDismiss then records whether Drive
 * was chosen and calls dismissListener only in that case, so Cancel or any other dismissal starts
 * nothing.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.R;

public class CustomImportDialog extends DialogFragment {

    RadioGroup fileGroup;
    RadioButton linkButton;
    RadioButton driveButton;
    Button apply;
    Button cancel;

    TextView text;
    EditText url;

    CustomManager manager;

    boolean applyWasPressed = false;
    public boolean useDrive = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_import_dialog, null);
        builder.setView(view);

        text = view.findViewById(R.id.text_textView);
        url = view.findViewById(R.id.url_editText);
        fileGroup = view.findViewById(R.id.file_source_radioGroup);
        linkButton = view.findViewById(R.id.url_button);
        driveButton = view.findViewById(R.id.drive_button);
        apply = view.findViewById(R.id.apply_button);
        cancel = view.findViewById(R.id.cancel_button);

        // The listener is attached after this call, so it does not fire here and the URL field
        // keeps its default enabled state.
        linkButton.setChecked(true);
        fileGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The URL field is editable only while the link option is selected.
                url.setEnabled(checkedId == linkButton.getId());
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(manager != null){
                    // The URL text is copied even when Drive is selected; useDrive, set on
                    // dismiss, tells the two cases apart.
                    manager.downloadURL = url.getText().toString();
                }
                applyWasPressed = true;
                CustomImportDialog.this.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                CustomImportDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * text is only set in onCreateDialog, so this can only be called once the dialog has been
     * created.
     */
    public void setText(String message){
        text.setText(message);
    }

    DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        hideKeyboard();
        super.onDismiss(dialog);
        // Read after super.onDismiss, so the caller sees useDrive already set when dismissListener
        // runs.
        useDrive = driveButton.isChecked();
        if(dismissListener != null && applyWasPressed){
            dismissListener.onDismiss(dialog);
        }
    }

    public void hideKeyboard(){
        // Nothing to hide when no view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
