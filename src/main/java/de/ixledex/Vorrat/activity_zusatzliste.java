/*
 * Edits a single named list of strings kept in a DataStore. onCreate loads the list named
 * listName, shows one input row per stored value plus ten blank rows, and the floating button
 * appends ten more rows. Edits mark the screen changed and disable saving through AppState. If the
 * screen is changed, the save button clears the store, re-adds each non-empty row in view order
 * and flushes. Only listName and changed go through the instance-state bundle; row text is rebuilt
 * from the store.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.DataStore;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.TableStore;

public class activity_zusatzliste extends AppCompatActivity {
    /**
     * Holds one inflated RelativeLayout per row, and collectItems reads each child with that cast.
     */
    LinearLayout container;
    DataStore listStore;
    LayoutInflater inflater;
    private String listName;
    /**
     * Holds the stored entries, or null when the list has no data yet.
     */
    String[] values;
    TextView titleView;
    boolean changed;
    private final TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            AppState.disableSaving();
            changed = true;
        }
    };

    public activity_zusatzliste() {
        listName = AppState.defaultListName;
        changed = false;
    }

    /**
     * Replaces the whole list with the non-empty rows in screen order, and always returns true.
     * For example, rows "a", "" and "b" leave the store holding "a" and "b".
     */
    private boolean collectItems() {
        listStore.clear();

        for(int i = 0; i < container.getChildCount(); ++i) {
            RelativeLayout row = (RelativeLayout)container.getChildAt(i);
            EditText input = row.findViewById(ResourceIds.rowInput);
            String value = TableStore.sanitize(input.getText().toString());
            if (!value.isEmpty()) {
                listStore.add(value);
            }
        }

        return true;
    }

    /**
     * Adds one row per stored value, then ten blank rows; three values give 13 rows. Setting the
     * text fires the watcher, so this marks the screen changed until onCreate resets the flag.
     */
    private void fillRows() {
        int inputCount = this.values != null ? this.values.length : 0;

        int i;
        for(i = 0; i < inputCount; ++i) {
            EditText input = this.addRow();
            input.setText(this.values[i]);
        }

        for(i = 0; i < 10; ++i) {
            this.addRow();
        }

    }

    private EditText addRow() {
        // The row is inflated with a null parent and then added to the container directly.
        RelativeLayout row = (RelativeLayout)this.inflater.inflate(ResourceIdsOne.additionalListRow, null);
        EditText input = row.findViewById(ResourceIds.rowInput);
        this.container.addView(row);
        input.setHint("");
        input.addTextChangedListener(this.textWatcher);
        return input;
    }

    private void setScreenTitle(String title) {
        this.setTitle(title);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (TableStore.debug) {
                Logger.debug("aZusList", "restoreVar");
            }

            BundleCursor cursor = new BundleCursor(savedInstanceState);
            // The bundle holds listName first and changed second, matching the order saveState
            // writes.
            this.listName = cursor.readString();
            this.changed = cursor.readBoolean();
        }
    }

    private void saveState(Bundle outState) {
        BundleCursor cursor = new BundleCursor(outState);
        cursor.writeString(this.listName).writeBoolean(this.changed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) {
            Logger.debug("aZusList", "onCreate");
        }
        DisplaySettings.applyDisplaySettings(this);
        // Restoring happens before the DataStore is opened, so a recreated screen reopens the same
        // list name.
        this.restoreState(savedInstanceState);
        this.setContentView(ResourceIdsOne.activityAdditionalList);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        this.setSupportActionBar((Toolbar)this.findViewById(ResourceIds.toolbar));
        ActionBar appbar = this.getSupportActionBar();
        if (appbar != null && Vorrat.showActionBar) {
            appbar.setDisplayShowTitleEnabled(true);
            appbar.setDisplayShowHomeEnabled(false);
            appbar.setDisplayHomeAsUpEnabled(true);
        }

        // Without a database the activity closes, although the content view has already been set.
        if (DataStore.database == null) {
            this.finish();
        } else {
            this.listStore = new DataStore(this.listName);
            // A list without data falls back to a new DataStore row that is given this list's name,
            // and starts with only empty rows.
            if (!this.listStore.hasData()) {
                this.listStore = new DataStore();
                this.listStore.setName(this.listName);
                this.values = null;
            } else {
                // Only the list named "Einheiten" takes its sort flag from Vorrat.sortUnits; every
                // other list passes true.
                boolean sort = this.listName.equals("Einheiten") ? Vorrat.sortUnits : true;
                this.values = this.listStore.list(sort);
            }

            this.container = this.findViewById(ResourceIds.listContainer);
            this.inflater = this.getLayoutInflater();
            Button saveButton = this.findViewById(ResourceIds.saveButton);
            this.titleView = this.findViewById(ResourceIds.listTitle);
            this.titleView.setText(this.listName);
            this.setScreenTitle(this.listName);
            FloatingActionButton fab = this.findViewById(ResourceIds.addRowsButton);
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for(int i = 0; i < 10; ++i) {
                        activity_zusatzliste.this.addRow();
                    }
                }
            });
            this.fillRows();
            saveButton.setOnClickListener((v) -> {
                // An unchanged list closes without clearing or flushing the store.
                if(!this.changed) {
                    this.finish();
                } else {
                    if(this.collectItems()) {
                        this.listStore.flush();
                        AppState.enableSaving();
                        this.finish();
                    }
                }
            });
            // This runs after fillRows, so text set during setup does not count as an edit.
            this.changed = false;
            AppState.enableSaving();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(ResourceIdsTwo.additionalMenu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence title = item.getTitle();
            if (title != null) {
                Logger.debug("aZusList", "menu: " + title.toString());
            }
        }

        int id = item.getItemId();
        // The up arrow closes the screen without writing the rows.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("aZusList", "onPause");
        }

        super.onPause();
        AppState.showSaveMessage(this);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This runs after onCreate has reset changed, so it brings back the bundle's flag. Super is
     * not called, so the views' saved text is not put back.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (TableStore.debug) {
            Logger.debug("aZusList", "onRestoreInstance");
        }

        this.restoreState(savedInstanceState);
    }

    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("aZusList", "onResume");
        }

        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug) {
            Logger.debug("aZusList", "onSaveInstance");
        }

        // This stores the list name and flag before super adds its own state.
        this.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
