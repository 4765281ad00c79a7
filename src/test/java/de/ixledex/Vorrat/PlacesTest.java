/*
 * Robolectric tests for storage places, shops, categories and their sort order, relocating part of
 * a stock item and stocking a template in. Each test walks the screens as a user would: it taps a
 * start button or menu entry, follows the recorded intent into a new activity, fills editors and
 * checks the stored data afterwards. Static helpers drive popups, dialogs, toasts and the activity
 * lifecycle. The @Before reset of static AppState and TableStore data gives each test an empty
 * store and a main screen with a fixed set of start buttons. Some tests keep an earlier screen
 * alive and use it again after other screens have been opened.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.DataStoreFacade;
import app.pantry.ItemStore;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.SecondaryStore;
import app.pantry.TableStore;

/** storage places, shops, categories, category order, relocating and stocking in */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * The main screen built fresh for each test; startButton always searches its buttons.
     */
    Vorrat main;

    @Before
    public void freshProgram() {
        AppState.database = null;
        // Setting ready to false together with a null database makes the stores load again instead
        // of keeping the rows of the previous test.
        TableStore.ready = false;
        AppState.resetState();
        // 63 turns on bits 0 to 5, 1L << 7 adds 128 and 1L << 13 adds 8192, giving 8383. Since bit
        // n shows slot n+1, this adds the category list (slot 8) and the stock item form (slot 14)
        // to the six default slots.
        Vorrat.switchMask = 63 | 1L << 7 | 1L << 13;
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    // ------------------------------------------------------------------------ helpers

    static void idle() {
        // Runs all tasks queued on the main looper, so clicks that post their work have taken
        // effect before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the start button with this label opens its screen */
    <T extends Activity> ActivityController<T> startButton(int label, Class<T> screen) {
        // Every button whose text matches is clicked. If none matches, follow then fails with
        // "nothing started".
        ViewGroup box = main.findViewById(R.id.startButtons);
        for (int i = 0; i < box.getChildCount(); i++)
            if (((Button) box.getChildAt(i)).getText().toString().equals(main.getString(label)))
                box.getChildAt(i).performClick();
        return follow(main, screen);
    }

    /** the screen that the last action of from started */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Consumes the next recorded intent, so each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The intent is passed on to the new activity, so extras placed by the starting screen
        // reach it. setup runs create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** the user comes back to this screen from the one it started */
    static <T extends Activity> T back(ActivityController<T> screen) {
        // This runs the lifecycle of a return trip from pause to resume, so code that refreshes
        // the screen in onRestart or onResume runs.
        return screen.pause().stop().restart().start().resume().get();
    }

    /** the row of a list screen that shows this text */
    static TextView row(Activity list, int container, String text) {
        ViewGroup rows = list.findViewById(container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child of the container must hold a rowText view, or getText below throws
            // NullPointerException.
            TextView label = rows.getChildAt(i).findViewById(R.id.rowText);
            if (label.getText().toString().equals(text)) return label;
        }
        // Null means no row shows the text; the callers that tap the result then fail with
        // NullPointerException.
        return null;
    }

    /** chooses the entry with this label (also in a submenu, or in the submenu named first) of the popup shown last */
    static void pick(String... path) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Each label except the last names a group. The group is clicked through the popup's own
        // listener and the search then continues in its submenu. For example, pick("Getränke",
        // undo) first clicks Getränke and then the undo entry inside it.
        for (int i = 0; i < path.length - 1; i++) {
            MenuItem group = find(menu, path[i]);
            assertNotNull(path[i], group);
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(group);
            menu = group.getSubMenu();
        }
        // find also searches nested submenus, so a single label can reach an entry at any depth.
        MenuItem item = find(menu, path[path.length - 1]);
        assertNotNull(path[path.length - 1], item);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        // The click may start a screen or change views through posted work, so the looper is run.
        idle();
    }

    /**
     * Searches depth first and compares titles exactly; the first match wins, checked before that
     * item's own submenu.
     */
    private static MenuItem find(Menu menu, String label) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (label.equals(item.getTitle().toString())) return item;
            if (item.hasSubMenu()) {
                MenuItem sub = find(item.getSubMenu(), label);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    static void menu(Activity a, int id) {
        // Calls the handler directly with a menu item that carries only the id; nothing in the
        // toolbar needs to exist.
        a.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    static void confirm() {
        // Runs the looper so that a confirmation dialog shown by posted work exists before it is
        // looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String hint() {
        // The app's hints are toasts with a custom view, so the text is read from its hintText
        // view and not from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText)).getText().toString();
    }

    /** types the name and the rows of an editor of places, shops or categories */
    static void fill(Activity editor, int nameId, int rowsId, String name, String... rows) {
        ((EditText) editor.findViewById(nameId)).setText(name);
        ViewGroup list = editor.findViewById(rowsId);
        // Rows are filled by index, so the editor must already show at least rows.length row
        // views.
        for (int i = 0; i < rows.length; i++)
            ((EditText) list.getChildAt(i).findViewById(R.id.rowText)).setText(rows[i]);
    }

    static ProductItem stockItem(String name, String place, String amount) {
        ProductItem item = new ProductItem();
        item.setName(name);
        item.setStorage(place);
        item.setAmount(amount);
        // flush writes the new row, so later lookups and screens see it.
        item.flush();
        return item;
    }

    static ProductItem stock(String name, String place) {
        // Scans every row in table order and returns the first item with both the name and the
        // place, or null.
        for (int i = 0; i < ProductItem.database.getRowCount(); i++) {
            ProductItem item = new ProductItem(i);
            if (item.getName().equals(name) && item.getStorageLocation().equals(place)) return item;
        }
        return null;
    }

    // ------------------------------------------------------------------------ storage places

    @Test
    public void placeIsAddedListedRenamedWithItsProductsAndDeleted() {
        // Kartoffeln has a place and Zucker has none, so the place list rows for a named place and
        // for no place each match one product.
        stockItem("Kartoffeln", "Keller", "3");
        stockItem("Zucker", "", "1");
        // a place is added in the item form's picker
        activity_produkt form = startButton(R.string.label_switch14, activity_produkt.class).get();
        form.findViewById(R.id.buttonStorage).performClick();
        // The plus entry of the place picker opens the place editor for a new place.
        pick(main.getString(R.string.menuPlus));
        activity_lagerort editor = follow(form, activity_lagerort.class).get();
        fill(editor, R.id.nameInput, R.id.listContainer, "Keller", "Regal oben");
        editor.findViewById(R.id.okButton).performClick();
        assertTrue(editor.isFinishing());
        // Saving stores the place under its name together with the sub-place typed as its row.
        assertTrue(new ItemStore("Keller").isStored());

        // the list shows it; a place with sub-places offers them, a choice opens the products
        ActivityController<activity_lagerorte> places = startButton(R.string.label_switch05, activity_lagerorte.class);
        row(places.get(), R.id.locationList, "Keller").performClick();
        // Keller has a sub-place, so tapping it shows a popup. Choosing the place itself opens the
        // product list filtered to Keller.
        pick("Keller");
        follow(places.get(), activity_produkte.class);
        assertEquals("Keller", AppState.lastLocation);
        // Only Kartoffeln lies in Keller, so the count is 1.
        assertEquals(1, ProductItem.getCountTotal());

        // the rows of the products without a place and with one; the list applies them again on return
        row(back(places), R.id.locationList, main.getString(R.string.mnuLagerortleereLagerorte)).performClick();
        follow(places.get(), activity_produkte.class);
        assertTrue(AppState.reopenList);
        // The first shown row is Zucker, the only product without a place.
        assertEquals("Zucker", new ProductItem(ProductItem.database.mapToRow(0)).getName());
        // Once every row is selected again, only a search run on return can bring the count back
        // to 1, which is what runSearch and the next assertion check.
        ProductItem.database.selectAllRows(true);
        back(places);
        assertTrue(SearchHolder.runSearch());
        assertEquals(1, ProductItem.getCountTotal());
        row(places.get(), R.id.locationList, main.getString(R.string.mnuAlleLagerorte)).performClick();
        follow(places.get(), activity_produkte.class);
        // The row for all places lists Kartoffeln first.
        assertEquals("Kartoffeln", new ProductItem(ProductItem.database.mapToRow(0)).getName());

        // a place without products and sub-places opens nothing
        ItemStore empty = new ItemStore();
        empty.setName("Dachboden");
        // Dachboden is stored with no products and no sub-places.
        empty.save();
        back(places);
        row(places.get(), R.id.locationList, "Dachboden").performClick();
        // Instead of a screen, a hint naming the empty place is shown.
        assertEquals(main.getString(R.string.InfoLagerortLeer, "Dachboden"), hint());
        assertNull(shadowOf(places.get()).getNextStartedActivity());

        // the new-place form loads a stored place to edit it: rename, then delete
        form.findViewById(R.id.buttonStorage).performClick();
        // The form from the start of the test is still alive and is used again here.
        pick(main.getString(R.string.menuPlus));
        editor = follow(form, activity_lagerort.class).get();
        // The choose button loads a stored place into the editor, rows included.
        editor.findViewById(R.id.chooseButton).performClick();
        pick("Keller");
        assertEquals("Regal oben", ((EditText) ((ViewGroup) editor.findViewById(R.id.listContainer))
                .getChildAt(0).findViewById(R.id.rowText)).getText().toString());
        // another place's name is refused, and the products keep their place
        fill(editor, R.id.nameInput, R.id.listContainer, "Dachboden");
        editor.findViewById(R.id.okButton).performClick();
        // The editor stays open after the refusal.
        assertFalse(editor.isFinishing());
        assertNotNull(stock("Kartoffeln", "Keller"));
        fill(editor, R.id.nameInput, R.id.listContainer, "Vorratskeller");
        editor.findViewById(R.id.okButton).performClick();
        // After the rename the old name is no longer stored.
        assertFalse(new ItemStore("Keller").isStored());
        assertNotNull(stock("Kartoffeln", "Vorratskeller"));

        // The place editor built without an intent opens the place named in lastLocation.
        AppState.lastLocation = "Vorratskeller";
        editor = Robolectric.buildActivity(activity_lagerort.class).setup().get();
        menu(editor, R.id.menuDelete);
        // The delete takes effect only after the positive dialog button.
        confirm();
        assertTrue(editor.isFinishing());
        assertFalse(new ItemStore("Vorratskeller").isStored());
    }

    @Test
    public void placeIsClearedFromItsProducts() {
        stockItem("Mehl", "Tiefkühlschrank", "1");
        AppState.lastLocation = "Tiefkühlschrank";
        activity_lagerort editor = Robolectric.buildActivity(activity_lagerort.class).setup().get();
        // Clearing removes the place from its products but keeps the place itself, as the last two
        // assertions check.
        menu(editor, R.id.menuClear);
        assertTrue(editor.isFinishing());
        assertNotNull(stock("Mehl", ""));
        assertTrue(new ItemStore("Tiefkühlschrank").isStored());
    }

    // ------------------------------------------------------------------------ shops and category order

    @Test
    public void shopWithItsCategoryOrderIsSavedAndAShoppingListOpensItsOwn() {
        // a shop is added in the item form's picker
        activity_produkt form = startButton(R.string.label_switch14, activity_produkt.class).get();
        // This button opens the shop picker, whose plus entry leads to the shop editor.
        form.findViewById(R.id.buttonPlace).performClick();
        pick(main.getString(R.string.menuPlus));
        activity_kaufort editor = follow(form, activity_kaufort.class).get();
        fill(editor, R.id.nameField, R.id.rowList, "Hofladen", "Eierstand");
        editor.findViewById(R.id.saveButton).performClick();
        assertTrue(editor.isFinishing());
        // The shop list, reached through its start button, now has a row for the new shop.
        assertTrue(row(startButton(R.string.label_switch06, activity_kauforte.class).get(), R.id.listContainer, "Hofladen") != null);

        // the new-shop form loads a stored shop; its menu opens the shop's category order
        form.findViewById(R.id.buttonPlace).performClick();
        pick(main.getString(R.string.menuPlus));
        editor = follow(form, activity_kaufort.class).get();
        // The select button loads a stored shop into the editor.
        editor.findViewById(R.id.selectButton).performClick();
        pick("Hofladen");
        // The shop's menu opens the category order editor for that shop.
        menu(editor, R.id.menuSlotOrder);
        activity_katreihenfolge order = follow(editor, activity_katreihenfolge.class).get();
        ViewGroup rows = order.findViewById(R.id.rowList);
        rows.getChildAt(0).findViewById(R.id.slotButton).performClick();
        // Choosing the undo entry inside the Getränke submenu leaves the first row holding
        // Getränke, as the stored order below shows.
        pick("Getränke", main.getString(R.string.menuUndo));
        rows.getChildAt(1).findViewById(R.id.slotButton).performClick();
        pick("Obst");
        // a long press inserts a gap before the row; gaps are not stored
        rows.getChildAt(1).findViewById(R.id.slotButton).performLongClick();
        // The long press on row 1 inserted a gap shown as "--", which pushed Obst down to row 2.
        assertEquals("--", slot(order, 1));
        assertEquals("Obst", slot(order, 2));
        order.findViewById(R.id.saveButton).performClick();
        assertTrue(order.isFinishing());
        // Only the two categories are stored for the shop, in row order and without the gap.
        assertArrayEquals(new String[] {"Getränke", "Obst"}, new DataStoreFacade("Hofladen").listValues());

        // a shopping list's menu entry opens the order of that list
        AppState.pendingListName = "Hofladen";
        activity_einkaufsliste list = Robolectric.buildActivity(activity_einkaufsliste.class).setup().get();
        menu(list, R.id.menu_sort_categories);
        order = follow(list, activity_katreihenfolge.class).get();
        assertFalse(order.isFinishing());
        // In the order opened from the list, Obst is in row 1 again, because the gap was never
        // stored.
        assertEquals("Obst", slot(order, 1));
    }

    /**
     * Reads the label of the slot button in one row of the order editor.
     */
    static String slot(Activity order, int row) {
        return ((Button) ((ViewGroup) order.findViewById(R.id.rowList)).getChildAt(row)
                .findViewById(R.id.slotButton)).getText().toString();
    }

    @Test
    public void shopIsRenamedInTemplatesAndDeleted() {
        Article template = new Article();
        template.setName("Äpfel");
        template.setStore("Wochenmarkt");
        template.save();
        // The shop editor built without an intent loads the shop named in storeListName.
        AppState.storeListName = "Wochenmarkt";
        activity_kaufort editor = Robolectric.buildActivity(activity_kaufort.class).setup().get();
        fill(editor, R.id.nameField, R.id.rowList, "Markt");
        editor.findViewById(R.id.saveButton).performClick();
        assertTrue(editor.isFinishing());
        // Renaming the shop also rewrites the shop field of its templates. The template is found
        // by its name in column 0.
        assertEquals("Markt", new Article(Article.repository.indexOfValue(0, "Äpfel")).getStore());

        AppState.storeListName = "Markt";
        editor = Robolectric.buildActivity(activity_kaufort.class).setup().get();
        menu(editor, R.id.menuTemplates);
        follow(editor, activity_templates.class);
        // Opening the templates from the editor leaves storeListName set to the edited shop.
        assertEquals("Markt", AppState.storeListName);
        menu(editor, R.id.menuDelete);
        confirm();
        // The confirmed delete removes the shop's stored entry.
        assertFalse(new SecondaryStore("Markt").isStored());
    }

    @Test
    public void shopOpensItsTemplatesAndTheRowsWithAndWithoutShop() {
        Article template = new Article();
        template.setName("Brot");
        template.setStore("Bäckerei");
        template.save();
        ActivityController<activity_kauforte> shops = startButton(R.string.label_switch06, activity_kauforte.class);
        // Tapping a shop row opens its templates, with storeListName and templatesRequested set
        // for the list.
        row(shops.get(), R.id.listContainer, "Bäckerei").performClick();
        follow(shops.get(), activity_templates.class);
        assertEquals("Bäckerei", AppState.storeListName);
        assertTrue(AppState.templatesRequested);

        back(shops);
        // This special row opens the template list with reopenList set, instead of the templates
        // of one shop.
        row(shops.get(), R.id.listContainer, main.getString(R.string.templateListingRow)).performClick();
        follow(shops.get(), activity_templates.class);
        assertTrue(AppState.reopenList);
        // The assertion expects currentId() to be 1 after this row; the single stored template is
        // Brot.
        assertEquals(1, Article.currentId());
    }

    // ------------------------------------------------------------------------ categories

    @Test
    public void categoryIsAddedListedRenamedClearedAndDeleted() {
        ProductItem chips = stockItem("Chips", "Fach 1", "1");
        // The category is set after the first flush, so the row is written a second time.
        chips.setCategory("Snacks");
        chips.flush();
        ProductItem bread = stockItem("Brot", "Fach 1", "1");
        bread.setCategory("Backwaren");
        bread.flush();
        ActivityController<activity_kategorien> categories = startButton(R.string.label_switch08, activity_kategorien.class);
        // The floating button opens an empty category editor.
        categories.get().findViewById(R.id.fab).performClick();
        activity_kategorie editor = follow(categories.get(), activity_kategorie.class).get();
        fill(editor, R.id.nameInput, R.id.listContainer, "Snacks", "Salzig");
        editor.findViewById(R.id.okButton).performClick();
        assertTrue(editor.isFinishing());

        activity_kategorien list = back(categories);
        row(list, R.id.listContainer, "Snacks").performClick();
        editor = follow(list, activity_kategorie.class).get();
        // Tapping a category row opens the editor loaded with that category.
        assertEquals("Snacks", ((EditText) editor.findViewById(R.id.nameInput)).getText().toString());
        // a sub-category that another category holds is refused, and the products keep theirs
        fill(editor, R.id.nameInput, R.id.listContainer, "Knabberzeug", "Obst");
        editor.findViewById(R.id.okButton).performClick();
        // The editor stays open after the refusal.
        assertFalse(editor.isFinishing());
        assertEquals("Snacks", stock("Chips", "Fach 1").getCategory());
        fill(editor, R.id.nameInput, R.id.listContainer, "Knabberzeug", "Salzig");
        editor.findViewById(R.id.okButton).performClick();
        // The rename reaches the products, so Chips now carries Knabberzeug.
        assertEquals("Knabberzeug", stock("Chips", "Fach 1").getCategory());
        // The stored category keeps Salzig as its first sub-category.
        assertEquals("Salzig", new PrimaryStore("Knabberzeug").getNames()[0]);

        // the products of a category, then without category, then it is cleared and deleted
        AppState.pickedCategory = "Knabberzeug";
        // The editor built without an intent loads the category named in pickedCategory.
        editor = Robolectric.buildActivity(activity_kategorie.class).setup().get();
        menu(editor, R.id.menuProducts);
        activity_produkte products = follow(editor, activity_produkte.class).get();
        // The product list opened from the category shows one hit in its count field.
        assertEquals("(1)", ((TextView) products.findViewById(R.id.countText)).getText().toString());
        assertTrue(SearchHolder.runSearch());
        assertEquals(1, ProductItem.getCountTotal());
        menu(editor, R.id.menuClear);
        // Clearing removes the category from Chips and leaves an empty string.
        assertEquals("", stock("Chips", "Fach 1").getCategory());
        row(back(categories), R.id.listContainer, main.getString(R.string.kategorienNone)).performClick();
        follow(categories.get(), activity_produkte.class);
        assertTrue(AppState.reopenList);
        // The row for products without a category now lists exactly Chips.
        assertEquals(1, ProductItem.getCountTotal());

        AppState.pickedCategory = "Knabberzeug";
        editor = Robolectric.buildActivity(activity_kategorie.class).setup().get();
        menu(editor, R.id.menuDelete);
        confirm();
        assertFalse(new PrimaryStore("Knabberzeug").isStored());
    }

    // ------------------------------------------------------------------------ relocate and stock in

    @Test
    public void halfOfAnItemIsRelocatedAndMergedOrKeptWithoutPlace() {
        // The two Milch rows hold 4 in Keller and 1 in Fach 2.
        stockItem("Milch", "Keller", "4");
        stockItem("Milch", "Fach 2", "1");
        // indexOfValue finds the first Milch row, which is the Keller one.
        AppState.lastProductId = ProductItem.database.indexOfValue(0, "Milch");
        activity_umlagern move = Robolectric.buildActivity(activity_umlagern.class).setup().get();
        ((EditText) move.findViewById(R.id.amount)).setText("2");
        move.findViewById(R.id.buttonPlace).performClick();
        pick("Fach 2");
        move.findViewById(R.id.buttonSave).performClick();
        assertTrue(move.isFinishing());
        assertEquals("2", stock("Milch", "Keller").getAmount());
        // 2 of the 4 leave Keller, leaving 2 there, and merge with the 1 in Fach 2 to make 3.
        assertEquals("3", stock("Milch", "Fach 2").getAmount());

        // to no place: the moved part stays in stock without a place
        AppState.lastProductId = ProductItem.database.indexOfValue(0, "Milch");
        move = Robolectric.buildActivity(activity_umlagern.class).setup().get();
        ((EditText) move.findViewById(R.id.amount)).setText("1");
        move.findViewById(R.id.buttonPlace).performClick();
        // The clear entry moves the part to no place.
        pick(main.getString(R.string.menuClear));
        move.findViewById(R.id.buttonSave).performClick();
        assertEquals("1", stock("Milch", "Keller").getAmount());
        // Keller keeps 1, and the moved 1 becomes a new row without a place.
        assertEquals("1", stock("Milch", "").getAmount());

        // "+" opens the place editor for a new place
        move.findViewById(R.id.buttonPlace).performClick();
        pick(main.getString(R.string.menuPlus));
        // The plus entry opens the place editor.
        follow(move, activity_lagerort.class);
    }

    @Test
    public void templateIsStockedInAndMergedIntoItsRow() {
        Article template = new Article();
        template.setName("Nudeln");
        template.setLocation("Fach 3");
        template.save();
        // The stock-in screen reads its template from templateRow.
        AppState.templateRow = Article.repository.indexOfValue(0, "Nudeln");
        activity_inslager in = Robolectric.buildActivity(activity_inslager.class).setup().get();
        ((EditText) in.findViewById(R.id.resIdAmount)).setText("2");
        in.findViewById(R.id.resIdAdd).performClick();
        assertTrue(in.isFinishing());
        // The first stock-in creates a stock row with the template's name and place.
        assertEquals("2", stock("Nudeln", "Fach 3").getAmount());

        in = Robolectric.buildActivity(activity_inslager.class).setup().get();
        ((EditText) in.findViewById(R.id.resIdAmount)).setText("3");
        in.findViewById(R.id.resIdAdd).performClick();
        // The second stock-in merges into that row: 2 + 3 = 5.
        assertEquals("5", stock("Nudeln", "Fach 3").getAmount());

        // "+" opens the category editor for a new category
        in.findViewById(R.id.resIdCategory).performClick();
        // The category picker's plus entry opens the category editor.
        pick(main.getString(R.string.menuPlus));
        follow(in, activity_kategorie.class);
    }
}
