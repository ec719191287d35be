/*
 * Builds a themed purchase dialog from the premium_dialog layout. The purchase button and the
 * restore text both hand off to a billingManager, which the caller supplies through
 * setBillingManager; while it is null, both actions do nothing. A restore goes through a second
 * confirmation dialog first, and the OK button just closes the dialog.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class PremiumDialog extends DialogFragment {
    //variables
    BillingManager billingManager;
    /**
     * Title, version and two feature lines, filled in that order below and styled through setType.
     */
    TextView[] premium_textView = new TextView[4];
    TextView restore_textView;
    Button purchase_button;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.premium_dialog, null);
        builder.setView(dialogView);

        // The host must be MainActivity for the setType calls below to work.
        MainActivity activity = (MainActivity)getActivity();

        //initialize buttons and textviews
        premium_textView[0] = (TextView)dialogView.findViewById(R.id.premium_title_textView);
        premium_textView[1] = (TextView)dialogView.findViewById(R.id.premium_version_textview);
        premium_textView[2] = (TextView)dialogView.findViewById(R.id.premium_features1_textview);
        premium_textView[3] = (TextView)dialogView.findViewById(R.id.premium_features2_textview);
        restore_textView = (TextView)dialogView.findViewById(R.id.restore_purchase_textView);
        purchase_button = (Button)dialogView.findViewById(R.id.premium_purchase_button);

        purchase_button.setOnClickListener(purchaseClickListener);
        restore_textView.setOnClickListener(restoreClickListener);

        // Title, version and purchase button get code 1, and the feature lines and restore text
        // get code 0; MainActivity interprets the codes.
        activity.setType(premium_textView[0], 1);
        activity.setType(premium_textView[1], 1);
        activity.setType(premium_textView[2], 0);
        activity.setType(premium_textView[3], 0);
        activity.setType(restore_textView, 0);
        activity.setType(purchase_button, 1);

        // The builder's buttons dismiss the dialog after their listener returns, so closing it
        // needs no call here.
        builder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelDialog();
                    }
                });

        return(builder.create());
    }

    private void cancelDialog() {

    }

    View.OnClickListener purchaseClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            // With no manager set, the tap is ignored.
            if(billingManager != null) {
                billingManager.showPurchase();
            }
        }
    };

    View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final MainActivity activity = (MainActivity)getActivity();

            // getActivity can return null once the fragment is detached; the tap then does
            // nothing.
            if(activity != null) {
                AlertDialog.Builder R_dialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(activity, R.style.CharacterDialog))
                        .setTitle("Restore Purchase")
                        .setMessage(" Before restoring purchase, ensure that this app was installed" +
                                " using the same Google Play Store account that made the original" +
                                " purchase.\n If you use multiple accounts on this device, you may" +
                                " need to temporarily remove them when reinstalling the character" +
                                " sheet.\n\n A complete restart of the app (using the task manager" +
                                " to make sure the app is fully closed) may be required.")
                        .setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Restore choice starts the purchase check; Cancel just
                                // closes the confirmation.
                                if (billingManager != null) {
                                    billingManager.checkForPremiumPurchase();
                                }
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert);

                R_dialog.show();
            }
        }
    };

    /**
     * Replaces any earlier manager. The listeners read the field when tapped, so it can be set
     * before or after the dialog is shown.
     */
    public void setBillingManager(BillingManager useManager) {
        billingManager = useManager;
    }
}
