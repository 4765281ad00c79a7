/*
 * A settings screen that turns a set of switches into a bitmask saying which start buttons are
 * shown. setupSwitches fills the switches array from layout ids and labels and hides any switch
 * that gets no label. applyMask then copies the current Vorrat.switchMask into the switches, and
 * the All and Default buttons call applyMask with fixed masks. Only the save button writes back:
 * saveSwitches rebuilds Vorrat.switchMask from the checked switches and stores it in shared
 * preferences under "startBut". Closing by the up arrow keeps the old mask.
 */
package de.ixledex.Vorrat;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.AdPersonalization;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import pantry.Ids;
import pantry.Layouts;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import pantry.Menus;
import app.pantry.SaveTask;
import app.pantry.SharedPrefs;
import pantry.Strings;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_startbuttons extends AppCompatActivity {
    /**
     * Lets the user choose which start buttons are shown.
     * Switch number n stands for bit (n - 1) of the stored mask.
     */
    Switch[] switches = new Switch[18];

    Button saveButton;
    Button defaultButton;
    Button allButton;
    AdHelper configHelper;
    ActionBar actionBar;

    /**
     * Fills slot number of switches. A missing view or a label resource of 0 leaves the slot null,
     * and a found view with label 0 is also hidden. Both mask loops skip null slots.
     */
    private void setupSwitch(int number, int idRes, int textRes) {
        Switch v;
        v = findViewById(idRes);
        if (v != null) {
            if (textRes == 0) {
                v.setVisibility(View.GONE);
                v = null;
            } else {
                v.setText(textRes);
                // the tag holds the switch number
                v.setTag(number);
            }
        }
        switches[number] = v;
    }

    /**
     * Slot 0 is never filled, and slot 17 stays null because only numbers 1 to 16 are set up.
     * Switch 15 appears only when Vorrat.showExtraSwitch is on, and switch 16 never appears.
     */
    private void setupSwitches() {
        setupSwitch(1, Ids.btn_Switch01, Strings.label_switch01);
        setupSwitch(2, Ids.btn_Switch02, Strings.label_switch02);
        setupSwitch(3, Ids.btn_Switch03, Strings.label_switch03);
        setupSwitch(4, Ids.btn_Switch04, Strings.label_switch04);
        setupSwitch(5, Ids.btn_Switch05, Strings.label_switch05);
        setupSwitch(6, Ids.btn_Switch06, Strings.label_switch06);
        setupSwitch(7, Ids.btn_Switch07, Strings.label_switch07);
        setupSwitch(8, Ids.btn_Switch08, Strings.label_switch08);
        setupSwitch(9, Ids.btn_Switch09, Strings.label_switch09);
        setupSwitch(10, Ids.btn_Switch10, Strings.label_switch10);
        setupSwitch(11, Ids.btn_Switch11, Strings.label_switch11);
        setupSwitch(12, Ids.btn_Switch12, Strings.label_switch12);
        setupSwitch(13, Ids.btn_Switch13, Strings.label_switch13);
        setupSwitch(14, Ids.btn_Switch14, Strings.label_switch14);
        setupSwitch(15, Ids.btn_Switch15, Vorrat.showExtraSwitch ? Strings.label_switch15 : 0);
        setupSwitch(16, Ids.btn_Switch16, 0);

        // switch 7 is always hidden
        switches[7].setVisibility(View.GONE);
        // Clearing the slot makes both mask loops skip switch 7, so its bit 6 (value 64) is never
        // set on save and never shown.
        switches[7] = null;
    }

    /**
     * Stores the checked switches as bitmask.
     */
    private void saveSwitches() {
        // Starting from 0 means every hidden or unchecked switch ends with its bit cleared,
        // whatever the old mask held.
        Vorrat.switchMask = 0;
        for (int nr = 1; nr < switches.length; ++nr) {
            Switch v = switches[nr];
            if ((v != null) && v.isChecked()) {
                // For example, switches 1, 2 and 3 checked give 1 + 2 + 4 = 7.
                Vorrat.switchMask |= 1L << (nr - 1);
            }
        }
        SharedPrefs.putLong("startBut", Vorrat.switchMask);
    }

    /**
     * Checks each present switch whose bit is set and unchecks the others, without touching
     * Vorrat.switchMask. For example, mask 5 checks switches 1 and 3.
     */
    private void applyMask(final long mask) {
        // values from bitmask to switches
        for (int nr = 1; nr < switches.length; ++nr) {
            Switch v = switches[nr];
            if (v != null) {
                v.setChecked((mask & (1L << (nr - 1))) != 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) {
            Logger.debug("setsb", "onCreate");
        }
        DisplaySettings.applyDisplaySettings(this);
        if (VariableStore.isActive()) {
            setContentView(Layouts.settings_screenbuttons);
        } else {
            setContentView(Layouts.settings_screenbuttons_f);
        }
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        setSupportActionBar((Toolbar) findViewById(Ids.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        actionBar = supportActionBar;
        if (supportActionBar != null && Vorrat.showActionBar) {
            supportActionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.saveButton = findViewById(Ids.button_save);
        this.allButton = findViewById(Ids.button_all);
        this.defaultButton = findViewById(Ids.button_default);
        setupSwitches();
        // Shows the mask currently held in Vorrat, not one reread from shared preferences.
        applyMask(Vorrat.switchMask);
        TextView textView = findViewById(Ids.text_license);
        if (textView != null) {
            activity_startbuttons activityStartbuttons = this;
            textView.setOnClickListener((v) -> {
                LicenseCheck.rejectWithMessage(this, activityStartbuttons);
            });
        }
        this.configHelper = new AdHelper(this, AdHelper.Screen.konfigID);

        this.allButton.setOnClickListener((v) -> {
            // -1 has every bit set, so each switch still in the array gets checked.
            applyMask(-1);
        });
        // first six switches
        this.defaultButton.setOnClickListener((v) -> {
            // 63 is 2^6 - 1, which sets bits 0 to 5.
            applyMask(63);
        });
        // Only this button rebuilds and stores the mask, and it does so before closing.
        this.saveButton.setOnClickListener((v) -> {
            saveSwitches();
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menus.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (TableStore.debug) {
            CharSequence title = item.getTitle();
            if (title != null) {
                Logger.debug("setsb", "menu: " + title.toString());
            }
        }

        final int id = item.getItemId();
        // The up arrow closes the screen without saving the switches.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("setsb", "onPause");
        }
        super.onPause();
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
            Logger.debug("setsb", "onRestart");
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("setsb", "onResume");
        }
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        this.configHelper.onResume(this);
        // The screen closes when VariableStore is active, license checking is enabled and
        // LicenseCheck.checkAccess returns true.
        if (VariableStore.isActive() && Vorrat.checkLicense) {
            if (LicenseCheck.checkAccess(this, this)) {
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        if (TableStore.debug) {
            Logger.debug("setsb", "onStop");
        }
        SaveTask.startSave(this);
        super.onStop();
    }
}
