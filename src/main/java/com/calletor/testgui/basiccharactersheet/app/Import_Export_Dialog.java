/*
 * Lets the user pick one of four transfer actions, exporting or importing a single character file
 * or the legacy database, and hands the choice to the host activity when Apply is pressed.
 * onCreateDialog preselects export, proposes a file name built from two notes, and attaches a
 * checkbox listener. That listener enables the legacy radio buttons and shows pathInfo only while
 * the box is checked. processDB then reads the checked radio id and calls the matching host
 * method.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class Import_Export_Dialog extends DialogFragment {

    TextView export_title_textView;
    TextView export_info_textView;

    RadioGroup export_radioGroup;
    RadioButton export_radio;
    RadioButton import_radio;
    RadioButton export_legacy_radio;
    RadioButton import_legacy_radio;

    LinearLayout fileNameLayout;
    CheckBox legacy_checkBox;
    EditText fileNameEditText;

    /**
     * Text shown in export_info_textView while the legacy box is checked; it is cleared again when
     * the box is unchecked.
     */
    String pathInfo;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.import_export_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        export_title_textView = (TextView) view.findViewById(R.id.import_export_title_textView);
        export_info_textView = (TextView) view.findViewById(R.id.import_export_info_textView);

        export_radioGroup = (RadioGroup) view.findViewById(R.id.import_export_radioGroup);
        export_radio = (RadioButton) view.findViewById(R.id.export_character_radioButton);
        import_radio = (RadioButton) view.findViewById(R.id.import_character_radioButton);
        export_legacy_radio = (RadioButton) view.findViewById(R.id.export_database_radioButton);
        import_legacy_radio = (RadioButton) view.findViewById(R.id.import_database_radioButton);

        legacy_checkBox = (CheckBox) view.findViewById(R.id.import_legacy_checkBox);

        fileNameEditText = (EditText) view.findViewById(R.id.file_name_editText);
        fileNameLayout = (LinearLayout) view.findViewById(R.id.file_name_layout);

        // Export starts selected, the same choice the checkbox listener falls back to when legacy
        // is turned off.
        export_radioGroup.check(export_radio.getId());

        hostActivity.setType(export_title_textView, 1);
        hostActivity.setType(export_info_textView, 0);
        hostActivity.setType(export_radio, 0);
        hostActivity.setType(import_radio, 0);
        hostActivity.setType(export_legacy_radio, 0);
        hostActivity.setType(import_legacy_radio, 0);
        hostActivity.setType(legacy_checkBox, 0);
        hostActivity.setType(fileNameEditText, 0);

        // The default name joins notes 15 and 16 with an underscore and strips spaces, commas,
        // periods and newlines; notes "Ana Lee" and "Rogue, 3" give "AnaLee_Rogue3".
        String fileName = hostActivity.allData.noteList.getNote(15) + "_" + hostActivity.allData.noteList.getNote(16);
        fileName = fileName.replace(" ", "");
        fileName = fileName.replace(",", "");
        fileName = fileName.replace(".", "");
        fileName = fileName.replace("\n", "");
        fileNameEditText.setText(fileName);

        pathInfo = "Database is saved";

        export_info_textView.setText("");

        legacy_checkBox.setOnCheckedChangeListener(legacyChangeListener);

        // Apply is the dialog's only button and is set in the negative slot; it runs processDB and
        // the dialog then closes.
        builder.setNegativeButton(R.string.alert_dialog_apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                processDB();
            }
        });

        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    private void processDB(){
        MainActivity hostActivity = (MainActivity) getActivity();

        // getActivity is null once the fragment is detached, so nothing is done then.
        if(hostActivity == null){
            return;
        }

        if(export_radioGroup.getCheckedRadioButtonId() == export_radio.getId()){
            String fileName = fileNameEditText.getText().toString();
            // An empty field falls back to "character". ".xml" is always appended, so a typed
            // "hero" becomes "hero.xml" and a typed "hero.xml" becomes "hero.xml.xml".
            if(fileName.length() <= 0){
                fileName = "character";
            }
            fileName = fileName + ".xml";
            hostActivity.createFile(fileName);
        }else if(export_radioGroup.getCheckedRadioButtonId() == import_radio.getId()){
            hostActivity.openFile();
        }else if(export_radioGroup.getCheckedRadioButtonId() == export_legacy_radio.getId()){
            hostActivity.exportDatabase();
        }else{
            hostActivity.importConfirm();
        }

    }

    private CompoundButton.OnCheckedChangeListener legacyChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){

            // Checking the box enables both legacy choices and shows pathInfo in the info line.
            if(isChecked){
                import_legacy_radio.setEnabled(true);
                export_legacy_radio.setEnabled(true);
                export_info_textView.setText(pathInfo);
                fileNameLayout.setEnabled(false);
            }else{
                import_legacy_radio.setEnabled(false);
                export_legacy_radio.setEnabled(false);
                // Moving the selection back to export keeps a just-disabled legacy button from
                // staying checked, so processDB does not take a legacy branch after the box is
                // turned off.
                export_radioGroup.check(export_radio.getId());
                export_info_textView.setText("");
                fileNameLayout.setEnabled(true);
            }
        }
    };


}
