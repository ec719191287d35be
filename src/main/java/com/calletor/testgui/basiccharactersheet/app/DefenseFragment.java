/*
 * Shows a character's ability scores, modifiers and saving throws, along with initiative, health
 * or death saves, speed, armor, hit dice and proficiency, all read from the hosting MainActivity's
 * allData. onCreateView inflates the layout and looks up each view into a field. It passes the
 * views to MainActivity.setType and wires click and long-click listeners that forward a numeric
 * code to MainActivity.onButtonPress. It then computes initiative and pushes every value through
 * the public setters. Those setters only write text, text size, color or visibility into the
 * looked-up views, so they need onCreateView to have run first. updateEntireFragment copies what
 * another instance currently displays, and a saved flag decides on recreation whether this
 * instance registers itself with the activity.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Each view field below is null until onCreateView assigns it, so every setter in this class needs
 * the view to exist first.
 */
public class DefenseFragment extends Fragment
{
    /**
     * Only one of these two layouts is visible at a time; toggleDeathSavesButton and
     * updateEntireFragment pick which one.
     */
    RelativeLayout hp_layout;
    RelativeLayout death_layout;
    Button nameButton;
    Button levelButton;
    Button initButton;
    Button healthButton;
    Button statsButton;
    TextView speedText;
    Button speedButton;
    TextView hitDiceText;
    /**
     * Pixel text sizes for the hit dice button, read from dimension resources in onCreateView;
     * they stay 0 until then, so setHitDice called earlier would set a zero text size.
     */
    float hitDiceText_oneDie, hitDiceText_twoDice, hitDiceText_manyDice;
    float hitDiceText_manyMediumDice, hitDiceText_manyLargeDice;
    TextView armorText;
    TextView proficiencyText;
    Button armorButton, hitDiceButton, proficiencyButton;
    Button str_score_button, dex_score_button, con_score_button, int_score_button, wis_score_button, cha_score_button;
    TextView str_mod_textView, dex_mod_textView, con_mod_textView, int_mod_textView, wis_mod_textView, cha_mod_textView;
    TextView str_save_textView, dex_save_textView, con_save_textView, int_save_textView, wis_save_textView, cha_save_textView;
    TextView hpText, initText;
    /**
     * 24 slots hold six abilities times four label kinds: name at i, score label at i+6, modifier
     * label at i+12 and save label at i+18.
     */
    TextView[] labelTexts = new TextView [24];
    TextView deathText;
    Button deathSavesButton;
    /**
     * Index 0..2 match the three pass and three fail marks that updateDeathSaves fills from a
     * count.
     */
    Button [] deathSavePassButton = new Button[3];
    Button [] deathSaveFailButton = new Button [3];

    DefenseFragment actualPage;
    /**
     * Saved in onSaveInstanceState; onCreateView reads it back on recreation to decide whether to
     * register this instance with the activity.
     */
    boolean wrap_mirror = false;
    int wrap_position = -1;
    int screenWidth;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The third argument is false, so the inflated view is not attached to the container here;
        // the fragment returns it and the framework attaches it.
        View view = inflater.inflate(R.layout.def_fragment, container, false);
        MainActivity main_activity = ((MainActivity) getActivity());

        // Logs the layout tag and screen size class; the tag shows which resource variant of
        // def_fragment was inflated.
        Log.i("LAYOUT", "def=" + view.getTag() + " sw=" + getResources().getConfiguration().smallestScreenWidthDp +
                " w=" + getResources().getConfiguration().screenWidthDp + " h=" + getResources().getConfiguration().screenHeightDp);

        // Physical width in pixels of the current display, taken from display metrics rather than
        // from dp configuration values.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        str_mod_textView = (TextView)view.findViewById(R.id.str_mod_text);
        dex_mod_textView = (TextView)view.findViewById(R.id.dex_mod_text);
        con_mod_textView = (TextView)view.findViewById(R.id.con_mod_text);
        int_mod_textView = (TextView)view.findViewById(R.id.int_mod_text);
        wis_mod_textView = (TextView)view.findViewById(R.id.wis_mod_text);
        cha_mod_textView = (TextView)view.findViewById(R.id.cha_mod_text);

        str_save_textView = (TextView)view.findViewById(R.id.str_save_text);
        dex_save_textView = (TextView)view.findViewById(R.id.dex_save_text);
        con_save_textView = (TextView)view.findViewById(R.id.con_save_text);
        int_save_textView = (TextView)view.findViewById(R.id.int_save_text);
        wis_save_textView = (TextView)view.findViewById(R.id.wis_save_text);
        cha_save_textView = (TextView)view.findViewById(R.id.cha_save_text);

        str_score_button = (Button)view.findViewById(R.id.stats_sub1_btn);
        dex_score_button = (Button)view.findViewById(R.id.stats_sub2_btn);
        con_score_button = (Button)view.findViewById(R.id.stats_sub3_btn);
        int_score_button = (Button)view.findViewById(R.id.stats_sub4_btn);
        wis_score_button = (Button)view.findViewById(R.id.stats_sub5_btn);
        cha_score_button = (Button)view.findViewById(R.id.stats_sub6_btn);

        // The second argument of setType is 0, 1 or 2 depending on the view; what each value does
        // is decided inside MainActivity.
        main_activity.setType(str_mod_textView, 0);
        main_activity.setType(dex_mod_textView, 0);
        main_activity.setType(con_mod_textView, 0);
        main_activity.setType(int_mod_textView, 0);
        main_activity.setType(wis_mod_textView, 0);
        main_activity.setType(cha_mod_textView, 0);
        main_activity.setType(str_save_textView, 0);
        main_activity.setType(dex_save_textView, 0);
        main_activity.setType(con_save_textView, 0);
        main_activity.setType(int_save_textView, 0);
        main_activity.setType(wis_save_textView, 0);
        main_activity.setType(cha_save_textView, 0);
        main_activity.setType(str_score_button, 0);
        main_activity.setType(dex_score_button, 0);
        main_activity.setType(con_score_button, 0);
        main_activity.setType(int_score_button, 0);
        main_activity.setType(wis_score_button, 0);
        main_activity.setType(cha_score_button, 0);

        speedText = (TextView)view.findViewById(R.id.speed_text);
        speedButton = (Button)view.findViewById(R.id.speed_btn);
        initButton = (Button)view.findViewById(R.id.init_btn);
        healthButton = (Button)view.findViewById(R.id.hp_btn);
        nameButton = (Button)view.findViewById(R.id.char_name_btn);
        levelButton = (Button)view.findViewById(R.id.char_level_btn);
        statsButton = (Button)view.findViewById(R.id.stats_btn);
        armorButton = (Button)view.findViewById(R.id.ac_sub2_btn);
        hitDiceButton = (Button)view.findViewById(R.id.ac_sub1_btn);
        proficiencyButton = view.findViewById(R.id.ac_sub3_btn);

        main_activity.setType(speedText, 0);
        main_activity.setType(speedButton, 0);
        main_activity.setType(initButton, 0);
        main_activity.setType(healthButton, 1);
        main_activity.setType(nameButton, 0);
        main_activity.setType(levelButton, 0);
        main_activity.setType(statsButton, 0);
        main_activity.setType(armorButton, 0);
        main_activity.setType(hitDiceButton, 0);
        main_activity.setType(proficiencyButton, 0);

        deathSavesButton = view.findViewById(R.id.death_saves_button);
        deathSavePassButton[0] = view.findViewById(R.id.death_save_pass1_button);
        deathSavePassButton[1] = view.findViewById(R.id.death_save_pass2_button);
        deathSavePassButton[2] = view.findViewById(R.id.death_save_pass3_button);
        deathSaveFailButton[0] = view.findViewById(R.id.death_save_fail1_button);
        deathSaveFailButton[1] = view.findViewById(R.id.death_save_fail2_button);
        deathSaveFailButton[2] = view.findViewById(R.id.death_save_fail3_button);

        hp_layout = view.findViewById(R.id.hp_layout);
        death_layout = view.findViewById(R.id.death_saves_layout);
        main_activity.setType(deathSavesButton, 0);
        // The pass and fail buttons are set up in pairs because both arrays have the same three
        // slots.
        for (int i = 0; i < 3; i++)
        {
            main_activity.setType(deathSavePassButton[i], 0);
            main_activity.setType(deathSaveFailButton[i], 0);
        }

        initText = (TextView)view.findViewById(R.id.init_title_textView);
        hpText = (TextView)view.findViewById(R.id.hp_text);
        hitDiceText = (TextView)view.findViewById(R.id.hit_dice_text);
        armorText = (TextView)view.findViewById(R.id.armor_class_text);
        proficiencyText = (TextView)view.findViewById(R.id.defense_proficiency_text);
        deathText = (TextView)view.findViewById(R.id.death_saves_text);

        // Label views are looked up by name: stat names, score, modifier and save labels for each ability
        for (int i = 0; i < 6; i++)
        {
            // Resolves IDs at runtime from names such as "stat_name1_textView"; if a name is
            // absent, getIdentifier returns 0, and findViewById then yields null for that slot.
            int id = getResources().getIdentifier("stat_name" + Integer.toString(i + 1) + "_textView", "id", getActivity().getPackageName());
            labelTexts[i] = (TextView)view.findViewById(id);
            main_activity.setType(labelTexts[i], 1);

            id = getResources().getIdentifier("score_label" + Integer.toString(i + 1) + "_textView", "id", getActivity().getPackageName());
            labelTexts[i + 6] = (TextView)view.findViewById(id);
            main_activity.setType(labelTexts[i + 6], 2);

            id = getResources().getIdentifier("modifier_label" + Integer.toString(i + 1) + "_textView", "id", getActivity().getPackageName());
            labelTexts[i + 12] = (TextView)view.findViewById(id);
            main_activity.setType(labelTexts[i + 12], 2);

            id = getResources().getIdentifier("save_label" + Integer.toString(i + 1) + "_textView", "id", getActivity().getPackageName());
            labelTexts[i + 18] = (TextView)view.findViewById(id);
            main_activity.setType(labelTexts[i + 18], 2);
        }

        main_activity.setType(initText, 0);
        main_activity.setType(hpText, 0);
        main_activity.setType(hitDiceText, 1);
        main_activity.setType(armorText, 1);
        main_activity.setType(proficiencyText, 1);
        main_activity.setType(deathText, 1);

        // Listeners are wired after every view lookup, so a callback cannot run against a field
        // that is still null.
        statsButton.setOnLongClickListener(statsLongClickListener);
        initButton.setOnLongClickListener(initLongClickListener);
        healthButton.setOnClickListener(healthClickListener);
        healthButton.setOnLongClickListener(healthLongClickListener);
        speedButton.setOnLongClickListener(speedLongClickListener);
        armorButton.setOnLongClickListener(armorLongClickListener);
        hitDiceButton.setOnLongClickListener(hitDiceLongClickListener);
        hitDiceButton.setOnClickListener(hitDiceClickListener);
        proficiencyButton.setOnLongClickListener(proficiencyLongClickListener);
        nameButton.setOnLongClickListener(nameLongClickListener);
        levelButton.setOnLongClickListener(levelLongClickListener);
        deathSavesButton.setOnClickListener(deathSavesClickListener);
        deathSavesButton.setOnLongClickListener(deathSavesLongClickListener);

        // These sizes must be read before setHitDice runs below, because setHitDice copies one of
        // them onto the button.
        hitDiceText_oneDie = getResources().getDimensionPixelSize(R.dimen.hit_dice_text_size1);
        hitDiceText_twoDice = getResources().getDimensionPixelSize(R.dimen.hit_dice_text_size2);
        hitDiceText_manyDice = getResources().getDimensionPixelSize(R.dimen.hit_dice_text_size3);
        hitDiceText_manyMediumDice = getResources().getDimensionPixelSize(R.dimen.hit_dice_text_size4);
        hitDiceText_manyLargeDice = getResources().getDimensionPixelSize(R.dimen.hit_dice_text_size5);

        // The first display pass pulls values from allData; notes 15 and 16 of the note list
        // supply the name and level texts.
        setHealth(main_activity.allData.currentHealth, main_activity.allData.maxHealth, main_activity.allData.currentTempHP);
        setName(main_activity.allData.noteList.getNote(15));
        setLevel(main_activity.allData.noteList.getNote(16));

        // Initiative starts as the modifier of ability index 1 (the second score, shown in the dex
        // row) plus a misc modifier and the improvedInitiative value.
        int init = main_activity.allData.abilityScores.getMod(1) + main_activity.allData.initMiscMod +
                main_activity.allData.improvedInitiative;
        // Skill 18's flags add proficiency: full bonus, double if the double flag is also set, or
        // half when only the half flag is set.
        if (main_activity.allData.skillInfo.getSkill(18))
        {
            init += main_activity.allData.proficiencyBonus;
            if (main_activity.allData.skillInfo.getDouble(18))
            {
                init += main_activity.allData.proficiencyBonus;
            }
        }
        else if (main_activity.allData.skillInfo.getHalf(18))
        {
            // Half proficiency is rounded up or down by a flag. With bonus 3, rounding up adds
            // ceil(1.5) = 2 and rounding down adds 3 / 2 = 1.
            if (main_activity.allData.skillInfo.getRoundUp(18))
            {
                init += (int)Math.ceil((double)(main_activity.allData.proficiencyBonus) / 2.0);
            }
            else
            {
                init += (main_activity.allData.proficiencyBonus / 2);
            }
        }
        // The stored choice is 1-based, with 0 meaning none; subtracting 1 turns it into an
        // ability index. A stored 5 becomes index 4 and adds that ability's modifier.
        int secondAbilityBonusToInitiative = main_activity.allData.customData.getExtraAbilityModifierToInitiative() - 1;
        // The range check skips the extra modifier both for "none" (-1) and for any out-of-range
        // choice, so getMod never gets a bad index.
        if (secondAbilityBonusToInitiative >= 0 && secondAbilityBonusToInitiative < 6)
        {
            init += main_activity.allData.abilityScores.getMod(secondAbilityBonusToInitiative);
        }
        setInit(init);

        // Shown speed is base plus misc modifier; the movement mode string goes into the label
        // text beside it.
        setSpeed(main_activity.allData.baseSpeed + main_activity.allData.speedMiscMod, main_activity.allData.movementMode);

        setArmor(main_activity.calculateTotalArmor());

        // Passes how many die types there are, plus arrays of remaining counts and die sizes;
        // setHitDice picks a layout and text size from the type count.
        setHitDice(main_activity.allData.hitDiceList.count(), main_activity.allData.hitDiceList.getAllRemaining(),
                main_activity.allData.hitDiceList.getAllSizes());

        setProficiency(main_activity.allData.proficiencyBonus);

        setStatScores(main_activity.allData.abilityScores.getAllScores(), main_activity.allData.abilityScores.getAllMods(),
                main_activity.allData.abilityScores.getAllSaves(), main_activity.allData.proficiencyBonus,
                main_activity.allData.abilityScores.getAllBonus(), main_activity.allData.abilityScores.getAbilityToAllSaves());

        // Visibility is chosen before the marks are filled, so the death-save panel appears with
        // current counts only when health allows it.
        toggleDeathSavesButton(main_activity.allData.currentHealth, main_activity.allData.showDeathSaves);
        updateDeathSaves(main_activity.allData.deathSaveSuccesses, main_activity.allData.deathSaveFailures);

        // On a fresh creation (null bundle) nothing is registered here; only a recreated instance
        // whose saved flag is false assigns itself to defense_fragment.
        if (savedInstanceState != null)
        {
            wrap_mirror = savedInstanceState.getBoolean("wrap_mirror");
            // A recreated mirror instance leaves the activity's existing defense_fragment
            // reference untouched.
            if (!wrap_mirror)
            {
                main_activity.defense_fragment = this;
            }
        }

        return (view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The superclass saves first; the two extra keys are added to the same bundle for the next
        // onCreateView.
        super.onSaveInstanceState(outState);
        outState.putBoolean("wrap_mirror", wrap_mirror);
        outState.putInt("wrap_position", wrap_position);
    }

    /**
     * Each listener below forwards a distinct code to onButtonPress; the code, not the view, tells
     * the activity which control was pressed.
     */
    private View.OnLongClickListener statsLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(1);
            // Returning false leaves the long click unconsumed; this button has no click listener
            // set here, so nothing else runs from this fragment.
            return (false);
        }
    };

    private View.OnLongClickListener initLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(2);
            return (false);
        }
    };

    private View.OnClickListener healthClickListener = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(3);
        }
    };

    /**
     * Long-click handlers on buttons that also have a click listener (health, hit dice, death
     * saves) return true.
     */
    private View.OnLongClickListener healthLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(4);
            // Returning true consumes the long press, so the release does not also fire
            // healthClickListener and send code 3 after code 4.
            return (true);
        }
    };

    private View.OnLongClickListener speedLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(5);
            return (false);
        }
    };

    private View.OnLongClickListener hitDiceLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(6);
            return (true);
        }
    };

    private View.OnClickListener hitDiceClickListener = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(7);
        }
    };

    private View.OnLongClickListener armorLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(8);
            return (false);
        }
    };

    private View.OnLongClickListener proficiencyLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(9);
            return (false);
        }
    };

    private View.OnLongClickListener nameLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(10);
            return (false);
        }
    };

    private View.OnLongClickListener levelLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(11);
            return (false);
        }
    };

    private View.OnClickListener deathSavesClickListener = new View.OnClickListener()
    {
        public void onClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(12);
        }
    };

    private View.OnLongClickListener deathSavesLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick( View v )
        {
            ((MainActivity)getActivity()).onButtonPress(13);
            return (true);
        }
    };

    public void setName( String name)
    {
        nameButton.setText(name);
    }

    public void setLevel( String level )
    {
        levelButton.setText(level);
    }

    public void setInit( int init )
    {
        initButton.setText(Integer.toString(init));
    }

    /**
     * maxHealth is taken but not used in the display; only current and temporary values shape the
     * text.
     */
    public void setHealth( int health, int maxHealth, int tempHP )
    {
        // With positive temporary HP the button shows the sum in a second color, so health 12 with
        // 5 temporary shows 17; zero or negative temp shows health alone in black.
        if (tempHP > 0)
        {
            healthButton.setText(Integer.toString(health + tempHP));
            healthButton.setTextColor(Color.parseColor("#086BFF"));
        }
        else
        {
            healthButton.setText(Integer.toString(health));
            healthButton.setTextColor(Color.parseColor("#000000"));
        }
    }

    public void setSpeed( int speed, String mode )
    {
        speedText.setText(mode);
        speedButton.setText(Integer.toString(speed));
    }

    public void setArmor( int armor )
    {
        armorButton.setText(Integer.toString(armor));
    }

    /**
     * Builds text like "3d8" per die type from parallel arrays hitDice (remaining counts) and
     * sizes, and scales the font down as the text grows.
     */
    public void setHitDice( int numberOfDifferentTypes, int [] hitDice, int [] sizes )
    {
        String string = null;

        // With one or two types each entry gets its own line at a fixed size. Counts [3,2] with
        // sizes [8,10] give "3d8", a line break, then "2d10".
        if (numberOfDifferentTypes == 1)
        {
            hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_oneDie);
            string = "" + Integer.toString(hitDice [0]) + "d" + Integer.toString(sizes [0]);
        }
        else if (numberOfDifferentTypes == 2)
        {
            hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_twoDice);
            string = "" + Integer.toString(hitDice [0]) + "d" + Integer.toString(sizes [0]) + "\n" +
                    Integer.toString(hitDice [1]) + "d" + Integer.toString(sizes [1]);
        }
        else if (numberOfDifferentTypes == 3)
        {
            // The text size is chosen from the summed remaining counts: above 20 uses the
            // large-dice size, above 10 the medium, and anything else the many-dice size.
            if (hitDice [0] + hitDice [1] + hitDice [2] + hitDice [3] > 20)
            {
                hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_manyLargeDice);
            }
            else if (hitDice [0] + hitDice [1] + hitDice [2] + hitDice [3] > 10)
            {
                hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_manyMediumDice);
            }
            else
            {
                hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_manyDice);
            }

            // With three types, the first entry sits alone on line one and the other two share
            // line two, separated by a space.
            string = "" + Integer.toString(hitDice [0]) + "d" + Integer.toString(sizes [0]) + "\n" +
                    Integer.toString(hitDice [1]) + "d" + Integer.toString(sizes [1]) + " " +
                    Integer.toString(hitDice [2]) + "d" + Integer.toString(sizes [2]);
        }
        else
        {
            // Every count other than 1, 2 or 3 lands here and reads four entries from each array,
            // using the same size thresholds as above.
            if (hitDice [0] + hitDice [1] + hitDice [2] + hitDice [3] > 20)
            {
                hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_manyLargeDice);
            }
            else if (hitDice [0] + hitDice [1] + hitDice [2] + hitDice [3] > 10)
            {
                hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_manyMediumDice);
            }
            else
            {
                hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hitDiceText_manyDice);
            }

            // The four-entry layout puts two entries per line, such as "2d6 1d8", a line break,
            // then "3d10 1d12".
            string = "" + Integer.toString(hitDice [0]) + "d" + Integer.toString(sizes [0]) + " " +
                    Integer.toString(hitDice [1]) + "d" + Integer.toString(sizes [1]) + "\n" +
                    Integer.toString(hitDice [2]) + "d" + Integer.toString(sizes [2]) + " " +
                    Integer.toString(hitDice [3]) + "d" + Integer.toString(sizes [3]);
        }

        hitDiceButton.setText(string);
    }

    /**
     * Positive values get a leading "+", so 2 shows "+2"; zero shows "0" and negatives keep their
     * own "-" sign.
     */
    public void setProficiency( int proficiency )
    {
        String string = Integer.toString(proficiency);
        if (proficiency > 0)
        {
            string = "+" + string;
        }

        proficiencyButton.setText(string);
    }

    /**
     * Arrays are indexed 0..5 in the row order str, dex, con, int, wis, cha.
     * secondAbilityBonusToAllSaves is 1-based, with 0 or less meaning none.
     */
    public void setStatScores( int [] stats, int [] mods, boolean [] saves, int proficiencyBonus, int [] miscBonuses,
                               int secondAbilityBonusToAllSaves )
    {
        str_score_button.setText(Integer.toString(stats [0]));
        dex_score_button.setText(Integer.toString(stats [1]));
        con_score_button.setText(Integer.toString(stats [2]));
        int_score_button.setText(Integer.toString(stats [3]));
        wis_score_button.setText(Integer.toString(stats [4]));
        cha_score_button.setText(Integer.toString(stats [5]));

        int str_mod = mods [0], dex_mod = mods [1], con_mod = mods [2], int_mod = mods [3], wis_mod = mods [4],
                cha_mod = mods [5];

        // The extra ability modifier is looked up once and added to every save. A value of 2
        // selects mods[1], the dex modifier.
        int secondAbilityMod = 0;
        if (secondAbilityBonusToAllSaves > 0)
        {
            secondAbilityMod = mods [secondAbilityBonusToAllSaves - 1];
        }

        // First pass shows the modifiers, second pass shows the saving throws
        for ( int i = 0; i < 2; i++ )
        {
            // The same string-building code serves both passes; on pass 0 the locals hold
            // modifiers, and after the update below they hold save totals.
            String str_mod_string = Integer.toString(str_mod), dex_mod_string = Integer.toString(dex_mod),
                    con_mod_string = Integer.toString(con_mod), int_mod_string = Integer.toString(int_mod),
                    wis_mod_string = Integer.toString(wis_mod), cha_mod_string = Integer.toString(cha_mod);

            // Only values above zero gain a "+", so 0 shows "0" and -1 shows "-1".
            if (str_mod > 0) { str_mod_string = "+" + str_mod_string; }
            if (dex_mod > 0) { dex_mod_string = "+" + dex_mod_string; }
            if (con_mod > 0) { con_mod_string = "+" + con_mod_string; }
            if (int_mod > 0) { int_mod_string = "+" + int_mod_string; }
            if (wis_mod > 0) { wis_mod_string = "+" + wis_mod_string; }
            if (cha_mod > 0) { cha_mod_string = "+" + cha_mod_string; }

            if (i == 0)
            {
                str_mod_textView.setText(str_mod_string);
                dex_mod_textView.setText(dex_mod_string);
                con_mod_textView.setText(con_mod_string);
                int_mod_textView.setText(int_mod_string);
                wis_mod_textView.setText(wis_mod_string);
                cha_mod_textView.setText(cha_mod_string);

                // Mutating the modifier locals after they are displayed turns them into save
                // totals for pass 1: modifier + per-ability misc bonus + extra ability modifier.
                str_mod += miscBonuses [0] + secondAbilityMod;
                dex_mod += miscBonuses [1] + secondAbilityMod;
                con_mod += miscBonuses [2] + secondAbilityMod;
                int_mod += miscBonuses [3] + secondAbilityMod;
                wis_mod += miscBonuses [4] + secondAbilityMod;
                cha_mod += miscBonuses [5] + secondAbilityMod;

                // Proficiency is added only for abilities flagged in saves. A modifier of 2, misc
                // 1, no extra ability and bonus 3 with the flag set gives a save of "+6".
                if (saves [0]) { str_mod += proficiencyBonus; }
                if (saves [1]) { dex_mod += proficiencyBonus; }
                if (saves [2]) { con_mod += proficiencyBonus; }
                if (saves [3]) { int_mod += proficiencyBonus; }
                if (saves [4]) { wis_mod += proficiencyBonus; }
                if (saves [5]) { cha_mod += proficiencyBonus; }
            }
            else
            {
                // Pass 1 writes the totals computed at the end of pass 0; moving this block before
                // that update would show plain modifiers as saves.
                str_save_textView.setText(str_mod_string);
                dex_save_textView.setText(dex_mod_string);
                con_save_textView.setText(con_mod_string);
                int_save_textView.setText(int_mod_string);
                wis_save_textView.setText(wis_mod_string);
                cha_save_textView.setText(cha_mod_string);
            }
        }
    }

    public void toggleDeathSavesButton(int currentHealth, boolean showDeathSaves)
    {
        // Death saves replace the health area only when health is at or below zero and the
        // showDeathSaves setting is on; otherwise health stays visible.
        if ((currentHealth <= 0) && (showDeathSaves))
        {
            hp_layout.setVisibility(View.GONE);
            death_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            hp_layout.setVisibility(View.VISIBLE);
            death_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills marks from counts: passes 2 marks the first two pass buttons and clears the third. A
     * count of 0 or less clears all three, and 3 or more fills all three.
     */
    public void updateDeathSaves(int deathSavePasses, int deathSaveFailures)
    {
        for ( int i = 0; i < 3; i++ )
        {
            // Comparing the count with the slot index fills slots from left to right without
            // tracking which individual button was pressed.
            if (deathSavePasses > i)
            {
                deathSavePassButton[i].setText("\u2713");
            }
            else
            {
                deathSavePassButton[i].setText("");
            }

            if (deathSaveFailures > i)
            {
                deathSaveFailButton[i].setText("X");
            }
            else
            {
                deathSaveFailButton[i].setText("");
            }
        }
    }

    /**
     * Copies what another instance currently shows, including text, health color, hit dice text
     * size and layout visibility, instead of recomputing from allData.
     */
    public void updateEntireFragment( DefenseFragment new_page )
    {
        // A null source leaves this instance unchanged; a non-null one must already have run
        // onCreateView, or its view fields are null.
        if (new_page != null)
        {
            nameButton.setText(new_page.nameButton.getText());
            levelButton.setText(new_page.levelButton.getText());
            initButton.setText(new_page.initButton.getText());
            healthButton.setText(new_page.healthButton.getText());
            // The whole color state list is copied, so the temporary-HP color chosen by setHealth
            // carries over.
            healthButton.setTextColor(new_page.healthButton.getTextColors());
            speedText.setText(new_page.speedText.getText());
            speedButton.setText(new_page.speedButton.getText());
            armorButton.setText(new_page.armorButton.getText());
            hitDiceButton.setText(new_page.hitDiceButton.getText());
            // getTextSize returns pixels, so it is applied back with COMPLEX_UNIT_PX to keep the
            // same scale that setHitDice chose.
            hitDiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, new_page.hitDiceButton.getTextSize());
            proficiencyButton.setText(new_page.proficiencyButton.getText());
            str_score_button.setText(new_page.str_score_button.getText());
            dex_score_button.setText(new_page.dex_score_button.getText());
            con_score_button.setText(new_page.con_score_button.getText());
            int_score_button.setText(new_page.int_score_button.getText());
            wis_score_button.setText(new_page.wis_score_button.getText());
            cha_score_button.setText(new_page.cha_score_button.getText());
            str_mod_textView.setText(new_page.str_mod_textView.getText());
            dex_mod_textView.setText(new_page.dex_mod_textView.getText());
            con_mod_textView.setText(new_page.con_mod_textView.getText());
            int_mod_textView.setText(new_page.int_mod_textView.getText());
            wis_mod_textView.setText(new_page.wis_mod_textView.getText());
            cha_mod_textView.setText(new_page.cha_mod_textView.getText());
            str_save_textView.setText(new_page.str_save_textView.getText());
            dex_save_textView.setText(new_page.dex_save_textView.getText());
            con_save_textView.setText(new_page.con_save_textView.getText());
            int_save_textView.setText(new_page.int_save_textView.getText());
            wis_save_textView.setText(new_page.wis_save_textView.getText());
            cha_save_textView.setText(new_page.cha_save_textView.getText());
            hp_layout.setVisibility(new_page.hp_layout.getVisibility());
            death_layout.setVisibility(new_page.death_layout.getVisibility());
            // Copies the shown marks slot by slot, so both instances display the same death save
            // state without calling updateDeathSaves.
            for ( int i = 0; i < 3; i++ )
            {
                deathSavePassButton[i].setText(new_page.deathSavePassButton[i].getText());
                deathSaveFailButton[i].setText(new_page.deathSaveFailButton[i].getText());
            }
        }
    }
}
