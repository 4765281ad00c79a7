/*
 * Exercises CSV and HTML export, CSV import and sharing through the app's own screens under
 * Robolectric. Each test starts with FileProvider's cache cleared and no data loaded; templates
 * are entered through the template editor and lists are opened from start-screen buttons or built
 * directly. An export is checked by unwrapping the chooser started by its menu entry down to the
 * ACTION_SEND content URI, then reading the file with that URI's last path segment from the
 * external files directory. Imports run through CsvTransfer.importRows or the exchange screen's
 * onActivityResult, and results are read back through ProductItem and Article lookups.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.ButtonHolder;
import app.pantry.CsvTransfer;
import app.pantry.ProductItem;
import app.pantry.TableStore;

/** CSV and HTML export, CSV import and sharing, through the running program */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Before
    public void freshProgram() throws Exception {
        // FileProvider keeps the folders of the first test's app; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Files are not wiped here; emptyProgram does that when a test needs a program without
        // data.
        AppState.database = null;
        TableStore.ready = false;
    }

    private static Vorrat main() {
        return Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    /** the program started anew with its files gone */
    private static Vorrat emptyProgram(Activity a) {
        // listFiles also returns folders; delete removes only empty ones, so files inside
        // subfolders stay.
        for (File f : a.getFilesDir().listFiles()) f.delete();
        AppState.database = null;
        TableStore.ready = false;
        return main();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Throws a NullPointerException if no screen was started since the last read.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** a template written through its editor, as a new one */
    private static void newTemplate(String name, String category, String count, String list, String price) {
        // State is reset before every editor, so each template is saved as a new one, not as an
        // edit of the previous one.
        AppState.resetState();
        activity_template editor = Robolectric.buildActivity(activity_template.class).setup().get();
        ((EditText) editor.findViewById(R.id.tplName)).setText(name);
        ((EditText) editor.findViewById(R.id.tplCount)).setText(count);
        ((EditText) editor.findViewById(R.id.tplPrice)).setText(price);
        ((ButtonHolder) editor.findViewById(R.id.tplCategory).getTag()).setValue(category);
        ((ButtonHolder) editor.findViewById(R.id.tplList).getTag()).setValue(list);
        editor.findViewById(R.id.tplSave).performClick();
    }

    /** the ACTION_SEND intent inside the chooser that `from` started, with its file's type */
    private static Intent sharedIntent(Activity from, String type) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // The app wraps its share intent in a chooser; the send intent is taken from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("de.ixledex.Vorrat.fileprovider", uri.getAuthority());
        // The receiving app can only read the content URI if the read grant flag is set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    private static List<String> exported(Activity a, Intent send) throws Exception {
        // The URI's last path segment is taken as the file name in the external files directory.
        String name = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        return Files.readAllLines(new File(a.getExternalFilesDir(null), name).toPath(), StandardCharsets.UTF_8);
    }

    private static activity_templates templateList(Vorrat main) {
        ViewGroup box = main.findViewById(R.id.startButtons);
        // The template list's button is found by the text of the third slot label, not by its
        // position.
        String label = main.getString(Vorrat.slotLabels[2]);
        for (int i = 0; i < box.getChildCount(); i++) {
            TextView button = (TextView) box.getChildAt(i);
            if (button.getText().toString().equals(label)) button.performClick();
        }
        // Every matching button is clicked, so with a duplicate label the started intent is taken
        // from the last click.
        return follow(main, activity_templates.class);
    }

    @Test
    public void templatesExportedAsCsvComeBackIntoAnEmptyProgram() throws Exception {
        newTemplateSet(main());
        activity_templates list = templateList(Vorrat.instance);
        // the export for printing is written in Windows-1252, the file export after it in UTF-8
        shadowOf(list).clickMenuItem(R.id.menuExportPrint);
        // The print export is read as ISO-8859-1; the ä in Käse is byte 0xE4 in both that set and
        // Windows-1252, so the name reads back intact.
        String printed = ((Uri) sharedIntent(list, "text/csv").getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        assertTrue(Files.readAllLines(new File(list.getExternalFilesDir(null), printed).toPath(), StandardCharsets.ISO_8859_1).toString().contains("Käse"));
        shadowOf(list).clickMenuItem(R.id.menuExportFile);
        Intent send = sharedIntent(list, "text/csv");
        List<String> csv = exported(list, send);
        // Four lines: the header and the three templates from newTemplateSet.
        assertEquals(4, csv.size());
        assertTrue(csv.get(0).contains(AppState.COL_NAME + "\t"));

        // an empty program; the data exchange's import entry picks the file
        emptyProgram(list);
        // After the wipe, the template no longer has an id.
        assertFalse(new Article("Milch").hasId());
        activity_datenaustausch exchange = Robolectric.buildActivity(activity_datenaustausch.class).setup().get();
        // Calls the result handler with the request code of the exchange screen's import, passing
        // the exported CSV's content URI as if a file had been picked.
        exchange.onActivityResult(4041, Activity.RESULT_OK,
                new Intent().setData(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        Article milk = new Article("Milch");
        assertTrue(milk.hasId());
        assertEquals("Kühlung", milk.getCategory());
        assertEquals("2", milk.getCountRaw());
        // The price entered as 0,99 comes back with the euro sign and no space.
        assertEquals("0,99€", milk.getPriceText());
        assertEquals("Backwaren", new Article("Brot").getCategory());
        assertTrue(new Article("Käse").hasId());
    }

    private static void newTemplateSet(Vorrat main) {
        // Two templates are on the list Markt and the third on none, which the HTML test relies
        // on.
        newTemplate("Milch", "Kühlung", "2", "Markt", "0,99");
        newTemplate("Brot", "Backwaren", "1", "Markt", "");
        newTemplate("Käse", "Kühlung", "3", "", "");
    }

    @Test
    public void importTellsCommaSemicolonAndTabApart() {
        Vorrat main = main();
        // The same three columns, filled in below with comma, semicolon or tab between them.
        String header = AppState.COL_NAME + "%s" + AppState.COL_CATEGORY + "%s" + AppState.COL_QUANTITY;
        String[][] files = {
                {String.format(header, ",", ","), "Reis,Vorrat,\"1,5 kg\""},
                {String.format(header, ";", ";"), "Mehl;Backen;1 kg"},
                {String.format(header, "\t", "\t"), "Zucker\tBacken\t500 g"},
        };
        // Each file is imported on its own, so each needs its separator recognised from its own
        // header line.
        for (String[] file : files) CsvTransfer.importRows(main, file);
        String[][] expected = {{"Reis", "Vorrat", "1,5 kg"}, {"Mehl", "Backen", "1 kg"}, {"Zucker", "Backen", "500 g"}};
        for (String[] row : expected) {
            int index = ProductItem.database.indexOfValue(0, row[0]);
            assertTrue(row[0], index >= 0);
            ProductItem item = new ProductItem(index);
            assertEquals(row[1], item.getCategory());
            assertEquals(row[2], item.getQuantity());
        }
    }

    @Test
    public void theStockListExportsItsItemsAsCsv() throws Exception {
        Vorrat main = main();
        // The second row leaves its price empty, so an empty trailing field must be accepted.
        CsvTransfer.importRows(main, new String[]{AppState.COL_NAME + ";" + AppState.COL_LOCATION + ";" + AppState.COL_PRICE,
                "Reis;Keller;1,49", "Mehl;Küche;"});
        ViewGroup box = main.findViewById(R.id.startButtons);
        // The first start button opens the stock list.
        box.getChildAt(0).performClick();
        activity_produkte list = follow(main, activity_produkte.class);
        shadowOf(list).clickMenuItem(R.id.menuExportFile);
        List<String> rows = exported(list, sharedIntent(list, "text/csv"));
        String csv = String.join("\n", rows);
        // The price 1,49 is exported as "1,49 €", with a space before the sign.
        assertTrue(csv.contains("Reis\t") && csv.contains("Keller") && csv.contains("1,49 €"));
        assertTrue(csv.contains("Mehl\t") && csv.contains("Küche"));

        // imported into an empty program, the price reads as exported
        CsvTransfer.importRows(emptyProgram(list), rows.toArray(new String[0]));
        // Re-importing the exported rows keeps the price text as it was exported.
        assertEquals("1,49 €", new ProductItem(ProductItem.database.indexOfValue(0, "Reis")).getPriceText());
    }

    @Test
    public void theFreeVersionExportsFiveRowsAndImportsFour() throws Exception {
        Vorrat main = main();
        // Seven templates; the export below has six lines, the header and five rows.
        for (int i = 1; i <= 7; i++) newTemplate("Artikel " + i, "", "1", "", "");
        activity_templates list = templateList(main);
        shadowOf(list).clickMenuItem(R.id.menuExportFile);
        assertEquals(6, exported(list, sharedIntent(list, "text/csv")).size());

        String[] rows = new String[8];
        rows[0] = AppState.COL_NAME;
        // Seven item rows after the header; only the first four are imported, so "Posten 4" exists
        // and "Posten 5" does not.
        for (int i = 1; i < rows.length; i++) rows[i] = "Posten " + i;
        CsvTransfer.importRows(main, rows);
        assertTrue(ProductItem.database.indexOfValue(0, "Posten 4") >= 0);
        assertEquals(-1, ProductItem.database.indexOfValue(0, "Posten 5"));
    }

    @Test
    public void aShoppingListIsSharedAsHtmlWithItsRows() throws Exception {
        newTemplateSet(main());
        AppState.resetState();
        // Set before the screen is built, so the shopping list opens on the list Markt.
        AppState.pendingListName = "Markt";
        activity_einkaufsliste list = Robolectric.buildActivity(activity_einkaufsliste.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_print);
        String html = String.join("\n", exported(list, sharedIntent(list, "text/html")));
        assertTrue(html.contains("Milch"));
        assertTrue(html.contains("Brot"));
        // Only the two templates on that list are in the HTML; the third has no list.
        assertFalse(html.contains("Käse"));

        // the list's CSV export holds the same rows
        shadowOf(list).clickMenuItem(R.id.menu_export_external);
        List<String> csv = exported(list, sharedIntent(list, "text/csv"));
        // Three lines: the header and the two rows of the list.
        assertEquals(3, csv.size());
        assertNotNull(csv.get(1));
    }
}
