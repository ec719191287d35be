/*
 * Shows a picker for one of four warlock patrons that the user cannot cancel, updating a
 * description line as the radio choice changes and recording the pick in the host activity's
 * character data when OK is pressed. onCreateDialog wires the views and the checked-change
 * listener, which writes patron_info into the info text. setPatron then reads the checked id
 * again, stores the archetype, may add a spell, and rewrites the archetype note. Finally it either
 * continues the host's creation wizard or refreshes its fragments, depending on continue_wizard.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class CreationWizardWarlockPatronDialog extends DialogFragment {

    TextView choose_patron_textView;
    TextView patron_info_textView;

    /**
     * Buttons in layout order; the index of the checked one is the archetype number that setPatron
     * passes as the second argument to setArchetype, 0 through 3.
     */
    RadioButton [] patron_button = new RadioButton[4];
    RadioGroup patron_radioGroup;

    String patron_info;

    /**
     * Chooses what setPatron does after saving: true hands control back to the host's creation
     * wizard, false just refreshes the host's fragments.
     */
    boolean continue_wizard;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.creation_wizard_warlock_patron_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        patron_info_textView = (TextView) view.findViewById(R.id.patron_info_textView);

        patron_button[0] = (RadioButton) view.findViewById(R.id.patron1_radioButton);
        patron_button[1] = (RadioButton) view.findViewById(R.id.patron2_radioButton);
        patron_button[2] = (RadioButton) view.findViewById(R.id.patron3_radioButton);
        patron_button[3] = (RadioButton) view.findViewById(R.id.patron4_radioButton);

        patron_radioGroup = (RadioGroup) view.findViewById(R.id.warlock_patron_radioGroup);
        // The listener must be attached before the first check call, because check fires it and so
        // fills the info text for the default choice; in the reverse order the text would stay
        // blank until the user picked another patron.
        patron_radioGroup.setOnCheckedChangeListener(patronCheckedChangeListener);
        patron_radioGroup.check(patron_button[0].getId());

        choose_patron_textView = (TextView) view.findViewById(R.id.choose_patron_textView);
        hostActivity.setType(choose_patron_textView, 1);
        hostActivity.setType(patron_button[0], 0);
        hostActivity.setType(patron_button[1], 0);
        hostActivity.setType(patron_button[2], 0);
        hostActivity.setType(patron_button[3], 0);
        hostActivity.setType(patron_info_textView, 0);

        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setPatron();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Cancel is blocked on the fragment, on the dialog and for outside touches, so back
        // presses and taps around it do not close it and OK, which runs setPatron and records a
        // patron, is the way out.
        setCancelable(false);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    private RadioGroup.OnCheckedChangeListener patronCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                if(checkedId == patron_button[0].getId()){
                    patron_info = "Gain access to fey spells" +
                            "\nBriefly charm or frighten nearby creatures";
                }else if(checkedId == patron_button[1].getId()){
                    patron_info = "Gain access to infernal spells" +
                            "\nGain temp hp when you defeat foes";
                }else if(checkedId == patron_button[2].getId()){
                    patron_info = "Gain access to aberrant spells" +
                            "\nYou can communicate telepathically";
                }else{
                    patron_info = "Gain access to undead spells" +
                            "\nResist disease, prevent death, and repel undead";
                }

                patron_info_textView.setText(patron_info);

                }
            };

    private void setPatron(){
        String archetype;

        MainActivity hostActivity = (MainActivity) getActivity();

        // The checked id is read again rather than kept from the listener; these branches must
        // follow the same button order as the listener so the description shown and the archetype
        // stored agree.
        if(patron_radioGroup.getCheckedRadioButtonId() == patron_button[0].getId()) {
            hostActivity.allData.classTracker.setArchetype(11, 0);
            archetype = "Warlock Archetype: Archfey" +
                    "\n• The spells faerie fire and sleep are added to the warlock spell list for you" +
                    "\n• As an action, you can make all creatures within 10 feet of you to make a Wis save or become either charmed or frightened for one round (1/rest)";
        } else if(patron_radioGroup.getCheckedRadioButtonId() == patron_button[1].getId()) {
            hostActivity.allData.classTracker.setArchetype(11, 1);
            archetype = "Warlock Archetype: Fiend" +
                    "\n• The spells burning hands and command are added to the warlock spell list for you" +
                    "\n• You gain Cha mod + your warlock level temporary hp when you reduce a creature to 0hp";
        } else if(patron_radioGroup.getCheckedRadioButtonId() == patron_button[2].getId()) {
            hostActivity.allData.classTracker.setArchetype(11, 2);
            archetype = "Warlock Archetype: Old One" +
                    "\n• The spells dissonant whispers and hideous laughter are added to the warlock spell list for you" +
                    "\n• You can telepathically communicate with any creature that knows any language withint 30 feet";
        } else {
            hostActivity.allData.classTracker.setArchetype(11, 3);
            // Only this branch touches the spell list, adding Spare the Dying alongside the
            // archetype.
            hostActivity.allData.spellList.addSpell(0, "Spare the Dying");
            archetype = "Warlock Archetype: Undead" +
                    "\n• The spells false life and ray of sickness are added to the warlock spell list for you" +
                    "\n• You know spare the dying" +
                    "\n• You repel attacks by undead (see rules)";
        }

        // Each archetype string starts with the same marker text passed here, so the replaced part
        // of note 0 still begins with that marker after the swap.
        hostActivity.allData.noteList.replacePartOfNote(0, "Warlock Archetype:", archetype);

        if(continue_wizard){
            hostActivity.characterWizardVariantHumanCheck();
        }else{
            hostActivity.updateAllFragments();
        }

    }

}
