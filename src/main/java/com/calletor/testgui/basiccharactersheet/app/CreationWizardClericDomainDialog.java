/*
 * Shows a dialog that cannot be cancelled, in which the user picks one of nine cleric domains from
 * a radio group, with extra checkbox panels for the two domains that grant skill choices. Changing
 * the radio selection rewrites a description and shows or hides the knowledge or nature panel. Two
 * checkbox listeners keep running counts and disable the unticked boxes, so at most two knowledge
 * skills and one nature skill can be ticked. Pressing OK calls setDomain, which reads the selected
 * radio button and the ticked boxes and writes the archetype, skills, notes and two bonus
 * first-level spells into the MainActivity's allData. It then either moves the wizard on or
 * refreshes all fragments, depending on continue_wizard.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class CreationWizardClericDomainDialog extends DialogFragment {

    /**
     * Number of domain radio buttons; it sizes domain_button and bounds the lookup loop, while
     * setDomain treats any selection other than the first eight as the ninth domain.
     */
    private static final int TOTAL_DOMAINS = 9;

    RadioGroup domain_radioGroup;
    /**
     * Filled in onCreateDialog in layout order, so index i holds the view whose id name is
     * domain(i+1)_radioButton; both the description listener and setDomain compare the checked id
     * against these positions.
     */
    RadioButton[] domain_button = new RadioButton[TOTAL_DOMAINS];
    LinearLayout knowledge_layout, nature_layout;
    /**
     * Knowledge has four boxes and nature three; these sizes must match the loop bounds 4 and 3
     * used in onCreateDialog and in both checkbox listeners.
     */
    CheckBox[] knowledge_skills_checkBox = new CheckBox[4];
    CheckBox[] nature_skills_checkBox = new CheckBox[3];
    TextView domain_info_textView, choose_domain_textView;
    /**
     * Count of currently ticked boxes in each panel, kept by the checkbox listeners; the limit
     * logic relies on each count equalling the real number of ticked boxes.
     */
    int knowledge_skills, nature_skills;
    /**
     * Read only in setDomain: true goes on to the activity's variant-human check, false just
     * refreshes all fragments.
     */
    boolean continue_wizard;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.creation_wizard_cleric_domain_dialog, null);
        builder.setView(view);
        final MainActivity activity = (MainActivity) getActivity();

        domain_info_textView = (TextView) view.findViewById(R.id.domain_info_textView);
        domain_radioGroup = (RadioGroup) view.findViewById(R.id.domain_radioGroup);
        // The listener is attached before the initial check further down, so that check fills
        // domain_info_textView and sets the panel visibility for the first domain.
        domain_radioGroup.setOnCheckedChangeListener(domainCheckedChangeListener);

        // Store domain options
        for(int i = 0; i < TOTAL_DOMAINS; i++) {
            // Ids are looked up by name, e.g. i = 0 gives domain1_radioButton and i = 8 gives
            // domain9_radioButton, so the layout must follow this naming.
            String resName = "domain" + Integer.toString(i + 1) + "_radioButton";
            int resID = getResources().getIdentifier(resName, "id", getActivity().getPackageName());
            domain_button[i] = (RadioButton) view.findViewById(resID);
            activity.setType(domain_button[i], 0);
        }

        // Store skill trees
        knowledge_layout = (LinearLayout) view.findViewById(R.id.knowledge_skills_layout);
        nature_layout = (LinearLayout) view.findViewById(R.id.nature_skills_layout);
        // One loop fills both panels: every pass handles a knowledge box, and only passes 0 to 2
        // also handle a nature box because there are three of them.
        for(int i = 0; i < 4; i++) {
            String resName = "knowledge" + Integer.toString(i + 1) + "_checkBox";
            int resID = getResources().getIdentifier(resName, "id", getActivity().getPackageName());
            knowledge_skills_checkBox[i] = (CheckBox) view.findViewById(resID);
            activity.setType(knowledge_skills_checkBox[i], 0);
            // Each box gets its listener as soon as it is found, so every later tick or untick
            // passes through the counter logic.
            knowledge_skills_checkBox[i].setOnCheckedChangeListener(knowledgeCheckedChangeListener);
            if (i < 3) {
                resName = "nature" + Integer.toString(i + 1) + "_checkBox";
                resID = getResources().getIdentifier(resName, "id", getActivity().getPackageName());
                nature_skills_checkBox[i] = (CheckBox) view.findViewById(resID);
                activity.setType(nature_skills_checkBox[i], 0);
                nature_skills_checkBox[i].setOnCheckedChangeListener(natureCheckedChangeListener);
            }
        }

        // Selecting the first domain fires domainCheckedChangeListener, so this must come after
        // both skill layouts and the info text view are looked up, because the listener uses all
        // three.
        domain_radioGroup.check(domain_button[0].getId());

        // Adjust text sizes
        choose_domain_textView = (TextView) view.findViewById(R.id.choose_domain_textView);
        activity.setType(choose_domain_textView,1);
        activity.setType(domain_info_textView,0);

        // Counters start at zero for a freshly built dialog; if they drifted from the number of
        // ticked boxes, the cap logic would disable or re-enable the wrong boxes.
        knowledge_skills = 0;
        nature_skills = 0;

        // Add action buttons
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDomain();
            }
        });
        AlertDialog dialog = builder.create();
        // Cancellation is turned off on both the dialog and the fragment, so Back or a tap outside
        // cannot dismiss it; OK is the only way out and it always runs setDomain.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Only the knowledge domain (index 0) shows the knowledge panel, and only the nature domain
     * (index 3) shows the nature panel. Every branch sets both visibilities, so switching domains
     * hides the previous panel. Boxes ticked in a hidden panel stay ticked, but setDomain reads
     * each panel only for its own domain.
     */
    private RadioGroup.OnCheckedChangeListener domainCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            String domain_info;
            if (checkedId == domain_button[0].getId()) {
                knowledge_layout.setVisibility(View.VISIBLE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Command, Identify\n"
                        + "Two Extra Languages\n"
                        + "Two Knowledge Skills with double proficiency bonus";
            } else if (checkedId == domain_button[1].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Bless, Cure Wounds\n"
                        + "Heavy Armor Proficiency\n"
                        + "More Potent Healing Spells";
            } else if (checkedId == domain_button[2].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Burning Hands, Faerie Fire\n"
                        + "Bonus Cantrip: Light\n"
                        + "Impose Disadvantage When Attacked";
            } else if (checkedId == domain_button[3].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.VISIBLE);
                domain_info = "Bonus Spells: Animal Friendship, Speak with Animals\n"
                        + "Heavy Armor Proficiency\n"
                        + "Gain a Druid Cantrip and Skill";
            } else if (checkedId == domain_button[4].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Fog Cloud, Thunderwave\n"
                        + "Heavy Armor and Martial Weapon Proficiencies\n"
                        + "Shock Attacker with Lightning";
            } else if (checkedId == domain_button[5].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Charm Person, Disguise Self\n"
                        + "Grant an Ally Advantage on Stealth";
            } else if (checkedId == domain_button[6].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Divine Favor, Shield of Faith\n"
                        + "Heavy Armor and Martial Weapon Proficiencies\n"
                        + "Attack as a Bonus Action";
            } else if (checkedId == domain_button[7].getId()) {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: False Life, Ray of Sickness\n"
                        + "Martial Weapon Proficiency\n"
                        + "Gain a Necromancy Cantrip";
            } else {
                knowledge_layout.setVisibility(View.GONE);
                nature_layout.setVisibility(View.GONE);
                domain_info = "Bonus Spells: Detect Magic, Magic Missile\n"
                        + "Arcana Skill\n"
                        + "Gain Two Wizard Cantrip";
            }
            domain_info_textView.setText(domain_info);
        }
    };

    /**
     * Caps the ticked knowledge boxes at two. Example: ticking A (count 1) and then B (count 2)
     * disables C and D; unticking A sees count 2, re-enables every unticked disabled box (A, C and
     * D), then lowers the count to 1.
     */
    private CompoundButton.OnCheckedChangeListener knowledgeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                knowledge_skills++;
                if (knowledge_skills == 2) {
                    for(int i = 0; i < 4; i++) {
                        if (!knowledge_skills_checkBox[i].isChecked() && knowledge_skills_checkBox[i].isEnabled()) {
                            knowledge_skills_checkBox[i].setEnabled(false);
                        }
                    }
                }
            } else {
                // The test runs before the decrement, because a count of 2 means the tick that
                // reached the cap disabled the others; testing after the decrement would need the
                // value 1 instead.
                if (knowledge_skills == 2) {
                    for (int i = 0; i < 4; i++) {
                        if (!knowledge_skills_checkBox[i].isChecked() && !knowledge_skills_checkBox[i].isEnabled()) {
                            knowledge_skills_checkBox[i].setEnabled(true);
                        }
                    }
                }
                knowledge_skills--;
            }
        }
    };

    /**
     * Same scheme as the knowledge listener with a cap of one: the first tick disables the other
     * two boxes, and unticking it while the count is 1 re-enables them before the count returns to
     * 0.
     */
    private CompoundButton.OnCheckedChangeListener natureCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                nature_skills++;
                if (nature_skills == 1) {
                    for(int i = 0; i < 3; i++) {
                        if (!nature_skills_checkBox[i].isChecked() && nature_skills_checkBox[i].isEnabled()) {
                            nature_skills_checkBox[i].setEnabled(false);
                        }
                    }
                }
            } else {
                if (nature_skills == 1) {
                    for (int i = 0; i < 3; i++) {
                        if (!nature_skills_checkBox[i].isChecked() && !nature_skills_checkBox[i].isEnabled()) {
                            nature_skills_checkBox[i].setEnabled(true);
                        }
                    }
                }
                nature_skills--;
            }
        }
    };

    /**
     * Applies the chosen domain to allData. Each branch sets the archetype with class index 0 and
     * the domain's position, makes the domain's own changes to notes, skills or spells, and picks
     * the two bonus spells. The steps shared by all domains after the chain then use those values.
     */
    private void setDomain() {
        MainActivity activity = (MainActivity) getActivity();
        String spell1 = "";
        String spell2 = "";
        String domain_text = "";

        // Each branch compares the checked id with the button at a fixed position, so the order of
        // domain_button must match the archetype indexes 0 to 8 set below.
        if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[0].getId()) {
            activity.allData.classTracker.setArchetype(0,0);
            activity.allData.noteList.appendNote(4,"Two Extra Languages\n");
            // Knowledge boxes 0 to 3 map to skill indexes 4, 5, 7 and 8, and each ticked box sets
            // both the skill and its doubled flag; the listener's cap keeps this to at most two.
            if (knowledge_skills_checkBox[0].isChecked()) {
                activity.allData.skillInfo.setSkill(4,true);
                activity.allData.skillInfo.setDouble(4,true);
            }
            if (knowledge_skills_checkBox[1].isChecked()) {
                activity.allData.skillInfo.setSkill(5,true);
                activity.allData.skillInfo.setDouble(5,true);
            }
            if (knowledge_skills_checkBox[2].isChecked()) {
                activity.allData.skillInfo.setSkill(7,true);
                activity.allData.skillInfo.setDouble(7,true);
            }
            if (knowledge_skills_checkBox[3].isChecked()) {
                activity.allData.skillInfo.setSkill(8,true);
                activity.allData.skillInfo.setDouble(8,true);
            }
            spell1 = "Command";
            spell2 = "Identify";
            domain_text = "Cleric Archetype: Knowledge\n"
                    + "• Two extra languages, two knowledge skills with double proficiency bonus";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[1].getId()) {
            activity.allData.classTracker.setArchetype(0,1);
            // Extends note 1 by replacing "Shields" with "Heavy Armor, Shields". The same
            // replacement is done for domains 3, 4 and 6.
            activity.allData.noteList.replacePartOfNote(1,"Shields","Heavy Armor, Shields");
            spell1 = "Bless";
            spell2 = "Cure Wounds";
            domain_text = "Cleric Archetype: Life\n"
                    + "• Healing spells of at least 1st level heal an additional 2 + spell level";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[2].getId()) {
            activity.allData.classTracker.setArchetype(0,2);
            // Light goes into spell level 0, apart from the two first-level spells that every
            // domain adds after the chain.
            activity.allData.spellList.addSpell(0,"Light");
            spell1 = "Burning Hands";
            spell2 = "Faerie Fire";
            domain_text = "Cleric Archetype: Light\n"
                    + "• Bonus cantrip - Light\n"
                    + "• As a reaction, use a flash of light to impose disadvantage on an attack against you from a creature within 30 feet (Wis mod times per day)";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[3].getId()) {
            activity.allData.classTracker.setArchetype(0,3);
            activity.allData.noteList.replacePartOfNote(1,"Shields","Heavy Armor, Shields");
            // The else-if chain applies only the first ticked box, and the nature listener's cap
            // allows at most one; boxes 0, 1 and 2 map to skill indexes 9, 7 and 13.
            if (nature_skills_checkBox[0].isChecked()) {
                activity.allData.skillInfo.setSkill(9,true);
            } else if (nature_skills_checkBox[1].isChecked()) {
                activity.allData.skillInfo.setSkill(7,true);
            } else if (nature_skills_checkBox[2].isChecked()) {
                activity.allData.skillInfo.setSkill(13,true);
            }
            spell1 = "Animal Friendship";
            spell2 = "Speak with Animals";
            domain_text = "Cleric Archetype: Nature\n"
                    + "• Learn one Druid Cantrip";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[4].getId()) {
            activity.allData.classTracker.setArchetype(0,4);
            activity.allData.noteList.replacePartOfNote(1,"Shields","Heavy Armor, Shields");
            // Note 2 is lengthened the same way as note 1, by replacing its "Simple Weapons" text
            // with a longer string; domains 4, 6 and 7 do this.
            activity.allData.noteList.replacePartOfNote(2,"Simple Weapons","Simple Weapons, Martial Weapons");
            spell1 = "Fog Cloud";
            spell2 = "Thunderwave";
            domain_text = "Cleric Archetype: Tempest\n"
                    + "• When an adjacent creature hits you with an attack, you can shock it by using your reaction dealing 2d8 lightning or thunder damage with a Dex save for half damage (Wis mod times per day)";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[5].getId()) {
            activity.allData.classTracker.setArchetype(0,5);
            spell1 = "Charm Person";
            spell2 = "Disguise Self";
            domain_text = "Cleric Archetype: Trickery\n"
                    + "• You can touch an ally as an action to grant it advantage on stealth checks for one hour or until you use this ability again";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[6].getId()) {
            activity.allData.classTracker.setArchetype(0,6);
            activity.allData.noteList.replacePartOfNote(1,"Shields","Heavy Armor, Shields");
            activity.allData.noteList.replacePartOfNote(2,"Simple Weapons","Simple Weapons, Martial Weapons");
            spell1 = "Divine Favor";
            spell2 = "Shield of Faith";
            domain_text = "Cleric Archetype: War\n"
                    + "• You can make an attack as a bonus action after using an attack action (Wis mod times per day)";
        } else if (domain_radioGroup.getCheckedRadioButtonId() == domain_button[7].getId()) {
            activity.allData.classTracker.setArchetype(0,7);
            activity.allData.noteList.replacePartOfNote(2,"Simple Weapons","Simple Weapons, Martial Weapons");
            spell1 = "False Life";
            spell2 = "Ray of Sickness";
            domain_text = "Cleric Archetype: Death\n"
                    + "• Gain a cantrip of the necromancy school, and your single target necromancy cantrips can target two adjacent enemies";
        } else {
            activity.allData.classTracker.setArchetype(0,8);
            activity.allData.skillInfo.setSkill(4,true);
            spell1 = "Detect Magic";
            spell2 = "Magic Missile";
            domain_text = "Cleric Archetype: Arcana\n"
                    + "• Learn two wizard cantrips";
        }
        // The "Cleric Archetype:" marker in note 0 is replaced by the full text built in the
        // chosen branch.
        activity.allData.noteList.replacePartOfNote(0,"Cleric Archetype:",domain_text);
        // Sets the 512 bit of saveToDB without clearing any other bits already set.
        activity.allData.saveToDB |= 512;

        // Both bonus spells go into spell level 1, which is then made visible; every branch
        // assigns spell1 and spell2, so the empty starting values are never added.
        activity.allData.spellList.addSpell(1,spell1);
        activity.allData.spellList.addSpell(1,spell2);
        activity.allData.spellList.showSpellLevel(1,true);

        // This runs last, after all data has been written, so the next step or the refreshed
        // fragments see the domain's changes.
        if (continue_wizard) {
            activity.characterWizardVariantHumanCheck();
        } else {
            activity.updateAllFragments();
        }
    }
}
