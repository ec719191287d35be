/*
 * Shows a themed dialog listing the host activity's character names. Tapping a name makes that
 * character current and closes the dialog. Each row's delete view asks the activity to confirm a
 * deletion, passing a dismiss callback that removes the row. The positive button asks the activity
 * to create a new character. The host must be MainActivity, which supplies the names and handles
 * every action.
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

public class CharacterSelectDialog extends DialogFragment {
    ListView character_listView;
    CustomAdapter adapter;
    List<String> character_names;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CharacterDialog));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mView = inflater.inflate(R.layout.character_select_dialog, null);
        builder.setView(mView);
        character_listView = (ListView) mView.findViewById(R.id.character_listView);
        // The cast means this dialog only works when hosted by MainActivity; any other host throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) getActivity();
        character_names = mainActivity.getCharacterNames();
        // Rows use custom_list_item with each name bound into text1; the four-argument constructor
        // is needed because getView looks that view up by the stored id.
        adapter = new CustomAdapter(mainActivity, R.layout.custom_list_item, R.id.text1, character_names);
        character_listView.setAdapter(adapter);
        character_listView.setOnItemClickListener(characterSelectedListener);

        builder.setPositiveButton(R.string.alert_dialog_new, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                newCharacter();
            }
        });


        return builder.create();
    }

    /**
     * A tapped row's position is passed straight to setCurrentCharacter, so list order must match
     * the activity's character order.
     */
    private AdapterView.OnItemClickListener characterSelectedListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setCurrentCharacter(position);
            dismiss();
        }
    };

    private class CustomAdapter extends ArrayAdapter<String> {
        int textField;
        public CustomAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }
        public CustomAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            textField = textViewResourceId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter reuses or inflates the row and writes the name into textField;
            // font, tag and listener are set on every call because recycled rows come back at
            // other positions.
            View view = super.getView(position, convertView, parent);
            Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            TextView text1 = (TextView) view.findViewById(textField);
            TextView text2 = (TextView) view.findViewById(R.id.delete1);
            text1.setTypeface(typeface);
            text2.setTypeface(typeface);
            // The row position goes in the delete view's tag so the one shared click listener can
            // tell which character was tapped.
            text2.setTag(Integer.valueOf(position));
            text2.setOnClickListener(deleteCharacterClickListener);
            return view;
        }
    }



    private View.OnClickListener deleteCharacterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final MainActivity activity = (MainActivity) getActivity();
            // position is fixed at click time; when the dismiss callback handed to askToDelete
            // runs, the entry at that index is removed from the shown list and the adapter
            // redraws.
            final int position = (Integer) v.getTag();
            final DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    character_names.remove(position);
                    adapter.notifyDataSetChanged();
                }
            };
            activity.askToDelete(position, character_names.get(position), dialogDismissListener);
        }
    };

    private void newCharacter() {


        ((MainActivity) getActivity()).createNewCharacter(true);

        return;
    }
}
