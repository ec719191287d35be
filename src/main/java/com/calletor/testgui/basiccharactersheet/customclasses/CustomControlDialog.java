/*
 * A dialog that lists the custom entries in container, grouped by kind under title rows, each data
 * row having its own delete control. buildCustomList flattens the container's lists into
 * customList, which CustomAdapter renders. A delete tap confirms, removes the entry from
 * container, rebuilds the rows and sets change. On dismiss, a set change flag makes the manager's
 * importedLists get saved as JSON through the activity's dbTools, followed by combineCustomLists.
 * Neither customManager nor container is assigned inside this class; without them the list stays
 * empty and the import button does nothing.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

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

import com.calletor.testgui.basiccharactersheet.app.MainActivity;
import com.calletor.testgui.basiccharactersheet.app.R;

import java.util.ArrayList;
import java.util.List;

public class CustomControlDialog extends DialogFragment {

    /**
     * This same list object is given to the adapter, so refilling it in place and calling
     * notifyDataSetChanged shows the new rows.
     */
    List<DataString> customList = new ArrayList<>();

    ListView character_listView;

    CustomAdapter adapter;
    CustomManager customManager;
    CustomListContainer container;

    /**
     * Set after any confirmed removal; onDismiss saves only when it is true.
     */
    boolean change = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                R.style.CharacterDialog));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.character_select_dialog, null);
        builder.setView(view);

        character_listView = (ListView) view.findViewById(R.id.character_listView);

        MainActivity activity = (MainActivity) getActivity();

        // Fills customList before the adapter is built on it.
        buildCustomList();

        // With this four-argument constructor, R.id.text1 is stored as textField and used to find
        // the text view of data rows.
        adapter = new CustomAdapter(activity, R.layout.custom_list_item, R.id.text1, customList);
        character_listView.setAdapter(adapter);

        character_listView.setOnItemClickListener(importListener);


        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_import, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                importData();
            }
        });

        builder.setTitle("Custom Data");

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Does nothing when no manager has been set.
     */
    private void importData() {
        if (customManager != null)
            customManager.showCustomImportDialog();
    }

    /**
     * Clears the list first so rebuilding after a removal does not duplicate rows. Empty kinds get
     * no title row. The type codes 0–6, 8 and 9 are handed back to the container's
     * ...OfTypeAndPosition methods through the row tag, so a code must keep meaning the same list.
     */
    public void buildCustomList() {
        customList.clear();

        if (container != null) {
            if (container.backgrounds.size() > 0) {
                customList.add(new DataTitle("Backgrounds"));
                for (int i = 0; i < container.backgrounds.size(); i++) {
                    // Position is the index within its own kind's list, not within customList,
                    // because that is what the container methods take.
                    customList.add(new DataString(container.backgrounds.get(i).name, 0, i));
                }
            }
            if (container.races.size() > 0) {
                customList.add(new DataTitle("Races"));
                for (int i = 0; i < container.races.size(); i++) {
                    customList.add(new DataString(container.races.get(i).name, 1, i));
                }
            }
            if (container.subraces.size() > 0) {
                customList.add(new DataTitle("Subraces"));
                for (int i = 0; i < container.subraces.size(); i++) {
                    customList.add(new DataString(container.subraces.get(i).name, 2, i));
                }
            }
            if (container.classes.size() > 0) {
                customList.add(new DataTitle("Classes"));
                for (int i = 0; i < container.classes.size(); i++) {
                    customList.add(new DataString(container.classes.get(i).name, 3, i));
                }
            }
            if (container.archetypes.size() > 0) {
                customList.add(new DataTitle("Archetypes"));
                for (int i = 0; i < container.archetypes.size(); i++) {
                    customList.add(new DataString(container.archetypes.get(i).name, 4, i));
                }
            }
            if (container.sharedFeatures.size() > 0) {
                customList.add(new DataTitle("Shared Features"));
                for (int i = 0; i < container.sharedFeatures.size(); i++) {
                    customList.add(new DataString(container.sharedFeatures.get(i).name, 5, i));
                }
            }
            if (container.sharedFeatureMenus.size() > 0) {
                customList.add(new DataTitle("Shared Feature Menus"));
                for (int i = 0; i < container.sharedFeatureMenus.size(); i++) {
                    customList.add(new DataString(container.sharedFeatureMenus.get(i).name, 6, i));
                }
            }
            if (container.feats.size() > 0) {
                customList.add(new DataTitle("Feats"));
                for (int i = 0; i < container.feats.size(); i++) {
                    customList.add(new DataString(container.feats.get(i).name, 8, i));
                }
            }
            if (container.weapons.size() > 0) {
                customList.add(new DataTitle("Weapons"));
                for (int i = 0; i < container.weapons.size(); i++) {
                    customList.add(new DataString(container.weapons.get(i).name, 9, i));
                }
            }
        }
    }

    /**
     * Renders title rows with a centered layout and no delete control, and data rows with
     * custom_list_item and a tagged delete view.
     */
    private class CustomAdapter extends ArrayAdapter<DataString> {
        int textField;

        public CustomAdapter(Context context, int resourceId, List<DataString> items) {
            super(context, resourceId, items);
        }

        public CustomAdapter(Context context, int resource, int textViewResourceId, List<DataString> objects) {
            super(context, resource, textViewResourceId, objects);
            textField = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // If getItem returns null, the recycled convertView is returned as is; otherwise a
            // fresh row is inflated every time.
            View rowView = convertView;
            TextView deleteButton;
            TextView textView = new TextView(getContext());
            Typeface tyFace = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

            DataString item = getItem(position);
            if (item!= null) {
                if (item.isTitle()) {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = vi.inflate(R.layout.simple_centered_list_item, null);

                    textView =  (TextView)rowView.findViewById(R.id.text1);
                    textView.setTypeface(tyFace);
                }
                else {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = vi.inflate(R.layout.custom_list_item, null);

                    textView =  (TextView)rowView.findViewById(textField);
                    textView.setTypeface(tyFace);

                    deleteButton = (TextView)rowView.findViewById(R.id.delete1);
                    deleteButton.setTypeface(tyFace);
                    // Packs type and position as type*1000 + position; for example, weapon 5 gives
                    // 9005. deleteDataClickListener splits it with / and %. Positions must stay
                    // below 1000 or they spill into the type.
                    deleteButton.setTag(Integer.valueOf(item.type*1000+item.position));
                    // Every delete view shares one listener, which tells rows apart only by their
                    // tags.
                    deleteButton.setOnClickListener(deleteDataClickListener);
                }

                textView.setText(item.string);
            }
            return rowView;
        }
    }

    /**
     * Saves only if something was removed, and runs the save and combineCustomLists before the
     * fragment's own dismiss handling. With a manager but no activity, the list is still
     * recombined but not stored.
     */
    public void onDismiss(DialogInterface dialog) {
        if (change) {
            if (customManager != null) {
                if (customManager.fragmentActivity != null) {
                    ((MainActivity)customManager.fragmentActivity).dbTools.updateCustomJSONString(customManager.importedLists.getListContainerAsJSONObject().toString());
                }

                customManager.combineCustomLists();
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * One row of the list: the shown text plus the kind code and the index that the delete tag
     * packs.
     */
    private class DataString {
        String string;
        int type;
        int position;
        public DataString() {
            this.string = "";
            this.type = 0;
            this.position = 0;
        }
        public DataString(String str) {
            this.string = str;
            this.type = 0;
            this.position = 0;
        }
        public DataString(String str, int type, int position) {
            this.string = str;
            this.type = type;
            this.position = position;
        }
        public boolean isTitle() {
            return false;
        }
    }

    /**
     * The implicit call to DataString() first sets position to 0 and string to ""; type -1 then
     * marks a header row that gets no delete tag.
     */
    private class DataTitle extends DataString {
        public DataTitle() {
            this.type = -1;
        }
        public DataTitle(String str) {
            this.string = str;
            this.type = -1;
        }

        @Override
        public boolean isTitle() {
            return true;
        }
    }

    private AdapterView.OnItemClickListener importListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

        }
    };

    /**
     * Splits the tag back apart: 9005 / 1000 gives type 9, and 9005 % 1000 gives position 5.
     */
    private  View.OnClickListener deleteDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MainActivity activity = (MainActivity)getActivity();
            final int type = ((Integer)v.getTag()).intValue() / 1000;
            final int position = ((Integer)v.getTag()).intValue() % 1000;

            if (container != null) {
                // The title shows the entry's name from the container; only the remove button
                // changes anything, and cancel leaves the list untouched.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Remove " + container.getNameOfTypeAndPosition(type, position) + "?")
                        .setPositiveButton(R.string.alert_dialog_remove,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // The rows are rebuilt after each removal because later
                                        // entries of the same kind move down one index. Without
                                        // rebuilding, their tags would point at the wrong entries.
                                        container.removeObjectOfTypeAndPosition(type, position);

                                        change = true;

                                        buildCustomList();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                        )
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        )
                        .create()
                        .show();
            }
        }
    };

}
