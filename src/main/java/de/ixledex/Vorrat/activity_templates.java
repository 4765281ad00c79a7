/*
 * Shows a list of templates from Article.repository in a RecyclerView, narrowed by filter strings
 * and modes that the instance reads from AppState fields when it is constructed, and sorted in one
 * of three orders. onCreate restores or reads the sort order and chooses the title, help text and
 * add-button behaviour. It then calls reloadList, which selects and filters repository rows and
 * fills templateIds through loadTemplateList before ItemAdapter2 shows them. Menu actions
 * (marking, sorting, export, share, statistics, collection picking) change repository state and
 * call refreshList to rebuild the ids. Lifecycle callbacks share the launchingActivity, savedState
 * and returnedFromEdit flags, which decide whether the screen finishes itself after a stop and
 * whether a newly created template gets the active filter written into it.
 */
package de.ixledex.Vorrat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.Analytics;
import app.pantry.Article;
import app.pantry.BundleCursor;
import app.pantry.CsvTransfer;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.ExportHelper;
import app.pantry.ItemStore;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.MenuHelper;
import app.pantry.PrimaryStore;
import app.pantry.ProductCopier;
import app.pantry.LayoutTemplate;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIds3;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.SharedPrefs;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * Screen controller for the template list; as an InputDialogListener it only reacts to
 * confirmation, by syncing the collection name.
 */
public class activity_templates extends androidx.appcompat.app.AppCompatActivity implements InputDialogFragment.InputDialogListener {
    RecyclerView recyclerView;
    androidx.appcompat.app.ActionBar actionBar;
    AdHelper productManager;
    TextView countLabel;

    ItemAdapter2 templateAdapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * These initializers run at construction, before onCreate, so a new instance takes whatever
     * the caller last put into AppState; restoreState overwrites them on recreation. An empty
     * string means that filter is off, since every use tests isEmpty.
     */
    String categoryFilter = AppState.lastLocation;
    String sourceFilter = AppState.pickedCategory;
    String shopFilter = AppState.storeListName;
    String nameFilter = AppState.pendingListName;
    boolean isReadOnly = AppState.savedReadOnly;
    boolean showAll = AppState.savedShowAll;
    boolean selectMode = AppState.reopenList;
    boolean isNewTemplate = AppState.savedIsNew;
    /**
     * Set by reloadList when a filter value names a stored, non-empty set; onPrepareOptionsMenu
     * reads hasShopFilterMatch and hasSourceFilterMatch to offer the matching sort item. Once set
     * they stay true for the instance.
     */
    boolean hasShopFilterResult = false;
    boolean hasShopFilterMatch = false;
    boolean hasSourceFilterMatch = false;
    /**
     * True while this screen is handing off to another activity, an export or a configuration
     * change; onStop then skips the auto-sync finish, and onResume clears it again.
     */
    boolean launchingActivity = false;
    /**
     * Becomes true in onSaveInstanceState and is cleared in onResume; onStop only finishes for
     * auto-sync when it is true.
     */
    boolean savedState = false;
    /**
     * Set when the add button opens an editor, so that onRestart applies the current filter to the
     * new template exactly once.
     */
    boolean returnedFromEdit = false;
    /**
     * Row ids of the shown list, in sorted order; a single -1 entry stands for an empty list (see
     * updateCount).
     */
    int[] templateIds;
    /**
     * Only filled in select mode: the getMyId values of the templates present at onCreate, given
     * to Article.updateRecord when the search does not run.
     */
    String[] templateTitles;
    int count = 0;

    /**
     * Used only when isNewTemplate is set. After resetState clears AppState, the first non-empty
     * filter, in the order name, category, source, is copied back so the search-template screen
     * starts with it. For example, with an empty name filter and a category filter set, only
     * AppState.lastLocation is restored. With no filter, it opens activity_template with
     * savedShowAll false.
     */
    private android.view.View.OnClickListener createTemplateClickListener() {
        return view -> {
            AppState.resetState();
            returnedFromEdit = true;

            if (!nameFilter.isEmpty()) {
                AppState.pendingListName = nameFilter;
                openActivity(activity_such_template.class);
            } else if (!categoryFilter.isEmpty()) {
                AppState.lastLocation = categoryFilter;
                openActivity(activity_such_template.class);
            } else if (!sourceFilter.isEmpty()) {
                AppState.pickedCategory = sourceFilter;
                openActivity(activity_such_template.class);
            } else {
                AppState.savedShowAll = false;
                openActivity(activity_template.class);
            }
        };
    }

    /**
     * Plain add action: clears AppState and opens the template editor without passing any filter
     * along.
     */
    private android.view.View.OnClickListener blankTemplateClickListener() {
        return view -> {
            AppState.resetState();
            returnedFromEdit = true;
            AppState.savedShowAll = false;
            openActivity(activity_template.class);
        };
    }

    /**
     * Persisted as 0, 1 and 2 through sortOrderToInt, both in preferences and in the saved
     * instance Bundle.
     */
    private enum SortOrder {
        keinesortierung,
        kategoriesortierung,
        kaufortsortierung
    }

    private SortOrder sortOrder = SortOrder.keinesortierung;


    /**
     * Writes the same mark value to every row currently in templateIds; callers follow it with
     * refreshList.
     */
    private void setItemsFlagged(boolean flagged) {
        for (int i = 0; i < templateIds.length; i++) {
            Article.repository.setMark(templateIds[i], flagged);
        }
    }

    /**
     * Only reports that no collection exists; it starts nothing when one does.
     */
    private void checkLicense() {
        if(!CollectionEntry.hasCollection()) {
            ToastHelper.showTextRes(this,(ResourceIds2.noCollection));
        }
    }

    /**
     * Sorts the repository rows for the current sortOrder and then reads their ids. With no sort,
     * AppState.sortEnabled is passed to getIdsRefreshing; both sorted cases pass false after
     * sorting themselves.
     */
    private void loadTemplateList() {
        switch (sortOrder) {
            case keinesortierung:
                templateIds = Article.getIdsRefreshing(AppState.sortEnabled);
                break;

            case kategoriesortierung:
                // Key form is "source;category;name", where the source is
                // PrimaryStore.getValue(category). Example: category "Fruit" with source "Market"
                // and name "Apple" gives "Market;Fruit;Apple"; with no source it gives
                // "Fruit;;Apple", and with no category ";;Apple". Rows without an id get an empty
                // key.
                if (Vorrat.useTargetSort) {
                    Article.repository.sortAll((index) -> {
                        Article template = new Article(index);
                        if (template.hasId()) {
                            String category = template.getCategory();

                            if (!category.isEmpty()) {
                                String sourceName = PrimaryStore.getValue(category);

                                if (!sourceName.isEmpty()) {
                                    return sourceName + ";" + category + ";" + template.getName();
                                } else {
                                    return category + ";;" + template.getName();
                                }
                            } else {
                                return ";;" + template.getName();
                            }
                        } else {
                            return "";
                        }
                    });
                } else {
                    // Sorts by column 3, the column that sourceFilter filters in reloadList, then
                    // by column 0.
                    Article.repository.sortByTwoColumns(3, 0);
                }

                templateIds = Article.getIdsRefreshing(false);
                break;

            case kaufortsortierung:
                // Same key layout as the category sort, but it is built from the store name and
                // its SecondaryStore value.
                if (Vorrat.useReverseSort) {
                    Article.repository.sortAll((index) -> {
                        Article template = new Article(index);

                        if (template.hasId()) {
                            String shopName = template.getStore();

                            if (!shopName.isEmpty()) {
                                String sourceName = SecondaryStore.getValue(shopName);

                                if (!sourceName.isEmpty()) {
                                    return sourceName + ";" + shopName + ";" + template.getName();
                                } else {
                                    return shopName + ";;" + template.getName();
                                }
                            } else {
                                return ";;" + template.getName();
                            }
                        } else {
                            return "";
                        }
                    });
                } else {
                    // Sorts by column 4, the column that shopFilter filters, then by column 0.
                    Article.repository.sortByTwoColumns(4, 0);
                }
                templateIds = Article.getIdsRefreshing(false);
                break;
        }
    }

    /**
     * Rebuilds templateIds in one of three modes. showAll takes every row. Select mode runs
     * SearchHolder.runSearch and, if that returns false, restricts the rows through
     * Article.updateRecord with the titles captured in onCreate. Otherwise it selects all rows and
     * narrows them by each non-empty filter in turn. updateCount runs at the end, except on the
     * early return for a null repository, where count is set to 0 directly.
     */
    private void reloadList() {
        if (showAll) {
            Article.repository.selectAllRows(true);
            loadTemplateList();
        } else if (selectMode) {
            if(SearchHolder.runSearch()) {
                loadTemplateList();
            } else {
                Article.updateRecord(12, templateTitles);
                loadTemplateList();
            }
        } else {
            if (Article.repository == null) {
                templateIds = null;
                count = 0;
                return;
            }

            Article.repository.selectAllRows(true);

            // Each filter further narrows the current selection, so the filters combine as AND. If
            // a store object named after the filter value exists and has entries, filterInSet
            // matches the column against that set; otherwise filterMatches compares against the
            // value itself. Shop uses column 4, category column 8, name column 11 and source
            // column 3.
            if (!(shopFilter.isEmpty())) {
                SecondaryStore shopsStore = new SecondaryStore(shopFilter);
                if (shopsStore.isStored() && shopsStore.size() > 0) {
                    Article.repository.filterInSet(4, shopFilter, shopsStore.getNames());
                    // Makes the shop sort item available even though a shop filter is active.
                    hasShopFilterMatch = true;
                } else {
                    Article.repository.filterMatches(4, shopFilter);
                }
            }

            if (!(categoryFilter.isEmpty())) {
                ItemStore storesStore = new ItemStore(categoryFilter);
                if (storesStore.isStored() && storesStore.getCellCount() > 0) {
                    Article.repository.filterInSet(8, categoryFilter, storesStore.getValues());
                    hasShopFilterResult = true;
                } else {
                    Article.repository.filterMatches(8, categoryFilter);
                }
            }

            if (!(nameFilter.isEmpty())) {
                Article.repository.filterMatches(11, nameFilter);
            }

            if (!(sourceFilter.isEmpty())) {
                PrimaryStore sourcesStore = new PrimaryStore(sourceFilter);
                if (sourcesStore.isStored() && sourcesStore.size() > 0) {
                    Article.repository.filterInSet(3, sourceFilter, sourcesStore.getNames());
                    // Makes the category sort item available even though a source filter is
                    // active.
                    hasSourceFilterMatch = true;
                } else {
                    Article.repository.filterMatches(3, sourceFilter);
                }
            }

            loadTemplateList();
        }

        updateCount();
    }

    /**
     * Shared callback for ItemPopup updates, collection pickers and menu actions. It enables
     * saving, rebuilds the ids and pushes them into the adapter, so templateAdapter must already
     * exist; onCreate creates it only when templateIds is not null.
     */
    private void refreshList() {
        AppState.enableSaving();

        reloadList();
        templateAdapter.setIds(templateIds);
    }

    /**
     * Every value other than 1 and 2, including an unexpected stored one, falls back to
     * keinesortierung.
     */
    private SortOrder sortOrderFromInt(int sortOrder) {
        switch (sortOrder) {
            case 1:
                return SortOrder.kategoriesortierung;

            case 2:
                return SortOrder.kaufortsortierung;

            default:
                return SortOrder.keinesortierung;
        }
    }

    private int sortOrderToInt(SortOrder sortOrder) {
        switch (sortOrder) {
            case kategoriesortierung:
                return 1;

            case kaufortsortierung:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Flips the mark of each listed row; it is wired to the toggle-marks menu item and removes
     * nothing.
     */
    private void deleteItems() {
        for (int i = 0; i < templateIds.length; i++) {
            Article.repository.toggleMark(templateIds[i]);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the front instead of
     * stacking a new copy. launchingActivity is set so that the coming onStop is not treated as
     * leaving the app.
     */
    private void openActivity(Class targetActivityClass) {
        Intent intent = new Intent(this, targetActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchingActivity = true;
        startActivity(intent);
    }

    /**
     * Sums prices over the first count rows. The amount is 1 when ignoreUnitFactor is set or the
     * raw count is empty, otherwise the parsed count. A price of 0 only increases countNoPrice. A
     * sort value starting with '9' adds to the gross sum, anything else to the net sum. Example:
     * price 2.5, count "3" and sort "9a" add 7.5 to summeBrutto.
     */
    private void showStatistics() {
        float summeNetto = 0;
        float summeBrutto = 0;
        int countNoPrice = 0;
        StringBuilder text = new StringBuilder();

        // Keeps the loop inside templateIds. For the single -1 empty marker, count is already 0,
        // so that id is never read.
        if(count > templateIds.length) {
            count = templateIds.length;
        }

        for(int i = 0; i < count; i++) {
            Article template = new Article(templateIds[i]);
            float amount;

            String countValue = template.getCountRaw();

            if(Vorrat.ignoreUnitFactor || countValue.isEmpty()) {
                amount = 1;
            } else {
                amount = DataTable.parseFloatValue(countValue);
            }

            float price = DataTable.parseFloatValue(template.getPrice());

            if(price == 0) {
                countNoPrice++;
            } else {
                String category = template.getSort();
                if((!category.isEmpty()) && category.charAt(0) == '9') {
                    summeBrutto = summeBrutto + (price * amount);
                } else {
                    summeNetto = summeNetto + (price * amount);
                }
            }
        }

        text.append(getString(ResourceIds2.statisticsCount, ("" + count)));
        text.append("\n<p> <p>\n");
        // Each line is emitted only when its value is non-zero, and the total appears only when
        // both sums exist. unitSuffix is appended to the gross and total lines but not to the net
        // line.
        if(summeNetto != 0) {

            text.append(getString(ResourceIds2.statisticsNet, DataTable.formatFloat(summeNetto)));
            text.append("\n<p> <p>\n");
        }
        if(summeBrutto != 0) {
            text.append(getString(ResourceIds2.statisticsGross, DataTable.formatFloat(summeBrutto)));
            if(!(Vorrat.unitSuffix.isEmpty())) {
                text.append(Vorrat.unitSuffix);
            }
            text.append("\n<p> <p>\n");
        }
        if(summeNetto != 0 && summeBrutto != 0) {
            text.append(getString(ResourceIds2.statisticsTotal, DataTable.formatFloat(summeBrutto + summeNetto)));
            if(!(Vorrat.unitSuffix.isEmpty())) {
                text.append(Vorrat.unitSuffix);
            }
            text.append("\n<p> <p>\n");
        }
        if(countNoPrice != 0) {
            text.append(getString(ResourceIds2.statisticsNoPrice, ("" + countNoPrice)));
            text.append("\n<p> <p>\n");
        }
        HelpDialogFragment.showMessage(this, text.toString());
    }

    /**
     * Does nothing for an empty list. Without VariableStore.active, a list longer than 5 is cut to
     * its first 5 ids, with a toast and analytics event 96. The count field itself is lowered to 5
     * and keeps that value until the next updateCount.
     */
    private void exportList(boolean printer) {
        if (count > 0) {
            launchingActivity = true;
            if (!VariableStore.active && count > 5) {
                count = 5;
                ToastHelper.showTextResFormatted(this, ResourceIds2.limitedTo, "5");
                Analytics.logEvent(96);
                CsvTransfer.exportItemsDetailed(this, getTitle().toString(), Arrays.copyOf(templateIds, count), printer);
            } else {
                CsvTransfer.exportItemsDetailed(this, getTitle().toString(), templateIds, printer);
            }
        }
    }

    /**
     * Help text resource shown by the help menu item; onCreate chooses it together with the title.
     */
    int titleResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme holds for all views inflated afterward.
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        if (TableStore.debug) {
            Logger.debug("aTemplates", "onCreate");
        }

        DisplaySettings.applyDisplaySettings(this);

        // Runs before the sort order is chosen, so a recreated screen keeps its saved order and
        // only a fresh start reads the stored preference.
        restoreState(savedInstanceState);

        if (savedInstanceState == null) {
            if (AppState.sortEnabled) {
                sortOrder = readSortPreference();
            } else {
                sortOrder = SortOrder.keinesortierung;
            }
        }

        // VariableStore.isActive selects the alternative layout; both layouts must provide the
        // views looked up below.
        if (VariableStore.isActive()) {
            setContentView(ResourceIdsOne.activityTemplatesAlt);
        } else {
            setContentView(ResourceIdsOne.activityTemplates);
        }

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar mainToolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(mainToolbar);

        actionBar = getSupportActionBar();

        if ((actionBar != null) && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Every later step dereferences the repository, so the screen closes at once when it is
        // missing.
        if (Article.repository == null) {
            finish();
            return;
        }

        // Select mode records the getMyId of each row that has an id. counter starts at -1 and is
        // raised before each store, so after the loop counter + 1 equals the number stored.
        // Example: 5 ids of which 2 have no id leave counter at 2, which becomes 3, and the array
        // is trimmed to 3 entries.
        if (selectMode) {
            templateIds = Article.getIdsRefreshing(false);

            if (templateIds == null) {
                ToastHelper.showTextRes(this, ResourceIds2.listUnavailable);
                finish();
                return;
            }

            int i;

            templateTitles = new String[templateIds.length];
            int counter = -1;

            for (i = 0; i < templateTitles.length; i++) {
                Article template = new Article(templateIds[i]);

                if (template.hasId()) {
                    counter++;
                    templateTitles[counter] = template.getMyId();
                }
            }

            counter++;

            if (counter < templateTitles.length) {
                templateTitles = Arrays.copyOf(templateTitles, counter);
            }
        }

        // Title priority is showAll, select, category, shop, name, source. This differs from the
        // add button, which looks at name first. With no mode or filter the title stays as it is
        // and only the help text is set.
        if (showAll) {
            setTitle(getString(ResourceIds2.titleAllTemplates));
            titleResId = ResourceIds2.helpAllTemplates;
        } else if (selectMode) {
            setTitle(getString(ResourceIds2.titleSelect));
            titleResId = ResourceIds2.helpSelect;
        } else if (!(categoryFilter.isEmpty())) {
            setTitle(getString(ResourceIds2.titleCategory, categoryFilter));
            titleResId = ResourceIds2.helpCategory;
        } else if (!(shopFilter.isEmpty())) {
            setTitle(getString(ResourceIds2.titleShop, shopFilter));
            titleResId = ResourceIds2.helpShop;
        } else if (!(nameFilter.isEmpty())) {
            setTitle(getString(ResourceIds2.titleName, nameFilter));
            titleResId = ResourceIds2.helpName;
        } else if (!(sourceFilter.isEmpty())) {
            setTitle(getString(ResourceIds2.titleSource, sourceFilter));
            titleResId = ResourceIds2.helpSource;
        } else {
            titleResId = ResourceIds2.helpTemplates;
        }

        FloatingActionButton addTemplateButton = findViewById(ResourceIds.fabAdd);
        // isNewTemplate wins over everything else. Otherwise the button is hidden when a name,
        // category or source filter is set, or in read-only or select mode; a shop filter alone
        // keeps the blank-template action.
        if (isNewTemplate) {
            addTemplateButton.setOnClickListener(createTemplateClickListener());
        } else if (!((nameFilter.isEmpty()) && (categoryFilter.isEmpty()) && (sourceFilter.isEmpty())) || isReadOnly || selectMode) {
            addTemplateButton.hide();
        } else {
            addTemplateButton.setOnClickListener(blankTemplateClickListener());
        }

        View hintView = findViewById(ResourceIds.licenseHint);
        if (hintView != null) {
            hintView.setOnClickListener(view -> LicenseCheck.rejectWithMessage(this, this));
        }

        productManager = new AdHelper(this, AdHelper.Screen.produktID);

        // countLabel has to be looked up before reloadList, because updateCount writes into it.
        countLabel = findViewById(ResourceIds.countText);

        recyclerView = findViewById(ResourceIds.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        reloadList();

        // The adapter and popup callback are attached only when ids exist, and refreshList relies
        // on that adapter.
        if (templateIds != null) {
            ItemPopup.setUpdateListener(this::refreshList);
            templateAdapter = new ItemAdapter2(this, templateIds);
            recyclerView.setAdapter(templateAdapter);
        }
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onRestart");
        }

        // autoSyncStop is set by onStop when it finishes the screen for auto-sync; on return the
        // screen closes unless keepOpen is set.
        if (Vorrat.autoSyncStop && !Vorrat.keepOpen) {
            finish();
        } else {
            if (returnedFromEdit) {
                returnedFromEdit = false;

                // When this screen was opened to create a template under a name filter and an
                // editor reported a row (templateRow >= 0), that row is assigned to the filtered
                // shopping list with the default buy text and an empty sort, then saved and
                // synced. A category filter instead sets the location and copies the template to a
                // product. Both branches can run for the same row.
                if (isNewTemplate && !(nameFilter.isEmpty()) && AppState.templateRow >= 0) {
                    Article template = new Article(AppState.templateRow);
                    template.setShoppingList(nameFilter);
                    template.setBuy(getString(ResourceIds2.buyDefault));
                    template.setSort("");
                    template.save();
                    ProductCopier.syncTempToOwn(template);
                }
                if (isNewTemplate && !(categoryFilter.isEmpty()) && AppState.templateRow >= 0) {
                    Article template = new Article(AppState.templateRow);
                    template.setLocation(categoryFilter);
                    template.save();
                    ProductCopier.tempToProduct(template);
                }
            }
            // The list is rebuilt after any return, because the editor or search screen may have
            // changed rows.
            reloadList();
            templateAdapter.setIds(templateIds);
            AppState.showSaveMessage(this);
        }

        super.onRestart();
    }

    @Override
    public void onStart() {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onStart");
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onResume");
        }
        super.onResume();

        // Coming back to the foreground ends any hand-off, so these flags are reset here before
        // the next stop can be judged.
        launchingActivity = false;
        Vorrat.suppressStop = false;
        savedState = false;
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        productManager.onResume(this);

        // The screen closes when the license check returns true, and that check runs only in the
        // active variant with checkLicense enabled.
        if (VariableStore.isActive() && Vorrat.checkLicense &&
                LicenseCheck.checkAccess(this, this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onPause");
        }
        super.onPause();
        // Saving is started on every pause, so edits are written even if the screen is never
        // stopped.
        SaveTask.startSave(this);
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onStop");
        }

        // suppressStop skips exactly one auto-finish check and is then cleared. Otherwise the
        // screen finishes only when it is not handing off, auto-sync is on, state has been saved
        // and keepOpen is off. autoSyncStop records this for onRestart.
        if (Vorrat.suppressStop) {
            Vorrat.suppressStop = false;
        } else {
            if (!launchingActivity) {
                if (VariableStore.hasAutoSync() && savedState && !Vorrat.keepOpen) {
                    Vorrat.autoSyncStop = true;
                    finish();
                }
            }
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onDestroy" + (isFinishing() ? " (fin)" : ""));
        }
        // Clears the layout template state on every destroy, including recreation after a
        // configuration change.
        LayoutTemplate.reset();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onSaveInstance");
        }

        saveState(outState);
        // Marks the screen as backgrounded with saved state, which onStop needs before it can
        // auto-finish.
        savedState = true;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (TableStore.debug) {
            Logger.debug("aTemplates", "onConfigChanged");
        }
        // Treats the configuration change as a hand-off, so a stop it causes does not trigger the
        // auto-sync finish.
        launchingActivity = true;
        super.onConfigurationChanged(newConfig);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (TableStore.debug) {
                Logger.debug("aTemplates", "restore(Create)");
            }

            // Reads four strings, four booleans and one int in exactly the order saveState writes
            // them; changing one order without the other shifts every later value.
            BundleCursor cursor = new BundleCursor(savedInstanceState);
            categoryFilter = cursor.readString();
            sourceFilter = cursor.readString();
            shopFilter = cursor.readString();
            nameFilter = cursor.readString();
            isReadOnly = cursor.readBoolean();
            showAll = cursor.readBoolean();
            selectMode = cursor.readBoolean();
            isNewTemplate = cursor.readBoolean();
            sortOrder = sortOrderFromInt(cursor.readInt());
        }
    }

    private void saveSortPreference(SortOrder sortOrder) {
        // The order is stored under the "tempsort" key as 0, 1 or 2.
        SharedPrefs.putInt("tempsort", sortOrderToInt(sortOrder));
    }

    private SortOrder readSortPreference() {
        return sortOrderFromInt(SharedPrefs.getInt("tempsort", 0));
    }

    private void saveState(Bundle savedInstanceState) {
        new BundleCursor(savedInstanceState)
                .writeString(categoryFilter)
                .writeString(sourceFilter)
                .writeString(shopFilter)
                .writeString(nameFilter)
                .writeBoolean(isReadOnly)
                .writeBoolean(showAll)
                .writeBoolean(selectMode)
                .writeBoolean(isNewTemplate)
                .writeInt(sortOrderToInt(sortOrder));
    }

    /**
     * Example: [-1] gives 0, [7] gives 1, and an empty array takes the else branch and gives 0.
     */
    private void updateCount() {
        // a single id of -1 marks an empty list
        if (templateIds.length == 1) {
            count = (templateIds[0] == -1) ? 0 : templateIds.length;
        } else {
            count = templateIds.length;
        }
        countLabel.setText("(" + count + ")");
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The visibility rules below apply only when extra menus are not hidden. Filtered export
        // is shown only with a name filter and without read-only mode. Each sort item hides while
        // its order is current. The category and shop sorts also require their related filter to
        // be empty or to have matched a stored set.
        if (!(Vorrat.hideExtraMenus)) {
            if (isReadOnly) {
                MenuItem menuItemSearch = menu.findItem(ResourceIds.menuSearch);
                if (menuItemSearch != null) {
                    menuItemSearch.setVisible(false);
                }

                MenuItem menuItemExportFiltered = menu.findItem(ResourceIds.menuExportFiltered);
                if (menuItemExportFiltered != null) {
                    menuItemExportFiltered.setVisible(false);
                }
            }

            if (nameFilter.isEmpty()) {
                MenuItem menuItemExportFiltered = menu.findItem(ResourceIds.menuExportFiltered);
                if (menuItemExportFiltered != null) {
                    menuItemExportFiltered.setVisible(false);
                }
            }

            if (!(Vorrat.allowGroupAction)) {
                MenuItem menuItemMark = menu.findItem(ResourceIds.menuMark);
                if (menuItemMark != null) {
                    menuItemMark.setVisible(false);
                }
            }

            MenuItem menuItemSortNone = menu.findItem(ResourceIds.menuSortNone);
            if (menuItemSortNone != null) {
                menuItemSortNone.setVisible(sortOrder != SortOrder.keinesortierung);
            }

            MenuItem menuItemSortCategory = menu.findItem(ResourceIds.menuSortCategory);
            if (menuItemSortCategory != null) {
                menuItemSortCategory.setVisible(sortOrder != SortOrder.kategoriesortierung &&
                        (hasSourceFilterMatch || sourceFilter.isEmpty()));
            }

            MenuItem menuItemSortShop = menu.findItem(ResourceIds.menuSortShop);
            if (menuItemSortShop != null) {
                menuItemSortShop.setVisible(
                        sortOrder != SortOrder.kaufortsortierung && (hasShopFilterMatch || shopFilter.isEmpty()));
            }

            MenuHelper.applyMenu(ResourceIdsTwo.templatesMenu, menu);
        }

        // The collection and layout-share items are disabled regardless of hideExtraMenus when no
        // collection exists or layout templates are off.
        if (!(CollectionEntry.hasCollection())) {
            MenuItem menuItemSelect = menu.findItem(ResourceIds.menuCollectionSelect);

            if (menuItemSelect != null) {
                menuItemSelect.setEnabled(false);
            }

            MenuItem menuItemSelectFirst = menu.findItem(ResourceIds.menuCollectionSelectFirst);

            if (menuItemSelectFirst != null) {
                menuItemSelectFirst.setEnabled(false);
            }

            MenuItem menuItemSelectSecond = menu.findItem(ResourceIds.menuCollectionSelectSecond);

            if (menuItemSelectSecond != null) {
                menuItemSelectSecond.setEnabled(false);
            }

            MenuItem menuItemName = menu.findItem(ResourceIds.menuCollectionName);

            if (menuItemName != null) {
                menuItemName.setEnabled(false);
            }
        }

        if (!(LayoutTemplate.isEnabled())) {
            MenuItem menuItemShareLayoutFull = menu.findItem(ResourceIds.menuShareLayoutFull);
            if (menuItemShareLayoutFull != null) {
                menuItemShareLayoutFull.setEnabled(false);
            }

            MenuItem menuItemShareLayoutShort = menu.findItem(ResourceIds.menuShareLayoutShort);
            if (menuItemShareLayoutShort != null) {
                menuItemShareLayoutShort.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIdsTwo.templatesMenu, menu);
        return true;
    }

    /**
     * Ids for menuMark, menuSort, menuExport and menuShare fall through to return true without any
     * action; only unmatched ids reach super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence title = item.getTitle();
            if (title != null) {
                Logger.debug("aTemplates", "menu: " + title.toString());
            }
        }

        int itemId = item.getItemId();
        if (itemId == ResourceIds.menuHelp) {
            HelpDialogFragment.show(this, this.titleResId);
        } else if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == ResourceIds.menuSearch) {
            // Copies the current filters and mode back into AppState after resetState, because the
            // search screen, and any new instance of this screen, reads them from there.
            AppState.resetState();
            AppState.savedShowAll = showAll;
            AppState.searchRequested = true;
            AppState.lastLocation = categoryFilter;
            AppState.pickedCategory = sourceFilter;
            AppState.storeListName = shopFilter;
            AppState.pendingListName = nameFilter;
            openActivity(activity_such_template.class);
        } else if (itemId == ResourceIds.menuExportFiltered) {
            if (!(nameFilter.isEmpty())) {
                launchingActivity = true;
                ExportHelper.exportItems(this, nameFilter, -2, true, false);
            }
        } else if (itemId == ResourceIds.menuStatistics) {
            showStatistics();
        } else if (itemId != ResourceIds.menuMark) {
            // Each bulk mark action rewrites marks on every listed row and then rebuilds the list
            // so the adapter shows the new state.
            if (itemId == ResourceIds.menuMarkAll) {
                setItemsFlagged(true);
                refreshList();
            } else if (itemId == ResourceIds.menuUnmarkAll) {
                setItemsFlagged(false);
                refreshList();
            } else if (itemId == ResourceIds.menuToggleMarks) {
                deleteItems();
                refreshList();
            } else if (itemId == ResourceIds.menuCollection) {
                checkLicense();
            } else if (itemId == ResourceIds.menuCollectionSelect) {
                CollectionEntry.showPicker(countLabel, false, false, this::refreshList);
            } else if (itemId == ResourceIds.menuCollectionSelectFirst) {
                CollectionEntry.showPicker(countLabel, true, false, this::refreshList);
            } else if (itemId == ResourceIds.menuCollectionSelectSecond) {
                CollectionEntry.showPicker(countLabel, false, true, this::refreshList);
            } else if (itemId == ResourceIds.menuCollectionName) {
                CollectionEntry.showNameDialog(getSupportFragmentManager());
            } else if (itemId == ResourceIds.menuSort) {
            } else if (itemId == ResourceIds.menuSortCategory) {
                // Category and shop sorting run only when the feature check passes; the chosen
                // order is persisted before the list is rebuilt.
                if (LicenseCheck.checkFeature(this, ResourceIds3.getResourceId(4))) {
                    sortOrder = SortOrder.kategoriesortierung;
                    saveSortPreference(sortOrder);
                    refreshList();
                }
            } else if (itemId == ResourceIds.menuSortShop) {
                if (LicenseCheck.checkFeature(this, ResourceIds3.getResourceId(4))) {
                    sortOrder = SortOrder.kaufortsortierung;
                    saveSortPreference(sortOrder);
                    refreshList();
                }
            } else if (itemId == ResourceIds.menuSortNone) {
                // Returning to no sort needs no feature check.
                sortOrder = SortOrder.keinesortierung;

                saveSortPreference(sortOrder);
                refreshList();
            } else if (itemId != ResourceIds.menuExport) {
                if (itemId == ResourceIds.menuExportFile) {
                    exportList(false);
                } else if (itemId == ResourceIds.menuExportPrint) {
                    exportList(true);
                } else if (itemId != ResourceIds.menuShare) {
                    // Share variants differ only in their two flags; outside the active variant a
                    // fixed 6 is passed instead of the list count.
                    if (itemId == ResourceIds.menuShareFull) {
                        launchingActivity = true;
                        ExportHelper.exportCollection(this,
                                VariableStore.active ? count : 6, true, false);
                    } else if (itemId == ResourceIds.menuShareShort) {
                        launchingActivity = true;
                        ExportHelper.exportCollection(this,
                                VariableStore.active ? count : 6, false, false);
                    } else if (itemId == ResourceIds.menuShareLayoutFull) {
                        launchingActivity = true;
                        ExportHelper.exportCollection(this,
                                VariableStore.active ? count : 6, true, true);
                    } else if (itemId == ResourceIds.menuShareLayoutShort) {
                        launchingActivity = true;
                        ExportHelper.exportCollection(this,
                                VariableStore.active ? count : 6, false, true);
                    } else {
                        return super.onOptionsItemSelected(item);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onInputConfirmed(androidx.fragment.app.DialogFragment dialog) {
        CollectionEntry.syncName();
    }

    @Override
    public void onInputCanceled(androidx.fragment.app.DialogFragment dialog) {
    }
}
