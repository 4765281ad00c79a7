/*
 * Runs the stock jobs through the main screen as a user would. Items are created, listed, changed
 * and deleted, get photos from the camera or gallery, are filled in by speech, and are reached
 * from the history, a storage place, a shop and the template menu. Before each test, start clears
 * the loaded data, turns on start slots 1, 10 and 14 and builds a new main screen. startButton
 * clicks a labelled button and follow builds the started screen after checking its class. shown
 * and rowView idle the main looper before reading the list, and choose and confirm answer the
 * popups and dialogs the screens open; toasts is also used by SettingsTest.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.pantry.AppState;
import app.pantry.Photo;
import app.pantry.ProductItem;
import app.pantry.ServerConfig;
import app.pantry.TableStore;

/** the stock jobs from the main screen: list, stock item form, photos, speech, history */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockTest {

    /**
     * Built anew for each test by start; the start-button helpers click on it.
     */
    private Vorrat main;

    @Before
    public void start() {
        // Clearing these makes the new main screen load its data afresh, so each test starts from
        // newly loaded data.
        AppState.database = null;
        TableStore.ready = false;
        // start buttons 1 (stock list), 10 (history) and 14 (new stock item)
        Vorrat.switchMask = 63 | (1L << 9) | (1L << 13);
        // Off, so the list shows one row per item unless a test turns totals on.
        Vorrat.showTotals = false;
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
    }

    /** clicks the main screen's start button with that label and returns the started screen */
    private <T extends Activity> ActivityController<T> startButton(int label, Class<T> screen) {
        ViewGroup buttons = main.findViewById(R.id.startButtons);
        // Every button whose text equals the label is clicked; if none matches, nothing starts and
        // follow fails its null check.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(main.getString(label))) b.performClick();
        }
        return follow(main, screen);
    }

    /** the screen that activity started last, built as the system would */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Takes and removes the last started Intent, checks that it names the expected class and
        // builds that screen with it, so the Intent's extras reach the screen. Callers call get()
        // on the returned controller.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    /** a new stock item typed into the form and saved; the place as its popup sets it */
    private activity_produkt newItem(String name, String amount) {
        // Slot 14's button opens an empty form.
        activity_produkt form = startButton(R.string.label_switch14, activity_produkt.class).get();
        ((EditText) form.findViewById(R.id.editName)).setText(name);
        ((EditText) form.findViewById(R.id.editAmount)).setText(amount);
        ((Button) form.findViewById(R.id.buttonStorage)).setText("Vorratsregal");
        return form;
    }

    private static int row(String name) {
        // Looks the name up in column 0; a negative result means there is no such row, which the
        // delete checks test with < 0.
        return ProductItem.database.indexOfValue(0, name);
    }

    /** the stock list's rows as shown */
    private static String shown(activity_produkte list) {
        // Idling first lets the adapter bind and lay out rows after the latest change. Only
        // attached rows are read, and each title is followed by '|'.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            text.append(((TextView) rows.getChildAt(i).findViewById(R.id.itemTitle)).getText()).append('|');
        return text.toString();
    }

    /** row i of the stock list, after the list has been laid out anew */
    private static View rowView(activity_produkte list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    /** chooses an entry of the popup menu shown last (ItemPopup's row menu) */
    private static void choose(int itemId) {
        // The row menu shows as a PopupWindow whose content is a ListView of MenuItems. The entry
        // with that id is clicked, and the test fails if no entry has it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int pos = 0; pos < items.getAdapter().getCount(); pos++) {
            if (((MenuItem) items.getAdapter().getItem(pos)).getItemId() == itemId) {
                items.performItemClick(null, pos, 0);
                return;
            }
        }
        fail("the popup offers no item " + itemId);
    }

    private static void confirm() {
        // The latest dialog is taken as an AppCompat AlertDialog and its positive button confirms;
        // idling then runs any work that the answer posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the texts of the hints (ToastHelper) shown so far */
    static String toasts() {
        // Texts come from every toast shown in this test so far, each read from its custom view's
        // hintText and followed by '|'. Callers compare the substring past an earlier length to
        // see only newer hints.
        StringBuilder texts = new StringBuilder();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            texts.append(((TextView) toast.getView().findViewById(R.id.hintText)).getText()).append('|');
        return texts.toString();
    }

    @Test
    public void createListEditDelete() {
        activity_produkt form = newItem("Milch", "2");
        form.findViewById(R.id.buttonOk).performClick();
        assertTrue(form.isFinishing());
        // Saving finished the form and stored the typed amount under that name.
        assertEquals("2", new ProductItem(row("Milch")).getAmount());

        activity_produkte list = startButton(R.string.label_switch01, activity_produkte.class).get();
        // The new item is the first row of the list opened by slot 1.
        assertTrue(shown(list).startsWith("Milch"));

        // a long tap opens the item's form
        rowView(list, 0).performLongClick();
        // The form opened by the long tap carries the item's current name.
        form = follow(list, activity_produkt.class).get();
        assertEquals("Milch", ((EditText) form.findViewById(R.id.editName)).getText().toString());
        ((EditText) form.findViewById(R.id.editName)).setText("Vollmilch");
        ((EditText) form.findViewById(R.id.editUnit)).setText("1 l");
        ((EditText) form.findViewById(R.id.editAmount)).setText("5");
        // text after a date's offset is refused, and the form stays open
        ((EditText) form.findViewById(R.id.editDate)).setText("+3.5");
        // With "+3.5" in the date field the OK click is refused, so the form stays open.
        form.findViewById(R.id.buttonOk).performClick();
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.editDate)).setText("31.12.2030");
        ((EditText) form.findViewById(R.id.editPrice)).setText("1.19");
        ((EditText) form.findViewById(R.id.editRemarks)).setText("https://example.org|Biohof");
        ((Button) form.findViewById(R.id.buttonCategory)).setText("Milchprodukte");
        ((Button) form.findViewById(R.id.buttonPlace)).setText("Supermarkt");
        ((Button) form.findViewById(R.id.buttonMarker)).setText("3");
        // Checking the note box is what makes getOpened return "X" below.
        form.findViewById(R.id.checkNote).performClick();
        form.findViewById(R.id.buttonOk).performClick();
        ProductItem item = new ProductItem(row("Vollmilch"));
        // Worked example: the date typed with dots comes back as year, month and day digits. The
        // remarks text keeps its own '|', so the joined string holds one extra separator, and the
        // storage place is the one newItem set.
        assertEquals("1 l|5|20301231|1.19|https://example.org|Biohof|Milchprodukte|Supermarkt|3|X|Vorratsregal",
                String.join("|", item.getQuantity(), item.getAmount(), item.getExpiryDate(), item.getPrice(), item.getRemarks(),
                        item.getCategory(), item.getStore(), item.getMarker(), item.getOpened(), item.getStorageLocation()));

        rowView(list, 0).performLongClick();
        form = follow(list, activity_produkt.class).get();
        // Deleting from the form's menu asks first, and confirm answers yes.
        shadowOf(form).clickMenuItem(R.id.menuDelete);
        confirm();

        assertTrue(form.isFinishing());
        // The renamed item no longer has a row.
        assertTrue(row("Vollmilch") < 0);
    }

    @Test
    public void rowPopupChangesTheAmountAndDeletes() {
        newItem("Reis", "2").findViewById(R.id.buttonOk).performClick();
        activity_produkte list = startButton(R.string.label_switch01, activity_produkte.class).get();

        // A plain tap on the row opens its popup menu.
        rowView(list, 0).performClick();
        choose(R.id.increase);
        // increase raises 2 to 3, and the two decreases below bring it to 1.
        assertEquals("3", new ProductItem(row("Reis")).getAmount());
        rowView(list, 0).performClick();
        choose(R.id.decrease);
        rowView(list, 0).performClick();
        choose(R.id.decrease);
        assertEquals("1", new ProductItem(row("Reis")).getAmount());

        rowView(list, 0).performClick();
        // relocate starts the relocation screen and records the item's row in
        // AppState.lastProductId.
        choose(R.id.relocate);
        assertEquals(activity_umlagern.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(row("Reis"), AppState.lastProductId);

        rowView(list, 0).performClick();
        choose(R.id.deleteProduct);
        confirm();
        assertTrue(row("Reis") < 0);
        // After its only item is deleted, the list shows no rows.
        assertEquals("", shown(list));
    }

    @Test
    public void sumViewMergesItemsOfOneNameAndListsThemApart() {
        newItem("Reis", "2").findViewById(R.id.buttonOk).performClick();
        // Worked example: Reis 2 and Reis 3 are stored in different places, and Salz 1 is stored
        // on its own.
        activity_produkt form = newItem("Reis", "3");
        ((Button) form.findViewById(R.id.buttonStorage)).setText(main.getString(R.string.geschlossenMD));
        form.findViewById(R.id.buttonOk).performClick();
        newItem("Salz", "1").findViewById(R.id.buttonOk).performClick();

        Vorrat.showTotals = true;
        activity_produkte list = startButton(R.string.label_switch01, activity_produkte.class).get();
        // With totals on, the two Reis items show as one row, which makes 2 rows in all.
        assertEquals(2, shown(list).split("\\|").length);
        // getBulkCount gives the sum, 2 + 3 = 5.
        assertEquals("5", new ProductItem(row("Reis")).getBulkCount());
        // a long tap on the sum lists the entries it adds up
        rowView(list, 0).performLongClick();
        // The long tap on the sum row opens a second stock list with only the entries that row
        // adds up.
        String entries = shown(follow(list, activity_produkte.class).get());
        assertEquals(2, entries.split("\\|").length);
        assertFalse(entries, entries.contains("Σ"));
        // That list shows the two items apart, with 2× and 3×, and no Σ.
        assertTrue(entries, entries.contains("2×") && entries.contains("3×"));
    }

    @Test
    public void freeVersionKeepsItsCapOf200Items() {
        // 200 items are stored straight through ProductItem, filling the cap without the form.
        for (int i = 0; i < 200; i++) {
            ProductItem item = new ProductItem();
            item.setName("Artikel " + i);
            item.flush();
        }
        activity_produkt form = startButton(R.string.label_switch14, activity_produkt.class).get();
        // The form for a new item closes right away once 200 items exist.
        assertTrue(form.isFinishing());
        // The hint shows the cap through the productLimit text filled with 200.
        assertTrue(toasts().contains(main.getString(R.string.productLimit, "200")));
        // No 201st item was stored.
        assertEquals(200, ProductItem.database.getRowCount());
    }

    @Test
    public void photoFromTheCameraIsStoredAndShown() {
        // With the camera permission granted, the photo tap starts the camera directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity_produkt form = newItem("Honig", "1");
        ImageView photo = form.findViewById(R.id.imagePhoto);
        // Kept so the test can check later that the shown image changed.
        Drawable placeholder = photo.getDrawable();
        photo.performClick();
        // the item is stored before the camera starts; the free version asks for the small picture
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // The started camera Intent carries the image-capture action.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The result carries the picture in the data extra, where a capture Intent without an
        // output file returns its small picture.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        // The photo id is read from the stored item, which shows the item was saved when the
        // camera started.
        String id = new ProductItem(row("Honig")).getPhoto();
        assertFalse(id.isEmpty());
        // getFileIfAllowed maps the id to the stored file.
        File file = Photo.getFileIfAllowed(id);
        assertTrue(file.exists());
        assertNotNull(photo.getDrawable());
        assertNotSame(placeholder, photo.getDrawable());

        // the row's popup shows it
        form.findViewById(R.id.buttonOk).performClick();
        activity_produkte list = startButton(R.string.label_switch01, activity_produkte.class).get();
        rowView(list, 0).performClick();
        // showPhoto opens a dialog whose image view holds the picture.
        choose(R.id.showPhoto);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(app.pantry.ResourceIds.resIdC3)).getDrawable());
    }

    @Test
    public void pickedImageIsStoredShownRotatedAndDeleted() throws Exception {
        // a picture red on the left, blue on the right
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // Worked example: a 60 by 60 picture is filled blue, then red over x 0 to 29, so the left
        // half is red and the right half blue.
        picture.eraseColor(Color.BLUE);
        for (int x = 0; x < 30; x++) for (int y = 0; y < 60; y++) picture.setPixel(x, y, Color.RED);
        // Written as PNG into the cache folder, so a file Uri can be returned as the picked image.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bild.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity_produkt form = newItem("Kaffee", "1");
        form.findViewById(R.id.imagePhotoGallery).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        // The gallery tap starts a chooser Intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        String id = new ProductItem(row("Kaffee")).getPhoto();
        File file = Photo.getFileIfAllowed(id);
        // Pixel (5, 55) lies in the left half, so red is expected before any turn.
        assertEquals(Color.RED, dominant(BitmapFactory.decodeFile(file.getPath()).getPixel(5, 55)));

        form.findViewById(R.id.imagePhoto).performClick();
        choose(R.id.photoShow);
        // photoShow makes the large image view visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imagePhotoLarge).getVisibility());

        // turned to the right, the left half is on top
        form.findViewById(R.id.imagePhoto).performClick();
        choose(R.id.photoRotateRight);
        // Worked example: turning right sends old pixel (x, y) to (59 - y, x), so the new pixel
        // (5, 55) comes from old (55, 54), in the blue right half.
        assertEquals(Color.BLUE, dominant(BitmapFactory.decodeFile(file.getPath()).getPixel(5, 55)));

        form.findViewById(R.id.imagePhoto).performClick();
        choose(R.id.photoDelete);
        // After photoDelete, saving the form clears the item's photo id and removes the file.
        form.findViewById(R.id.buttonOk).performClick();
        assertEquals("", new ProductItem(row("Kaffee")).getPhoto());
        assertFalse(file.exists());
    }

    /** red or blue, whichever the JPEG pixel holds more of */
    private static int dominant(int pixel) {
        // Stored pixels can differ from pure red or blue, so the two channels are compared instead
        // of the exact colour; a tie counts as blue.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    @Test
    public void speechFillsTheForm() {
        activity_produkt form = startButton(R.string.label_switch14, activity_produkt.class).get();
        form.findViewById(R.id.fabSpeech).performClick();
        Intent speech = shadowOf(form).getNextStartedActivityForResult().intent;
        // The speech button starts a speech-recognition Intent.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>();
        // Worked example: the spoken words name the fields. "milch" becomes the capitalised name,
        // the number after anzahl becomes the amount, and the number after preis becomes the price
        // with its comma kept. The day, month and year after MHD, joined by Punkt, become a dotted
        // date with the month padded to two digits.
        said.add("milch anzahl 2 preis 1,29 MHD 12 Punkt 5 Punkt 2031");
        // The recognised text arrives in EXTRA_RESULTS as a list, here with one entry.
        shadowOf(form).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals("Milch", ((EditText) form.findViewById(R.id.editName)).getText().toString());
        assertEquals("2", ((EditText) form.findViewById(R.id.editAmount)).getText().toString());
        assertEquals("1,29", ((EditText) form.findViewById(R.id.editPrice)).getText().toString());
        assertEquals("12.05.2031", ((EditText) form.findViewById(R.id.editDate)).getText().toString());
    }

    @Test
    public void historyOpensItsProducts() {
        // Mehl and Zucker are in stock, and Salz is not.
        newItem("Mehl", "1").findViewById(R.id.buttonOk).performClick();
        newItem("Zucker", "1").findViewById(R.id.buttonOk).performClick();
        // the history table as activity_loadwebtable loads it
        AppState.historyTable = AppState.database.getOrCreateTable(21, "Historie");
        // initTable prepares the history table before entries are saved into it.
        ServerConfig.initTable();
        for (String name : new String[] {"Zucker", "Salz"}) {
            ServerConfig entry = new ServerConfig();
            entry.setName(name);
            entry.save();
        }
        activity_vorrathistorie history = startButton(R.string.label_switch10, activity_vorrathistorie.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView entries = history.findViewById(R.id.recyclerView);
        // Two history entries are expected: child 0 is Zucker and child 1 is Salz.
        assertEquals(2, entries.getAdapter().getItemCount());

        // Tapping Salz, which has no stock item, shows the notInStock hint.
        entries.getChildAt(1).performClick();
        assertTrue(toasts().contains(main.getString(R.string.notInStock)));
        entries.getChildAt(0).performClick();
        activity_produkte list = follow(history, activity_produkte.class).get();
        // Tapping Zucker opens a stock list with just that item.
        assertTrue(shown(list).matches("Zucker[^|]*\\|"));
    }

    @Test
    public void listShowsThePlaceOrShopItsCallerHandsOver() {
        newItem("Milch", "1").findViewById(R.id.buttonOk).performClick();
        // Eis gets a sub-place as its storage and Supermarkt as its shop, while Milch keeps the
        // place newItem sets.
        activity_produkt form = newItem("Eis", "1");
        ((Button) form.findViewById(R.id.buttonStorage)).setText(main.getString(R.string.geschlossenItem, 2));
        ((Button) form.findViewById(R.id.buttonPlace)).setText("Supermarkt");
        form.findViewById(R.id.buttonOk).performClick();

        // a storage place lists the items of its sub-places too
        AppState.lastLocation = main.getString(R.string.geschlossenMD);
        // AppState.lastLocation is set first, for the storage-place screen built here.
        activity_lagerort place = Robolectric.buildActivity(activity_lagerort.class).setup().get();
        // menuProducts starts a stock list for that place.
        shadowOf(place).clickMenuItem(R.id.menuProducts);
        // Only Eis shows, found through its sub-place.
        assertTrue(shown(follow(place, activity_produkte.class).get()).matches("Eis[^|]*\\|"));

        // storeListName picks the shop the shop screen lists.
        AppState.storeListName = "Supermarkt";
        activity_kaufort shop = Robolectric.buildActivity(activity_kaufort.class).setup().get();
        shadowOf(shop).clickMenuItem(R.id.menuProducts);
        // Only Eis shows, as the one item given that shop.
        assertTrue(shown(follow(shop, activity_produkte.class).get()).matches("Eis[^|]*\\|"));
    }

    @Test
    public void templateMenuOpensTheItemsTemplateOrANewOne() {
        activity_produkt form = startButton(R.string.label_switch14, activity_produkt.class).get();
        // The template entry on an unsaved form starts the template screen with row -1, which
        // means a new template.
        shadowOf(form).clickMenuItem(R.id.menuTemplate);
        assertEquals(activity_template.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-1, AppState.templateRow);

        // the item is saved first, with its template, which then opens
        form = newItem("Butter", "1");
        // With a name typed, the same entry saves the item and its template before the template
        // screen starts.
        shadowOf(form).clickMenuItem(R.id.menuTemplate);
        follow(form, activity_template.class);
        assertTrue(form.isFinishing());
        // templateRow now points at a template named Butter.
        assertEquals("Butter", new app.pantry.Article(AppState.templateRow).getName());
        assertTrue(row("Butter") >= 0);
    }

    @Test
    public void extraFieldTwentyIsKept() {
        ProductItem item = new ProductItem();
        // Extras 1 and 20, the lowest and highest fields set here, must survive flush and a reload
        // by row.
        item.setName("Wein");
        item.setExtra(1, "rot");
        item.setExtra(20, "2019");
        item.flush();
        item = new ProductItem(row("Wein"));
        assertEquals("rot", item.getExtra(1));
        assertEquals("2019", item.getExtra(20));
    }
}
