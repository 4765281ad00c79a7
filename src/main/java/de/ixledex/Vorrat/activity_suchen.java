/*
 * Searches either the product table (ProductItem.database) or the template table
 * (Article.repository) using the values on selector buttons, check boxes and a free-text field, or
 * using a scanned, typed, key-entered or NFC barcode. Each search selects all rows first and then
 * narrows them with a chain of filter calls joined by &&, so the chain stops at the first call
 * that returns false. When a search button succeeds, the activity resets AppState, queues a replay
 * callback in taskQueue and opens a list or count screen; onRestart runs that callback again
 * through restoreSearch. The menu searches instead write the result into a marked collection. That
 * collection state is shared through the static searchActive, Vorrat.collectionActive and
 * activeCheckBox, and updateResultCount shows the marked count.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;

import app.pantry.ActivityResult;
import app.pantry.ActivityResults;
import app.pantry.AdPersonalization;
import app.pantry.AppState;
import app.pantry.Article;
import app.pantry.BarcodeLookup;
import app.pantry.ButtonHolder;
import app.pantry.DataStore;
import app.pantry.Defaults;
import app.pantry.DisplaySettings;
import app.pantry.EdgeToEdgeHelper;
import app.pantry.FormStore;
import app.pantry.ItemStore;
import app.pantry.LicenseCheck;
import app.pantry.LocaleHelper;
import app.pantry.Logger;
import app.pantry.NfcDispatcher;
import app.pantry.PrimaryStore;
import app.pantry.ProductItem;
import app.pantry.ProductStore;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.TableRow;
import app.pantry.TableStore;
import app.pantry.VariableStore;

public class activity_suchen extends AppCompatActivity implements InputDialogFragment.InputDialogListener {

    /**
     * Static, so it outlives a single activity instance. onCreate resets it only on a fresh start,
     * menu searches and collection pickers set it to true, and updateResultCount clears it when
     * the active box is unchecked. While it is true and the active box is checked, both search
     * methods return only the marked rows.
     */
    private static boolean searchActive = false;

    /**
     * Filled from the matching store's key list each time that selector's popup opens, and used
     * only to build that popup.
     */
    String[] quantityOptions, dateOptions, locationOptions, categoryOptions;
    /**
     * Set to -1 before each button search. trackProductIndex or trackTemplateIndex sets it to
     * column 6 when the include or exclude box is checked and the filter passes, and the queued
     * replay then calls filterByColumn with it.
     */
    private int selectedIndex;
    /**
     * Holds the search callback set just before a result screen opens; onRestart replays it
     * through restoreSearch.
     */
    private SearchHolder taskQueue = new SearchHolder();
    /**
     * Written by handleScannedCode and possibly rewritten by normalization in runBarcodeSearch.
     * The queued replay reads this field, so a later scan changes what the replay searches for.
     */
    private String lastScanCode;
    ActionBar actionBar;
    /**
     * Created in onCreate for AdHelper.Screen.sucheID and given this activity again in onResume.
     */
    AdHelper adHelper;
    Button searchButton;
    /**
     * The label text of each holder is the chosen criterion, which readSelectorText reads back
     * when a search runs.
     */
    ButtonHolder dateSelector, quantitySelector, locationSelector, markerSelector, categorySelector, textFieldSelector;
    CheckBox markedCheckBox, activeCheckBox, productModeCheckBox, exactCheckBox, includeCheckBox, excludeCheckBox;
    EditText scanEditText, scanEditText2, searchEditText;
    TextView hintTextView, countTextView;
    RelativeLayout extraLayout;
    FloatingActionButton scanFab;
    Button runButton;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android bring an existing instance of the target forward and
     * drop the activities above it, instead of stacking a second copy.
     */
    private void openActivity(Class klass) {
        Intent myIntent = new Intent(this, klass);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    /**
     * Filters the product table by the current lastScanCode and returns the result of
     * filterMatches. It returns false without a table, and it also returns false for an invalid
     * code, in which case every row stays selected.
     */
    private boolean runBarcodeSearch() {
        if (TableStore.debug) Logger.debug("aSuchen", "bcsuche");
        if (ProductItem.database == null)
            return false;
        boolean ok = false;
        int col = 0;

        DataTable tab = ProductItem.database;
        // Clearing earlier filters first means that each replay starts from the whole table
        // instead of narrowing the previous result.
        tab.selectAllRows(true);
        if (BarcodeLookup.isValidCode(lastScanCode)) {
            // Internal codes are matched in column 0. Other codes are matched in column 14, the
            // same column matchProductByName uses for the ean field, and they are normalized first
            // when any conversion option is on.
            if (Vorrat.useInternalCodes)
                lastScanCode = BarcodeLookup.normalizeInput(lastScanCode);
            else {
                col = 14;
                if (Vorrat.convertUpcCodes || Vorrat.convertIsbnCodes || Vorrat.convertShortCodes)
                    lastScanCode = BarcodeLookup.normalizeCode(lastScanCode);
            }
            ok = ProductItem.database.filterMatches(col, lastScanCode);
        }
        return ok;
    }

    /**
     * Queued replay for product searches. It reruns searchProducts with whatever the screen holds
     * now and ignores its result. When an include or exclude criterion recorded a column, it then
     * applies filterByColumn and clears AppState.pendingEdit.
     */
    private void applySelectedProduct() {
        searchProducts();
        if (selectedIndex >= 0) {
            ProductItem.database.filterByColumn(selectedIndex);
            AppState.pendingEdit = false;
        }
    }

    /**
     * Template counterpart of applySelectedProduct, rerunning validateTemplateCriteria.
     */
    private void applySelectedTemplate() {
        validateTemplateCriteria();
        if (selectedIndex >= 0) {
            Article.repository.filterByColumn(selectedIndex);
            AppState.pendingEdit = false;
        }
    }

    /**
     * An empty value means that no criterion was chosen, so it passes without touching the
     * selection. For example, with no marker chosen, column 9 is not filtered.
     */
    private boolean matchProductField(int colIndex, String text) {
        return text.isEmpty() || ProductItem.database.filterMatches(colIndex, text);
    }

    /**
     * A null list comes from a split method given empty text and means no criterion. One value
     * goes through the plain match, including the empty check. Several values, such as a group's
     * names plus the group key, are passed to filterInArray.
     */
    private boolean matchProductFieldAny(int colIndex, String[] options) {
        if (options == null) return true;
        if (options.length == 1)
            return matchProductField(colIndex, options[0]);
        return ProductItem.database.filterInArray(colIndex, options);
    }

    /**
     * Same rule as matchProductField, applied to the template table.
     */
    private boolean matchTemplateField(int colIndex, String text) {
        return text.isEmpty() || Article.repository.filterMatches(colIndex, text);
    }

    /**
     * Same three cases as matchProductFieldAny, applied to the template table.
     */
    private boolean matchTemplateFieldAny(int colIndex, String[] options) {
        if (options == null) return true;
        if (options.length == 1)
            return matchTemplateField(colIndex, options[0]);
        return Article.repository.filterInArray(colIndex, options);
    }

    /**
     * The code is trimmed before it is checked. A valid code switches to product mode and resets
     * the shared search state. A single hit opens the product view directly. Otherwise the
     * barcode search is queued so it can run again, and the list opens.
     */
    private void handleScannedCode(String value) {
        final activity_suchen activity = this;  // capture 'this' fuer lambdas
        // Trimming first keeps surrounding spaces in scanner or typed input from failing
        // isValidCode.
        lastScanCode = value.trim();
        if (BarcodeLookup.isValidCode(lastScanCode)) {
            // The barcode search runs only on the product table, so the mode box is switched to
            // match it.
            productModeCheckBox.setChecked(true);
            // resetState runs before reloadOnReturn and the other flags are set, so it cannot undo
            // them.
            AppState.resetState();
            AppState.reloadOnReturn = false;
            if (runBarcodeSearch()) {
                // Example: one hit opens activity_produkt with the id from lookupCount(0), while
                // three hits open the product list. The list case queues runBarcodeSearch, so
                // returning to this screen rebuilds the filter from lastScanCode.
                if (ProductItem.getCountTotal() == 1) {
                    AppState.lastProductId = ProductItem.lookupCount(0);
                    openActivity(activity_produkt.class);
                } else {
                    AppState.reopenList = true;
                    AppState.barcodeSearch = true;
                    taskQueue.setSearch(() -> activity.runBarcodeSearch());
                    openActivity(activity_produkte.class);
                }
            } else
                ToastHelper.showTextRes(this, R.string.nothing_found);
        }
    }

    /**
     * Template version of searchProducts. It has no exact, include or exclude criteria, and it
     * uses template column numbers, such as 3 for the quantity selector where products use 7.
     */
    private boolean validateTemplateCriteria() {
        if (TableStore.debug) Logger.debug("aSuchen", "tempsuche");
        boolean ok = true;
        Article.repository.selectAllRows(true);
        // With a collection search running and the active box checked, only the marked rows are
        // selected and every criterion on screen is ignored.
        if (searchActive && Vorrat.collectionActive && activeCheckBox.isChecked())
            return Article.repository.filterMarked();
        // Each criterion runs only while all earlier ones passed. The first false leaves the
        // selection as that call left it and becomes the result.
        ok = ok && matchTemplateFieldAny(3, splitQuantityValues(readSelectorText(quantitySelector)));
        ok = ok && matchTemplateFieldAny(8, splitLocationValues(readSelectorText(dateSelector)));
        ok = ok && matchTemplateFieldAny(4, splitDateValues(readSelectorText(locationSelector)));
        ok = ok && matchTemplateFieldAny(11, splitProductValues(readSelectorText(categorySelector)));
        ok = ok && matchTemplateField(9, readSelectorText(markerSelector));
        // Checking the box compares column 10 with the marked_text string. Unchecked, it passes an
        // empty value, which adds no criterion.
        ok = ok && matchTemplateField(10, markedCheckBox.isChecked() ? getString(R.string.marked_text) : "");
        // With the active box checked this is reached only when searchActive is false, because the
        // branch above returns otherwise. It then adds the marked-rows restriction to the
        // criteria.
        ok = ok && matchTemplateOptional(activeCheckBox.isChecked());
        ok = ok && matchTextField(readSelectorText(textFieldSelector), TableStore.sanitize(searchEditText.getText().toString()));
        // This runs whenever the collection is active and its box is checked, even if a criterion
        // has failed.
        if (Vorrat.collectionActive && activeCheckBox.isChecked())
            Article.repository.markUnselected();
        return ok;
    }

    /**
     * Prefix syntax: "*" alone uses filterNonEmpty, "!x" excludes the value x, ".x" searches
     * for x anywhere, and anything else matches by leading text. "*" is checked first, so "!*"
     * means "not equal to *".
     */
    private boolean matchProductText(int colIndex, String text) {
        if (text.equals("*")) return ProductItem.database.filterNonEmpty(colIndex);
        if (text.startsWith("!")) return ProductItem.database.filterWith(colIndex, row -> !ProductItem.database.matchesAt(row, colIndex, text.substring(1)));
        if (text.startsWith(".")) return ProductItem.database.filterContains(colIndex, text.substring(1));
        return ProductItem.database.filterStartsWith(colIndex, text);
    }

    /**
     * Same prefix rules as matchProductText ("*", "!", "." and leading text), applied to the
     * template table.
     */
    private boolean matchTemplateText(int colIndex, String text) {
        if (text.equals("*")) return Article.repository.filterNonEmpty(colIndex);
        if (text.startsWith("!")) return Article.repository.filterWith(colIndex, row -> !Article.repository.matchesAt(row, colIndex, text.substring(1)));
        if (text.startsWith(".")) return Article.repository.filterContains(colIndex, text.substring(1));
        return Article.repository.filterStartsWith(colIndex, text);
    }

    /**
     * The field name comes from the text-field selector and the value from the search box, and
     * either one being empty adds no criterion. The mode box chooses the table. For example, the
     * amount field with "<5" goes to matchProductNumber(3, "<5") in product mode and to
     * matchTemplateNumber(6, "<5") in template mode.
     */
    private boolean matchTextField(String fieldName, String value) {
        if (fieldName.isEmpty() || value.isEmpty()) return true;
        if (TableStore.debug) Logger.debug("aSuchen", "textsuche " + fieldName + " = " + value);
        return productModeCheckBox.isChecked() ? matchProductByName(fieldName, value) : matchTemplateByName(fieldName, value);
    }

    /**
     * Compares the name with the AppState field labels in order, and the first equal label decides
     * the column and the match style. A name that matches no label, and no enabled form field,
     * returns true and leaves the selection unfiltered.
     */
    private boolean matchProductByName(String fieldName, String value) {
        int varIdx;

        if (fieldName.equals(AppState.nameField)) return matchProductText(0, value);
        if (fieldName.equals(AppState.customIdField)) return matchProductText(17, value);
        if (fieldName.equals(AppState.itemField)) return matchProductString(5, value);
        if (fieldName.equals(AppState.primaryField)) return matchProductString(7, value);
        if (fieldName.equals(AppState.secondaryField)) return matchProductString(8, value);
        if (fieldName.equals(AppState.markerField)) return matchProductString(9, value);
        if (fieldName.equals(AppState.amountField)) return matchProductNumber(3, value);
        if (fieldName.equals(AppState.stockField)) return matchProductNumber(4, value);
        if (fieldName.equals(AppState.countField)) return matchProductNumber(12, value);
        // The date field uses integer timestamp comparison, while the expiry field compares
        // expanded date text as strings.
        if (fieldName.equals(AppState.dateField)) return matchProductDecimal(1, value);
        if (fieldName.equals(AppState.expiryField)) return matchProductExpanded(6, value);
        if (fieldName.equals(AppState.eanField)) return matchProductNumber(14, value);
        // Form fields are tried only after every fixed label has failed. The index must be above
        // 0, which matches the text-field popup listing labels for indices 1 to count.
        // toExtraIndex turns that index into a table column.
        if (FormStore.isFormEnabled() && FormStore.getFieldCount() > 0) {
            varIdx = FormStore.findFieldIndex(fieldName);
            if (varIdx > 0) {
                int colIndex = ProductItem.toExtraIndex(varIdx);
                // The type letter picks the matcher. Any letter other than N, D, K, t or T falls
                // out of the switch and returns true, so that field adds no criterion.
                switch (FormStore.getFieldType(varIdx)) {
                    case "N":
                    case "D":
                        return matchProductNumber(colIndex, value);
                    case "K":
                    case "t":
                        return matchProductExpanded(colIndex, value);
                    case "T":
                        return matchProductText(colIndex, value);
                }
            }
        }
        return true;
    }

    /**
     * Template counterpart of matchProductByName, using different column numbers and without the
     * date and expiry fields. The six extra fields have fixed columns and are matched only when
     * forms are enabled and extra fields are not hidden, which are the same conditions under which
     * the text-field popup offers them.
     */
    private boolean matchTemplateByName(String fieldName, String value) {
        if (fieldName.equals(AppState.nameField)) return matchTemplateText(0, value);
        if (fieldName.equals(AppState.customIdField)) return matchTemplateText(16, value);
        if (fieldName.equals(AppState.itemField)) return matchTemplateString(8, value);
        if (fieldName.equals(AppState.primaryField)) return matchTemplateString(3, value);
        if (fieldName.equals(AppState.secondaryField)) return matchTemplateString(4, value);
        if (fieldName.equals(AppState.markerField)) return matchTemplateString(9, value);
        if (fieldName.equals(AppState.amountField)) return matchTemplateNumber(6, value);
        if (fieldName.equals(AppState.stockField)) return matchTemplateNumber(7, value);
        if (fieldName.equals(AppState.countField)) return matchTemplateNumber(5, value);
        if (fieldName.equals(AppState.eanField)) return matchTemplateNumber(15, value);
        if (FormStore.isFormEnabled() && !Vorrat.hideExtraFields) {
            if (fieldName.equals(AppState.extra1Field)) return matchTemplateNumber(18, value);
            if (fieldName.equals(AppState.extra2Field)) return matchTemplateNumber(19, value);
            if (fieldName.equals(AppState.extra3Field)) return matchTemplateNumber(20, value);
            if (fieldName.equals(AppState.unitsField)) return matchTemplateText(24, value);
            if (fieldName.equals(AppState.extra4Field)) return matchTemplateText(21, value);
            if (fieldName.equals(AppState.extra5Field)) return matchTemplateText(22, value);
        }
        return true;
    }

    /**
     * Only "<" and ">" are handled. Any other first character returns false, so the search reports
     * nothing found. The value after the operator is turned into a timestamp by parseDateStamp.
     */
    private boolean matchProductDecimal(int colIndex, String text) {
        // charAt(0) is always in range here, because matchTextField returns before dispatch when
        // the value is empty.
        switch (text.charAt(0)) {
            case '<':
                return ProductItem.database.filterIntLess(colIndex, parseDateStamp(text.substring(1)));
            case '>':
                return ProductItem.database.filterIntGreater(colIndex, parseDateStamp(text.substring(1)));
            default:
                return false;
        }
    }

    /**
     * Shared by the camera result, NFC tags and the pending scan handled in onResume. A null
     * content is ignored. A valid code is searched unless Vorrat.skipScanSearch is set, and any
     * other code shows the invalid_code toast with the code.
     */
    private void handleScanResult(String content) {
        if (TableStore.debug) Logger.debug("aSuchen", " end bcscan : '" + content + "'");

        if (content == null)
            return;
        if (BarcodeLookup.isValidCode(content)) {
            if (!Vorrat.skipScanSearch)
                handleScannedCode(content);
        } else
            ToastHelper.showTextResFormatted(this, R.string.invalid_code, content);
    }

    /**
     * A date selector value, or a checked include or exclude box, switches the search to the
     * product table before startSearch or the run button decides which table to search.
     */
    private void syncSelectionCheckboxes() {
        if (!readSelectorText(dateSelector).isEmpty())
            productModeCheckBox.setChecked(true);
        else if (includeCheckBox.isChecked() || excludeCheckBox.isChecked())
            productModeCheckBox.setChecked(true);
    }

    /**
     * The first character selects the operator. "<5" compares against parseMoney("5"), "=2,5"
     * compares for equality, and "*" uses filterNonEmpty. A value without an operator is passed
     * whole to filterMatches.
     */
    private boolean matchProductNumber(int colIndex, String text) {
        switch (text.charAt(0)) {
            case '*':
                return ProductItem.database.filterNonEmpty(colIndex);
            case '<':
                return ProductItem.database.filterLessThan(colIndex, DataTable.parseMoney(text.substring(1)));
            case '>':
                return ProductItem.database.filterGreaterThan(colIndex, DataTable.parseMoney(text.substring(1)));
            case '=':
                return ProductItem.database.filterDoubleEquals(colIndex, DataTable.parseMoney(text.substring(1)));
            default:
                return ProductItem.database.filterMatches(colIndex, text);
        }
    }

    /**
     * Same operators as matchProductNumber, applied to the template table. The value is never
     * empty here, because matchTextField filters out empty values.
     */
    private boolean matchTemplateNumber(int colIndex, String text) {
        switch (text.charAt(0)) {
            case '*':
                return Article.repository.filterNonEmpty(colIndex);
            case '<':
                return Article.repository.filterLessThan(colIndex, DataTable.parseMoney(text.substring(1)));
            case '>':
                return Article.repository.filterGreaterThan(colIndex, DataTable.parseMoney(text.substring(1)));
            case '=':
                return Article.repository.filterDoubleEquals(colIndex, DataTable.parseMoney(text.substring(1)));
            default:
                return Article.repository.filterMatches(colIndex, text);
        }
    }

    /**
     * Uses the same prefix rules as matchProductText for the item, primary, secondary and marker
     * fields. For example, ".oil" keeps rows containing "oil" anywhere, and "oil" keeps rows
     * starting with it.
     */
    private boolean matchProductString(int colIndex, String text) {
        if (text.equals("*")) return ProductItem.database.filterNonEmpty(colIndex);
        if (text.startsWith("!")) return ProductItem.database.filterWith(colIndex, row -> !ProductItem.database.matchesAt(row, colIndex, text.substring(1)));
        if (text.startsWith(".")) return ProductItem.database.filterContains(colIndex, text.substring(1));
        return ProductItem.database.filterStartsWith(colIndex, text);
    }

    private boolean matchTemplateString(int colIndex, String text) {
        if (text.equals("*")) return Article.repository.filterNonEmpty(colIndex);
        if (text.startsWith("!")) return Article.repository.filterWith(colIndex, row -> !Article.repository.matchesAt(row, colIndex, text.substring(1)));
        if (text.startsWith(".")) return Article.repository.filterContains(colIndex, text.substring(1));
        return Article.repository.filterStartsWith(colIndex, text);
    }

    /**
     * Passes when no collection is active or the box is unchecked. Otherwise it narrows the
     * selection to the marked rows, combined with the selector filters already applied.
     */
    private boolean matchOptionalFlag(boolean check) {
        return !Vorrat.collectionActive || !check || ProductItem.database.filterMarked();
    }

    /**
     * restrict and clearPrevious are passed on to markSelected and clearMarks. The menu uses
     * (true, true) for mfrsh, (true, false) for Fsrch and (false, false) for Ssrch. The callers
     * uncheck the active box first, so searchProducts filters by the criteria on screen instead of
     * returning the current marks.
     */
    private void performProductSearch(boolean restrict, boolean clearPrevious) {
        // The collection flag, the active box and searchActive are all set whether or not the
        // search succeeds, so a failed search still leaves collection mode on with the old marks.
        Vorrat.collectionActive = true;
        if (productModeCheckBox.isChecked()) {
            if (searchProducts()) {
                if (clearPrevious)
                    ProductItem.database.clearMarks();
                ProductItem.database.markSelected(restrict);
            }
        } else if (validateTemplateCriteria()) {
            if (clearPrevious)
                Article.repository.clearMarks();
            Article.repository.markSelected(restrict);
        }
        // The screen criteria are cleared after marking, because the result now lives in the marks
        // that updateResultCount counts.
        resetFilters();
        activeCheckBox.setEnabled(true);
        activeCheckBox.setChecked(true);
        searchActive = true;
        updateResultCount();
    }

    /**
     * Unlike performProductSearch, this keeps the active box state and the screen values. If the
     * box is checked and searchActive is true, the search methods return only the current marks
     * before markUnselected is applied.
     */
    private void performSearchUpdate() {
        Vorrat.collectionActive = true;
        if (productModeCheckBox.isChecked()) {
            if (searchProducts())
                ProductItem.database.markUnselected();
        } else if (validateTemplateCriteria())
            Article.repository.markUnselected();
        activeCheckBox.setEnabled(true);
        activeCheckBox.setChecked(true);
        searchActive = true;
        updateResultCount();
    }

    /**
     * Template counterpart of matchOptionalFlag.
     */
    private boolean matchTemplateOptional(boolean check) {
        return !Vorrat.collectionActive || !check || Article.repository.filterMarked();
    }

    /**
     * Runs when the manual scan field loses focus. Both scan fields are hidden and cleared before
     * validation, so they reset whatever the outcome. Null or empty input ends here without a
     * message.
     */
    private void submitManualCode() {
        String code = TableStore.sanitize(scanEditText.getText().toString());
        scanEditText.setVisibility(View.INVISIBLE);
        scanEditText2.setVisibility(View.INVISIBLE);
        scanEditText.setText("");
        if (code == null || code.isEmpty())
            return;
        // A leading backslash is dropped, so "\123" is checked as "123".
        if (code.charAt(0) == '\\')
            code = code.substring(1);
        if (BarcodeLookup.isValidCode(code)) {
            // normalizeInput's result is checked for null and validity again before it is
            // searched.
            if (Vorrat.useInternalCodes)
                code = BarcodeLookup.normalizeInput(code);
            // Only a valid code ends manual entry mode. Invalid input leaves
            // Vorrat.manualCodeEntry as the scan button set it.
            AppState.disableSaving();
            Vorrat.manualCodeEntry = false;
            if (code != null) {
                if (BarcodeLookup.isValidCode(code))
                    handleScannedCode(code);
                else
                    ToastHelper.showTextResFormatted(this, R.string.invalid_code, code);
            }
        } else
            ToastHelper.showTextResFormatted(this, R.string.invalid_code, code);
    }

    /**
     * Called from the mins menu item. It shows the no_collection toast when no collection exists
     * and otherwise does nothing.
     */
    private void requirePremium() {
        if (!CollectionEntry.hasCollection())
            ToastHelper.showTextRes(this, R.string.no_collection);
    }

    /**
     * Returns every selector to the placeholder label and clears the search text, the exact,
     * include and exclude boxes and the scan fields. It leaves the mode, marked and active boxes
     * as they are.
     */
    private void resetFilters() {
        quantitySelector.setLabel(TableRow.placeholder());
        dateSelector.setLabel(TableRow.placeholder());
        locationSelector.setLabel(TableRow.placeholder());
        categorySelector.setLabel(TableRow.placeholder());
        markerSelector.setLabel(TableRow.placeholder());
        textFieldSelector.setLabel(TableRow.placeholder());
        searchEditText.setText("");
        exactCheckBox.setChecked(false);
        includeCheckBox.setChecked(false);
        excludeCheckBox.setChecked(false);
        scanEditText.setVisibility(View.INVISIBLE);
        scanEditText2.setVisibility(View.INVISIBLE);
        scanEditText.setText("");
    }

    /**
     * Uses the same operator letters as matchProductNumber, but on strings after expandSearchText.
     * "<" and ">" are string ordering comparisons, while "=" and a value without an operator both
     * use filterMatches on the expanded text.
     */
    private boolean matchProductExpanded(int colIndex, String text) {
        switch (text.charAt(0)) {
            case '*':
                return ProductItem.database.filterNonEmpty(colIndex);
            case '<':
                return ProductItem.database.filterStringLess(colIndex, expandSearchText(text.substring(1)));
            case '>':
                return ProductItem.database.filterStringGreater(colIndex, expandSearchText(text.substring(1)));
            case '=':
                return ProductItem.database.filterMatches(colIndex, expandSearchText(text.substring(1)));
            default:
                return ProductItem.database.filterMatches(colIndex, expandSearchText(text));
        }
    }

    /**
     * Always returns true, so it never ends the search chain. The filter against
     * Defaults.oneWeekFromNow runs only when req is true, and when it passes, col is remembered
     * for the replay.
     */
    private boolean trackProductIndex(int col, boolean req) {
        if (req && ProductItem.database.filterStringLessEqual(col, Defaults.oneWeekFromNow()))
            selectedIndex = col;
        return true;
    }

    /**
     * Works on ProductItem.database like trackProductIndex, but compares with Defaults.today().
     * searchProducts uses it for the exclude box on column 6.
     */
    private boolean trackTemplateIndex(int col, boolean req) {
        if (req && ProductItem.database.filterStringLessEqual(col, Defaults.today()))
            selectedIndex = col;
        return true;
    }

    /**
     * Enables or disables the text-field search controls together. The mode box listener and
     * onCreate pass FormStore.isFormEnabled().
     */
    private void setControlsEnabled(boolean enable) {
        extraLayout.setEnabled(enable);
        textFieldSelector.getButton().setEnabled(enable);
        searchEditText.setEnabled(enable);
        hintTextView.setEnabled(enable);
    }

    /**
     * Forces Vorrat.expandDates on only for the resolvePlaceholders call and then restores the
     * saved value, so the global setting is unchanged afterwards. Empty text returns "" without
     * touching the setting.
     */
    private String expandSearchText(String text) {
        if (text.isEmpty())
            return "";
        boolean codeSetting = Vorrat.expandDates;
        Vorrat.expandDates = true;
        text = resolvePlaceholders(text);
        Vorrat.expandDates = codeSetting;
        return text;
    }

    /**
     * Text that Defaults does not accept is returned unchanged and is then matched literally.
     */
    private String resolvePlaceholders(String text) {
        if (!text.isEmpty()) {
            // A Defaults built from this context and the text decides whether the text is valid;
            // when it is, getStorageText replaces it.
            Defaults dateInput = new Defaults(this, text);
            if (dateInput.isValid())
                text = dateInput.getStorageText();
            else
                return text;
        }
        return text;
    }

    /**
     * Used only by matchProductDecimal, which compares the returned int with column 1.
     */
    private int parseDateStamp(String text) {
        return DataTable.timestampOf(this, text);
    }

    /**
     * Empty text gives null, which means no criterion. Text that is not a stored ProductStore key
     * gives a one-element array. A stored key gives its names with the key itself added last; for
     * example, a key with two names yields three values.
     */
    private String[] splitProductValues(String text) {
        if (text.isEmpty())
            return null;
        ProductStore store = new ProductStore(text);
        if (!store.isStored())
            return singleValue(text);
        return appendValue(text, store.getNames());
    }

    /**
     * A one-element array makes the FieldAny matchers take their single-value path.
     */
    private String[] singleValue(String text) {
        return new String[] {text};
    }

    /**
     * Same expansion as splitProductValues, using PrimaryStore.
     */
    private String[] splitQuantityValues(String text) {
        if (text.isEmpty())
            return null;
        PrimaryStore store = new PrimaryStore(text);
        if (!store.isStored())
            return singleValue(text);
        return appendValue(text, store.getNames());
    }

    /**
     * Same expansion as splitProductValues, using SecondaryStore. The location selector's popup
     * lists the same store.
     */
    private String[] splitDateValues(String text) {
        if (text.isEmpty())
            return null;
        SecondaryStore store = new SecondaryStore(text);
        if (!store.isStored())
            return singleValue(text);
        return appendValue(text, store.getNames());
    }

    /**
     * Same expansion as splitProductValues, but using ItemStore.getValues. The date selector's
     * popup lists the same store.
     */
    private String[] splitLocationValues(String text) {
        if (text.isEmpty())
            return null;
        ItemStore store = new ItemStore(text);
        if (!store.isStored())
            return singleValue(text);
        return appendValue(text, store.getValues());
    }

    /**
     * The button label is sanitized and then passed through cleanLabel before it is used as a
     * criterion.
     */
    private String readSelectorText(ButtonHolder selector) {
        return PopupMenuHelper.cleanLabel(TableStore.sanitize(selector.getText().toString()));
    }

    /**
     * When extra is null, only existing is returned. Otherwise Arrays.copyOf builds a new array
     * one longer, with existing last; for example, two names give a length of 3 with existing at
     * index 2. The store's array itself is not changed.
     */
    private String[] appendValue(String existing, String[] extra) {
        if (extra == null)
            return singleValue(existing);
        String[] combined = Arrays.copyOf(extra, extra.length + 1);
        combined[extra.length] = existing;
        return combined;
    }

    /**
     * Handler for the search button. selectedIndex is reset so that a column from an earlier
     * search cannot reach the new replay.
     */
    private void startSearch() {
        selectedIndex = -1;
        syncSelectionCheckboxes();
        if (productModeCheckBox.isChecked()) {
            if (searchProducts()) {
                final activity_suchen activity = this;  // capture 'this' fuer lambdas
                AppState.resetState();
                AppState.reloadOnReturn = false;
                AppState.reopenList = true;
                taskQueue.setSearch(() -> activity.applySelectedProduct());
                // Example: 10 hits set showCountOnly and open activity_such_produkt, while 9 hits
                // open the list. The template branch decides by Article.currentId() instead.
                if (ProductItem.getCountTotal() > 9) {
                    AppState.showCountOnly = true;
                    openActivity(activity_such_produkt.class);
                } else
                    openActivity(activity_produkte.class);
                return;
            }
        } else if (validateTemplateCriteria()) {
            final activity_suchen activity = this;  // capture 'this' fuer lambdas
            AppState.resetState();
            AppState.reloadOnReturn = false;
            AppState.reopenList = true;
            taskQueue.setSearch(() -> activity.applySelectedTemplate());
            if (Article.currentId() > 9) {
                AppState.showCountOnly = true;
                openActivity(activity_such_template.class);
            } else
                openActivity(activity_templates.class);
            return;
        }
        ToastHelper.showTextRes(this, R.string.nothing_found);
    }

    private void setSearchTitle() {
        setTitle(getString(R.string.search_title));
    }

    /**
     * Returns false when there is no product table. Otherwise it selects all rows and applies each
     * screen criterion in order, using product column numbers.
     */
    private boolean searchProducts() {
        if (TableStore.debug) Logger.debug("aSuchen", "prodsuche");
        if (ProductItem.database == null) return false;
        boolean ok = true;
        ProductItem.database.selectAllRows(true);
        if (searchActive && Vorrat.collectionActive && activeCheckBox.isChecked())
            return ProductItem.database.filterMarked();
        ok = ok && matchProductFieldAny(7, splitQuantityValues(readSelectorText(quantitySelector)));
        ok = ok && matchProductFieldAny(5, splitLocationValues(readSelectorText(dateSelector)));
        ok = ok && matchProductFieldAny(8, splitDateValues(readSelectorText(locationSelector)));
        ok = ok && matchProductFieldAny(11, splitProductValues(readSelectorText(categorySelector)));
        ok = ok && matchProductField(9, readSelectorText(markerSelector));
        ok = ok && matchProductField(10, markedCheckBox.isChecked() ? getString(R.string.marked_text) : "");
        // The exact box compares column 16 with the same marked_text string that the marked box
        // uses for column 10.
        ok = ok && matchProductField(16, exactCheckBox.isChecked() ? getString(R.string.marked_text) : "");
        ok = ok && matchOptionalFlag(activeCheckBox.isChecked());
        // Include and exclude do not end the chain; they only record column 6 for the replay.
        ok = ok && trackProductIndex(6, includeCheckBox.isChecked());
        ok = ok && trackTemplateIndex(6, excludeCheckBox.isChecked());
        ok = ok && matchTextField(readSelectorText(textFieldSelector), TableStore.sanitize(searchEditText.getText().toString()));
        if (Vorrat.collectionActive && activeCheckBox.isChecked())
            ProductItem.database.markUnselected();
        return ok;
    }

    /**
     * With the active box checked, the marked count of the table chosen by the mode box is shown;
     * for example, 4 marks show "(4)". When the box is unchecked, the text is cleared and
     * searchActive ends, so the next search uses the screen criteria again.
     */
    private void updateResultCount() {
        if (activeCheckBox.isChecked()) {
            countTextView.setVisibility(View.VISIBLE);
            int count = productModeCheckBox.isChecked() ? ProductItem.database.countMarked() : Article.repository.countMarked();
            countTextView.setText("(" + count + ")");
        } else {
            countTextView.setText("");
            searchActive = false;
        }
    }

    @Override
    public void onInputCanceled(androidx.fragment.app.DialogFragment dialog) {
    }

    /**
     * The dialog itself is not read; confirming it only calls CollectionEntry.syncName.
     */
    @Override
    public void onInputConfirmed(androidx.fragment.app.DialogFragment dialog) {
        CollectionEntry.syncName();
    }

    /**
     * A copy of the configuration with fontScale 1.0 keeps the system font size from scaling this
     * screen. Android accepts applyOverrideConfiguration only before the resources are first used,
     * which is why it is called here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a non-null extracted result is passed on. Its contents can still be null, which
        // handleScanResult ignores.
        ActivityResult scanResult = ActivityResults.extractResult(requestCode, resultCode, intent);
        if (scanResult != null)
            handleScanResult(scanResult.getContents());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so the views are inflated with it.
        LocaleHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        final activity_suchen activity = this;  // capture 'this' fuer lambdas
        // On a fresh start the static flag is cleared. When the activity is recreated from saved
        // state, it keeps its value, so a running collection search continues.
        if (savedInstanceState == null)
            searchActive = false;
        if (TableStore.debug) Logger.debug("aSuchen", "onCreate");
        DisplaySettings.applyDisplaySettings(this);
        if (VariableStore.isActive())
            setContentView(R.layout.aktivitaet_suchen_z);
        else
            setContentView(R.layout.aktivitaet_suchen);
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        // Initialize the ActionBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow appears only with showActionBar, and pressing it finishes the activity
            // through onOptionsItemSelected.
            if (Vorrat.showActionBar) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        TextView s_title = findViewById(R.id.Tvexp);
        if (s_title != null) {
            s_title.setOnClickListener(v -> LicenseCheck.rejectWithMessage(activity, activity));
        }
        adHelper = new AdHelper(this, AdHelper.Screen.sucheID);
        searchButton = findViewById(R.id.bsta);
        scanFab = findViewById(R.id.fab);
        dateSelector = new ButtonHolder(findViewById(R.id.bferf));
        quantitySelector = new ButtonHolder(findViewById(R.id.banz));
        locationSelector = new ButtonHolder(findViewById(R.id.bort));
        markerSelector = new ButtonHolder(findViewById(R.id.bmarker));
        markedCheckBox = findViewById(R.id.markiert);
        categorySelector = new ButtonHolder(findViewById(R.id.bstext));
        textFieldSelector = new ButtonHolder(findViewById(R.id.btype));
        markedCheckBox = findViewById(R.id.markiert);
        productModeCheckBox = findViewById(R.id.cuswahl);
        exactCheckBox = findViewById(R.id.chk_exact);
        runButton = findViewById(R.id.bproz);
        includeCheckBox = findViewById(R.id.cbmark);
        excludeCheckBox = findViewById(R.id.cbunmark);
        scanEditText = findViewById(R.id.eanfield);
        scanEditText2 = findViewById(R.id.eanfield2);
        activeCheckBox = findViewById(R.id.cbakt);
        searchEditText = findViewById(R.id.searchtext);
        hintTextView = findViewById(R.id.Tvhnt);
        countTextView = findViewById(R.id.TvCount);

        setSearchTitle();

        quantitySelector.setLabel(TableRow.placeholder());
        dateSelector.setLabel(TableRow.placeholder());
        locationSelector.setLabel(TableRow.placeholder());
        categorySelector.setLabel(TableRow.placeholder());
        markerSelector.setLabel(TableRow.placeholder());
        textFieldSelector.setLabel(TableRow.placeholder());
        extraLayout = findViewById(R.id.artikelans2);

        // The active box is usable only while a collection is active. The count text stays empty
        // until updateResultCount runs.
        if (Vorrat.collectionActive) {
            activeCheckBox.setEnabled(true);
            countTextView.setVisibility(View.VISIBLE);
            countTextView.setText("");
        } else {
            activeCheckBox.setEnabled(false);
            countTextView.setVisibility(View.INVISIBLE);
        }
        BarcodeLookup.reset();
        //noinspection ExtractMethodRecommender
        if (!Vorrat.scanActive)
            scanFab.hide();
        else {
            scanFab.setOnClickListener(view -> {
                // The remaining-scans hint appears only for counts from 1 to 16. For example, 3
                // shows the toast with "3", while 0 or 17 shows nothing.
                if (!VariableStore.active && !Vorrat.hideScanHint) {
                    int n = BarcodeLookup.countMissing(0);
                    if (n > 0 && n < 17) {
                        ToastHelper.showViewTextResFormatted(scanFab, R.string.scans_remaining, n + "");
                    }
                }
                productModeCheckBox.setChecked(true);
                // With manual input set, the scan fields are shown instead of the camera, and the
                // entered code is submitted when scanEditText loses focus.
                if (Vorrat.manualScanInput) {
                    Vorrat.manualCodeEntry = true;
                    scanEditText.setText("");
                    scanEditText.setVisibility(View.VISIBLE);
                    scanEditText2.setVisibility(View.VISIBLE);
                    scanEditText.requestFocus();
                } else
                    BarcodeLookup.startScan(activity);
            });

            // A long click always opens manual entry, whatever manualScanInput says. Returning
            // true consumes the long click, so Android does not also deliver the normal click.
            scanFab.setOnLongClickListener(view -> {
                productModeCheckBox.setChecked(true);
                Vorrat.manualCodeEntry = true;        // Manuelle Suche ein EAN-Codes
                scanEditText.setText("");
                scanEditText.setVisibility(View.VISIBLE);
                if (Vorrat.textCodeInput) {
                    scanEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    scanEditText2.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    scanEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    scanEditText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                scanEditText2.setVisibility(View.VISIBLE);
                scanEditText.requestFocus();
                return true;
            });
        }

        activeCheckBox.setOnClickListener(v -> updateResultCount());

        quantitySelector.getButton().setOnClickListener(view -> {
            // @Localize
            PopupMenuHelper menuBuilder = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menuBuilder.addClearItem();
            quantityOptions = PrimaryStore.listKeys();
            if (quantityOptions != null) {
                for (int i = 0; i < quantityOptions.length; i++) {
                    PrimaryStore store = new PrimaryStore(quantityOptions[i]);
                    String[] items = store.getNames();
                    menuBuilder.addItemOrSubMenu(quantityOptions[i], items);
                }
            }
            menuBuilder.show();
        });
        dateSelector.getButton().setOnClickListener(view -> {
            // @Localize
            PopupMenuHelper menuBuilder = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menuBuilder.addClearItem();
            // The date selector lists ItemStore keys and values, matching splitLocationValues,
            // which expands the same store when this selector is searched.
            dateOptions = ItemStore.getAll();
            if (dateOptions != null) {
                for (int i = 0; i < dateOptions.length; i++) {
                    ItemStore store = new ItemStore(dateOptions[i]);
                    String[] items = store.getValues();
                    menuBuilder.addItemOrSubMenu(dateOptions[i], items);
                }
            }
            menuBuilder.show();
        });
        locationSelector.getButton().setOnClickListener(view -> {
            // @Localize
            PopupMenuHelper menuBuilder = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menuBuilder.addClearItem();
            // The location selector lists SecondaryStore, matching splitDateValues, which expands
            // it when this selector is searched.
            locationOptions = SecondaryStore.listKeys();
            if (locationOptions != null) {
                for (int i = 0; i < locationOptions.length; i++) {
                    SecondaryStore store = new SecondaryStore(locationOptions[i]);
                    String[] items = store.getNames();
                    menuBuilder.addItemOrSubMenu(locationOptions[i], items);
                }
            }
            menuBuilder.show();
        });
        categorySelector.getButton().setOnClickListener(view -> {
            // @Localize
            PopupMenuHelper menuBuilder = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            // Empty marker means to not use this feature in search
            menuBuilder.addClearItem();
            categoryOptions = ProductStore.listAll();
            if (categoryOptions != null) {
                for (int i = 0; i < categoryOptions.length; i++) {
                    ProductStore store = new ProductStore(categoryOptions[i]);
                    String[] items = store.getNames();
                    menuBuilder.addItemOrSubMenu(categoryOptions[i], items);
                }
            }
            menuBuilder.show();
        });
        markerSelector.getButton().setOnClickListener(view -> {
            PopupMenuHelper menuBuilder = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
            menuBuilder.addClearItem();
            // @Localize
            DataStore store = new DataStore("Markierungen");
            if (store.hasData())
                menuBuilder.addItems(store.list(true));
            menuBuilder.show();
        });
        // Like startSearch, but it always opens the full product or template list whatever the hit
        // count, and it refreshes the count before leaving.
        runButton.setOnClickListener(view -> {
            selectedIndex = -1;
            syncSelectionCheckboxes();
            if (productModeCheckBox.isChecked()) {
                if (searchProducts()) {
                    AppState.resetState();
                    AppState.reloadOnReturn = false;
                    taskQueue.setSearch(() -> activity.applySelectedProduct());
                    AppState.reopenList = true;
                    openActivity(activity_produkte.class);
                    updateResultCount();
                    return;
                }
            } else {
                if (validateTemplateCriteria()) {
                    AppState.resetState();
                    AppState.reloadOnReturn = false;
                    taskQueue.setSearch(() -> activity.applySelectedTemplate());
                    AppState.reopenList = true;
                    openActivity(activity_templates.class);
                    updateResultCount();
                    return;
                }
            }
            ToastHelper.showTextRes(activity, R.string.nothing_found);
        });
        searchButton.setOnClickListener(view -> activity.startSearch());
        // Unchecking the mode box clears the product-only include and exact boxes. Both branches
        // set the controls the same way, and the count is refreshed for the newly chosen table.
        productModeCheckBox.setOnClickListener(view -> {
            if (!productModeCheckBox.isChecked()) {
                includeCheckBox.setChecked(false);
                exactCheckBox.setChecked(false);
                setControlsEnabled(FormStore.isFormEnabled());
            } else
                setControlsEnabled(FormStore.isFormEnabled());
            activity.updateResultCount();
        });
        // Exact, include and exclude apply only to products, so checking any of them switches to
        // product mode. Include and exclude clear each other.
        exactCheckBox.setOnClickListener(view -> {
            if (exactCheckBox.isChecked())
                productModeCheckBox.setChecked(true);
        });
        includeCheckBox.setOnClickListener(view -> {
            if (includeCheckBox.isChecked()) {
                excludeCheckBox.setChecked(false);
                productModeCheckBox.setChecked(true);
            }
        });
        excludeCheckBox.setOnClickListener(view -> {
            if (excludeCheckBox.isChecked()) {
                includeCheckBox.setChecked(false);
                productModeCheckBox.setChecked(true);
            }
        });
        scanEditText.setVisibility(View.INVISIBLE);
        scanEditText2.setVisibility(View.INVISIBLE);
        // Losing focus is the only trigger that submits a manually typed code.
        scanEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                activity.submitManualCode();
        });

        // Without forms the text-field controls stay disabled and the selector button gets no
        // listener.
        if (!FormStore.isFormEnabled())
            setControlsEnabled(false);
        else {
            setControlsEnabled(true);
            textFieldSelector.getButton().setOnClickListener(view -> {
                String[] tab, chip;
                // The offered field names depend on the mode at the moment the popup opens. The
                // names must equal the AppState labels that matchProductByName and
                // matchTemplateByName compare.
                if (activity.productModeCheckBox.isChecked()) {
                    tab = new String[] {AppState.itemField, AppState.primaryField, AppState.secondaryField,
                            AppState.markerField};
                    chip = new String[] {AppState.amountField, AppState.stockField, AppState.countField,
                            AppState.eanField};
                } else {
                    if (!Vorrat.hideExtraFields) {
                        tab = new String[] {AppState.itemField, AppState.primaryField, AppState.markerField,
                                AppState.extra4Field, AppState.extra5Field};
                        chip = new String[] {AppState.amountField, AppState.stockField, AppState.countField,
                                AppState.eanField, AppState.extra1Field, AppState.extra2Field,
                                AppState.extra3Field};
                    } else {
                        tab = new String[] {AppState.itemField, AppState.primaryField, AppState.secondaryField,
                                AppState.markerField};
                        chip = new String[] {AppState.amountField, AppState.stockField, AppState.countField,
                                AppState.eanField};
                    }
                }
                PopupMenuHelper menuBuilder = new PopupMenuHelper((ButtonHolder) view.getTag(), true);
                menuBuilder.addClearItem();
                menuBuilder.addItem(AppState.nameField);
                menuBuilder.addItem(AppState.customIdField);
                if (activity.productModeCheckBox.isChecked()) {
                    menuBuilder.addItem(AppState.dateField);
                    menuBuilder.addItem(AppState.expiryField);
                } else {
                    if (!Vorrat.hideExtraFields)
                        menuBuilder.addItem(AppState.unitsField);
                }
                menuBuilder.addSubMenuWithoutExtras(AppState.textFieldsMenu, tab);
                menuBuilder.addSubMenuWithoutExtras(AppState.numberFieldsMenu, chip);
                // Form fields are listed only in product mode, as labels for indices 1 to count,
                // so findFieldIndex maps a chosen label back to an index above 0.
                if (activity.productModeCheckBox.isChecked()) {
                    int count = FormStore.getFieldCount();
                    if (count > 0) {
                        String[] fields = new String[count];
                        for (int i = 1; i <= count; i++)
                            fields[i - 1] = FormStore.getFieldLabel(i);
                        menuBuilder.addSubMenuWithoutExtras(AppState.extraFieldsMenu, fields);
                    }
                }
                menuBuilder.show();
            });
        }
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menue_suche, menu);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events that BarcodeLookup claims are consumed. Once isNotKeyInput reports a finished
        // code, the buffer is taken and searched or rejected with a toast; a null buffer is
        // ignored. Vorrat.skipScanSearch is not consulted on this path.
        if (BarcodeLookup.handleKeyEvent(keyCode, event)) {
            if (BarcodeLookup.isNotKeyInput()) {
                String value = BarcodeLookup.takeKeyBuffer();
                if (value != null) {
                    if (BarcodeLookup.isValidCode(value))
                        handleScannedCode(value);
                    else
                        ToastHelper.showTextResFormatted(this, R.string.invalid_code, value);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (TableStore.debug) Logger.debug("aSuchen", "onNewIntent");
        super.onNewIntent(intent);
        // A tag read from the intent is stored in Vorrat.nfcTag, and a non-empty one goes through
        // the same path as a camera scan.
        if (Vorrat.nfcEnabled) {
            NfcDispatcher scanDispatcher = new NfcDispatcher();
            Vorrat.nfcTag = scanDispatcher.readTagFromIntent(intent);
            if (!Vorrat.nfcTag.isEmpty())
                handleScanResult(Vorrat.nfcTag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final activity_suchen activity = this;  // capture 'this' fuer lambdas
        if (TableStore.debug) {
            final CharSequence t = menuItem.getTitle();
            if (t != null)
                Logger.debug("aSuchen", "menu: " + t.toString());
        }

        // Handle action buttons
        int itemId = menuItem.getItemId();
        if (itemId == R.id.m_btHelp) {
            HelpDialogFragment.show(this, R.string.help_search);
        } else if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.mfrsh) {
            // These three items uncheck the active box first, so performProductSearch filters by
            // the screen criteria instead of the current marks. mupsrch keeps the box as it is.
            activeCheckBox.setChecked(false);
            performProductSearch(true, true);
        } else if (itemId == R.id.Fsrch) {
            activeCheckBox.setChecked(false);
            performProductSearch(true, false);
        } else if (itemId == R.id.mupsrch) {
            performSearchUpdate();
        } else if (itemId == R.id.Ssrch) {
            activeCheckBox.setChecked(false);
            performProductSearch(false, false);
        } else if (itemId == R.id.mins) {
            requirePremium();
        } else if (itemId == R.id.mcln) {
            // mcln and mcle switch collection mode on right away, while the picker's callback
            // refreshes the count once a choice is made. mclm only opens the picker.
            CollectionEntry.showPicker(runButton, false, false, () -> activity.updateResultCount());
            activeCheckBox.setEnabled(true);
            activeCheckBox.setChecked(true);
            searchActive = true;
            Vorrat.collectionActive = true;
        } else if (itemId == R.id.mcle) {
            CollectionEntry.showPicker(runButton, true, false, () -> activity.updateResultCount());
            activeCheckBox.setEnabled(true);
            activeCheckBox.setChecked(true);
            searchActive = true;
            Vorrat.collectionActive = true;
        } else if (itemId == R.id.mclm) {
            CollectionEntry.showPicker(runButton, false, true, () -> activity.updateResultCount());
        } else if (itemId == R.id.mren) {
            CollectionEntry.showNameDialog(getSupportFragmentManager());
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onPause() {
        if (TableStore.debug) Logger.debug("aSuchen", "onPause");
        super.onPause();
        // Foreground NFC dispatch is stopped here because it is started again in onResume, and
        // Android requires it to be off once the activity pauses.
        if (Vorrat.nfcEnabled) {
            NfcDispatcher scanDispatcher = new NfcDispatcher();
            scanDispatcher.stopForegroundDispatch(this, this);
        }
        SaveTask.startSave(this);
        AdPersonalization.showConsentDialog(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only one branch applies. With VariableStore active, the collection items stay enabled
        // even when no collection exists, while the search-into-collection items are disabled.
        if (VariableStore.isActive()) {
            MenuItem item = menu.findItem(R.id.mfrsh);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.Fsrch);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.mupsrch);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.Ssrch);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.mins);
            if (item != null) item.setEnabled(false);
        } else if (!CollectionEntry.hasCollection()) {
            MenuItem item = menu.findItem(R.id.mcln);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.mcle);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.mclm);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.mren);
            if (item != null) item.setEnabled(false);
        } else if (!Vorrat.collectionActive) {
            MenuItem item = menu.findItem(R.id.mclm);
            if (item != null) item.setEnabled(false);
            item = menu.findItem(R.id.mren);
            if (item != null) item.setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) Logger.debug("aSuchen", "onRestart");
        // Returning to this screen either closes it, when autoSyncStop is set without keepOpen, or
        // replays the queued search so that the shared table selection is rebuilt from the current
        // criteria.
        if (Vorrat.autoSyncStop && !Vorrat.keepOpen)
            finish();
        else
            taskQueue.restoreSearch();
        super.onRestart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) Logger.debug("aSuchen", "onResume");
        super.onResume();
        EdgeToEdgeHelper.setupSystemBars(this, true, true);
        if (Vorrat.nfcEnabled) {
            NfcDispatcher scanDispatcher = new NfcDispatcher();
            scanDispatcher.startForegroundDispatch(this, this);
        }
        adHelper.onResume(this);
        // The flag is cleared before the scan is handled, so a pending scan is processed only
        // once.
        if (Vorrat.scanPending) {
            Vorrat.scanPending = false;
            handleScanResult(Vorrat.pendingScan);
        }
        if (VariableStore.isActive()) {
            // The activity finishes when checkAccess returns true.
            if (Vorrat.checkLicense) {
                if (LicenseCheck.checkAccess(this, this))
                    finish();
            }
        }
    }

    @Override
    public void onStart() {
        if (TableStore.debug) Logger.debug("aSuchen", "onStart");
        super.onStart();
        markedCheckBox.requestFocus();
    }
}
