package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchShowsFivePagesAndTheLaunchDialogs() {
        MainActivity activity = TestApp.launch().get();
        assertNotNull(TestApp.shown(activity, CreationWizardUseDialog.class));
        assertNotNull(TestApp.shown(activity, HelpDialog.class));
        ViewPager pager = activity.findViewById(R.id.fragment_container);
        // five pages and a wrap-around copy at each end
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(5, activity.fragmentLayout.size());
    }

    @Test
    public void secondLaunchOpensTheSavedCharacter() {
        ActivityController<MainActivity> first = TestApp.launch();
        MainActivity activity = first.get();
        TestApp.press(TestApp.shown(activity, CreationWizardUseDialog.class), android.app.AlertDialog.BUTTON_NEGATIVE);
        activity.allData.noteList.setNote(15, "Mira");
        first.pause().stop().destroy();

        MainActivity second = TestApp.launch().get();
        assertEquals("Mira", second.allData.noteList.getNote(15));
        assertEquals("Mira", second.getSupportActionBar().getTitle());
        assertNull(TestApp.shown(second, CreationWizardUseDialog.class));
        assertNotNull(TestApp.shown(second, AboutDialog.class));
    }
}
