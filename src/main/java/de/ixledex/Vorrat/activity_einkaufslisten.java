package de.ixledex.Vorrat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.BundleCursor;
import app.pantry.CounterMap;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FeatureCheck;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ProductCopier;
import app.pantry.ProductItem2;
import app.pantry.ProductStore;
import common.R;
import app.pantry.SaveTask;
import common.StoreHolder;
import app.pantry.SyncGroup;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/*
 * Vorrat - Vorratsverwaltung
 * activity for product listing
 */

public class activity_einkaufslisten extends AppCompatActivity {

    String[] listNames;                    // list of names

    RelativeLayout rowView;         // view to put in table
    TextView rowLabel;              // text view for row
    int titleResId;                      // resource ID of title of help page

    LinearLayout listContainer;     // container for table

    CounterMap itemCounter;

    /**
     * Both modes start from the values in StoreHolder and are replaced by the saved state when one
     * is restored.
     */
    private boolean shoppingMode = StoreHolder.shoppingMode; // mode: shopping list (else product lists)
    private boolean templateMode = StoreHolder.templateMode;   // mode: list of templates
    private boolean refreshOnRestart = false; // refresh on next restart
    private boolean launchingActivity = false; // another activity is started

    boolean savedState = false;     // state was saved

    private SearchHolder deferredQueue = new SearchHolder();

    private void clearAllLists() {         // empty all lists
        String allItemsName = getString(R.string.allItemsList);        // all items list
        ProductStore shoppingList = new ProductStore(allItemsName);
        if (!shoppingList.isStored())     // if not stored
        {
            // create and save
            shoppingList = new ProductStore();
            shoppingList.setName(allItemsName);
            shoppingList.saveAll();                    // and save
        }

        // Clear Full Shopping List entries from articles
        int idx = 0;
        while (true) {
            // findFrom returns the next index at or after idx that has field 11, or a negative
            // value when none is left. The idx++ at the end of the loop is required, because
            // without it the same row would be found forever.
            idx = Article.repository.findFrom(11, idx);    // Iterate shopping list items (field 11)
            if (idx < 0)
                break;
            Article art = new Article(idx);             // Load given article
            String s = art.getShoppingListName();     // Get shopping list name
            // Only articles on the all-items list or the sort list are cleared. Articles on other
            // lists keep their entries.
            if (s.equals(allItemsName) || s.equals(StoreHolder.sortListName)) {        // If in all items or sort list
                // clear fixed and temporary
                art.setShoppingList("");
                art.setBuy("");
                art.setCount("");
                art.setPurchaseCount("");
                art.setSort("");
                // The temporary fields are synced after clearing, so both copies end up empty
                // before the save.
                ProductCopier.syncTempToOwn(art);              // sync temporary with fixed
                art.save();
            }
            idx++;                                          // for
        }

        int syncID = SyncGroup.getCurrentGroupId();       // get active sync ID
        // Clear Shopping List entries from sync groups
        for (int i = 1; i <= 30; i++) {     // all synchronization groups
            if (i != syncID) {                          // except active sync group
                SyncGroup sg = new SyncGroup(i);          // shopping list
                if (sg.isLoaded())                      // exists: is loaded?
                    importCollection(allItemsName, sg);
            } // not active sync group
        } // for all sync IDs
    } // clearAllLists()

    /**
     * The label is returned with counts of items in parentheses ().
     *
     */

    private String labelWithCounts(String arg) {
        String s = arg;
        if (!shoppingMode) {                      // if not in shopping mode
            int n = itemCounter.getFirstCount(arg);       // normal (not disabled) item count
            if (n >= 0) {
                int f = itemCounter.getSecondCount(arg);    // disabled items
                if (n > 0 || f > 0)                    // if item count found
                    s = s + " (" + n + "/" + f + ")";       // add count
            }
        }
        return s;                                      // return resulting label
    } // labelWithCounts()

    /**
     * The label is returned with counts of items in parentheses ().
     * If the given list was a sublist, the total was reported for the sublist.
     * For a main list, the sum of all sublists is added.
     *
     */
    private String labelWithTotals(String arg) {
        String s = arg;
        ProductStore shoppingList = null;
        int activeCount = 0;
        int disabledCount = 0;
        if (!shoppingMode) {                      // if not in shopping mode
            shoppingList = new ProductStore(arg);
            activeCount = itemCounter.getFirstCount(arg);       // normal (not disabled) item count
            if (activeCount <= 0) activeCount = 0;
            disabledCount = itemCounter.getSecondCount(arg);    // disabled items
            if (disabledCount <= 0) disabledCount = 0;
        }
        if (!shoppingMode) {
            // shoppingList is non-null here only because this test repeats the condition that
            // created it.
            if (shoppingList.size() > 0) {
                // add sum of all sub-lists
                String[] sl = shoppingList.getNames();
                for (int j = 0; j < sl.length; ++j) {
                    int n = itemCounter.getFirstCount(sl[j]);
                    if (n > 0) activeCount += n;
                    n = itemCounter.getSecondCount(sl[j]);
                    if (n > 0) disabledCount += n;
                }
            } // if sub-lists exist
        } // if not in shopping mode
        if (activeCount > 0 || disabledCount > 0)                    // if item count found
            s = s + " (" + activeCount + "/" + disabledCount + ")";       // add count
        return s;                                      // return resulting label
    } // labelWithTotals()

    /**
     * Count all items in all all lists.
     * For each list name, a pair of counters is created which count all
     * reachable items (1st) and disabled ones (2nd counter).
     */
    private void countItems()                       // count item in lists
    {
        final String TAG = "aEKlisten";
        if (TableStore.debug) Logger.debug(TAG, "start ekanz");
        itemCounter = new CounterMap();
        int idx = 0;
        while (true) {
            idx = Article.repository.findFrom(11, idx);    // Iterate shopping list items (field 11)
            if (idx < 0)
                break;
            Article art = new Article(idx);              // Get shopping list of article
            String s = art.getShoppingListName();      // Get shopping list of above article
            itemCounter.add(s);                                  // create counter for the list
            String sort = art.getSort();
            // An empty sort value counts as a normal item. Each list gets its counter from add()
            // before any count is added to it.
            if (sort.isEmpty() || sort.charAt(0) != '9')      // not disabled?
                itemCounter.addFirstCount(s, 1);         // count item
            else
                itemCounter.addSecondCount(s, 1);
            idx++;
        } // lops over all product entries
        if (TableStore.debug) Logger.debug(TAG, "end ekanz");
    } // countItems()

    /**
     * Refresh list widgets
     */

    private void refreshList() {
        listContainer.removeAllViews();                 // delete lines
        buildListViews();                         // rebuild
    } // refreshList()

    /**
     * Restore state from saved instance
     *
     * @param bundleData - saved instance data
     */

    private void restoreState(Bundle bundleData) {
        if (bundleData != null) {
            if (TableStore.debug) Logger.debug("aEKlisten", "restore(Create)");
            // restore state
            BundleCursor bc = new BundleCursor(bundleData);
            // Values must be read in the order saveState() writes them: shopping mode first, then
            // template mode.
            shoppingMode = bc.readBoolean();       // shopping mode
            templateMode = bc.readBoolean();       // template mode
        }
    } // restoreState()

    /**
     * Reads all product entries of a sync group file and adds the items to the shopping list.
     *
     * @param listName  - name of the list where items are added.
     * @param aSyncInfo - sync group
     */

    private void importCollection(String listName, SyncGroup aSyncInfo) {
        final String TAG = "aEKlisten";
        String fname = aSyncInfo.getFileName();
        if (TableStore.debug) Logger.debug(TAG, "coll " + fname);

        try (FileInputStream fis = openFileInput(fname);
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader inr = new BufferedReader(isr);) {

            String line;
            int recCode = -1;
            while ((line = inr.readLine()) != null) {
                if (line.isEmpty()) continue;                    // empty line: ignore
                int idx;
                // A header needs at least one character after "@=". The code is the text up to ':'
                // if there is one, otherwise the rest of the line: "@=6" and "@=6:xyz" both give
                // 6.
                if (line.length() > 2 && line.charAt(0) == '@' && line.charAt(1) == '=') {
                    try {
                        idx = line.indexOf(":");           // us start of text
                        if (idx < 0)
                            recCode = Integer.parseInt(line.substring(2));
                        else
                            recCode = Integer.parseInt(line.substring(2, idx));
                    } catch (NumberFormatException nex) {
                        if (TableStore.debug) Logger.debugWithError(TAG, "read", nex);
                        // A header whose code is not a number stops reading the whole file.
                        // Articles already saved from earlier lines stay changed.
                        break;
                    }
                } else {
                    if (recCode == 6 && line.charAt(0) != ';') {   // product record
                        ProductItem2 pi = new ProductItem2(line, true);   // read entry, can be partial
                        String slist = pi.getShoppingList();
                        // Only items that are on some shopping list and flagged to buy are
                        // imported. Items already on the target list or the sort list are skipped,
                        // so they are not added twice.
                        if (!slist.isEmpty() && !pi.getBuy().isEmpty()     // has shopping list & requested
                                && !slist.equals(listName) && !slist.equals(StoreHolder.sortListName)) {
                            // and shopping list is not the target or sort list
                            idx = pi.getSort().length();
                            // A sort value starting with '9' marks a disabled item. The same rule
                            // decides the second counter in countItems().
                            if (idx > 0 && pi.getSort().charAt(0) == '9') continue; // ignore disabled
                            String pn = pi.getName();
                            Article art = new Article(pn);
                            // A name with no matching article creates a new one, filled from the
                            // record's category, store, barcode, quantity and price.
                            if (!art.hasId()) {
                                art = new Article();
                                art.setName(pn);
                                art.setCategory(pi.getCategory());
                                art.setStore(pi.getPurchasePlace());
                                art.setBarcode(pi.getBarcode());
                                art.setQuantity(pi.getQuantity());
                                art.setPrice(pi.getPrice());
                            } else {
                                // An article moving over from another list loses its old count and
                                // purchase count. The count is set again below; the purchase count
                                // stays empty.
                                if (!art.getShoppingListName().equals(listName)) {  // Other shopping list
                                    art.setCount("");
                                    art.setPurchaseCount("");
                                }
                            }
                            art.setShoppingList(listName);
                            art.setBuy("X");       // add to list
                            art.setSort("");       // will be sorted into list
                            String sCount = pi.getPurchaseAmount();
                            if (sCount.isEmpty()) {
                                sCount = pi.getAmount();  // else import full amount
                            }
                            // The new count is the imported amount plus the article's quantity.
                            // For example, purchase amount "2" and quantity "1.5" give count
                            // "3.5". The purchase amount is used first; the full amount is used
                            // only when the purchase amount is empty.
                            Float add = DataTable.parseFloatValue(sCount);
                            Float cnt = DataTable.parseFloatValue(art.getQuantity());
                            cnt = add + cnt;
                            // A sum of zero or below, up to the 0.0001 tolerance, is stored as 1,
                            // so an imported item always has a positive count.
                            if (cnt <= 0.0001F) cnt = 1F;       // minimum required
                            sCount = DataTable.formatFloatTrimmed(cnt);
                            art.setCount(sCount);
                            if (TableStore.debug) Logger.verbose(TAG, "upd " + art.getRowId() + ": " + art.getName() + " -> " + art.getQuantity());
                            ProductCopier.syncTempToOwn(art);
                            art.save();
                        } // is in shopping list and not already received
                    } // product entry => import collection entry
                }
            } // read all lines
            inr.close();
        } catch (java.io.IOException ioe) {
            if (TableStore.debug) Logger.errorWithThrowable(TAG, fname, ioe);
        }
    } // importCollection()

    private void saveState(Bundle bundleData) {
        new BundleCursor(bundleData)
                .writeBoolean(shoppingMode)             // in shopping mode
                .writeBoolean(templateMode);            // in template mode
    } // saveState()

    private void buildListViews() {
        String s;

        // Counts must be fresh before any row label is built, because both label methods read
        // itemCounter.
        countItems();               // precompute
        // build list of lists
        LayoutInflater inflater = getLayoutInflater();
        listNames = ProductStore.listAll();
        int m = 0;
        // When no list exists, a first list is saved and the list names are read again. m = 1
        // assumes that this second read now returns that list.
        if (listNames == null) {    // no lists exist
            ProductStore els1 = new ProductStore();
            // make first list
            els1.setName(getString(R.string.firstListName));
            els1.saveAll();
            m = 1;                  // at least one entry
            listNames = ProductStore.listAll();
        } else {
            m = listNames.length;  // # of entries
        }
        // add entry for "activate" line
        if (m > 0 && templateMode) {
            rowView = (RelativeLayout) inflater.inflate(R.layout.ek_listwid0_listentry, null);
            rowLabel = rowView.findViewById(R.id.listwidS1);
            rowLabel.setText(getString(R.string.menu_activate));
            // when user clicks the line, activate templates and open the template list
            rowLabel.setOnClickListener(
                    (v) -> {
                        StoreHolder.saveValues();                       // Save stored values
                        StoreHolder.newList = false;
                        StoreHolder.activate = true;
                        StoreHolder.templateMode = true;
                        refreshItemState();
                        // The activate click selects every row whose field 11 is not empty. If
                        // nothing is selected, a message is shown and this screen closes.
                        // Otherwise the selection is redone from onRestart() through the deferred
                        // queue.
                        if (Article.currentId() == 0) {                     // not found
                            ToastHelper.showTextResFormatted(this, R.string.msg_no_templates, "");
                            finish();                                   // return
                        } else                                       // not empty
                        {
                            deferredQueue.setSearch(() -> {
                                this.refreshItemState();
                            });
                            refreshOnRestart = true;      // refresh on next restart
                            launchActivity(activity_templates.class);
                        }
                    });
            listContainer.addView(rowView);
        } // valid list

        // populate main table with all list names
        for (int i = 0; i < m; ++i) {
            ProductStore els1 = new ProductStore(listNames[i]);
            if (els1.size() == 0)                    // empty list
                rowView = (RelativeLayout) inflater.inflate(R.layout.ek_listwid0_listentry, null);
            else {                                    // list has entries
                s = els1.getLabel();               // label of shopping list
                // A list whose label starts with "-" has its entries cleared and is saved again, and
                // is shown with the layout that has no count.
                if (s.startsWith("-")) {            // special
                    els1.clearCells();              // clear entries
                    els1.saveAll();                 // and re-save
                    rowView = (RelativeLayout) inflater.inflate(R.layout.ek_listwid0_listentry, null);
                } else                              // valid
                    rowView = (RelativeLayout) inflater.inflate(R.layout.ek_listwid0_listentrycount, null);
            }
            rowLabel = rowView.findViewById(R.id.listwidS1);
            if (shoppingMode)
                rowLabel.setText(els1.getLabel());  // name of shopping list
            else {
                if (els1.size() > 0)
                    rowLabel.setText(labelWithTotals(els1.getLabel()));
                else {
                    if (Vorrat.holidayLicense && Vorrat.licenseCode.isEmpty())
                        FeatureCheck.checkLabel(els1.getLabel());
                    rowLabel.setText(labelWithCounts(els1.getLabel()));
                }
            }
            // The click handler reads the list name back from this index in listNames, so the tag
            // must match the array from the same build.
            rowLabel.setTag(i);             // remember index
            // if the list is the table's first row while in shopping mode,
            // there is no action for a click. Otherwise if there are no
            // sub-lists, the clicked list is opened, else
            // a popup menu with the sub-lists pops up, from which the user
            // can select the list to open
            if (!els1.isFirstRow() || !shoppingMode) {
                rowLabel.setOnClickListener(
                        (v) -> {
                            Object t = v.getTag();                       // get list tag
                            StoreHolder.saveValues();                       // store values
                            // this list is selected
                            AppState.pendingListName = listNames[(Integer) t];     // remember list name
                            ProductStore pendingList = new ProductStore(AppState.pendingListName);
                            if (shoppingMode || pendingList.size() == 0) {
                                openList(listNames[(Integer) t]);        // open it
                            } else                    // sub-lists exist
                            {
                                String[] contents = pendingList.getNames();
                                // The popup shows the main list first, then its sub-lists, each
                                // labelled with its counts.
                                PopupMenuHelper listMenu = new PopupMenuHelper(v);   // build popup menu
                                String shownLabel = labelWithCounts(pendingList.getLabel());
                                listMenu.addItem(shownLabel);            // add shown name
                                for (int j = 0; j < contents.length; ++j) {
                                    String shown = labelWithCounts(contents[j]); // add shown counterpart
                                    contents[j] = shown;
                                } // for all sub lists
                                listMenu.addItems(contents);     // add list to popup
                                listMenu.setOnSelectListener(
                                        (popupView) -> {
                                            String sel = popupView.getSelectedLabel();// name of selected list
                                            int k = sel.indexOf(" (");     // find count
                                            // The " (n/f)" suffix is cut off to get the list name
                                            // back. k > 0 keeps the name from being cut to
                                            // nothing.
                                            if (k > 0) sel = sel.substring(0, k);// strip count
                                            openList(sel);        // open selected list

                                        }); // on select from sub-lists
                                listMenu.show();                     // show popup
                            } // selection popup menu
                        }); // listener for display click
            } // if not empty or not shopping mode
            listContainer.addView(rowView);

        } // for all list names
        StoreHolder.restoreValues();           // restore values

    } //buildListViews()

    private void launchActivity(Class activityToLaunch) {
        Intent si = new Intent(this, activityToLaunch);
        si.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // return to activity_einkaufslisten
        // This stops onStop() from treating the switch to another activity as leaving the app.
        launchingActivity = true;           // issued another activity
        startActivity(si);
    } // launchActivity()

    private void openList(String s)         // open given shopping or items list
    {
        StoreHolder.saveValues();               // retain some values
        StoreHolder.newList = false;                  // no new list
        AppState.pendingListName = s;              // select list
        refreshOnRestart = true;    // refresh list on next restart
        // Template mode takes precedence over shopping mode. The plain list view is used only when
        // neither is set.
        if (templateMode) // open template list
        {
            StoreHolder.templateMode = true;                  // marker for template list
            launchActivity(activity_templates.class);
        } else if (shoppingMode) { // open shopping list
            StoreHolder.shoppingMode = true;                  // marker for shopping list
            launchActivity(activity_einkaufsliste.class);
        } else {
            StoreHolder.listMode = true;          // marker for just list
            launchActivity(activity_eklisteninhalt.class);
        }
    } // openList()

    private void refreshItemState() { // select rows with non-empty field 11
        // Every row is selected first, then the selection is narrowed to rows with field 11 filled
        // in. Article.currentId() counts this selection.
        Article.repository.selectAllRows(true);
        Article.repository.filterNonEmpty(11);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {    // beim Ändern der Konfiguration
        // wie z.B. Orientierung
        if (TableStore.debug) Logger.debug("aEKlisten", "onConfigChanged");
        // This keeps onStop() from starting the auto-sync finish while the configuration is
        // changing.
        launchingActivity = true;
        super.onConfigurationChanged(newConfig);     // default behavior
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate(), so views inflated during creation use it.
        LocaleHelper.applyTheme(this);          // Thema anwenden
        super.onCreate(savedInstanceState);

        if (TableStore.debug) Logger.debug("aEKlisten", "onCreate");

        DisplaySettings.applyDisplaySettings(this);     // set display properties
        // Restoring state must happen before the title is chosen, because the title depends on
        // shoppingMode.
        restoreState(savedInstanceState);

        if (VariableStore.isActive())
            setContentView(R.layout.ek_activity_einkaufslisten_no_ad);
        else
            setContentView(R.layout.ek_activity_einkaufslisten);

        // Edge-to-Edge
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar toolbar = findViewById(R.id.lowerT1);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null && Vorrat.showActionBar) {          // if we are in administration mode
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        new AdHelper(this, AdHelper.Screen.ekInhaltID);

        String title;
        if (shoppingMode) {
            title = getString(R.string.shoppinglist);
            titleResId = R.string.helpShoppingLists;
        } else
        // normal purchase list view
        {
            title = getString(R.string.title_listview);
            titleResId = R.string.helpProductLists;
        } // normal mode
        setTitle(title);

        FloatingActionButton lstaddButton = findViewById(R.id.fab);
        lstaddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreHolder.saveValues();                       // store values
                StoreHolder.shoppingMode = true;
                AppState.pendingListName = "";                 // a new list, not the last one opened
                refreshOnRestart = true;      // refresh on next restart
                launchActivity(activity_einkaufsliste.class);
            }
        });
        if (templateMode)
            lstaddButton.hide();

        TextView wb = findViewById(R.id.licenseInfo);
        if (wb != null) {
            wb.setOnClickListener((view) -> {
                LicenseCheck.rejectWithMessage(this, this);       // denial message
            });
        }

        listContainer =
                (LinearLayout) findViewById(R.id.lowerT5);     // container for table

        // Without an open database nothing can be listed, so the screen closes before any row is
        // built.
        if (ProductStore.db == null) { // not open?
            finish();                   // return
            return;
        }

        if (!Vorrat.holidayLicense && Vorrat.licenseCode.isEmpty())         // if no license
        {
            FeatureCheck.checkUsage(this);
        } // no full license
        // write table
        buildListViews();
        if (Vorrat.placeInexact) // inexact location?
        {
            ToastHelper.showTextRes(this, R.string.msg_place_inexact);
        } // place not exactly defined
    } // onCreate()

    @Override
    public boolean onCreateOptionsMenu(Menu menu)     // Menü erzeugen
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_ek, menu);
        return true;
    } // onCreateOptionsMenu()


    @Override
    public void onDestroy()     // Aufräumen beim Beenden
    {
        // itemCounter is released only when the activity is really finishing.
        if (TableStore.debug) Logger.debug("aEKlisten", "onDestroy" + (isFinishing() ? " (fin)" : ""));
        if (isFinishing())                          // Vorgang wird beendet
        {
            itemCounter = null;
        }
        super.onDestroy();
    } // onDestroy()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence t = item.getTitle();
            if (t != null) Logger.debug("aEKlisten", "menu: " + t.toString());
        }
        int id = item.getItemId();
        if (id == android.R.id.home)   // home key
        {
            finish();                               // return
            return (true);
        }
        // Behandle Klicks auf Items in der Aktionsliste
        if (id == R.id.action_helpek) {
            HelpDialogFragment.show(this, titleResId);
        } else if (id == R.id.action_ekclear) {
            // Clearing runs only while VariableStore.active is set. Otherwise a message about the
            // expired holiday period is shown.
            if (VariableStore.active) {
                clearAllLists();
                refreshList();
            } else
                ToastHelper.showText(this, getString(
                        R.string.msg_holiday_expired));
        }
        // nicht behandelt: an Basisklasse weiterleiten
        else
            return super.onOptionsItemSelected(item);
        return (true);
    } // onOptionsItemSelected()

    @Override
    public void onPause() {
        if (TableStore.debug) Logger.debug("aEKlisten", "onPause");
        super.onPause();
        // Saving to file starts after super.onPause(), on every pause.
        SaveTask.startSave(this);             // save DB to file
        AdPersonalization.showConsentDialog(this);
    } // onPause()

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {   // vor Anzeige des Menüs
        return super.onPrepareOptionsMenu(menu);
    } // onPrepareOptionsMenu()

    @Override
    public void onRestart()         // aktiviert nach Stop wegen anderer Activity
    {
        if (TableStore.debug) Logger.debug("aEKlisten", "onRestart");
        // A stop forced by onStop() for auto-sync ends the activity here instead of refreshing it.
        if (Vorrat.autoSyncStop) finish();               // restart after stop to obtain AutoSync: abort
        else                            // normal restart
        {
            // The deferred action queued by the activate row runs before the list is rebuilt.
            deferredQueue.restoreSearch();  // run deferred action
            if (refreshOnRestart)       // something might have changed
            {
                refreshOnRestart = false;      // no refresh needed anymore
                refreshList();               // rebuild list
            } // might have changed
            AppState.showSaveMessage(this);
        } // normal restart
        super.onRestart();
    } // onRestart()

    @Override
    public void onResume() {
        if (TableStore.debug) Logger.debug("aEKlisten", "onResume");
        launchingActivity = false;
        Vorrat.keepOnStop = false;
        // This is reset on every resume, so onStop() acts only after an onSaveInstanceState() that
        // follows this resume.
        savedState = false;
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        if (VariableStore.isActive() && Vorrat.checkLicense)
            if (LicenseCheck.checkAccess(this, this))
                finish();

    } // onResume()

    @Override
    public void onSaveInstanceState(Bundle bundleData) {
        if (TableStore.debug) Logger.debug("aEKlisten", "onSaveInstance");
        saveState(bundleData);
        savedState = true;      // stopped and save state
        super.onSaveInstanceState(bundleData);
    } // onSaveInstanceState()

    @Override
    public void onStop() {
        if (TableStore.debug) Logger.debug("aEKlisten", "onStop");
        // keepOnStop lets exactly one stop pass without the auto-sync check.
        if (Vorrat.keepOnStop)                             // flag set
            Vorrat.keepOnStop = false;                     // reset again
        else if (!launchingActivity         // staying in Vorrat
                && VariableStore.hasAutoSync()          // sync. enabled
                && savedState             // had completed onSaveInstance
                && !Vorrat.autoSyncDone)
        {
            Vorrat.autoSyncStop = true;                      // signal stop, force sync on resume
            finish();                       // return
        }

        super.onStop();
    } // onStop()
}
