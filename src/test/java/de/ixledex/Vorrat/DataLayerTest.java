/*
 * Checks the table-based data layer: stock items survive a restart from the app's files, the file
 * layout with its table headers, recovery from a save cut off before its rename, and import of
 * damaged text. It also checks filtering, marking, sorting and binary search on one table,
 * renaming a category across stock, articles and the ProductItem2 entries, copying between
 * articles and stock, and the limits of a fresh install. Every test begins with the database
 * cleared, and restart clears it again so the next setup has to read the files.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.FeatureCheck;
import app.pantry.GlobalEdits;
import app.pantry.LicenseCheck;
import app.pantry.ProductCopier;
import app.pantry.ProductItem;
import app.pantry.ProductItem2;
import app.pantry.ProductStore;
import app.pantry.ResourceIds3;
import app.pantry.SaveTask;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/** the data layer: what the program stores is there again after a new start from its files */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Without this reset a test would reuse the tables left in memory by the previous one.
     */
    @Before
    public void freshProgram() {
        AppState.database = null;
        TableStore.ready = false;
    }

    /** the program starts anew from its files, as after being closed */
    private static Vorrat restart() {
        // Forgetting the in-memory tables forces setup to load everything from the files.
        AppState.database = null;
        TableStore.ready = false;
        return Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    /** adds a stock item as the stock screens do and leaves the main screen, which saves */
    private static Context storeAndLeave(String name) {
        // The main screen is set up first, so the tables exist before the item is added.
        ActivityController<Vorrat> main = Robolectric.buildActivity(Vorrat.class).setup();
        ProductItem item = new ProductItem();
        item.setName(name);
        item.setStorage("Fach 1");
        item.setAmount("2");
        // flush adds the new item to the stock table.
        item.flush();
        // Pausing the main screen starts the save; waitForSave holds the test until it has
        // finished, so the files are complete before they are read.
        main.pause();
        SaveTask.waitForSave();
        main.stop().destroy();
        // The activity is returned only as a Context for locating its files.
        return main.get();
    }

    private static ProductItem stock(String name) {
        // Finds the row whose column 0 equals the name; the assertion message names the missing
        // item.
        int row = ProductItem.database.indexOfValue(0, name);
        assertTrue(name, row >= 0);
        return new ProductItem(row);
    }

    @Test
    public void stockItemIsThereAfterRestart() {
        storeAndLeave("Reis");
        restart();
        ProductItem loaded = stock("Reis");
        assertEquals("Fach 1", loaded.getStorageLocation());
        assertEquals("2", loaded.getAmount());
    }

    @Test
    public void filesHoldTheirTablesAndACutOffSaveIsRecovered() throws IOException {
        Context c = storeAndLeave("Tee");
        // config.dat is expected to hold tables 0 and 1 but not the stock table 5; the data file
        // holds tables 2 and 5, with Tee as the first field of a table 5 row.
        String config = new String(Files.readAllBytes(c.getFileStreamPath("config.dat").toPath()));
        String data = new String(Files.readAllBytes(c.getFileStreamPath(Vorrat.dataFile).toPath()));
        assertTrue(config.startsWith("@[\n@=0\n"));
        assertTrue(config.contains("\n@=1\n") && config.endsWith("@]\n"));
        assertFalse(config.contains("@=5"));
        assertTrue(data.startsWith("@[\n@=2\n") && data.contains("\n@=5\nTee;") && data.endsWith("@]\n"));
        // After a completed save no .tmp file may be left behind.
        assertFalse(c.getFileStreamPath(Vorrat.dataFile + ".tmp").exists());

        // a save cut off before its rename leaves only the complete .tmp copy
        assertTrue(c.getFileStreamPath(Vorrat.dataFile).renameTo(c.getFileStreamPath(Vorrat.dataFile + ".tmp")));
        // The main data file is now missing and only the .tmp copy exists, so restart has to load
        // the stock from that copy.
        restart();
        assertEquals("2", stock("Tee").getAmount());
    }

    @Test
    public void importSkipsATableUnderADamagedHeader() {
        TableStore db = new TableStore();
        // The header @=x carries no table number, so Brot under it is dropped while Tee under @=5
        // is imported.
        db.importData("@=x\nBrot;;;1\n@=5\nTee;;;2\n");
        assertEquals(1, db.getTable(5).getRowCount());
        // The import marks the store as ready even though it skipped a table.
        assertTrue(TableStore.ready);
    }

    @Test
    public void tableFiltersMarksAndSort() {
        DataTable t = new TableStore().getOrCreateTable(3, "Test");
        String[] names = {"Zucker", "Äpfel", "Milch", "Brot", "Käse", "Mehl"};
        // Each row is name;;;length, so column 3 holds the name's length: Zucker 6, Äpfel 5, Milch
        // 5, Brot 4, Käse 4, Mehl 4.
        for (String n : names) t.addRow(n + ";;;" + n.length());

        // The selection is reset to all six rows before each filter, so every count below comes
        // from that one filter.
        t.selectAllRows(true);
        assertTrue(t.filterContains(0, "KAS"));          // case and accents do not count
        assertEquals(1, t.getSelectedCount());
        t.selectAllRows(true);
        // Only Äpfel and Milch have length 5, hence 2.
        t.filterMatches(3, "5");
        assertEquals(2, t.getSelectedCount());

        // Row 2 is Milch, in insertion order.
        t.setMark(2, true);
        assertEquals(1, t.countMarked());
        t.selectAllRows(true);
        t.filterMarked();
        assertEquals(1, t.getSelectedCount());
        assertTrue(t.isMarked(2));

        t.selectAllRows(true);
        // Sorted by column 0 the order is Äpfel, Brot, Käse, Mehl, Milch, Zucker; mapToRow turns a
        // sorted position into a row index.
        t.filterByColumn(0);                              // Äpfel sorts as Apfel
        assertEquals("Äpfel", t.getField(t.mapToRow(0), 0));
        assertEquals("Brot", t.getField(t.mapToRow(1), 0));

        t.selectAllRows(true);
        // After filterRaw(0), binarySearch finds each of the six names and returns a negative
        // value for Salz.
        t.filterRaw(0);
        for (String n : names) assertTrue(n, t.binarySearch(0, n) >= 0);
        assertTrue(t.binarySearch(0, "Salz") < 0);

        t.selectAllRows(true);
        t.filterByColumn(0);
        // deleteRow uses the row index in insertion order: Zucker 0, Äpfel 1, Milch 2, Brot 3.
        t.deleteRow(3);                                   // Brot
        assertEquals(5, t.getSelectedCount());
        // With Brot gone, Käse moves up to sorted position 1.
        assertEquals("Käse", t.getField(t.mapToRow(1), 0));
    }

    @Test
    public void renamingACategoryChangesItEverywhere() {
        // restart sets up the main screen, so the tables exist before the three entries are added.
        restart();
        ProductItem product = new ProductItem();
        product.setName("Apfel");
        // The three entries spell the category Obst, obst and OBST, so the rename must match
        // without regard to case.
        product.setCategory("Obst");
        product.flush();
        Article template = new Article();
        template.setName("Birne");
        template.setCategory("obst");
        template.save();
        ProductItem2 own = new ProductItem2();
        own.setName("Kiwi");
        own.setCategory("OBST");
        own.save();

        GlobalEdits.changeCategory("Obst", "Früchte");

        assertEquals("Früchte", stock("Apfel").getCategory());
        assertEquals("Früchte", new Article("Birne").getCategory());
        assertEquals("Früchte", new ProductItem2("Kiwi").getCategory());
    }

    @Test
    public void templateGoesIntoStockAndStockBecomesTemplate() {
        restart();
        Article template = new Article();
        template.setName("Milch");
        template.setLocation("Fach 2");
        // Only a template on a shopping list keeps its count, and the stock amount below is taken
        // from that count.
        template.setShoppingList("Einkaufsliste");   // a count is kept only on a list
        template.setCount("2");
        template.save();

        ProductCopier.tempToProduct(new Article("Milch"));
        assertEquals("2", stock("Milch").getAmount());
        // A second copy adds 2 to the same entry, giving 4, instead of creating a second Milch
        // row.
        ProductCopier.tempToProduct(new Article("Milch"));   // adds to the same unopened entry
        assertEquals("4", stock("Milch").getAmount());
        assertEquals(ProductItem.database.indexOfValue(0, "Milch"),
                ProductItem.database.indexOfValueFrom(0, "Milch", 0));

        ProductItem tea = new ProductItem();
        tea.setName("Tee");
        tea.setCategory("Getränke");
        tea.flush();
        // Copying back from stock creates both a ProductItem2 entry and an article named Tee, and
        // each keeps the category.
        ProductCopier.productToTemp(tea);
        assertEquals("Getränke", new ProductItem2("Tee").getCategory());
        assertEquals("Getränke", new Article("Tee").getCategory());
    }

    @Test
    public void freeVersionKeepsItsLimits() {
        Vorrat main = restart();
        assertTrue(VariableStore.isActive());              // a fresh install is the free version
        assertFalse(LicenseCheck.checkFeature(main, ResourceIds3.getResourceId(4)));
        // Fills stock up to 199 rows; one more entry is still allowed at that point.
        for (int i = ProductItem.database.getRowCount(); i < 199; i++) ProductItem.database.addRow("P" + i);
        assertTrue(FeatureCheck.checkLimit(1));
        ProductItem.database.addRow("P199");
        // With 200 rows the check refuses another entry.
        assertFalse(FeatureCheck.checkLimit(1));           // no 201st stock entry

        // Saves lists from the current list count up to FeatureCheck.freeLists inclusive, after
        // which manual support is reported as unavailable.
        for (int i = ProductStore.db.getRowCount(); i <= FeatureCheck.freeLists; i++) {
            ProductStore list = new ProductStore();
            list.setName("Liste " + i);
            list.saveAll();
        }
        assertFalse(FeatureCheck.isManualSupported());     // no 6th shopping list
    }
}
