/*
 * Shows the templates on one shopping list as a counted list. onCreate takes the list name from
 * the saved state if there is one, otherwise from AppState, and builds the views. reloadList then
 * narrows Article.repository to that list, sorts it by the list's category order, and passes the
 * resulting ids to the count label and the adapter. The same reloadList runs again after a popup
 * action, through the ItemPopup update listener, and on every return to the screen. Leaving the
 * screen starts a save.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.DataStoreFacade;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.SaveTask;
import app.pantry.TableStore;

/**
 * Contents of one shopping list: the templates on the list AppState.pendingListName, in the
 * category order stored for that list (activity_katreihenfolge), categories without a place in it
 * after the others. A tap opens the row's actions (ItemPopup).
 */
public class activity_eklisteninhalt extends AppCompatActivity {
    /**
     * Read once, when the activity is constructed; onCreate replaces it with the saved value so a
     * recreated screen keeps its list.
     */
    private String listName = AppState.pendingListName;
    ItemAdapter2 adapter;
    TextView countLabel;
    int[] ids;

    /**
     * The sort key is the category's place in the list's order (four digits, 9999 for none),
     * then the category and the name.
     */
    private void reloadList() {
        AppState.enableSaving();
        // May be null, so the loop below checks for null before each step.
        final String[] order = new DataStoreFacade(listName).listValues();
        Article.repository.selectAllRows(true);
        // Keeps only the rows whose field 11 matches this list's name.
        Article.repository.filterMatches(11, listName);
        Article.repository.sortAll(row -> {
            Article template = new Article(row);
            String category = template.getCategory();
            int place = 9999;
            for (int i = 0; order != null && i < order.length; i++) {
                // The comparison ignores case, and the first match wins, so a category listed
                // twice takes its earlier place.
                if (order[i].equalsIgnoreCase(category)) {
                    place = i;
                    break;
                }
            }
            // Zero padding makes text order follow the numeric order: index 2 with category Obst
            // gives "0002;Obst;Äpfel", which sorts before "0010;…". An unlisted category gives
            // "9999;…" and goes last.
            return String.format(java.util.Locale.ROOT, "%04d", place) + ";" + category + ";" + template.getName();
        });
        ids = Article.getIdsRefreshing(false);
        // The code treats a single id of -1 as an empty selection, so the count shown is 0 rather
        // than 1.
        int count = (ids.length == 1 && ids[0] == -1) ? 0 : ids.length;
        countLabel.setText("(" + count + ")");
        // Null on the first call from onCreate; that call only fills ids, which the adapter is
        // then built from.
        if (adapter != null) adapter.setIds(ids);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("aEKInhalt", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        if (savedInstanceState != null) listName = savedInstanceState.getString("list", listName);
        setContentView(R.layout.activity_eklisteninhalt);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Without the repository or a list name there is nothing to show, so the screen closes
        // before any views are used.
        if (Article.repository == null || listName == null) {
            finish();
            return;
        }
        setTitle(listName);
        // Must be set before reloadList, which writes the count into it.
        countLabel = findViewById(R.id.countText);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reloadList();
        adapter = new ItemAdapter2(this, ids);
        recyclerView.setAdapter(adapter);
        ItemPopup.setUpdateListener(this::reloadList);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Registers the listener again on return, so that popups opened from here refresh this
        // list.
        ItemPopup.setUpdateListener(this::reloadList);
        reloadList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("list", listName);
    }

    @Override
    public void onPause() {
        super.onPause();
        SaveTask.startSave(this);
    }
}
