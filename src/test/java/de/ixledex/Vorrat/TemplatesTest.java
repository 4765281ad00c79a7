/*
 * Drives the app's screens under Robolectric the way a user would, starting from the main screen:
 * templates are created and edited, shopping lists are filled, renamed and deleted, a stock-in
 * shows up in the statistics, and the collection menu is checked to stay locked. The helpers start
 * the main activity, click a start button by its label, and follow the intent that click recorded
 * into the next activity. Data passes between screens through static state in AppState, TableStore
 * and Vorrat. That is why freshProgram clears the database handle and ready flag before each test,
 * and defaultMask restores the start-button mask after it. Several steps first call resetState,
 * then set AppState.templateRow or pendingListName, then build an activity directly; the editor
 * then opens what those fields name, as the assertions check.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.ButtonHolder;
import app.pantry.DataStoreFacade;
import app.pantry.ProductItem;
import app.pantry.ProductStore;
import app.pantry.ResourceIds;
import app.pantry.TableStore;

/** templates, shopping lists, collections and statistics, started from the main screen */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Runs before each test, so no test inherits the previous test's database handle or ready flag
     * through these static fields.
     */
    @Before
    public void freshProgram() {
        AppState.database = null;
        TableStore.ready = false;
    }

    @After
    public void defaultMask() {
        // Puts the mask back to 63 after each test, because
        // listShowsItsTemplatesInCategoryOrderAndCountsWhatIsBought ORs a bit into this static
        // field, which would otherwise carry into later tests.
        Vorrat.switchMask = 63;
    }

    private static Vorrat main() {
        // setup() runs create, start, postCreate, resume and visible, so the start buttons exist
        // before start() searches them.
        return Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    /** the screen that the last click in `from` started */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // The shadow returns the intent recorded by the last startActivity, or null if nothing was
        // started; assertNotNull turns that case into a plain test failure.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Builds the screen from the recorded intent itself, so any extras the click put into it
        // reach the new activity.
        return Robolectric.buildActivity(screen, next).setup().visible();
    }

    /** clicks the main screen's start button of `slot` (1-based) */
    private static <T extends Activity> ActivityController<T> start(Vorrat main, int slot, Class<T> screen) {
        ViewGroup box = main.findViewById(R.id.startButtons);
        // slot is 1-based: slot 3 reads slotLabels[2]. Buttons are matched by their shown text, so
        // the lookup does not depend on their order inside startButtons.
        String label = main.getString(Vorrat.slotLabels[slot - 1]);
        for (int i = 0; i < box.getChildCount(); i++) {
            TextView button = (TextView) box.getChildAt(i);
            // Every child carrying the label is clicked; if none matches, nothing starts and
            // follow fails on the null intent.
            if (button.getText().toString().equals(label)) button.performClick();
        }
        return follow(main, screen);
    }

    /** a template written through the editor, as a new one (row -1) */
    private static void newTemplate(String name, String category, String list) {
        // Clears the shared row and list fields, so the editor gets no row handed over and saving
        // creates a new template.
        AppState.resetState();
        activity_template editor = Robolectric.buildActivity(activity_template.class).setup().get();
        ((EditText) editor.findViewById(R.id.tplName)).setText(name);
        ((ButtonHolder) editor.findViewById(R.id.tplCategory).getTag()).setValue(category);
        ((ButtonHolder) editor.findViewById(R.id.tplList).getTag()).setValue(list);
        editor.findViewById(R.id.tplSave).performClick();
        // The editor finishes only when the save succeeded, so isFinishing is the sign that the
        // template was stored; aTemplateNeedsAName relies on the same signal.
        assertTrue(editor.isFinishing());
    }

    /**
     * Reads itemText at each adapter position. Every row must be laid out, since
     * findViewByPosition returns null for a position with no view, and the cast would then throw.
     */
    private static String[] shownNames(RecyclerView view) {
        RecyclerView.Adapter<?> adapter = view.getAdapter();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = view.getLayoutManager().findViewByPosition(i);
            names.add(((TextView) row.findViewById(R.id.itemText)).getText().toString());
        }
        return names.toArray(new String[0]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void templateIsAddedFromTheListAndEditedAgain() {
        Vorrat main = main();
        ActivityController<activity_templates> list = start(main, 3, activity_templates.class);
        list.get().findViewById(R.id.fabAdd).performClick();
        activity_template editor = follow(list.get(), activity_template.class).get();
        ((EditText) editor.findViewById(R.id.tplName)).setText("Milch");
        ((EditText) editor.findViewById(R.id.tplCount)).setText("2");
        ((ButtonHolder) editor.findViewById(R.id.tplCategory).getTag()).setValue("Kühlung");
        editor.findViewById(R.id.tplSave).performClick();
        assertTrue(editor.isFinishing());
        // Runs the list back through stop, restart and resume after the editor saved; it then
        // counts "(1)" for the single template.
        list.pause().stop().restart().start().resume();
        assertEquals("(1)", text(list.get(), R.id.countText));

        // the editor opens the row handed over and writes it back there
        Article milk = new Article("Milch");
        // Looked up by name, the saved template still has the category set through its
        // ButtonHolder.
        assertEquals("Kühlung", milk.getCategory());
        AppState.resetState();
        // The template's row id is handed over through templateRow. After saving, templateRow
        // still holds that id and the name under it has changed, so the edit rewrote that row
        // rather than adding a new one.
        AppState.templateRow = milk.getRowId();
        editor = Robolectric.buildActivity(activity_template.class).setup().get();
        assertEquals("Milch", text(editor, R.id.tplName));
        ((EditText) editor.findViewById(R.id.tplName)).setText("Vollmilch");
        editor.findViewById(R.id.tplSave).performClick();
        assertEquals(milk.getRowId(), AppState.templateRow);
        assertEquals("Vollmilch", new Article(milk.getRowId()).getName());
    }

    @Test
    public void aTemplateNeedsAName() {
        main();
        // A template named Brot already exists, so the second save below meets a duplicate name.
        newTemplate("Brot", "", "");
        AppState.resetState();
        activity_template editor = Robolectric.buildActivity(activity_template.class).setup().get();
        // With an empty name the save is refused and the editor stays open.
        editor.findViewById(R.id.tplSave).performClick();
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.tplName)).setText("Brot");
        editor.findViewById(R.id.tplSave).performClick();
        assertFalse(editor.isFinishing());
        // The toast carries a custom view, so its text is read from hintText. It says nameExists,
        // and the count check shows only the first Brot was stored.
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(R.id.hintText);
        assertEquals(editor.getString(R.string.nameExists), hint.getText().toString());
        assertEquals(1, Article.getAllIds().length);
    }

    @Test
    public void listShowsItsTemplatesInCategoryOrderAndCountsWhatIsBought() {
        Vorrat main = main();
        // the overview makes a first list when there is none
        start(main, 2, activity_einkaufslisten.class).pause().stop().destroy();
        String listName = ProductStore.listAll()[0];
        newTemplate("Milch", "Kühlung", listName);
        newTemplate("Apfel", "Obst", listName);
        // Brot belongs to no list, so only Milch and Apfel count for this list, giving the 2 in
        // "(2/0)".
        newTemplate("Brot", "Backwaren", "");
        // the category order of the list, as activity_katreihenfolge stores it
        DataStoreFacade order = new DataStoreFacade();
        // Stores the category order under the list's name, with Obst ahead of Kühlung. That is why
        // Apfel (Obst) is listed above Milch (Kühlung), although Milch was written first.
        order.setName(listName);
        order.addUnique("Obst");
        order.addUnique("Kühlung");
        order.save();

        ActivityController<activity_einkaufslisten> lists = start(main, 2, activity_einkaufslisten.class);
        ViewGroup rows = lists.get().findViewById(R.id.lowerT5);
        TextView row = rows.getChildAt(0).findViewById(R.id.listwidS1);
        assertEquals(listName + " (2/0)", row.getText().toString());
        row.performClick();
        ActivityController<activity_eklisteninhalt> content = follow(lists.get(), activity_eklisteninhalt.class);
        RecyclerView shown = content.get().findViewById(R.id.recyclerView);
        String[] names = shownNames(shown);
        assertEquals(2, names.length);
        assertTrue(names[0], names[0].startsWith("Apfel"));
        assertTrue(names[1], names[1].startsWith("Milch"));

        // bought: put into stock from the list (ItemPopup's "einlagern")
        AppState.resetState();
        // Hands the Milch template to the stock-in screen through templateRow; choosing a storage
        // place and pressing add writes a ProductItem named Milch.
        AppState.templateRow = new Article("Milch").getRowId();
        activity_inslager stockIn = Robolectric.buildActivity(activity_inslager.class).setup().get();
        ((ButtonHolder) stockIn.findViewById(ResourceIds.resIdStorage).getTag()).setValue("Keller");
        stockIn.findViewById(ResourceIds.resIdAdd).performClick();
        assertTrue(ProductItem.database.indexOfValue(0, "Milch") >= 0);
        // After the restart, the list content that showed two templates counts "(1)".
        content.pause().stop().restart().start().resume();
        assertEquals("(1)", text(content.get(), R.id.countText));

        // the statistics' start button, switched on as activity_startbuttons does
        Vorrat.switchMask |= 1L << 8;
        main.showStartButtons();
        ActivityController<activity_statistik> statistics = start(main, 9, activity_statistik.class);
        assertEquals("(1)", text(statistics.get(), R.id.text_count));
        RecyclerView counted = statistics.get().findViewById(R.id.recycler_view);
        View first = counted.getLayoutManager().findViewByPosition(0);
        assertEquals("Milch", ((TextView) first.findViewById(R.id.itemText)).getText().toString());
        // The single stock-in gives one counted article, Milch, with subtitle "1". Clicking it
        // opens the template list, which counts one entry.
        assertEquals("1", ((TextView) first.findViewById(R.id.itemSubtitle)).getText().toString());
        first.performClick();
        ActivityController<activity_templates> matching = follow(statistics.get(), activity_templates.class);
        assertEquals("(1)", text(matching.get(), R.id.countText));
    }

    @Test
    public void collectionsStayLockedInTheFreeVersion() {
        main();
        newTemplate("Milch", "", "");
        AppState.resetState();
        ActivityController<activity_templates> list = Robolectric.buildActivity(activity_templates.class).setup().visible();
        activity_templates screen = list.get();
        // A template is marked, yet choosing the collection item only shows the noCollection hint.
        Article.repository.setMark(new Article("Milch").getRowId(), true);
        shadowOf(screen).clickMenuItem(ResourceIds.menuCollection);
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(R.id.hintText);
        assertEquals(screen.getString(app.pantry.ResourceIds2.noCollection), hint.getText().toString());
        // Runs the main looper's pending tasks, so the toolbar menu is read after any queued
        // update.
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(ResourceIds.menuCollectionSelect).isEnabled());
        shadowOf(screen).clickMenuItem(ResourceIds.menuCollectionName);
        // No name dialog fragment appears, and afterwards no collection exists.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("namedialog"));
        assertFalse(CollectionEntry.hasCollection());
    }

    @Test
    public void shoppingListIsWrittenRenamedAndDeleted() {
        Vorrat main = main();
        ActivityController<activity_einkaufslisten> lists = start(main, 2, activity_einkaufslisten.class);
        lists.get().findViewById(R.id.fab).performClick();
        activity_einkaufsliste editor = follow(lists.get(), activity_einkaufsliste.class).get();
        ((EditText) editor.findViewById(R.id.list_name)).setText("Markt");
        ViewGroup rows = editor.findViewById(R.id.item_container);
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_text)).setText("Gemüse");
        // voice input fills the first empty row
        editor.findViewById(R.id.fab_speech).performClick();
        // The speech screen is started for a result. The test answers it with RESULT_OK and a
        // RESULTS list holding "käse", which lands as "Käse" in row 1, the first empty row after
        // "Gemüse".
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent spoken = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS",
                new ArrayList<>(java.util.Collections.singletonList("käse")));
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, spoken);
        assertEquals("Käse", ((EditText) rows.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
        editor.findViewById(R.id.button_done).performClick();
        assertTrue(editor.isFinishing());
        ProductStore market = new ProductStore("Markt");
        assertTrue(market.isStored());
        // The list is stored under its typed name with both rows.
        assertEquals(2, market.size());

        // renamed: the list's templates follow
        newTemplate("Lauch", "", "Markt");
        AppState.resetState();
        // An existing list is opened by name. Renaming it moves the template Lauch to Wochenmarkt,
        // and no list stays stored under Markt.
        AppState.pendingListName = "Markt";
        editor = Robolectric.buildActivity(activity_einkaufsliste.class).setup().get();
        ((EditText) editor.findViewById(R.id.list_name)).setText("Wochenmarkt");
        editor.findViewById(R.id.button_done).performClick();
        assertEquals("Wochenmarkt", new Article("Lauch").getShoppingListName());
        assertFalse(new ProductStore("Markt").isStored());

        // sorted by the category order: the list's name goes to activity_katreihenfolge
        AppState.pendingListName = "Wochenmarkt";
        editor = Robolectric.buildActivity(activity_einkaufsliste.class).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menu_sort_categories);
        assertEquals(activity_katreihenfolge.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Starting the category-order screen leaves the list's name in pendingListName, where that
        // screen can read it.
        assertEquals("Wochenmarkt", AppState.pendingListName);

        // Delete all asks for confirmation in an AlertDialog. The positive button is clicked and
        // the looper idled, so any work posted by the click runs before the store is checked.
        shadowOf(editor).clickMenuItem(R.id.menu_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new ProductStore("Wochenmarkt").isStored());
    }
}
