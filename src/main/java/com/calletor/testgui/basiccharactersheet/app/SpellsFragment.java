/*
 * Builds the spell page of a character sheet. It has ten spell-level rows (levels 0 to 9). Each
 * row has a level button, a per-day counter for levels 1 to 9, and 26 slot buttons, all found by
 * composed resource names when the view is created. Shown values come from MainActivity's allData:
 * spell names and prepared flags for each level, per-day totals from a table plus custom slots,
 * and attack bonus, DC and caster level. Taps go back to MainActivity as resource entry names, and
 * scroll offsets are reported to it. updateEntireFragment copies one instance's view state into
 * another.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SpellsFragment extends Fragment {

    /**
     * Indexed by spell level, 0 to 9.
     */
    Button[] spellLevelButtons = new Button[10];
    int max_spell_level;
    /**
     * First index is spell level, second is slot: indexes 0 to 24 are spell slots, and index 25
     * (MAX_SPELLS) is an extra button with no prepared toggle that is hidden once all 25 slots are
     * used.
     */
    Button[][] spellButtons = new Button[10][26];
    /**
     * Only indexes 1 to 9 are filled and index 0 stays null, so every loop over it skips level 0.
     */
    Button[] spellsPerDayButton = new Button[10];
    LinearLayout[] spellLevelLayouts = new LinearLayout[10];
    TextView spell_attack_textView;
    TextView spell_dc_textView;
    TextView caster_level_textView;
    Button spell_attack_button;
    Button spell_dc_button;
    Button caster_level_button;
    ScrollView spells_scrollView;
    /**
     * Kept so the scroll listener can ask whether this instance is visible.
     */
    SpellsFragment selfReference;
    final int MAX_SPELLS = 25;
    /**
     * Restored from saved state; an instance restored with true does not register itself as
     * MainActivity's spells_fragment.
     */
    boolean wrap_mirror = false;
    SpellsFragment actualPage;
    int wrap_position = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spells_fragment, container, false);
        selfReference = this;
        MainActivity a = (MainActivity)getActivity();

        //Find spell level buttons
        for (int i = 0; i < 10; i++) {
            // Ids are looked up by name, for example level 3 uses spell_level3_button,
            // spell_level3_layout, spell_level3_per_day_button and spell_level3_slot1_button
            // through slot26, so every such id must exist in spells_fragment.
            int spell_button_id = getResources().getIdentifier("spell_level" + Integer.toString(i) + "_button", "id", getActivity().getPackageName());
            spellLevelButtons[i] = (Button)view.findViewById(spell_button_id);
            spellLevelButtons[i].setOnClickListener(spellLevelClickListener);

            int spell_level_layout_id = getResources().getIdentifier("spell_level" + Integer.toString(i) + "_layout", "id", getActivity().getPackageName());
            spellLevelLayouts[i] = (LinearLayout)view.findViewById(spell_level_layout_id);

            if (i > 0) {
                int spell_per_day_id = getResources().getIdentifier("spell_level" + Integer.toString(i) + "_per_day_button", "id", getActivity().getPackageName());
                spellsPerDayButton[i] = (Button)view.findViewById(spell_per_day_id);
                spellsPerDayButton[i].setOnClickListener(spellLevelPerDayClickListener);
            }

            for (int j = 0; j < 26; j++) {
                int spell_button_i_j_id = getResources().getIdentifier("spell_level" + Integer.toString(i) + "_slot" + Integer.toString(j+1) + "_button", "id", getActivity().getPackageName());
                spellButtons[i][j] = (Button)view.findViewById(spell_button_i_j_id);

                // Every slot, the 26th included, takes a long press, while only the first 25 take
                // the prepared-toggle click.
                spellButtons[i][j].setOnLongClickListener(spellNameLongClickListener);

                if (j < 25) {
                    spellButtons[i][j].setOnClickListener(spellPreparedClickListener);
                }
            }

            // Fills this level's slot texts and prepared alpha from the stored spell list as soon
            // as its buttons are found.
            updateSpellNames(i, a.allData.spellList.getSlotsUsed(i), a.allData.spellList.getLevelSpellNames(i), a.allData.spellList.getLevelSpellsPrepared(i));
        }

        // a.spellsPerLevel serves as the per-day table, with rows by spell level and columns by
        // effective caster level minus one.
        updateSpellsPerLevel(a.allData, a.spellsPerLevel);
        setAllSpellLevelButtons(a.allData.spellList.getAllSpellLevelsShown());


        spell_attack_textView = (TextView)view.findViewById(R.id.spell_attack_textView);
        spell_dc_textView = (TextView)view.findViewById(R.id.spell_dc_textView);
        caster_level_textView = (TextView)view.findViewById(R.id.caster_level_textView);
        spell_attack_button = (Button)view.findViewById(R.id.spell_attack_button);
        spell_dc_button = (Button)view.findViewById(R.id.spell_dc_button);
        caster_level_button = (Button)view.findViewById(R.id.caster_level_button);
        spell_attack_button.setOnLongClickListener(spellSettingsLongClickListener);
        spell_dc_button.setOnLongClickListener(spellSettingsLongClickListener);
        caster_level_button.setOnLongClickListener(spellSettingsLongClickListener);

        // Text views and the per-day buttons get type 1, all other buttons type 0.
        a.setType(spell_attack_textView, 1);
        a.setType(spell_dc_textView, 1);
        a.setType(caster_level_textView, 1);

        a.setType(spell_attack_button, 0);
        a.setType(spell_dc_button, 0);
        a.setType(caster_level_button, 0);

        for (int i = 0; i < 10; i++) {
            a.setType(spellLevelButtons[i], 0);

            if (i > 0) {
                a.setType(spellsPerDayButton[i], 1);
            }

            for (int j = 0; j < 26; j++) {
                a.setType(spellButtons[i][j], 0);
            }
        }

        initializeAttackButtons();

        spells_scrollView = (ScrollView) view.findViewById(R.id.spells_scrollView);
        ViewTreeObserver vto2 = spells_scrollView.getViewTreeObserver();
        vto2.addOnScrollChangedListener(spellsScrollListener);

        // Only on re-creation does a non-mirror instance register itself as the activity's spells
        // page.
        if (savedInstanceState != null) {
            wrap_mirror = savedInstanceState.getBoolean("wrap_mirror");
            if (!wrap_mirror) {
                a.spells_fragment = this;
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // ViewTreeObserver throws if a listener is removed from an observer that is no longer
        // alive, hence the isAlive check.
        ViewTreeObserver vto2 = spells_scrollView.getViewTreeObserver();
        if (vto2.isAlive()) {
            vto2.removeOnScrollChangedListener(spellsScrollListener);
        }
        super.onDestroyView();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // wrap_mirror is read back in onCreateView.
        savedInstanceState.putBoolean("wrap_mirror", wrap_mirror);
        savedInstanceState.putInt("wrap_position", wrap_position);
    }

    /**
     * Needs at least ten entries, one per spell level; true shows that level's whole row layout
     * and false removes it from the layout.
     */
    public void setAllSpellLevelButtons(boolean[] b) {
        int visible = View.GONE;
        for (int i = 0; i < 10; i++) {
            if (b[i]) {
                visible = View.VISIBLE;
            } else {
                visible = View.GONE;
            }

            spellLevelLayouts[i].setVisibility(visible);
        }
    }

    /**
     * v is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void toggleLevelButtons(int level, int v) {
        spellLevelLayouts[level].setVisibility(v);
    }

    public void setSpellAttackButtons(String attack, String dc, String caster_level, String caster_level_type) {
        spell_attack_textView.setText(attack);
        spell_dc_textView.setText(dc);
        caster_level_textView.setText(caster_level);
        caster_level_button.setText(caster_level_type);
    }

    /**
     * Example: casting mod 3, proficiency 2 and misc 0 give attack "+5" and DC 8+3+2+0 = 13.
     */
    public void initializeAttackButtons() {
        MainActivity a = (MainActivity)getActivity();

        int attack = a.allData.abilityScores.getMod(a.allData.castingStatCode) + a.allData.proficiencyBonus + a.allData.miscSpellAttackBonus;
        int sp_dc = 8 + a.allData.abilityScores.getMod(a.allData.castingStatCode) + a.allData.proficiencyBonus + a.allData.miscSpellDCBonus;
        String attack_str = Integer.toString(attack);
        // Only positive bonuses get a '+'; zero shows as 0 and negatives keep their own minus
        // sign.
        if (attack > 0) {
            attack_str = '+' + attack_str;
        }

        String caster_level_spell_list = "";
        // A negative caster level leaves the field empty.
        if (a.allData.spellList.getCasterLevel() >= 0) {
            caster_level_spell_list = Integer.toString(a.allData.spellList.getCasterLevel());
        }

        setSpellAttackButtons(attack_str, Integer.toString(sp_dc), caster_level_spell_list, "C Level");
    }

    /**
     * Does the same row updates as the character-based overload below, but takes its inputs as
     * arguments, never rounds up and does not write max_spell_slots.
     */
    public void updateSpellsPerLevel(int cl, int[] remaining, int[][] per_day_table, int[] custom_slots, int progression) {
        int effective_cl;
        if (progression==2) {
            if (cl > 2) {
                effective_cl = (cl + 5) / 6;
            }
        } else if (progression==1) {
            if (cl > 1) {
                effective_cl = (cl + 3) / 4;
            }
        } else {
            effective_cl = (cl + 1) / 2;
        }

        int pd = 0;
        int mpd = 0;
        String remain_str = "";
        String max_str = "";
        for (int i = 1; i < 10; i++) {
           remain_str = Integer.toString(remaining[i]);

           pd = 0;
           mpd = 0;
           if (progression < 3) {
               pd = spellSlotsThisLevel(per_day_table, progression, cl, i, false);
           }

           mpd = custom_slots[i-1];        //Extra slots (-1 = no per-day count, 0 = none)

           if (mpd > 0) {
               pd += mpd;
           }

           if (pd > 0) {
               max_str = Integer.toString(pd);

               spellsPerDayButton[i].setText(remain_str + " / " + max_str);
               spellLevelButtons[i].setVisibility(View.VISIBLE);
               spellsPerDayButton[i].setVisibility(View.VISIBLE);
           } else if (custom_slots[i-1] == -1) {
               spellLevelButtons[i].setVisibility(View.VISIBLE);
               spellsPerDayButton[i].setVisibility(View.GONE);
           } else {
               spellLevelButtons[i].setVisibility(View.GONE);
                spellsPerDayButton[i].setVisibility(View.GONE);
           }
        }
    }

    /**
     * For levels 1 to 9, computes the per-day total, stores it in spellList.max_spell_slots for
     * the per-day click listener to read, and sets the row's buttons.
     */
    public void updateSpellsPerLevel(character char_data, int[][] per_day_table) {
        int cl = char_data.spellList.getCasterLevel();
        int[] remaining = char_data.spellList.getAllSpellsRemaining();
        int[] custom_slots = char_data.spellList.getAllCustomSlots();
        int progression = char_data.spellList.getSpellProgression();
        boolean roundUp = char_data.customData.primaryClassRoundsUp();

        int pd = 0;
        int mpd = 0;
        String remain_str = "";
        String max_str = "";
        for (int i = 1; i < 10; i++) {
            remain_str = Integer.toString(remaining[i]);

            pd = 0;
            mpd = 0;
            // Progression 3 or higher uses no table, so only custom slots count.
            if (progression < 3) {
                pd = spellSlotsThisLevel(per_day_table, progression, cl, i, roundUp);
            }

            // custom_slots is shifted by one: entry 0 belongs to spell level 1.
            mpd = custom_slots[i-1];        //Extra slots (-1 = no per-day count, 0 = none)

            if (mpd > 0) {
                pd += mpd;
            }

            char_data.spellList.max_spell_slots[i] = pd;

            // Example: table 2 plus custom 1 gives pd 3 and a label such as "1 / 3"; with pd 0 a
            // custom value of -1 keeps the level button without a counter, otherwise both are
            // hidden.
            if (pd > 0) {
                max_str = Integer.toString(pd);

                spellsPerDayButton[i].setText(remain_str + " / " + max_str);
                spellLevelButtons[i].setVisibility(View.VISIBLE);
                spellsPerDayButton[i].setVisibility(View.VISIBLE);
            } else if (custom_slots[i-1] == -1) {
                spellLevelButtons[i].setVisibility(View.VISIBLE);
                spellsPerDayButton[i].setVisibility(View.GONE);
            } else {
                spellLevelButtons[i].setVisibility(View.GONE);
                spellsPerDayButton[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads per_day_table[spell_level][column], where column is the effective caster level minus
     * one; caster level is capped at 20 and 0 or less gives 0.
     */
    private int spellSlotsThisLevel(int[][] per_day_table, int progression, int cl, int spell_level, boolean roundUp) {
        if (cl <= 0) {
            return 0;
        }

        int effective_cl = cl;
        if (cl > 20) {
            effective_cl = 20;
        }

        if (progression == 2) {
            //A third of the caster level, rounded up
            if (effective_cl >= 3) {
                // Example: caster level 7 gives floor(9/3)-1 = 2; caster levels 1 and 2 return 0.
                int index = (int) Math.floor((double) (effective_cl + 2) / 3) - 1;
                return per_day_table[spell_level][index];
            }
        } else if (progression == 1) {
            //Half the caster level, rounded up
            if (effective_cl >= 2 || roundUp) {
                // Example: caster level 5 gives floor(6/2)-1 = 2; caster level 1 returns 0 unless
                // roundUp, where it uses column 0.
                int index = (int) Math.floor((double) (effective_cl + 1) / 2) - 1;
                return per_day_table[spell_level][index];
            }
        } else {
            //Full caster level
            return per_day_table[spell_level][effective_cl-1];
        }

        return 0;
    }

    /**
     * Shows the first slots_used names at alpha 1.0 if prepared or 0.5 if not, and hides the rest
     * of the 25; names and prepared need at least slots_used entries.
     */
    public void updateSpellNames(int spell_level, int slots_used, String[] names, boolean[] prepared) {
        for (int i = 0; i < MAX_SPELLS; i++) {
            if (i < slots_used) {
                spellButtons[spell_level][i].setText(names[i]);
                spellButtons[spell_level][i].setVisibility(View.VISIBLE);

                if (prepared[i]) {
                    spellButtons[spell_level][i].setAlpha(1.0f);
                } else {
                    spellButtons[spell_level][i].setAlpha(0.5f);
                }
            } else {
                spellButtons[spell_level][i].setVisibility(View.GONE);
            }
        }

        if (slots_used == MAX_SPELLS) {
            spellButtons[spell_level][MAX_SPELLS].setVisibility(View.GONE);
        } else {
            spellButtons[spell_level][MAX_SPELLS].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies visibility, texts, alpha and scroll offset from o into this instance view by view; a
     * null o does nothing, and both instances must already have their views.
     */
    public void updateEntireFragment(SpellsFragment o) {
        if (o != null) {
            for (int i = 0; i < 10; i++) {
                spellLevelLayouts[i].setVisibility(o.spellLevelLayouts[i].getVisibility());

                spellLevelButtons[i].setVisibility(o.spellLevelButtons[i].getVisibility());
                if (i > 0) {
                    spellsPerDayButton[i].setText(o.spellsPerDayButton[i].getText());
                    spellsPerDayButton[i].setVisibility(o.spellsPerDayButton[i].getVisibility());
                }

                for (int j = 0; j < 26; j++) {
                    spellButtons[i][j].setText(o.spellButtons[i][j].getText());
                    spellButtons[i][j].setVisibility(o.spellButtons[i][j].getVisibility());

                    // The 26th button's alpha is never changed, so it is not copied.
                    if (j < MAX_SPELLS) {
                        spellButtons[i][j].setAlpha(o.spellButtons[i][j].getAlpha());
                    }
                }
            }

            spells_scrollView.scrollTo(0,o.spells_scrollView.getScrollY());
            
            spell_attack_textView.setText(o.spell_attack_textView.getText());
            spell_dc_textView.setText(o.spell_dc_textView.getText());
            caster_level_textView.setText(o.caster_level_textView.getText());
            caster_level_button.setText(o.caster_level_button.getText());
        }
    }

    private View.OnClickListener spellLevelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MainActivity a = (MainActivity)getActivity();

            // The activity gets the resource entry name, such as spell_level3_button, rather than
            // an index.
            String resource = getResources().getResourceEntryName(v.getId());
            a.onSpellLevelButtonPress(resource);
        }
    };

    private View.OnClickListener spellLevelPerDayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MainActivity a = (MainActivity) getActivity();

            String resource = getResources().getResourceEntryName(v.getId());
            // "spell_level" is 11 characters long, so character 11 of spell_level4_per_day_button
            // is the level digit 4.
            int level = Integer.parseInt(resource.substring(11,12));

            // Passes the maximum stored by updateSpellsPerLevel(character, ...), so that must have
            // run first.
            a.onSpellLevelPerDayButtonPress(level, a.allData.spellList.max_spell_slots[level]);
        }
    };

    private View.OnLongClickListener spellSettingsLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            MainActivity a = (MainActivity)getActivity();

            a.onSpellSettingsButtonPress();
            // Returning false leaves the long press unconsumed, so normal click handling can still
            // follow.
            return false;
        }
    };

    private View.OnLongClickListener spellNameLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            MainActivity a = (MainActivity)getActivity();

            String resource = getResources().getResourceEntryName(v.getId());
            a.onSpellNameButtonPress(resource);
            // Returning true consumes the long press, so the prepared toggle does not also fire.
            return true;
        }
    };

    private View.OnClickListener spellPreparedClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Alpha holds the prepared state on screen, with below 1.0 meaning unprepared; it
            // flips before the activity is told and uses the same 1.0 and 0.5 values as
            // updateSpellNames.
            if (v.getAlpha() < 1.0f) {
                v.setAlpha(1.0f);
            } else {
                v.setAlpha(0.5f);
            }

            MainActivity a = (MainActivity)getActivity();
            String resource = getResources().getResourceEntryName(v.getId());
            a.onSpellPreparePress(resource);
        }
    };

    private ViewTreeObserver.OnScrollChangedListener spellsScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Only a visible instance reports its vertical scroll offset to the activity.
            if (selfReference.isVisible()) {
                MainActivity a = (MainActivity)getActivity();

                a.updateWrapPagesScroll(3, spells_scrollView.getScrollY());
            }
        }
    };
}
