/*
 * Lets the user choose which entries of one app menu are shown, with one switch per entry. The
 * menu index and its hidden-entry bit mask live in static fields, loaded from MenuHelper only on a
 * fresh start, so they outlive recreation of the screen. restoreSwitches turns the mask into
 * switch states and saveSwitchMask turns the switches back into a mask and stores it. Reset only
 * changes the mask in memory; nothing is stored until the save button is pressed.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.MenuHelper;
import app.pantry.SaveTask;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_menues extends AppCompatActivity {

    /**
     * Static so the value outlives recreation; onCreate reloads it only when there is no saved
     * state.
     */
    private static int menuId; // Menünummer

    /**
     * Bit i set means item i is hidden; e.g. mask 5 (binary 101) hides items 0 and 2.
     */
    private static int switchMask; // bitweise Sichtbarkeit

    Switch[] switches;

    RelativeLayout itemLayout;

    Button resetButton;
    Button saveButton;

    LinearLayout switchContainer;

    String[] itemNames;
    ActionBar actionBar;
    AdHelper configLoader;

    /**
     * Inflates one row per item name into the container and returns false when MenuHelper has no
     * names, which makes onCreate close the screen. itemLayout ends up holding only the last row.
     */
    private boolean buildSwitches() {

        itemNames = MenuHelper.getItemNames(menuId);;
        if (itemNames == null) {
            return false;
        }

        LayoutInflater inflater = this.getLayoutInflater();

        switches = new Switch[itemNames.length];
        for (int i = 0; i < itemNames.length; i++) {
            itemLayout = (RelativeLayout) inflater.inflate(R.layout.list_menues, null);
            switches[i] = itemLayout.findViewById(R.id.switchItem);
            // Automatic state saving is off, so after recreation the switch states come only from
            // switchMask.
            switches[i].setSaveEnabled(false);
            switches[i].setText(itemNames[i]);
            switchContainer.addView(itemLayout);
        }
        return true;
    }

    private void applyTitleFor(String name) {
        String title = this.getString(R.string.menu_setup_title, name);
        this.setTitle(title);
    }

    /**
     * Builds the mask from zero: every unchecked switch sets its bit. An int holds 32 bits, and
     * Java reduces a shift count modulo 32.
     */
    private void saveSwitchMask() {
        switchMask = 0;
        for (int i = 0; i < switches.length; i++) {
            if (!switches[i].isChecked()) {
                int bitmask = 1 << i;
                switchMask = switchMask | bitmask;
            }
        }

        MenuHelper.storeSwitchMask(menuId, switchMask);
    }

    /**
     * Inverse of saveSwitchMask: a clear bit gives a checked, visible switch.
     */
    private void restoreSwitches() {
        for (int i = 0; i < switches.length; i++) {
            boolean checked = (switchMask & (1 << i)) == 0;
            switches[i].setChecked(checked);
        }
    }

    // Button Funktionen ----------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LocaleHelper.applyTheme(this);

        super.onCreate(savedInstanceState);

        // Only a fresh start reads the selected menu and its stored mask; on recreation the static
        // values, including an unsaved reset, are kept.
        if (savedInstanceState == null) {
            menuId = AppState.selectedIndex;
            switchMask = MenuHelper.loadSwitchMask(menuId);
        }

        if (TableStore.debug) {
            Logger.debug("setmn", "onCreate");
        }

        DisplaySettings.applyDisplaySettings(this);

        // The layout depends on whether VariableStore is active.
        if (VariableStore.isActive()) {
            this.setContentView(R.layout.activity_menues);
        } else {
            this.setContentView(R.layout.activity_menues_pro);
        }

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if ((actionBar != null) & Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        saveButton        = this.findViewById(R.id.buttonOK);
        resetButton       = this.findViewById(R.id.buttonReset);
        switchContainer   = this.findViewById(R.id.itemListContainer);

        // The switches must exist before the title and restoreSwitches use them.
        if (!buildSwitches()) {
            finish();
            return;
        }

        String menu = MenuHelper.getMenuTitle(menuId);
        applyTitleFor(menu);

        this.restoreSwitches();

        TextView adLabel = this.findViewById(R.id.ad);
        // The ad label may be absent from the inflated layout, so it is checked for null.
        if (adLabel != null) {
          adLabel.setOnClickListener(v -> {
            LicenseCheck.rejectWithMessage(this, this);
          });
        }

        configLoader = new AdHelper(this, AdHelper.Screen.konfigID);

        // =============================================
        // Listeners

        activity_menues activity = this;

        resetButton.setOnClickListener(v -> {

            // Clears only the in-memory mask; it is stored when save is pressed.
            switchMask = 0; // alles sichtbar

            activity.restoreSwitches();
        });

        // =============================================

        saveButton.setOnClickListener(v -> {
            // The mask is stored before the screen closes.
            activity.saveSwitchMask();
            activity.finish();
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_menues, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (TableStore.debug) {
            String id = "";
            CharSequence str = item.getTitle();

            if (str != null) {
                id = str.toString();
                Logger.debug("setmn", "menu: " + id);
            }
        }

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {
            Logger.debug("setmn", "onStop");
        }
        // A save is started on both stop and pause.
        SaveTask.startSave(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("setmn", "onPause");
        }
        super.onPause();

        SaveTask.startSave(this);

        // The consent dialog is shown on every pause.
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) {
            Logger.debug("setmn", "onRestart");
        }
        super.onRestart();

    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("setmn", "onResume");
        }

        super.onResume();

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        // The ad helper is resumed with the screen.
        configLoader.onResume(this);

        // The license check runs only when VariableStore is active and checkLicense is set; a true
        // result closes the screen.
        if (VariableStore.isActive()) {
          if (Vorrat.checkLicense) {
              if (LicenseCheck.checkAccess(this, this)) {
                  finish();
              }
          }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        boolean b = super.onPrepareOptionsMenu(menu);
        return b;
    }

}
