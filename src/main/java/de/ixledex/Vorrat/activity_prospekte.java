/*
 * Lets the user pick one of three modes, D, A or C, with radio buttons, lists the shop entries
 * whose column 1 contains that mode letter, and keeps one number per mode in the count field.
 * updateMode does most of the work: it syncs mode with the radio buttons, loads the saved number
 * for that mode into countEdit, reselects and filters ShopEntry.db, and stores the resulting ids
 * in items. refreshList then hands those ids to the adapter. mode and items are static, so they
 * outlive a single activity instance. Values reach ProspektHelper through saveGeoId and
 * setSelectedGeo on mode changes, item clicks and the save button, and the count and ids survive
 * recreation through saveState and restoreState.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.BundleCursor;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import pantry.Ids;
import pantry.Layouts;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import pantry.Menus;
import app.pantry.SaveTask;
import app.pantry.ShopEntry;
import pantry.Strings;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_prospekte extends AppCompatActivity {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ProspectAdapter adapter;
    AdHelper configHelper;
    ActionBar actionBar;
    /**
     * Ids from the last updateMode call. Because the field is static, a new instance sees the
     * previous instance's list until updateMode runs again.
     */
    static int[] items;
    Button saveButton;
    Button applyButton;
    RadioButton dRadio;
    RadioButton aRadio;
    RadioButton cRadio;
    EditText countEdit;
    LinearLayout container;
    /**
     * Current mode letter, "D" at first. An empty string means no mode is chosen yet, which makes
     * updateMode read the mode from the radio buttons.
     */
    private static String mode = "D";

    /**
     * Listener shared by all three radio buttons. The number typed for the old mode is kept
     * through saveGeoId only if it parses to more than zero. Then mode is cleared, so updateMode
     * takes the mode from whichever radio is now checked, loads that mode's number and refilters
     * before refreshList shows the new ids.
     */
    private void onModeChanged(View view, boolean isChecked) {
        String str = mode;
        if (!str.isEmpty()) {
            int value = DataTable.parseInt(countEdit.getText().toString());
            if (value > 0) {
                ProspektHelper.saveGeoId(str, value);
            }
        }
        mode = "";
        ProspektHelper.setSelectedGeo("");
        updateMode(false);
        refreshList();
    }

    /**
     * Pushes the ids last computed by updateMode into the adapter.
     */
    private void refreshList() {
        AppState.enableSaving();
        adapter.updateItems(items);
    }

    private void updateTitle() {
        setTitle(getString(Strings.prospekte_title));
    }

    /**
     * Reads back what saveState wrote, in the same order: first the count text, then the ids
     * string. Reading them in another order would put the ids string into the text field.
     */
    private void restoreState(Bundle icicle) {
        if (icicle != null) {
            if (TableStore.debug) {
                Logger.debug("apro", "restore(Create)");
            }
            BundleCursor bundleCursor = new BundleCursor(icicle);
            this.countEdit.setText(bundleCursor.readString());
            ProspektHelper.setSelectedGeo(this.countEdit.getText().toString());
            ProspektHelper.applyIds(bundleCursor.readString());
        }
    }

    /**
     * Used by the save button: stores the count for the current mode, parsed by
     * DataTable.parseInt, and then the ids. Unlike onModeChanged, it passes the value on even when
     * it is zero or less.
     */
    private void saveCount() {
        ProspektHelper.saveGeoId(mode, DataTable.parseInt(this.countEdit.getText().toString()));
        ProspektHelper.saveIds();
    }

    /**
     * Writes the count text and then the ids string; restoreState must read them in this order.
     */
    private void saveState(Bundle bundle) {
        new BundleCursor(bundle).writeString(countEdit.getText().toString()).writeString(ProspektHelper.idsToString());
    }

    /**
     * Only the apply button passes fromUserClick as true, and only then are the marks cleared
     * after refiltering.
     */
    private void updateMode(boolean fromUserClick) {
        String str = mode;
        // A known letter sets its radio button. An empty or unknown mode is instead taken from the
        // radio buttons, falling back to D and checking it when none is checked.
        switch (str) {
            case "A":
                aRadio.setChecked(true);
                break;
            case "C":
                cRadio.setChecked(true);
                break;
            case "D":
                dRadio.setChecked(true);
                break;
            default:
                // no mode set: take it from the checked radio button
                if (dRadio.isChecked()) {
                    mode = "D";
                    break;
                } else if (aRadio.isChecked()) {
                    mode = "A";
                    break;
                } else if (cRadio.isChecked()) {
                    mode = "C";
                    break;
                } else {
                    dRadio.setChecked(true);
                    mode = "D";
                    break;
                }
        }
        // A saved value of zero or less leaves the field blank. For example, 0 gives "" while 42
        // gives "42".
        int savedId = ProspektHelper.loadGeoId(mode);
        if (savedId > 0) {
            countEdit.setText("" + savedId);
        } else {
            countEdit.setText("");
        }
        // All rows are reselected and then filtered on column 1 by the mode letter; items receives
        // the ids that remain.
        ShopEntry.db.selectAllRows(true);
        ShopEntry.db.filterContains(1, mode);
        items = ShopEntry.getIds();
        if (fromUserClick) {
            ShopEntry.db.clearMarks();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) {
            Logger.debug("apro", "onCreate");
        }
        DisplaySettings.applyDisplaySettings(this);
        if (VariableStore.isActive()) {
            setContentView(Layouts.prospekt_screen);
        } else {
            setContentView(Layouts.prospekt_screen_f);
        }
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        setSupportActionBar((Toolbar) findViewById(Ids.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        this.actionBar = supportActionBar;
        if (supportActionBar != null && Vorrat.showActionBar) {
            supportActionBar.setDisplayShowTitleEnabled(true);
            this.actionBar.setDisplayShowHomeEnabled(false);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.saveButton = findViewById(Ids.button_save);
        this.countEdit = findViewById(Ids.edit_count);
        this.applyButton = findViewById(Ids.button_apply);
        this.dRadio = findViewById(Ids.radio_d);
        this.aRadio = findViewById(Ids.radio_a);
        this.cRadio = findViewById(Ids.radio_c);
        this.container = findViewById(Ids.layout_container);
        updateTitle();
        // On a fresh start the ids are loaded through ProspektHelper. After recreation they come
        // from the saved bundle instead, together with the count text.
        if (savedInstanceState == null) {
            ProspektHelper.loadProspektIds();
        } else {
            restoreState(savedInstanceState);
        }
        TextView licenseTextView = findViewById(Ids.text_license);
        if (licenseTextView != null) {
            activity_prospekte activityProspekte = this;
            licenseTextView.setOnClickListener(v -> LicenseCheck.rejectWithMessage(activityProspekte, activityProspekte));
        }
        this.configHelper = new AdHelper(this, AdHelper.Screen.konfigID);

        // Apply reruns updateMode with fromUserClick true and does not call refreshList.
        applyButton.setOnClickListener(v -> updateMode(true));
        // Save stores the count and ids, then closes the screen. Leaving by the up arrow does not
        // call saveCount.
        saveButton.setOnClickListener(v -> {
            this.saveCount();
            this.finish();
        });
        this.recyclerView = findViewById(Ids.recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Runs before the radio listeners are attached at the end of onCreate, so a setChecked
        // call here cannot trigger onModeChanged and its saving of the count.
        updateMode(false);
        // If updateMode left items null, no adapter and no click listener are set up.
        if (items != null) {
            this.adapter = new ProspectAdapter(this, items);
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.setOnItemClickListener(new ProspectAdapter.ProspectClickListener() {
                @Override
                public void onItemClick(int position) {
                    ShopEntry item = new ShopEntry(position);
                    item.getName();
                    // The selected geo is read from the count field at click time, so an edited
                    // but unsaved value is the one used.
                    ProspektHelper.setSelectedGeo(activity_prospekte.this.countEdit.getText().toString());
                    ProspektHelper.openProspekt(item);
                }
            });
        }
        this.dRadio.setOnCheckedChangeListener(this::onModeChanged);
        this.aRadio.setOnCheckedChangeListener(this::onModeChanged);
        this.cRadio.setOnCheckedChangeListener(this::onModeChanged);
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) {
            Logger.debug("apro", "onDestroy" + (isFinishing() ? " (fin)" : ""));
        }
        // isFinishing is false when the activity is only recreated, for example after rotation.
        // ProspektHelper is therefore reset only when the screen really closes.
        if (isFinishing()) {
            ProspektHelper.reset();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence text = item.getTitle();
            if (text != null) {
                Logger.debug("apro", "menu: " + text.toString());
            }
        }
        // Only the up arrow enabled in onCreate is handled here; every other item goes to the
        // superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("apro", "onPause");
        }
        super.onPause();
        // A save is started both here and in onStop.
        SaveTask.startSave(this);
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) {
            Logger.debug("apro", "onRestart");
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("apro", "onResume");
        }
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        this.configHelper.onResume(this);
        // The screen closes when VariableStore is active, license checking is enabled and
        // LicenseCheck.checkAccess returns true.
        if (VariableStore.isActive() && Vorrat.checkLicense && LicenseCheck.checkAccess(this, this)) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (TableStore.debug) {
            Logger.debug("apro", "onSaveInstance");
        }
        // Stores the count text and ids so that restoreState can rebuild them after recreation.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {
            Logger.debug("apro", "onStop");
        }
        SaveTask.startSave(this);
        super.onStop();
    }
}
