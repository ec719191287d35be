/*
 * Builds a themed about dialog from the about_dialog layout, styles its four text views and review
 * button through the hosting MainActivity, and fills in the version line from the package manager.
 * The dialog must be hosted by MainActivity, because both onCreateDialog and the review button's
 * listener cast getActivity() to it. Tapping the review button hands off to
 * MainActivity.openPlayStoreReview, and the OK button closes the dialog.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class AboutDialog extends DialogFragment {
	
	/**
	 * Slots 0 to 3 hold the title, version, about-me and review text views, in the order
	 * onCreateDialog fills them.
	 */
	TextView about_textView[] = new TextView[4];
	Button review_button;
	
	/**
	 * Starts empty, so if the package lookup throws, the version text view is given this empty
	 * text.
	 */
	String versionNumber = "";
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
    	AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(), R.style.CharacterDialog) );
    	
    	// Get the layout inflater
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
    	// Inflate and set the layout for the dialog
    	// Pass null as the parent view because its going in the dialog layout
    	View dialogLayout = inflater.inflate(R.layout.about_dialog, null);
    	builder.setView(dialogLayout);
    	
    	// Cast once and reused for styling, the package lookup and the AD_FREE_VERSION flag; a
    	// host that is not MainActivity fails here with ClassCastException.
    	MainActivity mainActivity = (MainActivity)getActivity();
    	
    	// views
    	
    	about_textView[0] = (TextView) dialogLayout.findViewById(R.id.about_title_textView);
    	about_textView[1] = (TextView) dialogLayout.findViewById(R.id.about_version_textview);
    	about_textView[2] = (TextView) dialogLayout.findViewById(R.id.about_me_textview);
    	about_textView[3] = (TextView) dialogLayout.findViewById(R.id.about_review_textview);
    	
    	review_button = (Button) dialogLayout.findViewById(R.id.about_review_button);
    	review_button.setOnClickListener(reviewClickListener);
    	
    	
    	mainActivity.setType(about_textView[0], 1);
    	mainActivity.setType(about_textView[1], 1);
    	mainActivity.setType(about_textView[2], 0);
    	mainActivity.setType(about_textView[3], 1);
    	
    	mainActivity.setType(review_button, 1);
    	
    	
    	
    	// now we need to get the version number
    	
    	try
    	{
            PackageInfo pInfo;
    		
    	    // API 33 added the PackageInfoFlags overload, so the branch uses it there and the
    	    // int-flags form on older systems; flags of 0 ask only for basic package info, which
    	    // includes versionName.
    	    if (Build.VERSION.SDK_INT >= 33)
    	    {
    	    	pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), PackageManager.PackageInfoFlags.of(0) );
    	    }
    	    else
    	    {
    	    	pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0 );
    	    }
    		
            versionNumber = "v" + pInfo.versionName;
            
            // For premium users the text becomes "v" plus versionName, then two spaces and
            // "Premium".
            if (mainActivity.AD_FREE_VERSION)
            {
            	versionNumber += "  Premium";
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        	// keep the previous version text
        }
    	
    	// Placed after the try so it runs whether the lookup succeeded or not.
    	about_textView[1].setText(versionNumber);
    	
    	// buttons
    	
    	builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// User clicked OK, so leave
		    	cancelDialog();

		    }
		});
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	/**
	 * getActivity() is read at click time, so the click reaches openPlayStoreReview only while the
	 * fragment is still attached to MainActivity.
	 */
	View.OnClickListener reviewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			MainActivity mainActivity = (MainActivity)getActivity();
			
			mainActivity.openPlayStoreReview();
		}
	};
	
	private void cancelDialog()
	{
	}
	
	
}
