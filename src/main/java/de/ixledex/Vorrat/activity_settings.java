/*
 * Shows a screen of switches, radio buttons and text fields that mirror the static settings held
 * in Vorrat, and writes them back when the user confirms. onCreate binds every widget and stops if
 * no product table is loaded. It then fills the widgets from Vorrat through loadSettings and only
 * after that attaches listeners, so loading does not set off the rules that link one switch to
 * another. The save button copies the widget states back through saveSettings, persists them with
 * Vorrat.saveSettings, and restarts the app when a restart-relevant value differs from the one
 * captured when the class was initialized. Leaving via the toolbar arrow closes without copying
 * widget states, while onPause and onStop each start a SaveTask.
 */
package de.ixledex.Vorrat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.AdPersonalization;
import app.pantry.Analytics;
import app.pantry.AppState;
import app.pantry.BarcodeLookup;
import app.pantry.ButtonHolder;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FeatureCheck;
import app.pantry.FormStore;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.MenuHelper;
import app.pantry.Photo;
import app.pantry.ProductItem;
import app.pantry.ResourceIds;
import app.pantry.ResourceIds2;
import app.pantry.ResourceIds3;
import app.pantry.ResourceIdsOne;
import app.pantry.ResourceIdsTwo;
import app.pantry.SaveTask;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * Holds one field per widget. All of them are bound in onCreate and must be set before
 * loadSettings, saveSettings or any listener runs.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class activity_settings extends AppCompatActivity {

    /**
     * Wraps the button whose shown text names the chosen alternative screen; saveSettings maps
     * that text back to a value through choiceNames and choiceValues.
     */
    ButtonHolder choiceButton; // für Wechsel-Auswahlen
    Button choiceButtonOpen; // öffnet die Startbuttons
    Button saveButton; // OK und speichern
    /**
     * Opens the popup built by showBackupMenu.
     */
    Button backupButton; // Auswahlmenü
    /**
     * Hidden in onCreate unless Vorrat.showProspekte is set; otherwise a click runs openProspekte.
     */
    Button prospekteButton;

    /**
     * Created in onCreate with the settings screen id and passed this activity on every onResume.
     */
    AdHelper configStore;

    // für Menubar
    ActionBar actionBar;

    // Werte beim Laden der Klasse, zum Erkennen eines nötigen Neustarts
    private static final int initialLevel = Vorrat.level;
    /**
     * Static initializers run once, when the class is first initialized, not on each onCreate, so
     * these hold the Vorrat values of that moment; the save handler compares the new values
     * against them to decide on a restart.
     */
    private static final int initialSideMode = Vorrat.sideMode;
    private static final long initialRestartMarker = Vorrat.restartMarker;
    private static final boolean initialBackgroundImage = Vorrat.backgroundImage;
    private static final String initialAlternativeScreen = Vorrat.alternativeScreen;
    /**
     * initialManualOff and initialAutoAddOff decide in the save handler whether FeatureCheck.reset
     * runs.
     */
    private static final boolean initialManualOff = Vorrat.manualOff;
    private static final boolean initialAutoAddOff = Vorrat.autoAddOff;

    /**
     * Parsed in onCreate from a semicolon-separated string resource; index 0 is the entry shown
     * when Vorrat.alternativeScreen is empty, and loops over it start at 1.
     */
    String[] choiceNames; // Namen alternativer Bildschirme
    /**
     * Aligned by index with choiceNames: when name i is shown, value i is stored in
     * Vorrat.alternativeScreen, so this array needs at least as many entries as choiceNames.
     */
    String[] choiceValues; // Inhalt alternativer Bildschirme

    RadioGroup modeGroup;
    Switch switchSearchField;
    RadioButton modeNone, modeThree, modeOne, modeTwo;

    /**
     * Its enabled state follows modeNone: the whole group, children included, is disabled while
     * mode none is chosen.
     */
    RadioGroup sideGroup;
    RadioButton sideNone, sideLeft, sideNoneChoice, sideRight;

    RadioButton sideOne, sideTwo;
    RadioButton levelMinus, levelZero, levelPlus;

    Switch switchScan, switchScanView, switchScanSubtract, switchScanAdd, switchScanSound, switchInvertOrder, switchDetails;
    Switch switchFavoriteEntries, switchDateWarning, switchLocalProducts, switchPrice, switchProducts, switchCategories, switchUnits, switchDate, switchNotes, switchImages;
    Switch switchLocations, switchHints, switchManual, switchAutoAdd;

    Switch switchScanEdit, switchSortByName, switchEnglishUnits, switchStar, switchDarkTheme, switchLargeFont, switchFullScreen, switchBackgroundImage;
    Switch switchColors, switchConfirmDelete, switchCoupled, switchKeepScreenOn, switchShoppingList, switchRememberFilter, switchScanShopping, switchBranchCheck;
    Switch switchRounding, switchAutoBook, switchShowTotals, switchVibrate, switchSound;
    Switch switchFavorites, switchFlash, switchPhoto;
    Switch switchScanEvaluate;
    Switch switchPhotos, switchForms;
    Switch switchActionBar;
    Switch switchInvertAll;
    Switch switchMirror, switchSortAscending, switchGroupByCategory, switchShowEmpty, switchConfirmExit;
    Switch switchWarnings, switchStartScreen, switchShowHistory, switchCompactView, switchRememberRow, switchRememberTab;
    Switch switchMultiCode, switchMultiCodeSort, switchMultiCodeScan, switchMultiCodeConfirm, switchMultiCodeSum; // multicode
    /**
     * Counter value, typed by hand or stepped by arrowDown and arrowUp through adjustCount.
     */
    EditText countField;
    EditText textField;
    /**
     * Raw text of the shopping amount; it is stored unparsed in Vorrat.shoppingAmount.
     */
    EditText amountField; // für Einkaufsmenge
    /**
     * Age limit, stepped by arrowLeft and arrowRight and raised to at least 3 on save.
     */
    EditText ageField;
    ImageView arrowDown, arrowUp, arrowLeft, arrowRight;

    /**
     * Parses the field, adds delta and writes the result back with a floor of zero: for "2" and -1
     * it writes "1", for "0" and -1 it stays "0". There is no upper bound.
     */
    private void adjustCount(int delta) { // Zählerwert korrigieren, 0 als Untergrenze
        int currentValue = DataTable.parseInt(countField.getText().toString());
        currentValue += delta;
        if (currentValue < 0) currentValue = 0;
        countField.setText("" + currentValue);
    }

    /**
     * RadioGroup.setEnabled does not reach its child views, so each child button is switched as
     * well; without the loop the buttons would stay clickable.
     */
    private void setSideGroupEnabled(boolean enabled) { // Gruppe samt Knöpfen (de)aktivieren
        sideGroup.setEnabled(enabled);
        for (int i = 0; i < sideGroup.getChildCount(); i++) sideGroup.getChildAt(i).setEnabled(enabled);
    }

    /**
     * Copies every widget state into the static Vorrat fields without persisting them; the save
     * handler calls Vorrat.saveSettings right afterwards.
     */
    private void saveSettings() { // Einstellungen holen
        // If no mode button is checked, switchMode keeps its previous value.
        if (modeNone.isChecked()) Vorrat.switchMode = 0;
        else if (modeOne.isChecked()) Vorrat.switchMode = 1;
        else if (modeTwo.isChecked()) Vorrat.switchMode = 2;
        else if (modeThree.isChecked()) Vorrat.switchMode = 3;

        // switchActive is only ever set to true here, so choosing mode none leaves it as it was.
        if (Vorrat.switchMode > 0) { // Umschaltung muss auch aktiv sein
            Vorrat.switchActive = true;
            // Only a hint toast; the chosen mode is kept even when Photo.isEnabled returns false.
            if (!Photo.isEnabled()) {
                ToastHelper.showViewTextResFormatted(modeThree, ResourceIds3.getResourceId(9), "10");
            }
        }

        // sideTwo is not tested: any state other than sideNone or sideOne being checked stores 2.
        if (sideNone.isChecked()) Vorrat.sideMode = 0;
        else if (sideOne.isChecked()) Vorrat.sideMode = 1;
        else Vorrat.sideMode = 2;

        // Same fallback: with neither minus nor zero checked, level becomes 1.
        if (levelMinus.isChecked()) Vorrat.level = -1;
        else if (levelZero.isChecked()) Vorrat.level = 0;
        else Vorrat.level = 1;

        // With none of the three checked, Vorrat.side keeps its previous value.
        if (sideNoneChoice.isChecked()) Vorrat.side = "";
        else if (sideLeft.isChecked()) Vorrat.side = "L";
        else if (sideRight.isChecked()) Vorrat.side = "R";

        // Maps the shown label back to its value, starting at index 1 so label 0 yields the empty
        // string. With names "X;A;B" and "B" shown, the loop stores choiceValues[2]; a label found
        // nowhere leaves the empty string.
        String choiceShown = choiceButton.getButton().getText().toString();
        Vorrat.alternativeScreen = "";
        for (int i = 1; i < choiceNames.length; i++) {
            if (choiceNames[i].equals(choiceShown)) Vorrat.alternativeScreen = choiceValues[i];
        }

        // The toast only warns; scanActive stays true even when BarcodeLookup reports it inactive.
        Vorrat.scanActive = switchScan.isChecked(); // Scan an/aus
        if (Vorrat.scanActive && !BarcodeLookup.isActiveNow()) {
            ToastHelper.showViewTextResFormatted(switchScan, ResourceIds3.getResourceId(10), "20");
        }
        Vorrat.scanViewOnly = switchScanView.isChecked();
        Vorrat.scanSubtract = switchScanSubtract.isChecked();
        Vorrat.scanAddProduct = switchScanAdd.isChecked();
        Vorrat.scanEditProduct = switchScanEdit.isChecked();
        Vorrat.scanSound = switchScanSound.isChecked();
        // Several switches use the positive wording while Vorrat keeps a negated flag; each such
        // line inverts here and again in loadSettings, and both places must change together.
        Vorrat.directOrder = !switchInvertOrder.isChecked(); // invert
        Vorrat.manualOff = !switchManual.isChecked(); // invert
        // autoAddOff is set to true regardless of switchAutoAdd, which onCreate hides.
        Vorrat.autoAddOff = true;
        // Manual mode stays on even if FeatureCheck reports it unsupported; the user only gets a
        // toast.
        if (!Vorrat.manualOff && !FeatureCheck.isManualSupported()) {
            ToastHelper.showViewTextResFormatted(switchManual, ResourceIds3.getResourceId(11), "5");
        }
        if (!Vorrat.autoAddOff && !FeatureCheck.isAutoAddSupported()) {
            ToastHelper.showViewTextResFormatted(switchAutoAdd, ResourceIds3.getResourceId(12), "3");
        }

        Vorrat.showDetails = switchDetails.isChecked();
        Vorrat.showPrice = switchPrice.isChecked();
        Vorrat.dateWarning = switchDateWarning.isChecked();
        Vorrat.localProducts = switchLocalProducts.isChecked();
        Vorrat.favoriteEntries = switchFavoriteEntries.isChecked();
        Vorrat.showProducts = switchProducts.isChecked();
        Vorrat.showCategories = switchCategories.isChecked();
        Vorrat.showUnits = switchUnits.isChecked();
        Vorrat.hideDate = !switchDate.isChecked(); // invert
        Vorrat.showNotes = switchNotes.isChecked();
        Vorrat.showLocations = switchLocations.isChecked();
        Vorrat.showImages = switchImages.isChecked();

        // The counter is clamped to 0 after parsing, while counterText is stored exactly as typed.
        Vorrat.counterValue = DataTable.parseInt(countField.getText().toString());
        Vorrat.counterText = textField.getText().toString();
        if (Vorrat.counterValue < 0) Vorrat.counterValue = 0;

        Vorrat.sortByName = switchSortByName.isChecked();
        Vorrat.englishUnits = switchEnglishUnits.isChecked();
        Vorrat.showStar = switchStar.isChecked();
        Vorrat.darkTheme = switchDarkTheme.isChecked();
        Vorrat.hideHints = !switchHints.isChecked(); // invert
        Vorrat.largeFont = switchLargeFont.isChecked();
        Vorrat.fullScreen = switchFullScreen.isChecked();
        Vorrat.backgroundImage = switchBackgroundImage.isChecked();
        Vorrat.colors = switchColors.isChecked();
        Vorrat.noConfirmDelete = !switchConfirmDelete.isChecked(); // invert
        Vorrat.decoupled = !switchCoupled.isChecked(); // invert
        Vorrat.keepScreenOn = switchKeepScreenOn.isChecked();
        Vorrat.shoppingList = switchShoppingList.isChecked();
        Vorrat.rememberFilter = switchRememberFilter.isChecked();
        Vorrat.scanKeepShopping = switchScanShopping.isChecked();
        Vorrat.branchCheck = switchBranchCheck.isChecked();

        // The raw text is kept, not the parsed float. Anything parsing to 0.001 or less, such as
        // "0" or "-2", is replaced by "1", while "0.5" stays as typed.
        Vorrat.shoppingAmount = amountField.getText().toString(); // Einkaufswert, Rohdaten für Menge
        float fQuantity = DataTable.parseFloatValue(Vorrat.shoppingAmount);
        if (fQuantity <= 0.001F) Vorrat.shoppingAmount = "1"; // 0-Wert verhindern

        Vorrat.rounding = switchRounding.isChecked();
        Vorrat.autoBook = switchAutoBook.isChecked();
        Vorrat.showTotals = switchShowTotals.isChecked();
        // switchSearchField is hidden above 20 rows, so its state is only taken over when it was
        // visible; loadSettings uses the same bound.
        if (ProductItem.database.getRowCount() <= 20)
            Vorrat.searchField = switchSearchField.isChecked(); // nur bei wenig Produkten nutzen
        Vorrat.vibrate = switchVibrate.isChecked();
        Vorrat.sound = switchSound.isChecked();
        Vorrat.favorites = switchFavorites.isChecked();
        Vorrat.flash = switchFlash.isChecked();
        Vorrat.noPhoto = !switchPhoto.isChecked(); // invert
        // Stored as an int, 1 or 0; loadSettings treats only the value 1 as checked.
        Vorrat.scanEvaluate = switchScanEvaluate.isChecked() ? 1 : 0;
        Vorrat.photos = switchPhotos.isChecked();
        Vorrat.forms = switchForms.isChecked();

        Vorrat.showActionBar = switchActionBar.isChecked();
        Vorrat.invertAll = switchInvertAll.isChecked();
        Vorrat.mirror = switchMirror.isChecked(); // mirror

        Vorrat.sortAscending = switchSortAscending.isChecked();
        Vorrat.groupByCategory = switchGroupByCategory.isChecked();
        Vorrat.showEmpty = switchShowEmpty.isChecked();
        Vorrat.confirmExit = switchConfirmExit.isChecked();
        Vorrat.warnings = switchWarnings.isChecked();

        // Values below 3 typed by hand are raised to 3 here; arrowLeft already stops at 3, and
        // arrowRight has no limit.
        Vorrat.ageLimit = DataTable.parseInt(ageField.getText().toString());
        if (Vorrat.ageLimit < 3) Vorrat.ageLimit = 3; // Untergrenze 3
        Vorrat.startScreen = switchStartScreen.isChecked();
        Vorrat.showHistory = switchShowHistory.isChecked();
        Vorrat.compactView = switchCompactView.isChecked();
        Vorrat.rememberRow = switchRememberRow.isChecked(); // start Zeile gemerkt
        Vorrat.rememberTab = switchRememberTab.isChecked(); // Karteikarte gemerkt
        Vorrat.multiCode = switchMultiCode.isChecked();
        Vorrat.multiCodeSort = switchMultiCodeSort.isChecked();
        Vorrat.multiCodeScan = switchMultiCodeScan.isChecked();
        Vorrat.multiCodeConfirm = switchMultiCodeConfirm.isChecked();
        Vorrat.multiCodeSum = switchMultiCodeSum.isChecked();
    }

    /**
     * Reverse of saveSettings, setting the widgets from Vorrat. onCreate calls it before attaching
     * the change listeners, so the setChecked calls here do not trigger the switch cascades.
     */
    private void loadSettings() { // Einstellungen setzen

        // The modeNone listener is not attached yet, so the side group's enabled state is set here
        // directly. A switchMode outside 0 to 3 checks no button and leaves the group as the
        // layout has it.
        switch (Vorrat.switchMode) { // Modus Umschaltung ja nein
            case 0:
                modeNone.setChecked(true);
                setSideGroupEnabled(false); // keine Seitenumschaltung weil auch keine Bildumschaltung
                break;
            case 1:
                modeOne.setChecked(true);
                setSideGroupEnabled(true);
                break;
            case 2:
                modeTwo.setChecked(true);
                setSideGroupEnabled(true);
                break;
            case 3:
                modeThree.setChecked(true);
                setSideGroupEnabled(true);
                break;
        }

        // Values outside the handled cases leave that group's buttons as in the layout; the same
        // holds for level and side below.
        switch (Vorrat.sideMode) {
            case 0:
                sideNone.setChecked(true);
                break;
            case 1:
                sideOne.setChecked(true);
                break;
            case 2:
                sideTwo.setChecked(true);
                break;
        }

        switch (Vorrat.level) {
            case -1:
                levelMinus.setChecked(true);
                break;
            case 0:
                levelZero.setChecked(true);
                break;
            case 1:
                levelPlus.setChecked(true);
                break;
        }

        switch (Vorrat.side) {
            case "":
                sideNoneChoice.setChecked(true);
                break;
            case "L":
                sideLeft.setChecked(true);
                break;
            case "R":
                sideRight.setChecked(true);
                break;
        }

        // A non-empty stored value that matches no entry in choiceValues leaves the button with
        // its layout text.
        if (Vorrat.alternativeScreen.isEmpty()) {
            choiceButton.setText(choiceNames[0]); // no changing screen
        } else {
            for (int i = 1; i < choiceNames.length; i++) {
                if (Vorrat.alternativeScreen.equals(choiceValues[i])) choiceButton.setText(choiceNames[i]);
            }
        }

        switchScan.setChecked(Vorrat.scanActive); // on/off
        switchScanView.setChecked(Vorrat.scanViewOnly);
        switchScanSubtract.setChecked(Vorrat.scanSubtract);
        switchScanAdd.setChecked(Vorrat.scanAddProduct);
        switchScanEdit.setChecked(Vorrat.scanEditProduct);
        switchScanSound.setChecked(Vorrat.scanSound);
        switchInvertOrder.setChecked(!Vorrat.directOrder); // invert
        switchManual.setChecked(!Vorrat.manualOff); // invert
        switchAutoAdd.setChecked(!Vorrat.autoAddOff); // invert
        switchDetails.setChecked(Vorrat.showDetails);
        switchPrice.setChecked(Vorrat.showPrice);
        switchDateWarning.setChecked(Vorrat.dateWarning);
        switchLocalProducts.setChecked(Vorrat.localProducts);
        switchFavoriteEntries.setChecked(Vorrat.favoriteEntries);
        switchProducts.setChecked(Vorrat.showProducts);
        switchCategories.setChecked(Vorrat.showCategories);
        switchUnits.setChecked(Vorrat.showUnits);
        switchDate.setChecked(!Vorrat.hideDate); // invert
        switchNotes.setChecked(Vorrat.showNotes);
        switchLocations.setChecked(Vorrat.showLocations);
        switchImages.setChecked(Vorrat.showImages);

        countField.setText("" + Vorrat.counterValue);
        textField.setText(Vorrat.counterText);

        switchSortByName.setChecked(Vorrat.sortByName);
        switchEnglishUnits.setChecked(Vorrat.englishUnits);
        switchStar.setChecked(Vorrat.showStar); // star
        switchDarkTheme.setChecked(Vorrat.darkTheme);
        switchHints.setChecked(!Vorrat.hideHints); // invert
        switchLargeFont.setChecked(Vorrat.largeFont);
        switchFullScreen.setChecked(Vorrat.fullScreen);
        switchBackgroundImage.setChecked(Vorrat.backgroundImage);
        switchColors.setChecked(Vorrat.colors);
        switchConfirmDelete.setChecked(!Vorrat.noConfirmDelete); // invert
        switchCoupled.setChecked(!Vorrat.decoupled); // invert
        switchKeepScreenOn.setChecked(Vorrat.keepScreenOn);
        switchShoppingList.setChecked(Vorrat.shoppingList);
        switchRememberFilter.setChecked(Vorrat.rememberFilter);
        switchScanShopping.setChecked(Vorrat.scanKeepShopping);
        switchBranchCheck.setChecked(Vorrat.branchCheck);

        amountField.setText(Vorrat.shoppingAmount);
        switchRounding.setChecked(Vorrat.rounding);
        switchAutoBook.setChecked(Vorrat.autoBook);
        switchShowTotals.setChecked(Vorrat.showTotals);
        switchVibrate.setChecked(Vorrat.vibrate);
        switchSound.setChecked(Vorrat.sound);
        switchFavorites.setChecked(Vorrat.favorites);
        switchFlash.setChecked(Vorrat.flash);
        switchPhoto.setChecked(!Vorrat.noPhoto); // invert
        switchScanEvaluate.setChecked(Vorrat.scanEvaluate == 1);
        switchPhotos.setChecked(Vorrat.photos);
        switchForms.setChecked(Vorrat.forms);
        switchActionBar.setChecked(Vorrat.showActionBar);
        switchInvertAll.setChecked(Vorrat.invertAll);
        switchMirror.setChecked(Vorrat.mirror);

        switchSortAscending.setChecked(Vorrat.sortAscending);
        switchGroupByCategory.setChecked(Vorrat.groupByCategory);
        switchShowEmpty.setChecked(Vorrat.showEmpty);
        switchConfirmExit.setChecked(Vorrat.confirmExit);
        switchWarnings.setChecked(Vorrat.warnings);

        ageField.setText("" + Vorrat.ageLimit);
        switchStartScreen.setChecked(Vorrat.startScreen);
        switchShowHistory.setChecked(Vorrat.showHistory);
        switchCompactView.setChecked(Vorrat.compactView);
        switchRememberRow.setChecked(Vorrat.rememberRow);
        switchRememberTab.setChecked(Vorrat.rememberTab);

        switchMultiCode.setChecked(Vorrat.multiCode);
        switchMultiCodeSort.setChecked(Vorrat.multiCodeSort);
        switchMultiCodeScan.setChecked(Vorrat.multiCodeScan);
        switchMultiCodeConfirm.setChecked(Vorrat.multiCodeConfirm);
        switchMultiCodeSum.setChecked(Vorrat.multiCodeSum);

        // Same 20-row bound as the visibility rule in onCreate, so a hidden switch is never set.
        if (ProductItem.database.getRowCount() <= 20)
            switchSearchField.setChecked(Vorrat.searchField);
    }

    /**
     * Logs an analytics event and starts the target. With FLAG_ACTIVITY_CLEAR_TOP, if the target
     * already runs in the task, the activities above it are finished and it is brought forward.
     */
    private void openActivity(Class myActivity) {
        Analytics.track(31);
        Intent myIntent = new Intent(activity_settings.this, myActivity);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    /**
     * Builds a popup from MenuHelper.getItems. Choosing an entry resets AppState, stores the
     * entry's index and opens activity_menues. A label whose index is negative is ignored, and a
     * null item list shows no popup at all.
     */
    private void showBackupMenu(View view) { // Auswahlmenü anzeigen
        PopupMenuHelper localMenu = new PopupMenuHelper(view);

        localMenu.setOnSelectListener(m -> {
            int iMode = MenuHelper.findIndex(m.getSelectedLabel());
            if (iMode >= 0) {
                AppState.resetState();
                AppState.selectedIndex = iMode;
                openActivity(activity_menues.class);
            }
        });
        String[] menuItems = MenuHelper.getItems(); // items from helper
        if (menuItems != null) {
            for (String item : menuItems) localMenu.addSubMenuWithoutExtras(item, null);
            localMenu.show();
        }
    }

    /**
     * Opening activity_prospekte is deferred to the callback handed to loadSecondTable, which also
     * resets AppState first.
     */
    private void openProspekte(View view) {
        WebTableStarter starter = new WebTableStarter();
        starter.loadSecondTable(activity_settings.this, () -> { // deferred launch
            AppState.resetState();
            openActivity(activity_prospekte.class);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout is set.
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        if (TableStore.debug)
            Logger.debug("set", "onCreate");

        DisplaySettings.applyDisplaySettings(this);

        // Picks one of two layouts; both must contain every id looked up below, since only footer
        // is checked for null.
        if (VariableStore.isActive()) {
            setContentView(ResourceIdsOne.activitySettingsVariable);
        } else {
            setContentView(ResourceIdsOne.activitySettings);
        }
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Vorrat.showActionBar) { // Aktionsleiste einrichten
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // String.split drops trailing empty entries, so "X;A;" gives two names. Names and values
        // are split the same way and matched by index.
        String sChoiceNames = getString(ResourceIds2.choiceNames);
        choiceNames = sChoiceNames.split(";");
        String sChoiceValues = getString(ResourceIds2.choiceValues);
        choiceValues = sChoiceValues.split(";");

        modeGroup = findViewById(ResourceIds.modeGroup);
        modeNone = findViewById(ResourceIds.modeNone);
        modeOne = findViewById(ResourceIds.modeOne);
        modeTwo = findViewById(ResourceIds.modeTwo);
        modeThree = findViewById(ResourceIds.modeThree);
        sideOne = findViewById(ResourceIds.sideOne);
        sideNone = findViewById(ResourceIds.sideNone);
        sideTwo = findViewById(ResourceIds.sideTwo);
        levelMinus = findViewById(ResourceIds.levelMinus);
        levelZero = findViewById(ResourceIds.levelZero);
        levelPlus = findViewById(ResourceIds.levelPlus);
        sideGroup = findViewById(ResourceIds.sideGroup);
        sideNoneChoice = findViewById(ResourceIds.sideNoneChoice);
        sideLeft = findViewById(ResourceIds.sideLeft);
        sideRight = findViewById(ResourceIds.sideRight);

        switchScan = findViewById(ResourceIds.switchScan);
        switchScanView = findViewById(ResourceIds.switchScanView);
        switchScanSubtract = findViewById(ResourceIds.switchScanSubtract);
        switchScanAdd = findViewById(ResourceIds.switchScanAdd);
        switchScanSound = findViewById(ResourceIds.switchScanSound);
        switchInvertOrder = findViewById(ResourceIds.switchInvertOrder);
        switchDetails = findViewById(ResourceIds.switchDetails);
        switchImages = findViewById(ResourceIds.switchImages);
        switchPrice = findViewById(ResourceIds.switchPrice);
        switchDateWarning = findViewById(ResourceIds.switchDateWarning);
        switchLocalProducts = findViewById(ResourceIds.switchLocalProducts);
        switchFavoriteEntries = findViewById(ResourceIds.switchFavoriteEntries);

        switchCategories = findViewById(ResourceIds.switchCategories);
        switchProducts = findViewById(ResourceIds.switchProducts);
        switchUnits = findViewById(ResourceIds.switchUnits);
        switchDate = findViewById(ResourceIds.switchDate);
        switchNotes = findViewById(ResourceIds.switchNotes);
        switchManual = findViewById(ResourceIds.switchManual);
        switchAutoAdd = findViewById(ResourceIds.switchAutoAdd);
        switchLocations = findViewById(ResourceIds.switchLocations);
        switchHints = findViewById(ResourceIds.switchHints);

        arrowDown = findViewById(ResourceIds.arrowDown);
        arrowUp = findViewById(ResourceIds.arrowUp);
        countField = findViewById(ResourceIds.countField);
        textField = findViewById(ResourceIds.textField);
        switchScanEdit = findViewById(ResourceIds.switchScanEdit);

        switchSortByName = findViewById(ResourceIds.switchSortByName);
        switchStar = findViewById(ResourceIds.switchStar);
        switchDarkTheme = findViewById(ResourceIds.switchDarkTheme);
        switchLargeFont = findViewById(ResourceIds.switchLargeFont);
        switchFullScreen = findViewById(ResourceIds.switchFullScreen);
        switchBackgroundImage = findViewById(ResourceIds.switchBackgroundImage);
        switchColors = findViewById(ResourceIds.switchColors);
        switchConfirmDelete = findViewById(ResourceIds.switchConfirmDelete);
        switchCoupled = findViewById(ResourceIds.switchCoupled);
        switchKeepScreenOn = findViewById(ResourceIds.switchKeepScreenOn);
        switchShoppingList = findViewById(ResourceIds.switchShoppingList);
        switchRememberFilter = findViewById(ResourceIds.switchRememberFilter);
        switchScanShopping = findViewById(ResourceIds.switchScanShopping);
        switchBranchCheck = findViewById(ResourceIds.switchBranchCheck);
        choiceButtonOpen = findViewById(ResourceIds.choiceButtonOpen);
        amountField = findViewById(ResourceIds.amountField);

        switchRounding = findViewById(ResourceIds.switchRounding);
        switchAutoBook = findViewById(ResourceIds.switchAutoBook);

        choiceButton = new ButtonHolder(findViewById(ResourceIds.choiceButton));

        switchShowTotals = findViewById(ResourceIds.switchShowTotals);
        switchVibrate = findViewById(ResourceIds.switchVibrate);
        switchSound = findViewById(ResourceIds.switchSound);
        switchFavorites = findViewById(ResourceIds.switchFavorites);
        switchFlash = findViewById(ResourceIds.switchFlash);
        switchPhoto = findViewById(ResourceIds.switchPhoto); // invert
        switchScanEvaluate = findViewById(ResourceIds.switchScanEvaluate);
        switchPhotos = findViewById(ResourceIds.switchPhotos);
        switchForms = findViewById(ResourceIds.switchForms);
        switchActionBar = findViewById(ResourceIds.switchActionBar);
        switchInvertAll = findViewById(ResourceIds.switchInvertAll);
        switchMirror = findViewById(ResourceIds.switchMirror);
        switchSortAscending = findViewById(ResourceIds.switchSortAscending);
        switchGroupByCategory = findViewById(ResourceIds.switchGroupByCategory);
        switchShowEmpty = findViewById(ResourceIds.switchShowEmpty);
        switchConfirmExit = findViewById(ResourceIds.switchConfirmExit);
        backupButton = findViewById(ResourceIds.backupButton);
        switchWarnings = findViewById(ResourceIds.switchWarnings);
        prospekteButton = findViewById(ResourceIds.prospekteButton);
        ageField = findViewById(ResourceIds.ageField);

        arrowLeft = findViewById(ResourceIds.arrowLeft);
        arrowRight = findViewById(ResourceIds.arrowRight);

        switchStartScreen = findViewById(ResourceIds.switchStartScreen);
        switchShowHistory = findViewById(ResourceIds.switchShowHistory);
        switchCompactView = findViewById(ResourceIds.switchCompactView);
        switchRememberRow = findViewById(ResourceIds.switchRememberRow);
        switchRememberTab = findViewById(ResourceIds.switchRememberTab);

        switchMultiCode = findViewById(ResourceIds.switchMultiCode);
        switchMultiCodeSort = findViewById(ResourceIds.switchMultiCodeSort);
        switchMultiCodeScan = findViewById(ResourceIds.switchMultiCodeScan);
        switchMultiCodeConfirm = findViewById(ResourceIds.switchMultiCodeConfirm);
        switchMultiCodeSum = findViewById(ResourceIds.switchMultiCodeSum);

        switchSearchField = findViewById(ResourceIds.switchSearchField);
        // Checked after the views are bound but before loadSettings, which calls getRowCount on
        // the table; finish with return skips the rest of setup, including all listeners.
        if (ProductItem.database == null) { // keine Produkte geladen
            finish();
            return;
        }
        // Hides the search option above 20 rows; exactly 20 rows still shows it.
        if (ProductItem.database.getRowCount() > 20) // zu viele zum Suchen
            switchSearchField.setVisibility(View.GONE);

        switchEnglishUnits = findViewById(ResourceIds.switchEnglishUnits);
        // English units are offered only when the language code resource is exactly "EN".
        if (!getString(ResourceIds2.languageCode).equals("EN"))
            switchEnglishUnits.setVisibility(View.GONE);

        // These only disable the two switches; their state is still loaded and saved.
        switchPhotos.setEnabled(FormStore.isPhotosEnabled());
        switchForms.setEnabled(FormStore.isFormEnabled());

        // Always hidden; saveSettings does not read it and sets autoAddOff to true.
        switchAutoAdd.setVisibility(View.GONE);

        saveButton = findViewById(ResourceIds.saveButton);
        // Must come after all views and choiceNames are set and before the listeners below are
        // attached.
        loadSettings();

        TextView footer = findViewById(ResourceIds.footer);
        if (footer != null) {
            footer.setOnClickListener(v -> {
                LicenseCheck.rejectWithMessage(this, activity_settings.this);
            });
        }
        configStore = new AdHelper(activity_settings.this, AdHelper.Screen.konfigID);

        // Copies the widgets to Vorrat and persists them. FeatureCheck is then reset if manual
        // mode was on at class initialization and is now off, or the same holds for auto-add. A
        // restart runs when level, side mode, restart marker, background image or alternative
        // screen differ from the values captured at class initialization, and the activity closes
        // either way.
        saveButton.setOnClickListener(v -> {
            saveSettings(); // save to Vorrat
            Vorrat.saveSettings(); // and store
            if (!initialManualOff && Vorrat.manualOff) FeatureCheck.reset(); // reset after turning on
            else if (!initialAutoAddOff && Vorrat.autoAddOff) FeatureCheck.reset();
            // restartAll only if necessary
            if (initialLevel != Vorrat.level || initialSideMode != Vorrat.sideMode || initialRestartMarker != Vorrat.restartMarker || initialBackgroundImage != Vorrat.backgroundImage || !initialAlternativeScreen.equals(Vorrat.alternativeScreen)) {
                Vorrat.saveSettings();
                Vorrat.restartAll();
            }
            finish(); // close
        });

        // Reads the ButtonHolder from the clicked view's tag and opens a popup listing all
        // choiceNames for it; saveSettings reads the result back from the button text.
        choiceButton.getButton().setOnClickListener(v -> {
            ButtonHolder targetButton = (ButtonHolder) v.getTag();
            PopupMenuHelper listMenu = new PopupMenuHelper(targetButton, true);
            listMenu.addItems(choiceNames);
            listMenu.show();
        });

        choiceButtonOpen.setOnClickListener(v -> openActivity(activity_startbuttons.class));

        backupButton.setOnClickListener(this::showBackupMenu);

        if (!Vorrat.showProspekte) {
            prospekteButton.setVisibility(View.GONE);
        } else
            prospekteButton.setOnClickListener(this::openProspekte);

        // Toggles the side group from modeNone's own check state alone: disabled when it becomes
        // checked, enabled when it becomes unchecked.
        modeNone.setOnCheckedChangeListener((compoundButton, state) -> setSideGroupEnabled(!state));

        // Steps down by one; adjustCount keeps the floor at zero.
        arrowDown.setOnClickListener(v -> adjustCount(-1));

        arrowUp.setOnClickListener(v -> adjustCount(1));

        // InvertOrder and InvertAll form a pair: InvertAll on forces InvertOrder on, and
        // InvertOrder off forces InvertAll off, so InvertAll is never on alone.
        switchInvertOrder.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!state) {
                switchInvertAll.setChecked(false);
                return;
            }
        });

        switchInvertAll.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchInvertOrder.setChecked(true);
            }
        });

        // Turning scanning off clears every scan option. setChecked fires the listeners of the
        // switches it touches, but those listeners only act on being turned on, so nothing
        // cascades further.
        switchScan.setOnCheckedChangeListener((compoundButton, state) -> { // scannen aus -> diverse aus
            if (!state) {
                switchScanView.setChecked(false);
                switchScanSubtract.setChecked(false);
                switchScanEvaluate.setChecked(false);
                switchScanAdd.setChecked(false);
                switchScanEdit.setChecked(false);
                switchScanShopping.setChecked(false);
            }
        });

        // Each scan option that is switched on turns switchScan on; together with the listener
        // above, scanning on is a precondition for all of them.
        switchScanShopping.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchScan.setChecked(true);
                return;
            }
        });

        // Subtract excludes add, view and evaluate, and forces edit on, whose own listener sets
        // switchScan as well. View and evaluate do not exclude each other.
        switchScanSubtract.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                ToastHelper.showViewTextRes(switchScanSubtract, ResourceIds2.subtractHint);
                switchScanAdd.setChecked(false); // allow only one
                switchScanView.setChecked(false);
                switchScanEvaluate.setChecked(false);
                switchScanEdit.setChecked(true);
                switchScan.setChecked(true); // activate scan
            }
        });

        // View excludes subtract and add, but not evaluate.
        switchScanView.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchScanSubtract.setChecked(false);
                switchScanAdd.setChecked(false);
                switchScan.setChecked(true);
            }
        });

        // Add follows the same rules as subtract, without the hint toast.
        switchScanAdd.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchScanView.setChecked(false);
                switchScanSubtract.setChecked(false);
                switchScanEvaluate.setChecked(false);
                switchScanEdit.setChecked(true);
                switchScan.setChecked(true); // activate scan
            }
        });

        // Evaluate excludes subtract and add and leaves view as it is.
        switchScanEvaluate.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchScanSubtract.setChecked(false);
                switchScanAdd.setChecked(false);
                switchScan.setChecked(true); // activate scan
            }
        });

        // Multi-code scanning also needs scanning on.
        switchMultiCodeScan.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchScan.setChecked(true);
            }
        });

        switchScanEdit.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchScan.setChecked(true);
            }
        });

        // Products and local products form a pair like the invert pair: turning products off
        // clears local products, and local products on forces products on.
        switchProducts.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!state) {
                switchLocalProducts.setChecked(false);
                return;
            }
        });

        // A date warning needs the date shown; switchDateWarning's listener enforces the reverse
        // direction.
        switchDate.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!state) {
                switchDateWarning.setChecked(false);
                return;
            }
        });

        // Favorite entries need favorites; switchFavoriteEntries' listener enforces the reverse
        // direction.
        switchFavorites.setOnCheckedChangeListener((compoundButton, state) -> {
            if (!state) {
                switchFavoriteEntries.setChecked(false);
                return;
            }
        });

        switchLocalProducts.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchProducts.setChecked(true);
            }
        });

        switchDateWarning.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchDate.setChecked(true);
            }
        });

        switchFavoriteEntries.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                switchFavorites.setChecked(true);
                return;
            }
        });

        // Turning branch check on asks LicenseCheck; if it refuses, the switch goes back off,
        // which runs this listener again with false and stops there.
        switchBranchCheck.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                if (!LicenseCheck.checkFeature(this, ResourceIds3.getResourceId(6))) {
                    switchBranchCheck.setChecked(false);
                }
            }
        });

        // Lowers the value by one only while it is above 3, so the arrow never goes below the
        // minimum applied on save.
        arrowLeft.setOnClickListener(v -> {
            int ageValue = DataTable.parseInt(ageField.getText().toString());
            if (ageValue > 3) {
                --ageValue;
                ageField.setText("" + ageValue);
            }
        });

        // Raises the value by one with no upper bound.
        arrowRight.setOnClickListener(v -> {
            int ageValue = DataTable.parseInt(ageField.getText().toString());
            ++ageValue;
            ageField.setText("" + ageValue);
        });

        Window myWindow = getWindow();
        // Keeps the keyboard hidden when the screen opens, even though the layout has text fields.
        myWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final int MenuID = ResourceIdsTwo.menuSettings; // aus Resource holen
        getMenuInflater().inflate(MenuID, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the item title only in debug mode and only when the title is non-null.
        if (TableStore.debug) {
            CharSequence sTitle = item.getTitle();
            if (sTitle != null) Logger.debug("set", "menu: " + sTitle.toString());
        }
        final int id = item.getItemId();
        // The up arrow closes without calling saveSettings, so widget changes are dropped; only
        // the save button copies them to Vorrat.
        if (id == android.R.id.home) { // click auf pfeil
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (TableStore.debug)
            Logger.debug("set", "onPause");
        super.onPause();
        // Starts a save on every pause, independent of the save button, and then hands over to
        // AdPersonalization for its consent dialog; onStop starts another save.
        SaveTask.startSave(activity_settings.this);
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug)
            Logger.debug("set", "onRestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug)
            Logger.debug("set", "onResume");
        super.onResume();
        // Repeats the system bar setup from onCreate on every resume.
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        configStore.onResume(activity_settings.this);

        // With VariableStore active and Vorrat.checkLicense set, the screen closes when
        // LicenseCheck.checkAccess returns true.
        if (VariableStore.isActive()) {
            if (Vorrat.checkLicense) {
                if (LicenseCheck.checkAccess(this, activity_settings.this)) finish();
            }
        }
    }

    @Override
    public void onStop() {
        if (TableStore.debug)
            Logger.debug("set", "onStop");
        // Here the save starts before super.onStop, while onPause starts it after super.onPause.
        SaveTask.startSave(activity_settings.this);
        super.onStop();
    }

}
