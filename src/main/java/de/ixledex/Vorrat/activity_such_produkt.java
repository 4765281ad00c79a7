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
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LocaleHelper;
import app.pantry.ProductItem;
import app.pantry.TableStore;

/**
 * Result screen of a stock search and stock picker. After a search with more than 9 hits
 * (AppState.showCountOnly) it shows only the number of hits; the list opens on request and
 * replays the search. Otherwise it lists the stock items whose name starts with the typed text,
 * starting from AppState.presetName; a tap hands the row back in AppState.lastProductId.
 */
public class activity_such_produkt extends AppCompatActivity {

    /** Read before onCreate clears the hand-over values. */
    private final boolean countOnly = AppState.showCountOnly;
    private final String presetName = AppState.presetName;

    EditText nameField;
    TextView countText;
    ItemAdapter adapter;

    /**
     * Selects the rows whose name starts with the typed text, in name order.
     */
    private int[] filterRows() {
        String name = TableStore.sanitize(nameField.getText().toString());
        ProductItem.database.selectAllRows(true);
        if (!name.isEmpty())
            ProductItem.database.filterStartsWith(0, name);
        int[] ids = ProductItem.getCounts();
        countText.setText(getString(R.string.search_hits, ProductItem.getCountTotal()));
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        AppState.showCountOnly = false;
        AppState.presetName = "";
        // Nothing is handed back until a row is tapped.
        AppState.lastProductId = -1;
        if (ProductItem.database == null) {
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
            countText.setText(getString(R.string.search_hits, ProductItem.getCountTotal()));
            showButton.setOnClickListener(view -> {
                Intent intent = new Intent(this, activity_produkte.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            });
            return;
        }
        setTitle(R.string.search_pick_product);
        showButton.setVisibility(View.GONE);
        nameField.setText(presetName);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter(this, filterRows());
        adapter.setItemClickListener((id, longClick) -> {
            AppState.lastProductId = id;
            finish();
        });
        list.setAdapter(adapter);
        nameField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                adapter.updateItems(filterRows());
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
