/*
 * Starts the program and keeps its shared state. When AppState.database is null, onCreate calls
 * openData() to set up the preferences, the settings and the tables; then the theme is applied and
 * showStartButtons() builds one button per enabled slot from switchMask, slotScreens and
 * slotLabels. The main menu pairs menuItems with menuScreens by index. The static fields are read
 * and written by the other screens, and saveSettings() and loadSettings() move the settings group
 * to and from SharedPrefs behind a settingsSaved flag. Each onPause starts a save; restartAll()
 * waits for it, clears AppState.database and starts this screen again, so openData() runs anew.
 */
package de.ixledex.Vorrat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.AppInitializer;
import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.CodeUtils;
import app.pantry.DataStore;
import app.pantry.DataStoreFacade;
import app.pantry.Defaults;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FormStore;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.Photo;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.ProductItem2;
import app.pantry.ProductStore;
import app.pantry.PurchaseRecord;
import app.pantry.Recipe;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.SharedPrefs;
import app.pantry.SyncGroup;
import app.pantry.TableStore;
import app.pantry.VariableStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The main screen: the start buttons chosen in activity_startbuttons and the menu to the other
 * screens. It also holds the program's settings and the state that the screens hand on.
 */
public class Vorrat extends AppCompatActivity {

    /**
     * What start button n opens (slot n is shown when bit n-1 of switchMask is set); its label is
     * pantry.Strings.label_switchNN. A slot without a screen shows no button.
     */
    static final Class<?>[] slotScreens = {
            activity_produkte.class, // 1 stock list: activity_produkte
            activity_einkaufslisten.class, // 2 shopping lists: activity_einkaufslisten
            activity_templates.class, // 3 templates: activity_templates
            activity_suchen.class, // 4 search: activity_suchen
            activity_lagerorte.class, // 5 storage places: activity_lagerorte
            activity_kauforte.class, // 6 shops: activity_kauforte
            activity_rezepte.class, // 7 recipes (always hidden): activity_rezepte
            activity_kategorien.class, // 8 categories: activity_kategorien
            activity_statistik.class, // 9 statistics: activity_statistik
            activity_vorrathistorie.class, // 10 history: activity_vorrathistorie
            activity_massen.class, // 11 bulk edit: activity_massen
            activity_umbenennen.class, // 12 rename everywhere: activity_umbenennen
            activity_datenaustausch.class, // 13 data exchange: activity_datenaustausch
            activity_produkt.class, // 14 new stock item: activity_produkt
            activity_test.class, // 15 test page (only with showExtraSwitch): activity_test
            de.ixledex.Vorrat.billing.activity_update.class, // 16 update (always hidden): billing.activity_update
    };

    /**
     * Label ids in the same order as slotScreens, so slot n takes slotLabels[n-1]. The last entry
     * is 0 because showStartButtons skips slot 16, so this value is never passed to setText.
     */
    static final int[] slotLabels = {
            R.string.label_switch01,
            R.string.label_switch02,
            R.string.label_switch03,
            R.string.label_switch04,
            R.string.label_switch05,
            R.string.label_switch06,
            R.string.label_switch07,
            R.string.label_switch08,
            R.string.label_switch09,
            R.string.label_switch10,
            R.string.label_switch11,
            R.string.label_switch12,
            R.string.label_switch13,
            R.string.label_switch14,
            R.string.label_switch15,
            0,
    };

    /** the main menu's entries and what each opens; an entry without a screen is hidden */
    static final int[] menuItems = {
            R.id.menuMainSettings,
            R.id.menuMainExtraFields,
            R.id.menuMainValueLists,
            R.id.menuMainLayout,
    };
    /**
     * Parallel to menuItems by index: menuItems[i] opens menuScreens[i]. Both arrays must keep the
     * same length and order, or onCreateOptionsMenu and onOptionsItemSelected would pair an entry
     * with the wrong screen.
     */
    static final Class<?>[] menuScreens = {
            activity_settings.class, // activity_settings
            activity_zusatzfelder.class, // activity_zusatzfelder
            activity_zusatzliste.class, // activity_zusatzliste
            activity_layoutkonf.class, // activity_layoutkonf
    };

    /** the data file that holds tables 2 to 18 */
    public static String dataFile = "vorrat.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three static references are set before anything else, so code that runs from
        // openData() or from later callbacks can already reach this screen through instance,
        // mainActivity or activity.
        instance = this;
        mainActivity = this;
        activity = this;
        // the settings come first: the theme depends on them
        if (AppState.database == null) openData(this);
        LocaleHelper.applyTheme(this);
        // super.onCreate follows applyTheme so the activity is created with the chosen theme;
        // DisplaySettings then adjusts the display before setContentView inflates the layout.
        super.onCreate(savedInstanceState);
        DisplaySettings.applyDisplaySettings(this);
        setContentView(R.layout.activity_vorrat);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Called only after setContentView, because showStartButtons looks up R.id.startButtons in
        // the inflated layout.
        showStartButtons();
        // the welcome help, until its button suppresses it (noStartHelp)
        if (!noStartHelp && savedInstanceState == null)
            HelpDialogFragment.showWithLayout(this, R.string.infoWilkommen, R.layout.help_dialog_welcome);
    }

    /** one button for each slot whose bit is set in switchMask */
    void showStartButtons() {
        // The whole row is rebuilt on each call. removeAllViews() drops the buttons of an earlier
        // call, so onRestart can call this again without doubling them.
        LinearLayout box = findViewById(R.id.startButtons);
        box.removeAllViews();
        // Slots count from 1 while the arrays count from 0, hence slot - 1 for both the array
        // index and the bit. Slots 7 and 16 are never shown whatever their bit, and slot 15 also
        // needs showExtraSwitch.
        for (int slot = 1; slot <= slotScreens.length; slot++) {
            final Class<?> screen = slotScreens[slot - 1];
            if (screen == null || slot == 7 || slot == 16) continue;
            if (slot == 15 && !showExtraSwitch) continue;
            // Example with the default switchMask 63 (binary 111111): slots 1 to 6 have bits 0 to
            // 5 set and get buttons, while slot 8 tests bit 7, which is 0, so it is skipped. The
            // shift uses 1L because switchMask is a long.
            if ((switchMask & (1L << (slot - 1))) == 0) continue;
            Button button = new Button(this);
            // setText receives a string resource id here, so the label is read from the resources
            // in the current language.
            button.setText(slotLabels[slot - 1]);
            // The lambda captures screen, the final local of this iteration, so each button opens
            // its own slot's screen and not the last one in the loop.
            button.setOnClickListener(v -> {
                // a start button hands nothing over: no product row (a new stock item), no filter
                AppState.resetState();
                // the place and shop lists open in their normal mode, with the rows of the products
                // (templates) with and without a place (shop); places and shops are added in the forms' pickers
                AppState.editMode = screen == activity_lagerorte.class;
                // Both flags are set on every click, after the reset. editMode is true only for
                // the storage-place list and templatesRequested only for the shop list; any other
                // start button leaves both false.
                AppState.templatesRequested = screen == activity_kauforte.class;
                // the history shows the table that activity_loadwebtable loads first
                if (screen == activity_vorrathistorie.class)
                    new WebTableStarter().loadFirstTable(this, () -> startActivity(new Intent(this, screen)));
                else
                    startActivity(new Intent(this, screen));
            });
            // Buttons are added in slot order, so the row follows the order of slotScreens.
            box.addView(button);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // switchMask may have changed while another screen was in front, so the buttons are
        // rebuilt when the user comes back here.
        showStartButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes this screen the current activity again and clears autoSyncStop.
        activity = this;
        autoSyncStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A save is started every time the main screen leaves the foreground; restartAll() waits
        // for it with SaveTask.waitForSave().
        SaveTask.startSave(this);
    }

    @Override
    protected void onDestroy() {
        // restartAll() starts a new Vorrat whose onCreate may set instance before this one is
        // destroyed. The field is therefore cleared only while it still refers to this screen.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vorrat, menu);
        for (int i = 0; i < menuItems.length; i++) {
            // An entry is visible only when its screen is set. With all four screens present in
            // menuScreens, all four entries show.
            menu.findItem(menuItems[i]).setVisible(menuScreens[i] != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the value-list screen edits the list chosen here (AppState.defaultListName)
        if (item.getItemId() == R.id.menuMainValueLists && AppState.listTable != null) {
            // The value-list entry is handled here, before the generic loop below: a popup lists
            // the sorted column 0 of AppState.listTable, and only a choice opens the screen. When
            // listTable is null this branch is skipped, and the loop opens activity_zusatzliste
            // directly.
            PopupMenuHelper lists = new PopupMenuHelper(findViewById(R.id.toolbar));
            lists.addItems(AppState.listTable.sortedValues(0));
            lists.setOnSelectListener(chosen -> {
                // The chosen label is stored before startActivity, so the value-list screen finds
                // it when it starts.
                AppState.defaultListName = chosen.getSelectedLabel();
                startActivity(new Intent(this, activity_zusatzliste.class));
            });
            lists.show();
            return true;
        }
        if (item.getItemId() == R.id.menuMainAbout) {
            // The about entry has no screen in menuScreens; it shows the help dialog with
            // aboutText instead.
            HelpDialogFragment.show(this, R.string.aboutText);
            return true;
        }
        // Looks up the chosen id in menuItems and opens the screen at the same index. An id that
        // is not found falls through to super.
        for (int i = 0; i < menuItems.length; i++) {
            if (item.getItemId() == menuItems[i] && menuScreens[i] != null) {
                startActivity(new Intent(this, menuScreens[i]));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Everything the program needs before a screen shows: the preferences, the settings, the
     * tables from their files and each model's table.
     */
    static void openData(Activity a) {
        // SharedPrefs must be initialised first, because loadSettings() and the two reads below go
        // through it.
        SharedPrefs.init(a);
        loadSettings();
        // switchMask and noStartHelp have their own keys outside saveSettings(). When "startBut"
        // has not been stored, the current value (63 unless changed) is passed as the fallback.
        switchMask = SharedPrefs.getLong("startBut", switchMask);
        noStartHelp = SharedPrefs.getBoolean("noStHelp");
        // the data of the current sync group, if one is set
        SyncGroup group = new SyncGroup(0);
        // A loaded sync group's file name replaces dataFile. loadAlternative() makes the same
        // choice, so both methods refer to the same file.
        String file = group.isLoaded() ? group.getFileName() : dataFile;
        // filesFound looks only at config.dat. firstStart needs both config.dat and the data file
        // to be absent, so config.dat on its own is not a first start.
        filesFound = a.getFileStreamPath("config.dat").exists();
        firstStart = !filesFound && !a.getFileStreamPath(file).exists();
        new AppState(a, file);
        // files for export and sharing go to the external files folder
        exportAvailable = a.getExternalFilesDir(null) != null;
        // on a fresh install no file was read, which would keep the tables from being written
        if (firstStart) TableStore.ready = true;
        // The model initialisations run after AppState is constructed and in this fixed order, so
        // each can use what the earlier calls prepared.
        VariableStore.open();
        VariableStore.initLocale(a);
        Defaults.initFormats(a);
        ItemStore.init();
        PrimaryStore.selectDefaultStore();
        SecondaryStore.selectDefaultStore();
        ProductStore.initDb();
        ProductItem.initDatabase();
        ProductItem2.initDb();
        Article.initRepository();
        DataStore.init();
        DataStoreFacade.initSettings();
        FormStore.init();
        PurchaseRecord.initDatabase();
        CollectionEntry.bindDatabase();
        Recipe.init();
        Photo.init(a);
        Photo.initTable();
        // The initial data are created only on a first start, and only after every table above has
        // been bound.
        if (firstStart) AppInitializer.initialize(a, true);
    }

    /**
     * The data file could not be read although files were there: a complete copy that a save
     * left behind as .tmp (written, but not yet renamed) takes its place. True if there was one.
     */
    public static boolean loadAlternative(Context c) {
        SyncGroup group = new SyncGroup(0);
        String file = group.isLoaded() ? group.getFileName() : dataFile;
        File copy = c.getFileStreamPath(file + ".tmp");
        // renameTo puts the copy in place of the unreadable file. The method returns false when no
        // .tmp exists or the rename fails; in both cases nothing is changed.
        return copy.exists() && copy.renameTo(c.getFileStreamPath(file));
    }

    /** after an import: the id counter is at least the highest record id in the data tables */
    public static void fixMaxId(int maxId) {
        // Tables 2 to 18 are the data tables. Field 2 of each row is parsed as a record id, and
        // the largest value wins. Example: when called with 40, a row whose field 2 is "57" raises
        // maxId to 57, and a later row with "12" leaves it at 57.
        for (int t = 2; t <= 18; t++) {
            DataTable table = AppState.database.getTable(t);
            // A table number without a table is skipped rather than stopping the scan.
            if (table == null) continue;
            for (int row = 0; row < table.getRowCount(); row++)
                maxId = Math.max(maxId, DataTable.parseInt(table.getField(row, 2)));
        }
        // The stored value is never below the maxId passed in, because Math.max starts from it.
        VariableStore.setMaxId(maxId);
    }

    /** starts the main screen anew, which reads the data again */
    public static void restartAll() {
        Activity main = instance;
        // Without a live main screen there is nothing to restart, and the call does nothing.
        if (main == null) return;
        // The restarted screen must read the file only after the pending save has finished, so the
        // wait comes before the database reference is dropped.
        SaveTask.waitForSave();
        // Clearing AppState.database makes the new Vorrat's onCreate call openData() again.
        AppState.database = null;
        Intent intent = new Intent(main, Vorrat.class);
        // CLEAR_TOP removes the screens above an existing Vorrat in the task; NEW_TASK is added
        // together with it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        main.finish();
        main.startActivity(intent);
    }

    /** a partner code (acme://qr/) was scanned: from then on scanned codes are converted (BarcodeLookup.normalizeCode) */
    public static void markPartnerCode() {
        // Nothing in this class sets codeFormatA back to false, so the conversion stays on for the
        // rest of the process. It is not among the saved settings, so it starts out false again in
        // a new process.
        codeFormatA = true;
    }

    /**
     * The check code the about text shows: a checksum of this installation's identifier, for
     * support. It is not the licence code.
     */
    public static String computeCheckCode() {
        // The hash is computed anew from VariableStore.identifier on each call; nothing is stored.
        return CodeUtils.hash(VariableStore.identifier);
    }

    /** copies one file; a failure is logged */
    public static void copyFile(File from, File to) {
        // try-with-resources closes both streams, also when a read or write throws.
        // FileOutputStream creates or truncates the target before the first byte is copied.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // An 8 KB buffer. The loop writes only the n bytes each read returned and stops at the
            // end of the stream, where read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            // The exception is logged only when TableStore.debug is set and is not rethrown, so
            // the caller gets no result that shows whether the copy succeeded.
            if (TableStore.debug) Logger.errorWithThrowable("Vorrat", "copyFile " + from, e);
        }
    }

    // the settings that activity_settings edits; saveSettings() stores them, loadSettings() reads them back
    public static int ageLimit = 3;
    public static String alternativeScreen = "";
    public static boolean autoAddOff;
    public static boolean autoBook;
    public static boolean backgroundImage;
    public static boolean branchCheck;
    /**
     * Read by LocaleHelper to choose the row highlight and the text colour of rows whose count is
     * 0.
     */
    public static boolean colors;
    public static boolean compactView;
    public static boolean confirmExit;
    public static String counterText = "";
    public static int counterValue;
    /**
     * LocaleHelper reads this to choose the theme and the row backgrounds. applyTheme runs in
     * onCreate, so a change shows when a screen is next created.
     */
    public static boolean darkTheme;
    public static boolean dateWarning;
    public static boolean decoupled;
    public static boolean directOrder;
    public static boolean englishUnits;
    public static boolean favoriteEntries;
    public static boolean favorites;
    public static boolean flash;
    public static boolean forms;
    public static boolean fullScreen;
    public static boolean groupByCategory;
    public static boolean hideDate;
    public static boolean hideHints;
    public static boolean invertAll;
    public static boolean keepScreenOn;
    public static boolean largeFont;
    public static int level;
    public static boolean localProducts;
    public static boolean manualOff;
    public static boolean mirror;
    public static boolean multiCode;
    public static boolean multiCodeConfirm;
    public static boolean multiCodeScan;
    public static boolean multiCodeSort;
    public static boolean multiCodeSum;
    public static boolean noConfirmDelete;
    public static boolean noPhoto;
    public static boolean photos;
    public static boolean rememberFilter;
    public static boolean rememberRow;
    public static boolean rememberTab;
    public static boolean rounding;
    public static boolean scanActive;
    public static boolean scanAddProduct;
    public static boolean scanEditProduct;
    public static int scanEvaluate;
    public static boolean scanKeepShopping;
    public static boolean scanSound;
    public static boolean scanSubtract;
    public static boolean scanViewOnly;
    public static boolean searchField;
    /**
     * Kept and saved as text with putString, not as a number.
     */
    public static String shoppingAmount = "1";
    public static boolean shoppingList;
    public static boolean showActionBar = true;
    public static boolean showCategories;
    public static boolean showDetails;
    public static boolean showEmpty;
    public static boolean showHistory;
    public static boolean showImages;
    public static boolean showLocations;
    public static boolean showNotes;
    public static boolean showPrice;
    public static boolean showProducts;
    public static boolean showStar;
    public static boolean showTotals;
    public static boolean showUnits;
    public static String side = "";
    public static int sideMode;
    public static boolean sortAscending;
    public static boolean sortByName;
    public static boolean sound;
    public static boolean startScreen;
    public static boolean switchActive;
    public static int switchMode;
    public static boolean vibrate;
    public static boolean warnings;

    // options without a setting of their own, and the program's constants
    public static int shownExtraField;
    public static String defaultStore = "";
    public static boolean acceptAnyCode;
    public static String activeList = "";
    /**
     * Set in onCreate and on every onResume of the main screen.
     */
    public static Activity activity;
    public static boolean adsDisabled;
    public static String adText = "";
    public static boolean advancedFeatures = true;
    public static boolean allowEmptyLocation;
    public static boolean allowEmptyNumber;
    public static boolean allowGroupAction = true;
    /**
     * MenuHelper resolves its menu and entry titles through this context.
     */
    public static Context appContext;
    public static String appIdKey = "A";
    public static String appVersionKey = "V";
    public static boolean autoFillShop;
    public static boolean autoSyncDone;
    public static boolean barcodeEnabled = true;
    public static boolean stockUnitPricePerPiece;
    public static boolean nfcDispatchEnabled = true;
    public static int cameraId = -1;
    public static boolean checkedCamera;
    public static boolean checkLicense = true;
    public static long cidModulus = 97;
    public static String codeChars = "bcdfghklmpqrstvwxaue";
    /**
     * Set by markPartnerCode().
     */
    public static boolean codeFormatA;
    public static boolean codeFormatB;
    public static boolean codeFormatC;
    public static int codeLength = 32;
    public static boolean confirmOverwrite;
    public static boolean convertIsbnCodes;
    public static boolean convertShortCodes;
    public static boolean convertUpcCodes;
    public static String currencySymbol = "€";
    public static boolean stockShowCategories;
    public static boolean importCountAtLeastOne;
    public static boolean dateKeyboard;
    public static boolean debugToasts;
    public static String defaultPlace = "";
    public static boolean deleteWhenBought;
    public static boolean stockGroupCategories;
    public static boolean expiryNumeric;
    /**
     * Set by openData() from getExternalFilesDir.
     */
    public static boolean exportAvailable;
    public static boolean externalViewer;
    public static boolean stockGroupLocations;
    public static boolean fakActive;
    /**
     * True when config.dat exists; set in openData().
     */
    public static boolean filesFound;
    /**
     * True when neither config.dat nor the data file exists. openData() then sets TableStore.ready
     * and runs AppInitializer.
     */
    public static boolean firstStart;
    public static boolean fixedMenu;
    public static int fontScaleStep;
    public static String footerText = "";
    public static boolean forceAustralia;
    public static boolean stockGroupStores;
    public static boolean gridLayout;
    public static boolean groupCategories;
    public static boolean groupLocations;
    public static boolean groupShoppingLists;
    public static boolean groupStores;
    public static boolean stockGroupShoppingLists;
    public static int hashFactor = 31;
    public static long hashModulus = 999983;
    public static long hashMultiplier = 7919;
    public static int hashSeed = 17;
    public static String headerText = "";
    public static boolean hideExtraFields;
    public static boolean hideExtraMenus;
    public static boolean hidePurchaseCount;
    public static boolean hideScanHint;
    public static boolean hideSpeechButton;
    public static boolean hideTemplateAction;
    public static boolean hintsAsDialog;
    public static boolean holidayLicense;
    public static String identifierKey = "K";
    public static boolean ignoreFormValue;
    public static boolean ignoreScan;
    public static boolean ignoreUnitFactor;
    public static boolean inlineBarcodeInput;
    public static boolean inlinePhotos;
    /**
     * The live main screen, or null. restartAll() needs it, and onDestroy clears it only for its
     * own instance.
     */
    public static Vorrat instance;
    public static boolean integerInput;
    public static boolean stockShowRemarks;
    public static boolean keepOpen;
    public static boolean keyScannerEnabled = true;
    public static boolean keyScannerPaused;
    public static boolean stockShowId;
    public static String language = "";
    public static String licenseCode = "";
    public static boolean listAsStore;
    public static int listSize;
    public static boolean loadStockGroup;
    public static boolean loggingEnabled;
    public static boolean longClickAmount;
    public static boolean longQrEnabled = true;
    public static boolean stockShowUnitPrice;
    /**
     * Set in onCreate of the main screen.
     */
    public static Activity mainActivity;
    public static boolean manualScanInput;
    public static int maxSearchLevel;
    public static int menuFlags = 4;
    public static int minContainsSearchLength = 3;
    public static boolean multilineNote;
    public static boolean storageHidden;
    public static boolean nfcEnabled = true;
    public static boolean notesFixed;
    public static boolean numericDateInput;
    public static boolean keepExpiryAtZero;
    public static boolean overwriteNames;
    public static boolean stockPlainExpiry;
    public static String pendingName;
    public static String pendingScan = "";
    public static int photoMode = 1;
    public static int photoSlots = 1;
    public static int pinFactor = 7;
    public static int pinModulus = 9973;
    public static boolean placeInexact;
    public static boolean plainNumbers;
    public static boolean plainTextInput;
    public static String postHashKey = "H";
    public static String prefKey = "status";
    public static boolean proEnabled;
    public static boolean qualifyMembers;
    public static boolean qualifyNames;
    public static boolean qualifyOwners;
    public static boolean qualifyTypes;
    public static boolean quantityFixed;
    public static String queryParam = "q";
    public static boolean exportMinStock;
    public static boolean showAllExtras;
    public static String rejectTag = "lic";
    public static boolean requireAmount;
    public static long restartMarker;
    public static boolean restricted;
    public static String rotateDirection = "";
    public static boolean stockShowDate;
    public static long seedFactor = 48271;
    public static long seedModulus = 2147483647;
    public static String sessionKey = "S";
    public static boolean showAllMenuItems;
    public static boolean showBarcodeField;
    public static boolean showExpiry;
    /**
     * Slot 15 gets a start button only when this is true in addition to bit 14 of switchMask.
     */
    public static boolean showExtraSwitch;
    public static boolean showId;
    public static boolean showMark;
    public static boolean showMinStock;
    public static boolean showProspekte = true;
    public static boolean showStore;
    public static boolean showUnitPrice;
    public static boolean simpleLists;
    public static boolean simpleMenu;
    public static boolean singleUnit;
    public static boolean skipFraction;
    public static boolean skipMerge;
    public static boolean skipCopyStorage;
    public static boolean skipCopyStore;
    public static boolean skipCopyQuantity;
    public static boolean skipCopyNotes;
    public static boolean skipScanSearch;
    public static boolean skipStockCheck;
    public static boolean sortUnits;
    public static boolean starMode;
    public static String statusKey = "status";
    public static boolean stayOnList;
    public static boolean storageFixed;
    public static boolean storageOptional;
    public static boolean storeFixed;
    public static boolean suppressNotice;
    public static boolean stockShowMark;
    public static boolean textCodeInput;
    public static boolean transliterateSortKeys;
    public static boolean stockShowAmountOne;
    public static boolean unitListMode;
    public static boolean unitPricePerPiece;
    public static String unitSuffix = "";
    public static boolean unlimited;
    public static boolean useExternalScanner;
    public static boolean useInternalCodes;
    public static boolean useReverseSort;
    public static String userIdKey = "U";
    public static boolean useTargetSort;
    public static boolean wideDateRange;
    public static boolean forceStorageInLabel;
    public static boolean x3;
    public static boolean forceStoreInLabel;
    public static boolean forceDateInLabel;
    public static boolean z3;

    // state handed between the screens
    public static boolean activityStarted;
    /**
     * Cleared whenever the main screen resumes.
     */
    public static boolean autoSyncStop;
    public static int browserOpenCount;
    public static boolean browserOpened;
    public static String cachedKenn = "";
    public static boolean codeIsAction;
    public static boolean codeIsLongQr;
    public static boolean codeIsOwn;
    public static boolean codeIsPartner;
    public static boolean codeIsPzn;
    public static boolean codeNegative;
    public static boolean collectionActive;
    public static boolean dataComplete;
    public static boolean dataFileMissing;
    public static boolean expandDates;
    public static boolean externalPageOpened;
    public static boolean filterFlag;
    public static boolean forceTranslate;
    public static boolean germanRegion;
    public static boolean ignoreStop;
    public static boolean inputScanActive;
    public static boolean internalDateParse;
    public static boolean isDach;
    public static boolean storeVisible;
    public static boolean keepOnStop;
    public static boolean linkOpened;
    public static boolean loadFailed;
    public static boolean logImmediately;
    public static boolean loginReset;
    public static boolean logoChanged;
    public static boolean logToFile;
    public static boolean manualCodeEntry;
    public static boolean messageReceived;
    public static String nfcTag = "";
    /**
     * Loaded in openData() from the "noStHelp" key. While it is false, the welcome help opens on
     * each onCreate that has no saved instance state.
     */
    public static boolean noStartHelp;
    public static boolean personalizedAdsDeclined;
    public static int photoCount = 1;
    public static boolean photoEnabled = true;
    public static boolean pickerActive;
    public static boolean pickingFile;
    public static boolean productListLoaded;
    public static boolean proStatusChanged;
    public static boolean quietMode;
    public static boolean resetRequested;
    public static boolean restoreNeeded;
    public static String scannedTag = "";
    public static boolean scanPending;
    public static boolean scanStarted;
    public static boolean skipProductSync;
    public static boolean speechUnavailable;
    public static boolean sslFailed;
    public static boolean suppressStop;
    /**
     * Bit n-1 enables start slot n. The value 63 sets bits 0 to 5, so a fresh install shows slots
     * 1 to 6. It is loaded from "startBut" in openData().
     */
    public static long switchMask = 63;
    public static int versionCode;
    public static boolean withinLimit = true;
    public static boolean writeFailed;

    public static void saveSettings() {
        // All puts sit between beginEdit() and commitPending(). settingsSaved is written together
        // with every key, so loadSettings() can treat the whole group as present once the flag is
        // set.
        SharedPrefs.beginEdit();
        // settingsSaved marks that the keys below exist; loadSettings() reads nothing until it is
        // set.
        SharedPrefs.putBoolean("settingsSaved", true);
        SharedPrefs.putInt("switchMode", switchMode);
        SharedPrefs.putBoolean("switchActive", switchActive);
        SharedPrefs.putInt("sideMode", sideMode);
        SharedPrefs.putInt("level", level);
        SharedPrefs.putString("side", side);
        SharedPrefs.putString("alternativeScreen", alternativeScreen);
        SharedPrefs.putBoolean("scanActive", scanActive);
        SharedPrefs.putBoolean("scanViewOnly", scanViewOnly);
        SharedPrefs.putBoolean("scanSubtract", scanSubtract);
        SharedPrefs.putBoolean("scanAddProduct", scanAddProduct);
        SharedPrefs.putBoolean("scanEditProduct", scanEditProduct);
        SharedPrefs.putBoolean("scanSound", scanSound);
        SharedPrefs.putBoolean("directOrder", directOrder);
        SharedPrefs.putBoolean("manualOff", manualOff);
        SharedPrefs.putBoolean("autoAddOff", autoAddOff);
        SharedPrefs.putBoolean("showDetails", showDetails);
        SharedPrefs.putBoolean("showPrice", showPrice);
        SharedPrefs.putBoolean("dateWarning", dateWarning);
        SharedPrefs.putBoolean("localProducts", localProducts);
        SharedPrefs.putBoolean("favoriteEntries", favoriteEntries);
        SharedPrefs.putBoolean("showProducts", showProducts);
        SharedPrefs.putBoolean("showCategories", showCategories);
        SharedPrefs.putBoolean("showUnits", showUnits);
        SharedPrefs.putBoolean("hideDate", hideDate);
        SharedPrefs.putBoolean("showNotes", showNotes);
        SharedPrefs.putBoolean("showLocations", showLocations);
        SharedPrefs.putBoolean("showImages", showImages);
        // Integer and string settings use putInt and putString; loadSettings() reads them back
        // with the current value as the fallback.
        SharedPrefs.putInt("counterValue", counterValue);
        SharedPrefs.putString("counterText", counterText);
        SharedPrefs.putBoolean("sortByName", sortByName);
        SharedPrefs.putBoolean("englishUnits", englishUnits);
        SharedPrefs.putBoolean("showStar", showStar);
        // LocaleHelper.applyTheme reads this value, so a saved change takes effect when a screen
        // is next created.
        SharedPrefs.putBoolean("darkTheme", darkTheme);
        SharedPrefs.putBoolean("hideHints", hideHints);
        SharedPrefs.putBoolean("largeFont", largeFont);
        SharedPrefs.putBoolean("fullScreen", fullScreen);
        SharedPrefs.putBoolean("backgroundImage", backgroundImage);
        SharedPrefs.putBoolean("colors", colors);
        SharedPrefs.putBoolean("noConfirmDelete", noConfirmDelete);
        SharedPrefs.putBoolean("decoupled", decoupled);
        SharedPrefs.putBoolean("keepScreenOn", keepScreenOn);
        SharedPrefs.putBoolean("shoppingList", shoppingList);
        SharedPrefs.putBoolean("rememberFilter", rememberFilter);
        SharedPrefs.putBoolean("scanKeepShopping", scanKeepShopping);
        SharedPrefs.putBoolean("branchCheck", branchCheck);
        SharedPrefs.putString("shoppingAmount", shoppingAmount);
        SharedPrefs.putBoolean("rounding", rounding);
        SharedPrefs.putBoolean("autoBook", autoBook);
        SharedPrefs.putBoolean("showTotals", showTotals);
        SharedPrefs.putBoolean("searchField", searchField);
        SharedPrefs.putBoolean("vibrate", vibrate);
        SharedPrefs.putBoolean("sound", sound);
        SharedPrefs.putBoolean("favorites", favorites);
        SharedPrefs.putBoolean("flash", flash);
        SharedPrefs.putBoolean("noPhoto", noPhoto);
        SharedPrefs.putInt("scanEvaluate", scanEvaluate);
        SharedPrefs.putBoolean("photos", photos);
        SharedPrefs.putBoolean("forms", forms);
        SharedPrefs.putBoolean("showActionBar", showActionBar);
        SharedPrefs.putBoolean("invertAll", invertAll);
        SharedPrefs.putBoolean("mirror", mirror);
        SharedPrefs.putBoolean("sortAscending", sortAscending);
        SharedPrefs.putBoolean("groupByCategory", groupByCategory);
        SharedPrefs.putBoolean("showEmpty", showEmpty);
        SharedPrefs.putBoolean("confirmExit", confirmExit);
        SharedPrefs.putBoolean("warnings", warnings);
        // ageLimit keeps its default of 3 until a save writes it.
        SharedPrefs.putInt("ageLimit", ageLimit);
        SharedPrefs.putBoolean("startScreen", startScreen);
        SharedPrefs.putBoolean("showHistory", showHistory);
        SharedPrefs.putBoolean("compactView", compactView);
        SharedPrefs.putBoolean("rememberRow", rememberRow);
        SharedPrefs.putBoolean("rememberTab", rememberTab);
        SharedPrefs.putBoolean("multiCode", multiCode);
        SharedPrefs.putBoolean("multiCodeSort", multiCodeSort);
        SharedPrefs.putBoolean("multiCodeScan", multiCodeScan);
        SharedPrefs.putBoolean("multiCodeConfirm", multiCodeConfirm);
        SharedPrefs.putBoolean("multiCodeSum", multiCodeSum);
        // switchMask and noStartHelp are not part of this group; they are stored under their own
        // keys.
        SharedPrefs.commitPending();
    }

    /** reads back what saveSettings() stored; before the first save the defaults above stand */
    static void loadSettings() {
        // Returns before any read when no save has happened yet, so every field keeps its
        // initialiser, for example ageLimit 3, shoppingAmount "1" and showActionBar true.
        if (!SharedPrefs.getBoolean("settingsSaved")) return;
        // Every key read here is written by saveSettings(), so when settingsSaved is true each key
        // is present. A new setting needs a put there and a read here under the same key string.
        switchMode = SharedPrefs.getInt("switchMode", switchMode);
        switchActive = SharedPrefs.getBoolean("switchActive");
        sideMode = SharedPrefs.getInt("sideMode", sideMode);
        level = SharedPrefs.getInt("level", level);
        side = SharedPrefs.getString("side", side);
        alternativeScreen = SharedPrefs.getString("alternativeScreen", alternativeScreen);
        scanActive = SharedPrefs.getBoolean("scanActive");
        scanViewOnly = SharedPrefs.getBoolean("scanViewOnly");
        scanSubtract = SharedPrefs.getBoolean("scanSubtract");
        scanAddProduct = SharedPrefs.getBoolean("scanAddProduct");
        scanEditProduct = SharedPrefs.getBoolean("scanEditProduct");
        scanSound = SharedPrefs.getBoolean("scanSound");
        directOrder = SharedPrefs.getBoolean("directOrder");
        manualOff = SharedPrefs.getBoolean("manualOff");
        autoAddOff = SharedPrefs.getBoolean("autoAddOff");
        showDetails = SharedPrefs.getBoolean("showDetails");
        showPrice = SharedPrefs.getBoolean("showPrice");
        dateWarning = SharedPrefs.getBoolean("dateWarning");
        localProducts = SharedPrefs.getBoolean("localProducts");
        favoriteEntries = SharedPrefs.getBoolean("favoriteEntries");
        showProducts = SharedPrefs.getBoolean("showProducts");
        showCategories = SharedPrefs.getBoolean("showCategories");
        showUnits = SharedPrefs.getBoolean("showUnits");
        hideDate = SharedPrefs.getBoolean("hideDate");
        showNotes = SharedPrefs.getBoolean("showNotes");
        showLocations = SharedPrefs.getBoolean("showLocations");
        showImages = SharedPrefs.getBoolean("showImages");
        counterValue = SharedPrefs.getInt("counterValue", counterValue);
        counterText = SharedPrefs.getString("counterText", counterText);
        sortByName = SharedPrefs.getBoolean("sortByName");
        englishUnits = SharedPrefs.getBoolean("englishUnits");
        showStar = SharedPrefs.getBoolean("showStar");
        darkTheme = SharedPrefs.getBoolean("darkTheme");
        hideHints = SharedPrefs.getBoolean("hideHints");
        largeFont = SharedPrefs.getBoolean("largeFont");
        fullScreen = SharedPrefs.getBoolean("fullScreen");
        backgroundImage = SharedPrefs.getBoolean("backgroundImage");
        colors = SharedPrefs.getBoolean("colors");
        noConfirmDelete = SharedPrefs.getBoolean("noConfirmDelete");
        decoupled = SharedPrefs.getBoolean("decoupled");
        keepScreenOn = SharedPrefs.getBoolean("keepScreenOn");
        shoppingList = SharedPrefs.getBoolean("shoppingList");
        rememberFilter = SharedPrefs.getBoolean("rememberFilter");
        scanKeepShopping = SharedPrefs.getBoolean("scanKeepShopping");
        branchCheck = SharedPrefs.getBoolean("branchCheck");
        shoppingAmount = SharedPrefs.getString("shoppingAmount", shoppingAmount);
        rounding = SharedPrefs.getBoolean("rounding");
        autoBook = SharedPrefs.getBoolean("autoBook");
        showTotals = SharedPrefs.getBoolean("showTotals");
        searchField = SharedPrefs.getBoolean("searchField");
        vibrate = SharedPrefs.getBoolean("vibrate");
        sound = SharedPrefs.getBoolean("sound");
        favorites = SharedPrefs.getBoolean("favorites");
        flash = SharedPrefs.getBoolean("flash");
        noPhoto = SharedPrefs.getBoolean("noPhoto");
        scanEvaluate = SharedPrefs.getInt("scanEvaluate", scanEvaluate);
        photos = SharedPrefs.getBoolean("photos");
        forms = SharedPrefs.getBoolean("forms");
        // showActionBar defaults to true in its field, but after the first save the stored value
        // replaces that default.
        showActionBar = SharedPrefs.getBoolean("showActionBar");
        invertAll = SharedPrefs.getBoolean("invertAll");
        mirror = SharedPrefs.getBoolean("mirror");
        sortAscending = SharedPrefs.getBoolean("sortAscending");
        groupByCategory = SharedPrefs.getBoolean("groupByCategory");
        showEmpty = SharedPrefs.getBoolean("showEmpty");
        confirmExit = SharedPrefs.getBoolean("confirmExit");
        warnings = SharedPrefs.getBoolean("warnings");
        ageLimit = SharedPrefs.getInt("ageLimit", ageLimit);
        startScreen = SharedPrefs.getBoolean("startScreen");
        showHistory = SharedPrefs.getBoolean("showHistory");
        compactView = SharedPrefs.getBoolean("compactView");
        rememberRow = SharedPrefs.getBoolean("rememberRow");
        rememberTab = SharedPrefs.getBoolean("rememberTab");
        multiCode = SharedPrefs.getBoolean("multiCode");
        multiCodeSort = SharedPrefs.getBoolean("multiCodeSort");
        multiCodeScan = SharedPrefs.getBoolean("multiCodeScan");
        multiCodeConfirm = SharedPrefs.getBoolean("multiCodeConfirm");
        // The last key of the group. Its order matches saveSettings(), which makes a missing pair
        // easy to spot when a setting is added.
        multiCodeSum = SharedPrefs.getBoolean("multiCodeSum");
    }
}
