/*
 * Robolectric tests that build the main activity Vorrat and check three things: which start
 * buttons a saved preference mask yields, which screen a start button or a main-menu entry starts,
 * and how the help dialog behaves at start and from the about entry. Each test first clears the
 * static database and switch mask so that it does not inherit them from an earlier test. Started
 * screens are read from the activity's shadow rather than launched.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pantry.AppState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen: the start buttons of the saved mask, and where a button and the menu lead. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshStart() {
        // Clearing the shared database makes the next Vorrat setup open it afresh.
        AppState.database = null;
        // 63 is binary 111111, so bits 0 to 5 are on; the test without a saved mask expects
        // exactly six buttons from this value.
        Vorrat.switchMask = 63;
    }

    /**
     * Returns the children of the startButtons container in layout order, cast to Button; a child
     * of another view type would throw ClassCastException.
     */
    private static List<Button> startButtons(Vorrat main) {
        LinearLayout box = main.findViewById(R.id.startButtons);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) buttons.add((Button) box.getChildAt(i));
        return buttons;
    }

    @Test
    public void showsTheStartButtonsOfTheSavedMask() {
        // slots 2 (shopping lists) and 9 (statistics): bits 1 and 8
        RuntimeEnvironment.getApplication().getSharedPreferences("Vorrat", 0)
                .edit().putString("startBut", "258").commit();
        // The preference is committed before the activity is built, so setup already reads the
        // mask "258".
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();

        List<Button> buttons = startButtons(main);
        // Two bits give two buttons, and the lower slot comes first: slot 2 before slot 9.
        assertEquals(2, buttons.size());
        assertEquals("Einkaufslisten", buttons.get(0).getText().toString());
        assertEquals("Statistik", buttons.get(1).getText().toString());

        buttons.get(1).performClick();
        // getNextStartedActivity hands out the intent recorded by the click and removes it from
        // the shadow's queue.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_statistik.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutASavedMaskTheFirstSixSlotsShow() {
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();
        List<Button> buttons = startButtons(main);
        assertEquals(6, buttons.size());
        // The first of the six default buttons starts the product list.
        buttons.get(0).performClick();
        assertEquals(activity_produkte.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheSettings() {
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();
        // clickMenuItem goes through the options-menu handler with the settings id, as a user tap
        // would.
        shadowOf(main).clickMenuItem(R.id.menuMainSettings);
        assertEquals(activity_settings.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** the help dialog shown last, and its text */
    private static Dialog help() {
        // The dialog may be shown through a posted message, so the main looper is run first;
        // otherwise getLatestDialog could still return an older dialog.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog help) {
        // Both the welcome dialog and the about dialog put their text into the view helpText.
        return ((TextView) help.findViewById(R.id.helpText)).getText().toString();
    }

    @Test
    public void theWelcomeHelpShowsAtTheStartUntilItsButtonIsPressed() {
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();
        Dialog welcome = help();
        assertTrue(welcome.isShowing());
        assertTrue(text(welcome).startsWith(main.getString(R.string.infoWilkommen)));
        // The noHelpButton both closes the dialog and records that the welcome help is not wanted
        // again.
        welcome.findViewById(R.id.noHelpButton).performClick();
        assertFalse(welcome.isShowing());

        // a new process reads the choice: no welcome help
        AppState.database = null;
        // noStartHelp is static and is reset here, so only the stored choice can keep the welcome
        // help away on the second start.
        Vorrat.noStartHelp = false;
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
        // The latest dialog is still the first welcome dialog, which shows that the second start
        // opened no dialog of its own.
        assertSame(welcome, help());

        // the about entry shows the app name and the check code; no other help has the button
        shadowOf(main).clickMenuItem(R.id.menuMainAbout);
        Dialog about = help();
        assertTrue(about.isShowing());
        assertTrue(text(about).contains(main.getString(R.string.appName)));
        // The about text holds the code that Vorrat.computeCheckCode() returns at this moment.
        assertTrue(text(about).contains(Vorrat.computeCheckCode()));
        // findViewById returns null here because the about dialog has no noHelpButton.
        assertNull(about.findViewById(R.id.noHelpButton));
    }
}
