/*
 * Lists purchase records by id in a RecyclerView and lets the user jump from one of them to the
 * templates screen, filtered by its name. onCreate loads the ids and closes at once with a message
 * when there are none. Otherwise it shows their count, registers refreshData with ItemPopup so the
 * list can reload sorted ids, and wires the adapter's selection listener. Selecting an entry
 * filters Article.repository by a name prefix, sets AppState flags and opens the templates screen
 * with FLAG_ACTIVITY_CLEAR_TOP. The help menu item shows a help dialog, and the up arrow closes
 * the screen.
 */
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

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import pantry.Ids;
import pantry.Layouts;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import pantry.Menus;
import app.pantry.PurchaseRecord;
import app.pantry.SaveTask;
import pantry.Strings;
import app.pantry.TableStore;

public class activity_statistik extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    StatistikAdapter adapter;
    ActionBar actionBar;
    int[] counts;
    TextView countView;

    /**
     * Callback for ItemPopup: reloads the ids through loadSortedIds and replaces the adapter's
     * ids. The count text set in onCreate is left as it was.
     */
    private void refreshData() {
        AppState.enableSaving();
        counts = PurchaseRecord.loadSortedIds();
        adapter.setIds(counts);
    }

    /**
     * Used by the selection listener to open the templates screen.
     */
    private void openActivity(Class<?> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        // clear activities above the target
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onCreate");
        }
        DisplaySettings.applyDisplaySettings(this);
        setContentView(Layouts.statistik_screen);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        setSupportActionBar((Toolbar) findViewById(Ids.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        this.actionBar = supportActionBar;
        if (supportActionBar != null && Vorrat.showActionBar) {
            supportActionBar.setDisplayShowTitleEnabled(true);
            this.actionBar.setDisplayShowHomeEnabled(false);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A null result means there is nothing to show: a toast appears and the activity finishes,
        // returning before any list view is looked up.
        this.counts = PurchaseRecord.loadIds();
        if (this.counts == null) {
            ToastHelper.showTextRes(this, Strings.no_counts);
            finish();
            return;
        }
        setTitle(getString(Strings.statistic_name));
        this.countView = findViewById(Ids.text_count);
        this.recyclerView = findViewById(Ids.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.counts != null) {
            // a single -1 entry means no data
            this.countView.setText("(" + ((this.counts.length != 1 || this.counts[0] != -1) ? this.counts.length : 0) + ")");
            ItemPopup.setUpdateListener(this::refreshData);
            this.adapter = new StatistikAdapter(this, this.counts);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.setListener(new StatistikAdapter.OnStatistikSelectedListener() {
                @Override
                public void onSelected(int id) {
                    // Names longer than 16 characters are cut to their first 15, so a 20-character
                    // name gives a 15-character prefix, while a name of exactly 16 stays whole.
                    // The repository is then narrowed to articles whose column 0 starts with that
                    // text.
                    String pName = new PurchaseRecord(id).getName();
                    String shortName = pName.length() > 16 ? pName.substring(0, 15) : pName;
                    Article.repository.selectAllRows(true);
                    Article.repository.filterStartsWith(0, shortName);
                    // The flags are set after resetState and before openActivity, so they are
                    // already in place when the templates screen starts.
                    AppState.resetState();
                    AppState.reloadOnReturn = false;
                    AppState.fromStatistics = true;
                    AppState.savedShowAll = false;
                    AppState.reopenList = true;
                    activity_statistik.this.openActivity(activity_templates.class);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the statistic menu, whose help item onOptionsItemSelected handles.
        getMenuInflater().inflate(Menus.statistic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onDestroy");
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence text = item.getTitle();
            if (text != null) {
                Logger.debug("aStatistik", "menu: " + text.toString());
            }
        }
        int itemId = item.getItemId();
        // The help item shows the statistics help text, the up arrow closes the screen, and any
        // other item goes to the superclass.
        if (itemId == Ids.menu_help) {
            HelpDialogFragment.show(this, Strings.help_statistic);
            return true;
        }
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onPause");
        }
        super.onPause();
        // Starts a save when the screen is left; onStop here only logs.
        SaveTask.startSave(this);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onRestart");
        }
        // Calls AppState.showSaveMessage each time the stopped screen comes back, before
        // super.onRestart.
        AppState.showSaveMessage(this);
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onRestoreInstance");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onResume");
        }
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onSaveInstance");
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onStart");
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {
            Logger.debug("aStatistik", "onStop");
        }
        super.onStop();
    }
}
