/*
 * Runs the app under Robolectric against a local test server and checks each way a barcode reaches
 * it: camera frames drawn with ZXing, the result of an external scanner app, digits typed by a
 * keyboard scanner, and NFC tags. Each test starts from a freshly set-up main screen and one stock
 * item, Milch, that carries EAN. The helpers open a screen from its start button, follow the next
 * started intent into a new activity, feed frames to the camera and idle the main looper so posted
 * work has run before each assertion. The last tests cover the server's name lookup for a new code
 * and the limit on barcoded articles.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.core.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds3;
import app.pantry.TableStore;
import app.pantry.VariableStore;
import standin.StandInServer;

/** barcodes from the camera, the external scanner app, a keyboard scanner and NFC tags; the name lookup */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the server stand-in speaks
public class BarcodeTest {
    /**
     * The code stored on the Milch item; tests that change its last digit to 2 expect the app to
     * treat that code as invalid.
     */
    static final String EAN = "4006381333931";
    /**
     * Shared by every test in the class; started once before them and stopped once after them.
     */
    static StandInServer server;
    Vorrat main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so any name reported to it stays there for later tests
        // in the same run.
        server = StandInServer.start(0, null);
        StandInServer.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProgram() {
        // The camera and internet permissions are granted up front, so no permission dialog stands
        // in front of the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        // Points the app's server calls at this run's server address.
        VariableStore.setBaseUrl(server.url());
        // Clearing the database and the ready flag makes the next activity setup load its data
        // anew instead of reusing the previous test's tables.
        AppState.database = null;
        TableStore.ready = false;
        // 63 | 1L << 13 is 63 + 8192 = 8255: bits 0 to 5 plus bit 13.
        Vorrat.switchMask = 63 | 1L << 13;
        // setup() runs the main screen through create, start and resume, so its start buttons
        // exist for startButton.
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
        // Assigned after setup, so these are the values each test runs with.
        Vorrat.scanActive = true;
        Vorrat.useExternalScanner = false;
        Vorrat.withinLimit = true;
        // The stock item that opensMilk expects the searches to find by EAN.
        ProductItem milk = new ProductItem();
        milk.setName("Milch");
        milk.setBarcode(EAN);
        milk.flush();
    }

    // ------------------------------------------------------------------------ helpers

    static void idle() {
        // Runs main-looper tasks due within the next 10 ms, enough for work the app posts right
        // after an event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** the start button with this label */
    <T extends Activity> ActivityController<T> startButton(int label, Class<T> screen) {
        // Clicks every start button whose text equals the label's string; if none matches, no
        // activity is started and follow fails on the null intent.
        ViewGroup box = main.findViewById(R.id.startButtons);
        for (int i = 0; i < box.getChildCount(); i++)
            if (((Button) box.getChildAt(i)).getText().toString().equals(main.getString(label)))
                box.getChildAt(i).performClick();
        return follow(main, screen);
    }

    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Takes the intent the screen started last, so the caller must trigger exactly the start
        // it expects just before this call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the intent targets the expected activity class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the target screen with the started intent, so it sees the same extras the app
        // passed.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return c;
    }

    /** a picture of the code, as the camera would see it */
    static Bitmap picture(String code, BarcodeFormat format) throws Exception {
        // Encodes the code at 400 by 150 pixels; the loop then uses the matrix's own size.
        BitMatrix m = new MultiFormatWriter().encode(code, format, 400, 150);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** the camera sees the frame (null: a frame without image) */
    static void camera(Bitmap frame) {
        // Hands one frame to the camera object the scanner reads from; the idle lets the scanner's
        // reaction run before the caller asserts.
        Camera.device.supply(frame);
        idle();
    }

    /** the search screen, left for the scanner and back again */
    static void backTo(ActivityController<?> screen) {
        // A pause followed by a resume is how the screen sees a return from the scanner activity.
        screen.pause().resume();
        idle();
    }

    static String toast() {
        // Reads the hintText view inside the latest toast's custom view; this fails if no toast
        // has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText)).getText().toString();
    }

    /** the stock item the search opened */
    static void opensMilk(Activity search) {
        // The search must have started the stock item screen, with the Milch item loaded in its
        // name field.
        ActivityController<activity_produkt> item = follow(search, activity_produkt.class);
        assertEquals("Milch", ((EditText) item.get().findViewById(ResourceIds.editName)).getText().toString());
    }

    // ------------------------------------------------------------------------ jobs

    @Test
    public void aCodeSeenByTheCameraFindsTheStockItem() throws Exception {
        ActivityController<activity_suchen> search = startButton(R.string.label_switch04, activity_suchen.class);
        // The floating button on the search screen opens the built-in scanner, because
        // freshProgram switched the external scanner off.
        search.get().findViewById(R.id.fab).performClick();
        activity_barcodescanner scanner = follow(search.get(), activity_barcodescanner.class).get();

        scanner.zoomButton.performClick();
        scanner.flashButton.performClick();
        // The delta of 0 demands exactly the camera's maximum zoom after one press of the zoom
        // button.
        assertEquals(Camera.MAX_ZOOM, Camera.device.getCameraInfo().getZoomState().getValue().getZoomRatio(), 0f);
        assertTrue(Camera.device.torchOn);

        camera(picture(EAN, BarcodeFormat.EAN_13));
        // A decoded code closes the scanner; returning to the search then opens the matching item.
        assertTrue(scanner.isFinishing());
        backTo(search);
        opensMilk(search.get());
    }

    /**
     * Neither an empty frame nor a code whose check digit does not fit may close the scanner or
     * leave a scan pending.
     */
    @Test
    public void framesWithoutImageOrWithAWrongCheckDigitArePassedOver() throws Exception {
        ActivityController<activity_suchen> search = startButton(R.string.label_switch04, activity_suchen.class);
        search.get().findViewById(R.id.fab).performClick();
        activity_barcodescanner scanner = follow(search.get(), activity_barcodescanner.class).get();

        camera(null);
        // The digits are drawn as CODE_128, so only the changed last digit separates this frame
        // from the accepted one below.
        camera(picture("4006381333932", BarcodeFormat.CODE_128));
        assertFalse(scanner.isFinishing());
        assertFalse(Vorrat.scanPending);

        // The same digits with the right check digit are accepted even in CODE_128, so the check
        // digit, not the symbology, decides.
        camera(picture(EAN, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
        assertEquals(EAN, Vorrat.pendingScan);
    }

    /**
     * With useExternalScanner set, the floating button starts another app for a result instead of
     * the built-in scanner.
     */
    @Test
    public void theExternalScannerAppsResultFindsTheStockItem() {
        Vorrat.useExternalScanner = true;
        ActivityController<activity_suchen> search = startButton(R.string.label_switch04, activity_suchen.class);
        search.get().findViewById(R.id.fab).performClick();

        ShadowActivity.IntentForResult started = shadowOf(search.get()).getNextStartedActivityForResult();
        assertEquals(49374, started.requestCode);
        // The started intent carries the actual scan request as its EXTRA_INTENT extra.
        Intent scan = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertTrue(scan.getStringExtra("SCAN_FORMATS").contains("EAN_13"));

        // Delivers the scanner app's answer as RESULT_OK with the code in SCAN_RESULT, the way
        // that app returns it.
        shadowOf(search.get()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", EAN));
        opensMilk(search.get());
    }

    static void keys(Activity screen, String typed) {
        for (char c : typed.toCharArray()) {
            // Handles only a backslash, a newline and the digits 0 to 9; a digit d maps to
            // KEYCODE_0 + d, so '7' gives KEYCODE_7.
            int code = c == '\\' ? KeyEvent.KEYCODE_BACKSLASH : c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0';
            // Only key-up events are sent, one per character.
            screen.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    @Test
    public void aKeyboardScannerTypesACode() {
        ActivityController<activity_suchen> search = startButton(R.string.label_switch04, activity_suchen.class);

        // A backslash, the digits and Enter make up one typed code; this one has a wrong check
        // digit, so the toast names it as invalid.
        keys(search.get(), "\\4006381333932\n");
        assertEquals(search.get().getString(R.string.invalid_code, "4006381333932"), toast());

        // The same sequence with EAN leads straight to the Milch item.
        keys(search.get(), "\\" + EAN + "\n");
        opensMilk(search.get());
    }

    /** the device has NFC, switched on */
    static void nfcOn() {
        // The feature flag, the hardware flag and the adapter's enabled state are all set, so
        // every NFC check the app makes passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    static Intent tag(byte[] id, NdefRecord... records) {
        // Builds a tag-discovered intent with the given id bytes.
        Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
        // With no records the intent has no NDEF message at all, which is the case the
        // pseudo-barcode test needs.
        if (records.length > 0)
            tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(records)});
        return tag;
    }

    @Test
    public void anNfcTagWithAnActionRecordIsReadAsItsCode() {
        nfcOn();
        // convertShortCodes is switched on before the search screen opens.
        Vorrat.convertShortCodes = true;
        ActivityController<activity_suchen> search = startButton(R.string.label_switch04, activity_suchen.class);

        // newIntent delivers the tag to the screen that is already open, as a tag read while that
        // screen is in front would arrive.
        search.newIntent(tag(new byte[]{4, 1, 2, 3, 4, 5, 6}, NdefRecord.createUri("delta://akt/" + EAN)));
        idle();
        opensMilk(search.get());
    }

    @Test
    public void anNfcTagWithoutRecordsGivesItsIdAsPseudoBarcode() {
        nfcOn();
        ActivityController<activity_produkt> item = startButton(R.string.label_switch14, activity_produkt.class);

        // An id of seven bytes and no records.
        item.newIntent(tag(new byte[]{4, 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc}));
        idle();
        // The test expects the seven id bytes read as one big-endian number in decimal:
        // 0x04123456789abc is 1145915905186492.
        assertEquals("" + 0x0412345678_9abcL, ((TextView) item.get().findViewById(ResourceIds.textBarcode)).getText().toString());
    }

    /** scans the code with the stock item's scan button, and waits for the name lookup */
    static void scanForNewItem(ActivityController<activity_produkt> item, String code) throws Exception {
        // Scans through the item's own scan button, which also leads to the built-in scanner.
        item.get().findViewById(ResourceIds.fabBarcode).performClick();
        follow(item.get(), activity_barcodescanner.class);
        camera(picture(code, BarcodeFormat.EAN_13));
        backTo(item);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, while the fragment tagged
        // netP is present; the real sleep gives the background request time to answer.
        for (int i = 0; i < 500 && item.get().getSupportFragmentManager().findFragmentByTag("netP") != null; i++) {
            Thread.sleep(10);
            idle();
        }
        // A last idle runs whatever the finished lookup posted to the main looper.
        idle();
    }

    static String name(Activity item) {
        return ((EditText) item.findViewById(ResourceIds.editName)).getText().toString();
    }

    @Test
    public void theServerNamesANewCodeAndLeavesAnUnknownOneUnnamed() throws Exception {
        // another user has reported the name
        new URL(server.url() + "/pl/pl.pl?q=bcneu&sess=1&bc=4012345678901&cid=1&kennung=manuell&name=Kakao").openStream().close();

        ActivityController<activity_produkt> item = startButton(R.string.label_switch14, activity_produkt.class);
        scanForNewItem(item, "4012345678901");
        assertEquals("Kakao", name(item.get()));

        item = startButton(R.string.label_switch14, activity_produkt.class);
        // A code the server has no name for leaves the name field empty.
        scanForNewItem(item, "5012345678900");
        assertEquals("", name(item.get()));
    }

    @Test
    public void theFreeVersionScansForTwentyBarcodedArticlesOnly() {
        // Saves 20 articles with barcodes 4000000000000 to 4000000000019.
        for (int i = 0; i < 20; i++) {
            Article a = new Article();
            a.setName("Artikel " + i);
            a.setBarcode("" + (4000000000000L + i));
            a.save();
        }
        ActivityController<activity_produkt> item = startButton(R.string.label_switch14, activity_produkt.class);
        item.get().findViewById(ResourceIds.fabBarcode).performClick();

        // With 20 barcoded articles already saved, the scan button starts no activity and shows a
        // toast whose text includes 20.
        assertEquals(null, shadowOf(item.get()).getNextStartedActivity());
        assertEquals(item.get().getString(ResourceIds3.getResourceId(10), "20"), toast());
    }
}
