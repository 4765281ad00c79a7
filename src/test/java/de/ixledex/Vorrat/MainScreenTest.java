package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import app.pantry.AppState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: the start buttons of the saved mask, and where a button and the menu lead. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshStart() {
        AppState.database = null;
        Vorrat.switchMask = 63;
    }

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
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();

        List<Button> buttons = startButtons(main);
        assertEquals(2, buttons.size());
        assertEquals("Einkaufslisten", buttons.get(0).getText().toString());
        assertEquals("Statistik", buttons.get(1).getText().toString());

        buttons.get(1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_statistik.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutASavedMaskTheFirstSixSlotsShow() {
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();
        List<Button> buttons = startButtons(main);
        assertEquals(6, buttons.size());
        buttons.get(0).performClick();
        assertEquals(activity_produkte.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensTheSettings() {
        Vorrat main = Robolectric.buildActivity(Vorrat.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuMainSettings);
        assertEquals(activity_settings.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
