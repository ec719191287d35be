/*
 * Launches MainActivity, lets its posted work and its background content check finish, then prints
 * the action bar title, the texts of every open dialog, the texts of the current pager page and
 * the visible menu items. It then draws the activity window and each open dialog into one bitmap
 * and writes it as a PNG. The dialogs collected while printing are the same ones drawn later, so
 * only dialogs still showing after the wait appear in the picture.
 */
package com.calletor.testgui.basiccharactersheet.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start under Robolectric, its host: `mvn -q test -Pstart` launches MainActivity as
 * a first launch, prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible; idling the looper
        // then runs the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("== Title: " + activity.getSupportActionBar().getTitle());
        // the content check answers from a thread of its own: give it a moment
        for (int i = 0; i < 20; i++) {
            // Twenty passes of 100 ms give the other thread about two seconds of real time, and
            // each pass idles the looper to run what that thread posted back.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<Dialog> dialogs = new ArrayList<>();
        // Robolectric keeps every dialog ever shown, so isShowing() drops those already dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
                System.out.println("== Dialog:");
                printTexts(dialog.getWindow().getDecorView(), "   ");
            }
        }
        System.out.println("== Page " + (((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.fragment_container)).getCurrentItem()) + ":");
        // With no fragments in the layout there is no page to read, and only the heading is
        // printed.
        View page = activity.fragmentLayout.isEmpty() ? null : currentPage(activity);
        if (page != null) {
            printTexts(page, "   ");
        }
        // A fresh MenuBuilder is filled the way the framework fills one: create first, then
        // prepare, so the visibility that prepare sets is what gets read.
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
            }
        }
        // The separator is chosen by index, not by whether anything was appended, so a hidden
        // first item leaves a leading separator: hidden item 0 and visible "Save" give ", Save",
        // trimmed here to "Save".
        System.out.println("== Menu: " + items.toString().replaceFirst("^, ", ""));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // the dialogs are windows of their own: each is drawn dimmed over what lies below it
        for (Dialog dialog : dialogs) {
            View window = dialog.getWindow().getDecorView();
            // Each dialog dims the whole canvas with black at 0x99 alpha before it is drawn, so a
            // second dialog darkens the first one as well.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centers the dialog on the window: a 1080-wide root and an 800-wide dialog shift it
            // by (1080 - 800) / 2 = 140.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screen saved as " + png.getAbsolutePath());
    }

    private static View currentPage(MainActivity activity) {
        // Pager items 0 and 1 both map to the first entry of fragmentLayout, and item 3 maps to
        // entry 2.
        return activity.fragmentLayout.get(Math.max(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.fragment_container)).getCurrentItem() - 1)).getFragment().getView();
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView, buttons and edit boxes
     * included, on one line, with newlines shown as " / "; a view that is not VISIBLE hides its
     * whole subtree.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text.toString().replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
