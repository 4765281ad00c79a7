/*
 * Downloads tab-separated tables from a server in a chain of stages selected by the static
 * WebTableStarter.pendingMode, then stores each line as a record. Stage 1 loads the history into
 * ServerConfig records and ends, while stages 2 to 4 load prospect files (DE, AT, CH) into
 * ShopEntry records and each schedules the next, until stage 5 (own prospects) ends the chain.
 * Control runs onCreate → scheduleLoad → loadTab → startDownload → startNetwork, and the reply
 * comes back through onMessage → onFinished → advanceLoadState, which either bumps pendingMode and
 * schedules again or finishes. Request parameters reach the download fragment through its static
 * fields, and the result flag goes to WebTableStarter.complete once the activity finishes.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.DisplaySettings;
import app.pantry.DownloadFragment;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.NetworkStateListener;
import app.pantry.SaveTask;
import app.pantry.ServerConfig;
import app.pantry.ShopEntry;
import app.pantry.SyncGroup;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * Laedt Tabellen per Download.
 *
 *      Modus 1: Historie, abschliessen
 *      Modus 2: Prospekte DE, fortfahren mit Modus 3
 *      Modus 3: Prospekte AT, fortfahren mit Modus 4
 *      Modus 4: Prospekte CH, fortfahren mit Modus 5
 *      Modus 5: Eigene Prospekte, abschliessen
 */
public class activity_loadwebtable extends AppCompatActivity
    implements NetworkStateListener {

    /**
     * Created and saved in onCreate; stage 1 runs only if it is persisted, and its owner is passed
     * as both the second and third startDownload arguments.
     */
    private SyncGroup historyFile;

    // Fragment-Referenz fuer Download
    private DownloadFragment fragment;
    /**
     * Set by startNetwork and cleared by onFinished, so a second start request for the same
     * fragment is ignored while a download runs.
     */
    private boolean netBusy = false;
    /**
     * Holds the last server reply for the save methods; it is empty when the reply was "---" and
     * is reset to null when a chain ends or a reply fails.
     */
    private String downloadText;
    /**
     * Becomes true only when stage 1 or stage 5 finishes its save; it is the value handed to
     * WebTableStarter.complete in onDestroy.
     */
    private boolean dataLoaded = false;

// -------------------------------------------------------------------------------------------------
//                                    Naechste Ladestufe planen
// -------------------------------------------------------------------------------------------------

    private void scheduleLoad() {
        // If the previous download fragment still reports itself active, loading is deferred
        // briefly; otherwise the next stage starts at once.
        if (DownloadFragment.fragmentActive) {
            if (TableStore.debug) Logger.debug("ldweb", "tablad begin 2ms");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TableStore.debug) Logger.debug("ldweb", "tablad end 2ms");
                    // kurz warten, bis das vorige Download-Fragment nicht mehr aktiv ist
                    int i = 1;
                    // Polls at most 24 times at 2 ms (about 48 ms) after the 2 ms post delay, then
                    // loads whether or not the flag has cleared.
                    while (i < 25 && DownloadFragment.fragmentActive) {
                        if (TableStore.debug) Logger.debug("ldweb", "tablad sleep 2ms");
                        SystemClock.sleep(2L);
                        i++;
                    }
                    loadTab();
                }
            }, 2);
        }
        else loadTab();
    }

// -------------------------------------------------------------------------------------------------
//                                    Download
// -------------------------------------------------------------------------------------------------

   private void startDownload(String startData, String urlKey, String tokenKey, String fileKey, String altKey, String saveServerData) {
        // Without the INTERNET permission only a toast is shown; nothing calls finish on this
        // path, so the chain stops at the current stage.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            // Only one fragment exists at a time; while one is held this call does nothing, and
            // onFinished clears it.
            if (fragment == null) {
                if (TableStore.debug) Logger.debug("ldweb", "internet start");
                // Parameters are handed over through static fields of DownloadFragment, set before
                // obtain. Mapping: startData→sessionId, urlKey→postData, tokenKey→appId,
                // fileKey→appVersion, altKey→userId, saveServerData→attachmentData; e.g. stage 3
                // sets sessionId "zusatzdatei" and postData "Prospekte-AT.dat" and nulls the rest.
                DownloadFragment.sessionId = startData;
                // proStatus is "1" or "N", while fakStatus is "1" or the empty string.
                DownloadFragment.proStatus = VariableStore.active ? "1" : "N";
                DownloadFragment.fakStatus = Vorrat.proEnabled ? "1" : "";
                DownloadFragment.postData = urlKey;
                DownloadFragment.appId = tokenKey;
                DownloadFragment.appVersion = fileKey;
                DownloadFragment.userId = altKey;
                DownloadFragment.attachmentData = saveServerData;
                // When obtain returns null no download starts and the stage is not advanced.
                fragment = DownloadFragment.obtain(getSupportFragmentManager(), VariableStore.buildUrl(null));
                if (fragment != null) {
                    // If the new fragment is already active the network starts now; otherwise it
                    // polls at most 29 times at 2 ms (about 58 ms) and then starts regardless.
                    if (DownloadFragment.fragmentActive) {
                        startNetwork();
                    } else {
                        if (TableStore.debug) Logger.debug("ldweb", "begin 2ms");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (TableStore.debug) Logger.debug("ldweb", "end 2ms");
                                // kurz warten, bis das neue Download-Fragment aktiv ist
                                int i = 1;
                                while (i < 30 && !DownloadFragment.fragmentActive) {
                                    if (TableStore.debug) Logger.debug("ldweb", "sleep 2ms");
                                    SystemClock.sleep(2L);
                                    i++;
                                }
                                startNetwork();
                            }
                        }, 2);
                    }
                }
            }
        } else {
            // The permission toast is shown and the stage is left as it is.
            ToastHelper.showTextRes(this, R.string.show_text_internet);
            if (TableStore.debug) Logger.debug("ldweb", "no internet-permission");
        }
    }

    private void saveHistoryEntries() {
        // Replies of 50 characters or fewer, including the empty text made from "---", store
        // nothing.
        if (downloadText != null && downloadText.length() > 50) {
            String[] lines = downloadText.split("\n");
            String[] parts;
            for (String l : lines) {
                parts = l.split("\t");
                // A line needs at least four tab fields and a non-empty first field; extra fields
                // are ignored. Example: "K1\tName\tKey\tNote" gives code K1, name Name, key Key,
                // note Note.
                if (parts.length > 3 && parts[0].length() > 0) {
                    ServerConfig server = new ServerConfig();
                    server.setCode(parts[0]);
                    server.setName(parts[1]);
                    server.setKey(parts[2]);
                    server.setNote(parts[3]);
                    // Each line becomes a new ServerConfig record; nothing here checks for an
                    // existing code.
                    server.save();
                }
            }
        }
    }

    private void saveProspectEntries(String date, boolean eigene) {
        // The date argument is a country letter for stages 2 to 4 and empty for stage 5; short
        // replies store nothing, as in saveHistoryEntries.
        if (downloadText != null && downloadText.length() > 50) {
            String[] lines = downloadText.split("\n");
            String[] parts;
            String name;
            for (String l : lines) {
                parts = l.split("\t");
                // A line needs at least two fields and a non-empty ID in the first field.
                if (parts.length > 1 && parts[0].length() > 0) {
                    ShopEntry shop = new ShopEntry();
                    // For own prospects the second field is the name and the optional third is the
                    // category; the category is never set otherwise.
                    if (eigene) {
                        name = parts[1];
                        if (parts.length > 2)
                            shop.setCategory(parts[2]);
                    } else {
                        // Otherwise the second and third fields are joined, e.g. "17\tShop\tCity"
                        // gives the name "Shop, City".
                        if (parts.length > 2)
                            name = parts[1] + ", " + parts[2];
                        else
                            name = parts[1];
                    }
                    // With an empty date, the fourth field of the first line that has one becomes
                    // the date; since the parameter is reassigned, every later line keeps that
                    // value.
                    if (date.length() == 0 && parts.length > 3)
                        date = parts[3];
                    // The debug checks only log an ID already present in column 2, or the same
                    // name in column 0 with the same date; the entry is still saved.
                    if (TableStore.debug) {
                        if (ShopEntry.db.indexOfValue(2, parts[0]) >= 0)
                            Logger.debug("ldweb", "*** Prospekt ID doppelt: " + parts[0]);
                        int i = ShopEntry.db.indexOfValue(0, name);
                        if (i >= 0 && new ShopEntry(i).getDate().equals(date))
                            Logger.debug("ldweb", "*** Prospekt (" + date + ") Name doppelt: " + name);
                    }
                    shop.setDate(date);
                    shop.setId(parts[0]);
                    shop.setName(name);
                    shop.save();
                }
            }
        }
    }

    private void startNetwork() {
        // A start request while busy is dropped and only logged.
        if (netBusy) {
            if (TableStore.debug) Logger.debug("ldweb", "net busy");
        }
        else {
            if (fragment != null) {
                if (TableStore.debug) Logger.debug("ldweb", "net started");
                netBusy = true;
                // The reply later arrives through onMessage.
                fragment.startDownload();
            }
            else if (TableStore.debug) Logger.debug("ldweb", "no fragment");
        }
    }

// -------------------------------------------------------------------------------------------------
//                                    Eine Ladestufe verarbeiten
// -------------------------------------------------------------------------------------------------
// Downloadtext verarbeiten, naechste Ladestufe starten bzw. beenden

    private void advanceLoadState() {
        // Called only after onFinished, so the fragment is null and startDownload can create a
        // fresh one for the next stage.
        switch (WebTableStarter.pendingMode) {
            case 1:
                saveHistoryEntries();
                downloadText = null;
                dataLoaded = true;
                // History is complete: the table is made writable and marked changed, then the
                // activity closes with dataLoaded true.
                ServerConfig.table.setReadOnly(false);
                ServerConfig.table.setChanged(true);
                finish();
                break;
            case 2:
                // Stages 2 to 4 tag entries with "D", "A" or "C" and then schedule the next stage,
                // which waits for the old fragment's active flag to clear.
                saveProspectEntries("D", false);
                WebTableStarter.pendingMode = 3;
                scheduleLoad();
                break;
            case 3:
                saveProspectEntries("A", false);
                WebTableStarter.pendingMode = 4;
                scheduleLoad();
                break;
            case 4:
                saveProspectEntries("C", false);
                WebTableStarter.pendingMode = 5;
                scheduleLoad();
                break;
            case 5:
                // Own prospects take their date from the file's fourth field, then the prospect
                // table is made writable and marked changed.
                saveProspectEntries("", true);
                downloadText = null;
                dataLoaded = true;
                ShopEntry.db.setReadOnly(false);
                ShopEntry.db.setChanged(true);
                finish();
                break;
            default:
                // An unknown mode closes without data, so dataLoaded stays false.
                downloadText = null;
                finish();
                break;
        }
    }

// -------------------------------------------------------------------------------------------------
//                                    Ladestufe starten
// -------------------------------------------------------------------------------------------------
// pendingMode bestimmt die Ladestufe; bei Stufe 1 und 2 wird die Tabelle neu eingerichtet

    private void loadTab() {

        // The stage comes only from the static pendingMode, so recreating the activity repeats the
        // current stage.
        if (TableStore.debug) Logger.debug("ldweb", "tablad " + WebTableStarter.pendingMode);
        switch (WebTableStarter.pendingMode) {

            case 1:
                // Without a persisted history group the activity closes and stage 1 downloads
                // nothing.
                if (historyFile.isPersisted()) {
                    // Table 21 is released and obtained again, and ServerConfig is bound to it
                    // before the download, so the lines saved in advanceLoadState go into the new
                    // table.
                    AppState.database.releaseTable(21);
                    AppState.historyTable = AppState.database.getOrCreateTable(21, "Historie");
                    ServerConfig.initTable();
                    ServerConfig.table.setChanged(true);
                    startDownload(
                            "historie",
                            historyFile.getOwner(),
                            historyFile.getOwner(),
                            null,
                            null,
                            null);
                }
                else finish();
                break;

            case 2:
                // Stage 2 sets up table 22 for ShopEntry the same way; stages 3 to 5 do not reset
                // it, so all four prospect files are added to it.
                AppState.database.releaseTable(22);
                AppState.prospectTable = AppState.database.getOrCreateTable(22, "Prospekte");
                ShopEntry.initDb();
                ShopEntry.db.setChanged(true);
                startDownload(
                        "zusatzdatei",
                        "Prospekte-DE.dat",
                        null,
                        null,
                        null,
                        null);
                break;

            case 3:
                // Stages 3 to 5 differ only in the file name passed as the second argument.
                startDownload(
                        "zusatzdatei",
                        "Prospekte-AT.dat",
                        null,
                        null,
                        null,
                        null);
                break;

            case 4:
                startDownload(
                        "zusatzdatei",
                        "Prospekte-CH.dat",
                        null,
                        null,
                        null,
                        null);
                break;

            case 5:
                startDownload(
                        "zusatzdatei",
                        "Prospekte-EIG.dat",
                        null,
                        null,
                        null,
                        null);
                break;

            default:
                // Any other mode closes without downloading.
                finish();
                break;
        }
    }

    // NetworkStateListener
    @Override
    public void onProgressChanged(int progress, int max) {
    }

// -------------------------------------------------------------------------------------------------

    // NetworkStateListener
    // Server-Antwort
    @Override
    public void onMessage(String s) {
        if (TableStore.debug) Logger.debug("ldweb", "download update");
        // Cleared first so a failed reply leaves no stale text for the save methods.
        downloadText = null;
        // A null reply or one shorter than three characters counts as a connection error.
        if (s != null && s.length() >= 3) {
            downloadText = s;
            // "---" becomes empty text, which the save methods skip because it is not longer than
            // 50 characters.
            if (s.equals("---")) downloadText = "";
            // The fragment is removed and netBusy reset before advanceLoadState, because the next
            // stage's startDownload needs the fragment field to be null.
            onFinished();
            advanceLoadState();
        }
        else {
            // After an error the fragment is removed but no stage advances and finish is not
            // called.
            ToastHelper.showTextRes(this, R.string.connection_error);
            if (TableStore.debug) Logger.debug("ldweb", "connection error");
            onFinished();
        }
    }

// -------------------------------------------------------------------------------------------------

    // NetworkStateListener
    // Download beenden
    @Override
    public void onFinished() {
        if (TableStore.debug) Logger.debug("ldweb", "finish download");
        netBusy = false;
        if (fragment != null) {
            // The running download is cancelled before the fragment is removed.
            fragment.cancelDownload();
            try {
                getSupportFragmentManager().beginTransaction().remove(fragment).
                        commit();
            } catch (IllegalStateException e) {
                if (TableStore.debug) Logger.debug("ldweb", "exception remove frame");
            }
            fragment = null;
        }
        if (TableStore.debug) Logger.debug("ldweb", "download end");
    }


// -------------------------------------------------------------------------------------------------
//                                    Activity-Methoden
// -------------------------------------------------------------------------------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views are built with it.
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (TableStore.debug) Logger.debug("ldweb", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        setContentView(R.layout.activity_loadtable);
        // The shared status text is cleared and a SyncGroup(0) is created and saved before the
        // first stage checks whether it is persisted.
        AppState.statusText = "";
        historyFile = new SyncGroup(0);
        historyFile.save();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Vorrat.showActionBar) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actionBar.setTitle(getString(R.string.label_web_table));
        }
        // Each creation starts with dataLoaded false and runs the stage currently in pendingMode.
        dataLoaded = false;
        scheduleLoad();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loadtable, menu);
        return true;
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        if (TableStore.debug) Logger.debug("ldweb", "onDestroy" +
                (isFinishing() ? " (fin)" : ""));
        super.onDestroy();
        // Only a finishing activity reports back; after 200 ms WebTableStarter.complete receives
        // dataLoaded, which is false if the user left early or a stage failed.
        if (isFinishing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TableStore.debug) Logger.debug("ldweb", "callBack nach 200ms");
                    WebTableStarter.complete(dataLoaded);
                }
            }, 200);
        }
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (TableStore.debug) {
            CharSequence sq = item.getTitle();
            if (sq != null) Logger.debug("ldweb", "menu: " + sq.toString());
        }
        int id = item.getItemId();
        if (id == R.id.menu_help) {
            HelpDialogFragment.show(this, R.string.menu_help_download);
            return true;
        }
        else if (id == android.R.id.home) {
            if (TableStore.debug) Logger.debug("ldweb", "home");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public void onPause() {
        if (TableStore.debug) Logger.debug("ldweb", "onPause");
        super.onPause();
        // A save task and the consent dialog are started on every pause.
        SaveTask.startSave(this);
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public void onPostResume() {
        if (TableStore.debug) Logger.debug("ldweb", "onPostResume");
        super.onPostResume();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public void onRestart() {
        if (TableStore.debug) Logger.debug("ldweb", "onRestart");
        // The save task is also started when the activity returns from the stopped state.
        SaveTask.startSave(this);
        super.onRestart();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        if (TableStore.debug) Logger.debug("ldweb", "onResume");
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        // When VariableStore reports active and license checks are enabled, the activity closes if
        // LicenseCheck.checkAccess returns true.
        if (VariableStore.isActive())
            if (Vorrat.checkLicense && LicenseCheck.checkAccess(this, this))
                finish();
    }

    @Override
    public void onStart() {
        if (TableStore.debug) Logger.debug("ldweb", "onStart");
        super.onStart();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public void onStop() {
        if (TableStore.debug) Logger.debug("ldweb", "onStop");
        super.onStop();
    }


// -------------------------------------------------------------------------------------------------
//                                    Netzwerk-Schnittstelle
// -------------------------------------------------------------------------------------------------


    // NetworkStateListener
    @Override
    public NetworkInfo getNetworkInfo() {
        // getActiveNetworkInfo returns null when no network is active, so callers must accept a
        // null result.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

}
