/*
 * Lists product history entries taken from ServerConfig and lets the user jump to a product's
 * stock list. onCreate reads the ids, closes the screen with a message when there are none, and
 * hands them to a StatisticAdapter. Selecting a row filters the product database by that entry's
 * name and opens the product list if the name matches. ItemPopup's update listener refetches the
 * ids into the adapter through loadIds. When the screen finishes, AppState.historyTable is cleared
 * and dropped.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pantry.AppState;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.ServerConfig;
import app.pantry.TableStore;

public class activity_vorrathistorie extends AppCompatActivity {

    TextView messageView;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    StatisticAdapter adapter;

    int[] ids;

    Context context = this;

    ActionBar actionBar;


    private void loadIds() {
        // Called from ItemPopup's update listener: it enables saving, fetches fresh ids and
        // replaces the adapter's data. It relies on the adapter created in onCreate.
        AppState.enableSaving();
        ids = ServerConfig.fetchIds();
        adapter.setData(ids);
    }

    // launch an activity
    private void launchActivity(Class<?> activityClass) {
        // start intent for the new activity
        Intent intent= new Intent(this, activityClass);
        // Brings an existing instance of the target forward and closes the activities above it,
        // instead of starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("ahist", "onCreate");

        DisplaySettings.applyDisplaySettings(this);

        setContentView(ResourceIdsOne.activityVorrathistorie);

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ids = ServerConfig.getIds();
        // A null list means there is no history, so the screen shows a note and closes before any
        // list view is bound.
        if (ids == null) {
            ToastHelper.showTextRes(this, ResourceIds2.noData);
            finish();
            return;
        }
        String title = getString(ResourceIds2.titleHistory);
        setTitle(title);

        messageView = findViewById(ResourceIds.amount);

        recyclerView = findViewById(ResourceIds.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (ids != null) {

            // The listener reaches the screen only through a weak reference, so it does not keep a
            // closed screen in memory, and it skips reloading once the screen is gone or
            // destroyed.
            final WeakReference<activity_vorrathistorie> screenRef = new WeakReference<>(this);
            ItemPopup.setUpdateListener(() -> {
                activity_vorrathistorie screen = screenRef.get();
                if (screen != null && !screen.isDestroyed())
                    screen.loadIds();
            });

            adapter = new StatisticAdapter(this, ids);
            recyclerView.setAdapter(adapter);
            adapter.setSelectionListener(new StatisticAdapter.SelectionListener() {
                @Override
                public void onItemSelected(int itemIndex) {
                    // Maps the selected row to its ServerConfig entry and uses that entry's name
                    // as the search text.
                    ServerConfig config = new ServerConfig(itemIndex);
                    String artikelName = config.getName();

                    // Selects all rows, then filters column 0 by the name; a true result means the
                    // product is in stock.
                    ProductItem.database.selectAllRows(true);
                    if (ProductItem.database.filterContains(0, artikelName)) {
                        // State is reset before the list flags are set so the reset does not undo
                        // them, and the product list opens sorted by name with the full list
                        // hidden.
                        AppState.resetState();
                        AppState.reloadOnReturn = false;
                        AppState.reopenList = true;
                        AppState.savedShowAll = false;
                        AppState.sortByName = true;
                        launchActivity(activity_produkte.class);
                        return;
                    } else
                        ToastHelper.showTextRes(context, ResourceIds2.notInStock);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResourceIdsTwo.menuVorrathistorie, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if(TableStore.debug)
            Logger.debug("ahist", "onDestroy");
        super.onDestroy();
        // The shared history table is emptied and released only when the screen is really
        // finishing, not when it is recreated.
        if (isFinishing()) {
            AppState.historyTable.clearAll();
            AppState.historyTable = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence text = item.getTitle();
            if (text != null)
                Logger.debug("ahist", "menu: " + text.toString());
        }
        // Handle item selection
        int id = item.getItemId();
        if (id == ResourceIds.menuHelp) {
            HelpDialogFragment.show(this, ResourceIds2.helpHistory);
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (TableStore.debug)
            Logger.debug("ahist", "onPause");
        super.onPause();
    }

    @Override
    public void onRestart() {
        if (TableStore.debug)
            Logger.debug("ahist", "onRestart");
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TableStore.debug)
            Logger.debug("ahist", "onRestoreInstance");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (TableStore.debug)
            Logger.debug("ahist", "onResume");

        super.onResume();

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug)
            Logger.debug("ahist", "onSaveInstance");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (TableStore.debug)
            Logger.debug("ahist", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (TableStore.debug)
            Logger.debug("ahist", "onStop");
        super.onStop();
    }
}
