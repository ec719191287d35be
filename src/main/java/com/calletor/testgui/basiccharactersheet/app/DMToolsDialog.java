/*
 * Shows an info dialog about three related apps, with a spinner choosing which app's panel is
 * visible and buttons or icons that ask the host activity to open that app's store page.
 * onCreateDialog fills the spinner, binds each panel's button and icon to one click listener per
 * app, and applies the host's setType styling. The spinner listener then keeps one of the three
 * layouts visible and hides the other two. appCode, set by the caller before showing, picks the
 * panel shown first.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class DMToolsDialog extends DialogFragment {

    /**
     * Spinner position to open on: 0 DM Tools, 1 Custom Builder, 2 Second Edition, following the
     * appNames order; out-of-range values are reset to 0 before use.
     */
    int appCode = 0;

    ImageButton dm_icon;
    TextView dm_details;
    Button dm_play_store_button;
    LinearLayout dm_layout;

    ImageButton builder_icon;
    TextView builder_details;
    Button builder_play_store_button;
    LinearLayout builder_layout;

    ImageButton second_icon;
    TextView second_info;
    TextView second_legal;
    TextView second_title;
    Button second_play_store_button;
    LinearLayout second_layout;

    /**
     * Drives which of dm_layout, builder_layout and second_layout is shown.
     */
    Spinner app_spinner;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dm_tools_dialog, null);

        builder.setView(view);

        MainActivity hostActivity = (MainActivity) getActivity();

        // The order here defines the positions that the selection listener and appCode rely on;
        // reordering it would show the wrong panel for each name.
        String[] appNames = {"DM Tools", "Custom Builder", "Second Edition"};

        app_spinner = (Spinner) view.findViewById(R.id.app_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simpler_spinner_item, appNames);
        app_spinner.setAdapter(adapter);

        dm_details = (TextView) view.findViewById(R.id.dm_tools_textView);
        dm_play_store_button = (Button) view.findViewById(R.id.dm_tools_button);
        dm_icon = (ImageButton) view.findViewById(R.id.dm_tools_imageButton);
        dm_layout = (LinearLayout) view.findViewById(R.id.dm_tools_layout);

        // The store button and the icon of a panel share one listener, so both open the same page.
        dm_play_store_button.setOnClickListener(dmReviewClickListener);
        dm_icon.setOnClickListener(dmReviewClickListener);

        builder_details = (TextView) view.findViewById(R.id.custom_builder_textView);
        builder_play_store_button = (Button) view.findViewById(R.id.custom_builder_button);
        builder_icon = (ImageButton) view.findViewById(R.id.custom_builder_imageButton);
        builder_layout = (LinearLayout) view.findViewById(R.id.custom_builder_layout);

        builder_play_store_button.setOnClickListener(builderReviewClickListener);
        builder_icon.setOnClickListener(builderReviewClickListener);

        second_title = (TextView) view.findViewById(R.id.second_edition_title_textView);
        second_info = (TextView) view.findViewById(R.id.second_edition_textView);
        second_legal = (TextView) view.findViewById(R.id.second_edition_legal_textView);
        second_play_store_button = (Button) view.findViewById(R.id.second_edition_button);
        second_icon = (ImageButton) view.findViewById(R.id.second_edition_imageButton);
        second_layout = (LinearLayout) view.findViewById(R.id.second_edition_layout);

        second_play_store_button.setOnClickListener(secondReviewClickListener);
        second_icon.setOnClickListener(secondReviewClickListener);

        hostActivity.setType(dm_details, 1);
        hostActivity.setType(dm_play_store_button, 1);

        hostActivity.setType(builder_details, 1);
        hostActivity.setType(builder_play_store_button, 1);

        hostActivity.setType(second_title, 1);
        hostActivity.setType(second_info, 1);
        hostActivity.setType(second_legal, 1);
        hostActivity.setType(second_play_store_button, 1);

        // Each position makes its own layout visible and the other two gone, so picking position 1
        // shows only builder_layout; onNothingSelected leaves the current visibility as it was.
        app_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                dm_layout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                builder_layout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                second_layout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // A code of 5 or -1, for example, falls back to 0 and opens on the DM Tools panel, since
        // setSelection needs a valid adapter position.
        if(appCode < 0 || appCode > 2){
            appCode = 0;
        }

        // Set after the listener is attached, so the spinner reports this position to it and the
        // matching panel is shown.
        app_spinner.setSelection(appCode);

        // OK just closes the dialog, which AlertDialog does by itself once the button listener
        // returns.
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

    /**
     * getActivity returns null once the fragment is detached, so each listener checks the host
     * before asking it to open the store page.
     */
    View.OnClickListener dmReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity hostActivity = (MainActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.openPlayStoreDMTools();
            }

        }
    };

    View.OnClickListener builderReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity hostActivity = (MainActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.openPlayStoreCustomBuilder();
            }
        }
    };

    View.OnClickListener secondReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity hostActivity = (MainActivity) getActivity();
            if (hostActivity != null) {
                hostActivity.openPlayStoreSecondEdition();
            }

        }
    };


}
