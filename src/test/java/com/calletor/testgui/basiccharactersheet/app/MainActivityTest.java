package com.calletor.testgui.basiccharactersheet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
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
    public void swipingPastEitherEndWrapsAround() {
        MainActivity activity = TestApp.start();
        ViewPager pager = activity.findViewById(R.id.fragment_container);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, 1);
        assertEquals(5, pager.getCurrentItem());
        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
    }

    /** A finger drag of most of a page: direction 1 reveals the page on the left, -1 the one on the right. */
    private static void swipe(ViewPager pager, int direction) {
        pager.beginFakeDrag();
        pager.fakeDragBy(direction * pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // the settling scroll advances on each drawn frame
        for (int frame = 0; frame < 120; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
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
