/*
 * Asks the user to confirm removing one weapon and, on the remove button, passes that weapon's
 * number to the host MainActivity, which does the removal. weaponNumber and weaponName come from
 * fields the creator sets before the dialog is shown. They are saved to and restored from the
 * instance Bundle, so a recreated dialog still names and removes the same weapon. The cancel
 * button adds nothing to the dismissal the AlertDialog already performs.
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

import androidx.fragment.app.DialogFragment;

public class RemoveWeaponDialog extends DialogFragment{

    /**
     * Index handed to MainActivity.removeWeapon; it is only assigned here from saved state, so the
     * caller must set it before the dialog is created.
     */
    int weaponNumber;
    String weaponName;
    TextView removed_textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // On recreation the saved values win; the current field values are used only when a key is
        // missing.
        if(savedInstanceState != null){
            weaponNumber = savedInstanceState.getInt("weaponNumber", weaponNumber);
            weaponName = savedInstanceState.getString("weaponName", weaponName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.remove_weapon_dialog, null);

        builder.setView(dialog);

        MainActivity activity = (MainActivity)getActivity();

        removed_textView = (TextView)dialog.findViewById(R.id.removed_weapon_name_textView);

        removed_textView.setText("Remove " + weaponName + "?");

        activity.setType(removed_textView, 1);


        builder.setPositiveButton(R.string.alert_dialog_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeWeapon();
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

    private void removeWeapon(){
        ((MainActivity)getActivity()).removeWeapon(weaponNumber);
    }

    private void cancelDialog(){

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("weaponNumber", weaponNumber);
        outState.putString("weaponName", weaponName);
    }



}
