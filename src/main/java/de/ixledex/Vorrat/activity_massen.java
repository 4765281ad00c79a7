/*
 * Bulk-edits every marked row in one of two lists: with the mass check box set it works on
 * ProductItem rows, otherwise on Article records, whose edits are then copied into a matching
 * ProductItem2 row. The popup pickers and clear boxes fill the form, and on start
 * collectFormValues turns them into per-field values, where null leaves a field alone and an empty
 * string clears it. The matching apply...ToAll method then walks the marked rows and reports
 * whether any were touched. A delete in either mode waits for a confirm dialog, and updateControls
 * keeps the mode-specific boxes, the marked count and the start button in step with the chosen
 * mode.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.pantry.Article;
import app.pantry.AppState;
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
import app.pantry.Photo;
import app.pantry.PrimaryStore;
import app.pantry.ProductCopier;
import app.pantry.ProductItem;
import app.pantry.ProductItem2;
import app.pantry.ProductStore;
import app.pantry.SaveTask;
import app.pantry.SecondaryStore;
import app.pantry.TableRow;
import app.pantry.TableStore;
import app.pantry.VariableStore;

/**
 * The form values are instance fields shared by collectFormValues and the apply methods, so
 * collectFormValues has to run before either apply...ToAll call, as the start button does.
 */
public class activity_massen extends AppCompatActivity {

    /**
     * Checked targets ProductItem rows, unchecked targets Article records; its listener also shows
     * or hides the extra-field row.
     */
    CheckBox     massBox;
    TextView     countLabel;
    ButtonHolder folderButton;
    ButtonHolder photoButton;
    ButtonHolder docButton;
    ButtonHolder otherButton;
    ButtonHolder markButton;
    ButtonHolder numberButton;
    EditText     valueInput;
    Button       startButton;
    TextView     hintLabel;
    CheckBox     clearFolderBox;
    CheckBox     clearPhotoBox;
    CheckBox     clearDocBox;
    CheckBox     clearOtherBox;
    CheckBox     clearMarkBox;
    CheckBox     clearCommentBox;
    /**
     * Only read in record mode: when checked it blocks the target list update and empties the
     * minimum stock.
     */
    CheckBox     keepStateBox;
    /**
     * Mass-mode delete; deleteRecordBox is its record-mode counterpart, and updateControls allows
     * only the one for the current mode.
     */
    CheckBox     deleteBox;
    CheckBox     deleteRecordBox;

    /**
     * Refilled from its store each time the matching popup opens and only used to build that menu.
     */
    String[] folderPaths;
    String[] photoPaths;
    String[] docPaths;
    String[] otherPaths;

    /**
     * After collectFormValues, null means leave the field unchanged and an empty string means
     * clear it.
     */
    String folderValue = "";
    String photoValue  = "";
    String docValue    = "";
    String otherValue  = "";
    String markValue   = "";
    /**
     * 1-based index of the chosen extra field, 0 meaning none; it is only reassigned in mass mode
     * with forms enabled, so otherwise the value from an earlier press stays.
     */
    int switchId       = 0;
    String valueText = "";
    ActionBar actionBar;

    /**
     * Sets the global Vorrat.forceTranslate only for the duration of translateText and then puts
     * the earlier value back, so the forced state does not leak to other readers of the flag.
     */
    private String translateWithFlag(String s) {
        boolean oldForce = Vorrat.forceTranslate;
        Vorrat.forceTranslate = true;
        String out = translateText(s);
        Vorrat.forceTranslate = oldForce;
        return out;
    }

    /**
     * Empty text, or text that Defaults does not accept as valid, is returned unchanged.
     * Otherwise the result is the Defaults storage form.
     */
    private String translateText(String s) {
        String r = s;
        if (!r.isEmpty()) {
            Defaults d = new Defaults(this, r);
            if (d.isValid()) {
                r = d.getStorageText();
            }
        }
        return r;
    }

    /**
     * A label that is empty after sanitizing and cleaning yields null, which the apply methods
     * read as leave unchanged; any other label becomes the new value.
     */
    private String readButtonText(ButtonHolder button) {
        String v = PopupMenuHelper.cleanLabel(TableStore.sanitize(button.getText().toString()));
        if (v.isEmpty()) { return null; };
        return v;
    }

    /**
     * Button values are read first and the clear boxes overwrite them afterwards, so a checked
     * clear box wins over whatever its picker shows. Only extra fields of type K or t have their
     * value converted through translateWithFlag.
     */
    private void collectFormValues() {
        folderValue = readButtonText(folderButton);
        photoValue  = readButtonText(photoButton);
        docValue    = readButtonText(docButton);
        otherValue  = readButtonText(otherButton);
        markValue   = readButtonText(markButton);

        if (massBox.isChecked()) {
            if (FormStore.isFormEnabled() && FormStore.getFieldCount() > 0) {
                // The field is looked up by the picker's label; the returned index is what
                // applyItemEdits tests against 0.
                switchId = FormStore.findFieldIndex(numberButton.getButton().getText().toString());
                valueText = TableStore.sanitize(valueInput.getText().toString());

                String type = FormStore.getFieldType(switchId);
                if (type.equals("K") || type.equals("t")) {
                    valueText = translateWithFlag(valueText);
                }
            }
        }

        if (clearFolderBox.isChecked()) {folderValue = ""; };
        if (clearPhotoBox.isChecked()) { photoValue = ""; };
        if (clearDocBox.isChecked()) { docValue = ""; };
        if (clearOtherBox.isChecked()) { otherValue = ""; };
        if (clearMarkBox.isChecked()) { markValue = ""; };
    }

    private void applyTitle() {
        String title = this.getString(R.string.edit_settings);
        this.setTitle(title);
    }

    /**
     * Writes each non-null form value into one ProductItem and persists it with flush; a checked
     * delete box releases the item and skips every other edit.
     */
    private void applyItemEdits(ProductItem item) {

        if (deleteBox.isChecked()) { item.release(); return; };

        if (folderValue != null) {
            item.setCategory(folderValue);
        }

        if (photoValue != null) {
            item.setStorage(photoValue);
        }

        if (docValue != null) {
            item.setStore(docValue);
        }

        if (otherValue != null) {
            item.setShoppingList(otherValue);
            // The buy flag follows the shopping list: otherValue "" gives an empty flag, any other
            // value gives AppState.FILLED_MARK.
            if (otherValue.isEmpty()) {
                item.setBuyFlag("");
            } else {
                item.setBuyFlag(AppState.FILLED_MARK);
            }
        }

        if (markValue != null) {
            item.setMarkerValue(markValue);
        }

        // Only a chosen extra field (index above 0) is written.
        if (switchId > 0) {
            item.setExtra(switchId, valueText);
        }

        if (clearCommentBox.isChecked()) { item.setAmount(""); };

        item.flush();
    }

    /**
     * Visits indexes from getRowCount() - 1 down to 0 and edits only the marked rows. The toast is
     * shown once, not per row. A true result makes the caller close the screen.
     */
    private boolean applyItemEditsToAll() {

        boolean changed = false;

        // Counting down means that if release removes row i, rows 0 to i-1 keep their indexes for
        // the rest of the loop.
        for (int i = ProductItem.database.getRowCount() - 1; i >= 0; i--) {
            if (!ProductItem.database.isMarked(i)) {
                continue;
            }
            applyItemEdits(new ProductItem(i));
            changed = true;
        }

        if (changed) {
            ToastHelper.showTextRes(this, R.string.change_processed);
        }
        return changed;
    }

    /**
     * Edits one Article and then copies it into its ProductItem2 counterpart, or, with the
     * delete-record box set, removes the counterpart and the article instead.
     */
    private void applyRecordEdits(Article item) {

        if (deleteRecordBox.isChecked()) {
            String id = item.getMyId();

            if (!id.isEmpty()) {
                // The counterpart is found by matching the article's own id in column 2 of the
                // ProductItem2 table; a negative row means no match, and nothing is released then.
                int row = ProductItem2.db.indexOfValue(2, id);
                if (row >= 0) {
                    ProductItem2 trackedItem = new ProductItem2(row);
                    trackedItem.release();
                }
            }

            // The photo name is read before close, and the unreferenced check runs only once this
            // record is closed.
            String photoValue = item.getPhoto();
            item.close();
            Photo.deleteIfUnreferenced(photoValue);
            return;
        }

        if (folderValue != null) {
            item.setCategory(folderValue);
        }

        if (photoValue != null) {
            item.setLocation(photoValue);
        }

        if (docValue != null) {
            item.setStore(docValue);
        }

        if (otherValue != null) {
            item.setShoppingList(otherValue);

            // The target list is set only when stock checks are on, the keep box is clear, a list
            // was chosen and the minimum stock parses above zero; e.g. a minimum of "2" gives 2.0
            // and the list is copied, while "0" leaves the target list alone.
            if (!Vorrat.skipStockCheck &&
                !keepStateBox.isChecked() &&
                !otherValue.isEmpty() &&
                DataTable.parseFloatValue(item.getMinStock()) > 0.0F) {
                item.setTargetList(otherValue);
            }

            // Any change of shopping list also empties the sort value.
            item.setSort("");

            // Removing the article from the list clears the buy mark and both counts; any
            // non-empty list sets the filled buy mark.
            if (otherValue.isEmpty()) {
                item.setBuy("");
                item.setCount("");
                item.setPurchaseCount("");
            } else {
                item.setBuy(AppState.FILLED_MARK);
            }
        }

        if (markValue != null) {
            item.setMark(markValue);
        }

        if (clearCommentBox.isChecked()) {
            item.setCount("");
            item.setPurchaseCount("");
        }

        // Runs after the target list check, so a checked keep box both skips that update and
        // empties the minimum stock.
        if (keepStateBox.isChecked()) { item.setMinStock(""); };

        // This save persists the edits; a second save below happens only when the article gets a
        // new id.
        item.save();

        String id = item.getMyId();

        int row = -1;
        ProductItem2 trackedItem = null;

        if (!id.isEmpty()) {
            row = ProductItem2.db.indexOfValue(2, id);
        }

        // A known id reuses its row. Otherwise a row with the same name is tried, and a fresh
        // ProductItem2 is made when that has no row id; id is reset so the article afterwards
        // takes the tracked row's describe() value as its id.
        if (row >= 0) {
            trackedItem = new ProductItem2(row);
        } else {
            trackedItem = new ProductItem2(item.getName());
            if (!trackedItem.hasRowId()) {
                trackedItem = new ProductItem2();
            }
            id = "";
        }

        ProductCopier.copyTempToOwn(trackedItem, item);
        trackedItem.save();

        // Only in the new-link case: the article stores the link to the tracked row and is saved
        // again.
        if (id.isEmpty()) {
            item.setMyId(trackedItem.describe());
            item.save();
        }
    }

    /**
     * Same downward walk as applyItemEditsToAll, over Article.repository, with one toast for the
     * whole batch; true makes the caller close the screen.
     */
    private boolean applyRecordEditsToAll() {

        boolean changed = false;

        for (int i = Article.repository.getRowCount() - 1; i >= 0; i--) {
            if (!Article.repository.isMarked(i)) {
                continue;
            }
            applyRecordEdits(new Article(i));
            changed = true;
        }

        if (changed) {
            ToastHelper.showTextRes(this, R.string.change_processed);
        }
        return changed;
    }

    /**
     * Sets the count, the start button and the mode boxes for the current mode. The delete box of
     * the inactive mode is unchecked as well as disabled, so a delete chosen in one mode cannot
     * run after switching. E.g. 3 marked records show 3 and enable start; 0 marked disables start.
     */
    private void updateControls() {

        int count;

        if (massBox.isChecked()) {
            count = ProductItem.database.countMarked();
            deleteBox.setEnabled(true);

            deleteRecordBox.setChecked(false);
            deleteRecordBox.setEnabled(false);
            keepStateBox.setEnabled(false);

        } else {
            count = Article.repository.countMarked();
            deleteRecordBox.setEnabled(true);
            keepStateBox.setEnabled(true);

            deleteBox.setChecked(false);
            deleteBox.setEnabled(false);
        }

        String n = DataTable.intToString(count);
        countLabel.setText(this.getString(R.string.n_stock_items, n));
        startButton.setEnabled(count > 0);
    }

    // Button Funktionen ----------------------------------------------------------

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Schriftgröße nicht verändern
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate so the inflated views use it.
        LocaleHelper.applyTheme(this);

        super.onCreate(savedInstanceState);

        if (TableStore.debug) {
            Logger.debug("aMassen", "onCreate");
        }

        // Display settings are applied before the layout is inflated.
        DisplaySettings.applyDisplaySettings(this);

        this.setContentView(R.layout.activity_massen);

        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if ((actionBar != null) & Vorrat.showActionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each ButtonHolder wraps its layout button; the click listeners cast the clicked view's
        // tag to ButtonHolder, so that tag has to hold the wrapper.
        photoButton       = new ButtonHolder(this.findViewById(R.id.buttonOrt));
        folderButton      = new ButtonHolder(this.findViewById(R.id.buttonFolder));
        docButton         = new ButtonHolder(this.findViewById(R.id.buttonStore));
        markButton        = new ButtonHolder(this.findViewById(R.id.buttonMarker));
        otherButton       = new ButtonHolder(this.findViewById(R.id.buttonSubFolder));

        hintLabel         = this.findViewById(R.id.textNumber);
        numberButton      = new ButtonHolder(this.findViewById(R.id.buttonNumber));
        valueInput        = this.findViewById(R.id.editNumber);

        startButton       = this.findViewById(R.id.buttonOk);
        countLabel        = this.findViewById(R.id.textCount);
        massBox           = this.findViewById(R.id.checkMass);

        clearFolderBox    = this.findViewById(R.id.checkFolder);
        clearPhotoBox     = this.findViewById(R.id.checkOrt);
        clearDocBox       = this.findViewById(R.id.checkStore);
        clearOtherBox     = this.findViewById(R.id.checkSubFolder);
        clearMarkBox      = this.findViewById(R.id.checkMarker);
        clearCommentBox   = this.findViewById(R.id.checkComment);
        keepStateBox      = this.findViewById(R.id.checkMin);
        deleteBox         = this.findViewById(R.id.checkDelete);
        deleteRecordBox   = this.findViewById(R.id.checkEvicted);

        this.applyTitle();

        // Every picker starts at TableRow.placeholder(); what readButtonText makes of it decides
        // whether an untouched picker changes anything.
        folderButton.setText(TableRow.placeholder());
        photoButton.setText(TableRow.placeholder());
        docButton.setText(TableRow.placeholder());
        otherButton.setText(TableRow.placeholder());
        markButton.setText(TableRow.placeholder());
        numberButton.setText(TableRow.placeholder());

        // The extra-field row stays hidden until mass mode is chosen with forms enabled.
        hintLabel.setVisibility(View.INVISIBLE);
        numberButton.getButton().setVisibility(View.INVISIBLE);
        valueInput.setVisibility(View.INVISIBLE);

        activity_massen activity = this;

        // =============================================

        massBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Controls are refreshed first, then the extra-field row is shown or hidden for the
            // new mode.
            activity.updateControls();

            if (isChecked && FormStore.isFormEnabled() && FormStore.getFieldCount() > 0) {

                activity.hintLabel.setVisibility(View.VISIBLE);
                activity.numberButton.getButton().setVisibility(View.VISIBLE);
                activity.valueInput.setVisibility(View.VISIBLE);

                activity.numberButton.getButton().setEnabled(true);
                // Each time mass mode is turned on the field picker restarts at "--" with the
                // input disabled, so a field must be picked before a value can be typed.
                activity.numberButton.getButton().setText("--");

                activity.valueInput.setEnabled(false);
                activity.valueInput.setText("");

            } else {

                activity.hintLabel.setVisibility(View.INVISIBLE);
                activity.numberButton.getButton().setVisibility(View.INVISIBLE);
                activity.valueInput.setVisibility(View.INVISIBLE);
            }
        });

        // =============================================

        folderButton.getButton().setOnClickListener(v -> {
            PopupMenuHelper r = null;
            ButtonHolder view = (ButtonHolder)v.getTag();

            r = new PopupMenuHelper(view, true);

            r.addClearItem();

            // Each top-level key becomes an item, or a submenu of its names; the keys are reread
            // from PrimaryStore every time the popup opens.
            activity.folderPaths = PrimaryStore.listKeys();
            if (activity.folderPaths != null) {
                for (int i = 0; i < activity.folderPaths.length; i++) {
                    PrimaryStore t = new PrimaryStore(activity.folderPaths[i]);
                    String[] f = t.getNames();
                    r.addItemOrSubMenu(activity.folderPaths[i], f);
                }
            }

            r.show();
        });

        // =============================================

        photoButton.getButton().setOnClickListener(v -> {
            PopupMenuHelper r = null;
            ButtonHolder view = (ButtonHolder)v.getTag();

            r = new PopupMenuHelper(view, true);

            r.addClearItem();

            activity.photoPaths = ItemStore.getAll();
            if (activity.photoPaths != null) {
                for (int i = 0; i < activity.photoPaths.length; i++) {
                    ItemStore t = new ItemStore(activity.photoPaths[i]);
                    String[] f = t.getValues();
                    r.addItemOrSubMenu(activity.photoPaths[i], f);
                }
            }

            r.show();
        });

        // =============================================

        docButton.getButton().setOnClickListener(v -> {
            PopupMenuHelper r = null;
            ButtonHolder view = (ButtonHolder)v.getTag();

            r = new PopupMenuHelper(view, true);

            r.addClearItem();

            activity.docPaths = SecondaryStore.listKeys();
            if (activity.docPaths != null) {
                for (int i = 0; i < activity.docPaths.length; i++) {
                    SecondaryStore t = new SecondaryStore(activity.docPaths[i]);
                    String[] f = t.getNames();
                    r.addItemOrSubMenu(activity.docPaths[i], f);
                }
            }

            r.show();
        });

        // =============================================

        otherButton.getButton().setOnClickListener(v -> {
            PopupMenuHelper r = null;
            ButtonHolder view = (ButtonHolder)v.getTag();

            r = new PopupMenuHelper(view, true);

            r.addClearItem();

            activity.otherPaths = ProductStore.listAll();
            if (activity.otherPaths != null) {
                for (int i = 0; i < activity.otherPaths.length; i++) {
                    ProductStore t = new ProductStore(activity.otherPaths[i]);
                    String[] f = t.getNames();
                    r.addItemOrSubMenu(activity.otherPaths[i], f);
                }
            }

            r.show();
        });

        // =============================================

        markButton.getButton().setOnClickListener(v -> {
            PopupMenuHelper r = null;
            ButtonHolder view = (ButtonHolder)v.getTag();

            r = new PopupMenuHelper(view, true);

            r.addClearItem();

            // Markers come from one flat DataStore list, so this popup has no submenus.
            DataStore t = new DataStore("Markierungen");
            if (t.hasData()) {
                String[] list = t.list(true);
                r.addItems(list);
            }

            r.show();
        });

        // =============================================

        if (FormStore.isFormEnabled() && FormStore.getFieldCount() > 0) {

            numberButton.getButton().setOnClickListener(v -> {
                PopupMenuHelper r = null;
                ButtonHolder view = (ButtonHolder)v.getTag();
                int n = 0;

                r = new PopupMenuHelper(view, true);

                r.addClearItem();

                n = FormStore.getFieldCount();

                for (int i = 0; i < n; i++) {
                    // Labels are numbered 1 to n, matching the 1-based index findFieldIndex
                    // returns.
                    String label = FormStore.getFieldLabel(i + 1);
                    r.addItem(label);
                }

                r.show();

                r.setOnSelectListener(view1 -> {

                    String label = PopupMenuHelper.cleanLabel(view1.getSelectedLabel());
                    if (label.isEmpty()) {
                        activity.valueInput.setEnabled(false);
                    } else {
                        int index = FormStore.findFieldIndex(label);
                        // An unknown label (index 0 or below) empties and disables the input, so
                        // no stale value remains.
                        if (index > 0) {
                            FormStore.applyInputType(activity.valueInput, FormStore.getFieldType(index));
                            activity.valueInput.setEnabled(true);
                        } else {
                            activity.valueInput.setText("");
                            activity.valueInput.setEnabled(false);
                        }
                    }

                });

            });

        }

        // =============================================

        clearFolderBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking shows "--" and locks the picker; unchecking unlocks it but leaves "--", so
            // a value must be picked again.
            if (isChecked) {
                activity.folderButton.setText("--");
            };
            activity.folderButton.getButton().setEnabled(!isChecked);
        });

        clearPhotoBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                activity.photoButton.setText("--");
            }
            activity.photoButton.getButton().setEnabled(!isChecked);
        });

        clearDocBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                activity.docButton.setText("--");
            }
            activity.docButton.getButton().setEnabled(!isChecked);
        });

        clearOtherBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                activity.otherButton.setText("--");
            }
            activity.otherButton.getButton().setEnabled(!isChecked);
        });

        clearMarkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                activity.markButton.setText("--");
            }
            activity.markButton.getButton().setEnabled(!isChecked);
        });

        // =============================================

        startButton.setOnClickListener(v -> {
            // Values are collected before any branch, so the confirm dialog callback uses the form
            // as it was at the press.
            activity.collectFormValues();

            if (activity.massBox.isChecked()) {

                if (activity.deleteBox.isChecked()) {
                    // A delete waits for confirmation and returns at once; the edits run only in
                    // the callback, so no toast is shown from here.
                    new ConfirmDialog(activity, R.string.delete_listings, () -> {
                        if (activity.applyItemEditsToAll()) {
                            activity.finish();
                        }
                    });
                    return;
                }
                // With nothing marked the apply method returns false and control falls through to
                // the no-change toast.
                if (activity.applyItemEditsToAll()) {
                    activity.finish();
                    return;
                }

            } else {

                if (activity.deleteRecordBox.isChecked()) {
                    new ConfirmDialog(activity, R.string.delete_evicted_products, () -> {
                        if (activity.applyRecordEditsToAll()) {
                            activity.finish();
                        }
                    });
                    return;
                }
                if (activity.applyRecordEditsToAll()) {
                    activity.finish();
                    return;
                }
            }
            ToastHelper.showTextRes(activity, R.string.no_change);
        });

        // =============================================

        updateControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_massen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (TableStore.debug) {
            String id = "";
            CharSequence str = item.getTitle();

            if (str != null) {
                id = str.toString();
                Logger.debug("aMassen", "menu: " + id);
            }
        }

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            HelpDialogFragment.show(this, R.string.mass_use);
            return true;
        }

        // The up arrow in the action bar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (TableStore.debug) {
            Logger.debug("aMassen", "onPause");
        }

        super.onPause();

        // A save is started after each pause, so the edits are persisted whenever the screen is
        // left.
        SaveTask.startSave(this);
    }

    @Override
    public void onStart() {
        if (TableStore.debug) {
            Logger.debug("aMassen", "onStart");
        }
        super.onStart();
    }

    @Override
    public void onRestart() {
        if (TableStore.debug) {
            Logger.debug("aMassen", "onRestart");
        }

        // On return from the background the screen closes itself when autoSyncStop is set and
        // keepOpen is not.
        if (Vorrat.autoSyncStop && !Vorrat.keepOpen) {
            finish();
        }

        super.onRestart();
    }

    @Override
    public void onResume() {
        if (TableStore.debug) {
            Logger.debug("aMassen", "onResume");
        }

        super.onResume();

        // System bar setup is applied again on every resume, not only in onCreate.
        EdgeToEdgeHelper.setupSystemBars(this, true, true);

        // The license check runs only when VariableStore is active and checkLicense is set; a true
        // result from checkAccess closes the screen.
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
