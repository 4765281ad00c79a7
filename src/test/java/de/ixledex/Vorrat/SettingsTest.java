/*
 * Drives the settings screen and the screens it opens the way a user would, starting from the main
 * screen's menu. It then checks what the saved choices do after the program starts again. Settings
 * live in static fields of Vorrat: freshProgram sets the ones these tests change before each test,
 * and restart clears the loaded data so a new main screen reads the stored values back into those
 * fields. Each click that starts a screen must be followed by exactly one call to follow, which
 * takes that Intent and builds its screen. Fields are reset by hand before a restart, so only
 * stored values can make the later assertions pass.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import app.pantry.AppState;
import app.pantry.MenuHelper;
import app.pantry.ProductItem;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;

/** settings, start buttons and menus, each opened from the main screen as a user does */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Puts back the settings fields these tests change. switchMask 63 has bits 0 to 5 set, which
     * is start slots 1 to 6, the value the start-button arithmetic below treats as the default.
     */
    @Before
    public void freshProgram() {
        Vorrat.showPrice = false;
        Vorrat.hideDate = false;
        Vorrat.counterValue = 0;
        Vorrat.searchField = false;
        Vorrat.switchMask = 63;
        Vorrat.showExtraSwitch = false;
    }

    /** the program starts anew from its files, as after being closed */
    private static Vorrat restart() {
        // Clearing the open database and the ready flag lets the next main screen load its tables
        // again, as a newly started process would.
        AppState.database = null;
        TableStore.ready = false;
        // setup drives the activity through create, start and resume, so the main screen has built
        // its start buttons before it is returned.
        return Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    /** the screen that the given one started last, created as Android would */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the Intent it returns, so a second follow for the same
        // click fails the null check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The class is looked up from the Intent's component name, so the built screen is
        // whichever one the code started; callers then check its simple name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static Activity openSettings() throws ClassNotFoundException {
        Vorrat main = restart();
        // The assertion requires the main screen to handle its settings menu entry; follow then
        // builds the screen that entry started.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuMainSettings));
        return follow(main);
    }

    private static void click(Activity a, int id) {
        // performClick is true only when the view had a click listener. Idling the main looper
        // afterwards runs the work the click posted before the caller checks results.
        assertTrue(a.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /**
     * setChecked notifies any checked-change listener, which is how the linked switches move in
     * switchesKeepTheirCombinationsConsistent.
     */
    private static void check(Activity a, int id, boolean on) {
        ((CompoundButton) a.findViewById(id)).setChecked(on);
    }

    @Test
    public void settingsAreSavedAndHoldAfterARestart() throws Exception {
        Activity settings = openSettings();
        assertEquals("activity_settings", settings.getClass().getSimpleName());
        check(settings, R.id.switchPrice, true);
        check(settings, R.id.switchDate, false);
        ((EditText) settings.findViewById(R.id.countField)).setText("6");
        // One step up from the typed 6, so 7 is saved and later read back as counterValue.
        click(settings, R.id.arrowUp);
        ((EditText) settings.findViewById(R.id.ageField)).setText("1");
        ((EditText) settings.findViewById(R.id.amountField)).setText("0");
        // Saving stores the form and closes the screen, as isFinishing shows.
        click(settings, R.id.saveButton);
        assertTrue(settings.isFinishing());

        // a new process starts with the defaults, then reads the stored settings
        Vorrat.showPrice = false;
        Vorrat.hideDate = false;
        Vorrat.counterValue = 0;
        restart();
        assertTrue(Vorrat.showPrice);
        // The date switch was turned off and comes back as hideDate true, so the switch and the
        // field have opposite meanings.
        assertTrue(Vorrat.hideDate);
        assertEquals(7, Vorrat.counterValue);
        // The typed age 1 is read back as 3, matching the floor of 3 that the arrow check in
        // switchesKeepTheirCombinationsConsistent also expects.
        assertEquals(3, Vorrat.ageLimit);
        // An amount of 0 is read back as "1".
        assertEquals("1", Vorrat.shoppingAmount);

        settings = openSettings();
        assertTrue(checked(settings, R.id.switchPrice));
        // The reopened form shows the saved state again, with the date switch off as stored.
        assertFalse(checked(settings, R.id.switchDate));
        assertEquals("7", ((EditText) settings.findViewById(R.id.countField)).getText().toString());
        // the home arrow leaves without saving
        check(settings, R.id.switchPrice, false);
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        // The price switch was unchecked before leaving, yet the field is still true, so neither
        // the switch nor the home arrow wrote it.
        assertTrue(Vorrat.showPrice);
    }

    /** a stock item of that name, amount and quantity, stored as the stock form stores one */
    private static void stockItem(String name, String amount, String quantity) {
        // flush stores the item directly, so the stock list can read it without any form.
        ProductItem item = new ProductItem();
        item.setName(name);
        item.setAmount(amount);
        item.setQuantityValue(quantity);
        item.flush();
    }

    /** the stock list, opened with the main screen's first start button */
    private static Activity stockList(Vorrat main) throws ClassNotFoundException {
        ((ViewGroup) main.findViewById(R.id.startButtons)).getChildAt(0).performClick();
        // follow consumes the start Intent of the button just clicked.
        Activity list = follow(main);
        // Idling lets the list bind and lay out its rows so rows() can read them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Joins the itemTitle texts of the RecyclerView's attached rows, each followed by '|'. Two
     * rows give "A|B|", and split drops the trailing empty part, so the split length counts rows.
     */
    private static String rows(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            text.append(((TextView) rows.getChildAt(i).findViewById(R.id.itemTitle)).getText()).append('|');
        return text.toString();
    }

    @Test
    public void sumsAndQuantitiesShowInTheStockListAfterARestart() throws Exception {
        Activity settings = openSettings();
        // Both switches are saved and then reset in the static fields, so restart must restore
        // them from storage for the list to show totals and units.
        check(settings, R.id.switchShowTotals, true);
        check(settings, R.id.switchUnits, true);
        click(settings, R.id.saveButton);
        Vorrat.showTotals = false;
        Vorrat.showUnits = false;
        Vorrat main = restart();
        // Worked example: the two Reis items, 2 and 3, are expected to merge into one sum row
        // marked Σ with 5×. Salz keeps its own row showing its quantity 500 g, which makes two
        // rows in all.
        stockItem("Reis", "2", "");
        stockItem("Reis", "3", "");
        stockItem("Salz", "1", "500 g");
        String shown = rows(stockList(main));
        // The row text is passed as the message, so a failure shows what the list displayed.
        assertEquals(shown, 2, shown.split("\\|").length);
        assertTrue(shown, shown.contains("Σ") && shown.contains("5×"));
        assertTrue(shown, shown.contains("500 g"));
    }

    /** a long tap on the stock list's row opens its stock item */
    private static void openStockItem(Vorrat main) throws ClassNotFoundException {
        // Each call stores another Salz item, so a second call in one test adds to the stock; the
        // long tap goes to the first attached row.
        stockItem("Salz", "1", "");
        Activity list = stockList(main);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        // Opening the item form is where its hint is expected, which the callers check through
        // StockTest.toasts.
        assertEquals("activity_produkt", follow(list).getClass().getSimpleName());
    }

    @Test
    public void hintsAndTheFlashFollowTheirSwitchesAfterARestart() throws Exception {
        // hints are shown until they are switched off
        openStockItem(restart());
        String hint = RuntimeEnvironment.getApplication().getString(R.string.productHint);
        // toasts joins every hint shown in this test so far.
        assertTrue(StockTest.toasts().contains(hint));

        Activity settings = openSettings();
        // The hints switch starts checked, matching the hint just shown.
        assertTrue(checked(settings, R.id.switchHints));
        check(settings, R.id.switchHints, false);
        check(settings, R.id.switchScan, true);
        check(settings, R.id.switchFlash, true);
        click(settings, R.id.saveButton);
        // These three fields are reset so that only the stored settings can switch hints off and
        // switch scanning and the flash on after the restart.
        Vorrat.hideHints = false;
        Vorrat.scanActive = false;
        Vorrat.flash = false;
        Vorrat main = restart();
        // toasts keeps all earlier hints, so only the text past this length comes from the second
        // opening.
        int shownBefore = StockTest.toasts().length();
        openStockItem(main);
        assertFalse(StockTest.toasts().substring(shownBefore).contains(hint));

        // the scanner turns the torch on as it opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera permission granted just above, the scanner screen can start without a
        // permission request. The torch flag is cleared first, so the final check passes only if
        // opening the scanner turned it on.
        Camera.device.torchOn = false;
        ((ViewGroup) main.findViewById(R.id.startButtons)).getChildAt(3).performClick();
        // The fourth shown start button opened this screen; its fab then starts the scanner.
        Activity search = follow(main);
        search.findViewById(R.id.fab).performClick();
        assertEquals("activity_barcodescanner", follow(search).getClass().getSimpleName());
        assertTrue(Camera.device.torchOn);
    }

    @Test
    public void switchesKeepTheirCombinationsConsistent() throws Exception {
        // Set before the restart and before the screen opens, so the form has the value to show.
        Vorrat.searchField = true;
        Activity settings = openSettings();
        // with few products the search-field switch shows the stored value
        assertTrue(checked(settings, R.id.switchSearchField));

        // Turning on scan-subtract also turns on scan and scan-edit. Turning on scan-add then
        // turns scan-subtract off, so the two exclude each other, and turning scan off clears add
        // and edit.
        check(settings, R.id.switchScanSubtract, true);
        assertTrue(checked(settings, R.id.switchScan) && checked(settings, R.id.switchScanEdit));
        check(settings, R.id.switchScanAdd, true);
        assertFalse(checked(settings, R.id.switchScanSubtract));
        check(settings, R.id.switchScan, false);
        assertFalse(checked(settings, R.id.switchScanAdd) || checked(settings, R.id.switchScanEdit));

        // Invert-all depends on invert-order: setting all sets order, and clearing order clears
        // all.
        check(settings, R.id.switchInvertAll, true);
        assertTrue(checked(settings, R.id.switchInvertOrder));
        check(settings, R.id.switchInvertOrder, false);
        assertFalse(checked(settings, R.id.switchInvertAll));

        // Local products needs products, and the date warning needs the date switch, so each
        // dependent switch pulls its base switch on.
        check(settings, R.id.switchLocalProducts, true);
        assertTrue(checked(settings, R.id.switchProducts));
        check(settings, R.id.switchDateWarning, true);
        assertTrue(checked(settings, R.id.switchDate));

        ((EditText) settings.findViewById(R.id.ageField)).setText("4");
        // Worked number: from 4, one left arrow gives 3 and the second stays at 3, so 3 is the
        // lowest age the arrows reach.
        click(settings, R.id.arrowLeft);
        click(settings, R.id.arrowLeft);
        assertEquals("3", ((EditText) settings.findViewById(R.id.ageField)).getText().toString());
        ((EditText) settings.findViewById(R.id.countField)).setText("0");
        // From 0 the down arrow leaves the count at 0, so counts do not go below zero.
        click(settings, R.id.arrowDown);
        assertEquals("0", ((EditText) settings.findViewById(R.id.countField)).getText().toString());
    }

    @Test
    public void chosenStartButtonsAreStoredAndShownAfterARestart() throws Exception {
        Activity settings = openSettings();
        // The choice button starts the start-button screen, which follow then builds.
        click(settings, R.id.choiceButtonOpen);
        Activity buttons = follow(settings);
        assertEquals("activity_startbuttons", buttons.getClass().getSimpleName());
        // Switches 7, 15 and 16 are hidden, so those slots cannot be picked here.
        assertEquals(View.GONE, buttons.findViewById(R.id.btn_Switch07).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.btn_Switch15).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.btn_Switch16).getVisibility());
        assertEquals("Suchen", ((Switch) buttons.findViewById(R.id.btn_Switch04)).getText().toString());

        // Checks every visible switch; saving then writes the mask asserted below.
        click(buttons, R.id.button_all);
        click(buttons, R.id.button_save);
        // every visible switch: 1 to 6 and 8 to 14
        assertEquals(0x3FBFL, Vorrat.switchMask);

        // openSettingsAndStartButtons restarts the program and returns the settings screen, so
        // follow here builds the start-button screen that it started.
        buttons = follow(openSettingsAndStartButtons());
        // The default choice is taken as 63, slots 1 to 6, in the arithmetic below.
        click(buttons, R.id.button_default);
        check(buttons, R.id.btn_Switch09, true);
        check(buttons, R.id.btn_Switch02, false);
        click(buttons, R.id.button_save);
        assertTrue(buttons.isFinishing());
        // Worked number: 63 minus 2 (bit 1, slot 2 switched off) plus 256 (bit 8, slot 9 switched
        // on) is 317, which has bits 0, 2, 3, 4, 5 and 8 set.
        long chosen = 63 - 2 + 256;
        // startBut is the preference the choice is stored under; the fallback 0 is returned only
        // if nothing was stored.
        assertEquals(chosen, SharedPrefs.getLong("startBut", 0));

        // Resetting the field means restart has to load 317 from the preference for the next
        // assertion to pass.
        Vorrat.switchMask = 63;
        Vorrat main = restart();
        assertEquals(chosen, Vorrat.switchMask);
        LinearLayout shown = main.findViewById(R.id.startButtons);
        int expected = 0;
        // Slot n uses bit n-1. A slot counts only when its bit is set and slotScreens has a screen
        // for it, so for 317 the candidates are slots 1, 3, 4, 5, 6 and 9.
        for (int slot = 1; slot <= 16; slot++) {
            if ((chosen & (1L << (slot - 1))) != 0 && Vorrat.slotScreens[slot - 1] != null) expected++;
        }
        assertEquals(expected, shown.getChildCount());
        for (int i = 0; i < shown.getChildCount(); i++) {
            // After this choice, no shown button may carry the label Einkaufslisten.
            assertFalse("Einkaufslisten".equals(((Button) shown.getChildAt(i)).getText().toString()));
        }
    }

    /**
     * Returns the settings screen, not the start-button screen, so callers call follow on it to
     * get that one.
     */
    private static Activity openSettingsAndStartButtons() throws Exception {
        Activity settings = openSettings();
        click(settings, R.id.choiceButtonOpen);
        return settings;
    }

    @Test
    public void aHiddenMenuEntryStaysHidden() throws Exception {
        Activity settings = openSettings();
        // The backup button shows a popup with one entry per menu that MenuHelper lists.
        click(settings, R.id.backupButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menus = popup.getMenu();
        assertEquals(MenuHelper.getItems().length, menus.size());
        // the second menu of the list: the stock item's menu
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menus.getItem(1));
        // Choosing that entry starts the menu-entries screen for menu 1.
        Activity entries = follow(settings);
        assertEquals("activity_menues", entries.getClass().getSimpleName());
        assertEquals("Menü " + MenuHelper.getMenuTitle(1), entries.getTitle().toString());
        LinearLayout list = entries.findViewById(R.id.itemListContainer);
        String[] names = MenuHelper.getItemNames(1);
        // There is one row per entry name of menu 1, each with its own switch.
        assertEquals(names.length, list.getChildCount());
        Switch first = list.getChildAt(0).findViewById(R.id.switchItem);
        assertTrue(first.isChecked());
        first.setChecked(false);
        // OK stores the switches and closes the screen.
        click(entries, R.id.buttonOK);
        assertTrue(entries.isFinishing());

        restart();
        // A new product popup, built on a plain view of the settings screen, is inflated and then
        // passed through applyMenu, so the stored choice is applied as it would be to a real menu.
        PopupMenu product = new PopupMenu(settings, new View(settings));
        product.inflate(R.menu.menu_product);
        MenuHelper.applyMenu(R.menu.menu_product, product.getMenu());
        // The first entry was switched off and stays hidden after the restart, while the second is
        // still shown.
        assertFalse(product.getMenu().getItem(0).isVisible());
        assertTrue(product.getMenu().getItem(1).isVisible());

        // the screen shows the stored choice again; reset shows all, but only save stores it
        AppState.selectedIndex = 1;
        // Without the popup, AppState.selectedIndex set just above tells the rebuilt screen which
        // menu to edit.
        entries = Robolectric.buildActivity(entries.getClass()).setup().get();
        list = entries.findViewById(R.id.itemListContainer);
        // The rebuilt screen reads the stored choice, so the first switch is off again.
        assertFalse(((Switch) list.getChildAt(0).findViewById(R.id.switchItem)).isChecked());
        click(entries, R.id.buttonReset);
        assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.switchItem)).isChecked());
        // The stored mask is still 1, the value saved when only the first entry was off, because
        // reset changed the switches but nothing was saved.
        assertEquals(1, MenuHelper.loadSwitchMask(1));
    }

    @Test
    public void testPageIsStartSlot15OnlyWithTheExtraSwitch() throws Exception {
        // -1 sets every bit, so every slot is asked for, yet the two labels checked below must
        // still be missing while the extra switch is off.
        Vorrat.switchMask = -1;
        LinearLayout shown = restart().findViewById(R.id.startButtons);
        for (int i = 0; i < shown.getChildCount(); i++) {
            String label = ((Button) shown.getChildAt(i)).getText().toString();
            assertFalse(label, label.equals("Testseite") || label.equals("Rezepte"));
        }
        // With the extra switch on, a Testseite button is expected among the start buttons.
        Vorrat.showExtraSwitch = true;
        Vorrat main = restart();
        shown = main.findViewById(R.id.startButtons);
        Button test = null;
        for (int i = 0; i < shown.getChildCount(); i++) {
            // Keeps the last button labelled Testseite; if none matches, test stays null and the
            // next check fails.
            if (((Button) shown.getChildAt(i)).getText().toString().equals("Testseite")) test = (Button) shown.getChildAt(i);
        }
        assertNotNull(test);
        test.performClick();
        Activity page = follow(main);
        // The test page fills this text view with sections headed Random-Namen, Variablen and
        // Kategorien.
        String dump = ((TextView) page.findViewById(R.id.textTestOutput)).getText().toString();
        assertTrue(dump, dump.startsWith("Random-Namen :\n"));
        assertTrue(dump, dump.contains("Variablen :\n") && dump.contains("Kategorien :\n"));

        // slots 7 and 16 are never shown; their screens open by their Intent
        for (Class<?> screen : new Class<?>[] {Vorrat.slotScreens[6], Vorrat.slotScreens[15]}) {
            // slotScreens[6] and slotScreens[15] are slots 7 and 16, whose switches are hidden on
            // the start-button screen.
            Intent intent = new Intent(main, screen);
            // resolveActivity returns null for a screen the manifest does not declare, so a
            // non-null result shows each one can be started.
            assertNotNull(main.getPackageManager().resolveActivity(intent, 0));
            // Built directly with its Intent, the screen must not finish itself during setup.
            assertFalse(((Activity) Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get()).isFinishing());
        }
    }
}
