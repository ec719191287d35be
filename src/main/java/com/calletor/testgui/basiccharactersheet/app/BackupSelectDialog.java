/*
 * Lists the saved backups in a themed dialog and lets the user load one by tapping its row, or
 * delete one through a delete view on each row. backupInfo and backup_names come from MainActivity
 * and are index-aligned: adapter row i maps to backupInfo.get(i) for the data id and
 * backup_names.get(i) for the label. Both actions defer to MainActivity prompts and hand them an
 * OnDismissListener, which closes this dialog after a load, or removes the row from both lists and
 * refreshes the adapter after a delete.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class BackupSelectDialog extends DialogFragment {
	
	List<String> backup_names;
	List<BackupStub> backupInfo;
	
	ListView character_listView;
	
	CustomAdapter adapter;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
    	AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(), R.style.CharacterDialog) );
    	
    	// Get the layout inflater
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
    	// Inflate and set the layout for the dialog
    	// Pass null as the parent view because its going in the dialog layout
    	View dialogLayout = inflater.inflate(R.layout.character_select_dialog, null);
    	builder.setView(dialogLayout);
    	
    	
    	
    	character_listView = (ListView) dialogLayout.findViewById(R.id.character_listView);

    	
    	
    	// backup names
    	
    	MainActivity mainActivity = (MainActivity)getActivity();
    	
    	backupInfo = mainActivity.getBackupInfo();
    	// The handlers below index both lists with the same row position, so this list must line
    	// up one to one with backupInfo.
    	backup_names = mainActivity.getBackupNames(backupInfo);
    	
    	
    	// ArrayAdapter keeps this same list, so removing from backup_names and calling
    	// notifyDataSetChanged is enough to update the rows.
    	adapter = new CustomAdapter(mainActivity, R.layout.custom_list_item, R.id.text1, backup_names);
    	character_listView.setAdapter(adapter);
    	
    	// Row taps load a backup; delete taps are wired separately per row in getView.
    	character_listView.setOnItemClickListener(characterSelectedListener);
    	
    	// Add the buttons
        
    	builder.setPositiveButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User cancelled, so close the dialog
		        	   dismiss();
		           }
		       })
		       ;
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	private AdapterView.OnItemClickListener characterSelectedListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			MainActivity mainActivity = (MainActivity)getActivity();
			
			// position is the adapter row, which is also the index into the parallel backupInfo
			// list.
			int loadID = backupInfo.get(position).dataId;
			
			DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Closes this select dialog once the load prompt's dialog is dismissed.
					dismiss();
					
				}
				
			};
			
			mainActivity.askToLoadBackup(loadID, backup_names.get(position), onDismiss);
		}
		
	};
	
	private View.OnClickListener deleteCharacterClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			MainActivity mainActivity = (MainActivity)getActivity();
			
			// The tag was set to the row position in getView; it is unboxed from Integer here.
			int position = (Integer) v.getTag();
			
			
			DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Both lists shrink at the same index so they stay aligned; for example,
					// deleting row 1 of three moves the former row 2 to index 1, and later taps
					// use the new positions.
					backupInfo.remove(position);
					backup_names.remove(position);
					
					adapter.notifyDataSetChanged();
					
				}
				
			};
			
			
			// The id and name are read now, before the listener can remove them from the lists.
			mainActivity.askToDeleteBackup(backupInfo.get(position).dataId, backup_names.get(position), onDismiss);
		}
		
	};
	
	private class CustomAdapter extends ArrayAdapter<String>
	{
		/**
		 * Resource id of the name TextView inside each row; only the four-argument constructor
		 * sets it, and that is the one onCreateDialog uses.
		 */
		int textField;
		
		public CustomAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}
		
		public CustomAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			textField = textViewResourceId;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The base class inflates or reuses the row and puts backup_names.get(position) into
			// the textField view.
			View view = super.getView(position, convertView, parent);
			
			Typeface myTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			
			TextView text1 = (TextView) view.findViewById(textField);
			TextView delete1 = (TextView) view.findViewById(R.id.delete1);
			
			text1.setTypeface(myTypeface);
			delete1.setTypeface(myTypeface);
			
			// The tag is rewritten on every bind because recycled row views still carry the
			// position they showed before.
			delete1.setTag(position);
			
			delete1.setOnClickListener(deleteCharacterClickListener);
			
			return view;
		}
	}
}
