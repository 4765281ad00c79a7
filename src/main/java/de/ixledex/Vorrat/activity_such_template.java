package de.ixledex.Vorrat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import app.pantry.LocaleHelper;
import app.pantry.TableStore;

/**
 * Result screen of a template search and template picker. After a search with more than 9 hits
 * (AppState.showCountOnly) it shows only the number of hits; the list opens on request and
 * replays the search. Otherwise it lists the templates whose name starts with the typed text,
 * starting from AppState.presetName, and a tap hands the row back in AppState.templateRow.
 * Opened by the search of the template list (AppState.searchRequested) it searches within the
 * rows that list shows, and a tap opens the template.
 */
public class activity_such_template extends AppCompatActivity {

    /** Read before onCreate clears the hand-over values. */
    private final boolean countOnly = AppState.showCountOnly;
    private final boolean withinList = AppState.searchRequested;
    private final String presetName = AppState.presetName;

    EditText nameField;
    TextView countText;
    ItemAdapter2 adapter;
    /** the rows the name is searched in */
    int[] baseRows;

    /**
     * Selects the base rows whose name starts with the typed text, in name order.
     */
    private int[] filterRows() {
        String name = TableStore.sanitize(nameField.getText().toString());
        Article.saveIds(baseRows);
        Article.repository.filterStartsWith(0, name);
        int[] ids = Article.getIds();
        countText.setText(getString(R.string.search_hits, ids[0] < 0 ? 0 : ids.length));
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppState.showCountOnly = false;
        AppState.searchRequested = false;
        AppState.presetName = "";
        // Nothing is handed back until a row is tapped.
        AppState.templateRow = -1;
        if (Article.repository == null) {
            finish();
            return;
        }
        DisplaySettings.applyDisplaySettings(this);
        setContentView(R.layout.such_liste);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        nameField = findViewById(R.id.nameInput);
        countText = findViewById(R.id.countText);
        View showButton = findViewById(R.id.selectButton);
        RecyclerView list = findViewById(R.id.recyclerView);

        if (countOnly) {
            // The search left its hits selected; the list screen replays it through SearchHolder.
            setTitle(R.string.search_title);
            nameField.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
            countText.setText(getString(R.string.search_hits, Article.currentId()));
            showButton.setOnClickListener(view -> {
                Intent intent = new Intent(this, activity_templates.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            });
            return;
        }
        setTitle(withinList ? R.string.search_templates : R.string.search_pick_template);
        showButton.setVisibility(View.GONE);
        if (!withinList)
            Article.repository.selectAllRows(true);
        baseRows = Article.repository.getSelection().clone();
        nameField.setText(presetName);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter2(this, filterRows());
        adapter.setListener((id, longClicked) -> {
            if (withinList) {
                AppState.resetState();
                AppState.templateRow = id;
                startActivity(new Intent(this, activity_template.class));
            } else
                AppState.templateRow = id;
            finish();
        });
        list.setAdapter(adapter);
        nameField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                adapter.setIds(filterRows());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
