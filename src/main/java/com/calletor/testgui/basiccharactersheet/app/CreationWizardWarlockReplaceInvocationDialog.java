package com.calletor.testgui.basiccharactersheet.app;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Lets the player swap one known eldritch invocation for another allowed at warlockLevel. The
 * known ones start ticked and fill the allowed count, so one must be unticked before another can
 * be ticked; the invocations dialog keeps the result in the class tracker and the notes.
 */
public class CreationWizardWarlockReplaceInvocationDialog extends CreationWizardWarlockInvocationsDialog {

    int warlockLevel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setLevel(warlockLevel);
        return super.onCreateDialog(savedInstanceState);
    }
}
