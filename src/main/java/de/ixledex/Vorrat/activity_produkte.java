package de.ixledex.Vorrat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.pantry.AppState;
import app.pantry.CsvTransfer;
import app.pantry.DisplaySettings;
import app.pantry.DuplicateMerger;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.ItemStore;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ProductItem;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.TableStore;

/**
 * The stock list: all stock items, or those of the filter that the calling screen put into
 * AppState before starting it (a storage place, a shop, a product name), or the selection the
 * caller prepared in ProductItem.database (search result, history entry, barcode hits). A tap on a
 * row opens its popup (ItemPopup), the add button a new stock item.
 */
public class activity_produkte extends AppCompatActivity {

    RecyclerView recyclerView;
    ActionBar actionBar;
    AdHelper productsHelper;
    TextView countLabel;
    ItemAdapter itemAdapter;
    int[] productIds;
    /** ids of the rows the caller selected, to select them again when no search can be replayed */
    String[] selectedIds;

    /**
     * Taken from AppState when the object is built, before another screen can change them; a
     * recreated screen reads them from its bundle.
     */
    String locationFilter = AppState.lastLocation;
    String storeFilter = AppState.storeListName;
    String nameFilter = AppState.productName;
    boolean selectMode = AppState.reopenList;

    private void openActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The selected rows sorted by name. The sum view (Vorrat.showTotals) merges entries of the same name,
     * except in the list of one product's entries.
     */
    private int[] sortedIds() {
        if (Vorrat.showTotals && nameFilter.isEmpty())
            return DuplicateMerger.mergeDuplicates();
        return ProductItem.getCounts();
    }

    /** Selects the rows to show again, after they may have changed. */
    private int[] loadIds() {
        if (selectMode) {
            // The caller's search runs again, so rows changed meanwhile are found as the caller
            // would find them; without one the rows selected at the start are selected again.
            if (!SearchHolder.runSearch())
                ProductItem.matchesValues(2, selectedIds);
        } else {
            ProductItem.database.selectAllRows(true);
            if (!locationFilter.isEmpty()) {
                // a storage place with sub-places shows the products of all of them
                ItemStore place = new ItemStore(locationFilter);
                if (place.isStored() && place.getCellCount() > 0)
                    ProductItem.database.filterInSet(5, locationFilter, place.getValues());
                else
                    ProductItem.database.filterMatches(5, locationFilter);
            }
            if (!storeFilter.isEmpty()) {
                SecondaryStore shop = new SecondaryStore(storeFilter);
                if (shop.isStored() && shop.size() > 0)
                    ProductItem.database.filterInSet(8, storeFilter, shop.getNames());
                else
                    ProductItem.database.filterMatches(8, storeFilter);
            }
            if (!nameFilter.isEmpty())
                ProductItem.database.filterMatches(0, nameFilter);
        }
        return sortedIds();
    }

    private void refreshList() {
        AppState.enableSaving();
        productIds = loadIds();
        itemAdapter.updateItems(productIds);
        updateCount();
    }

    private void updateCount() {
        // a single id of -1 marks an empty list
        int count = (productIds.length == 1 && productIds[0] == -1) ? 0 : productIds.length;
        countLabel.setText("(" + count + ")");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("aProdukte", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        if (savedInstanceState != null) {
            locationFilter = savedInstanceState.getString("location", "");
            storeFilter = savedInstanceState.getString("store", "");
            nameFilter = savedInstanceState.getString("name", "");
            selectMode = savedInstanceState.getBoolean("select");
            selectedIds = savedInstanceState.getStringArray("ids");
        }
        setContentView(R.layout.activity_produkte);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without the stock table nothing can be listed.
        if (ProductItem.database == null) {
            finish();
            return;
        }
        // The selection the caller prepared is shown as it is; its ids are kept for onRestart.
        if (selectMode && selectedIds == null) {
            productIds = ProductItem.getCounts();
            int count = (productIds.length == 1 && productIds[0] == -1) ? 0 : productIds.length;
            selectedIds = new String[count];
            for (int i = 0; i < count; i++)
                selectedIds[i] = new ProductItem(productIds[i]).getIdString();
            productIds = sortedIds();
        } else
            productIds = loadIds();
        if (!locationFilter.isEmpty())
            setTitle(getString(R.string.titleProductsOf, locationFilter));
        else if (!storeFilter.isEmpty())
            setTitle(getString(R.string.titleProductsOf, storeFilter));
        else if (!nameFilter.isEmpty())
            setTitle(getString(R.string.titleProductsOf, nameFilter));
        else
            setTitle(getString(R.string.titleProducts));

        // A new stock item starts in the storage place this list shows.
        FloatingActionButton addButton = findViewById(R.id.fabAdd);
        addButton.setOnClickListener(view -> {
            AppState.resetState();
            AppState.lastLocation = locationFilter;
            openActivity(activity_produkt.class);
        });
        productsHelper = new AdHelper(this, AdHelper.Screen.alleVorraeteID);
        countLabel = findViewById(R.id.countText);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter = new ItemAdapter(this, productIds);
        recyclerView.setAdapter(itemAdapter);
        updateCount();
        ItemPopup.setUpdateListener(this::refreshList);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) Logger.debug("aProdukte", "onRestart");
        super.onRestart();
        // The popup of another list may have taken the update listener meanwhile.
        ItemPopup.setUpdateListener(this::refreshList);
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        productsHelper.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SaveTask.startSave(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("location", locationFilter);
        outState.putString("store", storeFilter);
        outState.putString("name", nameFilter);
        outState.putBoolean("select", selectMode);
        outState.putStringArray("ids", selectedIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_produkte, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuHelp) {
            HelpDialogFragment.show(this, R.string.helpProducts);
            return true;
        } else if (id == R.id.menuExportFile) {
            // the shown items as a CSV file, as the template list exports its templates
            if (productIds.length > 0 && productIds[0] != -1)
                CsvTransfer.exportBookings(this, getTitle().toString(), productIds, false);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
