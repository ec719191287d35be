/*
 * Lets the user view and adjust one resource entry's current value between zero and its maximum;
 * the entry is looked up in the activity's custom data by display code 303. onCreateDialog copies
 * the entry's max and current into fields. The step field and the plus/minus buttons set how far
 * Use and Regain move the value, and all of these buttons change only the local copy. Only the OK
 * button writes the edited current value back into the entry and asks the activity to refresh its
 * offense fragment, so closing the dialog any other way leaves the stored entry as it was.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calletor.testgui.basiccharactersheet.customclasses.CustomData;

public class ModifyResourceDialog extends DialogFragment {

    int resourceId;
    /**
     * currentValue and maxValue are working copies of the entry. maxValue stays at its default 0
     * when no entry is found, which disables the step field and turns the Max/Use/Regain buttons
     * into no-ops.
     */
    int currentValue;
    int maxValue;
    /**
     * Step applied by Use and Regain, set by the plus/minus buttons or parsed from the step field.
     */
    int resourceChange;

    /**
     * May be null; changeResource writes back only when it is present.
     */
    CustomData.ResourceEntry resourceEntry;

    TextView resource_title_textView;
    TextView current_value_textView;
    EditText resource_change_editText;
    Button resourcePlus;
    Button resourceMinus;
    Button resourceMax;
    Button resourceUse;
    Button resourceRegain;

    public ModifyResourceDialog()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.modify_resource_dialog, null);

        builder.setView(view);

        final MainActivity activity = (MainActivity) getActivity();


        resource_change_editText = (EditText) view.findViewById(R.id.resource_change_editText);
        current_value_textView = (TextView) view.findViewById(R.id.resource_value_textView);
        resourcePlus = (Button) view.findViewById(R.id.resource_plus_button);
        resourceMinus = (Button) view.findViewById(R.id.resource_minus_button);
        resourceMax = (Button) view.findViewById(R.id.resource_full_button);
        resourceUse = (Button) view.findViewById(R.id.resource_use_button);
        resourceRegain = (Button) view.findViewById(R.id.resource_regain_button);

        resource_title_textView = (TextView) view.findViewById(R.id.resource_title_textView);
        activity.setType(resource_title_textView, 0);
        activity.setType(current_value_textView, 0);
        activity.setType(resource_change_editText, 0);
        activity.setType(resourcePlus, 1);
        activity.setType(resourceMinus, 1);
        activity.setType(resourceMax, 1);
        activity.setType(resourceUse, 1);
        activity.setType(resourceRegain, 1);

        resourceChange = 1;
        resourceEntry = activity.allData.customData.getResourceEntryWithDisplayCode(303);
        if(resourceEntry != null) {
            maxValue = resourceEntry.max;
            currentValue = resourceEntry.current;
        }
        // Shows the current value, or blank text when maxValue is 0.
        updateCurrentResourceButton();

        // The text is set and the cursor moved to its end before the watcher is added, so the
        // initial value is not passed through the parser. With no maximum the field shows 0 and is
        // disabled, and the step of 1 goes unused.
        if(maxValue > 0) {
            resource_change_editText.setText(Integer.toString(resourceChange));
            resource_change_editText.setSelection(resource_change_editText.getText().length());
            resource_change_editText.addTextChangedListener(healthChangeListener);
        }
        else
        {
            resource_change_editText.setText("0");
            resource_change_editText.setEnabled(false);
        }

        resourcePlus.setOnClickListener(plusMinusClickListener);
        resourceMinus.setOnClickListener(plusMinusClickListener);
        resourceMax.setOnClickListener(resourceClickListener);
        resourceUse.setOnClickListener(resourceClickListener);
        resourceRegain.setOnClickListener(resourceClickListener);

        // OK is the only path that commits currentValue back to the entry.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                changeResource();
            }
        });

        return builder.create();

    }

    /**
     * Keeps resourceChange in step with the typed text. Cleared or non-numeric text sets the step
     * to 0 rather than keeping the previous value.
     */
    private TextWatcher healthChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                resourceChange = Integer.parseInt(charSequence.toString());
            } catch (NumberFormatException e) {
                resourceChange = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private View.OnClickListener plusMinusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Plus adds 1 and the other button wired here subtracts 1. Minus is disabled once the
            // step reaches 0 or below and re-enabled when it rises above 0: from 1, minus gives 0
            // and disables it, then plus gives 1 and enables it again.
            int updateDirection = view.getId() == resourcePlus.getId() ? 1:-1;
            resourceChange += updateDirection;

            if(resourceChange <= 0)
            {
                resourceMinus.setEnabled(false);
            }
            else if(!resourceMinus.isEnabled())
            {
                resourceMinus.setEnabled(true);
            }
            // When the watcher is attached, writing the step into the field fires it, and it
            // parses back the same number.
            resource_change_editText.setText(Integer.toString(resourceChange));
            resource_change_editText.setSelection(resource_change_editText.getText().length());

        }
    };

    private View.OnClickListener resourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With no maximum, every button handled here does nothing.
            if (maxValue > 0) {

                if(view.getId() == resourceMax.getId())
                {
                    currentValue = maxValue;
                }
                else if(view.getId() == resourceUse.getId())
                {
                    // Use subtracts the step and floors at 0: current 5 with step 3 gives 2, while
                    // step 7 gives -2, which is clamped to 0.
                    currentValue -= resourceChange;
                    if(currentValue < 0)
                    {
                        currentValue = 0;
                    }
                }
                else if(view.getId() == resourceRegain.getId())
                {
                    // Regain adds the step and caps at the maximum: max 10, current 8 and step 5
                    // give 13, which is clamped to 10.
                    currentValue += resourceChange;
                    if(currentValue > maxValue)
                    {
                        currentValue = maxValue;
                    }
                }

                updateCurrentResourceButton();

            }
        }
    };

    /**
     * Refreshes the current-value label from the working copy; it is called at startup and after
     * each Max, Use or Regain press.
     */
    private void updateCurrentResourceButton()
    {
        if(maxValue > 0)
        {
            current_value_textView.setText(Integer.toString(currentValue));
        }
        else
        {
            current_value_textView.setText("");
        }
    }

    private void changeResource()
    {
        MainActivity activity = (MainActivity)getActivity();

        if(resourceEntry != null)
        {
            resourceEntry.current = currentValue;
        }
        // The offense fragment is refreshed even when no entry was found.
        activity.updateOffenseFragment(true);

    }
}
