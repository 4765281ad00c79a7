/*
 * Robolectric tests for searching stock and templates, the product and template pickers, bulk
 * edit, renaming, extra fields, value lists and the list layout. The tests start screens from the
 * main screen's start buttons or main menu, follow the recorded intents, drive popups and input
 * fields, and then check stored data, hints or a started screen. Some tests check that features
 * stay off through disabled controls, warnings or unsaved data. The picker tests stop the stock
 * form while the picker is open and resume it afterwards, so the chosen row is handed back through
 * AppState. Static state is reset in @Before, so each test starts with an empty store.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.DataStore;
import app.pantry.FormStore;
import app.pantry.LayoutTemplate;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.TableStore;

/** search, pickers, bulk edit, rename, extra fields, value lists and the list layout */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The main screen built for each test; stockForm adds a button to it.
     */
    Vorrat main;

    @Before
    public void freshProgram() {
        AppState.database = null;
        TableStore.ready = false;
        // 63 turns on slots 1 to 6, and 1L << 10 and 1L << 11 add 1024 and 2048, giving 3135. This
        // adds slots 11 (bulk edit) and 12 (rename) to the start buttons.
        Vorrat.switchMask = 63 | 1L << 10 | 1L << 11;
        // With collectionActive false, the search screen's collection entry starts locked.
        Vorrat.collectionActive = false;
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    // ------------------------------------------------------------------------ helpers

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the start button with this label opens its screen */
    <T extends Activity> T startButton(int label, Class<T> screen) {
        ViewGroup box = main.findViewById(R.id.startButtons);
        for (int i = 0; i < box.getChildCount(); i++)
            if (((Button) box.getChildAt(i)).getText().toString().equals(main.getString(label)))
                box.getChildAt(i).performClick();
        // Unlike the follow of the places tests, this one does not check for a missing intent, so
        // a button that starts nothing ends in NullPointerException.
        return follow(main, screen);
    }

    /** the stock item form from its start button (bit 13, as activity_startbuttons switches it on) */
    ActivityController<activity_produkt> stockForm() {
        // Bit 13 is above every other bit in the mask, so after showStartButtons rebuilds the
        // buttons, the form's button is the last one.
        Vorrat.switchMask |= 1L << 13;
        main.showStartButtons();
        ViewGroup box = main.findViewById(R.id.startButtons);
        box.getChildAt(box.getChildCount() - 1).performClick();
        // Returns the controller and not the activity, so tests can pause, stop and resume the
        // form around a picker.
        return Robolectric.buildActivity(activity_produkt.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** the screen that the last action of from started */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** chooses the entry with this label (also in a submenu) of the popup shown last */
    static void pick(String label) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Only entries without a submenu are matched, so the label must name a leaf; fail reports
        // a label that was not found.
        if (!pickIn(popup, popup.getMenu(), label)) fail("no popup entry " + label);
        idle();
    }

    private static boolean pickIn(PopupMenu popup, Menu menu, String label) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Each submenu is searched before the item's own title is compared, so groups are
            // never clicked here.
            if (item.hasSubMenu() && pickIn(popup, item.getSubMenu(), label)) return true;
            if (!item.hasSubMenu() && label.equals(item.getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return true;
            }
        }
        return false;
    }

    /** the text of the hint (toast) shown last */
    static String hint() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static ProductItem stockItem(String name, String category) {
        ProductItem item = new ProductItem();
        item.setName(name);
        item.setCategory(category);
        item.flush();
        return item;
    }

    static Article template(String name, String category) {
        Article t = new Article();
        t.setName(name);
        t.setCategory(category);
        t.save();
        return t;
    }

    static ProductItem stock(String name) {
        // indexOfValue on column 0 finds the first row with the name.
        return new ProductItem(ProductItem.database.indexOfValue(0, name));
    }

    static Article templateNamed(String name) {
        return new Article(Article.repository.indexOfValue(0, name));
    }

    /** the names of the rows that a result list shows, and taps the row at tap (-1: none) */
    static int rows(RecyclerView list, int tap) {
        // Measuring and laying out the list makes the RecyclerView create view holders; without
        // this, findViewHolderForAdapterPosition finds none to tap.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        if (tap >= 0) list.findViewHolderForAdapterPosition(tap).itemView.performClick();
        // Returns the number of adapter rows, that is, the hits the list holds.
        return list.getAdapter().getItemCount();
    }

    // ------------------------------------------------------------------------ jobs

    @Test
    public void renameReachesStockAndTemplatesWithItsUsageCount() {
        stockItem("Apfel", "Obst");
        stockItem("Birne", "Obst");
        template("Apfel", "Obst");
        activity_umbenennen rename = startButton(R.string.label_switch12, activity_umbenennen.class);

        rename.findViewById(R.id.buttonRenameType).performClick();
        // The type popup sets what is renamed; categories here.
        pick(AppState.TYPE_CATEGORY);
        EditText oldName = rename.findViewById(R.id.editOldName);
        oldName.setText("Obst");
        // Losing focus on the old name counts its uses and shows the count as a hint.
        oldName.getOnFocusChangeListener().onFocusChange(oldName, false);
        // The hint starts with 2, the number of stock items in Obst.
        assertTrue(hint(), hint().startsWith("2 "));
        type(rename, R.id.editNewName, "Früchte");
        rename.findViewById(R.id.buttonRename).performClick();

        assertEquals("Früchte", stock("Apfel").getCategory());
        assertEquals("Früchte", stock("Birne").getCategory());
        // The rename reaches the template as well as both stock items.
        assertEquals("Früchte", templateNamed("Apfel").getCategory());
    }

    @Test
    public void extraFieldsAreDefinedButStayOffInTheFreeVersion() {
        shadowOf(main).clickMenuItem(R.id.menuMainExtraFields);
        activity_zusatzfelder fields = follow(main, activity_zusatzfelder.class);
        type(fields, R.id.nameField1, "Sorte");
        // The amount typed becomes the field height, 12.
        type(fields, R.id.amountField1, "12");
        fields.findViewById(R.id.typeButton1).performClick();
        pick(fields.getString(R.string.typeLabelN));
        fields.findViewById(R.id.saveButton).performClick();

        assertTrue(fields.isFinishing());
        assertEquals(1, FormStore.getFieldCount());
        assertEquals("Sorte", FormStore.getFieldLabel(1));
        assertEquals("N", FormStore.getFieldType(1));
        assertEquals(12, FormStore.getFieldHeight(1));
        // The field is saved, but a hint reports that forms are off and isFormEnabled stays false.
        assertEquals(fields.getString(R.string.formDisabledNotice), hint());
        assertFalse(FormStore.isFormEnabled());
    }

    @Test
    public void aValueListChosenInTheMainMenuIsEdited() {
        shadowOf(main).clickMenuItem(R.id.menuMainValueLists);
        // The main menu's value-list popup chooses which list the editor opens.
        pick("Markierungen");
        activity_zusatzliste list = follow(main, activity_zusatzliste.class);
        ViewGroup rows = list.findViewById(R.id.listContainer);
        // The assertion expects 19 rows; row 9 holds no stored value and takes the new entry.
        assertEquals(9 + 10, rows.getChildCount());
        ((EditText) rows.getChildAt(9).findViewById(R.id.rowInput)).setText("rot");
        ((EditText) rows.getChildAt(0).findViewById(R.id.rowInput)).setText("");
        list.findViewById(R.id.saveButton).performClick();

        assertTrue(list.isFinishing());
        // Clearing row 0 drops its value; the eight remaining values keep their order and "rot"
        // follows them.
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "rot"),
                Arrays.asList(new DataStore("Markierungen").list(true)));
    }

    @Test
    public void bulkEditReachesEveryMarkedRow() {
        ProductItem apple = stockItem("Apfel", "Obst");
        apple.setStore("Markt");
        apple.flush();
        stockItem("Birne", "Obst");
        stockItem("Brot", "Backwaren");
        // Only Apfel and Brot are marked, so the count reads 2 and Birne stays as it was.
        ProductItem.database.setMark(ProductItem.database.indexOfValue(0, "Apfel"), true);
        ProductItem.database.setMark(ProductItem.database.indexOfValue(0, "Brot"), true);
        activity_massen bulk = startButton(R.string.label_switch11, activity_massen.class);
        ((CheckBox) bulk.findViewById(R.id.checkMass)).setChecked(true);
        assertEquals(bulk.getString(R.string.n_stock_items, "2"),
                ((TextView) bulk.findViewById(R.id.textCount)).getText().toString());

        bulk.findViewById(R.id.buttonFolder).performClick();
        pick("Gemüse");
        ((CheckBox) bulk.findViewById(R.id.checkStore)).setChecked(true);
        bulk.findViewById(R.id.buttonOk).performClick();

        assertTrue(bulk.isFinishing());
        assertEquals("Gemüse", stock("Apfel").getCategory());
        assertEquals("", stock("Apfel").getStore());
        assertEquals("Gemüse", stock("Brot").getCategory());
        assertEquals("Obst", stock("Birne").getCategory());
    }

    @Test
    public void theListLayoutIsNotSavedInTheFreeVersion() {
        shadowOf(main).clickMenuItem(R.id.menuMainLayout);
        activity_layoutkonf layout = follow(main, activity_layoutkonf.class);
        EditText text = layout.findViewById(R.id.layoutText);
        // The layout text is off until the type popup chooses the ask entry.
        assertFalse(text.isEnabled());
        layout.findViewById(R.id.btnType).performClick();
        pick(layout.getString(R.string.mnuLayoutAsk));
        assertTrue(text.isEnabled());
        text.setText("Name");
        layout.findViewById(R.id.btnSave).performClick();

        assertEquals(layout.getString(R.string.infoAbbrechenWarn), hint());
        assertFalse(layout.isFinishing());
        // After the warning the screen stays open and no layout 1 is stored.
        assertFalse(LayoutTemplate.loadLayout(1));
    }

    @Test
    public void searchByCategoryOpensTheListOrTheCountFirst() {
        stockItem("Apfel", "Obst");
        stockItem("Birne", "Obst");
        stockItem("Brot", "Backwaren");
        activity_suchen search = startButton(R.string.label_switch04, activity_suchen.class);
        search.findViewById(R.id.banz).performClick();
        pick("Obst");
        // With 2 hits the search opens the product list directly.
        search.findViewById(R.id.bsta).performClick();
        follow(search, activity_produkte.class);
        assertTrue(AppState.reopenList);
        assertEquals(2, ProductItem.getCountTotal());

        // the free field is a paid feature: its controls stay off
        assertFalse(search.findViewById(R.id.btype).isEnabled());

        // Nine more Obst items give 11 hits, and the search now opens the count screen first.
        for (int i = 0; i < 9; i++) stockItem("Kiwi " + i, "Obst");
        search.findViewById(R.id.bsta).performClick();
        activity_such_produkt count = follow(search, activity_such_produkt.class);
        assertEquals(count.getString(R.string.search_hits, 11),
                ((TextView) count.findViewById(R.id.countText)).getText().toString());
        count.findViewById(R.id.selectButton).performClick();
        follow(count, activity_produkte.class);
        // The select button opens the list and closes the count screen.
        assertTrue(count.isFinishing());
    }

    @Test
    public void templateSearchListsTheirHits() {
        template("Apfel", "Obst");
        template("Brot", "Backwaren");
        activity_suchen search = startButton(R.string.label_switch04, activity_suchen.class);
        // This control switches the search to templates, so the result opens the template list.
        search.findViewById(R.id.cuswahl).performClick();
        search.findViewById(R.id.banz).performClick();
        pick("Backwaren");
        search.findViewById(R.id.bsta).performClick();
        follow(search, activity_templates.class);
        assertEquals(1, Article.currentId());
        // The single hit is Brot, the only template in Backwaren.
        assertEquals("Brot", new Article(Article.getIntAt(0)).getName());
    }

    @Test
    public void aTypedBarcodeOpensItsItem() {
        stockItem("Apfel", "Obst");
        ProductItem milk = stockItem("Milch", "Milchprodukte");
        milk.setBarcode("4006381333931");
        milk.flush();
        // scanActive lets the long press on the floating button show the barcode field.
        Vorrat.scanActive = true;
        activity_suchen search = startButton(R.string.label_switch04, activity_suchen.class);
        search.findViewById(R.id.fab).performLongClick();
        EditText code = search.findViewById(R.id.eanfield);
        assertEquals(View.VISIBLE, code.getVisibility());
        code.setText("4006381333931");
        // Losing focus looks up the typed code and opens the form of the matching item.
        code.getOnFocusChangeListener().onFocusChange(code, false);
        follow(search, activity_produkt.class);
        assertEquals("Milch", new ProductItem(AppState.lastProductId).getName());
    }

    @Test
    public void theProductPickerHandsTheChosenRowBack() {
        stockItem("Apfel", "Obst");
        stockItem("Birne", "Obst");
        stockItem("Bier", "Getränke");
        ActivityController<activity_produkt> form = stockForm();
        shadowOf(form.get()).clickMenuItem(ResourceIds.menuSearchProduct);
        // The form is stopped as it would be under the picker, and is resumed afterwards to take
        // up the choice.
        form.pause().stop();
        activity_such_produkt picker = follow(form.get(), activity_such_produkt.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        assertEquals(3, rows(list, -1));
        type(picker, R.id.nameInput, "Bi");
        // "Bi" leaves Birne and Bier; tapping adapter position 1 chooses Birne, as the next
        // assertions show.
        assertEquals(2, rows(list, 1));

        assertTrue(picker.isFinishing());
        assertEquals("Birne", new ProductItem(AppState.lastProductId).getName());
        form.restart().start().resume();
        // On resume the form fills its name field from the row in lastProductId.
        assertEquals("Birne", ((EditText) form.get().findViewById(ResourceIds.editName)).getText().toString());
    }

    @Test
    public void aCollectionFromTheSearchIsLockedInTheFreeVersion() {
        activity_suchen search = startButton(R.string.label_switch04, activity_suchen.class);
        // The toolbar menu is set up by posted work, so the looper runs before the entry is read.
        idle();
        assertFalse(((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mfrsh).isEnabled());
    }

    @Test
    public void theNewEntryInsideAGroupOpensThatGroupsEditor() {
        activity_produkt form = stockForm().get();
        form.findViewById(ResourceIds.buttonCategory).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        MenuItem group = null;
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals("Getränke")) group = menu.getItem(i);
        // The group is clicked first, as a user opens a submenu, and then its plus entry is
        // chosen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(group);
        assertTrue(pickIn(popup, group.getSubMenu(), main.getString(R.string.menuPlus)));
        idle();

        activity_kategorie editor = follow(form, activity_kategorie.class);
        // The category editor opens preloaded with the group's name.
        assertEquals("Getränke", ((EditText) editor.findViewById(ResourceIds.nameInput)).getText().toString());
    }

    @Test
    public void theTemplatePickerHandsTheChosenRowBack() {
        template("Apfel", "Obst");
        template("Brot", "Backwaren");
        ActivityController<activity_produkt> form = stockForm();
        shadowOf(form.get()).clickMenuItem(ResourceIds.menuSearchTemplate);
        form.pause().stop();
        activity_such_template picker = follow(form.get(), activity_such_template.class);
        type(picker, R.id.nameInput, "Br");
        // "Br" leaves one hit, and tapping it hands Brot back through templateRow.
        assertEquals(1, rows(picker.findViewById(R.id.recyclerView), 0));

        assertTrue(picker.isFinishing());
        assertEquals("Brot", new Article(AppState.templateRow).getName());
        form.restart().start().resume();
        assertEquals("Brot", ((EditText) form.get().findViewById(ResourceIds.editName)).getText().toString());
    }
}
