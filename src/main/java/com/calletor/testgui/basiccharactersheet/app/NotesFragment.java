/*
 * An Android fragment that shows fifteen free-text notes, five numeric currency fields and one
 * experience field, filled from main.allData.noteList when the view is built. Each edit is passed
 * back to MainActivity with the field's index, and each scroll of the page is reported while the
 * fragment is visible. When wrap_mirror is set, the fields reject typing and have no watchers, so
 * that copy only displays what updateEntireFragment or the update methods write into it. onAttach
 * must run before onCreateView, because building the view already calls into main.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class NotesFragment extends Fragment {
    MainActivity main;
    EditText[] notes_editText = new EditText[15];
    EditText[] currency_editText = new EditText[5];
    EditText experience_editText;
    LinearLayout top_layout;
    ScrollView notes_scrollView;

    Button[] notes_buttons = new Button[15];
    Button[] currency_buttons = new Button[5];
    Button experience_button;

    InputMethodManager inputManager;
    NotesFragment selfReference;
    NotesFragment actualPage;
    boolean wrap_mirror = false;
    int wrap_position = -1;

    TextWatcher notesChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // toString() cannot throw NumberFormatException, so the try block always leaves the
            // full text in newTotal_string, including an empty string when the field is cleared.
            String newTotal_string = "";
            try {
                newTotal_string=s.toString();
            }catch(NumberFormatException e){}
            if(!wrap_mirror){
                // Finds the field that changed by comparing the hash code of s with each note
                // field's current text, in index order. The first match decides the index passed
                // to updateNotesEntry, and if nothing matches, no update is sent.
                if (s.hashCode() == notes_editText[0].getText().hashCode()) {
                    main.updateNotesEntry(0,newTotal_string);
                } else if (s.hashCode() == notes_editText[1].getText().hashCode()) {
                    main.updateNotesEntry(1,newTotal_string);
                } else if (s.hashCode() == notes_editText[2].getText().hashCode()) {
                    main.updateNotesEntry(2,newTotal_string);
                } else if (s.hashCode() == notes_editText[3].getText().hashCode()) {
                    main.updateNotesEntry(3,newTotal_string);
                } else if (s.hashCode() == notes_editText[4].getText().hashCode()) {
                    main.updateNotesEntry(4,newTotal_string);
                } else if (s.hashCode() == notes_editText[5].getText().hashCode()) {
                    main.updateNotesEntry(5,newTotal_string);
                } else if (s.hashCode() == notes_editText[6].getText().hashCode()) {
                    main.updateNotesEntry(6,newTotal_string);
                } else if (s.hashCode() == notes_editText[7].getText().hashCode()) {
                    main.updateNotesEntry(7,newTotal_string);
                } else if (s.hashCode() == notes_editText[8].getText().hashCode()) {
                    main.updateNotesEntry(8,newTotal_string);
                } else if (s.hashCode() == notes_editText[9].getText().hashCode()) {
                    main.updateNotesEntry(9,newTotal_string);
                } else if (s.hashCode() == notes_editText[10].getText().hashCode()) {
                    main.updateNotesEntry(10,newTotal_string);
                } else if (s.hashCode() == notes_editText[11].getText().hashCode()) {
                    main.updateNotesEntry(11,newTotal_string);
                } else if (s.hashCode() == notes_editText[12].getText().hashCode()) {
                    main.updateNotesEntry(12,newTotal_string);
                } else if (s.hashCode() == notes_editText[13].getText().hashCode()) {
                    main.updateNotesEntry(13,newTotal_string);
                } else if (s.hashCode() == notes_editText[14].getText().hashCode()) {
                    main.updateNotesEntry(14,newTotal_string);
                }
            }
            return;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    TextWatcher currencyChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stays 0 whenever parsing fails, so clearing a field, typing "12a", or going past
            // 2147483647 all send 0 rather than keeping the previous value.
            int newTotal = 0;
            String newTotal_string = "";
            try {
                newTotal_string=s.toString();
                newTotal=Integer.parseInt(newTotal_string);
            }catch(NumberFormatException e){}
            if(!wrap_mirror){
                if (s.hashCode() == currency_editText[0].getText().hashCode()) {
                    main.updateNotesCurrency(0,newTotal);
                } else if (s.hashCode() == currency_editText[1].getText().hashCode()) {
                    main.updateNotesCurrency(1,newTotal);
                } else if (s.hashCode() == currency_editText[2].getText().hashCode()) {
                    main.updateNotesCurrency(2,newTotal);
                } else if (s.hashCode() == currency_editText[3].getText().hashCode()) {
                    main.updateNotesCurrency(3,newTotal);
                } else if (s.hashCode() == currency_editText[4].getText().hashCode()) {
                    main.updateNotesCurrency(4,newTotal);
                } else if (s.hashCode() == experience_editText.getText().hashCode()) {
                    main.updateNotesCurrency(5,newTotal);
                }
            }
            return;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    private View.OnClickListener notesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any tap on an editable field clears main.waitForInput. Mirror fields never get this
            // listener.
            main.waitForInput=false;
        }
    };

    private ViewTreeObserver.OnScrollChangedListener notesScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // selfReference lets this anonymous listener check whether the fragment is visible, so
            // a page that is hidden does not report its scroll. The first argument is always the
            // fixed value 4.
            if(selfReference.isVisible()){
                int y = notes_scrollView.getScrollY();
                main.updateWrapPagesScroll(4,y);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.notes_fragment, container, false);

        selfReference=this;
        // Uses the same key that onSaveInstanceState writes, so a recreated page keeps its mirror
        // or live role before any listeners are attached.
        if(savedInstanceState!=null) wrap_mirror=savedInstanceState.getBoolean("wrap_mirror");

        top_layout=(LinearLayout)view.findViewById(R.id.top_layout);

        notes_scrollView=(ScrollView)view.findViewById(R.id.notes_fragment_scrollView);
        notes_scrollView.getViewTreeObserver().addOnScrollChangedListener(notesScrollListener);

        for(int i=0;i<15;i++){
            // View ids are looked up by name with a 1-based suffix while the arrays are 0-based.
            // For example, i=0 resolves "notes1_editText" and "notes1_button".
            int id=getResources().getIdentifier("notes" + Integer.toString(i+1) + "_editText", "id", getActivity().getPackageName());
            notes_editText[i]=(EditText) view.findViewById(id);
            // This reads wrap_mirror after it is restored from savedInstanceState above,
            // so a recreated instance uses its saved value.
            if(!wrap_mirror) {
                notes_editText[i].addTextChangedListener(notesChangeListener);
                notes_editText[i].setOnClickListener(notesClickListener);
            }else{
                // With no key listener, the field accepts no typed input. Since no watcher is
                // attached either, a mirror never writes to main.
                notes_editText[i].setKeyListener(null);
            }

            int id2=getResources().getIdentifier("notes" + Integer.toString(i+1) + "_button", "id", getActivity().getPackageName());
            notes_buttons[i]=(Button) view.findViewById(id2);

            main.setType(notes_editText[i],0);
            main.setType(notes_buttons[i],1);
        }

        for(int i=0;i<5;i++){
            int id=getResources().getIdentifier("currency" + Integer.toString(i+1) + "_editText", "id", getActivity().getPackageName());
            currency_editText[i]=(EditText)view.findViewById(id);
            if(!wrap_mirror) {
                currency_editText[i].addTextChangedListener(currencyChangeListener);
                currency_editText[i].setOnClickListener(notesClickListener);
            }else{
                currency_editText[i].setKeyListener(null);
            }

            int id2=getResources().getIdentifier("currency" + Integer.toString(i+1) + "_button", "id", getActivity().getPackageName());
            currency_buttons[i]=(Button) view.findViewById(id2);

            main.setType(currency_editText[i],0);
            main.setType(currency_buttons[i],1);
        }


        experience_editText=(EditText) view.findViewById(R.id.experience_editText);
        experience_button = (Button)view.findViewById(R.id.experience_button);

        main.setType(experience_editText,0);
        main.setType(experience_button,1);

        if(!wrap_mirror){
            experience_editText.addTextChangedListener(currencyChangeListener);
            experience_editText.setOnClickListener(notesClickListener);
        }else{
            experience_editText.setKeyListener(null);
        }


        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs after the watchers are attached, so on a live page each setText fires them and main
        // receives the same values back.
        updateNotes(main.allData.noteList.getAllNotes());
        updateCurrency(main.allData.noteList.getAllResources());
        updateExperience(main.allData.noteList.getResource(5));

        // Only a recreated live page registers itself in main.notes_fragment. A recreated mirror
        // leaves that reference alone.
        if(savedInstanceState!=null){
            wrap_mirror=savedInstanceState.getBoolean("wrap_mirror");
            if(!wrap_mirror){
                main.notes_fragment=this;
            }
        }

        return view;
    }

    @Override
    public void onDestroyView(){
        // A ViewTreeObserver that is no longer alive throws on use, so the listener is removed
        // only while the observer is still valid.
        ViewTreeObserver observer=notes_scrollView.getViewTreeObserver();
        if(observer.isAlive()){
            observer.removeOnScrollChangedListener(notesScrollListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Asks for focus on the top layout, which moves it off the text fields when that layout
        // can take focus.
        top_layout.requestFocus();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView, which runs after attachment, calls main.setType and
        // reads main.allData.
        main=(MainActivity) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Only wrap_mirror is read back in onCreateView. wrap_position is written but never read
        // in this class.
        savedInstanceState.putBoolean("wrap_mirror",wrap_mirror);
        savedInstanceState.putInt("wrap_position",wrap_position);
    }

    /**
     * newData needs at least 15 entries. Entry i goes to the field named notes(i+1).
     */
    public void updateNotes(List<String> newData){
        for(int i=0;i<15;i++){

            notes_editText[i].setText(newData.get(i));

        }
        return;
    }

    public void updateCurrency(List<Integer> newData){
        for(int i=0;i<5;i++){
            // newData needs at least 5 entries. Each value is shown as its decimal text, so a
            // stored 250 appears as "250".
            currency_editText[i].setText(Integer.toString(newData.get(i)));
        }
        return;
    }

    public void updateExperience(int newData){
        experience_editText.setText(Integer.toString(newData));
        return;
    }

    public void closeKeyboard(){
        // All the fields share one window, so the first note field's token is enough to hide the
        // soft keyboard for the whole page.
        inputManager.hideSoftInputFromWindow(notes_editText[0].getWindowToken(), 0);
        return;
    }

    /**
     * Copies another instance's scroll offset and every field's text into this one, and does
     * nothing when newFrag is null. On a live page, the setText calls fire the watchers and push
     * the copied values to main. On a mirror page, they only change what is displayed.
     */
    public void updateEntireFragment(NotesFragment newFrag){
        if(newFrag!=null) {
            // The scroll also fires notesScrollListener, which reports the new offset only if this
            // fragment is visible.
            notes_scrollView.scrollTo(0,newFrag.notes_scrollView.getScrollY());

            for (int i = 0; i < 15; i++) {
                notes_editText[i].setText(newFrag.notes_editText[i].getText());
            }

            for (int i = 0; i < 5; i++) {
                currency_editText[i].setText(newFrag.currency_editText[i].getText());
            }

            experience_editText.setText(newFrag.experience_editText.getText());
        }
        return;
    }
}
