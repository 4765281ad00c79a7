/*
 * Runs the app's data exchange end to end under Robolectric against a local HTTPS server started
 * once for the whole class. Each test begins from an empty installation and drives the start
 * screen, dialogs and menus through small helpers that click, type into the latest dialog and let
 * the main looper run. Server replies are awaited by polling until the progress fragment tagged
 * "netP" is gone. Several phones are played in one JVM by snapshotting and restoring the files
 * directory and the "Vorrat" preferences, so an owner and members can take turns in one group.
 * Assertions read status texts, dialog messages, toasts and what persisted afterwards.
 */
package de.ixledex.Vorrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.pantry.AppState;
import app.pantry.Photo;
import app.pantry.ProductItem;
import app.pantry.ResourceIds3;
import app.pantry.SaveTask;
import app.pantry.ServerConfig;
import app.pantry.SharedPrefs;
import app.pantry.SyncGroup;
import app.pantry.TableStore;
import app.pantry.VariableStore;
import standin.StandInServer;

/** Data exchange through the start screen against the server stand-in started here on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the stand-in speaks
public class ExchangeTest {
    /**
     * Shared by every test; started in startServer and stopped in stopServer.
     */
    static StandInServer server;
    /**
     * Temporary folder handed to the server at start; the flyer test writes its table files into
     * it before loading.
     */
    static File flyers;
    /**
     * The start screen built by the last call to start(); later tests read started intents from
     * it.
     */
    Vorrat main;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temporary folder per test run, so table files from an earlier run never show up.
        flyers = Files.createTempDirectory("flyers").toFile();
        // Started with port 0; its actual URL is read later through url() in freshProgram.
        server = StandInServer.start(0, flyers);
        StandInServer.trustInThisJvm();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after all tests of the class.
        server.stop();
    }

    @Before
    public void freshProgram() throws Exception {
        // FileProvider keeps the folders of the first test's app; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private in FileProvider, so reflection is the only way to reach the static
        // cache and clear it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // a normal permission, granted on installation
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Turned on for every test, since addStock and save() wait on SaveTask to have written the
        // data to disk.
        SaveTask.saveEnabled = true;
        // Points every request of the app at the server started above, for each test anew.
        VariableStore.setBaseUrl(server.url());
        // ORed in, so the bit stays set for every later test in the same JVM as well.
        Vorrat.switchMask |= 1L << 12;
        // Wipes files and preferences, so each test starts as a first installation.
        restore(new Installation());
    }

    // ------------------------------------------------------------------------ helpers

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs main-looper tasks due within the next 10 ms of simulated time; background threads
        // are not advanced by this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    static void waitFor(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms simulated idling plus 10 ms real sleep, so a condition that
        // never holds fails after roughly ten seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                // The real sleep gives the app's network threads time to finish while the looper
                // is idled between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more outside the loop, so a timeout ends the test with an assertion failure
        // instead of going on silently.
        assertTrue(done.getAsBoolean());
    }

    /** waits until the request that the last click sent has been answered */
    static void net(AppCompatActivity a) {
        // The first idle lets the click's posted work add the progress fragment; if none was ever
        // added, the wait below returns at once.
        idle();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("netP") == null);
        // The last idle runs what the reply posted, such as the toast or the result dialog the
        // caller then reads.
        idle();
    }

    /** the program (as after a new start) on its start screen */
    Vorrat start() {
        // Both cleared before the activity is built, so the new start screen does not reuse data
        // loaded by an earlier screen.
        AppState.database = null;
        TableStore.ready = false;
        main = Robolectric.buildActivity(Vorrat.class).setup().get();
        return main;
    }

    /** the start button "Datenaustausch" */
    activity_datenaustausch openExchange() {
        start();
        // Every child of startButtons is cast to Button, so any other view type there would throw
        // ClassCastException.
        ViewGroup box = main.findViewById(R.id.startButtons);
        String label = main.getString(R.string.label_switch13);
        for (int i = 0; i < box.getChildCount(); i++)
            if (((Button) box.getChildAt(i)).getText().toString().equals(label)) box.getChildAt(i).performClick();
        // The click only records the intent in Robolectric; the screen is built from it by hand
        // below.
        Intent intent = lastStarted(main);
        assertEquals(activity_datenaustausch.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity_datenaustausch.class, intent).setup().get();
    }

    /** the intent of the screen started last (older ones are dropped) */
    static Intent lastStarted(Activity a) {
        Intent last = shadowOf(a).getNextStartedActivity();
        // Cleared so the next call cannot pick up an intent left over from this screen.
        shadowOf(a).clearNextStartedActivities();
        return last;
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    static AlertDialog dialog() {
        // Cast to the AppCompat AlertDialog, since the app's dialogs are of that class and their
        // buttons are read through it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** types into the input dialog and confirms it */
    static void answer(String text) {
        idle();
        ((EditText) dialog().findViewById(R.id.inputText)).setText(text);
        ok();
    }

    static void ok() {
        // Confirms with the positive button, then idles so the dialog's callback runs before the
        // caller checks anything.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String toast() {
        // The app's toasts carry a custom view; the text is read from its hintText field, not from
        // the toast's own message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.hintText)).getText().toString();
    }

    static void addStock(String name) {
        ProductItem item = new ProductItem();
        item.setName(name);
        // flush comes before the save, so the new item is in the data that SaveTask writes.
        item.flush();
        SaveTask.saveNow(context());
        // Waiting for the save keeps a following sync or save() snapshot from missing the item.
        SaveTask.waitForSave();
    }

    static boolean inStock(String name) {
        // Looks up the name in column 0 of the product table; a negative index means the name is
        // absent.
        return ProductItem.database.indexOfValue(0, name) >= 0;
    }

    /** the next change gets a later stamp than the last sync */
    static void nextSecond() {
        // Waiting until the stamp has moved on also bounds the wait by waitFor's 1000 rounds.
        int now = DataTable.nowStamp();
        waitFor(() -> DataTable.nowStamp() > now);
    }

    /** the files and preferences of one installation of the program */
    static class Installation {
        /**
         * Values keep their boxed types from getAll(), so restore can pick the matching put
         * method.
         */
        Map<String, Object> prefs = new HashMap<>();
        /**
         * Only plain files at the top of the files directory, keyed by file name; subfolders are
         * not kept.
         */
        Map<String, byte[]> files = new HashMap<>();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("Vorrat", 0);
    }

    static Installation save() throws Exception {
        // The pending save and pending preferences are flushed first, so the snapshot holds the
        // latest state.
        SaveTask.waitForSave();
        SharedPrefs.commitPending();
        Installation s = new Installation();
        s.prefs.putAll(prefs().getAll());
        for (File f : context().getFilesDir().listFiles())
            if (f.isFile()) s.files.put(f.getName(), Files.readAllBytes(f.toPath()));
        return s;
    }

    static void restore(Installation s) {
        try {
            for (File f : context().getFilesDir().listFiles())
                if (f.isFile()) f.delete();
            for (Map.Entry<String, byte[]> e : s.files.entrySet())
                Files.write(new File(context().getFilesDir(), e.getKey()).toPath(), e.getValue());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // clear() on the editor drops every existing key before the snapshot's keys are put back.
        SharedPreferences.Editor edit = prefs().edit().clear();
        for (Map.Entry<String, Object> e : s.prefs.entrySet()) {
            Object v = e.getValue();
            // Only String, Boolean, Long and Integer values are restored; a Float or string-set
            // preference in the snapshot would be dropped.
            if (v instanceof String) edit.putString(e.getKey(), (String) v);
            else if (v instanceof Boolean) edit.putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Long) edit.putLong(e.getKey(), (Long) v);
            else if (v instanceof Integer) edit.putInt(e.getKey(), (Integer) v);
        }
        // commit writes synchronously, so the next screen built already sees the restored
        // preferences.
        edit.commit();
        // Cleared after the files are back, so the next screen loads the restored files instead of
        // data still in memory.
        AppState.database = null;
        new SyncGroup(-1);
    }

    /** Anna creates a group from her data (she is asked for her name first) */
    activity_datenaustausch createGroup(String item) {
        // The exchange screen is opened before the item is added; the first sync then asks for the
        // owner's name in a dialog.
        activity_datenaustausch ex = openExchange();
        addStock(item);
        click(ex.syncButton);
        answer("Anna");
        net(ex);
        // A successful group creation closes the exchange screen, so a fresh one is opened and
        // returned.
        assertTrue(ex.isFinishing());
        return openExchange();
    }

    /** the invite code that the owner gets for a new member */
    static String invite(activity_datenaustausch ex, String name) {
        // The owner's reply dialog stays open afterwards; callers that want the share step confirm
        // it with ok().
        click(ex.inviteButton);
        answer(name);
        net(ex);
        // Takes the first run of six digits in the reply message as the code.
        Matcher m = Pattern.compile("\\d{6}").matcher(message());
        assertTrue(m.find());
        return m.group();
    }

    /** a fresh installation joins with a code */
    activity_datenaustausch join(String code) {
        // Starts from an empty installation, so the joining phone holds no data of its own.
        restore(new Installation());
        activity_datenaustausch ex = openExchange();
        click(ex.createButton);
        // The first dialog after createButton is only confirmed; the code goes into the input
        // dialog that follows it.
        ok();
        answer(code);
        net(ex);
        return ex;
    }

    // ------------------------------------------------------------------------ jobs

    @Test
    public void twoInstallationsShareOneGroup() throws Exception {
        activity_datenaustausch ex = createGroup("Milch");
        String group = SyncGroup.currentGroupName;
        assertEquals(group, ex.statusText.getText().toString());
        String code = invite(ex, "Bert");
        // Confirming the code dialog starts a chooser; its inner intent carries the share text
        // holding the code.
        ok();
        Intent share = lastStarted(ex).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
        click(ex.statusButton);
        net(ex);
        // Before anyone joins, the invited name is listed with the inactive marker after three
        // spaces.
        assertTrue(ex.resultText.getText().toString().contains("Bert   " + ex.getString(R.string.memberInactive)));
        // The owner's phone is kept so the test can switch back to it after the second phone has
        // synced.
        Installation anna = save();

        ex = join(code);
        assertTrue(ex.isFinishing());
        // A new start loads what the join brought down, so the owner's item is now in stock here.
        start();
        assertTrue(inStock("Milch"));
        assertEquals(group, SyncGroup.currentGroupName);
        // Without the wait the new item could get the same stamp as the join's sync and not be
        // sent.
        nextSecond();
        addStock("Brot");
        ex = openExchange();
        menu(ex, R.id.menuSync);
        net(ex);
        assertEquals(ex.getString(R.string.syncDone), toast());

        // Back on the owner's phone, the member now shows without the inactive marker, and the
        // second phone's item arrives only through the sync menu.
        restore(anna);
        ex = openExchange();
        click(ex.statusButton);
        net(ex);
        assertTrue(ex.resultText.getText().toString().contains("\nBert"));
        assertFalse(ex.resultText.getText().toString().contains(ex.getString(R.string.memberInactive)));
        assertFalse(inStock("Brot"));
        menu(ex, R.id.menuSync);
        net(ex);
        assertTrue(inStock("Brot"));
    }

    @Test
    public void uploadAndDownloadAll() {
        activity_datenaustausch ex = createGroup("Reis");
        addStock("Mehl");
        // The upload menu entry must be visible to the owner before it is clicked.
        assertTrue(((Toolbar) ex.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuUpload).isVisible());
        menu(ex, R.id.menuUpload);
        // The upload first asks for confirmation in a dialog.
        ok();
        net(ex);
        assertEquals(ex.getString(R.string.uploadDone), toast());
        ex = openExchange();
        // Releasing the item locally makes its return after the download show that the data came
        // from the server.
        new ProductItem(ProductItem.database.indexOfValue(0, "Mehl")).release();
        menu(ex, R.id.menuSyncDown);
        net(ex);
        assertEquals(ex.getString(R.string.downloadDone), toast());
        start();
        assertTrue(inStock("Mehl"));
    }

    @Test
    public void backupExportedAndImportedRestoresDeletedItem() throws Exception {
        activity_datenaustausch ex = createGroup("Honig");
        menu(ex, R.id.menuExportBackup);
        Intent send = lastStarted(ex).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The export writes a file named after the current group with the extension .vdb into the
        // external files directory.
        File backup = new File(context().getExternalFilesDir(null), SyncGroup.currentGroupName + ".vdb");
        assertTrue(backup.length() > 12);

        new ProductItem(ProductItem.database.indexOfValue(0, "Honig")).release();
        // The deletion is saved to disk before the import, so the item's return comes only from
        // the backup.
        SaveTask.saveNow(ex);
        SaveTask.waitForSave();
        menu(ex, R.id.menuImportBackup);
        // The import starts a chooser for a file with a request code; the test answers it with the
        // backup file's URI as the picked content.
        ShadowActivity.IntentForResult pick = shadowOf(ex).getNextStartedActivityForResult();
        assertEquals(4041, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(ex).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        // A successful import closes the exchange screen; a new start then shows the deleted item
        // again.
        assertTrue(ex.isFinishing());
        start();
        assertTrue(inStock("Honig"));
    }

    @Test
    public void ownerManagesTheGroup() throws Exception {
        activity_datenaustausch ex = createGroup("Salz");
        invite(ex, "Bert");
        menu(ex, R.id.menuRenameGroup);
        answer("Familie");
        net(ex);
        assertEquals("Familie", ex.statusText.getText().toString());
        assertEquals(ex.getString(R.string.groupRenamed), toast());

        menu(ex, R.id.menuOwnName);
        answer("Anne");
        // The own name goes into the app's variable store under "eigenerName", without a server
        // request.
        assertEquals("Anne", VariableStore.getVar("eigenerName"));

        menu(ex, R.id.menuCopyCode);
        String shared = ((ClipboardManager) ex.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The copied code has at least 32 characters and also appears in the dialog that the copy
        // opens.
        assertTrue(shared.length() >= 32 && message().contains(shared));

        boolean autoSync = VariableStore.hasAutoSync();
        click(ex.pinSwitch);
        // Each click on the switch flips the auto-sync setting, whichever state it had before.
        assertEquals(!autoSync, VariableStore.hasAutoSync());

        menu(ex, R.id.menuRemoveUser);
        answer("Bert");
        net(ex);
        assertEquals(ex.getString(R.string.userRemoved), toast());

        menu(ex, R.id.menuGroupImage);
        ShadowActivity.IntentForResult pick = shadowOf(ex).getNextStartedActivityForResult();
        // Picking the group image starts an activity for result with request code 2; the answer is
        // a 40 by 40 PNG written to the cache folder.
        assertEquals(2, pick.requestCode);
        File image = new File(context().getCacheDir(), "bild.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ex).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Both the changed flag and the logo file on disk are checked.
        assertTrue(Vorrat.logoChanged && new File(Photo.getLogoPath()).exists());

        // the owner hands the group on: the one invited this way joins as its owner
        ex = openExchange();
        menu(ex, R.id.menuInviteDirect);
        answer("Carla");
        net(ex);
        Matcher code = Pattern.compile("\\d{6}").matcher(message());
        assertTrue(message().contains("Carla") && code.find());
        // The directly invited installation joins; the group name it then shows is the one set by
        // the rename above.
        join(code.group());
        ex = openExchange();
        assertEquals("Familie", ex.statusText.getText().toString());
        menu(ex, R.id.menuDeleteGroup);
        ok();
        net(ex);
        // Deleting asks for confirmation, and afterwards no group is stored on this phone.
        assertEquals(ex.getString(R.string.groupDeleted), toast());
        assertFalse(new SyncGroup(0).isPersisted());
    }

    @Test
    public void memberLeavesTheGroup() {
        activity_datenaustausch ex = createGroup("Tee");
        String code = invite(ex, "Bert");
        // The member's installation remains active after join, so the leave below runs on that
        // phone.
        join(code);
        ex = openExchange();
        menu(ex, R.id.menuLeaveGroup);
        net(ex);
        assertEquals(ex.getString(R.string.groupLeft), toast());
        // After leaving, the member's phone keeps no group record.
        assertFalse(new SyncGroup(0).isPersisted());
    }

    @Test
    public void errorRepliesReachTheUser() throws Exception {
        activity_datenaustausch ex = createGroup("Kaffee");
        click(ex.inviteButton);
        // An invite under the owner's own name is answered with the conflict message.
        answer("Anna");
        net(ex);
        assertEquals(ex.getString(R.string.requestConflict), toast());                     // -CO
        menu(ex, R.id.menuRemoveUser);
        answer("Zora");
        net(ex);
        assertEquals(ex.getString(R.string.userNotInGroup), toast());                      // -US
        // Two invites are issued, so the group can fill up before the second join.
        String bert = invite(ex, "Bert"), carla = invite(ex, "Carla");
        // Snapshots are taken per phone, so the test can switch between owner and member later.
        Installation anna = save();

        join(bert);
        Installation bertsPhone = save();
        ex = join(carla);
        // The third member's join is refused, with "2" filled into the message.
        assertEquals(ex.getString(ResourceIds3.getResourceId(13), "2"), toast());          // -ZU
        // A made-up six-digit code is refused.
        ex = join("123456");
        assertEquals(ex.getString(R.string.requestRefused), toast());                      // -OK

        restore(anna);
        ex = openExchange();
        menu(ex, R.id.menuDeleteGroup);
        ok();
        net(ex);
        // The member's phone still knows the group the owner has deleted; its sync gets the
        // unknown-group reply and drops the group locally.
        restore(bertsPhone);
        ex = openExchange();
        menu(ex, R.id.menuSync);
        net(ex);
        assertEquals(ex.getString(R.string.groupUnknownOnServer), toast());                // -FG
        assertFalse(new SyncGroup(0).isPersisted());
    }

    @Test
    public void proOnlyPartsStayLocked() {
        activity_datenaustausch ex = createGroup("Zucker");
        String notAllowed = ex.getString(ResourceIds3.getResourceId(8));
        // Both buttons answer with the same message and start nothing else.
        click(ex.modeButton);
        assertEquals(notAllowed, toast());
        click(ex.receiveButton);
        assertEquals(notAllowed, toast());
        menu(ex, R.id.menuCopyCode);
        String shared = ((ClipboardManager) ex.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The long copied code is refused when typed in as a join code, as is an eight-digit one
        // below.
        ex = join(shared);
        assertEquals(ex.getString(R.string.invalidCode), toast());
        click(ex.createButton);
        ok();
        answer("12345678");
        assertEquals(ex.getString(R.string.invalidCode), toast());
        // The failed attempts leave the installation active.
        assertTrue(VariableStore.isActive());
    }
    /** the screen that loads the web tables, run until it has finished and reported */
    static void loadTables(Activity from) {
        // Only checks that the loading screen was the one started and builds it from that intent.
        Intent intent = lastStarted(from);
        assertEquals(activity_loadwebtable.class.getName(), intent.getComponent().getClassName());
        ActivityController<activity_loadwebtable> loader = Robolectric.buildActivity(activity_loadwebtable.class, intent).setup();
        // Waits until the loader finishes itself; the lifecycle is then ended by hand so its
        // teardown code runs.
        waitFor(() -> loader.get().isFinishing());
        loader.pause().stop().destroy();
        // A longer idle lets the results posted while the loader ended reach the calling screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void flyerTablesLoadAndAFlyerOpens() throws Exception {
        // Three tab-separated tables: two with three rows each and a third with one row in a
        // different layout.
        Files.write(new File(flyers, "Prospekte-DE.dat").toPath(),
                "101\tFrischmarkt\tBerlin\n102\tGetränkehof\tHamburg\n103\tBaumarkt\tKiel\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(flyers, "Prospekte-AT.dat").toPath(),
                "201\tAlmladen\tWien\n202\tBergmarkt\tGraz\n203\tSeeladen\tLinz\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(flyers, "Prospekte-EIG.dat").toPath(),
                "301\tHofladen Meier\thttps://hofladen.example/prospekt\t20250101\n".getBytes(StandardCharsets.UTF_8));
        start();
        menu(main, R.id.menuMainSettings);
        activity_settings settings = Robolectric.buildActivity(activity_settings.class,
                lastStarted(main)).setup().get();
        click(settings.findViewById(R.id.prospekteButton));
        loadTables(settings);
        Intent intent = lastStarted(settings);
        // visible() attaches the screen to a window, which the list needs for the layout done
        // below.
        activity_prospekte flyer = Robolectric.buildActivity(activity_prospekte.class, intent).setup().visible().get();
        RecyclerView list = flyer.findViewById(R.id.recycler_view);
        // Three rows before any choice, the size of each of the first two tables.
        assertEquals(3, list.getAdapter().getItemCount());

        // After the radio choice and the entered number, the list still has three rows, those of
        // the second table.
        click(flyer.findViewById(R.id.radio_a));
        ((EditText) flyer.findViewById(R.id.edit_count)).setText("1010");
        // Measuring and laying out create view holders, without which
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        // The second row opens a browser whose link holds the entered number 1010 and that row's
        // id 202.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        // The flyer screen was built from the settings intent, yet the browser intent is read from
        // the start screen.
        Intent browser = lastStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.wogibtswas.at/api/redirect/partner?client=YOUR_CLIENT_ID_AT&geo=1010&company_id=202",
                browser.getDataString());

        // Ticking the first row (id 201) and saving stores it as "proakt" and the number as
        // "plzA", then closes the screen.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemCheckBox));
        click(flyer.findViewById(R.id.button_save));
        assertTrue(flyer.isFinishing());
        assertEquals(1010, SharedPrefs.getInt("plzA", -1));
        assertEquals("201", SharedPrefs.getString("proakt"));
    }

    @Test
    public void historyTableLoads() {
        createGroup("Butter");
        start();
        boolean[] loaded = {false};
        // The callback runs only once the loader has finished, which loadTables waits for.
        new WebTableStarter().loadFirstTable(main, () -> loaded[0] = true);
        loadTables(main);
        assertTrue(loaded[0]);
        int[] rows = ServerConfig.fetchIds();
        // The single row holds the stock item added during group creation.
        assertEquals(1, rows.length);
        assertEquals("Butter", new ServerConfig(rows[0]).getName());
        assertEquals("neu", new ServerConfig(rows[0]).getKey());
    }
}
