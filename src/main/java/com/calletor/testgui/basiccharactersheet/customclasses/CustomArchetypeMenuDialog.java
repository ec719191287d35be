/*
 * Lets the player pick one archetype for a named class from a radio list, showing the checked
 * archetype's previewText below it, and hands the choice to a CustomManager. The caller sets
 * className, customManager and optionally preselected before showing. onCreateDialog builds one
 * RadioButton per archetype with id baseID plus its list index, so the listener and
 * getSelectedArchetype recover the index by subtracting baseID. During character creation the
 * buttons are Next and Back, otherwise a single OK. Next or OK adds the archetype and resumes the
 * feature stack, while Back records the current selection with the creation manager before
 * stepping back.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.List;

public class CustomArchetypeMenuDialog extends DialogFragment {

    TextView menu_title_textView;
    TextView entry_info_textView;
    LinearLayout menu_layout;
    RadioGroup menu_radioGroup;

    String className;
    List<CustomClass.CustomArchetype> archetypeList;
    /**
     * Radio button ids run upward from this value; the same value must be used when building
     * buttons and when turning a checked id back into an index.
     */
    int baseID=2227;
    CustomClass.CustomArchetype preselected=null;

    CustomManager customManager;

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(),R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.custom_menu_dialog,null);

        builder.setView(dialog_view);

        MainActivity ma = (MainActivity) this.getActivity();

        entry_info_textView = (TextView) dialog_view.findViewById(R.id.entry_info_textView);
        menu_layout = (LinearLayout) dialog_view.findViewById(R.id.menu_layout);
        menu_radioGroup = (RadioGroup) dialog_view.findViewById(R.id.menu_radio_group);

        entry_info_textView.setMovementMethod(new ScrollingMovementMethod());

        menu_layout.setVisibility(View.GONE);
        menu_radioGroup.setVisibility(View.VISIBLE);

        // Starts on the first archetype's id and is replaced below when an archetype's name
        // matches preselected, ignoring case.
        int selectedID = baseID;

        // 26 dp converted to pixels for the current screen density, used as each radio button's
        // height.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());

        String className_string="";
        // With no class name or no manager, no buttons are added and archetypeList keeps whatever
        // it held before.
        if (className!=null && !className.isEmpty()) {
            if (customManager!=null) {
                CustomClass cc = customManager.getCustomClassByName(className);
                if (cc!=null) {
                    className_string = cc.getName() + " ";
                }
                archetypeList = customManager.getListOfArchetypesForClass(className);
                for (int i=0;i<archetypeList.size();i++) {
                    RadioButton radioButton = new RadioButton(dialog_view.getContext());
                    radioButton.setId(baseID+i);
                    radioButton.setText(archetypeList.get(i).getName());
                    radioButton.setHeight(height);
                    ma.setType( radioButton, 0);

                    menu_radioGroup.addView(radioButton);

                    if (preselected!=null) {
                        // If several archetypes match the preselected name, the last one wins.
                        if (preselected.name.equalsIgnoreCase(archetypeList.get(i).name)) {
                            selectedID = baseID+i;
                        }
                    }
                }
            }
        }

        // The listener is attached before check() so the initial selection already fills the info
        // text with its preview.
        menu_radioGroup.setOnCheckedChangeListener(menuChangeListener);
        menu_radioGroup.check(selectedID);

        menu_title_textView = (TextView) dialog_view.findViewById(R.id.menu_title_textView);
        // Example: a class whose name is Warlock gives "Select Warlock Archetype"; with no
        // matching class the text is "Select Archetype".
        menu_title_textView.setText( "Select " + className_string + "Archetype");
        ma.setType( menu_title_textView, 1);

        ma.setType( entry_info_textView, 0);

        // Creation mode is read through the manager's creationManager; a null manager or creation
        // manager falls through to the single OK button.
        if (customManager!=null && customManager.creationManager != null && customManager.creationManager.creating) {
            builder.setPositiveButton( R.string.alert_dialog_next, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    menuFinished();
                }
            });

            builder.setNegativeButton( R.string.alert_dialog_back, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    goBack();
                }
            });
        } else {
            builder.setPositiveButton( R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    menuFinished();
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        this.setCancelable(false);

        return dialog;
    }

    RadioGroup.OnCheckedChangeListener menuChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.i("Click", "" + checkedId);
            // Example: with baseID 2227, checking id 2229 gives position 2, the third archetype.
            int position = checkedId-baseID;
            // The preview is shown only when position is below the list size; the other branches
            // just log.
            if (archetypeList!=null && archetypeList.size()>position) {
                entry_info_textView.setText( ((CustomClass.CustomArchetype) archetypeList.get(position)).previewText );
            } else if (archetypeList==null) {
                Log.i("Click", "NULL");
            } else {
                Log.i("Click", "size " + archetypeList.size() );
            }
        }
    };

    /**
     * Returns null when no valid button is checked, for example with an empty list or a checked id
     * of -1, which gives a negative index.
     */
    private CustomClass.CustomArchetype getSelectedArchetype() {
        if (customManager!=null && archetypeList!=null) {
            int results = menu_radioGroup.getCheckedRadioButtonId();
            int index = results - baseID;

            if (index>=0 && index<archetypeList.size()) {
                return archetypeList.get(index);
            }
        }
        return null;
    }

    private void menuFinished() {
        if (customManager != null) {
            CustomClass.CustomArchetype ca = getSelectedArchetype();
            // The archetype is added before processFeatureStack runs; ca is passed on even when it
            // is null.
            customManager.addArchetype(ca);

            customManager.processFeatureStack();
        }
    }

    private void goBack() {
        if (customManager!=null) {
            CustomClass.CustomArchetype ca = getSelectedArchetype();
            // With no selection, an empty name is recorded.
            String archetypeString = "";
            if (ca != null) {
                archetypeString = ca.name;
            }
            // Back exists only when creationManager was non-null at build time, so this call
            // relies on that check in onCreateDialog.
            customManager.creationManager.addArchetypeSelection( archetypeString, className, true);

            customManager.goBackToLastCreationStep();
        }
    }
}
